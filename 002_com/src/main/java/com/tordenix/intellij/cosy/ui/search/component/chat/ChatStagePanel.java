/*
 * Vertical panel holding one component per chat step, keyed by the step key in the order steps
 * first arrive. The addOrUpdateStep variants create a component the first time a key is seen,
 * choosing a test-agent component or the generic ChatStageComponent, and otherwise forward the
 * update to the existing one. After either path, a parser registered for that key may extract
 * results into the panel's ChatStageContext. The panel also stops all stages, drops stages that
 * ask to be removed once a step ends, hides itself when it has no children, and relays language
 * changes to every stage.
 */
package com.tordenix.intellij.cosy.ui.search.component.chat;

import com.tordenix.intellij.cosy.core.lsp.model.model.ChatStep;
import com.tordenix.intellij.cosy.ui.BaseChatStageComponent;
import com.tordenix.intellij.cosy.ui.chat.testagent.component.apply.ApplyingStageComponent;
import com.tordenix.intellij.cosy.ui.chat.testagent.component.checkEnv.CheckEnvStageComponent;
import com.tordenix.intellij.cosy.ui.chat.testagent.component.generate.GenerateCaseStageComponent;
import com.tordenix.intellij.cosy.ui.chat.testagent.component.plan.PlanStageComponent;
import com.tordenix.intellij.cosy.ui.chat.testagent.component.plan.TestAgentPlanParser;
import com.tordenix.intellij.cosy.ui.chat.testagent.component.prebuild.BuildStageComponent;
import com.tordenix.intellij.cosy.ui.search.enums.ChatStepEnum;
import com.tordenix.intellij.cosy.ui.search.generate.GenerateAnswerPanel;
import com.tordenix.intellij.cosy.ui.search.topic.LanguageChangedNotifier;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.util.messages.MessageBusConnection;

import java.awt.Color;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.border.Border;

import lombok.Getter;

public class ChatStagePanel extends JPanel {

    private static final Logger log = Logger.getInstance(ChatStagePanel.class);

    /**
     * Vertical spacing between stage rows in the default layout.
     */
    public static final int VERTICAL_GAP = 12;

    /**
     * Static registry shared by all panels; both reference steps use ChatReferenceParser because
     * it picks its branch from the step key itself. Steps whose key is absent get no parsing.
     */
    static Map<String, ChatStageParser> resultParsers = new HashMap<String, ChatStageParser>() {{
        put(ChatStepEnum.DETERMINING_CODEBASE.getKey(), new ChatReferenceParser());
        put(ChatStepEnum.RETRIEVE_RELEVANT_INFO.getKey(), new ChatReferenceParser());
        put(ChatStepEnum.TEST_AGENT_PLAN.getKey(), new TestAgentPlanParser());
    }};

    @Getter
    LinkedHashMap<String, BaseChatStageComponent> stageItems = new LinkedHashMap<>();

    Project project;

    @Getter
    ChatStageContext context;

    @Getter
    GenerateAnswerPanel parentAnswerPanel;

    public ChatStagePanel(Project project, GenerateAnswerPanel parentAnswerPanel) {
        // Uses a vertical flow layout spaced by VERTICAL_GAP and the standard child-card
        // background.
        this(project, parentAnswerPanel, new VerticalFlowLayout(0, 0, VERTICAL_GAP, true, true), ColorUtil.getChatCardChildBackgroundColor());
    }


    public ChatStagePanel(Project project, GenerateAnswerPanel parentAnswerPanel, LayoutManager mgr, Color background) {
        this.project = project;
        this.parentAnswerPanel = parentAnswerPanel;
        context = new ChatStageContext(project);
        // Subscribes on the project message bus so a language change refreshes the texts of all
        // stages through updateUiTexts.
        MessageBusConnection messageBusConnection = project.getMessageBus().connect();
        messageBusConnection.subscribe(LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER, (LanguageChangedNotifier) this::updateUiTexts);
        this.setLayout(mgr);
        setBackground(background);
    }

    public List<String> getStageNames() {
        // Returns a copy, so callers cannot alter the stage map through it.
        return new ArrayList<>(stageItems.keySet());
    }

    public void appendBottomBorder() {
        // Adds an empty zero-height row, which the default layout still separates from the last
        // stage by its vertical gap.
        this.add(Box.createVerticalStrut(0));
    }

