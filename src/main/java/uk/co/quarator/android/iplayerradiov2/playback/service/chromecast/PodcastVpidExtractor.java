/*
 * Finds the vpid in a podcast file URL by locating the marker case-insensitively and cutting at
 * the first following dot or slash. It throws the checked exception when the marker is missing or
 * the vpid would be empty.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.chromecast;

/**
 * Extracts the vpid that follows the "/vpid/" marker in a podcast file URL,
 * up to the next "." or "/" or the end of the URL.
 */
public final class PodcastVpidExtractor {

    public static final int    OFFSET = "/vpid/".length();
    public static final String MARKER = "/vpid/";

    public static String getVpid(String fileUrl) throws VpidNotFoundException {
        // Only the marker search uses the lower-cased copy; the substring is cut from the original
        // URL, so the vpid keeps its case.
        int markerPos = fileUrl.toLowerCase().indexOf(MARKER);
        if (markerPos != -1) {
            int startVpid = markerPos + OFFSET;
            int endVpid = getEnd(fileUrl, startVpid);
            // Example: ".../vpid/.mp3" has a dot right at startVpid, so start equals end and the
            // URL is rejected.
            if (startVpid == endVpid) {
                throw new VpidNotFoundException("Vpid zero length in URL: " + fileUrl);
            }
            return fileUrl.substring(startVpid, endVpid);
        } else {
            throw new VpidNotFoundException("Vpid marker not found in URL: " + fileUrl);
        }
    }

    /**
     * Returns the index of the nearest dot or slash at or after startVpid, or the URL length when
     * neither occurs.
     */
    private static int getEnd(String fileUrl, int startVpid) {
        int textLength = fileUrl.length();
        for (String marker : new String[] { ".", "/" }) {
            int pos = fileUrl.indexOf(marker, startVpid);
            if ((pos != -1) && (pos < textLength)) {
                textLength = pos;
            }
        }
        return textLength;
    }

    public static class VpidNotFoundException extends Exception {
        public VpidNotFoundException(String text) {
            super(text);
        }
    }
}
