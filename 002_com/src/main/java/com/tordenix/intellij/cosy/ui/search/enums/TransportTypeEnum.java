/*
 * Names the two MCP client transports by their lowercase channel strings and resolves a string
 * back to its constant.
 */
package com.tordenix.intellij.cosy.ui.search.enums;

/**
 * MCPClient Transport 输入类型枚举(websocket/stdio）
 *
 */
public enum TransportTypeEnum {
    /**
     * 远程
     */
    WEBSOCKET("websocket"),

    /**
     * 本地
     */
    STDIO("stdio");


    private String channelType;

    TransportTypeEnum(String channelType) {
        this.channelType = channelType;
    }

    public String getTransportType() {
        return channelType;
    }

    /**
     * Exact, case-sensitive match; an unknown or null string returns null, so callers must check.
     */
    public static TransportTypeEnum of(String transportType) {
        for(TransportTypeEnum type : TransportTypeEnum.values()) {
            if(type.getTransportType().equals(transportType)) {
                return type;
            }
        }
        return null;
    }
}
