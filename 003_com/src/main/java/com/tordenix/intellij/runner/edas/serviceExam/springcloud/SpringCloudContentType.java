/*
 * Lists request body content types, each with a display name and the media-type value sent, and
 * maps a value string back to its constant.
 */
package com.tordenix.intellij.runner.edas.serviceExam.springcloud;

public enum SpringCloudContentType {
    none("none","none"),
    xml("xml","application/xml"),
    text("text/plain","text/plain"),
    urlencoded("x-www-form-urlencoded","application/x-www-form-urlencoded"),
    json("json","application/json");

    private String showName;
    private String val;
    SpringCloudContentType(String showName, String val){
        this.showName = showName;
        this.val = val;
    }

    /**
     * Matches on the media-type value, not the display name; an unknown or null value falls back
     * to none, e.g. "application/json" gives json but "json" gives none.
     */
    public static SpringCloudContentType getByVal(String val) {
        for (SpringCloudContentType value : SpringCloudContentType.values()) {
            if (value.val.equals(val)) {
                return value;
            }
        }
        return none;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
