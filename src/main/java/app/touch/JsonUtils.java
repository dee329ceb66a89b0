/*
 * Converts between JSON arrays and Java lists with Gson.
 */
package app.touch;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {

    /**
     * Each array element is mapped to cls by Gson. Any exception, such as input that is not a JSON
     * array, is printed and yields an empty list instead of propagating.
     */
    public static <T> List<T> parseList(String jsonStr, Class<T> cls) {
        try {
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            JsonElement el = parser.parse(jsonStr);
            JsonArray jsonArray;
            List<T> ts = new ArrayList<>();
            jsonArray = el.getAsJsonArray();
            for (JsonElement elJson : jsonArray) {
                ts.add(gson.fromJson(elJson, cls));
            }
            return ts;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<T>();
        }
    }

    public static String toJson(List list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }

}
