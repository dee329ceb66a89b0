/*
 * Loads a properties file from a path and returns one key's value. It returns null when the key is
 * absent or opening or parsing fails. The stream is closed in every case, and close errors are
 * ignored.
 */
package app.touch;

import java.io.FileInputStream;
import java.util.Properties;

public class PropertiesReader {
    public static final String TAG = "aiz";

    public static String readProperty(String path, String key) {
        Properties properties = new Properties();
        FileInputStream fileInputStream = null;
        String property;
        try {
            fileInputStream = new FileInputStream(path);
            properties.load(fileInputStream);
            property = properties.getProperty(key);
        } catch (Exception e) {
            return null;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return property;
    }

}
