/*
 * Builds the tips panel for the search view: a title, two groups of four clickable example buttons
 * (plain English queries and API names), a separator and a help link, all in nested grid layouts.
 * The constructor first runs $$$setupUI$$$, which calls createUIComponents to create the eight
 * LinkButton instances and then places them with empty text. Only after that does the constructor
 * attach the project to each button, write the visible texts, pick the title colour and icon from
 * the editor scheme, and make the help link open the help document. Callers embed the result
 * through the BaseComponent methods, which all read or return basePanel.
 */
package com.tordenix.intellij.qoder.ui.search;

import com.tordenix.intellij.qoder.constants.QoderUrls;
import com.tordenix.intellij.qoder.icons.CommonIcons;
import com.tordenix.intellij.qoder.search.enums.SearchValueTypeEnum;
import com.tordenix.intellij.qoder.search.result.SearchValue;
import com.tordenix.intellij.qoder.ui.BaseComponent;
import com.tordenix.intellij.qoder.ui.search.component.LinkButton;
import com.tordenix.intellij.qoder.util.CosyBrowserUtil;
import com.intellij.notification.impl.ui.NotificationsUtil;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.labels.LinkLabel;
import com.intellij.ui.scale.JBUIScale;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import lombok.SneakyThrows;

/**
 * 提示示例组件.
 *
 */
public class PromptCell implements BaseComponent {
    /**
     * Although declared as JButton, every exampleButton field is created as a LinkButton in
     * createUIComponents; the casts in the constructor depend on that.
     */
    private JButton exampleButton1;
    private JButton exampleButton2;
    private JButton exampleButton3;
    private JLabel titleLabel;
    private JButton exampleButton6;
    private JButton exampleButton7;
    private JButton exampleButton5;
    private JBLabel languageLabel;
    private JBLabel apiLabel;
    private JPanel basePanel;
    private JPanel bottomPanel;
    private JButton exampleButton8;
    private JButton exampleButton4;
    /**
     * Created in $$$setupUI$$$; the constructor clears its icon and adds the mouse listener that
     * opens the help page.
     */
    private LinkLabel helpLabel;

    // 自然语言检索示例
    private static final String NATURAL_SEARCH_EXAMPLE1 = "read excel with poi";
    private static final String NATURAL_SEARCH_EXAMPLE2 = "trie tree search";
    private static final String NATURAL_SEARCH_EXAMPLE3 = "android wifi list";
    private static final String NATURAL_SEARCH_EXAMPLE4 = "oss download file";

    // Java API包检索示例
    private static final String PACK_EXAMPLE1 = "com.aliyun.oss.OSS.downloadFile";
    private static final String PACK_EXAMPLE2 = "org.apache.poi.xssf.usermodel.XSSFWorkbook";
    private static final String PACK_EXAMPLE3 = "okhttp3.OkHttpClient";
    private static final String PACK_EXAMPLE4 = "android.net.wifi.WifiManager";

    // Java API名称检索示例
    private static final String API_EXAMPLE1 = "OSS.downloadFile";
    private static final String API_EXAMPLE2 = "XSSFWorkbook";
    private static final String API_EXAMPLE3 = "OkHttpClient";
    private static final String API_EXAMPLE4 = "WifiManager";

    // API名称检索SearchValue
    private static final SearchValue VALUE1 = new SearchValue(
            "com.aliyun.oss.OSS.downloadFile", "OSS.downloadFile",
            SearchValueTypeEnum.CLASS.getType()
    );
    /**
     * Paired by position with API_EXAMPLE1..4: each SearchValue carries the full qualified name,
     * the short name shown on the button, and a type code from SearchValueTypeEnum.
     */
    private static final SearchValue VALUE2 = new SearchValue(
            "org.apache.poi.xssf.usermodel.XSSFWorkbook", "XSSFWorkbook",
            SearchValueTypeEnum.CLASS.getType()
    );
    private static final SearchValue VALUE3 = new SearchValue(
            "okhttp3.OkHttpClient", "OkHttpClient",
            SearchValueTypeEnum.METHOD.getType()
    );
    private static final SearchValue VALUE4 = new SearchValue(
            "android.net.wifi.WifiManager", "WifiManager",
            SearchValueTypeEnum.CLASS.getType()
    );

