/*
 * Builds the Swing detail view for one question-and-answer entry: a top bar to go back or open the
 * entry's link, the title with an icon and tags, a question body that can be shown as a short
 * preview, vote and license info, and one AnswerCell per answer. The constructor first lays out
 * the fixed panel tree through $$$setupUI$$$, which in turn calls createUIComponents so the custom
 * panes exist before they are placed. It then fills those panes from a CodeDocOverviewDetail and a
 * list of CodeDocContentDetail. Clicks, the first scroll and license toggles are reported on the
 * project message bus through QaActionNotifier, and language changes reach updateUiTexts through a
 * bus connection kept in a field.
 */
package com.tordenix.intellij.cosy.ui.search.form;

import com.tordenix.intellij.qoder.core.lsp.model.model.CodeDocContentDetail;
import com.tordenix.intellij.qoder.core.lsp.model.model.CodeDocOverviewDetail;
import com.tordenix.intellij.qoder.ui.BaseComponent;
import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.qoder.ui.search.color.CosyColor;
import com.tordenix.intellij.cosy.ui.search.component.MarkdownPanel;
import com.tordenix.intellij.qoder.ui.search.component.TagListPanel;
import com.tordenix.intellij.qoder.ui.search.component.TitleTextPane;
import com.tordenix.intellij.qoder.ui.search.component.VoteAcceptPanel;
import com.tordenix.intellij.qoder.ui.search.topic.LanguageChangedNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.QaActionNotifier;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.highlighter.JavaFileType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.EditorFontType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.content.Content;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.HtmlPanel;
import com.intellij.util.ui.JBUI;

import icons.CommonIcons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.StyleContext;

import lombok.Getter;
import lombok.Setter;

import org.jetbrains.annotations.NotNull;
import com.tordenix.intellij.qoder.ui.search.form.AnswerCell;

/**
 * Lombok adds a getter and a setter for every field, so the panes and the popup can be read or
 * replaced from outside once the constructor has run.
 */
@Getter
@Setter
public class QAContentForm implements BaseComponent {
    /**
     * Horizontal space, 62 pixels, taken off the title width on resize before the icon width is
     * added to it.
     */
    private static final int TITLE_CUT_PADDING = 31 * 2;
    /**
     * Number of code lines the collapsed preview keeps in full before it cuts the text and appends
     * ELLIPSIS.
     */
    private static final int MAX_LINE = 3;
    /**
     * Appended on its own line after a cut code preview, so the preview ends with a comment marker
     * instead of a half statement.
     */
    private static final String ELLIPSIS = "\n//...";
    private static final int PADDING = 19 * 2;
    private JPanel basePanel;
    private JLabel iconLabel;
    private JPanel labelPane;
    /**
     * Created as a TitleTextPane in createUIComponents; the constructor and the resize listener
     * cast it back to that type.
     */
    private JTextPane titleTextPane;
    private JPanel titlePane;
    private JBScrollPane scrollPane;
    private VoteAcceptPanel votePane;
    private JPanel descriptionPane;
    private JPanel stackAnswerPane;
    private JPanel questionPane;
    private JPanel infoPanel;
    private JPanel flowPane;
    private JPanel northPane;
    private JPanel centerPane;
    private JLabel licenseLabel;
    private JLabel expandLabel;
    private JPanel mdPane;
    private JLabel browserLabel;
    private JPanel topPanel;
    private JPanel returnPanel;
    private JLabel returnLabel;
    private JLabel sourceLable;
    /**
     * Subscription to language change events; it stays open as long as this field holds it.
     */
    private MessageBusConnection messageBusConnection;
    /**
     * One formatter shared by all instances, used to render the creation date as year-month-day.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private static final int FOLD_HEIGHT = 200;
    /**
     * Upper bound, in document characters, for a single-block question body to be shown in full
     * without the expand label.
     */
    private static final int MAX_TEXT_LENGTH = 200;
    /**
     * The license popup currently shown, or null; popupLicense uses it to toggle the popup open
     * and closed.
     */
    private JBPopup popup;

