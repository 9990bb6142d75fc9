/*
 * Renders the value cell of one environment-check item. The cell shows the chosen property as name
 * plus version. When several candidates exist it adds a drop-down arrow and a popup list, and when
 * the check result is NOT_FOUND it shows a how-to-fix link instead. setup builds the cell from
 * fields set by the constructor or by update. A click runs initSelectionChooser to build the list
 * and popup, then showSelectionPopup to size and place it. Picking a row writes selectedIndex,
 * which getSelectedProperties reads back. The link sends a fix-environment request into the chat
 * panel reached through the owning item component.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.component.checkEnv;

import com.tordenix.intellij.qoder.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.qoder.chat.model.ChatAskInput;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.search.util.PopUtil;
import com.tordenix.intellij.cosy.ui.chat.BaseChatPanel;
import com.tordenix.intellij.qoder.ui.chat.testagent.enums.CheckEnvResultItemStatusEnum;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.checkEnv.CheckEnvPropertiesDTO;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.checkEnv.CheckEnvRelatedMetaInfo;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.generate.GenerateAnswerPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.ChatInputElement;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.tordenix.intellij.qoder.ui.search.model.inputextra.ChatTaskExtra;
import com.tordenix.intellij.qoder.util.ChatTaskUtil;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.ui.CollectionListModel;
import com.intellij.ui.ListUtil;
import com.intellij.ui.ScrollingUtil;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;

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

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 检查项selection组件
 */
public class CheckEnvItemSelectionComponent extends JPanel {

    /**
     * Owning item component, also used to reach the body panel, the stage component, its project
     * and the chat panel.
     */
    private CheckEnvItemComponent checkEnvItemComponent;

    /**
     * Candidate properties for this check item; only the entry at selectedIndex is shown in the
     * label.
     */
    private List<CheckEnvPropertiesDTO> selectionData;

    /**
     * Stays null after the constructor, because only update sets it, so the how-to-fix link can
     * appear only after update has run.
     */
    private CheckEnvResultItemStatusEnum checkResult;

    private String checkItemKey;

    private String checkItemDescription;

    private CheckEnvRelatedMetaInfo checkEnvRelatedMetaInfo;

    private Box selectionBoxArea;

    /**
     * Index into selectionData of the displayed choice. The constructor and update reset it to 0,
     * and a click on a popup row sets it.
     */
    private int selectedIndex;

    private JBList<CheckEnvPropertiesDTO> selectionList;

    /**
     * Replaced by a new popup on every click, because initSelectionChooser creates it again each
     * time.
     */
    private CheckEnvSelectionPopup selectionPopup;

    private JScrollPane selectionScrollPane;

    private JPanel contentPanel;

    /**
     * Shows either the chosen candidate or, for NOT_FOUND, the how-to-fix link; the popup's row
     * handler rewrites its text.
     */
    private JLabel selectedLabel;

    /**
     * Cap in pixels on the popup list viewport; taller lists scroll inside it.
     */
    private static final int MAX_DISPLAY_LIST_HEIGHT = 320;

    /**
     * Lower bound in pixels on the popup width when the item component is narrower.
     */
    private static final int MIN_SELECTION_WIDTH = 120;

    // 需要特殊处理 "how to fix"的检查项关键字
    private static final String MOCKING_FRAMEWORK = "mockingFramework";

    private static final String TESTING_FRAMEWORK = "testingFramework";

    private static final String BUILD_SYSTEM = "buildSystem";

    private static final String JAVA_VERSION = "javaVersion";

    private static Logger log = Logger.getInstance(CheckEnvItemSelectionComponent.class);

    public CheckEnvItemSelectionComponent(CheckEnvItemComponent checkEnvItemComponent, List<CheckEnvPropertiesDTO> selections) {
        this.checkEnvItemComponent = checkEnvItemComponent;
        this.selectionData = selections;
        this.selectedIndex = 0;
        // Builds the cell now, before checkResult is known, so only the candidate label can show
        // at this point.
        setup();
    }

