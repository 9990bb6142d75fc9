/*
 * Builds a one-row metadata strip for a search result: an optional accepted icon, a vote tally, an
 * answer tally, an author name and a date, joined by dot and blank separators. The full
 * constructor stores the values and calls initUI. initUI fills the labels list through layoutLabel
 * and layoutVote, then setupUI lays the list out in a horizontal Box. The no-argument constructor
 * does neither, so its caller must set the fields and call initUI itself. Separators wait in
 * dotLabel until the next real label flushes them, so no strip ends in a dangling dot. reset
 * clears the data and components so initUI can rebuild the strip.
 */
package com.tordenix.intellij.qoder.ui.search.component;

import com.tordenix.intellij.qoder.icons.CommonIcons;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.qoder.ui.search.color.CosyColor;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.StringUtils;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.ui.JBColor;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JPanel;

import lombok.Getter;
import lombok.Setter;

public class VoteAcceptPanel extends JPanel {

    /**
     * The layout styles pick the colour set in ColorHolder. List and answer styles colour votes by
     * sign, while question style uses grey text with dark numbers. Any other value yields no
     * labels at all.
     */
    public static final int DOC_LIST_STYLE = 0;

    public static final int DOC_ANSWER_STYLE = 1;

    public static final int DOC_QUESTION_STYLE = 2;

    private static final int TAG_HEIGHT = 24;

    private static final Color VOTE_TEXT_COLOR = new JBColor(new Color(0x378746), new Color(0x5DBA7D));

    private static final Color UNVOTE_TEXT_COLOR = new JBColor(new Color(0xFFA941), new Color(0xFFA941));

    private static final Color NUMBER_TEXT_COLOR = new JBColor(new Color(0x000000), new Color(0xBBBBBB));

    private static final Color NORMAL_TEXT_COLOR = new JBColor(new Color(0x808080), new Color(0xCDCECF));

    private static final Color TRANSPARENT_BG_COLOR = new JBColor(new Color(0xC4C4C4, true), new Color(0x4E5254, true));

    private static final int LABEL_LEFTRIGHT_PADDING = 8;

    /**
     * Also used as the narrower horizontal padding on the side of a label that touches a
     * separator.
     */
    private static final int LABEL_TOPBOTTOM_PADDING = 4;

    private static final int PANEL_ROUND_CORNER = 5;

    @Getter
    @Setter
    Long voteCount;

    @Getter
    @Setter
    Long answerCount;

    @Getter
    @Setter
    Boolean hasAccepted;

    @Getter
    @Setter
    String authorName;

    @Getter
    @Setter
    String datetime;

    /**
     * Row contents in display order, mixing text labels and separators; setupUI reads each label's
     * separator flag to pick its border.
     */
    @Getter
    @Setter
    private List<DisplayLabel> labels = new ArrayList<>();

    /**
     * A pending separator that is not yet in labels. addLabel moves it into the list, and a later
     * addDotLabel or addEmptyLabel replaces it.
     */
    @Getter
    @Setter
    private DisplayLabel dotLabel;

    /**
     * Read during initUI, so with the no-argument constructor it must be set before that call.
     */
    @Getter
    @Setter
    int layoutStyle = DOC_LIST_STYLE;

    public VoteAcceptPanel() {
    }

    public VoteAcceptPanel(Long voteCount, Long answerCount, Boolean hasAccepted) {
        this(voteCount, answerCount, hasAccepted, null, DOC_LIST_STYLE);
    }

    public VoteAcceptPanel(Long voteCount, Long answerCount, Boolean hasAccepted, String authorName, int layoutStyle) {
        this.voteCount = voteCount;
        this.answerCount = answerCount;
        this.hasAccepted = hasAccepted;
        this.authorName = authorName;
        this.layoutStyle = layoutStyle;
        initUI();
    }


    /**
     * The background is set before layoutLabel because each new label copies getBackground as its
     * own background.
     */
    public void initUI() {
        this.setBackground(new Color(0, 0, 0, 0));
        this.setOpaque(true);
        this.setLayout(new BorderLayout());
        layoutLabel();
        setupUI();
    }


