/*
 * Shows Function Compute resources in a two-branch Swing tree: local functions read from the
 * project's template file and grouped by service, and remote services and their functions listed
 * through the SDK service. Branch nodes load their children lazily: expanding one calls update,
 * which clears it on the UI thread, fetches new children in the background and adds them back.
 * Each node carries its own action group for the context menu, and leaf nodes also have a
 * double-click action. A change of account clears the cached SDK and import services and marks the
 * remote root stale. An edit to a template file is debounced, all documents are saved, and the
 * local root is then reloaded. setProject must run before any node loads, since every loader reads
 * the project.
 */
package com.tordenix.intellij.project.fc.window;

import com.tordenix.commons.fc.fun.FunUtils;
import com.tordenix.commons.fc.service.FunctionComputeService;
import com.tordenix.commons.function.FunctionInfo;
import com.tordenix.commons.function.ImportService;
import com.tordenix.commons.function.RuntimeService;
import com.tordenix.commons.function.TemplateService;
import com.tordenix.commons.function.TriggerService;
import com.tordenix.intellij.core.RDataModel;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.function.FunctionComputeModel;
import com.tordenix.intellij.project.fc.FcUtils;
import com.tordenix.intellij.project.fc.dialog.ConfirmExecDialog;
import com.tordenix.intellij.project.fc.dialog.CreateFunctionDialog;
import com.tordenix.intellij.project.fc.dialog.RemoteFunctionPropertiesDialog;
import com.tordenix.intellij.project.fc.dialog.RemoteServicePropertiesDialog;
import com.tordenix.intellij.project.fc.runner.ImportLocalRunner;
import com.tordenix.intellij.project.fc.runner.LocalDeployRunner;
import com.tordenix.intellij.project.fc.runner.LocalInvokeRunner;
import com.tordenix.intellij.project.fc.runner.RemoteInvokeRunner;
import com.tordenix.intellij.runner.function.RunFunService;
import com.tordenix.intellij.runner.function.extension.RuntimeGroup;
import com.tordenix.intellij.service.AccountChangedObservable;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.FileEditorUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.StringUtils;
import com.aliyuncs.fc.model.FunctionMetadata;
import com.aliyuncs.fc.model.ServiceMetadata;
import com.intellij.ide.dnd.aware.DnDAwareTree;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.ide.util.treeView.NodeRenderer;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiTreeAnyChangeAbstractAdapter;
import com.intellij.ui.PopupHandler;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tree component whose two visible top nodes are the local and remote roots; all node types are
 * nested here so they can reach the project, the cached services and the tree model.
 */
public class FcTree extends DnDAwareTree {

    private static Logger logger = LogManager.getLogger(FcTree.class);

    /**
     * Changed files are matched by exact file name only, so a file with one of these names in any
     * directory of the project starts a local refresh.
     */
    private static List<String> TEMPLATE_NAMES = Arrays.asList("template.yml", "template.yaml");

    /**
     * Null until setProject is called; every loader and action dereferences it.
     */
    private Project project;

    private LocalRootNode localRootNode;
    private RemoteRootNode remoteRootNode;

    /**
     * Lazily created by getSdkService and reset to null when the account changes, so the next
     * remote call builds a client for the new account.
     */
    private FunctionComputeService sdkService;
    /**
     * Built on top of the SDK service, so it is cleared together with it to avoid keeping a client
     * for the old account.
     */
    private ImportService importService;
    /**
     * Non-null while a debounce task is pending; only one such task runs at a time, and later
     * edits just push its deadline forward.
     */
    private Task.Backgroundable editingTask;
    /**
     * Wall-clock deadline in epoch milliseconds; the pending task polls until the current time
     * passes it.
     */
    private long editingTaskWillEndAt;

