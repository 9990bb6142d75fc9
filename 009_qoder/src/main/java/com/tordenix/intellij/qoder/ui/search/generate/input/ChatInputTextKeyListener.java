/*
 * Handles key events in the chat input box. Up and Down step through recent queries, and other key
 * releases decide whether to show the prompt suggestion popup. On the first arrow press after
 * editing, the current elements and context tags are saved as a start snapshot in a map on the
 * shared ChatInputContext. Stepping past either end of the history restores that snapshot. The
 * history index is kept on the same context. A key release that leaves text in the box sets the
 * editing flag and clears the start map, so the next arrow press saves a fresh snapshot.
 */
package com.tordenix.intellij.qoder.ui.search.generate.input;

import com.tordenix.intellij.cosy.ui.search.generate.input.ChatInputTextArea;
import com.tordenix.intellij.qoder.common.ChatRecentQuery;
import com.tordenix.intellij.qoder.constants.ShortcutConstants;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.qoder.ui.search.component.textpane.ContinuousText;
import com.tordenix.intellij.qoder.ui.search.enums.SuggestPromptPopupPanelSourceEnum;
import com.tordenix.intellij.qoder.ui.search.generate.QueryRange;
import com.tordenix.intellij.cosy.ui.search.generate.SuggestPromptPopupPanel;
import com.tordenix.intellij.qoder.ui.search.model.ChatInputElement;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.qoder.util.RecentQueryUtil;
import com.intellij.openapi.diagnostic.Logger;

