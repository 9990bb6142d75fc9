// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.RunProfile;

/** Registered as javaProgramPatcher: may change the parameters of a Java program before it starts. */
public abstract class JavaProgramPatcher {
    public abstract void patchJavaParameters(Executor executor, RunProfile configuration, JavaParameters javaParameters);
}
