/*
 * Compares avatar URLs while ignoring their size suffix, and rewrites a user-customized avatar's
 * 200x200 size to 64x64 on retina displays or 32x32 otherwise.
 */
package com.alibaba.tala.codeup.util;

import com.intellij.util.ui.UIUtil;

public class AvatarUtil {

    public static final String WIDTH_SYMBOL = "/w/";
    public static final String USER_CUSTOMIZED_AVATAR_SIZE = "w/200/h/200";
    public static final String AUTO_GENERATE_AVATAR_SIZE = "w/100/h/100";
    public static final String EMPTY_STRING = "";
    public static final int RETINA_SIZE = 64;
    public static final int NORMAL_SIZE = 32;

    /**
     * Both URLs are cut at "/w/": "p/w/32/h/32" and "p/w/64/h/64" both reduce to "p" and compare
     * equal. A URL without "/w/" reduces to "", which never counts as equal. Null input throws.
     */
    public static boolean isSameUrl(String aUrl, String bUrl) {
        aUrl = removeUrlSize(aUrl);
        bUrl = removeUrlSize(bUrl);

        if (!aUrl.equals(bUrl) || EMPTY_STRING.equals(aUrl)) {
            return false;
        }
        return true;
    }

    public static String removeUrlSize(String url) {
        if (url.indexOf(WIDTH_SYMBOL) >= 0) {
            url = url.substring(0, url.indexOf(WIDTH_SYMBOL));
        } else {
            url = EMPTY_STRING;
        }
        return url;
    }

    /**
     * indexOf > 0 requires the size marker to be somewhere after the first character. Both
     * non-customized branches return the URL unchanged.
     */
    public static String convertUrl(String url) {
        if (url == null || EMPTY_STRING.equals(url)) {
            return EMPTY_STRING;
        } else if (url.indexOf(USER_CUSTOMIZED_AVATAR_SIZE) > 0) {
            return convertUserCustomizedAvatar(url);
        } else if (url.indexOf(AUTO_GENERATE_AVATAR_SIZE) > 0) {
            return url;
        } else {
            return url;
        }
    }

    private static String convertUserCustomizedAvatar(String url) {
        // For "p/w/200/h/200", the header is "p/" and the result on a non-retina screen is
        // "p/w/32/h/32"; anything after the size marker is dropped.
        String urlHeader = url.substring(0, url.indexOf(USER_CUSTOMIZED_AVATAR_SIZE));
        if (UIUtil.isRetina()) {
            url = urlHeader + "w/" + RETINA_SIZE + "/h/" + RETINA_SIZE;
        } else {
            url = urlHeader + "w/" + NORMAL_SIZE + "/h/" + NORMAL_SIZE;
        }
        return url;
    }

}
