package com.ixlerel.dev6373.app802892;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

/**
 * HTTP downloads into files.
 */
public final class DownloadUtils {

    /**
     * Told the size of a download, asked for the size of the chunks it is written in, and told the
     * bytes written after each chunk; returning true from onProgress cancels the download.
     */
    public interface DownloadCallback {
        int getBufferSize();

        void setTotalBytes(long totalBytes);

        boolean onProgress(long downloadedBytes);
    }

    private DownloadUtils() {
    }

    /**
     * Opens an HTTP(S) connection to url that follows redirects, asks for acceptHeader and sends
     * userAgent when given. Returns null when url is not an HTTP(S) URL.
     */
    public static HttpURLConnection openConnection(String url, String acceptHeader, String userAgent, int connectTimeout, int readTimeout) throws IOException {
        URLConnection urlConnection = new URL(url).openConnection();
        if (!(urlConnection instanceof HttpURLConnection)) {
            return null;
        }
        HttpURLConnection connection = (HttpURLConnection) urlConnection;
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setInstanceFollowRedirects(true);
        if (acceptHeader != null) {
            connection.setRequestProperty("Accept", acceptHeader);
        }
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        return connection;
    }

    /**
     * Whether the response's content type, without its parameters, is one of mimeTypes.
     */
    public static boolean hasUnacceptableContentType(HttpURLConnection connection, Collection<String> mimeTypes) {
        String contentType = connection.getContentType();
        if (contentType == null) {
            return false;
        }
        int semicolon = contentType.indexOf(';');
        if (semicolon >= 0) {
            contentType = contentType.substring(0, semicolon);
        }
        contentType = contentType.trim().toLowerCase(Locale.US);
        for (String mimeType : mimeTypes) {
            if (mimeType != null && contentType.equals(mimeType.trim().toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Streams the response body into destination, reporting progress after each chunk. The body
     * is written to a temporary file beside destination, which replaces destination only when the
     * whole body has arrived; on an error or a cancel it is deleted, so no partial file is left.
     * A cancelled download returns normally and leaves destination as it was.
     */
    public static void downloadToFile(HttpURLConnection connection, File destination, DownloadCallback callback) throws IOException {
        File temp = new File(destination.getPath() + ".part");
        boolean done = false;
        try {
            InputStream in = connection.getInputStream();
            try {
                long totalBytes = connection.getContentLength();
                callback.setTotalBytes(totalBytes > 0 ? totalBytes : 0);
                byte[] buffer = new byte[callback.getBufferSize()];
                OutputStream out = new FileOutputStream(temp);
                try {
                    long downloadedBytes = 0;
                    int read = 0;
                    while (read != -1) {
                        int filled = 0;
                        while (filled < buffer.length && (read = in.read(buffer, filled, buffer.length - filled)) != -1) {
                            filled += read;
                        }
                        out.write(buffer, 0, filled);
                        downloadedBytes += filled;
                        if (callback.onProgress(downloadedBytes)) {
                            return;
                        }
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            if (!temp.renameTo(destination)) {
                throw new IOException("Unable to write " + destination);
            }
            done = true;
        } finally {
            if (!done) {
                temp.delete();
            }
            connection.disconnect();
        }
    }
}
