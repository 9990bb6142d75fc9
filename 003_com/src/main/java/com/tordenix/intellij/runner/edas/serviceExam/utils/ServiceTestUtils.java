/*
 * Helpers for the API test feature: a null-safe string compare, a tracing link built around a call
 * time, error and info dialogs posted to the UI thread, and a lookup of an application's provider
 * instances. The lookup makes two calls through one shared API service: it finds the application's
 * service, then lists that service's providers as IP and port pairs.
 */
package com.tordenix.intellij.runner.edas.serviceExam.utils;

import com.tordenix.intellij.model.edas.EdasAppInstanceModel;
import com.tordenix.intellij.runner.edas.serviceExam.ServiceType;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.aliyuncs.edas.model.v20170801.GetServiceListPageResponse;
import com.aliyuncs.edas.model.v20170801.GetServiceProvidersPageResponse;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.ui.Messages;

import java.util.ArrayList;
import java.util.List;

public class ServiceTestUtils {

    public static final String TITLE = "API调试";
    /**
     * One service instance shared by every static call in this class.
     */
    private  static EdasApiService edasApiService = new EdasApiService();

    /**
     * True when both are null or equal; a null a with a non-null b gives false instead of
     * throwing.
     */
    public static boolean equals(String a,String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * 链路跟踪地址
     * @param regionId
     * @param appId
     * @param traceId
     * @param createTime
     * @return
     */
    public static String getTracingLink(String regionId,String appId,String traceId,long createTime) {

        // The link covers ten minutes either side of the call time in milliseconds, e.g.
        // createTime 1,000,000 gives start 400,000 and end 1,600,000.
        long start = createTime - 10 * 60 * 1000L;
        long end = createTime + 10 * 60 * 1000L;
        String beforeUrl = "https://arms.console.aliyun.com//apm";
        String afterUrl = "iframeMode=edas&pid=%s&regionId=%s#/callChain/%s/%d/%d/%s";
        String url = beforeUrl + "?" + afterUrl;
        // Placeholders fill in order: appId as pid, regionId, traceId, start, end, then traceId
        // again.
        String finalUrl = String.format(url, appId, regionId, traceId, start, end, traceId);
        return finalUrl;
    }

    /**
     * 错误弹框提示
     * @param title
     * @param msg
     */
    public static void alertError(String title, String msg) {
        // Posting through invokeLater lets any thread call this; ModalityState.any() lets the
        // dialog appear even while a modal dialog is open.
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                Messages.showErrorDialog(msg, title);
            }
        }, ModalityState.any());
    }

    /**
     * 弹框提示
     * @param title
     * @param msg
     */
    public static void alertInfo(String title, String msg) {
        // Posts the same way as alertError, but shows an info dialog.
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                Messages.showInfoMessage(msg, title);
            }
        }, ModalityState.any());
    }

    /**
     * 获取应用下面实例IP列表
     * @param regionId
     * @param namespaceId
     * @param appId
     * @param serviceType
     * @return
     * @throws Exception
     */
    public static List<EdasAppInstanceModel> getAppInstance(String regionId, String namespaceId, String appId, ServiceType serviceType) throws Exception {
        List<EdasAppInstanceModel> instanceModels = new ArrayList<>();

        // 先查询服务名称
        GetServiceListPageResponse serviceListPageResponse =
                edasApiService.getServiceListPage(regionId, namespaceId, serviceType.name(),
                        "app", appId, 1, 5);
        // A null code counts as success; only an explicit non-200 code throws.
        if(serviceListPageResponse.getCode() != null && serviceListPageResponse.getCode().intValue() != 200) {
            throw new Exception("查询服务失败: " + serviceListPageResponse.getMessage());
        }

        // No data or no content means no service, so an empty list is returned rather than an
        // error.
        if (serviceListPageResponse.getData() == null ||
                serviceListPageResponse.getData().getContent() == null) {
            return instanceModels;
        }
        int size = serviceListPageResponse.getData().getContent().size();
        if (size == 0) {
            return instanceModels;
        }
        // Only the first page of up to five services is read, and its last entry is used.
        GetServiceListPageResponse.Data.MseServiceResponse serviceResponse = serviceListPageResponse.getData().getContent().get(size-1);
        String serviceName = serviceResponse.getServiceName();
        String group = serviceResponse.getGroup();
        String version = serviceResponse.getVersion();
        // The found service's name, group and version narrow the provider query, which reads at
        // most 100 providers.
        GetServiceProvidersPageResponse providersPageResponse = edasApiService.getServiceProvidersPage(regionId, namespaceId, serviceType.name(), serviceName, group, version, appId, 1, 100);
        if (providersPageResponse == null || providersPageResponse.getData() == null ||
                providersPageResponse.getData().getContent() == null) {
            return instanceModels;
        }
        // Each provider becomes one model holding only its IP and port.
        for (GetServiceProvidersPageResponse.Data.Provider provider : providersPageResponse.getData().getContent()) {
            EdasAppInstanceModel instanceModel = new EdasAppInstanceModel();
            instanceModel.setIp(provider.getIp());
            instanceModel.setPort(provider.getPort());
            instanceModels.add(instanceModel);
        }

        return instanceModels;
    }
}
