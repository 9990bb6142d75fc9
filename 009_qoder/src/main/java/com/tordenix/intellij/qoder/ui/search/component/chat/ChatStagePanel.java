/*
 * Shows a vertical list of chat step components, one per step key, creating each the first time a
 * step arrives and updating it when the same key comes again. The step key picks either a
 * test-agent component or a generic ChatStageComponent. Some keys also run a parser that writes
 * into the ChatStageContext this panel shares with all its parsers. stageItems keeps the
 * components in arrival order and is what stopping and language refreshes walk. A project message
 * bus subscription reapplies the UI text when the language changes.
 */
package com.tordenix.intellij.qoder.ui.search.component.chat;

import com.tordenix.intellij.qoder.core.lsp.model.model.ChatStep;
import com.tordenix.intellij.qoder.ui.BaseChatStageComponent;
import com.tordenix.intellij.qoder.ui.chat.testagent.component.apply.ApplyingStageComponent;
import com.tordenix.intellij.qoder.ui.chat.testagent.component.checkEnv.CheckEnvStageComponent;
import com.tordenix.intellij.qoder.ui.chat.testagent.component.generate.GenerateCaseStageComponent;
import com.tordenix.intellij.qoder.ui.chat.testagent.component.plan.PlanStageComponent;
import com.tordenix.intellij.qoder.ui.chat.testagent.component.plan.TestAgentPlanParser;
import com.tordenix.intellij.qoder.ui.chat.testagent.component.prebuild.BuildStageComponent;
import com.tordenix.intellij.cosy.ui.search.generate.GenerateAnswerPanel;
import com.tordenix.intellij.qoder.ui.search.topic.LanguageChangedNotifier;
import com.tordenix.intellij.qoder.util.ColorUtil;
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

import static com.tordenix.intellij.qoder.ui.search.enums.ChatStepEnum.DETERMINING_CODEBASE;
import static com.tordenix.intellij.qoder.ui.search.enums.ChatStepEnum.RETRIEVE_RELEVANT_INFO;
import static com.tordenix.intellij.qoder.ui.search.enums.ChatStepEnum.TEST_AGENT_APPLY_TEST_CASES;
import static com.tordenix.intellij.qoder.ui.search.enums.ChatStepEnum.TEST_AGENT_BUILD;
import static com.tordenix.intellij.qoder.ui.search.enums.ChatStepEnum.TEST_AGENT_CHECK_ENV;
import static com.tordenix.intellij.qoder.ui.search.enums.ChatStepEnum.TEST_AGENT_GENERATE_TESTS;
import static com.tordenix.intellij.qoder.ui.search.enums.ChatStepEnum.TEST_AGENT_PLAN;

public class ChatStagePanel extends JPanel {

    private final static Logger log = Logger.getInstance(ChatStagePanel.class);

    /**
     * Pixel gap between stacked stage components in the default layout.
     */
    public final static int VERTICAL_GAP = 12;

    /**
     * Maps a step key to the parser for the second parse pass; keys not listed get no parsing.
     * Static, so every panel shares these parser instances.
     */
    static Map<String, ChatStageParser> resultParsers = new HashMap<String, ChatStageParser>() {{

        put(DETERMINING_CODEBASE.getKey(), new ChatReferenceParser());
        put(RETRIEVE_RELEVANT_INFO.getKey(), new ChatReferenceParser());
        put(TEST_AGENT_PLAN.getKey(), new TestAgentPlanParser());
    }};
    @Getter
    LinkedHashMap<String, BaseChatStageComponent> stageItems = new LinkedHashMap<>();
    Project project;
    @Getter
    ChatStageContext context;

    @Getter
    GenerateAnswerPanel parentAnswerPanel;

    public ChatStagePanel(Project project, GenerateAnswerPanel parentAnswerPanel) {
        // Default layout stacks children with no horizontal gap and 12 px between them, with both
        // fill flags set.
        this(project, parentAnswerPanel, new VerticalFlowLayout(0, 0, VERTICAL_GAP, true, true), ColorUtil.getChatCardChildBackgroundColor());
    }

    public ChatStagePanel(Project project, GenerateAnswerPanel parentAnswerPanel, LayoutManager mgr, Color background) {
        this.project = project;
        this.parentAnswerPanel = parentAnswerPanel;
        context = new ChatStageContext(project);

        // The connection is made per panel and not kept in a field; each language change calls
        // updateUiTexts.
        MessageBusConnection messageBusConnection = project.getMessageBus().connect();
        messageBusConnection.subscribe(LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER, (LanguageChangedNotifier)this::updateUiTexts);

        setLayout(mgr);
        setBackground(background);

    }

