/*
 * Manages ROS template files under a project root, with each instance bound to one template name
 * and suffix. It places the template in a JSON or YAML subfolder and keeps the .ros.config.yml
 * index in step with it. createTemplateFile makes the folders, writes the body, creates the index
 * if it is missing and then adds the entry. deleteTemplateFile removes the file and then its index
 * line. Every step reports success as a boolean, and a failed step ends the chain with false.
 */
package com.tordenix.intellij.project.ros.utils;

import com.tordenix.intellij.project.ros.RosWindowActions;
import com.intellij.openapi.vfs.LocalFileSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.annotation.Nullable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;

public class TemplateUtils {

    private String rootDirPath;
    private String templatePath;
    private String fileSuffix;
    private String fileNameAndSuffix;
    private String sourceFilePath;
    private String jsonFolderNamePath;
    private String yamlFolderNamePath;

    /**
     * Skeleton bodies used when createTemplateFile gets a null body; only the suffix "yaml" picks
     * the YAML one, and any other suffix gets the JSON one.
     */
    private static final String YAML_TEMPLATE_CONTENT = "ROSTemplateFormatVersion: \"2015-09-01\"\n" +
            "Parameters:\n" +
            "Description:\n" +
            "Resources:";

    private static final String JSON_TEMPLATE_CONTENT = "{\n" +
            "  \"ROSTemplateFormatVersion\": \"2015-09-01\",\n" +
            "  \"Description\": \"\",\n" +
            "  \"Parameters\": {\n" +
            "  },\n" +
            "  \"Resources\": {\n" +
            "  }\n" +
            "}";

