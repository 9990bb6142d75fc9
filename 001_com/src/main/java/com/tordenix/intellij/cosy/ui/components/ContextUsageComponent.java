package com.tordenix.intellij.cosy.ui.components;

import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * How much of the model's context window the session uses, shown beside the send button once the
 * server has reported it. A click offers to compact the session or to start a new one; neither is
 * offered while an answer comes in or a compaction runs.
 */
public class ContextUsageComponent extends JPanel {

    private final JLabel usageLabel = new JLabel();

    private Runnable onNewSession;

    private Runnable onCompactSession;

    private boolean answering;

    private boolean compacting;

    private int usedTokens;

    private int limitTokens;

    public ContextUsageComponent() {
        super(new BorderLayout());
        setOpaque(false);
        usageLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        usageLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                showMenu();
            }
        });
        add(usageLabel, BorderLayout.CENTER);
        refresh();
    }

    public void setOnNewSession(Runnable onNewSession) {
        this.onNewSession = onNewSession;
    }

    public void setOnCompactSession(Runnable onCompactSession) {
        this.onCompactSession = onCompactSession;
    }

    public void updateTokens(int usedTokens, int limitTokens) {
        this.usedTokens = usedTokens;
        this.limitTokens = limitTokens;
        refresh();
    }

    public void setAnswering(boolean answering) {
        this.answering = answering;
        refresh();
    }

    public void startCompacting() {
        compacting = true;
        refresh();
    }

    public void stopCompacting() {
        compacting = false;
        refresh();
    }

    /**
     * The share of the window in use, e.g. 30000 of 120000 tokens gives 25; 0 before the server
     * reported a limit.
     */
    private int getUsagePercent() {
        return limitTokens > 0 ? (int) Math.min(100, (long) usedTokens * 100 / limitTokens) : 0;
    }

    private void refresh() {
        usageLabel.setText(compacting ? CosyBundle.message("context.compact.compacting") : getUsagePercent() + "%");
        usageLabel.setToolTipText(CosyBundle.message("context.usage.tips", usedTokens, limitTokens));
        usageLabel.setEnabled(!answering && !compacting);
        setVisible(limitTokens > 0 || compacting);
    }

    private void showMenu() {
        if (answering || compacting) {
            return;
        }
        JPopupMenu menu = new JPopupMenu();
        JMenuItem compact = new JMenuItem(CosyBundle.message("context.usage.compact"));
        compact.addActionListener(e -> run(onCompactSession));
        JMenuItem newSession = new JMenuItem(CosyBundle.message("context.usage.new.session"));
        newSession.addActionListener(e -> run(onNewSession));
        menu.add(compact);
        menu.add(newSession);
        menu.show(usageLabel, 0, usageLabel.getHeight());
    }

    private static void run(Runnable action) {
        if (action != null) {
            action.run();
        }
    }
}
