/*
 * Builds a single-selection Swing tree of a project's function compute resources with two
 * top-level branches: local services and functions read from the project's template file, and
 * remote services and functions listed through a FunctionComputeService client. Each node type
 * fills its context-menu action group in its constructor, and the updateable nodes build their
 * children on demand in getNewChildren. The SDK client and ImportService are created lazily and
 * cached in fields, and an account change clears both caches and flags the remote branch for
 * update. Edits to a template.yml or template.yaml file start a debounced background task that
 * saves all documents and then forces the local branch to rebuild.
 */
package com.tordenix.intellij.project.fc.window;

import com.tordenix.commons.fc.fun.FunUtils;
import com.tordenix.commons.fc.service.FunctionComputeService;
import com.tordenix.commons.function.FunctionInfo;
import com.tordenix.commons.function.ImportService;
import com.tordenix.commons.function.RuntimeService;
import com.tordenix.commons.function.TemplateService;
import com.tordenix.commons.function.TriggerService;
import com.tordenix.intellij.core.EventTypeEnum;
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
import com.tordenix.intellij.ui.component.tree.AbstractLeafNode;
import com.tordenix.intellij.ui.component.tree.AbstractNode;
import com.tordenix.intellij.ui.component.tree.AbstractUpdateableNode;
import com.tordenix.intellij.ui.component.tree.MyAbstractAction;
import com.tordenix.intellij.ui.component.tree.MyAbstractTree;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.FileEditorUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.StringUtils;
import com.aliyuncs.fc.model.FunctionMetadata;
import com.aliyuncs.fc.model.ServiceMetadata;
import com.aliyuncs.fc.model.TriggerMetadata;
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

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FcTree extends MyAbstractTree {
    private static Logger logger = LogManager.getLogger(FcTree.class);
    /**
     * File names whose PSI changes trigger the debounced local refresh in setProject; only the
     * bare name is compared, so a file with one of these names in any folder counts.
     */
    private static List<String> TEMPLATE_NAMES = Arrays.asList("template.yml", "template.yaml");

    /**
     * Null until setProject is called; every action, the local root's child loading and both lazy
     * service getters read it.
     */
    private Project project;

    private LocalRootNode localRootNode;
    private RemoteRootNode remoteRootNode;

    /**
     * Lazily built client cached by getSdkService and cleared by setAllServicesToNull, so after an
     * account switch the next call creates a client for the new account.
     */
    private FunctionComputeService sdkService;
    /**
     * Built from sdkService by getImportService, so it is cleared together with it to avoid
     * keeping a client bound to the old account.
     */
    private ImportService importService;

    public FcTree() {
        super();

        // init tree view
        this.setRootVisible(false);
        this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        this.setShowsRootHandles(true);

        // Plain holder node whose only children are the two branch nodes added below; the branches
        // fill themselves through getNewChildren.
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(null);

        localRootNode = new LocalRootNode();
        rootNode.add(localRootNode);

        remoteRootNode = new RemoteRootNode();
        rootNode.add(remoteRootNode);

        DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
        this.setModel(treeModel);
        addListeners();
    }

    /**
     * Registers an observer with the application-level AccountChangedObservable; it is called once
     * from the constructor, and each further call would add another observer.
     */
    public void addListeners() {
        AccountChangedObservable accountChangedObservable = ServiceManager.getService(AccountChangedObservable.class);

        accountChangedObservable.addObserver(new AccountChangedObservable.Observer() {
            @Override
            public void accountChangedTo(AccountModel newAccount) {
                // Clearing the cached services before flagging the remote root means that any
                // rebuild of the remote branch goes through getSdkService and gets a fresh client
                // for the new account, instead of listing services with the old one.
                FcTree.this.setAllServicesToNull();
                FcTree.this.remoteRootNode.setNeedUpdate(true);
            }
        });
    }

    /**
     * Leaf for one function declared in the local template; its actions all work from the service
     * and function names carried in FunctionInfo.
     */
    public class LocalFunctionNode extends AbstractLeafNode<FunctionInfo> {

        public LocalFunctionNode(FunctionInfo functionInfo) {
            super(functionInfo, FunctionInfo::getFunctionName, "/icons/fc-function.png");


            // Double click opens the template file itself, not the handler source; the handler is
            // reached through the "Go To Code" action.
            this.setDoubleClickRunnable(() -> {
                TemplateService templateService = new TemplateService(project.getBasePath());
                FileEditorUtils.gotoFile(templateService.getTemplatePath());
            });


            this.getActionGroup().add(new MyAbstractAction("Local Run", "/icons/execute.png") {
                @Override
                public void actionPerformed() {
                    try {
                        // The runner is built and run inside the try so that both construction and
                        // run failures are logged and shown to the user as a translated error
                        // message.
                        LocalInvokeRunner runner = new LocalInvokeRunner(project,
                                functionInfo.getServiceName(), functionInfo.getFunctionName());
                        runner.run();
                    } catch (Exception e) {
                        logger.error("local invoke error", e);
                        ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                    }
                }
            });
            this.getActionGroup().add(new MyAbstractAction("Local Debug", "/icons/debug.png") {
                @Override
                public void actionPerformed() {
                    // The stat call runs before the runtime check, so it is reached even when the
                    // runtime turns out to be unsupported for debugging.
                    PluginUtils.stat(EventTypeEnum.FC_Local_Invoke_Debug);

                    FunctionComputeModel model = new FunctionComputeModel();
                    model.setProjectPath(project.getPresentableUrl());
                    model.setServiceName(functionInfo.getServiceName());
                    model.setFunctionName(functionInfo.getFunctionName());
                    model.setDebug(true);
                    // A free port is picked at click time for the debugger to attach to; each
                    // click can get a different port.
                    model.setDebugPort(FunUtils.findFreePort());
                    com.tordenix.commons.fc.Runtime runtime = com.tordenix.commons.fc.Runtime.fromValue(functionInfo.getRuntime());
                    // The runtime string from the template is mapped to a RuntimeGroup; a null
                    // group means local debugging is not offered for that runtime and only an
                    // error message is shown.
                    RuntimeGroup runtimeGroup = RuntimeGroup.toRuntimeGroup(runtime);
                    if (runtimeGroup != null) {
                        model.setRuntimeGroup(runtimeGroup);
                        RunFunService runFunService = new RunFunService(project);
                        // Launching is deferred with invokeLater, so runFunLocal runs later on the
                        // application's event thread rather than inside this action call.
                        ApplicationManager.getApplication().invokeLater(() -> runFunService.runFunLocal(model));
                    } else {
                        ExceptionUtils.showErrorMessage(String.format("Local Invoke Debug not support %s Runtime.", functionInfo.getRuntime()));
                    }
                }
            });
            this.getActionGroup().add(new MyAbstractAction("Go To Code") {
                @Override
                public void actionPerformed() {
                    TemplateService templateService = new TemplateService(project.getBasePath());
                    try {
                        // Java runtimes are rejected before the template is read, so no file
                        // lookup happens for them.
                        if (RuntimeService.isJava(functionInfo.getRuntime())) {
                            ExceptionUtils.showErrorMessage("go to code is not supported for java runtime");
                            return;
                        }
                        // Reads the function entry for this service and function from the template
                        // again, resolves its handler file path and opens it; an IOException from
                        // reading the template is logged and shown.
                        FileEditorUtils.gotoFile(templateService.getHandlerFilePathFromFunctionInfo(
                                templateService.getFunction(functionInfo.getServiceName(), functionInfo.getFunctionName())
                        ));
                    } catch (IOException e) {
                        logger.error("go to code error", e);
                        ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                    }
                }
            });
            this.getActionGroup().add(new Separator());
            this.getActionGroup().add(new MyAbstractAction("Deploy Function") {
                @Override
                public void actionPerformed() {
                    try {
                        // Deploys a single function: both the service name and the function name
                        // are passed, unlike "Deploy Service", which passes null for the function.
                        LocalDeployRunner runner = new LocalDeployRunner(project,
                                functionInfo.getServiceName(), functionInfo.getFunctionName());
                        runner.run();
                    } catch (Exception e) {
                        logger.error("deploy error", e);
                        ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                    }
                }
            });
        }
    }

    /**
     * Updateable node for one service from the local template; the entry key is the service name
     * and the value is the list of its functions.
     */
    public class LocalServiceNode extends AbstractUpdateableNode<Map.Entry<String, List<FunctionInfo>>> {
        private Map.Entry<String, List<FunctionInfo>> serviceEntry;

        public LocalServiceNode(Map.Entry<String, List<FunctionInfo>> serviceEntry) {
            // Map.Entry::getKey supplies the node label, so the node shows the service name.
            super(serviceEntry, Map.Entry::getKey, "/icons/fc-service.png", FcTree.this);
            this.serviceEntry = serviceEntry;

            this.getActionGroup().add(new MyAbstractAction("Create Function") {
                @Override
                public void actionPerformed() {
                    try {
                        // The dialog is opened for this service name, so a function created
                        // through it is placed under this service; an IOException while building
                        // the dialog is logged and shown.
                        CreateFunctionDialog createFunctionDialog = new CreateFunctionDialog(project, serviceEntry.getKey());
                        createFunctionDialog.show();
                    } catch (IOException e) {
                        logger.error("open create function dialog error", e);
                        ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                    }
                }
            });

            this.getActionGroup().add(new MyAbstractAction("Deploy Service") {
                @Override
                public void actionPerformed() {
                    try {
                        // Passing null as the function name separates a whole-service deployment
                        // from the per-function deploy in LocalFunctionNode.
                        LocalDeployRunner runner = new LocalDeployRunner(project,
                                serviceEntry.getKey(), null);
                        runner.run();
                    } catch (Exception e) {
                        logger.error("deploy error", e);
                        ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                    }
                }
            });
        }

        @Override
        public List<AbstractNode<?>> getNewChildren() {
            // Makes one LocalFunctionNode per FunctionInfo, in list order; nothing is reloaded
            // here, because the list was grouped when the local root built this node.
            return serviceEntry.getValue().stream()
                    .map(function -> new LocalFunctionNode(function))
                    .collect(Collectors.toList());
        }
    }

    /**
     * Updateable branch holding the local services; each rebuild reads the template from disk and
     * regroups its functions by service.
     */
    private class LocalRootNode extends AbstractUpdateableNode<String> {

        private LocalRootNode() {
            super("Local Resources", Objects::toString, (String) null, FcTree.this);
        }

        @Override
        public List<AbstractNode<?>> getNewChildren() {
            TemplateService templateService = new TemplateService(project.getBaseDir().getPath());
            // The local file system and the template file are refreshed first, so that
            // getFunctions parses the latest saved contents rather than a stale view.
            LocalFileSystem.getInstance().refresh(false);
            VirtualFile templateFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(templateService.getTemplatePath());
            if (templateFile != null) {
                templateFile.refresh(false, false);
            }
            try {
                // Groups the parsed functions by service name; with HashMap the service order in
                // the tree is not defined. Example: functions a and b in service s1 and c in
                // service s2 give two service nodes, s1 with a and b and s2 with c.
                List<FunctionInfo> functionInfos = templateService.getFunctions();
                Map<String, List<FunctionInfo>> funcMap = functionInfos.stream().collect(
                        Collectors.groupingBy(
                                FunctionInfo::getServiceName,
                                HashMap::new,
                                Collectors.toList()));

                return funcMap.entrySet().stream()
                        .map(entry -> new LocalServiceNode(entry))
                        .collect(Collectors.toList());
            } catch (Exception e) {
                logger.error("refresh local fc resources error", e);
                return Collections.emptyList();
            }
        }
    }

    /**
     * Leaf for one deployed function; it keeps the owning ServiceMetadata because every remote
     * call needs both the service name and the function name.
     */
    private class RemoteFunctionNode extends AbstractLeafNode<FunctionMetadata> {

        public RemoteFunctionNode(FunctionMetadata functionMetadata, ServiceMetadata serviceMetadata) {
            super(functionMetadata, FunctionMetadata::getFunctionName, "/icons/fc-function.png");

            this.setDoubleClickRunnable(() -> {
                // Only the first trigger returned decides the HTTP case: triggers listed as [http,
                // timer] count as HTTP, [timer, http] do not, and no triggers at all also means
                // not HTTP.
                List<TriggerMetadata> listTriggers = sdkService.listTriggers(serviceMetadata.getServiceName(), functionMetadata.getFunctionName());
                boolean isHttpTrigger = false;
                if (listTriggers.size() != 0) {
                    TriggerMetadata triggerMetadata = listTriggers.get(0);
                    if (TriggerService.isHTTPTrigger(triggerMetadata.getTriggerType())) {
                        isHttpTrigger = true;
                    } else {
                        isHttpTrigger = false;
                    }
                } else {
                    isHttpTrigger = false;
                }
                if (isHttpTrigger) {
                    try {
                        // For an HTTP trigger the URL is built and passed to the dialog along with
                        // true; otherwise the dialog gets false and a null URL.
                        String httpTriggerUrl = sdkService.createHttpTriggerUrl(serviceMetadata.getServiceName(), functionMetadata.getFunctionName());
                        RemoteFunctionPropertiesDialog dialog = new RemoteFunctionPropertiesDialog(project, functionMetadata, serviceMetadata, true, httpTriggerUrl);
                        dialog.show();
                    } catch (Exception e) {
                        logger.error("open function properties error", e);
                        ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                    }
                } else {
                    try {
                        RemoteFunctionPropertiesDialog dialog = new RemoteFunctionPropertiesDialog(project, functionMetadata, serviceMetadata, false, null);
                        dialog.show();
                    } catch (Exception e) {
                        logger.error("open function properties error", e);
                        ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                    }
                }
            });

            this.getActionGroup().add(new MyAbstractAction("Remote Run or Copy URL") {
                @Override
                public void actionPerformed() {
                    // Same first-trigger test as the double click; an HTTP-triggered function gets
                    // the properties dialog with its URL instead of a remote invocation, and any
                    // other function is invoked through RemoteInvokeRunner.
                    List<TriggerMetadata> listTriggers = sdkService.listTriggers(serviceMetadata.getServiceName(), functionMetadata.getFunctionName());
                    boolean isHttpTrigger = false;
                    if (listTriggers.size() != 0) {
                        TriggerMetadata triggerMetadata = listTriggers.get(0);
                        if (TriggerService.isHTTPTrigger(triggerMetadata.getTriggerType())) {
                            isHttpTrigger = true;
                        } else {
                            isHttpTrigger = false;
                        }
                    } else {
                        isHttpTrigger = false;
                    }
                    if (isHttpTrigger) {
                        // Unlike the other branches, this HTTP branch has no try block, so an
                        // exception from building the URL or the dialog is not logged or shown
                        // here.
                        String httpTriggerUrl = sdkService.createHttpTriggerUrl(serviceMetadata.getServiceName(), functionMetadata.getFunctionName());
                        RemoteFunctionPropertiesDialog dialog = new RemoteFunctionPropertiesDialog(project, functionMetadata, serviceMetadata, true, httpTriggerUrl);
                        dialog.show();
                    } else {
                        try {
                            RemoteInvokeRunner remoteInvokeRunner = new RemoteInvokeRunner(project,
                                    serviceMetadata.getServiceName(), functionMetadata.getFunctionName());
                            remoteInvokeRunner.run();
                        } catch (Exception e) {
                            logger.error("remote invoke error", e);
                            ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                        }
                    }
                }
            });
            this.getActionGroup().add(new MyAbstractAction("Import To Local") {
                @Override
                public void actionPerformed() {
                    try {
                        // Asks for confirmation only when local files for this service and
                        // function already exist; declining returns before the runner is built, so
                        // nothing is overwritten.
                        if (getImportService().existLocalFunctionFiles(
                                serviceMetadata.getServiceName(),
                                functionMetadata.getFunctionName())) {
                            // The message names the target as service and function joined by "/",
                            // for example "svc/fn".
                            String message = "Please confirm whether to overwrite files of " + StringUtils.join(
                                    new String[]{serviceMetadata.getServiceName(),
                                    functionMetadata.getFunctionName()}, "/");
                            ConfirmExecDialog confirmExecDialog = new ConfirmExecDialog(message);
                            if (!confirmExecDialog.showAndGet()) {
                                return;
                            }
                        }

                        // getImportService is called inside the try, so a failure creating the SDK
                        // client is caught here together with import errors and shown to the user.
                        ImportLocalRunner importLocalRunner = new ImportLocalRunner(project,
                                serviceMetadata.getServiceName(),
                                functionMetadata.getFunctionName());
                        importLocalRunner.run();

                    } catch (Exception e) {
                        logger.error("import function to local error", e);
                        ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                    }
                }
            });
            this.getActionGroup().add(new Separator());
            this.getActionGroup().add(new MyAbstractAction("Properties") {
                @Override
                public void actionPerformed() {
                    // Properties repeats the double-click logic: the first trigger's type decides
                    // whether the dialog gets the HTTP trigger URL.
                    List<TriggerMetadata> listTriggers = sdkService.listTriggers(serviceMetadata.getServiceName(), functionMetadata.getFunctionName());
                    boolean isHttpTrigger = false;
                    if (listTriggers.size() != 0) {
                        TriggerMetadata triggerMetadata = listTriggers.get(0);
                        if (TriggerService.isHTTPTrigger(triggerMetadata.getTriggerType())) {
                            isHttpTrigger = true;
                        } else {
                            isHttpTrigger = false;
                        }
                    } else {
                        isHttpTrigger = false;
                    }
                    if (isHttpTrigger) {
                        try {
                            String httpTriggerUrl = sdkService.createHttpTriggerUrl(serviceMetadata.getServiceName(), functionMetadata.getFunctionName());
                            RemoteFunctionPropertiesDialog dialog = new RemoteFunctionPropertiesDialog(project, functionMetadata, serviceMetadata, true, httpTriggerUrl);
                            dialog.show();
                        } catch (Exception e) {
                            logger.error("open function properties error", e);
                            ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                        }
                    } else {
                        try {
                            RemoteFunctionPropertiesDialog dialog = new RemoteFunctionPropertiesDialog(project, functionMetadata, serviceMetadata, false, null);
                            dialog.show();
                        } catch (Exception e) {
                            logger.error("open function properties error", e);
                            ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                        }
                    }
                }
            });
        }
    }

    /**
     * Updateable node for one deployed service; its functions are fetched from the remote API each
     * time children are rebuilt.
     */
    private class RemoteServiceNode extends AbstractUpdateableNode<ServiceMetadata> {
        private ServiceMetadata serviceMetadata;

        public RemoteServiceNode(ServiceMetadata serviceMetadata) {
            super(serviceMetadata, ServiceMetadata::getServiceName, "/icons/fc-service.png", FcTree.this);
            this.serviceMetadata = serviceMetadata;

            this.getActionGroup().add(new MyAbstractAction("Import To Local") {
                @Override
                public void actionPerformed() {
                    try {
                        // The import service returns the local files that would be overwritten; a
                        // null or empty list skips the confirmation. Example: ["a.py", "b.py"] is
                        // shown as "a.py;b.py".
                        List<String> existedLocalFiles = getImportService().existLocalFunctionFiles(serviceMetadata.getServiceName());
                        if (existedLocalFiles != null && existedLocalFiles.size() > 0) {
                            String message = "Please confirm whether to overwrite files of " + StringUtils.join(existedLocalFiles, ";");
                            ConfirmExecDialog confirmExecDialog = new ConfirmExecDialog(message);
                            if (!confirmExecDialog.showAndGet()) {
                                return;
                            }
                        }
                        // Imports the whole service, so only the service name is passed, unlike
                        // the per-function import in RemoteFunctionNode.
                        ImportLocalRunner importLocalRunner = new ImportLocalRunner(project,
                                serviceMetadata.getServiceName());
                        importLocalRunner.run();
                    } catch (Exception e) {
                        logger.error("import service to local error", e);
                        ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                    }
                }
            });
            this.getActionGroup().add(new Separator());

            this.getActionGroup().add(new MyAbstractAction("Properties") {
                @Override
                public void actionPerformed() {
                    // Service properties need no remote call here; the dialog is built from the
                    // ServiceMetadata captured when the node was created.
                    RemoteServicePropertiesDialog dialog = new RemoteServicePropertiesDialog(project, serviceMetadata);
                    dialog.show();
                }
            });
        }

        @Override
        public List<AbstractNode<?>> getNewChildren() throws Exception {
            // Lists the service's functions through the lazily created client; exceptions are
            // declared rather than caught, so their handling is left to the caller of
            // getNewChildren.
            List<FunctionMetadata> functionMetadata = getSdkService().listFunctions(serviceMetadata.getServiceName());
            return functionMetadata.stream()
                    .map(meta -> new RemoteFunctionNode(meta, serviceMetadata))
                    .collect(Collectors.toList());
        }
    }

    /**
     * Updateable branch whose children are the services returned by the remote API; it is the node
     * flagged for update when the account changes.
     */
    public class RemoteRootNode extends AbstractUpdateableNode<String> {

        private RemoteRootNode() {
            super("Remote Resources", Objects::toString, (String) null, FcTree.this);
        }

        @Override
        public List<AbstractNode<?>> getNewChildren() throws Exception {
            // getSdkService creates the client on first use, so listing services after
            // setAllServicesToNull uses the current account.
            List<ServiceMetadata> serviceMetadata = getSdkService().listServices();
            return serviceMetadata.stream()
                    .map(service -> new RemoteServiceNode(service))
                    .collect(Collectors.toList());
        }
    }

    /**
     * Single running debounce task; it stays non-null while waiting, so further template changes
     * only extend the deadline instead of starting another task.
     */
    private Task.Backgroundable editingTask;
    /**
     * Wall-clock deadline in milliseconds that the debounce task waits for; each template change
     * pushes it forward.
     */
    private long editingTaskWillEndAt;
    /**
     * Quiet period in milliseconds: the local refresh runs once no template change has been seen
     * for about this long.
     */
    private static long editTimeout = 2000L;

    /**
     * Must be called before nodes load children or actions run, since they read project; it also
     * registers a PSI listener, so each call adds another one.
     */
    public void setProject(Project project) {
        this.project = project;
        PsiManager.getInstance(project).addPsiTreeChangeListener(new PsiTreeAnyChangeAbstractAdapter() {
            @Override
            protected void onChange(@Nullable PsiFile psiFile) {
                // Changes not tied to a PSI file, or to a file without a VirtualFile, cannot be
                // matched by name and are ignored.
                if (psiFile == null) {
                    return;
                }
                VirtualFile virtualFile = psiFile.getVirtualFile();
                if (virtualFile == null) {
                    return;
                }
                if (TEMPLATE_NAMES.contains(virtualFile.getName())) {
                    // Debounce step: the deadline moves to now plus 2000 ms whenever less than
                    // that remains. Example: a change at t=0 sets the deadline to 2000; another at
                    // t=1500 moves it to 3500, so the task finishes waiting around 3500.
                    if (editingTaskWillEndAt - System.currentTimeMillis() < editTimeout) {
                        editingTaskWillEndAt = System.currentTimeMillis() + editTimeout;
                    }
                    if (editingTask == null) {
                        editingTask = new Task.Backgroundable(project, "Editing", false) {
                            @Override
                            public void run(@NotNull ProgressIndicator progressIndicator) {
                                // Polls every 50 ms until the deadline passes; an interrupt is
                                // ignored and the loop simply checks the deadline again.
                                while (System.currentTimeMillis() < editingTaskWillEndAt) {
                                    try {
                                        Thread.sleep(50);
                                    } catch (InterruptedException ignored) {

                                    }
                                }
                                // invokeAndWait runs the save on the application's event thread
                                // and blocks this background thread until it is done, so the
                                // following forceUpdate reads the saved template from disk instead
                                // of the version on disk before the edits.
                                ApplicationManager.getApplication().invokeAndWait(() -> {
                                    FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();
                                    fileDocumentManager.saveAllDocuments();
                                }, ModalityState.stateForComponent(FcTree.this));
                                localRootNode.forceUpdate();
                                // Cleared last, so a change arriving while this task is still
                                // finishing only moves the deadline and does not start a second
                                // task.
                                editingTask = null;
                            }
                        };
                        // Runs the task asynchronously with a plain ProgressIndicatorBase, so the
                        // wait loop never blocks the thread that delivered the PSI change.
                        ProgressManager.getInstance().runProcessWithProgressAsynchronously(editingTask, new ProgressIndicatorBase());
                    }
                }
            }
        });
    }

    /**
     * Creates the client from the project on first use and caches it until setAllServicesToNull;
     * failures from FcUtils propagate to the caller.
     */
    private FunctionComputeService getSdkService() throws Exception {
        if (sdkService == null) {
            sdkService = FcUtils.getFunctionComputeService(project);
        }
        return sdkService;
    }

    /**
     * Built on top of getSdkService, so both share the same client, and creating the import
     * service can fail for the same reasons the client can.
     */
    private ImportService getImportService() throws Exception {
        if (importService == null) {
            importService = new ImportService(project.getBasePath(), getSdkService());
        }
        return importService;
    }

    public RemoteRootNode getRemoteRootNode() {
        return remoteRootNode;
    }

    /**
     * Drops both cached services; the next getter call rebuilds them, which is how an account
     * change takes effect for remote calls.
     */
    public void setAllServicesToNull() {
        sdkService = null;
        importService = null;
    }
}
