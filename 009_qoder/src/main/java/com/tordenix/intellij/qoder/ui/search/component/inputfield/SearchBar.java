package com.tordenix.intellij.qoder.ui.search.component.inputfield;

import com.tordenix.intellij.qoder.icons.CommonIcons;
import com.tordenix.intellij.qoder.search.enums.SearchActionTypeEnum;
import com.tordenix.intellij.qoder.search.enums.SearchValueTypeEnum;
import com.tordenix.intellij.qoder.search.result.SearchContext;
import com.tordenix.intellij.qoder.search.result.SearchValue;
import com.tordenix.intellij.qoder.ui.search.enums.OperationEnum;
import com.tordenix.intellij.qoder.ui.search.enums.TextFieldActionEnum;
import com.tordenix.intellij.qoder.ui.search.topic.AnySearchNotifier;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.ui.JBColor;
import com.intellij.ui.RoundedLineBorder;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import lombok.Generated;

/**
 * 搜索框组件
 */
public class SearchBar extends JBPanel {
    public static final int SEARCHBAR_INIT_HEIGHT = 35;
    public static final int KEYWORD_VGAP_SIZE = 2;
    public static final int KEYWORD_HGAP_SIZE = 5;
    public static final int KEYWORD_HEIGHT = 31;
    public static final String TEXTFIELD_REWRITE_FLAG = "cosy.searchbar.textfield.rewrite";
    public static final String TEXTFIELD_REWRITE_INDEX = "cosy.searchbar.textfield.rewrite.index";
    public static final JBColor SEARCHBAR_BG_COLOR = new JBColor(new Color(0xFF, 0xFF, 0xFF), new Color(0x30, 0x35, 0x37));
    public static final JBColor SEARCHBAR_BORDER_COLOR = new JBColor(new Color(0xE8, 0xE8, 0xE8), new Color(0x30, 0x35, 0x37));
    /**
     * 无效的输入框索引
     */
    protected static final int IGNORE_TEXTFIELD_INDEX = -1;
    protected static final int SEARCH_ICON_WIDTH = 30;
    protected static final int CLEAR_ICON_WIDTH = 30;
    SearchInputField textField;
    JTextComponent textComponent;
    /**
     * 外部输入框焦点事件监听器
     */
    FocusListener textFieldFocusListener;
    /**
     * 外部输入框文本内容事件监听器
     */
    DocumentListener textFieldDocumentListener;
    /**
     * 外部输入框按键事件监听器
     */
    KeyListener textFieldKeyListener;
    /**
     * 动作选择面板
     */
    SearchActionPanel actionPanel;
    /**
     * 搜索关键字面板
     */
    SearchKeywordPanel keywordPanel;
    JBScrollPane keywordMainPanel;
    /**
     * 操作面板
     */
    JPanel operPanel;
    /**
     * 搜索icon
     */
    ImagePanel searchIconPanel;
    /**
     * 关闭icon
     */
    ImagePanel closeIconPanel;
    Project project;
    JBPopup editorPopup;

    public SearchBar() {
        this.setMinimumSize(new Dimension(-1, SEARCHBAR_INIT_HEIGHT));
        initUI();
    }

