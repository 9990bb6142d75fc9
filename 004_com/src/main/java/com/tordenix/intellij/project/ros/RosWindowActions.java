/*
 * Static entry points that the template dialogs call to work on local and remote ROS templates.
 * Local operations build paths of the form root/JSON or root/YAML and hand file work to
 * TemplateUtils and the IntelliJ LocalFileSystem. Remote operations fetch a RosService from
 * CommonsUtils.serviceSDK() on each call and pass its results through. Several methods return
 * Object, so callers must check the runtime type: a Boolean or RosTemplate on success, and a Map
 * or String carrying a message otherwise.
 */
package com.tordenix.intellij.project.ros;

import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.commons.ros.RosService;
import com.tordenix.commons.ros.RosTemplate;
import com.tordenix.intellij.project.ros.utils.CommonsUtils;
import com.tordenix.intellij.project.ros.utils.TemplateUtils;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.ros.model.v20190910.UpdateTemplateResponse;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class RosWindowActions {

    /**
     * ROS change template name
     *
     * @param rootPath   The subdirectory of the root directory where the target file resides
     * @param suffix     file suffix
     * @param oldFilePath   old file path
     * @param oldFileName   old file name
     * @param newFilePath   new file path
     * @param newFileName   new file name
     */
    public static boolean rename(String rootPath,String suffix,String oldFilePath,String oldFileName, String newFilePath, String newFileName) {
        // When oldFilePath does not exist on disk, nothing is changed and false is returned.
        File file = new File(oldFilePath);

        // The new name keeps the given suffix, so newFileName "b" with suffix "yaml" gives
        // "b.yaml". newFilePath is not read.
        String newFileNameAndSuffix = newFileName + "." + suffix;
        if (file.exists()) {
            VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByPath(oldFilePath);
            try {
                assert virtualFile != null;
                LocalFileSystem.getInstance().renameFile(null, virtualFile, newFileNameAndSuffix);
                LocalFileSystem.getInstance().deleteFile(null, virtualFile);
                LocalFileSystem.getInstance().refreshAndFindFileByPath(newFileNameAndSuffix);

                // After the disk steps, TemplateUtils receives the old name with its suffix and
                // the new name with its suffix, with false as the middle argument.
                TemplateUtils templateUtils = new TemplateUtils( rootPath, oldFileName, suffix);
                templateUtils.updateSourceFile(oldFileName + "." + suffix, false, newFileNameAndSuffix);

                return true;
            } catch (IOException ie) {
                // An IOException from any VFS step is printed, and the method falls through to
                // return false.
                ie.printStackTrace();
            }

        }
        return false;
    }
    
    /**
     * Update remote template
     */
    public static Object update(String templateId,String templateName,String templateDescription,String templateBody) {
        // A fresh service handle is fetched on each call.
        RosService serviceSDK = CommonsUtils.serviceSDK();
        try {
            assert serviceSDK != null;
            UpdateTemplateResponse response = serviceSDK.updateTemplate(
                    templateId, templateName, templateDescription, templateBody
            );

            // Success is reported as a Boolean: true when the response carries a template id.
            return response.getTemplateId() != null;
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            // On a connection timeout the method returns a map instead of a Boolean, with the
            // exception text under "Message".
            Map<String, Object> map = new HashMap<>();
            map.put("Message", e.getMessage());
            return map;
        }
    }

    /**
     * Create the local template file according to the file type and open it
     *
     * @return whether the file was created
     */
    public static boolean create(String rootPath, String fileName, String fileSuffix, Project project, @Nullable String templateBody, boolean isCover) {
        String filePath;
        // Any suffix containing "json" selects the JSON folder, and everything else goes to YAML.
        // For example, rootPath "/p", fileName "demo" and suffix "json" give "/p/JSON/demo.json".
        if (fileSuffix.contains("json")) {
            filePath = rootPath + File.separator + "JSON" + File.separator + fileName + "." + fileSuffix;
        } else {
            filePath = rootPath + File.separator + "YAML" + File.separator + fileName + "." + fileSuffix;
        }

        // TemplateUtils receives root, name and suffix separately. The path built above is used
        // only to open the file afterwards.
        TemplateUtils templateUtils = new TemplateUtils(rootPath, fileName, fileSuffix);
        // templateBody may be null, and isCover is passed through. The editor opens the file only
        // when this returns true.
        boolean result = templateUtils.createTemplateFile(templateBody, isCover);
        if (result) {
            RosUtils.openProjectFile(filePath, project);
        } else {
            return false;
        }
        return true;
    }

    /**
     * The project tree is refreshed
     */
    public static void refresh(@Nullable String folderPath, @Nullable String filePath) {
        // A targeted refresh runs only when exactly one of the two paths is given. With both or
        // neither, only the whole-filesystem refresh below runs.
        if (filePath == null && folderPath != null) {
            LocalFileSystem.getInstance().refreshAndFindFileByPath(folderPath);
        } else if (folderPath == null && filePath != null) {
            LocalFileSystem.getInstance().refreshAndFindFileByPath(filePath);
        }
        // The false argument asks for a synchronous refresh of the local filesystem, which runs
        // after any targeted one.
        LocalFileSystem.getInstance().refresh(false);
    }

    /**
     * Delete a remote template, or a local one when no template id is given
     */
    public static boolean delete(@Nullable String localRootPath,@Nullable String localFileName,@Nullable String localFileSuffix,@Nullable String remoteTemplateId) {
        RosService serviceSDK = CommonsUtils.serviceSDK();
        // A remote id takes priority: when one is given, the local arguments are ignored.
        if (remoteTemplateId != null){
            assert serviceSDK != null;
            Map<String,Object> deleteResultMap = serviceSDK.deleteTemplate(remoteTemplateId);

            // The service map signals failure by carrying a "Message" entry, so its absence counts
            // as success.
            Object deleteFail  = deleteResultMap.get("Message");
            return deleteFail == null;
        }
        // Local deletion needs all three parts. If any of them is null and no remote id is given,
        // the method returns false.
        if(localRootPath != null && localFileName != null && localFileSuffix != null){
            TemplateUtils templateUtils = new TemplateUtils(localRootPath,localFileName,localFileSuffix);
            return templateUtils.deleteTemplateFile();
        }
        return false;
    }

    /**
     * Get single remote template
     */
    public static Object get(String remoteTemplateId) {
        RosService serviceSDK = CommonsUtils.serviceSDK();
        try {
            assert serviceSDK != null;
            // Lists all remote templates and returns the first one whose id equals
            // remoteTemplateId, a linear scan over a single listing call.
            List<RosTemplate> listTemplatesInstance = serviceSDK.listTemplatesInstance();
            for (RosTemplate rosTemplate : listTemplatesInstance) {
                if (rosTemplate.getTemplateId().equals(remoteTemplateId)) {
                    return rosTemplate;
                }
            }
            // When no template matches, the method returns an instruction string instead of a
            // RosTemplate.
            return "Please refresh the directory before Using .";
        } catch (ClientException e) {
            // A ClientException is turned into a connectivity message string rather than rethrown.
            return "There seems to be no Internet access, cannot connect to ros.aliyuncs.com ,\n"
                + "or the Accesskey loses its effect .";
        }
    }

    /**
     * Upload template
     */
    public static Map<String, Object> upload(String remoteTemplateName, String templateBody,String templateRemark) {
        RosService serviceSDK = CommonsUtils.serviceSDK();
        assert serviceSDK != null;
        // The map from createTemplate is returned unchanged, and callers interpret its keys.
        return serviceSDK.createTemplate(remoteTemplateName,
                templateBody,
                templateRemark);
    }

}
