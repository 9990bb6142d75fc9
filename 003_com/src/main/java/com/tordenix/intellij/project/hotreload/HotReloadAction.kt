/*
 * Provides an IDE action that either connects to a target process or, once connected, compiles the
 * current Java file and pushes the resulting class to the remote host for retransformation.
 * actionPerformed branches on the shared HotReloadSession.isConnected flag: when disconnected it
 * opens ChooseTargetDialog, and when connected it hands off to doCompile. doCompile starts an
 * asynchronous compile and, in the promise callback, calls doScpAndRetransform. That method finds
 * the compiled class in the module output paths, uploads it over HotReloadSession.connection and
 * reads the text returned by retransform. Success refreshes the session's retransform history and
 * records a statistic, and update keeps the menu text in step with the same connection flag.
 */
package com.tordenix.intellij.project.hotreload

import com.tordenix.commons.log.ILog
import com.tordenix.intellij.action.BaseAction
import com.tordenix.intellij.core.EventTypeEnum
import com.tordenix.intellij.project.hotreload.model.HotReloadSession
import com.tordenix.intellij.project.hotreload.ui.ChooseTargetDialog
import com.tordenix.intellij.service.NotificationService
import com.tordenix.intellij.util.PluginUtils
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.compiler.CompilerPaths
import com.intellij.openapi.module.ModuleManager
import com.intellij.psi.PsiJavaFile
import com.intellij.task.ProjectTaskManager
import java.awt.Color
import java.nio.file.Paths
import jiconfont.icons.font_awesome.FontAwesome
import jiconfont.swing.IconFontSwing

class HotReloadAction : BaseAction() {

    override fun actionPerformed(e: AnActionEvent) {
        val hotReloadState = HotReloadSession.isConnected
        when (hotReloadState) {
            false -> {
                val dialog = ChooseTargetDialog(e.getRequiredData(CommonDataKeys.PROJECT), e)
                dialog.show()
            }
            true -> {
                // When isArthasClose() returns false, the connected flag is cleared and nothing is
                // compiled, so the next invocation takes the dialog path instead.
                if (!isArthasClose()) {
                    HotReloadSession.isConnected = false
                    return
                }
                doCompile(e)
            }
        }
    }

