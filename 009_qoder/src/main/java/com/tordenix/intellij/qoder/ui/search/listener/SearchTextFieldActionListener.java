/*
 * Opens a guidance popup under the search text field on a mouse click, but only when no category
 * values are chosen and the field holds nothing or just the default tip. Each qualifying click
 * builds a fresh popup from the panel's chooser builder, stores the popup's list component back on
 * SearchMainPanel, then replaces that panel's contents with the prompt cell's component.
 * SearchMainPanel holds the shared state: the stored popup and the promote-view flag. Together
 * they stop repeat clicks from stacking popups.
 */
package com.tordenix.intellij.qoder.ui.search.listener;

import com.tordenix.intellij.qoder.search.util.PopUtil;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.cosy.ui.search.SearchMainPanel;
import com.intellij.ui.speedSearch.ListWithFilter;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Description: 针对搜索框选中范围 及 查询符 进行验证
 *
 */
@Deprecated
public class SearchTextFieldActionListener extends MouseAdapter {

    private SearchMainPanel searchMainPanel;
    private JTextField jTextField;

    public SearchTextFieldActionListener(SearchMainPanel searchMainPanel, JTextField jTextField) {
        this.jTextField = jTextField;
        this.searchMainPanel = searchMainPanel;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        //导览界面已展示时 不再重复弹出
        if (searchMainPanel.isPromoteView() && PopUtil.isPopUsable(searchMainPanel.getJbPopup())) {
            // Returns early only when the guidance flag is set and PopUtil reports the stored
            // popup still usable; if that popup was closed, a click rebuilds it.
            return;
        }

        //1、分类框内为空
        if (CollectionUtils.isEmpty(searchMainPanel.getSearchField().getSearchValueList())
                //2、查询符为空
                && (I18NConstant.SEARCH_DEFAULT_TIP.equals(jTextField.getText())
                || StringUtils.isEmpty(jTextField.getText()))
        ) {

            // Sets up the order the next lines depend on: the list component must be read out of
            // the new popup before removeAll clears that same panel, or it would be lost.
            searchMainPanel.setJbPopup(searchMainPanel.getChooserBuilder().createPopup());
            //从新建的JBPopup中重新获取列表组件
            searchMainPanel.setListComponent((ListWithFilter) ((JPanel) searchMainPanel.getJbPopup().getContent().getComponent(0)).getComponent(0));
            //清空listPanel的组件
            ((JPanel) searchMainPanel.getJbPopup().getContent().getComponent(0)).removeAll();
            //放入导览面板
            ((JPanel) searchMainPanel.getJbPopup().getContent().getComponent(0)).add(searchMainPanel.getPromptCell().getComponent(), BorderLayout.CENTER);
            searchMainPanel.getJbPopup().showUnderneathOf(jTextField);
            // Sets the flag after showing, so the early-return check at the top sees this popup on
            // the next click.
            searchMainPanel.setPromoteView(true);

        }
    }
}
