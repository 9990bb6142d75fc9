/*
 * A transparent text area that holds the typed part of a search query, backed by a LimitDocument
 * built with a limit of 12000. It reports back to its owning SearchBar. Every document change
 * toggles the clear button, and focus changes switch the keyword panel's layout and prompt text.
 * It also tracks whether an input method is still composing, so callers can read and clear that
 * state in one call through isInputMethodChange.
 */
package com.tordenix.intellij.qoder.ui.search.component.inputfield;

import com.tordenix.intellij.qoder.ui.search.component.LimitDocument;
import com.intellij.ui.DocumentAdapter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;

public class SearchInputTextArea extends JTextArea {
    private final SearchBar searchBar;

    /**
     * True while an input method sends uncommitted text, and false once characters are committed;
     * AtomicBoolean lets the read-and-reset in isInputMethodChange happen as one step.
     */
    AtomicBoolean inputMethodChange = new AtomicBoolean(false);

    public SearchInputTextArea(SearchBar searchBar) {
        this.searchBar = searchBar;
        initComponents();
    }

    /**
     * 初始化组件
     */
    private void initComponents() {

        this.setDocument(new LimitDocument(12000));

        // A fully transparent colour together with setOpaque(false) lets the parent keyword panel
        // show through behind the text.
        setBackground(new Color(0, 0, 0, 0));
        setOpaque(false); //使背景透明
        setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 0));
        this.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(@NotNull DocumentEvent e) {
                // The clear button stays visible when there is typed text or at least one keyword
                // value, so empty text with one keyword still shows it.
                searchBar.toggleClearButton(!"".equals(getText()) || !searchBar.getSearchValueList().isEmpty());
            }
        });

        this.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                searchBar.getKeywordPanel().setFlowLayout(true);
                searchBar.getKeywordPanel().togglePromptText(false);
            }

            @Override
            public void focusLost(FocusEvent e) {
                searchBar.getKeywordPanel().setFlowLayout(false);
                // The prompt comes back only when both the text and the keyword list are empty, so
                // it never overlaps existing content.
                if ("".equals(getText()) && searchBar.getSearchValueCount() == 0) {
                    searchBar.getKeywordPanel().togglePromptText(true);
                }
            }
        });

        this.addInputMethodListener(new InputMethodListener() {
            @Override
            public void inputMethodTextChanged(InputMethodEvent event) {
                // An event with zero committed characters means the input method is still
                // composing.
                if (event.getCommittedCharacterCount() > 0) {
                    inputMethodChange.getAndSet(false); //提交修改标记为false
                } else {
                    inputMethodChange.getAndSet(true); //使用中修改标记为true
                }
            }
            @Override
            public void caretPositionChanged(InputMethodEvent event) {
            }
        });
    }

    @Override
    public Dimension getPreferredSize() {
        // Width follows the bar's content width, and the fixed height of 31 matches the height of
        // SearchKeyword chips.
        return new Dimension(searchBar.getContentMaxWidth(), 31);
    }

    /**
     * Reading clears the flag, so a second call right after returns false until another composing
     * event arrives.
     */
    public boolean isInputMethodChange() {
        // 返回前会重置成false
        return inputMethodChange.getAndSet(false);
    }
}
