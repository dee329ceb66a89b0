/*
 * Finds template images inside screenshots with OpenCV. Both images are scaled by factors derived
 * from a 720 and 1080 reference, so one template set works across screen sizes. init must run
 * first: it loads the native library once and records the screen size that getScaledWidth divides
 * by. A screenshot goes through createImageBundle, which resizes it by getWidthScale and keeps a
 * gray copy. Each template goes through downscaleByRef, which resizes it by getHeightScale times
 * pyrScale plus pyrBias and makes it single channel, before TemplateMatcher.findTemplate compares
 * the two. The find methods return null on failure and can grow the found rect; matchRegion and
 * matchRegionFast instead look for pixels inside a colour range.
 */
package com.melvivan.cvdetect;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ScreenUtils2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class ImageFinder
{
   /**
    * Set once by init from its second argument.
    */
   public static String assetDir;
   private static final String LOG_TAG;
   /**
    * Filled by init from ScreenUtils2 and zero until then.
    */
   private static int screenWidth;
   private static int screenHeight;
   /**
    * Cached by getWidthScale and getHeightScale; 0 means not yet computed, so the first call fills
    * it in.
    */
   private static float widthScale;
   private static float heightScale;
   private static int refWidth;
   private static int refHeight;
   /**
    * getCombinedPyrScale adds pyrScale and pyrBias to scale templates; their defaults are 1.0 and
    * 0.0.
    */
   private static double pyrScale;
   private static double pyrBias;
   /**
    * Guards init so the library load and the screen read happen once.
    */
   private static boolean initialized;

   /**
    * Matches the template against the bundle's grayMat, or only the searchArea part of it, with a
    * caller-chosen score threshold. The returned location is in the coordinates of the area
    * searched, so with a searchArea its origin is that area's top-left corner. When markFound is
    * set, the location rect is grown by padding on each side and clamped to that area in place.
    * Any failure, including no match, gives null.
    */
   public static MatchResult findAndMark(String templatePath, MatBundle imageBundle, Mat template, float scoreHint, org.opencv.core.Rect searchArea, double desiredAccuracy, boolean markFound, int padding)
   {
      MatchResult result = null;
      Mat workingScene = null;

      try {
         // submat makes a view that shares grayMat's pixels; an area outside grayMat throws, and
         // the catch below handles it.
         workingScene = searchArea == null ? imageBundle.grayMat : imageBundle.grayMat.submat(searchArea);
         result = findTemplateScaled(templatePath, workingScene, scoreHint, template, desiredAccuracy);
         if (result != null && markFound) {
            // The return value is dropped because the rect held by result is changed in place.
            inflateRectClamped(result.getLocation(), workingScene, padding);
         }
      } catch (Exception e1) {
         e1.printStackTrace();
      }

      // Only the view made from searchArea is released. grayMat belongs to the bundle and is left
      // as is.
      if (searchArea != null && workingScene != null) {
         workingScene.release();
      }
      return result;
   }

   /**
    * Same flow as findAndMark, but marking always pads by the fixed 15 of inflateRect.
    */
   public static MatchResult findInScene(String templatePath, MatBundle imageBundle, Mat template, float scoreHint, org.opencv.core.Rect searchArea, double desiredAccuracy, boolean markFound)
   {
      MatchResult result = null;
      Mat workingScene = null;

      try {
         workingScene = searchArea == null ? imageBundle.grayMat : imageBundle.grayMat.submat(searchArea);
         result = findTemplateScaled(templatePath, workingScene, scoreHint, template, desiredAccuracy);
         if (result != null && markFound) {
            inflateRect(result.getLocation(), workingScene);
         }
      } catch (Exception e1) {
         e1.printStackTrace();
      }

      if (searchArea != null && workingScene != null) {
         workingScene.release();
      }
      return result;
   }

   /**
    * Same flow, but it uses TemplateMatcher's default 0.75 threshold instead of a caller-supplied
    * one.
    */
   public static MatchResult findWithDefaultAccuracy(String templatePath, MatBundle imageBundle, Mat template, float scoreHint, org.opencv.core.Rect searchArea, boolean markFound)
   {
      MatchResult result = null;
      Mat workingScene = null;

      try {
         workingScene = searchArea == null ? imageBundle.grayMat : imageBundle.grayMat.submat(searchArea);
         result = findTemplateScaledDefault(templatePath, workingScene, scoreHint, template);
         if (result != null && markFound) {
            inflateRect(result.getLocation(), workingScene);
         }
      } catch (Exception e1) {
         e1.printStackTrace();
      }

      if (searchArea != null && workingScene != null) {
         workingScene.release();
      }
      return result;
   }

   /**
    * Works on any gray Mat rather than a bundle and returns only the rect. The rect is grown by 15
    * when mark is set, and the result is null when nothing is found.
    */
   public static org.opencv.core.Rect locate(String templatePath, Mat scene, Mat template, float scoreHint, org.opencv.core.Rect searchArea, double queryAccuracy, boolean mark)
   {
      org.opencv.core.Rect result = null;
      Mat workingScene = null;

      try {
         workingScene = searchArea == null ? scene : scene.submat(searchArea);
         MatchResult matchResult = findTemplateScaled(templatePath, workingScene, scoreHint, template, queryAccuracy);
         if (matchResult != null) {
            result = mark ? inflateRect(matchResult.getLocation(), workingScene) : matchResult.getLocation();
         }
      } catch (Exception e1) {
         e1.printStackTrace();
      }
      if (searchArea != null && workingScene != null) {
         workingScene.release();
      }
      return result;
   }

   /**
    * Decodes an asset into a new Mat and recycles the Bitmap, so the caller owns only the Mat and
    * must release it. If the asset can't be read, loadAssetBitmap returns null and getHeight
    * throws NullPointerException.
    */
   public static Mat loadAssetMat(Context appContext, String filePath) {
      Bitmap bitmap = loadAssetBitmap(appContext, filePath);
      Mat mat = new Mat(bitmap.getHeight(), bitmap.getWidth(), org.opencv.core.CvType.CV_8UC4);
      Utils.bitmapToMat(bitmap, mat);
      bitmap.recycle();
      return mat;
   }

   /**
    * Copies the entries into a new list and leaves the map as it is. Collections.sort is stable,
    * so equal scores keep the map's iteration order. Example: {a=3, b=7} gives [b=7, a=3].
    */
   public static List<Map.Entry<String, ScoredMat>> sortByScore(Map<String, ScoredMat> list)
   {
      List<Map.Entry<String, ScoredMat>> out = new ArrayList<Map.Entry<String, ScoredMat>>(list.entrySet());
      // Highest score first
      Collections.sort(out, new Comparator<Map.Entry<String, ScoredMat>>() {
         @Override
         public int compare(Map.Entry<String, ScoredMat> entry1, Map.Entry<String, ScoredMat> entry2) {
            return Integer.valueOf(entry2.getValue().score).compareTo(Integer.valueOf(entry1.getValue().score));
         }
      });
      return out;
   }

   /**
    * Grows rect by 15 on each side and keeps it inside mat; the rect is changed in place.
    */
   public static org.opencv.core.Rect inflateRect(org.opencv.core.Rect rect, Mat mat)
   {
      return inflateRectClamped(rect, mat, 15);
   }

   /**
    * mat is used only for its width and height.
    */
   public static org.opencv.core.Rect inflateRectClamped(org.opencv.core.Rect rect, Mat mat, int offset) {
      return inflateRectWithin(rect, mat.width(), mat.height(), offset);
   }

   /**
    * Grows the rect by offset on every side, then shifts it back inside maxWidth by maxHeight.
    * Example: offset 15 with x=10, y=20, width=100, height=50 in 200x200 gives x=0, y=5,
    * width=130, height=80. It mutates and returns the same object.
    */
   public static org.opencv.core.Rect inflateRectWithin(org.opencv.core.Rect rect, int maxWidth, int maxHeight, int offset) {
      rect.x -= offset;
      rect.y -= offset;
      rect.width += offset * 2;
      rect.height += offset * 2;
      rect.x = rect.x > 0 ? rect.x : 0;
      rect.y = rect.y > 0 ? rect.y : 0;
      // Only x and y move here; width and height keep the grown size.
      if (rect.x + rect.width > maxWidth) rect.x = maxWidth - rect.width;
      // As on the line above, a grown height larger than maxHeight makes y negative: height 190,
      // offset 15 and maxHeight 200 give height 220 and y = -20.
      if (rect.y + rect.height > maxHeight) rect.y = maxHeight - rect.height;
      return rect;
   }

   public static org.opencv.core.Rect inflateRectAsymmetric(org.opencv.core.Rect rect, Mat mat, int offsetTop, int offsetRight, int offsetBottom, int offsetLeft) {
      return inflateRectAsymmetricWithin(rect, mat.width(), mat.height(), offsetTop, offsetRight, offsetBottom, offsetLeft);
   }

   /**
    * Like inflateRectWithin, but with a separate offset per side. width grows by left plus right,
    * height by top plus bottom.
    */
   public static org.opencv.core.Rect inflateRectAsymmetricWithin(org.opencv.core.Rect rect, int maxWidth, int maxHeight, int offsetTop, int offsetRight, int offsetBottom, int offsetLeft)
   {
      // Example: top 5, right 10, bottom 0, left 20 on x=10, y=3, width 50, height 40 in 100x100
      // gives x=0, y=0, width 80, height 45.
      rect.x -= offsetLeft;
      rect.y -= offsetTop;
      rect.width += offsetLeft + offsetRight;
      rect.height += offsetTop + offsetBottom;

      rect.x = rect.x > 0 ? rect.x : 0;
      rect.y = rect.y > 0 ? rect.y : 0;

      // Only x and y shift here, so the grown size is kept even when it exceeds the bounds.
      if (rect.x + rect.width > maxWidth) rect.x = maxWidth - rect.width;
      if (rect.y + rect.height > maxHeight) rect.y = maxHeight - rect.height;

      return rect;
   }

   /**
    * Gives the width that a screen of this aspect would have at refHeight, truncated by the int
    * cast and int division. Example: 1080x2340 gives 1166400 / 2340 = 498. screenHeight is 0 until
    * init runs, so an earlier call divides by zero and throws ArithmeticException.
    */
   public static int getScaledWidth() {
      return ((int)(1.0 * screenWidth * refHeight)) / screenHeight;
   }

   public static int getRefHeight() {
      return refHeight;
   }

   /**
    * Example: 720 / 1080 = 0.6667, computed on the first call and cached after that.
    */
   public static float getWidthScale() {
      if (widthScale == 0) {
         widthScale = ((float) (1.0 * refWidth) / refHeight);
      }

      return widthScale;
   }

   /**
    * Divides refWidth by the literal 1080, which gives 0.6667 with the defaults, and caches the
    * result; templates are scaled by this value.
    */
   public static float getHeightScale() {
      if (heightScale == 0) {
         heightScale = ((float) (1.0 * refWidth) / 1080);
      }

      return heightScale;
   }

   /**
    * True when at least one pixel of mat, or of searchArea within it, lies between the two
    * Scalars, which inRange uses as inclusive lower and upper bounds per channel. highlight picks
    * matchRegion, which converts the colours first, over matchRegionFast, which tests the raw
    * channels; the point list is released at once.
    */
   public static boolean containsTemplate(Mat mat, org.opencv.core.Scalar startPoint, org.opencv.core.Scalar matchSize, org.opencv.core.Rect searchArea, boolean highlight) {
      org.opencv.core.MatOfPoint imgLocations = highlight ? matchRegion(mat, startPoint, matchSize, searchArea) :
         matchRegionFast(mat, startPoint, matchSize, searchArea);

      boolean result = imgLocations != null;
      if (imgLocations != null) imgLocations.release();
      return result;
   }

   /**
    * Returns the coordinates of every in-range pixel, or null when none match; the coordinates are
    * relative to searchArea's corner when one is given. The colour conversion writes into a clone,
    * so mat is not changed. The caller must release the returned MatOfPoint.
    */
   public static org.opencv.core.MatOfPoint matchRegion(Mat mat, org.opencv.core.Scalar startPoint, org.opencv.core.Scalar matchSize, org.opencv.core.Rect searchArea)
   {
      Mat workingImage = searchArea != null ? mat.submat(searchArea) : mat;
      Mat grayMat = workingImage.clone();
      Imgproc.cvtColor(workingImage, grayMat, 41);
      Mat contourMat = new Mat();

      Core.inRange(grayMat, startPoint, matchSize, contourMat);
      grayMat.release();
      // Released only when it is a submat view; otherwise it is the caller's own mat.
      if (searchArea != null) workingImage.release();

      Mat result = new Mat();
      Core.findNonZero(contourMat, result);
      org.opencv.core.MatOfPoint resultRect = null;
      // No hit is signalled by null, not an empty object, when either rows() or cols() of the
      // output is zero.
      if (result.rows() != 0 && result.cols() != 0) {
         resultRect = new org.opencv.core.MatOfPoint(result);
      }

      contourMat.release();
      result.release();
      return resultRect;
   }

   /**
    * Gives the same kind of result as matchRegion, but inRange runs on mat's own channels with no
    * conversion or clone, so the Scalars must follow mat's channel layout.
    */
   public static org.opencv.core.MatOfPoint matchRegionFast(Mat mat, org.opencv.core.Scalar startPoint, org.opencv.core.Scalar matchSize, org.opencv.core.Rect searchArea)
   {
      Mat contourMat = new Mat();
      if (searchArea == null) {
         Core.inRange(mat, startPoint, matchSize, contourMat);
      } else{
         Mat workingImage = mat.submat(searchArea);
         Core.inRange(workingImage, startPoint, matchSize, contourMat);
         workingImage.release();
      }

      Mat result = new Mat();
      Core.findNonZero(contourMat, result);
      org.opencv.core.MatOfPoint resultRect = null;
      if (result.rows() != 0 && result.cols() != 0) {
         resultRect = new org.opencv.core.MatOfPoint(result);
      }

      contourMat.release();
      result.release();
      return resultRect;
   }

   /**
    * Resizes by getHeightScale times the given multiplier and returns a new single-channel 8-bit
    * Mat that the caller must release. Example: 300x150 with multiplier 1.0 becomes 200x100.
    */
   public static Mat downscalePyramid(Mat sourceMat, double multiplierBasedOnDevice)
   {
      float heightScale = getHeightScale();
      Mat resized = sourceMat.clone();
      Imgproc.resize(sourceMat, resized, scaledSizeByPyr(heightScale, sourceMat, multiplierBasedOnDevice));

      Mat mat = new Mat(resized.rows(), resized.cols(), org.opencv.core.CvType.CV_8UC1);

      Imgproc.cvtColor(resized, mat, 6);
      // The resized copy is only an intermediate and is freed once converted.
      resized.release();
      return mat;
   }

   /**
    * The same factor is applied to both sides, which keeps the aspect ratio, and each side is
    * rounded to the nearest pixel.
    */
   public static org.opencv.core.Size scaledSizeByPyr(float widthScale, Mat mat, double multiplierBasedOnDevice) {
      int width = mat.width();
      int height = mat.height();
      long scaledWidth = Math.round(width * widthScale * multiplierBasedOnDevice);
      long scaledHeight = Math.round(height * widthScale * multiplierBasedOnDevice);

      return new org.opencv.core.Size(scaledWidth, scaledHeight);
   }

   /**
    * Like scaledSizeByPyr, but the multiplier is pyrScale plus pyrBias, read under the class lock.
    * Example: 300x150 with factor 0.6667 and the defaults 1.0 + 0.0 gives 200x100.
    */
   public static org.opencv.core.Size scaledSizeByRef(float widthScale, Mat mat) {
      int width = mat.width();
      int height = mat.height();
      double scaler = getCombinedPyrScale();
      long scaledWidth = Math.round(width * widthScale * scaler);
      long scaledHeight = Math.round(height * widthScale * scaler);

      return new org.opencv.core.Size(scaledWidth, scaledHeight);
   }

   /**
    * Scales with no pyramid factor; createImageBundle uses it for screenshots.
    */
   public static org.opencv.core.Size scaledSizeSimple(float widthScale, Mat mat) {
      int width = mat.width();
      int height = mat.height();
      return new org.opencv.core.Size(Math.round(width * widthScale), Math.round(height * widthScale));
   }

    /**
     * The setters and getters all lock on the class, so getCombinedPyrScale reads pyrScale and
     * pyrBias as a consistent pair.
     */
    public static synchronized void setPyrBias(double bias)
    {
       pyrBias = bias;
    }

    public static synchronized double getPyrBias()
    {
       return pyrBias;
    }

    public static synchronized double getPyrScale()
    {
        return pyrScale;
    }

    public static synchronized void setPyrScale(double scale)
    {
        pyrScale = scale;
    }

    /**
     * Logs and returns the sum, which is 1.0 with the defaults.
     */
    public static synchronized double getCombinedPyrScale()
    {
       double result = pyrScale + pyrBias;
       MelvivanLog.debug(LOG_TAG, "pyrScale = " + result);
       return result;
    }

    /**
     * Builds the matching input from a screenshot. edgeMat is the full-size copy of the bitmap,
     * maskMat is that copy resized by getWidthScale, and grayMat is maskMat's single-channel form,
     * which the find methods search. Example: 1080x2340 with scale 0.6667 gives maskMat and
     * grayMat of 720x1560. All Mats belong to the returned bundle.
     */
    public static MatBundle createImageBundle(Bitmap bitmap, float hint) {
      float widthScale = getWidthScale();
      MatBundle output = new MatBundle();

      output.edgeMat = new Mat(bitmap.getHeight(), bitmap.getWidth(), org.opencv.core.CvType.CV_8UC1);
      Utils.bitmapToMat(bitmap, output.edgeMat);
      // count and index keep edgeMat's width() and height() from before scaling, and score keeps the factor
      // used.
      output.count = output.edgeMat.width();
      output.index = output.edgeMat.height();
      output.score = widthScale;
      output.maskMat = output.edgeMat.clone();
      Imgproc.resize(output.edgeMat, output.maskMat, scaledSizeSimple(widthScale, output.edgeMat));
      output.grayMat = new Mat(output.maskMat.rows(), output.maskMat.cols(), org.opencv.core.CvType.CV_8UC1);
      Imgproc.cvtColor(output.maskMat, output.grayMat, 6);

      return output;
   }

   /**
    * Scales a template: it resizes by getHeightScale times getCombinedPyrScale and converts to a
    * single channel so the result lines up with grayMat from createImageBundle. The caller must
    * release the returned Mat.
    */
   public static Mat downscaleByRef(Mat sourceMat, float hint)
   {
      float heightScale = getHeightScale();

      Mat resized = sourceMat.clone();
      Imgproc.resize(sourceMat, resized, scaledSizeByRef(heightScale, sourceMat));

      Mat mat = new Mat(resized.rows(), resized.cols(), org.opencv.core.CvType.CV_8UC1);
      Imgproc.cvtColor(resized, mat, 6);

      resized.release();
      return mat;
   }

   /**
    * Any exception from TemplateMatcher, such as a score below desiredPercentage or a template
    * larger than the scene, is swallowed and gives null.
    */
   public static MatchResult findTemplate(String templatePath, Mat scene, Mat template, double desiredPercentage)
   {
       MatchResult result = null;

       try {
           result = TemplateMatcher.findTemplate(templatePath, scene, template, desiredPercentage);
       } catch (Exception e) {
       }
       return result;
   }

   /**
    * Scales the template, matches it against the scene as given, then frees the scaled copy
    * whether or not the match succeeded; a failed match gives null.
    */
   public static MatchResult findTemplateScaled(String templatePath, Mat scene, float hint, Mat template, double desiredPercentage)
   {
      Mat scaledTemplate = downscaleByRef(template, hint);
      MatchResult result = null;
      try {
         result = TemplateMatcher.findTemplate(templatePath, scene, scaledTemplate, desiredPercentage);
      } catch (Exception e) {

      }

      scaledTemplate.release();

      return result;
   }

   /**
    * Same as findTemplateScaled, but with TemplateMatcher's 0.75 threshold.
    */
   public static MatchResult findTemplateScaledDefault(String templatePath, Mat scene, float hint, Mat template)
   {
      Mat scaledTemplate = downscaleByRef(template, hint);
      MatchResult result = null;

      try {
            result = TemplateMatcher.findTemplateDefault(templatePath, scene, scaledTemplate);
      } catch (Exception e) {

      }
      scaledTemplate.release();

      return result;
   }

    /**
     * Runs its body once per process; later calls change nothing, even with another directory. The
     * flag is set before the library load, so a failed load is logged and not retried, and the
     * screen size is still read.
     */
    public synchronized static void init(Context contextAware, String assetImageDirectory)
    {
       if (!initialized) {
          initialized = true;

          assetDir = assetImageDirectory;

          if (!loadOpenCv()) {
             MelvivanLog.error(LOG_TAG, "Internal OpenCV library not found.");
          } else {
             MelvivanLog.debug(LOG_TAG, "OpenCV library found inside package. Using it!");
          }
          // sizes[0] becomes the width and sizes[1] the height; getScaledWidth divides by the
          // height.
          int[] sizes = ScreenUtils2.getScreenSizeArray(contextAware, true);
          screenWidth = sizes[0];
          screenHeight = sizes[1];
       }
    }

    /**
     * Loads the OpenCV natives that come with the bytedeco opencv jars; false when they are missing.
     */
    private static boolean loadOpenCv() {
       try {
          Loader.load(opencv_java.class);
          return true;
       } catch (UnsatisfiedLinkError e) {
          return false;
       }
    }

    /**
     * Returns null when the asset can't be opened or read, and BitmapFactory also returns null for
     * data it can't decode. The caller owns the Bitmap and must recycle it.
     */
    public static Bitmap loadAssetBitmap(Context appContext, String fileName) {
      AssetManager assetManager = appContext.getAssets();
      InputStream stream;
      Bitmap bitmap = null;
      try {
         stream = assetManager.open(fileName);
         bitmap = BitmapFactory.decodeStream(stream);
         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return bitmap;
   }
    static {
      // refWidth and refHeight set the reference size behind getWidthScale and getHeightScale;
      // pyrBias stays at 0.0.
      LOG_TAG = "a";
      refWidth = 720;
      refHeight = 1080;
      pyrScale = 1.0d;
   }
}
