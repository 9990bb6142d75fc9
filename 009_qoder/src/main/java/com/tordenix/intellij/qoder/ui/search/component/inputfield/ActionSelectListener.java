/*
 * Callback told which search action was chosen.
 */
package com.tordenix.intellij.qoder.ui.search.component.inputfield;

public interface ActionSelectListener {
    void onChosen(SearchActionPanel.PopupAction action);
}
