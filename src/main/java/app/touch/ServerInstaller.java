package app.touch;

import android.content.Context;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.base.utils.ShellUtils;
import com.melvivan.base.utils.SystemUtils;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.sta.mz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Installs the touch server binaries and checks that the server answers, reporting through the
 * callback. run blocks on file copies, shell commands and a socket query.
 */
public class ServerInstaller implements Runnable {
    public static final String logTag = ServerStatus.logTag;
    protected final Context context;
    protected final ServerCallback callback;
    public ServerInstaller(Context context, ServerCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Allows one install at a time across all instances, since each install wipes and rebuilds
        // the same /data/local/tmp/.melvivan directory.
        synchronized (ServerInstaller.class) {
            if (!copyAssetsToFiles(context)) {
                if (callback != null)
                    callback.onFailed(-3,
                            context.getString(R.string.touch_server_start_failed_file_error));
                return;
            }
            // Checked after the app-private copies but before the shell install, so a non-rooted
            // device reports -2 rather than the generic -1.
            if (!SystemUtils.isRooted()) {
                if (callback != null)
                    callback.onFailed(-2,
                            context.getString(R.string.touch_server_start_failed_non_root));
                return;
            }
            // Code -1 is shared with a failed server start below; only the message tells them
            // apart.
            if (!installBinaries(context) || !isInstalled()) {
                if (callback != null)
                    callback.onFailed(-1,
                            context.getString(R.string.touch_server_start_failed_cache_error));
                return;
            }

            boolean result = ServerStatus.ensureServerRunning(context);
            if (result) {
                if (callback != null)
                    callback.onSuccessed(0,
                            context.getString(R.string.touch_server_started));
            } else {
                if (callback != null)
                    callback.onFailed(-1,
                            context.getString(R.string.touch_server_start_failed_cmd_error));
            }
        }
    }

    public static boolean installBinaries(Context context) {
        if(!copyAssetsToCache(context)) {
            MelvivanLog.error(logTag, "cache error");
            return false;
        }
        String pkgName = context.getPackageName();
        // Order matters: the directory is wiped and recreated before anything is copied. Each
        // binary is copied with cp, rewritten with dd, then given mode 755 and owner shell. All
        // commands go in one call, so only the overall exit code is checked.
        String[] cmds = {
                "rm -Rf /data/local/tmp/.melvivan/",
                "mkdir /data/local/tmp/.melvivan/",
                "chmod 755 /data/local/tmp/.melvivan/",
                "chown shell /data/local/tmp/.melvivan/",
                "mkdir /data/local/tmp/.melvivan/dalvik-cache",
                "chmod 771 /data/local/tmp/.melvivan/dalvik-cache",
                "chown shell /data/local/tmp/.melvivan/dalvik-cache",
                "cp /data/data/" + pkgName + "/cache/htouch /data/local/tmp/.melvivan/",
                "dd if=/data/data/" + pkgName + "/cache/htouch of=/data/local/tmp/.melvivan/htouch",
                "chmod 755 /data/local/tmp/.melvivan/htouch",
                "chown shell /data/local/tmp/.melvivan/htouch",
                "cp /data/data/" + pkgName + "/cache/htouch.jar /data/local/tmp/.melvivan/",
                "dd if=/data/data/" + pkgName + "/cache/htouch.jar of=/data/local/tmp/.melvivan/htouch.jar",
                "chmod 755 /data/local/tmp/.melvivan/htouch.jar",
                "chown shell /data/local/tmp/.melvivan/htouch.jar",
                "cp /data/data/" + pkgName + "/cache/hjserver /data/local/tmp/.melvivan/",
                "dd if=/data/data/" + pkgName + "/cache/hjserver of=/data/local/tmp/.melvivan/hjserver",
                "chmod 755 /data/local/tmp/.melvivan/hjserver",
                "chown shell /data/local/tmp/.melvivan/hjserver",
        };
        ShellUtils.CommandResult result = null;
        try {
            result = ShellUtils.execCommand(cmds, true);
            if(result.exitCode!=0) {
                MelvivanLog.error(logTag, "cp error: " + result.errorMsg);
                return false;
            }
        } catch (Exception e) {
            MelvivanLog.error(logTag, e.toString());
            return false;
        }
        MelvivanLog.error(logTag, "cp ok");
        return true;
    }

