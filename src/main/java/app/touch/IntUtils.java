/*
 * Converts int lists and arrays to and from comma-separated text, and tests whether an array
 * contains a value.
 */
package app.touch;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class IntUtils {
    public static String joinIntList(List<Integer> indexList) {
        // Strips the brackets from the list's toString, so [1, 2, 3] becomes "1, 2, 3" with a
        // space after each comma; parseIntArray trims every piece, so it reads this text back.
        String s = indexList.toString();
        return s.substring(1, s.length() - 1);
    }

    public static String joinIntArray(int[] a) {
        String s = Arrays.toString(a);
        return s.substring(1, s.length() - 1);
    }

    public static int[] parseIntArray(String str) {
        if (TextUtils.isEmpty(str)) {
            return new int[0];
        }
        // String.split drops trailing empty pieces, so "1,2," gives two values; an empty piece
        // inside, as in "1,,2", makes parseInt throw NumberFormatException.
        String[] split = str.split(",");
        int[] result = new int[split.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = Integer.parseInt(split[i].trim());
        }
        return result;
    }

    public static boolean containsInt(int[] tmp,int v){
        for(int i:tmp){
            if(v == i){
                return true;
            }
        }
        return false;
    }

}
