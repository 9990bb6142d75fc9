// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.fc.model;

public class VpcConfig {

    private String securityGroupId;
    private String[] vSwitchIds;
    private String vpcId;

    public String getSecurityGroupId() {
        return securityGroupId;
    }

    public String[] getVSwitchIds() {
        return vSwitchIds;
    }

    public String getVpcId() {
        return vpcId;
    }
}
