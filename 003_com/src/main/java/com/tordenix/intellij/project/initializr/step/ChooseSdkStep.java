package com.tordenix.intellij.project.initializr.step;

/** The initializr wizard's first page: the JDKs found on this machine (see the Dubbo wizard's). */
public class ChooseSdkStep extends com.tordenix.intellij.project.dubbo.ui.ChooseSdkStep {
    public ChooseSdkStep() {
        super(null);
    }
}