    /**
     * 构造函数.
     */
    public PromptCell(Project project) {
        // Must run first, because it creates every button, label and panel the rest of the
        // constructor dereferences; calling any later line before it would throw a
        // NullPointerException.
        $$$setupUI$$$();

        ((LinkButton) exampleButton1).setProject(project);
        ((LinkButton) exampleButton2).setProject(project);
        ((LinkButton) exampleButton3).setProject(project);
        ((LinkButton) exampleButton4).setProject(project);
        ((LinkButton) exampleButton5).setProject(project);
        ((LinkButton) exampleButton6).setProject(project);
        ((LinkButton) exampleButton7).setProject(project);
        ((LinkButton) exampleButton8).setProject(project);

        // The texts are written here because $$$setupUI$$$ resets each button's text to an empty
        // string after the LinkButton constructor received it. Writing them afterwards makes these
        // strings the ones displayed.
        exampleButton1.setText(NATURAL_SEARCH_EXAMPLE1);
        exampleButton2.setText(NATURAL_SEARCH_EXAMPLE2);
        exampleButton3.setText(NATURAL_SEARCH_EXAMPLE3);
        exampleButton4.setText(NATURAL_SEARCH_EXAMPLE4);
        // The API group shows only the short names; the full name and type stay inside the
        // SearchValue that was handed to the LinkButton.
        exampleButton5.setText(API_EXAMPLE1);
        exampleButton6.setText(API_EXAMPLE2);
        exampleButton7.setText(API_EXAMPLE3);
        exampleButton8.setText(API_EXAMPLE4);

        // 设置标题图标和颜色
        Color backgroundColor = EditorColorsManager.getInstance()
                .getGlobalScheme().getColor(EditorColors.READONLY_FRAGMENT_BACKGROUND_COLOR);
        // A null read-only background colour from the global scheme selects white text with the
        // light icon. Any non-null colour selects black text with the regular icon.
        if (backgroundColor == null) {
            titleLabel.setForeground(new Color(255, 255, 255));
            titleLabel.setIcon(CommonIcons.lightPromptIcon);
        } else {
            titleLabel.setForeground(new Color(0, 0, 0));
            titleLabel.setIcon(CommonIcons.promptIcon);
        }

        // 设置标题字体和帮助label属性值
        titleLabel.setFont(new Font(NotificationsUtil.getFontName(), Font.BOLD, JBUIScale.scale(12)));
        // Drops any icon the LinkLabel carries so that only the help text is drawn.
        helpLabel.setIcon(null);
        // Opens the help page on mouse press rather than on release or click, so a single press is
        // enough to trigger it.
        helpLabel.addMouseListener(new MouseAdapter() {
            // Lets a checked exception from the browser call escape mousePressed, which cannot
            // declare one, without wrapping it.
            @SneakyThrows
            @Override
            public void mousePressed(MouseEvent mouseEvent) {
                CosyBrowserUtil.browse(QoderUrls.HELP_DOCUMENT_URL);
            }
        });
    }

    /**
     * 获取组件的首选宽度.
     *
     * @return 首选宽度
     */
    @Override
    public int getPreferredWidth() {
        // Computed from basePanel's current layout, so it reflects the texts and font set in the
        // constructor; calling it earlier would measure empty buttons.
        return basePanel.getPreferredSize().width;
    }

    /**
     * 获取组件的首选高度.
     *
     * @return 首选高度
     */
    @Override
    public int getPreferredHeight() {
        return basePanel.getPreferredSize().height;
    }

    /**
     * 获取组件.
     *
     * @return 组件
     */
    @Override
    public Component getComponent() {
        // Returns the same panel as $$$getRootComponent$$$, so both entry points embed one shared
        // component tree.
        return basePanel;
    }

    /**
     * 创建 UI 组件. Generate by Intellij IDEA UI Designer.
     */
    private void createUIComponents() {
        // Runs before any layout code in $$$setupUI$$$. The four natural-language buttons receive
        // plain query strings, while buttons 5 to 8 receive SearchValue objects that carry a name
        // and a type.
        exampleButton1 = new LinkButton(NATURAL_SEARCH_EXAMPLE1);
        exampleButton2 = new LinkButton(NATURAL_SEARCH_EXAMPLE2);
        exampleButton3 = new LinkButton(NATURAL_SEARCH_EXAMPLE3);
        exampleButton4 = new LinkButton(NATURAL_SEARCH_EXAMPLE4);
        exampleButton5 = new LinkButton(VALUE1);
        exampleButton6 = new LinkButton(VALUE2);
        exampleButton7 = new LinkButton(VALUE3);
        exampleButton8 = new LinkButton(VALUE4);
    }

