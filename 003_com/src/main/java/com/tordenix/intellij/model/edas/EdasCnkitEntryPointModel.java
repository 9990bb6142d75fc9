package com.tordenix.intellij.model.edas;

import lombok.Data;

/**
 * An entry point of the cloud-native kit proxy: reached by its internal IP (I), a public address (P)
 * or a URL (U).
 */
@Data
public class EdasCnkitEntryPointModel {
    public enum Type {
        I, P, U
    }

    private Type type;
    private String protocol;
    private String host;
    private String ip;
    private String port;
}
