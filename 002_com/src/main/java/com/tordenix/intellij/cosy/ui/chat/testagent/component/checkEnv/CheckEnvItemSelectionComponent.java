/*
 * Renders the value area of one environment-check row. When there are options, it shows the chosen
 * name-and-version, with a dropdown arrow and popup list if there is more than one. When the item
 * was not found, it shows a link that asks the chat panel how to fix it. The constructor and
 * update both store data and call setup, which rebuilds the child components from scratch. A click
 * on the dropdown builds the list and popup, then sizes and places it under the box. Releasing the
 * mouse on an entry stores selectedIndex, which getSelectedProperties reads back.
 */
package com.tordenix.intellij.cosy.ui.chat.testagent.component.checkEnv;

import com.tordenix.intellij.cosy.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.cosy.chat.model.ChatAskInput;
import com.tordenix.intellij.cosy.common.CosyConfig;
import com.tordenix.intellij.cosy.search.util.PopUtil;
import com.tordenix.intellij.cosy.ui.chat.BaseChatPanel;
import com.tordenix.intellij.cosy.ui.chat.testagent.enums.CheckEnvResultItemStatusEnum;
import com.tordenix.intellij.cosy.ui.chat.testagent.model.checkEnv.CheckEnvPropertiesDTO;
import com.tordenix.intellij.cosy.ui.chat.testagent.model.checkEnv.CheckEnvRelatedMetaInfo;
import com.tordenix.intellij.cosy.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.generate.GenerateAnswerPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.ui.search.model.ChatInputElement;
import com.tordenix.intellij.cosy.ui.search.model.GenerateInput;
import com.tordenix.intellij.cosy.ui.search.model.inputextra.ChatTaskExtra;
import com.tordenix.intellij.cosy.util.ChatTaskUtil;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.ui.CollectionListModel;
import com.intellij.ui.ListUtil;
import com.intellij.ui.ScrollingUtil;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;

import icons.LingmaIcons;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/*
 * 检查项选择区的展示
 */
public class CheckEnvItemSelectionComponent extends JPanel {

    /**
     * Parent row; it supplies the renderer background, the project and, through its body panel
     * chain, the chat panel that receives how-to-fix requests.
     */
    private CheckEnvItemComponent checkEnvItemComponent;

    private List<CheckEnvPropertiesDTO> selectionData;

    /**
     * Set only by update, so after the constructor it is null and setup builds no how-to-fix link.
     */
    private CheckEnvResultItemStatusEnum checkResult;

    /**
     * Matched against the key constants below in triggerHowToFixAction and sent in the request's
     * extra info.
     */
    private String checkItemKey;

    private String checkItemDescription;

    private CheckEnvRelatedMetaInfo checkEnvRelatedMetaInfo;

    /**
     * Holds the label, spacer and optional arrow, and serves as the screen anchor for placing the
     * popup.
     */
    private Box selectionBoxArea;

    // 当前选中的选项索引
    private int selectedIndex;

    // 下拉选项内容
    private JBList<CheckEnvPropertiesDTO> selectionList;

    // 下拉选项内容的浮动窗口
    private CheckEnvSelectionPopup selectionPopup;

    /**
     * Rebuilt on every dropdown click around the single reused list.
     */
    private JScrollPane selectionScrollPane;

    // 下拉选项选择面板中的内容panel
    private JPanel contentPanel;

    private JLabel selectedLabel;

    /**
     * Cap in pixels on the popup list height; taller lists scroll inside this height.
     */
    private static final int MAX_DISPLAY_LIST_HEIGHT = 320;

    /**
     * Lower bound in pixels for the popup width when the parent row is narrower.
     */
    private static final int MIN_SELECTION_WIDTH = 120;

    /**
     * Check-item keys recognised by triggerHowToFixAction; any other key produces no chat request.
     */
    private static final String MOCKING_FRAMEWORK = "mockingFramework";

