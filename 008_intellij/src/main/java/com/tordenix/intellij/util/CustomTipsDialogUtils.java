/*
 * Each static helper builds and shows a CustomTipsDialog, which carries a Chinese hint, a help
 * link and the link's text, all inside a task deferred through ExecutionUtils.invokeLater.
 */
package com.tordenix.intellij.util;

import com.tordenix.intellij.ui.CustomTipsDialog;

public class CustomTipsDialogUtils {

    /**
     * Windows 默认 shell 异常提示窗口
     */
    public static void defaultShellException() {
        // The hint says the Windows server may not have PowerShell set as its default command
        // shell.
        ExecutionUtils.invokeLater(() -> {
            String url = "https://help.aliyun.com/document_detail/110246.html";
            String text = "默认Shell设置引导";
            CustomTipsDialog customTipsDialog =
                    new CustomTipsDialog("当前 Windows 服务器可能并未将 PowerShell 设置为默认命令执行器，"
                            + "请参考这里设置", url, text);
            customTipsDialog.show();
        });
    }

    /**
     * 连接拒绝异常提示窗口
     */
    public static void connectionRefusedException() {
        // Uses the same help link as defaultShellException. The hint suggests installing OpenSSH
        // on Windows and opening its port, 22 by default.
        ExecutionUtils.invokeLater(() -> {
            String url = "https://help.aliyun.com/document_detail/110246.html";
            String text = "OpenSSH安装引导";
            CustomTipsDialog customTipsDialog =
                    new CustomTipsDialog("连接拒绝，如果是Windows系统，请安装OpenSSH，并开放对应端口（默认22）", url, text);
            customTipsDialog.show();
        });
    }

    /**
     * 创建小程序云应用提示
     */
    public static void miniProgramCreateTips() {
        ExecutionUtils.invokeLater(() -> {
            String title = "Tips";
            String url = "https://mp.console.aliyun.com/cloudAppList";
            String text = "小程序云应用创建引导";
            // Only this helper passes an explicit "Tips" title, using the four-argument
            // constructor. The other two pass only message, link and link text.
            CustomTipsDialog tips = new CustomTipsDialog(title,
                    "当前AK/SK对应的阿里云账号无对应的小程序云应用，请先登陆创建，或修改为已创建小程序云应用的AK/SK",
                    url, text);
            tips.show();
        });
    }
}
