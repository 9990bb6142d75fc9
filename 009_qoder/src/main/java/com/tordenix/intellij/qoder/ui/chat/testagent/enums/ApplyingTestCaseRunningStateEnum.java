/*
 * Outcome of running an applied test case: passed, failed, or failed to compile.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.enums;

public enum ApplyingTestCaseRunningStateEnum {

    PASS, FAILED, COMPILE_ERROR;

}
