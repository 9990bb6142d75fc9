/*
 * Queries a Nacos registry over HTTP for the healthy instances of one service and keeps the
 * address of the first one it lists. The constructor only stores the query's parts. invoke sends
 * the request, parses the answer and sets the result. getResult reads what invoke left: null
 * before invoke, and also null if every call so far failed, met a registry type other than NACOS,
 * or got a list with no hosts. Failures are logged, not thrown.
 */
package com.tordenix.commons.edas;

import com.tordenix.commons.edas.diagnosis.RegistryType;
import com.tordenix.commons.util.ConnectTimeUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.logging.log4j.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Asks a service registry for the healthy instances of a service; the result is the address
 * "ip:port" of the first one, or null when the registry knows none.
 */
public class ServiceMissingDiagnosis {
    private final String serviceName;
    private final String registryIp;
    private final int registryPort;
    private final RegistryType registryType;
    private final String group;
    private final Logger log;
    /**
     * Set only when a host is found; invoke never clears it, so a later call that finds nothing
     * leaves the earlier address in place.
     */
    private String result;

    public ServiceMissingDiagnosis(String serviceName, String registryIp, int registryPort, RegistryType registryType,
                                   String group, Logger log) {
        this.serviceName = serviceName;
        this.registryIp = registryIp;
        this.registryPort = registryPort;
        this.registryType = registryType;
        this.group = group;
        this.log = log;
    }

    public void invoke() {
        // Only the Nacos HTTP API is spoken here; any other type is logged and the result stays
        // unchanged.
        if (registryType != RegistryType.NACOS) {
            log.error("unsupported registry: " + registryType);
            return;
        }
        try {
            // The groupName parameter is added only for a non-empty group. For example, service
            // "demo" with group "g" ends the query in serviceName=demo&groupName=g, and a null
            // group leaves groupName out.
            String url = String.format("http://%s:%d/nacos/v1/ns/instance/list?healthyOnly=true&serviceName=%s%s",
                    registryIp, registryPort, URLEncoder.encode(serviceName, StandardCharsets.UTF_8.name()),
                    group == null || group.isEmpty() ? "" : "&groupName=" + URLEncoder.encode(group, StandardCharsets.UTF_8.name()));
            log.debug("query registry: " + url);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The connect wait and the read wait both use the same shared timeout value.
            connection.setConnectTimeout(ConnectTimeUtils.getConnectTimeout());
            connection.setReadTimeout(ConnectTimeUtils.getConnectTimeout());
            // Asking for the response code sends the request; any status other than 200 ends the
            // query before a body is read.
            if (connection.getResponseCode() != 200) {
                log.error("registry answered " + connection.getResponseCode());
                return;
            }
            String body;
            try (InputStream in = connection.getInputStream()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            log.debug("registry result: " + body);
            // Parsing expects a JSON object; any other body throws, and the catch below logs it.
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            // A missing hosts member counts as no instances, so the loop below does nothing and
            // the result stays as it was.
            JsonArray hosts = json.has("hosts") ? json.getAsJsonArray("hosts") : new JsonArray();
            // The loop returns during its first pass, so only the first listed host is used. A
            // host without ip or port throws and is caught below.
            for (JsonElement host : hosts) {
                JsonObject h = host.getAsJsonObject();
                result = h.get("ip").getAsString() + ":" + h.get("port").getAsInt();
                log.info("found instance " + result + " of " + serviceName);
                return;
            }
        } catch (Exception e) {
            log.error("query registry failed: " + e.getMessage());
        }
    }

    public String getResult() {
        return result;
    }
}
