package com.tordenix.commons.cloudapp.model;

/**
 * The states of a cloud app environment, and which actions each allows.
 */
public enum EnvStatus {
    RUNNING, STOPPED, DEPLOYING, RESTARTING, STOPPING, FAILED;

    private static boolean is(String status, EnvStatus... allowed) {
        for (EnvStatus s : allowed) {
            if (s.name().equalsIgnoreCase(status)) {
                return true;
            }
        }
        return false;
    }

    /** A deploy can start unless the environment is busy deploying, restarting or stopping. */
    public static boolean checkCanDeployStatus(String status) {
        return !is(status, DEPLOYING, RESTARTING, STOPPING);
    }

    public static boolean checkCanRestartStatus(String status) {
        return is(status, RUNNING, STOPPED, FAILED);
    }

    public static boolean checkCanStopStatus(String status) {
        return is(status, RUNNING, FAILED);
    }
}
