package com.tordenix.intellij.ui.component;

import com.intellij.ui.components.JBPasswordField;

/**
 * The password field of the settings forms; its echo char can be turned off to show the text.
 */
public class CustomPasswordField extends JBPasswordField {
}
