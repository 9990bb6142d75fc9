/*
 * Handles key events in the chat input area: arrow keys step through recent queries, and other
 * released keys decide whether the suggestion popup should open. keyPressed with Up or Down
 * snapshots the current input as a draft in the context's start map, keyed per project. It then
 * moves an index kept in the context's index map and swaps the recalled elements and context tags
 * into the text area and tags panel. keyReleased scans the text before the caret for a "#", "/" or
 * "@" trigger and opens or cancels the popup. It then updates the shared editing flag, which gates
 * the next recall, and clears the draft snapshot.
 */
package com.tordenix.intellij.cosy.ui.search.generate.input;

import com.tordenix.intellij.cosy.common.ChatRecentQuery;
import com.tordenix.intellij.cosy.constants.ShortcutConstants;
import com.tordenix.intellij.cosy.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.cosy.ui.search.component.textpane.ContinuousText;
import com.tordenix.intellij.cosy.ui.search.enums.SuggestPromptPopupPanelSourceEnum;
import com.tordenix.intellij.cosy.ui.search.generate.QueryRange;
import com.tordenix.intellij.cosy.ui.search.generate.SuggestPromptPopupPanel;
import com.tordenix.intellij.cosy.ui.search.model.ChatInputElement;
import com.tordenix.intellij.cosy.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.cosy.util.RecentQueryUtil;
import com.intellij.openapi.diagnostic.Logger;

