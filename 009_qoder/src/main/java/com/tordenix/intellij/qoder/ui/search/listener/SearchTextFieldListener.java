/*
 * Shows a gray placeholder in a text field while it is empty and unfocused. The constructors write
 * the default text in gray. Gaining focus clears the placeholder and switches to the global editor
 * scheme's default foreground. Losing focus with an empty field puts the gray placeholder back.
 */
package com.tordenix.intellij.qoder.ui.search.listener;

import com.tordenix.intellij.cosy.ui.search.SearchMainPanel;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;

/**
 * Description: 搜索框默认提示文本的焦点处理
 *
 */
public class SearchTextFieldListener implements FocusListener {
    private String BLANK_TEXT = "";
    private String defaultText;
    private JTextField jTextField;
    private SearchMainPanel searchMainPanel;

    public SearchTextFieldListener(JTextField jTextField, String defaultText) {
        this.jTextField = jTextField;
        this.defaultText = defaultText;
        jTextField.setText(defaultText);
        jTextField.setForeground(Color.GRAY);
    }

    public SearchTextFieldListener(JTextField jTextField, SearchMainPanel searchMainPanel, String defaultText) {
        this.jTextField = jTextField;
        this.searchMainPanel = searchMainPanel;
        this.defaultText = defaultText;
        jTextField.setText(defaultText);
        jTextField.setForeground(Color.GRAY);
        jTextField.setText(defaultText);

    }

    @Override
    public void focusGained(FocusEvent e) {
        final String text = jTextField.getText();
        //1、选中文本默认提示 并将其置空
        if (defaultText.equals(text)) {
            jTextField.setText(BLANK_TEXT);
        }
        EditorColorsScheme editorColorsScheme =EditorColorsManager.getInstance().getGlobalScheme();
        // Runs whether or not the text was cleared, so real user text also gets the scheme's
        // foreground color.
        jTextField.setForeground(editorColorsScheme.getDefaultForeground());
    }

    @Override
    public void focusLost(FocusEvent e) {
        final String text = jTextField.getText();
        // StringUtils.isEmpty treats only null or "" as empty, so a field holding just " " keeps
        // that text and is not reset to the placeholder.
        if (StringUtils.isEmpty(text)) {
            jTextField.setForeground(Color.GRAY);
            jTextField.setText(defaultText);
        }
    }
}
