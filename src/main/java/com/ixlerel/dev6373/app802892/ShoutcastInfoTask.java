package com.ixlerel.dev6373.app802892;

/**
 * Holds the listener type of the Shoutcast status lookup, {@link StreamInfoTask}.
 */
final class ShoutcastInfoTask {
    private ShoutcastInfoTask() {
    }

    /** Called on the main thread. */
    interface ResultListener {
        /** Always called last, with null when the status could not be read. */
        void onTrackLoaded(StreamMetadata trackInfo);

        /**
         * Called before onTrackLoaded(null) when the server answered with something other than a
         * status line: filePath is the stream's uri as the task was given it, infoId
         * {@link StreamInfoTask#ERROR_NOT_STATUS_LINE} or {@link StreamInfoTask#ERROR_BAD_NUMBER}.
         */
        void onFilePathError(String filePath, int infoId);
    }
}
