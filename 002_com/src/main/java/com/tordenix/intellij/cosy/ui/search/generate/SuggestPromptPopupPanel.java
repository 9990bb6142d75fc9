/*
 * Drives the suggestion popup that opens from a chat input box. A caller passes a query, prompt
 * type and screen point to displaySuggestPrompts, which debounces the request, builds the list
 * through getSuggestPromptList and filterValidSuggestPrompt, and then shows or refreshes the popup
 * on the Swing event thread through suggestPrompts. Choosing an item goes through
 * handleChosenSuggest, whether by click, by Enter in the search field or by
 * triggerChooseSuggestPrompt; it either drills into a second-level list, returns to level one, or
 * hands a copied prompt to the callback given to the constructor. Fields such as
 * currentPromptType, currentLevel, location and searchTextArea carry state between these steps,
 * and updatePromptSuggestPopupPosition assumes a popup has already been built. Hovering a file or
 * folder context item opens a side popup with a path tree built by displayFilePathTree.
 */
package com.tordenix.intellij.cosy.ui.search.generate;

import com.tordenix.intellij.qoder.chat.context.AgentProvider;
import com.tordenix.intellij.qoder.chat.context.FileChatContextRefProvider;
import com.tordenix.intellij.qoder.chat.context.FoldersChatContextRefProvider;
import com.tordenix.intellij.qoder.chat.enums.AgentTagEnum;
import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.qoder.constants.QoderUrls;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.search.asyn.Debouncer;
import com.tordenix.intellij.qoder.search.util.PopUtil;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ComponentTypeEnum;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.qoder.ui.search.enums.SuggestPromptPopupPanelSourceEnum;
import com.tordenix.intellij.qoder.ui.search.generate.input.ChatContextTagsPanel;
import com.tordenix.intellij.qoder.ui.search.generate.input.ChatInputContext;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.cosy.ui.search.renderer.FilePathTreeCellRender;
import com.tordenix.intellij.qoder.ui.search.renderer.InputSuggestPromptListCellRender;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FileQueryUtil;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.tordenix.intellij.qoder.util.LoginUtil;
import com.tordenix.intellij.cosy.util.SuggestPromptUtil;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.packageDependencies.ui.TreeModel;
import com.intellij.ui.CollectionListModel;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.ListUtil;
import com.intellij.ui.ScreenUtil;
import com.intellij.ui.ScrollingUtil;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.Consumer;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.tree.TreeUtil;

import icons.LingmaIcons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

import lombok.Getter;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.compress.utils.FileNameUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import com.tordenix.intellij.qoder.ui.search.generate.FilePathTreeNode;
import com.tordenix.intellij.qoder.ui.search.generate.QueryRange;
import com.tordenix.intellij.qoder.ui.search.generate.SelectedSuggestResult;

/**
 * One instance serves one chat input context: the JBList and its listeners are created once and
 * reused, while the scroll pane, content panel and popup are rebuilt each time a fresh popup has
 * to be shown.
 */
public class SuggestPromptPopupPanel {
    private static final Logger LOG = Logger.getInstance(SuggestPromptPopupPanel.class);

    /**
     * Baseline build number below which the bottom search field gets thinner vertical padding (2
     * instead of 7 pixels).
     */
    private static final int MIN_VERSION_2024 = 241;
    public static final String TRIGGER_AREA_INPUT_PANEL = "inputPanel";
    public static final String TRIGGER_AREA_CONTEXT_PANEL = "contextPanel";
    /**
     * Id of the disabled placeholder row added when no suggestion matches; at level one from the
     * input panel a list holding only this row closes the popup instead of showing it.
     */
    public static final String EMPTY_ITEM_ID = "EMPTY_ITEM";
    /**
     * Id of the header row that setTopBarSuggestPrompt puts first on drill-down lists; choosing it
     * goes back to level one with originPromptType.
     */
    public static final String TOP_BAR_ITEM_ID = "TOP_BAR_ITEM";
    /**
     * Upper bound in pixels for the list viewport height; a longer list scrolls inside this height
     * instead of growing the popup.
     */
    private static final int MAX_DISPLAY_LIST_HEIGHT = 320;

    private Project project;

    private List<SuggestPrompt> suggestValueList;

    private JBList<SuggestPrompt> promptItemList;
    private SuggestPromptAbstractPopup promptSuggestPopup;
    private Balloon balloon;
    /**
     * Height from the last layout; an already open popup is moved only when its new height differs
     * from this value.
     */
    private int lastPopupHeight = 0;
    private Consumer<SelectedSuggestResult> chooseSuggestPromptCallback;
    private JPanel topNavigationPanel;
    private JPanel bottomPanel;
    private JBTextField searchTextArea;
    private JBPopup filePathTreePopup;
    private JScrollPane suggestPromptScrollPane;
    private JPanel contentPanel;
    /**
     * Type passed to displaySuggestPrompts, kept so the header row can return to it after a
     * drill-down.
     */
    private String originPromptType;
    /**
     * Type the list currently shows; null means the top-level mix from the agent provider, and
     * drill-downs replace it with a context type name.
     */
    private String currentPromptType;
    private Point location;
    /**
     * 1 for the top-level list, 2 after drilling into a context type; levels above 1 get the
     * header row and enable rolling loads at the bottom of the scroll.
     */
    private int currentLevel = 1;
    private JComponent hostComponent;
    private String triggerComponent;
    private QueryRange queryRange;
    @Getter
    private ChatInputContext chatInputContext;
    private Debouncer filePathTreeDebouncer;
    private Debouncer searchSuggestPromptDebouncer;
    /**
     * Epoch millis of the last completed choice, reset to 0 each time displaySuggestPrompts runs
     * and read through getLastChooseTime.
     */
    private AtomicLong lastChoozeTime = new AtomicLong(0L);
    JBPopupListener popupListener;
    @Getter
    SuggestPromptPopupPanelSourceEnum source;
    @Getter
    JLabel selectedLabel;
    /**
     * Query used by the most recent debounced list build, stored before the list is queried.
     */
    @Getter
    String query;

    /**
     * The host is the input panel: its width becomes the popup width and its window bounds limit
     * where the popup may be placed. The list is built here so it exists before any display call.
     */
    public SuggestPromptPopupPanel(ChatInputContext chatInputContext, JBPopupListener popupListener, Consumer<SelectedSuggestResult> chooseSuggestPromptCallback) {
        this.project = chatInputContext.getProject();
        this.hostComponent = chatInputContext.getInputMainPanel().inputPanel;
        this.popupListener = popupListener;
        this.chooseSuggestPromptCallback = chooseSuggestPromptCallback;
        this.chatInputContext = chatInputContext;
        this.filePathTreeDebouncer = new Debouncer();
        this.searchSuggestPromptDebouncer = new Debouncer();
        this.selectedLabel = new JLabel(LingmaIcons.ListSelectedBlue20Icon);
        initSuggestPromptChooser();
    }


