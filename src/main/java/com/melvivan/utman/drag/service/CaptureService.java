/*
 * Captures one screenshot through MediaProjection. captureScreen sets up an ImageReader and the
 * screen size when needed. It then creates or refreshes a virtual display that mirrors the screen
 * into the reader, waits, and reads the latest frame into a Bitmap. That bitmap becomes the stored
 * screenshot, is posted on RxBus as event 8, and is written as a PNG to screenshotPath on a
 * background thread. The projection grant comes from HjApp's saved result code and intent.
 * onDestroy releases the display, the reader and the projection.
 */
package com.melvivan.utman.drag.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.RomUtils;
import com.melvivan.base.utils.RxBus;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.touchservice.service.ServiceConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import app.touch.ThreadUtils;

public class CaptureService extends Service {
	
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this object.
	 */
	private static CaptureService instance;
	public static String screenshotPath = ServerConfig.appDir + "cache/background.png";
	
	/**
	 * These statics are overwritten from HjApp each time createMediaProjection runs.
	 */
	public static int resultCode = 0;
	public static Intent projectionData = null;
	public static MediaProjectionManager projectionManager = null;
	
	private Bitmap screenshot;
	
	private LinearLayout floatingView = null;
	private WindowManager.LayoutParams floatLayoutParams = null;
	private WindowManager floatWindowManager = null;
	private LayoutInflater layoutInflater = null;
	private ImageButton floatButton = null;
	
	private MediaProjection mediaProjection = null;
	private VirtualDisplay virtualDisplay = null;
	private WindowManager windowManager = null;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private ImageReader imageReader = null;
	private DisplayMetrics displayMetrics = null;
	private int screenDensity = 0;
	
	public static CaptureService getInstance() {
		return instance;
	}
	
	public static boolean isCaptureAvailable() {
		return RomUtils.isCaptureSupportedRom() && isRunning();
	}
	
	/**
	 * True once the service has been created, which happens only after the capture grant.
	 */
	public static boolean isRunning() {
		return instance != null;
	}
	
