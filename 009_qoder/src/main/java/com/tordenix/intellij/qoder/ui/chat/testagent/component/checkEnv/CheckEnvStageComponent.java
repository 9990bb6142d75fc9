/*
 * Shows one environment-check step in the chat as a vertical stack of title, body and footer
 * panels. It keeps a list of check results keyed by checkItemKey. The list is merged from each
 * step update, either a whole overall check list or a single item. updateItem merges the new step
 * and then refreshes the three panels, which read their data back from this component. The body
 * can be collapsed from the title, and stop marks an unfinished step as failed.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.component.checkEnv;

import com.alibaba.fastjson.JSON;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatStep;
import com.tordenix.intellij.qoder.ui.BaseChatStageComponent;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.checkEnv.CheckEnvResultItem;
import com.tordenix.intellij.qoder.ui.search.component.chat.ChatStagePanel;
import com.tordenix.intellij.qoder.ui.search.enums.ChatStepStatusEnum;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.BoxLayout;

import lombok.Getter;

public class CheckEnvStageComponent extends BaseChatStageComponent {

    @Getter
    Project project;

    @Getter
    ChatStagePanel chatStagePanel;

    //标题面板
    private CheckEnvTitlePanel checkEnvTitlePanel;

    //检查项详情面板，可展开收起
    @Getter
    private CheckEnvBodyPanel checkEnvBodyPanel;
    //页脚
    private CheckEnvFooterPanel checkEnvFooterPanel;

    @Getter
    private List<CheckEnvResultItem> checkItemList;

    //是否展开body面板
    @Getter
    private boolean isBodyPanelExpanded = true;

    /**
     * chatStep and the list must be set before merging, and the list filled before setup, so the
     * panels see the first results when they are built.
     */
    public CheckEnvStageComponent(Project project, ChatStagePanel chatStagePanel, ChatStep chatStep) {
        this.project = project;
        this.chatStagePanel = chatStagePanel;
        this.checkItemList = new ArrayList<>();
        this.chatStep = chatStep;
        updateCheckItemList(chatStep);
        setup();
    }

    @Override
    public void updateItem(ChatStep chatStep) {
        this.chatStep = chatStep;
        updateCheckItemList(chatStep);
        checkEnvTitlePanel.update();
        checkEnvBodyPanel.update();
        checkEnvFooterPanel.update();
    }


    public String getDescription() {
        return chatStep.getDescription();
    }

    public String getStatus() {
        return chatStep.getStatus();
    }

    private void setup() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.checkEnvTitlePanel = new CheckEnvTitlePanel(this);
        this.checkEnvBodyPanel = new CheckEnvBodyPanel(this);
        this.checkEnvFooterPanel = new CheckEnvFooterPanel(this);
        add(checkEnvTitlePanel);
        add(checkEnvBodyPanel);
        add(checkEnvFooterPanel);
    }

    private void updateCheckItemList(ChatStep chatStep) {
        // Round-trips the result through JSON to treat it as a map. An overallCheckList key means
        // a batch of items; otherwise a checkItemKey key means the result is itself one item. With
        // neither key the list stays unchanged.
        Map result = JSON.parseObject(JSON.toJSONString(chatStep.getResult()), Map.class);
        if (result.containsKey("overallCheckList")) {
            List<CheckEnvResultItem> list = JSON.parseArray(JSON.toJSONString(result.get("overallCheckList")), CheckEnvResultItem.class);
            list.forEach(this::mergeIntoCheckItemList);
        } else if (result.containsKey("checkItemKey")) {
            CheckEnvResultItem item = JSON.parseObject(JSON.toJSONString(chatStep.getResult()), CheckEnvResultItem.class);
            mergeIntoCheckItemList(item);
        }
    }

    /**
     * Matches on checkItemKey. A hit overwrites description, result, properties and metadata while
     * keeping the entry's position. For example, merging B' and C into [A, B] gives [A, B updated,
     * C].
     */
    private void mergeIntoCheckItemList(CheckEnvResultItem item) {
        Optional<CheckEnvResultItem> targetItemOptional = checkItemList.stream().filter(checkItem -> checkItem.getCheckItemKey().equals(item.getCheckItemKey())).findFirst();
        if (targetItemOptional.isPresent()) {
            CheckEnvResultItem targetItem = targetItemOptional.get();
            targetItem.setCheckItemDescription(item.getCheckItemDescription());
            targetItem.setCheckResult(item.getCheckResult());
            targetItem.setProperties(item.getProperties());
            targetItem.setMetaData(item.getMetaData());
        } else {
            checkItemList.add(item);
        }
    }

    /**
     * Toggles the body's visibility and the title border. On expanding it scrolls the answer area
     * down by the body's height so the revealed rows come into view.
     */
    public void changeBodyExpandState() {
        isBodyPanelExpanded = !isBodyPanelExpanded;
        checkEnvTitlePanel.updateBorderByExpanded();
        checkEnvBodyPanel.setVisible(isBodyPanelExpanded);
        if (isBodyPanelExpanded) {
            //展开body时做滚动
            chatStagePanel.getParentAnswerPanel().moveDownRelatively(checkEnvBodyPanel.getHeight());
        }
    }

    @Override
    public void stop() {
        remove(checkEnvFooterPanel);
        if (ChatStepStatusEnum.DOING.getKey().equals(chatStep.getStatus())) {
            chatStep.setStatus(ChatStepStatusEnum.ERROR.getKey());
            updateItem(chatStep);
        }
    }

    @Override
    public boolean shouldRemoveAfterEndStep() {
        return false;
    }

    @Override
    public void updateUiLanguage() {
        if (null != checkEnvFooterPanel) {
            checkEnvFooterPanel.updateUiLanguage();
        }
    }
}
