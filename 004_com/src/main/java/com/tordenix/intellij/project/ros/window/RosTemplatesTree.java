/*
 * Shows ROS templates for an IntelliJ project as a Swing tree under a fixed "My Templates" root.
 * Local JSON and YAML template names come from the project's .ros.config.yml, and remote templates
 * are listed through a RosService. The constructor builds the model once through addChildNode;
 * refreshChildNode and refreshRemoteChildNode rebuild it. A mouse listener sends a double click on
 * a template leaf to templatesLeftDoubleClick and a right click to templatesRightClickMenu, whose
 * items open dialogs and then patch the model in place. The root, JSON and YAML nodes are static,
 * so every instance shares them; the local and remote group nodes belong to each instance.
 */
package com.tordenix.intellij.project.ros.window;

import com.tordenix.commons.ros.RosService;
import com.tordenix.commons.ros.RosTemplate;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.project.ros.RosUtils;
import com.tordenix.intellij.project.ros.RosWindowActions;
import com.tordenix.intellij.project.ros.dialog.DeleteTemplateDialog;
import com.tordenix.intellij.project.ros.dialog.DownloadCoverDialog;
import com.tordenix.intellij.project.ros.dialog.LocalTemplateRenameDialog;
import com.tordenix.intellij.project.ros.dialog.LocalTemplateUploadDialog;
import com.tordenix.intellij.project.ros.dialog.RemoteTemplatePropertiesDialog;
import com.tordenix.intellij.project.ros.dialog.RemoteTemplateUpdateDialog;
import com.tordenix.intellij.project.ros.utils.CommonsUtils;
import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.window.view.dialog.NoAccountDialog;
import com.aliyuncs.exceptions.ClientException;
import com.google.common.collect.Lists;
import com.intellij.icons.AllIcons;
import com.intellij.ide.actions.OpenFileAction;
import com.intellij.ide.dnd.aware.DnDAwareTree;
import com.intellij.ide.util.treeView.NodeRenderer;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.impl.FileDocumentManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.YAMLFileType;

public class RosTemplatesTree extends DnDAwareTree {

    /**
     * Resolved while the component is being constructed; rootPath, and with it every local file
     * path built here, comes from this project's base path.
     */
    public Project project = ProjectUtil.guessCurrentProject(this);

    /**
     * These labels are also matching keys: the listener and the menu compare a node's text, or its
     * parent's text, against REMOTE_TEMPLATES_NODE_NAME to choose remote or local behaviour, so
     * changing a label changes that routing.
     */
    public static final String LOCAL_TEMPLATES_NODE_NAME = "Local Templates";
    public static final String REMOTE_TEMPLATES_NODE_NAME = "Remote Templates";

    public String renameItemActionName = "Rename                  ";
    /**
     * Each icon is loaded from the plugin classpath when the tree is created; requireNonNull makes
     * a missing image fail the constructor with a NullPointerException instead of giving a blank
     * icon.
     */
    public Icon renameItemActionIcon = new ImageIcon(
            (Objects.requireNonNull(getClass().getClassLoader().
                    getResource("icons/ros-rename.png"))));

    public String updateItemActionName = "Update                  ";
    public Icon updateItemActionIcon = new ImageIcon(
            (Objects.requireNonNull(getClass().getClassLoader().
                    getResource("icons/ros-update.png"))));

    public String deleteItemActionName = "Delete                  ";
    public Icon deleteItemActionIcon = new ImageIcon(
            (Objects.requireNonNull(getClass().getClassLoader().
                    getResource("icons/ros-delete.png"))));

    public String propertiesItemActionName = "Properties              ";
    public Icon propertiesItemActionIcon = new ImageIcon(
            (Objects.requireNonNull(getClass().getClassLoader().
                    getResource("icons/ros-properties.png"))));

