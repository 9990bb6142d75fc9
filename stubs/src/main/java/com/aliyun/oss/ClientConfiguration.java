// Stand-in for the object storage SDK (com.aliyun.oss): only the members this project calls; does no cloud work.
package com.aliyun.oss;

/** Connection settings of a client, kept as given. */
public class ClientConfiguration {

    private String proxyHost;
    private int proxyPort = -1;
    private boolean supportCname = true;

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public void setSupportCname(boolean supportCname) {
        this.supportCname = supportCname;
    }
}
