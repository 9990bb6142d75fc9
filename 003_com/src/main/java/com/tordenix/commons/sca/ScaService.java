/*
 * Talks to the project generator service over HttpURLConnection, with ConnectTimeUtils timeouts on
 * every request. getProjectMetadata reads the generator's option lists into ScaMetadata.
 * generateProject turns a GeneratorModel into query parameters, downloads the resulting zip and
 * saves it in the target folder.
 */
package com.tordenix.commons.sca;

import com.tordenix.commons.sca.entity.GeneratorModel;
import com.tordenix.commons.sca.entity.ScaMetadata;
import com.tordenix.commons.util.ConnectTimeUtils;
import com.tordenix.commons.util.ExtendParamsUtils;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The Spring Cloud Alibaba project generator (an initializr service): its options, and a new
 * project as a zip archive.
 */
public class ScaService {
    private static final String BASE_URL = "https://start.aliyun.com";

    public ScaMetadata getProjectMetadata() throws IOException {
        HttpURLConnection connection = open(BASE_URL + "/metadata/client");
        // This Accept value selects the metadata format the service returns, which ScaMetadata's
        // fields must match.
        connection.setRequestProperty("Accept", "application/vnd.initializr.v2.1+json");
        try (InputStream in = connection.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), ScaMetadata.class);
        }
    }

    /** Downloads the project the model describes into a zip file in the folder; returns the file. */
    public File generateProject(GeneratorModel model, String folder) throws IOException {
        // A model without an action uses the starter.zip path; after the "?" come parameters, each
        // ending in "&".
        StringBuilder url = new StringBuilder(BASE_URL).append(model.getAction() == null ? "/starter.zip" : model.getAction())
                .append('?');
        param(url, "type", model.getType());
        param(url, "language", model.getLanguage());
        param(url, "bootVersion", model.getBootVersion());
        // The base directory sent is always project.
        param(url, "baseDir", "project");
        param(url, "groupId", model.getGroupId());
        param(url, "artifactId", model.getArtifactId());
        param(url, "name", model.getName());
        param(url, "description", model.getDescription());
        param(url, "packageName", model.getPackageName());
        param(url, "packaging", model.getPackaging());
        param(url, "javaVersion", model.getJavaVersion());
        // Dependency ids go as one comma list, e.g. ["a","b"] gives "a,b"; an empty list yields ""
        // and is left out.
        param(url, "dependencies", String.join(",", model.getDependencies()));
        param(url, "client", ExtendParamsUtils.readParams());
        HttpURLConnection connection = open(url.toString());
        // Any status other than 200 fails before the body is read, with the code in the message.
        if (connection.getResponseCode() != 200) {
            throw new IOException("project generation failed: HTTP " + connection.getResponseCode());
        }
        // Named after the artifact id; an existing file of that name is overwritten.
        File zip = new File(folder, model.getArtifactId() + ".zip");
        try (InputStream in = connection.getInputStream()) {
            Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return zip;
    }

    private static void param(StringBuilder url, String name, String value) throws IOException {
        // Null or empty values are left out. The rest are URL-encoded as UTF-8, and this encode
        // overload's checked UnsupportedEncodingException is why the method declares IOException.
        if (value != null && !value.isEmpty()) {
            url.append(name).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8.name())).append('&');
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The same ConnectTimeUtils value serves as both the connect and the read timeout, in
        // milliseconds.
        connection.setConnectTimeout(ConnectTimeUtils.getConnectTimeout());
        connection.setReadTimeout(ConnectTimeUtils.getConnectTimeout());
        return connection;
    }
}
