package com.tordenix.intellij.cosy.ui.search.generate

import com.alibaba.fastjson.JSON
import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileOptionEnum
import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileStatusEnum
import com.tordenix.intellij.qoder.common.BuildFeature
import com.tordenix.intellij.qoder.common.CosyConfig
import com.tordenix.intellij.qoder.core.Cosy
import com.tordenix.intellij.qoder.core.lsp.model.model.WorkingSpaceFileParams
import com.tordenix.intellij.qoder.core.lsp.model.model.WorkspaceFileSyncResult
import com.tordenix.intellij.qoder.core.lsp.model.params.WorkingSpaceFileOperateParams
import com.tordenix.intellij.qoder.editor.FileDiffItemRequest
import com.tordenix.intellij.qoder.editor.InlineDiffManager
import com.tordenix.intellij.cosy.ui.chat.AIDevFilePanel
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle
import com.tordenix.intellij.qoder.ui.search.topic.WorkspaceFileModifiedNotifier
import com.tordenix.intellij.qoder.util.ColorUtil
import com.tordenix.intellij.qoder.util.CosyKeymapUtil
import com.tordenix.intellij.qoder.util.DocumentUtils
import com.tordenix.intellij.qoder.util.FileUtil
import com.tordenix.intellij.qoder.util.Md5Util
import com.intellij.diff.DiffContentFactory
import com.intellij.diff.actions.impl.MutableDiffRequestChain
import com.intellij.diff.chains.DiffRequestChain
import com.intellij.diff.editor.ChainDiffVirtualFile
import com.intellij.ide.plugins.newui.ColorButton
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diff.DiffBundle
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.fileTypes.FileTypes
import com.intellij.openapi.fileTypes.UnknownFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.border.CustomLineBorder
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.panels.HorizontalLayout
import com.intellij.util.messages.MessageBusConnection
import com.plantuml.api.cheerpj.v1.DirectDraw
import icons.LingmaIcons
import java.awt.BorderLayout
import java.awt.Cursor
import java.awt.Dimension
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.io.File
import javax.swing.Box
import javax.swing.JButton
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.Timer
import javax.swing.UIManager
import org.apache.commons.lang3.StringUtils

/**
 * A helper class for managing diff-related operations and UI components in the IDE.
 *
 * @constructor Creates an instance of [DiffEditableTab] with the specified project, request, and content.
 * @param project The current IntelliJ project.
 * @param request The diff item request containing file information.
 * @param originContent The original content of the file before changes.
 * @param targetContent The modified content of the file after changes.
 */
class DiffEditableTab(project: Project, request: FileDiffItemRequest, originContent: String?, targetContent: String?) {

    companion object {
        private val log: Logger = Logger.getInstance(DiffEditableTab::class.java)

        val KEY_EDITOR_DIFF_FILE_ID = Key.create<String>("KEY_EDITOR_DIFF_FILE_ID")
        val KEY_EDITOR_DIFF_FILE_PATH = Key.create<String>("KEY_EDITOR_DIFF_FILE_PATH")
        val KEY_EDITOR_DIFF_SNAPSHOT_ID = Key.create<String>("KEY_EDITOR_DIFF_SNAPSHOT_ID")
        val KEY_EDITOR_DIFF_IS_RENDERING = Key.create<String>("KEY_EDITOR_DIFF_IS_RENDERING")
        const val DEFAULT_SNAPSHOT_ID = "DEFAULT_DIFF_TAB_SNAPSHOT_ID"
    }

    var project: Project
    var snapshotId: String
    var fileName: String? = null
    var fileId: String? = null
    var filePath: String? = null
    var fileType: FileType
    var originContent: String? = null
    var targetContent: String? = null
    var diffItemList: List<FileDiffItemRequest>? = emptyList()
    var operationBar: JPanel? = null
    var readOnly = false
    var localFileMd5: String? = null
    var fileModifiedNotification: JPanel

    var switchPanel: JPanel? = null
    var filteredAfterFile: VirtualFile? = null
    var filteredBeforeFile: VirtualFile? = null
    var beforeFile: VirtualFile? = null
    var afterFile: VirtualFile? = null
    var diffFile: ChainDiffVirtualFile? = null
    var addedLines: Int? = 0
    var addedChars: Int? = 0
    private var messageBusConnection: MessageBusConnection? = null

