package com.tordenix.intellij.exception;

/**
 * A failure of the service connect tunnel, with a code telling what the gateway refused.
 */
public class EdasServiceConnectException extends Exception {
    /**
     * The gateway's SSH server does not allow port forwarding.
     */
    public static final int PORT_FORWARD_NOT_ENABLE = 1;
    /**
     * The gateway refused the user's credentials.
     */
    public static final int WRONG_IDENTIFICATION = 2;

    private final int code;

    public EdasServiceConnectException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
