/*
 * Carries one stack from the ListStacks answer; RosService.listStacksInstance creates it through
 * OpenApiClient.GSON, the only way besides setStackStatus that these fields get values.
 */
package com.tordenix.commons.ros;

/**
 * A resource stack as the orchestration service lists it.
 */
public class RosStack {
    private String stackId;
    private String stackName;
    private String regionId;
    private String stackStatus;
    private String stackStatusReason;
    /**
     * Times stay as the text the API returns.
     */
    private String createTime;
    private String updateTime;
    /**
     * Wrapper types stay null when the answer leaves the member out, rather than defaulting to
     * false or 0.
     */
    private Boolean disableRollback;
    private Integer timeoutInMinutes;

    public String getStackId() {
        return stackId;
    }

    public String getStackName() {
        return stackName;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getStackStatus() {
        return stackStatus;
    }

    public void setStackStatus(String stackStatus) {
        this.stackStatus = stackStatus;
    }

    public String getStackStatusReason() {
        return stackStatusReason;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public Boolean getDisableRollback() {
        return disableRollback;
    }

    public Integer getTimeoutInMinutes() {
        return timeoutInMinutes;
    }
}
