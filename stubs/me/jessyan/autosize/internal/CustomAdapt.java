// A small stand-in for AndroidAutoSize (me.jessyan.autosize), which the registry does not serve.
package me.jessyan.autosize.internal;

/**
 * A screen that names its own design size: sizeInDp dp across its width or its height.
 */
public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
