/*
 * Marks validation problems in files named template.yml or template.yaml as editor error
 * annotations. The IDE first calls collectInformation to take the file text. It then calls
 * doAnnotate in the background, which writes that text to a reused temp file, runs
 * FunService.validate on it and parses the returned JSON into ValidateInfo records. Finally apply
 * maps each record's slash-separated data path onto the YAML tree and puts the message on the
 * matching key or value. A null at any stage means no annotations are shown.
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
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLValue;
import org.jetbrains.yaml.psi.impl.YAMLFileImpl;

public class FcYamlExternalAnnotator extends ExternalAnnotator<String, List<FcYamlExternalAnnotator.ValidateInfo>> {
    private static Logger logger = LogManager.getLogger(FcYamlExternalAnnotator.class);
    /**
     * Only these exact names are validated; List.contains compares them case-sensitively, so a
     * name like Template.yml is ignored.
     */
    private static List<String> TEMPLATE_NAMES = Arrays.asList("template.yml", "template.yaml");
    private static Gson GSON = new GsonBuilder().create();

    /**
     * Created lazily by the first doAnnotate and reused by every later run of this annotator
     * instance. Each run truncates and rewrites it, and it is deleted when the JVM exits.
     */
    private File tempFile;

    @Nullable
    @Override
    public String collectInformation(@NotNull PsiFile file, @NotNull Editor editor, final boolean hasErrors) {
        // Files that already have syntax errors are skipped: returning null here makes doAnnotate
        // return null, so no annotations are produced.
        if (hasErrors) {
            return null;
        }

        if (!TEMPLATE_NAMES.contains(file.getName())) {
            return null;
        }

        return file.getText();
    }

    @Nullable
    @Override
    public List<ValidateInfo> doAnnotate(final String fullText) {
        if (fullText == null) {
            return null;
        }

        if (tempFile == null) {
            try {
                tempFile = File.createTempFile("fc-yaml-validate", "tmp");
                tempFile.deleteOnExit();
            }  catch (IOException e) {
                logger.debug("validate error", e);
                return null;
            }
        }

        // The validator reads the template from disk, so the editor text is written to a temp file first
        try (BufferedWriter bufferedWriter = Files.newBufferedWriter(tempFile.toPath(), StandardOpenOption.TRUNCATE_EXISTING)) {
            bufferedWriter.append(fullText);
            bufferedWriter.flush();
        } catch (IOException e) {
            logger.debug("validate error", e);
            return null;
        }

        // The validator's output must be a JSON array of objects with message, dataPath and params
        // fields for the parse below to work.
        FunService funService = new FunService(null, null, ILog.EMPTY);
        try {
            String result = funService.validate(tempFile.getAbsolutePath());
            // Any exception, whether from validate or from malformed JSON, lands in the catch and
            // yields null, which apply treats as no results.
            return GSON.fromJson(result, new TypeToken<List<ValidateInfo>>(){}.getType());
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
            // For example, "/Resources/svc/Properties" becomes [Resources, svc, Properties]; the
            // blank segments that a leading or doubled slash creates are dropped.
            List<String> path = Arrays.stream(info.getDataPath().split("/"))
                    .filter(StringUtils::isNotBlank)
                    .collect(Collectors.toList());

            // Each param is appended as "; key: value" with JSON quotes stripped. For example, the
            // message "bad" with params {"type":"string"} becomes "bad; type: string" and also
            // sets annotateValue.
            StringBuilder messageBuilder = new StringBuilder(info.message);
            boolean annotateValue = false;
            if (info.getParams() != null) {
                for (Map.Entry<String, JsonElement> entry : info.getParams().entrySet()) {
                    String k = entry.getKey();
                    String v = entry.getValue().toString().replace("\"", "");
                    messageBuilder.append("; ").append(k).append(": ").append(v);
                    // Params named type or starting with allowedValue mean the value itself is
                    // wrong, so the value rather than the key is highlighted.
                    if (k.startsWith("allowedValue") || "type".equals(k)) {
                        annotateValue = true;
                    }
                    // For additionalProperty, the offending key is named in the param rather than
                    // in dataPath, so it is added to the path to descend one level further to that
                    // key.
                    if ("additionalProperty".equals(k)) {
                        path.add(v);
                    }
                }
            }

            YAMLKeyValue keyValue = getYamlKeyValueElement(path, file);
            // Records whose path cannot be resolved in the tree are skipped without an annotation.
            if (keyValue == null || keyValue.getKey() == null) { continue; }

            final PsiElement valueElement;
            // Falls back to the key when there is no value element, for example for a bare "key:"
            // line.
            if (annotateValue && keyValue.getValue() != null) {
                valueElement = keyValue.getValue();
            } else {
                valueElement = keyValue.getKey();
            }

            final TextRange textRange = valueElement.getTextRange();
            holder.createErrorAnnotation(textRange, messageBuilder.toString());
        }
    }

    @Nullable
    private YAMLKeyValue getYamlKeyValueElement(@NotNull List<String> path, @NotNull PsiFile file) {
        final YAMLFileImpl yamlFile;
        try {
            // If the PSI is not a YAMLFileImpl, the failing cast is caught and null is returned.
            yamlFile = ((YAMLFileImpl)file.getNode().getPsi(YAMLFileImpl.class));
        } catch (Exception e) {
            return null;
        }

        List<YAMLDocument> documents = yamlFile.getDocuments();
        if (documents.size() == 0) {
            return null;
        }

        YAMLDocument yamlDocument = documents.get(0);

        YAMLValue topLevel = yamlDocument.getTopLevelValue();
        if (!(topLevel instanceof YAMLMapping)) {
            return null;
        }

        YAMLMapping currentLevel = ((YAMLMapping)topLevel);

        for (int i = 0; i < path.size(); i++) {
            String keyStr = path.get(i);

            YAMLMapping nextLevel = null;
            for (YAMLKeyValue kv : currentLevel.getKeyValues()) {
                if (!kv.getKeyText().equals(keyStr)) {
                    continue;
                }

                if (i == path.size() - 1) {
                    return kv;
                }

                YAMLValue value = kv.getValue();
                if (!(value instanceof YAMLMapping)) {
                    logger.error("validate internal error");
                    return null;
                }

                nextLevel = (YAMLMapping) value;
                break;
            }

            if (nextLevel == null) {
                logger.error("validate internal error");
                return null;
            }

            currentLevel = nextLevel;
        }

        logger.error("validate internal error");
        return null;
    }

    /**
     * Target type for Gson, which fills the fields by name from each JSON object. Params stay as
     * JsonElement so values of any JSON type can be printed into the message.
     */
    public static class ValidateInfo {
        private String message;
        private String dataPath;
        private Map<String, JsonElement> params;

        public String getMessage() {
            return this.message;
        }

        public void setMessage(final String message) {
            this.message = message;
        }

        public String getDataPath() {
            return this.dataPath;
        }

        public void setDataPath(final String dataPath) {
            this.dataPath = dataPath;
        }

        public Map<String, JsonElement> getParams() {
            return this.params;
        }

        public void setParams(final Map<String, JsonElement> params) {
            this.params = params;
        }
    }
}
