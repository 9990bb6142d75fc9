/*
 * Runs an external validator over `template.yml` or `template.yaml` files and turns its JSON
 * findings into editor error annotations. `collectInformation` passes the file text on only when
 * the file has no reported errors and its name matches. `doAnnotate` writes that text to a temp
 * file, which this instance reuses, asks `FunService` to validate it, and parses the returned JSON
 * into `ValidateInfo` records. `apply` maps each record's slash-separated data path to a YAML
 * key-value through `FcYamlUtils` and marks its key or value. A null result at any stage produces
 * no annotations.
 */
package com.tordenix.intellij.project.fc.yaml;

import com.tordenix.commons.fc.fun.FunService;
import com.tordenix.commons.log.ILog;
import com.tordenix.commons.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.ExternalAnnotator;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.psi.YAMLKeyValue;

public class FcYamlExternalAnnotator
        extends ExternalAnnotator<String, List<FcYamlExternalAnnotator.ValidateInfo>> {
    private static Logger logger = LogManager.getLogger(FcYamlExternalAnnotator.class);
    private static List<String> TEMPLATE_NAMES = Arrays.asList("template.yml", "template.yaml");

    private static Gson GSON = null;

    /**
     * Created on the first `doAnnotate` call and kept for this annotator instance. Each later run
     * overwrites its contents rather than making a new file.
     */
    private File tempFile;

    static {
        GsonBuilder gb = new GsonBuilder();
        GSON = gb.create();
    }

    @Nullable
    @Override
    public String collectInformation(@NotNull PsiFile file, @NotNull Editor editor, boolean hasErrors) {

        // Skips validation when the file already has errors, so the external check runs only on
        // text without reported errors.
        if (hasErrors) {
            return null;
        }

        // Matching is on the bare file name, so a template with either name in any directory is
        // validated.
        if (!TEMPLATE_NAMES.contains(file.getName())) {
            return null;
        }

        return file.getText();
    }

    @Nullable
    @Override
    public List<ValidateInfo> doAnnotate(String fullText) {
        if (fullText == null) {
            return null;
        }

        // `createTempFile` also creates the file on disk, which the `TRUNCATE_EXISTING` open below
        // relies on. `deleteOnExit` removes it when the JVM stops.
        if (tempFile == null) {
            try {
                tempFile = File.createTempFile("fc-yaml-validate", "tmp");
                tempFile.deleteOnExit();
            } catch (IOException e) {
                logger.debug("validate error", e);
                return null;
            }
        }

        // Truncating first matters because a shorter new text would otherwise leave the tail of
        // the previous run's text in the file.
        try (BufferedWriter bufferedWriter = Files.newBufferedWriter(tempFile.toPath(),
                StandardOpenOption.TRUNCATE_EXISTING)) {
            bufferedWriter.append(fullText);
            bufferedWriter.flush();
        } catch (IOException e) {
            logger.debug("validate error", e);
            return null;
        }

        FunService funService = new FunService(null, null, ILog.EMPTY);
        try {
            String result = funService.validate(tempFile.getAbsolutePath());
            // The validator output is read as a JSON array of objects with message, dataPath and
            // params. Any failure, including malformed JSON or a validator exception, is swallowed
            // and yields null, so no annotations appear.
            return GSON.fromJson(result, new TypeToken<List<ValidateInfo>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void apply(@NotNull PsiFile file, List<ValidateInfo> annotationResult, @NotNull AnnotationHolder holder) {

        if (annotationResult == null) {
            return;
        }

        for (ValidateInfo info : annotationResult) {
            // Example: "/Resources/svc/fn/Properties" splits into an empty first segment, which is
            // dropped, leaving [Resources, svc, fn, Properties] for the key lookup.
            List<String> path = Arrays.stream(info.getDataPath().split("/")).filter(StringUtils::isNotBlank)
                    .collect(Collectors.toList());

            StringBuilder messageBuilder = new StringBuilder(info.message);

            boolean annotateValue = false;
            if (info.getParams() != null) {
                for (Map.Entry<String, JsonElement> entry : info.getParams().entrySet()) {
                    String k = entry.getKey();
                    // `JsonElement.toString` yields JSON text, so quotes are stripped for display.
                    // For example "nodejs8" becomes nodejs8 and ["a","b"] becomes [a,b].
                    String v = entry.getValue().toString().replace("\"", "");
                    messageBuilder.append("; ").append(k).append(": ").append(v);
                    // Params whose key starts with allowedValue, or is type, describe a bad value.
                    // For these the value is highlighted instead of the key.
                    if (k.startsWith("allowedValue") || "type".equals(k)) {
                        annotateValue = true;
                    }
                    // The additionalProperty param names the unexpected key itself. Appending it
                    // to the path makes the annotation land on that key rather than on its parent.
                    if ("additionalProperty".equals(k)) {
                        path.add(v);
                    }
                }
            }

            YAMLKeyValue keyValue = FcYamlUtils.getYamlKeyValueElement(path, file);
            // Records whose path does not resolve in the document, or that resolve to an entry
            // without a key, are skipped silently.
            if (keyValue == null) {
                continue;
            }
            if (keyValue.getKey() == null) {
                continue;
            }

            PsiElement value;
            // Falls back to the key when the entry has no value, so there is always a range to
            // mark.
            if (annotateValue && keyValue.getValue() != null) {
                value = keyValue.getValue();
            } else {
                value = keyValue.getKey();
            }

            TextRange textRange = value.getTextRange();

            holder.createErrorAnnotation(textRange, messageBuilder.toString());
        }
    }

    /**
     * Filled by Gson through field names matching the JSON properties. Any field may be null if
     * absent from the output, and `apply` checks only params for null.
     */
    public static class ValidateInfo {
        private String message;
        private String dataPath;
        private Map<String, JsonElement> params;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getDataPath() {
            return dataPath;
        }

        public void setDataPath(String dataPath) {
            this.dataPath = dataPath;
        }

        public Map<String, JsonElement> getParams() {
            return params;
        }

        public void setParams(Map<String, JsonElement> params) {
            this.params = params;
        }
    }
}