    public String uploadItemActionName = "Upload                   ";
    public Icon uploadItemActionIcon = new ImageIcon(
            (Objects.requireNonNull(getClass().getClassLoader().
                    getResource("icons/ros-upload.png"))));

    public String downloadItemActionName = "Download                 ";
    public Icon downloadItemActionIcon = new ImageIcon(
            (Objects.requireNonNull(getClass().getClassLoader().
                    getResource("icons/ros-download.png"))));

    private String rootPath() {
        return project.getBasePath();
    }

    /**
     * Returns the names listed under fileType in <base>/.ros.config.yml, or an empty list when
     * that file does not exist, so a project without the config shows empty JSON and YAML groups.
     * When the file exists, each call also passes its path to RosUtils.sourceFileListen, so a full
     * tree build makes that call twice, once per format.
     */
    public List<String> getChildNode(String fileType) {
        List<String> localFileNameList = Lists.newArrayList();
        if (!new File(rootPath() + File.separator + ".ros.config.yml").exists()) {
            return localFileNameList;
        }
        List<String> fileNameList = RosUtils.readSourceYmlFile(rootPath() + File.separator + ".ros.config.yml",
                fileType);
        localFileNameList.addAll(fileNameList);
        RosUtils.sourceFileListen(project, rootPath() + File.separator + ".ros.config.yml");
        return localFileNameList;
    }

    /**
     * One template leaf. The user object is the shown name: a file name with extension for local
     * entries, and a template name for remote ones. Only remote entries get a templateId (from the
     * listing or from an upload), and later code uses templateId != null to tell remote from
     * local. Although children are allowed, none are ever added, so isLeaf() stays true because it
     * checks the child count.
     */
    public static class ChildNode extends DefaultMutableTreeNode {
        public String templateId = null;
        private String description;
        private String templateDescription;

        public void setTemplateId(String value) {
            templateId = value;
        }

        public String getTemplateId() {
            return templateId;
        }

        public void setTemplateDescription(String value) {
            templateDescription = value;
        }

        public String getTemplateDescription() {
            return templateDescription;
        }

        public ChildNode(String title) {
            super();

            setUserObject(title);
            setAllowsChildren(true);
        }

        public void setDescription(String value) {
            description = value;
        }

        public String getDescription() {
            return description;
        }
    }

    public DefaultMutableTreeNode localTemplatesNode = new DefaultMutableTreeNode(LOCAL_TEMPLATES_NODE_NAME);

    /**
     * Static, so all instances share this root; the constructor hands it to a new
     * DefaultTreeModel, and refreshChildNode reaches it again through model.getRoot().
     */
    public static DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("My Templates");

    public DefaultMutableTreeNode remoteTemplatesNode = new DefaultMutableTreeNode(REMOTE_TEMPLATES_NODE_NAME);

    /**
     * Shared group nodes for local templates; their children are cleared by refreshChildNode
     * before each rebuild so entries are not appended twice.
     */
    public static DefaultMutableTreeNode localJsonTemplatesNode = new DefaultMutableTreeNode("JSON");
    public static DefaultMutableTreeNode localYamlTemplatesNode = new DefaultMutableTreeNode("YAML");

    /**
     * Appends one ChildNode per config entry in config order. It goes through model.insertNodeInto
     * so the tree receives insert events. Existing children are not removed here; callers clear
     * the groups first.
     */
    public void addLocalChildNode(DefaultTreeModel model) {
        List<String> childJsonNodesList = getChildNode("JSON");
        for (String childNodeName : childJsonNodesList) {
            ChildNode node = new ChildNode(childNodeName);
            model.insertNodeInto(node, localJsonTemplatesNode, localJsonTemplatesNode.getChildCount());
        }

        List<String> childYamlNodesList = getChildNode("YAML");
        for (String childNodeName : childYamlNodesList) {
            ChildNode node = new ChildNode(childNodeName);
            model.insertNodeInto(node, localYamlTemplatesNode, localYamlTemplatesNode.getChildCount());
        }
    }

