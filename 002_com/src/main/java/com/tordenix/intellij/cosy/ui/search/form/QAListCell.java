/*
 * Builds one search-result cell for a question-and-answer document and keeps it in step with user
 * input. The cell has a header with an icon, a fitted title and an ask icon, an optional tag row,
 * a hidden best-answer section, and a footer with vote counts and the creation date. The
 * constructor first builds the component tree with $$$setupUI$$$, then fills it from the
 * CodeDocOverviewDetail and wires the listeners. Clicking most parts switches between the footer
 * and the best-answer section. The first switch to the answer fetches content through cosyService
 * and keeps the first entry in shortAnswer, and later switches reuse it. Clicking the answer count
 * swaps the main tool-window content for a QAContentForm, the ask icon publishes a generate
 * request on the project message bus, and hovering recolors the parts and shows the shared
 * description popup.
 */
package com.tordenix.intellij.cosy.ui.search.form;

import com.tordenix.intellij.qoder.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.qoder.chat.model.ChatContext;
import com.tordenix.intellij.qoder.chat.model.task.dto.SearchTitleDto;
import com.tordenix.intellij.qoder.core.lsp.model.model.CodeDocContentDetail;
import com.tordenix.intellij.qoder.core.lsp.model.model.CodeDocOverviewDetail;
import com.tordenix.intellij.qoder.core.lsp.model.model.RecommendResult;
import com.tordenix.intellij.qoder.search.enums.SearchActionTypeEnum;
import com.tordenix.intellij.qoder.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.qoder.search.result.SearchContext;
import com.tordenix.intellij.qoder.search.util.CosyServiceUtil;
import com.tordenix.intellij.qoder.search.util.StringCheckUtil;
import com.tordenix.intellij.qoder.service.CosyService;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.service.impl.CosyServiceImpl;
import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.qoder.ui.search.CosyJBTableCell;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.qoder.ui.search.SearchResultPanel;
import com.tordenix.intellij.qoder.ui.search.SwingManager;
import com.tordenix.intellij.qoder.ui.search.color.CosyColor;
import com.tordenix.intellij.qoder.ui.search.component.BestAnswerCell;
import com.tordenix.intellij.qoder.ui.search.component.DescriptionPopup;
import com.tordenix.intellij.qoder.ui.search.component.DynamicPanel;
import com.tordenix.intellij.qoder.ui.search.component.TagListPanel;
import com.tordenix.intellij.qoder.ui.search.component.TitleTextPane;
import com.tordenix.intellij.qoder.ui.search.component.VoteAcceptPanel;
import com.tordenix.intellij.qoder.ui.search.enums.OperationEnum;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.tordenix.intellij.qoder.ui.search.topic.AnyGenerateNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.LanguageChangedNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.QaActionNotifier;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.JBColor;
import com.intellij.ui.content.Content;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;

import icons.CommonIcons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.UUID;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import lombok.Getter;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

@Getter
public class QAListCell implements CosyJBTableCell {

    /**
     * Width in pixels kept free beside the title when TitleTextPane.initUI fits it. The icon
     * label's preferred width is added at each call, so a 16-pixel icon gives a reserve of 116.
     */
    private static final int TITLE_CUT_PADDING = 100;
    private static final int TOOLBAR_WIDTH = 29;
    private static final int TOOLBAR_HEIGHT = 28;
    private static final int TOOLBAR_X_OFFSET = 20;

    /**
     * Shows the title fitted to the width of the main panel. The tooltip set in initContent keeps
     * the full text.
     */
    private TitleTextPane titlePane;
    private VoteAcceptPanel votePane;
    private JLabel qaTimeLabel;
    private JLabel iconLabel;
    private JPanel labelPane;

    /**
     * Root of the cell. getComponent and $$$getRootComponent$$$ both return it, and its preferred
     * height is what getPreferredHeight reports.
     */
    private JPanel contentPane;

    /**
     * Best-answer section, hidden at construction. After each toggle click exactly one of this
     * pane and foldInfoPanel is visible.
     */
    private JPanel shortAnswerPane;

    private JLabel bestAnswerLabel;

