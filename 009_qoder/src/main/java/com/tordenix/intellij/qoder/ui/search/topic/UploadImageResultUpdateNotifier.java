/*
 * Declares a message bus topic with no arguments. Because updateImageUploadResult carries no
 * result data, subscribers must read the upload result from elsewhere.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

public interface UploadImageResultUpdateNotifier {
    Topic<UploadImageResultUpdateNotifier> UPLOAD_IMAGE_RESULT_UPDATE_NOTIFIER_TOPIC =
            Topic.create("Upload Image Update Notifier", UploadImageResultUpdateNotifier.class);
    void updateImageUploadResult();
}
