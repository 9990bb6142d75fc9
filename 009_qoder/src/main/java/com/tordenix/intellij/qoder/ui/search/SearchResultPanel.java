/*
 * Builds the two-tab search result view: a code tab whose scroll pane holds a snippet
 * DocumentPanel under a count label and filter button, and a Q&A tab laid out the same way around
 * a document DocumentPanel. The constructor first runs the layout builder, which calls
 * createUIComponents so the custom scroll panes, DocumentPanels and filter buttons exist before
 * they are placed. It then swaps in the wrapping tab UI, registers basePanel with SwingManager
 * under RESULT_BASE_PANEL_KEY and wires the listeners. Switching to a tab whose isSearchCode or
 * isSearchQA flag is still false publishes an asynchronous search request, and language-change
 * notifications retitle both tabs.
 */
package com.tordenix.intellij.qoder.ui.search;

import com.tordenix.intellij.qoder.core.lsp.model.model.CodeDocOverviewDetail;
import com.tordenix.intellij.qoder.search.enums.SearchActionTypeEnum;
import com.tordenix.intellij.qoder.search.result.SearchContext;
import com.tordenix.intellij.qoder.search.ui.WrapTabbedPaneUI;
import com.tordenix.intellij.qoder.ui.BaseComponent;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.qoder.ui.search.form.DocumentPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.topic.AsynchronousSearchNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.LanguageChangedNotifier;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.messages.MessageBusConnection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class SearchResultPanel implements BaseComponent {

    private static Logger logger = Logger.getInstance(SearchResultPanel.class);
    private JPanel basePanel;
    /**
     * Flags read by the tab listener: while a flag is false, selecting its tab starts a search.
     * The constructor resets both to false, and the Lombok setters let other code change them.
     */
    private boolean isSearchCode;
    private boolean isSearchQA;
    private JScrollPane codeScrollPanel;
    private JPanel resultPane;
    /**
     * 代码搜索、智能问答 tab 切换;
     */
    private JTabbedPane contentTabPane;
    private JPanel qaPanel;

    private JScrollPane qaScrollPane;
    private JPanel codeDocResultPanel;
    private JPanel codeSnippetResultPanel;
    private JPanel codeSnippetPanel;
    private JLabel snippetCntLabel;
    private JPanel documentPane;
    private JLabel docCntLabel;
    private SearchResultFilterButton snippetResultFilterButton;
    private SearchResultFilterButton docResultFilterButton;
    private Project project;
    private MessageBusConnection messageBusConnection;
    private List<CodeDocOverviewDetail> codeDocOverviewDetailList;
    public static List<String> defaultSnippetSources;
    public static List<String> defaultDocSources;

    public JPanel getBasePanel() {
        return basePanel;
    }

    public SearchResultPanel(Project project) {
        // Must be assigned before the layout builder runs, because createUIComponents passes it to
        // the DocumentPanels and filter buttons.
        this.project = project;
        $$$setupUI$$$();

        // 去掉 tab 的外框, 改用 wrap 的方式展示
        contentTabPane.setUI(new WrapTabbedPaneUI());

        // Lets other code fetch this panel for the same project through SwingManager.getComponent
        // with the same key.
        SwingManager.INSTANCE.registerComponent(project, SwingManager.RESULT_BASE_PANEL_KEY, basePanel);
        isSearchQA = false;
        isSearchCode = false;
        // add tab change handler
        contentTabPane.addChangeListener(e -> {
            // Index 0 is the code tab and 1 the Q&A tab, following the order of the addTab calls
            // in the layout builder. For example, selecting tab 1 while isSearchQA is false
            // publishes a CHANGE_TAB_TRIGGER context with index 1. Reselecting tab 0 after
            // isSearchCode has become true publishes nothing.
            JTabbedPane tabbedPane = (JTabbedPane) e.getSource();
            int selectedIndex = tabbedPane.getSelectedIndex();
            SearchContext context = new SearchContext(null, SearchActionTypeEnum.CHANGE_TAB_TRIGGER.getType());

            // 切换代码搜索 tab (index=0)、问答搜索 tab(index=1), 判断当前是否为初始状态, 如果是则触发搜索
            if ((!isSearchCode && selectedIndex == 0) || ((!isSearchQA) && selectedIndex == 1)) {
                project.getMessageBus().syncPublisher(AsynchronousSearchNotifier.ASYNCHRONOUS_SEARCH_NOTIFICATION)
                        .asynchronousSearch(context, selectedIndex);
            }

        });

        // 注册语言变更通知
        messageBusConnection = project.getMessageBus().connect();
        // Each language-change notification calls updateUiTexts on the publishing thread.
        messageBusConnection.subscribe(
                LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER, this::updateUiTexts
        );

        // Both scroll panes drop their border, move 30 pixels per scroll unit and always show the
        // vertical bar. Only the Q&A pane also forbids a horizontal bar, so only the code pane can
        // scroll sideways.
        codeScrollPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        codeScrollPanel.getVerticalScrollBar().setUnitIncrement(30);
        codeScrollPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        qaScrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        qaScrollPane.getVerticalScrollBar().setUnitIncrement(30);
        qaScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        qaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

    }

    /**
     * Returns 0 for both preferred width and height; callers get the real Swing tree from
     * getComponent.
     */
    @Override
    public int getPreferredWidth() {
        return 0;
    }

    @Override
    public int getPreferredHeight() {
        return 0;
    }

    @Override
    public Component getComponent() {
        return this.basePanel;
    }


    /**
     * Creates the fields that the layout builder positions but does not construct. The two
     * DocumentPanels receive this panel and the project, and the filter buttons are built with 0
     * for the snippet side and 1 for the document side.
     */
    private void createUIComponents() {
        this.codeScrollPanel = new JBScrollPane(10);
        this.qaScrollPane = new JBScrollPane(10);
        CosyPersistentSetting.getInstance().getState();
        this.documentPane = new DocumentPanel(this, this.project);
        this.codeSnippetPanel = new DocumentPanel(this, this.project);
        this.snippetResultFilterButton = new SearchResultFilterButton(project, 0);
        this.docResultFilterButton = new SearchResultFilterButton(project, 1);
    }

    /**
     * 更新文本
     */
    private void updateUiTexts() {
        this.contentTabPane.setTitleAt(0, CosyBundle.message("code.pane.name"));
        this.contentTabPane.setTitleAt(1, CosyBundle.message("Q&A.pane.name"));
    }

    /**
     * Calls createUIComponents first, because the steps below place codeScrollPanel,
     * codeSnippetPanel, documentPane and both filter buttons and would fail on null fields
     * otherwise. Tab placement 1 is JTabbedPane.TOP.
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        JPanel panel = new JPanel();
        basePanel = panel;
        panel.setLayout(new BorderLayout(0, 0));
        JTabbedPane pane = new JTabbedPane();
        contentTabPane = pane;
        pane.setTabPlacement(1);
        panel.add(pane, "Center");
        JPanel panel1 = new JPanel();
        resultPane = panel1;
        panel1.setLayout(new BorderLayout(0, 0));
        // The initial titles come from the messageBundle resource bundle, and updateUiTexts later
        // replaces them with CosyBundle text.
        pane.addTab(ResourceBundle.getBundle("messageBundle").getString("code.pane.name"), null, panel1, null);
        JScrollPane codeScrollPanel = this.codeScrollPanel;
        panel1.add(codeScrollPanel, "Center");
        JPanel panel2 = new JPanel();
        codeSnippetResultPanel = panel2;
        panel2.setLayout(new BorderLayout(0, 0));
        codeScrollPanel.setViewportView(panel2);
        Container codeSnippetPanel = this.codeSnippetPanel;
        // The snippet DocumentPanel gets a one-cell grid holding a Spacer that fills vertically
        // and can and wants to grow.
        codeSnippetPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel2.add(codeSnippetPanel, "Center");
        codeSnippetPanel.add(new Spacer(), new GridConstraints(0, 0, 1, 1, 0, 2, 1, 6, null, null, null));
        Container container = new JPanel();
        // Header row: a one-by-two grid with the count label anchored west in column 0 and the
        // filter button anchored east in column 1, placed north of the snippet panel.
        container.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel2.add(container, "North");
        JLabel label = new JLabel();
        snippetCntLabel = label;
        label.setText(" ");
        container.add(label, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        container.add(snippetResultFilterButton, new GridConstraints(0, 1, 1, 1, 4, 0, 3, 3, null, null, null));
        JPanel panel3 = new JPanel();
        qaPanel = panel3;
        panel3.setLayout(new BorderLayout(0, 0));
        pane.addTab(ResourceBundle.getBundle("messageBundle").getString("Q&A.pane.name"), null, panel3, null);
        JScrollPane qaScrollPane = this.qaScrollPane;
        panel3.add(qaScrollPane, "Center");
        JPanel panel4 = new JPanel();
        codeDocResultPanel = panel4;
        panel4.setLayout(new BorderLayout(0, 0));
        qaScrollPane.setViewportView(panel4);
        // Same header layout for the Q&A tab, with documentPane filling the centre below it.
        Container container1 = new JPanel();
        container1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel4.add(container1, "North");
        JLabel label1 = new JLabel();
        docCntLabel = label1;
        label1.setText("");
        container1.add(label1, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        container1.add(docResultFilterButton, new GridConstraints(0, 1, 1, 1, 4, 0, 3, 3, null, null, null));
        panel4.add(documentPane, "Center");
    }

    /**
     * Returns the same basePanel as getBasePanel and getComponent.
     */
    public JComponent $$$getRootComponent$$$() {
        return this.basePanel;
    }
}
