/*
 * Fetches codebase-based file recommendations from the language service and shows them as dimmed
 * tag buttons without a close label inside a chat context tags panel. showRecommendation schedules
 * doShowRecommendation through a debouncer. doShowRecommendation builds request params from the
 * session and the panel's current file tags, then turns each returned meta into a selected-code
 * tag or a whole-file tag. Clicking a recommended tag promotes it to a regular tag and schedules a
 * refresh on the same debouncer, which clears the recommended tags and fetches new ones.
 */
package com.tordenix.intellij.cosy.ui.search.generate.input;

import com.tordenix.intellij.qoder.chat.context.FileChatContextRefProvider;
import com.tordenix.intellij.qoder.chat.enums.codebase.RecommendationType;
import com.tordenix.intellij.qoder.chat.model.ChatContext;
import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.LanguageWebSocketService;
import com.tordenix.intellij.cosy.core.lsp.model.model.CodebaseRecommendationMeta;
import com.tordenix.intellij.qoder.core.lsp.model.params.CodebaseFileInfo;
import com.tordenix.intellij.cosy.core.lsp.model.params.CodebaseRecommendationParams;
import com.tordenix.intellij.cosy.core.lsp.model.params.CodebaseRecommendationResult;
import com.tordenix.intellij.qoder.search.asyn.Debouncer;
import com.tordenix.intellij.cosy.ui.search.component.chat.ChatContextTagButton;
import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.cosy.ui.search.generate.AskInputPanel;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.qoder.util.ChatSessionUtil;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.tordenix.intellij.qoder.util.IconUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.tordenix.intellij.qoder.util.TagUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.JLabel;

import org.apache.commons.collections4.CollectionUtils;
import com.tordenix.intellij.qoder.ui.search.generate.input.ChatContextTagsPanel;

public class CodebaseRecommendationHandler {
    private static final Logger log = Logger.getInstance(CodebaseRecommendationHandler.class);
    /**
     * Shared by showRecommendation and the click handler, so both kinds of scheduled refresh go
     * through one Debouncer instance.
     */
    private final Debouncer debouncer = new Debouncer();

    public void showRecommendation(ChatContextTagsPanel panel, long delay, TimeUnit unit) {
        // A panel that is not on screen gets no request scheduled at all.
        if (!panel.isShowing()) {
            return;
        }
        debouncer.debounce(() -> {
            doShowRecommendation(panel);
        }, delay, unit);
    }

    /**
     * Public and unscheduled, so callers can run it directly; it calls the language service
     * synchronously with 3000 as the timeout argument, and it only adds tags without removing
     * earlier recommended ones.
     */
    public void doShowRecommendation(ChatContextTagsPanel panel) {
        String sessionType = panel.getChatInputContext().getSessionType();

        LanguageWebSocketService languageService = Cosy.INSTANCE.getLanguageService(panel.getProject());
        // When the project has no language service, this logs a warning and shows nothing.
        if (null == languageService) {
            log.warn("getLanguageService failed!");
            return;
        }
        CodebaseRecommendationResult recommendationMetas = languageService.getCodebaseRecommendation(buildParams(panel.getChatInputContext().getBaseChatPanel().getInitInput().getChatContext(),
                panel.getTags(), sessionType), 3000l);

        // A null result or an empty meta list leaves the panel untouched, with no revalidate or
        // repaint.
        if (null != recommendationMetas && CollectionUtils.isNotEmpty(recommendationMetas.getMetas())) {
            for (CodebaseRecommendationMeta meta : recommendationMetas.getMetas()) {
                VirtualFile file = LocalFileSystem.getInstance().findFileByPath(meta.getFilePath());
                // Paths the local file system cannot resolve are skipped, so fewer tags may be
                // added than metas returned.
                if (null == file) {
                    log.warn("file not existed! path: " + meta.getFilePath());
                    continue;
                }
                String fileName = FileUtil.getFileName(meta.getFilePath());
                SuggestPrompt suggestPrompt = FileChatContextRefProvider.getSuggestPrompt(file, InputConstants.SCOPE_SUGGEST_PROMPT_MAP.get(ChatContextTypeEnum.FILE.getType()));
                ChatContextTag chatContextTag;
                // Both start and end line must be nonzero for a range tag. For example, start 10
                // and end 25 give a selected-code tag whose id combines the file prompt id with 10
                // and 25. Start 0 or end 0 falls back to a whole-file tag.
                if (0 != meta.getStartLine() && 0 != meta.getEndLine()) {
                    chatContextTag = ChatContextTag.builder()
                            .id(TagUtil.getSelectCodeTagId(suggestPrompt.getId(), meta.getStartLine(), meta.getEndLine()))
                            .type(ChatContextTypeEnum.SELECTED_CODE.getType())
                            .text(fileName)
                            .statLine(meta.getStartLine())
                            .endLine(meta.getEndLine())
                            .payload(suggestPrompt.getId())
                            .contextProvider(suggestPrompt.getContextProvider())
                            .componentType(suggestPrompt.getComponentType())
                            .extra(ChatContextTag.buildExtraOfChatContextTag(meta.getStartLine(), meta.getEndLine(), suggestPrompt.getId(), fileName, meta.getFileContent()))
                            .sourceType(suggestPrompt.getSourceType())
                            .recommended(true)
                            .build();
                } else {
                    // The whole-file tag reuses the suggest prompt's id, text and extra unchanged.
                    chatContextTag = ChatContextTag.builder().id(suggestPrompt.getId())
                            .type(ChatContextTypeEnum.FILE.getType())
                            .text(suggestPrompt.getText())
                            .payload(suggestPrompt.getId())
                            .contextProvider(suggestPrompt.getContextProvider())
                            .componentType(suggestPrompt.getComponentType())
                            .extra(suggestPrompt.getExtra())
                            .sourceType(suggestPrompt.getSourceType())
                            .recommended(true)
                            .build();
                }
                // Tags are added in the order the service returned them.
                panel.add(buildTag(panel, chatContextTag));
            }
            // Revalidating and repainting after adding components lets the layout and display pick
            // up the new buttons.
            panel.revalidate();
            panel.repaint();
        }
    }

