// Stand-in for the IDE's debugger (com.intellij.xdebugger): only the members this project calls.
package com.intellij.xdebugger.evaluation;

/** Whether an evaluated text is one expression or a code fragment. */
public enum EvaluationMode {
    EXPRESSION, CODE_FRAGMENT
}
