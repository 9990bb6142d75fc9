// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.fc.model;

/**
 * No member here sets these fields; the SDK fills them from the service's answer.
 */
public class ServiceMetadata {

    private String createdTime;
    private String description;
    private Boolean internetAccess;
    private String lastModifiedTime;
    private LogConfig logConfig;
    private NasConfig nasConfig;
    private String role;
    private String serviceName;
    private VpcConfig vpcConfig;

    public String getCreatedTime() {
        return createdTime;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getInternetAccess() {
        return internetAccess;
    }

    public String getLastModifiedTime() {
        return lastModifiedTime;
    }

    public LogConfig getLogConfig() {
        return logConfig;
    }

    public NasConfig getNasConfig() {
        return nasConfig;
    }

    public String getRole() {
        return role;
    }

    public String getServiceName() {
        return serviceName;
    }

    public VpcConfig getVpcConfig() {
        return vpcConfig;
    }
}
