/*
 * Renders a list of files changed by an assistant session, with one rounded row (FileItemPanel)
 * for each FileItem, inside a height-capped scroll pane. When the list is empty, the scroll pane
 * shows an "unchanged" placeholder instead. How a row looks on build, hover and click is decided
 * by the AIDevFileContextProvider returned by the item's status. The accept and reject labels send
 * an operation to the language service, then refresh the file and the diff editors. Each row
 * listens on the project message bus for workspace file modifications, copies matching data into
 * its FileItem and opens inline diffs. The debouncer, the last hovered row and the file-path popup
 * are static, so every panel instance shares them.
 */
package com.tordenix.intellij.cosy.ui.chat;

import com.tordenix.intellij.cosy.chat.context.aidev.AIDevFileContextProvider;
import com.tordenix.intellij.qoder.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileChangedTypeEnum;
import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileOptionEnum;
import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileStatusEnum;
import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileUsageEnum;
import com.tordenix.intellij.qoder.common.BuildFeature;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.model.model.OperateCommonResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.WorkingSpaceFileInfo;
import com.tordenix.intellij.qoder.core.lsp.model.model.WorkingSpaceFileParams;
import com.tordenix.intellij.qoder.core.lsp.model.model.WorkspaceFileSyncResult;
import com.tordenix.intellij.qoder.core.lsp.model.params.WorkingSpaceFileOperateParams;
import com.tordenix.intellij.qoder.editor.InlineDiffManager;
import com.tordenix.intellij.qoder.search.asyn.Debouncer;
import com.tordenix.intellij.qoder.service.CosyService;
import com.tordenix.intellij.qoder.service.ModeService;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.service.enums.TextChangeTypeEnum;
import com.tordenix.intellij.qoder.service.impl.CosyServiceImpl;
import com.tordenix.intellij.qoder.service.model.AssistantTextChangeSourceMetric;
import com.tordenix.intellij.qoder.service.model.BaseTextChangeSourceMetric;
import com.tordenix.intellij.qoder.service.model.TextChangeContext;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.cosy.ui.search.generate.SuggestPromptPopupPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.Snapshot;
import com.tordenix.intellij.qoder.ui.search.topic.LanguageChangedNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.WorkspaceFileModifiedNotifier;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.tordenix.intellij.qoder.util.IconUtil;
import com.tordenix.intellij.qoder.util.LanguageUtil;
import com.tordenix.intellij.cosy.util.NumberUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;

import icons.CommonIcons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.accessibility.AccessibleContext;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.jdesktop.swingx.VerticalLayout;
import org.jetbrains.annotations.NotNull;

import static com.tordenix.intellij.cosy.ui.search.location.CosyBundle.message;

/**
 * The outer panel is a BorderLayout holding contentPanel, which wraps jbScrollPane; the scroll
 * pane's view is swapped between listPanel and unchangedPanel by comparing the view's component
 * name. Lombok adds getters and setters for the private fields, and its equals and hashCode
 * include the JPanel superclass.
 */