    private static final String TESTING_FRAMEWORK = "testingFramework";

    private static final String BUILD_SYSTEM = "buildSystem";

    private static final String JAVA_VERSION = "javaVersion";

    private static Logger log = Logger.getInstance(CheckEnvItemSelectionComponent.class);

    /**
     * Starts with the first option selected; checkResult is still null here, so only the option
     * box can be built.
     */
    public CheckEnvItemSelectionComponent(CheckEnvItemComponent checkEnvItemComponent, List<CheckEnvPropertiesDTO> selections) {
        this.checkEnvItemComponent = checkEnvItemComponent;
        this.selectionData = selections;
        this.selectedIndex = 0;
        setup();
    }

    /**
     * Replaces all state and resets the selection to the first option, discarding any earlier user
     * pick, then rebuilds the view.
     */
    public void update(List<CheckEnvPropertiesDTO> selectionData,
                       CheckEnvResultItemStatusEnum checkResult,
                       String checkItemKey,
                       String checkItemDescription,
                       CheckEnvRelatedMetaInfo checkEnvRelatedMetaInfo) {
        this.selectionData = selectionData;
        this.checkResult = checkResult;

        this.checkItemKey = checkItemKey;
        this.checkItemDescription = checkItemDescription;
        this.checkEnvRelatedMetaInfo = checkEnvRelatedMetaInfo;

        this.selectedIndex = 0;
        setup();
    }

