/*
 * Shows a read-only, bold title in which keyword matches take the highlight color and the other
 * text takes the normal color. The styled document comes from SwingUtil, either trimmed against a
 * given component and offset or built without trimming. If building fails, the plain bold text is
 * shown instead.
 */
package com.tordenix.intellij.qoder.ui.search.component;

import com.tordenix.intellij.qoder.ui.search.color.CosyColor;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.openapi.diagnostic.Logger;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import lombok.Getter;
import lombok.Setter;

/**
 * 标题文本
 *
 */
public class TitleTextPane extends JTextPane {

    /**
     * Only stored and returned by getTitle; initUI renders the text it is given and does not read
     * this field.
     */
    @Setter
    private String title;
    /**
     * 高亮关键词列表
     **/
    @Setter
    @Getter
    private List<String> keywords;

    private static Logger log = Logger.getInstance(TitleTextPane.class);

    public TitleTextPane() {
        // 不可编辑
        this.setEditable(false);
    }

    /**
     * A null component and offset 0 select the highlighting path that does no trimming.
     */
    public void initUI(String displayText) {
        initUI(null, displayText, 0);
    }

    /**
     * A non-null component selects the trimming variant with cutterOffset; any exception is logged
     * as a warning and leaves the document null.
     */
    public void initUI(JComponent component, String displayText, int cutterOffset) {
        SimpleAttributeSet redAttrSet = new SimpleAttributeSet();
        StyleConstants.setForeground(redAttrSet, CosyColor.TEXT_HIGHLIGHT_COLOR);
        StyleConstants.setBold(redAttrSet, true);

        SimpleAttributeSet normAttrSet = new SimpleAttributeSet();
        StyleConstants.setForeground(normAttrSet, CosyColor.TEXT_NORMAL_COLOR);
        StyleConstants.setBold(normAttrSet, true);

        Document document = null;
        try {
            if (component != null) {
                document = SwingUtil.highlightCutterDocument(displayText, redAttrSet, normAttrSet, component, cutterOffset);
            } else {
                document = SwingUtil.highlightDocument(displayText, redAttrSet, normAttrSet);
            }
        } catch (Exception exception) {
            log.warn("Document get offset error: " + exception.getMessage());
        }

        // 防止标题空白，手动构建一个不带关键词的document
        if (document == null) {
            // Fallback document: the whole text in the normal bold style, with no highlighting.
            document = new DefaultStyledDocument();
            try {
                document.insertString(0, displayText, normAttrSet);
            } catch (BadLocationException e) {
                log.info(e.getMessage(), e);
            }
        }
        // Replaces the whole document, so each initUI call discards the text shown before.
        this.setDocument(document);
    }

    public String getTitle() {
        return title;
    }
}
