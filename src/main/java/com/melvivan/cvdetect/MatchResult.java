/*
 * Pairs the rect where a template matched with its score; the rect object is shared, so
 * ImageFinder's inflate helpers change it in place.
 */
package com.melvivan.cvdetect;

public class MatchResult {
   private org.opencv.core.Rect location;
   private double accuracy;

   public MatchResult(org.opencv.core.Rect rect, double accur) {
      this.location = rect;
      this.accuracy = accur;
   }

   public double getAccuracy() {
      return accuracy;
   }

   public org.opencv.core.Rect getLocation() {
      return location;
   }
}