    /**
     * 设置 UI. Generate by Intellij IDEA UI Designer.
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        basePanel = new JPanel();
        // Four rows, top to bottom: example content, separator, help link, and a growing spacer.
        // The spacer takes any extra height, so the content stays at the top. The vertical gap
        // between rows is 10.
        basePanel.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, 10, false, false));
        final JPanel panel1 = new JPanel();
        // Holds title, natural-language group and API group in three rows, 15 apart, with 20
        // pixels of padding on the top, left and right.
        panel1.setLayout(new GridLayoutManager(3, 1, new Insets(20, 20, 0, 20), -1, 15, false, false));
        basePanel.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        titleLabel = new JBLabel();
        titleLabel.setText("使用技巧");
        panel2.add(titleLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel3 = new JPanel();
        // Two by two grid: the label sits in row 0, column 0, and the button grid in row 1 spans
        // both columns.
        panel3.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, 15, false, false));
        panel1.add(panel3, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        languageLabel = new JBLabel();
        languageLabel.setText("通过英文描述查询代码示例");
        panel3.add(languageLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel4 = new JPanel();
        // Buttons occupy cells (0,0), (0,1), (1,0) and (1,1). Column 2 holds a spacer that wants
        // to grow, which keeps the two button columns packed to the left.
        panel4.setLayout(new GridLayoutManager(2, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel3.add(panel4, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        // The text is cleared here; the constructor writes the real example text afterwards.
        exampleButton1.setText("");
        // Preferred size of 160 wide with height -1, which leaves the height to the component;
        // both columns therefore line up at 160 pixels.
        panel4.add(exampleButton1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(160, -1), null));
        exampleButton2.setText("");
        panel4.add(exampleButton2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(160, -1), null));
        exampleButton3.setText("");
        panel4.add(exampleButton3, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(160, -1), null));
        final Spacer spacer1 = new Spacer();
        // Horizontal spacer in column 2 of row 0 that absorbs extra width.
        panel4.add(spacer1, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        exampleButton4.setText("");
        panel4.add(exampleButton4, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(160, -1), null));
        final JPanel panel5 = new JPanel();
        panel5.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, 15, false, false));
        panel1.add(panel5, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        apiLabel = new JBLabel();
        apiLabel.setText("通过Java API名称查询代码示例");
        panel5.add(apiLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel6 = new JPanel();
        // Same two by three arrangement as panel4, applied to the API-name buttons 5 to 8, with a
        // spacer in column 2.
        panel6.setLayout(new GridLayoutManager(2, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel5.add(panel6, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        exampleButton5.setText("");
        panel6.add(exampleButton5, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(160, -1), null));
        exampleButton6.setText("");
        panel6.add(exampleButton6, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(160, -1), null));
        exampleButton7.setText("");
        panel6.add(exampleButton7, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(160, -1), null));
        final Spacer spacer2 = new Spacer();
        panel6.add(spacer2, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        exampleButton8.setText("");
        panel6.add(exampleButton8, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(160, -1), null));
        bottomPanel = new JPanel();
        // Padding of 20 on the left and right and 10 at the bottom, so the help link lines up with
        // the content above.
        bottomPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 20, 10, 20), -1, -1, false, false));
        bottomPanel.setAlignmentY(0.5f);
        basePanel.add(bottomPanel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        helpLabel = new LinkLabel();
        helpLabel.setText("搜索使用帮助");
        bottomPanel.add(helpLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer3 = new Spacer();
        // Row 3 vertical spacer; because it can grow and wants to, extra height collects below the
        // help link.
        basePanel.add(spacer3, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JSeparator separator1 = new JSeparator();
        // The separator in row 1 divides the example groups from the help link and keeps a fixed
        // horizontal size policy.
        separator1.setForeground(new Color(-11447983));
        separator1.setInheritsPopupMenu(false);
        separator1.setVerifyInputWhenFocusTarget(true);
        basePanel.add(separator1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same panel as getComponent.
        return basePanel;
    }

}
