/*
 * Handles image tags in chat context. Setup marks the tag as loading and, off the calling thread,
 * asks the language service to upload the image named by the tag's string payload. It then polls
 * ImageUploadUtil for that request's callback result for about ten seconds. On success the
 * returned URL is stored in the tag's extra map and a grey icon is shown. Any rejection, timeout,
 * blank URL or exception clears loading, marks the button invalid and shows a red icon. Clicking
 * opens the image locally, downloading a remote copy to a temporary path when needed.
 */
package com.tordenix.intellij.cosy.chat.context;

import com.tordenix.intellij.cosy.core.Cosy;
import com.tordenix.intellij.cosy.core.lsp.model.params.UploadImageCallBackResult;
import com.tordenix.intellij.cosy.core.lsp.model.params.UploadImageParams;
import com.tordenix.intellij.cosy.ui.search.component.chat.ChatContextTagButton;
import com.tordenix.intellij.cosy.ui.search.model.ChatContextTag;
import com.tordenix.intellij.cosy.util.EditorUtil;
import com.tordenix.intellij.cosy.util.FileUtil;
import com.tordenix.intellij.cosy.util.ImageUploadUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import icons.LingmaIcons;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.internal.StringUtil;

public class ImageChatContextRefProvider extends FileChatContextRefProvider {

    private static final Logger log = Logger.getInstance(ImageChatContextRefProvider.class);

    @Override
    public void setup(Project project, ChatContextTag tag, ChatContextTagButton tagComponent) {
        // The base file setup runs first; the loading flag is then raised on both the button and
        // the tag model, and only updateTagAndImageUI lowers them again.
        super.setup(project, tag, tagComponent);
        tagComponent.setLoading(true);
        tag.getLoading().getAndSet(true);
        // With no executor given, runAsync uses the common ForkJoinPool, so setup returns at once
        // while the upload and up to about eleven seconds of polling run elsewhere.
        CompletableFuture.runAsync(() -> updateImage(project, tag, tagComponent));
        log.debug("image setup finished");
    }

    void updateImage(Project project, ChatContextTag tag, ChatContextTagButton tagComponent) {
        // The random id keys this attempt's slot in ImageUploadUtil: init runs before the upload
        // request, and destroy in finally runs on every path, including a failed upload and an
        // exception.
        String requestId = UUID.randomUUID().toString();
        try {
            ImageUploadUtil.init(requestId);
            // 触发单张截图上传
            boolean uploadSuccess = doUploadImage(project, tag, tagComponent, requestId);
            if (!uploadSuccess) {
                // A false result covers a null, non-string or blank payload, a missing language
                // service, or the service refusing the request.
                updateTagAndImageUI(tag, null, tagComponent, false, LingmaIcons.ImageFailRedIcon);
                return;
            }
            // 检查单张截图上传结果
            checkAndUpdateImageUploadResult(project, tag, tagComponent, requestId);
        } catch (Exception e) {
            log.warn("uploadImage error", e);
            updateTagAndImageUI(tag, null, tagComponent, false, LingmaIcons.ImageFailRedIcon);
        } finally {
            ImageUploadUtil.destroy(requestId);
        }
    }

    /**
     * The result only says the service accepted the request; the upload outcome arrives later
     * through the callback checked in checkAndUpdateImageUploadResult.
     */
    boolean doUploadImage(Project project, ChatContextTag tag, ChatContextTagButton tagComponent, String requestId) {
        if (null == tag.getPayload()) {
            log.warn("tag payload is null");
            return false;
        }
        if (!(tag.getPayload() instanceof String)) {
            log.warn("tag payload is not string");
            return false;
        }
        String imageUrl = (String) tag.getPayload();
        if (StringUtil.isBlank(imageUrl)) {
            log.warn("uploadImage imageUrl is blank");
            return false;
        }
        // 走流程：点击chatInput，插入一个loading状态为true的tag，触发upload接口，通知端上传图片，通过回调判断图片是否上传成功，设置tag的loading状态为false，reload图片
        UploadImageParams params = new UploadImageParams();
        params.setImageUri(imageUrl);
        params.setRequestId(requestId);
        // If no language service exists for the project, this returns false and the caller shows
        // the failure icon.
        if (Cosy.INSTANCE.getLanguageService(project) != null) {
            return Cosy.INSTANCE.getLanguageService(project).uploadImage(params);
        }
        return false;
    }

    void checkAndUpdateImageUploadResult(Project project, ChatContextTag tag, ChatContextTagButton tagComponent,
                                         String requestId) throws Exception {
        // 最多轮询n秒
        long maxTime = TimeUnit.SECONDS.toMillis(10);
        long startTime = System.currentTimeMillis();
        while (true) {
            if (ImageUploadUtil.waitImageUpload(requestId, 1, TimeUnit.SECONDS)) {
                break;
            }
            if (System.currentTimeMillis() - startTime > maxTime) {
                log.warn("getImageUploadResult timeout");
                break;
            }
        }
        // The result is read however the loop ended, so a timed-out request is judged only by what
        // checkSuccess makes of it.
        UploadImageCallBackResult uploadResult = ImageUploadUtil.getImageUploadResult(requestId);
        if (!UploadImageCallBackResult.checkSuccess(uploadResult)) {
            updateTagAndImageUI(tag, null, tagComponent, false, LingmaIcons.ImageFailRedIcon);
            return;
        }
        String imageUrl = UploadImageCallBackResult.getImageUrl(uploadResult);
        log.debug("getImageUploadResult imageUrl" + imageUrl);
        // A successful result with a blank URL still counts as a failure.
        if (StringUtils.isNotBlank(imageUrl)) {
            updateTagAndImageUI(tag, imageUrl, tagComponent, true, LingmaIcons.ImageGreyIcon);
        } else {
            updateTagAndImageUI(tag, null, tagComponent, false, LingmaIcons.ImageFailRedIcon);
        }
    }

    /**
     * The tag model changes on the calling thread, and the Swing button changes on the event
     * dispatch thread. When validate is true the valid flag is left untouched, not set to true. A
     * null icon keeps the current icon.
     */
    void updateTagAndImageUI(ChatContextTag tag, String imageUrl, ChatContextTagButton tagComponent, boolean validate, Icon icon) {
        if (StringUtils.isNotBlank(imageUrl)) {
            tag.getExtra().put("imgUrl", imageUrl);
        }
        tag.getLoading().getAndSet(false);
        SwingUtilities.invokeLater(() -> {
            tagComponent.setLoading(false);
            if (null != icon) {
                tagComponent.setIcon(icon);
            }
            if (!validate) {
                tagComponent.setValid(false);
            }
        });
    }

    @Override
    public void click(Project project, ChatContextTag tag, ChatContextTagButton tagComponent) {
        String filePath = tag.getLocalFilePath();
        // A blank path or a missing local file falls back to the remote URL, when one is present.
        if (StringUtils.isBlank(filePath) || !new File(filePath).exists()) {
            if (StringUtils.isNotBlank(tag.getRemoteFileUrl())) {
                String fileUrl = tag.getRemoteFileUrl().substring("image://".length());
                filePath = FileUtil.getTempPath(fileUrl, filePath);
                File file = new File(filePath);
                if (!file.exists()) {
                    FileUtil.downloadFile(fileUrl, filePath);
                }
            }
        }
        // With no local file and no remote URL, a blank path means nothing opens.
        if (StringUtils.isNotBlank(filePath)) {
            EditorUtil.openEditorFile(project, filePath, null, tagComponent);
        }
    }
}
