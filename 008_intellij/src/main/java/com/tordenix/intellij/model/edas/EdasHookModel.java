/*
 * Holds one lifecycle hook setting and converts it between JSON text and separate fields. The
 * string constructor parses the JSON with Gson into plain maps and fills the fields for either an
 * exec command or an HTTP GET request. toString rebuilds the same shape from those fields. The
 * text "Using exist settings default" maps to defaultSetting in both directions, so it survives a
 * round trip unchanged.
 */
package com.tordenix.intellij.model.edas;

import com.tordenix.intellij.util.StringUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EdasHookModel {
    /**
     * When true, toString returns the sentinel text and ignores every other field.
     */
    private volatile boolean defaultSetting;
    private volatile String mode;
    private volatile String script;
    private volatile String host;
    private volatile int port;
    private volatile String path;
    private volatile String scheme;
    private volatile String httpHeadersJson;

    public boolean isDefaultSetting() {
        return defaultSetting;
    }

    public void setDefaultSetting(boolean defaultSetting) {
        this.defaultSetting = defaultSetting;
    }

    public EdasHookModel() {
    }

    /**
     * Blank input leaves every field at its default, so mode stays null.
     */
    public EdasHookModel(String json) {
        if (StringUtils.isBlank(json)) {
            return;
        }
        if (json.equals("Using exist settings default")) {
            defaultSetting = true;
            return;
        }
        Gson gson = new Gson();

        // Untyped parsing turns nested objects into maps, arrays into lists and every number into
        // a Double, which is why port is cast through double below.
        Map<String, Object> retMap = gson.fromJson(json, HashMap.class);
        // If neither key is present, mode stays null and toString later returns an empty string.
        if (retMap.containsKey("exec")) {
            Map<String, Object> commandMap = (Map<String, Object>) retMap.get("exec");
            // The command list is stored back as JSON array text, for example ["sh","-c","echo
            // hi"], and toString parses it again.
            script = gson.toJson(commandMap.get("command"));
            mode = "exec";
        } else if (retMap.containsKey("httpGet")) {
            Map<String, Object> httpMap = (Map<String, Object>) retMap.get("httpGet");
            host = (String) httpMap.get("host");
            path = (String) httpMap.get("path");
            // A missing port key unboxes null and throws NullPointerException; 8080 arrives as
            // 8080.0 and the cast gives 8080.
            double tmp = (double) httpMap.get("port");
            port = (int) tmp;
            scheme = (String) httpMap.get("scheme");
            httpHeadersJson = gson.toJson(httpMap.get("httpHeaders"));
            mode = "httpGet";
        }
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getHttpHeadersJson() {
        return httpHeadersJson;
    }

    public void setHttpHeadersJson(String httpHeadersJson) {
        this.httpHeadersJson = httpHeadersJson;
    }


    @Override
    public String toString() {
        if(defaultSetting){
            return "Using exist settings default";
        }
        Gson gson = new Gson();
        Map<String, Object> jsonMap = new HashMap<>();
        // A blank mode yields an empty string, which the constructor reads back as an empty model.
        if (StringUtils.isBlank(mode)) {
            return "";
        } else if (mode.equals("exec")) {
            Map<String, Object> execMap = new HashMap<>();
            List<String> commandList = gson.fromJson(script, List.class);
            execMap.put("command", commandList);
            jsonMap.put("exec", execMap);
        } else if (mode.equals("httpGet")) {
            Map<String, Object> httpMap = new HashMap<>();
            httpMap.put("path", path);
            httpMap.put("port", port);
            httpMap.put("host", host);
            httpMap.put("scheme", scheme);

            List<String> HeadList= gson.fromJson(httpHeadersJson, List.class);
            httpMap.put("httpHeaders", HeadList);
            jsonMap.put("httpGet", httpMap);
        }
        // A mode other than the two known ones leaves jsonMap empty and returns "{}".
        return gson.toJson(jsonMap);
    }
}
