/*
 * Registration status of an observer point, each pairing a lowercase type key with a display
 * label; the method-duration gutter tooltip shows the label after its prefix.
 */
package com.tordenix.intellij.project.observer.model;

public enum ObserverPointStatusEnum {

    FINISH("finish", "已注册"),
    PROCESSING("processing", "未注册"),
    ERROR("error", "注册异常"),
    NEW("new", "有新的触发记录");

    private String type;
    private String status;

    ObserverPointStatusEnum(String type, String status) {
        this.type = type;
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }
}
