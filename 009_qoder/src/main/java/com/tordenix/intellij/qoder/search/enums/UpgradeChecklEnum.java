/*
 * Upgrade-check policies with short labels and a lookup by label.
 */
package com.tordenix.intellij.qoder.search.enums;

public enum UpgradeChecklEnum {
    AUTO_INSTALL("auto"),
    /**
     * 手动模式
     */
    MANUAL_INSTALL("manual"),
    /**
     * 禁止检查
     */
    FORBID_CHECK("forbid");

    String label;

    UpgradeChecklEnum(String label){
        this.label = label;
    }

    public String getLabel(){
        return this.label;
    }

    /**
     * Exact, case-sensitive match on label: "forbid" gives FORBID_CHECK, while an unknown label or
     * null gives null.
     */
    public static UpgradeChecklEnum getLevelEnum(String label) {
        UpgradeChecklEnum[] values = UpgradeChecklEnum.values();//获取所有枚举类
        for (UpgradeChecklEnum m : values) {
            if (m.label.equals(label)) {
                return m;
            }
        }
        return null;
    }
}
