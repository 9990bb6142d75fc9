/*
 * Uploads an image that is attached as a chat context tag, shows the outcome on the tag's button,
 * and opens the image in the editor when clicked. setup marks the tag and button as loading, then
 * runs updateImage off the calling thread. updateImage registers a request id with
 * ImageUploadUtil, asks the project's language service to upload the payload, and waits about ten
 * seconds for the result kept under that id. It releases the id in finally. The failure, exception
 * and success paths all end in updateTagAndImageUI, which clears the loading flag and updates the
 * button on the Swing event thread.
 */
package com.tordenix.intellij.qoder.chat.context;

import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.model.params.UploadImageCallBackResult;
import com.tordenix.intellij.qoder.core.lsp.model.params.UploadImageParams;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.cosy.ui.search.component.chat.ChatContextTagButton;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.tordenix.intellij.qoder.util.ImageUploadUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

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
        super.setup(project, tag, tagComponent);
        // Both the button and the tag's own flag are set before the async work starts, so the tag
        // reads as pending until updateTagAndImageUI resets it.
        tagComponent.setLoading(true);
        tag.getLoading().getAndSet(true);
        // runAsync without an executor uses the default async executor, so the upload and the
        // waiting do not block the caller; button changes are later queued back on the event
        // thread.
        CompletableFuture.runAsync(() -> updateImage(project, tag, tagComponent));
        log.debug("image setup finished");
    }

    void updateImage(Project project, ChatContextTag tag, ChatContextTagButton tagComponent) {
        // A fresh random id for each attempt ties this upload request to the result that
        // ImageUploadUtil collects for it.
        String requestId = UUID.randomUUID().toString();
        try {
            // Registered before the upload is sent so a result for this id has somewhere to land;
            // the finally block removes it whatever the outcome.
            ImageUploadUtil.init(requestId);
            //执行上传图片
            boolean uploadSuccess = doUploadImage(project, tag, tagComponent, requestId);
            if (!uploadSuccess) {
                // A refused or impossible upload stores no URL and marks the tag invalid with the
                // red failure icon.
                updateTagAndImageUI(tag, null, tagComponent, false, QoderIcons.ImageFailRedIcon);
            } else {
                //更新上传结果
                checkAndUpdateImageUploadResult(project, tag, tagComponent, requestId);
            }
        } catch (Exception e) {
            log.warn("uploadImage error", e);
            updateTagAndImageUI(tag, null, tagComponent, false, QoderIcons.ImageFailRedIcon);
        } finally {
            ImageUploadUtil.destroy(requestId);
        }
    }

    /**
     * Returns true only when the payload is a non-blank String, a language service exists, and
     * that service accepts the upload; null, non-String and blank payloads are logged and return
     * false without any call.
     */
    boolean doUploadImage(Project project, ChatContextTag tag, ChatContextTagButton tagComponent,
                          String requestId) {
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
        UploadImageParams params = new UploadImageParams();
        params.setImageUri(imageUrl);
        params.setRequestId(requestId);
        // No upload is attempted when the project has no language service.
        if (Cosy.INSTANCE.getLanguageService(project) != null) {
            return Cosy.INSTANCE.getLanguageService(project).uploadImage(params);
        }
        return false;
    }

    void checkAndUpdateImageUploadResult(Project project, ChatContextTag tag, ChatContextTagButton tagComponent,
                                         String requestId) throws Exception {
        // Each waitImageUpload call blocks up to one second, so elapsed time is checked about once
        // a second; starting at 0 ms, it gives up at the first check past 10000 ms, after roughly
        // eleven waits.
        long maxTime = TimeUnit.SECONDS.toMillis(10);
        long startTime = System.currentTimeMillis();
        while (!ImageUploadUtil.waitImageUpload(requestId, 1, TimeUnit.SECONDS)) {
            if (System.currentTimeMillis() - startTime > maxTime) {
                log.warn("getImageUploadResult timeout");
                break;
            }
        }
        // Read even after a timeout; a missing or unfinished result is left for checkSuccess to
        // reject.
        UploadImageCallBackResult uploadResult = ImageUploadUtil.getImageUploadResult(requestId);
        if (!UploadImageCallBackResult.checkSuccess(uploadResult)) {
            updateTagAndImageUI(tag, null, tagComponent, false, QoderIcons.ImageFailRedIcon);
            return;
        }
        String imageUrl = UploadImageCallBackResult.getImageUrl(uploadResult);
        log.debug("getImageUploadResult imageUrl" + imageUrl);
        // A callback that reports success but carries a blank URL is still treated as a failure.
        if (StringUtils.isNotBlank(imageUrl)) {
            updateTagAndImageUI(tag, imageUrl, tagComponent, true, QoderIcons.ImageGreyIcon);
        } else {
            updateTagAndImageUI(tag, null, tagComponent, false, QoderIcons.ImageFailRedIcon);
        }
    }

    /**
     * Stores the URL under "imgUrl" only when it is non-blank and clears the tag's loading flag on
     * the calling thread, then queues the button changes on the event thread. A null icon leaves
     * the current icon, and validate true leaves the valid state as it was rather than setting it.
     */
    void updateTagAndImageUI(ChatContextTag tag, String imageUrl, ChatContextTagButton tagComponent,
                             boolean validate, Icon icon) {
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

    /**
     * Opens the local file when it exists; otherwise it derives a temp path from the remote URL,
     * downloads the file there unless it is already present, and opens that path.
     */
    @Override
    public void click(Project project, ChatContextTag tag, ChatContextTagButton tagComponent) {
        String filePath = tag.getLocalFilePath();
        if ((StringUtils.isBlank(filePath) || !(new File(filePath).exists())) && StringUtils.isNotBlank(
                tag.getRemoteFileUrl())) {
            String fileUrl = tag.getRemoteFileUrl().substring("image://".length());
            filePath = FileUtil.getTempPath(fileUrl, filePath);
            File file = new File(filePath);
            if (!file.exists()) {
                FileUtil.downloadFile(fileUrl, filePath);
            }
        }
        // Nothing is opened when no path could be determined.
        if (StringUtils.isNotBlank(filePath)) {
            EditorUtil.openEditorFile(project, filePath, null, tagComponent);
        }
    }
}