    /**
     * Records the calling context that later steps read from fields, then always starts at level
     * one. The choose time is cleared right after the build is scheduled, not after it finishes.
     */
    public void displaySuggestPrompts(String query, String promptType, Point location, String triggerComponent, QueryRange queryRange, SuggestPromptPopupPanelSourceEnum source) {
        this.originPromptType = promptType;
        this.location = location;
        this.queryRange = queryRange;
        this.triggerComponent = triggerComponent;
        this.source = source;
        doDisplaySuggestPrompts(query, promptType, location, 1);
        lastChoozeTime.getAndSet(0L);

    }

    /**
     * Opens a single-file chooser restricted to image extensions and turns the chosen file into a
     * context item. The result is read from selectFile right after chooseFiles returns, so a file
     * counts only if the callback ran by then; otherwise null is returned.
     */
    private SuggestPrompt uploadImage() {
        FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleLocalFileDescriptor()
                .withFileFilter(virtualFile -> {
                    // Lower-casing the extension lets "PNG" and "png" match the same entry in
                    // VALIDATE_IMAGE_EXT.
                    String extension = FileNameUtils.getExtension(virtualFile.getName()) == null ? null : StringUtils.lowerCase(FileNameUtils.getExtension(virtualFile.getName()));
                    Boolean result = FileUtil.VALIDATE_IMAGE_EXT.contains(extension);
                    return result;
                })
                .withShowHiddenFiles(false)
                .withTitle(CosyBundle.message("suggest.choose.image.dialog.title"));

        SuggestPrompt imageSuggestPrompt = new SuggestPrompt();
        AtomicBoolean selectFile = new AtomicBoolean(false);
        FileChooser.chooseFiles(descriptor, project, null, files -> {
            if (CollectionUtils.isEmpty(files)) {
                return;
            }
            selectFile.set(true);
            VirtualFile file = files.get(0);
            String filePath = file.getPresentableUrl();
            if (filePath == null || filePath.isEmpty()) {
                LOG.warn("filePath is empty, fileName is " + file.getName());
                NotificationFactory.showToast(hostComponent, MessageType.ERROR, CosyBundle.message("suggest.prompt.popup.image.file.type.invalid"));
                return;
            }
            imageSuggestPrompt.setText(file.getName());
            // The item is shaped as a non-drillable combobox context entry, like the scope items
            // in the list.
            imageSuggestPrompt.setType("context");
            imageSuggestPrompt.setDrillDownEnable(false);
            imageSuggestPrompt.setComponentType(ComponentTypeEnum.COMBOBOX.getType());
            // The extra map carries the image context type and the presentable path of the file
            // for whoever receives the callback.
            Map<String, Object> extra = new HashMap<>();
            extra.put("contextType", ChatContextTypeEnum.IMAGE.getType());
            extra.put("fileType", "image");
            extra.put("filePath", file.getPresentableUrl());
            imageSuggestPrompt.setExtra(extra);
        });
        if (selectFile.get()) {
            return imageSuggestPrompt;
        }
        return null;
    }

    /**
     * Every request waits 100 ms in the debouncer, so fast typing leads to one list build for the
     * latest text. The fields are set inside the task, before getSuggestPromptList reads
     * currentPromptType and currentLevel.
     */
    private void doDisplaySuggestPrompts(String query, String promptType, Point location, int level) {
        searchSuggestPromptDebouncer.debounce(() -> {
            this.query = query;
            this.currentPromptType = promptType;
            this.currentLevel = level;
            List<SuggestPrompt> allSuggestPrompt = getSuggestPromptList(query);
            // The list is built inside the debounced task, and only the popup work is moved onto
            // the Swing event thread.
            SwingUtilities.invokeLater(() -> {
                // At level one from the input panel, an empty result or one holding only the
                // placeholder row closes the popup. Typing text that matches nothing therefore
                // dismisses it rather than showing "no results".
                if (level == 1 && TRIGGER_AREA_INPUT_PANEL.equals(triggerComponent)) {
                    List<SuggestPrompt> emptySuggestList = allSuggestPrompt.stream().filter(suggestPrompt -> EMPTY_ITEM_ID.equals(suggestPrompt.getId())).collect(Collectors.toList());
                    if (CollectionUtils.isEmpty(allSuggestPrompt) || emptySuggestList.size() == 1) {
                        if (promptSuggestPopup != null) {
                            promptSuggestPopup.cancel();
                        }
                        return;
                    }
                }
                suggestPrompts(allSuggestPrompt, location, query);
            });
        }, 100, TimeUnit.MILLISECONDS);
    }

