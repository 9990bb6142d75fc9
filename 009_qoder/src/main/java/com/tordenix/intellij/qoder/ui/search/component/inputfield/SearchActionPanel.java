/*
 * Shows the selected search action as an icon label on the search bar's background. Only the
 * Search action is registered, and it is both the default and the initial selection.
 * setSelectedValue switches the icon and selection by type string. The panel also collects
 * ActionSelectListener callbacks.
 */
package com.tordenix.intellij.qoder.ui.search.component.inputfield;

import com.tordenix.intellij.qoder.icons.CommonIcons;
import com.tordenix.intellij.qoder.ui.search.enums.TextFieldActionEnum;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.ui.popup.JBPopup;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;

public class SearchActionPanel extends JPanel {

    /**
     * 搜索按钮
     */
    static PopupAction searchAction = new PopupAction(
            "Search",
            TextFieldActionEnum.SEARCH_ACTION.getName(),
            CommonIcons.searchIcon
    );

    /**
     * Registered actions in lookup order, so setSelectedValue takes the first one whose type
     * matches.
     */
    List<PopupAction> popupActions = new ArrayList<>();

    PopupAction defaultAction;

    JLabel content;

    JBPopup popup;

    @Getter
    List<ActionSelectListener> listeners = new ArrayList<>();

    PopupAction selectedValue;

    SearchBar searchBar;

    /**
     * buildPopupActions must run before the label is built, because it sets defaultAction, which
     * supplies the label's icon.
     */
    public SearchActionPanel(SearchBar searchBar) {
        this.searchBar = searchBar;
        this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        this.setBackground(SearchBar.SEARCHBAR_BG_COLOR);
        this.setLayout(new BorderLayout());
        buildPopupActions();

        // 默认显示搜索按钮
        content = new JLabel(defaultAction.getDisplayIcon());
        // 添加内边距，左右各 10px
        content.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

        this.add(content, BorderLayout.CENTER);
        selectedValue = defaultAction;

    }

    private void buildPopupActions() {
        popupActions.add(searchAction);
        defaultAction = searchAction;

        Project project = searchBar.getProject();
        if (project == null) {
            project = ProjectUtil.guessCurrentProject(searchBar);
        }
    }

    public void addActionSelectListener(ActionSelectListener listener) {
        listeners.add(listener);
    }

    public PopupAction getSelectedValue() {
        return selectedValue;
    }

    /**
     * A type matching no action leaves both the icon and the selection unchanged.
     */
    public void setSelectedValue(String actionType) {
        for (PopupAction action : popupActions) {
            if (action.getType().equals(actionType)) {
                content.setIcon(action.getDisplayIcon());
                selectedValue = action;
                break;
            }
        }
    }

    /**
     * Lombok generates accessors, equals and hashCode, and a constructor taking displayText, type
     * and displayIcon in that order.
     */
    @Data
    @AllArgsConstructor
    public static class PopupAction {

        String displayText;

        String type;

        Icon displayIcon;
    }
}
