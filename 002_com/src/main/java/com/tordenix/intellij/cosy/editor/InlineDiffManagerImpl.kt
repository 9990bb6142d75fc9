/*
 * Manages diff tabs that compare working-space files of a snapshot, choosing which file to show,
 * reopening or closing diff editors and tracking them in shared companion state. Public
 * showMultipleDiff loads the snapshot's files, keeps the ones whose status is not an end state,
 * and passes them to a private overload. That overload picks a file by target id, by previous/next
 * order, or falls back to the first one. Files in an end state open as plain editors through
 * commonOpenFile. Other files reach showSingleDiff on the Swing thread, which reuses or replaces
 * open diff editors, builds a DiffEditableTab from server content and records it in
 * diffEditableTabMap, which closeEditor and closeAllEditor later clear.
 */
package com.tordenix.intellij.cosy.editor

import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileStatusEnum
import com.tordenix.intellij.qoder.common.BuildFeature
import com.tordenix.intellij.qoder.common.CosyConfig
import com.tordenix.intellij.qoder.core.Cosy
import com.tordenix.intellij.qoder.core.lsp.model.model.UpdateWorkingSpaceFileContentRequest
import com.tordenix.intellij.qoder.core.lsp.model.model.WorkingSpaceFileInfo
import com.tordenix.intellij.qoder.core.lsp.model.model.WorkingSpaceFileParams
import com.tordenix.intellij.qoder.service.impl.SnapshotServiceImpl
import com.tordenix.intellij.cosy.ui.search.generate.DiffEditableTab
import com.tordenix.intellij.qoder.util.DocumentUtils
import com.tordenix.intellij.qoder.util.FileUtil
import com.tordenix.intellij.qoder.util.ThreadUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import javax.swing.SwingUtilities
import com.tordenix.intellij.qoder.editor.FileDiffItemRequest
import com.tordenix.intellij.qoder.editor.InlineDiffManager

class InlineDiffManagerImpl : InlineDiffManager {

    companion object {
        private val log: Logger = Logger.getInstance(InlineDiffManagerImpl::class.java)
        /**
         * Keyed by working-space file id and shared by every instance through the companion
         * object; tabs for the "DEFAULT_DIFF_TAB_SNAPSHOT_ID" snapshot are never stored here.
         */
        var diffEditableTabMap: ConcurrentMap<String, DiffEditableTab> = ConcurrentHashMap()
        val snapshotService: SnapshotServiceImpl = SnapshotServiceImpl()
        /**
         * Snapshot whose diff tabs were opened most recently; showNewDiff skips snapshots equal to
         * it so the same snapshot does not reopen its tabs.
         */
        var newTabSnapshotId: String? = null
        /**
         * True for in-progress, cancelled and failed states, so a diff is shown in rendering mode
         * for them; null or any other state returns false.
         */
        fun isRendering(state: AIDevFileStatusEnum?): Boolean {
            return listOf(
                AIDevFileStatusEnum.APPLYING,
                AIDevFileStatusEnum.GENERATING,
                AIDevFileStatusEnum.APPLYING_CANCELLED,
                AIDevFileStatusEnum.GENERATING_CANCELLED,
                AIDevFileStatusEnum.APPLYING_FAILED,
                AIDevFileStatusEnum.GENERATING_FAILED,
                AIDevFileStatusEnum.APPLYING_CHECK_FAILED
            ).contains(state)
        }
    }


