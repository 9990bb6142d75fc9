// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.hint;

/** The editor's hints (tooltips over code); the stand-in host shows none, so there is none to clean up. */
public class HintManagerImpl {
    private static final HintManagerImpl INSTANCE = new HintManagerImpl();

    public static HintManagerImpl getInstanceImpl() {
        return INSTANCE;
    }

    public void cleanup() {
    }
}