    public List<String> getStageNames() {
        // Returns a copy, so callers can change the list without touching stageItems.
        return new ArrayList<>(stageItems.keySet());
    }

    public void appendBottomBorder() {

        // A zero-height strut as last child, so under the default layout the vertical gap also
        // appears below the last stage.
        this.add(Box.createVerticalStrut(0));
    }


    public void stopAllSteps() {
        stageItems.values().forEach(BaseChatStageComponent::stop);
    }

    /**
     * The first call for a step key builds, stores and adds the component; later calls only update
     * it. For example, two ChatSteps with key K give one component, built from the first and
     * updated with the second. lateInit runs only after the component is in the panel.
     */
    public void addOrUpdateStep(Project project, ChatStep stepItem, boolean isRecoverSession) {
        BaseChatStageComponent item = stageItems.get(stepItem.getStep());
        if (item == null) {
            item = initItemByChatStep(project, stepItem);
            stageItems.put(stepItem.getStep(), item);
            add(item);
            item.lateInit(isRecoverSession);
        } else {
            item.updateItem(stepItem);
        }

        // 二次解析
        ChatStageParser parser = resultParsers.get(stepItem.getStep());
        // Runs on both the create and update paths, so a parser sees every repeat of its step key.
        if (parser != null) {
            parser.parse(context, stepItem);
        }
    }


    /**
     * Same flow as the three-argument version, except new components get the given background; an
     * existing one keeps whatever it had.
     */
    public void addOrUpdateStep(Project project, ChatStep stepItem, boolean isRecoverSession, Color background) {
        BaseChatStageComponent item = stageItems.get(stepItem.getStep());
        if (item == null) {
            item = initItemByChatStep(project, stepItem);
            item.setBackground(background);
            stageItems.put(stepItem.getStep(), item);
            add(item);
            item.lateInit(isRecoverSession);
        } else {
            item.updateItem(stepItem);
        }

        // 二次解析
        ChatStageParser parser = resultParsers.get(stepItem.getStep());
        if (parser != null) {
            parser.parse(context, stepItem);
        }
    }

    /**
     * Border and background go only on a newly created component; updates leave both unchanged.
     */
    public void addOrUpdateStepWithBorder(Project project, ChatStep stepItem, boolean isRecoverSession, Color background, Border border) {
        BaseChatStageComponent item = stageItems.get(stepItem.getStep());
        if (item == null) {
            item = initItemByChatStep(project, stepItem);
            item.setBorder(border);
            item.setBackground(background);
            stageItems.put(stepItem.getStep(), item);
            add(item);
            item.lateInit(isRecoverSession);
        } else {
            item.updateItem(stepItem);
        }

        // 二次解析
        ChatStageParser parser = resultParsers.get(stepItem.getStep());
        if (parser != null) {
            parser.parse(context, stepItem);
        }
    }

    /**
     * Chooses by step key. The check, build, generate and apply components also get this panel.
     * Any other key, including null, gets a ChatStageComponent.
     */
    private BaseChatStageComponent initItemByChatStep(Project project, ChatStep stepItem) {
        if (TEST_AGENT_PLAN.getKey().equals(stepItem.getStep())) {
            return new PlanStageComponent(project, stepItem);
        } else if (TEST_AGENT_BUILD.getKey().equals(stepItem.getStep())) {
            return new BuildStageComponent(project, stepItem);
        } else if (TEST_AGENT_CHECK_ENV.getKey().equals(stepItem.getStep())) {
            return new CheckEnvStageComponent(project, this, stepItem);
        } else if (TEST_AGENT_GENERATE_TESTS.getKey().equals(stepItem.getStep())) {
            return new GenerateCaseStageComponent(project, this, stepItem);
        } else if (TEST_AGENT_APPLY_TEST_CASES.getKey().equals(stepItem.getStep())) {
            return new ApplyingStageComponent(project, this, stepItem);
        }
        return new ChatStageComponent(stepItem);
    }


    /**
     * Removes matching components from the Swing hierarchy only. They stay in stageItems, so stop
     * and language updates still reach them, and a later step with the same key updates the
     * removed component rather than adding a new one.
     */
    public void clearStepsAfterStepEnd() {
        stageItems.values().forEach(step -> {
            if (step.shouldRemoveAfterEndStep()) {
                this.remove(step);
            }
        });

        checkIfShowPanel();
    }

    public void checkIfShowPanel() {
        // Counts every child, including a strut from appendBottomBorder, so such a strut alone
        // keeps the panel visible.
        if (this.getComponentCount() == 0) {
            this.setVisible(false);
        }
    }


    /**
     * Bus callback for language changes; each tracked stage refreshes its own text.
     */
    private void updateUiTexts() {
        this.stageItems.values().forEach(BaseChatStageComponent::updateUiLanguage);
    }
}
