package com.tordenix.intellij.model.sae;

/**
 * The status of an SAE change order or of one of its pipelines, by the value the API reports.
 */
public enum SaeDeployStatus {
    SUCCESS(2), FAIL(3), ABORT(6), EXCEPTION(10), UNKNOWN(-1);

    private final int val;

    SaeDeployStatus(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }

    /**
     * UNKNOWN for a value that is none of the above, or none at all.
     */
    public static SaeDeployStatus getByVal(Integer val) {
        for (SaeDeployStatus status : values()) {
            if (val != null && status.val == val) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
