/*
 * Builds a status bar widget from one label carrying the plugin icon. updateStatus sets the label
 * text from the stored login user and picks a tooltip phrase; it also runs from the constructor,
 * so the widget is filled when created. The widget returns itself as its component under a fixed
 * ID.
 */
package com.alibaba.tala.codeup.ui.configuration;

import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.wrapper.UserWrapper;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.alibaba.tala.codeup.util.guard.hints.WarmPhrase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.StatusBarWidget;

import icons.TalaIcons;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * Status bar hints: who is logged in, with a greeting phrase as the tooltip.
 */
public class TalaTinyHintsPanel extends JPanel implements StatusBarWidget {
    private final Project project;
    private final JLabel label;

    public TalaTinyHintsPanel(Project project) {
        super(new BorderLayout());
        this.project = project;
        this.label = new JLabel(TalaIcons.Tala);
        add(label, BorderLayout.CENTER);
        updateStatus();
    }

    /**
     * Shows the logged-in user's nick, or that nobody is logged in, and refreshes the phrase.
     */
    public void updateStatus() {
        // getLoginUser gives an Optional: with a user the text is its nick via UserWrapper, and
        // when empty it is the localized NotLogin text.
        String who = TalaForCodeupApplicationSetting.getInstance().getLoginUser()
                .map(user -> UserWrapper.of(user).getNick())
                .orElse(TalaResourceBundle.getString("UI.TalaTinyHintsPanel.NotLogin"));
        label.setText(who);
        // The phrase is chosen again on every call, not only at creation.
        label.setToolTipText(WarmPhrase.getPhrase());
    }

    @NotNull
    @Override
    public String ID() {
        // Constant ID, the same for every instance of this widget.
        return "TalaTinyHints";
    }

    @Override
    public JComponent getComponent() {
        return this;
    }
}
