package app.touch;

/**
 * Called on the main thread once a download is written to its file.
 */
public interface DownloadFinishListener {
    void onDownloadFinished(DownloadInfo info);
}
