/*
 * A tree leaf for one remote configuration entry, backed by either an MSE Nacos instance or ACM
 * depending on which full constructor ran. Double-clicking or the edit action re-fetches the entry
 * under a progress dialog, copies it into the local model, picks an editor language and opens a
 * virtual file on the UI thread, keeping its Document. The stored model content is the baseline:
 * onDocumentChanged compares editor text against it to flag edits, rollback writes it back, and
 * doSaveConfiguration compares it with the server copy before pushing the editor text. After a
 * successful push, the editor text becomes the new baseline.
 */
package com.tordenix.intellij.project.microservice.edas;

import com.tordenix.intellij.model.edas.AcmDescribeConfigurationModel;
import com.tordenix.intellij.model.edas.EdasMicroConfigurationModel;
import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.model.edas.EdasRegionModel;
import com.tordenix.intellij.project.microservice.edas.dialog.MicroConfigurationUpdateConfirmDialog;
import com.tordenix.intellij.project.microservice.edas.vfs.EdasEditorUtils;
import com.tordenix.intellij.project.microservice.edas.vfs.MicroConfigurationVirtualFile;
import com.tordenix.intellij.service.edas.AcmApiService;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.service.mse.MseApiService;
import com.tordenix.intellij.ui.component.tree.AbstractLeafNode;
import com.tordenix.intellij.ui.component.tree.MyAbstractAction;
import com.tordenix.intellij.ui.component.tree.MyNodeDescriptor;
import com.tordenix.intellij.util.StringUtils;
import com.aliyuncs.mse.model.v20190531.GetNacosConfigResponse;
import com.intellij.json.JsonLanguage;
import com.intellij.lang.Language;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

import org.jetbrains.yaml.YAMLLanguage;

public class MicroConfigurationNode extends AbstractLeafNode<EdasMicroConfigurationModel> {


    /**
     * Editor language chosen in openEditor; text opens the virtual file with no language.
     */
    enum ConfigType {text, json, yaml, html, xml}

    private EdasNamespaceModel namespace;
    private EdasRegionModel region;
    private JTree tree;
    private EdasApiService edasApiService;
    private MseApiService mseApiService;
    private AcmApiService acmApiService;
    private String namespaceId;
    private String mseInstanceId;
    private EdasMicroConfigurationModel configuration;
    /**
     * Selects which API service openEditor and doSaveConfiguration call; the MSE constructor sets
     * mse and the ACM constructor sets acm.
     */
    private ConfigCenterType type;

    private static final Icon ICON_DEFAULT = IconLoader.getIcon("/icons/edas/config-text.svg", MicroConfigurationNode.class);
    private static final Icon ICON_JSON = IconLoader.getIcon("/icons/edas/config-json.svg", MicroConfigurationNode.class);
    private static final Icon ICON_YAML = IconLoader.getIcon("/icons/edas/config-yaml.svg", MicroConfigurationNode.class);
    private static final Icon ICON_XML = IconLoader.getIcon("/icons/edas/config-xml.svg", MicroConfigurationNode.class);
    private static final Icon ICON_PROPERTIES = IconLoader.getIcon("/icons/edas/config-properties.svg", MicroConfigurationNode.class);
    private static final Icon ICON_NEW = IconLoader.getIcon("/icons/edas/config-update.svg", MicroConfigurationNode.class);

    /**
     * Written from a UI-thread task in openVirtualFile and read by actions and save, so volatile
     * makes the latest editor document visible across threads; it stays null until an editor has
     * been opened.
     */
    private volatile Document document;

    /**
     * MSE variant: Nacos calls need both the MSE instance id and the namespace id, and
     * acmApiService stays null.
     */
    public MicroConfigurationNode(JTree tree, EdasRegionModel region, String namespaceId, String mseInstanceId, EdasMicroConfigurationModel configuration, MseApiService mseApiService, EdasApiService edasApiService) {
        super(configuration, EdasMicroConfigurationModel::getDataId, ICON_DEFAULT);
        this.configuration = configuration;
        this.tree = tree;
        this.region = region;
        this.namespaceId = namespaceId;
        this.mseInstanceId = mseInstanceId;
        this.edasApiService = edasApiService;
        this.mseApiService = mseApiService;
        this.type = ConfigCenterType.mse;
        doCommonInit();
    }

