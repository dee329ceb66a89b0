package com.melvivan.base.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * File and path helpers for the app's data under external storage. Read and write paths that do
 * not start with "/" are taken relative to rootDir, so "utman/touchdata/x" means
 * rootDir + "/utman/touchdata/x".
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    public static final String rootDir = ServerConfig.storageRoot;

    private static File resolve(String path) {
        return path.startsWith("/") ? new File(path) : new File(rootDir, path);
    }

    /** Joins the parts with exactly one "/" between them: ("a/", "/b", "c") gives "a/b/c". */
    public static String joinPath(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isEmpty()) continue;
            if (sb.length() == 0) {
                sb.append(part);
                continue;
            }
            boolean endSlash = sb.charAt(sb.length() - 1) == '/';
            boolean startSlash = part.startsWith("/");
            if (endSlash && startSlash) {
                sb.append(part.substring(1));
            } else if (!endSlash && !startSlash) {
                sb.append('/').append(part);
            } else {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    public static String joinPaths(String[] parts) {
        return joinPath(parts);
    }

    public static String buildPath(String... parts) {
        return joinPath(parts);
    }

    /** Puts version before the extension: ("dir/imgBb.bin", "1.2") gives "dir/imgBb1.2.bin". */
    public static String appendVersion(String path, String version) {
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot <= slash) return path + version;
        return path.substring(0, dot) + version + path.substring(dot);
    }

    public static String getVersionedName(String name, String version) {
        return appendVersion(name, version);
    }

    /** "imgBb.bin" gives "imgBb" when stripExtension is set, else the name as it is. */
    public static String getNamePrefix(String name, boolean stripExtension) {
        int dot = name.lastIndexOf('.');
        return stripExtension && dot > 0 ? name.substring(0, dot) : name;
    }

    /** The text after the last separator: ("a-b-c", '-') gives "c"; without it, the whole text. */
    public static String getPartAfter(String text, char separator) {
        return text.substring(text.lastIndexOf(separator) + 1);
    }

    /** The whole file as UTF-8 text; "" when it is missing or unreadable. */
    public static String readFile(String path) {
        File file = resolve(path);
        if (!file.isFile()) return "";
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            MelvivanLog.warn(TAG, "readFile " + path + " failed: " + e);
            return "";
        }
    }

    public static String readString(String path) {
        return readFile(path);
    }

    public static String readFileAsString(String path) {
        return readFile(path);
    }

    /** Writes (or appends) content as UTF-8, creating the parent folders. */
    public static boolean writeFile(String path, String content, boolean append) {
        File file = resolve(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) return false;
        try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8)) {
            out.write(content == null ? "" : content);
            return true;
        } catch (IOException e) {
            MelvivanLog.warn(TAG, "writeFile " + path + " failed: " + e);
            return false;
        }
    }

    /** Overwrites the file, trying up to attempts times until a write succeeds. */
    public static boolean writeFile(String path, String content, int attempts) {
        for (int i = 0; i < attempts; i++) {
            if (writeFile(path, content, false)) return true;
        }
        return false;
    }

    public static boolean writeString(String path, String content, boolean append) {
        return writeFile(path, content, append);
    }

    public static boolean writeString(String path, String content, int attempts) {
        return writeFile(path, content, attempts);
    }

    public static boolean deleteFile(String path, boolean recursive) {
        return deleteFile(resolve(path), recursive);
    }

    /** Deletes a file, or a folder (with its content when recursive); true when it is gone. */
    public static boolean deleteFile(File file, boolean recursive) {
        if (!file.exists()) return true;
        File[] children = file.listFiles();
        if (recursive && children != null) {
            for (File child : children) {
                deleteFile(child, true);
            }
        }
        return file.delete();
    }

    public static boolean deleteDir(String path, boolean recursive) {
        return deleteFile(path, recursive);
    }

    public static boolean isDirExists(File dir) {
        return dir.exists() && dir.isDirectory();
    }

    public static boolean isDirectory(File dir) {
        return dir.isDirectory();
    }

    public static boolean createDirs(String path) {
        File dir = resolve(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean ensureDirectory(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    /** 512 gives "512 B", 1536 gives "1.5 KB", 3145728 gives "3.0 MB". */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format(Locale.getDefault(), "%.1f KB", bytes / 1024f);
        return String.format(Locale.getDefault(), "%.1f MB", bytes / (1024f * 1024f));
    }

    /** Lowercase hex MD5 of the file's bytes. */
    public static String getFileMd5(String path) throws NoSuchAlgorithmException, IOException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(resolve(path))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
        }
        return BytesFormatter.toHexString(digest.digest(), true);
    }

    /** An ACTION_VIEW intent installing apk, through the FileProvider authority from Nougat on. */
    public static Intent createInstallIntent(Context context, File apk, String authority) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, authority, apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }
}
