package com.tordenix.intellij.model.edas;

/**
 * The status of an EDAS change order or of one of its steps, by the value the API reports.
 */
public enum EdasDeployStatus {
    SUCCESS(2), FAIL(3), ABORT(6), EXCEPTION(10), UNKNOWN(-1);

    private final int val;

    EdasDeployStatus(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }

    /**
     * UNKNOWN for a value that is none of the above, or none at all.
     */
    public static EdasDeployStatus getByVal(Integer val) {
        for (EdasDeployStatus status : values()) {
            if (val != null && status.val == val) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
