// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.fc.model;

public class TriggerMetadata {

    private String triggerType;

    public String getTriggerType() {
        return triggerType;
    }
}
