/*
 * File helpers for saving a response body, creating files and folders, reading and writing text,
 * and deleting trees. Stream copies check the target through ensureFile and ensureDir before
 * opening it, while string writes create missing files through touchFile. Failures are logged or
 * printed and reported as false, null or partial text, except in readFile, which rethrows.
 */
package app.touch;

import android.text.TextUtils;

import com.melvivan.base.utils.MelvivanLog;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import okhttp3.ResponseBody;

public class FileUtils {

    /**
     * Size of each read chunk in copyStream, 8 KiB.
     */
    private static int BUFFER_SIZE = 8 * 1024;

    /**
     * The path must have a parent, because getParentFile() is dereferenced without a null check.
     * The copy overwrites the file.
     */
    public static void writeToFile(ResponseBody source, File file) {
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        copyStream(file, source.byteStream(), false);
        source.close();
    }

    /**
     * Returns true only after every byte is written and flushed. Returns false if the file cannot
     * be ensured, if input is null, or if an IOException occurs. The input is closed only once the
     * copy is attempted, so on the two early false returns the caller still owns it.
     */
    public static boolean copyStream(File file, InputStream input, boolean append) {
        if (!ensureFile(file)) return false;
        if (input == null) return false;

        OutputStream output = null;
        try {
            output = new BufferedOutputStream(new FileOutputStream(file, append));
            byte[] buffer = new byte[BUFFER_SIZE];

            while (true) {
                // A read may fill less than the buffer, so only len bytes are written. A result of
                // -1 marks end of stream.
                int len = input.read(buffer, 0, BUFFER_SIZE);
                if (len == -1) {
                    break;
                }

                output.write(buffer, 0, len);
            }

            output.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block runs after the return value is chosen, so both streams are closed
            // on success as well as on failure.
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return false;
    }

    /**
     * 实现若文件不存在就创建, 在能创建文件的情况下, 返回true,
     * 可以直接写文件, 不能创建文件返回false, 不能进行读写.
     */
    private static boolean ensureFile(File file) {
        // Returns false when a directory exists at this path. A bare name such as "a.txt" has no
        // parent, so ensureDir receives null and this also returns false.
        if (file == null) return false;

        if (file.exists()) return file.isFile();// 文件存在, 保证是个文件

        // 文件不存在
        if (!(ensureDir(file.getParentFile()))) return false;// 不存在就创建文件夹, 然后以此做标准, 判断是否能创建文件

        // 能走到这里, 文件夹是存在的, 尝试去创建文件
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 实现若文件夹不存在就创建, 在能创建文件夹的情况下, 返回true
     */
    private static boolean ensureDir(File dir) {
        // A path that exists as a regular file falls through to false.
        if (dir != null) {
            if (dir.exists()) {
                if (dir.isDirectory()) return true;// 文件夹存在, 保证是个文件夹, 返回true
            } else {
                return dir.mkdirs();// 文件夹不存在, 尝试创建, 返回创建成功与否
            }
        }

        return false;
    }

    /**
     * 读取文件内容
     */
    public static StringBuilder readFile(String filePath) {

        // Lines are decoded with the platform default charset and joined with "\r\n" between them,
        // with no trailing break. Returns null when the path is not a regular file.
        File file = new File(filePath);
        BufferedReader reader = null;

        StringBuilder content = new StringBuilder("");
        if (!file.isFile() || !file.exists()) return null;

        try {
            // 读取文件内容, 并作拼接字符串
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = "";
            while ((line = reader.readLine()) != null) {
                // Whether a separator is added depends on whether anything has been appended yet,
                // so leading empty lines vanish. For example, lines "", "a" give "a", while "a",
                // "", "b" give "a\r\n\r\nb".
                if (!(content.toString()).equals("")) {
                    content.append("\r\n");
                }
                content.append(line);
            }
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }

        return content;
    }

    /**
     * 判断文件是否存在，
     * 文件不存在则创建
     */
    public static File touchFile(File file) {
        // Returns the file even when createNewFile reports false, and returns null only on
        // IOException. The path must have a parent, since parent is used without a null check.
        try {
            if (file.exists()) {
                return file;
            } else {
                File parent = file.getParentFile();

                if (!parent.exists()) {
                    parent.mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
            }
        } catch (IOException e) {
            MelvivanLog.debug("FileUtil", "", e);
            return null;
        }

        return file;
    }


    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        deleteRecursive(file);
    }

    /**
     * Works depth-first, removing children before their directory, because delete only removes an
     * empty directory. A null from listFiles counts as no children, and delete results are not
     * checked.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (!fileOrDirectory.exists()) {
            return;
        }

        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
        } else if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                deleteRecursive(children[i]);
            }
        }
        fileOrDirectory.delete();
    }


    /**
     * 写文件
     */
    public static boolean writeFile(String filePath, String content) {
        return writeFile(filePath, content, false);
    }

    /**
     * 写文件
     */
    public static boolean writeFile(String filePath, String content, boolean append) {
        return writeFile(new File(filePath), content, append);
    }


    /**
     * 写文件
     */
    public static boolean writeFile(File file, String content) {
        return writeFile(file, content, false);
    }

    /**
     * 写文件
     */
    public static boolean writeFile(File file, String content, boolean append) {
        // Null or empty content returns false without touching the file. If touchFile returns
        // null, the FileOutputStream constructor throws and the catch turns that into false.
        // Content is encoded with the platform default charset, and a failed close is only logged,
        // so the method still returns true.
        if (file == null || TextUtils.isEmpty(content)) {
            return false;
        }

        if (!file.exists()) {   //文件不存在则创建
            file = touchFile(file);
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            out.write(content.getBytes());
        } catch (Exception e) {
            MelvivanLog.debug("FileUtil", "", e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    MelvivanLog.debug("FileUtil", "", e);
                }
            }
        }
        return true;
    }

    /**
     * 判断文件是否存在
     */
    public static boolean exists2(String to) {
        File file = new File(to);
        return file.exists();
    }


    /**
     * Every line is trimmed and followed by "\r\n", the last one included, so "a " then "b" gives
     * "a\r\nb\r\n". On an error, the text read so far is returned, or "" if nothing was read.
     */
    public static String readText(File file) {
        FileReader fr = null;
        String string = "";
        BufferedReader br = null;

        try {
            fr = new FileReader(file); // 创建文件字符输入流
            br = new BufferedReader(fr);
            String ls = "";
            while ((ls = br.readLine()) != null) {
                string += ls.trim() + "\r\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fr.close();
                br.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return string;
    }

}