    /**
     * Returns false only on ClientException, and a failure can leave a partial list. A null
     * service or a null listing returns true with nothing added. For a listing of two templates,
     * two nodes are appended in listing order, each carrying its id and description.
     */
    public boolean addRemoteChildNode(DefaultTreeModel model) {
        try {
            RosService serviceSDK = CommonsUtils.serviceSDK();
            if (serviceSDK != null) {
                List<RosTemplate> childNodesList = serviceSDK.listTemplatesInstance();
                if (childNodesList != null) {
                    for (RosTemplate template: childNodesList) {
                        ChildNode node = new ChildNode(template.getTemplateName());
                        node.setTemplateId(template.getTemplateId());
                        node.setTemplateDescription(template.getTemplateDescription());
                        model.insertNodeInto(node, remoteTemplatesNode, remoteTemplatesNode.getChildCount());
                    }
                }
            }
            return true;
        } catch (ClientException e) {
            return false;
        }
    }

    /**
     * Clears the shared root, re-attaches the fixed group nodes, then fills them. add() moves a
     * node that already has a parent, so repeated calls do not duplicate the groups. These plain
     * adds send no model events, which is why the constructor calls model.reload afterwards. The
     * boolean from addRemoteChildNode is dropped here; only refreshRemoteChildNode reports a
     * failed listing.
     */
    public void addChildNode(DefaultTreeModel model) {
        rootNode.removeAllChildren();
        localTemplatesNode.add(localJsonTemplatesNode);
        localTemplatesNode.add(localYamlTemplatesNode);

        rootNode.add(localTemplatesNode);
        rootNode.add(remoteTemplatesNode);

        addLocalChildNode(model);
        addRemoteChildNode(model);
    }

    /**
     * Builds a root-first path by walking parent links and reversing them. For
     * localJsonTemplatesNode the walk gives [JSON, Local Templates, My Templates], which becomes
     * [My Templates, Local Templates, JSON]. A node with no parent yields a one-element path.
     */
    public TreePath getTreePath(TreeNode treeNode) {
        List list = new ArrayList();

        while (treeNode != null) {
            list.add(treeNode);
            treeNode = treeNode.getParent();
        }

        Collections.reverse(list);

        return new TreePath(list.toArray());
    }

    /**
     * Expansion flags for the five fixed nodes. getNodeExpandStatus fills them just before a
     * rebuild and setNodeExpandStatus replays them after, because a structure-changed event on the
     * root drops the expanded state below it.
     */
    private boolean remoteNodeExpandStatus;
    private boolean yamlNodeExpandStatus;
    private boolean jsonNodeExpandStatus;
    private boolean localNodeExpandStatus;
    private boolean rootNodeExpandStatus;

    private void getNodeExpandStatus() {
        rootNodeExpandStatus = this.isExpanded(getTreePath(rootNode));
        localNodeExpandStatus = this.isExpanded(getTreePath(localTemplatesNode));
        jsonNodeExpandStatus = this.isExpanded(getTreePath(localJsonTemplatesNode));
        yamlNodeExpandStatus = this.isExpanded(getTreePath(localYamlTemplatesNode));
        remoteNodeExpandStatus = this.isExpanded(getTreePath(remoteTemplatesNode));
    }

    /**
     * Expands only the paths recorded as expanded; paths that were collapsed are left as the
     * rebuild left them.
     */
    private void setNodeExpandStatus() {
        if (rootNodeExpandStatus) {
            this.expandPath(getTreePath(rootNode));
        }
        if (localNodeExpandStatus) {
            this.expandPath(getTreePath(localTemplatesNode));
        }
        if (jsonNodeExpandStatus) {
            this.expandPath(getTreePath(localJsonTemplatesNode));
        }
        if (yamlNodeExpandStatus) {
            this.expandPath(getTreePath(localYamlTemplatesNode));
        }
        if (remoteNodeExpandStatus) {
            this.expandPath(getTreePath(remoteTemplatesNode));
        }
    }

