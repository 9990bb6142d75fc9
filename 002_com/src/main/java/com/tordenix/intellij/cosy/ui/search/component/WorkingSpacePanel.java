/*
 * Shows a chat session's working space. The top is a rounded title bar with the file count, a
 * snapshot dropdown and a status label with accept, reject, cancel or checkout links, and below it
 * sits a collapsible list of changed files. Two references drive it: the current snapshot, which
 * sync results set, and the chosen snapshot the user is viewing, which may differ and then offers
 * a switch link. Sync and file-added events arrive on the project message bus, and each is checked
 * against the chat's session id before it touches state. Operations collect files from the
 * displayed list with their in-editor diff content, send them to the snapshot service, then
 * refresh the affected files in the virtual file system.
 */
package com.tordenix.intellij.cosy.ui.search.component;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileStatusEnum;
import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileUsageEnum;
import com.tordenix.intellij.qoder.common.BuildFeature;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.model.model.SnapshotInfo;
import com.tordenix.intellij.qoder.core.lsp.model.model.SnapshotSyncAllResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.WorkingSpaceFileInfo;
import com.tordenix.intellij.qoder.core.lsp.model.model.WorkingSpaceFileParams;
import com.tordenix.intellij.qoder.core.lsp.model.model.WorkspaceFileSyncResult;
import com.tordenix.intellij.qoder.core.lsp.model.params.SnapshotOperateParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.SnapshotOperateParams.WorkingSpaceFileToOperate;
import com.tordenix.intellij.qoder.editor.InlineDiffManager;
import com.tordenix.intellij.qoder.search.util.PopUtil;
import com.tordenix.intellij.qoder.service.CosyService;
import com.tordenix.intellij.qoder.service.SnapshotService;
import com.tordenix.intellij.qoder.service.impl.CosyServiceImpl;
import com.tordenix.intellij.qoder.service.impl.SnapshotServiceImpl;
import com.tordenix.intellij.cosy.ui.chat.AIDevFilePanel;
import com.tordenix.intellij.cosy.ui.chat.AIDevFilePanel.FileItem;
import com.tordenix.intellij.cosy.ui.chat.AIDevFilePanel.FileItemPanel;
import com.tordenix.intellij.cosy.ui.chat.BaseChatPanel;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.qoder.ui.search.enums.SnapshotOperateEnum;
import com.tordenix.intellij.qoder.ui.search.enums.SnapshotStatusEnum;
import com.tordenix.intellij.qoder.ui.search.enums.SyncSnapshotTypeEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.Snapshot;
import com.tordenix.intellij.qoder.ui.search.renderer.SnapshotListCellRender;
import com.tordenix.intellij.qoder.ui.search.topic.AnswerPanelDisableNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AnswerPanelEnableNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.QuestionFormDisableNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.QuestionFormEnableNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.SnapshotSyncNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.WorkspaceFileAddedNotifier;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.ScrollingUtil;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;

import icons.LingmaIcons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import lombok.Getter;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.jsoup.internal.StringUtil;
import com.tordenix.intellij.qoder.ui.search.component.SwitchSnapShotDialog;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;

/**
 * The snapshot dropdown is built lazily. snapshotPanel, snapshotItemList, snapshotNameLabel,
 * switchBtn and snapshotPopupPanel stay null until changeChosenSnapshot first runs, and only
 * resetWorkspaceFromHistory or a sync result makes that call.
 */
public class WorkingSpacePanel extends JPanel {

    private static final Logger log = Logger.getInstance(WorkingSpacePanel.class);

    /**
     * Passed as both arc width and arc height of the title bar's rounded rectangle. Arc sizes are
     * diameters, so the visible corners have a radius of 8 pixels.
     */
    private static final int CORNER_RADIUS = 16;

    /**
     * Lower bound on the popup scroll pane's preferred width, so a list of short snapshot names
     * still opens at a usable width.
     */
    private static final int MIN_DISPLAY_LIST_WIDTH = 170;

    /**
     * Upper bound on the popup scroll pane's preferred height. It equals the list's 8 visible rows
     * times its fixed 28-pixel cell height, so longer lists scroll instead of growing.
     */
    private static final int MAX_DISPLAY_LIST_HEIGHT = 224;

    private Project project;

    /**
     * Opened once in the constructor for the snapshot sync and workspace file added topics.
     */
    private MessageBusConnection messageBusConnection;

    private CosyService cosyService;

    private SnapshotService snapshotService;

    /**
     * Snapshot the service reports as current for this session. The action links and the switch
     * link compare ids against it, and the list renderer receives this reference itself, not its
     * value.
     */
    @Getter
    private AtomicReference<Snapshot> currentSnapShot = new AtomicReference<>();

    /**
     * Snapshot whose name, status and files are displayed. The user can pick another entry from
     * the dropdown; when its id differs from the current one, the switch link offers to move
     * there.
     */
    private AtomicReference<Snapshot> chosenSnapShot = new AtomicReference<>();

    /**
     * Non-outdated snapshots from the last sync, in the service's order. It is replaced as a whole
     * on each sync, and the dropdown model holds a copy that must be rebuilt after every
     * replacement.
     */
    @Getter
    private AtomicReference<List<Snapshot>> snapshots = new AtomicReference<>(new ArrayList<>());

    private JBList<Snapshot> snapshotItemList;

    /**
     * Owning chat view, used for session id checks, enabling or disabling input, scrolling to
     * answers and stopping chat sync before a switch.
     */
    BaseChatPanel chatContentPanel;

    JPanel basePanel;

    JPanel titlePanel;

    Box titleAndSnapshotBox;

    JLabel expandCollapseBtn;

    JLabel titleLabel;

    /**
     * Right side of the title bar. Every caller empties it with removeAll before
     * setUpSnapshotStatusPanel, because that method only appends.
     */
    Box statusAndOperateBox;

    JPanel snapshotPanel;

    JLabel snapshotNameLabel;

    /**
     * Recreated on every open, but each instance wraps the same snapshotPopupPanel.
     */
    JBPopup snapshotPopup;

    RoundRectPanel snapshotPopupPanel;

    JScrollPane snapshotScrollPane;

    JLabel switchBtn;

    /**
     * File list under the title. Its item count feeds the title text, and its FileItemPanel
     * children are the source of the files sent with status operations.
     */
    AIDevFilePanel aiDevFilePanel;

