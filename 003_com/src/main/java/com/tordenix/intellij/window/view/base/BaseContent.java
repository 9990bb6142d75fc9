/*
 * Base for each tool-window tab. The component shown is a vertical panel with a right-aligned sale
 * info strip, hidden at first, above the panel the subclass supplies. getComponent ignores the
 * component given to the constructor and returns that wrapper instead.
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

public abstract class BaseContent extends ContentImpl {


    public final static String TIPS_LOAD_WAIT = "等待数据加载...";
    public final static String TIPS_LOAD_FINISHED = "数据加载完毕";
    public final static String TIPS_LOAD_ING = "数据加载中...";
    public final static String TIPS_NO_AK_SK = "请先配置ak/sk...";
    /**
     * Takes two %s arguments, filled in order.
     */
    public final static String TIPS_LOAD_FINISHED_WITH_DATE = "数据加载完毕（%s/%s）";
    public final static String TIPS_LOAD_MORE = "滚至底部加载更多";

    /**
     * The factory's selection listener matches tab names against these strings to decide which tab
     * to load.
     */
    public final static String TAB_NAME_HOST = "Host";
    public final static String TAB_NAME_ECS = "Alibaba Cloud ECS";
    public final static String TAB_NAME_RDS = "Alibaba Cloud RDS";
    public final static String TAB_NAME_ROS = "Alibaba Cloud ROS";
    public final static String TAB_NAME_SLS = "Alibaba Cloud SLS";


    private JPanel main;
    private JPanel saleInfoPanel = new JPanel();

    public BaseContent(JComponent component, String displayName, boolean isPinnable) {
        super(component, displayName, isPinnable);
        FlowLayout layout = new FlowLayout(FlowLayout.RIGHT);
        saleInfoPanel.setLayout(layout);
        saleInfoPanel.setBorder(new EmptyBorder(JBUI.insetsTop(5)));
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
        // The center panel is appended on the first call and skipped afterwards, which holds only
        // if getCenterPanel returns the same instance every time.
        if (!Arrays.asList(main.getComponents()).contains(getCenterPanel())) {
            main.add(getCenterPanel());
        }
        return main;
    }
}
