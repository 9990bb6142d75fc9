/*
 * Pairs each transport with its lowercase name, and of resolves a name back to its constant by
 * exact, case-sensitive match.
 */
package com.tordenix.intellij.qoder.ui.search.enums;

public enum TransportTypeEnum {
    WEBSOCKET("websocket"), STDIO("stdio");

    private String channelType;
    TransportTypeEnum(String channelType) {
        this.channelType = channelType;
    }

    public String getTransportType() {
        return channelType;
    }

    /**
     * Returns null when nothing matches, including for null input.
     */
    public static TransportTypeEnum of(String transportType) {
        for (TransportTypeEnum type : TransportTypeEnum.values()) {
            if (type.getTransportType().equals(transportType)) {
                return type;
            }
        }
        return null;
    }
}
