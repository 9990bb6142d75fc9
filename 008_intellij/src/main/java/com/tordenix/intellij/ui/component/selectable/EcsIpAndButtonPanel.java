/*
 * Builds the row shown for an ECS instance. It holds a selectable label with the private IPs, with
 * the public IPs added when present. Instances whose net type is not "vpc" also get a small
 * question-mark button that opens a help page. The selection methods recolor the panel background
 * and pass the state on to the label.
 */
package com.tordenix.intellij.ui.component.selectable;

import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.intellij.util.StringUtils;
import com.tordenix.intellij.util.UiUtils;
import com.intellij.ui.JBColor;
import com.intellij.util.ui.JBUI;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

public class EcsIpAndButtonPanel extends JPanel implements Selectable {
    private SelectableLabel label;

    public EcsIpAndButtonPanel(EcsInstance instance) {
        FlowLayout layout = new FlowLayout(FlowLayout.LEFT, 4, 4);
        this.setLayout(layout);
        label = new SelectableLabel();
        String ip = instance.getPrivateIps();
        // For example, private "A" and public "B" give "A / B". A blank public value leaves only
        // the private IPs.
        if (!StringUtils.isBlank(instance.getPublicIps())) {
            ip += " / " + instance.getPublicIps();
        }
        label.setText(ip);
        this.add(label);
        // VPC instances return here, so they get only the label and no help button.
        if("vpc".equals(instance.getNetType())){
            return;
        }
        JButton button = new JButton();
        button.setPreferredSize(new Dimension(16, 16));
        Icon icon = new ImageIcon(this.getClass().getResource("/icons/question-mark.png"));
        button.setIcon(icon);
        button.setOpaque(true);
        button.setRolloverEnabled(false);
        button.setBorder(JBUI.Borders.empty());
        // The help link opens on mouse press, not through an action listener.
        button.addMouseListener(new MouseInputAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                UiUtils.openLink("http://toolkit.aliyun.com/about_classic_ecs");
            }
        });
        this.add(button);
    }

    @Override
    public void setSelected() {
        this.setBackground(JBColor.blue);
        label.setSelected();
    }

    @Override
    public void setUnSelected() {
        this.setBackground(JBColor.white);
        label.setUnSelected();
    }

    @Override
    public void setUnSelectable() {
        this.setBackground(JBColor.white);
        label.setUnSelectable();
    }
}