    /**
     * Styles the button as a recommendation: it draws a rectangle, hides the close label, gives
     * every child the editor background, uses the auxiliary foreground, and shows the icon at 0.3
     * alpha.
     */
    private ChatContextTagButton buildTag(ChatContextTagsPanel panel, ChatContextTag tag) {
        ChatContextTagButton tagButton = panel.buildTagButton(tag, false, false);
        tagButton.setNeedDrawRect(true);
        tagButton.getCloseLabel().setVisible(false);
        SwingUtil.foreachChildComponent(tagButton, (component) -> {
            component.setBackground(ColorUtil.getEditorBackgroundColor());
        });
        JLabel label = tagButton.getLabel();
        label.setOpaque(false);
        label.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        label.setIcon(IconUtil.createTransparentIcon(label.getIcon(), 0.3f));
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The flag is cleared before re-adding so the tag goes back in as a chosen tag
                // rather than a recommendation.
                tag.setRecommended(false);
                panel.remove(tagButton);
                // The insert index is one past the count returned by getRecommendedTags(-1). For
                // example, 2 such tags place this tag at index 3.
                int index = panel.getRecommendedTags(-1).size() + 1;
                panel.doAddOrUpdateTag(index, tag, AskInputPanel.compareContextTag(false, false));
                // Three seconds after the click, the recommended tags are removed and a new
                // request runs, now including the promoted tag among the panel's tags.
                debouncer.debounce(() -> {
                    panel.removeRecommendedTags();
                    doShowRecommendation(panel);
                }, 3, TimeUnit.SECONDS);
            }
        });

        return tagButton;
    }


    /**
     * recommendType is always FILE_RECOMMEND_FILE. The request id comes from the session type, and
     * the session id comes from the initial chat context.
     */
    private CodebaseRecommendationParams buildParams(ChatContext chatContext, List<ChatContextTag> tags, String sessionType) {
        return CodebaseRecommendationParams.builder()
                .requestId(ChatSessionUtil.getRequestId(sessionType))
                .sessionId(chatContext.getSessionId())
                .recommendType(RecommendationType.FILE_RECOMMEND_FILE.getType())
                .extra(constructExtra(tags))
                .build();
    }


    /**
     * Only tags whose type counts as a file pass the filter. Each becomes a CodebaseFileInfo
     * holding the path recovered from the tag id with the tag's start and end lines, plus those
     * lines. With no file tags, "fileInfos" maps to an empty list instead of being absent.
     */
    private Map<String, Object> constructExtra(List<ChatContextTag> tags) {
        // The anonymous subclass fills the map in its instance initializer, which is why it
        // declares a serialVersionUID.
        return new HashMap<String, Object>() {
            private static final long serialVersionUID = -6215243614640400282L;

            {
                put("fileInfos", tags.stream().filter(e -> FileChatContextRefProvider.typeOfFile(e.getType()))
                        .map(e -> new CodebaseFileInfo(TagUtil.getFilePathFromTagId(e.getId(), e.getStatLine(), e.getEndLine()), e.getStatLine(), e.getEndLine()))
                        .collect(Collectors.toList()));

            }
        };
    }
}
