/*
 * Unchecked exception for a failed match that carries the best rect and its score, or nulls when
 * the result was degenerate.
 */
package com.melvivan.cvdetect;

public class ImageNotFoundException extends RuntimeException {
   public Double accuracy;
   public org.opencv.core.Rect foundRect;

   public ImageNotFoundException(String message, org.opencv.core.Rect foundRect, Double accuracy) {
      super(message);
      this.accuracy = accuracy;
      this.foundRect = foundRect;
   }
}
