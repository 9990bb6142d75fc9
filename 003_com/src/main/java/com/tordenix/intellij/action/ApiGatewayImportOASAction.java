/*
 * Builds a Swagger 2.0 document from the Spring controllers in the file open in the editor and
 * sends it to a cloud API gateway's ImportOAS operation, first as a dry-run pre-check and then as
 * a real import. The action handler collects controller metadata and expands each mapped method
 * into Api records, one per HTTP method and base-path/method-path pair. generateApiDoc groups
 * those records by path into an ApiDoc, which convertApiDocToJson serialises by hand with Gson.
 * preCheckImportOAS sends the JSON and shows the result in a window whose button calls
 * runImportOAS with the same JSON. Both calls read the stored account and the per-project gateway
 * settings.
 */
package com.tordenix.intellij.action;

import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.config.ApiGatewayStore;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.model.edas.config.ApiGatewayConfigModel;
import com.tordenix.intellij.model.edas.openapi.Api;
import com.tordenix.intellij.model.edas.openapi.ApiDoc;
import com.tordenix.intellij.model.edas.openapi.CodeStatus;
import com.tordenix.intellij.model.edas.openapi.Definition;
import com.tordenix.intellij.model.edas.openapi.DocInfo;
import com.tordenix.intellij.model.edas.openapi.MethodDetail;
import com.tordenix.intellij.model.edas.openapi.Path;
import com.tordenix.intellij.model.edas.openapi.Tag;
import com.tordenix.intellij.model.edas.openapi.metadata.ControllerMetadata;
import com.tordenix.intellij.model.edas.openapi.metadata.ControllerMethodMetadata;
import com.tordenix.intellij.model.edas.openapi.metadata.RequestMappingMetadata;
import com.tordenix.intellij.parser.ConfigParser;
import com.tordenix.intellij.parser.DefinitionParser;
import com.tordenix.intellij.parser.MethodDetailParser;
import com.tordenix.intellij.parser.SpringParser;
import com.tordenix.intellij.service.apiGateway.ApiGatewayAlertService;
import com.tordenix.intellij.util.PsiAnnotationUtils;
import com.tordenix.intellij.util.PsiUtils;
import com.tordenix.intellij.util.StringUtilsExt;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.cloudapi.model.v20160714.ImportOASRequest;
import com.aliyuncs.cloudapi.model.v20160714.ImportOASResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.profile.DefaultProfile;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;
import com.intellij.psi.impl.source.PsiJavaFileImpl;
import com.intellij.psi.util.PsiUtilBase;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * IntelliJ action, so actionPerformed runs each time the user triggers it and keeps no state
 * between runs; everything is passed along as arguments.
 */
public class ApiGatewayImportOASAction extends AnAction {

