/*
 * Static helpers for the ROS template tooling: opening a file in the editor, testing whether a
 * path exists, reading lists of template file names from the YAML source file, reading a text
 * template as UTF-8, and registering a PSI change listener that filters for the source file. The
 * methods share no state. Each one builds its own File and, where needed, its own SnakeYAML
 * parser, so they can be called in any order. Read errors are printed and turned into an empty
 * result rather than thrown.
 */
package com.tordenix.intellij.project.ros;

import com.google.common.collect.Lists;
import com.intellij.ide.actions.OpenFileAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiTreeAnyChangeAbstractAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.Nullable;
import org.yaml.snakeyaml.Yaml;

public class RosUtils {

    public static void openProjectFile(String filePath, Project project) {
        OpenFileAction.openFile(filePath, project);
    }

    /**
     * check if the local file exists
     *
     * @param filePath the absolute path to the file
     * @return Returns a boolean result that exists: true otherwise: false
     */
    public static boolean checkFileExisted(String filePath) {
        // FileUtils.getFile only wraps the path in a File and creates nothing on disk, so this is
        // a pure existence test.
        File file = FileUtils.getFile(filePath);
        return file.exists();
    }

    /**
     * Read the.ros. config. yml file
     *
     * @param filePath ros.config.yml path
     * @param fileType JSON or YAML
     */
    public static List<String> readSourceYmlFile(String filePath, String fileType) {
        // This same list is returned on every early exit, so callers get an empty list, never
        // null, for a missing file, an unknown fileType or a missing key.
        List<String> localTemplatesFileNameList = Lists.newArrayList();
        File file = FileUtils.getFile(filePath);
        if (!file.exists()) {
            return localTemplatesFileNameList;
        }
        Yaml yaml = new Yaml();
        try {
            // The source file is read as a YAML mapping whose "JSON" and "YAML" keys each hold a
            // list of path strings.
            Map<String,Object> sourceFileMap = yaml.load( new FileInputStream(file));

            // Stays empty when fileType is neither "JSON" nor "YAML", so the loop below adds
            // nothing.
            List <String> fileNameList = new ArrayList<>();
            if ("JSON".equals(fileType)){
                fileNameList = (List <String>) sourceFileMap.get("JSON");
            } else if ("YAML".equals((fileType))){
                fileNameList = (List <String>) sourceFileMap.get("YAML");
            }
            if (fileNameList == null){
               return localTemplatesFileNameList;
            }
            for (String fileName : fileNameList) {
                // The regex "\\\\" matches a single backslash. Each entry must contain one, and
                // the part after it is kept, so "JSON\demo.json" yields "demo.json".
                String[] split = fileName.split("\\\\");
                localTemplatesFileNameList.add(split[1]);
            }
            return localTemplatesFileNameList;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return localTemplatesFileNameList;
    }

    /**
     * Change the. ros. config. yml event listener
     *
     * @param project  intellij project
     * @param filePath local source file path
     */
    public static void sourceFileListen(Project project, String filePath) {
        File file = new File(filePath);
        Yaml yaml = new Yaml();

        // initialize parameters
        long updateSourceFileTime = 5L;
        // Stays "0" when the source file is missing or unreadable. In that case the difference
        // computed in the listener is the file's full lastModified value.
        String modifyTimeMillis = "0";
        if (file.exists()) {
            try {
                Map<String,Object> sourceFileMap = yaml.load( new FileInputStream(file));
                // The baseline timestamp is read once, here, at registration, from the file's
                // "ModifyTimeMillis" key.
                Object modifyTime = sourceFileMap.get("ModifyTimeMillis");
                modifyTimeMillis = modifyTime.toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Copied into an effectively final local so the anonymous listener can capture it.
        String finalModifyTimeMillis = modifyTimeMillis;
        // No parent disposable is passed, so nothing in this method removes the listener once it
        // is added to the project's PsiManager.
        PsiManager.getInstance(project).addPsiTreeChangeListener(new PsiTreeAnyChangeAbstractAdapter() {
            @Override
            protected void onChange(@Nullable PsiFile psiFile) {
                // PSI change events can arrive without a file or with a non-physical file; both
                // are ignored.
                if (psiFile == null) {
                    return;
                }
                VirtualFile virtualFile = psiFile.getVirtualFile();
                if (virtualFile == null) {
                    return;
                }
                // Only the changed file's name is compared, as a suffix of filePath. The directory
                // of the changed file is not checked.
                if (filePath.endsWith(virtualFile.getName())) {
                    // file.lastModified() reads the disk timestamp at event time and compares it
                    // with the ModifyTimeMillis value captured when the listener was registered.
                    Long difference = file.lastModified() - Long.parseLong(finalModifyTimeMillis);
                    // The file was modified less than 5 milliseconds after the recorded time
                    if (difference < updateSourceFileTime) {
                        // event trigger
                        String s = "Real time monitoring <.ros.config.yml>";
                    }
                }
            }
        });
    }

    /**
     * Read a text template
     *
     * @param filePath file location
     */
    public static String readTemplate(String filePath) {
        BufferedReader reader = null;
        // Each line is re-terminated with "\n", so "\r\n" endings come back as "\n" and the last
        // line gains a trailing newline.
        StringBuilder fileContent = new StringBuilder();
        try {
            FileInputStream fileInputStream = new FileInputStream(filePath);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8);
            reader = new BufferedReader(inputStreamReader);
            String tempString;
            while ((tempString = reader.readLine()) != null) {
                fileContent.append(tempString).append("\n");
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the reader even when readLine throws. If the file cannot be
            // opened, reader is still null and nothing is closed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Every occurrence of the literal text "null" is removed before returning. A file that
        // cannot be read yields an empty string.
        return fileContent.toString().replace("null", "");
    }

}
