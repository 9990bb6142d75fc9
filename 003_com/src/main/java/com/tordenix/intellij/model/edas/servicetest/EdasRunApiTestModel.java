/*
 * Holds the result of running an API test: a status code, a message and a request id at the top
 * level, plus a nested Data record. Data describes the request that was sent (method, URL,
 * headers, cookie) and the response that came back (content, headers, status, size, time, trace
 * id). Both classes are plain mutable beans, and each getter returns whatever its matching setter
 * last stored.
 */
package com.tordenix.intellij.model.edas.servicetest;

public class EdasRunApiTestModel {
    /**
     * Primitive fields like this one default to 0 when never set, so a 0 from getCode cannot tell
     * an unset code from a real one.
     */
    private int Code;
    private String Message;
    private String RequestId;
    /**
     * The field and the nested type share the name Data. Java keeps type names and variable names
     * apart, so Data in a type position means the nested class and a bare Data in an expression
     * means this field, which stays null until setData is called.
     */
    private Data Data;

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getRequestId() {
        return RequestId;
    }

    public void setRequestId(String requestId) {
        RequestId = requestId;
    }

    /**
     * Qualifying the return type as EdasRunApiTestModel.Data names the nested class explicitly;
     * the bare name would resolve to the same type.
     */
    public EdasRunApiTestModel.Data getData() {
        return Data;
    }

    public void setData(EdasRunApiTestModel.Data data) {
        Data = data;
    }

    /**
     * Static, so a Data instance can be built and set on its own, without an enclosing
     * EdasRunApiTestModel instance.
     */
    public static class Data {
        private String Content;
        private String Cookie;
        /**
         * CreateTime is a long, while Time, ResponseSize and StatusCode are ints; like the outer
         * Code, they read 0 until set.
         */
        private long CreateTime;
        private String EngineMessage;
        private String EngineStatus;
        /**
         * RequestHeaders and ResponseHeader are each a single string, not a map, so any splitting
         * into individual headers is left to the caller.
         */
        private String RequestHeaders;
        private String RequestMethod;
        private String RequestUrl;
        private String ResponseHeader;
        private int ResponseSize;
        private int StatusCode;
        private int Time;
        private String TraceId;

        public String getTraceId() {
            return TraceId;
        }

        public void setTraceId(String traceId) {
            TraceId = traceId;
        }

        public String getContent() {
            return Content;
        }

        public void setContent(String content) {
            Content = content;
        }

        public String getCookie() {
            return Cookie;
        }

        public void setCookie(String cookie) {
            Cookie = cookie;
        }

        public long getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(long createTime) {
            CreateTime = createTime;
        }

        public String getEngineMessage() {
            return EngineMessage;
        }

        public void setEngineMessage(String engineMessage) {
            EngineMessage = engineMessage;
        }

        public String getEngineStatus() {
            return EngineStatus;
        }

        public void setEngineStatus(String engineStatus) {
            EngineStatus = engineStatus;
        }

        public String getRequestHeaders() {
            return RequestHeaders;
        }

        public void setRequestHeaders(String requestHeaders) {
            RequestHeaders = requestHeaders;
        }

        public String getRequestMethod() {
            return RequestMethod;
        }

        public void setRequestMethod(String requestMethod) {
            RequestMethod = requestMethod;
        }

        public String getRequestUrl() {
            return RequestUrl;
        }

        public void setRequestUrl(String requestUrl) {
            RequestUrl = requestUrl;
        }

        public String getResponseHeader() {
            return ResponseHeader;
        }

        public void setResponseHeader(String responseHeader) {
            ResponseHeader = responseHeader;
        }

        public int getResponseSize() {
            return ResponseSize;
        }

        public void setResponseSize(int responseSize) {
            ResponseSize = responseSize;
        }

        public int getStatusCode() {
            return StatusCode;
        }

        public void setStatusCode(int statusCode) {
            StatusCode = statusCode;
        }

        public int getTime() {
            return Time;
        }

        public void setTime(int time) {
            Time = time;
        }
    }
}
