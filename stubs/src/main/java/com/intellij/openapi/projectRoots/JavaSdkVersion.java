// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.projectRoots;

/** Java releases, oldest first. */
public enum JavaSdkVersion {
    JDK_1_6(6), JDK_1_7(7), JDK_1_8(8), JDK_1_9(9), JDK_10(10), JDK_11(11), JDK_12(12), JDK_13(13), JDK_14(14),
    JDK_15(15), JDK_16(16), JDK_17(17), JDK_18(18), JDK_19(19), JDK_20(20), JDK_21(21);

    private final int feature;

    JavaSdkVersion(int feature) {
        this.feature = feature;
    }

    public boolean isAtLeast(JavaSdkVersion other) {
        return compareTo(other) >= 0;
    }

    /** The release of a version text such as "1.8.0_292", "11.0.2" or "java version \"17\"", or null. */
    public static JavaSdkVersion fromVersionString(String text) {
        if (text == null) {
            return null;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)(?:\\.(\\d+))?").matcher(text);
        if (!m.find()) {
            return null;
        }
        int major = Integer.parseInt(m.group(1));
        if (major == 1 && m.group(2) != null) {
            major = Integer.parseInt(m.group(2));
        }
        JavaSdkVersion best = null;
        for (JavaSdkVersion v : values()) {
            if (v.feature <= major) {
                best = v;
            }
        }
        return best;
    }
}