    /**
     * Chooses the source by currentPromptType: null asks the agent provider for everything except
     * scope items, "context" combines scope items with file and folder matches, "agent" lists
     * agents, and each context type asks its own provider. A placeholder is added when nothing is
     * found, then tag-based filtering, image enabling and the header row are applied in that
     * order.
     */
    private List<SuggestPrompt> getSuggestPromptList(String query) {
        String sessionType = this.chatInputContext.getBaseChatPanel().getSessionType();
        // A missing session type falls back to the chat session, so a provider lookup is always
        // attempted.
        sessionType = sessionType == null ? SessionTypeEnum.CHAT.getType() : sessionType;
        if (query != null) {
            // The query is lower-cased once so the text filters below compare case-insensitively;
            // for example "Fo" becomes "fo" and matches any text containing "fo" in any case.
            query = query.toLowerCase();
        }
        List<SuggestPrompt> allSuggestPrompt = new ArrayList<>();
        // A copy is needed because query is reassigned above, and the filter lambdas may only
        // capture an effectively final variable.
        String finalQuery = query;
        AgentProvider agentProvider = SessionTypeEnum.getByType(sessionType).getProvider();
        if (currentPromptType == null) {
            if(agentProvider != null) allSuggestPrompt.addAll(agentProvider.listAllPromptsExceptScope(this.project, query, this.chatInputContext.getHistoryEmpty().get()));
        } else {
            if (currentPromptType.equals("context")){
                if(agentProvider != null) allSuggestPrompt.addAll(agentProvider.listScopePrompts(this.project, query));
                // Scope entries without text are dropped, and the selected-code scope is never
                // offered in this list.
                allSuggestPrompt = allSuggestPrompt.stream().filter(suggestPrompt -> suggestPrompt.getText()!= null && !ChatContextTypeEnum.SELECTED_CODE.getType().equals(suggestPrompt.getContextName())).collect(Collectors.toList());
                // filter by search words
                if (query != null && !query.isEmpty()) {
                    allSuggestPrompt = allSuggestPrompt.stream().filter(suggestPrompt -> suggestPrompt.getText()!= null && suggestPrompt.getText().toLowerCase().contains(finalQuery)).collect(Collectors.toList());
                }

                // With no query the file provider's default list is used. Otherwise project files
                // are searched, rule directories are skipped, and each hit becomes a folder or
                // file item. These results are added after the text filter, so they are not
                // filtered again here.
                List<SuggestPrompt> filePrompts = StringUtils.isEmpty(query) ?
                        ChatContextTypeEnum.FILE.getProvider().listSuggestPrompts(project, query) :
                        FileQueryUtil.query(project, query)
                                .stream()
                                .filter(file -> !FileUtil.isRuleDirectory(file))
                                .map(file -> file.isDirectory() ?
                                        FoldersChatContextRefProvider.getSuggestPrompt(file) :
                                        FileChatContextRefProvider.getSuggestPrompt(file, InputConstants.SCOPE_SUGGEST_PROMPT_MAP.get(ChatContextTypeEnum.FILE.getType()), project))
                                .collect(Collectors.toList());
                allSuggestPrompt.addAll(filePrompts);
            } else if (currentPromptType.equals("agent")){
                if(agentProvider != null) allSuggestPrompt.addAll(agentProvider.listAgentPrompts(this.project, query));
                // filter by search words
                if (query != null && !query.isEmpty()) {
                    allSuggestPrompt = allSuggestPrompt.stream().filter(suggestPrompt -> suggestPrompt.getText()!= null && suggestPrompt.getText().toLowerCase().contains(finalQuery)).collect(Collectors.toList());
                }
            } else if (currentPromptType.equals(ChatContextTypeEnum.FILE.getType())){
                List<SuggestPrompt> filePrompts = ChatContextTypeEnum.FILE.getProvider().listSuggestPrompts(this.project, query);
                allSuggestPrompt.addAll(filePrompts);
            } else if(currentPromptType.equals(ChatContextTypeEnum.GIT_COMMIT.getType())){
                List<SuggestPrompt> filePrompts = ChatContextTypeEnum.GIT_COMMIT.getProvider().listSuggestPrompts(this.project, query);
                allSuggestPrompt.addAll(filePrompts);
            } else if(currentPromptType.equals(ChatContextTypeEnum.TEAM_DOCS.getType())){
                // Team docs are listed only when the cached auth status has a non-blank org id;
                // without one this branch adds nothing and the placeholder row appears.
                AuthStatus authStatus = LoginUtil.getAuthStatusCacheFirst(project);
                if(StringUtils.isNotBlank(authStatus.getOrgId())) {
                    List<SuggestPrompt> filePrompts = ChatContextTypeEnum.TEAM_DOCS.getProvider().listSuggestPrompts(this.project, query);
                    allSuggestPrompt.addAll(filePrompts);
                }

            } else if(currentPromptType.equals(ChatContextTypeEnum.FOLDER.getType())){
                List<SuggestPrompt> prompts = ChatContextTypeEnum.FOLDER.getProvider().listSuggestPrompts(this.project, query);
                allSuggestPrompt.addAll(prompts);
            } else if(currentPromptType.equals(ChatContextTypeEnum.RULE.getType())){
                List<SuggestPrompt> prompts = ChatContextTypeEnum.RULE.getProvider().listSuggestPrompts(this.project, query);
                allSuggestPrompt.addAll(prompts);
            } else if(currentPromptType.equals(ChatContextTypeEnum.DATABASE.getType())){
                List<SuggestPrompt> prompts = ChatContextTypeEnum.DATABASE.getProvider().listSuggestPrompts(this.project, query);
                allSuggestPrompt.addAll(prompts);
            }
        }
        // The placeholder is added before filterValidSuggestPrompt, so an active agent or task tag
        // can remove it and leave a truly empty list, which suggestPrompts answers by closing the
        // popup.
        if (CollectionUtils.isEmpty(allSuggestPrompt)) {
            SuggestPrompt emptyPrompt = new SuggestPrompt();
            emptyPrompt.setId(EMPTY_ITEM_ID);
            emptyPrompt.setText(CosyBundle.message("suggest.prompt.popup.search.empty"));
            emptyPrompt.setEnabled(false);
            emptyPrompt.setDrillDownEnable(false);
            allSuggestPrompt.add(emptyPrompt);
        }
        allSuggestPrompt = filterValidSuggestPrompt(allSuggestPrompt);
        // Only the first image item is toggled. It is disabled once five or more image tags are
        // already attached (for example 5 tags disabled, 4 tags enabled) and enabled in every
        // other case.
        List<SuggestPrompt> imagePrompt = allSuggestPrompt.stream().filter(suggestPrompt -> ChatContextTypeEnum.IMAGE.getType().equals(suggestPrompt.getContextName())).collect(Collectors.toList());
        if(CollectionUtils.isNotEmpty(imagePrompt)){
            List<ChatContextTag> selectedContextTags = this.chatInputContext.getInputMainPanel().getInputTagsPanel().getTags();
            if (CollectionUtils.isNotEmpty(selectedContextTags)) {
                List<ChatContextTag> imageContextTags = selectedContextTags.stream().filter(chatContextTag -> chatContextTag.getContextProvider() != null && ChatContextTypeEnum.IMAGE.getType().equals(chatContextTag.getContextProvider().getContextName())).collect(Collectors.toList());
                if(CollectionUtils.isNotEmpty(imageContextTags) && imageContextTags.size() >= 5){
                    imagePrompt.get(0).setEnabled(false);
                } else{
                    imagePrompt.get(0).setEnabled(true);
                }
            } else{
                imagePrompt.get(0).setEnabled(true);
            }
        }
        // The header row is added last so it sits above the placeholder too; a drill-down with no
        // hits shows the header followed by the "empty" row.
        setTopBarSuggestPrompt(allSuggestPrompt);
        return allSuggestPrompt;
    }

