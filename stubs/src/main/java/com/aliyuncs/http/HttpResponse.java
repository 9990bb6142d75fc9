// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.http;

import java.nio.charset.Charset;

/** A raw HTTP answer: status and body. */
public class HttpResponse {

    private int status;
    private byte[] httpContent;
    private String encoding;
    private FormatType httpContentType;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return status >= 200 && status < 300;
    }

    public byte[] getHttpContent() {
        return httpContent;
    }

    public void setHttpContent(byte[] content, String encoding, FormatType format) {
        this.httpContent = content;
        this.encoding = encoding;
        this.httpContentType = format;
    }

    public FormatType getHttpContentType() {
        return httpContentType;
    }

    public String getHttpContentString() {
        return httpContent == null ? null
                : new String(httpContent, encoding == null ? Charset.defaultCharset() : Charset.forName(encoding));
    }
}
