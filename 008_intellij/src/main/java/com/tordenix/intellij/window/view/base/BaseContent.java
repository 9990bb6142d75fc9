/*
 * Shows a content tab whose component is a vertical panel. On top is a right-aligned info panel
 * that stays hidden until a caller shows it through getSaleInfoPanel. Below it sits the panel the
 * subclass supplies. getComponent appends that subclass panel on first use, so getCenterPanel must
 * return a built panel by then.
 */
package com.tordenix.intellij.window.view.base;

import com.intellij.ui.content.impl.ContentImpl;
import com.intellij.util.ui.JBUI;

import java.awt.FlowLayout;
import java.util.Arrays;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * 用于 tab 中 table 加载展示信息
 */
public abstract class BaseContent extends ContentImpl {

    public static final String TIPS_LOAD_WAIT       = "等待数据加载...";
    public static final String TIPS_LOAD_FINISHED   = "数据加载完毕";
    public static final String TIPS_LOAD_ING        = "数据加载中...";
    public static final String TIPS_NO_AK_SK        = "请先配置ak/sk...";

    public static final String TAB_NAME_HOST        = "Host";
    public static final String TAB_NAME_ECS         = "Alibaba Cloud ECS";
    public static final String TAB_NAME_RDS         = "Alibaba Cloud RDS";

    private JPanel saleInfoPanel = new JPanel();
    private JPanel main;

    public BaseContent(JComponent component, String displayName, boolean isPinnable) {
        super(component, displayName, isPinnable);

        FlowLayout flowLayout = new FlowLayout(FlowLayout.RIGHT);
        saleInfoPanel.setLayout(flowLayout);
        saleInfoPanel.setBorder(new EmptyBorder(JBUI.insetsTop(5)));
        // Starts hidden, so it takes no visible space until a holder of getSaleInfoPanel makes it
        // visible.
        saleInfoPanel.setVisible(false);

        main = new JPanel();
        main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
        main.add(saleInfoPanel);
    }

    public JPanel getSaleInfoPanel() {
        return saleInfoPanel;
    }

    protected abstract JPanel getCenterPanel();

    @Override
    public JComponent getComponent() {
        // This membership check is what keeps repeated calls from adding the center panel twice;
        // without it each call would append another copy. Every call returns the same main panel.
        if (!Arrays.asList(main.getComponents()).contains(getCenterPanel())) {
            main.add(getCenterPanel());
        }
        return main;
    }

}