    /**
     * Builds the layout once: the file list at the south of basePanel, the custom-painted title
     * bar at the north, then the bus subscriptions that keep both in sync.
     */
    public WorkingSpacePanel(Project project, BaseChatPanel chatContentPanel) {
        this.project = project;
        this.chatContentPanel = chatContentPanel;
        this.cosyService = new CosyServiceImpl();
        this.snapshotService = new SnapshotServiceImpl();
        setLayout(new BorderLayout());
        setBorder(JBUI.Borders.customLine(ColorUtil.getEditorBackgroundColor(), 0, 0, 0, 0));

        basePanel = new JPanel(new BorderLayout());
        basePanel.setBorder(JBUI.Borders.empty(0, 12));
        basePanel.setBackground(ColorUtil.getToolWindowBackgroundColor());
        add(basePanel, BorderLayout.CENTER);

        aiDevFilePanel = new AIDevFilePanel(project, AIDevFileUsageEnum.WORKING_SPACE,
                new ArrayList<>());
        aiDevFilePanel.setBorder(JBUI.Borders.customLine(ColorUtil.getToolWindowBackgroundColor(), 1, 0, 0, 0));
        basePanel.add(aiDevFilePanel, BorderLayout.SOUTH);

        // Paints a title bar with only its top corners rounded. A rounded rectangle covers the
        // upper half, and a plain rectangle from a quarter of the height to the bottom covers the
        // upper shape's lower rounded corners.
        titlePanel = new JPanel(new BorderLayout()) {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                int width = getWidth();
                int height = getHeight();
                // Skips painting while the panel has no size yet.
                if (width > 0 && height > 0) {
                    // With the fixed height of 32: the rounded shape spans y 0 to 16 with 8-pixel
                    // corner arcs at y 0 to 8 and 8 to 16. The plain rectangle spans y 8 to 32 and
                    // hides the lower arcs, so only the top corners stay rounded.
                    int halfHeight = height / 2;
                    int quarterHeight = height / 4;
                    RoundRectangle2D upperRoundRect = new RoundRectangle2D.Float(0, 0, width,
                            halfHeight, CORNER_RADIUS, CORNER_RADIUS);
                    Rectangle lowerRect = new Rectangle(0, quarterHeight, width, height
                            - quarterHeight);
                    g2.setColor(ColorUtil.getEditorBackgroundColor());
                    g2.fill(upperRoundRect);
                    g2.fill(lowerRect);
                    paintChildren(g2);
                    g2.dispose();
                }
            }

            @Override
            public Dimension getPreferredSize() {
                // Height is pinned to 32 pixels whatever the children prefer; the width follows
                // the layout.
                return new Dimension(super.getPreferredSize().width, 32);
            }
        };
        titlePanel.setBorder(JBUI.Borders.empty(0, 12));
        titlePanel.setBackground(ColorUtil.getToolWindowBackgroundColor());

