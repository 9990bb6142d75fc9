/*
 * Shows the project's chat history as a scrolling list of ChatHistoryCell cards under a header
 * with a title and a clear link. fetchHistories empties the list, then in a background task gets
 * the language service ready and asks it for all sessions of the project's base directory. The
 * cells are built on the Swing event thread, capped at 50, with a "most recent" note appended when
 * the cap is reached. contentPanel holds either the scroll pane around listPanel or the
 * empty-state form. The empty form is shown, and the clear link disabled, when no sessions come
 * back or when all of them are cleared or deleted.
 */
package com.tordenix.intellij.qoder.ui.search.generate;

import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.CosyStartupAdapter;
import com.tordenix.intellij.qoder.core.CosyStartupListener;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatSession;
import com.tordenix.intellij.qoder.core.lsp.model.params.ListChatHistoryParams;
import com.tordenix.intellij.qoder.ui.search.QoderToolWindowPanel;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.qoder.ui.search.form.QoderEmptyForm;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.topic.LanguageChangedNotifier;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.ProjectUtils;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import lombok.Getter;

import org.jetbrains.annotations.NotNull;

public class ChatHistoryPanel extends JPanel {
    private static final int MAX_HISTORY_COUNT = 50;
    /**
     * Cells read this through the generated getter to find or switch chat panels.
     */
    @Getter
    QoderToolWindowPanel qoderToolWindowPanel;
    Project project;
    JPanel contentPanel;
    JPanel headerPanel;
    JPanel listPanel;
    QoderEmptyForm emptyPanel;
    JScrollPane jbScrollPane;
    JLabel historyLabel;
    JLabel clearLabel;
    /**
     * One shared note instance, which requestHistory and checkListState add to and remove from
     * listPanel.
     */
    MostCountLimitCell mostCountLimitCell;
    MessageBusConnection messageBusConnection;
    public ChatHistoryPanel(Project project, QoderToolWindowPanel qoderToolWindowPanel) {
        this.project = project;
        this.qoderToolWindowPanel = qoderToolWindowPanel;
        this.setLayout(new BorderLayout());
        this.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        this.setBackground(ColorUtil.getToolWindowBackgroundColor());
        setupHeader();
        setupContent();
        messageBusConnection = this.project.getMessageBus().connect();
        messageBusConnection.subscribe(LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER, this::updateUiTexts);
    }

    /**
     * Refreshes the header and empty-state texts on a language change. Each cell refreshes its own
     * time label through its own subscription.
     */
    private void updateUiTexts() {
        historyLabel.setText(CosyBundle.message("chat.history.label.title"));
        clearLabel.setText(CosyBundle.message("chat.history.label.clear"));
        emptyPanel.getTipsTextPane().setText(CosyBundle.message("chat.history.empty.state.text"));
    }