    private static Logger log = Logger.getInstance(QAContentForm.class);

    /**
     * mainComponent is the view put back into the tool window's main content when the user clicks
     * the return or source label.
     */
    public QAContentForm(
            Project project, CodeDocOverviewDetail codeDocOverviewDetail, List<CodeDocContentDetail> contentDetailList, javax.swing.JComponent mainComponent) {

        // Must run first: every field used below is null until the panel tree is built.
        $$$setupUI$$$();
        this.topPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, CosyColor.DESCRIPTION_BORDER_COLOR));
        this.northPane.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, CosyColor.DESCRIPTION_BORDER_COLOR));
        this.descriptionPane.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, CosyColor.DESCRIPTION_BORDER_COLOR));
        this.titleTextPane.setOpaque(false);
        String title = codeDocOverviewDetail.getTitle();

        // The full title goes into the tooltip because initUI on resize may shorten the shown text
        // to fit the width.
        titleTextPane.setToolTipText(title);
        ((TitleTextPane) titleTextPane).initUI(title);
        iconLabel.setIcon(CommonIcons.stackOverflowIcon);
        iconLabel.setText(null);

        // The same lookup is reused below for the license icon; a null color picks returnIcon here
        // and lightFileIcon there, a non-null color the other pair.
        Color color = EditorColorsManager.getInstance().getGlobalScheme().getColor(EditorColors.READONLY_FRAGMENT_BACKGROUND_COLOR);
        if (color == null) {
            this.returnLabel.setIcon(CommonIcons.returnIcon);
        } else {
            this.returnLabel.setIcon(CommonIcons.lightReturnIcon);
        }
        this.sourceLable.setText(codeDocOverviewDetail.getSource());
        // Cursor type 12 is java.awt.Cursor.HAND_CURSOR, marking both labels as clickable.
        this.returnLabel.setCursor(new Cursor(12));
        this.sourceLable.setCursor(new Cursor(12));

        this.returnLabel.setOpaque(true);
        this.returnLabel.setBackground(new JBColor(new Color(0xDFDFDF), new Color(0xFF4E5254, true)));
        // One listener shared by the return and source labels: it finds the main content of the
        // plugin tool window, puts mainComponent back into it and selects it, leaving this form;
        // if that content is missing the click does nothing.
        MouseAdapter mouseAdapter = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
                // Only checked when assertions are on; otherwise a missing tool window fails on
                // the next line with a NullPointerException.
                assert toolWindow != null;
                if (toolWindow.getContentManager().findContent(I18NConstant.MAIN_CONTENT_NAME) != null) {
                    Content content2 = toolWindow.getContentManager().findContent(I18NConstant.MAIN_CONTENT_NAME);
                    content2.setComponent(mainComponent);
                    toolWindow.getContentManager().setSelectedContent(content2);
                }
            }
        };

        this.returnLabel.addMouseListener(mouseAdapter);
        this.sourceLable.addMouseListener(mouseAdapter);

        this.browserLabel.setForeground(JBColor.BLUE);
        this.browserLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        this.browserLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The click is published before the browser opens, so the event is sent even if
                // browsing fails.
                project.getMessageBus().syncPublisher(QaActionNotifier.SEARCH_QA_CLICK).qaSearchClick(codeDocOverviewDetail, "click_browser");
                BrowserUtil.browse(codeDocOverviewDetail.getLink());
            }
        });

        String tags = codeDocOverviewDetail.getTags();
        ((TagListPanel) this.labelPane).updateComponent(project, tags, 0);

        MarkdownPanel markdownPanel =
                new MarkdownPanel(project, this.questionPane, codeDocOverviewDetail.getSourceContent());
        // The preview is built from the first child of the markdown panel before the decision
        // below, so the markdown panel must have at least one child and its first child must be an
        // HtmlPanel or a JScrollPane around an EditorTextField.
        JComponent tempComponent = getFirstComponent(markdownPanel, project);

        expandLabel.setIcon(CommonIcons.arrowDownIcon);
        // Text position 2 is SwingConstants.LEFT, so the text sits left of the down-arrow icon.
        expandLabel.setHorizontalTextPosition(2);
        expandLabel.setForeground(CosyColor.EXPAND_COLOR);
        expandLabel.setCursor(new Cursor(12));
        // The full body is shown at once only when it is a single block of at most 200 characters;
        // e.g. one HTML block of 150 characters is shown whole and the expand label hides, while
        // two blocks, or one block of 250 characters, show the preview.
        if (markdownPanel.getComponents().length == 1 && getFirstComponentLength(markdownPanel) <= MAX_TEXT_LENGTH) {
            this.mdPane.add(markdownPanel, BorderLayout.CENTER);
            expandLabel.setVisible(false);
        } else {
            this.mdPane.add(tempComponent, BorderLayout.CENTER);
        }

        // Expanding is one way: the preview is swapped for the full markdown panel, the label
        // hides, and nothing restores the preview afterwards.
        expandLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                mdPane.removeAll();
                mdPane.add(markdownPanel, BorderLayout.CENTER);
                expandLabel.setVisible(false);
                // Revalidate and repaint are both needed after removeAll and add, or the layout
                // and the screen keep the old preview.
                mdPane.revalidate();
                mdPane.repaint();
            }
        });

        // Only registered when the tool window exists; without it the title and tags keep the
        // layout from initUI above.
        ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        if (toolWindow != null) {
            JComponent component = toolWindow.getContentManager().getComponent();
            component.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    ((TitleTextPane) titleTextPane).initUI(component, title,
                            (int) (TITLE_CUT_PADDING + iconLabel.getPreferredSize().getWidth()));
                    ((TagListPanel) labelPane).updateLayout();
                }
            });
        }

        votePane.setVoteCount(codeDocOverviewDetail.getLikeCount());
        votePane.setAnswerCount(codeDocOverviewDetail.getCommentCount());
        // Formats with the shared static formatter; a null creation date would fail here.
        votePane.setDatetime(sdf.format(codeDocOverviewDetail.getCreateDate()));
        votePane.setLayoutStyle(2);
        votePane.initUI();

        messageBusConnection = project.getMessageBus().connect();
        // The method reference is cast to LanguageChangedNotifier so it is taken as that listener
        // type for the topic.
        messageBusConnection.subscribe(LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER, (LanguageChangedNotifier) this::updateUiTexts);

        if (color == null) {
            this.licenseLabel.setIcon(CommonIcons.lightFileIcon);
        } else {
            this.licenseLabel.setIcon(CommonIcons.fileIcon);
        }
        this.licenseLabel.setToolTipText(I18NConstant.DATA_LICENSE_TEXT);
        this.licenseLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        this.licenseLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                popupLicense(codeDocOverviewDetail);
                project.getMessageBus().syncPublisher(QaActionNotifier.SEARCH_QA_CLICK).qaSearchClick(codeDocOverviewDetail, "qa_content_license_click");
            }
        });

        // Mouse wheel steps move 30 pixels at a time; the horizontal bar is off so content wraps
        // to the pane width.
        this.scrollPane.getVerticalScrollBar().setUnitIncrement(30);
        this.scrollPane.setVerticalScrollBarPolicy(JBScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        this.scrollPane.setHorizontalScrollBarPolicy(JBScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        this.scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // One-shot listener: the first time the view is scrolled below the top it reports a scroll
        // event and then removes itself, so each form sends at most one scroll event.
        this.scrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                JScrollBar sBar = scrollPane.getVerticalScrollBar();
                if (sBar.getValue() > 0) {
                    project.getMessageBus().syncPublisher(QaActionNotifier.SEARCH_QA_CLICK).qaSearchClick(codeDocOverviewDetail, "qa_content_scroll");
                    scrollPane.getVerticalScrollBar().removeAdjustmentListener(this);
                }
            }
        });

        // The designer's FlowLayout is replaced so the answer cells stack from top to bottom.
        this.stackAnswerPane.setLayout(new VerticalFlowLayout(0, 10));
        // One AnswerCell per entry, added in list order; an empty list leaves the answer area
        // empty.
        for (CodeDocContentDetail codeDocContentDetail : contentDetailList) {
            this.stackAnswerPane.add(new AnswerCell(project, codeDocContentDetail).getComponent());
        }
    }

    /**
     * Called through the language change subscription; only the vote pane refreshes its texts
     * here.
     */
    public void updateUiTexts() {
        this.votePane.updateUiTexts();
    }

    /**
     * Returns the size of the first markdown block: the HTML document length for an HtmlPanel,
     * otherwise the text length of the EditorTextField inside the JScrollPane; any other child
     * type fails the cast.
     */
    public int getFirstComponentLength(MarkdownPanel markdownPanel) {
        Component component = markdownPanel.getComponent(0);
        if (component instanceof HtmlPanel) {
            return ((HtmlPanel) component).getDocument().getLength();
        }
        JScrollPane jScrollPane = (JScrollPane) component;
        EditorTextField editorTextField = (EditorTextField) jScrollPane.getViewport().getView();
        return editorTextField.getDocument().getTextLength();
    }

    // Builds a collapsed preview of the first markdown block (HTML copy or truncated code editor).
    private JComponent getFirstComponent(MarkdownPanel markdownPanel, Project project) {
        // HTML blocks are copied whole, not shortened: the copy returns the same body text and
        // only adds 8 pixels of empty space above and below.
        if (markdownPanel.getComponent(0) instanceof HtmlPanel) {
            HtmlPanel firstPane = (HtmlPanel) markdownPanel.getComponent(0);
            String htmlText = firstPane.getText();
            // getBody is overridden so the panel keeps returning the copied text whenever it
            // rebuilds its content.
            HtmlPanel tempPane = new HtmlPanel() {
                @Override
                protected @NotNull String getBody() {
                    return htmlText;
                }
            };

            tempPane.setBody(htmlText);
            tempPane.setBorder(JBUI.Borders.empty(8, 0));
            return tempPane;
        } else {
            JScrollPane jScrollPane = (JScrollPane) markdownPanel.getComponent(0);
            EditorTextField firstPane = (EditorTextField) jScrollPane.getViewport().getView();

            Document tempDocument;
            // Bodies of up to MAX_LINE lines are copied in full with no ellipsis.
            if (firstPane.getDocument().getLineCount() <= MAX_LINE) {
                tempDocument = EditorFactory.getInstance().createDocument(firstPane.getText());
            } else {
                String text = firstPane.getDocument().getText(new TextRange(0, firstPane.getDocument().getLineEndOffset(MAX_LINE)));
                text += ELLIPSIS;
                tempDocument = EditorFactory.getInstance().createDocument(text);
            }
            // The copy is shown as a Java-typed, read-only, single-line-mode-off editor on a new
            // document, so edits or highlighting never touch the source editor.
            EditorTextField tempEditorTextField = new EditorTextField(tempDocument, project, JavaFileType.INSTANCE, true, false);
            Color color = EditorColorsManager.getInstance().getGlobalScheme().getColor(EditorColors.READONLY_FRAGMENT_BACKGROUND_COLOR);
            EditorColorsScheme editorColorsScheme = EditorColorsManager.getInstance().getGlobalScheme();
            // Same null check as the constructor's icon choice: a null color uses the scheme's
            // default background, otherwise the tool window's background.
            if (color == null) {
                tempEditorTextField.setBackground(editorColorsScheme.getDefaultBackground());
            } else {
                ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
                // Only checked when assertions are on; a missing tool window otherwise fails on
                // the next line.
                assert toolWindow != null;
                tempEditorTextField.setBackground(toolWindow.getComponent().getBackground());
            }

            // Focus requests are off so the preview does not take focus from the rest of the form.
            tempEditorTextField.setRequestFocusEnabled(false);
            tempEditorTextField.ensureWillComputePreferredSize();
            tempEditorTextField.setFont(editorColorsScheme.getFont(EditorFontType.PLAIN));
            // Its own width is used as the horizontal size referent so the preferred size follows
            // the editor's content.
            tempEditorTextField.setHorizontalSizeReferent(tempEditorTextField);
            JComponent component = tempEditorTextField;
            return component;
        }
    }

    /**
     * Toggles the license popup: a visible popup is closed and forgotten, otherwise a new one is
     * created from the license text and shown under the license label.
     */
    private void popupLicense(CodeDocOverviewDetail codeDocOverviewDetail) {
        if (popup != null && popup.isVisible()) {
            popup.cancel();
            popup = null;
        } else {
            popup = SwingUtil.createLicensePopup(codeDocOverviewDetail.getLicense());
            popup.showUnderneathOf(licenseLabel);
        }
    }

    /**
     * Both preferred sizes return 0; the size comes from basePanel's layout instead.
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
    public JComponent getComponent() {
        return basePanel;
    }

    /**
     * Creates the three panes that need custom classes; it must run before the rest of
     * $$$setupUI$$$, which adds these fields to the layout and would otherwise add null.
     */
    private void createUIComponents() {
        this.scrollPane = new JBScrollPane(10);
        this.labelPane = new TagListPanel(5);
        this.titleTextPane = new TitleTextPane();
    }

    /**
     * Builds a fixed tree: basePanel has three rows, namely the top bar, the main area and a
     * bottom spacer that pushes content up. The main area puts the title and tags at the north and
     * the scroll pane in the center. Inside the scroll pane the question (body, expand label,
     * votes, license) sits above the answer list.
     */
    private void $$$setupUI$$$() {
        createUIComponents();

        basePanel = new JPanel();
        basePanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        topPanel = new JPanel();
        // The top bar holds the return and source labels, a growing spacer and the browser link at
        // the right.
        topPanel.setLayout(new GridLayoutManager(1, 3, new Insets(5, 10, 10, 10), -1, -1, false, false));
        basePanel.add(topPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        returnPanel = new JPanel();
        returnPanel.setLayout(new BorderLayout(5, 0));
        topPanel.add(returnPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        sourceLable = new JLabel();
        sourceLable.setText("");
        returnPanel.add(sourceLable, BorderLayout.CENTER);
        returnLabel = new JLabel();
        // Null name and size -1 keep the label's current font and size and only make it bold.
        Font returnLabelFont = this.$$$getFont$$$(null, Font.BOLD, -1, returnLabel.getFont());
        if (returnLabelFont != null) returnLabel.setFont(returnLabelFont);
        // Alignment 0 is SwingConstants.CENTER.
        returnLabel.setHorizontalAlignment(0);
        returnLabel.setText("");
        returnPanel.add(returnLabel, BorderLayout.WEST);
        final Spacer spacer1 = new Spacer();
        topPanel.add(spacer1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        browserLabel = new JLabel();
        // Label texts come from the messageBundle resource bundle; a missing key throws
        // MissingResourceException while the form is built.
        this.$$$loadLabelText$$$(browserLabel, ResourceBundle.getBundle("messageBundle").getString("browser.open.label"));
        topPanel.add(browserLabel, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new BorderLayout(0, 0));
        basePanel.add(panel1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        northPane = new JPanel();
        // Row gap 12 separates the title row from the tag row.
        northPane.setLayout(new GridLayoutManager(2, 1, new Insets(16, 10, 5, 10), -1, 12, false, false));
        panel1.add(northPane, BorderLayout.NORTH);
        titlePane = new JPanel();
        titlePane.setLayout(new BorderLayout(10, 0));
        northPane.add(titlePane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        titlePane.add(titleTextPane, BorderLayout.CENTER);
        iconLabel = new JLabel();
        iconLabel.setText("");
        titlePane.add(iconLabel, BorderLayout.WEST);
        flowPane = new JPanel();
        flowPane.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        northPane.add(flowPane, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final Spacer spacer2 = new Spacer();
        flowPane.add(spacer2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        flowPane.add(labelPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JScrollPane scrollPane1 = scrollPane;
        panel1.add(scrollPane1, BorderLayout.CENTER);
        centerPane = new JPanel();
        centerPane.setLayout(new BorderLayout(0, 0));
        // The scroll pane shows centerPane, so the question and answers scroll together while the
        // title and tags above stay fixed.
        scrollPane1.setViewportView(centerPane);
        stackAnswerPane = new JPanel();
        // Placeholder layout; the constructor replaces it with a VerticalFlowLayout.
        stackAnswerPane.setLayout(new FlowLayout(1, 5, 5));
        centerPane.add(stackAnswerPane, BorderLayout.CENTER);
        questionPane = new JPanel();
        questionPane.setLayout(new GridLayoutManager(2, 1, new Insets(12, 10, 12, 10), -1, 5, false, false));
        centerPane.add(questionPane, BorderLayout.NORTH);
        infoPanel = new JPanel();
        infoPanel.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        questionPane.add(infoPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final Spacer spacer3 = new Spacer();
        infoPanel.add(spacer3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        votePane = new VoteAcceptPanel();
        // Sits at column 0 with a growing spacer after it, so the votes stay left and the license
        // icon right.
        infoPanel.add(votePane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        licenseLabel = new JLabel();
        licenseLabel.setText("");
        infoPanel.add(licenseLabel, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        descriptionPane = new JPanel();
        descriptionPane.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 5, 0), -1, -1, false, false));
        questionPane.add(descriptionPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        mdPane = new JPanel();
        mdPane.setLayout(new BorderLayout(0, 0));
        descriptionPane.add(mdPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        expandLabel = new JLabel();
        this.$$$loadLabelText$$$(expandLabel, ResourceBundle.getBundle("messageBundle").getString("expand.description.panel"));
        // The expand label sits right-aligned under the body; the constructor hides it when the
        // full body is shown at once.
        descriptionPane.add(expandLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer4 = new Spacer();
        // The spacer in the last row takes spare height so the rows above keep their preferred
        // size.
        basePanel.add(spacer4, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Gives the same root panel as getComponent.
        return basePanel;
    }

    /**
     * @noinspection ALL
     */
    private Font $$$getFont$$$(String fontName, int style, int size, Font currentFont) {
        // Returns null only when there is no current font; callers then keep the label's font.
        if (currentFont == null) return null;
        String resultName;
        if (fontName == null) {
            resultName = currentFont.getName();
        } else {
            Font testFont = new Font(fontName, Font.PLAIN, 10);
            // A requested font name is used only if it can draw both 'a' and '1'; otherwise the
            // current font's name is kept.
            if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
                resultName = fontName;
            } else {
                resultName = currentFont.getName();
            }
        }
        // Negative style or size keep the current font's value, so the call in setup (style BOLD,
        // size -1) yields a bold font of the current size.
        Font font = new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
        boolean isMac = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("mac");
        // Off macOS the font comes from StyleContext, which can supply a font with fallback for
        // missing glyphs; on macOS a plain Font of the same family is used.
        Font fontWithFallback = isMac ? new Font(font.getFamily(), font.getStyle(), font.getSize()) : new StyleContext().getFont(font.getFamily(), font.getStyle(), font.getSize());
        // Wrapped as FontUIResource so a look-and-feel change can treat it as a UI default.
        return fontWithFallback instanceof FontUIResource ? fontWithFallback : new FontUIResource(fontWithFallback);
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadLabelText$$$(JLabel component, String text) {
        // Strips '&' mnemonic markers: "&Open" shows "Open" with mnemonic 'O' at index 0, "A&&B"
        // shows "A&B" with no mnemonic, and a trailing '&' is dropped.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                // Only the first single '&' sets the mnemonic; a doubled '&' falls through and is
                // appended as a literal character.
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        // The mnemonic is set only if one was found, so labels without markers keep no mnemonic.
        if (haveMnemonic) {
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

}
