/*
 * Calls a debugger service's v2 REST API at a base URL, defaulting to a local server on port 1813.
 * Each method fills a path template with the debuggee and breakpoint ids, sends the request
 * through HttpUtils and parses the JSON reply with fastjson into the matching response type.
 * setBreakpoint also turns a log message format written with {expression} placeholders into
 * indexed $n placeholders plus an expression list. The client holds only the base URL, so one
 * instance can serve any debuggee.
 */
package com.tordenix.intellij.project.observer.service;

import com.alibaba.fastjson.JSON;
import com.tordenix.intellij.project.observer.model.SetBreakpointDTO;
import com.tordenix.intellij.util.HttpUtils;
import com.aliyun.ide.web.contract.DebuggerBreakpointsGetResp;
import com.aliyun.ide.web.contract.DebuggerBreakpointsListResp;
import com.aliyun.ide.web.contract.DebuggerBreakpointsSetReq;
import com.aliyun.ide.web.contract.DebuggerBreakpointsSetResp;
import com.aliyun.ide.web.contract.DebuggerDebuggeesListResp;
import com.aliyun.ide.web.contract.dto.SourceLocationDTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Data;
import org.apache.commons.lang.StringUtils;

public class ObserverClient {
    private String remoteServerUrl;
    /**
     * Matches the shortest text of at least one character between a "{" and the next "}"; braces
     * are not nested, so "{a{b}}" yields "{a{b}".
     */
    private final static Pattern LOG_FORMAT_PATTERN = Pattern.compile("\\{.+?\\}");

    private final static String LIST_BREAKPOINTS_PATH_FORMAT = "/v2/debugger/debuggees/%s/breakpoints";
    private final static String SET_BREAKPOINT_FORMAT = "/v2/debugger/debuggees/%s/breakpoints/set";
    private final static String BREAKPOINT_FORMAT = "/v2/debugger/debuggees/%s/breakpoints/%s";
    private final static String LIST_DEBUGGEES_PATH = "/v2/debugger/debuggees";
    private final static String CLEAR = "/v2/debugger/debuggees/clearAll?withAgent=true";


    public ObserverClient(String remoteServerUrl) {
        this.remoteServerUrl = remoteServerUrl;
    }

    public ObserverClient() {
        this.remoteServerUrl = "http://localhost:1813";
    }

    public DebuggerBreakpointsListResp listBreakPoints(String debuggeeId) throws IOException {
        // Ids are put into the path as given, without URL encoding.
        String url = remoteServerUrl + String.format(LIST_BREAKPOINTS_PATH_FORMAT, debuggeeId);
        String result = HttpUtils.get(url);
        DebuggerBreakpointsListResp resp = JSON.parseObject(result, DebuggerBreakpointsListResp.class);
        return resp;
    }

    public DebuggerBreakpointsSetResp setBreakpoint(String debuggeeId, SetBreakpointDTO setBreakpointDTO) throws IOException {
        DebuggerBreakpointsSetReq req = new DebuggerBreakpointsSetReq();
        SourceLocationDTO locationDTO = new SourceLocationDTO();
        locationDTO.setPath(setBreakpointDTO.getPath());
        locationDTO.setLine(setBreakpointDTO.getLine());
        req.setLocation(locationDTO);
        req.setLogLevel(setBreakpointDTO.getLogLevel());
        req.setCondition(setBreakpointDTO.getCondition());
        // When both a log format and explicit expressions are given, the explicit expressions set
        // below replace those taken from the placeholders.
        if (StringUtils.isNotBlank(setBreakpointDTO.getLogMessageFormat())) {
            LogFormatData logFormatData = dealWithLogFormat(setBreakpointDTO.getLogMessageFormat());
            req.setLogMessageFormat(logFormatData.getLogFormat());
            req.setExpressions(logFormatData.getExpressions());
        }

        if (setBreakpointDTO.getExpressions() != null) {
            req.setExpressions(Arrays.asList(setBreakpointDTO.getExpressions()));
        }
        req.setAction(setBreakpointDTO.getAction());
        req.setActionType(setBreakpointDTO.getActionType());
        String url = remoteServerUrl + String.format(SET_BREAKPOINT_FORMAT, debuggeeId);
        // The request is serialised with fastjson and posted; the reply body is parsed as a set
        // response.
        String result = HttpUtils.post(url, JSON.toJSONString(req));
        DebuggerBreakpointsSetResp resp = JSON.parseObject(result, DebuggerBreakpointsSetResp.class);
        return resp;
    }

    public void deleteBreakpoint(String debuggeeId, String breakpointId) throws IOException {
        String url = remoteServerUrl + String.format(BREAKPOINT_FORMAT, debuggeeId, breakpointId);
        // Sends a DELETE and ignores any reply body.
        HttpUtils.delete(url);
    }

    public DebuggerDebuggeesListResp listDebuggees() throws Exception {
        String path = LIST_DEBUGGEES_PATH;
        String result = HttpUtils.get(remoteServerUrl + path);
        DebuggerDebuggeesListResp debuggeesList = JSON.parseObject(result, DebuggerDebuggeesListResp.class);
        return debuggeesList;
    }

    public DebuggerBreakpointsGetResp getBreakpoint(String debuggeeId, String breakpointId, String waitToken) throws IOException {
        String url = remoteServerUrl + String.format(BREAKPOINT_FORMAT, debuggeeId, breakpointId);
        // The wait token is appended only when non-blank, and is not URL encoded.
        if(StringUtils.isNotBlank(waitToken)) {
            url = url + "?waitToken=" + waitToken;
        }
        String result = HttpUtils.get(url);
        DebuggerBreakpointsGetResp resp = JSON.parseObject(result, DebuggerBreakpointsGetResp.class);
        return resp;
    }

    public void clearAgentAndRecords() throws IOException {
        // The clear path already carries withAgent=true, so the DELETE also asks for the agent to
        // be cleared.
        String url = remoteServerUrl + CLEAR;
        HttpUtils.delete(url);
    }

    private LogFormatData dealWithLogFormat(String logFormat) {
        Matcher matcher = LOG_FORMAT_PATTERN.matcher(logFormat);
        List<String> expressions = new ArrayList<>();
        // Collects distinct placeholders in first-appearance order, so each gets one index however
        // often it repeats.
        while (matcher.find()) {
            String group = matcher.group();
            if(!expressions.contains(group)) {
                expressions.add(group);
            }
        }

        for (int i = 0; i < expressions.size(); ++i) {
            // Replaces every occurrence: "a={x} b={y} c={x}" gives placeholders {x},{y} and format
            // "a=$0 b=$1 c=$0".
            logFormat = logFormat.replace(expressions.get(i), "$" + i);
        }

        List<String> finalExpressions = new ArrayList<>();
        for (String expression : expressions) {
            // Strips every brace, giving x and y for the example above, in the same order as the
            // $n indexes.
            finalExpressions.add(expression.replace("{", "").replace("}", ""));
        }
        return new LogFormatData(logFormat, finalExpressions);
    }

    @Data
    private class LogFormatData {
        private String logFormat;
        private List<String> expressions;

        public LogFormatData(String logFormat, List<String> expressions) {
            this.logFormat = logFormat;
            this.expressions = expressions;
        }
    }
}
