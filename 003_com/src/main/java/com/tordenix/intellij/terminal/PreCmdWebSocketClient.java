/*
 * WebSocket client that turns the server's JSON frames into terminal output and can type commands
 * on the user's behalf. On open it sends initCmd as a stdin line. On each stdout frame it may send
 * preCmd once: either on the first output, or when a line of output matches the pattern. It then
 * writes the data, UTF-8 encoded, into the pipe that the connector reads. Frames with any other
 * operation are dropped.
 */
package com.tordenix.intellij.terminal;

import java.io.PipedOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

class PreCmdWebSocketClient extends WebSocketClient {

    private boolean appendNewLineForOutput;
    private PipedOutputStream wsOutputStream;
    private String initCmd;
    private String preCmd;
    private Pattern pattern;

    public PreCmdWebSocketClient(URI serverUri, Draft protocolDraft, boolean appendNewLineForOutput,
                                 PipedOutputStream wsOutputStream, String initCmd, String preCmd, Pattern pattern) {
        super(serverUri, protocolDraft);
        this.appendNewLineForOutput = appendNewLineForOutput;
        this.wsOutputStream = wsOutputStream;
        this.initCmd = initCmd;
        this.preCmd = preCmd;
        this.pattern = pattern;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
            if(initCmd != null){
                try {
                    sendCmd(initCmd);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
    }

    @Override
    public void onMessage(String message) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(message);
            String operation = obj.getString("operation");
            switch (operation) {
                case "stdout":
                    String s = obj.getString("data");
                    if (appendNewLineForOutput) {
                        // Adds CRLF after each payload, which also makes checkSatisfyPattern treat
                        // every chunk as ending a line.
                        s += "\r\n";
                    }
                    if(preCmd!=null){
                        try {
                            if(pattern == null){
                                sendCmd(preCmd);
                                // Nulling the field makes the command fire at most once per
                                // client.
                                preCmd = null;
                            } else {
                                if (checkSatisfyPattern(s)){
                                    sendCmd(preCmd);
                                    preCmd = null;
                                }
                            }
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                    try {
                        // flush wakes a reader blocked on the pipe; the write itself blocks here
                        // while the pipe's buffer is full.
                        wsOutputStream.write(s.getBytes(StandardCharsets.UTF_8));
                        wsOutputStream.flush();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // A frame that is not JSON, or that lacks operation or (for stdout) data, is rethrown
            // unchecked from the callback.
            throw new RuntimeException(e);
        }

    }

    @Override
    public void onClose(int code, String reason, boolean remote) {

    }

    @Override
    public void onError(Exception ex) {
        ex.printStackTrace();
    }

    // 发送要组装的命令
    void sendCmd(String cmd) throws Exception {
        JSONObject obj = new JSONObject();
        // A trailing newline is added so the shell runs the command, e.g. ls is sent as data
        // "ls\n" with operation stdin.
        obj.put("data", cmd + "\n");
        obj.put("operation", "stdin");
        String message = obj.toString();
        send(message);
    }

    /**
     * Unfinished last line of the previous stdout chunk, joined to the next chunk so that text
     * split across frames can still match.
     */
    String receiveLeft = "";

    boolean checkSatisfyPattern(String s) {
        s = receiveLeft + s;
        // Example: chunk "foo\nba" gives lines foo and ba, and ba is kept. A next chunk "r$ " then
        // tests "bar$ " as one line. The unfinished line is also tested right away, so a partial
        // line can already match.
        String[] lines = s.split("\\r?\\n|\\r");
        if(!s.endsWith("\n") && !s.endsWith("\r")){
            receiveLeft = lines[lines.length - 1];
        } else {
            receiveLeft = "";
        }
        for (String line : lines) {
            Matcher matcher = this.pattern.matcher(line);
            if (matcher.find()) {
                return true;
            }
        }
        return false;
    }
}