    /**
     * Narrows the list by the tags already in the input. A workspace agent tag keeps only
     * selected-code and team-docs items, a terminal agent tag keeps only selected code, the LINGMA
     * agent tag empties the list, and a task tag listed in TASK_SLASH_ACTION_MAP keeps only
     * selected code. Item text is compared without its first character.
     */
    private List<SuggestPrompt> filterValidSuggestPrompt(List<SuggestPrompt> allSuggestPrompt) {
        List<ChatAskTag> tags = this.chatInputContext.getInputMainPanel().getTags();
        if(CollectionUtils.isEmpty(tags)) return allSuggestPrompt;
        List<ChatAskTag> agentTags = tags.stream()
                .filter(tag -> tag.getType().equals("agent"))
                .collect(Collectors.toList());
        List<ChatAskTag> taskTags = tags.stream().filter(tag -> tag.getType().equals("task")).collect(Collectors.toList());

        if(CollectionUtils.isNotEmpty(agentTags)){
            List<String> agentTagTextList = agentTags.stream()
                    .map(ChatAskTag::getText)
                    .collect(Collectors.toList());
            // Workspace is checked first, so when both workspace and terminal tags are present the
            // workspace rule applies and the method returns before the terminal check.
            if(agentTagTextList.contains(AgentTagEnum.WORKSPACE.getName())){
                allSuggestPrompt = allSuggestPrompt.stream()
                        .filter(suggestPrompt -> suggestPrompt.getText().substring(1).equals(ChatContextTypeEnum.SELECTED_CODE.getType())
                        || suggestPrompt.getText().substring(1).equals(ChatContextTypeEnum.TEAM_DOCS.getType()))
                        .collect(Collectors.toList());
                return allSuggestPrompt;
            }
            if(agentTagTextList.contains(AgentTagEnum.TERMINAL.getName())){
                allSuggestPrompt = allSuggestPrompt.stream()
                        .filter(suggestPrompt -> suggestPrompt.getText().substring(1).equals(ChatContextTypeEnum.SELECTED_CODE.getType()))
                        .collect(Collectors.toList());
                return allSuggestPrompt;
            }
            if(agentTagTextList.contains(AgentTagEnum.LINGMA.getName())) return new ArrayList<>();
        }
        if(CollectionUtils.isNotEmpty(taskTags)){
            // Each matching task tag applies the same selected-code filter, so a second match
            // leaves the list unchanged.
            for (ChatAskTag tag : taskTags) {
                Set<String> keySet = InputConstants.TASK_SLASH_ACTION_MAP.keySet();
                if(keySet.contains(tag.getText())){
                    allSuggestPrompt = allSuggestPrompt.stream()
                            .filter(suggestPrompt -> suggestPrompt.getText().substring(1).equals(ChatContextTypeEnum.SELECTED_CODE.getType()))
                            .collect(Collectors.toList());
                }
            }
        }
        return allSuggestPrompt;
    }

    /**
     * Either refreshes an open popup in place or builds and shows a new one. An empty list closes
     * any existing popup and shows nothing.
     */
    public void suggestPrompts(List<SuggestPrompt> suggestPrompts, Point location, String query) {
        if (promptSuggestPopup != null && CollectionUtils.isEmpty(suggestPrompts)) {
            promptSuggestPopup.cancel();
            return;
        }
        if (CollectionUtils.isEmpty(suggestPrompts)) {
            return;
        }
        // Bounds come from the window that holds the host, so the popup is kept inside that IDE
        // window rather than inside the whole screen.
        Rectangle ideBounds = SwingUtilities.getWindowAncestor(hostComponent).getBounds();
        // Reuse path: the model is swapped, the size recomputed, and the popup moved only if its
        // height changed, so it keeps its place when only the contents change.
        if (PopUtil.isPopUsable(promptSuggestPopup)) {
            promptItemList.setModel(new CollectionListModel<>(suggestPrompts));
            ScrollingUtil.ensureIndexIsVisible(promptItemList, 0, 1);
            promptItemList.getEmptyText().setText("");

            adjustJbPopSize();
            int currentHeight = (int) promptSuggestPopup.getContent().getPreferredSize().getHeight();
            Point newPoint = getNewPoint(ideBounds, currentHeight);
            Rectangle targetBounds = new Rectangle(newPoint, promptSuggestPopup.getContent().getPreferredSize());
            // moveToFit shifts targetBounds so it lies within ideBounds, for example pulling a
            // popup back from past the window's right edge.
            ScreenUtil.moveToFit(targetBounds, ideBounds, null);
            // adjust popup
            if (lastPopupHeight != currentHeight) {
                promptSuggestPopup.setLocation(targetBounds.getLocation());
                lastPopupHeight = currentHeight;
            }
            // adjust scroll to top,position at first item
            suggestPromptScrollPane.getVerticalScrollBar().setValue(0);
            promptItemList.setSelectedIndex(0);
            if (this.searchTextArea != null) {
                this.searchTextArea.requestFocus();
            }
            return;
        }

        // A popup that exists but is no longer usable is closed before its replacement is built.
        if (promptSuggestPopup != null) {
            suggestPromptScrollPane.getVerticalScrollBar().setValue(0);
            promptSuggestPopup.cancel();
            }
        initSuggestPromptPopup();
        suggestPromptScrollPane.getVerticalScrollBar().setValue(0);
        promptItemList.setModel(new CollectionListModel<>(suggestPrompts));
        promptItemList.setSelectedIndex(0);
        promptItemList.getEmptyText().setText("");
        adjustJbPopSize();
        // The new height is read from the popup size that adjustJbPopSize just set, while the
        // reuse path reads the content's preferred size.
        int currentHeight = (int) promptSuggestPopup.getSize().getHeight();
        if (this.popupListener != null) {
            // The outside listener is attached only to newly built popups; reused ones already
            // carry it.
            promptSuggestPopup.addListener(this.popupListener);
        }
        promptSuggestPopup.showInScreenCoordinates(hostComponent, getNewPoint(ideBounds, currentHeight));
        // The search row is attached after the popup is shown. It only exists for context-panel
        // triggers, so for input-panel triggers searchTextArea stays null and focus is not moved.
        addSearchPanel(location);
        lastPopupHeight = currentHeight;
        if (this.searchTextArea != null) {
            this.searchTextArea.requestFocus();
        }
    }

    /**
     * Places the popup above the anchor when its top edge stays within the window, and otherwise
     * below the input panel. Example: anchor y 500 and height 200 give a top of 300, which fits
     * when the window starts at y 0; anchor y 150 gives -50, so y becomes 150 plus the input panel
     * height.
     */
    private Point getNewPoint(Rectangle ideBounds, int currentHeight) {

        Point topPosition = new Point(location.x, location.y - currentHeight);
        Point bottomPosition = new Point(location.x, location.y + chatInputContext.getInputMainPanel().getHeight());
        return topPosition.y >= ideBounds.y ? topPosition : bottomPosition;
    }