    public FcTree() {
        // root not visible
        setRootVisible(false);
        // only allow one node to be selected
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // The real root is hidden, so root handles are needed for the two top-level nodes to show
        // their expand controls.
        setShowsRootHandles(true);

        // my node renderer
        NodeRenderer cellRenderer = new MyNodeRenderer();
        // The renderer and its icons are made transparent so the tree's own background and
        // selection painting show through.
        cellRenderer.setOpaque(false);
        cellRenderer.setIconOpaque(false);
        cellRenderer.setTransparentIconBackground(true);
        setCellRenderer(cellRenderer);

        // Invisible root with no user object; it only holds the local and remote root nodes.
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(null);

        // local root node
        localRootNode = new LocalRootNode();
        rootNode.add(localRootNode);

        // remote root node
        remoteRootNode = new RemoteRootNode();
        rootNode.add(remoteRootNode);

        DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
        setModel(treeModel);

        // Registers the account observer, expansion listener and mouse handler once, when the tree
        // is built.
        addListeners();
    }

    public void addListeners() {
        // The observable is an application-level service, so an account change anywhere in the IDE
        // reaches this tree.
        AccountChangedObservable accountChangedObservable = ServiceManager.getService(AccountChangedObservable.class);
        accountChangedObservable.addObserver(new AccountChangedObservable.Observer() {
            // Nothing is reloaded here; the remote root is only marked stale, and its next
            // expansion or Refresh reloads it with the new credentials.
            @Override
            public void accountChangedTo(AccountModel newAccount) {
                // set all sdk services to null, so they will create again
                setAllServicesToNull();
                // refresh remote nodes
                remoteRootNode.setNeedUpdate(true);
            }
        });

        addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillExpand(TreeExpansionEvent event) {
                TreePath path = event.getPath();
                // Only branch nodes load children; leaf nodes are ignored. update returns at once
                // when the node is already loaded, so expanding it again does not fetch again.
                if (path.getLastPathComponent() instanceof AbstractUpdateableNode) {
                    AbstractUpdateableNode node = (AbstractUpdateableNode) path.getLastPathComponent();
                    node.update();
                }
            }

            @Override
            public void treeWillCollapse(TreeExpansionEvent event) {
            }
        });

        // pop up menu listener
        addMouseListener(new PopupHandler() {
            public void mouseReleased(MouseEvent e) {
                // The base handler shows the popup on a popup trigger and may consume the event; a
                // consumed event is not treated as a double click.
                super.mouseReleased(e);
                if (e.isConsumed()) {
                    return;
                }
                // run the double click action of the selected leaf node
                AbstractNode[] nodes = getSelectedNodes(AbstractNode.class, null);
                if (nodes.length == 0) {
                    return;
                }

                AbstractNode node = nodes[0];
                // Selection is single-mode, so the first selected node is the one that was
                // clicked; only leaf nodes react to a double click, and consuming the event stops
                // further handling.
                if (e.getClickCount() == 2 && node instanceof AbstractLeafNode) {
                    AbstractLeafNode leaf = (AbstractLeafNode) node;
                    leaf.getDoubleClickAction().actionPerformed();
                    e.consume();
                }
            }

            @Override
            public void invokePopup(Component comp, int x, int y) {
                AbstractNode[] nodes = getSelectedNodes(AbstractNode.class, null);
                if (nodes.length == 0) {
                    return;
                }
                AbstractNode node = nodes[0];
                ActionGroup actionGroup = node.getActionGroup();
                // Nodes whose action group is empty get no popup at all rather than an empty menu.
                if (actionGroup.getChildren(null).length == 0) {
                    return;
                }

                ActionManager actionManager = ActionManager.getInstance();
                // The popup's place name is built from the node's display text, for example "Local
                // Resources actions".
                actionManager.createActionPopupMenu(node.toString() + " actions", actionGroup)
                        .getComponent()
                        .show(comp, x, y);
            }
        });
    }

    /**
     * Leaf for one function defined in the local template; its actions run, debug, open or deploy
     * that function by service and function name.
     */
    public class LocalFunctionNode extends AbstractLeafNode<FunctionInfo> {
        public LocalFunctionNode(FunctionInfo functionInfo) {
            super(functionInfo, FunctionInfo::getFunctionName, "/icons/fc-function.png");

            // Double click opens the template file itself, not the function's handler source.
            setDoubleClickRunnable(() -> {
                TemplateService templateService = new TemplateService(project.getBasePath());
                FileEditorUtils.gotoFile(templateService.getTemplatePath());
            });

            getActionGroup().add(
                    new AbstractAction("Local Run", "/icons/execute.png") {
                @Override
                public void actionPerformed() {
                    try {
                        // Exceptions from building or running the local invoke are logged and
                        // shown to the user as a translated message instead of propagating into
                        // the action system.
                        LocalInvokeRunner runner = new LocalInvokeRunner(project, functionInfo.getServiceName(), functionInfo.getFunctionName());
                        runner.run();
                    } catch (Exception e) {
                        logger.error("local invoke error", e);
                        ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                    }
                }
            }
            );
            getActionGroup().add(
                    new AbstractAction("Local Debug", "/icons/debug.png") {
                @Override
                public void actionPerformed() {
                    // Local debug is refused for a Java runtime combined with an HTTP trigger;
                    // every other combination goes on to a debug run.
                    if (RuntimeService.isJava(functionInfo.getRuntime())
                            && TriggerService.isHTTPTrigger(functionInfo.getTriggerType())) {
                        ExceptionUtils.showErrorMessage("local invoke debug is not supported for java runtime's http trigger");
                        return;
                    }
                    // Records a usage statistic before the debug run is configured.
                    PluginUtils.stat(RDataModel.RecordPoint.FC_Local_Invoke_Debug);
                    FunctionComputeModel model = new FunctionComputeModel();
                    model.setProjectPath(project.getPresentableUrl());
                    model.setServiceName(functionInfo.getServiceName());
                    model.setFunctionName(functionInfo.getFunctionName());
                    model.setDebug(true);
                    // A free local port is picked for each debug session, so two sessions do not
                    // compete for one port.
                    model.setDebugPort(FunUtils.findFreePort());
                    // The runtime string from the template is mapped to a runtime enum and then to
                    // the runtime group the run service expects.
                    com.tordenix.commons.fc.Runtime runtime = com.tordenix.commons.fc.Runtime.fromValue(functionInfo.getRuntime());
                    model.setRuntimeGroup(RuntimeGroup.toRuntimeGroup(runtime));
                    RunFunService runFunService = new RunFunService(project);
                    // The run is deferred to the application's event thread through invokeLater
                    // rather than started inside the action call.
                    com.intellij.openapi.application.ApplicationManager.getApplication().invokeLater(
                            () -> runFunService.runFunLocal(model));
                }
            }
            );
            getActionGroup().add(
                    new AbstractAction("Go To Code") {
                @Override
                public void actionPerformed() {
                    TemplateService templateService = new TemplateService(project.getBasePath());
                    try {
                        // The Java check comes first; for other runtimes the function is looked up
                        // again in the template and its handler file path is derived from that
                        // definition.
                        if (RuntimeService.isJava(functionInfo.getRuntime())) {
                            ExceptionUtils.showErrorMessage("go to code is not supported for java runtime");
                            return;
                        }
                        FileEditorUtils.gotoFile(templateService.getHandlerFilePathFromFunctionInfo(templateService.getFunction(functionInfo.getServiceName(), functionInfo.getFunctionName())));
                    } catch (IOException e) {
                        logger.error("go to code error", e);
                        ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                    }
                }
            }
            );

            getActionGroup().add(new Separator());
            getActionGroup().add(
                    new AbstractAction("Deploy Function") {
                @Override
                public void actionPerformed() {
                    try {
                        // Deploys just this one function of its service.
                        LocalDeployRunner runner = new LocalDeployRunner(project, functionInfo.getServiceName(), functionInfo.getFunctionName());
                        runner.run();
                    } catch (Exception e) {
                        logger.error("deploy error", e);
                        ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                    }
                }
            }
            );
        }
    }

    /**
     * Branch for one service from the template; its children are built from the function list
     * captured at construction.
     */
    public class LocalServiceNode extends AbstractUpdateableNode<Map.Entry<String, List<FunctionInfo>>> {

        private Map.Entry<String, List<FunctionInfo>> serviceEntry;

        public LocalServiceNode(Map.Entry<String, List<FunctionInfo>> serviceEntry) {
            super(serviceEntry, Map.Entry::getKey, "/icons/fc-service.png");
            // Refreshing this node rebuilds function nodes from this stored list and does not
            // re-read the template; only a refresh of the local root reads the file again.
            this.serviceEntry = serviceEntry;

            getActionGroup().add(new AbstractAction("Create Function") {
                @Override
                public void actionPerformed() {
                    try {
                        // The dialog is opened with this service's name, so a new function is
                        // created under this service.
                        CreateFunctionDialog createFunctionDialog = new CreateFunctionDialog(project, serviceEntry.getKey());
                        createFunctionDialog.show();
                    } catch (IOException e) {
                        logger.error("open create function dialog error", e);
                        ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                    }
                }
            });
            getActionGroup().add(
                    new AbstractAction("Deploy Service") {
                @Override
                public void actionPerformed() {
                    try {
                        // Passing null as the function name together with the service name
                        // requests a deploy of the service rather than one function.
                        LocalDeployRunner runner = new LocalDeployRunner(project, serviceEntry.getKey(), null);
                        runner.run();
                    } catch (Exception e) {
                        logger.error("deploy error", e);
                        ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                    }
                }
            }
            );
        }

        @Override
        List<AbstractNode> getNewChildren() {
            // One function node per FunctionInfo, in the order of the stored list.
            return serviceEntry.getValue()
                    .stream()
                    .map(functionInfo -> new LocalFunctionNode(functionInfo))
                    .collect(Collectors.toList());
        }
    }

    /**
     * Root of the local branch; each load re-reads the template file from disk.
     */
    private class LocalRootNode extends AbstractUpdateableNode<String> {

        private LocalRootNode() {
            super("Local Resources", Objects::toString, null);
        }

        @Override
        List<AbstractNode> getNewChildren() {
            // The template path is resolved from the project's base directory.
            TemplateService templateService = new TemplateService(project.getBaseDir().getPath());
            // refresh the template file so its latest content is read
            LocalFileSystem.getInstance().refresh(false);
            // The template file is found and refreshed again on its own; it may not exist yet, in
            // which case this step is skipped.
            VirtualFile templateFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(templateService.getTemplatePath());
            if (templateFile != null) {
                templateFile.refresh(false, false);
            }
            try {
                List<FunctionInfo> functionInfos = templateService.getFunctions();
                // group by service
                Map<String, List<FunctionInfo>> funcMap = functionInfos.stream()
                                .collect(Collectors.groupingBy(FunctionInfo::getServiceName, HashMap::new, Collectors.toList()));
                return funcMap.entrySet()
                        .stream()
                        .map(entry -> new LocalServiceNode(entry))
                        .collect(Collectors.toList());
            } catch (Exception e) {
                logger.error("refresh local fc resources error", e);
                return Collections.emptyList();
            }
        }
    }

    /**
     * Leaf for one deployed function; it keeps its parent service's metadata, since run, import
     * and properties all need the service name as well.
     */
    private class RemoteFunctionNode extends AbstractLeafNode<FunctionMetadata> {
        public RemoteFunctionNode(FunctionMetadata functionMetadata, ServiceMetadata serviceMetadata) {
            super(functionMetadata, FunctionMetadata::getFunctionName, "/icons/fc-function.png");

            // Double click opens the same properties dialog as the Properties menu item.
            setDoubleClickRunnable(() -> {
                try {
                    RemoteFunctionPropertiesDialog dialog = new RemoteFunctionPropertiesDialog(project, functionMetadata, serviceMetadata);
                    dialog.show();
                } catch (Exception e) {
                    logger.error("open function properties error", e);
                    ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                }
            });

            getActionGroup().add(
                    new AbstractAction("Remote Run") {
                @Override
                public void actionPerformed() {
                    try {
                        // Invokes the deployed function remotely by service and function name.
                        RemoteInvokeRunner remoteInvokeRunner = new RemoteInvokeRunner(project, serviceMetadata.getServiceName(), functionMetadata.getFunctionName());
                        remoteInvokeRunner.run();
                    } catch (Exception e) {
                        logger.error("remote invoke error", e);
                        ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                    }
                }
            }
            );
            getActionGroup().add(
                    new AbstractAction("Import To Local") {
                @Override
                public void actionPerformed() {
                    try {
                        // Asks the import service whether files for this service and function
                        // already exist locally; if they do, the user must confirm before the
                        // import overwrites them.
                        if (getImportService().existLocalFunctionFiles(
                                        serviceMetadata.getServiceName(), functionMetadata.getFunctionName())) {
                            // The prompt names the target as service/function, for example
                            // "svc/fn".
                            String message = "Please confirm whether to overwrite files of "
                                    + StringUtils.join(new String[]{serviceMetadata.getServiceName(), functionMetadata.getFunctionName()}, "/");
                            ConfirmExecDialog confirmExecDialog = new ConfirmExecDialog(message);
                            // showAndGet returns true only when the user confirms; a cancel
                            // returns without importing.
                            if (confirmExecDialog.showAndGet()) {
                                // go next even if overwrite it.
                            } else {
                                return;
                            }
                        }

                        // Downloads this single function into the local project.
                        ImportLocalRunner importLocalRunner = new ImportLocalRunner(project, serviceMetadata.getServiceName(), functionMetadata.getFunctionName());
                        importLocalRunner.run();
                    } catch (Exception e) {
                        logger.error("import function to local error", e);
                        ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                    }
                }
            }
            );
            getActionGroup().add(new Separator());
            getActionGroup().add(
                    new AbstractAction("Properties") {
                @Override
                public void actionPerformed() {
                    try {
                        RemoteFunctionPropertiesDialog dialog = new RemoteFunctionPropertiesDialog(project, functionMetadata, serviceMetadata);
                        dialog.show();
                    } catch (Exception e) {
                        logger.error("open function properties error", e);
                        ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                    }
                }
            }
            );
        }
    }

    /**
     * Branch for one deployed service; its children are listed from the SDK each time it loads.
     */
    private class RemoteServiceNode extends AbstractUpdateableNode<ServiceMetadata> {

        private ServiceMetadata serviceMetadata;

        public RemoteServiceNode(ServiceMetadata serviceMetadata) {
            super(serviceMetadata, ServiceMetadata::getServiceName, "/icons/fc-service.png");
            this.serviceMetadata = serviceMetadata;

            getActionGroup().add(
                    new AbstractAction("Import To Local") {
                @Override
                public void actionPerformed() {
                    try {
                        // Here the import service returns the local files that would be
                        // overwritten; a null or empty result skips the confirmation.
                        List<String> existedLocalFiles = getImportService().existLocalFunctionFiles(serviceMetadata.getServiceName());
                        if (existedLocalFiles != null && existedLocalFiles.size() > 0) {
                            // All conflicting file names are listed in the prompt, separated by
                            // semicolons.
                            String message = "Please confirm whether to overwrite files of " + StringUtils.join(existedLocalFiles, ";");
                            ConfirmExecDialog confirmExecDialog = new ConfirmExecDialog(message);
                            if (confirmExecDialog.showAndGet()) {
                                // go next even if overwrite it.
                            } else {
                                return;
                            }
                        }

                        // Without a function name the runner imports the whole service.
                        ImportLocalRunner importLocalRunner = new ImportLocalRunner(project, serviceMetadata.getServiceName());
                        importLocalRunner.run();
                    } catch (Exception e) {
                        logger.error("import service to local error", e);
                        ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                    }
                }
            });
            getActionGroup().add(new Separator());
            getActionGroup().add(
                    new AbstractAction("Properties") {
                @Override
                public void actionPerformed() {
                    // Opens the service properties dialog without the error handling the other
                    // actions use.
                    RemoteServicePropertiesDialog dialog = new RemoteServicePropertiesDialog(project, serviceMetadata);
                    dialog.show();
                }
            }
            );
        }

        @Override
        List<AbstractNode> getNewChildren() throws Exception {
            // Exceptions from the SDK call reach update, which shows an error and leaves the node
            // marked stale so the next expansion tries again.
            List<FunctionMetadata> functionMetadata = getSdkService().listFunctions(serviceMetadata.getServiceName());
            return functionMetadata.stream()
                    .map(meta -> new RemoteFunctionNode(meta, serviceMetadata))
                    .collect(Collectors.toList());
        }
    }

    /**
     * Root of the remote branch, exposed through getRemoteRootNode; the account observer marks it
     * stale so it reloads with new credentials.
     */
    public class RemoteRootNode extends AbstractUpdateableNode<String> {

        private RemoteRootNode() {
            super("Remote Resources", Objects::toString, null);
        }

        @Override
        List<AbstractNode> getNewChildren() throws Exception {
            // Lists all services visible to the current account, one service node each.
            List<ServiceMetadata> serviceMetadata = getSdkService().listServices();
            return serviceMetadata
                    .stream()
                    .map(service -> new RemoteServiceNode(service))
                    .collect(Collectors.toList());
        }
    }

    /**
     * Static because leaves need no access to the tree; they only add an optional double-click
     * action.
     */
    private static abstract class AbstractLeafNode<T> extends AbstractNode<T> {

        private AbstractAction doubleClickAction;

        public AbstractLeafNode(T t, Function<T, String> textGetter, String icon) {
            super(t, textGetter, icon);
        }

        /**
         * Wraps the runnable in an untitled action with no icon; calling this again replaces the
         * previous double-click action.
         */
        public void setDoubleClickRunnable(Runnable runnable) {
            doubleClickAction = new AbstractAction(null) {
                @Override
                public void actionPerformed() {
                    runnable.run();
                }
            };
        }

        /**
         * Private but still reachable from the enclosing tree's mouse handler, which runs it on a
         * double click.
         */
        private AbstractAction getDoubleClickAction() {
            return doubleClickAction;
        }
    }

    /**
     * Inner, not static, because loading needs the tree's model and expandPath; subclasses supply
     * children through getNewChildren.
     */
    public abstract class AbstractUpdateableNode<T> extends AbstractNode<T>  {

        /**
         * Read by the renderer to draw the "is refreshing..." label while a load is running.
         */
        private boolean isUpdating = false;
        /**
         * Starts true so the first expansion loads children; it is set false only after a load
         * succeeds.
         */
        private boolean needUpdate = true;

        public AbstractUpdateableNode(T t, Function<T, String> textGetter, String icon) {
            super(t, textGetter, icon);
            // The Refresh action is added here, before any subclass adds its own actions, so it is
            // always the first menu item.
            getActionGroup().add(new ForceUpdateAction(this));
        }

        public boolean isNeedUpdate() {
            return needUpdate;
        }

        public void setNeedUpdate(boolean needUpdate) {
            this.needUpdate = needUpdate;
        }

        @Override
        public boolean isLeaf() {
            return false;
        }

        /**
         * Marks the node stale before update so the early return for an already-loaded node is
         * bypassed.
         */
        public void forceUpdate() {
            // force to refresh, e.g. when the refresh action is clicked.
            needUpdate = true;
            update();
        }

        public void update() {
            // A node already loaded is left alone, and a second request while a load is running is
            // dropped.
            if (!needUpdate) {
                return;
            }
            if (isUpdating) {
                return;
            }
            // Set before the background work starts so the renderer shows the refreshing label at
            // once.
            isUpdating = true;
            // The loading lambda runs off the UI thread through ExecutionUtils; tree changes
            // inside it go back to the UI thread.
            ExecutionUtils.runInBackground(null, "loading", false, true, "", () -> {
                DefaultTreeModel model = (DefaultTreeModel) getModel();
                // clear children
                ExecutionUtils.invokeAndWait(() -> {
                    removeAllChildren();
                    model.nodeStructureChanged(this);
                });
                // add new children
                List<AbstractNode> nodes;
                try {
                    nodes = getNewChildren();
                    // Reached only when getNewChildren returns normally; on an exception the node
                    // stays stale and an empty list is used.
                    needUpdate = false;
                } catch (Exception e) {
                    nodes = Collections.emptyList();
                    logger.error("refresh " + toString() + " error", e);
                    ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                } finally {
                    // Cleared in finally so a failed load does not block later refreshes.
                    isUpdating = false;
                }
                // Copied into an effectively final variable so the UI-thread lambda can use it.
                List<AbstractNode> finalNodes = nodes;
                ExecutionUtils.invokeAndWait(() -> {
                    finalNodes.forEach(this::add);
                    model.nodeStructureChanged(this);
                    // The node is expanded only when it got children, so an empty result leaves it
                    // collapsed.
                    if (!finalNodes.isEmpty()) {
                        FcTree.this.expandPath(new TreePath(getPath()));
                    }
                });
            });
        }

        abstract List<AbstractNode> getNewChildren() throws Exception;
    }

    /**
     * Base node that stores its data, icon path and context-menu actions; its user object is a
     * descriptor whose toString gives the node's display text.
     */
    protected static class AbstractNode<T> extends DefaultMutableTreeNode {

        private DefaultActionGroup actionGroup;
        /**
         * Classpath resource path of the icon, or null for the two root nodes.
         */
        private String icon; // default icon
        private T data;

        public AbstractNode(T t, Function<T, String> textGetter, String icon) {
            this.actionGroup = new DefaultActionGroup();
            this.data = t;
            // DefaultMutableTreeNode.toString returns the user object's text, so node.toString()
            // elsewhere yields the name from textGetter.
            NodeDescriptor nodeDescriptor = new MyNodeDescriptor<>(t, textGetter, icon);
            setUserObject(nodeDescriptor);

            this.icon = icon;
        }

        public DefaultActionGroup getActionGroup() {
            return actionGroup;
        }

        public String getIcon() {
            return icon;
        }

        public T getData() {
            return data;
        }
    }

    /**
     * Renderer that draws nodes normally but swaps a loading branch's label for a refreshing
     * message.
     */
    private static class MyNodeRenderer extends NodeRenderer {

        public MyNodeRenderer() {
        }

        @Override
        public void customizeCellRenderer(@NotNull JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            // The base NodeRenderer first draws the descriptor's text and icon; this is then
            // cleared while a load is running.
            super.customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
            if (value instanceof AbstractUpdateableNode) {
                AbstractUpdateableNode node = ((AbstractUpdateableNode) value);
                // While loading, the label reads for example "Remote Resources is refreshing...";
                // the roots have no icon path, so no icon is drawn for them.
                if (node.isUpdating) {
                    clear();
                    // set node icon
                    if (node.getIcon() != null) {
                        setIcon(new ImageIcon(FcTree.class.getResource(node.getIcon())));
                    }
                    append(node.toString() + " is refreshing...");
                }
            }
        }
    }

    /**
     * Refresh menu item shared by every branch node; it forces a reload even when the node is
     * already loaded.
     */
    private static class ForceUpdateAction extends AbstractAction {

        private AbstractUpdateableNode node;

        public ForceUpdateAction(AbstractUpdateableNode node) {
            super("Refresh", "/icons/refresh-blue.png");
            this.node = node;
        }

        public void actionPerformed() {
            node.forceUpdate();
        }
    }


    /**
     * Adapts AnAction to a callback with no arguments, so node actions need not handle the action
     * event.
     */
    private static abstract class AbstractAction extends AnAction {

        private String title;
        private String icon;

        // action without icon
        public AbstractAction(String title) {
            // Untitled-or-titled action without an icon; the icon field stays null.
            super(title);
            this.title = title;
        }

        // action with icon
        public AbstractAction(String title, @NotNull String icon) {
            // Delegates with a null description; the icon path must point to an existing resource.
            this(title, null, icon);
        }

        private AbstractAction(String title, String description, String icon) {
            // The icon path is resolved against the classpath root because it starts with a slash;
            // a missing resource leaves getResource returning null.
            super(title, description, new ImageIcon(FcTree.class.getResource(icon)));
            this.title = title;
            this.icon = icon;
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
            // Forwards every action-system invocation to the callback with no arguments.
            actionPerformed();
        }

        public abstract void actionPerformed();

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }
    }


    /**
     * Descriptor that holds a node's data and computes its text on demand through textGetter.
     */
    private static class MyNodeDescriptor<T> extends NodeDescriptor {

        private T t;
        private Function<T, String> textGetter;

        public MyNodeDescriptor(T t, Function<T, String> textGetter, String icon) {
            // Created with no project and no parent descriptor; only its text and icon are used.
            super(null, null);
            this.t = t;
            this.textGetter = textGetter;
            if (icon != null) {
                setIcon(new ImageIcon(FcTree.class.getResource(icon)));
            }
        }

        @Override
        public String toString() {
            // Text is recomputed from the data on every call, so it tracks the data's current
            // name.
            return textGetter.apply(t);
        }

        @Override
        public boolean update() {
            // Reports no change on update, since text and icon are fixed at construction.
            return false;
        }

        @Override
        public Object getElement() {
            // Returns the descriptor itself as its element.
            return this;
        }
    }

    // wait `editTimeout` milliseconds after typed.
    private static long editTimeout = 2000;

    /**
     * Must be called before any node loads; every call also registers another PSI listener for
     * template edits.
     */
    public void setProject(Project project) {
        this.project = project;
        // Add psi listener
        PsiManager.getInstance(project).addPsiTreeChangeListener(new PsiTreeAnyChangeAbstractAdapter() {
            @Override
            protected void onChange(@Nullable PsiFile psiFile) {
                // Changes not tied to a file, or to a file with no virtual file, are ignored.
                if (psiFile == null) {
                    return;
                }

                VirtualFile virtualFile = psiFile.getVirtualFile();
                if (virtualFile == null) {
                    return;
                }

                // template file is changed.
                if (TEMPLATE_NAMES.contains(virtualFile.getName())) {
                    // is typing
                    if (editingTaskWillEndAt - System.currentTimeMillis() < editTimeout) {
                        // Each edit pushes the deadline to two seconds from now. With a deadline
                        // of 10000 and now 9500, the remaining 500 is under 2000, so the new
                        // deadline is 11500.
                        editingTaskWillEndAt = System.currentTimeMillis() + editTimeout;
                    }
                    // create editing background task
                    if (editingTask == null) {
                        // A task is created only when none is pending; while one exists, further
                        // edits only extend its deadline.
                        editingTask = new Task.Backgroundable(project, "Editing", false) {
                            @Override
                            public void run(@NotNull ProgressIndicator progressIndicator) {
                                // wait `editTimeout` milliseconds after typed.
                                while (System.currentTimeMillis() < editingTaskWillEndAt) {
                                    try {
                                        // Polls every 50 ms until the deadline passes; an
                                        // interrupt just resumes polling.
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {
                                    }
                                }

                                // save all documents
                                com.intellij.openapi.application.ApplicationManager.getApplication().invokeAndWait(
                                        () -> {
                                            // Saving all documents writes the edited template to
                                            // disk, so the refresh below reads the typed content
                                            // from the file.
                                            FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();
                                            fileDocumentManager.saveAllDocuments();
                                        },
                                        ModalityState.stateForComponent(FcTree.this)
                                );

                                // finally, refresh nodes
                                localRootNode.forceUpdate();

                                // release task reference
                                editingTask = null;
                            }
                        };
                        // Started asynchronously with a plain progress indicator, so the wait
                        // never blocks the UI thread.
                        ProgressManager.getInstance().runProcessWithProgressAsynchronously(
                                editingTask, new ProgressIndicatorBase()
                        );
                    }
                }
            }
        });
    }

    /**
     * Created on first use from the project and reused until the account changes.
     */
    private FunctionComputeService getSdkService() throws Exception {
        if (sdkService == null) {
            sdkService = FcUtils.getFunctionComputeService(project);
        }
        return sdkService;
    }

    private ImportService getImportService() throws Exception {
        if (importService == null) {
            // Depends on getSdkService, so creating it may create the SDK client too, and any
            // failure there propagates to the caller.
            importService = new ImportService(project.getBasePath(), getSdkService());
        }
        return importService;
    }

    /**
     * Gives callers access to the remote root, for example to mark it stale or force a reload.
     */
    public RemoteRootNode getRemoteRootNode() {
        return remoteRootNode;
    }

    /**
     * Called on account change; the next getter call rebuilds both services for the new account.
     */
    public void setAllServicesToNull() {
        sdkService = null;
        importService = null;
    }
}
