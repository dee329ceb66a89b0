/*
 * Forwards each candidate point that the ZXing decoder reports through ResultPointCallback to a
 * ViewfinderView, which holds it until its next redraw and then draws it over the scan frame.
 */
package com.melvivan.utman.devcdkey.google.zxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * CallBack类，将可能的结果点转交给ViewfinderView显示
 */
public final class ViewfinderPointCallback implements ResultPointCallback {
  private final ViewfinderView viewfinder;

  public ViewfinderPointCallback(ViewfinderView viewfinder) {
    this.viewfinder = viewfinder;
  }
  @Override
  public void foundPossibleResultPoint(ResultPoint point) {
    viewfinder.addPossiblePoint(point);
  }
}