    /**
     * Builds the bottom search row from the popup's own search field. It is added only for
     * context-panel triggers that are not listing agents, and its text changes rebuild the list at
     * the current type and level.
     */
    private void addSearchPanel(Point location){
        if(TRIGGER_AREA_CONTEXT_PANEL.equals(triggerComponent) && !"agent".equals(currentPromptType)){
            this.bottomPanel = new JPanel(new BorderLayout());
            this.bottomPanel.setBorder(JBUI.Borders.empty(2, 12, 2, 0));
            this.contentPanel.add(this.bottomPanel, BorderLayout.SOUTH);
            RoundRectPanel searchPanel = new RoundRectPanel(new BorderLayout());
            int version = ApplicationInfo.getInstance().getBuild().getBaselineVersion();
            searchPanel.setBorder(JBUI.Borders.empty(7, 4));
            //适配低版本
            if(version < MIN_VERSION_2024){
                searchPanel.setBorder(JBUI.Borders.empty(2, 4));
            }
            searchPanel.setBackground(ColorUtil.getEditorBackgroundColor());
            this.bottomPanel.add(searchPanel, BorderLayout.CENTER);
            this.searchTextArea = this.promptSuggestPopup.getSearchField();
            if(SystemInfo.isMac){
            }
            searchPanel.add(this.searchTextArea, BorderLayout.CENTER);

            this.searchTextArea.setBorder(JBUI.Borders.empty());
            this.searchTextArea.getEmptyText().setText(CosyBundle.message("search.by.keywords"));
            this.searchTextArea.setBackground(ColorUtil.getEditorBackgroundColor());
            // The rounded panel shows the theme focus color as its border while the field has
            // focus and clears it on focus loss.
            this.searchTextArea.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    super.focusGained(e);
                    searchPanel.setBorderColor(JBUI.CurrentTheme.Focus.focusColor());
                }
                @Override
                public void focusLost(FocusEvent e) {
                    super.focusLost(e);
                    searchPanel.setBorderColor(null);
                }
            });
            this.searchTextArea.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    // Navigation keys typed in the search field drive the list, and Enter chooses
                    // the selected item. Up and Down are consumed so the field does not also
                    // handle them, while Page Up and Page Down are not consumed.
                    switch (e.getKeyCode()){
                        case KeyEvent.VK_ENTER:
                            SuggestPrompt suggestPrompt = promptItemList.getSelectedValue();
                            handleChosenSuggest(suggestPrompt);
                            break;
                        case KeyEvent.VK_PAGE_UP:
                            movePageUpPromptItemList();
                            break;
                        case KeyEvent.VK_PAGE_DOWN:
                            movePageDownPromptItemList();
                            break;
                        case KeyEvent.VK_UP:
                            moveUpPromptItemList(e.getModifiersEx());
                            e.consume();
                            break;
                        case KeyEvent.VK_DOWN:
                            moveDownPromptItemList(e.getModifiersEx());
                            e.consume();
                            break;
                        default:
                            break;
                    }
                }
            });
            this.searchTextArea.getDocument().addDocumentListener(new DocumentAdapter() {
                protected void textChanged(DocumentEvent event) {
                    // Uses the location captured when the search row was built and the type and
                    // level current at the time of typing, so searching inside a drill-down stays
                    // at level two.
                    doDisplaySuggestPrompts(searchTextArea.getText(), currentPromptType, location, currentLevel);
                }
            });
            this.searchTextArea.addInputMethodListener(new InputMethodListener() {
                @Override
                public void inputMethodTextChanged(InputMethodEvent event) {
                    // Consuming input method events that carry no committed characters keeps
                    // uncommitted composition text out of the field's document, so searches run
                    // only on committed input.
                    if(event.getCommittedCharacterCount() <= 0){
                        event.consume();
                    }
                }
                @Override
                public void caretPositionChanged(InputMethodEvent event) {
                }
            });
        }
    }
    /**
     * Only drill-down levels get the header row. Its text is the current type and it is enabled so
     * it can be chosen to go back.
     */
    private void setTopBarSuggestPrompt(List<SuggestPrompt> suggestPrompts){
        if(this.currentLevel <= 1) return;
        SuggestPrompt emptyPrompt = new SuggestPrompt();
        emptyPrompt.setId(TOP_BAR_ITEM_ID);
        emptyPrompt.setText(currentPromptType);
        emptyPrompt.setEnabled(true);
        suggestPrompts.add(0, emptyPrompt);
    }

    /**
     * Sizes the popup to the host's width and to the list's preferred height, capped at
     * MAX_DISPLAY_LIST_HEIGHT. The content height adds 16 for the 8-pixel top and bottom border,
     * plus 32 more when a search row exists. Example: a 500-pixel list with search gives 320 + 48
     * = 368; a 100-pixel list without search gives 116.
     */
    private void adjustJbPopSize() {
        int width = hostComponent.getSize().width;
        Dimension scrollPaneSize = this.suggestPromptScrollPane.getSize();
        if (this.promptItemList.getPreferredSize().height >= MAX_DISPLAY_LIST_HEIGHT) {
            scrollPaneSize.height = MAX_DISPLAY_LIST_HEIGHT;
        } else {
            scrollPaneSize.height = promptItemList.getPreferredSize().height;
        }
        if(this.searchTextArea != null){
            contentPanel.setSize(new Dimension(this.contentPanel.getSize().width, scrollPaneSize.getSize().height + 32 + 16));
        } else{
            contentPanel.setSize(new Dimension(this.contentPanel.getSize().width, scrollPaneSize.getSize().height + 16));
        }
        suggestPromptScrollPane.getViewport().setSize(scrollPaneSize);
        Dimension dimension = new Dimension(width, contentPanel.getSize().height);
        promptSuggestPopup.setSize(dimension);
    }

    /**
     * The list and its selection, mouse and scroll logic are created only once, guarded by the
     * null check. The scroll pane and content panel are rebuilt on every call, so each new popup
     * wraps the same list in fresh containers.
     */
    public void initSuggestPromptChooser() {
        if (this.promptItemList == null) {
            promptItemList = new JBList<SuggestPrompt>();
            promptItemList.setVisibleRowCount(10);
            promptItemList.setOpaque(false);
            promptItemList.setCellRenderer(new InputSuggestPromptListCellRender(this.project, hostComponent, this));
            promptItemList.setBorder(BorderFactory.createEmptyBorder());
            // Moving the mouse changes the selection, so the selection listener below also runs on
            // hover and can open the path preview.
            ListUtil.installAutoSelectOnMouseMove(promptItemList);
            ScrollingUtil.installActions(promptItemList);
            // init list event
            promptItemList.addListSelectionListener(e -> {
                if (!PopUtil.isPopUsable(promptSuggestPopup)) {
                    return;
                }
                SuggestPrompt suggestPrompt = this.promptItemList.getSelectedValue();
                if (suggestPrompt != null && "context".equals(suggestPrompt.getType()) && suggestPrompt.getContextProvider() != null) {
                    SuggestPrompt contextProvider = suggestPrompt.getContextProvider();
                    String providerName = contextProvider.getText().substring(1);
                    if (ChatContextTypeEnum.FILE.getType().equals(providerName) ||
                            ChatContextTypeEnum.FOLDER.getType().equals(providerName)) {
                        filePathTreeDebouncer.debounce(suggestPrompt.getId(), () -> {
                            // The row's screen position is the list's screen location plus the
                            // row's offset inside the list; the tree popup uses it for its
                            // vertical placement.
                            Point indexPoint = promptItemList.indexToLocation(promptItemList.getSelectedIndex());
                            Point promptListPoint = this.promptItemList.getLocationOnScreen();
                            promptListPoint.y += indexPoint.y;
                            SwingUtilities.invokeLater(() -> {
                                if (null != filePathTreePopup) {
                                    filePathTreePopup.cancel();
                                }
                                filePathTreePopup = displayFilePathTree(project, this.promptSuggestPopup.getOwner(), promptSuggestPopup.getContent().getPreferredSize(), suggestPrompt.getId(), promptItemList, promptListPoint);
                            });
                            return null;
                        }, 100, TimeUnit.MILLISECONDS);
                    } else {
                        if (this.filePathTreePopup != null) {
                            this.filePathTreePopup.cancel();
                        }
                    }
                } else {
                    if (this.filePathTreePopup != null) {
                        this.filePathTreePopup.cancel();
                    }
                }
            });

            promptItemList.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // 在这里处理鼠标点击事件
                    if (!PopUtil.isPopUsable(promptSuggestPopup)) {
                        return;
                    }
                    SuggestPrompt suggestPrompt = promptItemList.getSelectedValue();
                    ChatContextTagsPanel inputTagsPanel = chatInputContext.getInputMainPanel().getInputTagsPanel();
                    Set<String> selectedTagIds = inputTagsPanel.getSelectedTagIds();
                    // When the popup was opened from the button and the item is already attached,
                    // a click removes the tag, but only for types that support drill-down.
                    // Attached items of other types do nothing on click.
                    if (SuggestPromptPopupPanelSourceEnum.BUTTON == source && selectedTagIds.contains(suggestPrompt.getId())) {
                        // undo
                        if(SuggestPromptUtil.isSupportDrillDown(project, suggestPrompt.getContextName())){
                            inputTagsPanel.removeById(suggestPrompt.getId());
                            inputTagsPanel.removeAskInputTags(ChatContextTag.builder().id(suggestPrompt.getId()).type(suggestPrompt.getType()).build());
                            selectedTagIds.remove(suggestPrompt.getId());
                        }
                    } else{
                        handleChosenSuggest(suggestPrompt);
                    }

                    // Revalidating and repainting lets the renderer show the changed selected
                    // state at once.
                    promptItemList.revalidate();
                    promptItemList.repaint();

                    e.consume();
                }
            });
        }
        this.suggestPromptScrollPane = new JBScrollPane();
        this.suggestPromptScrollPane.setBorder(BorderFactory.createEmptyBorder());
        this.suggestPromptScrollPane.setViewportView(promptItemList);
        this.suggestPromptScrollPane.setOpaque(false);
        // The vertical scrollbar is always shown, so the list width does not change when the list
        // grows past the viewport.
        this.suggestPromptScrollPane.setVerticalScrollBarPolicy(JBScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        this.suggestPromptScrollPane.setHorizontalScrollBarPolicy(JBScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // 添加滚动事件监听器
        suggestPromptScrollPane.getVerticalScrollBar().addAdjustmentListener(e -> {
            JScrollBar scrollBar = (JScrollBar) e.getAdjustable();
            int extent = scrollBar.getModel().getExtent();
            int maximum = scrollBar.getMaximum();
            int value = scrollBar.getValue();

            // 判断是否滚动到底部
            if (value + extent == maximum) {
                // 底部处理
                // 支持滚动更新请求底部数据
                ChatContextTypeEnum contextType = ChatContextTypeEnum.getByType(currentPromptType);
                // A null currentPromptType or a type unknown to ChatContextTypeEnum gives a null
                // contextType, which stops loading here.
                if (currentLevel <= 1 || contextType == null ||
                        contextType.getProvider() == null)
                    return;
                ListModel<SuggestPrompt> old = promptItemList.getModel();
                if (old.getSize() > 0 && !old.getElementAt(0).getId().equals(EMPTY_ITEM_ID)) {
                    List<SuggestPrompt> delta = contextType.getProvider()
                            .getRollingUpdateSuggestPrompts(project,
                                    null == searchTextArea ? null: searchTextArea.getText());
                    if (CollectionUtils.isNotEmpty(delta)) {
                        int oldSize = old.getSize();
                        // Setting a new merged model rebuilds the whole list, so the scroll
                        // position is restored afterwards on the event thread.
                        promptItemList.setModel(new CollectionListModel<>(mergeSuggestPrompts(old, delta)));
                        SwingUtilities.invokeLater(() -> {
                            JScrollBar verticalScrollBar = suggestPromptScrollPane.getVerticalScrollBar();
                            // 获取每项的高度
                            int cellHeight = promptItemList.getFixedCellHeight();
                            if (cellHeight <= 0) {
                                // 如果没有固定每项高度，你需要根据实际情况来计算
                                Rectangle cellBounds = promptItemList.getCellBounds(0, 0);
                                cellHeight = cellBounds != null ? cellBounds.height : 20; // 20是一个防御性的默认高度
                            }

                            // 计算应该设置到的滚动条位置
                            int targetScrollPosition = Math.max(0, (oldSize - 8) * cellHeight);

                            // 设置滚动条位置
                            verticalScrollBar.setValue(targetScrollPosition);
                        });
                    }
                }
            }
        });

        // The 8-pixel empty border on every side is the 16 pixels added to the height in
        // adjustJbPopSize.
        this.contentPanel = new JPanel(new BorderLayout());
        this.contentPanel.setOpaque(false);
        contentPanel.add(this.suggestPromptScrollPane ,BorderLayout.CENTER);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(8,8,8,8));
        promptItemList.setBackground(ColorUtil.getListBackground());
        promptItemList.getEmptyText().setText("");

    }

    /**
     * 将旧的项目放到新的项目列表之前
     * @param old
     * @param delta
     * @return
     */
    private List<SuggestPrompt> mergeSuggestPrompts(ListModel<SuggestPrompt> old, List<SuggestPrompt> delta) {
        List<SuggestPrompt> result = new ArrayList<>();
        for (int i = 0; i < old.getSize(); i++) {
            result.add(old.getElementAt(i));
        }
        result.addAll(delta);
        return result;
    }

    /**
     * Rebuilds the containers and creates the popup, with the flag set for context-panel triggers.
     */
    private void initSuggestPromptPopup() {
        initSuggestPromptChooser();
        this.promptSuggestPopup = new SuggestPromptAbstractPopup(contentPanel, project, "contextPanel".equals(triggerComponent));

        // Clearing the field on close makes adjustJbPopSize and the focus calls treat the next
        // popup as having no search row until addSearchPanel sets one again.
        this.promptSuggestPopup.addListener(new JBPopupListener() {
            @Override
            public void onClosed(@NotNull LightweightWindowEvent event) {
                // set null when popup closes
                searchTextArea = null;
            }
        });
    }

    /**
     * Handles the choice of an item. The header row goes back to level one, a drillable item opens
     * level two, and any other item is copied into a SelectedSuggestResult, the choose time is
     * recorded, and the result is passed to the callback. Items without text are ignored.
     */
    private void handleChosenSuggest(SuggestPrompt suggestPrompt) {
        if (suggestPrompt == null || suggestPrompt.getText() == null) {
            return;
        }

        if (TOP_BAR_ITEM_ID.equals(suggestPrompt.getId())) {
            // The query is reset to null so the level-one list appears unfiltered.
            doDisplaySuggestPrompts(null, this.originPromptType, location, 1);
            return;
        }
        // drill down
        if (suggestPrompt.getDrillDownEnable()) {
            // The drill-down type is the item text without its first character. Unsupported types
            // return without any change, so the popup stays as it is.
            if(SuggestPromptUtil.isSupportDrillDown(project, suggestPrompt.getText().substring(1))){
                doDisplaySuggestPrompts(null, suggestPrompt.getText().substring(1), location, 2);
            }
            return;
        }

        SelectedSuggestResult selectedSuggestResult = new SelectedSuggestResult();
        selectedSuggestResult.setQueryRange(queryRange);
        selectedSuggestResult.setTriggerComponent(this.triggerComponent);
        // Input-sourced popups close before the image chooser or callback runs. They stay closed
        // even when an image choice is then refused or aborted below.
        if (SuggestPromptPopupPanelSourceEnum.INPUT == source) {
            promptSuggestPopup.cancel();
        }
        if(ChatContextTypeEnum.IMAGE.getType().equals(suggestPrompt.getText().substring(1))){
            // A disabled image item, which means five or more image tags are already attached,
            // does nothing; a cancelled chooser also ends the choice with no callback.
            if(!BooleanUtils.isTrue(suggestPrompt.isEnabled())) return;
            this.chatInputContext.getInputMainPanel().getTags();
            SuggestPrompt imageSuggestPrompt = uploadImage();
            if(imageSuggestPrompt == null) return;
            // Linking the image prompt to the list's image item keeps its origin available to
            // whoever receives the result.
            imageSuggestPrompt.setContextProvider(suggestPrompt);
            selectedSuggestResult.setSuggestPrompt(imageSuggestPrompt);
        } else if(ChatContextTypeEnum.TEAM_DOCS.getType().equals(suggestPrompt.getText().substring(1))){
            // A disabled team-docs item opens the team docs page in the browser instead of adding
            // context.
            if(!BooleanUtils.isTrue(suggestPrompt.isEnabled())) {
                BrowserUtil.browse(QoderUrls.TEAM_DOCS_URL.getRealUrl());
                return;
            }
            // SerializationUtils.clone makes a deep copy, so the receiver gets its own object
            // rather than the item held by the list model.
            selectedSuggestResult.setSuggestPrompt(SerializationUtils.clone(suggestPrompt));

        } else{
            try {
                selectedSuggestResult.setSuggestPrompt(SerializationUtils.clone(suggestPrompt));
            } catch (Exception ignore) {
                // When serialization throws, the prompt's own clone method is used instead.
                selectedSuggestResult.setSuggestPrompt(suggestPrompt.clone());
            }
        }
        this.lastChoozeTime.getAndSet(System.currentTimeMillis());
        this.chooseSuggestPromptCallback.consume(selectedSuggestResult);
    }

    /**
     * Returns 0 until a choice is made after the latest displaySuggestPrompts call.
     */
    public long getLastChooseTime() {
        return this.lastChoozeTime.get();
    }


    /**
     * Shows a non-focusable preview popup with the path tree of the given file. It returns null
     * for an empty path or a path that the local file system cannot find. The popup sits left of
     * the point by the tree width plus 16 pixels, unless the point is less than 100 pixels from
     * the window's left edge. Example: point x 1000, window x 0 and tree width 300 give 684; point
     * x 60 gives 60 plus the list popup width.
     */
    public static JBPopup displayFilePathTree(Project project, Component windowForComponent, Dimension windowSize, String filePath, Component fileItem, Point popupPoint) {
        if (filePath == null || filePath.isEmpty()) {
            return null;
        }
        VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByPath(filePath);
        if (virtualFile == null) {
            return null;
        }
        FilePathTreeNode treeNode = new FilePathTreeNode(virtualFile, project);
        // The model is built from the root and depth that FilePathTreeNode computed for the file.
        TreeModel treeModel = new TreeModel(treeNode.getRoot(), treeNode.getLevel(), treeNode.getLevel());
        JTree tree = new JTree(treeModel);

        BasicTreeUI basicTreeUI = getFIleTreeUI();
        tree.setUI(basicTreeUI);

        tree.setCellRenderer(new FilePathTreeCellRender(project));
        TreeUtil.expandAll(tree);

        JPanel treePanel = new JPanel(new BorderLayout());
        treePanel.setBorder(JBUI.Borders.empty(8,6,8,8));
        treePanel.add(tree, BorderLayout.CENTER);
        JBPopup newPopup = JBPopupFactory.getInstance()
                .createComponentPopupBuilder(treePanel, null)
                .setFocusable(false)
                .setRequestFocus(false)
                .setResizable(false)
                .setCancelOnClickOutside(true)
                .setCancelOnWindowDeactivation(true)
                .createPopup();
        Window window = SwingUtilities.windowForComponent(windowForComponent);
        int x = popupPoint.x - treePanel.getPreferredSize().width - 16;
        if (popupPoint.x - window.getLocation().x < 100) {
            x = popupPoint.x + windowSize.width;
        }

        Point displayPoint = new Point(x, popupPoint.y);
        // Showing runs inside ReadAction.run, which holds the platform read lock while the popup
        // is shown.
        ReadAction.run(() ->
                newPopup.showInScreenCoordinates(fileItem, displayPoint));
        return newPopup;
    }

    @NotNull
    private static BasicTreeUI getFIleTreeUI() {
        BasicTreeUI basicTreeUI = new BasicTreeUI() {
            private boolean onlyOneNode() {
                return this.tree.getModel().getChildCount(this.tree.getModel()
                        .getRoot()) == 0;
            }

            @Override
            protected boolean shouldPaintExpandControl(TreePath path, int row,
                                                       boolean isExpanded,
                                                       boolean hasBeenExpanded,
                                                       boolean isLeaf) {
                return !onlyOneNode() && !isLeaf;
            }

            @Override
            protected void paintExpandControl(Graphics g, Rectangle clipBounds,
                                              Insets insets, Rectangle bounds,
                                              TreePath path, int row,
                                              boolean isExpanded,
                                              boolean hasBeenExpanded,
                                              boolean isLeaf) {
                if (onlyOneNode()) {
                    return;
                }
                if (!isLeaf) {
                    super.paintExpandControl(g, clipBounds, insets, bounds,
                            path, row, isExpanded, hasBeenExpanded, isLeaf);
                }
            }

            @Override
            protected int getRowX(int row, int depth) {
                return onlyOneNode() ? 0 : super.getRowX(row, depth);
            }

            @Override
            protected void paintHorizontalLine(Graphics g, JComponent c, int y,
                                               int left, int right) {
                if (onlyOneNode()) {
                    // 跳过绘制
                } else {
                    super.paintHorizontalLine(g, c, y, left, right); // 其它情况调用父类方法
                }
            }

            @Override
            protected void paintVerticalLine(Graphics g, JComponent c, int x,
                                             int top, int bottom) {
                if (onlyOneNode()) {
                    // 只有根节点时，不绘制竖线
                } else {
                    super.paintVerticalLine(g, c, x, top, bottom); // 其它情况调用父类方法
                }
            }
        };
        return basicTreeUI;
    }


    /**
     * Returns the selected item without running the choice path. As a side effect it opens the
     * team docs page when the selected team-docs item is disabled, and still returns that item. It
     * returns null when the popup is not usable or nothing is selected.
     */
    public SuggestPrompt chooseSuggestPromptSelection() {
        if (!PopUtil.isPopUsable(promptSuggestPopup)) {
            return null;
        }
        if (promptItemList == null || promptItemList.getSelectedValue() == null) {
            return null;
        }
        SuggestPrompt suggestPrompt = this.promptItemList.getSelectedValue();
        if(!suggestPrompt.isEnabled() && suggestPrompt.getText().substring(1).equals(ChatContextTypeEnum.TEAM_DOCS.getType())){
            BrowserUtil.browse(QoderUrls.TEAM_DOCS_URL.getRealUrl());
        }
        return suggestPrompt;

    }


    /**
     * True only while the popup can still be used and the list has been built.
     */
    public boolean isShowPopup(){
        return PopUtil.isPopUsable(promptSuggestPopup) && promptItemList != null;
    }

    public JBList<SuggestPrompt> getListComponent(){
        return promptItemList;
    }

    public void moveDownPromptItemList(int modifiers){
        if (PopUtil.isPopUsable(promptSuggestPopup)) {
            ScrollingUtil.moveDown(promptItemList, modifiers);
        }
    }


    /**
     * Checks that the popup is usable, then delegates to handleMoveUpEvent, which does no check of
     * its own.
     */
    public void moveUpPromptItemList(int modifiers){
        if (PopUtil.isPopUsable(promptSuggestPopup)) {
           handleMoveUpEvent(modifiers);
        }
    }

    public void movePageDownPromptItemList(){
        if (PopUtil.isPopUsable(promptSuggestPopup)) {
            ScrollingUtil.movePageDown(promptItemList);
        }
    }


    public void movePageUpPromptItemList(){
        if (PopUtil.isPopUsable(promptSuggestPopup)) {
            ScrollingUtil.movePageUp(promptItemList);
        }
    }
    /**
     * Public and unguarded, so calling it moves the list selection even when the popup is closed.
     */
    public void handleMoveUpEvent(int modifiers) {
        ScrollingUtil.moveUp(promptItemList, modifiers);
    }

    /**
     * Lets outside callers feed an item through the same path as a click or Enter in the search
     * field.
     */
    public void triggerChooseSuggestPrompt(SuggestPrompt suggestPrompt) {
        handleChosenSuggest(suggestPrompt);
    }

    /**
     * Cancelling fires the onClosed listener registered in initSuggestPromptPopup, which clears
     * searchTextArea.
     */
    public void cancelPromptSuggestPopup() {
        if(promptSuggestPopup != null){
            promptSuggestPopup.cancel();
        }
    }

    /**
     * Re-anchors the popup at a new point, using the same above-or-below rule as getNewPoint.
     * Unlike the refresh path in suggestPrompts it always moves the popup. It expects
     * promptSuggestPopup to exist and resets the scroll and selection to the first row.
     */
    public void updatePromptSuggestPopupPosition(Point location) {
        this.location = location;
        int currentHeight = (int) promptSuggestPopup.getContent().getPreferredSize().getHeight();
        Window ideWindow = SwingUtilities.getWindowAncestor(hostComponent);
        Rectangle ideBounds = ideWindow.getBounds();
        Point newPoint = getNewPoint(ideBounds, currentHeight);
        Rectangle targetBounds = new Rectangle(newPoint, promptSuggestPopup.getContent().getPreferredSize());
        ScreenUtil.moveToFit(targetBounds, ideBounds, null);
        promptSuggestPopup.setLocation(targetBounds.getLocation());
        // 调整到顶部，选中首项
        suggestPromptScrollPane.getVerticalScrollBar().setValue(0);
        promptItemList.setSelectedIndex(0);
        if(this.searchTextArea != null){
            this.searchTextArea.requestFocus();
        }
    }
}
