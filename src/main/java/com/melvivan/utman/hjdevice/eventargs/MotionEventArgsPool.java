/*
 * Gives out MotionEventArgs from one process-wide synchronized pool of up to five spare objects,
 * mirroring the key-event pool. obtain reuses a pooled instance and overwrites all three fields,
 * or builds a new one when the pool is empty or fails. recycle hands the object back, after which
 * the caller must stop using it.
 */
package com.melvivan.utman.hjdevice.eventargs;

import android.support.v4.util.Pools;

public class MotionEventArgsPool {
    private Pools.SynchronizedPool<MotionEventArgs> pool ;
    private static MotionEventArgsPool instance;

    private MotionEventArgsPool() {
        pool = new Pools.SynchronizedPool<>(5);
    }

    /**
     * The class-level lock on this method guarantees a single instance even under concurrent first
     * calls.
     */
    public static synchronized MotionEventArgsPool getInstance() {
        if (instance == null) {
            synchronized (MotionEventArgsPool.class) {
                if (instance == null) {
                    instance = new MotionEventArgsPool();
                }
            }
        }

        return instance;
    }

    public MotionEventArgs obtain(int motionId,int eventX,int eventY) {
        MotionEventArgs args = null;
        try {
            // A null result means the pool is empty; a reused object gets every field set so no
            // earlier coordinates survive.
            args = pool.acquire();
            if (args == null) {
                args = new MotionEventArgs(motionId, eventX, eventY);
            } else {
                args.setmMotionId(motionId);
                args.setmX(eventX);
                args.setmY(eventY);
            }
        } catch (Exception e) {
            e.printStackTrace();
            args = new MotionEventArgs(motionId, eventX, eventY);
        }
        return args;
    }

    public void recycle(MotionEventArgs args){
        try {
            // A full pool makes release return false, and a double release throws
            // IllegalStateException; both end here without affecting the caller.
            pool.release(args);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
