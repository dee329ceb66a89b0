/*
 * Hands out KeyEventArgs from one process-wide synchronized pool that keeps up to five spare
 * instances. Callers obtain an object, use it, then recycle it instead of allocating a new one
 * each time. obtain falls back to a fresh object when the pool is empty or throws. A recycled
 * object must not be used afterwards, because a later obtain overwrites its fields.
 */
package com.melvivan.utman.hjdevice.eventargs;

import android.support.v4.util.Pools;

public class KeyEventArgsPool {
    private Pools.SynchronizedPool<KeyEventArgs> pool ;
    private static KeyEventArgsPool instance;

    private KeyEventArgsPool() {
        // Capacity 5: releasing an instance while five are already held returns false, and that
        // object is simply left for the garbage collector.
        pool = new Pools.SynchronizedPool<>(5);
    }

    /**
     * Creates the single instance lazily on the first call; the method lock ensures only one is
     * ever built.
     */
    public static synchronized KeyEventArgsPool getInstance() {
        if (instance == null) {
            synchronized (KeyEventArgsPool.class) {
                if (instance == null) {
                    instance = new KeyEventArgsPool();
                }
            }
        }

        return instance;
    }

    public KeyEventArgs obtain(int key,int action) {
        KeyEventArgs args = null;
        try {
            // acquire returns null when the pool is empty, which leads to a new object; otherwise
            // both fields are overwritten so no stale values leak from the previous use.
            args = pool.acquire();
            if (args == null) {
                args = new KeyEventArgs(key, action);
            } else {
                args.setmKey(key);
                args.setmAction(action);
            }
        } catch (Exception e) {
            e.printStackTrace();
            args = new KeyEventArgs(key, action);
        }
        return args;
    }

    public void recycle(KeyEventArgs args){
        try {
            // Releasing an instance that is already in the pool throws IllegalStateException,
            // which is caught and logged here rather than propagated.
            pool.release(args);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