    private void layoutLabel() {
        // When the scheme has no read-only fragment background, the light accept icon is used
        // instead of the regular one.
        Color color = EditorColorsManager.getInstance().getGlobalScheme().getColor(EditorColors.READONLY_FRAGMENT_BACKGROUND_COLOR);
        ColorHolder colorHolder = new ColorHolder(layoutStyle);
        // An unknown layoutStyle leaves the ColorHolder colours null, so the panel stays empty.
        if (!colorHolder.isValid()) {
            return;
        }
        if (hasAccepted != null && hasAccepted) {
            DisplayLabel label = addLabel("",
                    color == null ? CommonIcons.lightAcceptIcon : CommonIcons.acceptIcon,
                    colorHolder.normalColor);
            label.setToolTipText(I18NConstant.ACCEPT_TEXT);
            // The dot is only pending here. The first label in layoutVote flushes it, so the
            // accepted icon is always followed by a dot.
            addDotLabel(colorHolder.normalColor);
        }
        layoutVote(colorHolder);
        //回答
        if (answerCount != null) {
            DisplayLabel answerLabel = addLabel(I18NConstant.ANSWER_TEXT, null, colorHolder.normalColor);
            answerLabel.setBundleKey("answer.label.txt");
            addEmptyLabel(colorHolder.normalColor);
            addLabel(StringUtils.convertShortNumber(answerCount), null, colorHolder.normalNumberColor);
            addDotLabel(colorHolder.normalColor);
        }
        //用户名
        if (authorName != null) {
            addLabel(authorName, null, colorHolder.normalColor);
            addDotLabel(colorHolder.normalColor);
        }
        // datetime has no constructor parameter, so it only appears when set before initUI. As the
        // last item it takes no trailing dot.
        if (datetime != null) {
            addLabel(datetime, null, colorHolder.normalColor);
        }
    }

    /**
     * Per-style colours. layoutVote may overwrite voteColor and voteNumberColor for the list and
     * answer styles.
     */
    static class ColorHolder {
        Color voteColor;

        Color normalColor;

        Color voteNumberColor;

        Color normalNumberColor;

        public ColorHolder(int layoutStyle) {
            switch (layoutStyle) {
                case DOC_LIST_STYLE, DOC_ANSWER_STYLE:
                    voteColor = VOTE_TEXT_COLOR;
                    voteNumberColor = VOTE_TEXT_COLOR;
                    normalColor = NORMAL_TEXT_COLOR;
                    normalNumberColor = NORMAL_TEXT_COLOR;
                    break;
                case DOC_QUESTION_STYLE:
                    voteColor = CosyColor.GRAY_TXT_COLOR;
                    voteNumberColor = NUMBER_TEXT_COLOR;
                    normalColor = CosyColor.GRAY_TXT_COLOR;
                    normalNumberColor = NUMBER_TEXT_COLOR;
                    break;
            }
        }

        public boolean isValid() {
            return voteColor != null
                    && normalColor != null
                    && voteNumberColor != null
                    && normalNumberColor != null;
        }
    }

    private void layoutVote(ColorHolder colorHolder) {
        // A null count is written back as 0, so voteCount is non-null after layout.
        voteCount = voteCount == null ? 0 : voteCount;
        String voteText;
        String bundleKey;
        // True only for negative counts: -3 takes the unvote text and key, while 0 and 5 take the
        // vote text.
        if (voteCount <= 0 && voteCount != 0) {
            voteText = I18NConstant.UNVOTE_TEXT.strip();
            bundleKey = "un.vote.label.txt";
        } else {
            voteText = I18NConstant.VOTE_TEXT.strip();
            bundleKey = "vote.label.txt";
        }
        // Question style keeps the ColorHolder colours whatever the sign.
        if (layoutStyle == DOC_LIST_STYLE || layoutStyle == DOC_ANSWER_STYLE) {
            if (voteCount > 0) {
                colorHolder.voteColor = VOTE_TEXT_COLOR;
                colorHolder.voteNumberColor = VOTE_TEXT_COLOR;
            } else if (voteCount == 0) {
                colorHolder.voteColor = NORMAL_TEXT_COLOR;
                colorHolder.voteNumberColor = NORMAL_TEXT_COLOR;
            } else {
                colorHolder.voteColor = UNVOTE_TEXT_COLOR;
                colorHolder.voteNumberColor = UNVOTE_TEXT_COLOR;
            }
        }
        DisplayLabel voteLabel = addLabel(voteText, null, colorHolder.voteColor);
        voteLabel.setBundleKey(bundleKey);
        addEmptyLabel(colorHolder.voteColor);
        // The sign is already shown by text and colour, so the number is built from the absolute
        // value: -3 is shown from 3.
        addLabel(StringUtils.convertShortNumber(Math.abs(voteCount)), null, colorHolder.voteNumberColor);
        // The dot takes normalColor, not the vote colour. It stays pending until an answer, author
        // or date label follows, and is dropped when none does.
        addDotLabel(colorHolder.normalColor);
    }

