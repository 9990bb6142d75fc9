// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.fc.response;

public class InvokeFunctionResponse {

    private byte[] content;
    private String logResult;

    public void setContent(byte[] content) {
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }

    public String getLogResult() {
        return logResult;
    }
}
