// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs;

import com.aliyuncs.http.FormatType;
import com.aliyuncs.http.MethodType;

import java.util.LinkedHashMap;
import java.util.Map;

/** A generic API request built from a domain, a version, an action or a URI pattern, and parameters. */
public class CommonRequest {

    private String domain;
    private String version;
    private String action;
    private String uriPattern;
    private MethodType method;
    private byte[] httpContent;
    private String encoding;
    private FormatType httpContentType;
    private final Map<String, String> queryParameters = new LinkedHashMap<>();
    private final Map<String, String> headParameters = new LinkedHashMap<>();

    public String getSysDomain() {
        return domain;
    }

    public void setSysDomain(String domain) {
        this.domain = domain;
    }

    public void setDomain(String domain) {
        setSysDomain(domain);
    }

    public String getSysVersion() {
        return version;
    }

    public void setSysVersion(String version) {
        this.version = version;
    }

    public void setVersion(String version) {
        setSysVersion(version);
    }

    public String getSysAction() {
        return action;
    }

    public void setSysAction(String action) {
        this.action = action;
    }

    public String getSysUriPattern() {
        return uriPattern;
    }

    public void setSysUriPattern(String uriPattern) {
        this.uriPattern = uriPattern;
    }

    public void setUriPattern(String uriPattern) {
        setSysUriPattern(uriPattern);
    }

    public MethodType getSysMethod() {
        return method;
    }

    public void setSysMethod(MethodType method) {
        this.method = method;
    }

    public void setMethod(MethodType method) {
        setSysMethod(method);
    }

    public void setHttpContent(byte[] content, String encoding, FormatType format) {
        this.httpContent = content;
        this.encoding = encoding;
        this.httpContentType = format;
    }

    public byte[] getHttpContent() {
        return httpContent;
    }

    public String getEncoding() {
        return encoding;
    }

    public FormatType getHttpContentType() {
        return httpContentType;
    }

    public Map<String, String> getSysQueryParameters() {
        return queryParameters;
    }

    public Map<String, String> getSysHeadParameters() {
        return headParameters;
    }

    public void putQueryParameter(String name, String value) {
        if (name != null && value != null) {
            queryParameters.put(name, value);
        }
    }

    public void putHeadParameter(String name, String value) {
        if (name != null && value != null) {
            headParameters.put(name, value);
        }
    }
}