    @Override
    public void actionPerformed(AnActionEvent e) {
        Project project = e.getProject();
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        VirtualFile[] psiFiles = e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY);
        // All three pieces of context are needed: the project for PSI and settings lookups, the
        // editor for the file that is parsed, and the selection as a gate.
        if (project == null || editor == null || psiFiles == null) {
            return;
        }
        // Directories in the selection are expanded recursively; the action stops unless at least
        // one Java file is found, but the controllers are then read from the editor's file.
        List<PsiJavaFile> psiJavaFiles = getPsiJavaFiles(project, psiFiles);
        if (psiJavaFiles.isEmpty()) {
            return;
        }
        // The metadata list can be empty, in which case the steps below still run and the
        // pre-check is sent with a document that has no paths.
        List<ControllerMetadata> controllerMetadataList = parseControllerMetadata(project, editor);
        parseAPI(controllerMetadataList, project);
    }

    /**
     * Returns one ControllerMetadata per class in the editor's file annotated as a Spring
     * Controller or RestController, each with its class-level mapping and the method mappings that
     * SpringParser recognised.
     */
    private List<ControllerMetadata> parseControllerMetadata(Project project, Editor editor) {
        // Get Controller Classes
        List<PsiClass> controllers = getClassesByAnnotation(project, editor, Arrays.asList("org.springframework.stereotype.Controller", "org.springframework.web.bind.annotation.RestController"));
        // Get Controller Metadata
        List<ControllerMetadata> controllerMetadataResult = new ArrayList<>();
        for (PsiClass controllerPsiClass : controllers) {
            // Init Controller Metadata
            ControllerMetadata controllerMetadata = new ControllerMetadata();
            // The metadata is added to the result before it is filled; the setters below mutate
            // the same object, so the order is safe.
            controllerMetadataResult.add(controllerMetadata);
            controllerMetadata.setPsiClass(controllerPsiClass);
            // Get Controller Request Mapping
            PsiAnnotation controllerRequestMappingAnnotation = PsiAnnotationUtils.getAnnotation(controllerPsiClass, "org.springframework.web.bind.annotation.RequestMapping");
            RequestMappingMetadata controllerRequestMappingMetadata;
            // Without a request mapping annotation the controller path defaults to "/".
            if (controllerRequestMappingAnnotation == null) {
                controllerRequestMappingMetadata = new RequestMappingMetadata();
                controllerRequestMappingMetadata.setPath(List.of("/"));
                // Get Request Mapping Metadata
            } else {
                // With an annotation present, its paths, methods, consumes and produces come from
                // SpringParser, so the class-level path list may hold several entries.
                controllerRequestMappingMetadata = SpringParser.parseRequestMappingAnnotation(controllerRequestMappingAnnotation);
            }
            controllerMetadata.setRequestMapping(controllerRequestMappingMetadata);
            // Get Controller Method Metadata
            List<ControllerMethodMetadata> controllerMethods = new ArrayList<>();
            controllerMetadata.setControllerMethods(controllerMethods);
            PsiMethod[] methods = controllerPsiClass.getMethods();
            for (PsiMethod method : methods) {
                // A null result means SpringParser produced no mapping for this method, and it is
                // left out of the API list.
                ControllerMethodMetadata methodMetadata = SpringParser.parseMethod(method);
                if (methodMetadata != null) {
                    controllerMethods.add(methodMetadata);
                }
            }
        }
        return controllerMetadataResult;
    }

    /**
     * Expands each controller method into Api records as the cross product of its HTTP methods,
     * the controller base paths and the method paths, then hands the whole list to generateApiDoc.
     */
    private static void parseAPI(List<ControllerMetadata> controllerMetadataList, Project project) {
        List<Api> apiList = new ArrayList<>();
        for (ControllerMetadata controller : controllerMetadataList) {
            for (ControllerMethodMetadata method : controller.getControllerMethods()) {
                // The base paths are read inside the method loop, so each method is combined with
                // every class-level path; an empty request-method list yields no Api for that
                // method.
                List<String> basePaths = controller.getRequestMapping().getPath();
                List<String> methodPaths = method.getRequestMapping().getPath();
                List<String> requestMethods = method.getRequestMapping().getMethod();
                // Merge HTTP request method
                for (String requestMethod : requestMethods) {
                    // Merge Path
                    int multiPaths = 0;
                    for (String basePath : basePaths) {
                        for (String methodPath : methodPaths) {
                            Api api = new Api();
                            api.setPath(StringUtilsExt.formatUrl(basePath, methodPath));
                            api.setHttpMethod(requestMethod);
                            api.setClassName(PsiUtils.generateClassName(controller.getPsiClass()));
                            api.setMethodSignature(PsiUtils.generateMethodSignature(method.getPsiMethod()));
                            api.setName(method.getName());
                            api.setParameters(method.getPsiMethod().getParameterList());
                            api.setReturnType(method.getPsiMethod().getReturnType());
                            api.setConsumes(method.getRequestMapping().getConsumes());
                            api.setProduces(method.getRequestMapping().getProduces());
                            // multiPaths counts the paths already emitted for the current HTTP
                            // method and restarts at zero for each one, so the first path gets no
                            // suffix.
                            String operationIdSuffix = "";
                            if (multiPaths > 0) {
                                operationIdSuffix = "_" + multiPaths;
                            }
                            // For example, method getUser mapped with GET under base paths "/a"
                            // and "/b" and method path "/x" gives the ids getUserUsingGET and
                            // getUserUsingGET_1.
                            api.setOperationId(method.getName() + "Using" + requestMethod + operationIdSuffix);
                            apiList.add(api);
                            multiPaths++;
                        }
                    }
                }
            }
        }
        generateApiDoc(project, apiList);
    }

    /**
     * Turns the flat Api list into an ApiDoc with fixed version, info and base path, then one tag
     * per controller class, one Path per distinct URL, and definitions built from every return and
     * parameter type. Finally it serialises the document and starts the pre-check.
     */
    private static void generateApiDoc(Project project, List<Api> apiList) {
        // Generate OpenAPI Content
        ApiDoc apiDoc = new ApiDoc();
        apiDoc.setOpenApiVersion("2.0");
        apiDoc.setInfo(new DocInfo("API Documentation", "1.0", "API Documentation"));
        apiDoc.setHost(ConfigParser.parseHost(project));
        apiDoc.setBasePath("/");
        // uniqueClass ensures each controller class contributes exactly one tag, however many
        // paths it serves.
        Set<String> uniqueClass = new HashSet<>();
        Set<PsiType> definitions = new HashSet<>();
        List<Tag> tags = new ArrayList<>();
        List<Path> paths = new ArrayList<>();
        // groupingBy collects into a HashMap, so the order of paths in the document is not tied to
        // source order.
        Map<String, List<Api>> pathMap = apiList.stream().collect(Collectors.groupingBy(Api::getPath, Collectors.toList()));
        for (Map.Entry<String, List<Api>> pathEntry : pathMap.entrySet()) {
            for (Api api : pathEntry.getValue()) {
                String className = api.getClassName();
                // The tag is derived from the simple class name, the text after the last dot,
                // passed to camelToLine once with an empty and once with a space separator.
                if (!uniqueClass.contains(className)) {
                    String[] parts = className.split("\\.");
                    tags.add(new Tag(
                            StringUtilsExt.camelToLine(parts[parts.length - 1], ""),
                            StringUtilsExt.camelToLine(parts[parts.length - 1], " ")));
                }
                uniqueClass.add(className);
            }
            Path path = new Path();
            path.setPath(pathEntry.getKey());
            // Keyed by HTTP method, so if two Api records share both path and method (for example
            // from two controllers), the later one replaces the earlier.
            Map<String, MethodDetail> method = new HashMap<>();
            for (Api api : pathEntry.getValue()) {
                method.put(api.getHttpMethod(), MethodDetailParser.parse(api));
                // Return and parameter types are gathered in a set so each PsiType is handed to
                // DefinitionParser once, even when many methods use it.
                definitions.add(api.getReturnType());
                for (PsiParameter parameter : api.getParameters().getParameters()) {
                    PsiType parameterType = parameter.getType();
                    definitions.add(parameterType);
                }
            }
            path.setMethod(method);
            paths.add(path);
        }
        apiDoc.setTags(tags);
        apiDoc.setPaths(paths);
        apiDoc.setDefinitions(DefinitionParser.parse(definitions));
        String oasJson = convertApiDocToJson(apiDoc);
        preCheckImportOAS(project, oasJson);
    }

    /**
     * Builds the Swagger JSON field by field instead of serialising ApiDoc directly, so the
     * top-level keys and the per-operation layout are spelled out here. Tags, consumes, produces
     * and parameters are written only when non-empty; paths and definitions are skipped by
     * returning early.
     */
    private static String convertApiDocToJson(ApiDoc apiDoc) {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        JsonObject result = new JsonObject();
        // add swagger/openapi version
        result.addProperty("swagger", apiDoc.getOpenApiVersion());
        // add apiDoc info
        if (apiDoc.getInfo() != null) {
            JsonObject infoJson = new JsonObject();
            DocInfo docInfo = apiDoc.getInfo();
            infoJson.addProperty("description", docInfo.getDescription());
            infoJson.addProperty("version", docInfo.getVersion());
            infoJson.addProperty("title", docInfo.getTitle());
            result.add("info", infoJson);
        }
        // add apiDoc host
        result.addProperty("host", apiDoc.getHost());

        // add apiDoc basePath
        result.addProperty("basePath", apiDoc.getBasePath());

        // add apiDoc tags
        if (apiDoc.getTags() != null && !apiDoc.getTags().isEmpty()) {
            // Tag objects are serialised by Gson reflection, so their field names become the JSON
            // keys.
            result.add("tags", gson.toJsonTree(apiDoc.getTags()));
        }
        // Add Paths
        if (apiDoc.getPaths() == null || apiDoc.getPaths().isEmpty()) {
            // With no paths, the result also has no definitions, because the method returns before
            // reaching them.
            return gson.toJson(result);
        }
        List<Path> apiPaths = apiDoc.getPaths();
        JsonObject pathsJson = new JsonObject();
        for (Path path : apiPaths) {
            Map<String, MethodDetail> method = path.getMethod();
            JsonObject httpMethodJson = new JsonObject();
            for (Map.Entry<String, MethodDetail> entry : method.entrySet()) {
                MethodDetail entryValue = entry.getValue();
                JsonObject methodDetailJson = new JsonObject();
                methodDetailJson.add("tags", gson.toJsonTree(entryValue.getTags()));
                methodDetailJson.addProperty("summary", entryValue.getSummary());
                methodDetailJson.addProperty("operationId", entryValue.getOperationId());
                if (entryValue.getConsumes() != null && !entryValue.getConsumes().isEmpty()) {
                    methodDetailJson.add("consumes", gson.toJsonTree(entryValue.getConsumes()));
                }
                if (entryValue.getProduces() != null && !entryValue.getProduces().isEmpty()) {
                    methodDetailJson.add("produces", gson.toJsonTree(entryValue.getProduces()));
                }
                if (entryValue.getParameters() != null && !entryValue.getParameters().isEmpty()) {
                    methodDetailJson.add("parameters", gson.toJsonTree(entryValue.getParameters()));
                }
                JsonObject responseJson = new JsonObject();
                // Each response entry maps a status-code key to its CodeStatus, serialised by
                // reflection under "responses".
                for (Map.Entry<String, CodeStatus> responseEntry : entryValue.getResponse().getDetails().entrySet()) {
                    CodeStatus responseEntryValue = responseEntry.getValue();
                    responseJson.add(responseEntry.getKey(), gson.toJsonTree(responseEntryValue));
                }
                methodDetailJson.add("responses", responseJson);
                // The map key is lowercased because Swagger operation keys are lowercase, e.g.
                // "GET" is written as "get".
                httpMethodJson.add(entry.getKey().toLowerCase(), methodDetailJson);
            }
            pathsJson.add(path.getPath(), httpMethodJson);
        }
        result.add("paths", pathsJson);
        // Definitions are keyed by their name, so two definitions with the same name leave only
        // the last one in the JSON.
        if (apiDoc.getDefinitions() == null || apiDoc.getDefinitions().isEmpty()) {
            return gson.toJson(result);
        }
        JsonObject definitionsJson = new JsonObject();
        for (Definition definition : apiDoc.getDefinitions()) {
            JsonObject definitionJson = new JsonObject();
            definitionJson.addProperty("type", definition.getType());
            definitionJson.add("properties", gson.toJsonTree(definition.getProperties()));
            definitionJson.addProperty("title", definition.getTitle());
            definitionsJson.add(definition.getName(), definitionJson);
        }
        result.add("definitions", definitionsJson);
        return gson.toJson(result);
    }

    /**
     * Looks only at the top-level classes of the PSI file shown in the editor; any other file type
     * gives an empty list.
     */
    private static List<PsiClass> getClassesByAnnotation(Project project, Editor editor, List<String> springConstants) {
        List<PsiClass> controllers = new ArrayList<>();
        PsiFile psiFile = PsiUtilBase.getPsiFileInEditor(editor, project);
        if (!(psiFile instanceof PsiJavaFile)) {
            return controllers;
        }
        PsiJavaFile psiJavaFile = (PsiJavaFile) psiFile;
        for (PsiClass psiClass : psiJavaFile.getClasses()) {
            if (AnnotationUtil.isAnnotated(psiClass, springConstants, 8)) {
                controllers.add(psiClass);
            }
        }
        return controllers;
    }

    /**
     * Flattens the selected files and folders into Java PSI files, descending through directories
     * recursively. The expected size only sizes the list for the top-level entries.
     */
    public static List<PsiJavaFile> getPsiJavaFiles(Project project, VirtualFile[] psiFiles) {
        List<PsiJavaFile> files = Lists.newArrayListWithExpectedSize(psiFiles.length);
        PsiManager psiManager = PsiManager.getInstance(project);
        for (VirtualFile f : psiFiles) {
            if (f.isDirectory()) {
                VirtualFile[] children = f.getChildren();
                List<PsiJavaFile> theFiles = getPsiJavaFiles(project, children);
                files.addAll(theFiles);
            } else {
                PsiFile file = psiManager.findFile(f);
                // Only PsiJavaFileImpl instances are kept; other file types and files without PSI
                // are skipped.
                if (file instanceof PsiJavaFileImpl) {
                    files.add((PsiJavaFileImpl) file);
                }
            }
        }
        return files;
    }

    /**
     * Sends the JSON with SkipDryRun false, so the gateway only validates it and reports what
     * would happen; the real import happens later through the window's button.
     */
    private static void preCheckImportOAS(Project project, String data) {
        try {
            ApiGatewayConfigModel.ApiGatewayConfig apiGatewayConfig = getApiGatewayConfig(project);
            IAcsClient client = getAcsClientByRegionIod(apiGatewayConfig.getRegionId());
            ImportOASRequest request = new ImportOASRequest();
            request.setGroupId(apiGatewayConfig.getApiGroupId());
            request.setData(data);
            request.setOverwrite(apiGatewayConfig.isOverwrite());
            request.setIgnoreWarning(apiGatewayConfig.isIgnoreWarning());
            // The settings here match runImportOAS except for this flag, so the pre-check
            // describes the same request that the import sends.
            request.setSkipDryRun(false);
            request.setOASVersion(apiGatewayConfig.getOasVersion());
            request.setBackendName(apiGatewayConfig.getBackendName());
            request.setAuthType(apiGatewayConfig.getAuthType());
            request.setRequestMode(apiGatewayConfig.getRequestMode());
            ImportOASResponse response = client.getAcsResponse(request);
            showWindow(response, project, data);
        } catch (Exception exception) {
            // Any failure, including missing account or gateway settings, is shown as an error
            // alert queued on the application thread; ModalityState.any() lets it appear while a
            // modal dialog is open.
            ApplicationManager.getApplication().invokeLater(() -> ApiGatewayAlertService.alertError("API网关导入OAS", exception.getMessage()), ModalityState.any());
        }
    }

    /**
     * Repeats the pre-check request with SkipDryRun true so the gateway applies the import. It
     * then reports the counts of imported APIs and models in a message dialog.
     */
    private static void runImportOAS(Project project, String data) {
        try {
            ApiGatewayConfigModel.ApiGatewayConfig apiGatewayConfig = getApiGatewayConfig(project);
            IAcsClient client = getAcsClientByRegionIod(apiGatewayConfig.getRegionId());
            ImportOASRequest request = new ImportOASRequest();
            request.setGroupId(apiGatewayConfig.getApiGroupId());
            request.setData(data);
            request.setOverwrite(apiGatewayConfig.isOverwrite());
            request.setIgnoreWarning(apiGatewayConfig.isIgnoreWarning());
            request.setSkipDryRun(true);
            request.setOASVersion(apiGatewayConfig.getOasVersion());
            request.setBackendName(apiGatewayConfig.getBackendName());
            request.setAuthType(apiGatewayConfig.getAuthType());
            request.setRequestMode(apiGatewayConfig.getRequestMode());
            ImportOASResponse response = client.getAcsResponse(request);
            // The HTML wrapper lets the dialog render the line break between the two counts.
            String content = "<html>成功导入API数量：" + response.getSuccessApis().size() + "<br>" +
                    "成功导入Model数量：" + response.getSuccessModels().size() + "</html>";
            JOptionPane.showMessageDialog(null, content);
        } catch (Throwable t) {
            // Failures here only reach the stack trace output, and the user sees no dialog.
            t.printStackTrace();
        }
    }

    /**
     * Builds a client from the current account in the AccountStore service, paired with the region
     * from the project's gateway settings. It throws ClientException when no current account
     * exists.
     */
    private static DefaultAcsClient getAcsClientByRegionIod(String regionId) throws ClientException {
        AccountStore accountStore = ServiceManager.getService(AccountStore.class);
        AccountWrapper accountWrapper = accountStore.getModel();
        AccountModel accountModel = accountWrapper.getCurrentAccount();
        if (accountModel == null) {
            throw new ClientException("账号信息未配置");
        }
        DefaultProfile defaultProfile = DefaultProfile.getProfile(regionId, accountModel.getAk(), accountModel.getSecret());
        return new DefaultAcsClient(defaultProfile);
    }

    /**
     * Reads the gateway settings for this project, keyed by project name, and throws
     * ClientException when the model or the project entry is missing or the API group id is an
     * empty string.
     */
    private static ApiGatewayConfigModel.ApiGatewayConfig getApiGatewayConfig(Project project) throws ClientException {
        ApiGatewayStore apiGatewayStore = ServiceManager.getService(ApiGatewayStore.class);
        ApiGatewayConfigModel apiGatewayConfigModel = apiGatewayStore.getModel();
        if (apiGatewayConfigModel == null) {
            throw new ClientException("API网关导入OAS所需参数未配置");
        }
        if (apiGatewayConfigModel.getApiGatewayConfigMap() == null) {
            return null;
        }
        // Projects with the same name share one settings entry, since the name is the only key.
        ApiGatewayConfigModel.ApiGatewayConfig apiGatewayConfig = apiGatewayConfigModel.getApiGatewayConfigMap().get(project.getName());
        if (apiGatewayConfig == null) {
            throw new ClientException("该项目未配置API网关导入OAS所需参数");
        } else if (Objects.equals(apiGatewayConfig.getApiGroupId(), "")) {
            throw new ClientException("API分组未配置");
        }
        return apiGatewayConfig;
    }

    /**
     * Shows the pre-check report in a 600x600 frame that is disposed when closed, with an import
     * button below the scrolling text.
     */
    public static void showWindow(ImportOASResponse response, Project project, String data) {
        JFrame frame = new JFrame("预检结果");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setSize(600, 600);
        JTextArea textArea = new JTextArea();
        textArea.setEditable(false);
        textArea.setText(parsePreCheckInfo(response, data));
        // Moves the caret to the start so the scroll pane opens at the top of the report, not the
        // end of the appended JSON.
        textArea.setCaretPosition(0);
        JScrollPane scrollPane = new JScrollPane(textArea);
        JButton button = new JButton("导入");
        // The listener runs on the Swing event thread, so the import request runs there and blocks
        // the frame until it returns; the frame is then disposed.
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                runImportOAS(project, data);
                frame.dispose();
            }
        });
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(scrollPane, BorderLayout.CENTER);
        panel.add(button, BorderLayout.SOUTH);

        frame.getContentPane().add(panel);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    /**
     * Formats the dry-run response as six labelled sections: successful and failed APIs,
     * successful and failed models, warnings, and errors. An empty section gets a placeholder
     * line.
     */
    private static String parsePreCheckInfo(ImportOASResponse response, String data) {
        StringBuilder content = new StringBuilder();
        content.append("API预检成功列表：").append("\n");
        if (response.getSuccessApis().isEmpty()) {
            content.append("无").append("\n");
        } else {
            for (ImportOASResponse.SuccessApi api : response.getSuccessApis()) {
                content.append("操作类型：").append(api.getApiOperation()).append(",");
                content.append("Path：").append(api.getPath()).append(",");
                content.append("Method：").append(api.getHttpMethod()).append(",");
                content.append("API ID：").append(api.getApiId());
                content.append("\n");
            }
        }
        content.append("API预检失败列表：").append("\n");
        if (response.getFailedApis().isEmpty()) {
            content.append("无").append("\n");
        } else {
            for (ImportOASResponse.FailedApi api : response.getFailedApis()) {
                content.append("请求Path：").append(api.getPath()).append(",");
                content.append("Method：").append(api.getHttpMethod()).append(",");
                content.append("错误信息：").append(api.getErrorMsg());
                content.append("\n");
            }
        }
        content.append("Model预检成功列表：").append("\n");
        if (response.getSuccessModels().isEmpty()) {
            content.append("无").append("\n");
        } else {
            for (ImportOASResponse.SuccessModel model : response.getSuccessModels()) {
                content.append("操作类型：").append(model.getModelOperation()).append(",");
                content.append("模型名称：").append(model.getModelName()).append("\n");
            }
        }
        content.append("Model预检失败列表：").append("\n");
        if (response.getFailedModels().isEmpty()) {
            content.append("无").append("\n");
        } else {
            for (ImportOASResponse.FailedModel model : response.getFailedModels()) {
                content.append("模型名称：").append(model.getModelName()).append(",");
                content.append("错误信息：").append(model.getErrorMsg());
                content.append("\n");
            }
        }
        content.append("警告信息：").append("\n");
        if (response.getWarningMessages().isEmpty()) {
            content.append("无").append("\n");
        } else {
            for (String msg : response.getWarningMessages()) {
                content.append(msg);
                content.append("\n");
            }
        }
        content.append("错误信息：").append("\n");
        if (response.getErrorMessages().isEmpty()) {
            content.append("无").append("\n");
        } else {
            for (String msg : response.getErrorMessages()) {
                content.append(msg);
                content.append("\n");
            }
        }
        // The JSON that was sent is appended last, so the user can compare the report with the
        // document before confirming.
        content.append("解析出的API元数据：").append("\n");
        content.append(data);
        return content.toString();
    }

}