    /**
     * Order matters: the snapshot must come before the root is emptied and nodeStructureChanged
     * fires, or every flag would read collapsed. The leaves of each group are cleared because
     * addChildNode only appends.
     */
    public void refreshChildNode(DefaultTreeModel model) {
        getNodeExpandStatus();//Refreshing while preserving the original node expansion state
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
        root.removeAllChildren();
        model.nodeStructureChanged(root);
        localJsonTemplatesNode.removeAllChildren();
        localYamlTemplatesNode.removeAllChildren();
        remoteTemplatesNode.removeAllChildren();
        addChildNode(model);
        setNodeExpandStatus();
    }

    /**
     * Empties the given node and notifies the model, but addRemoteChildNode always fills
     * remoteTemplatesNode, so this refreshes correctly only when that node is passed, as the mouse
     * listener does. On ClientException an error listing possible causes is shown and the group
     * stays empty.
     */
    public void refreshRemoteChildNode(DefaultMutableTreeNode node) {
        DefaultTreeModel model = (DefaultTreeModel) this.getModel();
        node.removeAllChildren();
        model.nodeStructureChanged(node);
        if (!addRemoteChildNode(model)) {
            ExceptionUtils.showErrorMessage("1. No Internet access.\n" +
                    "2. Ak is invalid.\n" +
                    "3. Ak permissions issues, cannot access the ROS template.");
        }
    }

    /**
     * Single selection keeps getSelectedNodes in the listener to at most one node, and the
     * listener reads only the first.
     */
    public RosTemplatesTree() {
        this.setRootVisible(true);
        this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        this.setShowsRootHandles(true);
        this.setCellRenderer(new Renderer());

        // Listeners are added last, after the model is filled and reloaded.
        DefaultTreeModel model = new DefaultTreeModel(rootNode);
        this.setModel(model);
        addChildNode(model);

        model.reload();

        addListeners();
    }

