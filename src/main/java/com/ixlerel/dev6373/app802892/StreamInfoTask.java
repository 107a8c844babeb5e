package com.ixlerel.dev6373.app802892;

import android.text.Html;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks a live stream's Shoutcast server for its status page, /7.html at the server's root. The
 * page holds one line: current listeners, stream status, peak listeners, max listeners, unique
 * listeners, bitrate and the song title, separated by commas (the title may hold commas too).
 */
class StreamInfoTask extends TrackInfoTask<String, StreamMetadata> {
    /** The server answered, but not with a status line (an error status, an HTML page, too few fields). */
    static final int ERROR_NOT_STATUS_LINE = -1;
    /** A count in the status line is not a number. */
    static final int ERROR_BAD_NUMBER = -3;

    private static final Pattern BODY = Pattern.compile("<body[^>]*>(.*?)</body>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /** The status line is short; more than this is not one. */
    private static final int MAX_PAGE_LENGTH = 8192;
    /** Bounds the wait on a silent server, which would otherwise keep the progress dialog open. */
    private static final int TIMEOUT_MS = 15000;

    private final ShoutcastInfoTask.ResultListener listener;
    // Set in doInBackground, read in onPostExecute (AsyncTask orders the two).
    private String uri;
    private int error;

    StreamInfoTask(ShoutcastInfoTask.ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamMetadata doInBackground(String... uris) {
        uri = uris[0];
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(new URL(uri), "/7.html").openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // A Shoutcast v1 server sends the page to browsers only; other clients get the stream.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                error = ERROR_NOT_STATUS_LINE;
                return null;
            }
            return parse(read(connection));
        } catch (IOException e) {
            // No answer (bad uri, refused, timed out): nothing to record, a later lookup may work.
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(HttpURLConnection connection) throws IOException {
        StringBuilder page = new StringBuilder();
        Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
        try {
            char[] buffer = new char[1024];
            int count;
            while (page.length() <= MAX_PAGE_LENGTH && (count = reader.read(buffer)) != -1) {
                page.append(buffer, 0, count);
            }
        } finally {
            reader.close();
        }
        return page.toString();
    }

    /** The status line is the page's body, or the whole page when it has no body element. */
    private StreamMetadata parse(String page) {
        Matcher body = BODY.matcher(page);
        String line = (body.find() ? body.group(1) : page).trim();
        String[] fields = line.split(",", 7);
        if (fields.length < 7 || line.indexOf('<') >= 0 || line.indexOf('\n') >= 0) {
            error = ERROR_NOT_STATUS_LINE;
            return null;
        }
        int[] counts = new int[6];
        try {
            for (int i = 0; i < counts.length; i++) {
                counts[i] = Integer.parseInt(fields[i].trim());
            }
        } catch (NumberFormatException e) {
            error = ERROR_BAD_NUMBER;
            return null;
        }
        // The title is HTML text: entities such as &amp; stand for their characters.
        String title = Html.fromHtml(fields[6]).toString().trim();
        return new StreamMetadata(counts[0], counts[1], counts[2], counts[3], counts[4], counts[5], title);
    }

    @Override
    protected void onPostExecute(StreamMetadata result) {
        if (error != 0) {
            listener.onFilePathError(uri, error);
        }
        listener.onTrackLoaded(result);
    }
}