    /**
     * All or nothing, in the order htouch, htouch.jar, hjserver. The first failure stops the chain
     * and leaves earlier files in place. Returns false when the cache directory does not exist.
     */
    public static boolean copyAssetsToCache(Context context) {
        boolean bool = false;
        try {
            File cacheFile = context.getCacheDir();
            if (cacheFile.exists()) {
                File htouch = new File(cacheFile, "htouch");
                if (htouch.exists()) {
                    htouch.delete();
                }
                htouch.createNewFile();
                if (copyAsset(context, "htouch", htouch)) {
                    MelvivanLog.error(logTag, "copyAssets2Cache success - htouch");

                    File htouchJar = new File(cacheFile, "htouch.jar");
                    if (htouchJar.exists()) {
                        htouchJar.delete();
                    }
                    htouchJar.createNewFile();
                    if (copyAsset(context, "htouch.jar", htouchJar)) {
                        MelvivanLog.error(logTag, "copyAssets2Cache success - jar");

                        File hjserver = new File(cacheFile, "hjserver");
                        if (hjserver.exists()) {
                            hjserver.delete();
                        }
                        hjserver.createNewFile();
                        if (copyAsset(context, "hjserver", hjserver)) {
                            MelvivanLog.error(logTag, "copyAssets2Cache success - svr");
                            bool = true;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            MelvivanLog.error(logTag, e.toString());
        }

        return bool;
    }

    private static boolean copyAsset(Context context, String fileName, File dstFile) {
        boolean bool = false;
        InputStream istream = null;
        FileOutputStream fos = null;
        try {
            // Asset names are resolved under support/. A failed close turns a completed copy into
            // false.
            istream = context.getAssets().open("support/" + fileName);
            fos = new FileOutputStream(dstFile);
            byte[] bytes = new byte[8192];
            int len;
            while ((len = istream.read(bytes)) > 0) {
                fos.write(bytes, 0, len);
            }
            bool = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (istream != null) {
                    istream.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                bool = false;
            }
        }
        return bool;
    }

    public static void installFile(Context context, String assetPath, String dstFile) throws Exception {
        boolean result = SystemUtils.copyAssetToFile(context, assetPath, dstFile);
        if (!result)
            throw new Exception("install file failed: " + assetPath + " -> " + dstFile);
    }

    /**
     * result covers only the four chained copies and the template patch. Failures of startservice
     * or touchservice.jar go to GlobalExceptionHelper, and a failed hinit.sh copy is only logged.
     * None of these changes the return value.
     */
    public static boolean copyAssetsToFiles(Context context) {
        boolean result = SystemUtils.copyAssetToFile(context, "support/htouch.jar", "htouch.jar");
        if (result) {
            MelvivanLog.error(logTag, "copyAssets2File success - jar");
            result = SystemUtils.copyAssetToFile(context, "support/htouch", "htouch");
            if (result) {
                MelvivanLog.error(logTag, "copyAssets2File success - htouch");
                result = SystemUtils.copyAssetToFile(context, "support/hjserver", "hjserver");
                if(result) {
                    MelvivanLog.error(logTag, "copyAssets2File success - svr");
                    result = SystemUtils.copyAssetToFile(context, "support/hinit", "hinit");
                }
            }
        }

        try {
            installFile(context, "support/startservice", "startservice");
            installFile(context, "support/touchservice.jar", "touchservice.jar");
        } catch (Exception e) {
            GlobalExceptionHelper.getInstance().handleThrowable(e);
        }

        boolean hinit = SystemUtils.copyAssetWithReplace(context, "support/tpl_hinit.sh", ServerConfig.storageRoot + "/datas/",
                "hinit.sh");
        if(!hinit)
            MelvivanLog.info(ServerStatus.logTag, "");

        // Non-short-circuit &, so the template is patched even when a copy has already failed.
        return result & patchCacheDirInFile(ServerConfig.storageRoot + "/datas/hinit.sh");
    }

    /**
     * Replaces every {{cacheDir}} placeholder by deleting and rewriting the file. A file that
     * reads as null leaves the result true; any exception makes it false.
     */
    private static boolean patchCacheDirInFile(String initSh) {
        boolean result = true;
        try {
            StringBuilder sb = FileUtils.readFile(initSh);
            if(sb!=null) {
                String fileContent = sb.toString();
                fileContent = fileContent.replace("{{cacheDir}}", ServerConfig.cacheDir);
                FileUtils.deleteFile(initSh);
                FileUtils.writeFile(initSh, fileContent);
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Checks existence only, not mode, owner or content.
     */
    public static boolean isInstalled() {
        return htouchExists() && htouchJarExists() && hjserverExists();
    }

    public static boolean htouchExists() {
        return new File("/data/local/tmp/.melvivan/htouch").exists();
    }

    public static boolean htouchJarExists() {
        return new File("/data/local/tmp/.melvivan/htouch.jar").exists();
    }

    public static boolean hjserverExists() {
        return new File("/data/local/tmp/.melvivan/hjserver").exists();
    }
}
