package com.melvivan.cvdetect;

import android.content.Context;

import com.melvivan.base.utils.AppLog;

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
    * Default threshold is 0.75.
    */
   public static MatchResult findTemplateDefault(String templatePath, Mat scene, Mat template)
   {
      return findTemplate(templatePath, scene, template, 0.75d);
   }

   /**
    * Throws UnsupportedOperationException when the template exceeds the scene in l() or k().
    * Throws ImageNotFoundException when the score in field b is below desiredPercentage or the
    * result is degenerate.
    */
   public static MatchResult findTemplate(String templatePath, Mat scene, Mat template, double desiredPercentage)
   {
      MatchResult result;
      Core.a minMaxResult;
      org.opencv.core.e rect;
      if (scene.l() < template.l() || scene.k() < template.k()) {
         throw new UnsupportedOperationException("The template image is larger than the scene image. Ensure that the width and/or height of the image you are trying to find do not exceed the dimensions of the source image.");
      }

      Mat match = template;
      Mat matchResult = new Mat(scene.i() - match.i() + 1, scene.i() - match.i() + 1, org.opencv.core.a.u);
      Imgproc.b(scene, match, matchResult, 5);
      minMaxResult = Core.a(matchResult);
      double minQuantity = minMaxResult.b;
      double desUnWrapped = desiredPercentage;
      org.opencv.core.c point = minMaxResult.d;
      AppLog.debug(LOG_TAG, templatePath + ": accur = " + minQuantity + ", desiredAccur = " + desiredPercentage);
      // The exception carries the best location and score, so a caller can still inspect a near
      // miss.
      if (minQuantity < desUnWrapped) {
         throw new ImageNotFoundException(String.format("Failed to find template image in the source image. The accuracy was %.2f and the desired accuracy was %.2f", minQuantity, desUnWrapped),
                 new org.opencv.core.e((int) point.a, (int) point.b, match.l(), match.k()), minQuantity);
      }

      // Checked after the threshold. A score of 1.0 with every location at the origin passes any
      // threshold up to 1.0 but is rejected here.
      if (isValidResult(minMaxResult)) {
         rect = new org.opencv.core.e((int) point.a, (int) point.b, match.l(), match.k());
         matchResult.h();
         result = new MatchResult(rect, minQuantity);
      } else {
         throw new ImageNotFoundException("Image find result (MinMaxLocResult) was invalid. This usually happens when the source image is covered in one solid color.", null, null);
      }

      return result;
   }

   // Values of exactly 1.0 with both locations at the origin mean the match carried no information
   private static boolean isValidResult(Core.a result)
   {
      return result.a != 1.0 || result.b != 1.0 || result.d.a != 0.0 || result.d.b != 0.0 || result.c.a != 0.0 || result.c.b != 0.0;
   }

   /**
    * Only the first call's context and directory are kept.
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
