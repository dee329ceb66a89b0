package app.touch;

/**
 * A finished download: the file it was written to.
 */
public class DownloadInfo {
    private final String savePath;

    public DownloadInfo(String savePath) {
        this.savePath = savePath;
    }

    public String getSavePath() {
        return savePath;
    }

    @Override
    public String toString() {
        return "DownloadInfo{savePath='" + savePath + "'}";
    }
}
