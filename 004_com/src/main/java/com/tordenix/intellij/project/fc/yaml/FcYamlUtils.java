/*
 * Navigates an FC YAML template (`template.yml` or `template.yaml` in the project base directory)
 * through IntelliJ PSI. It finds the template, walks key paths in it, and maps between function
 * entries and their source files. The assumed layout is Resources → service → function →
 * Properties → CodeUri, Runtime and Handler. The predicates build on each other: `isService`,
 * `isFunction` and `isFunctionHandler` each reuse the earlier checks to recognise an element's
 * role. Lookups mostly return null instead of throwing when the tree has an unexpected shape.
 */
package com.tordenix.intellij.project.fc.yaml;

import com.tordenix.commons.fc.Runtime;
import com.tordenix.intellij.util.StringUtils;
import com.google.common.collect.ImmutableList;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.Icon;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLValue;
import org.jetbrains.yaml.psi.impl.YAMLFileImpl;

public class FcYamlUtils {
    private final static List<String> TEMPLATE_FILE_NAMES = Arrays.asList("template.yml", "template.yaml");

    /**
     * Keys that can sit beside functions under a service entry and must not be taken as function
     * names.
     */
    private final static List<String> NOT_A_FUNCTION_YAML_KEY = Arrays.asList("Type", "Properties");

    public static Icon FC_FUNCTION_ICON = IconLoader.getIcon("/icons/fc-function.svg", FcYamlUtils.class);

    public static Icon ROS_ICON = IconLoader.getIcon("/icons/ros.svg", FcYamlUtils.class);

    public static class Service {
        public List<Function> functions = new ArrayList<>();
    }

    public static class Function {
        public String codeUri;
        public Runtime runtime;
        public String handler;

        public String name;
    }

    /**
     * Checks the disk directly, so it works before the template is loaded into the VFS or PSI.
     */
    public static boolean hasTemplate(Project project) {

        if (project.getBasePath() == null) {
            return false;
        }

        return TEMPLATE_FILE_NAMES.stream()
                .anyMatch(name -> new File(new File(project.getBasePath()), name).exists());
    }

    @Nullable
    public static Function getFunctionFromHandlerYAMLKeyValue(PsiElement handler) {
        // Climbs four levels: Handler key-value → Properties mapping → Properties key-value →
        // function mapping → function key-value.
        PsiElement function = handler.getParent().getParent().getParent().getParent();
        return getFunctionFromYAMLKeyValue(function);
    }