    /**
     * Shows the question text, the comment count and the answer text. A click on it opens the full
     * content view, not the toggle.
     */
    private JLabel countLabel;

    /**
     * Tag row. It is removed from contentPane when the document has no tags.
     */
    private JPanel flowPane;


    /**
     * Header bar of the best-answer section. It is a DynamicPanel made in createUIComponents,
     * before the layout code adds it.
     */
    private JPanel infoPane;
    /**
     * Gets the BestAnswerCell component in its CENTER slot on the first successful expansion.
     */
    private JPanel htmlPane;
    /**
     * Collapsed footer. Its visibility is the toggle state that registerClickEvent reads.
     */
    private JPanel foldInfoPanel;
    private JPanel iconPanel;
    private JPanel operaPanel;

    private JPanel headerPanel;
    private JLabel titleAskLabel;

    /**
     * Keeps the language-change subscription made in the constructor.
     */
    private MessageBusConnection messageBusConnection;
    private static final Logger log = Logger.getInstance(QAListCell.class);
    /**
     * Formats the creation date as a four-digit year, two-digit month and two-digit day, joined by
     * hyphens.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Null until a fetch returns at least one content entry, so it works as the fetched-once flag.
     * If a fetch returns nothing it stays null, and the next click fetches again.
     */
    private String shortAnswer;
    private final Project project;

    /**
     * Black in light themes and white in dark themes, through JBColor.
     */
    private final static Color STAR_TEXT_COLOR = new JBColor(new Color(0x000000), new Color(0xffffff));

    private final CosyService cosyService;

    private Component mainComponent;
    private static final int TAG_LIST_HGAP = 5;

    CodeDocOverviewDetail codeDocOverviewDetail;

    /**
     * Popup shared with the caller. Hover opens it, and opening the full content closes it.
     */
    DescriptionPopup descriptionPopup;

    /**
     * Read by the toolbar hover listener. When it is set and the pointer leaves the answer area,
     * it is cancelled and cleared.
     */
    private JBPopup toolBarPopup;

    private JPanel popupPanel;

