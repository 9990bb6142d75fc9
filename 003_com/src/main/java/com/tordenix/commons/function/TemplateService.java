/*
 * Reads the project's template.yml and turns each function declared inside a service into a
 * FunctionInfo holding its service and function names, runtime, handler, code folder and the type
 * of its first event. The file is parsed again on every call, so edits to it are seen without
 * restarting. getFunction searches the result of getFunctions. The handler methods need only a
 * FunctionInfo and the project path to work out where the handler's source file should be. A
 * missing file, or a part of the YAML that is not a mapping, gives an empty result rather than an
 * error.
 */
package com.tordenix.commons.function;

import org.yaml.snakeyaml.Yaml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Reads the functions of a project's template.yml (services of type Aliyun::Serverless::Service
 * holding functions of type Aliyun::Serverless::Function), and finds their handler files.
 */
public class TemplateService {
    /**
     * Joined to the project path by getTemplatePath.
     */
    static final String TEMPLATE = "template.yml";
    private static final String SERVICE_TYPE = "Aliyun::Serverless::Service";
    private static final String FUNCTION_TYPE = "Aliyun::Serverless::Function";
    private final String projectPath;

    public TemplateService(String projectPath) {
        this.projectPath = projectPath;
    }

    public String getTemplatePath() {
        return new File(projectPath, TEMPLATE).getPath();
    }

    /**
     * Turns any value that is not a YAML mapping into an empty map, such as a scalar, a list or a
     * missing key. Lookups can then be chained without null checks, and malformed parts are
     * skipped rather than failing.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : Collections.emptyMap();
    }

    /**
     * Returns an empty map when template.yml is absent or its root is not a mapping, so
     * getFunctions then yields an empty list. SnakeYAML loads mappings as insertion-ordered maps,
     * so the order of entries follows the document.
     */
    @SuppressWarnings("unchecked")
    Map<String, Object> load() throws IOException {
        File file = new File(getTemplatePath());
        if (!file.isFile()) {
            return new java.util.LinkedHashMap<>();
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Object root = new Yaml().load(reader);
            return root instanceof Map ? (Map<String, Object>) root : new java.util.LinkedHashMap<>();
        }
    }

    public List<FunctionInfo> getFunctions() throws IOException {
        List<FunctionInfo> functions = new ArrayList<>();
        // Each entry under Resources is a candidate service keyed by its name, and entries of any
        // other Type are skipped.
        for (Map.Entry<String, Object> service : map(load().get("Resources")).entrySet()) {
            Map<String, Object> serviceBody = map(service.getValue());
            if (!SERVICE_TYPE.equals(serviceBody.get("Type"))) {
                continue;
            }
            // Functions are the entries of the service body itself, next to its Type and
            // Properties. Scalar siblings such as Type become empty maps through map(), so they
            // fail the type check and are skipped.
            for (Map.Entry<String, Object> function : serviceBody.entrySet()) {
                Map<String, Object> body = map(function.getValue());
                if (!FUNCTION_TYPE.equals(body.get("Type"))) {
                    continue;
                }
                Map<String, Object> properties = map(body.get("Properties"));
                FunctionInfo info = new FunctionInfo();
                info.setServiceName(service.getKey());
                info.setFunctionName(function.getKey());
                // A Runtime or Handler that is present but not a string makes this cast throw
                // ClassCastException, while an absent one gives null.
                info.setRuntime((String) properties.get("Runtime"));
                info.setHandler((String) properties.get("Handler"));
                Object codeUri = properties.get("CodeUri");
                // A function without CodeUri is taken to live at the project root, so
                // getHandlerFilePathFromFunctionInfo still has a folder to join.
                info.setCodeUri(codeUri == null ? "./" : codeUri.toString());
                // Only the first event in document order sets the trigger type. A function with no
                // Events keeps a null trigger type.
                for (Object event : map(body.get("Events")).values()) {
                    info.setTriggerType((String) map(event).get("Type"));
                    break;
                }
                functions.add(info);
            }
        }
        return functions;
    }

    /** The function of the service with the name, or null. */
    public FunctionInfo getFunction(String serviceName, String functionName) throws IOException {
        // The first match in template order wins. Each call re-reads the file through
        // getFunctions.
        for (FunctionInfo info : getFunctions()) {
            if (info.getServiceName().equals(serviceName) && info.getFunctionName().equals(functionName)) {
                return info;
            }
        }
        return null;
    }

    /** The file of the handler: "index.handler" of a Python function is index.py in its code folder. */
    public String getHandlerFileNameFromFunctionInfo(FunctionInfo info) {
        // A null handler falls back to "index.handler". Only the text after the last dot is
        // dropped, so the remaining dots become folders: a Node.js handler "src.app.main" gives
        // module "src.app" and file "src/app.js".
        String handler = info.getHandler() == null ? "index.handler" : info.getHandler();
        String module = handler.contains(".") ? handler.substring(0, handler.lastIndexOf('.')) : handler;
        String runtime = info.getRuntime() == null ? "" : info.getRuntime();
        // Runtimes other than Python, Node.js and PHP, such as Java, get no extension, so the
        // result is only the module path.
        String extension = runtime.startsWith("python") ? ".py" : runtime.startsWith("nodejs") ? ".js"
                : runtime.startsWith("php") ? ".php" : "";
        return module.replace('.', '/') + extension;
    }

    /**
     * Resolves the handler file under projectPath/CodeUri. With the default CodeUri "./" the file
     * sits directly in the project folder.
     */
    public String getHandlerFilePathFromFunctionInfo(FunctionInfo info) {
        return new File(new File(projectPath, info.getCodeUri()), getHandlerFileNameFromFunctionInfo(info)).getPath();
    }
}
