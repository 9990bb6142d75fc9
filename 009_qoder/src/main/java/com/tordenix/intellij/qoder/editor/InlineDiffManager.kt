/*
 * Declares the diff-editor service, which opens single-file or multi-diff views for a snapshot,
 * reads file content by id, and closes one or all diff editors of a project. Callers reach the
 * implementation through getInstance, and because it extends Disposable it is released when its
 * parent disposable is disposed.
 */
package com.tordenix.intellij.qoder.editor

import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileStatusEnum
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project

interface InlineDiffManager : Disposable {
    fun showSingleDiff(project: Project, request: FileDiffItemRequest)

    /**
     * 打开单文件多diff窗口
     */
    fun showMultipleDiff(
        project: Project,
        snapshotId: String,
        currentFileId: String?,
        targetFileId: String?,
        isPrevious: Boolean,
        readOnly: Boolean?,
        showTipWhenEmpty: Boolean = true,
    )

    /**
     * 获取文件内容
     */
    fun getFileContent(project: Project, id: String): String

    /**
     * 渲染多文件列表窗口，入口
     */
    fun showNewDiff(
        project: Project,
        snapshotId: String,
        id: String,
        filePath: String,
        status: AIDevFileStatusEnum?
    )


    /**
     * 关闭 Diff 编辑器
     * @param project 项目
     * @param fileId 文件ID
     * @param snapShotId 快照ID
     * @return true 成功关闭，false 失败
     */
    fun closeEditor(project: Project, fileId: String?, snapShotId: String?, syncContent: Boolean = false): Boolean

    fun closeAllEditor(project: Project)

    companion object {
        // Looks up the implementation registered as an application-level service, so an
        // application instance must already exist when this is called.
        fun getInstance(): InlineDiffManager {
            return ApplicationManager.getApplication().getService(InlineDiffManager::class.java)
        }
    }
}
