/*
 * Local record of one review group the user keeps.
 */
package com.alibaba.tala.codeup.model.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 本地保存的评审组: key 与校验用的 serialId
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class WorkGroupSetting {

    private String key;

    private String serialId;

    /**
     * 是否为默认组
     */
    private boolean isDefault;

    /**
     * Leaves isDefault false; TalaForCodeupApplicationSetting.addWorkGroupSetting decides it when
     * the group is added.
     */
    public WorkGroupSetting(String key, String serialId) {
        this.key = key;
        this.serialId = serialId;
    }
}