    public void stopAllSteps() {
        // Each stage decides what stopping means; ChatStageComponent marks any unfinished step as
        // an error.
        stageItems.values().forEach(BaseChatStageComponent::stop);
    }

    public void addOrUpdateStep(Project project, ChatStep stepItem, boolean isRecoverSession) {
        // The component is added to the panel before lateInit, which receives isRecoverSession; an
        // existing component only gets updateItem.
        BaseChatStageComponent item = stageItems.get(stepItem.getStep());
        if (item == null) {
            item = initItemByChatStep(project, stepItem);
            stageItems.put(stepItem.getStep(), item);
            this.add(item);
            item.lateInit(isRecoverSession);
        } else {
            item.updateItem(stepItem);
        }
        // Parsing runs on every update, not only on creation; ChatReferenceParser skips steps that
        // are not yet DONE.
        ChatStageParser parser = resultParsers.get(stepItem.getStep());
        if (parser != null) {
            parser.parse(context, stepItem);
        }
    }

    /**
     * The background is applied only when the component is created, so later updates keep the
     * first background.
     */
    public void addOrUpdateStep(Project project, ChatStep stepItem, boolean isRecoverSession, Color background) {
        BaseChatStageComponent item = stageItems.get(stepItem.getStep());
        if (item == null) {
            item = initItemByChatStep(project, stepItem);
            item.setBackground(background);
            stageItems.put(stepItem.getStep(), item);
            this.add(item);
            item.lateInit(isRecoverSession);
        } else {
            item.updateItem(stepItem);
        }
        ChatStageParser parser = resultParsers.get(stepItem.getStep());
        if (parser != null) {
            parser.parse(context, stepItem);
        }
    }

    /**
     * Border and background take effect only on creation; updates to an existing step leave both
     * unchanged.
     */
    public void addOrUpdateStepWithBorder(Project project, ChatStep stepItem, boolean isRecoverSession, Color background, Border border) {
        BaseChatStageComponent item = stageItems.get(stepItem.getStep());
        if (item == null) {
            item = initItemByChatStep(project, stepItem);
            // 设置Component边框
            item.setBorder(border);
            item.setBackground(background);
            stageItems.put(stepItem.getStep(), item);
            this.add(item);
            item.lateInit(isRecoverSession);
        } else {
            item.updateItem(stepItem);
        }
        ChatStageParser parser = resultParsers.get(stepItem.getStep());
        if (parser != null) {
            parser.parse(context, stepItem);
        }
    }

    private BaseChatStageComponent initItemByChatStep(Project project, ChatStep stepItem) {
        // Five test-agent step keys map to dedicated components, three of which also receive this
        // panel; any other key gets the generic ChatStageComponent.
        if (ChatStepEnum.TEST_AGENT_PLAN.getKey().equals(stepItem.getStep())) {
            return new PlanStageComponent(project, stepItem);
        } else if (ChatStepEnum.TEST_AGENT_BUILD.getKey().equals(stepItem.getStep())) {
            return new BuildStageComponent(project, stepItem);
        } else if (ChatStepEnum.TEST_AGENT_CHECK_ENV.getKey().equals(stepItem.getStep())) {
            return new CheckEnvStageComponent(project, this, stepItem);
        } else if (ChatStepEnum.TEST_AGENT_GENERATE_TESTS.getKey().equals(stepItem.getStep())) {
            return new GenerateCaseStageComponent(project, this, stepItem);
        } else if (ChatStepEnum.TEST_AGENT_APPLY_TEST_CASES.getKey().equals(stepItem.getStep())) {
            return new ApplyingStageComponent(project, this, stepItem);
        } else {
            return new ChatStageComponent(stepItem);
        }
    }


    public void clearStepsAfterStepEnd() {
        // Removed components stay in stageItems, so getStageNames still lists them and later
        // updates for the same key go to the detached component rather than creating a new one.
        stageItems.values().forEach(step -> {
            if (step.shouldRemoveAfterEndStep()) {
                this.remove(step);
            }
        });
        checkIfShowPanel();
    }

    public void checkIfShowPanel() {
        // Only hides the panel; nothing here shows it again. A strut added by appendBottomBorder
        // counts as a child, so it keeps the panel visible.
        if (this.getComponentCount() == 0) {
            this.setVisible(false);
        }
    }

    private void updateUiTexts() {
        // Each stage refreshes its own texts in the new language.
        stageItems.values().forEach(BaseChatStageComponent::updateUiLanguage);
    }
}
