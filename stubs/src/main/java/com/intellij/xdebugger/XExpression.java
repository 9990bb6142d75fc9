// Stand-in for the IDE's debugger (com.intellij.xdebugger): only the members this project calls.
package com.intellij.xdebugger;

import com.intellij.lang.Language;
import com.intellij.xdebugger.evaluation.EvaluationMode;

/** An expression typed into a debugger field, with its language. */
public interface XExpression {
    String getExpression();

    Language getLanguage();

    String getCustomInfo();

    EvaluationMode getMode();
}
