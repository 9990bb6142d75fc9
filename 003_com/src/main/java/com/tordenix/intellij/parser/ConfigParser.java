/*
 * Works out the host and port that a Spring Boot project in the open IntelliJ project would serve
 * on, returned as "address:port". It looks for application.properties first, then application.yml,
 * then application.yaml. A properties file is read from the virtual file's input stream. A YAML
 * file is flattened into Properties through Spring's YamlPropertiesFactoryBean. Missing files,
 * missing keys and a failed properties read all fall back to localhost and port 80.
 */
package com.tordenix.intellij.parser;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.config.YamlPropertiesFactoryBean;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;

public class ConfigParser {

    private static final String APPLICATION_PROPERTIES = "application.properties";

    private static final String APPLICATION_YML = "application.yml";

    private static final String APPLICATION_YAML = "application.yaml";

    /**
     * Holds the full "localhost:80" pair and is returned as is, matching the defaults used below
     * for absent keys.
     */
    private static final String DEFAULT_SERVER_PORT = "localhost:80";

    public static String parseHost(@NotNull Project project) {
        Properties configProperties;
        // When application.properties exists, the YAML files are never consulted, even if it has
        // no server keys.
        PsiFile propertiesFile = findFileInProject(project, APPLICATION_PROPERTIES);
        if (propertiesFile != null) {
            try {
                configProperties = new Properties();
                configProperties.load(propertiesFile.getVirtualFile().getInputStream());
            } catch (Exception e) {
                // Any read failure returns the default at once rather than using partly loaded
                // properties.
                return DEFAULT_SERVER_PORT;
            }
        } else {
            PsiFile yamlFile = findFileInProject(project, APPLICATION_YML);
            if (yamlFile == null) {
                yamlFile = findFileInProject(project, APPLICATION_YAML);
            }
            if (yamlFile == null) {
                return DEFAULT_SERVER_PORT;
            }

            //将配置文本转为Properties
            YamlPropertiesFactoryBean yamlPropertiesFactoryBean = new YamlPropertiesFactoryBean();
            // The YAML comes from the PSI text, so unsaved editor changes count. The factory bean
            // flattens nested keys, so "server:" with a nested "port: 8080" becomes the property
            // server.port=8080.
            yamlPropertiesFactoryBean.setResources(new Resource[]{
                new ByteArrayResource(yamlFile.getText().getBytes(StandardCharsets.UTF_8))});
            configProperties =  yamlPropertiesFactoryBean.getObject();
        }
        String address = configProperties.getProperty("server.address", "localhost");
        String port = configProperties.getProperty("server.port", "80");
        // Example: a file with only server.port=8080 gives "localhost:8080".
        return address + ":" + port;
    }

    /**
     * Searches project scope only, which leaves out libraries. When several modules hold a file
     * with this name, the first one the index returns is used.
     */
    public static PsiFile findFileInProject(Project project, String fileName) {
        // 使用FilenameIndex在项目中查找指定名称的文件
        PsiFile[] psiFiles = FilenameIndex.getFilesByName(project, fileName, GlobalSearchScope.projectScope(project));

        // 返回找到的第一个文件，如果没找到则返回null
        if (psiFiles.length > 0) {
            return psiFiles[0];
        }
        return null;
    }
}
