/*
 * Copies cloud functions into a local project. For each function it downloads the code package,
 * unpacks it into SERVICE/FUNCTION under the project folder, and writes a function entry under the
 * service in template.yml. The function list and code address come from FunctionComputeService,
 * and TemplateService loads the template and gives its path. importFunction does not check for
 * existing code, so the existLocalFunctionFiles methods let a caller warn before an import
 * overwrites a code folder.
 */
package com.tordenix.commons.function;

import com.tordenix.commons.fc.service.FunctionComputeService;
import com.tordenix.commons.util.DownloadUtils;
import com.tordenix.commons.util.ZipUtils;

import com.aliyuncs.fc.model.FunctionMetadata;
import com.aliyuncs.fc.model.ServiceMetadata;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

import java.io.File;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Brings a cloud service, or one function of it, into the project: the function's code goes to
 * SERVICE/FUNCTION and its declaration into template.yml.
 */
public class ImportService {
    private final String projectPath;
    private final FunctionComputeService sdkService;

    public ImportService(String projectPath, FunctionComputeService sdkService) {
        this.projectPath = projectPath;
        this.sdkService = sdkService;
    }

    public void importService(String service) throws Exception {
        // Each importFunction call lists the service's functions again and rewrites the template,
        // so a service of n functions costs n+1 list calls and n template writes.
        for (FunctionMetadata function : sdkService.listFunctions(service)) {
            importFunction(service, function.getFunctionName());
        }
    }

    /** Whether the function's code folder SERVICE/FUNCTION already holds files that an import overwrites. */
    public boolean existLocalFunctionFiles(String service, String function) {
        // File.list gives null for a missing folder or a plain file, and that counts as no files.
        String[] files = new File(projectPath, service + "/" + function).list();
        return files != null && files.length > 0;
    }

    /** The code folders SERVICE/FUNCTION of the service's functions that already hold files. */
    public List<String> existLocalFunctionFiles(String service) throws Exception {
        List<String> existed = new ArrayList<>();
        for (FunctionMetadata function : sdkService.listFunctions(service)) {
            if (existLocalFunctionFiles(service, function.getFunctionName())) {
                existed.add(service + "/" + function.getFunctionName());
            }
        }
        return existed;
    }

    @SuppressWarnings("unchecked")
    public void importFunction(String service, String function) throws Exception {
        FunctionMetadata metadata = null;
        // There is no break, so if names repeat the last match wins.
        for (FunctionMetadata f : sdkService.listFunctions(service)) {
            if (function.equals(f.getFunctionName())) {
                metadata = f;
            }
        }
        if (metadata == null) {
            throw new IllegalArgumentException("function " + service + "/" + function + " not found");
        }
        String codeFolder = service + "/" + function;
        // A null address means nothing is downloaded, but the template entry is still written.
        String url = sdkService.getFunctionCodeUrl(service, function);
        if (url != null) {
            // The package goes to a temporary file, and the finally block deletes it whether
            // unpacking succeeds or fails.
            File zip = File.createTempFile("fc-code", ".zip");
            try {
                DownloadUtils.saveUrl(zip.getPath(), url, true);
                File target = new File(projectPath, codeFolder);
                // The code folder is created first, so unpacking writes into an existing
                // directory.
                target.mkdirs();
                ZipUtils.unzip2(zip, target.getPath());
            } finally {
                zip.delete();
            }
        }
        TemplateService templates = new TemplateService(projectPath);
        Map<String, Object> root = templates.load();
        // putIfAbsent keeps any header values an existing template has and fills them in only for
        // a new one.
        root.putIfAbsent("ROSTemplateFormatVersion", "2015-09-01");
        root.putIfAbsent("Transform", "Aliyun::Serverless-2018-04-03");
        // computeIfAbsent reuses an existing Resources map and service map, so other services and
        // functions in the template are kept. The casts assume those entries are maps.
        Map<String, Object> resources = (Map<String, Object>) root.computeIfAbsent("Resources", k -> new LinkedHashMap<>());
        Map<String, Object> serviceBody = (Map<String, Object>) resources.computeIfAbsent(service, k -> new LinkedHashMap<>());
        // Type is set again on every import, while the service entry's other keys are kept.
        serviceBody.put("Type", "Aliyun::Serverless::Service");
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("Handler", metadata.getHandler());
        properties.put("Runtime", metadata.getRuntime());
        // The path is relative to the project folder; for example, ./s/f for service s and
        // function f.
        properties.put("CodeUri", "./" + codeFolder);
        if (metadata.getTimeout() != null) {
            properties.put("Timeout", metadata.getTimeout());
        }
        if (metadata.getMemorySize() != null) {
            properties.put("MemorySize", metadata.getMemorySize());
        }
        Map<String, Object> functionBody = new LinkedHashMap<>();
        functionBody.put("Type", "Aliyun::Serverless::Function");
        functionBody.put("Properties", properties);
        // An entry with the same function name is replaced as a whole, so any properties added to
        // it by hand are lost.
        serviceBody.put(function, functionBody);
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // The whole template is rewritten in block style from the loaded map, so comments and
        // layout of the old file are not kept.
        try (Writer writer = Files.newBufferedWriter(new File(templates.getTemplatePath()).toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(root, writer);
        }
    }
}
