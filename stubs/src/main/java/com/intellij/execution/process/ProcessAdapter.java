// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.process;

public abstract class ProcessAdapter implements ProcessListener {
}
