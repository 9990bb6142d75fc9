/*
 * Carries an endpoint address and optional proxy settings as getters and setters over volatile
 * fields, so a value written by one thread is seen by reads in others.
 */
package com.tordenix.intellij.model.edas.config;

public class EndpointModel {

    private volatile String edasEndpoint;
    private volatile boolean useProxy;
    private volatile ProxyType proxyType;
    private volatile String proxyHost;
    /**
     * Boxed, so it stays null until set; unboxing null into an int would throw.
     */
    private volatile Integer proxyPort;

    /**
     * Its only constant is HTTP, and toString returns its display label rather than the constant
     * name.
     */
    public enum ProxyType{
        HTTP("HTTP代理");
        private String name;
        ProxyType(String name) {
            this.name = name;
        }
        @Override
        public String toString() {
            return name;
        }

    }


    public String getEdasEndpoint() {
        return edasEndpoint;
    }

    public void setEdasEndpoint(String edasEndpoint) {
        this.edasEndpoint = edasEndpoint;
    }

    public boolean isUseProxy() {
        return useProxy;
    }

    public ProxyType getProxyType() {
        return proxyType;
    }

    public void setProxyType(ProxyType proxyType) {
        this.proxyType = proxyType;
    }

    public void setUseProxy(boolean useProxy) {
        this.useProxy = useProxy;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public Integer getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(Integer proxyPort) {
        this.proxyPort = proxyPort;
    }
}