import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ChatInputTextKeyListener extends KeyAdapter {
    private static final Logger LOGGER = Logger.getInstance(ChatInputTextKeyListener.class);
    /**
     * Shared with the context and tags panel taken from it in the constructor, so the listener
     * must be built after the text area has its input context and main panel.
     */
    ChatInputTextArea textArea;
    ChatInputContext inputContext;
    ChatContextTagsPanel contextTagsPanel;

    public ChatInputTextKeyListener(ChatInputTextArea textArea) {
        this.textArea = textArea;
        inputContext = textArea.getChatInputContext();
        contextTagsPanel = inputContext.getInputMainPanel().getInputTagsPanel();
    }

    @Override
    public void keyReleased(KeyEvent e) {
        popupSuggestPrompt(e);
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Up/down cycles through recent queries
        if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) {
            // Recall needs the persisted settings state and its recent-query list; without either
            // the key is left unconsumed and the caret moves normally.
            if (CosyPersistentSetting.getInstance().getState() == null
                    || CosyPersistentSetting.getInstance().getState().getRecentQueries() == null) {
                LOGGER.info("Recent queries not exists.");
                return;
            }

            SuggestPromptPopupPanel suggestPromptPopupPanel = inputContext.getInputMainPanel().getChatInputSuggester().getSuggestPromptPopupPanel();
            // While the suggestion popup is showing, arrow keys belong to the popup, so the recall
            // logic steps aside.
            if (suggestPromptPopupPanel.isShowPopup()) {
                return;
            }

            String recentQueryKey = RecentQueryUtil.constructRecentQueryKey(inputContext.getProject(), null);
            ChatRecentQuery startQuery = inputContext.getRecentQueryStartMap().get(recentQueryKey);
            ChatRecentQuery query;
            // The first arrow press after typing saves the current input as the draft; later
            // presses reuse it, so the draft can be restored when stepping past either end of the
            // list.
            if (startQuery == null) {
                query = new ChatRecentQuery(textArea.getElements(), contextTagsPanel.getTags());
                inputContext.getRecentQueryStartMap().put(recentQueryKey, query);
            } else {
                query = startQuery;
            }
            // While the user is editing, recall is allowed only if the draft is not exactly one
            // element, or is a single "task" or "agent" tag element; a draft of one plain text
            // element blocks it.
            if (inputContext.isEditing() && !isAllowSelectRecentQuery(query.getChatInputElements())) {
                return;
            }
            List<ChatRecentQuery> recentQueries = RecentQueryUtil.queryRecentComplexQueries(inputContext.getProject(), query.getChatInputElements());
            if (recentQueries == null || recentQueries.isEmpty()) {
                return;
            }
            Integer recentQueryIndex = inputContext.getRecentQueryIndexMap().get(recentQueryKey);
            // The stored index is clamped to the range -1 to size, where -1 and size both mean
            // "showing the draft".
            if (recentQueryIndex == null || recentQueryIndex < 0) {
                recentQueryIndex = -1;
            } else if (recentQueryIndex >= recentQueries.size()) {
                recentQueryIndex = recentQueries.size();
            }
            // Trace with 3 queries: from -1, Up gives 2, then 1, then 0, then -1 (draft). Down
            // from -1 gives 0, then 1, then 2, then 3 (draft). Up from 3 jumps back to 2.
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
            if (recentQueryIndex < 0) {
                recentQueryIndex = -1;
            } else if (recentQueryIndex >= recentQueries.size()) {
                recentQueryIndex = recentQueries.size();
            }
            inputContext.getRecentQueryIndexMap().put(recentQueryKey, recentQueryIndex);
            // An out-of-range index restores the saved draft elements and tags, and consumes the
            // event so the caret does not move.
            if (recentQueryIndex < 0 || recentQueryIndex >= recentQueries.size()) {
                textArea.recoverElements(query.getChatInputElements());
                contextTagsPanel.recoverContextTags(query.getContextTags());
                e.consume();
                return;
            }
            ChatRecentQuery recentQuery = recentQueries.get(recentQueryIndex);
            textArea.recoverElements(recentQuery.getChatInputElements());
            contextTagsPanel.recoverContextTags(recentQuery.getContextTags());
            e.consume();
            // Clearing the editing flag lets the next arrow press keep stepping without the
            // single-element check blocking it.
            inputContext.setEditing(false);
        }
    }

    /**
     * Returns true for a null or multi-element list. A single element passes only when its tag is
     * non-null and typed "task" or "agent".
     */
    private boolean isAllowSelectRecentQuery(List<ChatInputElement> elements) {
        if (elements == null || elements.size() != 1) {
            return true;
        }
        ChatInputElement firstElement = elements.get(0);
        ChatAskTag firstTag = firstElement.getTag();
        return firstTag != null && ("task".equals(firstTag.getType()) || "agent".equals(firstTag.getType()));
    }

    private void popupSuggestPrompt(KeyEvent e) {
        int keyCode = e.getKeyCode();
        // Keys in this set return before the editing-flag update at the end, so arrow navigation
        // leaves the draft map intact.
        if (ShortcutConstants.UP_DOWN_RELATED_KEYCODES.contains(keyCode)) {
            return;
        }

        // esc key
        if (KeyEvent.VK_ESCAPE == e.getKeyCode()) {
            return;
        }

        // 回车不在这里处理
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            return;
        }
        textArea.getStyledDocument();
        int caretPos = textArea.getCaretPosition();
        int queryPos = caretPos;
        try {
            SuggestPromptPopupPanel suggestPromptPopupPanel = inputContext.getInputMainPanel().getChatInputSuggester().getSuggestPromptPopupPanel();

            // Only the unbroken run of text ending at the caret is inspected, so triggers before
            // an earlier tag or break are ignored.
            ContinuousText continuousText = textArea.getContinuousTextUntilCaret(queryPos);
            if (continuousText != null && StringUtils.isNotBlank(continuousText.getText())) {
                int start = continuousText.getStartOffset();
                String text = continuousText.getText();
                // A lone "、" is turned into "/", and the whole text area is set to it, so it opens
                // the same slash popup.
                if (text.equals("、")) {
                    text = "/";
                    textArea.setText(text);
                }
                String queryType = null;
                String query = null;
                int queryStart = start;
                // "#" and "/" trigger only when the run starts at document offset 0. "@" can be
                // anywhere; the last one wins. Example: run "see @Foo" at offset 5 gives query
                // "Foo", type "context", queryStart 9.
                if (text.startsWith("#") && start == 0) {
                    queryType = "agent";
                    query = text.substring(1);
                } else if (text.startsWith("/") && start == 0) {
                    queryType = null;
                    query = text.substring(1);
                } else {
                    int scopeFlagIdx = text.lastIndexOf('@');
                    if (scopeFlagIdx >= 0) {
                        queryType = "context";
                        query = text.substring(scopeFlagIdx + 1);
                        queryStart = start + scopeFlagIdx;
                    }
                }
                if (query != null) {
                    // The popup is anchored at the input panel's on-screen position. The
                    // QueryRange spans from the trigger character to the caret, marking the text
                    // to replace.
                    int displayY = (int) inputContext.getInputMainPanel().getInputPanel().getLocationOnScreen().getY();
                    int displayX = (int) inputContext.getInputMainPanel().getInputPanel().getLocationOnScreen().getX();
                    LOGGER.debug("keyListener textarea query is " + query);
                    suggestPromptPopupPanel.displaySuggestPrompts(query, queryType, new Point(displayX, displayY), "inputPanel", new QueryRange(queryStart, caretPos), SuggestPromptPopupPanelSourceEnum.INPUT);
                } else {
                    suggestPromptPopupPanel.cancelPromptSuggestPopup();
                }
            } else {
                suggestPromptPopupPanel.cancelPromptSuggestPopup();
            }
        } catch (Exception ex) {
            LOGGER.warn("build input elements error " + ex.getMessage(), ex);
        }
        // Any non-empty text marks the input as being edited and drops every saved draft. The next
        // arrow press therefore snapshots the new text.
        if (!textArea.getText().isEmpty()) {
            inputContext.setEditing(true);
            inputContext.getRecentQueryStartMap().clear();
        } else {
            inputContext.setEditing(false);
        }
    }
}
