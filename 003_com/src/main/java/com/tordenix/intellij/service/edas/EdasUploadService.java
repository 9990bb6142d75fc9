/*
 * Contract for uploading an application file and cancelling an upload in progress.
 */
package com.tordenix.intellij.service.edas;

import java.io.File;

public interface EdasUploadService {

    String upload(String regionId, String appId, File file) throws Exception;
    void stop();
}
