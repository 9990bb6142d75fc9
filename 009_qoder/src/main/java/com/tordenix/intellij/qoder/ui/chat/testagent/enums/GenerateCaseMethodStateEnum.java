/*
 * States of generating one test case method. isFinished holds only for FINISH, while isFinalState
 * also accepts CANCELED. isRunning covers the four active phases GENERATING, COMPILING, FIXING and
 * RUNNING, and leaves out NEED_CONFIRM and PENDING.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.enums;

public enum GenerateCaseMethodStateEnum {

    NEED_CONFIRM, PENDING, GENERATING, COMPILING, FIXING, RUNNING, FINISH, CANCELED;

    public Boolean isFinished() {
        return this == FINISH;
    }

    public Boolean isFinalState() {
        return this == FINISH || this == CANCELED;
    }

    public Boolean isWaiting() {
        return this == PENDING;
    }

    public Boolean isRunning() {
        return this == GENERATING || this == RUNNING || this == FIXING || this == COMPILING;
    }

    public Boolean isNeedConfirm() {
        return this == NEED_CONFIRM;
    }

    public Boolean isCanceled() {
        return this == CANCELED;
    }

}
