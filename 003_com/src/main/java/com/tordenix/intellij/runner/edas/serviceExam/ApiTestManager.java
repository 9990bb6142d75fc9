/*
 * Turns the free-text inputs of a service-test form into the JSON strings EdasApiService expects,
 * then runs a Spring Cloud, Dubbo or HSF test through it. Headers, params, cookies and attachments
 * are written one key: value per line. transformToServiceTestKeyValue parses them into enabled
 * key-value models, and transformToTestKeyValueString serializes those as a JSON array. Bodies are
 * wrapped in an EdasServiceTestBodyModel with a content-type value and serialized again, so a
 * urlencoded body or attachment carries a JSON array string inside a JSON object. Most empty
 * inputs become empty strings; a blank Dubbo or HSF body instead sends a json body whose content
 * is [].
 */
package com.tordenix.intellij.runner.edas.serviceExam;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.tordenix.intellij.model.edas.EdasDubboInterfaceModel;
import com.tordenix.intellij.model.edas.EdasDubboMethodModel;
import com.tordenix.intellij.model.edas.EdasHsfInterfaceModel;
import com.tordenix.intellij.model.edas.EdasHsfMethodModel;
import com.tordenix.intellij.model.edas.servicetest.EdasRunApiTestModel;
import com.tordenix.intellij.model.edas.servicetest.EdasServiceTestBodyModel;
import com.tordenix.intellij.model.edas.servicetest.EdasServiceTestKeyValueModel;
import com.tordenix.intellij.runner.edas.serviceExam.dubbo.ServiceTestDubboContext;
import com.tordenix.intellij.runner.edas.serviceExam.hsf.ServiceTestHsfContext;
import com.tordenix.intellij.runner.edas.serviceExam.springcloud.ServiceTestSpringCloudContext;
import com.tordenix.intellij.runner.edas.serviceExam.springcloud.SpringCloudContentType;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApiTestManager {

    /**
     * The HTTP method is sent as the enum constant's name; headers, params and cookie go through
     * the same line parser, and the content type decides how the body is shaped.
     */
    public static EdasRunApiTestModel springCloudTest(EdasApiService edasApiService, ServiceTestSpringCloudContext context) throws Exception {

        String regionId = context.getRegionId();
        String namespaceId = context.getNamespaceId();
        String appId = context.getAppId();
        String method = context.getMethod().name();
        String url = context.getUrl();
        String params = context.getParams();
        String body = context.getBody();
        String headers = context.getHeaders();
        String cookie = context.getCookie();
        SpringCloudContentType contentType = context.getContentType();

        String testHeaders = transformToTestKeyValueString(headers);
        String testParams = transformToTestKeyValueString(params);
        String testCookie = transformToTestKeyValueString(cookie);
        String testBody = transformToSpringCloudTestBody(body, contentType);
        return edasApiService.springCloudTest(regionId, namespaceId, appId, method, url, testParams, testBody, testHeaders, testCookie);
    }


    /**
     * Dubbo and HSF share the body and attachment transforms; only the interface and method model
     * types and the service call differ.
     */
    public static EdasRunApiTestModel dubboTest(EdasApiService edasApiService, ServiceTestDubboContext context) throws Exception {

        String regionId = context.getRegionId();
        String namespaceId = context.getNamespaceId();
        String appId = context.getAppId();
        String appName = context.getAppName();
        EdasDubboInterfaceModel interfaceModel = context.getInterfaceModel();
        EdasDubboMethodModel methodModel = context.getMethodModel();
        String url = context.getUrl();
        String body = context.getBody();
        String attachments = context.getAttachments();

        String testBody = transformToDubboHsfTestJsonBody(body);
        String testAttachments = transformToDubboHsfTestJsonAttachments(attachments);

        return edasApiService.dubboTest(regionId, namespaceId, appId, appName, interfaceModel, methodModel, url, testBody, testAttachments);
    }


    public static EdasRunApiTestModel hsfTest(EdasApiService edasApiService, ServiceTestHsfContext context) throws Exception {

        String regionId = context.getRegionId();
        String namespaceId = context.getNamespaceId();
        String appId = context.getAppId();
        String appName = context.getAppName();
        EdasHsfInterfaceModel interfaceModel = context.getInterfaceModel();
        EdasHsfMethodModel methodModel = context.getMethodModel();
        String url = context.getUrl();
        String body = context.getBody();
        String attachments = context.getAttachments();

        String testBody = transformToDubboHsfTestJsonBody(body);
        String testAttachments = transformToDubboHsfTestJsonAttachments(attachments);

        return edasApiService.hsfTest(regionId, namespaceId, appId, appName, interfaceModel, methodModel, url, testBody, testAttachments);
    }


    //指定TypeReference 为 List<EdasServiceTestKeyValueModel>
    public static List<EdasServiceTestKeyValueModel> parseKeyValueList(String s) {
        // Blank input yields an immutable empty list, so callers must not add to it.
        if (StringUtils.isEmpty(s)) {
            return Collections.emptyList();
        }
        return JSON.parseObject(s, new TypeReference<List<EdasServiceTestKeyValueModel>>() {
        });
    }

    private static String transformToDubboHsfTestJsonBody(String body) {
        EdasServiceTestBodyModel model = new EdasServiceTestBodyModel();
        // The body type is always json here, whatever the body text holds.
        model.setType(SpringCloudContentType.json.getVal());
        if (body != null && !body.trim().isEmpty()) {
            model.setContent(body);
        } else {
            //空body时发送空数组
            model.setContent("[]");
        }
        return JSON.toJSONString(model);
    }

    private static String transformToDubboHsfTestJsonAttachments(String attachments) {

        // No attachments means an empty string rather than a JSON object.
        if (StringUtils.isEmpty(attachments)) {
            return "";
        }

        EdasServiceTestBodyModel model = new EdasServiceTestBodyModel();
        model.setType(SpringCloudContentType.urlencoded.getVal());
        model.setContent(transformToTestKeyValueString(attachments));
        return JSON.toJSONString(model);
    }


    private static String transformToSpringCloudTestBody(String body, SpringCloudContentType contentType) {

        // An empty body or a null content type sends an empty string.
        if (StringUtils.isEmpty(body) || contentType == null) {
            return "";
        }

        EdasServiceTestBodyModel model = new EdasServiceTestBodyModel();
        switch (contentType) {
            // json, xml and text send the body text as typed; only urlencoded is parsed into
            // key-value pairs.
            case json:
            case xml:
            case text:
                model.setType(contentType.getVal());
                model.setContent(body);
                return JSON.toJSONString(model);

            case urlencoded:
                model.setType(contentType.getVal());
                model.setContent(transformToTestKeyValueString(body));
                return JSON.toJSONString(model);

            // Any other constant of the enum sends no body.
            default:
                return "";
        }
    }

    /**
     * Example: the text "a: 1" and "b: 2" on two lines becomes a JSON array of two enabled
     * entries, key a with value 1 and key b with value 2. Input with text whose lines are all
     * skipped gives an empty array.
     */
    private static String transformToTestKeyValueString(String params) {

        if (StringUtils.isEmpty(params)) {
            return "";
        }
        List<EdasServiceTestKeyValueModel> newParams = transformToServiceTestKeyValue(params);
        return JSON.toJSONString(newParams);
    }


    private static List<EdasServiceTestKeyValueModel> transformToServiceTestKeyValue(String originalParams) {

        List<EdasServiceTestKeyValueModel> params = new ArrayList<>();
        if (StringUtils.isEmpty(originalParams)) {
            return params;
        }

        // Splits on \n only; a trailing \r from CRLF input is removed by the trim below.
        String[] ss = originalParams.split("\n");
        for (String line : ss) {
            line = line.trim();
            if (StringUtils.isEmpty(line)) {
                continue;
            }

            // Lines starting with # are treated as comments and dropped.
            if (line.startsWith("#")) {
                continue;
            }

            // Limit 2 splits at the first colon only, so "time: 12:30" keeps key time and value
            // 12:30; a line with no colon is dropped.
            String[] kv = line.split(":", 2);
            if (kv.length < 2) {
                continue;
            }

            EdasServiceTestKeyValueModel model = new EdasServiceTestKeyValueModel();
            model.setKey(kv[0].trim());
            model.setValue(kv[1].trim());
            model.setEnable(true);

            params.add(model);
        }
        return params;
    }
}