    private void setup() {
        setLayout(new BorderLayout());
        setOpaque(false);
        // Clears components from a previous setup call so repeated updates do not stack extra
        // boxes.
        removeAll();

        if (CollectionUtils.isNotEmpty(this.selectionData)) {
            selectionBoxArea = new Box(BoxLayout.X_AXIS);
            selectionBoxArea.setOpaque(false);
            // selectedIndex is 0 at this point, so the label shows the first option.
            selectedLabel = new JLabel(CheckEnvItemSelectionComponent.getUIDisplayName(selectionData.get(selectedIndex)));
            selectionBoxArea.add(selectedLabel);
            selectionBoxArea.add(Box.createHorizontalStrut(8));
            // 如果选项超过1个，才需要展示箭头
            if (selectionData.size() > 1) {
                selectionBoxArea.add(new JLabel(LingmaIcons.ArrowdownEmptyGreyIcon));
                selectionBoxArea.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                // The listener is attached to the freshly created box, so rebuilding does not
                // duplicate it.
                selectionBoxArea.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        initSelectionChooser();
                        showSelectionPopup();
                    }
                });
            } else {
                // Invisible spacer the size of the arrow icon keeps this value column as wide as
                // rows that show the arrow.
                JLabel emptyLabel = new JLabel();
                emptyLabel.setPreferredSize(new Dimension(LingmaIcons.ArrowdownEmptyGreyIcon.getIconWidth(), LingmaIcons.ArrowdownEmptyGreyIcon.getIconHeight()));
                selectionBoxArea.add(emptyLabel);
            }
            add(selectionBoxArea, BorderLayout.WEST);
        }

        // If there are options and the result is NOT_FOUND, this link box is added to the same
        // WEST slot afterwards, and BorderLayout lays out only the last component given that slot.
        // selectionBoxArea and selectedLabel then refer to the link.
        if (checkResult == CheckEnvResultItemStatusEnum.NOT_FOUND) {
            selectionBoxArea = new Box(BoxLayout.X_AXIS);
            selectionBoxArea.setOpaque(false);
            selectedLabel = new JLabel(CosyBundle.message("test.agent.check.env.how.to.fix"));
            selectedLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

            selectedLabel.setForeground(ColorUtil.getLinkForegroundColor());
            selectedLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // The anonymous listener reads the fields at click time, so a later update
                    // changes what this click sends.
                    triggerHowToFixAction(checkResult, selectionData, checkItemKey, checkItemDescription, checkEnvRelatedMetaInfo);
                }
            });

            selectionBoxArea.add(selectedLabel);

            // how to fix section
            selectionBoxArea.add(Box.createHorizontalStrut(8));
            JLabel emptyLabel = new JLabel();
            emptyLabel.setPreferredSize(new Dimension(LingmaIcons.ArrowdownEmptyGreyIcon.getIconWidth(), LingmaIcons.ArrowdownEmptyGreyIcon.getIconHeight()));
            selectionBoxArea.add(emptyLabel);
            add(selectionBoxArea, BorderLayout.WEST);
        }
    }

    /**
     * 预初始化下拉选项选择器
     */
    private void initSelectionChooser() {
        // The list, its renderer, hover selection and keyboard navigation are created once and
        // kept across clicks; the scroll pane, content panel and popup below are recreated on each
        // call.
        if (selectionList == null) {
            selectionList = new JBList<>();
            selectionList.setVisibleRowCount(10);
            selectionList.setOpaque(false);

            // The renderer is given the body panel's background colour so entries match the
            // surrounding panel.
            CheckEnvSelectionListCellRender cellRender = new CheckEnvSelectionListCellRender(checkEnvItemComponent.getCheckEnvBodyPanel().getBackground());
            selectionList.setCellRenderer(cellRender);
            selectionList.setBorder(BorderFactory.createEmptyBorder());

            // MOUSE MOVEMENT LISTENER
            ListUtil.installAutoSelectOnMouseMove(selectionList);
            // KEYBOARD NAVIGATION
            ScrollingUtil.installActions(selectionList);
        }

        selectionScrollPane = new JBScrollPane();
        selectionScrollPane.setBorder(BorderFactory.createEmptyBorder());
        selectionScrollPane.setViewportView(selectionList);
        selectionScrollPane.setOpaque(false);
        selectionScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        selectionScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(selectionScrollPane, BorderLayout.CENTER);
        // This 8-pixel border on every side is why showSelectionPopup adds 16 (top plus bottom) to
        // the popup height.
        contentPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        selectionList.setBackground(ColorUtil.getListBackground());
        selectionList.getEmptyText().setText("");
        selectionPopup = new CheckEnvSelectionPopup(contentPanel, checkEnvItemComponent.getCheckEnvBodyPanel().getCheckEnvStageComponent().project);

        selectionList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // Ignores releases when PopUtil reports the popup as not usable, leaving the
                // selection unchanged.
                if (!PopUtil.isPopUsable(selectionPopup)) {
                    return;
                }
                super.mouseReleased(e);
                // The list index maps directly into selectionData because showSelectionPopup
                // builds the model from that same list.
                selectedIndex = selectionList.getSelectedIndex();
                selectedLabel.setText(CheckEnvItemSelectionComponent.getUIDisplayName(selectionData.get(selectedIndex)));
                // Closes the popup after a pick and consumes the event so it is not handled
                // further.
                selectionPopup.cancel();
                e.consume();
            }
        });
    }

    /**
     * 展示浮动方式的下拉内容
     */
    private void showSelectionPopup() {
        if (CollectionUtils.isEmpty(selectionData)) {
            return;
        }

        // Scrolls to the top and reloads the model from the current selectionData. The highlight
        // starts on the first entry whatever selectedIndex was before.
        selectionScrollPane.getVerticalScrollBar().setValue(0);
        selectionList.setModel(new CollectionListModel<>(selectionData));
        selectionList.setSelectedIndex(0);

        // 切换条目，移除空白文本
        selectionList.getEmptyText().setText("");

        // 获取下拉列表将要被显示的地方的宽度和高度
        int width = Math.max(MIN_SELECTION_WIDTH, this.checkEnvItemComponent.getPreferredSize().width);

        // The viewport height is the list's preferred height, capped at MAX_DISPLAY_LIST_HEIGHT.
        // For example, a 500-pixel list gives 320 and scrolls, while a 180-pixel list gives 180
        // and a content height of 196.
        Dimension scrollPaneSize = selectionScrollPane.getSize();
        if (selectionList.getPreferredSize().height >= MAX_DISPLAY_LIST_HEIGHT) {
            scrollPaneSize.height = MAX_DISPLAY_LIST_HEIGHT;
        } else {
            scrollPaneSize.height = selectionList.getPreferredSize().height;
        }

        contentPanel.setSize(new Dimension(contentPanel.getSize().width, scrollPaneSize.getSize().height + 16));
        selectionScrollPane.getViewport().setSize(scrollPaneSize);

        // The popup width is the larger of MIN_SELECTION_WIDTH and the parent row's preferred
        // width. For example, a 90-pixel row still gets a 120-pixel popup.
        Dimension dimension = new Dimension(width, contentPanel.getSize().height);
        selectionPopup.setSize(dimension);

        // Get the relative position of the popup within the
        // parent frame.
        int popupCurrentWidth = (int) selectionPopup.getSize().getWidth();
        int multipleSectionPanelCurrentWidth = (int) selectionBoxArea.getSize().getWidth();
        int multipleSectionPanelCurrentHeight = (int) selectionBoxArea.getSize().getHeight();
        // Right-aligns the popup with the box and places it directly below. For example, a box at
        // screen x 400 and 100 wide, with a 200-wide popup, gives x = 400 + 100 - 200 = 300.
        int x = (int) (selectionBoxArea.getLocationOnScreen().getX() + multipleSectionPanelCurrentWidth - popupCurrentWidth);
        int y = (int) (selectionBoxArea.getLocationOnScreen().getY() + multipleSectionPanelCurrentHeight);
        Point location = new Point(x, y);
        selectionPopup.showInScreenCoordinates(selectionBoxArea, new Point(location.x, location.y));
    }

    /**
     * Joins the non-blank name and version with a space and trims the result. "JUnit" and "5" give
     * "JUnit 5", a blank name with "17" gives "17", and both blank give an empty string. The
     * selection itself must be non-null.
     */
    public static String getUIDisplayName(CheckEnvPropertiesDTO selection) {
        StringBuilder sb = new StringBuilder();
        if (StringUtils.isNotBlank(selection.getName())) {
            sb.append(selection.getName());
        }

        if (StringUtils.isNotBlank(selection.getVersion())) {
            sb.append(" ").append(selection.getVersion());
        }

        return sb.toString().trim();
    }

    /**
     * 获取选择的自定义值
     */
    public CheckEnvPropertiesDTO getSelectedProperties() {
        // Returns null instead of throwing when there are no options or the index is out of range,
        // such as -1.
        if (this.selectionData == null || this.selectionData.isEmpty()) {
            return null;
        }

        if (this.selectedIndex < 0 || this.selectedIndex >= this.selectionData.size()) {
            return null;
        }

        return this.selectionData.get(selectedIndex);
    }

    /**
     * Maps the check key to a localized problem text, which becomes both the chat question and its
     * display text, then sends it only for NOT_FOUND results.
     */
    private void triggerHowToFixAction(CheckEnvResultItemStatusEnum checkResult,
                                       List<CheckEnvPropertiesDTO> selectionData,
                                       String checkItemKey,
                                       String checkItemDescription,
                                       CheckEnvRelatedMetaInfo checkEnvRelatedMetaInfo) {
        String problemDesc;
        // A switch on a String throws NullPointerException when checkItemKey is null; unrecognised
        // keys return before any request is built.
        switch (checkItemKey) {
            case MOCKING_FRAMEWORK:
                problemDesc = CosyBundle.message("test.agent.check.env.mock.framework.notfound");
                break;
            case TESTING_FRAMEWORK:
                problemDesc = CosyBundle.message("test.agent.check.env.test.framework.notfound");
                break;
            case BUILD_SYSTEM:
                problemDesc = CosyBundle.message("test.agent.check.env.build.tool.notfound");
                break;
            case JAVA_VERSION:
                problemDesc = CosyBundle.message("test.agent.check.env.java.notfound");
                break;
            default:
                return;
        }

        // Only NOT_FOUND starts a chat request; every other status falls through to the default
        // case and does nothing.
        switch (checkResult) {
            case NOT_FOUND:
                // not found
                BaseChatPanel chatContentPanel = getChatContentPanel();

                // Starts from a fresh input for the project and session tab, then copies context
                // and history from the panel's initial input so the question continues the current
                // conversation.
                GenerateInput input = ChatTaskUtil.getInitInput(checkEnvItemComponent.getCheckEnvBodyPanel().getCheckEnvStageComponent().project, chatContentPanel.getSessionTab());

                // 复制配置
                GenerateInput initInput = chatContentPanel.getInitInput();
                input.setChatContext(initInput.getChatContext());
                input.setChatHistory(initInput.getChatHistory());

                // chat内容设置
                ChatAskInput chatAskInput = new ChatAskInput();
                ChatInputElement howToFixChat = new ChatInputElement(problemDesc, null, "text");
                List<ChatInputElement> elements = new ArrayList<>();
                elements.add(howToFixChat);
                chatAskInput.setChatInputElements(elements);
                input.setChatAskInput(chatAskInput);

                // 自定义扩展
                input.setChatTask(ChatTaskEnum.AI_DEVELOPER_TEST_AGENT_FIX_ENV.getName());
                // Overrides the defaults so the request runs as the environment-fix task in the
                // developer session against the "common" agent.
                input.setSessionTab(SessionTypeEnum.DEVELOPER.getType());
                input.setTargetAgent("common");
                ChatTaskExtra chatTaskExtra = new ChatTaskExtra();
                Map<String, Object> extraInfo = new HashMap<>();
                extraInfo.put("checkItemKey", checkItemKey);
                extraInfo.put("checkItemDescription", checkItemDescription);
                Map<String, Object> relatedInfo = new HashMap<>();
                // relatedInfo is stored before it is filled; it is the same map object, so the
                // entries put below still reach extraInfo.
                extraInfo.put("relatedInfo", relatedInfo);
                // IDE自定义扩展
                // OS version
                relatedInfo.put("osVersion", System.getProperty("os.name").toLowerCase());
                // IDE version
                relatedInfo.put("ideVersion", CosyConfig.IDE_VERSION);
                relatedInfo.put("ideName", CosyConfig.IDE_NAME);
                chatTaskExtra.setExtraInfo(extraInfo);
                input.setExtra(chatTaskExtra);

                // A new random request id identifies this fix question, separate from any answer
                // already streaming.
                String requestId = UUID.randomUUID().toString();
                // 停掉原来的sse
                GenerateAnswerPanel answerPanel = chatContentPanel.getAnswerPanel();
                // Stops any in-progress generation before asking. A failure is logged and
                // swallowed so the new request below is still sent.
                if (answerPanel != null && answerPanel.getRequestId() != null) {
                    try {
                        chatContentPanel.stopGenerate(answerPanel.getRequestId(), answerPanel.getSessionId(),
                                200, "Stopped by system", null);
                    } catch (Exception e) {
                        log.warn("stop failed. requestId is " + answerPanel.getRequestId() + ", sessionId is " + answerPanel.getSessionId(), e);
                    }
                }

                // 异步请求
                chatContentPanel.prepareAndAsynchronousChat(input, problemDesc, problemDesc, requestId);

                break;
            default:
                break;
        }
    }

    /**
     * Walks from the parent row up through the body, stage and answer panels to the chat form;
     * every link in this chain must be non-null.
     */
    private BaseChatPanel getChatContentPanel() {
        return checkEnvItemComponent.getCheckEnvBodyPanel()
                .getCheckEnvStageComponent()
                .getChatStagePanel()
                .getParentAnswerPanel()
                .getGenerateContentForm();
    }
}
