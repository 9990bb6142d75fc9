/*
 * Focus listener that shows hint text in a JTextField. On focus gain, a field holding exactly the
 * hint is cleared and given the chosen color; on focus loss, a blank field gets the hint back in
 * gray.
 */
package com.tordenix.intellij.util.swing;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

public class JTextFieldHintListener implements FocusListener
{
    private String hintText;
    private JTextField textField;
    private Color fontColor;

    /**
     * The constructor does not put the hint in the field, so the hint first appears after the
     * field loses focus while blank.
     */
    public JTextFieldHintListener(JTextField textField, String hintText, Color fontColor)
    {
        this.fontColor = fontColor;
        this.textField = textField;
        this.hintText = hintText;
    }

    @Override public void focusGained(FocusEvent e)
    {
        String originText = textField.getText();
        // A match is by exact text, so user input that equals the hint is also cleared.
        if (hintText.equals(originText))
        {
            textField.setText("");
            textField.setForeground(fontColor);
        }
    }

    @Override public void focusLost(FocusEvent e)
    {
        String originText = textField.getText();
        // A field of only whitespace, such as "   ", counts as blank and is replaced by the hint.
        if (originText == null || originText.isBlank())
        {
            textField.setText(hintText);
            textField.setForeground(Color.GRAY);
        }
    }

}