    public void update(List<CheckEnvPropertiesDTO> selectionData, CheckEnvResultItemStatusEnum checkResult, String checkItemKey, String checkItemDescription, CheckEnvRelatedMetaInfo checkEnvRelatedMetaInfo) {
        this.selectionData = selectionData;
        this.checkResult = checkResult;
        this.checkItemKey = checkItemKey;
        this.checkItemDescription = checkItemDescription;
        this.checkEnvRelatedMetaInfo = checkEnvRelatedMetaInfo;
        this.selectedIndex = 0;
        setup();
    }

    /**
     * Rebuilds the whole cell from the current fields; both the constructor and update call it.
     */
    private void setup() {
        setLayout(new BorderLayout());
        setOpaque(false);

        // Clears the previous children, because update calls setup again on the same panel.
        removeAll();

        if (CollectionUtils.isNotEmpty(selectionData)) {
            // 创建多选组件
            selectionBoxArea = new Box(BoxLayout.X_AXIS);
            selectionBoxArea.setOpaque(false);

            // selectedIndex is 0 here, because both callers reset it, so the first candidate is
            // shown.
            selectedLabel = new JLabel(getUIDisplayName(selectionData.get(selectedIndex)));
            selectionBoxArea.add(selectedLabel);

            selectionBoxArea.add(Box.createHorizontalStrut(8));

            // Only more than one candidate gets an arrow and a click handler. A single candidate
            // gets a blank label of the arrow icon's size, so its text lines up with cells that
            // have an arrow.
            if (selectionData.size() > 1) {
                selectionBoxArea.add(new JLabel(QoderIcons.ArrowdownEmptyGreyIcon));
                selectionBoxArea.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                selectionBoxArea.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        initSelectionChooser();
                        showSelectionPopup();
                    }
                });
            } else {
                JLabel emptyLabel = new JLabel();
                emptyLabel.setPreferredSize(new Dimension(QoderIcons.ArrowdownEmptyGreyIcon.getIconWidth(), QoderIcons.ArrowdownEmptyGreyIcon.getIconHeight()));
                selectionBoxArea.add(emptyLabel);
            }

            // 将组件添加到 BorderLayout.WEST，使其靠左对齐
            add(selectionBoxArea, BorderLayout.WEST);
        }

        // For a missing environment part the cell becomes a link-coloured "how to fix" label whose
        // click starts the fix chat.
        if (checkResult == CheckEnvResultItemStatusEnum.NOT_FOUND) {
            selectionBoxArea = new Box(BoxLayout.X_AXIS);
            selectionBoxArea.setOpaque(false);

            selectedLabel = new JLabel(CosyBundle.message("test.agent.check.env.how.to.fix"));
            selectedLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            selectedLabel.setForeground(ColorUtil.getLinkForegroundColor());
            selectedLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    triggerHowToFixAction(checkResult, selectionData, checkItemKey, checkItemDescription, checkEnvRelatedMetaInfo);
                }
            });
            selectionBoxArea.add(selectedLabel);

            selectionBoxArea.add(Box.createHorizontalStrut(8));

            JLabel emptyLabel = new JLabel();
            emptyLabel.setPreferredSize(new Dimension(QoderIcons.ArrowdownEmptyGreyIcon.getIconWidth(), QoderIcons.ArrowdownEmptyGreyIcon.getIconHeight()));
            selectionBoxArea.add(emptyLabel);

            // 将组件添加到 BorderLayout.WEST，使其靠左对齐
            add(selectionBoxArea, BorderLayout.WEST);
        }
    }

    /**
     * The list is created lazily and reused across clicks. The scroll pane, content panel and
     * popup are built again on every call, so each popup wraps the same list.
     */
    private void initSelectionChooser() {
        if (selectionList == null) {
            selectionList = new JBList<>();
            selectionList.setVisibleRowCount(10);
            selectionList.setOpaque(false);

            CheckEnvSelectionListCellRender cellRender = new CheckEnvSelectionListCellRender(checkEnvItemComponent.getCheckEnvBodyPanel().getBackground());
            selectionList.setCellRenderer(cellRender);
            selectionList.setBorder(BorderFactory.createEmptyBorder());

            // Hovering a row selects it, so the selection the release handler reads is the row
            // under the pointer.
            ListUtil.installAutoSelectOnMouseMove(selectionList);
            ScrollingUtil.installActions(selectionList);
        }

        selectionScrollPane = new JBScrollPane();
        selectionScrollPane.setBorder(BorderFactory.createEmptyBorder());
        selectionScrollPane.setViewportView(selectionList);
        selectionScrollPane.setOpaque(false);
        selectionScrollPane.setVerticalScrollBarPolicy(JBScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        selectionScrollPane.setHorizontalScrollBarPolicy(JBScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(selectionScrollPane, BorderLayout.CENTER);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        // 设置列表背景色与Popup一致
        selectionList.setBackground(ColorUtil.getListBackground());
        // 禁用默认空文本显示
        selectionList.getEmptyText().setText("");

        selectionPopup = new CheckEnvSelectionPopup(contentPanel, checkEnvItemComponent.getCheckEnvBodyPanel().getCheckEnvStageComponent().project);
        selectionList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (!PopUtil.isPopUsable(selectionPopup)) {
                    return;
                }
                super.mouseReleased(e);
                selectedIndex = selectionList.getSelectedIndex();
                selectedLabel.setText(getUIDisplayName(selectionData.get(selectedIndex)));
                selectionPopup.cancel();
                e.consume();
            }
        });
    }

    /**
     * Refills the list from selectionData and highlights row 0, not the current selectedIndex. It
     * then sizes the popup and anchors its top-right corner to the cell's bottom-right corner.
     */
    private void showSelectionPopup() {
        if (CollectionUtils.isEmpty(selectionData)) {
            return;
        }

        selectionScrollPane.getVerticalScrollBar().setValue(0);
        selectionList.setModel(new CollectionListModel<>(selectionData));
        selectionList.setSelectedIndex(0);
        selectionList.getEmptyText().setText("");

        // Example: if the item component prefers 90 px, the popup is 120 px wide; at 300 px it is
        // 300 px wide.
        int width = Math.max(MIN_SELECTION_WIDTH, checkEnvItemComponent.getPreferredSize().width);

        Dimension scrollPaneSize = selectionScrollPane.getSize();
        // The viewport height follows the list's preferred height, capped at
        // MAX_DISPLAY_LIST_HEIGHT. A 200 px list gets 200 px, and a 450 px list gets 320 px and
        // scrolls.
        if (selectionList.getPreferredSize().height >= MAX_DISPLAY_LIST_HEIGHT) {
            scrollPaneSize.height = MAX_DISPLAY_LIST_HEIGHT;
        } else {
            scrollPaneSize.height = selectionList.getPreferredSize().height;
        }

        // The extra 16 covers the 8 px top and bottom empty border of contentPanel. A 200 px list
        // therefore gives a 216 px popup.
        contentPanel.setSize(new Dimension(contentPanel.getSize().width, scrollPaneSize.getSize().height + 16));
        selectionScrollPane.getViewport().setSize(scrollPaneSize);
        Dimension dimension = new Dimension(width, contentPanel.getSize().height);
        selectionPopup.setSize(dimension);

        int popupCurrentWidth = (int) selectionPopup.getSize().getWidth();
        int multipleSectionPanelCurrentWidth = (int) selectionBoxArea.getSize().getWidth();
        int multipleSectionPanelCurrentHeight = (int) selectionBoxArea.getSize().getHeight();

        // Right-aligns the popup with the cell. For example, a cell at screen x 500 that is 100 px
        // wide, with a 200 px popup, gives x = 500 + 100 - 200 = 400. y is the cell's bottom edge,
        // so the popup opens just below it.
        int x = (int) (selectionBoxArea.getLocationOnScreen().getX() + multipleSectionPanelCurrentWidth - popupCurrentWidth);
        int y = (int) (selectionBoxArea.getLocationOnScreen().getY() + multipleSectionPanelCurrentHeight);
        Point location = new Point(x, y);
        selectionPopup.showInScreenCoordinates(selectionBoxArea, new Point(location.x, location.y));
    }

    /**
     * Joins the non-blank name and version with a space and trims the result. Name "A" with
     * version "1.2" gives "A 1.2", a blank name with version "17" gives "17", and both blank give
     * an empty string.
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
     * Returns the displayed candidate, or null when there are no candidates or selectedIndex is
     * out of range.
     */
    public CheckEnvPropertiesDTO getSelectedProperties() {
        if (selectionData != null && !selectionData.isEmpty() && selectedIndex >= 0 && selectedIndex < selectionData.size()) {
            return selectionData.get(selectedIndex);
        } else {
            return null;
        }
    }

    /**
     * Maps the check item key to a localized problem text and returns without action for any other
     * key. Only a NOT_FOUND result then builds and sends a fix-environment chat request.
     */
    private void triggerHowToFixAction(CheckEnvResultItemStatusEnum checkResult, List<CheckEnvPropertiesDTO> selectionData, String checkItemKey, String checkItemDescription, CheckEnvRelatedMetaInfo checkEnvRelatedMetaInfo) {

        String problemDesc;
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

        switch (checkResult) {
            case NOT_FOUND:
                BaseChatPanel chatContentPanel = getChatContentPanel();
                // Starts from a fresh input for this project and session tab, then copies the
                // context and history from the panel's initial input so the request continues the
                // same conversation.
                GenerateInput input = ChatTaskUtil.getInitInput(checkEnvItemComponent.getCheckEnvBodyPanel().getCheckEnvStageComponent().project, chatContentPanel.getSessionTab());
                GenerateInput initInput = chatContentPanel.getInitInput();
                input.setChatContext(initInput.getChatContext());
                input.setChatHistory(initInput.getChatHistory());

                // chatAskInput
                ChatAskInput chatAskInput = new ChatAskInput();
                // The question is a single text element holding the localized problem text.
                ChatInputElement howToFixChat = new ChatInputElement(problemDesc, null, "text");
                List<ChatInputElement> elements = new ArrayList<>();
                elements.add(howToFixChat);
                chatAskInput.setChatInputElements(elements);
                input.setChatAskInput(chatAskInput);

                // env checker
                input.setChatTask(ChatTaskEnum.AI_DEVELOPER_TEST_AGENT_FIX_ENV.getName());
                input.setSessionTab(SessionTypeEnum.DEVELOPER.getType());
                input.setTargetAgent("common");

                // extra: checkItemKey, checkItemDescription, relatedInfo
                ChatTaskExtra chatTaskExtra = new ChatTaskExtra();
                Map<String, Object> extraInfo = new HashMap<>();
                extraInfo.put("checkItemKey", checkItemKey);
                extraInfo.put("checkItemDescription", checkItemDescription);
                Map<String, Object> relatedInfo = new HashMap<>();
                extraInfo.put("relatedInfo", relatedInfo);
                relatedInfo.put("osVersion", System.getProperty("os.name").toLowerCase());
                relatedInfo.put("ideVersion", CosyConfig.IDE_VERSION);
                relatedInfo.put("ideName", CosyConfig.IDE_NAME);
                chatTaskExtra.setExtraInfo(extraInfo);
                input.setExtra(chatTaskExtra);

                String requestId = UUID.randomUUID().toString();
                GenerateAnswerPanel answerPanel = chatContentPanel.getAnswerPanel();
                // An answer that is still generating is stopped first. If stopping throws, the
                // exception is only logged and the new request is still sent.
                if (answerPanel != null && answerPanel.getRequestId() != null) {
                    try {
                        chatContentPanel.stopGenerate(answerPanel.getRequestId(), answerPanel.getSessionId(), 200, "Stopped by system", null);
                    } catch (Exception e) {
                        log.warn("stop failed. requestId is " + answerPanel.getRequestId() + ", sessionId is " + answerPanel.getSessionId(), e);
                    }
                }
                // Sends the request under a new random request id, passing problemDesc for both
                // text arguments.
                chatContentPanel.prepareAndAsynchronousChat(input, problemDesc, problemDesc, requestId);

                break;
            default:
                break;
        }
    }

    /**
     * Walks the ownership chain from item component to body panel, stage component, chat stage
     * panel and parent answer panel to reach the chat content form.
     */
    private BaseChatPanel getChatContentPanel() {
        return checkEnvItemComponent.getCheckEnvBodyPanel().getCheckEnvStageComponent().getChatStagePanel().getParentAnswerPanel().getGenerateContentForm();
    }

}
