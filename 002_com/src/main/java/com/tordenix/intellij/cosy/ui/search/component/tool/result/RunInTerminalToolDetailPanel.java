/*
 * Renders the detail area of a terminal-command tool call: a rounded card showing the command text
 * and, when ToolCallConstant.checkTerminalDisabled returns a result, a warning row with its
 * message. refreshToolDetailPanel rebuilds the whole card on each ToolCallInfo update, while
 * updateUiTexts and resize events only re-truncate the warning text. Hover state lives in
 * runTerminalPanelIsHover and in the parent's title-panel flag. getBackgroundColor combines these
 * with the finished flag, and the mouse adapter and repaintBackground apply the resulting color to
 * the card and its children.
 */
package com.tordenix.intellij.cosy.ui.search.component.tool.result;

import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.common.ToolCallConstant;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FontUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.google.common.collect.Lists;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.util.ui.JBUI;

import icons.LingmaIcons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import lombok.Getter;

public class RunInTerminalToolDetailPanel extends BaseToolCallHandler implements ToolDetailPanel {
    private final static Logger log = Logger.getInstance(RunInTerminalToolDetailPanel.class);

    /**
     * Set by the mouse adapter when the pointer enters or leaves the content panel or any child
     * given a listener; read by getBackgroundColor and exposed through the Lombok getter.
     */
    @Getter
    public AtomicReference<Boolean> runTerminalPanelIsHover = new AtomicReference<>(false);


    /**
     * Becomes true once a refresh sees a finished status; nothing here sets it back to false, so
     * the muted background stays possible after completion.
     */
    private AtomicReference<Boolean> runInTerminalFinished = new AtomicReference<>(false);

    private Project project;

    private ToolCallInfo toolCallInfo;

    private ToolPanel parentPanel;

    private JPanel contentPanel;

    private RoundRectPanel terminalPanel;

    private JLabel newTerminalUILabel;

    private JPanel newTerminalUIPanel;

    public RunInTerminalToolDetailPanel (Project project, ToolPanel parentPanel) {
        this.project = project;
        this.parentPanel = parentPanel;
        this.contentPanel = initContentPanel(parentPanel.getToolTypeEnum().isWeekUi());
    }

    @Override
    public JPanel getComponent() {
        return this.contentPanel;
    }

    @Override
    public JPanel initContentPanel(boolean isWeekUi) {
        // The panel paints its own background shape and then its children on top, so the visible
        // fill follows that shape rather than the plain rectangle.
        JPanel contentPanel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);

                Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                int width = getWidth();
                int height = getHeight();
                // A zero-size panel has not been laid out yet, so it stops after the default paint
                // instead of building empty shapes.
                if (width <= 0 || height <= 0) {
                    return;
                }

                // An upper plain rectangle overlaps a lower rounded one, so only the bottom
                // corners look rounded: for height 100 the rectangle covers y 1 to 76 and the
                // rounded shape y 50 to 100 with arc 8, hiding its top corners.
                int halfHeight = height / 2;
                int quarterHeight = height / 4;
                Rectangle upperRect = new Rectangle(0, 1, width, height - quarterHeight);
                RoundRectangle2D lowerRoundRect = new RoundRectangle2D.Float(0, halfHeight, width, halfHeight, 8, 8);