	public static boolean isTargetGamePackage(String pkg) {
		// pkg must not be null whenever the ROM check passes, because equals is called on it.
		return RomUtils.isCaptureSupportedRom() && pkg.equals("com.tencent.tmgp.sgame");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
	
	private void prepareVirtualEnvironment() {
		projectionManager = (MediaProjectionManager) getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
		// Sizes are read once, because preparation runs only while projectionManager or imageReader
		// is null.
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		screenDensity = displayMetrics.densityDpi;
		// Buffers up to two frames. RGBA_8888 uses four bytes per pixel, which matches the
		// ARGB_8888 bitmap the pixels are copied into.
		imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
		Log.i("CaptureService", "prepared the virtual environment");
	}
	
	@TargetApi(21)
	public void startMirror() {
		if (mediaProjection != null) {
			Log.i("CaptureService", "want to display virtual");
			createVirtualDisplay();
		} else {
			Log.i("CaptureService", "start screen capture intent");
			Log.i("CaptureService", "want to build mediaprojection and display virtual");
			createMediaProjection();
			createVirtualDisplay();
		}
		
	}
	
	@TargetApi(21)
	public void createMediaProjection() {
		projectionData = ((HjApp) getApplication()).getResultIntent();
		resultCode = ((HjApp) getApplication()).getResultCode();
		projectionManager = ((HjApp) getApplication()).getProjectionManager();
		// Needs HjApp to already hold the grant result; the projection is created from the code
		// and intent stored there.
		mediaProjection = projectionManager.getMediaProjection(resultCode, projectionData);
		Log.i("CaptureService", "mMediaProjection defined");
	}
	
	@TargetApi(21)
	private void createVirtualDisplay() {
		// Releases the previous display first, so only one display feeds the reader.
		if (virtualDisplay != null) {
			virtualDisplay.release();
		}
		virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror", screenWidth, screenHeight, screenDensity,
			DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
		Log.i("CaptureService", "virtual displayed");
	}
	
	/**
	 * Blocks the calling thread for about 500 ms, plus a further 1000 ms inside captureLatestImage
	 * when a frame is available.
	 */
	public void captureScreen() {
		if (projectionManager == null || imageReader == null) {
			prepareVirtualEnvironment();
		}
		startMirror();
		try {
			Thread.sleep(500);
			captureLatestImage();
		} catch (InterruptedException e) {
			MelvivanLog.error("CaptureService", e.getMessage());
		}
		
	}
	
	@TargetApi(21)
	private void captureLatestImage() {
		Image image = imageReader.acquireLatestImage();
		// A null image means no frame has reached the reader yet; nothing is stored, posted or
		// saved.
		if (image == null) {
			Log.i("CaptureService", "no image available");
			return;
		}
		int width = image.getWidth();
		int height = image.getHeight();
		Image.Plane[] planes = image.getPlanes();
		ByteBuffer buffer = planes[0].getBuffer();
		int pixelStride = planes[0].getPixelStride();
		int rowStride = planes[0].getRowStride();
		// Rows can be wider than the image. For example, width 1080, pixelStride 4 and rowStride
		// 4352 give a padding of 32 bytes, which is 8 pixels. The temporary bitmap is then 1088
		// wide and is cropped back to 1080.
		int rowPadding = rowStride - pixelStride * width;
		Bitmap tempBitmap =
			Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
		tempBitmap.copyPixelsFromBuffer(buffer);
		final Bitmap bitmap = Bitmap.createBitmap(tempBitmap, 0, 0, width, height);
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// This recycles the previously stored bitmap, which earlier RxBus subscribers may still
		// hold.
		setScreenshot(bitmap);
		RxBus.getInstance().post(new BusEvent(8, bitmap));
		// Closing the image returns its buffer to the reader, which holds at most two images; the
		// pixels have already been copied into tempBitmap.
		image.close();
		Log.i("CaptureService", "image data captured");
		ThreadUtils.runInBackground(() -> {
			saveScreenshot(bitmap);
		});
	}
	
	private void saveScreenshot(Bitmap bitmap) {
		writeBitmapToFile(bitmap);
	}
	
	/**
	 * Synchronized so that overlapping background saves do not write the same file at once. If a
	 * newer capture recycles this bitmap before the write runs, nothing is written.
	 */
	private synchronized void writeBitmapToFile(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			try {
				File fileImage = new File(screenshotPath);
				if (!fileImage.exists()) {
					fileImage.createNewFile();
					Log.i("CaptureService", "image file created");
				}
				FileOutputStream out = new FileOutputStream(fileImage);
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
				} finally {
					out.close();
				}
				// Asks the media scanner to index the saved file.
				Intent media = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(fileImage);
				media.setData(contentUri);
				this.sendBroadcast(media);
				Log.i("CaptureService", "screen image saved");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@TargetApi(21)
	private void releaseProjection() {
		// Tears down in the reverse order of setup: display, then reader, then projection.
		// imageReader is set to null, so the next captureScreen prepares a new one.
		if (virtualDisplay != null) {
			virtualDisplay.release();
			virtualDisplay = null;
		}
		if (imageReader != null) {
			imageReader.close();
			imageReader = null;
		}
		if (mediaProjection != null) {
			mediaProjection.stop();
			mediaProjection = null;
		}
		Log.i("CaptureService", "mMediaProjection undefined");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (floatingView != null) {
			floatWindowManager.removeView(floatingView);
		}
		releaseProjection();
		if (instance == this) {
			instance = null;
		}
		Log.i("CaptureService", "application destroy");
	}
	
	public Bitmap getScreenshot() {
		return screenshot;
	}
	
	/**
	 * Recycles the old bitmap before replacing it, so only the newest screenshot stays valid.
	 */
	public synchronized void setScreenshot(Bitmap screenshot) {
		if (this.screenshot != null) {
			this.screenshot.recycle();
			this.screenshot = null;
		}
		this.screenshot = screenshot;
	}
}