    override fun showMultipleDiff(
        project: Project,
        snapshotId: String,
        currentFileId: String?,
        targetFileId: String?,
        isPrevious: Boolean,
        readOnly: Boolean?,
        showTipWhenEmpty: Boolean
    ) {
        // Both branches leave newTabSnapshotId equal to snapshotId once this line runs.
        if (newTabSnapshotId == null || snapshotId != newTabSnapshotId) {
            newTabSnapshotId = snapshotId
        }
        // 查询所有文件
        val workingSpaceFileInfoList: List<WorkingSpaceFileInfo> =
            if (snapshotId == "DEFAULT_DIFF_TAB_SNAPSHOT_ID") ArrayList() else snapshotService.listWorkingSpaceFilesBySnapshot(
                project, snapshotId
            ) ?: ArrayList()

        // 已完成的文件不参与diff查看
        val diffItemList = workingSpaceFileInfoList
            .filter { e ->
                return@filter !AIDevFileStatusEnum.valueOf(e.status).isEndState
            }
            .map { e ->
                return@map FileDiffItemRequest(
                    snapshotId,
                    FileUtil.getFileName(e.fileId),
                    e.fileId,
                    e.id,
                    AIDevFileStatusEnum.getById(e.status),
                    null,
                    readOnly,
                    e.diffInfo?.add,
                    e.diffInfo?.addChars
                )
            }

        showMultipleDiff(
            project,
            currentFileId,
            targetFileId,
            isPrevious,
            readOnly,
            diffItemList,
            workingSpaceFileInfoList,
            showTipWhenEmpty
        )
    }

    /**
     * Decision order: with no pending files, open the target as a plain file; with one, show it
     * unless it is already in an end state; with several, use the target id, otherwise step from
     * the current file, otherwise show the first.
     */
    private fun showMultipleDiff(
        project: Project,
        currentFileId: String?,
        targetFileId: String?,
        isPrevious: Boolean,
        readOnly: Boolean?,
        diffItemList: List<FileDiffItemRequest>,
        workingSpaceFileInfoList: List<WorkingSpaceFileInfo>,
        showTipWhenEmpty: Boolean
    ) {
        // 需要显示文件为空
        if (diffItemList.isEmpty()) {
            // An empty diff list with no target id does nothing, so showTipWhenEmpty has no effect
            // on this path.
            if (targetFileId != null) {
                val workingSpaceFile = workingSpaceFileInfoList.firstOrNull {
                    it.id == targetFileId
                }
                if (workingSpaceFile != null) {
                    commonOpenFile(project, workingSpaceFile.fileId, workingSpaceFile.id)
                }
            }
        } else {
            // 只有一个文件，且该文件diff也结束
            if (diffItemList.size == 1) {
                // Only this request's state, path and id are read here; showDiff builds its own
                // request again.
                val request = FileDiffItemRequest(
                    diffItemList[0].snapshotId,
                    diffItemList[0].fileName,
                    diffItemList[0].filePath,
                    diffItemList[0].id,
                    diffItemList[0].state,
                    diffItemList,
                    addedLines = diffItemList[0].addedLines
                )
                if (request.state?.isEndState == true) {
                    commonOpenFile(project, request.filePath, request.id)
                    return
                }
                showDiff(project, 0, diffItemList)
            } else {
                // 目标文件
                if (targetFileId != null) {
                    // 目标文件已经diff结束
                    val targetFileIdIndex = diffItemList.indexOfFirst { it.id == targetFileId }
                    // A target that is missing from diffItemList has usually been filtered out as
                    // finished, so it is looked up in the full list and opened as an ordinary
                    // file.
                    if (targetFileIdIndex < 0) {
                        val workingSpaceFile = workingSpaceFileInfoList.firstOrNull {
                            it.id == targetFileId
                        }
                        if (workingSpaceFile != null) {
                            commonOpenFile(project, workingSpaceFile.fileId, workingSpaceFile.id)
                        } else {
                            log.warn("can not find target file: ${targetFileId}")
                        }
                        return
                    }
                    showDiff(
                        project,
                        targetFileIdIndex,
                        diffItemList
                    )
                } else {
                    // 当前文件
                    // 上一个或者下一个文件
                    if (currentFileId != null) {
                        // The position comes from the full working-space list rather than
                        // diffItemList, so stepping follows the snapshot's file order even over
                        // finished files.
                        val currentFileIdIndex = workingSpaceFileInfoList.indexOfFirst { it.id == currentFileId }
                        if (currentFileIdIndex < 0) {
                            log.warn("can not find target file: ${currentFileId}")
                            return
                        }
                        // Example: files [A done, B, C done, D] with current B; going next checks
                        // C (not pending) and then D, which becomes the target. Going previous
                        // checks only A, which is not pending, so the value stays null.
                        var targetFileId1: String? = null
                        if (isPrevious) {
                            for (i in (currentFileIdIndex - 1) downTo 0) {
                                if (diffItemList.any { it.id == workingSpaceFileInfoList[i].id }) {
                                    targetFileId1 = workingSpaceFileInfoList[i].id
                                    break
                                }
                            }
                        } else {
                            for (i in (currentFileIdIndex + 1) until workingSpaceFileInfoList.size) {
                                if (diffItemList.any { it.id == workingSpaceFileInfoList[i].id }) {
                                    targetFileId1 = workingSpaceFileInfoList[i].id
                                    break
                                }
                            }
                        }
                        // The recursive call clears currentFileId, so it ends in either the target
                        // branch or the first-item fallback. A null target, as in the
                        // previous-from-B example, shows item 0, which here is B itself.
                        showMultipleDiff(
                            project,
                            null,
                            targetFileId1,
                            isPrevious,
                            readOnly,
                            diffItemList,
                            workingSpaceFileInfoList,
                            showTipWhenEmpty
                        )
                    } else {
                        val targetFileIdIndex = 0
                        showDiff(
                            project,
                            targetFileIdIndex,
                            diffItemList
                        )
                    }
                }
            }
        }
    }

