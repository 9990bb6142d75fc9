/*
 * Builds a static empty-state panel with a grey icon stacked above a centred, read-only message,
 * both held in the middle by two growing spacers. The constructor first runs $$$setupUI$$$ to
 * create the component tree and assign the fields. Only then does it style the text pane and fill
 * in the text and icon, so those fields are non-null only after setup. Callers embed the panel
 * through getComponent and can reach the text pane through its generated getter.
 */
package com.tordenix.intellij.qoder.ui.search.form;

import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import lombok.Getter;

public class QoderEmptyForm {

    /**
     * Lombok generates a public getTipsTextPane(), so callers can restyle the message after
     * construction.
     */
    @Getter
    private JTextPane tipsTextPane;
    private JLabel tipsImageLabel;
    private JPanel basePanel;

    public QoderEmptyForm() {
        $$$setupUI$$$();
        tipsTextPane.setEditable(false);
        tipsTextPane.setBorder(null);
        tipsTextPane.setOpaque(false);
        tipsTextPane.setFont(tipsTextPane.getFont().deriveFont(Font.PLAIN, 13));
        tipsTextPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        tipsTextPane.setText(CosyBundle.message("chat.history.empty.state.text"));
        // Paragraph attributes apply over the range from 0 to the current length, so this must run
        // after setText to centre the message already in the document. The false argument merges
        // these attributes with any existing paragraph attributes instead of replacing them.
        StyledDocument doc = tipsTextPane.getStyledDocument();
        SimpleAttributeSet center = new SimpleAttributeSet();
        StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
        StyleConstants.setLineSpacing(center, 1.01f);
        doc.setParagraphAttributes(0, doc.getLength(), center, false);

        tipsImageLabel.setIcon(QoderIcons.BgEmptyGreyIcon);
    }

    public JComponent getComponent() {
        return basePanel;
    }

    // Builds the component tree laid out in the form designer.
    private void $$$setupUI$$$() {
        JPanel panel = new JPanel();
        basePanel = panel;
        // Three rows in one column. The spacers in rows 0 and 2 have vertical size policy 6 (can
        // grow and want grow), so they absorb spare height and keep the content in row 1
        // vertically centred.
        panel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        Container contentContainer = new JPanel();
        contentContainer.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(contentContainer, new GridConstraints(1, 0, 1, 1, 0, 3, 0, 0, null, null, null));
        Container imageContainer = new JPanel();
        imageContainer.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        contentContainer.add(imageContainer, new GridConstraints(0, 0, 1, 1, 0, 2, 3, 3, null, null, null));
        JLabel label = new JLabel();
        tipsImageLabel = label;
        label.setText("");
        imageContainer.add(label, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        Container textContainer = new JPanel();
        textContainer.setLayout(new BorderLayout(0, 0));
        contentContainer.add(textContainer, new GridConstraints(1, 0, 1, 1, 0, 2, 3, 3, null, null, null));
        JTextPane pane = new JTextPane();
        tipsTextPane = pane;
        pane.setEditable(false);
        textContainer.add(pane, BorderLayout.CENTER);
        panel.add(new Spacer(), new GridConstraints(0, 0, 1, 1, 0, 2, 1, 6, null, null, null));
        panel.add(new Spacer(), new GridConstraints(2, 0, 1, 1, 0, 2, 1, 6, null, null, null));
    }

    public JComponent $$$getRootComponent$$$() {
        return basePanel;
    }

}
