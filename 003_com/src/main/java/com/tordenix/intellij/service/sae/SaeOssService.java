/*
 * Uploads a package file to object storage with a signed multipart form POST and returns where it
 * can be fetched. upload asks SaeApiService for an upload signature for the app, region, file name
 * and version. doUpload posts the signature's fields and the file to the signature URL. upload
 * then returns that URL joined with the signature key. While the body is written, each write
 * passes through a counting stream that redraws a 50-cell text progress bar on the run process
 * handler. stop sets a volatile exit flag and closes the HTTP client that doUpload stored, if one
 * exists.
 */
package com.tordenix.intellij.service.sae;

import com.tordenix.intellij.model.sae.SaeUploadSignatureModel;
import com.tordenix.intellij.runner.RunProcessHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class SaeOssService {

    private static final String NAME = "Public OSS Uploader";

    private static final String OSS_KEY_PTN = "%s/apps/%s/%s/%s";

    private static final String OSS_ENDPOINT_PTN = "http://oss-%s.aliyuncs.com";

    private static final String OSS_DOWNLOAD_URL_PTN = "https://%s.oss-%s-internal.aliyuncs.com/%s";

    private RunProcessHandler runProcessHandler;

    private SaeApiService saeApiService;

    /**
     * Volatile so that stop, called from another thread, sees the client that doUpload created;
     * each doUpload call replaces it.
     */
    private volatile CloseableHttpClient httpClient;

    /**
     * Set only by stop and never reset, so after stop every upload call on this instance returns
     * null.
     */
    private volatile boolean exit = false;

    private volatile boolean finish = false;

    public SaeOssService(RunProcessHandler runProcessHandler) {
        this.runProcessHandler = runProcessHandler;
        saeApiService = new SaeApiService();
    }

    /**
     * Returns null without calling the API once stop has run. Exceptions from fetching the
     * signature or posting propagate. A non-200 reply does not throw, so the download URL is still
     * returned in that case.
     */
    public String upload(String regionId, String appId, File file, String packageVersion) throws Exception {
        if (!exit) {
            SaeUploadSignatureModel signature = saeApiService.getUploadSignature(appId, regionId, file.getName(), packageVersion);
            doUpload(signature, file);
            return getDownloadUrl(signature);
        }
        return null;
    }

    /**
     * The key is appended after a slash without trimming: a url U and key K give "U/K", so a
     * trailing slash on U yields "U//K".
     */
    private String getDownloadUrl(SaeUploadSignatureModel signature) {
        String url = signature.getData().getUrl();
        String key = signature.getData().getKey();
        return url + "/" + key;
    }

    public void stop() {
        exit = true;
        // the client only exists once an upload has started
        if (httpClient == null) {
            return;
        }
        try {
            httpClient.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface ProgressListener {
        void progress(float percentage);
    }

    protected void doUpload(SaeUploadSignatureModel signature, File file) throws Exception {

        ContentType contentText = ContentType.create("text/plain", Consts.UTF_8);
        FileInputStream fis = new FileInputStream(file);
        // The channel size is the total that progress is measured against, while the counting
        // stream counts every byte of the multipart body, text fields and boundaries included.
        long fileBytes = fis.getChannel().size();

        // Only the key is sent as UTF-8 text/plain, so non-ASCII characters in it keep their
        // encoding. success_action_status 200 asks for the plain 200 reply that the status check
        // below tests for.
        HttpEntity form = MultipartEntityBuilder.create()
            .addTextBody("success_action_status", "200")
            .addTextBody("bucketName", signature.getData().getBucketName())
            .addTextBody("key", signature.getData().getKey(), contentText)
            .addTextBody("policy", signature.getData().getPolicy())
            .addTextBody("Signature", signature.getData().getSignature())
            .addTextBody("OSSAccessKeyId", signature.getData().getOSSAccessKeyId())
            .addBinaryBody("file", fis, ContentType.APPLICATION_OCTET_STREAM, file.getName())
            .build();

        ProgressListener pListener = new ProgressListener() {
            @Override
            public void progress(float percentage) {
                // The carriage return moves the cursor back so each call overwrites the previous
                // bar on the same console line.
                SaeOssService.this.runProcessHandler.print("\r");
                String bar = "";
                // Each of the 50 cells stands for 2 percent, and cell i is filled when i*2 is
                // below the percentage. For example, 37.5 fills cells 0 to 18 (36 < 37.5, 38 is
                // not) with 19 '#' and leaves 31 dots.
                for (int i = 0; i < 50; i++) {
                    bar = bar + (i * 2 < percentage ? "#" : ".");
                }
                SaeOssService.this.runProcessHandler.print("[INFO] [" + bar + "] " + percentage + "%");
            }
        };

        HttpPost post = new HttpPost(signature.getData().getUrl());
        post.setEntity(new ProgressEntityWrapper(form, pListener, fileBytes));
        post.setHeader("Access-Control-Allow-Origin","*");

        // A new client is made for every doUpload and kept in the field so stop can close it.
        httpClient = HttpClients.createDefault();
        CloseableHttpResponse response = httpClient.execute(post);
        // A failed status is only reported through the handler's error output; the caller is not
        // told by an exception.
        if (response.getStatusLine().getStatusCode() != 200) {
            this.runProcessHandler.error(String.format("upload failed for %s", response.getStatusLine().getReasonPhrase()));
        }

    }


    /**
     * Non-static inner class wrapping the form entity so that writeTo routes the body through a
     * fresh CountingOutputStream. Every other entity method is delegated to the wrapped form.
     * Because each writeTo call builds a new stream, the count restarts from zero on each write of
     * the body.
     */
    public class ProgressEntityWrapper extends HttpEntityWrapper {

        private ProgressListener listener;
        private long fileBytes;

        public ProgressEntityWrapper(HttpEntity entity, ProgressListener listener, long fileBytes) {
            super(entity);
            this.listener = listener;
            this.fileBytes = fileBytes;
        }

        @Override
        public void writeTo(OutputStream outstream) throws IOException {
            super.writeTo(new CountingOutputStream(outstream, listener, fileBytes));
        }
    }

    /**
     * Forwards every write to the wrapped stream, then adds the number of bytes to the running
     * count and notifies the listener once per write call.
     */
    public static class CountingOutputStream extends FilterOutputStream {

        private ProgressListener listener;
        private long transferred;
        private long totalBytes;

        public CountingOutputStream(OutputStream out, ProgressListener listener, long totalBytes) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
            this.totalBytes = totalBytes;
        }

        /**
         * Overridden because FilterOutputStream's default bulk write goes one byte at a time. This
         * passes the whole block on in one call and reports progress once per block.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            this.transferred += len;
            this.listener.progress(getCurrentProgress());
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.progress(getCurrentProgress());
        }

        /**
         * Rounds the percentage to two decimals. For example, 1234 of 5000 bytes gives 0.2468 *
         * 10000 = 2468, which becomes 24.68. With a total of zero the float division gives
         * Infinity, which Math.round clamps to Integer.MAX_VALUE.
         */
        private float getCurrentProgress() {
            return Math.round(((float) this.transferred / (float) this.totalBytes) * 10000.0f) / 100.0f;
        }
    }

}
