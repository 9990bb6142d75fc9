package com.tordenix.commons.function;

/**
 * Tells trigger types apart.
 */
public final class TriggerService {
    private TriggerService() {
    }

    public static boolean isHTTPTrigger(String triggerType) {
        return "http".equalsIgnoreCase(triggerType);
    }
}
