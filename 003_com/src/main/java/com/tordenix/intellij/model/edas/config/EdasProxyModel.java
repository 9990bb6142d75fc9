/*
 * Holds proxy connection settings as volatile fields with Lombok accessors; clone copies every
 * field into a new instance.
 */
package com.tordenix.intellij.model.edas.config;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EdasProxyModel {
    private volatile int type;
    private volatile String host;
    private volatile int port;
    private volatile String user;
    private volatile String pswd;
    private volatile int sshMethod;
    private volatile String keyFile;
    private volatile String configFile;
    private volatile String k8sNamespace;

    public EdasProxyModel() {
    }

    /**
     * Parameter order differs from field order: configFile and k8sNamespace come before sshMethod
     * and keyFile.
     */
    public EdasProxyModel(int type, String host, int port, String user, String pswd,
                          String configFile, String k8sNamespace, int sshMethod, String keyFile) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.user = user;
        this.pswd = pswd;
        this.configFile = configFile;
        this.k8sNamespace = k8sNamespace;
        this.sshMethod = sshMethod;
        this.keyFile = keyFile;
    }

    @Override
    protected EdasProxyModel clone() {
        return new EdasProxyModel(this.type, this.host, this.port, this.user, this.pswd, this.configFile,
                this.k8sNamespace, this.sshMethod, this.keyFile);
    }


    /**
     * Values for sshMethod; an instance from the no-argument constructor has sshMethod 0, which
     * equals SSH_PSWD_METHOD.
     */
    public static final int SSH_PSWD_METHOD = 0;
    public static final int SSH_KEY_FILE_METHOD = 1;

}
