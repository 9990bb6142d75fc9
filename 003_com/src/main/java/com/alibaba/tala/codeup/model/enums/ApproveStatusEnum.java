/*
 * Approval states keyed by a lowercase name, with getByName mapping a string back to a constant.
 */
package com.alibaba.tala.codeup.model.enums;

public enum ApproveStatusEnum {
    APPROVED("approved"),
    NO_ACCESS("no_access"),
    READY_APPROVE("ready_approve"),
    METHOD_NOT_ALLOW("method_not_allow");

    /**
     * Replaces the name on the shared constant, which changes what getByName matches for every
     * later caller.
     */
    public void setName(String name) {
        this.name = name;
    }

    private String name;

    ApproveStatusEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Case-insensitive match against the first three names; anything else, including null or an
     * unknown string, yields METHOD_NOT_ALLOW. For example "Approved" gives APPROVED and "foo"
     * gives METHOD_NOT_ALLOW.
     */
    public static ApproveStatusEnum getByName(String name) {
        if (APPROVED.getName().equalsIgnoreCase(name)) {
            return APPROVED;
        } else if (NO_ACCESS.getName().equalsIgnoreCase(name)) {
            return NO_ACCESS;
        } else if (READY_APPROVE.getName().equalsIgnoreCase(name)) {
            return READY_APPROVE;
        } else {
            return METHOD_NOT_ALLOW;
        }
    }
}
