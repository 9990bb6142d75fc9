/*
 * Pairs a one-line result with a list of tip lines for showing connection diagnostics. A model is
 * filled either by EdasEtransExecResultModel.transform() or by the static factory for a failed
 * etrans download.
 */
package com.tordenix.intellij.model.edas;

import com.tordenix.intellij.service.edas.registry.cloud.EtransManager;

import java.util.ArrayList;
import java.util.List;

public class EdasServiceConnectDebugTipsModel {

    private String result;

    private List<String> tips;

    /**
     * Builds three fixed Chinese tips, the second filled in through String.format with the
     * download URL and local path taken from EtransManager.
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

    /**
     * Leaves tips null, so the caller must call setTips before adding to getTips(), as transform()
     * does.
     */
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
