/*
 * Exposes the compile, upload and retransform sequence as static functions that Java code can call
 * through @JvmStatic. hotReloadFile checks the event's file, starts an asynchronous compile of it
 * and, in the promise callback, calls scpAndRetransform. That method finds the compiled class in
 * the module output paths, uploads it over HotReloadSession.connection and reads the retransform
 * reply. The Boolean result of hotReloadFile is true once the promise has been chained, and false
 * when there is no file or starting the compile throws. Success inside the callback refreshes the
 * retransform history, records a statistic and shows an info balloon.
 */
package com.tordenix.intellij.project.hotreload

import com.tordenix.commons.log.ILog
import com.tordenix.intellij.core.EventTypeEnum
import com.tordenix.intellij.project.hotreload.model.HotReloadSession
import com.tordenix.intellij.service.NotificationService
import com.tordenix.intellij.util.PluginUtils
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.compiler.CompilerPaths
import com.intellij.openapi.module.ModuleManager
import com.intellij.psi.PsiJavaFile
import com.intellij.task.ProjectTaskManager
import java.nio.file.Paths
import kotlin.jvm.JvmStatic

object HotReloadService {

    @JvmStatic
    fun hotReloadFile(e: AnActionEvent): Boolean {
        if (e.getData(CommonDataKeys.PSI_FILE) !is PsiJavaFile) {
            NotificationService.getInstance(e.getRequiredData(CommonDataKeys.PROJECT)).balloonError("热部署", "目前 Hot Reload 只支持 Java 文件！")
        }
        val f: PsiJavaFile? = e.getData(CommonDataKeys.PSI_FILE) as PsiJavaFile?
        if (f == null) {
            NotificationService.getInstance(e.getRequiredData(CommonDataKeys.PROJECT)).balloonError("热部署", "目标文件不存在，编译失败！")
            // Of the three pre-checks, only a missing file returns early.
            return false
        }
        val project = f?.project
        if (project == null) {
            NotificationService.getInstance(e.getRequiredData(CommonDataKeys.PROJECT)).balloonError("热部署", "当前项目为空，编译失败！")
        }
        val projectTaskManager = ProjectTaskManager.getInstance(project)
        try {
            // The callback runs after the build completes, and scpAndRetransform is called after
            // the error balloon, if any; hasErrors() becomes the value of the chained promise.
            projectTaskManager.compile(f!!.virtualFile).then { result ->
                // 编译
                if (result.hasErrors()) {
                    NotificationService.getInstance(e.getRequiredData(CommonDataKeys.PROJECT)).balloonError("热部署", "编译失败，请检查源文件！")
                }
                try {
                    if (scpAndRetransform(e)){
                        // success
                        HotReloadSession.freshRetransformHistory()
                        PluginUtils.stat(EventTypeEnum.HOT_RELOAD_RELOAD)
                        NotificationService.getInstance(e.getRequiredData(CommonDataKeys.PROJECT)).balloonInfo("热部署成功","目标主机和进程信息："+HotReloadSession.settings?.host+":"+HotReloadSession.targetProcessInfo)
                    }
                }catch (x:Exception){
                    // Exceptions are printed and rethrown inside the callback, so they surface
                    // through the promise and not through the outer catch below.
                    x.printStackTrace()
                    throw x
                }
                result.hasErrors()
            }
        } catch (exception: Exception) {

            // Only exceptions raised while starting the compile land here.
            NotificationService.getInstance(e.getRequiredData(CommonDataKeys.PROJECT)).balloonError("热部署", "编译失败，请检查源文件！")
            return false
        }
        // true means the compile was requested, not that the class was reloaded.
        return true
    }

    @JvmStatic
    fun scpAndRetransform(e: AnActionEvent):Boolean{
        val f = e.getData(CommonDataKeys.PSI_FILE) as PsiJavaFile?
        val project = f?.project
        // For Bar.java in package org.demo this gives org.demo.Bar; the name must end in .java in
        // any case, or substring throws on the -1 index.
        val classNameWithoutPackage = f!!.name.substring(0,f.name.lowercase().lastIndexOf(".java"))
        val className:String = if(f.packageName.isEmpty()) classNameWithoutPackage else f.packageName+"."+classNameWithoutPackage
        val outputPaths = CompilerPaths.getOutputPaths(ModuleManager.getInstance(project!!).modules)
        for (outputPath in outputPaths) {
            // org.demo.Bar under output path /out becomes /out/org/demo/Bar.class.
            val newClassFile = Paths.get("$outputPath/"+className.replace('.', '/') + ".class").toFile()
            if(newClassFile.exists()){
                //修改的文件
                //创建远程目录
                safeExec(HotReloadSession.connection, "mkdir -p " + "/" + "tmp/hot-reload/class/", project)
                try {
                    // Any earlier copy is removed first, and a failure such as a missing file is
                    // ignored so the upload still runs.
                    HotReloadSession.connection.execute("rm /tmp/hot-reload/class/" + newClassFile.name)
                } catch (ex: Exception) {
                }

                try {
                    // An upload failure only clears the connected flag, and retransform is still
                    // attempted.
                    HotReloadSession.connection.upload(newClassFile.absolutePath, "/tmp/hot-reload/class/", ILog.LOG4J)
                } catch (ex: Exception) {
                    HotReloadSession.isConnected = false
                }
                val ret = retransform(newClassFile.name)
                // A null reply moves on to the next output path.
                ret ?: continue
                // Specific signature messages are checked before the generic "error" text, and a
                // reply matching no branch falls through to the next output path.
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
                        NotificationService.getInstance(project).balloonError("热部署失败", "目标主机和进程信息："+HotReloadSession.settings?.host+":"+HotReloadSession.targetProcessInfo)
                        return false

                    }
                    ret.contains("retransformClasses")->{
                        return true
                    }
                }
            }

        }
        // false when no output path held the class file or no reply contained a recognized
        // message.
        return false
    }
}
