/*
 * Runs one callback again and again on a java.util.Timer background thread: the first run is
 * immediate, and later runs follow every period milliseconds until stop is called. start and stop
 * are paired through the running flag. A second start is logged and ignored, and a stopped timer
 * can be started again with a new Timer and task.
 */
package app.touch;

import com.melvivan.base.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class CycleTimer {

    private volatile boolean running;
    private Runnable callback;
    private Timer timer;
    private TimerTask task;
    /**
     * The interval is two seconds, in milliseconds. Nothing in this class sets fixedRate, so it
     * stays false and start always takes the schedule branch.
     */
    private long period = 2*1000L;
    private boolean fixedRate;

    public void start(){
        if(running){
            LogUtils.warn("cycletimer already started");
            return;
        }
        running = true;

        task = new TimerTask() {
            @Override
            public void run() {
                // The callback is read on every tick, so a setCallback after start takes effect on
                // the next run. A null callback makes each tick do nothing.
                if(callback!=null)callback.run();
            }
        };

        timer = new Timer();
        // scheduleAtFixedRate catches up on missed runs, measured from the first start time.
        // schedule measures each delay from the previous actual run.
        if(fixedRate) {
            timer.scheduleAtFixedRate(task, 0L, period);
        }else {
            timer.schedule(task, 0L, period);
        }
    }

    public void stop(){
        if(!running)return;
        running = false;

        // Both are cancelled so the Timer thread ends. A cancelled Timer cannot be scheduled
        // again, so the fields are cleared and the next start builds new ones.
        task.cancel();
        timer.cancel();
        task = null;
        timer = null;
    }

    public CycleTimer setCallback(Runnable callback) {
        this.callback = callback;
        return this;
    }
}
