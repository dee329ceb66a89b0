// A small stand-in for AndroidAutoSize (me.jessyan.autosize), which the registry does not serve.
package me.jessyan.autosize.internal;

/**
 * Marks a screen that keeps the system density.
 */
public interface CancelAdapt {
}