    private fun doCompile(e: AnActionEvent) {

        HotReloadSession.hotReloadWindow?.run {
            val hotReloadWindow = this
            // The connect button is disabled and loses its icon while the compile and upload run;
            // it gets its enabled state and chain-broken icon back only in the callback's
            // error-free branch.
            hotReloadWindow.connectButton.isEnabled = false
            hotReloadWindow.connectButton.icon = null
        }

        if (e.getData(CommonDataKeys.PSI_FILE) !is PsiJavaFile) {
            NotificationService.getInstance(e.getRequiredData(CommonDataKeys.PROJECT)).balloonError("热部署", "目前 Hot Reload 只支持 Java 文件！")
        }
        val f = e.getData(CommonDataKeys.PSI_FILE) as PsiJavaFile?
        f ?: NotificationService.getInstance(e.getRequiredData(CommonDataKeys.PROJECT)).balloonError("热部署", "目标文件不存在，编译失败！")
        val project = f?.project
        project ?: NotificationService.getInstance(e.getRequiredData(CommonDataKeys.PROJECT)).balloonError("热部署", "当前项目为空，编译失败！")
        val projectTaskManager = ProjectTaskManager.getInstance(project)
        try {
            // compile returns a promise whose callback runs after the build finishes, so this try
            // only catches exceptions raised while starting the compile; the callback's
            // hasErrors() value becomes the value of the chained promise.
            projectTaskManager.compile(f!!.virtualFile).then { result ->
                // 编译
                if (result.hasErrors()) {
                    NotificationService.getInstance(e.getRequiredData(CommonDataKeys.PROJECT)).balloonError("热部署", "编译失败，请检查源文件！")
                } else {
                    try {
                        // Exceptions from the upload or retransform step end the session through
                        // disConnect and do not leave the callback.
                        if (doScpAndRetransform(e)) {
                            // success
                            HotReloadSession.freshRetransformHistory()
                            PluginUtils.stat(EventTypeEnum.HOT_RELOAD_RELOAD)
                            NotificationService.getInstance(e.getRequiredData(CommonDataKeys.PROJECT)).balloonInfo("热部署成功", "目标主机和进程信息：" + HotReloadSession.settings?.host + ":" + HotReloadSession.targetProcessInfo)
                        }
                    }catch (ex:Exception){
                        HotReloadSession.disConnect()
                        ex.printStackTrace()
                    }
                    HotReloadSession.hotReloadWindow?.run {
                        val hotReloadWindow = this
                        hotReloadWindow.connectButton.isEnabled = true
                        hotReloadWindow.connectButton.icon = IconFontSwing.buildIcon(FontAwesome.CHAIN_BROKEN, 16.0f, Color(174, 175, 175))
                    }
                }
                result.hasErrors()
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            NotificationService.getInstance(e.getRequiredData(CommonDataKeys.PROJECT)).balloonError("热部署", "编译失败，请检查源文件！")
        }
    }

    private fun doScpAndRetransform(e: AnActionEvent): Boolean {
        // The file name must end in .java in any letter case, otherwise lastIndexOf returns -1 and
        // substring throws.
        val f = e.getData(CommonDataKeys.PSI_FILE) as PsiJavaFile?
        val project = f?.project
        val classNameWithoutPackage = f!!.name.substring(0, f.name.lowercase().lastIndexOf(".java"))
        // For Foo.java in package com.acme the class name is com.acme.Foo, and in the default
        // package it is just Foo; only the class named after the file is looked up.
        val className: String = if (f.packageName.isEmpty()) classNameWithoutPackage else f.packageName + "." + classNameWithoutPackage
        // Every module's output paths are scanned in order, and the first directory whose class
        // file draws a recognized retransform reply decides the result.
        val outputPaths = CompilerPaths.getOutputPaths(ModuleManager.getInstance(project!!).modules)
        for (outputPath in outputPaths) {
            // com.acme.Foo under output path /out/prod becomes /out/prod/com/acme/Foo.class.
            val newClassFile = Paths.get("$outputPath/" + className.replace('.', '/') + ".class").toFile()
            if (newClassFile.exists()) {
                //修改的文件
                //创建远程目录
                safeExec(HotReloadSession.connection, "mkdir -p " + "/" + "tmp/hot-reload/class/", project)
                try {
                    // Any earlier copy on the remote side is removed first; a failure here, such
                    // as no earlier copy existing, is swallowed so the upload still runs.
                    HotReloadSession.connection.execute("rm /tmp/hot-reload/class/" + newClassFile.name)
                } catch (ex: Exception) {
                }
                try {
                    // An upload failure clears the connected flag, but execution still goes on to
                    // retransform.
                    HotReloadSession.connection.upload(newClassFile.absolutePath, "/tmp/hot-reload/class/", ILog.LOG4J)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    HotReloadSession.isConnected = false
                }
                val ret = retransform(newClassFile.name)
                println(ret)
                // A null reply moves on to the next output path.
                ret ?: continue
                // The method-signature messages are tested before the generic "error" match, so a
                // reply containing both gets the specific notification; a reply matching no branch
                // falls through to the next output path.
                when {
                    ret.contains("class redefinition failed: attempted to add a method") -> {
                        //arthas 热部署错误
                        PluginUtils.stat(EventTypeEnum.HOT_RELOAD_RELOAD_RULE_ERROR)
                        NotificationService.getInstance(project).balloonError("热部署失败", "热部署不可以改变或添加方法签名")
                        return false
                    }
                    ret.contains("attempted to delete a method") -> {
                        //不可以删除方法
                        PluginUtils.stat(EventTypeEnum.HOT_RELOAD_RELOAD_RULE_ERROR)
                        NotificationService.getInstance(project).balloonError("热部署失败", "热部署不可以删除方法签名")
                        return false
                    }
                    ret.contains("error") -> {
                        //未知错误
                        PluginUtils.stat(EventTypeEnum.HOT_RELOAD_RELOAD_UNKNOW_ERROR)
                        NotificationService.getInstance(project).balloonError("热部署失败", "目标主机和进程信息：" + HotReloadSession.settings?.host + ":" + HotReloadSession.targetProcessInfo)
                        return false

                    }
                    ret.contains("retransformClasses") -> {
                        return true
                    }
                }
            }
        }
        // Reached when no output path held the class file or no reply contained a recognized
        // message.
        return false
    }

    /**
     * Keeps the action's text in step with the connection flag that actionPerformed branches on.
     */
    override fun update(e: AnActionEvent) {
        val hotReloadState = HotReloadSession.isConnected
        when (hotReloadState) {
            false -> {
                e.presentation.text = "热部署-连接目标进程"
            }
            true -> {
                e.presentation.text = "热部署"
            }
        }
    }
}