    /**
     * Stores rather than appends, so two separator calls in a row keep only the latter.
     */
    public void addDotLabel(Color textColor) {
        Color bgColor = this.getBackground() != null ? this.getBackground() : TRANSPARENT_BG_COLOR;
        this.dotLabel = new DisplayLabel("·", null, bgColor, textColor);
        this.dotLabel.setSeparator(true);
    }

    /**
     * A blank separator that sits between a caption and its number, such as the vote text and its
     * count.
     */
    public void addEmptyLabel(Color textColor) {
        Color bgColor = this.getBackground() != null ? this.getBackground() : TRANSPARENT_BG_COLOR;
        this.dotLabel = new DisplayLabel("", null, bgColor, textColor);
        this.dotLabel.setSeparator(true);
    }

    /**
     * Returns the new label so callers can attach a tooltip or a bundle key.
     */
    public DisplayLabel addLabel(String text, Icon icon, Color textColor) {
        if (this.dotLabel != null) {
            this.labels.add(dotLabel);
            this.dotLabel = null;
        }
        Color bgColor = this.getBackground() != null ? this.getBackground() : TRANSPARENT_BG_COLOR;
        DisplayLabel label = new DisplayLabel(text, icon, bgColor, textColor);
        label.setSeparator(false);
        this.labels.add(label);
        return label;
    }


    /**
     * Padding example for the row [vote text, blank, 5, dot, author]. The vote text gets left 0
     * and right 4, and "5" gets 4 on both sides. As the last label, the author gets left 4 and
     * right 8.
     */
    private void setupUI() {
        Box container = Box.createHorizontalBox();
        for (int i = 0; i < labels.size(); i++) {
            DisplayLabel label = this.labels.get(i);
            if (label.isSeparator()) {
                label.setBorder(BorderFactory.createEmptyBorder());
            } else {
                int borderLeft = LABEL_LEFTRIGHT_PADDING;
                int borderRight = LABEL_LEFTRIGHT_PADDING;
                if (i > 0 && this.labels.get(i - 1).isSeparator()) {
                    borderLeft = LABEL_TOPBOTTOM_PADDING;
                }
                if (i < this.labels.size() - 1 && this.labels.get(i + 1).isSeparator()) {
                    borderRight = LABEL_TOPBOTTOM_PADDING;
                }
                // Overrides the separator rule so the strip starts flush with the panel edge.
                if (i == 0) {
                    borderLeft = 0;
                }
                label.setBorder(JBUI.Borders.empty(LABEL_TOPBOTTOM_PADDING, borderLeft, LABEL_TOPBOTTOM_PADDING, borderRight));
            }
            container.add(label);
        }
        this.add(container, BorderLayout.CENTER);
    }

    /**
     * Rewrites only labels that carry a bundle key, namely the vote or unvote caption and the
     * answer caption, with text re-read from CosyBundle. It finds them inside the Box that setupUI
     * added, so it does nothing before initUI.
     */
    public void updateUiTexts() {
        for (Component component : this.getComponents()) {
            if (component instanceof Box) {
                for (Component component1 : ((Box) component).getComponents()) {
                    if (component1 instanceof DisplayLabel) {
                        DisplayLabel label = (DisplayLabel) component1;
                        if (label.getBundleKey() != null) {
                            label.setText(CosyBundle.message(label.getBundleKey()));
                        }
                    }
                }
            }
        }
    }

    /**
     * layoutStyle and the background are kept. After setting new values, a caller rebuilds the row
     * with initUI.
     */
    public void reset() {
        this.setAnswerCount(null);
        this.setAuthorName(null);
        this.setHasAccepted(null);
        this.setDotLabel(null);
        this.setVoteCount(null);
        this.setDatetime(null);
        this.removeAll();
        this.labels.clear();
    }

}