    /**
     * ACM variant: no MSE instance id is needed, and mseApiService stays null, so only the acm
     * branches can run.
     */
    public MicroConfigurationNode(JTree tree, EdasRegionModel region, String namespaceId, EdasMicroConfigurationModel configuration, AcmApiService acmApiService, EdasApiService edasApiService) {
        super(configuration, EdasMicroConfigurationModel::getDataId, ICON_DEFAULT);
        this.configuration = configuration;
        this.tree = tree;
        this.region = region;
        this.namespaceId = namespaceId;
        this.edasApiService = edasApiService;
        this.acmApiService = acmApiService;
        this.type = ConfigCenterType.acm;
        doCommonInit();
    }

    /**
     * Shared setup for both config-center variants: icon from the dataId suffix, double-click
     * opens a writable editor, and the context menu holds edit, save and rollback separated by
     * dividers.
     */
    private void doCommonInit() {
        adjustIconBySuffix();
        setDoubleClickRunnable(() -> openEditor(true));
        getActionGroup().add(getEditAction());
        getActionGroup().addSeparator();
        getActionGroup().add(getSaveAction());
        getActionGroup().addSeparator();
        getActionGroup().add(getRollbackAction());
    }

    public MicroConfigurationNode(JTree tree, EdasMicroConfigurationModel configuration) {
        super(configuration, EdasMicroConfigurationModel::getDataId, "");
        this.configuration = configuration;
        this.tree = tree;
    }


    /**
     * Stores the edited document so save and rollback act on it. Any textual difference from the
     * baseline, even whitespace, shows ICON_NEW; equal text restores the suffix icon. nodeChanged
     * is needed because the icon lives in the user object and the tree would not repaint
     * otherwise.
     */
    public void onDocumentChanged(Document doc) {
        this.document = doc;
        if (!document.getCharsSequence().toString().equals(configuration.getContent())) {
            setIconInNodeDescriptor(ICON_NEW);
        } else {
            adjustIconBySuffix();
        }
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        model.nodeChanged(this);
    }

    /**
     * After a push the baseline equals the editor text, so the modified marker is replaced by the
     * suffix icon and the row repainted.
     */
    public void handleAfterUpdateSuccess() {
        adjustIconBySuffix();
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        model.nodeChanged(this);
    }


    /**
     * Uses an optimistic conflict check: the server copy must still equal the baseline taken when
     * the editor opened. Example: baseline "a=1", someone else changes the server to "a=2", so the
     * comparison fails and nothing is written. Any failure ends in an error dialog and leaves the
     * baseline untouched.
     */
    public void doSaveConfiguration() {
        try {
            String content = document.getCharsSequence().toString();
            boolean success = false;
            switch (this.type) {
                case mse:
                    GetNacosConfigResponse.Configuration originalConfig = mseApiService.getNacosConfig(region.getRegionId(), mseInstanceId, namespaceId, configuration.getDataId(), configuration.getGroup());
                    // A null configuration or null content from Nacos is treated as the entry
                    // having been deleted remotely.
                    if (originalConfig == null || originalConfig.getContent() == null) {
                        throw new Exception("配置已被他人删除，请关闭配置文件并刷新本地配置.");
                    }
                    if (!originalConfig.getContent().equals(configuration.getContent())) {
                        throw new Exception("配置已被他人修改，请关闭配置文件并刷新配置后重试.");
                    }
                    // Only the content comes from the editor; type, app name, beta IPs and tags
                    // are resent from the snapshot taken at open time.
                    success = mseApiService.updateNacosConfig(region.getRegionId(), mseInstanceId, namespaceId, configuration.getDataId(), configuration.getGroup(), content, configuration.getType(), configuration.getAppName(), configuration.getBetaIps(), configuration.getTags());
                    break;
                case acm:
                    AcmDescribeConfigurationModel originalModel = acmApiService.describeConfiguration(region.getRegionId(), namespaceId, configuration.getDataId(), configuration.getGroup());
                    if (!originalModel.getConfiguration().getContent().equals(configuration.getContent())) {
                        throw new Exception("配置已被他人修改，请关闭配置文件并刷新配置后重试.");
                    }
                    // ACM deploy mirrors the MSE update, reusing the snapshot metadata.
                    success = acmApiService.deployConfiguration(region.getRegionId(), namespaceId, configuration.getDataId(), configuration.getGroup(), content, configuration.getType(), configuration.getAppName(), configuration.getBetaIps(), configuration.getTags());
                    break;
            }
            // A false result from either service is turned into an exception so it reaches the
            // same error dialog.
            if (!success) {
                throw new Exception("保存失败");
            }
            // Set only after a confirmed push, so later comparisons and rollback use the saved
            // text.
            configuration.setContent(content);
            handleAfterUpdateSuccess();
        } catch (Throwable t) {
            alertError("更新配置失败：" + t.getMessage());
        }
    }

