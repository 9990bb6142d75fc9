// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The file templates: those a plugin added at run time, and those it ships as resources under
 * fileTemplates/ (fileTemplates/internal/ for internal ones), named NAME.EXT.ft.
 */
public class FileTemplateManager {
    private static final FileTemplateManager DEFAULT = new FileTemplateManager();
    private static final Map<Project, FileTemplateManager> BY_PROJECT = new ConcurrentHashMap<>();

    private final Map<String, FileTemplate> added = new ConcurrentHashMap<>();

    public static FileTemplateManager getInstance(Project project) {
        return project == null ? DEFAULT : BY_PROJECT.computeIfAbsent(project, p -> new FileTemplateManager());
    }

    public static FileTemplateManager getDefaultInstance() {
        return DEFAULT;
    }

    public FileTemplate addTemplate(String name, String extension) {
        FileTemplate template = new FileTemplate(name, extension);
        added.put(name, template);
        return template;
    }

    /** The template added under the name, else the shipped fileTemplates/NAME.*.ft, else null. */
    public FileTemplate getTemplate(String name) {
        FileTemplate template = added.get(name);
        return template != null ? template : load("fileTemplates/", name);
    }

    /** The shipped fileTemplates/internal/NAME.ft (NAME may carry its extension), else null. */
    public FileTemplate getInternalTemplate(String name) {
        return load("fileTemplates/internal/", name);
    }

    /** The variables every template may use: user, date and time. */
    public Properties getDefaultProperties() {
        Properties properties = new Properties();
        Date now = new Date();
        properties.setProperty("USER", System.getProperty("user.name", ""));
        properties.setProperty("DATE", new SimpleDateFormat("yyyy/MM/dd").format(now));
        properties.setProperty("TIME", new SimpleDateFormat("HH:mm").format(now));
        return properties;
    }

    private static FileTemplate load(String folder, String name) {
        ClassLoader loader = FileTemplateManager.class.getClassLoader();
        String[] candidates = {folder + name + ".ft", folder + name + ".java.ft", folder + name + ".xml.ft",
                folder + name + ".yaml.ft", folder + name + ".json.ft"};
        for (String path : candidates) {
            try (InputStream in = loader.getResourceAsStream(path)) {
                if (in == null) {
                    continue;
                }
                String file = path.substring(folder.length(), path.length() - 3);
                int dot = file.lastIndexOf('.');
                FileTemplate template = new FileTemplate(name, dot < 0 ? "" : file.substring(dot + 1));
                template.setText(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                return template;
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }
}
