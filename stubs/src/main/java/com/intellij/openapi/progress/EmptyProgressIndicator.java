// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.progress;

public class EmptyProgressIndicator extends com.intellij.openapi.progress.util.ProgressIndicatorBase {
}