    /**
     * The index comes from indexOfFirst or is 0, so the negative check covers a lookup that found
     * nothing.
     */
    private fun showDiff(
        project: Project,
        targetFileIdIndex: Int,
        diffItemList: List<FileDiffItemRequest>
    ) {
        // 未找到目标文件
        if (targetFileIdIndex < 0) {
            log.warn("can not find target file: $targetFileIdIndex")
            return
        }

        // The whole diffItemList goes into the request, so the tab holds every pending file of the
        // snapshot and not just the one shown.
        val request = FileDiffItemRequest(
            diffItemList[targetFileIdIndex].snapshotId,
            diffItemList[targetFileIdIndex].fileName,
            diffItemList[targetFileIdIndex].filePath,
            diffItemList[targetFileIdIndex].id,
            diffItemList[targetFileIdIndex].state,
            diffItemList,
            addedLines = diffItemList[targetFileIdIndex].addedLines,
            addedChars = diffItemList[targetFileIdIndex].addedChars
        )

        if (request.state?.isEndState == true) {
            commonOpenFile(project, request.filePath, request.id)
            return
        }

        // Deferred to the Swing event thread because showSingleDiff creates editor UI.
        SwingUtilities.invokeLater {
            showSingleDiff(project, request)
        }
    }


    /**
     * Only one group of diff editors is kept: default-tab editors are compared only with
     * default-tab editors, and snapshot editors only with snapshot editors.
     */
    override fun showSingleDiff(
        project: Project,
        request: FileDiffItemRequest
    ) { //target file id
        val id = request.id
        val isRendering = isRendering(request.state)
        val fileEditorManager = FileEditorManager.getInstance(project)
        val openFiles = fileEditorManager.getOpenFiles()
        var hasOpen = false
        // Sentinel requests look only at editors tagged with the sentinel snapshot; any other
        // request looks at every editor tagged with a real snapshot id.
        val virtualFiles = if ("DEFAULT_DIFF_TAB_SNAPSHOT_ID" == request.snapshotId) {
            openFiles.filter { oneFile ->
                oneFile.getUserData(DiffEditableTab.KEY_EDITOR_DIFF_SNAPSHOT_ID) == "DEFAULT_DIFF_TAB_SNAPSHOT_ID"
            }
        } else {
            openFiles.filter { oneFile ->
                val editorDiffSnapshotId = oneFile.getUserData(DiffEditableTab.KEY_EDITOR_DIFF_SNAPSHOT_ID) as? String
                editorDiffSnapshotId != null && editorDiffSnapshotId != "DEFAULT_DIFF_TAB_SNAPSHOT_ID"
            }
        }
        virtualFiles.forEach { oneFile ->
            if (oneFile.getUserData(DiffEditableTab.KEY_EDITOR_DIFF_FILE_ID) == request.id) {
                // An existing editor for this file is reused only if it is a default tab or still
                // tracked in the map; an untracked one has its whole snapshot closed so a fresh
                // tab is built below.
                if ("DEFAULT_DIFF_TAB_SNAPSHOT_ID" == request.snapshotId || diffEditableTabMap.containsKey(id)) {
                    ApplicationManager.getApplication().invokeLaterOnWriteThread {
                        fileEditorManager.openTextEditor(OpenFileDescriptor(project, oneFile), true)
                    }
                    hasOpen = true
                } else {
                    closeEditor(project, null, request.snapshotId, true)
                }
            } else {
                // Editors showing a different file are closed by their own snapshot id, which also
                // closes their sibling tabs and syncs their content.
                closeEditor(
                    project,
                    null,
                    oneFile.getUserData(DiffEditableTab.KEY_EDITOR_DIFF_SNAPSHOT_ID) as? String,
                    true
                )
            }
        }

        if (hasOpen) {
            return
        }
        // The language service is required from here on; checkCosy is called with true before the
        // content fetch.
        if (!Cosy.checkCosy(project, true)) return
        val cosyLanguageService = Cosy.getLanguageService(project)!!
        // Before content is the last stable version and target content is the full version of the
        // working-space file, each fetched with a 10000L timeout argument.
        val beforeContent = cosyLanguageService.getLastStableContent(
            WorkingSpaceFileParams(id), 10000L
        ).content
        val targetContent = cosyLanguageService.getFullContent(
            WorkingSpaceFileParams(id), 10000L
        ).content
        val diffEditableTab = DiffEditableTab(
            project, request, beforeContent, targetContent
        )
        diffEditableTab.showDiff(isRendering)
        // Only real snapshot tabs are tracked, so later reuse and closing for sentinel tabs rely
        // on editor user data alone.
        if ("DEFAULT_DIFF_TAB_SNAPSHOT_ID" != request.snapshotId) {
            diffEditableTabMap[id] = diffEditableTab
        }
    }