    init {
        this.project = project
        this.snapshotId = request.snapshotId
        this.fileName = request.fileName
        this.fileId = request.id
        this.filePath = request.filePath
        this.fileType = getFileType(request.filePath)
        this.originContent = originContent
        this.targetContent = targetContent
        this.diffItemList = request.diffItemList
        // Throws if the request carries no readOnly flag, so every request must set it.
        this.readOnly = request.readOnly!!
        this.fileModifiedNotification = getNotificationPanel()
        this.addedLines = request.addedLines
        this.addedChars = request.addedChars
    }

    /**
     * Displays the diff view for the current file.
     *
     * @param isRendering Whether the target content is still being rendered; the after side then is a read-only temporary file.
     */
    fun showDiff(isRendering: Boolean = false) {
        val diffContentFactory = DiffContentFactory.getInstance()
        // Save the current file content to disk before showing the diff.
        FileUtil.saveMemeryFileContentToDisk(project, filePath!!)
        // Find or create the original file for the diff.
        beforeFile = LocalFileSystem.getInstance().findFileByPath(filePath!!) ?: FileUtil.buildVirtualFile(fileName, fileType, "", true)
        // In VPC mode the checksum of the file as it is on disk when the tab opens is kept;
        // accept() compares against it to detect edits made while the tab was open.
        if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.key, false)) {
            localFileMd5 = Md5Util.encode(beforeFile!!.contentsToByteArray())
        }
        // The left side is the current disk content in VPC mode, otherwise the origin content
        // passed in; either way it is normalized to \n so it lines up with the normalized right
        // side.
        filteredBeforeFile = FileUtil.buildVirtualFile(
            fileName,
            fileType,
            DocumentUtils.convertSeparatorToSlashN(if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.key, false))
                String(beforeFile!!.contentsToByteArray())
            else originContent),
            true
        )

        // Prepare the contents for the before and after states of the diff.
        if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.key, false)) {
            // If VPC (Virtual Private Cloud) is enabled, create a temporary virtual file to record the target content.
            // This file is writable unless the tab is read-only.
            afterFile = FileUtil.buildVirtualFile(fileName, fileType, targetContent, !readOnly)
            // Normalize the line separators to \n.
            filteredAfterFile = FileUtil.buildVirtualFile(
                fileName,
                fileType,
                DocumentUtils.convertSeparatorToSlashN(String(afterFile!!.contentsToByteArray())),
                !readOnly
            )
        } else {
            // VPC is not enabled. Use the local file or a temporary virtual file
            // based on whether we are rendering in the editor or not.

            if (isRendering) {
                // If rendering directly to the editor, use a temporary virtual file.
                // Normalize the line separators to \n.
                filteredAfterFile = FileUtil.buildVirtualFile(
                    fileName,
                    fileType,
                    DocumentUtils.convertSeparatorToSlashN(targetContent),
                    false
                )
            } else {
                // If not rendering directly to the editor, use the local file.
                filteredAfterFile = findVirtualFile(filePath)
                // Returning here skips opening the editor and subscribing to file updates, so no
                // tab or listener exists for a file that is not on disk.
                if (filteredAfterFile == null) {
                    NotificationFactory.showWarnNotification(project, CosyBundle.message("show.diff.file.not.exist") + filePath)
                    return
                }
            }
        }

        // Create diff content for the before and after states.
        val beforeDiffContent = diffContentFactory.create(project, filteredBeforeFile!!)
        // In non-VPC, non-rendering mode this is the real local file, so edits in the right pane
        // go straight to the workspace file.
        val afterDiffContent = diffContentFactory.create(project, filteredAfterFile!!)

        // Create a diff request chain and a virtual file for the diff.
        val requestChain: DiffRequestChain = MutableDiffRequestChain(beforeDiffContent, afterDiffContent)
        // The snapshot, path, id and rendering flag are stored on the diff file so other code
        // holding only the editor's file can identify this tab.
        diffFile = ChainDiffVirtualFile(requestChain, fileName!!)
        diffFile!!.putUserData(KEY_EDITOR_DIFF_SNAPSHOT_ID, snapshotId)
        diffFile!!.putUserData(KEY_EDITOR_DIFF_FILE_PATH, filePath)
        diffFile!!.putUserData(KEY_EDITOR_DIFF_FILE_ID, fileId)
        diffFile!!.putUserData(KEY_EDITOR_DIFF_IS_RENDERING, isRendering.toString())
        // Open the diff in the editor.
        val editorManager = FileEditorManager.getInstance(project)
        // Opening the editor and changing Swing components must run on the UI thread, so this
        // happens after showDiff has returned.
        ApplicationManager.getApplication().invokeLater {
            val editors = editorManager.openFile(diffFile!!, true)
            val editor = editors.firstOrNull()
            // Add operation bar if it doesn't exist
            if (operationBar == null) {
                operationBar = JPanel().apply {
                    layout = BorderLayout()
                    // While the content is still being rendered the bar stays hidden;
                    // updateSendButtonByFileStatus shows it once a finished status arrives.
                    isVisible = !readOnly && !isRendering
                    add(fileModifiedNotification, BorderLayout.NORTH)
                    // The warning appears only in VPC mode and only when the file on disk no
                    // longer matches the origin content the diff was generated from.
                    fileModifiedNotification.isVisible = CosyConfig.getFeature(BuildFeature.VPC_ENABLED.key, false)
                        && String(beforeFile!!.contentsToByteArray()) != originContent
                    add(getBottomPanel(), BorderLayout.SOUTH)
                }
                operationBar?.let { bar ->
                    editor?.component?.add(bar, BorderLayout.SOUTH)
                }
            }
        }

        // One connection is kept per tab and is reused, so clear() can disconnect every
        // subscription at once; each showDiff call adds one more subscription to it.
        if (messageBusConnection == null) {
            messageBusConnection = project.messageBus.connect()
        }
        messageBusConnection!!.subscribe(WorkspaceFileModifiedNotifier.WORKSPACE_FILE_MODIFIED_NOTIFICATION, WorkspaceFileModifiedNotifier {
            // 更新状态和按钮
            ApplicationManager.getApplication().invokeLater {
                // Bus events may arrive on any thread; document and Swing updates are moved to the
                // UI thread.
                updateSendButtonByFileStatus(it)
            }
        })
    }

    /**
     * Disconnects the message bus connection if it exists.
     */
    fun clear() {
        try {
            // Disconnecting twice, or after the finished status already disconnected, must not
            // break closing the tab, so failures are only logged.
            messageBusConnection?.disconnect()
        } catch (e: Exception) {
            log.debug("DiffEditableTab clear error! ", e)
        }
    }

    /**
     * Finds a VirtualFile using the specified file path.
     *
     * @param filePath The path of the file.
     * @return The corresponding VirtualFile, or null if the file does not exist.
     */
    private fun findVirtualFile(filePath: String?): VirtualFile? {
        return if (filePath == null) null
        else run {
            val file = File(filePath)
            // A missing file yields null instead of a lookup, which lets showDiff warn the user
            // and stop.
            if (!file.exists()) {
                return null
            }
            return LocalFileSystem.getInstance().findFileByIoFile(file)
        }
    }

    /**
     * Creates a notification panel to inform the user about file changes.
     *
     * @return A JPanel containing the notification message and a button to hide the notification.
     */
    private fun getNotificationPanel(): JPanel {
        val notificationPanel = EditorNotificationPanel(ColorUtil.getWarningNotificationBackgroundColor()).apply {
            text(CosyBundle.message("inline.tab.diff.source.file.changed"))
            icon(LingmaIcons.CircleWarningYellowIcon)
            createActionLabel(DiffBundle.message("button.hide.notification")) {
                isVisible = false
            }.apply {
                toolTipText = DiffBundle.message("hide.this.notification")
            }
            setVisible(false)
        }
        return notificationPanel
    }

    /**
     * Determines the file type based on its path.
     *
     * @param filePath The path of the file.
     * @return The determined FileType.
     */
    private fun getFileType(filePath: String?): FileType {
        // Get the file extension from the provided file path.
        val ext = FileUtil.getPathExt(filePath)
        var fileType: FileType? = null
        // A blank extension or one the registry does not know falls back to plain text, so the
        // diff always has a usable file type.
        if (StringUtils.isNotBlank(ext)) {
            fileType = FileTypeRegistry.getInstance().getFileTypeByExtension(ext)
            if (fileType !is UnknownFileType) {
                return fileType
            }
        }
        return FileTypes.PLAIN_TEXT
    }

    /**
     * Updates the diff document and the operation bar based on the synced file status.
     *
     * @param newWorkspaceFileSync The result of the workspace file synchronization.
     */
    private fun updateSendButtonByFileStatus(newWorkspaceFileSync: WorkspaceFileSyncResult) {
        // Check if the synced file ID matches the current file ID.
        if (newWorkspaceFileSync.workingSpaceFile.id != fileId) {
            // The notifier broadcasts for every workspace file; events for other files are
            // ignored.
            return
        }

        // Get the document for the after file.
        val afterDocument = FileDocumentManager.getInstance().getDocument(filteredAfterFile!!) ?: return

        // Handle the status of the file and update the document accordingly.
        if (newWorkspaceFileSync.workingSpaceFile.status == AIDevFileStatusEnum.GENERATING.name) {
            // If the file is being generated (streaming), update the content.
            val newAfterContentString = DocumentUtils.convertSeparatorToSlashN(newWorkspaceFileSync.workingSpaceFile.content)

            // Get the document for the before file.
            val beforeDocument = FileDocumentManager.getInstance().getDocument(beforeFile!!) ?: return

            // Document changes need write access and a command, which also makes them a single
            // undoable step.
            WriteCommandAction.runWriteCommandAction(project) {
                if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.key, false)) {
                    // During the streaming generation, update the before file content.
                    // Create a new writable virtual file with the current text from the before document.
                    beforeFile = FileUtil.buildVirtualFile(fileName, fileType, beforeDocument.text, true)
                }
                // Between chunks the document stays read-only so the user cannot type into text
                // that is still being generated.
                afterDocument.setReadOnly(false) // Make the document writable to insert new content.
                // A streamed event carries only the next chunk and is appended; a non-streamed
                // event carries the whole text and replaces it.
                if (newWorkspaceFileSync.stream) {
                    afterDocument.insertString(afterDocument.textLength, newAfterContentString) // Insert new content if streaming.
                } else {
                    afterDocument.setText(newAfterContentString) // Set the entire content if not streaming.
                }
                afterDocument.setReadOnly(true) // Make the document read-only again.
            }
        } else if (newWorkspaceFileSync.workingSpaceFile.status == AIDevFileStatusEnum.APPLYING.name) {
            // If the file is being applied, update the content accordingly.
            val newAfterContentString = DocumentUtils.convertSeparatorToSlashN(newWorkspaceFileSync.workingSpaceFile.content)
            WriteCommandAction.runWriteCommandAction(project) {
                afterDocument.setReadOnly(false) // Make the document writable to insert new content.
                if (newWorkspaceFileSync.stream) {
                    afterDocument.insertString(afterDocument.textLength, newAfterContentString) // Insert new content if streaming.
                } else {
                    afterDocument.setText(newAfterContentString) // Set the entire content if not streaming.
                }
                afterDocument.setReadOnly(true) // Make the document read-only again.
            }
        } else {
            // If the file is finished, disconnect the message bus.
            messageBusConnection!!.disconnect()
            // The final steps need a logged-in service; if the check fails the bar stays hidden
            // and the document keeps its current state.
            if (!Cosy.checkCosy(project, triggerLogin = true)) {
                return
            }
            if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.key, false)) {
// If the file is finished, read its content again and re-render it.
                val content = Cosy.getLanguageService(project)!!.getFullContent(WorkingSpaceFileParams(fileId!!), 10000).content
                WriteCommandAction.runWriteCommandAction(project) {
                    afterDocument.setReadOnly(false) // Make the document writable to set the final content.
                    afterDocument.replaceString(0, afterDocument.textLength, DocumentUtils.convertSeparatorToSlashN(content)) // Set the final content.
                    // Left writable on purpose so the user can edit the result before accepting;
                    // getContent() sends those edits.
                    afterDocument.setReadOnly(false) // Keep the document editable.
                    operationBar?.isVisible = true
                }

            } else {
                afterDocument.setReadOnly(false) // Make the document editable.
                operationBar?.isVisible = true
            }
        }
    }

    /**
     * Creates a bottom panel for user actions like accept, reject, and navigate.
     *
     * @return A JPanel containing buttons and navigation controls.
     */
    private fun getBottomPanel(): JPanel {
        val inlineDiffMgr = InlineDiffManager.getInstance()
        //add Tips
        val previousShortcuts = getShortcuts("AcceptInlineDiffAction")
        val nextShortcuts = getShortcuts("RejectInlineDiffAction")

        val jPanel = JPanel().apply {
            border = null
            background = ColorUtil.getToolWindowBackgroundColor()
            preferredSize = Dimension(-1, 40)
            // Evaluates to -1 when the list is null or does not contain this file.
            val indexOfFirst = diffItemList?.indexOfFirst { item ->
                return@indexOfFirst item.id == fileId!!
            } ?: -1
            // For a list of 3 and index 0: no previous, next exists. For index -1 and size 3,
            // hasNextFile is true while hasPreviousFile is false.
            val hasPreviousFile = diffItemList != null && indexOfFirst > 0
            val hasNextFile = diffItemList != null && indexOfFirst < diffItemList!!.size - 1
            switchPanel = getSwitchPanel(hasPreviousFile, indexOfFirst, hasNextFile)
            add(switchPanel)
            add(Box.createHorizontalStrut(0))
            if (!readOnly) {
                // Shortcut texts are joined with no separator and placed in front of the label;
                // with no shortcut only the label shows.
                JButton("${nextShortcuts?.joinToString("") ?: ""}${CosyBundle.message("inline.tab.diff.action.reject")}").apply {
                    cursor = Cursor(Cursor.HAND_CURSOR)
                    addActionListener {
                        delayEnabled(this)
                        val params = WorkingSpaceFileOperateParams().apply {
                            id = fileId!!
                            opType = AIDevFileOptionEnum.REJECT.id
                        }
                        val result =
                            if (Cosy.checkCosy(project, triggerLogin = true)) {
                                Cosy.getLanguageService(project)!!.operateWorkingSpaceFile(
                                    params,
                                    10000
                                )
                            } else {
                                null
                            }

                        if (result != null && result.errorMessage.isBlank()) {
                            log.debug("Reject result: " + JSON.toJSONString(result))
                            // With no neighbour the current editor closes first and the list is
                            // reopened without a file id.
                            if (!hasNextFile && !hasPreviousFile) {
                                inlineDiffMgr.closeEditor(project, fileId, snapShotId = null)
                                inlineDiffMgr.showMultipleDiff(
                                    project, snapshotId,
                                    currentFileId = null,
                                    targetFileId = null,
                                    isPrevious = false,
                                    readOnly = readOnly, false
                                )
                                this@apply.isEnabled = true
                                return@addActionListener
                            }
                            // With a neighbour the next or previous diff is shown before this
                            // editor closes, using hasPreviousFile as the direction.
                            inlineDiffMgr.showMultipleDiff(
                                project,
                                snapshotId,
                                fileId,
                                targetFileId = null,
                                hasPreviousFile,
                                readOnly = readOnly,
                            )
                            inlineDiffMgr.closeEditor(project, fileId, snapShotId = null)
                            this@apply.isEnabled = true
                            return@addActionListener
                        }
                        log.debug("operation working space file error! params: " + params, result?.errorMessage)
                        NotificationFactory.showToast(
                            this@apply, MessageType.ERROR,
                            CosyBundle.message("inline.tab.diff.action.failed") + ": " + if (result?.errorMessage?.contains("workingSpaceFile is finished") == true) {
                                CosyBundle.message("inline.tab.diff.session.has.finished")
                            } else {
                                result?.errorMessage ?: ""
                            }
                        )
                        this@apply.isEnabled = true
                    }
                }.run { this@apply.add(this) }

                ColorButton().apply {
                    text = (previousShortcuts?.joinToString("") ?: "") +CosyBundle.message("inline.tab.diff.action.accept")
                    putClientProperty("JButton.backgroundColor", UIManager.getColor("Button.default.startBackground"))
                    putClientProperty("JButton.borderColor", UIManager.getColor("Button.default.startBorderColor"))
                    foreground = ColorUtil.getItemSelectionForeground()
                    cursor = Cursor(Cursor.HAND_CURSOR)
                    addActionListener {
                        delayEnabled(this)
                        if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.key, false)) {
                            // Save the memory file content to disk before comparing checksums.
                            FileUtil.saveMemeryFileContentToDisk(project, filePath!!)
                            val file = LocalFileSystem.getInstance().findFileByPath(filePath!!)
                            //判断是否有改动
                            if(file != null) {
                                val currentMd5 = Md5Util.encode(file.contentsToByteArray())
                                // The file on disk changed since the tab opened, so accepting
                                // requires the user's confirmation; cancelling does nothing.
                                if (currentMd5 != localFileMd5) {
                                    val isConfirmed = JOptionPane.showConfirmDialog(
                                        DirectDraw.frame,
                                        CosyBundle.message("inline.tab.diff.source.file.changed.after.tab.open"),
                                        CosyBundle.message("inline.tab.diff.source.file.changed.confirm"),
                                        JOptionPane.OK_CANCEL_OPTION,
                                        JOptionPane.QUESTION_MESSAGE
                                    )
                                    if (isConfirmed == JOptionPane.OK_OPTION) {
                                        accept(hasNextFile, hasPreviousFile, this@apply, filePath)
                                    }
                                }else {
                                    accept(hasNextFile, hasPreviousFile, this@apply, filePath)
                                }
                            }else {
                                accept(hasNextFile, hasPreviousFile, this@apply, filePath)
                            }

                        }else {
                            accept(hasNextFile, hasPreviousFile, this@apply, filePath)
                        }

                        // The button is re-enabled as soon as the handler ends, independent of the
                        // 3000 ms timer started by delayEnabled.
                        this@apply.isEnabled = true
                    }
                }.run { this@apply.add(this) }
            }
        }
        return jPanel
    }

    /**
     * Retrieves the keyboard shortcuts for a given action ID.
     *
     * @param actionId The ID of the action to retrieve shortcuts for.
     * @return An array of shortcut strings, or null if no shortcuts are found.
     */
    private fun getShortcuts(actionId: String): Array<String>? {
        // An empty shortcut list is turned into null so callers can fall back to no prefix.
        return CosyKeymapUtil.getShortcutTextList(actionId)?.takeIf { it.isNotEmpty() }?.toTypedArray()
    }

    /**
     * Creates a panel for switching between different diff items.
     *
     * @param hasPreviousFile Indicates if there is a previous file available.
     * @param indexOfFirst The index of the current diff item.
     * @param hasNextFile Indicates if there is a next file available.
     * @return A JPanel containing navigation buttons and a label showing the current item index.
     */
    private fun getSwitchPanel(hasPreviousFile: Boolean, indexOfFirst: Int, hasNextFile: Boolean): JPanel {
        return JPanel().apply {
            layout = HorizontalLayout(8)
            isOpaque = false
            border = CustomLineBorder(0, 0, 0, 1)
            val backBtn = JBLabel(
                if (hasPreviousFile) LingmaIcons.PreviousGreyDarkIcon else LingmaIcons.PreviousGreyIcon
            ).apply {
                if (hasPreviousFile) cursor = Cursor(Cursor.HAND_CURSOR)
                preferredSize = Dimension(16, 16)
                val inlineDiffMgr = InlineDiffManager.getInstance()
                if (hasPreviousFile) {
                    addMouseListener(object : MouseAdapter() {
                        override fun mouseClicked(e: MouseEvent?) {
                            // Show the previous file and close the current one.
                            inlineDiffMgr.showMultipleDiff(project, snapshotId, fileId, targetFileId = null, true, readOnly = readOnly)
                            inlineDiffMgr.closeEditor(project, fileId, snapShotId = null)
                        }
                    })
                }
            }
            add(backBtn)
            // Shows a one-based position: index 0 of 3 items gives "1/3"; an unknown file shows
            // "1/" followed by the list size, or "1/1" without a list.
            add(JBLabel("${if (indexOfFirst < 0) 1 else indexOfFirst + 1}/${diffItemList?.size ?: 1}"))
            val forwardBtn = JBLabel(
                if (hasNextFile) LingmaIcons.NextGreyDarkIcon else LingmaIcons.NextGreyicon
            ).apply {
                if (hasNextFile) cursor = Cursor(Cursor.HAND_CURSOR)
                preferredSize = Dimension(16, 16)
                val inlineDiffMgr = InlineDiffManager.getInstance()
                if (hasNextFile) {
                    addMouseListener(object : MouseAdapter() {
                        override fun mouseClicked(e: MouseEvent?) {
                            // Show the next file and close the current one.
                            inlineDiffMgr.showMultipleDiff(project, snapshotId, fileId, targetFileId = null, false, readOnly = readOnly)
                            inlineDiffMgr.closeEditor(project, fileId, snapShotId = null)
                        }
                    })
                }
            }
            add(forwardBtn)
            add(Box.createHorizontalStrut(0))
        }
    }

    /**
     * Accepts the changes made in the current diff and updates the UI accordingly.
     *
     * @param hasNextFile Indicates if there is a next file available.
     * @param hasPreviousFile Indicates if there is a previous file available.
     * @param acceptBtn The button that triggered the accept action.
     * @param filePath The path of the file being modified.
     */
    private fun accept(hasNextFile: Boolean, hasPreviousFile: Boolean, acceptBtn: JButton, filePath: String?) {
        val inlineDiffMgr = InlineDiffManager.getInstance()
        val params = WorkingSpaceFileOperateParams().apply {
            id = fileId!!
            opType = AIDevFileOptionEnum.ACCEPT.id
            // The edited right-hand text is sent back, converted to the original file's line
            // separators.
            content = this@DiffEditableTab.getContent()
        }
        val result =
            if (Cosy.checkCosy(project, triggerLogin = true)) {
                Cosy.getLanguageService(project)!!.operateWorkingSpaceFile(
                    params,
                    10000
                )
            } else {
                null
            }

        if (result != null && result.errorMessage.isBlank()) {
            // Missing counts are reported as 0.
            AIDevFilePanel.telemetryTextChangeForAIDevFile(project, filePath, addedLines?.toLong() ?: 0, addedChars?.toLong() ?: 0)
            log.debug("Accept result: " + JSON.toJSONString(result))
            if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.key, false)) {
                // In VPC mode the file is rewritten outside the editor, so the virtual file system
                // is refreshed to show the accepted content.
                syncFileContentToEditor()
            }
            if (!hasNextFile && !hasPreviousFile) {
                InlineDiffManager.getInstance().closeEditor(project, fileId, snapShotId = null)
                inlineDiffMgr.showMultipleDiff(project, snapshotId, currentFileId = null, targetFileId = null, false, readOnly = readOnly, false)
                return
            }
            inlineDiffMgr.showMultipleDiff(project, snapshotId, fileId, targetFileId = null, hasPreviousFile, readOnly = readOnly)
            InlineDiffManager.getInstance().closeEditor(project, fileId, snapShotId = null)
            return
        }
        log.debug("operation working space file error! params: " + params, result?.errorMessage)
        NotificationFactory.showToast(
            acceptBtn, MessageType.ERROR,
            CosyBundle.message("inline.tab.diff.action.failed") + ": " + if (result?.errorMessage?.contains("workingSpaceFile is finished") == true) {
                CosyBundle.message("inline.tab.diff.session.has.finished")
            } else {
                result?.errorMessage ?: ""
            }
        )
    }


    /**
     * Disables the button temporarily after an action is performed.
     *
     * @param backBtn The button to disable.
     * @param delay The delay in milliseconds before re-enabling the button.
     */
    private fun delayEnabled(backBtn: JButton, delay: Int = 3000) {
        backBtn.isEnabled = false
        // Swing Timer runs its action on the UI thread; it fires once because repeats are turned
        // off below.
        val executeAfter3s = Timer(delay) {
            backBtn.isEnabled = true
        }
        executeAfter3s.isRepeats = false
        executeAfter3s.start()
    }

    /**
     * Synchronizes the content of the file with the editor.
     */
    private fun syncFileContentToEditor() {
        if (filePath == null) return
        val fileSystem = LocalFileSystem.getInstance()
        val file = File(filePath!!)
        if (!file.exists() || !file.isFile) {
            return
        }
        // Refreshing first makes the virtual file system pick up a file written on disk outside
        // the IDE.
        val vf = fileSystem.refreshAndFindFileByPath(filePath!!) ?: return
        VfsUtil.markDirtyAndRefresh(false, true, false, vf)
    }

    /**
     * Gets the content of the after file as a string.
     *
     * @return The content of the after file, or an empty string if it is unavailable.
     */
    private fun getContent(): String {
        val document = filteredAfterFile?.let { visibleAfterFile ->
            ReadAction.compute<String?, RuntimeException> {
                FileDocumentManager.getInstance().getDocument(visibleAfterFile)?.text
            }
        } ?: return ""

        // Check if the line separator is detected in the beforeFile
        val separator = beforeFile?.detectedLineSeparator ?: return ""

        // Convert the line separator of the document to match the separator of the beforeFile
        return DocumentUtils.convertSeparator(document, "\n", separator)
    }

}
