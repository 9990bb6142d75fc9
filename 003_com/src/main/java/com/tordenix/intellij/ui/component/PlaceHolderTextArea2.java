package com.tordenix.intellij.ui.component;

import java.util.List;

/**
 * A text area whose hint is given as lines.
 */
public class PlaceHolderTextArea2 extends PlaceHolderTextArea {
    public PlaceHolderTextArea2(List<String> lines) {
        super(String.join(System.lineSeparator(), lines));
    }
}