    private fun commonOpenFile(
        project: Project,
        filePath: String,
        fileId: String
    ) {
        // Tracking is dropped before the checks, so the entry is removed even when the file cannot
        // be opened.
        diffEditableTabMap.remove(fileId)
        val file = File(filePath)
        if (file.exists() && file.isFile()) {
            // refreshAndFindFileByPath makes the virtual file system see files that were just
            // written to disk.
            val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(filePath)
            if (virtualFile == null) {
                log.debug("Failed to get VirtualFile for path: $filePath")
                return
            }
            ApplicationManager.getApplication().invokeLaterOnWriteThread {
                FileEditorManager.getInstance(project).openFile(virtualFile, true)
            }
        } else {
            log.debug("File does not exist or is not a file: $filePath")
        }
    }

    /**
     * Content is returned only when the file is tracked and an editor tagged with its id is open.
     * The text comes from the filtered after-document, with line separators converted by
     * DocumentUtils.convertSeparator between "\n" and the separator detected in the before file;
     * otherwise the result is "".
     */
    override fun getFileContent(project: Project, id: String): String {
        val fileEditorManager = FileEditorManager.getInstance(project)
        val openFiles = fileEditorManager.openFiles
        val virtualFile = openFiles.firstOrNull { it.getUserData(DiffEditableTab.KEY_EDITOR_DIFF_FILE_ID) == id }
        if (diffEditableTabMap.containsKey(id) && virtualFile != null) {
            return DocumentUtils.convertSeparator(
                diffEditableTabMap[id]?.filteredAfterFile?.let {
                    FileUtil.getDocument(it)
                }!!.text, "\n",
                diffEditableTabMap[id]?.beforeFile!!.detectedLineSeparator
            )!!
        }
        return ""
    }

