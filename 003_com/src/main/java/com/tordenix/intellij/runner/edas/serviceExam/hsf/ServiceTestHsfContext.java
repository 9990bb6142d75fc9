package com.tordenix.intellij.runner.edas.serviceExam.hsf;

import com.tordenix.intellij.model.edas.EdasHsfInterfaceModel;
import com.tordenix.intellij.model.edas.EdasHsfMethodModel;
import com.tordenix.intellij.runner.edas.serviceExam.ServiceTestRpcContext;

/** One HSF test call, as read from the dialog. */
public class ServiceTestHsfContext extends ServiceTestRpcContext<EdasHsfInterfaceModel, EdasHsfMethodModel> {
}
