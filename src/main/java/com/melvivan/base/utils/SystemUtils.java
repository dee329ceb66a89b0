/*
 * Gathers Android helpers for copying bundled assets to storage, changing file modes through a
 * shell command, probing for an su binary, and managing the window and other apps. The asset
 * copiers read through the app's AssetManager and write with FileOutputStream; copyAssetToFile
 * writes under ServerConfig.cacheDir and then calls chmod2 on the result. The remaining methods
 * are independent and keep no state between calls.
 */
package com.melvivan.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

public class SystemUtils
{
    public static final String TAG = "ah";

    /**
     * Copies an asset path recursively: AssetManager.list returns children for a directory and an
     * empty array for a plain file, which picks the branch. force affects only the top call, since
     * children recurse with force false. An existing child directory is therefore skipped whole,
     * while plain files are always overwritten. Any exception is printed, and the copy stops where
     * it failed.
     */
    public static void copyAssetDir(Context context, String assetDir, String targetDir, boolean force) {
        InputStream in = null;
        FileOutputStream out = null;
        File file;
        try {
            String[] children = context.getAssets().list(assetDir);
            if (children.length > 0) {
                file = new File(targetDir);
                if (file.exists() && !force) {
                    MelvivanLog.info("not copy :" + targetDir);
                    return;
                }
                MelvivanLog.info("copy :" + targetDir);
                file.mkdirs();

                for (String item : children) {
                    // Paths are joined with "/": asset "a" with child "b.png" and target "/x/a"
                    // copies to "/x/a/b.png".
                    copyAssetDir(context, assetDir + "/" + item, targetDir + "/" + item, false);
                }
            } else {
                in = context.getAssets().open(assetDir);
                out = new FileOutputStream(new File(targetDir));
                byte[] buff = new byte[1024];
                int read = 0;
                while ((read = in.read(buff)) != -1) {
                    out.write(buff, 0, read);
                }
                out.flush();
                in.close();
                out.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Closes the streams if an exception skipped the closes above; on success they are
            // closed a second time.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs chmod through ShellUtils and returns true only when the exit code is 0. perm is
     * formatted with %d, so its decimal digits pass through unchanged and chmod reads them as an
     * octal mode: 777 becomes "chmod 777 path". Output is only logged.
     */
    public static boolean chmod2(String path, int perm) {
        ShellUtils.CommandResult result = ShellUtils.execute(String.format("chmod %d %s", perm, path), false);

        boolean bFlag = false;
        if (result.exitCode == 0) {
            bFlag = true;
        }

        if (bFlag) {
            Log.e("SupportRunnable", "chmod(ok) called");
        } else {
            Log.e("SupportRunnable", "chmod(failed) called");
        }

        if (result.errorMsg != null && result.errorMsg.length() > 0) {
            Log.e("SupportRunnable", "chmod(errorMsg) called" + result.errorMsg);
        }
        if (result.successMsg != null && result.successMsg.length() > 0) {
            Log.e("SupportRunnable", "chmod(successMsg) called" + result.successMsg);
        }
        return bFlag;
    }

    /**
     * Always writes to ServerConfig.cacheDir plus targetFileName, creating missing parent
     * directories; the context is used only to open the asset. createNewFile returns false for an
     * existing file, but the copy proceeds and FileOutputStream truncates it. Returns false on any
     * exception and true otherwise, whether or not chmod2 succeeds.
     */
    public static boolean copyAssetToFile(Context context, String fileName, String targetFileName) {
        InputStream inputStream = null;
        FileOutputStream fos = null;

        byte[] buffer = new byte[8192];
        int count = 0;

        try {
            inputStream = context.getAssets().open(fileName);

            File of = new File(ServerConfig.cacheDir, targetFileName);
            if (!of.getParentFile().exists()) {
                boolean result_mkdir = of.getParentFile().mkdirs();// 创建目录
                if (result_mkdir) {
                    MelvivanLog.info(TAG, "mkdir success");
                } else {
                    MelvivanLog.info(TAG, "mkdir failed");
                }
            } else {
                MelvivanLog.info(TAG, "dir exists");
            }
            boolean result = of.createNewFile();
            if (result) {
                MelvivanLog.info(TAG, "createNewFile %s success", of.getAbsolutePath());
            } else {
                MelvivanLog.info(TAG, "createNewFile %s failed", of.getAbsolutePath());
            }

            fos = new FileOutputStream(of);

            // read returns -1 at end of stream, and the > 0 test ends the loop there as well.
            while ((count = inputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.flush();

            chmod2(of.getAbsolutePath(), 777);
        } catch (Exception e) {
            MelvivanLog.debug(TAG, "copyAssets2File:", e);
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * Reads the whole asset into memory, decodes it as UTF-8, replaces each "{{applicationId}}"
     * with this app's package name, and writes the result. The output path is dirName +
     * targetFileName with no separator added, so dirName must end with "/": "/x/cfg/" and "a.xml"
     * give "/x/cfg/a.xml". Any exception yields false.
     */
    public static boolean copyAssetWithReplace(Context context, String assetName, String dirName, String targetFileName) {

        InputStream ins = null;

        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

        byte[] buff = new byte[1024];
        int len = 0;

        StringBuffer out_buffer = new StringBuffer();
        FileOutputStream fos = null;

        try {
            ins = context.getAssets().open(assetName);
            File dir = new File(dirName);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            while ((len = ins.read(buff)) != -1) {
                byteOut.write(buff, 0, len);
            }
            byte[] data = byteOut.toByteArray();
            String templateStr = new String(data, "utf-8");
            templateStr = templateStr.replace("{{applicationId}}", context.getPackageName());

            fos = new FileOutputStream(dirName + targetFileName);
            // getBytes uses the platform default charset, which on Android is UTF-8, matching the
            // decoding above.
            fos.write(templateStr.getBytes());
            fos.flush();

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ins != null) {
                    ins.close();
                }
                byteOut.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Returns true as soon as a file named su exists in any listed directory, checking the first
     * list before the second; it tests only that the file exists.
     */
    public static boolean isRooted() {
        final String firstPaths[] = {
            "/sbin/",
            "/system/bin/",
            "/system/xbin/",
            "/vendor/bin/",
            "/data/local/xbin/",
            "/data/local/bin/",
            "/system/sd/xbin/",
            "/system/bin/failsafe/",
            "/data/local/tmp/bin/",
        };
        final String secondFolder[] = {
            "/data/local/tmp/",
            "/data/local/",
        };
        String currentFoler = null;
        String target = "su";
        for (String folder : firstPaths) {
            currentFoler = folder + target;
            if ((new File(currentFoler).exists())) {
                return true;
            }
        }
        for (String folder : secondFolder) {
            currentFoler = folder + target;
            if ((new File(currentFoler).exists())) {
                return true;
            }
        }
        return false;
    }

    public static void setFullScreen(Activity activity) {
        // SDK 12 to 18 gets fullscreen with hidden navigation. Because those versions are taken
        // first, the JELLY_BEAN branch is reached only from KITKAT (19) up, where the immersive
        // sticky flag exists. On SDK 11 and below, neither branch runs.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            View decorView = activity.getWindow().getDecorView();
            int immersiveStickyStyles = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            decorView.setSystemUiVisibility(immersiveStickyStyles);
        }
    }

    /**
     * A null packageName launches this app itself. Returns false without starting anything when
     * the package manager gives no launch intent for the package.
     */
    public static boolean launchApp(Context context, String packageName) {
        if (packageName == null) {
            packageName = context.getPackageName();
        }

        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }

        context.startActivity(intent);
        return true;
    }

    /**
     * Compares only the language code, so any "zh" locale, whatever its region, returns false, and
     * every other language returns true.
     */
    public static boolean isNonChineseLocale() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage().toLowerCase().toString();

        if (!"zh".equals(lang)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Treats a successful getPackageInfo lookup as installed; NameNotFoundException means the
     * package is absent.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the system uninstall prompt for the package rather than removing it directly;
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
     */
    public static void uninstallPackage(Context context, String packageName) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DELETE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri packageUri = Uri.parse("package:" + packageName);
        intent.setData(packageUri);
        context.startActivity(intent);
    }
}