    @Nullable
    public static YAMLKeyValue getHandlerKeyValueFromFunctionKeyValue(YAMLKeyValue func) {

        // A missing key gives a null that fails on the next call, and a non-mapping value fails
        // its cast. Both are caught and return null.
        try {
            YAMLMapping funMapping = (YAMLMapping) func.getValue();
            YAMLKeyValue propKV = funMapping.getKeyValueByKey("Properties");
            YAMLMapping propMapping = (YAMLMapping) propKV.getValue();
            return propMapping.getKeyValueByKey("Handler");
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public static Function getFunctionFromYAMLKeyValue(@Nullable PsiElement function) {
        // Returns a Function only when CodeUri and Handler are non-blank and Runtime is recognised
        // by `Runtime.fromValue`. Any missing key or wrong node type ends in the catch and returns
        // null.
        try {
            YAMLKeyValue functionKV = (YAMLKeyValue) function;
            YAMLMapping block = (YAMLMapping) functionKV.getValue();
            YAMLMapping propBlock = (YAMLMapping) block.getKeyValueByKey("Properties").getValue();

            String uri;

            uri = propBlock.getKeyValueByKey("CodeUri").getValueText();

            if (StringUtils.isBlank(uri)) {
                return null;
            }

            String runtimeStr = propBlock.getKeyValueByKey("Runtime").getValueText();

            Runtime runtime = Runtime.fromValue(runtimeStr);
            if (runtime == null) {
                return null;
            }

            String handlerStr = propBlock.getKeyValueByKey("Handler").getValueText();
            if (StringUtils.isBlank(handlerStr)) {
                return null;
            }

            Function f = new Function();
            f.codeUri = uri;
            f.runtime = runtime;
            f.handler = handlerStr;
            // The function's name is the text of its key under the service entry.
            f.name = functionKV.getKeyText();

            return f;
        } catch (Exception e) {
            return null;
        }
    }

    private final static String SEP = File.separator;

    /**
     * get function's code file - first file of handler
     * NOTE!!!! the function's code file is only for PHP, Nodejs, python, java, nodejs8
     */
    @Nullable
    @Contract(pure = true)
    public static PsiFile getFunctionCodeFile(@NotNull Function function, @NotNull Project project) {
        // Chooses the entry file relative to CodeUri from the runtime. For JAVA8 the class part of
        // the handler becomes a source path: "com.example.App::handle" gives
        // src/main/java/com/example/App.java when the separator is '/'.
        String pathAfterCodeUri = null;
        try {
            // A null runtime makes the switch throw, and the catch turns this into null.
            switch (function.runtime) {
                case UNKNOWN_TO_SDK_VERSION:
                    return null;
                case NODEJS8:
                case NODEJS6:
                case NODEJS10:
                    pathAfterCodeUri = "index.js";
                    break;
                case PYTHON3:
                case PYTHON2_7:
                    pathAfterCodeUri = "index.py";
                    break;
                case PHP7_2:
                    pathAfterCodeUri = "index.php";
                    break;
                case JAVA8:
                    String packageStr = function.handler.split("::")[0];
                    if (StringUtils.isBlank(packageStr)) {
                        return null;
                    }
                    packageStr = packageStr.replace(".", SEP);

                    pathAfterCodeUri = org.apache.commons.lang3.StringUtils.join(ImmutableList.of("src", "main",
                            "java"), SEP) + SEP + packageStr + ".java";
                    break;
                default:
                    pathAfterCodeUri = null;
            }
        } catch (Exception e) {
            return null;
        }

        // CodeUri is written with '/' in the template and is converted to the platform separator.
        // For example "./fn/" already ends with a separator, so "index.js" is appended directly,
        // giving "./fn/index.js".
        String codeUri = function.codeUri.replace("/", SEP);

        String path;

        if (codeUri.endsWith(SEP)) {
            path = codeUri + pathAfterCodeUri;
        } else {
            path = codeUri + SEP + pathAfterCodeUri;
        }

        File file = new File(new File(project.getBasePath()), path);

        // Returns null when the VFS has no entry for the path, for example when the file does not
        // exist.
        VirtualFile vf = LocalFileSystem.getInstance().findFileByIoFile(file);
        if (vf == null) {
            return null;
        }

        return PsiManager.getInstance(project).findFile(vf);
    }

    @Nullable
    public static YAMLKeyValue getFunctionYAMLKeyValue(Project project, String service, String function) {

        PsiFile template = getTemplateFile(project);

        if (!(template instanceof YAMLFile)) {
            return null;
        }

        // A function entry is addressed as Resources → service name → function name.
        return getYamlKeyValueElement(Arrays.asList("Resources", service, function), template);
    }

    @Nullable
    public static PsiFile getTemplateFile(Project project) {
        if (project.getBasePath() == null) {
            return null;
        }

        // If both template names exist, `findAny` does not fix which one is returned.
        return TEMPLATE_FILE_NAMES.stream()
                .map(name -> {
                    File file = new File(new File(project.getBasePath()), name);
                    VirtualFile vf = LocalFileSystem.getInstance().findFileByIoFile(file);
                    if (vf == null) {
                        return null;
                    }
                    return PsiManager.getInstance(project).findFile(vf);
                })
                .filter(Objects::nonNull)
                .findAny()
                .orElse(null);
    }

    @Nullable
    public static YAMLKeyValue getFunctionElementFromSourceCodeFile(@NotNull PsiFile psiFile) {

        if (psiFile.getProject().getBasePath() == null) {
            return null;
        }


        String filePath = psiFile.getVirtualFile().getPath();
        String rootPath = psiFile.getProject().getBasePath();
        // VirtualFile paths use '/', so backslashes in the base path are normalised before it is
        // stripped from the file path.
        rootPath = rootPath.replace("\\", "/");

        // Example: with base /proj and file /proj/svc/fn/index.js, the segments are [svc, fn,
        // index.js], giving service svc and function fn.
        List<String> replacedList = Arrays.stream(filePath.replace(rootPath, "").split("/"))
                .filter(org.apache.commons.lang.StringUtils::isNotBlank).collect(Collectors.toList());

        // /serviceName/functionName/code
        if (replacedList.size() < 3) {
            return null;
        }

        String service = replacedList.get(0);
        String function = replacedList.get(1);

        return getFunctionYAMLKeyValue(psiFile.getProject(), service, function);
    }

    @Nullable
    public static YAMLKeyValue getYamlKeyValueElement(@NotNull List<String> path, @NotNull PsiFile file) {
        // Returns the key-value of the last path element, walking only the first YAML document. An
        // empty path, a missing key, or a non-mapping value partway down all give null.
        YAMLFileImpl yamlFile;
        try {
            yamlFile = (YAMLFileImpl) file.getNode().getPsi(YAMLFileImpl.class);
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
        YAMLMapping currentLevel = (YAMLMapping) topLevel;

        for (int i = 0; i < path.size(); i++) {
            String keyStr = path.get(i);
            YAMLMapping nextLevel = null;

            for (YAMLKeyValue kv : currentLevel.getKeyValues()) {
                // Keys are compared by exact text. With duplicate keys at one level, the first
                // match wins.
                if (kv.getKeyText().equals(keyStr)) {
                    if (i == path.size() - 1) {
                        return kv;
                    }
                    YAMLValue value = kv.getValue();
                    if (!(value instanceof YAMLMapping)) {
                        return null;
                    }
                    nextLevel = (YAMLMapping) value;
                    break;
                }
            }

            if (nextLevel == null) {
                return null;
            } else {
                currentLevel = nextLevel;
            }
        }

        return null;
    }

    public static Predicate<PsiElement> isKeyValue = e -> e instanceof YAMLKeyValue;

    /**
     * True only for elements whose file is a YAML template-named file lying directly in the
     * project base directory. `getOriginalFile` maps a working copy of a file back to its source.
     */
    public static Predicate<PsiElement> inTemplateFile = e -> {
        PsiFile containingFile = e.getContainingFile();
        if (containingFile == null) {
            return false;
        }
        PsiFile originalFile = containingFile.getOriginalFile();

        String root = e.getProject().getBasePath();

        PsiDirectory parent = originalFile.getParent();

        // The directory path is compared as an exact string with the project base path.
        if (parent == null || !parent.getVirtualFile().getPath().equals(root)) {
            return false;
        }

        return originalFile instanceof YAMLFile && TEMPLATE_FILE_NAMES.contains(originalFile.getName());
    };

    /**
     * A service is a key-value inside the template whose grandparent is the top-level Resources
     * key-value (key-value → mapping → Resources). `and` short-circuits, so the cheaper type and
     * file checks run first.
     */
    public static Predicate<PsiElement> isService = isKeyValue
            .and(inTemplateFile)
            .and(e -> {
                YAMLKeyValue resources = FcYamlUtils.getYamlKeyValueElement(Collections.singletonList("Resources"), e
                        .getContainingFile());

                if (resources == null) {
                    return false;
                }

                return e.getParent().getParent() == resources;
            });

    /**
     * A function is a key-value whose grandparent is a service entry, excluding the Type and
     * Properties keys that share that level.
     */
    public static Predicate<PsiElement> isFunction = isKeyValue
            .and(e -> {
                YAMLKeyValue kv = (YAMLKeyValue) e;

                if (NOT_A_FUNCTION_YAML_KEY.contains(kv.getKeyText())) {
                    return false;
                }
                PsiElement parent = e.getParent().getParent();

                return isService.test(parent);
            });

    /**
     * A handler is a Handler key-value whose grandparent is a Properties key-value, with the
     * function entry four levels up. This mirrors the climb in
     * `getFunctionFromHandlerYAMLKeyValue`.
     */
    public static Predicate<PsiElement> isFunctionHandler = isKeyValue
            .and(e -> {
                YAMLKeyValue kv = (YAMLKeyValue) e;
                return kv.getKeyText().equals("Handler");
            })
            .and(e -> {
                YAMLKeyValue kv = (YAMLKeyValue) e.getParent().getParent();
                return kv.getKeyText().equals("Properties");
            })
            .and(e -> {
                PsiElement parentFunction = e.getParent().getParent().getParent().getParent();
                return isFunction.test(parentFunction);
            });
}
