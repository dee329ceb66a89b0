/*
 * Process-wide entry point that owns one CycleTimer and one DetectRunner. start creates the runner
 * once, sets it as the timer's callback and subscribes to EventBus. stop halts the timer and
 * unsubscribes but keeps the runner. Each posted DelayEvent runs an extra detection pass on an
 * EventBus background thread after the requested wait. triggerDetection asks the runner to search
 * for the scale again. setImageReader needs a prior start, because runner stays null until then.
 */
package app.touch;

import android.content.Context;
import android.media.ImageReader;

import com.melvivan.base.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//单例
public class DetectManager {


    private static volatile DetectManager instance;

    private final Context context;

    private final CycleTimer timer = new CycleTimer();

    private volatile boolean started = false;

    private DetectRunner runner;  //识别任务

    /**
     * The instance is created lazily, and the context from the first call decides the stored
     * application context.
     */
    public static DetectManager getInstance(Context ctx){
        if(instance==null){
            instance = new DetectManager(ctx);
        }
        return instance;
    }

    private DetectManager(Context context) {
        // The application context is kept instead of the caller's, so the singleton does not hold
        // an Activity alive.
        this.context = context.getApplicationContext();
    }

    public void setImageReader(ImageReader imageReader){
        runner.setImageReader(imageReader);
    }

    public void start(){
        // The started flag stops a second EventBus registration, which EventBus rejects with an
        // exception.
        if(started)return;
        started = true;
        if(runner==null) {
            runner = new DetectRunner();
        }

        timer.setCallback(runner);
        timer.start();

        EventBus.getDefault().register(this);
    }

    public void stop(){
        if(!started)return;
        started = false;
        timer.stop();

        EventBus.getDefault().unregister(this);
    }

    public void triggerDetection(){
        if(runner == null) return;
        runner.startForcedDetect();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC) //主动请求的方式
    public void requestUpdateResult(DelayEvent e){
        long delay = e.getDelay();
        if(delay>0){
            try {
                // The sleep blocks only the ASYNC thread that EventBus gave this event. If a
                // timer-driven pass is still in progress, runner.run returns at once.
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        LogUtils.info("右键按下，重新识别");
        if(runner!=null){
            runner.run();
        }
    }
}