    /**
     * Initial index content; the date and millis are computed once, when the class is initialized,
     * and updateSourceFile replaces ModifyTimeMillis on its first run.
     */
    private static final String SOURCE_YAML_TEMPLATE_CONTENT = "ROSTemplates: \"My Templates\"\n" +
            "CreateTime: " + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()) + "\n" +
            "ModifyTimeMillis: " + System.currentTimeMillis() + "\n" +
            "JSON:\n" +
            "YAML:\n";

    /**
     * For example, root "/p", name "a" and suffix "json" give template "/p/JSON/a.json" and index
     * "/p/.ros.config.yml"; any other suffix, including "yml", goes into the YAML folder.
     */
    public TemplateUtils(String rootDirPath, String fileName, String fileNameSuffix) {
        this.fileSuffix = fileNameSuffix;
        this.rootDirPath = rootDirPath;
        this.fileNameAndSuffix = fileName + "." + fileNameSuffix;
        this.jsonFolderNamePath = rootDirPath + File.separator + "JSON";
        this.yamlFolderNamePath = rootDirPath + File.separator + "YAML";
        this.sourceFilePath = rootDirPath + File.separator + ".ros.config.yml";
        if ("json".equals(fileNameSuffix)) {
            this.templatePath = rootDirPath + File.separator + "JSON" + File.separator + fileName + "." + fileNameSuffix;
        } else {
            this.templatePath = rootDirPath + File.separator + "YAML" + File.separator + fileName + "." + fileNameSuffix;
        }
    }

    /**
     * File.mkdir needs the root to exist already; refresh is called only for a folder created
     * here, and a failed mkdir is silent.
     */
    public void mkdir() {
        File jsonFolder = new File(jsonFolderNamePath);
        if (!jsonFolder.exists()) {
            boolean isMkJsonDir = jsonFolder.mkdir();
            if (isMkJsonDir) {
                RosWindowActions.refresh(jsonFolderNamePath, null);
            }
        }
        File yamlFolder = new File(yamlFolderNamePath);
        if (!yamlFolder.exists()) {
            boolean isMkYamlDir = yamlFolder.mkdir();
            if (isMkYamlDir) {
                RosWindowActions.refresh(yamlFolderNamePath, null);
            }
        }
    }

    /**
     * The folder is chosen from the path ending, as the constructor did. If the delete fails, for
     * example because the file is absent, false is returned and the index is left as is; otherwise
     * the file system is refreshed synchronously before the entry is dropped.
     */
    public boolean deleteTemplateFile() {
        String folderPath;
        if (this.templatePath.endsWith("json")) {
            folderPath = this.jsonFolderNamePath;
        } else {
            folderPath = this.yamlFolderNamePath;
        }
        File file = new File(this.templatePath);
        if (file.delete()) {
            LocalFileSystem.getInstance().refresh(false);
            RosWindowActions.refresh(folderPath, null);
            return this.updateSourceFile(this.fileNameAndSuffix, true,
                    null);
        }
        return false;
    }

    /**
     * Overwrites the file as UTF-8 and, unlike the String overload, calls RosWindowActions.refresh
     * on the path; updateSourceFile writes the index through this overload.
     */
    public boolean writeFile(String filePath, StringBuilder contents) {
        File file = new File(filePath);
        String newContents = contents + "";
        try {
            OutputStreamWriter f = new OutputStreamWriter(new FileOutputStream(file),
                    StandardCharsets.UTF_8);
            f.write(newContents);
            f.flush();
            f.close();
            RosWindowActions.refresh(null, filePath);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same UTF-8 overwrite with no refresh call, so callers refresh on their own where needed.
     */
    public boolean writeFile(String filePath, String contents) {
        File file = new File(filePath);
        try {
            OutputStreamWriter f = new OutputStreamWriter(new FileOutputStream(file),
                    StandardCharsets.UTF_8);
            f.write(contents);
            f.flush();
            f.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 默认修改文件名后不更新 sourceFile 的 CreateTime
     *
     * @param newFileName 默认为null
     */
    public boolean updateSourceFile(String fileName, Boolean isDeleteLine, @Nullable String newFileName) {

        try {
            LineIterator lineFileContents = FileUtils.lineIterator(FileUtils.getFile(new String[]{sourceFilePath}),
                    StandardCharsets.UTF_8.name());
            // Rebuilds the whole index in memory: the ROSTemplates: line is appended without a
            // leading newline, and every other kept line is prefixed with one.
            StringBuilder contents = new StringBuilder();

            while (lineFileContents.hasNext()) {
                String nextLineContent = lineFileContents.nextLine();
                // 逐行读取，若存在关键字则更新文件；
                // "ROSTemplates:","CreateTime:","ModifyTimeMillis:","JSON:","YAML:"
                if (nextLineContent.startsWith("ROSTemplates:")) {
                    contents.append(nextLineContent);
                } else if (nextLineContent.startsWith("ModifyTimeMillis:")) {
                    contents.append("\n").append("ModifyTimeMillis: ").append(System.currentTimeMillis());
                } else if (!nextLineContent.contains(fileName)) {
                    // 如果不存在关键字直接拼
                    contents.append("\n").append(nextLineContent);
                } else {
                    // 如果存在关键字,重新编辑后拼(fileName存在)
                    nextLineContent.split("- .\\\\");
                    // The regex matches a dash, a space, any one character and a backslash, so "
                    // - .\a.json" splits into "  " and "a.json". contains() above can match longer
                    // names, so the checks below use equals.
                    String nextLineFileName = nextLineContent.split("- .\\\\")[1];
                    // A delete drops only the exactly matching entry by not appending it.
                    if (isDeleteLine) {
                        if (nextLineFileName.equals(fileName)) {
                            String message = "After delete file, update source file successful !";
                        } else {
                            contents.append("\n").append(nextLineContent);
                        }
                    } else {
                        if (nextLineFileName.equals(fileName)) {
                            contents.append("\n").append("  - .\\").append(newFileName);
                        } else {
                            contents.append("\n").append(nextLineContent);
                        }
                    }
                }

                // An add is a call with isDeleteLine false and no new name. The entry goes right
                // after each line containing JSON or YAML, chosen by the extension, so "a.json"
                // lands under "JSON:".
                if (!isDeleteLine && newFileName == null) {
                    if (fileName.endsWith(".json") && (nextLineContent.contains("JSON"))) {
                        contents.append("\n").append("  - .\\").append(fileName);
                    }
                    if (fileName.endsWith(".yaml") && (nextLineContent.contains("YAML"))) {
                        contents.append("\n").append("  - .\\").append(fileName);
                    }
                }
            }
            // An IOException while reading leaves the index untouched and yields false.
            return this.writeFile(this.sourceFilePath, contents);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * file not exist : create a new file
     * file exists : update file (fileNameAndSuffix)
     */
    public boolean createAndUpdateSourceFile() {
        // A missing index is first created from the skeleton; either way the current template is
        // then added as an entry.
        if (!FileUtils.getFile(new String[]{this.sourceFilePath}).exists()) {
            boolean writeResult = this.writeFile(this.sourceFilePath, SOURCE_YAML_TEMPLATE_CONTENT);
            if (!writeResult) {
                return false;
            }
            RosWindowActions.refresh(null, this.sourceFilePath);
        }
        return this.updateSourceFile(this.fileNameAndSuffix, false, null);
    }

    /**
     * Overwrites any existing file at the path and registers it in the index only if the write
     * succeeded.
     */
    public boolean createTemplateFile(@Nullable String templateBody) {
        this.mkdir();

        String newTemplateBody;
        newTemplateBody = templateBody;
        if (templateBody == null) {
            newTemplateBody = "yaml".equals(this.fileSuffix) ? YAML_TEMPLATE_CONTENT : JSON_TEMPLATE_CONTENT;
        }

        boolean writeResult = this.writeFile(this.templatePath, newTemplateBody);
        if (writeResult) {
            return this.createAndUpdateSourceFile();
        } else {
            return false;
        }
    }

    /**
     * With isCover true only the template is rewritten and the index is left untouched, so
     * covering adds no second entry; with false it acts like the one-argument overload.
     */
    public boolean createTemplateFile(@Nullable String templateBody, boolean isCover) {
        this.mkdir();

        String newTemplateBody;
        newTemplateBody = templateBody;
        if (templateBody == null) {
            newTemplateBody = "yaml".equals(this.fileSuffix) ? YAML_TEMPLATE_CONTENT : JSON_TEMPLATE_CONTENT;
        }

        boolean writeResult = this.writeFile(this.templatePath, newTemplateBody);
        if (isCover || !writeResult) {
            return writeResult;
        } else {
            return this.createAndUpdateSourceFile();
        }
    }
}