    /**
     * Creates all item handlers on each call but adds only three items: a node whose parent is not
     * "Remote Templates" gets upload, rename and delete, and a remote node gets download,
     * properties and delete. parentName is the parent node's text. suffix may be null when
     * fileName ends in neither .json nor .yaml.
     */
    public JPopupMenu templatesRightClickMenu(String parentName, String fileName, String suffix, ChildNode node) {
        JPopupMenu menu = new JPopupMenu();

        JMenuItem uploadItem = new JMenuItem(uploadItemActionName, uploadItemActionIcon);
        // Upload needs an account. The name passed on drops everything from the first dot, so
        // "vpc.json" becomes "vpc". After a successful upload the new remote node gets an id but
        // no description, and it is appended and scrolled into view.
        uploadItem.addActionListener(e -> {
            if (!AccountUtils.hasAccount()) {
                NoAccountDialog dialog = new NoAccountDialog();
                dialog.show();
                return;
            }

            String newFileName = fileName.split("\\.")[0];
            LocalTemplateUploadDialog uploadTemplateDialog = new LocalTemplateUploadDialog(
                    project, newFileName, suffix);
            uploadTemplateDialog.show();
            if (uploadTemplateDialog.isUploaded()) {
                String uploadedTemplateName = uploadTemplateDialog.uploadedTemplateName();
                String uploadedTemplateId = uploadTemplateDialog.uploadedTemplateId();

                ChildNode newNode = new ChildNode(uploadedTemplateName);
                newNode.setTemplateId(uploadedTemplateId);

                DefaultTreeModel treeModel = (DefaultTreeModel) this.getModel();
                treeModel.insertNodeInto(newNode, remoteTemplatesNode, remoteTemplatesNode.getChildCount());

                this.scrollPathToVisible(new TreePath(newNode.getPath()));
            }
        });

        JMenuItem renameItem = new JMenuItem(renameItemActionName, renameItemActionIcon);
        // The dialog performs the rename; here only the node's label is replaced with the returned
        // name.
        renameItem.addActionListener(e -> {
            String newFileName = fileName.split("\\.")[0];
            LocalTemplateRenameDialog localTemplateRenameDialog = new LocalTemplateRenameDialog(
                    project, newFileName, suffix);
            localTemplateRenameDialog.show();
            if (localTemplateRenameDialog.isRenamed()) {
                assert node != null;
                node.setUserObject(localTemplateRenameDialog.getRenameName());
                this.scrollPathToVisible(new TreePath(node.getPath()));
            }
        });

        JMenuItem updateItem = new JMenuItem(updateItemActionName, updateItemActionIcon);
        updateItem.addActionListener(e -> {
            String templateId = node.getTemplateId();
            String templateDescription = node.getTemplateDescription();

            RosService serviceSDK = CommonsUtils.serviceSDK();
            assert serviceSDK != null;
            Map<String, Object> template = serviceSDK.getTemplate(templateId, null, null);
            String templateBody = template.get("TemplateBody").toString();

            RemoteTemplateUpdateDialog remoteTemplateUpdateDialog = new RemoteTemplateUpdateDialog(
                    project, fileName, templateId, templateDescription, templateBody);
            remoteTemplateUpdateDialog.show();
            if (remoteTemplateUpdateDialog.isUpdated()) {
                node.setUserObject(remoteTemplateUpdateDialog.getNewName());
                node.setTemplateDescription(remoteTemplateUpdateDialog.getNewDescription());
                this.scrollPathToVisible(new TreePath(node.getPath()));
            }
        });

        JMenuItem propertiesItem = new JMenuItem(propertiesItemActionName, propertiesItemActionIcon);
        // Read-only: opens the properties dialog for this node's template id and leaves the model
        // unchanged.
        propertiesItem.addActionListener(e -> {
            if (!AccountUtils.hasAccount()) {
                NoAccountDialog dialog = new NoAccountDialog();
                dialog.show();
                return;
            }

            assert(node != null);
            String templateId = node.getTemplateId();
            RemoteTemplatePropertiesDialog propertiesTemplateDialog = new RemoteTemplatePropertiesDialog(
                    project, fileName, templateId);
            propertiesTemplateDialog.show();
        });

        JMenuItem deleteItem = new JMenuItem(deleteItemActionName, deleteItemActionIcon);
        // Shared by both menus. isLocal comes from the parent label, while an account is demanded
        // only when the node carries a templateId, so deleting a local file needs no account. The
        // node leaves the model only if the dialog reports the deletion.
        deleteItem.addActionListener(e -> {

            assert node != null;
            String templateId = node.getTemplateId();

            boolean isLocal = !RosTemplatesTree.REMOTE_TEMPLATES_NODE_NAME.equals(parentName);
            if (templateId != null) {
                if (!AccountUtils.hasAccount()) {
                    NoAccountDialog dialog = new NoAccountDialog();
                    dialog.show();
                    return;
                }
            }

            DeleteTemplateDialog deleteTemplateDialog = new DeleteTemplateDialog(
                    project, isLocal, fileName, templateId);
            deleteTemplateDialog.show();

            TreePath treepath = this.getSelectionPath();
            assert treepath != null;
            if (deleteTemplateDialog.isDelete()) {
                DefaultTreeModel model = (DefaultTreeModel) this.getModel();
                model.removeNodeFromParent(node);
            }
        });

        JMenuItem downloadItem = new JMenuItem(downloadItemActionName, downloadItemActionIcon);
        // Download needs an account. A node without a templateId does nothing. A null service
        // shows the no-account dialog instead.
        downloadItem.addActionListener(e -> {
            if (!AccountUtils.hasAccount()) {
                NoAccountDialog dialog = new NoAccountDialog();
                dialog.show();
                return;
            }

            assert node != null;
            String templateId = node.getTemplateId();
            String remoteFileName = node.getUserObject().toString();
            if (templateId != null) {
                String rootPath = rootPath();
                RosService serviceSDK = CommonsUtils.serviceSDK();
                if (serviceSDK == null) {
                    NoAccountDialog dialog = new NoAccountDialog();
                    dialog.show();
                    return;
                }
                Map<String, Object> templateBodyMap = serviceSDK.getTemplate(templateId, null, null);
                // A non-null "Message" entry in the response is treated as an error: it is shown
                // and no file is written.
                if (templateBodyMap.get("Message") != null) {
                    ExceptionUtils.showErrorMessage(templateBodyMap.get("Message").toString());
                    return;
                }

                Object templateBody = templateBodyMap.get("TemplateBody");
                // The format is guessed from the body's first character. A body starting with "{"
                // is saved as <base>/JSON/<name>.json, and anything else as
                // <base>/YAML/<name>.yaml.
                String fileSuffix = templateBody.toString().startsWith("{") ? "json" : "yaml";
                String folderName = "json".equals(fileSuffix) ? "JSON" : "YAML";
                String filePath = rootPath + File.separator + folderName + File.separator + remoteFileName + "." + fileSuffix;
                File newFile = new File(filePath);

                // Existence is checked in the virtual file system and then on disk; if either
                // finds the file, the overwrite dialog takes over and no new node is added.
                VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByPath(filePath);
                //Determine if the file exists, and if it exists, perform a download overlay operation
                if (virtualFile != null && virtualFile.exists()) {
                    showDownloadCoverDialog(remoteFileName, fileSuffix, templateBody.toString(), filePath);
                    return;
                }

                if (newFile.exists()) {
                    showDownloadCoverDialog(remoteFileName, fileSuffix, templateBody.toString(), filePath);
                    return;
                }

                // If the file cannot be created, nothing else happens. On success the file is
                // opened, a node named "<name>.<suffix>" is appended under the matching local
                // group, and the download is recorded.
                boolean createResult = RosWindowActions.create(rootPath, remoteFileName, fileSuffix, project, templateBody.toString(), false);
                if (createResult) {
                    RosUtils.openProjectFile(filePath, project);

                    DefaultMutableTreeNode parentNode = "json".equals(fileSuffix) ? localJsonTemplatesNode : localYamlTemplatesNode;

                    String nodeName = remoteFileName + "." + fileSuffix;
                    ChildNode newNode = new ChildNode(nodeName);
                    ((DefaultTreeModel) this.getModel()).insertNodeInto(newNode, parentNode, parentNode.getChildCount());

                    this.scrollPathToVisible(new TreePath(newNode.getPath()));
                    PluginUtils.stat(EventTypeEnum.ROS_Templates_DownLoad);
                }
            }
        });

        // Any parent other than the remote group gets the local menu.
        if (!RosTemplatesTree.REMOTE_TEMPLATES_NODE_NAME.equals(parentName)) {

            menu.add(uploadItem);
            menu.add(renameItem);
            menu.add(deleteItem);

        } else {

            menu.add(downloadItem);
            menu.add(propertiesItem);
            menu.add(deleteItem);

        }

        return menu;
    }

