/*
 * Shows a prompt popup under a search text field when the field gains focus. This happens only
 * when the panel has no search values and the field holds nothing or the default tip text. The
 * popup comes from the panel's chooser builder, and its filtered list component is stored on the
 * panel. The popup's first inner panel is then emptied and filled with the prompt cell component.
 * The listener removes itself on the first focus loss, so it acts only until then.
 */
package com.tordenix.intellij.qoder.ui.search.listener;

import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.cosy.ui.search.SearchMainPanel;
import com.intellij.ui.speedSearch.ListWithFilter;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Deprecated
public class PromoteFocusListener implements FocusListener {
    /**
     * 输入框panel
     */
    private SearchMainPanel searchMainPanel;
    /**
     * 输入框textField
     */
    private JTextField jTextField;

    public PromoteFocusListener(SearchMainPanel searchMainPanel, JTextField jTextField) {
        this.jTextField = jTextField;
        this.searchMainPanel = searchMainPanel;
    }

    @Override
    public void focusGained(FocusEvent e) {
        if (CollectionUtils.isEmpty(searchMainPanel.getSearchField().getSearchValueList())
                && (I18NConstant.SEARCH_DEFAULT_TIP.equals(jTextField.getText())
                || StringUtils.isEmpty(jTextField.getText()))) {
            // 创建弹窗
            searchMainPanel.setJbPopup(searchMainPanel.getChooserBuilder().createPopup());
            // 获取弹窗的listComponent
            searchMainPanel.setListComponent((ListWithFilter)
                    ((JPanel) searchMainPanel.getJbPopup().getContent().getComponent(0)).getComponent(0));
            // 移除弹窗面板中的原有组件
            ((JPanel) searchMainPanel.getJbPopup().getContent().getComponent(0)).removeAll();
            // 配置弹窗
            ((JPanel) searchMainPanel.getJbPopup().getContent().getComponent(0))
                    .add(searchMainPanel.getPromptCell().getComponent(), BorderLayout.CENTER);

            searchMainPanel.getJbPopup().showUnderneathOf(jTextField);
            searchMainPanel.setPromoteView(true);
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
        jTextField.removeFocusListener(this);
    }

}