    public void setupHeader() {
        headerPanel = new JPanel();
        headerPanel.setLayout(new BorderLayout());
        headerPanel.setBorder(JBUI.Borders.emptyBottom(12));
        headerPanel.setBackground(ColorUtil.getToolWindowBackgroundColor());
        this.add(headerPanel, BorderLayout.NORTH);
        historyLabel = new JLabel(CosyBundle.message("chat.history.label.title"));
        historyLabel.setFont(historyLabel.getFont().deriveFont(Font.PLAIN, 14));
        historyLabel.setForeground(ColorUtil.getTextForegroundColor());
        headerPanel.add(historyLabel, BorderLayout.WEST);
        clearLabel = new JLabel(CosyBundle.message("chat.history.label.clear"));
        clearLabel.setForeground(ColorUtil.getLinkForegroundColor());
        clearLabel.setFont(clearLabel.getFont().deriveFont(Font.PLAIN, 14));
        clearLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        headerPanel.add(clearLabel, BorderLayout.EAST);
        clearLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                clearHistories();
            }
        });
    }
    /**
     * emptyPanel is created here but is placed only by stateEmpty.
     */
    public void setupContent() {
        emptyPanel = new QoderEmptyForm();
        contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());
        this.add(contentPanel, BorderLayout.CENTER);
        listPanel = new JPanel();
        // Cells stack from the top with an 8-pixel vertical gap.
        listPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 8));
        jbScrollPane = new JBScrollPane(listPanel);
        jbScrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jbScrollPane.getVerticalScrollBar().setUnitIncrement(30);
        jbScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jbScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        contentPanel.add(jbScrollPane, BorderLayout.CENTER);
        mostCountLimitCell = new MostCountLimitCell();
        // Plain JPanels get the tool-window background. RoundRectPanel instances are skipped so
        // that cards keep their own card color.
        SwingUtil.foreachChildComponent(contentPanel, cp -> {
            if (cp instanceof JPanel && !(cp instanceof RoundRectPanel)) {
                cp.setBackground(ColorUtil.getToolWindowBackgroundColor());
            }
        });
    }
    /**
     * The list is cleared first so that cells from an earlier fetch are not shown while the new
     * list loads.
     */
    public void fetchHistories() {
        stateLoading();
        ProgressManager.getInstance().run(new Task.Backgroundable(project, CosyBundle.message("chat.history.loading.progress.text")) {
            public void run(@NotNull ProgressIndicator progressIndicator) {
                CosyStartupListener startupListener = new CosyStartupAdapter() {
                    @Override
                    public void onStartup() {
                        requestHistory();
                    }
                };
                // requestHistory runs right away when checkCosy returns true. Otherwise it runs
                // from the startup listener's onStartup callback, if that callback is called.
                if (Cosy.INSTANCE.checkCosy(ChatHistoryPanel.this.project, true, Collections.singletonList(startupListener))) {
                    requestHistory();
                }
            }
        });
    }
    private void stateLoading() {
        listPanel.removeAll();
        contentPanel.invalidate();
        contentPanel.revalidate();
        contentPanel.repaint();
    }
    private void requestHistory() {
        // With no language service the method returns and leaves the list as stateLoading left it.
        if (Cosy.INSTANCE.getLanguageService(project) == null) {
            return;
        }
        List<ChatSession> records = Cosy.INSTANCE.getLanguageService(project)
                .listAllSessions(new ListChatHistoryParams(ProjectUtils.getProjectBaseDir(project)), 5000);
        if (records == null || records.isEmpty()) {
            stateEmpty();
            return;
        }
        // Building the cells is moved onto the Swing event thread, because this method runs inside
        // the background task.
        SwingUtilities.invokeLater(() -> {
            ChatHistoryCell.ChatHistoryCellEventListener eventListener = new ChatHistoryCell.ChatHistoryCellEventListener() {
                @Override
                public void onDeleted() {
                    checkListState();
                }
            };
            // The loop breaks after index 49, so at most 50 cells are added. With 73 records, 50
            // cells and the note are shown. Exactly 50 records also add the note, because the
            // check below uses >=.
            for (int i = 0; i < records.size(); i++) {
                ChatSession record = records.get(i);
                listPanel.add(new ChatHistoryCell(project, this, record, eventListener));
                if (i == MAX_HISTORY_COUNT - 1) {
                    break;
                }
            }
            if (records.size() >= MAX_HISTORY_COUNT) {
                listPanel.add(mostCountLimitCell);
            }
            // The scroll pane is put back in place of any empty form left from an earlier fetch,
            // and the clear link is enabled again.
            contentPanel.removeAll();
            contentPanel.add(jbScrollPane, BorderLayout.CENTER);
            clearLabel.setEnabled(true);
            contentPanel.invalidate();
            contentPanel.revalidate();
            contentPanel.repaint();
        });
    }
    /**
     * Runs after a cell deletes itself and recounts the cells and the note. At 50 or more cells
     * with no note, the note is added. At zero cells, the empty state is shown. Otherwise an
     * existing note is removed. For example, deleting one card from a full list of 50 leaves 49
     * cells, so the note is removed.
     */
    private void checkListState() {
        int historyCount = 0;
        boolean existMaxTips = false;
        for (int i = 0; i < listPanel.getComponentCount(); i++) {
            Component component = listPanel.getComponent(i);
            if (component instanceof ChatHistoryCell) {
                historyCount++;
            } else if (component instanceof MostCountLimitCell) {
                existMaxTips = true;
            }
        }
        if (historyCount >= MAX_HISTORY_COUNT && !existMaxTips) {
            listPanel.add(mostCountLimitCell);
        } else if (historyCount == 0){
            stateEmpty();
        } else if (existMaxTips) {
            listPanel.remove(mostCountLimitCell);
        }
        listPanel.revalidate();
        listPanel.repaint();
    }
    private void clearHistories() {
        // The UI changes only when the service reports success; on failure the list stays as it
        // was.
        if (Cosy.INSTANCE.getLanguageService(project).clearAllSessions()) {
            listPanel.removeAll();
            stateEmpty();
        }
    }
    public void deleteRecord(ChatHistoryCell cell) {
        // Only detaches the cell. The caller revalidates and repaints.
        listPanel.remove(cell);
    }
    private void stateEmpty() {
        clearLabel.setEnabled(false);
        contentPanel.removeAll();
        contentPanel.add(emptyPanel.getComponent(), BorderLayout.CENTER);
        contentPanel.invalidate();
        contentPanel.revalidate();
        contentPanel.repaint();
    }
    /**
     * Footer shown below the list when the cap is reached; it holds one centered label.
     */
    static class MostCountLimitCell extends JPanel {
        public MostCountLimitCell() {
            this.setLayout(new BorderLayout());
            JLabel label = new JLabel(CosyBundle.message("chat.history.label.most.recent"), null, SwingConstants.CENTER);
            this.add(label, BorderLayout.CENTER);
        }
    }

}
