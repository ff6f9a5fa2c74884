package cn.soldalix.groups.logic;

/**
 * Listeners of downloads.
 */
public class DownloadListenerHolder {

    /** Progress of a download: bytes so far, percent, total bytes (0 when unknown). */
    public interface DownloadProgressListener {
        void onProgress(Object url, long progress, int pos, long total);
    }
}