    /**
     * The order matters here. $$$setupUI$$$ must run before anything else because it creates every
     * component field used below. cosyService is assigned before any listener can fire, because
     * only the listeners call it.
     */
    public QAListCell(CodeDocOverviewDetail codeDocOverviewDetail, Project project, SearchResultPanel searchResultPanel, DescriptionPopup descriptionPopup) {
        this.project = project;
        this.codeDocOverviewDetail = codeDocOverviewDetail;
        this.descriptionPopup = descriptionPopup;

        this.$$$setupUI$$$();
        String title = codeDocOverviewDetail.getTitle();

        iconLabel.setIcon(CommonIcons.stackOverflowIcon);

        // The component registered under MAIN_PANEL_KEY for this project, as SwingManager returns
        // it. Each time it is resized, the title is fitted again and the tags are laid out again.
        Component resizeComponent = SwingManager.INSTANCE.getComponent(project, "MAIN_PANEL_KEY", contentPane);
        resizeComponent.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Fits the title again to the new width, keeping the same reserve used in
                // initContent.
                titlePane.initUI((JComponent) resizeComponent, title, TITLE_CUT_PADDING + iconLabel.getPreferredSize().width);
                ((TagListPanel) labelPane).updateLayout();
            }
        });

        contentPane.setBorder(JBUI.Borders.customLine(CosyColor.QA_BORDER_COLOR, 0, 0, 2, 0));
        initContent(title, searchResultPanel, codeDocOverviewDetail);

        bestAnswerLabel.setForeground(STAR_TEXT_COLOR);

        // With a comment count of 3 this gives QUESTION_TXT, then "3 ", then COUNT_ANSWER_TEXT.
        String text = I18NConstant.QUESTION_TXT + codeDocOverviewDetail.getCommentCount() + " " + I18NConstant.COUNT_ANSWER_TEXT;
        countLabel.setText(text);
        countLabel.setForeground(CosyColor.GRAY_TXT_COLOR);
        countLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        // The cell starts collapsed, and no answer is fetched until the first click.
        shortAnswerPane.setVisible(false);

        // One service instance per cell. Only the click listeners use it, to fetch answer content.
        cosyService = new CosyServiceImpl();

        // The vote panel gets its counts and accepted flag before initUI, so initUI builds from
        // these values.
        votePane.setVoteCount(codeDocOverviewDetail.getLikeCount());
        votePane.setAnswerCount(codeDocOverviewDetail.getCommentCount());
        votePane.setHasAccepted(codeDocOverviewDetail.getIsAnswered());
        votePane.setLayoutStyle(0);
        votePane.initUI();
        votePane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        qaTimeLabel.setText(sdf.format(codeDocOverviewDetail.getCreateDate()));
        qaTimeLabel.setForeground(CosyColor.GRAY_TXT_COLOR);

        // Every language change re-labels the vote panel through updateUiTexts.
        messageBusConnection = project.getMessageBus().connect();
        messageBusConnection.subscribe(LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER, this::updateUiTexts);

        String tags = codeDocOverviewDetail.getTags();
        // Blank tags (null, empty or only whitespace) remove the whole tag row so no empty gap is
        // left. Otherwise TagListPanel builds the tags from the string.
        if (StringUtils.isBlank(tags)) {
            contentPane.remove(flowPane);
        } else {
            ((TagListPanel) labelPane).updateComponent(project, tags, 0);
        }

        // Chooses the ask icon. If the global scheme has no read-only fragment background color,
        // promptIcon is used; otherwise lightPromptIcon.
        Color color = EditorColorsManager.getInstance().getGlobalScheme().getColor(EditorColors.READONLY_FRAGMENT_BACKGROUND_COLOR);

        countLabel.setIcon(CommonIcons.arrowRightIcon);
        htmlPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        if (color == null) {
            titleAskLabel.setIcon(CommonIcons.promptIcon);
        } else {
            titleAskLabel.setIcon(CommonIcons.lightPromptIcon);
        }
        // An ask click makes sure the best answer is loaded, which may fetch it. It then builds a
        // question from that answer and the title, records telemetry, and publishes the request
        // synchronously on AnyGenerateNotifier.
        titleAskLabel.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                initShortAnswer();

                // Entities are unescaped first, so tags written as entities also become real tags
                // before removeHtmlTags strips them. If no answer was loaded, the best-answer part
                // is empty.
                String unescapedBestAnswer = StringUtils.isNotBlank(shortAnswer) ? com.tordenix.intellij.qoder.util.StringUtils.removeHtmlTags(StringEscapeUtils.unescapeHtml4(shortAnswer)) : "";

                String language = FileUtil.getLanguageFileType(project);

                ChatContext chatContext = ChatContext.builder()
                        .fileLanguage(language)
                        .localeLanguage(Locale.getDefault().getLanguage())
                        .build();

                SearchTitleDto questionObject = SearchTitleDto.builder()
                        .title(titlePane.getText())
                        .bestAnswer(unescapedBestAnswer)
                        .language(language)
                        .build();

                // The task's display text is used as a format string: the answer fills the first
                // placeholder and the title fills the second.
                String question = String.format(ChatTaskEnum.SEARCH_TITLE_ASK.getDisplayText(), unescapedBestAnswer, titlePane.getText());

                GenerateInput genInput = new GenerateInput(question, ChatTaskEnum.SEARCH_TITLE_ASK.getName(), chatContext);
                genInput.setQuestionObject(questionObject);

                SearchContext context = new SearchContext(OperationEnum.CLEAR_AND_ADD.text, SearchActionTypeEnum.RIGHT_CLICK_TRIGGER.getType());

                // The same fresh request ID goes to both the telemetry call and the publish, so
                // the two can be matched.
                String requestId = UUID.randomUUID().toString();
                TelemetryService.getInstance().telemetryChatTask(project, TrackEventTypeEnum.CHAT_SEARCH_TITLE_ASK, requestId, chatContext.getSessionId(),
                        ChatTaskEnum.SEARCH_TITLE_ASK.getName(), genInput, SessionTypeEnum.CHAT.getTelemetryType());
                project.getMessageBus().syncPublisher(AnyGenerateNotifier.ANY_GENERATE_NOTIFICATION).anyGenerate(context, genInput, requestId, true);
            }
        });
        // Runs last, when every part exists and the tag row may already be removed.
        mouseClickContentPane(project, codeDocOverviewDetail, searchResultPanel);
    }

    /**
     * Fits the title to the width of the component registered for the result panel's base panel.
     * It also copies that panel's background so the title blends in when not hovered.
     */
    private void initContent(String title, SearchResultPanel searchResultPanel, CodeDocOverviewDetail codeDocOverviewDetail) {
        Component cutWidthComponent = SwingManager.INSTANCE.getComponent(project, "MAIN_PANEL_KEY", searchResultPanel.getBasePanel());

        titlePane.setToolTipText(title);
        titlePane.setBackground(searchResultPanel.getBasePanel().getBackground());
        titlePane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        titlePane.initUI((JComponent) cutWidthComponent, title, TITLE_CUT_PADDING + iconLabel.getPreferredSize().width);
    }

    /**
     * Called on each language change. Only the vote panel's texts are refreshed here.
     */
    private void updateUiTexts() {
        votePane.updateUiTexts();
    }


    /**
     * Sets up the answer-count click that opens the full content, then the hover and toggle
     * listeners on the cell parts. countLabel is in neither list, so a click on it only opens the
     * content.
     */
    private void mouseClickContentPane(Project project, CodeDocOverviewDetail codeDocOverviewDetail, SearchResultPanel searchResultPanel) {
        countLabel.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // Uses CLICK_CONTENT_TRIGGER, which differs from the CLICK_OVERVIEW_TRIGGER used
                // on expansion, so the service sees which action asked for the content.
                RecommendResult recommendation = cosyService.searchQAContent(project, codeDocOverviewDetail.getDocId(), SearchActionTypeEnum.CLICK_CONTENT_TRIGGER.getType());
                List<CodeDocContentDetail> codeDocContentDetails = CosyServiceUtil.parseQAContent(recommendation);
                ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
                assert toolWindow != null;
                // The content is swapped only when the main content tab exists. Its component is
                // replaced by a QAContentForm that is given the current component, and the tab is
                // then selected.
                if (toolWindow.getContentManager().findContent(I18NConstant.MAIN_CONTENT_NAME) != null) {
                    Content content = toolWindow.getContentManager().findContent(I18NConstant.MAIN_CONTENT_NAME);
                    JComponent mainComponent = content.getComponent();
                    QAContentForm contentForm = new QAContentForm(project, codeDocOverviewDetail, codeDocContentDetails, mainComponent);
                    content.setComponent(contentForm.getComponent());
                    toolWindow.getContentManager().setSelectedContent(content);
                }
                // The "click_content" event is published and the popup closed even when no main
                // tab was found.
                project.getMessageBus().syncPublisher(QaActionNotifier.SEARCH_QA_CLICK).qaSearchClick(codeDocOverviewDetail, "click_content");
                descriptionPopup.closePopup();
            }
        });
        // Hover listeners go on each listed part, so moving between child components keeps the
        // whole cell highlighted.
        contentPane.setCursor(new Cursor(Cursor.HAND_CURSOR));
        registerHoverEvent(contentPane, searchResultPanel);
        registerHoverEvent(iconLabel, searchResultPanel);
        registerHoverEvent(labelPane, searchResultPanel);
        registerHoverEvent(foldInfoPanel, searchResultPanel);
        registerHoverEvent(titlePane, searchResultPanel);
        registerHoverEvent(flowPane, searchResultPanel);
        registerHoverEvent(qaTimeLabel, searchResultPanel);
        registerHoverEvent(iconPanel, searchResultPanel);
        registerHoverEvent(operaPanel, searchResultPanel);
        registerHoverEvent(headerPanel, searchResultPanel);
        // Click listeners go on the parts that toggle between the collapsed footer and the
        // best-answer section.
        registerClickEvent(contentPane, codeDocOverviewDetail);
        registerClickEvent(headerPanel, codeDocOverviewDetail);
        registerClickEvent(iconLabel, codeDocOverviewDetail);
        registerClickEvent(labelPane, codeDocOverviewDetail);
        registerClickEvent(foldInfoPanel, codeDocOverviewDetail);
        registerClickEvent(titlePane, codeDocOverviewDetail);
        registerClickEvent(flowPane, codeDocOverviewDetail);
        registerClickEvent(qaTimeLabel, codeDocOverviewDetail);
        registerClickEvent(iconPanel, codeDocOverviewDetail);
        registerClickEvent(operaPanel, codeDocOverviewDetail);
        registerClickEvent(votePane, codeDocOverviewDetail);
    }

    /**
     * Toggles the cell on click, using foldInfoPanel's visibility as the state. Expanding loads
     * the answer first and publishes "click_answer"; collapsing publishes nothing. If the fetch
     * returns nothing, the section still opens, showing only its header bar.
     */
    public void registerClickEvent(JComponent component, CodeDocOverviewDetail codeDocOverviewDetail) {
        component.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (foldInfoPanel.isVisible()) {
                    initShortAnswer();
                    shortAnswerPane.setVisible(true);
                    foldInfoPanel.setVisible(false);
                    project.getMessageBus().syncPublisher(QaActionNotifier.SEARCH_QA_CLICK).qaSearchClick(codeDocOverviewDetail, "click_answer");
                } else {
                    shortAnswerPane.setVisible(false);
                    foldInfoPanel.setVisible(true);
                }
            }
        });
    }

    /**
     * Fetches the answer at most once per cell while the result is non-empty, and uses only the
     * first content entry. The fold label of the new BestAnswerCell gets the same toggle listener,
     * so clicking it collapses the cell again.
     */
    private void initShortAnswer() {
        if (shortAnswer == null) {
            RecommendResult recommendResult = this.cosyService.searchQAContent(project, codeDocOverviewDetail.getDocId(), SearchActionTypeEnum.CLICK_OVERVIEW_TRIGGER.getType());
            List<CodeDocContentDetail> codeDocContentDetailList = CosyServiceUtil.parseQAContent(recommendResult);
            if (CollectionUtils.isEmpty(codeDocContentDetailList)) {
                // An empty or unparsable result leaves shortAnswer null and htmlPane empty, so a
                // later click will try again.
                return;
            }

            this.shortAnswer = codeDocContentDetailList.get(0).getContent();
            BestAnswerCell bestAnswerCell = new BestAnswerCell(this.project, codeDocContentDetailList.get(0));
            JLabel jLabel = bestAnswerCell.getFoldLabel();
            jLabel.setVisible(true);
            jLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
            registerClickEvent(jLabel, codeDocOverviewDetail);
            htmlPane.setBackground(CosyColor.BEST_ANSWER_BACKGROUND_COLOR);
            shortAnswerPane.setBackground(CosyColor.BEST_ANSWER_BACKGROUND_COLOR);
            // Both panes get the best-answer background before the answer is added, so its
            // surroundings match.
            htmlPane.add(bestAnswerCell.getComponent(), BorderLayout.CENTER);

            registerToolbarHoverEvent(bestAnswerCell.getComponent());
        }
    }

    /**
     * On enter, every part is painted with the hover color and the popup shows the cleaned
     * description. On exit, the base panel's background is restored and the screen exit point goes
     * to tryClosePopup, which decides whether to close.
     */
    public void registerHoverEvent(JComponent component, SearchResultPanel searchResultPanel) {
        component.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {

                contentPane.setBackground(CosyColor.HOVER_CELL_BG_COLOR);
                iconLabel.setBackground(CosyColor.HOVER_CELL_BG_COLOR);
                labelPane.setBackground(CosyColor.HOVER_CELL_BG_COLOR);
                iconPanel.setBackground(CosyColor.HOVER_CELL_BG_COLOR);
                foldInfoPanel.setBackground(CosyColor.HOVER_CELL_BG_COLOR);
                titlePane.setBackground(CosyColor.HOVER_CELL_BG_COLOR);
                flowPane.setBackground(CosyColor.HOVER_CELL_BG_COLOR);
                qaTimeLabel.setBackground(CosyColor.HOVER_CELL_BG_COLOR);
                operaPanel.setBackground(CosyColor.HOVER_CELL_BG_COLOR);
                headerPanel.setBackground(CosyColor.HOVER_CELL_BG_COLOR);
                votePane.setBackground(CosyColor.HOVER_CELL_BG_COLOR);
                // The description is cut by clearDescription to at most 300 characters before it
                // is shown.
                descriptionPopup.createPopup(contentPane, clearDescription(codeDocOverviewDetail.getDescription()));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // The current background of the base panel is read on each exit, so a theme change
                // after construction is picked up.
                contentPane.setBackground(searchResultPanel.getBasePanel().getBackground());
                iconLabel.setBackground(searchResultPanel.getBasePanel().getBackground());
                iconPanel.setBackground(searchResultPanel.getBasePanel().getBackground());
                labelPane.setBackground(searchResultPanel.getBasePanel().getBackground());
                foldInfoPanel.setBackground(searchResultPanel.getBasePanel().getBackground());
                titlePane.setBackground(searchResultPanel.getBasePanel().getBackground());
                flowPane.setBackground(searchResultPanel.getBasePanel().getBackground());
                qaTimeLabel.setBackground(searchResultPanel.getBasePanel().getBackground());
                operaPanel.setBackground(searchResultPanel.getBasePanel().getBackground());
                votePane.setBackground(searchResultPanel.getBasePanel().getBackground());
                headerPanel.setBackground(searchResultPanel.getBasePanel().getBackground());
                descriptionPopup.tryClosePopup(contentPane, e.getLocationOnScreen());
            }
        });
    }

    /**
     * On exit, the toolbar popup closes only when the pointer is outside htmlPane's on-screen
     * rectangle. Moving onto a child inside the answer area keeps it open.
     */
    public void registerToolbarHoverEvent(Component component) {
        component.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                if (toolBarPopup != null && toolBarPopup.isVisible()) {
                    return;
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (toolBarPopup != null) {
                    MouseEvent childEvent = SwingUtilities.convertMouseEvent(htmlPane, e, popupPanel);
                    Point mousePosition = childEvent.getPoint();
                    Rectangle popupBounds = popupPanel.getBounds();
                    mousePosition.x = Math.max(mousePosition.x, 0);
                    mousePosition.y = Math.max(mousePosition.y, 0);
                    Point screenPoint = htmlPane.getLocationOnScreen();
                    Dimension paneDim = htmlPane.getSize();
                    Point screenMousePoint = e.getLocationOnScreen();
                    // For example, a pane at screen point (100,200) that is 300 by 80 covers x 100
                    // to 399 and y 200 to 279. An exit at (250,290) is outside it, so the popup
                    // closes.
                    Rectangle rect = new Rectangle(screenPoint, paneDim);
                    // close the toolbar only once the mouse has left the answer area
                    if (!rect.contains(screenMousePoint)) {
                        // Cancels the popup, then clears both fields so the next check sees no
                        // toolbar.
                        toolBarPopup.cancel();
                        popupPanel = null;
                        toolBarPopup = null;
                    }
                }
            }
        });
    }

    /**
     * Collapses runs of spaces, then keeps only the first 300 characters. A 450-character
     * description becomes its first 300 characters, and shorter text is returned whole.
     */
    private String clearDescription(String description) {
        String content = StringCheckUtil.removeMultiSpace(description);
        if (content.length() > 300) {
            content = content.substring(0, 300);
        }
        return content;
    }

    @Override
    public int getPreferredWidth() {
        // Reports no width of its own; only the height comes from the content.
        return 0;
    }

    @Override
    public int getPreferredHeight() {
        // Changes when the tag row is removed or the answer section is shown.
        return this.contentPane.getPreferredSize().height;
    }

    @Override
    public Component getComponent() {
        return this.contentPane;
    }

    /**
     * Creates the custom parts before the layout code adds them. It must run first in
     * $$$setupUI$$$, or those fields would still be null when added.
     */
    private void createUIComponents() {
        labelPane = new TagListPanel(TAG_LIST_HGAP);
        titlePane = new TitleTextPane();

        // The answer header bar gets the best-answer background and a 2-pixel bottom border in the
        // best-answer border color.
        infoPane = new DynamicPanel(32, CosyColor.BEST_ANSWER_BACKGROUND_COLOR);
        infoPane.setBorder(JBUI.Borders.customLine(CosyColor.BEST_ANSWER_BORDER_COLOR, 0, 0, 2, 0));
    }

    /**
     * Builds the component tree of this cell.
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        contentPane = new JPanel();
        // Five rows: header (0), tags (1), best answer (2), footer (3) and a spacer (4). Insets
        // are top 12, left 10, bottom 8 and right 10, with a vertical gap of 12.
        contentPane.setLayout(new GridLayoutManager(5, 1, new Insets(12, 10, 8, 10), -1, 12, false, false));
        headerPanel = new JPanel();
        // The header places the icon WEST, the title CENTER and the ask label EAST, with a
        // 10-pixel horizontal gap.
        headerPanel.setLayout(new BorderLayout(10, 0));
        contentPane.add(headerPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        headerPanel.add(titlePane, BorderLayout.CENTER);
        iconPanel = new JPanel();
        iconPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        headerPanel.add(iconPanel, BorderLayout.WEST);
        iconLabel = new JLabel();
        iconLabel.setText("");
        iconPanel.add(iconLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        JPanel titleAskPanel = new JPanel();
        titleAskPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        headerPanel.add(titleAskPanel, BorderLayout.EAST);
        titleAskLabel = new JLabel();
        titleAskLabel.setText("");
        titleAskPanel.add(titleAskLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        flowPane = new JPanel();
        flowPane.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        contentPane.add(flowPane, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        // The spacer in column 1 takes the spare width, so the tags stay left-aligned.
        flowPane.add(new Spacer(), new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        flowPane.add(labelPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        shortAnswerPane = new JPanel();
        // Two rows: the infoPane bar above the htmlPane that holds the answer.
        shortAnswerPane.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        contentPane.add(shortAnswerPane, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        infoPane.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        shortAnswerPane.add(infoPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        bestAnswerLabel = new JLabel();
        // The label text comes from the "messageBundle" resource bundle, and an ampersand in it
        // can set a mnemonic.
        $$$loadLabelText$$$(bestAnswerLabel, ResourceBundle.getBundle("messageBundle").getString("best.answer.label.name"));
        infoPane.add(bestAnswerLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        infoPane.add(new Spacer(), new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        countLabel = new JLabel();
        // Placeholder text; the constructor replaces it with the answer count.
        countLabel.setText("Label");
        infoPane.add(countLabel, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        htmlPane = new JPanel();
        htmlPane.setLayout(new BorderLayout(0, 0));
        shortAnswerPane.add(htmlPane, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        // Row 4 takes the spare height, so the other rows keep their preferred sizes.
        contentPane.add(new Spacer(), new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                GridConstraints.SIZEPOLICY_CAN_SHRINK,
                GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        foldInfoPanel = new JPanel();
        foldInfoPanel.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        // Footer row: the vote panel on the left, a growing spacer, then operaPanel holding the
        // date.
        contentPane.add(foldInfoPanel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        votePane = new VoteAcceptPanel();
        foldInfoPanel.add(votePane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        foldInfoPanel.add(new Spacer(), new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        operaPanel = new JPanel();
        operaPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        foldInfoPanel.add(operaPanel, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        qaTimeLabel = new JLabel();
        qaTimeLabel.setText("");
        operaPanel.add(qaTimeLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * Returns the same root as getComponent.
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

    /**
     * Sets the label text, turning the first single '&' into the mnemonic marker.
     */
    private void $$$loadLabelText$$$(JLabel component, String text) {
        // Tracing "Save &As": the result is "Save As", the mnemonic is 'A' and its index is 5.
        // "a&&b" becomes "a&b" with no mnemonic, and a trailing '&' is dropped.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                // Skips the ampersand and looks at the character after it.
                i++;
                // A lone ampersand at the end adds nothing.
                if (i == text.length()) {
                    break;
                }
                // Only the first ampersand followed by something other than '&' sets the mnemonic.
                // Its index is the position in the output text, not in the input.
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