                g2.setColor(getBackgroundColor());
                g2.fill(upperRect);
                g2.fill(lowerRoundRect);
                // Children are painted again after the fill; otherwise the filled shapes would
                // cover the command text and the warning row.
                paintChildren(g2);
                g2.dispose();
            }
        };

        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        // The custom line border draws one pixel along the top edge only.
        contentPanel.setBorder(JBUI.Borders.customLine(ColorUtil.getToolWindowBackgroundColor(), 1, 0, 0, 0));
        contentPanel.setBackground(ColorUtil.getChatCardBackgroundColor());
        return contentPanel;
    }

    @Override
    public void refreshToolDetailPanel(ToolCallInfo toolCallInfo) {
        this.toolCallInfo = toolCallInfo;
        // Each refresh discards the previous card; any early return below leaves the panel empty.
        contentPanel.removeAll();
        List<String> disabledToolStatuses = Lists.newArrayList(ToolCallStatusEnum.INIT.getStatus(), ToolCallStatusEnum.PENDING.getStatus());

        // Calls still in INIT or PENDING status show nothing yet.
        if(disabledToolStatuses.contains(toolCallInfo.getToolCallStatus())) {
            return;
        }

        if (toolCallInfo.getParameters() == null) {
            return;
        }

        Map<String, Object> parameters = toolCallInfo.getParameters();
        // The card is built when at least one of command or is_background is present; with only
        // is_background, the card holds just the optional warning row.
        if (!parameters.containsKey("command") && !parameters.containsKey("is_background")) {
            return;
        }
        if (ToolCallStatusEnum.isFinished(toolCallInfo.getToolCallStatus()) ) {
            runInTerminalFinished.set(true);
        }
        Color backgroundColor = getBackgroundColor();
        terminalPanel = new RoundRectPanel();
        terminalPanel.setLayout(new BorderLayout());
        terminalPanel.setBorder(JBUI.Borders.empty(8));
        terminalPanel.setBackground(backgroundColor);

        if (parameters.containsKey("command")) {
            JPanel commandPanel = new JPanel(new BorderLayout());
            commandPanel.setBorder(JBUI.Borders.empty());
            commandPanel.setBackground(backgroundColor);
            String command = (String) parameters.get("command");

            // The command is shown in a read-only text area that wraps at word boundaries, so long
            // commands span several lines.
            JTextArea commandTextArea = new JTextArea(command);
            commandTextArea.setFont(commandTextArea.getFont().deriveFont(Font.PLAIN, 13.0f));
            commandTextArea.setLineWrap(true);
            commandTextArea.setWrapStyleWord(true);
            commandTextArea.setEditable(false);
            commandTextArea.setBackground(backgroundColor);
            commandTextArea.setBorder(JBUI.Borders.empty());
            commandPanel.add(commandTextArea, BorderLayout.CENTER);
            terminalPanel.add(commandPanel, BorderLayout.CENTER);
        }

        // Failures while building the warning row are logged and swallowed, so the command card is
        // still added below.
        try {
            Pair<Boolean, String>  checkTerminalDisabled = ToolCallConstant.checkTerminalDisabled(toolCallInfo);
            if (checkTerminalDisabled != null) {
                newTerminalUIPanel = new JPanel(new BorderLayout());
                newTerminalUIPanel.setBorder(JBUI.Borders.emptyTop(8));
                newTerminalUIPanel.setBackground(backgroundColor);
                // The new panel has width zero at this point, so truncate returns the full
                // message; the resize listener shortens it once the panel is laid out.
                newTerminalUILabel = new JLabel(truncate(newTerminalUIPanel, newTerminalUILabel, checkTerminalDisabled.getSecond()));
                newTerminalUILabel.setIcon(LingmaIcons.AttentionYellowIcon);
                newTerminalUILabel.setOpaque(true);
                newTerminalUILabel.setBackground(backgroundColor);
                newTerminalUILabel.setFont(newTerminalUILabel.getFont().deriveFont(Font.PLAIN, 12.0f));
                newTerminalUILabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
                newTerminalUIPanel.add(newTerminalUILabel, BorderLayout.WEST);
                newTerminalUIPanel.addComponentListener(new ComponentAdapter() {
                    @Override
                    public void componentResized(ComponentEvent e) {
                        // Re-truncating on every resize keeps the message within the current width
                        // as the panel grows or shrinks.
                        if (newTerminalUIPanel.getWidth() > 0) {
                            String text = truncate(newTerminalUIPanel, newTerminalUILabel, checkTerminalDisabled.getSecond());
                            newTerminalUILabel.setText(text);
                            newTerminalUILabel.repaint();
                        }
                    }
                });
                terminalPanel.add(newTerminalUIPanel, BorderLayout.SOUTH);
            }
        } catch (Exception e) {
            log.warn("RunInTerminalToolDetailPanel render error terminal ui bar error", e);
        }

        contentPanel.add(terminalPanel);
        // Listeners go on the content panel and on the children reached by
        // SwingUtil.foreachChildComponent, because a child with its own mouse listener receives
        // the enter and exit events instead of its parent.
        contentPanel.addMouseListener(myMouseAdapter());
        SwingUtil.foreachChildComponent(contentPanel, cp -> cp.addMouseListener(myMouseAdapter()));
        contentPanel.setVisible(true);
        contentPanel.revalidate();
        contentPanel.repaint();
    }


    /**
     * Fits the text to the host width minus a 30-pixel margin through
     * FontUtil.getStringAdaptiveWidth, so a 300-pixel panel gives a 270-pixel limit; with no width
     * yet, the text is returned unchanged.
     */
    private String truncate(JComponent hostComponent, JLabel newTerminalUILabel,  String text) {
        Dimension panelSize = hostComponent.getSize();
        if (panelSize.width > 0) {
            int maxWidth = panelSize.width - 30; // Reducing the width to ensure it fits in the panel
            return FontUtil.getStringAdaptiveWidth(newTerminalUILabel, text, maxWidth, false);
        } else {
            return text;
        }
    }

    @Override
    public void updateUiTexts() {
        // There is nothing to update until a refresh has built the warning row.
        if (newTerminalUILabel == null || newTerminalUIPanel == null || toolCallInfo == null) {
            return;
        }
        // The message is fetched again from checkTerminalDisabled rather than cached, then
        // truncated to the current width.
        Pair<Boolean, String> checked  = ToolCallConstant.checkTerminalDisabled(toolCallInfo);
        if (checked != null) {
            newTerminalUILabel.setText(truncate(newTerminalUIPanel, newTerminalUILabel,  checked.getSecond()));
        }
    }

    /**
     * Recomputes the hover/finished color and pushes it to every child of the card, since the
     * children were given their own backgrounds when built.
     */
    public void repaintBackground() {
        if (terminalPanel != null) {
            Color backgroundColor = getBackgroundColor();
            SwingUtil.foreachChildComponent(terminalPanel, cp -> cp.setBackground(backgroundColor));
            terminalPanel.setBackground(backgroundColor);
        }
    }

    private MouseAdapter myMouseAdapter() {
        return new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // Events already consumed by another listener are ignored, and each handled event
                // is consumed so later listeners skip it.
                if(e.isConsumed()) return;
                runTerminalPanelIsHover.set(true);
                repaintBackground();
                contentPanel.repaint();
                // The parent panel is repainted too, so the whole tool entry redraws with the new
                // hover state.
                parentPanel.repaint();
                e.consume();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if(e.isConsumed()) return;
                runTerminalPanelIsHover.set(false);
                repaintBackground();
                contentPanel.repaint();
                parentPanel.repaint();
                e.consume();
            }
        };
    }

    /**
     * Returns the tool-window color only when the call has finished and neither the parent's title
     * panel nor this panel is hovered; otherwise it returns the editor color. For example,
     * finished and not hovered gives the tool-window color, while finished and hovered, or still
     * running, gives the editor color.
     */
    private Color getBackgroundColor() {
        return (runInTerminalFinished.get() && !parentPanel.getTitlePanelIsHover().get() && !runTerminalPanelIsHover.get() ) ? ColorUtil.getToolWindowBackgroundColor() : ColorUtil.getEditorBackgroundColor();
    }


}
