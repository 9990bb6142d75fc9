// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs;

import com.aliyuncs.http.FormatType;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.http.ProtocolType;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/** An API request: what the program sets on it is kept as given. */
public abstract class AcsRequest<T extends AcsResponse> {

    private String product;
    private String version;
    private String actionName;
    private String regionId;
    private String endpoint;
    private MethodType method;
    private ProtocolType protocol;
    private FormatType acceptFormat;
    private FormatType httpContentType;
    private byte[] httpContent;
    private String encoding;
    private Integer connectTimeout;
    private Integer readTimeout;
    private final Map<String, String> queryParameters = new LinkedHashMap<>();
    private final Map<String, String> bodyParameters = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();

    public AcsRequest() {
    }

    public AcsRequest(String product, String version, String actionName) {
        this.product = product;
        this.version = version;
        this.actionName = actionName;
    }

    public abstract Class<T> getResponseClass();

    public String getSysProduct() {
        return product;
    }

    public void setSysProduct(String product) {
        this.product = product;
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

    public String getSysActionName() {
        return actionName;
    }

    public void setSysActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getSysRegionId() {
        return regionId;
    }

    public void setSysRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getSysEndpoint() {
        return endpoint;
    }

    public void setSysEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setEndpoint(String endpoint) {
        setSysEndpoint(endpoint);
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

    public ProtocolType getSysProtocol() {
        return protocol;
    }

    public void setSysProtocol(ProtocolType protocol) {
        this.protocol = protocol;
    }

    public FormatType getSysAcceptFormat() {
        return acceptFormat;
    }

    public void setSysAcceptFormat(FormatType acceptFormat) {
        this.acceptFormat = acceptFormat;
    }

    public void setAcceptFormat(FormatType acceptFormat) {
        setSysAcceptFormat(acceptFormat);
    }

    public FormatType getHttpContentType() {
        return httpContentType;
    }

    public void setHttpContentType(FormatType httpContentType) {
        this.httpContentType = httpContentType;
    }

    public byte[] getHttpContent() {
        return httpContent;
    }

    /**
     * Only the content, encoding and format are stored here; the request's headers stay as they
     * were. The SDK's own request also sets the Content-Type, Content-Length and Content-MD5
     * headers from the content, and removes or zeroes them when the content is null.
     */
    public void setHttpContent(byte[] content, String encoding, FormatType format) {
        this.httpContent = content;
        this.encoding = encoding;
        this.httpContentType = format;
    }

    public String getHttpContentString() {
        return httpContent == null ? null
                : new String(httpContent, encoding == null ? Charset.defaultCharset() : Charset.forName(encoding));
    }

    public Integer getSysConnectTimeout() {
        return connectTimeout;
    }

    public void setSysConnectTimeout(Integer connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public Integer getSysReadTimeout() {
        return readTimeout;
    }

    public void setSysReadTimeout(Integer readTimeout) {
        this.readTimeout = readTimeout;
    }

    public Map<String, String> getSysQueryParameters() {
        return queryParameters;
    }

    public Map<String, String> getSysBodyParameters() {
        return bodyParameters;
    }

    public Map<String, String> getSysHeaders() {
        return headers;
    }

    public void putQueryParameter(String name, Object value) {
        put(queryParameters, name, value);
    }

    public void putBodyParameter(String name, Object value) {
        put(bodyParameters, name, value);
    }

    public void putHeaderParameter(String name, String value) {
        put(headers, name, value);
    }

    protected static void put(Map<String, String> map, String name, Object value) {
        if (name != null && value != null) {
            map.put(name, String.valueOf(value));
        }
    }
}
