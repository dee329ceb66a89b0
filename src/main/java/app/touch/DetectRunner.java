/*
 * Each call to run makes one detection pass. It builds a LocationMap on first use and takes the
 * newest screen image from the ImageReader as a Bitmap. It hands that frame to the scale-search
 * thread if one is alive, then feeds it to the GamingRootNode detector. run can be called from the
 * timer thread and from EventBus threads; the running flag lets one pass proceed at a time, and
 * other callers return at once. A ScaleDetectThread is started by the constructor, and
 * startForcedDetect starts another once the previous one has ended.
 */
package app.touch;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.ImageReader;

import com.melvivan.base.utils.LogUtils;

import java.nio.ByteBuffer;

public class DetectRunner implements Runnable{
    //数据
    private volatile boolean running = false;
    /**
     * This starts at 0, so the first pass always captures a frame.
     */
    private volatile long lastCaptureTime; //用于确定识别频率的上次截屏时间

    private Bitmap bitmap;
    private ImageReader imageReader;

    //功能对象
    private GamingRootNode detector;
    private ScaleDetectThread scaleThread; //用于找到pyrScale。
    private LocationMap locationMap;

    public DetectRunner(){
        detector = new GamingRootNode();
        startDetectThread();
    }

    public void startDetectThread(){
        // The thread's end callback clears scaleThread, which lets startForcedDetect launch a new
        // one later.
        scaleThread = new ScaleDetectThread(() -> onDetectThreadEnd());
        scaleThread.start();
    }

    private void onDetectThreadEnd() {
        //消除scalethread
        scaleThread = null;
    }

    @Override
    public void run() {
        // The check and the set happen under the lock, so two callers cannot both see running as
        // false. Clearing the flag in finally means an exception in detect does not block later
        // passes.
        synchronized (this) {
            if(running)return;
            running = true;
        }
        try {
            detect();
        } finally {
            running = false;
        }
    }

    protected void detect() {
        if(locationMap==null){
            locationMap = new LocationMap();
            locationMap.initLocations();
            locationMap.setPackageName("com.tencent.tmgp.pubgmhd");
        }
        long now = System.currentTimeMillis();
        // A pass within 100 ms of the last capture does nothing. For example, if an EventBus pass
        // arrives 50 ms after a timer pass has finished, it is skipped.
        if(now - lastCaptureTime > 100L){
            lastCaptureTime = now;
            captureBitmap();
            // bitmap is null when no reader is set or no new image was ready, and then the
            // detector is not called.
            if(bitmap==null)return;
            // scaleThread is copied to a local, because the thread's end callback can null the
            // field between the check and the call.
            ScaleDetectThread st = scaleThread;
            if(st!=null)st.setFrame(bitmap);
            detector.bindScene(locationMap);
            // A new result object is passed for each frame and is not kept after runFrame returns.
            HpjyDetectResult result = new HpjyDetectResult();
            detector.runFrame(bitmap,result);
        }
    }

    public void startForcedDetect() {
        // A new thread starts only when none is alive. Forcing redetection skips the cached scale,
        // and clearing the static scaleFound flag keeps the search loop going.
        if(scaleThread==null) {
            scaleThread = new ScaleDetectThread(() -> onForcedThreadEnd());
            scaleThread.setForceRedetect(true);
            scaleThread.setScaleFound(false);
            scaleThread.start();
        }
    }

    private void onForcedThreadEnd() {
        //消除scalethread
        scaleThread = null;
    }

    public void setImageReader(ImageReader imageReader) {
        this.imageReader = imageReader;
    }

    private void captureBitmap(){
        if(imageReader==null){
            bitmap=null;
            return ;
        }
        LogUtils.info("MainCycleRunner", "imageReader截屏的线程：" + Thread.currentThread().getName());
        Image image = imageReader.acquireLatestImage();
        Bitmap target=null;
        if(image!=null ) {
            int width=image.getWidth();
            int height=image.getHeight();
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            int pixelStride = plane.getPixelStride();
            int rowStride = plane.getRowStride();
            // rowPadding is the number of extra bytes per row beyond the visible pixels. For
            // example, width 1080, pixelStride 4 and rowStride 4352 give 32 bytes, so the
            // temporary bitmap is 1088 pixels wide before it is cropped back to 1080.
            int rowPadding = rowStride - pixelStride * width;
            Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            target = Bitmap.createBitmap(bitmap, 0, 0, width, height);
            // Closing the Image returns its buffer to the reader. Once the reader's maxImages are
            // held, acquireLatestImage fails.
            image.close();
        }
        // Inside the block, the local bitmap shadows this field, and only the cropped copy is
        // stored here.
        bitmap = target;
    }
}
