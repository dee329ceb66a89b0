/*
 * String helpers built on plain character scans and regexes: counting, removing, trimming and
 * inserting text, ordering lists, and matching phone numbers and device names. All methods are
 * static and share only the precompiled pattern and comparator; several return null or empty input
 * unchanged instead of rejecting it.
 */
package com.melvivan.base.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * utility class for String
 *
 */
public class StringUtils {

    private static final Pattern NUMBER_PATTERN =
            Pattern.compile("[-+]?\\d+(\\.\\d+)?"); //正负号可以没有或一个，后面是数字一个或多个，紧跟着的小数点，后面是数字一个或多个（该小数部份可以以0字符为结尾）

    /** 简单对比两个字符串 */
    private static final Comparator<String> STRING_COMPARATOR = new Comparator<String>() {
        @Override
        public int compare(String s1, String s2) {
            // 利用 String 类本身的 compareTo() 方法进行升序比较
            return s1.compareTo(s2);
        }
    };


    /** 对字符串列表升序排序 */
    public static void sortList(ArrayList<String> strList) {

        // Sorts in place by String.compareTo, which orders by UTF-16 code units, so "B" comes
        // before "a".
        Collections.sort(strList, STRING_COMPARATOR);
    }


    /** 计算字符串在目标字符串中包含的次数 */
    public static int countOccurrences(String s, String key) {
        int reval = 0;
        if (null == s || null == key || key.isEmpty()) return reval;
        int pos = 0;
        int signed = 0;
        // Counts non-overlapping matches because the search resumes past each hit, so "aaa" with
        // key "aa" gives 1.
        while ((signed = s.indexOf(key, pos)) >= 0 && pos < s.length()) {
            pos = signed + key.length();
            reval++;
        }

        return reval;
    }

    /** 从目标字符串中移除指定字符 */
    public static String removeChars(String org, String tokens) {
        if (TextUtils.isEmpty(org) || TextUtils.isEmpty(tokens)) return org;


        int orgLength = org.length();
        char[] charArr = new char[orgLength];
        int toIx = 0;

        for (int ix = 0; ix < orgLength; ix++) {
            char xc = org.charAt(ix);
            char[] collArr = tokens.toCharArray();

            // '?' marks a removed character, so a '?' already in org is dropped too.
            for (int a = 0; a < collArr.length; a++) if (xc == collArr[a]) xc = '?';

            if (xc != '?') {
                charArr[toIx++] = xc;
            }
        }

        String tStr = String.valueOf(charArr);
        return tStr.trim();
    }

    /**
     * 从目标字符串首尾移除指定字符
     */
    public static String trimChars(String org, String tokens) {
        if (TextUtils.isEmpty(org) || TextUtils.isEmpty(tokens)) {
            // With no tokens the method falls back to plain whitespace trimming.
            return org == null ? null : org.trim();
        }

        int orgLength = org.length();
        int fixed = orgLength;
        int ix = 0;
        char[] tokenArr = tokens.toCharArray();

        /*方向 从头到尾*/
        for (ix = 0; ix < orgLength; ) {
            boolean discard = false;

            // One pass may skip several leading characters, one per matching token, and passes
            // repeat until none matches; "--ab-" with "-" ends with ix 2.
            for (char token : tokenArr) {
                if (ix >= orgLength) break;
                char xc = org.charAt(ix);
                if (xc == token) {
                    ix++;
                    discard = true;
                }
            }

            if (!discard) break;
        }

        /*方向 从尾到头*/
        for (; ix < orgLength; ) {
            boolean discard = false;

            for (char token : tokenArr) {
                // Same scan from the end by shrinking orgLength; for "--ab-" it stops at 4, so
                // substring(2, 4) returns "ab".
                char xc = org.charAt(orgLength - 1);
                if (xc == token) {
                    orgLength--;
                    discard = true;
                }
            }

            if (!discard) break;
        }

        if (ix > 0 || orgLength < fixed) {
            String head = org.substring(ix, orgLength);
            return head;
        } else {
            return org;
        }

    }

    /** place the insert str at the position, prepend to the (position)th symbol */
    public static String insertAt(String oring, String inserted, int position) {
        // position must be below the length, so inserting at the very end returns oring unchanged.
        if (null == oring || position < 0 || position >= oring.length()) return oring;

        StringBuilder sb = new StringBuilder(oring);
        sb.insert(position, inserted);
        String result = sb.toString();
        return result;
    }

    public static boolean isPhoneNumber(String phoneNumber) {
        // Accepts exactly 11 digits starting with 1.
        boolean ret = Pattern.compile("^[1]{1}\\d{10}$").matcher(phoneNumber).matches();
        return ret;
    }

    public  static String reverse2(String origin) {
        return new StringBuilder(origin).reverse().toString();
    }

    /**
     * Swaps the series letter of a "HJ <model> U/Dxxx" name, so "HJ K3 U0A1" gives "HJ K3 D0A1"
     * and back; any other name is returned as it is.
     */
    public static String convertName(String name) {
        if (name == null) return null;
        // Only an upper-case U or D followed by exactly three hex digits at the end qualifies;
        // group 1 keeps the prefix and its spacing as they are.
        java.util.regex.Matcher m = Pattern.compile("^(HJ \\w+ +)([UD])([\\da-fA-F]{3})$").matcher(name);
        if (!m.matches()) return name;
        return m.group(1) + ("U".equals(m.group(2)) ? "D" : "U") + m.group(3);
    }
}
