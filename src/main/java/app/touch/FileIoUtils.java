/*
 * Provides small file and network helpers: it checks external storage state, creates the
 * goplay/touchdata folders, reads files and URLs as UTF-8 lines, renames files or schedules their
 * deletion, and streams a URL to a file. The line readers report failure by returning whatever
 * lines they collected, while downloadFile lets IOException reach the caller.
 */
package app.touch;

import android.os.Environment;

import com.melvivan.base.utils.MelvivanLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FileIoUtils {

    private static String TAG = "HJDataUtils";

    public static boolean isStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean ensureDataDirs() {
        // mkdir creates one level only, so the goplay parent is made before touchdata; if either
        // mkdir fails the method stops and returns false.
        String TouchDataDirPath = Environment.getExternalStorageDirectory().getPath() + "/goplay";
        String path = TouchDataDirPath + "/touchdata";
        File myFile = new File(TouchDataDirPath);
        if (!myFile.exists()) {
            //如果文件夹不存在，则创建新的文件夹
            if (!myFile.mkdir()) {
                MelvivanLog.error(TAG, "创建handjoy目录失败");
                return false;
            }
        }
        myFile = new File(path);
        if (!myFile.exists()) {
            //如果文件夹不存在，则创建新的文件夹
            if (!myFile.mkdir()) {
                MelvivanLog.error(TAG, "创建handjoy目录失败");
                return false;
            }
        }
        return true;
    }

    public static boolean isValidPathList(String filename) {
        List<String> data = readLines(filename);
        for (int i = 2; i < data.size(); i += 1) {
            String path = data.get(i);
            if (path.split("\\/").length < 4) {
                return false;
            }
        }
        return true;
    }

    public static boolean renameFile(String oldName, String newName) {
        File f = new File(oldName);
        File fNew = new File(newName);
        return f.renameTo(fNew);
    }

    public static void deleteFileOnExit(String filePath) {
        File file = new File(filePath);
        // The file is not removed now; deletion is attempted when the JVM terminates normally.
        file.deleteOnExit();
    }

    public static List<String> readLines(String filePath) {
        List<String> list = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            String line;
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF-8"));
            // Read errors are printed and the lines read so far are still returned, so a missing
            // file gives an empty list.
            while ((line = reader.readLine()) != null) {
                list.add(line);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    public static List<String> readUrlLines(String urlstr) {
        List<String> list = new ArrayList<String>();
        HttpURLConnection conn = null;
        BufferedReader br = null;

        try {
            URL url = new URL(urlstr);
            conn = (HttpURLConnection) url.openConnection();
            // Connecting gives up after 3000 ms. Any exception is swallowed and the lines
            // collected so far, possibly none, are returned.
            conn.setConnectTimeout(3000);
            conn.connect();
            InputStreamReader input = new InputStreamReader(conn.getInputStream(), "UTF-8");
            br = new BufferedReader(input);
            String line = null;
            while (null != (line = br.readLine())) {
                list.add(line);
            }
            br.close();
            input.close();
            conn.disconnect();
        } catch (Exception e) {
        } finally {
            // The finally block repeats the close and disconnect so they also happen when reading
            // fails part way.
            IoUtils.closeQuietly(br);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return list;
    }

    public static void downloadFile(String urlstr, String target_path) throws IOException {
        URL url = null;
        // Data is copied in chunks of up to 8096 bytes, and each write uses only the count that
        // read returned.
        byte[] buf = new byte[8096];
        int size = 0;

        //建立一个URL对象
        url = new URL(urlstr);
        //建立一个连接对象
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        try {
            conn.connect();

            //建立一个输入流
            bis = new BufferedInputStream(conn.getInputStream());
            //建立一个输出流
            fos = new FileOutputStream(target_path);
            //从输入流中读出数据，后写入到输出流
            while ((size = bis.read(buf)) != -1) {

                fos.write(buf, 0, size);
            }

            //关闭流
            fos.close();
            bis.close();
            //关闭连接
            conn.disconnect();
        } finally {
            // Cleanup is repeated in finally so the streams and the connection are released when
            // connect, read or write throws; the exception still propagates.
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(bis);
            conn.disconnect();
        }

    }


}
