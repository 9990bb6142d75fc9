/*
 * Checks whether the running IDE is at least version 2016.3.5 by comparing major, then minor, then
 * micro; a part only matters when all earlier parts are equal. A blank part or any exception
 * (which is logged as a warning) gives false.
 */
package com.alibaba.tala.codeup.util;

import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.diagnostic.Logger;

public class CompatibilityUtil {

    private static final String[] firstSupportVersion = {"2016","3","5"};

    public static boolean isSupport() {
        try {
            ApplicationInfo applicationInfo = ApplicationInfo.getInstance();
            if (Utils.isBlank(applicationInfo.getMajorVersion())) {
                return false;
            }
            // compareTo compares the version parts as strings, character by character: "2017" is
            // greater than "2016", so any major version above it returns true at once.
            if (applicationInfo.getMajorVersion().compareTo(firstSupportVersion[0]) > 0) {
                return true;
            } else if (applicationInfo.getMajorVersion().compareTo(firstSupportVersion[0]) < 0) {
                return false;
            }
            if (Utils.isBlank(applicationInfo.getMinorVersion())) {
                return false;
            }
            if (applicationInfo.getMinorVersion().compareTo(firstSupportVersion[1]) > 0) {
                return true;
            } else if (applicationInfo.getMinorVersion().compareTo(firstSupportVersion[1]) < 0) {
                return false;
            }
            if (Utils.isBlank(applicationInfo.getMicroVersion())) {
                return false;
            }
            if (applicationInfo.getMicroVersion().compareTo(firstSupportVersion[2]) >= 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Logger.getInstance(CompatibilityUtil.class).warn("isSupport check error", e);
            return false;
        }
    }

}