    /**
     * 返回是否还有其他相关的diff tab打开
     */
    override fun closeEditor(
        project: Project,
        fileId: String?,
        snapShotId: String?,
        syncContent: Boolean
    ): Boolean {
        val fileEditorManager = FileEditorManager.getInstance(project)
        val openFiles = fileEditorManager.openFiles
        var isCurrentFile: Boolean = false
        // A file id takes priority over a snapshot id; passing neither closes nothing.
        val virtualFiles = if (fileId != null) {
            isCurrentFile = true
            openFiles.filter {
                it.getUserData(DiffEditableTab.KEY_EDITOR_DIFF_FILE_ID) == fileId
            }
        } else if (snapShotId != null) {
            openFiles.filter {
                it.getUserData(DiffEditableTab.KEY_EDITOR_DIFF_SNAPSHOT_ID) == snapShotId
            }
        } else {
            emptyList()
        }
        // Example: a file id matching one tab gives false, because that tab is the one being
        // closed; a snapshot matching one tab gives true; two or more matches give true either
        // way; no match gives false.
        val fileTabExist = (virtualFiles.isNotEmpty() && virtualFiles.size > 1) ||
                (virtualFiles.size == 1 && !isCurrentFile)
        virtualFiles.forEach { oneVirtualFile ->
            try {
                // When closing by snapshot, each editor's own file id and snapshot id are read
                // from its user data.
                val realFile = fileId ?: oneVirtualFile.getUserData(DiffEditableTab.KEY_EDITOR_DIFF_FILE_ID) as? String
                val realSnapshotId =
                    snapShotId ?: oneVirtualFile.getUserData(DiffEditableTab.KEY_EDITOR_DIFF_SNAPSHOT_ID) as? String
                // Syncing and closing run later on the write thread, and the tab map is updated
                // outside that deferred block.
                ApplicationManager.getApplication().invokeLaterOnWriteThread {
                    if (Cosy.checkCosy(project, false)
                        && syncContent
                        && (realFile != null)
                        && "DEFAULT_DIFF_TAB_SNAPSHOT_ID" != realSnapshotId
                    ) {
                        val diffEditableTab = diffEditableTabMap[realFile]
                        // Syncing happens only with the VPC feature on, and on a background thread
                        // so the file read and the server call stay off the write thread.
                        if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.key, false)) {
                            ThreadUtil.execute {
                                // 用户关闭tab时，把最终状态的文件内容给到服务端tab内容
                                val fileCurrentContent = oneVirtualFile.contentsToByteArray().toString(Charsets.UTF_8)
                                if (diffEditableTab != null) {
                                    // A tracked tab skips the update when the content still equals
                                    // what the server sent; without a tracked tab the content is
                                    // always sent.
                                    if (diffEditableTab.targetContent != fileCurrentContent) {
                                        Cosy.getLanguageService(project)!!.updateContent(
                                            UpdateWorkingSpaceFileContentRequest(
                                                realFile, fileCurrentContent, null
                                            ), 10000L
                                        )
                                    }
                                } else {
                                    Cosy.getLanguageService(project)!!.updateContent(
                                        UpdateWorkingSpaceFileContentRequest(
                                            realFile, fileCurrentContent, null
                                        ), 10000L
                                    )
                                }

                            }
                        }
                        if (diffEditableTab != null) {
                            diffEditableTab.clear()
                        }
                    }
                    FileEditorManager.getInstance(project).closeFile(oneVirtualFile)
                }
                // Sentinel tabs are never put into the map, so only real snapshot entries are
                // removed.
                if (realFile != null && "DEFAULT_DIFF_TAB_SNAPSHOT_ID" != realSnapshotId) {
                    diffEditableTabMap.remove(realFile)
                }
            } catch (e: Exception) {
                log.warn("InlineDiffManagerImpl closeEditor error ", e)
            }
        }
        return fileTabExist
    }


    /**
     * Closes every editor whose file id is tracked in the map and every default-tab editor, then
     * clears all tracked tabs.
     */
    override fun closeAllEditor(project: Project) {
        // keys is a live view of the map; it is only read during the filter below, before the map
        // is cleared.
        val mapFileIds = diffEditableTabMap.keys
        val fileEditorManager = FileEditorManager.getInstance(project)
        val openFiles = fileEditorManager.openFiles
        val virtualFiles = openFiles.filter { oneFile ->
            (oneFile.getUserData(DiffEditableTab.KEY_EDITOR_DIFF_FILE_ID) != null &&
                    mapFileIds.contains(oneFile.getUserData(DiffEditableTab.KEY_EDITOR_DIFF_FILE_ID)))
                    || oneFile.getUserData(DiffEditableTab.KEY_EDITOR_DIFF_SNAPSHOT_ID) == "DEFAULT_DIFF_TAB_SNAPSHOT_ID"
        }
        // Tabs are cleared at once while the editor closes are deferred to the write thread.
        diffEditableTabMap.values.forEach { tab -> tab.clear() }
        virtualFiles.forEach { oneVirtualFile ->
            try {
                ApplicationManager.getApplication().invokeLaterOnWriteThread {
                    FileEditorManager.getInstance(project).closeFile(oneVirtualFile)
                }
            } catch (e: Exception) {
                log.warn("InlineDiffManagerImpl close all editor error ", e)
            }
        }
        diffEditableTabMap.clear()
    }

    /**
     * Called when a file's status changes. It decides whether the change should open or refresh a
     * diff tab, and leaves the current view alone when its snapshot is already shown.
     */
    override fun showNewDiff(
        project: Project,
        snapshotId: String,
        id: String,
        filePath: String, status: AIDevFileStatusEnum?
    ) {
        val fileEditorManager = FileEditorManager.getInstance(project)
        val openFiles = fileEditorManager.openFiles

        if (status != null) {
            // Finds a real-snapshot editor for the same path and snapshot whose rendering flag is
            // stored as the string "true".
            val currentRenderingFile = openFiles.filter { oneFile ->
                oneFile.getUserData(DiffEditableTab.KEY_EDITOR_DIFF_SNAPSHOT_ID) != "DEFAULT_DIFF_TAB_SNAPSHOT_ID"
                        && oneFile.getUserData(DiffEditableTab.KEY_EDITOR_DIFF_FILE_PATH) == filePath
                        && oneFile.getUserData(DiffEditableTab.KEY_EDITOR_DIFF_SNAPSHOT_ID) == snapshotId
                        && oneFile.getUserData(DiffEditableTab.KEY_EDITOR_DIFF_IS_RENDERING) == "true"
            }.firstOrNull()

            // When a file being rendered becomes APPLIED, its rendering tab is replaced by a
            // regular diff of the snapshot, targeting this file.
            val showAppliedDiff = currentRenderingFile != null && status == AIDevFileStatusEnum.APPLIED
            if (showAppliedDiff) {
                val instance = FileEditorManager.getInstance(project)
                instance.closeFile(currentRenderingFile!!)
                newTabSnapshotId = snapshotId
                showMultipleDiff(project, snapshotId, null, id, false, false)
                return
            }
        }
        // A snapshot that already opened tabs is not reopened on every status change.
        if (newTabSnapshotId != null && snapshotId == newTabSnapshotId) return
        // 对应的filePath是否已经打开
        val sameFilePathFile = openFiles.filter {
            it.getUserData(DiffEditableTab.KEY_EDITOR_DIFF_SNAPSHOT_ID) != "DEFAULT_DIFF_TAB_SNAPSHOT_ID"
                    && it.getUserData(DiffEditableTab.KEY_EDITOR_DIFF_FILE_PATH) == filePath
                    && it.getUserData(DiffEditableTab.KEY_EDITOR_DIFF_SNAPSHOT_ID) != snapshotId
        }.firstOrNull()
        // Any tab tagged with both a file id and a real snapshot id counts as another diff tab
        // that is open.
        val openOtherFiles = openFiles.filter {
            it.getUserData(DiffEditableTab.KEY_EDITOR_DIFF_SNAPSHOT_ID) != "DEFAULT_DIFF_TAB_SNAPSHOT_ID"
                    && it.getUserData(DiffEditableTab.KEY_EDITOR_DIFF_FILE_ID) != null
                    && it.getUserData(DiffEditableTab.KEY_EDITOR_DIFF_SNAPSHOT_ID) != null
        }.firstOrNull()

        // 没有其他diff tab页打开，或者出现跨snapshot,文件路径相同的情况下，打开新的tab
        if (sameFilePathFile != null || openOtherFiles == null) {
            newTabSnapshotId = snapshotId
            showMultipleDiff(project, snapshotId, null, id, false, false)
        }
    }

    override fun dispose() {}
}