    protected void initUI() {
        this.setLayout(new BorderLayout());

        // 搜索框大小变化后重新调整输入框大小
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                if (textField != null) {
                    textField.adaptTextFieldWidth();
                }
            }
        });

        initActionChoosePanel();
        initKeywordPanel();
        initOperationPanel();

        this.setBorder(new RoundedLineBorder(SEARCHBAR_BORDER_COLOR, 4, 2));
        this.setBackground(SEARCHBAR_BG_COLOR);
    }

    /**
     * 初始化动作选择面板
     */
    private void initActionChoosePanel() {
        actionPanel = new SearchActionPanel(this);
        actionPanel.setBorder(JBUI.Borders.customLine(SEARCHBAR_BORDER_COLOR, 0, 0, 0, 1));
        this.add(actionPanel, BorderLayout.WEST);
    }

    /**
     * 初始化关键字面板
     */
    private void initKeywordPanel() {
        keywordPanel = new SearchKeywordPanel(this);
        keywordMainPanel = new JBScrollPane(keywordPanel);
        keywordMainPanel.setBorder(BorderFactory.createEmptyBorder());
        keywordMainPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        keywordMainPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.add(keywordMainPanel, BorderLayout.CENTER);
    }

    /**
     * 初始化操作面板
     */
    private void initOperationPanel() {
        Color before = EditorColorsManager.getInstance().getGlobalScheme()
                .getColor(EditorColors.READONLY_FRAGMENT_BACKGROUND_COLOR);
        Icon searchIcon;
        Icon closeIcon;
        if (before == null) {
            searchIcon = CommonIcons.lightSearchIcon;
            closeIcon = CommonIcons.lightCloseFillIcon;
        } else {
            searchIcon = CommonIcons.searchIcon;
            closeIcon = CommonIcons.closeFillIcon;
        }

        operPanel = new JPanel() {
            /**
             * 操作面板高度与关键字面板首选高度保持一致
             * @return 操作面板首选大小
             */
            @Override
            public Dimension getPreferredSize() {
                Dimension dimension = super.getPreferredSize();
                dimension.height = keywordPanel.getPreferredSize().height;
                return dimension;
            }
        };

        operPanel.setLayout(new BorderLayout());
        operPanel.setBackground(SEARCHBAR_BG_COLOR);
        searchIconPanel = new ImagePanel(keywordPanel, searchIcon, SEARCH_ICON_WIDTH);
        closeIconPanel = new ImagePanel(keywordPanel, closeIcon, CLEAR_ICON_WIDTH);
        closeIconPanel.setVisible(false);
        operPanel.add(closeIconPanel, BorderLayout.WEST);

        closeIconPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (project != null) {
                    SearchContext context = new SearchContext(OperationEnum.CLEAR_ALL.text, SearchActionTypeEnum.DELETE_LABEL_TRIGGER.getType());
                    project.getMessageBus().syncPublisher(AnySearchNotifier.ANY_SEARCH_NOTIFICATION).anySearch(context, null);
                }
            }
        });

        this.add(operPanel, BorderLayout.EAST);
    }

    public void initComponents(Project project) {
        this.project = project;
        initTextField();
    }

    /**
     * 初始化输入框，默认追加在关键字面板最后面
     */
    private void initTextField() {
        initTextField(IGNORE_TEXTFIELD_INDEX, false);
    }

    /**
     * 初始化输入框
     * @param index 输入框在关键字面板摆放的位置
     * @param rewrite 是否改写
     */
    private void initTextField(int index, boolean rewrite) {
        if (actionPanel.getSelectedValue().getType().equals(TextFieldActionEnum.GENERATE_ACTION.getName())) {
            textComponent = new SearchInputTextArea(this);
        } else {
            textField = new SearchInputField(this);
            textComponent = textField;
        }

        // 添加外部提供的组件事件监听器
        if (textFieldFocusListener != null) {
            textComponent.addFocusListener(textFieldFocusListener);
        }
        if (textFieldDocumentListener != null) {
            textComponent.getDocument().addDocumentListener(textFieldDocumentListener);
        }
        if (textFieldKeyListener != null) {
            textComponent.addKeyListener(textFieldKeyListener);
        }

        // 监听焦点，控制提示词显示隐藏
        textComponent.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                keywordPanel.setFlowLayout(true);
                keywordPanel.togglePromptText(false);
            }

            @Override
            public void focusLost(FocusEvent e) {
                keywordPanel.setFlowLayout(false);
                if ("".equals(textComponent.getText()) && getSearchValueCount() == 0) {
                    keywordPanel.togglePromptText(true);
                }
            }
        });

        // 标识输入框是否是重写
        textComponent.putClientProperty(TEXTFIELD_REWRITE_FLAG, rewrite);

        if (rewrite) {
            textComponent.putClientProperty(TEXTFIELD_REWRITE_INDEX, index);
        }

        if (index >= 0) {
            keywordPanel.add(textComponent, index);
        } else {
            keywordPanel.add(textComponent);
        }
        textComponent.requestFocus();
    }

    /**
     * 追加关键字，默认追加关键字面板最后面
     */
    public void addKeyword(SearchKeyword keyword) {
        this.addKeyword(keyword, IGNORE_TEXTFIELD_INDEX);
    }

    /**
     * 追加关键字
     * @param keyword 关键字
     * @param index 追加的索引
     */
    public void addKeyword(SearchKeyword keyword, int index) {
        if (textComponent != null) {
            keywordPanel.remove(textComponent);
        }
        List<SearchValue> searchValues = getSearchValueList();
        int maxIndex = searchValues.size();
        boolean repeat = false;

        for (SearchValue searchValue : searchValues) {
            if (searchValue.equals(keyword.getSearchValue())) {
                repeat = true;
                break;
            }
        }

        if (!repeat) {
            keyword.addContentMouseListener(new MouseAdapter() {
                /**
                 * 有输入框时编辑标签的话，需要先设置输入框编辑
                 * @param e
                 */
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (isTextFieldRewrite() && !"".equals(textField.getText())) {
                        return;
                    }
                    startEditKeyword(keyword);
                }
            });

            if (index >= 0) {
                keyword.setIndex(index);
                keywordPanel.add(keyword, index);
            } else {
                keyword.setIndex(maxIndex);
                keywordPanel.add(keyword);
            }
        }
        initTextField();
    }

    /**
     * 设置关键字标签可编辑
     * @param keyword 关键字标签
     */
    public void startEditKeyword(SearchKeyword keyword) {
        if (textField != null) {
            keywordPanel.remove(textField);
        }
        keywordPanel.remove(keyword);

        // 关键字编辑后，直接把当前的问题删除
        SearchContext context = new SearchContext(OperationEnum.DELETE.text, SearchActionTypeEnum.EDIT_LABEL_TRIGGER.getType());
        project.getMessageBus().syncPublisher(AnySearchNotifier.ANY_SEARCH_NOTIFICATION).anySearch(context, null);

        initTextField(keyword.getIndex(), true);
        if (textField != null) {
            textField.setText(keyword.getSearchValue().getNiceName());
            textField.requestFocus();
        }
    }

    /**
     * 获取焦点
     */
    public void requestTextFieldFocus() {
        if (textComponent != null) {
            textComponent.requestFocus();
        }
    }

    /**
     * 缓存外部输入框文本内容事件监听器
     */
    public void addTextFieldDocumentListener(DocumentListener listener) {
        textFieldDocumentListener = listener;
        if (textComponent != null) {
            textComponent.getDocument().addDocumentListener(listener);
        }
    }

    /**
     * 缓存外部输入框按键事件监听器
     */
    public void addTextFieldKeyListener(KeyListener listener) {
        textFieldKeyListener = listener;
        if (textComponent != null) {
            textComponent.addKeyListener(listener);
        }
    }

    /**
     * 输入框是否改写，用于编辑关键字后的场景
     * @return 改写返回true，否则返回false
     */
    public boolean isTextFieldRewrite() {
        if (textComponent != null) {
            Object object = textComponent.getClientProperty(TEXTFIELD_REWRITE_FLAG);
            if (object != null) {
                return (Boolean) object;
            }
        }
        return false;
    }

    /**
     * 获取输入框改写的索引
     * @return 获取输入框索引
     */
    public int getTextFieldRewriteIndex() {
        if (textComponent != null) {
            Object object = textComponent.getClientProperty(TEXTFIELD_REWRITE_INDEX);
            if (object != null) {
                return (Integer) object;
            }
        }
        return IGNORE_TEXTFIELD_INDEX;
    }

    /**
     * 设置icon
     * @param searchIcon 搜索icon
     * @param closeIcon 关闭icon
     */
    public void setIcon(Icon searchIcon, Icon closeIcon) {
        searchIconPanel.setIcon(searchIcon);
        closeIconPanel.setIcon(closeIcon);
    }

    /**
     * 此组件内是否包含焦点
     * @return 包含返回true，否则返回false
     */
    @Override
    public boolean isFocusOwner() {
        return (textField != null && textField.isFocusOwner()) || super.isFocusOwner();
    }

    /**
     * 搜索框首选最小高度是初始化高度35
     * @return Dimension
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension dimension = super.getPreferredSize();
        if (dimension.getHeight() < SEARCHBAR_INIT_HEIGHT) {
            dimension.height = SEARCHBAR_INIT_HEIGHT;
        }

        // 为防止右边界超出外部容器，比较下宽度
        Container parent = SwingUtilities.getUnwrappedParent(this);
        Dimension parentDim = parent.getSize();
        if (dimension.getWidth() > parentDim.width) {
            dimension.width = parentDim.width;
        }
        return new Dimension((int) dimension.getWidth(), (int) dimension.getHeight());
    }

    /**
     * 获取选择的关键字列表
     * @return 关键字列表
     */
    public List<SearchValue> getSearchValueList() {
        List<SearchValue> result = new ArrayList<>();
        Component[] components = keywordPanel.getComponents();
        for (Component comp : components) {
            if (comp instanceof SearchKeyword) {
                SearchKeyword keyword = (SearchKeyword) comp;
                result.add(keyword.getSearchValue());
            }
        }
        return result;
    }

    /**
     * 重置关键字索引，关键字拖拽后需要调用
     */
    public void updateSearchValueIndex() {
        int index = 0;
        Component[] components = keywordPanel.getComponents();
        for (Component comp : components) {
            if (comp instanceof SearchKeyword) {
                SearchKeyword keyword = (SearchKeyword) comp;
                keyword.setIndex(index++);
            }
        }
    }

    /**
     * 判断是否还有其他nlp关键字
     * @param searchValue 当前nlp关键字
     * @return 还有返回true
     */
    public boolean hasOtherSearchValue(SearchValue searchValue) {
        List<SearchValue> result = new ArrayList<>();
        Component[] components = keywordPanel.getComponents();
        for (Component comp : components) {
            if (comp instanceof SearchKeyword) {
                SearchKeyword keyword = (SearchKeyword) comp;
                if (SearchValueTypeEnum.NLP.getType().equals(keyword.getSearchValue().getType())
                        && !keyword.getSearchValue().equals(searchValue)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取关键字个数
     * @return 关键字个数
     */
    public int getSearchValueCount() {
        int count = 0;
        Component[] components = keywordPanel.getComponents();

        for (Component comp : components) {
            if (comp instanceof SearchKeyword) {
                count++;
            }
        }
        return count;
    }

    /**
     * 获取输入框前相邻的关键字标签
     * @return SearchKeyword
     */
    public SearchKeyword getKeywordComponentBeforeText() {
        SearchKeyword latestKeyword = null;
        Component[] components = keywordPanel.getComponents();

        for (Component comp : components) {
            if (comp instanceof SearchKeyword) {
                // 记住最近的关键字，遇到输入框时返回该关键字
                latestKeyword = (SearchKeyword) comp;
            } else if (comp instanceof SearchInputField) {
                return latestKeyword;
            }
        }

        return latestKeyword;
    }

    /**
     * 移除关键字
     * @param searchValue SearchValue需要移除的搜索值
     * @return SearchKeyword
     */
    public SearchKeyword removeSearchValue(SearchValue searchValue) {
        Component[] components = keywordPanel.getComponents();
        for (Component comp : components) {
            if (comp instanceof SearchKeyword) {
                SearchKeyword keyword = (SearchKeyword) comp;
                if (keyword != null && keyword.getSearchValue().equals(searchValue)) {
                    keywordPanel.remove(comp);
                    return keyword;
                }
            }
        }
        return null;
    }

    /**
     * 清除面板中的所有关键字
     */
    public void clearSearchKeyword() {
        keywordPanel.removeAll();
        initTextField();
    }

    /**
     * 显示隐藏关闭icon
     */
    public void toggleClearButton(boolean visible) {
        closeIconPanel.setVisible(visible);
        this.revalidate();
    }

    /**
     * 获取标签的最大宽度
     * @return 标签
     */
    public int getContentMaxWidth() {
        return keywordPanel.getSize().width - 10;
    }

    /**
     * 强制更新主题颜色
     * @param scheme 样式模版
     */
    public void forceUpdateThemeColor(EditorColorsScheme scheme) {
        this.setBackground(SEARCHBAR_BG_COLOR);
        keywordPanel.setBackground(SEARCHBAR_BG_COLOR);
        operPanel.setBackground(SEARCHBAR_BG_COLOR);
        if (textComponent != null && scheme != null) {
            textComponent.setForeground(scheme.getDefaultForeground());
        }

        this.updateUI();
    }

    public void setText(String text) {
        if (textComponent != null) {
            textComponent.setText(text);
        }
    }

    public void setTextFocus(boolean focus) {
        if (textComponent != null) {
            if (focus) {
                textComponent.requestFocusInWindow();
                // 取消当前焦点
            } else {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
            }
        }
    }

    public String getText() {
        if (textComponent != null) {
            return textComponent.getText();
        }
        return "";
    }

    public boolean isInputMethodChange() {
        if (textComponent != null && textComponent instanceof SearchInputTextArea) {
            return ((SearchInputTextArea) textComponent).isInputMethodChange();
        }
        return false;
    }

    public void addActionSelectListener(ActionSelectListener listener) {
        if (actionPanel != null) {
            actionPanel.addActionSelectListener(listener);
        }
    }

    public JTextComponent getTextField() {
        return textComponent;
    }

    public SearchKeywordPanel getKeywordPanel() {
        return keywordPanel;
    }

    public String getActionType() {
        if (actionPanel != null) {
            SearchActionPanel.PopupAction action = actionPanel.getSelectedValue();
            return action.getType();
        }
        return TextFieldActionEnum.SEARCH_ACTION.getName();
    }

    public void setActionType(String actionType) {
        if (actionPanel != null) {
            actionPanel.setSelectedValue(actionType);
        }
    }

    @Generated
    public Project getProject() {
        return project;
    }
}
