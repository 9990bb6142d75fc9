package com.tordenix.intellij.qoder.core.lsp;

import com.tordenix.intellij.qoder.core.lsp.model.LanguageServer;

import java.io.IOException;

import javax.websocket.DeploymentException;

/**
 * Connects to the language server over a websocket session and reports its state.
 */
public interface LanguageConnectClient {

    /**
     * 连接到server
     *
     * @throws DeploymentException 部署异常
     * @throws IOException         IO异常
     */
    void connect() throws DeploymentException, IOException;

    /**
     * 判断服务是否开启
     *
     * @return true 开启
     */
    boolean isSessionOpen();

    /**
     * 关闭会话
     */
    void closeSession();

    /**
     * Returns the server this client is bound to.
     */
    LanguageServer getServer();

}