    /**
     * The dialog decides whether to overwrite. Only when it reports a write is the open document
     * reloaded from disk, so the editor shows the downloaded body, and only then is the download
     * recorded.
     */
    private void showDownloadCoverDialog(String remoteFileName, String fileSuffix, String templateBody, String filePath) {
        DownloadCoverDialog downloadCoverDialog = new DownloadCoverDialog(project, remoteFileName, fileSuffix, templateBody);
        downloadCoverDialog.show();
        if (downloadCoverDialog.isWrite()) {
            VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByPath(filePath);
            assert virtualFile != null;

            FileDocumentManagerImpl myConflictResolver = new FileDocumentManagerImpl();
            Document fileDoc = FileDocumentManager.getInstance().getDocument(virtualFile);
            assert fileDoc != null;
            myConflictResolver.reloadFromDisk(fileDoc);
            PluginUtils.stat(EventTypeEnum.ROS_Templates_DownLoad);
        }
    }

    /**
     * Only a name ending in .json with no templateId maps into the JSON folder; every other node,
     * including each remote one, maps to <base>/YAML/<name>, and that path is opened in both
     * cases. Remote nodes then get a fresh copy of their body in a temp file. For example, node
     * "vpc" with id "abc" and a body not starting with "{" gives a file like
     * vpc_ID_abc_ID_<random>.yaml.
     */
    public void templatesLeftDoubleClick(ChildNode node) {
        String templateId = node.getTemplateId();
        String fileNameAndSuffix = node.getUserObject().toString();
        String filePath;

        if (fileNameAndSuffix.endsWith(".json") && templateId == null) {
            filePath = rootPath() + File.separator + "JSON" + File.separator + fileNameAndSuffix;
        } else {
            filePath = rootPath() + File.separator + "YAML" + File.separator + fileNameAndSuffix;
        }
        RosUtils.openProjectFile(filePath, project);

        if (templateId != null) {
            RosService serviceSDK = CommonsUtils.serviceSDK();
            if (serviceSDK == null) {
                NoAccountDialog dialog = new NoAccountDialog();
                dialog.show();
                return;
            }
            // The same "Message" rule as in download: a non-null message is shown and no temp file
            // is made.
            Map<String, Object> templateBodyMap = serviceSDK.getTemplate(templateId, null, null);
            if (templateBodyMap.get("Message") != null) {
                ExceptionUtils.showErrorMessage(templateBodyMap.get("Message").toString());
                return;
            }
            Object templateBody = templateBodyMap.get("TemplateBody");
            String fileSuffix = templateBody.toString().startsWith("{") ? "json" : "yaml";

            try {
                // create temporary file
                File tempFile = File.createTempFile(fileNameAndSuffix + "_ID_" + templateId + "_ID_", "." + fileSuffix);

                // TRUNCATE_EXISTING is enough because createTempFile has already made the file. If
                // the write fails, the error is shown but the possibly empty file is still opened
                // below.
                try (BufferedWriter bufferedWriter = Files.newBufferedWriter(tempFile.toPath(), StandardOpenOption.TRUNCATE_EXISTING)) {
                    bufferedWriter.append(templateBody.toString());
                    bufferedWriter.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    ExceptionUtils.showErrorMessage(e.getMessage());
                }

                String tempFilePath = tempFile.getAbsolutePath();
                String tempFileName = tempFile.getName();
                OpenFileAction.openFile(tempFilePath, project);
                // The temp copy is removed only when the JVM exits, so each double click on a
                // remote node leaves another file until then.
                tempFile.deleteOnExit();
            } catch (IOException e) {
                e.printStackTrace();
                ExceptionUtils.showErrorMessage(e.getMessage());
            }
        }
    }

