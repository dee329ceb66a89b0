/*
 * Background thread that finds the scale later set with ImageFinder.setPyrScale. It either reuses
 * a scale cached in SharedPreferences, or matches the latest frame from setFrame once a second
 * until CvDetector.findMatchedScale returns above 0.1. A found scale is saved to preferences and
 * applied through setPyrScale. The EndListener is called when the thread gives up or finishes, so
 * its owner can drop the reference. The static scaleFound flag is shared by all instances.
 */
package app.touch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.melvivan.cvdetect.CvDetector;
import com.melvivan.cvdetect.ImageFinder;
import com.melvivan.cvdetect.MatBundle;
import com.melvivan.cvdetect.ResourceLoader;

public class ScaleDetectThread extends Thread{

    private volatile Bitmap frame=null;
    /**
     * Because the flag is static, a result found by one instance also ends the loop of any other.
     * setScaleFound(false) before start makes a new search run.
     */
    private static boolean scaleFound;
    private boolean forceRedetect=false;

    private EndListener listener;

    private SharedPreferences prefs;


    public ScaleDetectThread(EndListener listener){
        setName("DetectPatchThread");
        this.listener=listener;
    }

    public void setForceRedetect(boolean forceRedetect) {
        this.forceRedetect = forceRedetect;
    }

    public void setScaleFound(boolean found){
        scaleFound=found;
    }

    public synchronized void setFrame(Bitmap bitmap){
        frame=bitmap;
    }

    public synchronized Bitmap getFrame(){
        return frame;
    }



    @Override
    public void run() {
        Context appContext=CvDetector.getAppContext();
        prefs=appContext.getSharedPreferences("pubgm",Context.MODE_PRIVATE);
        // Unless redetection is forced, a cached result ends the thread at once. A missing stored
        // scale falls back to 1.
        if(!forceRedetect&&prefs.getBoolean("findScale",false)){ //直接读缓存
            float scale=prefs.getFloat("scale",1);
            ImageFinder.setPyrScale(scale);
            listener.end();
            return;
        }
        CvDetector.resetScalePreferences();

        int count=0;//超过一定时间就放弃
        while(true){
            Bitmap bitmap=getFrame();
            if(bitmap!=null){
                MatBundle bundle=ImageFinder.createImageBundle(bitmap,0);
                double scale=CvDetector.findMatchedScale(bundle,ResourceLoader.regionMats);
                // A scale of 0.1 or less counts as no match, and the same latest frame is tried
                // again after the sleep.
                if(scale>0.1){
                    SharedPreferences.Editor editor=prefs.edit();
                    editor.putBoolean("findScale",true)       //存到缓存
                    .putFloat("scale",(float)scale)
                    .commit();
                    ImageFinder.setPyrScale(scale);  //设置全局缩放
                    scaleFound=true;

                }
                // The bundle is released on every pass, whether or not a scale was found.
                bundle.release();    //释放资源

                // The flag may also have been set by another instance, which ends this loop too.
                if(scaleFound){
                    listener.end();
                    break;
                }

            }
            try {
                Thread.sleep(1000); //每秒一次
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            count++;
            // Only the sleeps are counted, so frame-matching time makes the real limit longer than
            // 1800 seconds.
            if(count>1800){ //半小时之后，假定识别终止
                listener.end();
                break;
            }
        }
        // Reached after both the found and the timeout exits. Any other running instance then
        // stops on its next frame.
        scaleFound=true;

    }


    /**
     * Called from this thread, once on each normal way out of run.
     */
    public interface EndListener{
        void end();
    }

}