@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class AIDevFilePanel extends JPanel {
    private static final Logger log = Logger.getInstance(AIDevFilePanel.class);
    /**
     * One debouncer is shared by all panels and rows: hover exit uses it with a 15 ms delay, and
     * showFileTree uses it keyed by file path with a 30 ms delay.
     */
    private static final Debouncer debouncer = new Debouncer();
    /**
     * FileItem is the mutable model behind one row; syncWorkspaceFile and processFileItemPanel
     * change its fields in place, and the row picks up the changes when the context provider next
     * re-renders it.
     */
    @Getter
    @Setter
    @Builder
    @ToString
    @NoArgsConstructor
    @AllArgsConstructor
    @EqualsAndHashCode
    @FieldDefaults(level = AccessLevel.PRIVATE)
    public static class FileItem {
        /**
         * id is the workspace file record id sent in accept and reject requests and used to close
         * diff editors; fileId is looked up as a file system path and is also the key that merges
         * rows in the working-space list.
         */
        String id;
        String sessionId;

        /**
         * Only the snapshot's id is used, passed to showMultipleDiff after an accept and on a
         * content mismatch.
         */
        Snapshot snapshot;

        String fileId;
        String name;
        String path;

        AIDevFileChangedTypeEnum changedType;

        /**
         * These are cumulative diff totals; the accept handler sends addedLines and addedChars to
         * telemetry.
         */
        int addedLines;
        int deletedLines;
        int addedChars;
        int deletedChars;

        /**
         * Filled from lastDiffInfo in syncWorkspaceFile and kept apart from the totals above;
         * processFileItemPanel does not copy them when it merges.
         */
        int lastAddedLines;
        int lastDeletedLines;
        int lastAddedChars;
        int lastDeletedChars;

        /**
         * Must be non-null before a row is built, because constructFileitemPanel and every mouse
         * handler call status.getContextProvider() without a check.
         */
        AIDevFileStatusEnum status;
        String version;
        /**
         * Kept as a string; syncWorkspaceFile leaves the previous value in place when the incoming
         * count equals NUMBER_UNCHANGED ("0").
         */
        String versionCount;
        Icon icon;
        String message;
    }

    /**
     * One row: fileNameLabel goes WEST and rightPanel goes EAST; the other labels are created here
     * but not added, and are exposed through getters so the status context provider can arrange
     * them.
     */
    public static class FileItemPanel extends RoundRectPanel {
        @Getter
        FileItem fileItem;

        @Getter
        JLabel fileNameLabel;
        @Getter
        JLabel changedLinesLabel;
        @Getter
        JLabel fileChangedTypeLabel;
        @Getter
        JLabel fileVersionLabel;
        @Getter
        JLabel fileStatusLabel;
        @Getter
        JLabel fileMessageLabel;

        @Getter
        JLabel rejectLabel;
        @Getter
        JLabel acceptLabel;

        @Getter
        JPanel rightPanel;

        @Getter
        AIDevFileUsageEnum usage;

        @Getter
        Project project;

        /**
         * Each row opens its own bus connection, so every row receives every workspace file
         * modification and filters it in syncWorkspaceFile.
         */
        @Getter
        MessageBusConnection messageBusConnection;

        /**
         * Size and border depend on usage. The message bus subscription is made before the labels
         * exist, but its handler only touches the labels inside invokeLater tasks.
         */
        public FileItemPanel(Project project, AIDevFileUsageEnum usage, FileItem item) {
            super(new BorderLayout());
            this.setName(NAME_FILE_ITEM_PANEL);
            // TOOL_PANEL rows are 28 px high and all other usages are 24 px; width 0 lets the
            // layout stretch the row.
            if (AIDevFileUsageEnum.TOOL_PANEL.equals(usage)) {
                this.setPreferredSize(new Dimension(0, 28));
            } else {
                this.setPreferredSize(new Dimension(0, 24));
            }
            // Chat cards and tool panels get 8 px on the left and 12 px on the right; other usages
            // get 4 px on each side, with 1 px top and bottom in both cases.
            this.setBorder(AIDevFileUsageEnum.CHAT_CARD == usage || AIDevFileUsageEnum.TOOL_PANEL == usage
                    ? JBUI.Borders.empty(1, 8, 1, 12) : JBUI.Borders.empty(1, 4));
            super.setCornerRadius(DEFAULT_CORNER_RADIUS);

            this.usage = usage;
            this.project = project;
            this.fileItem = item;

            // The subscription is made for every row, whatever its usage.
            messageBusConnection = project.getMessageBus().connect();
            messageBusConnection.subscribe(WorkspaceFileModifiedNotifier.WORKSPACE_FILE_MODIFIED_NOTIFICATION,
                    (WorkspaceFileModifiedNotifier) this::syncWorkspaceFile);

            // 1 step: file name
            fileNameLabel = new JLabel("", null, SwingConstants.LEFT);
            fileNameLabel.setFont(fileNameLabel.getFont().deriveFont(FONT_SIZE_FILE_NAME));
            fileNameLabel.setIconTextGap(8);
            fileNameLabel.setName(NAME_FILE_NAME_LABEL);

            // 2 step: stat area
            rightPanel = new JPanel();
            // Horizontal box for the statistics and action labels; it is transparent so the
            // rounded background shows through.
            rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.X_AXIS));
            rightPanel.setOpaque(false);

            /* added lines and deleted lines */
            changedLinesLabel = new JLabel();
            changedLinesLabel.setFont(changedLinesLabel.getFont().deriveFont(FONT_SIZE_AUXILIARY));
            changedLinesLabel.setHorizontalAlignment(SwingConstants.RIGHT);

            /* file changed type: create, delete or modify */
            fileChangedTypeLabel = new JLabel();
            fileChangedTypeLabel.setFont(fileChangedTypeLabel.getFont().deriveFont(FONT_SIZE_AUXILIARY));
            fileChangedTypeLabel.setHorizontalAlignment(SwingConstants.RIGHT);

            fileStatusLabel = new JLabel();
            fileStatusLabel.setIconTextGap(4);
            fileStatusLabel.setFont(fileStatusLabel.getFont().deriveFont(FONT_SIZE_AUXILIARY));

            // The info icon label has no text; the item's message is stored in FileItem.message.
            fileMessageLabel = new JLabel(CommonIcons.infoIcon);

            // file version, hidden by default
            fileVersionLabel = new JLabel();
            fileVersionLabel.setFont(fileVersionLabel.getFont().deriveFont(FONT_SIZE_AUXILIARY));
            // The version label starts hidden, and nothing in this file makes it visible.
            fileVersionLabel.setVisible(false);

            // Accept and reject start hidden. Their component names are checked in
            // constructFileitemPanel so that row hover and click listeners are not attached to
            // them.
            rejectLabel = new JLabel(CosyBundle.message("ai.dev.file.action.reject"));
            rejectLabel.setVisible(false);
            rejectLabel.setName(NAME_FILE_REJECT_LABEL);
            rejectLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
            rejectLabel.setFont(rejectLabel.getFont().deriveFont(FONT_SIZE_AUXILIARY));

            acceptLabel = new JLabel(CosyBundle.message("ai.dev.file.action.accept"));
            acceptLabel.setVisible(false);
            acceptLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
            acceptLabel.setName(NAME_FILE_ACCEPT_LABEL);
            acceptLabel.setFont(acceptLabel.getFont().deriveFont(FONT_SIZE_AUXILIARY));

            this.add(fileNameLabel, BorderLayout.WEST);
            this.add(rightPanel, BorderLayout.EAST);
        }

        /**
         * Two independent EDT tasks run here. The first copies the result into this row's FileItem
         * only when the ids match. The second opens inline diffs based on the result's status with
         * no id check, so it runs once for each subscribed row.
         */
        private void syncWorkspaceFile(WorkspaceFileSyncResult result) {
            SwingUtilities.invokeLater(() -> {
                // working space lists match by file id, chat cards and tool panels by item id
                WorkingSpaceFileInfo info = result.getWorkingSpaceFile();
                boolean equals = AIDevFileUsageEnum.CHAT_CARD != usage && AIDevFileUsageEnum.TOOL_PANEL != usage
                        ? this.fileItem.getFileId().equals(info.getFileId()) : this.fileItem.getId().equals(info.getId());
                if (equals) {
                    // The match key itself is rewritten too, so the row follows the record if the
                    // server reports a new id.
                    this.fileItem.setId(info.getId());
                    this.fileItem.setFileId(info.getFileId());
                    this.fileItem.setName(FileUtil.getFileName(info.getFileId()));
                    this.fileItem.setPath(info.getFileId());
                    this.fileItem.setChangedType(AIDevFileChangedTypeEnum.getById(info.getMode()));
                    // When the result has no diff info, the previous counts stay in place instead
                    // of being reset to zero.
                    if (null != info.getDiffInfo()) {
                        this.fileItem.setAddedLines(NumberUtil.objectToInteger(info.getDiffInfo().getAdd()));
                        this.fileItem.setDeletedLines(NumberUtil.objectToInteger(info.getDiffInfo().getDelete()));
                        this.fileItem.setAddedChars(NumberUtil.objectToInteger(info.getDiffInfo().getAddChars()));
                        this.fileItem.setDeletedChars(NumberUtil.objectToInteger(info.getDiffInfo().getDelChars()));
                    }
                    if (null != info.getLastDiffInfo()) {
                        this.fileItem.setLastAddedLines(NumberUtil.objectToInteger(info.getLastDiffInfo().getAdd()));
                        this.fileItem.setLastDeletedLines(NumberUtil.objectToInteger(info.getLastDiffInfo().getDelete()));
                        this.fileItem.setLastAddedChars(NumberUtil.objectToInteger(info.getLastDiffInfo().getAddChars()));
                        this.fileItem.setLastDeletedChars(NumberUtil.objectToInteger(info.getLastDiffInfo().getDelChars()));
                    }
                    this.fileItem.setStatus(AIDevFileStatusEnum.getById(info.getStatus()));
                    this.fileItem.setVersion(info.getVersion());
                    // Example: the stored versionCount is "3" and the result carries "0", so "3"
                    // is kept; a result carrying "4" replaces it.
                    if (!NUMBER_UNCHANGED.equals(info.getVersionCount())) {
                        this.fileItem.setVersionCount(info.getVersionCount());
                    }
                    this.fileItem.setIcon(IconUtil.getFileTypeIcon(this.project, info.getFileId()));
                    this.fileItem.setMessage(info.getMessage());

                    // The parent is cast to JPanel, so the row must be inside a JPanel (listPanel)
                    // when a matching modification arrives; the provider then re-lays the row for
                    // its new status.
                    this.fileItem.getStatus().getContextProvider().handleDefaultStatus((JPanel) this.getParent(), this);
                    this.revalidate();
                    this.repaint();
                }
            });

            SwingUtilities.invokeLater(() -> {
                // With the VPC_ENABLED feature on, only APPLYING opens a new inline diff, and a
                // null status is passed.
                if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
                    if (AIDevFileStatusEnum.APPLYING.name().equals(result.getWorkingSpaceFile().getStatus())) {
                        InlineDiffManager.Companion.getInstance().showNewDiff(
                                project,
                                result.getWorkingSpaceFile().getSnapshotId(),
                                result.getWorkingSpaceFile().getId(),
                                result.getWorkingSpaceFile().getFileId(),
                                null);
                    }
                } else {
                    try {
                        // With the feature off, the work is queued for the write thread. The file
                        // is refreshed from disk first so the diff sees the new content, and the
                        // diff is wrapped in an undoable command named "Refresh File".
                        ApplicationManager.getApplication().invokeLaterOnWriteThread(() -> {
                            final VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(result.getWorkingSpaceFile().getFileId());
                            if (null != virtualFile) {
                                CommandProcessor.getInstance().executeCommand(project, () -> {
                                    // APPLYING and APPLIED both open a diff here, and the status
                                    // string is converted back with valueOf; any other status does
                                    // nothing.
                                    if (AIDevFileStatusEnum.APPLYING.name().equals(result.getWorkingSpaceFile().getStatus()) ||
                                            AIDevFileStatusEnum.APPLIED.name().equals(result.getWorkingSpaceFile().getStatus())) {
                                        InlineDiffManager.Companion.getInstance().showNewDiff(
                                                project,
                                                result.getWorkingSpaceFile().getSnapshotId(),
                                                result.getWorkingSpaceFile().getId(),
                                                result.getWorkingSpaceFile().getFileId(),
                                                AIDevFileStatusEnum.valueOf(result.getWorkingSpaceFile().getStatus()));
                                    }
                                }, "Refresh File", null);
                            }
                        });
                    } catch (Exception e) {
                        // This catch only covers scheduling; exceptions thrown inside the queued
                        // lambda happen later and are not caught here.
                        log.warn("Failed to schedule refresh operation", e);
                    }
                }
            });
        }

        @Override
        public AccessibleContext getAccessibleContext() {
            return super.getAccessibleContext();
        }

        /**
         * Called after a language change to reload the localized texts. The status text is taken
         * from the enum's name, so the status must be non-null here as well.
         */
        public void updateUiTexts() {
            fileStatusLabel.setText(this.getFileItem().getStatus().getName());
            rejectLabel.setText(message("ai.dev.file.action.reject"));
            acceptLabel.setText(message("ai.dev.file.action.accept"));
        }
    }

    /**
     * Corner radius applied to every FileItemPanel in its constructor.
     */
    public static final int DEFAULT_CORNER_RADIUS = 8;
    public static final int TOOL_PANEL_CORNER_RADIUS = 16;
    public static final int DEFAULT_LEFT_RIGHT_MARGIN_CHAT_CARD = 12;
    public static final int DEFAULT_FILE_ITEM_MARGIN = 4;
    /**
     * The versionCount value that syncWorkspaceFile treats as "no new value".
     */
    public static final String NUMBER_UNCHANGED = "0";
    public static final float FONT_SIZE_FILE_NAME = 13f;
    public static final float FONT_SIZE_AUXILIARY = 12f;
    /**
     * Caps the scroll pane's preferred height; taller content scrolls vertically.
     */
    public static final int MAX_DISPLAY_LIST_HEIGHT = 236;
    /**
     * Static, so hovering a row in any panel first resets the row hovered last, even if that row
     * belongs to another panel.
     */
    private static FileItemPanel lastHovered = null;
    public static final String NAME_FILE_LIST_PANEL = "file_list_panel";
    public static final String NAME_FILE_ITEM_PANEL = "file_item_panel";
    public static final String NAME_FILE_NAME_LABEL = "file_name_label";
    public static final String NAME_FILE_REJECT_LABEL = "file_reject_label";
    public static final String NAME_FILE_ACCEPT_LABEL = "file_accept_label";
    /**
     * Component names double as markers: addFileItem and refreshFileItems compare the viewport
     * view's name against these to know which view is showing.
     */
    public static final String NAME_UNCHANGED_PANEL = "unchanged_panel";
    public static final String NAME_AI_DEV_FILE_PANEL = "ai_dev_file_panel";
    /**
     * A single popup is shared by all panels; showing a new one cancels the old.
     */
    private static JBPopup filePathTreePopup;
    private JPanel contentPanel;
    private JBScrollPane jbScrollPane;

    private JPanel listPanel;
    private JPanel unchangedPanel;

    private AIDevFileUsageEnum usage;
    private Project project;

    private CosyService cosyService;
    private MessageBusConnection messageBusConnection;

    /**
     * Builds the placeholder and the list, adds a row for each reference item in order, and shows
     * the placeholder when the list is empty. The panel itself is capped at 240 px high.
     */
    public AIDevFilePanel(Project project, AIDevFileUsageEnum usage, List<FileItem> referenceItems) {
        super(new BorderLayout());
        this.usage = usage;
        this.project = project;
        // Created here but not used by any method in this class.
        cosyService = new CosyServiceImpl();

        messageBusConnection = project.getMessageBus().connect();
        this.setMaximumSize(new Dimension(Integer.MAX_VALUE, 240));

        // setBackground ignores its argument and always applies the editor background, so the
        // WORKING_SPACE loop below, or a look-and-feel update, cannot recolor the placeholder
        // label.
        JLabel unchangedLabel = new JLabel(message("ai.dev.file.list.unchanged"), SwingConstants.LEFT) {
            @Override
            public void setBackground(Color bg) {
                super.setBackground(ColorUtil.getEditorBackgroundColor());
            }
        };
        unchangedLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        // A width of 0 leaves the width to the layout, while the height matches a default row.
        unchangedLabel.setPreferredSize(new Dimension(0, 24));

        unchangedPanel = new JPanel(new VerticalLayout(4)) {
            @Override
            public void setBackground(Color bg) {
                super.setBackground(ColorUtil.getEditorBackgroundColor());
            }
        };
        unchangedPanel.setName(NAME_UNCHANGED_PANEL);
        unchangedPanel.setBorder(JBUI.Borders.empty(4, 12, 2, 12));
        unchangedPanel.add(unchangedLabel);

        // The row gap and the list border come from the usage enum.
        listPanel = new JPanel(new VerticalLayout(usage.getVerticalGap()));
        listPanel.setName(NAME_FILE_LIST_PANEL);
        listPanel.setBorder(usage.getBorder());

        referenceItems.forEach(
                item -> listPanel.add(constructFileitemPanel(project, usage, item)));
        // On every resize, the file name area of each row is re-laid against the new list width,
        // for example to fit long names.
        listPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // re-layout the file name area of every item on resize
                for (Component comp : listPanel.getComponents()) {
                    if (comp instanceof FileItemPanel) {
                        FileItemPanel cp = (FileItemPanel) comp;
                        // Skipped while the list has width 0, that is, before it has been laid
                        // out.
                        if (listPanel.getWidth() > 0) {
                            cp.getFileItem().getStatus().getContextProvider().handleFileNameArea(listPanel, cp);
                        }
                    }
                }
                listPanel.revalidate();
                listPanel.repaint();
            }
        });
        // The initial view depends on whether any items were passed. Later changes to the list go
        // through addFileItem and refreshFileItems, which swap the view.
        jbScrollPane = new JBScrollPane(CollectionUtils.isEmpty(referenceItems) ? unchangedPanel : listPanel) {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                // Example: ten 24 px rows plus gaps and border exceed 236, so the preferred height
                // becomes 236 and the vertical scrollbar appears.
                if (size.height > MAX_DISPLAY_LIST_HEIGHT) {
                    size.height = MAX_DISPLAY_LIST_HEIGHT;
                }
                return size;
            }
        };

        jbScrollPane.setOpaque(false);
        jbScrollPane.setBorder(BorderFactory.createEmptyBorder());
        // Horizontal scrolling is turned off, so long names must be fitted by handleFileNameArea
        // on resize.
        jbScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jbScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        contentPanel = new JPanel(new BorderLayout());
        contentPanel.setOpaque(false);
        contentPanel.setBorder(BorderFactory.createEmptyBorder());
        add(contentPanel, BorderLayout.CENTER);
        this.setName(NAME_AI_DEV_FILE_PANEL);
        contentPanel.add(jbScrollPane, BorderLayout.CENTER);
        // WORKING_SPACE gives the list and every child the editor background; other usages give
        // only the list the chat card background.
        if (usage == AIDevFileUsageEnum.WORKING_SPACE) {
            listPanel.setBackground(ColorUtil.getEditorBackgroundColor());
            SwingUtil.foreachChildComponent(this, cp -> cp.setBackground(ColorUtil.getEditorBackgroundColor()));
        } else {
            listPanel.setBackground(ColorUtil.getChatCardBackgroundColor());
        }

        // The outer connection is subscribed only to language changes; workspace updates arrive
        // through each row's own connection.
        messageBusConnection.subscribe(LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER,
                (LanguageChangedNotifier) AIDevFilePanel.this::updateUiTexts);
    }

    private void updateUiTexts() {
        ((JLabel) unchangedPanel.getComponents()[0]).setText(message("ai.dev.file.list.unchanged"));
        for (Component component : this.listPanel.getComponents()) {
            if (component instanceof FileItemPanel) {
                ((FileItemPanel) component).updateUiTexts();
            }
        }
        this.revalidate();
        this.repaint();
    }

    /**
     * Row setup runs in a fixed order: the provider lays out the name area, then applies the
     * default status, then listeners are attached to whatever children exist at that moment.
     * Children added to the row later get no hover or click listener.
     */
    private @NotNull FileItemPanel constructFileitemPanel(Project project, AIDevFileUsageEnum usage, FileItem item) {
        // Optional guards keep the log line from failing when snapshot or status is null, but the
        // provider call two lines later still needs a status.
        log.info("file list usage: " + usage + ". id: " + item.getId()
                + ". fileId: " + item.getFileId() + ". snapShotId: "
                + Optional.ofNullable(item.getSnapshot()).map(Snapshot::getId).orElse("null")
                + ". status: " + Optional.ofNullable(item.getStatus()).map(AIDevFileStatusEnum::getId).orElse("null"));
        FileItemPanel itemPanel = new FileItemPanel(project, usage, item);

        AIDevFileContextProvider contextProvider = item.getStatus().getContextProvider();
        contextProvider.handleFileNameArea(listPanel, itemPanel);
        contextProvider.handleDefaultStatus(listPanel, itemPanel);

        addListenerForFileOperation(itemPanel.getRejectLabel(), AIDevFileOptionEnum.REJECT, itemPanel);
        addListenerForFileOperation(itemPanel.getAcceptLabel(), AIDevFileOptionEnum.ACCEPT, itemPanel);

        // Every child except the accept and reject labels gets the hover and click listener, so
        // clicking an action does not also trigger the row's click handling. Each child is cast to
        // JComponent.
        SwingUtil.foreachChildComponent(itemPanel, cp -> {
            if (!NAME_FILE_REJECT_LABEL.equals(cp.getName()) && !NAME_FILE_ACCEPT_LABEL.equals(cp.getName())) {
                addListenerForFilePanelChild(itemPanel, (JComponent) cp);
            }
        });

        return itemPanel;
    }

    /**
     * On click, the handler builds a request, optionally checks the local file against the last
     * stable content, sends the operation, refreshes the file, hides the actions, moves the diff
     * editors on, and sends telemetry for an accept. All of this runs inside the mouse handler on
     * the EDT.
     */
    private void addListenerForFileOperation(JLabel operationLabel, AIDevFileOptionEnum operation, FileItemPanel itemPanel) {
        operationLabel.addMouseListener(
                new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        FileItem item = itemPanel.getFileItem();
                        boolean isReject = AIDevFileOptionEnum.REJECT == operation;
                        // A reject sends only the id and operation type; an accept also sends the
                        // current content that InlineDiffManager holds for this item.
                        WorkingSpaceFileOperateParams params = isReject ? WorkingSpaceFileOperateParams.builder()
                                .id(item.getId()).opType(AIDevFileOptionEnum.REJECT.getId()).build()
                                : WorkingSpaceFileOperateParams.builder()
                                .id(item.getId()).opType(AIDevFileOptionEnum.ACCEPT.getId())
                                .content(InlineDiffManager.Companion.getInstance().getFileContent(project, item.getId())).build();

                        // under VPC, an accept first checks that the local file matches the last stable content
                        if (!isReject && CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
                            try {
                                // The editor's in-memory document is written to disk first, so the
                                // bytes read next match what the user sees.
                                FileUtil.saveMemeryFileContentToDisk(project, item.getFileId());
                                // If the file cannot be found, an empty string is compared, which
                                // differs from any non-empty stable content and leads to the
                                // re-compare path.
                                String localFileContent = "";
                                if (null != LocalFileSystem.getInstance().findFileByPath(item.getFileId())) {
                                    localFileContent = new String(
                                            LocalFileSystem.getInstance().findFileByPath(item.getFileId()).contentsToByteArray(),
                                            StandardCharsets.UTF_8);
                                }
                                // The stable content is fetched synchronously, and its result is
                                // used directly in the comparison below.
                                String stableFileContent = Cosy.INSTANCE
                                        .getLanguageService(itemPanel.getProject())
                                        .getLastStableContent(new WorkingSpaceFileParams(item.getId(), null, null, null), 10000L)
                                        .getContent();
                                // On a mismatch, a multi-file diff is reopened and the handler
                                // returns before sending the accept, so the accept and reject
                                // labels stay visible.
                                if (!stableFileContent.equals(localFileContent)) {
                                    // need to compare files again
                                    InlineDiffManager.Companion.getInstance().showMultipleDiff(
                                            itemPanel.getProject(),
                                            item.getSnapshot().getId(),
                                            null,
                                            item.getId(),
                                            false,
                                            false,
                                            true);
                                    return;
                                }
                            } catch (IOException ex) {
                                log.warn("operate file error! operation: " + operation.getId(), ex);
                            }
                        }
                        // call RPC interface, accept or reject code
                        OperateCommonResult result = Cosy.INSTANCE.getLanguageService(getProject())
                                .operateWorkingSpaceFile(params, 10000L);

                        // check response result
                        if (null != result && StringUtils.isNotEmpty(result.getErrorMessage())) {
                            log.warn("operation working space file error! params: " + params + ". error messages: " + result.getErrorMessage());
                        }
                        // view local file, refresh virtual file, and notify to load file UI
                        if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
                            syncFileContentToEditor(!isReject, item.id, item.path);
                        } else {
                            final VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(item.getFileId());
                            if (null != virtualFile) {
                                VfsUtil.markDirtyAndRefresh(false, true, false, virtualFile);
                            }
                        }

                        // hide the accept/reject actions and close the diff editor
                        itemPanel.acceptLabel.setVisible(false);
                        itemPanel.rejectLabel.setVisible(false);
                        // Without the feature, this item's diff tab is closed; if a tab was open,
                        // the snapshot's multi-file diff is shown again so the next file comes up.
                        if (!CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
                            boolean fileTabExist = InlineDiffManager.Companion.getInstance().closeEditor(project, item.getId(), null, false);
                            // display the next tab
                            if (fileTabExist) {
                                InlineDiffManager.Companion.getInstance().showMultipleDiff(project, item.getSnapshot().getId(),
                                        null, null, false, false, false);
                            }
                        }

                        // only need to collect telemetry data for the accept operation
                        if (!isReject) {
                            // Telemetry uses the cumulative totals, not the last* values. The int
                            // counts widen to long.
                            telemetryTextChangeForAIDevFile(project, item.path, item.addedLines, item.getAddedChars());
                        }
                    }
                });
    }

    /**
     * Static, so other code can report an accepted change too. The report counts the lines and
     * characters as assistant-inserted with an INSERT change type, gives zero developer-accepted
     * lines and characters, and takes the language and scene from the file path.
     */
    public static void telemetryTextChangeForAIDevFile(Project project, String filepath, long addedLines, long addedChars) {
        TelemetryService.getInstance().telemetryTextChange(TextChangeContext.builder()
                .project(project).filePath(filepath).addedText(null).startLineNumber(null)
                .accepted(true).language(LanguageUtil.getLanguageByFilePath(filepath))
                .source("assistant")
                .changeType(TextChangeTypeEnum.INSERT.getType()).nonLingmaPasted(false)
                .sceneType(FileUtil.detectSceneType(filepath).getKey()).chatTask(ChatTaskEnum.FREE_INPUT.getName())
                .developerAcceptedInfo(new BaseTextChangeSourceMetric(0L, 0L))
                .assistantAcceptedInfo(new AssistantTextChangeSourceMetric(
                        addedChars, addedLines, ModeService.getInstance().getModeForTelemetry(project)))
                .build());
    }

    /**
     * Does nothing for a null path or a path that is not an existing regular file. An accept also
     * marks the file dirty and refreshes it synchronously; a reject relies only on the refresh
     * lookup. Later on the EDT, the item's diff editor is closed and the real file is opened with
     * focus.
     */
    private void syncFileContentToEditor(Boolean isAccept, String fileId, String filePath) {
        if (null == filePath) {
            return;
        }
        final File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            final VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(filePath);
            if (null != virtualFile) {
                if (isAccept) {
                    VfsUtil.markDirtyAndRefresh(false, true, false, virtualFile);
                }

                ApplicationManager.getApplication().invokeLater(() -> {
                    InlineDiffManager.Companion.getInstance().closeEditor(project, fileId, null, false);
                    FileEditorManager.getInstance(project).openFile(virtualFile, true);
                });
            }
        }
    }

    /**
     * Merges the item into the list or appends it, then switches from the placeholder to the list
     * if needed; otherwise it re-lays the list in place.
     */
    public void addFileItem(FileItem fileItem) {
        processFileItemPanel(fileItem);

        if (NAME_UNCHANGED_PANEL.equals(jbScrollPane.getViewport().getView().getName())) {
            jbScrollPane.setViewportView(listPanel);
        } else {
            listPanel.revalidate();
            listPanel.repaint();
        }
    }

    /**
     * Chat cards and tool panels, or an empty list, always append a new row, so duplicates are
     * possible there. Otherwise rows with the same fileId get the new values copied in place, and
     * every matching row is updated, not only the first.
     */
    private void processFileItemPanel(FileItem fileItem) {
        Component[] components = this.listPanel.getComponents();
        if (AIDevFileUsageEnum.CHAT_CARD == usage || AIDevFileUsageEnum.TOOL_PANEL == usage || ArrayUtils.isEmpty(components)) {
            this.listPanel.add(constructFileitemPanel(project, usage, fileItem));
            return;
        }

        boolean appended = false;
        for (Component panel : components) {
            if (panel instanceof FileItemPanel) {
                FileItem old = ((FileItemPanel) panel).getFileItem();
                if (old.getFileId().equals(fileItem.getFileId())) {
                    old.setId(fileItem.getId());
                    old.setFileId(fileItem.getFileId());
                    old.setName(FileUtil.getFileName(fileItem.getFileId()));
                    old.setPath(fileItem.getPath());
                    old.setChangedType(fileItem.getChangedType());
                    old.setAddedLines(fileItem.getAddedLines());
                    old.setDeletedLines(fileItem.getDeletedLines());
                    old.setAddedChars(fileItem.getAddedChars());
                    old.setDeletedChars(fileItem.getDeletedChars());
                    old.setStatus(fileItem.getStatus());
                    old.setVersion(fileItem.getVersion());
                    old.setVersionCount(fileItem.getVersionCount());
                    old.setSnapshot(fileItem.getSnapshot());
                    old.setIcon(IconUtil.getFileTypeIcon(this.project, fileItem.getFileId()));

                    // Unlike the other provider calls, this passes the parent of the outer panel,
                    // so the outer panel must sit inside a JPanel when an item is merged.
                    old.getStatus().getContextProvider().handleDefaultStatus((JPanel) this.getParent(), (FileItemPanel) panel);
                    appended = true;
                }
            }
        }
        if (!appended) {
            this.listPanel.add(constructFileitemPanel(project, usage, fileItem));
        }
    }

    /**
     * Discards all rows and rebuilds them from the list. Each old row keeps its own message bus
     * connection and still receives modifications after removal.
     */
    public void refreshFileItems(List<FileItem> fileItems) {
        listPanel.removeAll();
        if (CollectionUtils.isEmpty(fileItems)) {
            // The view switches to the placeholder only when the list is showing, so repeated
            // empty refreshes are harmless.
            if (NAME_FILE_LIST_PANEL.equals(jbScrollPane.getViewport().getView().getName())) {
                jbScrollPane.setViewportView(unchangedPanel);
            }
        } else {
            fileItems.forEach(fileItem -> listPanel.add(constructFileitemPanel(project, usage, fileItem)));
            if (NAME_UNCHANGED_PANEL.equals(jbScrollPane.getViewport().getView().getName())) {
                jbScrollPane.setViewportView(listPanel);
            } else {
                listPanel.revalidate();
                listPanel.repaint();
            }
        }
    }

    /**
     * Hover and click handling for one row's children. The static lastHovered field makes sure
     * only one row across all panels is in the hover state.
     */
    private void addListenerForFilePanelChild(FileItemPanel itemPanel, JComponent cp) {
        cp.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // The previously hovered row is reset to its default look before the new row is
                // marked hovering.
                if (null != lastHovered && lastHovered != itemPanel) {
                    lastHovered.getFileItem().getStatus().getContextProvider().handleDefaultStatus(listPanel, lastHovered);
                    lastHovered.revalidate();
                    lastHovered.repaint();
                }
                itemPanel.getFileItem().getStatus().getContextProvider().handleFileHovering(listPanel, itemPanel);
                itemPanel.revalidate();
                itemPanel.repaint();
                lastHovered = itemPanel;
                showFileTree(itemPanel);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Exit is delayed 15 ms and then checked against the row's screen bounds, because
                // moving between two children of the same row fires an exit from one child before
                // the entry to the next. For example, if the pointer is still inside the 24
                // px-high row, the hover look is kept.
                debouncer.debounce(() -> {
                    final Rectangle rectangle = new Rectangle(itemPanel.getLocationOnScreen(), itemPanel.getSize());
                    final Point locationOnScreen = MouseInfo.getPointerInfo().getLocation();
                    if (!rectangle.contains(locationOnScreen)) {
                        itemPanel.getFileItem().getStatus().getContextProvider().handleDefaultStatus(listPanel, itemPanel);
                        itemPanel.revalidate();
                        itemPanel.repaint();
                    }
                    // The shared popup is cancelled on the EDT and checked again when the task
                    // runs, since another hover may have replaced it in the meantime.
                    if (null != filePathTreePopup) {
                        SwingUtilities.invokeLater(() -> {
                            if (null != filePathTreePopup) {
                                filePathTreePopup.cancel();
                            }
                        });
                    }
                }, 15L, TimeUnit.MILLISECONDS);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // Click handling is delegated entirely to the status provider, and the row is then
                // redrawn.
                itemPanel.getFileItem().getStatus().getContextProvider().handleFileClicking(listPanel, itemPanel);
                itemPanel.revalidate();
                itemPanel.repaint();
            }
        });
    }

    /**
     * Counts every component in listPanel, and only FileItemPanel rows are ever added there; the
     * placeholder is not included.
     */
    public int getFileCount() {
        return listPanel.getComponents().length;
    }

    /**
     * Keyed by the item's path, so rapid hovers over the same file within 30 ms collapse into one
     * popup. The old popup is cancelled before the new one is anchored at the row's screen
     * position, sized from this panel's preferred size.
     */
    private void showFileTree(FileItemPanel itemPanel) {
        debouncer.debounce(itemPanel.getFileItem().getPath(), () -> {
            SwingUtilities.invokeLater(() -> {
                if (null != filePathTreePopup) {
                    filePathTreePopup.cancel();
                }
                try {
                    filePathTreePopup = SuggestPromptPopupPanel.displayFilePathTree(
                            this.project,
                            this,
                            this.getPreferredSize(),
                            itemPanel.getFileItem().getPath(),
                            this.listPanel,
                            itemPanel.getLocationOnScreen());
                } catch (Exception e) {
                    // A popup failure is only logged, so hovering keeps working without the tree.
                    log.warn("showFileTree failed", e);
                }
            });
            // This debounce form takes a lambda that returns a value; nothing is needed here, so
            // it returns null.
            return null;
        }, 30L, TimeUnit.MILLISECONDS);
    }
}
