/*
 * Bridges a terminal widget to a remote shell over a WebSocket that exchanges JSON frames.
 * Keystrokes written to the output stream become stdin frames sent by a PreCmdWebSocketClient.
 * That client writes stdout payloads into a piped stream, which read() and getInputStream()
 * consume. The constructor builds the pipe and the client and then calls init, which connects and
 * starts a thread that pings every five seconds while the socket is open. Resizes become resize
 * frames, and waitFor blocks until init has run and the socket has closed.
 */
package com.tordenix.intellij.terminal;

import com.tordenix.commons.ssh.WebSocketSettings;
import com.tordenix.commons.terminal.CustomTtyConnector;
import com.jediterm.terminal.Questioner;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomWebsocketTtyConnector implements CustomTtyConnector {
    private String websocketUrl;
    private boolean appendNewLineForOutput;
    private WebSocketClient webSocketClient;
    /**
     * Read end of the pipe. The client writes server stdout into wsOutputStream, which the
     * constructor connects to this stream, so reads block until output arrives.
     */
    private PipedInputStream inputStream;
    private OutputStream outputStream;
    /**
     * Character view over the pipe that read and ready use; an InputStreamReader built without a
     * charset argument decodes with the platform default charset.
     */
    private InputStreamReader inputStreamReader;
    private PipedOutputStream wsOutputStream;
    private PipedInputStream wsInputStream;
    /**
     * Last size asked for but not yet sent, cleared once a resize frame goes out. The pixel size
     * is stored and cleared but never put into a frame.
     */
    private Dimension myPendingTermSize;
    private Dimension myPendingPixelSize;
    /**
     * Set in init's finally block, so it becomes true even when connecting fails. Later init calls
     * then return true without connecting again, and waitFor stops waiting on this flag.
     */
    private AtomicBoolean isInitiated = new AtomicBoolean(false);
    private volatile Thread keepAliveThread;
    private volatile boolean closed = false;

    public CustomWebsocketTtyConnector(WebSocketSettings settings, String initCmd,
                                       String preCmd, Pattern pattern) {
        try {
            websocketUrl = settings.getWebsocketUrl();
            appendNewLineForOutput = settings.isAppendNewLineForOutput();
            inputStream = new PipedInputStream();
            wsOutputStream = new PipedOutputStream();
            // After this connect, every byte the client writes to wsOutputStream can be read from
            // inputStream. The socket's callback thread writes and the terminal's thread reads.
            inputStream.connect(wsOutputStream);
            outputStream = new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("data", String.valueOf((char) b));
                        obj.put("operation", "stdin");
                        String message = obj.toString();
                        webSocketClient.send(message);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            };
            inputStreamReader = new InputStreamReader(inputStream);
            webSocketClient = new PreCmdWebSocketClient(new URI(websocketUrl),
                    new Draft_6455(), appendNewLineForOutput, wsOutputStream, initCmd, preCmd, pattern);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Connects at once, so the connector is already live when the terminal later calls init,
        // and that call returns immediately.
        init(null);
    }

    @Override
    public InputStream getInputStream() {
        return inputStream;
    }

    @Override
    public OutputStream getOutputStream() {
        return outputStream;
    }

    @Override
    public void resize(@NotNull Dimension termWinSize) {
        // The size stays pending and is sent only while the socket is open. While the socket is
        // closed, the next resize simply replaces the pending value.
        myPendingTermSize = termWinSize;
        if (isConnected()) {
            resizeImmediately();
        }
    }

    @Override
    public void resize(Dimension termSize, Dimension pixelSize) {
        myPendingTermSize = termSize;
        myPendingPixelSize = pixelSize;
        // Unlike the one-argument form, this sends without first checking the connection.
        resizeImmediately();
    }

    public void resizeImmediately() {
        // Example: a 120x40 window sends cols 120 and rows 40 with operation resize. Both pending
        // fields are then cleared, so a second call right after sends nothing.
        if (myPendingTermSize != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("cols", myPendingTermSize.width);
                obj.put("rows", myPendingTermSize.height);
                obj.put("operation", "resize");
                String message = obj.toString();
                webSocketClient.send(message);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            myPendingTermSize = null;
            myPendingPixelSize = null;
        }
    }

    @Override
    public boolean init(Questioner questioner) {
        if (isInitiated.get()) {
            return true;
        }
        try {
            // The socket factory must be replaced before connectBlocking, because the client uses
            // it when the connection opens.
            if (websocketUrl.startsWith("wss://")) {
                setTrustAllCerts(webSocketClient);
            }
            // Waits up to ten seconds for the handshake. false means the socket did not open in
            // time, and that is turned into an exception whose message carries the URL.
            boolean success = webSocketClient.connectBlocking(10, TimeUnit.SECONDS);
            if (!success) {
                throw new Exception("连接超时，请确认本地可访问云原生工具箱：" + websocketUrl);
            }
            // Pings every 5000 ms until the socket stops being open or a ping or sleep throws.
            // close() ends the loop through the isOpen check.
            keepAliveThread = new Thread(new Runnable() {
                public void run() {
                    while (webSocketClient.isOpen()) {
                        try {
                            webSocketClient.sendPing();
                            Thread.sleep(5000L);
                        } catch (Throwable e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            });
            keepAliveThread.start();
        } catch (Throwable t) {
            t.printStackTrace();
            // Any failure, including the timeout, reaches the caller as a RuntimeException; from
            // the constructor it aborts construction.
            throw new RuntimeException(t);
        } finally {
            isInitiated.set(true);
        }
        return true;
    }

    /**
     * 该方法用于在与 WebSocket 服务器建立自签名 SSL 证书信任连接时，
     * 配置 SSLContext 以接受所有证书。警告：这种方式是非常不安全的，
     * 因为它忽略了证书验证，所以只应在测试阶段或开发环境中使用。
     */
    private void setTrustAllCerts(WebSocketClient webSocketClient) throws Exception {
        TrustManager[] trustAllCerts = new TrustManager[]{new X509ExtendedTrustManager() {
            public void checkClientTrusted(X509Certificate[] x509Certificates, String s, Socket socket) throws CertificateException {
            }

            public void checkServerTrusted(X509Certificate[] x509Certificates, String s, Socket socket) throws CertificateException {
            }

            public void checkClientTrusted(X509Certificate[] x509Certificates, String s, SSLEngine sslEngine) throws CertificateException {
            }

            public void checkServerTrusted(X509Certificate[] x509Certificates, String s, SSLEngine sslEngine) throws CertificateException {
            }

            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return new java.security.cert.X509Certificate[0];
            }

            public void checkClientTrusted(java.security.cert.X509Certificate[] certs, String authType) throws CertificateException {
            }

            public void checkServerTrusted(java.security.cert.X509Certificate[] certs, String authType) throws CertificateException {
            }
        }};

        SSLContext sc = SSLContext.getInstance("TLS");
        // Key managers are left null, so defaults apply, and a fresh SecureRandom is used; only
        // the trust step is replaced.
        sc.init(null, trustAllCerts, new java.security.SecureRandom());
        webSocketClient.setSocketFactory(sc.getSocketFactory());
    }

    @Override
    public void close() {
        webSocketClient.close();
    }

    @Override
    public String getName() {
        // Returns null; SshTerminalRunner supplies a title through an anonymous subclass that
        // overrides this.
        return null;
    }

    @Override
    public int read(char[] buf, int offset, int length) throws IOException {
        // Blocks on the pipe until the socket's callback thread has written stdout into it.
        return inputStreamReader.read(buf, offset, length);
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        this.outputStream.write(bytes);
    }

    @Override
    public boolean isConnected() {
        return webSocketClient.isOpen();
    }

    @Override
    public void write(String s) throws IOException {
        // Encodes as UTF-8 and then goes through the byte loop, so a two-byte character such as é
        // is sent as two separate frames.
        write(s.getBytes(StandardCharsets.UTF_8));
    }

    public int waitFor() throws InterruptedException {
        // Sleeps in 100 ms steps and returns 0 once init has finished and the socket is no longer
        // open, whatever the reason it closed.
        while (!isInitiated.get() || isRunning()) {
            Thread.sleep(100L);
        }
        return 0;
    }

    private boolean isRunning() {
        if (webSocketClient != null && webSocketClient.isOpen()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean ready() throws IOException {
        return inputStreamReader.ready();
    }
}