    /**
     * listener
     */
    private void addListeners() {
        // Handles mouse release in two stages, and returns early if another handler has already
        // consumed the event.
        addMouseListener(new MouseAdapter() {
           @Override
           public void mouseReleased(MouseEvent e) {
               super.mouseReleased(e);
               if (e.isConsumed()) {
                   return;
               }

               // Stage one covers the "Remote Templates" group itself, matched by its label.
               DefaultMutableTreeNode[] remoteNodes = getSelectedNodes(DefaultMutableTreeNode.class, null);
               if (remoteNodes.length == 0) {
                   return;
               }
               DefaultMutableTreeNode remoteNode = remoteNodes[0];
               if (RosTemplatesTree.REMOTE_TEMPLATES_NODE_NAME.equals(remoteNode.getUserObject().toString())) {

                   TreePath remoteNodePath = getSelectionPath();
                   // On a double click, a group that is not collapsed is expanded. A collapsed
                   // group is relabelled while its listing is reloaded on this thread, then gets
                   // its label back and is collapsed again. The event is consumed either way.
                   if (e.getClickCount() == 2) {
                       if(!isCollapsed(remoteNodePath)){
                           expandPath(remoteNodePath);
                       } else {
                           remoteNode.setUserObject("Remote Templates is refreshing ...");
                           refreshRemoteChildNode(remoteNode);
                           remoteNode.setUserObject(RosTemplatesTree.REMOTE_TEMPLATES_NODE_NAME);
                           collapsePath(remoteNodePath);
                       }
                       e.consume();
                   }
               }

                // Stage two covers template leaves. Group nodes are plain DefaultMutableTreeNode,
                // not ChildNode, so they stop here even after stage one has run.
                ChildNode[] nodes = getSelectedNodes(ChildNode.class, null);
                if (nodes.length == 0) {
                    return;
                }
                ChildNode node = nodes[0];
                    if (node.isLeaf()) {
                        // A double click opens the template.
                        if (e.getClickCount() == 2) {
                            templatesLeftDoubleClick(node);
                            e.consume();
                        }

                        // Button 3 is MouseEvent.BUTTON3. The menu acts on the selected node, and
                        // the suffix is taken from its name: "vpc.yaml" gives "yaml", and a remote
                        // name without an extension gives null.
                        if (e.getButton() == 3) {
                            String fileName = node.getUserObject().toString();
                            String suffix;
                            if (fileName.endsWith(".json")) {
                                suffix = "json";
                            } else if (fileName.endsWith(".yaml")){
                                suffix = "yaml";
                            } else {
                                suffix = null;
                            }

                            JPopupMenu menu = templatesRightClickMenu(node.getParent().toString(), fileName, suffix, node);
                            menu.show(e.getComponent(), e.getX(), e.getY());
                            e.consume();
                        }
                    }

           }
        });
    }

