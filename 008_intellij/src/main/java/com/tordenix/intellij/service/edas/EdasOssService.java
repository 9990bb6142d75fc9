/*
 * Uploads a deployment package to OSS for EDAS and returns the URL it can later be fetched from.
 * upload asks EdasApiService for temporary storage credentials and builds a unique object key.
 * doUpload then picks the upload endpoint and download URL, which the region config of a user-set
 * EDAS endpoint can override, and streams the file with putObject. OssUploadProgressListener draws
 * a text progress bar through the RunProcessHandler as bytes go out. stop may run on another
 * thread: it sets a flag and shuts down the current client, and the volatile fields make both
 * visible across threads.
 */
package com.tordenix.intellij.service.edas;

import com.tordenix.intellij.config.EndpointStore;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.util.StringUtils;
import com.aliyun.oss.ClientConfiguration;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.event.ProgressEvent;
import com.aliyun.oss.event.ProgressEventType;
import com.aliyun.oss.event.ProgressListener;
import com.aliyun.oss.model.PutObjectRequest;
import com.aliyuncs.edas.model.v20170801.GetPackageStorageCredentialResponse;
import com.aliyuncs.edas.model.v20170801.QueryRegionConfigResponse;
import com.intellij.openapi.components.ServiceManager;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class EdasOssService {

    private static final String NAME = "Public OSS Uploader";

    /**
     * Object key layout is prefix, the literal apps, app id, a random UUID, then the file name, so
     * repeated uploads of the same file get different keys.
     */
    private static final String OSS_KEY_PTN = "%s/apps/%s/%s/%s";

    private static final String OSS_ENDPOINT_PTN = "https://oss-%s.aliyuncs.com";

    private static final String OSS_DOWNLOAD_URL_PTN = "https://%s.oss-%s-internal.aliyuncs.com/%s";

    private RunProcessHandler runProcessHandler;

    /**
     * Util
     */
    private EdasApiService edasApiService;

    /**
     * Kept in a field rather than a local so stop can shut down an upload in progress; each
     * doUpload call replaces it.
     */
    private volatile OSSClient ossClient;

    private volatile boolean exit = false;

    private volatile boolean finish = false;


    public EdasOssService(RunProcessHandler runProcessHandler) {
        this.runProcessHandler = runProcessHandler;
        this.edasApiService = new EdasApiService();
    }

    public String upload(String regionId, String appId, File file) throws Exception {

        try {
            // Cancellation is checked only here, before credentials are requested; a stop that
            // arrives later takes effect only by shutting down the client.
            if (exit) {
                return null;
            }
            // The response carries the bucket, key prefix, key pair and security token, and all of
            // them are passed to doUpload.
            GetPackageStorageCredentialResponse.Credential credential = edasApiService.applyForCredential(regionId);

            String bucket = credential.getBucket();
            String key = generateKey(file, credential.getKeyPrefix(), appId);
            String ak = credential.getAccessKeyId();
            String sk = credential.getAccessKeySecret();
            String token = credential.getSecurityToken();

            return doUpload(regionId, bucket, key, file, ak, sk, token);
        } finally {
            finish = true;
        }


    }

    public void stop() {
        exit = true;
        if (ossClient != null) {
            ossClient.shutdown();
        }
    }

    protected String doUpload(String regionId, String bucket, String key, File file, String ak, String sk,
            String token) throws Exception {

        String endpoint = String.format(OSS_ENDPOINT_PTN, regionId);
        // URLEncoder escapes the whole key, slashes included, so %2F is turned back into / to keep
        // the path segments; a space becomes +, as URLEncoder does.
        String downloadUrl = String.format(OSS_DOWNLOAD_URL_PTN, bucket, regionId,
                java.net.URLEncoder.encode(key, "UTF-8").replaceAll("%2F", "/"));

        final EndpointStore endpointStore = ServiceManager.getService(EndpointStore.class);
        // The region config is consulted only when a custom EDAS endpoint is configured; otherwise
        // the OSS defaults built above stand.
        if (!StringUtils.isBlank(endpointStore.getModel().getEdasEndpoint())) {
            QueryRegionConfigResponse.RegionConfig regionConfig = edasApiService.queryRegionConfigResponse(
                    endpointStore.getModel().getEdasEndpoint());
            if (regionConfig == null) {
                runProcessHandler.printInfo(
                        String.format("User set endpoint: %s, but region config pop api return non-200 ",
                                endpointStore.getModel().getEdasEndpoint()));
            } else if ("oss".equalsIgnoreCase(regionConfig.getFileServerType())
                    && regionConfig.getFileServerConfig() != null) {
                String internalHost = regionConfig.getFileServerConfig().getInternalUrl();
                String publicHost = regionConfig.getFileServerConfig().getPublicUrl();

                // Both hosts are needed to override anything; if either is missing, the defaults
                // are kept and the values are only logged.
                if (publicHost == null || internalHost == null) {
                    runProcessHandler.printInfo("InternalUrl in region config: " + internalHost);
                    runProcessHandler.printInfo("PublicUrl in region config: " + publicHost);
                } else {
                    // The override uses plain http: the public host becomes the upload endpoint,
                    // and the internal host, with the bucket as a subdomain, forms the download
                    // URL.
                    endpoint = "http://" + publicHost;
                    downloadUrl = "http://" + bucket + "." + internalHost + "/" + java.net.URLEncoder.encode(key,
                            "UTF-8").replaceAll("%2F", "/");

                    runProcessHandler.printInfo("Use oss endpoint: " + endpoint);
                    runProcessHandler.printInfo("Use oss downloadUrl: " + downloadUrl);
                }
            } else {
                //not oss, or null file server config
                runProcessHandler.printInfo("Fs type: " + regionConfig.getFileServerType());
                runProcessHandler.printInfo("Fs server config: " + regionConfig.getFileServerConfig());
            }
        }

        ClientConfiguration configuration = new ClientConfiguration();
        // With CNAME support off, the endpoint is treated as an OSS endpoint rather than a custom
        // domain bound to a bucket.
        configuration.setSupportCname(false);

        // Without a security token the client signs with the key pair alone; with one it uses the
        // token form that temporary credentials need.
        ossClient = token == null
                ? new OSSClient(endpoint, ak, sk, configuration)
                : new OSSClient(endpoint, ak, sk, token, configuration);

        ossClient.putObject(
                new PutObjectRequest(
                        bucket,
                        key,
                        new FileInputStream(file)
                ).withProgressListener(new OssUploadProgressListener(runProcessHandler, file.length())));

        // If putObject throws, this line is skipped and the exception reaches upload, whose
        // finally block still runs.
        ossClient.shutdown();
        return downloadUrl;
    }

    private String generateKey(File packageFile, String keyPrefix, String appId) {
        String fileId = UUID.randomUUID().toString();
        return String.format(OSS_KEY_PTN, keyPrefix, appId, fileId, packageFile.getName());
    }

    public static class OssUploadProgressListener implements ProgressListener {

        private static final long UPDATE_INTERVAL = TimeUnit.SECONDS.toMillis(1);

        /**
         * These counters belong to one listener, so each upload needs a fresh instance.
         */
        private long bytesWritten = 0;
        private long totalBytes;
        private long lastPrint = 0L;
        private RunProcessHandler runProcessHandler;

        OssUploadProgressListener(RunProcessHandler runProcessHandler, long totalBytes) {
            this.totalBytes = totalBytes;
            this.runProcessHandler = runProcessHandler;
        }

        private void printPercentage(int percent, String suffix) {
            // The carriage return makes each update overwrite the same console line.
            runProcessHandler.print("\r");
            String bar = "";
            // The bar has fifty cells of two percent each; at 37%, cells 0 to 18 satisfy i*2<37,
            // giving 19 # marks and 31 dots.
            for (int i = 0; i < 50; i++) {
                bar += (i * 2 < percent ? "#" : ".");
            }

            runProcessHandler.print("[INFO] [" + bar + "] " + percent + "%" + suffix);
        }

        @Override
        public void progressChanged(ProgressEvent progressEvent) {

            long bytes = progressEvent.getBytes();
            ProgressEventType eventType = progressEvent.getEventType();

            switch (eventType) {

                case TRANSFER_STARTED_EVENT:
                    // Because the clock starts here, byte events within the first second are not
                    // printed unless they complete the file.
                    lastPrint = System.currentTimeMillis();
                    break;

                case REQUEST_BYTE_TRANSFER_EVENT:

                    bytesWritten += bytes;
                    long now = System.currentTimeMillis();

                    // Prints are throttled to one per second, but a print always happens when the
                    // running total equals the file size, so the bar ends at 100%.
                    if (now - lastPrint < UPDATE_INTERVAL && bytesWritten != totalBytes) {
                        break;
                    }

                    lastPrint = now;
                    // The multiply and divide run in double and the result is truncated by the
                    // cast; for example, 3 of 8 bytes gives 37.5, shown as 37.
                    int percent = (int) ((double) bytesWritten * 100 / totalBytes);
                    String suffix = " (" + bytesWritten + "/" + totalBytes + ")";

                    printPercentage(percent, suffix);
                    break;

                case TRANSFER_COMPLETED_EVENT:
                    // The newline ends the carriage-return bar line before the summary is printed.
                    runProcessHandler.print("\n");
                    runProcessHandler.printInfo("Succeed to upload, " + bytesWritten + " bytes have been uploaded.");
                    break;

                default:
                    break;
            }
        }
    }

}
