// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs;

import com.aliyuncs.http.HttpResponse;

/** The answer to a {@link CommonRequest}: its body as a string, its status and the raw response. */
public class CommonResponse extends AcsResponse {

    private String data;
    private int httpStatus;
    private HttpResponse httpResponse;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    public HttpResponse getHttpResponse() {
        return httpResponse;
    }

    public void setHttpResponse(HttpResponse httpResponse) {
        this.httpResponse = httpResponse;
    }
}
