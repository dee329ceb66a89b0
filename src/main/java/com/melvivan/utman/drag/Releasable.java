/*
 * Declares two no-argument void methods, release and reset.
 */
package com.melvivan.utman.drag;

/**
 * 资源对象生命周期管理
 */
public interface Releasable {
    void release();
    void reset();
}
