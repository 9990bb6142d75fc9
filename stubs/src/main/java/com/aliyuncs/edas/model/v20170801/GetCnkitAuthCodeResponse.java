// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;

public class GetCnkitAuthCodeResponse extends AcsResponse {

    private String authCode;
    private Integer code;
    private String message;

    public String getAuthCode() {
        return authCode;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
