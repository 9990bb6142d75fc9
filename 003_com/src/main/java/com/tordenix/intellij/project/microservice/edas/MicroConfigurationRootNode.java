/*
 * Shows one configuration-center root in the EDAS tree, backed either by an MSE Nacos instance or
 * by ACM, and offers search, export and import from its context menu. The constructor used fixes
 * configCenterType, and every remote call (list, get, create, update) branches on it to the API
 * service built in that constructor. The search criteria live in one searchModel that the search
 * dialog edits. The node label, the child listing, the export count and the export paging all read
 * it. Export pages through the list, fetches each configuration in full and writes it as a
 * group/dataId zip entry; import reads that layout back, asks for confirmation, then creates,
 * skips, overwrites (with a backup zip) or aborts for each entry, reporting results and errors
 * through dialogs queued on the UI thread.
 */
package com.tordenix.intellij.project.microservice.edas;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.edas.AcmConfigurationModel;
import com.tordenix.intellij.model.edas.AcmDescribeConfigurationModel;
import com.tordenix.intellij.model.edas.AcmDescribeConfigurationsModel;
import com.tordenix.intellij.model.edas.EdasMicroConfigurationListModel;
import com.tordenix.intellij.model.edas.EdasMicroConfigurationModel;
import com.tordenix.intellij.model.edas.EdasMicroConfigurationSearchModel;
import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.model.edas.EdasRegionModel;
import com.tordenix.intellij.project.microservice.edas.dialog.MicroConfigurationImportConfirmDialog;
import com.tordenix.intellij.project.microservice.edas.dialog.MicroConfigurationSearchConditionDialog;
import com.tordenix.intellij.service.edas.AcmApiService;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectUtils;
import com.tordenix.intellij.service.mse.MseApiService;
import com.tordenix.intellij.ui.component.tree.AbstractNode;
import com.tordenix.intellij.ui.component.tree.AbstractUpdateableNode;
import com.tordenix.intellij.ui.component.tree.MyAbstractAction;
import com.tordenix.intellij.util.FileChooseUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.StringUtils;
import com.aliyuncs.mse.model.v20190531.GetNacosConfigResponse;
import com.aliyuncs.mse.model.v20190531.ListNacosConfigsResponse;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.ui.Messages;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JTree;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;

public class MicroConfigurationRootNode extends AbstractUpdateableNode<SimpleNodeModel> {
    public static final String ACM_NAME = "ACM微服务配置";
    public static final String ACM_NAME_WITH_TIPS = "ACM微服务配置 (右键设置查询条件)";
    public static final String MSE_NAME = "MSE微服务配置";
    public static final String MSE_NAME_WITH_TIPS = "MSE微服务配置 (右键设置查询条件)";

    private EdasNamespaceModel namespace;
    private EdasRegionModel region;
    private JTree tree;
    private SimpleNodeModel nodeModel;
    private EdasApiService edasApiService;
    private MseApiService mseApiService;
    private AcmApiService acmApiService;
    private EdasMicroConfigurationSearchModel searchModel;
    /**
     * Defaults to MSE; only the ACM constructor switches it to acm, and each remote method picks
     * its service from this value.
     */
    private ConfigCenterType configCenterType = ConfigCenterType.mse;
    /**
     * Set only by the MSE constructor; the ACM branches of the remote methods never read it.
     */
    private volatile String mseInstanceId;
    private volatile String namespaceId;

    /**
     * MSE variant: builds only the MSE API service and leaves acmApiService null, which no MSE
     * branch reads because every remote method dispatches on configCenterType.
     */
    public MicroConfigurationRootNode(JTree tree, EdasRegionModel region, EdasNamespaceModel namespace,
                                      EdasApiService edasApiService, SimpleNodeModel nodeModel,
                                      String mseInstanceId, String namespaceId) {
        super(nodeModel, SimpleNodeModel::getName, "/icons/edas/mse.svg", tree);
        this.mseInstanceId = mseInstanceId;
        this.namespaceId = namespaceId;
        this.nodeModel = nodeModel;
        this.namespace = namespace;
        this.region = region;
        this.edasApiService = edasApiService;
        this.tree = tree;
        this.mseApiService = new MseApiService();
        this.searchModel = new EdasMicroConfigurationSearchModel();
        addActionGroup();
    }