    public EdasMicroConfigurationModel getConfiguration() {
        return configuration;
    }

    public String getNamespaceId() {
        return this.namespaceId;
    }

    /**
     * Overwrites the local model with the server's values each time the editor opens; this becomes
     * the baseline that save and rollback rely on.
     */
    private void snapshotConfigToLocal(String appName, String content, String desc, String type, String betaIps, String tags) {
        configuration.setAppName(appName);
        configuration.setContent(content);
        configuration.setDesc(desc);
        configuration.setType(type);
        configuration.setBetaIps(betaIps);
        configuration.setTags(tags);
    }


    /**
     * Runs synchronously under a non-cancellable modal progress dialog. If an open
     * MicroConfigurationVirtualFile already shows a node with the same namespace id and dataId,
     * that tab is focused and no fetch happens; the group is not compared.
     */
    private void openEditor(boolean writable) {
        ProgressManager.getInstance().runProcessWithProgressSynchronously(new Runnable() {
            @Override
            public void run() {
                try {
                    FileEditorManager fileEditorManager = FileEditorManager.getInstance(((EdasTree) tree).getProject());
                    VirtualFile[] files = fileEditorManager.getOpenFiles();
                    for (VirtualFile vf : files) {
                        if (vf instanceof MicroConfigurationVirtualFile) {
                            MicroConfigurationVirtualFile m = (MicroConfigurationVirtualFile) vf;
                            MicroConfigurationNode targetNode = m.getConfiguration();
                            // A null namespace id on the open file's node never matches, even
                            // against another null.
                            boolean namespaceMatched = targetNode.getNamespaceId() != null && targetNode.getNamespaceId().equals(getNamespaceId());
                            boolean dataIdMatched = targetNode.getConfiguration().getDataId() != null && targetNode.getConfiguration().getDataId().equals(getConfiguration().getDataId());
                            if (namespaceMatched && dataIdMatched) {
                                // Editor calls must happen on the UI thread, while this body runs
                                // under the progress task, so the open is queued with invokeLater.
                                ApplicationManager.getApplication().invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        fileEditorManager.openFile(vf, true, true);
                                    }
                                }, ModalityState.defaultModalityState());
                                return;
                            }
                        }
                    }
                    String title = configuration.getDataId();
                    // Start empty so a type matching neither case leaves blank values.
                    String appName = "", content  = "", desc = "", typeStr = "", betaIps = "", tags = "";
                    switch (type) {
                        case mse:
                            GetNacosConfigResponse.Configuration config = mseApiService.getNacosConfig(region.getRegionId(), mseInstanceId, namespaceId, configuration.getDataId(), configuration.getGroup());
                            appName = config.getAppName();
                            content = config.getContent();
                            desc = config.getDesc();
                            typeStr = config.getType();
                            betaIps = config.getBetaIps();
                            tags = config.getTags();
                            break;
                        case acm:
                            AcmDescribeConfigurationModel model = acmApiService.describeConfiguration(region.getRegionId(), namespaceId, configuration.getDataId(), configuration.getGroup());
                            appName = model.getConfiguration().getAppName();
                            content = model.getConfiguration().getContent();
                            desc = model.getConfiguration().getDesc();
                            typeStr = model.getConfiguration().getType();
                            betaIps = model.getConfiguration().getBetaIps();
                            tags = model.getConfiguration().getTags();
                            break;
                        default:
                            break;
                    }
                    // Snapshot before opening so the baseline equals exactly what the editor will
                    // show.
                    snapshotConfigToLocal(appName, content, desc, typeStr, betaIps, tags);
                    // The server's type wins; any other value, including "text", falls back to
                    // lowercase dataId suffixes. Example: type "properties" with dataId "app.yml"
                    // opens as YAML; type "text" with "a.json" opens as JSON.
                    ConfigType configType = ConfigType.text;
                    switch (typeStr) {
                        case "json":
                            configType = ConfigType.json;
                            break;
                        case "yaml":
                            configType = ConfigType.yaml;
                            break;
                        case "html":
                            configType = ConfigType.html;
                            break;
                        case "xml":
                            configType = ConfigType.xml;
                            break;
                        default:
                            if (configuration.getDataId().endsWith("yaml") || configuration.getDataId().endsWith("yml")) {
                                configType = ConfigType.yaml;
                            } else if (configuration.getDataId().endsWith("json")) {
                                configType = ConfigType.json;
                            } else if (configuration.getDataId().endsWith("xml")) {
                                configType = ConfigType.xml;
                            }
                            break;
                    }
                    // Maps the choice to an IntelliJ Language; plain text passes null.
                    switch (configType) {
                        case yaml:
                            openVirtualFile(title, YAMLLanguage.INSTANCE, content, writable);
                            break;
                        case json:
                            openVirtualFile(title, JsonLanguage.INSTANCE, content, writable);
                            break;
                        case html:
                            openVirtualFile(title, HTMLLanguage.INSTANCE, content, writable);
                            break;
                        case xml:
                            openVirtualFile(title, XMLLanguage.INSTANCE, content, writable);
                            break;
                        default:
                            openVirtualFile(title, null, content, writable);
                            break;
                    }
                } catch (Throwable t) {
                    alertError("获取配置失败：" + t.getMessage());
                }
            }
        }, "正在拉取配置", false, ((EdasTree) tree).getProject());
    }

    private MyAbstractAction getEditAction() {
        return new MyAbstractAction("编辑配置") {
            @Override
            public void actionPerformed() {
                openEditor(true);
            }
        };
    }

    /**
     * Resets the icon first, then restores the baseline text inside a write action, since document
     * edits require one. Nothing is restored when no editor was opened or the document is
     * read-only. Errors are only printed.
     */
    private MyAbstractAction getRollbackAction() {
        return new MyAbstractAction("撤销本地改动") {
            @Override
            public void actionPerformed() {
                adjustIconBySuffix();
                if (document != null && document.isWritable()) {
                    ApplicationManager.getApplication().runWriteAction(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (document.isWritable()) {
                                    document.setText(configuration.getContent());
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Acts only when the editor text differs from the baseline. The clone carries the new content
     * to the confirm dialog without changing the baseline, which stays as the reference for the
     * conflict check.
     */
    private MyAbstractAction getSaveAction() {
        return new MyAbstractAction("更新配置") {
            @Override
            public void actionPerformed() {
                if (document != null && !document.getCharsSequence().toString().equals(configuration.getContent())) {
                    EdasMicroConfigurationModel newConf = configuration.clone();
                    newConf.setContent(document.getCharsSequence().toString());
                    MicroConfigurationUpdateConfirmDialog confirmDialog = new MicroConfigurationUpdateConfirmDialog(((EdasTree) tree).getProject(), newConf, MicroConfigurationNode.this);
                    confirmDialog.show();
                } else {
                    alertError("当前配置未改动");
                }
            }
        };
    }

    /**
     * Queued on the UI thread, so the document field is assigned after openEditor returns; until
     * then save and rollback see the previous document or null.
     */
    private void openVirtualFile(final String name, final Language lang, final String content, final boolean writable) throws Exception {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                Document doc = EdasEditorUtils.openFile(((EdasTree) tree).getProject(), MicroConfigurationNode.this, name, lang, content, writable);
                document = doc;
            }
        }, ModalityState.defaultModalityState());
    }


    /**
     * Safe to call from the progress task because the dialog is deferred to the UI thread.
     */
    private void alertError(final String msg) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                Messages.showErrorDialog(msg, "配置管理");
            }
        }, ModalityState.defaultModalityState());
    }

    /**
     * The icon is held by the node's descriptor; any other user object is silently left as is.
     */
    private void setIconInNodeDescriptor(Icon icon) {
        Object obj = getUserObject();
        if (!(obj instanceof MyNodeDescriptor)) {
            return;
        }
        MyNodeDescriptor d = (MyNodeDescriptor) obj;
        d.setIcon(icon);
    }

    /**
     * Matches only all-lowercase or all-uppercase suffixes, so "App.Json" gets the default icon
     * while "app.JSON" gets the JSON icon. An empty dataId keeps whatever icon is currently set.
     */
    private void adjustIconBySuffix() {
        String dataId = configuration.getDataId();
        if (StringUtils.isEmpty(dataId)) {
            return;
        }
        if (dataId.endsWith("json") || dataId.endsWith("JSON")) {
            setIconInNodeDescriptor(ICON_JSON);
        } else if (dataId.endsWith("xml") || dataId.endsWith("XML")) {
            setIconInNodeDescriptor(ICON_XML);
        } else if (dataId.endsWith("yaml") || dataId.endsWith("yml") || dataId.endsWith("YAML") || dataId.endsWith("YML")) {
            setIconInNodeDescriptor(ICON_YAML);
        } else if (dataId.endsWith("properties") || dataId.endsWith("PROPERTIES")) {
            setIconInNodeDescriptor(ICON_PROPERTIES);
        } else {
            setIconInNodeDescriptor(ICON_DEFAULT);
        }
    }
}
