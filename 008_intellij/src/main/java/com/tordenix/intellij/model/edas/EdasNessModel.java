/*
 * Holds one health probe setting: five timing values plus a check made by exec command, HTTP GET
 * or TCP socket. It converts this setting between JSON text and fields. The string constructor
 * parses with Gson into plain maps, reads the timing keys, then fills the fields of the first
 * check type it finds, and toString writes the timing values and the check back in the same shape.
 * The text "Using exist settings default" maps to defaultSetting in both directions. Unlike
 * EdasHookModel, a blank mode still produces JSON, and blank HTTP headers become an empty list.
 */
package com.tordenix.intellij.model.edas;

import com.tordenix.intellij.util.StringUtils;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EdasNessModel {
    /**
     * When true, toString returns the sentinel and ignores the timing values and mode.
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

    /**
     * Defaults used by the no-argument constructor, and kept when the string constructor returns
     * early on blank or sentinel input.
     */
    private volatile int initialDelaySeconds = 10;
    private volatile int periodSeconds = 10;
    private volatile int successThreshold = 1;
    private volatile int timeoutSeconds = 1;
    private volatile int failureThreshold = 3;

    public EdasNessModel() {
    }

    public EdasNessModel(String json){
        if(StringUtils.isBlank(json)){
            return;
        }
        if(json.equals("Using exist settings default")){
            defaultSetting=true;
            return;
        }
        Gson gson = new Gson();

        Map<String,Object> retMap = gson.fromJson(json,HashMap.class);

        // Each timing key is required: Gson reads untyped numbers as Double, so a missing key
        // unboxes null and throws NullPointerException, and a value such as 2.9 is truncated to 2.
        double tmp = (double) retMap.get("initialDelaySeconds");
        initialDelaySeconds = (int) tmp;

        tmp = (double) retMap.get("periodSeconds");
        periodSeconds = (int) tmp;

        tmp = (double) retMap.get("successThreshold");
        successThreshold = (int) tmp;

        tmp = (double) retMap.get("timeoutSeconds");
        timeoutSeconds = (int) tmp;

        tmp = (double) retMap.get("failureThreshold");
        failureThreshold = (int) tmp;

        // Checks run in the order exec, httpGet, tcpSocket, so if the JSON holds several, only the
        // first is read. If it holds none, mode stays null and toString writes timing values only.
        if(retMap.containsKey("exec")){
            Map<String,Object> commandMap = (Map<String, Object>) retMap.get("exec");
            // The command list stays as JSON array text for toString to parse back.
            script = gson.toJson(commandMap.get("command"));
            mode = "exec";
        }else if(retMap.containsKey("httpGet")){
            Map<String,Object> httpMap = (Map<String, Object>) retMap.get("httpGet");
            host = (String) httpMap.get("host");
            path = (String) httpMap.get("path");
            tmp = (double) httpMap.get("port");
            port = (int) tmp;
            scheme = (String) httpMap.get("scheme");
            httpHeadersJson = gson.toJson(httpMap.get("httpHeaders"));
            mode = "httpGet";
        }else if(retMap.containsKey("tcpSocket")){
            // A TCP check reads only host and port; path, scheme and headers keep their current
            // values.
            Map<String,Object> tcpMap = (Map<String, Object>) retMap.get("tcpSocket");
            host = (String) tcpMap.get("host");
            tmp = (double) tcpMap.get("port");
            port = (int) tmp;
            mode = "tcpSocket";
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

    public int getInitialDelaySeconds() {
        return initialDelaySeconds;
    }

    public void setInitialDelaySeconds(int initialDelaySeconds) {
        this.initialDelaySeconds = initialDelaySeconds;
    }

    public int getPeriodSeconds() {
        return periodSeconds;
    }

    public void setPeriodSeconds(int periodSeconds) {
        this.periodSeconds = periodSeconds;
    }

    public int getSuccessThreshold() {
        return successThreshold;
    }

    public void setSuccessThreshold(int successThreshold) {
        this.successThreshold = successThreshold;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public int getFailureThreshold() {
        return failureThreshold;
    }

    public void setFailureThreshold(int failureThreshold) {
        this.failureThreshold = failureThreshold;
    }

    @Override
    public String toString() {
        if(defaultSetting){
            return "Using exist settings default";
        }
        Gson gson = new Gson();
        Map<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("initialDelaySeconds", initialDelaySeconds);
        jsonMap.put("periodSeconds", periodSeconds);
        jsonMap.put("successThreshold", successThreshold);
        jsonMap.put("timeoutSeconds", timeoutSeconds);
        jsonMap.put("failureThreshold", failureThreshold);

        // With the defaults and no mode, this returns only the five timing keys, such as
        // initialDelaySeconds 10 and failureThreshold 3, in HashMap order, which is not fixed.
        if (StringUtils.isBlank(mode)) {
            return gson.toJson(jsonMap);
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

            List<String> HeadList;
            // Blank headers, as on a model built by setters with no headers set, are written as an
            // empty list rather than parsed.
            if(!StringUtils.isBlank(httpHeadersJson)){
                HeadList= gson.fromJson(httpHeadersJson, List.class);
            }else{
                HeadList= Collections.emptyList();
            }

            httpMap.put("httpHeaders", HeadList);
            jsonMap.put("httpGet", httpMap);
        } else if (mode.equals("tcpSocket")) {
            Map<String, Object> tcpMap = new HashMap<>();
            tcpMap.put("host", host);
            tcpMap.put("port", port);
            jsonMap.put("tcpSocket", tcpMap);
        }
        // A mode other than the three known ones writes the timing values only.
        return gson.toJson(jsonMap);
    }
}
