/*
 * A rounded chip that shows one SearchValue in the search bar, with a description label and a
 * close glyph. Its colours depend on whether the value's type equals the NLP type; any other type
 * uses the API palette. Clicking the close label publishes a DELETE context and this value on the
 * project message bus through AnySearchNotifier. The chip does not remove itself; subscribers
 * handle that. The index is stored only for callers to set and read.
 */
package com.tordenix.intellij.qoder.ui.search.component.inputfield;

import com.tordenix.intellij.qoder.search.enums.SearchActionTypeEnum;
import com.tordenix.intellij.qoder.search.enums.SearchValueTypeEnum;
import com.tordenix.intellij.qoder.search.result.SearchContext;
import com.tordenix.intellij.qoder.search.result.SearchValue;
import com.tordenix.intellij.qoder.ui.search.enums.OperationEnum;
import com.tordenix.intellij.qoder.ui.search.topic.AnySearchNotifier;
import com.intellij.openapi.project.Project;
import com.intellij.ui.JBColor;
import com.intellij.util.ui.JBUI;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SearchKeyword extends JPanel {

    /**
     * Used as both the horizontal and vertical arc of the rounded background in paintComponent.
     */
    private static final int CORNER_RADIUS = 5;

    /**
     * 描述标签
     */
    private JLabel conditionDescriptionLabel;

    /**
     * 删除标签
     */
    private JLabel closeLabel;

    /**
     * Each JBColor pairs a light-theme colour with a dark-theme colour; the dark backgrounds carry
     * alpha so the bar shows through them.
     */
    private static final JBColor BG_NLP_LABEL_COLOR = new JBColor(new Color(0xEBEBEB), new Color(0x33CAC8C8, true));
    private static final JBColor BG_API_LABEL_COLOR = new JBColor(new Color(0xB1DBF7), new Color(0x4C508297, true));
    private static final JBColor TEXT_NLP_LABEL_COLOR = new JBColor(new Color(0x575757), new Color(0xCDCECF));
    private static final JBColor TEXT_API_LABEL_COLOR = new JBColor(new Color(0x0B65A1), new Color(0x6EB2CE));
    private SearchValue searchValue;
    private int index;

    public SearchKeyword(SearchValue searchValue, final Project project) {

        // initialize must run first because it creates the two labels configured below.
        initialize(searchValue);

        this.searchValue = searchValue;
        // 键值标签
        if (searchValue.getNiceName().length() > 45) {
            conditionDescriptionLabel.setText(searchValue.getNiceName().substring(0, 45) + "...");
        } else {
            conditionDescriptionLabel.setText(searchValue.getNiceName());
        }

        conditionDescriptionLabel.setToolTipText(searchValue.getPack());

        closeLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        closeLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The delete is only announced here; listeners on ANY_SEARCH_NOTIFICATION receive
                // this context and value and handle removal.
                SearchContext context = new SearchContext(OperationEnum.DELETE.text, SearchActionTypeEnum.DELETE_LABEL_TRIGGER.getType());
                project.getMessageBus().syncPublisher(AnySearchNotifier.ANY_SEARCH_NOTIFICATION).anySearch(context, searchValue);
            }
        });
    }

    private void initialize(SearchValue searchValue) {
        // The close label gets the value type so it can choose its divider colour.
        closeLabel = new CloseLinkLabel(searchValue.getType());
        closeLabel.setBorder(JBUI.Borders.empty(0, 3));

        conditionDescriptionLabel = new JLabel();
        conditionDescriptionLabel.setBorder(JBUI.Borders.empty(0, 5, 0, 4));

        setLayout(new BorderLayout());
        add(conditionDescriptionLabel, BorderLayout.CENTER);
        add(closeLabel, BorderLayout.EAST);


        setOpaque(true);
        // Background and foreground branch on the same NLP check; any other type value, including
        // null, takes the API colours.
        if (SearchValueTypeEnum.NLP.getType().equals(searchValue.getType())) {
            setBackground(BG_NLP_LABEL_COLOR);
        } else {
            setBackground(BG_API_LABEL_COLOR);
        }
        if (SearchValueTypeEnum.NLP.getType().equals(searchValue.getType())) {
            conditionDescriptionLabel.setForeground(TEXT_NLP_LABEL_COLOR);
            closeLabel.setForeground(TEXT_NLP_LABEL_COLOR);
        } else {
            conditionDescriptionLabel.setForeground(TEXT_API_LABEL_COLOR);
            closeLabel.setForeground(TEXT_API_LABEL_COLOR);
        }


        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                final Component component = e.getComponent();
                if (!component.hasFocus()) {
                    component.requestFocusInWindow();
                }
                component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        });
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension preferredSize = super.getPreferredSize();
        // Keeps the natural width but forces the height to 31 so chips line up with the text area.
        Dimension dimension = new Dimension((int) preferredSize.getWidth(), 31);
        return dimension;
    }

    public SearchValue getSearchValue() {
        return searchValue;
    }

    /**
     * The listener goes on the description label only, so clicks on the close label do not reach
     * it.
     */
    public void addContentMouseListener(MouseListener mouseListener) {
        conditionDescriptionLabel.addMouseListener(mouseListener);
    }

    @Override
    protected void paintComponent(Graphics g) {
        //分别指定水平与竖直方向上的 rounding 值，用于实现圆角
        Dimension arcs = new Dimension(CORNER_RADIUS, CORNER_RADIUS);

        // The fill uses width - 1 and height - 1 so the rounded edge stays inside the component
        // bounds.
        int width = getWidth();
        int height = getHeight();
        Graphics2D graphics = (Graphics2D) g;


        //开启抗锯齿
        graphics.setRenderingHint(
                RenderingHints.KEY_TEXT_ANTIALIASING,     //执行抗锯齿
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON
        );
        //开启抗锯齿
        graphics.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,     //执行抗锯齿
                RenderingHints.VALUE_ANTIALIAS_ON
        );
        //填充背景
        graphics.setPaint(getBackground());
        //填充圆角矩形
        graphics.fillRoundRect(0, 0, width - 1, height - 1, arcs.width, arcs.height);
        // Children are painted after the fill so the labels sit on top of the rounded background.
        paintChildren(graphics);

        //释放对象
        graphics.dispose();

    }


    /**
     * Draws a vertical divider along its left edge and an X mark whose size comes from its
     * preferred size.
     */
    static class CloseLinkLabel extends JLabel {


        private static final JBColor SPLIT_NLP_COLOR = new JBColor(new Color(0xDBDBDB), new Color(0x2B3034));
        private static final JBColor SPLIT_API_COLOR = new JBColor(new Color(11, 101, 161, 51), new Color(0x2B3034));

        String type;

        public CloseLinkLabel(String type) {
            this.type = type;
        }

        @Override
        public Dimension getPreferredSize() {
            // Size derives from the parent's current size: a parent 31 pixels high gives 27 by 31.
            Container container = SwingUtilities.getUnwrappedParent(this);
            Dimension dimension = container.getSize();
            return new Dimension(dimension.height - 4, dimension.height);
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            // Uses the fixed chip height, not the actual one: lineHeight is (int)(31 * 0.2) = 6,
            // so the divider runs from y 6 to y 25.
            int height = 31;
            int lineHeight = (int) (height * 0.2);
            Graphics2D g2 = (Graphics2D) g;

            if (SearchValueTypeEnum.NLP.getType().equals(type)) {
                g2.setColor(SPLIT_NLP_COLOR);
            } else {
                g2.setColor(SPLIT_API_COLOR);
            }
            g2.setStroke(new BasicStroke(2));
            g2.drawLine(0, lineHeight, 0, height - lineHeight);

            g2.setColor(getForeground());
            // With a preferred size of 27 by 31, w becomes 9, x = 9 and y = 11, so the X spans
            // from (9, 11) to (18, 20).
            Dimension dim = getPreferredSize();
            int w = dim.width;
            w /= 3;
            int x = (dim.width - w) / 2;
            int y = (dim.height - w) / 2;
            g2.drawLine(x, y, x + w, y + w);
            g2.drawLine(x + w, y, x, y + w);
            g2.dispose();
        }
    }


    /**
     * Nothing in this class reads index; it is kept only for callers.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
