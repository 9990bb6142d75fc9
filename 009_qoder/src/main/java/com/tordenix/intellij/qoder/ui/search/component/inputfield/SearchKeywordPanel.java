/*
 * A panel that hosts the keyword chips and the text area inside a SearchBar and lays them out with
 * WrapForKeywordLayout. While showPromptText is true it paints a centred hint, choosing the search
 * or chat tip from the bar's action type. SearchInputTextArea's focus handlers switch that flag. A
 * click anywhere on the panel focuses the bar's text field and puts the caret after its last
 * character.
 */
package com.tordenix.intellij.qoder.ui.search.component.inputfield;

import com.tordenix.intellij.qoder.layout.WrapForKeywordLayout;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.qoder.ui.search.enums.TextFieldActionEnum;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.intellij.util.ui.JBUI;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SearchKeywordPanel extends JPanel {


    /**
     * Pixels subtracted from the baseline, lifting the prompt slightly above exact vertical
     * centre.
     */
    private static final int PROMPT_Y_OFFSET = 3;

    // 提示语
    private boolean showPromptText = true;

    private SearchBar searchBar;


    public SearchKeywordPanel(SearchBar searchBar) {

        this.searchBar = searchBar;

        setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        setBackground(SearchBar.SEARCHBAR_BG_COLOR);

        // Installs the layout at construction, before any children are added.
        setFlowLayout(false);

        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                setCursor(new Cursor(Cursor.TEXT_CURSOR));
            }
        });

        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                setFlowLayout(true);
            }

            @Override
            public void focusLost(FocusEvent e) {
                setFlowLayout(false);
            }

        });

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                setFlowLayout(true);

                // The bar's text field may not exist yet, so the click only refocuses when it
                // does.
                if (searchBar.getTextField() != null) {
                    searchBar.getTextField().requestFocus();
                    searchBar.getTextField().setCaretPosition(searchBar.getTextField().getText().length());
                }
            }
        });


    }

    public void togglePromptText(boolean show) {
        showPromptText = show;
    }

    public void setFlowLayout(boolean isSearch) {
        // Both true and false install the same new WrapForKeywordLayout(5, 2), so the focus and
        // click handlers all end with this layout.
        setLayout(new WrapForKeywordLayout(5, 2));

    }


    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        // 绘制文字

        if (showPromptText) {
            // Vertical centring uses the taller of this panel's height and the parent's preferred
            // height.
            Container container = SwingUtilities.getUnwrappedParent(this);
            Dimension parentDim = container.getPreferredSize();
            Dimension dim = this.getSize();

            String promptText = "";
            // The search action gets the search tip; any other action type gets the chat tip.
            if (TextFieldActionEnum.SEARCH_ACTION.getName().equals(searchBar.getActionType())) {
                promptText = I18NConstant.SEARCH_DEFAULT_TIP;
            } else {
                promptText = I18NConstant.CHAT_DEFAULT_TIP;
            }

            // 获取promptText宽高
            Rectangle2D rectangle2D = getGraphics().getFontMetrics().getStringBounds(promptText, g);
            // For example, a 300-wide panel and 120-wide text give x = 90; with a height of 31 and
            // text 17 high, y = (31 - 17) / 2 + 17 - 3 = 21.
            int x = (int) (dim.width - rectangle2D.getWidth()) / 2;
            int y = (int) ((Math.max(dim.height, parentDim.height) - rectangle2D.getHeight()) / 2 + rectangle2D.getHeight()) - PROMPT_Y_OFFSET;
            g.setColor(ColorUtil.getAuxiliaryForegroundColor());
            g.setFont(JBUI.Fonts.label(14.0F));
            g.drawString(promptText, x, y);
        }

    }


}