        titleAndSnapshotBox = Box.createHorizontalBox();
        this.expandCollapseBtn = new JLabel(LingmaIcons.ArrowdownEmptyGreyIcon);
        expandCollapseBtn.setPreferredSize(new Dimension(16, 16));
        expandCollapseBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        expandCollapseBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                toggleAiDevFilePanel();
            }
        });
        titleAndSnapshotBox.add(expandCollapseBtn);
        titleAndSnapshotBox.add(Box.createHorizontalStrut(4));
        // Title text is the file count, a space, then the localized title. The same expression is
        // recomputed wherever the count can change.
        this.titleLabel = new JLabel(aiDevFilePanel.getFileCount() + " " + CosyBundle.message("working.space.title"));
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.PLAIN, 13f));
        titleLabel.setForeground(ColorUtil.getLabelForegroundColor());
        titleAndSnapshotBox.add(titleLabel);
        titleAndSnapshotBox.add(Box.createHorizontalStrut(12));
        // chosenSnapShot was created empty just above, so chosen is null here. No dropdown is
        // built, and setUpSnapshotStatusPanel returns at once; both appear later through
        // changeChosenSnapshot.
        Snapshot chosen = chosenSnapShot.get();
        if (chosen != null) {
            setUpSnapshotPanel(chosen);
        }
        titlePanel.add(titleAndSnapshotBox, BorderLayout.WEST);

        statusAndOperateBox = Box.createHorizontalBox();
        setUpSnapshotStatusPanel(chosen);
        titlePanel.add(statusAndOperateBox, BorderLayout.EAST);

        titlePanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Point clickPoint = e.getPoint();
                // Both bounds are in titlePanel coordinates, like the event point. A click
                // anywhere over the left or right box, including gaps between their labels,
                // therefore does not toggle the file list.
                boolean clickInButton = titleAndSnapshotBox.getBounds().contains(clickPoint);
                boolean clickInStatusBtn = statusAndOperateBox.getBounds().contains(clickPoint);
                if (clickInButton || clickInStatusBtn) {
                    return;
                }
                toggleAiDevFilePanel();
            }
        });
        basePanel.add(titlePanel, BorderLayout.NORTH);

        messageBusConnection = project.getMessageBus().connect();
        // Handlers are bound as method references. Each one checks the session id itself before it
        // changes any state.
        messageBusConnection.subscribe(SnapshotSyncNotifier.SNAPSHOT_SYNC_NOTIFICATION, this::syncSnapshot);
        messageBusConnection.subscribe(WorkspaceFileAddedNotifier.WORKSPACE_FILE_ADDED_NOTIFICATION,
                this::syncWorkspaceFileAdded);
    }

    /**
     * Right arrow means collapsed and down arrow means expanded; the icon is kept in step with the
     * file list's visibility.
     */
    private void toggleAiDevFilePanel() {
        if (aiDevFilePanel.isVisible()) {
            expandCollapseBtn.setIcon(LingmaIcons.ArrowrightEmptyGreyIcon);
            aiDevFilePanel.setVisible(false);
        } else {
            aiDevFilePanel.setVisible(true);
            expandCollapseBtn.setIcon(LingmaIcons.ArrowdownEmptyGreyIcon);
        }
    }

    /**
     * Builds the dropdown part of the title: the snapshot name, an arrow, both opening the
     * snapshot popup, and a switch link. The popup panel is built first so the name and arrow
     * handlers have it to show.
     */
    private void setUpSnapshotPanel(Snapshot chosen) {
        snapshotPanel = new JPanel();
        snapshotPanel.setLayout(new BoxLayout(snapshotPanel, BoxLayout.X_AXIS));
        snapshotPanel.setOpaque(false);
        setUpSnapshotPopupPanel();

        snapshotNameLabel = new JLabel(chosen.getName());
        snapshotNameLabel.setFont(snapshotNameLabel.getFont().deriveFont(Font.PLAIN, 12f));
        snapshotNameLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        snapshotNameLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Name and arrow get the same popup handler, so a click on either opens the list.
        addSnapshotPopupEvent(snapshotNameLabel);
        snapshotPanel.add(snapshotNameLabel);
        snapshotPanel.add(Box.createHorizontalStrut(4));

        JLabel snapshotIcon = new JLabel(LingmaIcons.ArrowdownEmptyGreyIcon);
        snapshotIcon.setPreferredSize(new Dimension(16, 16));
        snapshotIcon.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addSnapshotPopupEvent(snapshotIcon);
        snapshotPanel.add(snapshotIcon);
        snapshotPanel.add(Box.createHorizontalStrut(4));

        switchBtn = new JLabel(CosyBundle.message("working.space.snapshot.operation.switch"));
        switchBtn.setFont(switchBtn.getFont().deriveFont(Font.PLAIN, 12f));
        switchBtn.setForeground(ColorUtil.getLinkForegroundColor());
        switchBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        switchBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                // The confirm dialog opens 10 pixels below the switch link's lower edge on screen.
                // It is offered a move from the current snapshot to the chosen one, and it passes
                // no callback.
                createSwitchSnapshotConfirmDialog(new Point(switchBtn.getLocationOnScreen().x,
                        switchBtn.getLocationOnScreen().y + switchBtn.getHeight() + 10), currentSnapShot.get(),
                        chosenSnapShot.get(), CosyBundle.message("working.space.snapshot.switch.dialog.title"),
                        CosyBundle.message("new.task.dialog.confirm"), CosyBundle.message("new.task.dialog.cancel"),
                        CosyBundle.message("working.space.snapshot.switch.dialog.content"), null);
            }
        });
        Snapshot current = currentSnapShot.get();
        // The switch link shows only when a current snapshot exists and the chosen one has a
        // different id.
        switchBtn.setVisible(current != null && !current.getId().equals(chosen.getId()));
        snapshotPanel.add(switchBtn);

        titleAndSnapshotBox.add(snapshotPanel);

        snapshotPanel.setVisible(false);
        snapshotNameLabel.setVisible(false);
    }

    /**
     * Shows a confirm dialog at a screen location. Only the OK action does anything: it schedules
     * the snapshot switch and then runs the optional callback with null.
     */
    public void createSwitchSnapshotConfirmDialog(Point location, Snapshot fromSnapshot, Snapshot toSnapshot,
                                                  String title, String ok, String cancel, String content, Consumer<Void> callback) {
        new SwitchSnapShotDialog(project, location, title, ok, cancel, content) {
            @Override
            protected void doOKAction() {
                super.doOKAction();
                // Stopping the answer panel's chat sync and the switch both run later on the event
                // queue. The callback below therefore fires before switchSnapshot has run.
                SwingUtilities.invokeLater(() -> {
                    if (chatContentPanel != null && chatContentPanel.getAnswerPanel() != null) {
                        chatContentPanel.getAnswerPanel().stopChatSync();
                    }
                    switchSnapshot(fromSnapshot, toSnapshot);
                });
                if (null != callback) {
                    callback.accept(null);
                }
            }
        }.show();
    }

    /**
     * Asks the service to switch from one snapshot to another. It returns false at once if either
     * side is null, and otherwise returns the service's answer.
     */
    public boolean switchSnapshot(Snapshot snapshot, Snapshot targetSnapshot) {
        if (snapshot == null) {
            log.warn("switchSnapshot snapshot is null");
            return false;
        }
        if (targetSnapshot == null) {
            log.warn("switchSnapshot targetSnapshot is null");
            return false;
        }
        // Files of the source snapshot, not the target, are listed. A null answer becomes an empty
        // list, so the switch is still sent with no files.
        List<WorkingSpaceFileInfo> list = snapshotService.listWorkingSpaceFilesBySnapshot(project, snapshot.getId());
        if (null == list) {
            list = new ArrayList<>();
        }
        List<WorkingSpaceFileToOperate> workingSpaceFiles = new ArrayList<>();
        for (WorkingSpaceFileInfo info : list) {
            // Each file is sent with its working-space id, its file id, which is also used as a
            // local path below, and the content InlineDiffManager holds for that working-space id.
            workingSpaceFiles.add(WorkingSpaceFileToOperate.builder().id(info.getId()).fileId(info.getFileId()).content(InlineDiffManager.Companion.getInstance().getFileContent(project, info.getId())).build());
        }
        Boolean operated = snapshotService.operate(project, SnapshotOperateParams.builder().id(snapshot.getId()).opType(SnapshotOperateEnum.SWITCH.name()).workingSpaceFiles(workingSpaceFiles).params(SnapshotOperateParams.OperateTargetInfo.builder().targetSnapshotId(targetSnapshot.getId()).build()).build());
        // The VFS refresh runs only when the service returned TRUE and the source snapshot had
        // files. Paths the local file system cannot find are left out.
        if (Boolean.TRUE.equals(operated) && CollectionUtils.isNotEmpty(list)) {
            List<VirtualFile> files = new ArrayList<>();
            for (WorkingSpaceFileInfo info : list) {
                VirtualFile file = LocalFileSystem.getInstance().findFileByPath(info.getFileId());
                if (null != file) {
                    files.add(file);
                }
            }
            // Deferred to the application's event queue and run inside a write action. The two
            // false arguments make refreshFiles synchronous and non-recursive.
            ApplicationManager.getApplication().invokeLater(
                    () -> WriteAction.run(
                            () -> LocalFileSystem.getInstance().refreshFiles(files, false,
                                    false, null))
            );
        }
        return operated;
    }

    /**
     * Builds the popup content: a scrolling list of snapshots inside a rounded panel. It also
     * installs the click handler that turns a pick into a new chosen snapshot.
     */
    private void setUpSnapshotPopupPanel() {
        DefaultListModel<Snapshot> listModel = new DefaultListModel<>();
        // The model receives a copy of the snapshots at this moment. Later replacements of
        // snapshots need an explicit clear and addAll, which changeChosenSnapshot, syncSnapshot
        // and updateUiTexts perform.
        listModel.addAll(snapshots.get());
        snapshotItemList = new JBList<>(listModel);
        // 8 rows at the fixed 28-pixel height give 224 pixels, the same as
        // MAX_DISPLAY_LIST_HEIGHT.
        snapshotItemList.setVisibleRowCount(8);
        snapshotItemList.setOpaque(false);
        snapshotItemList.setFixedCellHeight(28);
        // The renderer is given the reference, so each repaint reads whatever snapshot is current
        // at that time.
        snapshotItemList.setCellRenderer(new SnapshotListCellRender(project, currentSnapShot, this));
        snapshotItemList.setBorder(BorderFactory.createEmptyBorder());
        snapshotItemList.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Preselects the current snapshot only when the model contains it, using the model's
        // equality lookup.
        if (listModel.indexOf(currentSnapShot.get()) >= 0) {
            snapshotItemList.setSelectedValue(currentSnapShot.get(), true);
        }
        ScrollingUtil.installActions(snapshotItemList);
        snapshotScrollPane = new JBScrollPane() {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                // Example: a preferred size of 120 by 300 becomes 170 by 224, so the list scrolls
                // vertically. A size of 250 by 100 passes through unchanged.
                if (size.width < MIN_DISPLAY_LIST_WIDTH) {
                    size.width = MIN_DISPLAY_LIST_WIDTH;
                }
                if (size.height > MAX_DISPLAY_LIST_HEIGHT) {
                    size.height = MAX_DISPLAY_LIST_HEIGHT;
                }
                return size;
            }
        };
        snapshotScrollPane.setBorder(BorderFactory.createEmptyBorder());
        snapshotScrollPane.setViewportView(snapshotItemList);
        snapshotScrollPane.setOpaque(false);
        snapshotScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        snapshotScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        snapshotPopupPanel = new RoundRectPanel();
        snapshotPopupPanel.setLayout(new BorderLayout());
        snapshotPopupPanel.setBorder(JBUI.Borders.empty(8));
        snapshotPopupPanel.add(snapshotScrollPane, BorderLayout.CENTER);

        snapshotItemList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Clicks are ignored unless PopUtil reports the popup as usable; the popup is
                // closed before the pick is handled.
                if (!PopUtil.isPopUsable(snapshotPopup)) {
                    return;
                }
                snapshotPopup.cancel();
                Snapshot snapshot = snapshotItemList.getSelectedValue();
                Snapshot oldChosen = chosenSnapShot.get();
                // Picking the snapshot that is already chosen only closes the popup.
                if (oldChosen != null && oldChosen.getId().equals(snapshot.getId())) {
                    return;
                }
                changeChosenSnapshot(snapshot, true);
            }
        });
    }

    /**
     * Makes destSnapshot the chosen one and redraws the dropdown and status box for it. With
     * manualOperate true it also reloads that snapshot's files and scrolls the chat to the request
     * that produced it.
     */
    private void changeChosenSnapshot(Snapshot destSnapshot, boolean manualOperate) {
        chosenSnapShot.set(destSnapshot);
        // The first choice builds the dropdown with destSnapshot's name. Later choices reuse it,
        // rebuild the model from snapshots, reselect the entry, rename the label and recompute the
        // switch link.
        if (snapshotPanel == null) {
            setUpSnapshotPanel(destSnapshot);
        } else {
            DefaultListModel<Snapshot> snapshotListModel =
                    (DefaultListModel<Snapshot>) snapshotItemList.getModel();
            snapshotListModel.clear();
            snapshotListModel.addAll(snapshots.get());
            if (snapshotListModel.indexOf(destSnapshot) >= 0) {
                snapshotItemList.setSelectedValue(destSnapshot, true);
            }
            snapshotNameLabel.setText(destSnapshot.getName());
            switchBtn.setVisible(currentSnapShot.get() != null && !currentSnapShot.get().getId().equals(destSnapshot.getId()));
        }

        // The status box is always rebuilt, because its links depend on both the chosen snapshot
        // and the current one.
        statusAndOperateBox.removeAll();
        setUpSnapshotStatusPanel(destSnapshot);
        statusAndOperateBox.revalidate();
        statusAndOperateBox.repaint();

        // Only user picks reload files here. Sync-driven calls pass false and leave the file list
        // to the refresh rules in syncSnapshot.
        if (manualOperate) {
            List<WorkingSpaceFileInfo> list = snapshotService.listWorkingSpaceFilesBySnapshot(project,
                    destSnapshot.getId());
            if (list != null) {
                List<FileItem> items =
                        list.stream().map(fileInfo -> fileInfo.buildFileItem(destSnapshot)).collect(Collectors.toList());
                aiDevFilePanel.refreshFileItems(items);
            } else {
                // A null answer from the service clears the file list instead of keeping the
                // previous snapshot's files.
                aiDevFilePanel.refreshFileItems(new ArrayList<>());
            }
            this.chatContentPanel.scrollToAnswerPanel(destSnapshot.getRequestId());
        }
    }

    /**
     * Attaches a handler that opens the snapshot list as a focusable, non-resizable popup right
     * under the dropdown. The popup closes on an outside click.
     */
    private void addSnapshotPopupEvent(JComponent component) {
        component.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A popup that is still open is cancelled first, so at most one popup holds the
                // shared panel.
                if (snapshotPopup != null && snapshotPopup.isVisible()) {
                    snapshotPopup.cancel();
                }
                snapshotPopup = JBPopupFactory.getInstance().createComponentPopupBuilder(snapshotPopupPanel,
                                null).setFocusable(true).setRequestFocus(true).setResizable(false).setCancelOnClickOutside(true)
                        .createPopup();
                snapshotPopup.showUnderneathOf(snapshotPanel);
            }
        });
    }

    /**
     * Fills the status box for chosen. Nothing is added for null or for the INIT and ACTIVE_INIT
     * statuses. Any other status gets an icon and a name, and action links appear only when chosen
     * is the current snapshot.
     */
    private void setUpSnapshotStatusPanel(Snapshot chosen) {
        if (chosen == null) {
            return;
        }
        if (SnapshotStatusEnum.INIT.getId().equals(chosen.getStatus()) ||
                SnapshotStatusEnum.ACTIVE_INIT.getId().equals(chosen.getStatus())) {
            return;
        }
        JLabel statusIcon = new JLabel(chosen.buildStatusIcon());
        statusAndOperateBox.add(statusIcon);
        statusAndOperateBox.add(Box.createHorizontalStrut(4));
        JLabel statusLabel = new JLabel(chosen.buildStatusName());
        statusLabel.setFont(statusLabel.getFont().deriveFont(Font.PLAIN, 12f));
        statusLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        statusAndOperateBox.add(statusLabel);
        // Viewing a snapshot other than the current one, or having no current one, shows its
        // status without actions.
        if (currentSnapShot.get() == null || !currentSnapShot.get().getId().equals(chosen.getId())) {
            return;
        }

        // APPLYING offers cancel, APPLIED offers reject all then accept all, and OUTDATED offers a
        // checkout that sends ACTIVATE. Other statuses get no link.
        if (SnapshotStatusEnum.APPLYING.getId().equals(chosen.getStatus())) {
            statusAndOperateBox.add(Box.createHorizontalStrut(12));
            JLabel cancelLabel = new JLabel(CosyBundle.message("working.space.snapshot.operation.cancel"));
            cancelLabel.setFont(statusLabel.getFont().deriveFont(Font.PLAIN, 12f));
            cancelLabel.setForeground(ColorUtil.getLinkForegroundColor());
            cancelLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            cancelLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    changeSnapshotStatus(SnapshotOperateEnum.CANCEL);
                }
            });
            statusAndOperateBox.add(cancelLabel);
        } else if (SnapshotStatusEnum.APPLIED.getId().equals(chosen.getStatus())) {
            statusAndOperateBox.add(Box.createHorizontalStrut(12));
            JLabel rejectAllLabel = new JLabel(CosyBundle.message("working.space.snapshot.operation.reject"));
            rejectAllLabel.setFont(statusLabel.getFont().deriveFont(Font.PLAIN, 12f));
            rejectAllLabel.setForeground(ColorUtil.getLinkForegroundColor());
            rejectAllLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            rejectAllLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    changeSnapshotStatus(SnapshotOperateEnum.REJECT_ALL);
                }
            });
            statusAndOperateBox.add(rejectAllLabel);
            statusAndOperateBox.add(Box.createHorizontalStrut(12));
            JLabel acceptAllLabel = new JLabel(CosyBundle.message("working.space.snapshot.operation.accept"));
            acceptAllLabel.setFont(statusLabel.getFont().deriveFont(Font.PLAIN, 12f));
            acceptAllLabel.setForeground(ColorUtil.getLinkForegroundColor());
            acceptAllLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            acceptAllLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    changeSnapshotStatus(SnapshotOperateEnum.ACCEPT_ALL);
                }
            });
            statusAndOperateBox.add(acceptAllLabel);
        } else if (SnapshotStatusEnum.OUTDATED.getId().equals(chosen.getStatus())) {
            statusAndOperateBox.add(Box.createHorizontalStrut(12));
            JLabel outdatedLabel = new JLabel(CosyBundle.message("working.space.snapshot.operation.checkout"));
            outdatedLabel.setFont(statusLabel.getFont().deriveFont(Font.PLAIN, 12f));
            outdatedLabel.setForeground(ColorUtil.getLinkForegroundColor());
            outdatedLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            outdatedLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    changeSnapshotStatus(SnapshotOperateEnum.ACTIVATE);
                }
            });
            statusAndOperateBox.add(outdatedLabel);
        }
    }

    /**
     * Entry point for the status links. It refuses, returning false, unless a chosen snapshot
     * exists and has the same id as the current one, so actions never apply to a snapshot only
     * being viewed.
     */
    public boolean changeSnapshotStatus(SnapshotOperateEnum operateEnum) {
        Snapshot chosen = chosenSnapShot.get();
        if (chosen == null || operateEnum == null) {
            log.warn("changeSnapshotStatus chosen is null or operate is null");
            return false;
        }
        Snapshot current = currentSnapShot.get();
        if (current == null || !chosen.getId().equals(current.getId())) {
            log.warn("changeSnapshotStatus chosen not equal current，chosenSnapshotId=" + chosen.getId() + ",current=" + JSON.toJSONString(current));
            return false;
        }
        return changeCurrentSnapshotStatus(operateEnum);
    }

    /**
     * Runs a snapshot-wide operation on the current snapshot with the files shown in the list. The
     * result is the service's answer, or the accept-all result when the VPC feature routes accept
     * all through changeSnapshotAcceptAll.
     */
    public boolean changeCurrentSnapshotStatus(SnapshotOperateEnum operateEnum) {
        Snapshot current = currentSnapShot.get();
        if (current == null || operateEnum == null) {
            log.warn("changeCurrentSnapshotStatus current is null or operate is null");
            return false;
        }
        // Files come from the visible list, with in-editor diff content attached, so they match
        // what the user sees.
        List<WorkingSpaceFileToOperate> workingSpaceFiles = getWorkingSpaceFiles();
        // With the VPC feature on, ACCEPT_ALL goes through the disk-versus-stable comparison,
        // REJECT_ALL first closes the diff editor for this snapshot, and every other operation is
        // sent as is.
        if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
            if (operateEnum == SnapshotOperateEnum.ACCEPT_ALL) {
                return changeSnapshotAcceptAll(workingSpaceFiles, current);
            } else if (operateEnum == SnapshotOperateEnum.REJECT_ALL) {
                // diff editor reject all
                InlineDiffManager.Companion.getInstance().closeEditor(project, null, current.getId(), false);
            }

            return snapshotService.operate(project,
                    SnapshotOperateParams.builder().id(current.getId()).opType(operateEnum.name())
                            .workingSpaceFiles(workingSpaceFiles).build());
        }

        // 其余全部文件提交
        List<String> filePathList =
                workingSpaceFiles.stream().map(SnapshotOperateParams.WorkingSpaceFileToOperate::getFileId).collect(
                        Collectors.toList());
        // The paths above were gathered before the call. The telemetry, closing of inline editors
        // and refresh below run whatever the service returns.
        Boolean operate = snapshotService.operate(project,
                SnapshotOperateParams.builder().id(current.getId()).opType(operateEnum.name())
                        .workingSpaceFiles(workingSpaceFiles).build());

        // Only accept all and reject all change files on disk in bulk. Those two close every
        // inline diff editor and reload every listed path, and accept all also reports telemetry
        // for files that were APPLIED.
        if (operateEnum == SnapshotOperateEnum.ACCEPT_ALL || operateEnum == SnapshotOperateEnum.REJECT_ALL) {
            if (operateEnum == SnapshotOperateEnum.ACCEPT_ALL) {
                doTelemetry(workingSpaceFiles.stream()
                        .filter(e -> AIDevFileStatusEnum.APPLIED.equals(e.getStatus()))
                        .collect(Collectors.toList()));
            }
            InlineDiffManager.Companion.getInstance().closeAllEditor(project);
            // 刷新所有文件
            for (String filePath : filePathList) {
                // refreshAndFindFileByPath brings the path into the VFS first. markDirtyAndRefresh
                // then asks for an asynchronous, recursive reload of that file without reloading
                // children.
                VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(filePath);
                if (null != virtualFile) {
                    VfsUtil.markDirtyAndRefresh(true, true, false, virtualFile);
                }
            }
        }

        return operate;
    }

    /**
     * Accepts only files whose disk content equals the service's last stable content, and opens a
     * diff for a file that differs. Example: A equal, B and C different sends ACCEPT for A alone
     * and opens the multi-file diff at C, because the last mismatch wins.
     */
    private boolean changeSnapshotAcceptAll(List<WorkingSpaceFileToOperate> workingSpaceFiles, Snapshot chosen) {
        String showDiffFileId = null;
        List<WorkingSpaceFileToOperate> operateStraightFiles = new ArrayList<>();
        List<WorkingSpaceFileToOperate> toAcceptFiles = new ArrayList<>();

        for (WorkingSpaceFileToOperate item : workingSpaceFiles) {
            // APPLIED files are recorded for telemetry before any disk work, so they are reported
            // even if reading them later fails.
            if (AIDevFileStatusEnum.APPLIED == item.getStatus()) {
                toAcceptFiles.add(item);
            }
            try {
                // 将编辑器中内存数据内容同步至磁盘文件
                FileUtil.saveMemeryFileContentToDisk(project, item.getFileId());

                // A path the local file system cannot find is compared as empty content.
                String localFileContent = "";
                if (null != LocalFileSystem.getInstance().findFileByPath(item.getFileId())) {
                    localFileContent = new String(LocalFileSystem.getInstance().findFileByPath(item.getFileId())
                            .contentsToByteArray(), StandardCharsets.UTF_8);
                }
                // The stable content is requested with only the working-space id set.
                String stableFileContent = Cosy.INSTANCE.getLanguageService(project)
                        .getLastStableContent(new WorkingSpaceFileParams(item.getId(), null, null, null), 10000L).getContent();
                // A mismatch keeps the file out of the direct accept and records its id as the
                // diff to show.
                if (!stableFileContent.equals(localFileContent)) {
                    showDiffFileId = item.getId();
                } else {
                    operateStraightFiles.add(item);
                }
            } catch (IOException e) {
                // do nothing
            }
        }

        // Starts as true, so the method reports success when no file qualified for a direct
        // accept.
        Boolean operate = true;
        if (CollectionUtils.isNotEmpty(operateStraightFiles)) {
            operate = snapshotService.operate(project,
                    SnapshotOperateParams.builder().id(chosen.getId()).opType(SnapshotOperateEnum.ACCEPT.name())
                            .workingSpaceFiles(operateStraightFiles).build());
        }

        // 埋点
        if (CollectionUtils.isNotEmpty(toAcceptFiles)) {
            doTelemetry(toAcceptFiles);
        }

        // With no mismatching file, the snapshot's diff editor is closed; otherwise the multi-file
        // diff opens at the recorded file.
        if (showDiffFileId != null) {
            InlineDiffManager.Companion.getInstance().showMultipleDiff(project, chosen.getId(), null, showDiffFileId, false, false, true);
        } else {
            InlineDiffManager.Companion.getInstance().closeEditor(project, null, chosen.getId(), false);
        }
        return operate;
    }

    /**
     * Reports each file's added lines and added characters through AIDevFilePanel's telemetry
     * helper.
     */
    private void doTelemetry(List<WorkingSpaceFileToOperate> toAcceptFiles) {
        toAcceptFiles.forEach(
                e -> AIDevFilePanel.telemetryTextChangeForAIDevFile(project, e.getFileId(), e.getAddedLines(),
                        e.getAddedChars()));
    }

    /**
     * Builds operation entries from the file list's children in display order. Each entry carries
     * the ids, line and character counts, status, and the in-editor content for that working-space
     * id.
     */
    private List<WorkingSpaceFileToOperate> getWorkingSpaceFiles() {
        List<WorkingSpaceFileToOperate> workingSpaceFiles = new ArrayList<>();
        Component[] components = aiDevFilePanel.getListPanel().getComponents();
        if (ArrayUtils.isNotEmpty(components)) {
            for (Component component : components) {
                // Only FileItemPanel children count; any other component in the list panel is
                // skipped.
                if (component instanceof FileItemPanel) {
                    FileItemPanel itemPanel = (FileItemPanel) component;
                    workingSpaceFiles.add(WorkingSpaceFileToOperate.builder()
                            .id(itemPanel.getFileItem().getId())
                            .fileId(itemPanel.getFileItem().getFileId())
                            .content(InlineDiffManager.Companion.getInstance().getFileContent(project,
                                    itemPanel.getFileItem().getId()))
                            .addedLines(itemPanel.getFileItem().getAddedLines())
                            .deletedLines(itemPanel.getFileItem().getDeletedLines())
                            .addedChars(itemPanel.getFileItem().getAddedChars())
                            .deletedChars(itemPanel.getFileItem().getDeletedChars())
                            .status(itemPanel.getFileItem().getStatus())
                            .build());
                }
            }
        }
        return workingSpaceFiles;
    }

    /**
     * Accepts a sync result only if it belongs to this chat's session, has at least one snapshot
     * and has a non-blank current id that matches one of those snapshots. Each rejection except
     * the session mismatch logs its reason here; checkSameSession logs its own.
     */
    boolean checkSnapshotSyncAllResult(SnapshotSyncAllResult result) {
        if (result == null) {
            log.warn("WorkingSpacePanel syncSnapshot result is null");
            return false;
        }
        boolean sameSession = checkSameSession(result.getCurrentSessionId());
        if (!sameSession) {
            return false;
        }
        if (CollectionUtils.isEmpty(result.getSnapshots())) {
            log.warn("WorkingSpacePanel syncSnapshot snapshot list from go is empty");
            return false;
        }
        String currentSnapshotId = result.getCurrentSnapshotId();
        if (StringUtil.isBlank(currentSnapshotId)) {
            log.warn("WorkingSpacePanel syncSnapshot current snapshot id is blank");
            return false;
        }
        // The current id must match a snapshot in the unfiltered list. Outdated filtering happens
        // later in syncSnapshot.
        SnapshotInfo currentSnapshotInfo = result.getSnapshots().stream()
                .filter(snapshot -> snapshot.getId().equals(currentSnapshotId)).findFirst().orElse(null);
        if (currentSnapshotInfo == null) {
            log.warn("syncSnapshot current snapshot not found, currentSnapshotId=" + currentSnapshotId);
            return false;
        }
        return true;
    }

    /**
     * Applies a full snapshot sync. A new current id replaces current, list and, if needed, the
     * chosen snapshot, may toggle answer panels and may reload files. An unchanged current id only
     * refreshes the list and redraws the chosen snapshot if its status or name changed.
     */
    void syncSnapshot(SnapshotSyncAllResult result) {
        // Results of this type are dropped before logging and validation.
        if (SyncSnapshotTypeEnum.SWITCH_FRUSH_END.name().equals(result.getType())) {
            return;
        }
        log.debug("WorkingSpacePanel syncSnapshot result=" + JSONObject.toJSONString(result));

        boolean checkResult = checkSnapshotSyncAllResult(result);
        if (!checkResult) {
            return;
        }

        List<SnapshotInfo> snapshotInfoListFromGo = result.getSnapshots();
        // Outdated snapshots are removed, comparing status ids without case. If the current
        // snapshot itself was outdated, the lookup below finds null and currentIndex becomes -1.
        snapshotInfoListFromGo =
                snapshotInfoListFromGo.stream().filter(item -> !SnapshotStatusEnum.OUTDATED.getId().equalsIgnoreCase(item.getStatus()))
                        .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(snapshotInfoListFromGo)) {
            return;
        }

        // 若首个snapshot状态为“激活”，则展开问题输入框
        if (SnapshotStatusEnum.ACTIVE_INIT.getId().equalsIgnoreCase(snapshotInfoListFromGo.get(0).getStatus())) {
            // Re-enabling input also resets the text area placeholder.
            this.chatContentPanel.getInputPanel().enableInputPanel();
            this.chatContentPanel.getInputPanel().setTextAreaPlaceholder();
        }

        String currentSnapshotIdFromGo = result.getCurrentSnapshotId();
        SnapshotInfo currentSnapshotInfoFromGo =
                snapshotInfoListFromGo.stream().filter(snapshot -> snapshot.getId().equals(currentSnapshotIdFromGo))
                        .findFirst().orElse(null);
        // Position of the current snapshot in the filtered list. For example, with entries s1, s2,
        // s3 and current s2 it is 1, and it is passed to both build calls.
        int currentIndex = snapshotInfoListFromGo.indexOf(currentSnapshotInfoFromGo);
        // copy snapshot
        List<Snapshot> snapshotListFromGo = Snapshot.builds(snapshotInfoListFromGo, currentIndex);
        // previous current snapShot
        Snapshot currentBefore = currentSnapShot.get();
        // if current empty OR current not equals with before, set current
        boolean currentSnapshotChanged = (currentBefore == null || !currentBefore.getId().equals(currentSnapshotIdFromGo));
        // Everything that rebuilds the file list or toggles answer panels happens only on this
        // path.
        if (currentSnapshotChanged) {
            currentSnapShot.set(Snapshot.build(currentSnapshotInfoFromGo, currentIndex, currentIndex));
            Snapshot chosen = chosenSnapShot.get();
            boolean chosenSnapshotNotCurrent =
                    (chosen == null || !currentSnapshotIdFromGo.equals(chosen.getId()));
            if (chosenSnapshotNotCurrent) { // 若选择的快照与新的快照不一致，则以新的快照为准
                snapshots.set(snapshotListFromGo);
                // Passes false, so no files are loaded here; the refresh rule below decides that.
                this.changeChosenSnapshot(currentSnapShot.get(), false);
            } else { // 若选择的快照与新的快照一致，仅更新列表。原来的选择保持不变
                // chosen is non-null here and has the new current id. chosen is only ever set
                // after changeChosenSnapshot has built the dropdown, so switchBtn exists, and it
                // is hidden because chosen is now current.
                switchBtn.setVisible(false);
                switchBtn.revalidate();
                switchBtn.repaint();
                snapshots.set(snapshotListFromGo);
                DefaultListModel<Snapshot> snapshotListModel =
                        (DefaultListModel<Snapshot>) snapshotItemList.getModel();
                snapshotListModel.clear();
                snapshotListModel.addAll(snapshots.get());
                if (snapshotListModel.indexOf(currentSnapShot.get()) >= 0) {
                    snapshotItemList.setSelectedValue(currentSnapShot.get(), true);
                }
                statusAndOperateBox.removeAll();
                // Status links are rebuilt for chosen, which now matches the new current snapshot,
                // so its action links can appear.
                setUpSnapshotStatusPanel(chosen);
                statusAndOperateBox.revalidate();
                statusAndOperateBox.repaint();
            }

            // 需要刷新当前question列表的情况
            if (SyncSnapshotTypeEnum.REFRESH_CURRENT.name().equals(result.getType())) {
                // Splits request ids by the invalid flag. Snapshots with a blank request id are
                // left out of both lists.
                List<String> activeList = new ArrayList<>();
                List<String> invalidList = new ArrayList<>();
                snapshotListFromGo.forEach(item -> {
                    if (StringUtils.isBlank(item.getRequestId())) {
                        return;
                    }
                    if (item.isInvalid()) {
                        invalidList.add(item.getRequestId());
                    } else {
                        activeList.add(item.getRequestId());
                    }
                });

                // Publishes both lists so that question forms and answer panels are enabled or
                // disabled.
                activeOrInvalidAnswerPanel(activeList, invalidList);
            }

            // 仅当快照状态为初始化时或者是全量请求, 才刷新文件目录
            if (currentSnapshotInfoFromGo != null && result.getWorkingSpaceFiles() != null && (SnapshotStatusEnum.INIT.getId().equals(currentSnapshotInfoFromGo.getStatus()) || SyncSnapshotTypeEnum.REFRESH_CURRENT.name().equals(result.getType()))) {
                // File items are built against the new current snapshot.
                List<FileItem> items = result.getWorkingSpaceFiles().stream().map(fileInfo -> fileInfo.buildFileItem(currentSnapShot.get())).collect(Collectors.toList());
                aiDevFilePanel.refreshFileItems(items);
            }
        } else { // just sync snapshots and chosen snapshot
            // Only the list is replaced; current and the file list stay as they were.
            snapshots.set(snapshotListFromGo);
            Snapshot chosenSnapshotBefore = chosenSnapShot.get();
            if (chosenSnapshotBefore != null) {
                Snapshot chosenFormGo =
                        snapshotListFromGo.stream().filter(item -> item.getId().equals(chosenSnapshotBefore.getId()))
                                .findFirst().orElse(null);
                if (chosenFormGo != null) {
                    // Only a status or name change redraws the chosen snapshot. A chosen snapshot
                    // missing from the new list is left as it was.
                    boolean statusChanged = !chosenFormGo.getStatus().equals(chosenSnapshotBefore.getStatus());
                    boolean nameChanged = !chosenFormGo.getName().equals(chosenSnapshotBefore.getName());
                    if (statusChanged || nameChanged) {
                        changeChosenSnapshot(chosenFormGo, false);
                    }
                }
            }
        }
        // Runs on every path that passed validation, so the count reflects any file refresh above.
        titleLabel.setText(aiDevFilePanel.getFileCount() + " " + CosyBundle.message("working.space.title"));
        titleLabel.revalidate();
        titleLabel.repaint();
    }

    /**
     * Adds one file pushed by the service to the list when it belongs to this session and to the
     * chosen snapshot. It then shows the panel and scrolls the chat to the bottom.
     */
    void syncWorkspaceFileAdded(WorkspaceFileSyncResult result) {
        log.debug("WorkingSpacePanel syncWorkspaceFileAdded result=" + JSONObject.toJSONString(result));
        if (result.getWorkingSpaceFile() == null) {
            return;
        }
        boolean sameSession = checkSameSession(result.getWorkingSpaceFile().getSessionId());
        if (!sameSession) {
            return;
        }

        // 判断chosen是否一致，不一致则不做处理
        Snapshot chosen = chosenSnapShot.get();
        String addFileSnapshotId = result.getWorkingSpaceFile().getSnapshotId();
        // With no chosen snapshot the file is still accepted, and its item is built with a null
        // snapshot.
        if (chosen != null && !chosen.getId().equals(addFileSnapshotId)) {
            log.warn("WorkingSpacePanel syncWorkspaceFileAdded chosenSnapshotId=" + chosen.getId() +
                    " not equal to file snapshotId=" + addFileSnapshotId);
            return;
        }
        WorkingSpaceFileInfo workingSpaceFileInfo = result.getWorkingSpaceFile();
        FileItem fileItem = workingSpaceFileInfo.buildFileItem(chosen);
        aiDevFilePanel.addFileItem(fileItem);

        // Shows the panel even if history loading had hidden it for lack of files.
        setVisible(true);
        this.revalidate();
        this.repaint();

        // The scroll and the title count update are deferred to the event queue so they run after
        // the revalidation above.
        SwingUtilities.invokeLater(() -> {
            chatContentPanel.moveScrollToBottom(false);
            titleLabel.setText(aiDevFilePanel.getFileCount() + " " + CosyBundle.message("working.space.title"));
        });
    }

    /**
     * True only when the id is non-empty and equals the session id in the chat's initial input. A
     * missing initial input or chat context counts as a mismatch.
     */
    private boolean checkSameSession(String currentSessionId) {
        if (StringUtils.isEmpty(currentSessionId)) {
            log.warn("checkSameSession currentSessionId is empty");
            return false;
        }
        if (this.chatContentPanel.getInitInput() == null || this.chatContentPanel.getInitInput().getChatContext() == null) {
            log.warn("checkSameSession init input or chat context is null");
            return false;
        }
        String chatSessionId = this.chatContentPanel.getInitInput().getChatContext().getSessionId();
        if (!currentSessionId.equals(chatSessionId)) {
            log.warn(
                "syncSnapshot currentSessionId=" + currentSessionId + " is not equal to chatSessionId=" + chatSessionId
                    + ",project=" + project.getName());
            return false;
        }
        return true;
    }


    /**
     * Drops all snapshot state and empties the dropdown, the status box and the file list. The
     * next changeChosenSnapshot builds a new dropdown because snapshotPanel becomes null.
     */
    public void clear() {
        currentSnapShot.set(null);
        chosenSnapShot.set(null);
        snapshots.set(new ArrayList<>());
        clearSnapshotPanel();
        statusAndOperateBox.removeAll();
        statusAndOperateBox.invalidate();
        statusAndOperateBox.repaint();
        aiDevFilePanel.refreshFileItems(new ArrayList<>());
    }

    /**
     * Rebuilds the panel from a stored session. The first snapshot the service lists becomes both
     * current and chosen at index 0, its files are loaded, and input is disabled for an outdated
     * snapshot outside assistant sessions.
     */
    public void resetWorkspaceFromHistory(String sessionId, String sessionType) {
        // The panel is made visible before loading; later steps may hide it again when there is
        // nothing to show.
        if (!isShowing()) {
            setVisible(true);
        }
        clear();
        List<SnapshotInfo> snapshotInfoListFromGo = snapshotService.listSnapshotsBySession(project, sessionId);
        if (CollectionUtils.isNotEmpty(snapshotInfoListFromGo)) {
            Snapshot snapshot = Snapshot.build(snapshotInfoListFromGo.get(0), 0, 0);
            currentSnapShot.set(snapshot);
            snapshots.set(Snapshot.builds(snapshotInfoListFromGo, 0));
            // The manual change loads files and scrolls the chat to the snapshot's request.
            // clearSnapshotPanel below then empties the dropdown this call built, leaving only the
            // status in the title.
            changeChosenSnapshot(snapshot, true);
            chosenSnapShot.set(snapshot);
            clearSnapshotPanel();
            statusAndOperateBox.removeAll();
            setUpSnapshotStatusPanel(snapshot);
            statusAndOperateBox.revalidate();
            statusAndOperateBox.repaint();

            // Files are loaded once more so the title count can be updated in the same step.
            List<WorkingSpaceFileInfo> list =
                    snapshotService.listWorkingSpaceFilesBySnapshot(project, snapshot.getId());
            if (list != null) {
                List<FileItem> items =
                        list.stream().map(fileInfo -> fileInfo.buildFileItem(snapshot)).collect(Collectors.toList());
                aiDevFilePanel.refreshFileItems(items);
                titleLabel.setText(aiDevFilePanel.getFileCount() + " " + CosyBundle.message("working.space.title"));
                titleLabel.revalidate();
                titleLabel.repaint();
            } else {
                // No file list: with the VPC feature the panel stays visible and empty, otherwise
                // it is hidden.
                if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
                    aiDevFilePanel.refreshFileItems(new ArrayList<>());
                } else {
                    setVisible(false);
                }
            }

            // Any session type other than assistant with an outdated first snapshot gets a
            // disabled input.
            if (!SessionTypeEnum.ASSISTANT.getType().equals(sessionType) && SnapshotStatusEnum.OUTDATED.getId().equalsIgnoreCase(snapshot.getStatus())) {
                this.chatContentPanel.getInputPanel().disableInputPanel();
                this.chatContentPanel.getInputPanel().setTextAreaPlaceholder();
            }
        } else {
            // No snapshots at all: the panel hides unless the VPC feature is on.
            if (!CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
                setVisible(false);
            }
        }
    }

    /**
     * True only when the service's list of current sessions is non-empty and contains sessionId.
     */
    private boolean isSessionActive(String sessionId) {
        List<String> activeSessionList = cosyService.listCurrentSession(project);
        if (CollectionUtils.isNotEmpty(activeSessionList) && activeSessionList.contains(sessionId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Empties the dropdown and nulls the field so changeChosenSnapshot builds a new one. Calling
     * it twice is harmless.
     */
    private void clearSnapshotPanel() {
        if (snapshotPanel != null) {
            snapshotPanel.removeAll();
            snapshotPanel.invalidate();
            snapshotPanel.repaint();
            snapshotPanel = null;
        }
    }

    /**
     * Redraws text after a display change. Snapshot names are reset in place, then the dropdown,
     * status links and file list are rebuilt for the chosen snapshot.
     */
    public void updateUiTexts() {
        // Set before the null check, so the count updates even when no snapshot exists.
        titleLabel.setText(aiDevFilePanel.getFileCount() + " " + CosyBundle.message("working.space.title"));
        Snapshot current = currentSnapShot.get();
        Snapshot choose = chosenSnapShot.get();
        if (current == null || choose == null) {
            return;
        }

        // resetName changes the objects in place; the references are set again to the same
        // objects.
        current.resetName();
        currentSnapShot.set(current);
        choose.resetName();
        chosenSnapShot.set(choose);

        List<Snapshot> snapshotList = snapshots.get();
        snapshotList.forEach(Snapshot::resetName);
        snapshots.set(snapshotList);

        // The dropdown is refreshed only if it currently exists.
        if (snapshotPanel != null) {
            DefaultListModel<Snapshot> snapshotListModel =
                    (DefaultListModel<Snapshot>) snapshotItemList.getModel();
            snapshotListModel.clear();
            snapshotListModel.addAll(snapshots.get());

            if (snapshotListModel.indexOf(choose) >= 0) {
                snapshotItemList.setSelectedValue(choose, true);
            }

            snapshotNameLabel.setText(choose.getName());
            // current is known to be non-null here, so only the ids are compared.
            switchBtn.setVisible(!current.getId().equals(choose.getId()));
        }

        statusAndOperateBox.removeAll();
        setUpSnapshotStatusPanel(choose);
        statusAndOperateBox.revalidate();
        statusAndOperateBox.repaint();

        // Files are reloaded for the chosen snapshot, and a null answer clears the list.
        List<WorkingSpaceFileInfo> list = snapshotService.listWorkingSpaceFilesBySnapshot(project, choose.getId());
        if (list != null) {
            List<FileItem> items =
                    list.stream().map(fileInfo -> fileInfo.buildFileItem(choose)).collect(Collectors.toList());
            aiDevFilePanel.refreshFileItems(items);
        } else {
            aiDevFilePanel.refreshFileItems(new ArrayList<>());
        }

    }

    /**
     * Publishes request ids to enable or disable their question forms and answer panels. It does
     * nothing when both lists are empty.
     */
    public void activeOrInvalidAnswerPanel(List<String> activityRequestIds, List<String> invalidRequestIds) {
        if (CollectionUtils.isEmpty(activityRequestIds) && CollectionUtils.isEmpty(invalidRequestIds)) {
            return;
        }

        if (CollectionUtils.isNotEmpty(activityRequestIds)) {
            // syncPublisher delivers to subscribers before returning, so the enable messages reach
            // all subscribers before any disable message is sent.
            project.getMessageBus().syncPublisher(QuestionFormEnableNotifier.QUESTION_FORM_ENABLE_NOTIFIER).enableChatQuestionForm(activityRequestIds);
            project.getMessageBus().syncPublisher(AnswerPanelEnableNotifier.ANSWER_PANEL_ENABLE_NOTIFIER).enableGenerateAnswerPanel(activityRequestIds);
        }

        if (CollectionUtils.isNotEmpty(invalidRequestIds)) {
            project.getMessageBus().syncPublisher(QuestionFormDisableNotifier.QUESTION_FORM_DISABLE_NOTIFIER).disableChatQuestionForm(invalidRequestIds);
            project.getMessageBus().syncPublisher(AnswerPanelDisableNotifier.ANSWER_PANEL_DISABLE_NOTIFIER_TOPIC).disableGenerateAnswerPanel(invalidRequestIds);
        }
    }

    /**
     * Same count that the title shows.
     */
    public int getFileCount() {
        return aiDevFilePanel.getFileCount();
    }
}