    /**
     * ACM variant: no MSE instance id is taken, and only the ACM API service is built, so the MSE
     * branches are never reached from nodes made here.
     */
    public MicroConfigurationRootNode(JTree tree, EdasRegionModel region, EdasNamespaceModel namespace,
                                      EdasApiService edasApiService, SimpleNodeModel nodeModel,
                                      String namespaceId) {
        super(nodeModel, SimpleNodeModel::getName, "/icons/edas/acm.svg", tree);
        configCenterType = ConfigCenterType.acm;
        this.namespaceId = namespaceId;
        this.nodeModel = nodeModel;
        this.namespace = namespace;
        this.region = region;
        this.edasApiService = edasApiService;
        this.tree = tree;
        this.acmApiService = new AcmApiService();
        this.searchModel = new EdasMicroConfigurationSearchModel();
        addActionGroup();
    }

    /**
     * Context menu order is search conditions, export, import, with separators between them.
     */
    private void addActionGroup() {
        getActionGroup().add(getSearchAction());
        getActionGroup().addSeparator();
        getActionGroup().add(getExportAction());
        getActionGroup().addSeparator();
        getActionGroup().add(getImportAction());
    }

    /**
     * Checks the import choices on the UI thread before any work starts. A config file is always
     * required, while a backup directory is required only for the overwrite policy, since only
     * that policy writes a backup zip. Any failed check shows an error and stops.
     */
    public void doImport(ConfigurationImportPolicy policy, String configFile, String backupDir) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                if (StringUtils.isEmpty(configFile)) {
                    alertError("未选择配置文件");
                    return;
                }
                if (policy == ConfigurationImportPolicy.overwrite) {
                    if (StringUtils.isEmpty(backupDir)) {
                        alertError("未选择备份目录");
                        return;
                    }
                }
                doImportInternal(policy, configFile, backupDir);
            }
        }, ModalityState.defaultModalityState());
    }

    /**
     * Relabels the node from the current criteria, then reloads its children through forceUpdate,
     * which lists again with the same searchModel.
     */
    public void doSearch() {
        updateNodeName();
        forceUpdate();
    }

    /**
     * Builds the label from the non-empty criteria in a fixed order: group, dataId, appName, tags,
     * then pageSize if positive. Example: MSE mode with group "DEFAULT_GROUP" and list size 20
     * gives the MSE name followed by " (group=DEFAULT_GROUP,pageSize=20)". With no criteria the
     * label falls back to the variant's name-with-tips constant.
     */
    private void updateNodeName() {
        List<String> queries = new ArrayList();
        if (StringUtils.isNotEmpty(searchModel.getGroup())) {
            queries.add("group=" + searchModel.getGroup());
        }
        if (StringUtils.isNotEmpty(searchModel.getDataId())) {
            queries.add("dataId=" + searchModel.getDataId());
        }
        if (StringUtils.isNotEmpty(searchModel.getAppName())) {
            queries.add("appName=" + searchModel.getAppName());
        }
        if (StringUtils.isNotEmpty(searchModel.getTags())) {
            queries.add("tags=" + searchModel.getTags());
        }
        int pageSize = searchModel.getListSize();
        if (pageSize > 0) {
            queries.add("pageSize=" + pageSize);
        }
        String name = "";
        String nameWithTips = "";
        switch (configCenterType) {
            case mse:
                name = MicroConfigurationRootNode.MSE_NAME;
                nameWithTips = MicroConfigurationRootNode.MSE_NAME_WITH_TIPS;
                break;
            case acm:
                name = MicroConfigurationRootNode.ACM_NAME;
                nameWithTips = MicroConfigurationRootNode.ACM_NAME_WITH_TIPS;
                break;
            default:
                break;
        }
        if (!queries.isEmpty()) {
            nodeModel.setName(String.format("%s (%s)", name, joinList(",", queries)));
        } else {
            nodeModel.setName(nameWithTips);
        }
    }

    /**
     * Loads only the first page of matches. The page size is the list size from searchModel, or 50
     * when that is zero or negative. Each row becomes a MicroConfigurationNode wired to the
     * current variant's service. If the server reports more matches than fit, e.g. totalCount 120
     * with page size 50, a placeholder node whose dataId carries the limit message is appended.
     */
    @Override
    public List<AbstractNode<?>> getNewChildren() throws Exception {
        PluginUtils.stat(EventTypeEnum.EDAS_MICROSERVICE_CONFIGURATION_LIST);
        List<AbstractNode<?>> cs = new ArrayList<>();
        int pageSize = searchModel.getListSize() > 0 ? searchModel.getListSize() : 50;
        EdasMicroConfigurationListModel list = listConfigurations(searchModel, 1, pageSize);
        boolean showSpecialNode = false;
        if (list.getConfigurations() != null) {
            for (EdasMicroConfigurationModel configuration : list.getConfigurations()) {
                MicroConfigurationNode node = null;
                if (configCenterType == ConfigCenterType.mse) {
                    node = new MicroConfigurationNode(tree, region, namespaceId, mseInstanceId, configuration, mseApiService, edasApiService);
                } else {
                    node = new MicroConfigurationNode(tree, region, namespaceId, configuration, acmApiService, edasApiService);
                }
                cs.add(node);
            }
        }
        // Compares against the server total rather than the rows returned, because only one page
        // is ever fetched here.
        if (list.getTotalCount() > pageSize) {
            showSpecialNode = true;
        }
        if (showSpecialNode) {
            EdasMicroConfigurationModel configuration = new EdasMicroConfigurationModel();
            String specialDataId = String.format("列表展示限制%d，请设置查询条件", pageSize);
            configuration.setDataId(specialDataId);
            MicroConfigurationNode specialNode = new MicroConfigurationNode(tree, configuration);
            cs.add(specialNode);
        }
        return cs;
    }

    /**
     * Puts the splitter between items and none at the ends, e.g. ["a","b","c"] with "," gives
     * "a,b,c"; null or an empty list gives "".
     */
    private String joinList(String splitter, List<String> ls) {
        if (ls == null || ls.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(ls.get(0));
        for (int i = 1; i < ls.size(); i++) {
            builder.append(splitter).append(ls.get(i));
        }
        return builder.toString();
    }

    /**
     * Passes this node and the same searchModel instance to the dialog, so listing, labelling and
     * export all read the same object the dialog is given.
     */
    private MyAbstractAction getSearchAction() {
        return new MyAbstractAction("查询条件") {
            @Override
            public void actionPerformed() {
                // The tree must be an EdasTree, or the cast throws ClassCastException; its project
                // parents the dialog.
                MicroConfigurationSearchConditionDialog conditionDialog =
                        new MicroConfigurationSearchConditionDialog(((EdasTree) tree).getProject(), MicroConfigurationRootNode.this,
                                searchModel, configCenterType);
                conditionDialog.show();
            }
        };
    }

    private MyAbstractAction getExportAction() {
        String title = "导出配置";
        return new MyAbstractAction(title) {
            @Override
            public void actionPerformed() {
                PluginUtils.stat(EventTypeEnum.EDAS_MICROSERVICE_CONFIGURATION_EXPORT);
                // A one-element array lets the anonymous Runnable hand the count back, since
                // captured locals must be effectively final; it stays 0 if the count query fails.
                int[] totalSizeHolder = new int[1];
                ProgressManager.getInstance().runProcessWithProgressSynchronously(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A page of 5 is enough here because only totalCount is used.
                            EdasMicroConfigurationListModel list = listConfigurations(MicroConfigurationRootNode.this.searchModel, 1, 5);
                            int totalSize = list.getTotalCount();
                            totalSizeHolder[0] = totalSize;
                        } catch (Throwable t) {
                            alertError("查询配置异常: " + t.getMessage());
                        }
                    }
                }, "正在获取配置条数", false, ((EdasTree) tree).getProject());
                // The confirmation shows the total and the active filters, and any answer but OK
                // ends the export before a folder is chosen.
                String msg = getExportMessage(totalSizeHolder[0]);
                int result = Messages.showOkCancelDialog(msg, "微服务配置导出",
                        "确认导出", "取消", null);
                if (result != Messages.OK) {
                    return;
                }

                // 选择导出目录
                String dir = null;
                // Starts the folder chooser in the Downloads folder under the home directory on
                // macOS and in the home directory elsewhere; an empty Optional means no folder was
                // picked and nothing is written.
                if (EdasServiceConnectUtils.isMacOS()) {
                    dir = System.getProperty("user.home") + File.separator + "Downloads";
                } else {
                    dir = System.getProperty("user.home");
                }
                Optional<String> targetDir = FileChooseUtils.chooseFolderByPath(dir, "导出文件");
                if (targetDir.isEmpty()) {
                    alertError("未选择目录");
                    return;
                }

                ProgressManager.getInstance().runProcessWithProgressSynchronously(new Runnable() {
                    @Override
                    public void run() {
                        // 开始导出
                        String fileName = String.format("export-%d.zip", System.currentTimeMillis());
                        // The file name carries the current time in milliseconds, so repeated
                        // exports into one folder get distinct names.
                        String zipFileName = targetDir.get() + File.separator + fileName;
                        FileOutputStream fos = null;
                        ZipOutputStream zos = null;
                        try {
                            fos = new FileOutputStream(zipFileName);
                            zos = new ZipOutputStream(fos);
                            ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
                            indicator.setText(msg);
                            // Fetches pages of 5 from page 1 onward. The loop ends on an empty
                            // page, a zero total, cancellation, or after 10000 pages. Example: 12
                            // matches give pages of 5, 5 and 2, then page 4 comes back empty and
                            // the loop stops.
                            int pageNumber = 1;
                            int pageSize = 5;
                            int MAX_LOOP = 10000;
                            for (int i = 0; i < MAX_LOOP; i++) {
                                // 分页获取配置列表
                                EdasMicroConfigurationListModel list =
                                        listConfigurations(MicroConfigurationRootNode.this.searchModel, pageNumber++, pageSize);
                                if (CollectionUtils.isEmpty(list.getConfigurations()) || list.getTotalCount() == 0) {
                                    break;
                                }

                                // listConfigurations returns only dataId, group and appName, so
                                // each row costs one getConfiguration call to obtain its content.
                                // Entries are named group/dataId, the layout doImportInternal
                                // splits back apart.
                                for (EdasMicroConfigurationModel configuration : list.getConfigurations()) {
                                    String dataId = configuration.getDataId();
                                    String group = configuration.getGroup();
                                    // 获取配置详情
                                    EdasMicroConfigurationModel config = getConfiguration(dataId, group);
                                    // 添加zip条目
                                    ZipEntry ze = new ZipEntry(config.getGroup() + "/" + config.getDataId());
                                    // putNextEntry closes the previous entry, so no explicit
                                    // closeEntry is needed between configurations.
                                    zos.putNextEntry(ze);
                                    // 写入配置内容
                                    byte[] buffer = config.getContent().getBytes("UTF-8");
                                    zos.write(buffer, 0, buffer.length);
                                }
                                double fraction = (double) (pageNumber) * pageSize / list.getTotalCount();
                                indicator.setFraction(fraction);
                                // Cancellation is checked once per page, so a whole page of
                                // entries is still written after the user cancels.
                                if (indicator.isCanceled()) {
                                    break;
                                }
                            }

                        } catch (Throwable t) {
                            // Any failure, including one midway, shows an error; entries already
                            // written stay in the zip, which the finally block closes.
                            alertError("查询配置异常: " + t.getMessage());
                        } finally {
                            if (zos != null) {
                                // Closing the zip stream writes the zip's central directory and
                                // closes the file stream under it.
                                IOUtils.closeQuietly(zos);
                            }
                        }
                    }
                }, title, true, ((EdasTree) tree).getProject());
            }
        };
    }

    /**
     * Only opens the confirm dialog with this node and the namespace name; the import itself runs
     * through doImport, which receives the policy, file and backup directory as arguments.
     */
    private MyAbstractAction getImportAction() {
        String title = "导入配置";
        return new MyAbstractAction(title) {
            @Override
            public void actionPerformed() {
                PluginUtils.stat(EventTypeEnum.EDAS_MICROSERVICE_CONFIGURATION_IMPORT);
                MicroConfigurationImportConfirmDialog confirmDialog =
                        new MicroConfigurationImportConfirmDialog(
                                ((EdasTree) MicroConfigurationRootNode.this.tree).getProject(), MicroConfigurationRootNode.this,
                                namespace.getNamespaceName());
                confirmDialog.show();

            }
        };
    }

    /**
     * Runs three steps in order. It opens the zip, then reads every usable entry into memory under
     * a modal progress. After the user confirms the count, it applies the entries one by one under
     * a cancellable progress, so nothing is written remotely before that confirmation.
     */
    private void doImportInternal(ConfigurationImportPolicy policy, String configFile, String backupDir) {
        ZipInputStream zis;
        try {
            // A file that cannot be opened stops the import here, before any progress dialog.
            zis = new ZipInputStream(new FileInputStream(configFile));
        } catch (FileNotFoundException e) {
            alertError("打开文件失败：" + configFile);
            return;
        }

        List<EdasMicroConfigurationModel> importConfigList = new ArrayList<>();
        ProgressManager.getInstance().runProcessWithProgressSynchronously(new Runnable() {
            @Override
            public void run() {
                try {
                    // One 1 MiB buffer is reused; each entry accumulates in its own
                    // ByteArrayOutputStream, so an entry's size is not limited by the buffer.
                    byte[] buffer = new byte[1024 * 1024];
                    ZipEntry entry = null;
                    while ((entry = zis.getNextEntry()) != null) {
                        String en = entry.getName();
                        // Skips directory entries and any name containing "..".
                        if (en.endsWith("/") || en.contains("..")) {
                            continue;
                        }
                        // 按照文件名split出group、dataId
                        String[] sp = en.split("/");
                        // Keeps only names that split into exactly two parts.
                        // "DEFAULT_GROUP/app.yaml" gives group DEFAULT_GROUP and dataId app.yaml,
                        // while "app.yaml" or "a/b/c.yaml" are ignored.
                        if (sp.length != 2) {
                            continue;
                        }
                        String group = sp[0];
                        String dataId = sp[1];
                        // 从zip文件中读出数据
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int size = 0;
                        // read returns -1 at the end of the current entry, so this loop stops
                        // without running into the next entry.
                        while ((size = zis.read(buffer)) > 0) {
                            baos.write(buffer, 0, size);
                        }
                        // Decodes as UTF-8, matching how export and addEntryToBackup encode
                        // content.
                        String content = baos.toString("UTF-8");
                        // 补充完整字段
                        EdasMicroConfigurationModel conf = new EdasMicroConfigurationModel();
                        conf.setDataId(dataId);
                        conf.setGroup(group);
                        conf.setContent(content);
                        // 根据dataId后缀确定配置类型
                        if (dataId.endsWith("yaml") || dataId.endsWith("yml")) {
                            conf.setType(MicroConfigurationNode.ConfigType.yaml.name());
                        } else if (dataId.endsWith("json")) {
                            conf.setType(MicroConfigurationNode.ConfigType.json.name());
                        } else if (dataId.endsWith("xml")) {
                            conf.setType(MicroConfigurationNode.ConfigType.xml.name());
                        } else {
                            conf.setType(MicroConfigurationNode.ConfigType.text.name());
                        }
                        importConfigList.add(conf);
                    }
                } catch (IOException e) {
                    // A read error shows this message, and the finally block closes the zip stream
                    // either way.
                    alertError("读取配置文件失败，请确认该zip包可读取");
                    return;
                } finally {
                    IOUtils.closeQuietly(zis);
                }
            }
        }, "正在读取配置内容", false, ((EdasTree) tree).getProject());
        // The count is the number of entries parsed above.
        String msg = String.format("确认导入%d条配置？", importConfigList.size());
        int result = Messages.showOkCancelDialog(msg, "导入配置",
                "确认", "取消", null);
        if (result != Messages.OK) {
            return;
        }

        ProgressManager.getInstance().runProcessWithProgressSynchronously(new Runnable() {
            @Override
            public void run() {
                // Stays null until the first overwrite, so a backup file is created only when at
                // least one existing configuration is replaced.
                ZipOutputStream zos = null;
                int policyEffectCount = 0;
                int successCount = 0;
                try {
                    // The backup path is fixed once per run, so every original overwritten in this
                    // import goes into the same zip.
                    String backupFile = backupDir + File.separator + "backup-" + System.currentTimeMillis() + ".zip";
                    ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
                    indicator.setText(String.format("正在导入%d条配置", importConfigList.size()));
                    for (int i = 0; i < importConfigList.size(); i++) {
                        // Progress is set before each item, e.g. 4 configs give 0, 0.25, 0.5 and
                        // 0.75. Cancellation stops before the next item, and the counts so far are
                        // still reported.
                        double fraction = (double) (i) / importConfigList.size();
                        indicator.setFraction(fraction);
                        if (indicator.isCanceled()) {
                            break;
                        }
                        EdasMicroConfigurationModel conf = importConfigList.get(i);
                        // 确认原配置是否存在
                        EdasMicroConfigurationModel originalConf = getConfigurationSafely(conf.getDataId(), conf.getGroup());
                        // An existing entry with empty content also counts as absent and is
                        // created.
                        boolean originalExists = originalConf != null &&
                                StringUtils.isNotEmpty(originalConf.getContent());
                        boolean success = true;
                        if (!originalExists) {
                            // 配置不存在，创建
                            success = createConfiguration(conf.getDataId(), conf.getGroup(),
                                    conf.getContent(), conf.getType(), conf.getAppName(),
                                    conf.getBetaIps(), conf.getTags());
                            successCount += 1;
                        } else {
                            // 配置存在，根据policy采取不同策略
                            switch (policy) {
                                case skip: {
                                    policyEffectCount += 1;
                                    break;
                                }
                                case overwrite: {
                                    zos = addEntryToBackup(zos, backupFile, originalConf);
                                    success = updateConfiguration(originalConf.getDataId(),
                                            originalConf.getGroup(), conf.getContent(),
                                            originalConf.getType(), originalConf.getAppName(),
                                            originalConf.getBetaIps(), originalConf.getTags());
                                    policyEffectCount += 1;
                                    successCount += 1;
                                    break;
                                }
                                case abort: {
                                    throw new Exception("配置冲突，dataId: " + conf.getDataId() + ", group: " + conf.getGroup());
                                }
                            }
                        }
                        // A false result from create or update becomes an exception, ending the
                        // loop and reporting the failing dataId and group.
                        if (!success) {
                            throw new Exception("写入配置失败，dataId: " + conf.getDataId() + ", group: " + conf.getGroup());
                        }
                    }
                    // Closed here so the backup zip is complete before its path is reported; on
                    // the error path the finally block closes it instead.
                    IOUtils.closeQuietly(zos);
                    String successMessage = String.format("成功导入%d条配置", successCount);
                    // Appends the policy's own counter, e.g. overwrite with 2 replaced originals
                    // also names the backup file, while overwrite with none omits it because no
                    // backup was written.
                    switch (policy) {
                        case skip:
                            successMessage += String.format("，跳过%d条配置. ", policyEffectCount);
                            break;
                        case overwrite:
                            successMessage += String.format("，覆盖%d条配置. ", policyEffectCount);
                            if (policyEffectCount > 0) {
                                successMessage += "备份文件已保存至 " + backupFile;
                            }
                            break;
                        case abort:
                            successMessage += ". ";
                            break;
                    }
                    alertInfo(successMessage, "导入配置");
                } catch (Throwable t) {
                    alertError("导入配置异常: " + t.getMessage());
                } finally {
                    if (zos != null) {
                        IOUtils.closeQuietly(zos);
                    }
                }
            }
        }, "导入配置", true, ((EdasTree) tree).getProject());
    }

    /**
     * Opens the backup zip on first use and returns the stream so the caller can keep it across
     * iterations. Entries use the same group/dataId layout and UTF-8 encoding as export, so
     * doImportInternal can read a backup back in.
     */
    private ZipOutputStream addEntryToBackup(ZipOutputStream zos, String zipFileName, EdasMicroConfigurationModel conf)
            throws Exception {
        if (zos == null) {
            zos = new ZipOutputStream(new FileOutputStream(zipFileName));
        }
        String dataId = conf.getDataId();
        String group = conf.getGroup();
        // 添加zip条目
        ZipEntry ze = new ZipEntry(group + "/" + dataId);
        zos.putNextEntry(ze);
        // 写入配置内容
        byte[] buffer = conf.getContent().getBytes("UTF-8");
        zos.write(buffer, 0, buffer.length);
        return zos;
    }

    /**
     * Unlike updateNodeName, this trims each value, lists dataId before group, and omits the page
     * size, since export reads every page. Example: totalSize 7 and dataId " app.yaml " give the
     * count message followed by " (dataId=app.yaml)".
     */
    private String getExportMessage(int totalSize) {
        List<String> queries = new ArrayList<>();
        if (StringUtils.isNotEmpty(searchModel.getDataId())) {
            queries.add("dataId=" + searchModel.getDataId().trim());
        }
        if (StringUtils.isNotEmpty(searchModel.getGroup())) {
            queries.add("group=" + searchModel.getGroup().trim());
        }
        if (StringUtils.isNotEmpty(searchModel.getAppName())) {
            queries.add("appName=" + searchModel.getAppName().trim());
        }
        if (StringUtils.isNotEmpty(searchModel.getTags())) {
            queries.add("tags=" + searchModel.getTags().trim());
        }
        String queryTips = "";
        if (!queries.isEmpty()) {
            queryTips = joinList(",", queries);
        }
        if (queryTips.length() > 0) {
            return String.format("导出%d条配置 (%s)", totalSize, queryTips);
        } else {
            return String.format("导出%d条配置", totalSize);
        }
    }

    /**
     * Creates on the active variant; the MSE call also needs the instance id. The returned flag is
     * what doImportInternal turns into an error when false.
     */
    public boolean createConfiguration(String dataId, String group,
                                       String content, String type, String appName,
                                       String betaIps, String tags) throws Exception {
        boolean isUsingMse = configCenterType == ConfigCenterType.mse;
        if (isUsingMse) {
            return mseApiService.createNacosConfig(region.getRegionId(), mseInstanceId, namespaceId, dataId, group,
                    content, type, appName, betaIps, tags);
        }
        return acmApiService.createConfiguration(region.getRegionId(), namespaceId, dataId, group,
                content, type, appName, betaIps, tags);
    }

    /**
     * On ACM an update goes through deployConfiguration; on MSE through updateNacosConfig with the
     * instance id.
     */
    public boolean updateConfiguration(String dataId, String group,
                                       String content, String type, String appName,
                                       String betaIps, String tags) throws Exception {
        boolean isUsingMse = configCenterType == ConfigCenterType.mse;
        if (isUsingMse) {
            return mseApiService.updateNacosConfig(region.getRegionId(), mseInstanceId, namespaceId, dataId, group,
                    content, type, appName, betaIps, tags);
        }
        return acmApiService.deployConfiguration(region.getRegionId(), namespaceId, dataId, group,
                content, type, appName, betaIps, tags);
    }

    /**
     * Turns every Exception into null, which doImportInternal treats as the configuration not
     * existing.
     */
    private EdasMicroConfigurationModel getConfigurationSafely(String dataId, String group) {
        try {
            return getConfiguration(dataId, group);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Maps either service's response into one model with dataId, group, content, desc, type, tags,
     * betaIps and appName. Only the ACM branch checks for a missing configuration or content and
     * throws.
     */
    private EdasMicroConfigurationModel getConfiguration(String dataId, String group) throws Exception {
        boolean isUsingMse = configCenterType == ConfigCenterType.mse;
        EdasMicroConfigurationModel configurationModel = new EdasMicroConfigurationModel();
        if (isUsingMse) {
            GetNacosConfigResponse.Configuration conf =
                    mseApiService.getNacosConfig(region.getRegionId(), mseInstanceId, namespaceId, dataId, group);
            configurationModel.setDataId(dataId);
            configurationModel.setGroup(group);
            configurationModel.setContent(conf.getContent());
            configurationModel.setDesc(conf.getDesc());
            configurationModel.setType(conf.getType());
            configurationModel.setTags(conf.getTags());
            configurationModel.setBetaIps(conf.getBetaIps());
            configurationModel.setAppName(conf.getAppName());
        } else {
            AcmDescribeConfigurationModel acmModel = acmApiService.describeConfiguration(region.getRegionId(), namespaceId, dataId, group);
            if (acmModel.getConfiguration() == null || acmModel.getConfiguration().getContent() == null) {
                throw new Exception("ACM配置为空：" + dataId + ", " + group);
            }
            configurationModel.setDataId(dataId);
            configurationModel.setGroup(group);
            configurationModel.setContent(acmModel.getConfiguration().getContent());
            configurationModel.setDesc(acmModel.getConfiguration().getDesc());
            configurationModel.setType(acmModel.getConfiguration().getType());
            configurationModel.setTags(acmModel.getConfiguration().getTags());
            configurationModel.setBetaIps(acmModel.getConfiguration().getBetaIps());
            configurationModel.setAppName(acmModel.getConfiguration().getAppName());
        }
        return configurationModel;
    }

    /**
     * Returns only dataId, group and appName per row; content needs a separate getConfiguration
     * call. The configurations list is attached before the remote call, so a normal return always
     * carries a non-null list. The ACM call receives no appName filter.
     */
    private EdasMicroConfigurationListModel listConfigurations(EdasMicroConfigurationSearchModel searchModel,
                                                              int pageNumber, int pageSize) throws Exception {
        boolean isUsingMse = configCenterType == ConfigCenterType.mse;
        String group = searchModel.getGroup();
        String dataId = searchModel.getDataId();
        String appName = searchModel.getAppName();
        String tags = searchModel.getTags();
        EdasMicroConfigurationListModel result = new EdasMicroConfigurationListModel();
        List<EdasMicroConfigurationModel> configurations = new ArrayList<>();
        result.setConfigurations(configurations);
        if (isUsingMse) {
            ListNacosConfigsResponse response = mseApiService.listNacosConfigs(region.getRegionId(),
                    mseInstanceId, namespaceId, group, dataId, appName, tags, pageNumber, pageSize);
            // totalCount is copied only when the response provides one.
            if (response.getTotalCount() != null) {
                result.setTotalCount(response.getTotalCount());
            }
            if (response.getConfigurations() != null) {
                for (ListNacosConfigsResponse.NacosConfigForListModel config : response.getConfigurations()) {
                    EdasMicroConfigurationModel configuration = new EdasMicroConfigurationModel();
                    configuration.setAppName(config.getAppName());
                    configuration.setDataId(config.getDataId());
                    configuration.setGroup(config.getGroup());
                    configurations.add(configuration);
                }
            }
        } else {
            AcmDescribeConfigurationsModel configurationsModel = acmApiService.describeConfigurations(region.getRegionId(),
                    namespaceId, group, dataId, tags, pageNumber, pageSize);
            result.setTotalCount(configurationsModel.getTotalCount());
            if (configurationsModel.getConfigurations() != null) {
                for (AcmConfigurationModel config : configurationsModel.getConfigurations()) {
                    EdasMicroConfigurationModel configuration = new EdasMicroConfigurationModel();
                    configuration.setAppName(config.getAppName());
                    configuration.setDataId(config.getDataId());
                    configuration.setGroup(config.getGroup());
                    configurations.add(configuration);
                }
            }
        }
        return result;
    }

    /**
     * Queues the dialog with invokeLater, so code running inside the background progress tasks can
     * report errors as well as code on the UI thread.
     */
    private void alertError(String msg) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                Messages.showErrorDialog(msg, "配置管理");
            }
        }, ModalityState.defaultModalityState());
    }

    /**
     * Queued on the UI thread like alertError, so the import's background task can report its
     * summary.
     */
    private void alertInfo(String msg, String title) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                Messages.showInfoMessage(msg, title);
            }
        }, ModalityState.defaultModalityState());
    }

}
