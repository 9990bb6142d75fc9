/*
 * A single-line text input that lives inside the keyword panel of a SearchBar. It widens or
 * narrows its preferred width to fit its text, up to the bar's content width, and keeps its height
 * at the keyword height. Each text change also tells the bar whether to show its clear button.
 * Pressing backspace on an empty field hands the keyword label just before it to the bar's
 * startEditKeyword, which turns that label back into editable text.
 */
package com.tordenix.intellij.qoder.ui.search.component.inputfield;

import com.tordenix.intellij.qoder.ui.search.component.LimitDocument;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.ui.DocumentAdapter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;

/**
 * 搜索框的输入框
 */
public class SearchInputField extends JTextField {
    private static final Logger log = Logger.getInstance(SearchInputField.class);
    /**
     * 输入框宽度由内容宽调整为主要是字符宽度，这里给些偏移量来兼容特殊字符，图片字符等
     */
    private static final int OFFSET = 20;

    /**
     * 外部输入时需要增加个空的字符判断，此时允许输入过程中退格1次，之后再删除就可以删除关键字
     */
    private static final int CHANGE_EMPTY_CHECK_COUNT = 2;

    /**
     * 初始的关键字删除判断，不允许已经空了还点删除
     */
    private static final int INIT_EMPTY_CHECK_COUNT = 1;

    /**
     * 退格删除控制变量
     */
    private int emptyCount = INIT_EMPTY_CHECK_COUNT;
    /**
     * 无法获取字体度量时按字符数估算宽度所用的默认字符宽度
     */
    private int FONT_DEFAULT_WIDTH = 6;
    private final SearchBar searchBar;

    public SearchInputField(SearchBar searchBar) {
        this.searchBar = searchBar;
        initComponents();
    }

    private void initComponents() {
        // The length-limited document is set before the listener below is added, because
        // getDocument() returns whichever document is current at that moment.
        this.setDocument(new LimitDocument(300));
        // An alpha of 0 makes the background fully transparent, so the search bar's background
        // shows through.
        this.setBackground(new Color(0, 0, 0, 0));
        this.setBorder(BorderFactory.createEmptyBorder());

        // 监听输入框内容变化，调节输入框的宽度
        this.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(@NotNull DocumentEvent e) {
                adaptTextFieldWidth();
                // The clear button is shown while there is typed text or at least one keyword
                // label.
                searchBar.toggleClearButton(!"".equals(SearchInputField.this.getText()) || !searchBar.getSearchValueList().isEmpty());
                if (!"".equals(SearchInputField.this.getText())) {
                    // Typing resets the count to 2, so the backspace that erases the last
                    // character is used up. For example, type "a": the count is 2. Backspace
                    // leaves "" and the count drops to 1. The next backspace brings it to 0 and
                    // starts editing.
                    emptyCount = CHANGE_EMPTY_CHECK_COUNT;
                }
            }
        });

        // 监听焦点，控制提示词显示隐藏
        this.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                searchBar.getKeywordPanel().setFlowLayout(true);
                searchBar.getKeywordPanel().togglePromptText(false);
            }

            @Override
            public void focusLost(FocusEvent e) {
                searchBar.getKeywordPanel().setFlowLayout(false);
                if ("".equals(SearchInputField.this.getText()) && searchBar.getSearchValueCount() == 0) {
                    searchBar.getKeywordPanel().togglePromptText(true);
                }
            }
        });

        // 退格键删除事件
        this.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() != KeyEvent.VK_BACK_SPACE || !"".equals(SearchInputField.this.getText())) {
                    return;
                }
                emptyCount--;
                // Only the release that brings the count to exactly 0 starts editing. An untouched
                // field starts at 1, so its first backspace does this at once.
                if (emptyCount == 0) {
                    SearchKeyword keyword = searchBar.getKeywordComponentBeforeText();
                    if (keyword != null) {
                        searchBar.startEditKeyword(keyword);
                    }
                }
            }
        });
    }

    /**
     * 上下光标键，在输入法状态下会导致光标到首位，所以这里屏蔽无功能的光标键事件，避免对输入操作造成干涉
     *
     * @param e KeyEvent to handle
     */
    @Override
    protected void processKeyEvent(@com.sun.istack.NotNull KeyEvent e) {
        KeyStroke keyStroke = KeyStroke.getKeyStrokeForEvent(e);
        // The caret position is read before the superclass handles the key, so it can be restored
        // afterwards.
        int position = this.getCaretPosition();
        int code = keyStroke.getKeyCode();
        int modifiers = keyStroke.getModifiers();
        super.processKeyEvent(e);
        if ((KeyEvent.VK_UP == code || KeyEvent.VK_DOWN == code) && modifiers == 0) {
            this.setCaretPosition(position);
        }
    }

    /**
     * 动态调整搜索框的宽度
     */
    public void adaptTextFieldWidth() {
        Insets insets = this.getInsets();

        String content = this.getText();
        // This fallback is used when no Graphics is available. For example, 10 characters give 10
        // * 6 = 60 pixels.
        int inputWidth = content.length() * FONT_DEFAULT_WIDTH;

        Graphics g = this.getGraphics();
        if (!"".equals(content) && g != null && g.getFontMetrics() != null) {
            Rectangle2D fontSize = g.getFontMetrics().getStringBounds(content, g);
            if (fontSize != null) {
                inputWidth = (int) fontSize.getWidth();
            }
        }
        Dimension dim = this.getPreferredSize();
        // Example: text measured at 80 px with zero insets gives 80 + 20 = 100. This is then
        // capped at the keyword panel width minus 10.
        dim.width = inputWidth + insets.left + insets.right + OFFSET;
        dim.width = Math.min(dim.width, searchBar.getContentMaxWidth());
        this.setPreferredSize(dim);

        // Both this field and the bar are revalidated so the surrounding layout picks up the new
        // preferred width.
        this.revalidate();
        searchBar.revalidate();
    }

    /**
     * 输入框高度固定为31
     *
     * @return Dimension
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension dimension = super.getPreferredSize();
        // The width comes from the superclass, which includes any width set by
        // adaptTextFieldWidth. The height is always replaced with SearchBar.KEYWORD_HEIGHT.
        return new Dimension((int) dimension.getWidth(), SearchBar.KEYWORD_HEIGHT);
    }
}