import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class ChatInputTextKeyListener extends KeyAdapter {

    private static final Logger LOGGER = Logger.getInstance(ChatInputTextKeyListener.class);

    ChatInputTextArea textArea;

    ChatInputContext inputContext;

    ChatContextTagsPanel contextTagsPanel;

    /**
     * Resolves the context and tags panel once from the text area, so the text area must already
     * have its input context and main panel wired up when this listener is built.
     */
    public ChatInputTextKeyListener(ChatInputTextArea textArea) {
        this.textArea = textArea;
        this.inputContext = textArea.getChatInputContext();
        this.contextTagsPanel = inputContext.getInputMainPanel().getInputTagsPanel();
    }

    /**
     * On release the typed character is already in the document, so the caret-based lookup sees
     * it.
     */
    @Override
    public void keyReleased(KeyEvent e) {
        popupSuggestPrompt(e);
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Only the arrow keys navigate history; any other key returns without consuming the event.
        if (e.getKeyCode() != KeyEvent.VK_UP && e.getKeyCode() != KeyEvent.VK_DOWN) {
            return;
        }

        // Without persisted settings or a recent-query list there is nothing to browse, so the key
        // falls through to normal caret movement.
        if (CosyPersistentSetting.getInstance().getState() == null ||
                CosyPersistentSetting.getInstance().getState().getRecentQueries() == null) {
            LOGGER.info("Recent queries not exists.");
            return;
        }

        SuggestPromptPopupPanel suggestPromptPopupPanel = inputContext.getInputMainPanel().getChatInputSuggester()
                .getSuggestPromptPopupPanel();

        // While the suggestion popup is open the arrows are left to it, and history navigation is
        // skipped.
        if (suggestPromptPopupPanel.isShowPopup()) {
            return;
        }

        // The key is built with a null second argument, so one start snapshot and one index are
        // kept per key derived from the project.
        String recentQueryKey = RecentQueryUtil.constructRecentQueryKey(inputContext.getProject(), null);
        ChatRecentQuery startQuery = inputContext.getRecentQueryStartMap().get(recentQueryKey);
        ChatRecentQuery query;
        // The first arrow press saves the current input as the baseline; later presses reuse it,
        // so history is always queried against the same elements and that input can be restored at
        // either end.
        if (startQuery == null) {
            query = new ChatRecentQuery(textArea.getElements(), contextTagsPanel.getTags());
            inputContext.getRecentQueryStartMap().put(recentQueryKey, query);
        } else {
            query = startQuery;
        }

        // While editing, browsing is allowed only when isAllowSelectRecentQuery accepts the
        // snapshot's elements.
        if (inputContext.isEditing() && !isAllowSelectRecentQuery(query.getChatInputElements())) {
            return;
        }

        List<ChatRecentQuery> recentQueries = RecentQueryUtil.queryRecentComplexQueries(
                inputContext.getProject(), query.getChatInputElements());
        if (recentQueries == null || recentQueries.isEmpty()) {
            return;
        }

        // Index -1 and size act as sentinels meaning the snapshot is shown; stored values outside
        // that range are clamped to them.
        Integer recentQueryIndex = inputContext.getRecentQueryIndexMap().get(recentQueryKey);
        if (recentQueryIndex == null || recentQueryIndex < 0) {
            recentQueryIndex = -1;
        } else if (recentQueryIndex >= recentQueries.size()) {
            recentQueryIndex = recentQueries.size();
        }

        // Example with 3 entries: from -1 or 3, Up goes to 2, then 1, 0, and one more Up gives -1;
        // Down from -1 goes to 0, then 1, 2, 3, and stays at 3.
        if (e.getKeyCode() == KeyEvent.VK_UP) {
            if (recentQueryIndex < 0 || recentQueryIndex >= recentQueries.size()) {
                recentQueryIndex = recentQueries.size() - 1;
            } else {
                recentQueryIndex--;
            }
        } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            if (recentQueryIndex < 0) {
                recentQueryIndex = 0;
            } else {
                recentQueryIndex++;
            }
        }

        // Clamp again so the stored index always stays within -1..size.
        if (recentQueryIndex < 0) {
            recentQueryIndex = -1;
        } else if (recentQueryIndex >= recentQueries.size()) {
            recentQueryIndex = recentQueries.size();
        }
        inputContext.getRecentQueryIndexMap().put(recentQueryKey, recentQueryIndex);
        // At either sentinel the snapshot is restored; the event is consumed so the caret does not
        // also move, and the editing flag is left as it was.
        if (recentQueryIndex < 0 || recentQueryIndex >= recentQueries.size()) {
            textArea.recoverElements(query.getChatInputElements());
            contextTagsPanel.recoverContextTags(query.getContextTags());
            e.consume();
            return;
        }

        // Clearing the editing flag means the next arrow press skips the isAllowSelectRecentQuery
        // check unless a later key release sets the flag again.
        ChatRecentQuery recentQuery = recentQueries.get(recentQueryIndex);
        textArea.recoverElements(recentQuery.getChatInputElements());
        contextTagsPanel.recoverContextTags(recentQuery.getContextTags());
        e.consume();
        inputContext.setEditing(false);
    }

    /**
     * True for null or for any size other than one; a single element passes only if it has a
     * non-null tag of type task or agent, so a lone untagged element blocks browsing while
     * editing.
     */
    private boolean isAllowSelectRecentQuery(List<ChatInputElement> elements) {
        if (elements == null || elements.size() != 1) {
            return true;
        }
        ChatInputElement firstElement = elements.get(0);
        ChatAskTag firstTag = firstElement.getTag();
        return Objects.nonNull(firstTag) && ("task".equals(firstTag.getType()) || "agent".equals(firstTag.getType()));
    }

    /**
     * Finds the run of text ending at the caret and checks it for a trigger character; any
     * exception in the lookup or popup call is logged and swallowed, so the editing-state update
     * at the end still runs.
     */
    private void popupSuggestPrompt(KeyEvent e) {
        int keyCode = e.getKeyCode();
        if (ShortcutConstants.UP_DOWN_RELATED_KEYCODES.contains(keyCode)) {
            return;
        }
        if (KeyEvent.VK_ESCAPE == e.getKeyCode()) {
            return;
        }
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            return;
        }
        textArea.getStyledDocument();
        int caretPos = textArea.getCaretPosition();
        int queryPos = caretPos;
        try {
            SuggestPromptPopupPanel suggestPromptPopupPanel = inputContext.getInputMainPanel()
                    .getChatInputSuggester().getSuggestPromptPopupPanel();
            ContinuousText continuousText = textArea.getContinuousTextUntilCaret(queryPos);
            // Blank or missing text before the caret closes any open suggestion popup.
            if (continuousText == null || StringUtils.isBlank(continuousText.getText())) {
                suggestPromptPopupPanel.cancelPromptSuggestPopup();
            } else {
                int start = continuousText.getStartOffset();
                String text = continuousText.getText();
                String queryType = null;
                String query = null;
                int queryStart = start;
                // '#' and '/' trigger only when the run starts at document offset 0; '#' asks for
                // agents and '/' passes a null type.
                if (text.startsWith("#") && start == 0) {
                    queryType = "agent";
                    query = text.substring(1);
                } else if (text.startsWith("/") && start == 0) {
                    queryType = null;
                    query = text.substring(1);
                } else {
                    // Elsewhere the last '@' in the run starts a context query; e.g. run "see @Fo"
                    // starting at offset 10 gives query "Fo" and queryStart 14, the '@' position.
                    int scopeFlagIdx = text.lastIndexOf('@');
                    if (scopeFlagIdx >= 0) {
                        queryType = "context";
                        query = text.substring(scopeFlagIdx + 1);
                        queryStart = start + scopeFlagIdx;
                    }
                }
                if (query != null) {
                    // The popup is anchored at the input panel's top-left screen point, and the
                    // QueryRange spans from the trigger position to the caret.
                    int displayY = (int) inputContext.getInputMainPanel().getInputPanel().getLocationOnScreen().getY();
                    int displayX = (int) inputContext.getInputMainPanel().getInputPanel().getLocationOnScreen().getX();
                    LOGGER.debug("keyListener textarea query is " + query);
                    suggestPromptPopupPanel.displaySuggestPrompts(query, queryType,
                            new Point(displayX, displayY), "inputPanel", new QueryRange(queryStart, caretPos),
                            SuggestPromptPopupPanelSourceEnum.INPUT);
                } else {
                    suggestPromptPopupPanel.cancelPromptSuggestPopup();
                }
            }
        } catch (Exception ex) {
            LOGGER.warn("build input elements error " + ex.getMessage(), ex);
        }
        // This runs after the try block, even when suggestion handling threw.
        if (!textArea.getText().isEmpty()) {
            //有输入时视为编辑中，并重置最近查询的起点
            inputContext.setEditing(true);
            inputContext.getRecentQueryStartMap().clear();
        } else {
            //清空后退出编辑状态
            inputContext.setEditing(false);
        }

    }
}
