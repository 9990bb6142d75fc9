/*
 * Carries a diagnostic result message together with a list of tip lines. An instance is built
 * either directly or through one of two static factories, each of which fills both fields for a
 * known failure. Each factory call returns a new instance with its own fresh tip list.
 */
package com.tordenix.intellij.model.edas;

import com.tordenix.intellij.service.edas.registry.cloud.EtransManager;

import java.util.ArrayList;
import java.util.List;

public class EdasServiceConnectDebugTipsModel {
    private String result;
    private List<String> tips;

    /**
     * The two tips are hosts-file lines that map the given hostname to the IPv4 and IPv6 loopback
     * addresses, padded so the names line up.
     */
    public static EdasServiceConnectDebugTipsModel generateMacLocalAddressError(String hostname) {
        EdasServiceConnectDebugTipsModel model = new EdasServiceConnectDebugTipsModel();
        model.setResult("您的本机域名解析较慢（获取时长超过1s）。如您为MacOS用户，请添加如下解析到/etc/hosts文件中：");
        List<String> tips = new ArrayList<>();
        tips.add("127.0.0.1  " + hostname);
        tips.add("::1        " + hostname);
        model.setTips(tips);
        return model;
    }

    /**
     * The second tip embeds the download location and local path that EtransManager reports at the
     * time of the call, so the text follows that class's current values.
     */
    public static EdasServiceConnectDebugTipsModel generateEtransDownloadError() {
        EdasServiceConnectDebugTipsModel model = new EdasServiceConnectDebugTipsModel();
        model.setResult("etrans通道下载初始化失败。");
        List<String> tips = new ArrayList<>();
        tips.add("* etrans通道用于跟跳板机建立连接，请确保其已被下载并能正常运行；");
        tips.add(String.format("* 您可手动下载通道（%s），将其放置于%s，并确保能正常运行；", EtransManager.getDownloadUrl(), EtransManager.getEtransPath()));
        tips.add("* 可手动执行etrans -h命令检查是否能运行");

        model.setTips(tips);
        return model;
    }

    public EdasServiceConnectDebugTipsModel() {
    }

    public EdasServiceConnectDebugTipsModel(String result, List<String> tips) {
        this.result = result;
        this.tips = tips;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<String> getTips() {
        return tips;
    }

    public void setTips(List<String> tips) {
        this.tips = tips;
    }
}
