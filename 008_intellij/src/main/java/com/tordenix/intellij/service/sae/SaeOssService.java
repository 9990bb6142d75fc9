/*
 * Uploads a deployment file to OSS with a POST form signed through the SAE API and returns the
 * address the deploy call should use. upload asks SaeApiService for a signature and doUpload posts
 * the form through an Apache HttpClient. Meanwhile ProgressEntityWrapper and CountingOutputStream
 * turn each write into a console progress bar. getDownloadUrl then joins the signed URL and key.
 * stop() sets the exit flag checked before an upload begins and closes the shared client to cut
 * off a request in flight.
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
     * Created in doUpload and read by stop(), possibly from another thread, hence volatile; null
     * until the first upload starts.
     */
    private volatile CloseableHttpClient httpClient;

    private volatile boolean exit = false;
    private volatile boolean finish = false;

    public SaeOssService(RunProcessHandler runProcessHandler) {
        this.runProcessHandler = runProcessHandler;
        this.saeApiService = new SaeApiService();
    }

    /**
     * Returns null without any network call once stop() has run. Otherwise the signature is
     * requested without an app id, and the result is the signature's url and key joined with a
     * slash.
     */
    public String upload(String regionId, String appId, File file, String packageVersion) throws Exception {
        if (!this.exit) {
            SaeUploadSignatureModel signature = saeApiService.getUploadSignature(regionId, file.getName(), packageVersion);
            doUpload(signature, file);
            return getDownloadUrl(signature);
        }

        return null;
    }

    private String getDownloadUrl(SaeUploadSignatureModel signature) {
        String url = signature.getData().getUrl();
        String key = signature.getData().getKey();

        return url + "/" + key;
    }

    public void stop() {
        this.exit = true;
        // the client only exists once an upload has started
        if (this.httpClient == null) {
            return;
        }
        try {
            this.httpClient.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The form carries the signature's policy, signature and access key id, so storage accepts the
     * post without the account's own credentials. The file part comes last, as OSS POST uploads
     * expect. A non-200 status is reported through the handler, not thrown.
     */
    protected void doUpload(SaeUploadSignatureModel signature, File file) throws Exception {
        ContentType contentText = ContentType.create("text/plain", Consts.UTF_8);
        FileInputStream fis = new FileInputStream(file);
        // The size read from the open channel becomes the denominator of every progress
        // percentage.
        long fileBytes = fis.getChannel().size();
        HttpEntity form = MultipartEntityBuilder.create()
                .addTextBody("success_action_status", "200")
                .addTextBody("bucketName", signature.getData().getBucketName())
                .addTextBody("key", signature.getData().getKey(), contentText)
                .addTextBody("policy", signature.getData().getPolicy())
                .addTextBody("Signature", signature.getData().getSignature())
                .addTextBody("OSSAccessKeyId", signature.getData().getOSSAccessKeyId())
                .addBinaryBody("file", fis, ContentType.APPLICATION_OCTET_STREAM,
                        file.getName())
                .build();

        ProgressListener pListener = new ProgressListener() {
            public void progress(float percentage) {
                // The carriage return moves back to the start of the console line, so each update
                // overwrites the previous bar.
                runProcessHandler.print("\r");
                String bar = "";
                // Fifty cells of two percent each. At 37.5 percent, cells 0 to 18 satisfy i*2 <
                // 37.5, which gives 19 marks followed by 31 dots.
                for (int i = 0; i < 50; i++) {
                    bar += (i * 2 < percentage ? "#" : ".");
                }
                runProcessHandler.print("[INFO] [" + bar + "] " + percentage + "%");
            }
        };

        HttpPost post = new HttpPost(signature.getData().getUrl());
        post.setEntity(new ProgressEntityWrapper(form, pListener, fileBytes));
        post.setHeader("Access-Control-Allow-Origin", "*");
        // The client is stored in the field before execute, so stop() can close it while the
        // request is still running.
        httpClient = HttpClients.createDefault();
        CloseableHttpResponse response = httpClient.execute(post);
        if (response.getStatusLine().getStatusCode() != 200) {
            runProcessHandler.error("upload failed for " + response.getStatusLine().getReasonPhrase());
        }
    }

    /**
     * Leaves everything to the wrapped form except writeTo, which goes through a
     * CountingOutputStream, so progress follows the bytes actually written to the connection.
     */
    public class ProgressEntityWrapper extends HttpEntityWrapper {
        private ProgressListener listener;
        private long fileBytes;

        public ProgressEntityWrapper(HttpEntity entity, ProgressListener listener, long fileBytes) {
            super(entity);
            this.listener = listener;
            this.fileBytes = fileBytes;
        }

        public void writeTo(OutputStream outstream) throws IOException {
            super.writeTo(new CountingOutputStream(outstream, listener, fileBytes));
        }
    }

    /**
     * Counts the bytes passing through and reports a percentage after every write.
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
         * Overridden so that a block write passes through once and counts len bytes;
         * FilterOutputStream's inherited version would write byte by byte.
         */
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            this.transferred += len;
            this.listener.progress(getCurrentProgress());
        }

        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.progress(getCurrentProgress());
        }

        // percentage rounded to two decimals
        private float getCurrentProgress() {
            // Example: 1234 of 5000 bytes gives 0.2468, times 10000 is 2468, which rounds to 2468
            // and divided by 100 gives 24.68.
            return Math.round(((float) this.transferred / this.totalBytes) * 10000) / 100.0F;
        }
    }

    public interface ProgressListener {
        void progress(float percentage);
    }
}
