package com.tordenix.commons.oss.service;

import com.tordenix.commons.exception.DeployException;
import com.tordenix.commons.log.ILog;

import com.aliyun.oss.OSSClient;
import com.aliyun.oss.model.PutObjectRequest;
import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Passes deploy files through the temporary bucket "cloud-toolkit-REGION" of the user's account:
 * uploads them (with temporary credentials), signs download URLs and deletes them again.
 */
public class OssService {
    private static final String BUCKET_NAME = "cloud-toolkit-%s";
    private static final long MAX_SIZE = 500L * 1024 * 1024;
    private static final long DEFAULT_URL_MILLIS = 3600_000L;
    private final String bucket;
    private final String source;
    private final OSSClient client;

    public OssService(String regionId, String ak, String sk, String token, String source) {
        this.bucket = String.format(BUCKET_NAME, regionId);
        this.source = source;
        this.client = new OSSClient("https://oss-" + regionId + ".aliyuncs.com", ak, sk, token);
    }

    /**
     * Uploads each comma-separated path (a file, or a folder with everything in it) under a fresh
     * prefix of 55 characters, from which on the deploy tasks read each object's path. batch gets the
     * object name of each uploaded file, needMakeDirs the sub folders of each uploaded folder (by the
     * folder's name); returns the object names.
     */
    public List<String> upload(String paths, ILog log, Map<String, File> batch, Map<String, List<String>> needMakeDirs)
            throws IOException {
        List<String> objectNames = new ArrayList<>();
        String prefix = StringUtils.rightPad(source + "/" + System.currentTimeMillis() + "/" + UUID.randomUUID(), 54, '0')
                .substring(0, 54) + "/";
        for (String p : paths.split(",")) {
            File file = new File(p.trim());
            if (!file.exists()) {
                throw new DeployException("file not exist.path:" + file.getPath());
            }
            if (file.isDirectory()) {
                String root = prefix + file.getName();
                List<String> dirs = new ArrayList<>();
                uploadFolder(file, file, root, log, batch, objectNames, dirs);
                needMakeDirs.put(file.getName(), dirs);
            } else {
                String name = prefix + file.getName();
                put(name, file, log);
                batch.put(name, file);
                objectNames.add(name);
            }
        }
        return objectNames;
    }

    private void uploadFolder(File root, File folder, String rootName, ILog log, Map<String, File> batch,
                              List<String> objectNames, List<String> dirs) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            Path relative = root.toPath().relativize(child.toPath());
            String rel = relative.toString().replace(File.separatorChar, '/');
            if (child.isDirectory()) {
                dirs.add(rel);
                uploadFolder(root, child, rootName, log, batch, objectNames, dirs);
            } else {
                String name = rootName + "/" + rel;
                put(name, child, log);
                batch.put(name, child);
                objectNames.add(name);
            }
        }
    }

    private void put(String objectName, File file, ILog log) {
        if (file.length() == 0) {
            throw new DeployException("file is not allowed to be empty");
        }
        if (file.length() > MAX_SIZE) {
            throw new DeployException("exceed max length of 500MB");
        }
        log.debug("upload " + file.getPath() + " as " + objectName);
        client.putObject(new PutObjectRequest(bucket, objectName, file));
    }

    /** A signed download URL of the object, valid for the milliseconds given (an hour when not positive). */
    public String generatePresignedUrl(String bucketName, String objectName, long expireMillis) {
        long millis = expireMillis > 0 ? expireMillis : DEFAULT_URL_MILLIS;
        URL url = client.generatePresignedUrl(bucketName, objectName, new Date(System.currentTimeMillis() + millis));
        return url == null ? null : url.toString();
    }

    public void deleteObject(List<String> objectNames) {
        for (String name : objectNames) {
            client.deleteObject(bucket, name);
        }
    }
}
