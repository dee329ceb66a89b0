package com.melvivan.utman.hjdevice.oad;

import android.os.SystemClock;
import android.support.annotation.NonNull;

/**
 * Helper class attached to an update process.
 * The class may obtain and store information about current update progress, such as
 * uploading speed and progress percent.
 */
public class OadProgressTracker {

    interface ProgressListener {
        /**
         * Callback method invoked when the progress values change.
         */
        void onProgressChanged();
    }

    private int sentBytes;
    private int total;
    private int partCurrent, partsTotal;
    private int minimum;

    private int lastSentBytes, startBytes;
    private long lastTime, startTime;

    private int percent, secondaryPercent;

    private int secondarySentBytes;

    private final ProgressListener listener;

    OadProgressTracker(@NonNull ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the total used by both percent calculations; minimum starts at Integer.MAX_VALUE.
     */
    OadProgressTracker reset(int total, int partCurrent, int partsTotal) {
        this.total = total;
        this.minimum = Integer.MAX_VALUE;
        this.partCurrent = partCurrent;
        this.partsTotal = partsTotal;
        return this;
    }

    /**
     * Negative values pass through unchanged; Chip559OadImpl sets -2 and -6 here.
     */
    public void setSecondaryPercent(int percent) {
        this.secondaryPercent = percent;
        listener.onProgressChanged();
    }

    void setSentBytes(int sentBytes) {
        // The first call fixes the start time and starting byte count used by getAverageSpeed.
        if (startTime == 0) {
            startTime = SystemClock.elapsedRealtime();
            startBytes = sentBytes;
        }
        this.sentBytes = sentBytes;

        // Float division before truncation. For example, 22528 of 45056 gives 50. A total of 0
        // yields Infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
        this.percent = (int) (sentBytes * 100f / total);

        listener.onProgressChanged();
    }

    void setSecondarySentBytes(int sentBytes) {
        this.secondarySentBytes = sentBytes;
        // Uses the same total as the primary percent, so both scales agree.
        this.secondaryPercent = (int) (sentBytes * 100f / total);
        listener.onProgressChanged();
    }

    int getSecondaryPercent() {
        return secondaryPercent;
    }

    /**
     * Returns the progress percent value (100% is reached when
     * {@link #getSentBytes()} == {@link #getTotal()}.
     *
     * @return an integer value from 0 to 100.
     */
    public int getPercent() {
        return percent;
    }

    /**
     * Returns the number of bytes sent on characteristic, used to calculate
     * the progress.
     *
     * @return the total sent bytes
     */
    int getSentBytes() {
        return sentBytes;
    }

    /**
     * Returns the size of the file size.
     *
     * @return the file size in bytes
     */
    int getTotal() {
        return total;
    }

    /**
     * Returns the uploading speed in bytes per time
     *
     * @return the current speed in bytes/ms
     */
    float getRecentSpeed() {
        // Each call moves the window forward, so the result covers only the time since the
        // previous call.
        final long time = SystemClock.elapsedRealtime();
        float speed = 0;
        if (time - startTime != 0) {
            speed = (sentBytes - lastSentBytes) / (float) (time - lastTime);
        }
        lastTime = time;
        lastSentBytes = sentBytes;
        return speed;
    }


    /**
     * Returns the average uploading speed in bytes per time
     *
     * @return the current speed in bytes/ms
     */
    float getAverageSpeed() {
        final long time = SystemClock.elapsedRealtime();
        float speed = 0;
        // Measured from the first setSentBytes call; it stays 0 while no time has passed since
        // startTime.
        if (time - startTime != 0) {
            speed = (sentBytes - startBytes) / (float) (time - startTime);
        }
        return speed;
    }

    /**
     * Returns the current part of the source file.
     *
     * @return the current part
     */
    int getPartCurrent() {
        return partCurrent;
    }

    /**
     * Returns the number of parts the source file was divided to.
     *
     * @return the number of parts
     */
    int getPartsTotal() {
        return partsTotal;
    }
}