    /**
     * Picks an icon from each node's text after the default rendering. The name fields must stay
     * equal to the labels the tree uses for its fixed nodes, or those nodes lose their icons.
     */
    public static class Renderer extends NodeRenderer {

        public String rootNodeName = "My Templates";
        public String localNodeName = "Local Templates";
        public String jsonNodeName = "JSON";
        public String yamlNodeName = "YAML";
        public String remoteNodeName = "Remote Templates";

        @Override
        public void customizeCellRenderer(@NotNull JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            super.customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            String nodeName = node.toString();

                // The checks run in order, so a later match overrides an earlier one. For example,
                // "vpc.yaml" under YAML gets the YAML file icon, but any child of "Remote
                // Templates" ends with the remote icon even if its name ends in .json.
                if (nodeName.equals(this.jsonNodeName)) {
                    // The icon image is loaded from the classpath again on every render of a
                    // matching node.
                    this.setIcon(new ImageIcon((Objects.requireNonNull(getClass().getClassLoader().getResource("icons/ros-json.png")))));
                }

                if (nodeName.equals(this.yamlNodeName)) {
                    this.setIcon(new ImageIcon((Objects.requireNonNull(getClass().getClassLoader().getResource("icons/ros-yaml.png")))));
                }

                if (nodeName.equals(this.localNodeName) || nodeName.equals(this.remoteNodeName) || nodeName.equals(this.rootNodeName)) {
                    this.setIcon(null);
                }

                if (nodeName.endsWith(".json")) {
                    this.setIcon(AllIcons.FileTypes.Json);
                }

                if (nodeName.endsWith(".yaml")) {
                    this.setIcon(YAMLFileType.YML.getIcon());
                }

                if (node.getParent() != null && node.getParent().toString().equals(this.remoteNodeName)) {
                    this.setIcon(new ImageIcon((Objects.requireNonNull(getClass().getClassLoader().getResource("icons/ros-remote-template.png")))));
                }

            }
        }
    }
