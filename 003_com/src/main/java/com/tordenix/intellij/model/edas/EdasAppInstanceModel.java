package com.tordenix.intellij.model.edas;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An instance of an application a service test can call.
 */
@Data
@NoArgsConstructor
public class EdasAppInstanceModel {
    public static final EdasAppInstanceModel SELECT_TIPS = new EdasAppInstanceModel("Select an instance");

    private String ip;
    private String port;
    private String actualRequestMethod;
    private String actualRequestPath;

    private EdasAppInstanceModel(String ip) {
        this.ip = ip;
    }

    @Override
    public String toString() {
        return port == null ? ip : ip + ":" + port;
    }
}
