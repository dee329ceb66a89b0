/*
 * Scores a template against a scene with OpenCV template matching and turns the best location into
 * a MatchResult or an exception. The best score, maxVal, is checked against the threshold before
 * the degenerate-result check, so a low score is reported with its rect even when the result
 * carries no information. The callers in ImageFinder catch these exceptions and return null.
 */
package com.melvivan.cvdetect;

import android.content.Context;

import com.melvivan.base.utils.MelvivanLog;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class TemplateMatcher
{
   private static final String LOG_TAG;
   private static boolean initialized;
   private static Context appContext;
   private static String imageDir;

   /**
    * Uses a fixed threshold of 0.75.
    */
   public static MatchResult findTemplateDefault(String templatePath, Mat scene, Mat template)
   {
      return findTemplate(templatePath, scene, template, 0.75d);
   }

   /**
    * Throws UnsupportedOperationException when the template exceeds the scene in width() or height().
    * Throws ImageNotFoundException when the score in maxVal is below desiredPercentage or the
    * result is degenerate.
    */
   public static MatchResult findTemplate(String templatePath, Mat scene, Mat template, double desiredPercentage)
   {
      MatchResult result;
      Core.MinMaxLocResult minMaxResult;
      org.opencv.core.Rect rect;
      // Checked first because matchTemplate needs the template to fit inside the scene.
      if (scene.width() < template.width() || scene.height() < template.height()) {
         throw new UnsupportedOperationException("The template image is larger than the scene image. Ensure that the width and/or height of the image you are trying to find do not exceed the dimensions of the source image.");
      }

      Mat match = template;
      Mat matchResult = new Mat(scene.rows() - match.rows() + 1, scene.rows() - match.rows() + 1, org.opencv.core.CvType.CV_32FC1);
      Imgproc.matchTemplate(scene, match, matchResult, 5);
      minMaxResult = Core.minMaxLoc(matchResult);
      matchResult.release();
      // maxVal is the score and maxLoc is the template's top-left corner in scene coordinates.
      // Example: maxVal 0.82 with threshold 0.75 returns a template-sized rect at maxLoc with
      // accuracy 0.82, while maxVal 0.60 throws with that rect and 0.60.
      double minQuantity = minMaxResult.maxVal;
      double desUnWrapped = desiredPercentage;
      org.opencv.core.Point point = minMaxResult.maxLoc;
      MelvivanLog.debug(LOG_TAG, templatePath + ": accur = " + minQuantity + ", desiredAccur = " + desiredPercentage);
      if (minQuantity < desUnWrapped) {
         throw new ImageNotFoundException(String.format("Failed to find template image in the source image. The accuracy was %.2f and the desired accuracy was %.2f", minQuantity, desUnWrapped),
                 new org.opencv.core.Rect((int) point.x, (int) point.y, match.width(), match.height()), minQuantity);
      }

      if (isValidResult(minMaxResult)) {
         rect = new org.opencv.core.Rect((int) point.x, (int) point.y, match.width(), match.height());
         matchResult.release();
         result = new MatchResult(rect, minQuantity);
      } else {
         throw new ImageNotFoundException("Image find result (MinMaxLocResult) was invalid. This usually happens when the source image is covered in one solid color.", null, null);
      }

      return result;
   }

   // Values of exactly 1.0 with both locations at the origin mean the match carried no information
   private static boolean isValidResult(Core.MinMaxLocResult result)
   {
      return result.minVal != 1.0 || result.maxVal != 1.0 || result.maxLoc.x != 0.0 || result.maxLoc.y != 0.0 || result.minLoc.x != 0.0 || result.minLoc.y != 0.0;
   }

   /**
    * Stores the context and the directory only on the first call; later calls are ignored.
    */
   public static synchronized void init(Context contextAwareInstance, String assetImageDirectory)
   {
      if (!initialized) {
         initialized = true;
         appContext = contextAwareInstance;
         imageDir = assetImageDirectory;
      }
   }

   static {
      LOG_TAG = "b";
   }
}
