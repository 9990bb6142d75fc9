package com.tordenix.intellij.runner.edas.serviceExam.dubbo;

import com.tordenix.intellij.model.edas.EdasDubboInterfaceModel;
import com.tordenix.intellij.model.edas.EdasDubboMethodModel;
import com.tordenix.intellij.runner.edas.serviceExam.ServiceTestRpcContext;

/** One Dubbo test call, as read from the dialog. */
public class ServiceTestDubboContext extends ServiceTestRpcContext<EdasDubboInterfaceModel, EdasDubboMethodModel> {
}
