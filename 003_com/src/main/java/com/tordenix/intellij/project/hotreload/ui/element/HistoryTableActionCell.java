/*
 * Builds the panel for one history-table row's action cell: an icon label that, when clicked,
 * resets the hot reload of the class given to the constructor. The click then refreshes the
 * retransform history, records a usage event and shows an info balloon naming the class.
 * $$$setupUI$$$ must run first in the constructor, because it creates the panel and label that the
 * constructor then configures.
 */
package com.tordenix.intellij.project.hotreload.ui.element;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.project.hotreload.model.HotReloadSession;
import com.tordenix.intellij.service.NotificationService;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.openapi.project.Project;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import icons.IntellijCommunityIcons;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HistoryTableActionCell {

    private JPanel cellPanel;

    private JLabel resetLabel;

    public HistoryTableActionCell(String fullyQualifiedClassName, Project project) {
        // Creates cellPanel and resetLabel; without this call the next line would hit a null
        // label.
        $$$setupUI$$$();
        resetLabel.setIcon(IntellijCommunityIcons.Reopen);
        resetLabel.setToolTipText("还原");
        resetLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The reset runs before the history refresh. The statistic and the balloon follow
                // only if both calls return without throwing.
                HotReloadSession.resetHotReload(fullyQualifiedClassName);
                HotReloadSession.freshRetransformHistory();
                PluginUtils.stat(EventTypeEnum.HOT_RELOAD_RESET);
                NotificationService.getInstance(project).balloonInfo("热部署", "已还原:" + fullyQualifiedClassName);
            }
        });
    }

    public JPanel getComponent() {
        return this.cellPanel;
    }

    private void $$$setupUI$$$() {
        JPanel panel = new JPanel();
        cellPanel = panel;
        // One row with two columns; the 8-pixel bottom inset spaces the rows apart.
        panel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 8, 0), -1, -1, false, false));
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 0, 0, 8), null, 0, 0, null,
                null));
        JLabel label = new JLabel();
        resetLabel = label;
        label.setText("");
        label.setToolTipText("还原");
        // Column 1, anchored west with fixed size policies, so the icon keeps its natural size at
        // the right edge.
        panel.add(label, new GridConstraints(0, 1, 1, 1, 8, 0, 0, 0, null, null, null));
        // The spacer in column 0 is horizontal-fill and may grow, with a 20-pixel preferred and
        // maximum width.
        panel.add(new Spacer(),
                new GridConstraints(0, 0, 1, 1, 0, 1, 6, 1, null, new Dimension(20, -1), new Dimension(20, -1)));
    }

    public JComponent $$$getRootComponent$$$() {
        return cellPanel;
    }
}
