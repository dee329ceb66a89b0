package com.melvivan.cvdetect;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.melvivan.base.utils.MelvivanLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class CvDetector {

	private static final String logTag = "f";

	private static Context appContext;

	public static void resetScalePreferences() {
		String path = String.format("utman/touchdata/%s/locmap.json", "com.tencent.tmgp.pubgmhd");
		File file = new File(Environment.getExternalStorageDirectory(), path);
		if (file.exists() && !file.delete()) {
			MelvivanLog.error(logTag, "pubgmhd/locmap.json delete failed!");
		}
		SharedPreferences mPreferences = getAppContext().getSharedPreferences("pubgm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("findScale", false);
		editor.putFloat("scale", 1.0f);
		editor.commit();
	}

	private static boolean initialized = false;
	private static String cacheDir;

	public static Context getAppContext() {
		return appContext;
	}

	public static synchronized void initialize(Context context) {
		if (initialized) return;
		initialized = true;
		appContext = context;
		cacheDir = appContext.getExternalFilesDir("72d26a1efdc76abbff3626a4ed829aaa").getAbsolutePath();
		TemplateMatcher.init(context, cacheDir);
		ImageFinder.init(context, cacheDir);
		ResourceLoader.load(context, cacheDir, "72d26a1efdc76abbff3626a4ed829aaa");
	}

	private static String scopeName;
	private static String secondPartName;
	private static String thirdPartName;
	private static String fourthPartName;
	private static boolean gunMatched;
	private static String matchedGun;

	public static Mat thresholdRegion(Mat mat, float scale, Rect region) {
		Mat result = mat;
		if (region != null)
			result = mat.submat(region);
		Mat result2 = new Mat();
		Imgproc.threshold(result, result2, 190, 255, 1);
		if (region != null)
			result.release();
		return result2;
	}

	public static Rect getBottomRegion(Mat mat) {
		int x = mat.cols() / 3;
		int y = mat.rows() / 4 * 3;
		int w = x;
		int h = mat.rows() - y;
		return new Rect(x, y, w, h);
	}

	public static Rect getRightRegion(Mat mat) {
		int x = mat.cols() * 3 / 4;
		int y = 0;
		int w = mat.cols() / 4;
		int h = mat.rows() / 2;
		return new Rect(x, y, w, h);
	}

	public static Rect getTopLeftRegion(Mat mat) {
		int x = 0;
		int y = 0;
		int w = mat.cols() / 2;
		int h = mat.rows() / 3;
		return new Rect(x, y, w, h);
	}

	public static Rect getScopeRegion(Mat mat) {
		int x = mat.cols() / 5 * 4;
		int y = mat.rows() / 3;
		int w = mat.cols() / 5;
		int h = y;
		return new Rect(x, y, w, h);
	}

	public static boolean isGaming(MatBundle mats, float scale, Rect region) {
		long t = System.currentTimeMillis();

		boolean searchInAlphaMask = true;
		Scalar minTargetHsvColor = new Scalar(20.0, 190, 190);
		Scalar maxTargetHsvColor = new Scalar(30.0, 245, 255);

		boolean result = ImageFinder.containsTemplate(mats.maskMat, minTargetHsvColor, maxTargetHsvColor, region, searchInAlphaMask);

		long tdiff = System.currentTimeMillis() - t;
		MelvivanLog.debug(logTag, " ======== isGaming DIFF is " + tdiff + ", rect = " + region + (result ? " √√√" : " XXX"));

		return result;
	}

	private static boolean gaming = false;

	public static Rect findGaming(MatBundle mats, float scale, Rect region) {
		long t = System.currentTimeMillis();

		Rect result = null;

		double maxAccuracy = 0.6f;
		boolean searchInAlphaMask = false;

		MatchResult r = ImageFinder.findInScene("findGaming", mats, ResourceLoader.crosshairMat,
				scale, region, maxAccuracy, searchInAlphaMask);
		gaming = r != null;
		if (r != null)
			result = r.getLocation();

		long tdiff = System.currentTimeMillis() - t;
		MelvivanLog.debug(logTag, " ======== findGaming DIFF is " + tdiff + ", rect = " + region + (gaming ? " √√√" : " XXX"));

		return result;
	}

	public static boolean isSight(MatBundle mats, float scale, Rect region) {
		long t = System.currentTimeMillis();

		boolean searchInAlphaMask = true;
		Scalar minTargetHsvColor = new Scalar(19, 110, 230, 255);
		Scalar maxTargetHsvColor = new Scalar(30, 160, 255, 255);

		boolean result = ImageFinder.containsTemplate(mats.maskMat, minTargetHsvColor, maxTargetHsvColor, region, searchInAlphaMask);

		long tdiff = System.currentTimeMillis() - t;
		MelvivanLog.debug(logTag, " ======== isSight DIFF is " + tdiff + ", rect = " + region + (result ? " √√√" : " XXX"));

		return result;
	}

	private static boolean sighted = false;

	public static Rect findSightDefault(MatBundle mats, float scale) {
		return findSight(mats, scale, null);
	}

	public static Rect findSight(MatBundle mats, float scale, Rect region) {
		if (!gaming)
			return null;

		long t = System.currentTimeMillis();

		Rect result = null;

		double maxAccuracy = 0.7;
		boolean searchInAlphaMask = false;


		MatchResult r = ImageFinder.findInScene("findSight", mats, ResourceLoader.hudMat,
				scale, region, maxAccuracy, searchInAlphaMask);
		sighted = r != null;
		if (r != null)
			result = r.getLocation();

		long tdiff = System.currentTimeMillis() - t;
		MelvivanLog.debug(logTag, " ======== findSight DIFF is " + tdiff + ", rect = " + region + (sighted ? " √√√" : " XXX"));

		return result;
	}

	public static Rect findFastSight(MatBundle mats, float scale, Rect region) {
		if (!gaming)
			return null;

		long t = System.currentTimeMillis();

		Rect result = null;

		double maxAccuracy = 0.65;
		boolean searchInAlphaMask = false;


		MatchResult r = ImageFinder.findInScene("findFastSight", mats, ResourceLoader.fireButtonMat,
				scale, region, maxAccuracy, searchInAlphaMask);
		sighted = r != null;
		if (r != null)
			result = r.getLocation();

		long tdiff = System.currentTimeMillis() - t;
		MelvivanLog.debug(logTag, " ======== findFastSight DIFF is " + tdiff + ", rect = " + region + (sighted ? " √√√" : " XXX"));

		return result;
	}

	public static double findMatchedScale(MatBundle mats, Map<String, Mat> templateMats) {
		long t = System.currentTimeMillis();
		boolean found = false;
		double matchedScale = 0.0;
		double[] scaleArray = { 0.65, 0.70, 0.75, 0.80, 0.85, 0.90, 1.0, 1.1, 1.15, 1.2 };

		for (String key : templateMats.keySet()) {
			Mat template = templateMats.get(key);
			Rect region = ResourceLoader.getRegion(mats.grayMat, key);
			boolean foundPrevious = false;
			double maxAccuracy = 0;

			// walk up the scales and stop at the last one before the match is lost or its accuracy drops
			for (int i = 0; i < scaleArray.length; i++) {
				double scale = scaleArray[i];

				Mat src = region == null ? mats.grayMat : mats.grayMat.submat(region);

				Mat dst = ImageFinder.downscalePyramid(template, scale);

				MatchResult result = ImageFinder.findTemplate("getMatchedScale-" + scale, src, dst, 0.85f);

				if (region != null)
					src.release();
				dst.release();

				if (foundPrevious && result == null)
				{
					i--;
					found = true;
					matchedScale = scaleArray[i];
					break;
				}

				foundPrevious = result != null;

				if (!foundPrevious)
					continue;

				double accuracy = result.getAccuracy();
				MelvivanLog.debug(logTag, " ***** getMatchedScale √√√√√√ ******* scale = " + scale + ", accur = "
						+ result.getAccuracy() + ", key = " + key);

				if (accuracy < maxAccuracy)
				{
					i--;
					matchedScale = scaleArray[i];
					found = true;
					break;
				}

				maxAccuracy = accuracy;
			}

			if (found)
				break;
		}

		long tdiff = System.currentTimeMillis() - t;
		MelvivanLog.debug(logTag, " ***** getMatchedScale ******* t = " + tdiff + ", matchedScale = " + matchedScale);

		return matchedScale;
	}

	public static String getScopeName() {
		return scopeName;
	}

	public static void setScopeName(String name) {
		scopeName = name;
	}

	public static String getMatchedGun() {
		return matchedGun;
	}

	public static String getSecondPartName() {
		return secondPartName;
	}

	public static String getThirdPartName() {
		return thirdPartName;
	}

	public static String getFourthPartName() {
		return fourthPartName;
	}

    public static volatile int detectCount = 0;
	public static Rect searchScope(MatBundle mats, Rect region, String specificName) {
		if (!gaming)
			return null;
		Rect result = null;
		if (specificName != null)
		{
			Mat template = ResourceLoader.slotMats.get(specificName);
			if (template != null) {
				long t = System.currentTimeMillis();
				result = matchScope(mats, template, region, specificName);
				if (result != null) {
					long tdiff = System.currentTimeMillis() - t;
					MelvivanLog.debug(logTag, " ======== findScope(" + specificName + ") ADIFF is " + tdiff + ", " + region);

					if (findFixedScope(mats, result) != null)
						return result;
				}
			}
		}

		for (String key : ResourceLoader.slotMats.keySet()) {
			Mat template = ResourceLoader.slotMats.get(key);
			long t = System.currentTimeMillis();

			result = matchScope(mats, template, region, key);
			if (result != null && findFixedScope(mats, result) != null)
				return result;

			long tdiff = System.currentTimeMillis() - t;
			MelvivanLog.debug(logTag, " ======== findScope(" + key + ") BDIFF is " + tdiff + ", " + region);
		}

		return null;
	}

	public static Rect matchScope(MatBundle mats, Mat template, Rect region, String key) {
		MatchResult r = ImageFinder.findAndMark("findScope(" + key +")",
				mats, template, 0, region, 0.71, true, 25);

		if (r != null) {
			scopeName = key;
			if (region != null) {
				r.getLocation().x += region.x;
				r.getLocation().y += region.y;
			}
			MelvivanLog.debug(logTag, " === findScope ===> " + key + ", rect: " + region);
			return r.getLocation();
		}

		return null;
	}

	public static Rect expandSearchRect(MatBundle mats, Rect searchRect) {
		Rect adjustRect = new Rect();
		int width = mats.grayMat.cols();
		int height = mats.grayMat.rows();

		if (searchRect.x - 30 < 0)
			adjustRect.x = 0;
		else
			adjustRect.x = searchRect.x - 30;

		if (searchRect.y - 30 < 0)
			adjustRect.y = 0;
		else
			adjustRect.y = searchRect.y - 30;

		if (adjustRect.x + searchRect.width + 100 > width)
			adjustRect.width = width - adjustRect.x - 5;
		else
			adjustRect.width = searchRect.width + 100;

		if (adjustRect.y + searchRect.height + 100 > height)
			adjustRect.height = height - adjustRect.y - 5;
		else
			adjustRect.height = searchRect.height + 100;

		return adjustRect;
	}

	public static Rect findFixedScope(MatBundle mats, Rect searchRect)
	{
		Rect adjustRect = expandSearchRect(mats, searchRect);
		long t = System.currentTimeMillis();

		Mat adjustRoi = ResourceLoader.roiMat;
		MatchResult r = ImageFinder.findWithDefaultAccuracy("findScopeFixed",
				mats, adjustRoi, 0, adjustRect, false);

		long tdiff = System.currentTimeMillis() - t;
		MelvivanLog.debug(logTag, " ======== findScopeFixed DIFF is " + tdiff + ", rect = " + searchRect + ", resizedRect = " + adjustRect + (r == null ? " XXX": " √√√"));
		if (r != null)
			return r.getLocation();

		return null;
	}

	private static boolean gunCacheDirty;
	public static Rect findGun2(MatBundle mats, Rect region, String specificName) {
		if (!sighted)
			return null;

		gunMatched = false;
		matchedGun = null;
		Rect result = null;
		long t = System.currentTimeMillis();

		Mat adjustRoi = mats.grayMat;

		if (specificName != null)
		{
			ScoredMat scoredTemplate = ResourceLoader.weaponTemplates.get(specificName);
			Mat template = scoredTemplate == null ? null : scoredTemplate.image;
			if (template != null)
				result = matchGun(adjustRoi, template, region, specificName);
		}

		if (result == null) {
			if (gunCacheDirty) {
				gunCacheDirty = false;
				ResourceLoader.weaponEntries = ImageFinder.sortByScore(ResourceLoader.weaponTemplates);
			}
			for (Map.Entry<String, ScoredMat> entry : ResourceLoader.weaponEntries) {
				result = matchGun(adjustRoi, entry.getValue().image, region, entry.getKey());
				if (result != null)
					break;
			}
		}

		long tdiff = System.currentTimeMillis() - t;
		MelvivanLog.debug(logTag, " ======== findGun DIFF is " + tdiff);

		return result;
	}

	private static String previousGun;
	public static Rect matchGun(Mat src, Mat template, Rect region, String key) {
		long t = System.currentTimeMillis();

		Mat adjustRoi = ImageFinder.downscaleByRef(template, 0.0f);

		Mat adjustRoi2 = new Mat();
		Imgproc.threshold(adjustRoi, adjustRoi2, 190, 255, 1);

		Rect result = null;

		Mat roi = thresholdRegion(src, 0.0f, region);

		MatchResult r = ImageFinder.findTemplate("findGun(" + key + ")",
				roi, adjustRoi2, 0.8f);

		if (r != null) {
			MelvivanLog.debug(logTag, " ======== findGun(" + key + ")  √√√ " + r.getAccuracy());

			if (region != null) {
				r.getLocation().x += region.x;
				r.getLocation().y += region.y;
			}

			result = ImageFinder.inflateRectAsymmetric(r.getLocation(), src,
					10,
					r.getLocation().width + 30,
					10,
					r.getLocation().width + 30);

			if (previousGun != null && !previousGun.equals(key)) {
				ScoredMat scored = ResourceLoader.weaponTemplates.get(key);
				scored.score++;
				gunCacheDirty = true;
			}
			gunMatched = true;
			matchedGun = key;
			previousGun = matchedGun;
		}

		adjustRoi.release();
		adjustRoi2.release();
		roi.release();

		long tdiff = System.currentTimeMillis() - t;
		MelvivanLog.debug(logTag, " ======== findGun(" + key + ") DIFF is " + tdiff + " r = " + result);

		return result;
	}

	public static Rect findBag(MatBundle mats, float scale, Rect region) {
		if (!gaming)
			return null;

		long t = System.currentTimeMillis();

		Rect result = null;

		MatchResult r = ImageFinder.findWithDefaultAccuracy("findBag",
				mats, ResourceLoader.ammoMat,
				scale, region, false);

		long tdiff = System.currentTimeMillis() - t;
		MelvivanLog.debug(logTag, " ======== findBag DIFF is " + tdiff + ", rect = " + region + (r == null ? " XXX": " √√√"));
		if (r != null) {
			if (region != null){
						r.getLocation().x += region.x;
						r.getLocation().y += region.y;
					}
			result = r.getLocation();
		}

		return result;
	}

	public static List<String> findParts(MatBundle mats, float scale, Rect region) {
		long t0 = System.currentTimeMillis();

		ArrayList<String> parts = new ArrayList<>();

		Scalar minHsv = new Scalar(100.0, 80.0, 30.0, 255.0);
		Scalar maxHsv = new Scalar(200.0, 200.0, 80.0, 255.0);
		Mat maskMat = mats.maskMat;
		int inPartX = region.x;
		int inPartY = region.y;
		int matWidth = maskMat.cols();
		int matHeight = maskMat.rows();
		double combinedPyrScale = ImageFinder.getCombinedPyrScale();

		Rect maskPartsRegion = new Rect();

		double ratio = matHeight;
		maskPartsRegion.x = (int)Math.round(inPartX - 0.75 * ratio * combinedPyrScale);
		maskPartsRegion.y = 0;
		maskPartsRegion.width = (int)Math.round(0.45 * ratio * combinedPyrScale);
		maskPartsRegion.height = (int)Math.round((ratio - 0.20 * ratio * combinedPyrScale) / 2);

		Rect maskFlagRegion1 = new Rect();
		maskFlagRegion1.x = (int)Math.round(maskPartsRegion.x + 0.030 * ratio * combinedPyrScale);
		maskFlagRegion1.y = (int)Math.round(maskPartsRegion.y + 0.035 * ratio * combinedPyrScale);
		maskFlagRegion1.width = (int)Math.round(0.114 * ratio * combinedPyrScale);
		maskFlagRegion1.height = (int)Math.round(0.050 * ratio * combinedPyrScale);

		Mat maskParts = ImageFinder.containsTemplate(maskMat, minHsv, maxHsv, maskFlagRegion1, false) ?
				mats.grayMat.submat(maskPartsRegion) : null;

		if (maskParts == null) {
			// retry with the parts region and flag shifted down
			Rect maskPartsRegion2 = new Rect();
			maskPartsRegion2.x = maskPartsRegion.x;
			maskPartsRegion2.y = (int)Math.round(maskPartsRegion.height - combinedPyrScale * 10);
			maskPartsRegion2.width = maskPartsRegion.width;
			maskPartsRegion2.height = maskPartsRegion.height;

			Rect flagRegion2 = new Rect();
			flagRegion2.x = maskFlagRegion1.x;
			flagRegion2.y = (int)Math.round(maskPartsRegion2.y + 0.035 * ratio * combinedPyrScale);
			flagRegion2.width = maskFlagRegion1.width;
			flagRegion2.height = maskFlagRegion1.height;

			if (ImageFinder.containsTemplate(maskMat, minHsv, maxHsv, flagRegion2, false)) {
				maskParts = mats.grayMat.submat(maskPartsRegion2);
			}
		}

		if (maskParts != null) {
			scopeName = matchParts(parts, maskParts, ResourceLoader.scopeMats);
			secondPartName = matchPartsThreshold(parts, maskParts, ResourceLoader.muzzleMats, 0.85);
			thirdPartName = matchParts(parts, maskParts, ResourceLoader.stockMats);
			fourthPartName = matchParts(parts, maskParts, ResourceLoader.gripMats);
			maskParts.release();
		}

		long tdiff = System.currentTimeMillis() - t0;
		MelvivanLog.debug(logTag, " ======== findParts DIFF is " + tdiff);

		return parts;
	}

	public static String matchParts(ArrayList<String> parts, Mat mask, Map<String, Mat> templateMats) {
		return matchPartsThreshold(parts, mask, templateMats, 0.75);
	}

	public static String matchPartsThreshold(ArrayList<String> parts, Mat mask, Map<String, Mat> templateMats, double threshold) {
		String matchedKey = null;
		for (String key: templateMats.keySet()) {
			Mat template = templateMats.get(key);
			long t = System.currentTimeMillis();
			if (ImageFinder.locate("getParts(" + key + ")", mask, template,
					0.0f, null, threshold, true) != null) {
				parts.add(key);
				matchedKey = key;
				MelvivanLog.debug(logTag, " === getParts ===> " + key);
			}
			long tdiff = System.currentTimeMillis() - t;
			MelvivanLog.debug(logTag, " ======== getParts(" + key + ") DIFF is " + tdiff);
		}
		return matchedKey;
	}

	public static boolean isLiedown(MatBundle mats, float scale, Rect region) {
		long t = System.currentTimeMillis();

		boolean searchInAlphaMask = true;
		Scalar minTargetHsvColor = new Scalar(25.0, 40, 250, 255);
		Scalar maxTargetHsvColor = new Scalar(30.0, 120, 255, 255);

		boolean result = ImageFinder.containsTemplate(mats.maskMat, minTargetHsvColor, maxTargetHsvColor, region, searchInAlphaMask);

		long tdiff = System.currentTimeMillis() - t;
		MelvivanLog.debug(logTag, " ======== isLiedown DIFF is " + tdiff + ", rect = " + region + (result ? " √√√" : " XXX"));

		return result;
	}

	public static Rect findLiedownDefault(MatBundle mats, float scale) {
		return findLiedown(mats, scale, null);
	}

	public static Rect findLiedown(MatBundle mats, float scale, Rect region) {
		if (!gaming)
			return null;

		long t = System.currentTimeMillis();

		Rect result = null;


		MatchResult r = ImageFinder.findWithDefaultAccuracy("findLiedown",
				mats, ResourceLoader.gripMat,
				scale, region, false);

		long tdiff = System.currentTimeMillis() - t;
		MelvivanLog.debug(logTag, " ======== findLiedown DIFF is " + tdiff + ", rect = " + region + (r == null ? " XXX": " √√√"));

		if (r != null)
			result = r.getLocation();

		return result;
	}

	public static boolean isKeepdown(MatBundle mats, float scale, Rect region) {
		long t = System.currentTimeMillis();

		boolean searchInAlphaMask = true;
		Scalar minTargetHsvColor = new Scalar(25, 40, 250, 255);
		Scalar maxTargetHsvColor = new Scalar(30, 120, 255, 255);

		boolean result = ImageFinder.containsTemplate(mats.maskMat, minTargetHsvColor, maxTargetHsvColor, region, searchInAlphaMask);

		long tdiff = System.currentTimeMillis() - t;
		MelvivanLog.debug(logTag, " ======== isKeepdown DIFF is " + tdiff + ", rect = " + region + (result ? " √√√" : " XXX"));

		return result;
	}

	public static Rect findKeepdownDefault(MatBundle mats, float scale) {
		return findKeepdown(mats, scale, null);
	}

	public static Rect findKeepdown(MatBundle mats, float scale, Rect region) {
		if (!gaming)
			return null;

		long t = System.currentTimeMillis();

		Rect result = null;

		MatchResult r = ImageFinder.findWithDefaultAccuracy("findKeepdown",
				mats, ResourceLoader.stockMat,
				scale, region, false);

		long tdiff = System.currentTimeMillis() - t;
		MelvivanLog.debug(logTag, " ======== findKeepdown DIFF is " + tdiff + ", rect = " + region + (r == null ? " XXX": " √√√"));

		if (r != null)
			result = r.getLocation();

		return result;
	}

	public static Rect findGunByName(MatBundle mats, String specificName) {
		return findGun2(mats, null, specificName);
	}

	public static String findMatchedName(MatBundle mats, Rect region, String key) {
		if (ResourceLoader.sniperMats.keySet().contains(key))
			return matchGunInMap(mats, ResourceLoader.sniperMats, region, key);
		else if (ResourceLoader.rifleMats.keySet().contains(key))
			return matchGunInMap(mats, ResourceLoader.rifleMats, region, key);
		return key;
	}

	private static String matchGunInMap(MatBundle mats, Map<String, Mat> gunMats, Rect region, String key) {
		String maxAccuracyGun = key;
		double maxAccuracy = 0;
		for (String g : gunMats.keySet()) {
			Mat gunMat = ImageFinder.downscaleByRef(gunMats.get(g), 0.0f);

			Mat gunMat2 = new Mat();
			Imgproc.threshold(gunMat, gunMat2, 190, 255, 1);

			Mat roi = thresholdRegion(mats.grayMat, 0f, region);
			MatchResult r = ImageFinder.findTemplate("getMaxAccuracyGun(" + g + ")",
					roi, gunMat2, 0.8f);
			if (r != null && r.getAccuracy() > maxAccuracy) {
				maxAccuracy = r.getAccuracy();
				maxAccuracyGun = g;
			}
			gunMat.release();
			gunMat2.release();
			roi.release();
		}
		if (previousGun != null && !previousGun.equals(maxAccuracyGun)) {
			ScoredMat scored = ResourceLoader.weaponTemplates.get(maxAccuracyGun);
			scored.score++;
			gunCacheDirty = true;
		}
		gunMatched = true;
		matchedGun = maxAccuracyGun;
		previousGun = matchedGun;

		return matchedGun;
	}

	public static String findBestKey(String workflowName, MatBundle mats, Map<String, Mat> maps,
									 Rect region, boolean enableDebug) {

		String maxAccuracyKey = null;
		double maxAccuracy = 0;

		for (String key : maps.keySet()) {
			Mat template = maps.get(key);

			MatchResult r = ImageFinder.findInScene("getMaxAccuracyScopeMat(" + key +")",
					mats, template, 0, region, 0.71f, enableDebug);

			if (r != null && r.getAccuracy() > maxAccuracy) {
				maxAccuracy = r.getAccuracy();
				maxAccuracyKey = key;
			}
		}

		return maxAccuracyKey;
	}

	public static Rect findScope2(MatBundle mats, String matName) {
		return searchScope(mats, null, matName);
	}
}
