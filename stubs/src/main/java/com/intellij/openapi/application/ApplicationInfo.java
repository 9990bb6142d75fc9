// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.application;

/** The stand-in host's version: a 2023.3-level platform. */
public class ApplicationInfo {
    private static final ApplicationInfo INSTANCE = new ApplicationInfo();

    public static ApplicationInfo getInstance() {
        return INSTANCE;
    }

    public static final class BuildNumber {
        private final String product;
        private final int baseline;
        private final int build;

        BuildNumber(String product, int baseline, int build) {
            this.product = product;
            this.baseline = baseline;
            this.build = build;
        }

        public int getBaselineVersion() {
            return baseline;
        }

        public String getProductCode() {
            return product;
        }

        public String asString() {
            return product + "-" + baseline + "." + build;
        }

        @Override
        public String toString() {
            return asString();
        }
    }

    /**
     * This stub always reports the fixed build IC-233.0. The platform reports the build of the IDE
     * that is running.
     */
    public BuildNumber getBuild() {
        return new BuildNumber("IC", 233, 0);
    }

    public String getFullVersion() {
        return "2023.3";
    }

    public String getMajorVersion() {
        return "2023";
    }

    public String getMinorVersion() {
        return "3";
    }

    public String getMicroVersion() {
        return "0";
    }

    public String getVersionName() {
        return "Stand-in host";
    }

    public String getFullApplicationName() {
        return getVersionName() + " " + getFullVersion();
    }
}
