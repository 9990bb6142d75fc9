/*
 * A text button with fixed padding and a theme-dependent colour. Depending on the constructor
 * used, a click does one of three things: it publishes a recommended search value, publishes a
 * free-text NLP search, or runs an IDE action against the selected editor. Both search variants
 * send an ADD search context tagged as a recommend-bar trigger on the project's message bus, so
 * AnySearchNotifier listeners perform the search. The project is read only on click, so setProject
 * must be called before the button is used.
 */
package com.tordenix.intellij.qoder.ui.search.component;

import com.tordenix.intellij.qoder.chat.enums.TriggerPlaceEnum;
import com.tordenix.intellij.qoder.search.enums.SearchActionTypeEnum;
import com.tordenix.intellij.qoder.search.enums.SearchValueTypeEnum;
import com.tordenix.intellij.qoder.search.result.SearchContext;
import com.tordenix.intellij.qoder.search.result.SearchValue;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.qoder.ui.search.enums.OperationEnum;
import com.tordenix.intellij.qoder.ui.search.generate.ChatQuestionManager;
import com.tordenix.intellij.qoder.ui.search.topic.AnySearchNotifier;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.JBColor;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;

public class LinkButton extends JButton {
    private Project project;

    /**
     * The button shows the value's nice name, and its tooltip shows the value's package.
     */
    public LinkButton(SearchValue searchValue) {
        super(searchValue.getNiceName());
        setToolTipText(searchValue.getPack());
        initialize();
        this.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // syncPublisher delivers the event to the listeners on this thread before
                // actionPerformed returns.
                SearchContext recommendSearchContext = new SearchContext(OperationEnum.ADD.text, SearchActionTypeEnum.RECOMMEND_BAR_TRIGGER.getType());
                AnySearchNotifier notifier = project.getMessageBus().syncPublisher(AnySearchNotifier.ANY_SEARCH_NOTIFICATION);
                notifier.anySearch(recommendSearchContext, searchValue);
            }
        });
    }

    public LinkButton(String nlpSearchWord) {
        super(nlpSearchWord);
        initialize();
        addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The typed word is wrapped as an NLP-typed SearchValue with a null first
                // argument.
                SearchValue searchValue = new SearchValue(null, nlpSearchWord, SearchValueTypeEnum.NLP.getType());
                SearchContext recommendSearchContext = new SearchContext(OperationEnum.ADD.text, SearchActionTypeEnum.RECOMMEND_BAR_TRIGGER.getType());
                AnySearchNotifier notifier = project.getMessageBus().syncPublisher(AnySearchNotifier.ANY_SEARCH_NOTIFICATION);
                notifier.anySearch(recommendSearchContext, searchValue);
            }
        });
    }

    public LinkButton(ChatQuestionManager.ChatQuestion question) {
        super(question.getQuestion());
        ActionManager actionManager = ActionManager.getInstance();
        // The action is looked up once by id at construction, and every click reuses it.
        AnAction action = actionManager.getAction(question.getActionId());
        initialize();
        addActionListener((e -> {
            FileEditorManager editorManager = FileEditorManager.getInstance(project);
            Editor selectedEditor = editorManager.getSelectedTextEditor();
            // If no text editor is selected, the user is warned to select code and the action does
            // not run.
            if (selectedEditor == null) {
                NotificationFactory.showWarnNotification(project, I18NConstant.CHAT_NOTIFY_SELECT_CODE);
                return;
            }
            // The data context is taken from the editor's component, so the action sees that
            // editor as it would in a normal invocation.
            DataContext dataContext = DataManager.getInstance().getDataContext(selectedEditor.getComponent());
            Presentation presentation = new Presentation();
            // A synthetic event with no input event, a fresh presentation, the tool-window place
            // name and no modifiers (0).
            AnActionEvent anActionEvent = new AnActionEvent(null, dataContext, TriggerPlaceEnum.TOOL_WINDOW.getName(), presentation, actionManager, 0);
            action.actionPerformed(anActionEvent);
        }));
    }

    private void initialize() {
        setBorder(BorderFactory.createEmptyBorder(7, 0, 7, 0));
        // Dark grey (68, 68, 68) in light themes and white in dark themes, with 7 px of top and
        // bottom padding and none at the sides.
        setForeground(new JBColor(new Color(68, 68, 68), new Color(255, 255, 255)));
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }
}
