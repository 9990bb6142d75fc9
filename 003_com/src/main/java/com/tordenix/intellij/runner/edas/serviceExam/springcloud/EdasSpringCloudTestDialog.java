package com.tordenix.intellij.runner.edas.serviceExam.springcloud;

import com.alibaba.fastjson.JSON;
import com.tordenix.commons.util.RegionModel;
import com.tordenix.commons.util.RegionWrapper;
import com.tordenix.commons.util.StringUtils;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.edas.EdasAppInstanceModel;
import com.tordenix.intellij.model.edas.EdasAppModel;
import com.tordenix.intellij.model.edas.EdasAppPathModel;
import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.model.edas.EdasRegionModel;
import com.tordenix.intellij.model.edas.EdasSpringCloudServiceModel;
import com.tordenix.intellij.model.edas.agent.AgentConstants;
import com.tordenix.intellij.model.edas.servicetest.EdasRunApiTestModel;
import com.tordenix.intellij.model.edas.servicetest.EdasServiceTestKeyValueModel;
import com.tordenix.intellij.model.edas.servicetest.EdasServiceTestModel;
import com.tordenix.intellij.runner.edas.EdasJsonUtils;
import com.tordenix.intellij.runner.edas.serviceExam.ApiTestManager;
import com.tordenix.intellij.runner.edas.serviceExam.EdasServiceTestDialog;
import com.tordenix.intellij.runner.edas.serviceExam.KeyValueTableModel;
import com.tordenix.intellij.runner.edas.serviceExam.ServiceTestEngineStatus;
import com.tordenix.intellij.runner.edas.serviceExam.ServiceType;
import com.tordenix.intellij.runner.edas.serviceExam.utils.ServiceTestExceptionUtils;
import com.tordenix.intellij.runner.edas.serviceExam.utils.ServiceTestUtils;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.util.PluginUtils;
import com.aliyuncs.edas.model.v20170801.GetServiceListPageResponse;
import com.aliyuncs.edas.model.v20170801.GetServiceMethodPageResponse;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.JBTextArea;
import com.intellij.ui.components.JBTextField;
import com.intellij.ui.table.JBTable;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.collections.CollectionUtils;
import org.jdesktop.swingx.JXHyperlink;

public class EdasSpringCloudTestDialog {
    private static final String TITLE = "API调试";

    private static final String EMPTY_TEXT_PLACE_HOLDER = "--";

    private static final String HISTORY_DATA_FILE = AgentConstants.MST_DIR + File.separator + "data";

    private static final int MAX_HISTORY_SIZE = 50;


    private JPanel rootPanel;

    private JPanel springCloudPanel;
    private JComboBox<EdasRegionModel> springCloudRegionCombo;
    private JComboBox<EdasNamespaceModel> springCloudNamespaceCombo;
    private JComboBox<EdasAppModel> springCloudAppCombo;
    private JComboBox<EdasAppInstanceModel> springCloudInstanceCombo;
    private JComboBox<SpringCloudMethod> springCloudMethodCombo;
    private JTextField springCloudUrlTxt;
    private volatile DocumentListener springCloudUrlTxtListener;
    private JButton springCloudSendBtn;
    private JTabbedPane paramsTabbedPanel;
    private JTextArea springCloudParamsTxt;
    private volatile DocumentListener springCloudParamsTxtListener;
    private JTextArea springCloudBodyTxt;
    private volatile DocumentListener springCloudBodyTxtListener;
    private JTextArea springCloudHeaderTxt;
    private volatile DocumentListener springCloudHeaderTxtListener;
    private JTextArea springCloudCookieTxt;
    private volatile DocumentListener springCloudCookieTxtListener;
    private JTabbedPane tabbedPane2;
    private JTextArea springCloudRespBody;
    private JTable springCloudRespCookieTable;
    private JTable springCloudRespHeaderTable;
    private JTextField springCloudReqUrlTxt;
    private JTable springCloudReqHeaderTable;
    private JLabel labelab;
    private JRadioButton springCloudUrlencodeBtn;
    private JRadioButton springCloudJsonBtn;
    private JScrollPane springCloudRespBodyPanel;
    private JComboBox<EdasAppPathModel> springCloudPathCombo;
    private JScrollPane springCloudParamsPanel;
    private JScrollPane springCloudBodyPanel;
    private JScrollPane springCloudHeadersPanel;
    private JScrollPane springCloudCookiePanel;
    private JLabel statusLabel;
    private JLabel createTimeLabel;
    private JLabel sizeLabel;
    private JLabel costLabel;
    private JButton tracingBtn;
    private JRadioButton springCloudBodyNoneBtn;
    private JRadioButton springCloudBodyXmlBtn;
    private JRadioButton springCloudBodyTextBtn;
    private JCheckBox useSpecifyProviderCheckBox;
    private JComboBox<EdasSpringCloudServiceModel> serviceCombo;
    private JButton searchServiceBtn;
    private JLabel serviceLabel;
    private JButton refreshInstanceBtn;

    private ThreadPoolExecutor threadPool;

    private volatile EdasServiceTestModel serviceTestModel;
    private EdasServiceTestDialog serviceTestDialog;
    private EdasApiService edasApiService;
    private Project project;

    public EdasSpringCloudTestDialog(Project project, EdasServiceTestDialog serviceTestDialog, EdasServiceTestModel serviceTestModel, ThreadPoolExecutor threadPool) {
        this.project = project;
        this.serviceTestModel = serviceTestModel;
        this.serviceTestDialog = serviceTestDialog;
        this.threadPool = threadPool;
        $$$setupUI$$$();
        init();
        resetFromPersistModel();
        addWindowListener();
        addSpringCloudComponentListener();
        loadComponentValues();
    }

    public JPanel getRootPanel() {
        return rootPanel;
    }

    public void reloadHistory(EdasServiceTestModel testModel) {
        this.serviceTestModel = testModel;
        removeListener();
        resetFromPersistModel();
        addSpringCloudComponentListener();
        loadComponentValues();
    }

    private void resetFromPersistModel() {
        setRegion(serviceTestModel);
        setNamespace(serviceTestModel);
        setSpecifyProviderComponents(serviceTestModel);
        setSpringCloudComponents(serviceTestModel);
    }

    private void addWindowListener() {
        paramsTabbedPanel.addChangeListener(l -> serviceLabel.requestFocusInWindow());

        refreshInstanceBtn.addActionListener(e -> {
            // reload all instances
            EdasRegionModel region = (EdasRegionModel) springCloudRegionCombo.getSelectedItem();
            EdasNamespaceModel namespace = (EdasNamespaceModel) springCloudNamespaceCombo.getSelectedItem();
            EdasAppModel app = (EdasAppModel) springCloudAppCombo.getSelectedItem();
            if (region == null || namespace == null || app == null || "-1".equals(app.getAppId())) {
                return;
            }
            loadInstances(ServiceType.springCloud, springCloudNamespaceCombo, springCloudAppCombo, springCloudInstanceCombo, region.getRegionId(),
                    namespace.getNamespaceId(), app.getAppId(), true);
        });

        springCloudSendBtn.addActionListener(e -> {
            try {
                springCloudSendBtn.setEnabled(false);
                springCloudSendBtn.setText("测试中...");
                runSpringCloudTest();
            } catch (Throwable t) {
                ServiceTestUtils.alertError(TITLE, ServiceTestExceptionUtils.transformExceptionMessage(t.getMessage()));
            } finally {
                springCloudSendBtn.setEnabled(true);
                springCloudSendBtn.setText("测试");
            }
        });

        searchServiceBtn.addActionListener(e -> {
            EdasRegionModel region = (EdasRegionModel) springCloudRegionCombo.getSelectedItem();
            if (region == null || "-1".equals(region.getRegionId())) {
                ServiceTestUtils.alertError(TITLE, "区域未选择");
                return;
            }
            EdasNamespaceModel namespace = (EdasNamespaceModel) springCloudNamespaceCombo.getSelectedItem();
            if (namespace == null || "-1".equals(namespace.getNamespaceId())) {
                ServiceTestUtils.alertError(TITLE, "微服务空间未选择");
                return;
            }
            try {
                searchServiceBtn.setEnabled(false);
                searchServiceBtn.setText("查询中...");
                loadServices(ServiceType.springCloud, springCloudNamespaceCombo, serviceCombo, region.getRegionId(), namespace.getNamespaceId(), true);
            } catch (Throwable t) {
                ServiceTestUtils.alertError(TITLE, "查询异常: " + t.getMessage());
            } finally {
                searchServiceBtn.setEnabled(true);
                searchServiceBtn.setText("查询");
            }
        });
    }

    private void setSpringCloudComponents(EdasServiceTestModel serviceTestModel) {
        EdasServiceTestModel.SpringCloudModel springCloudModel = serviceTestModel.getSpringCloudModel();
        setSpringCloudService(springCloudModel);
        setSpringCloudPath(springCloudModel);
        setSpringCloudMethod(springCloudModel);
        setSpringCloudUrl(springCloudModel);
        setSpringCloudRequest(springCloudModel);
        setSpringCloudResponse(springCloudModel);
    }

    private void removeListener() {
        removeSpringCloudComponentListener();
    }

    private void removeSpringCloudComponentListener() {
        Object[] itemListenerComponents = new Object[] {
                springCloudRegionCombo, springCloudNamespaceCombo, useSpecifyProviderCheckBox, springCloudAppCombo,
                serviceCombo, springCloudMethodCombo, springCloudInstanceCombo, springCloudPathCombo, springCloudUrlencodeBtn, springCloudJsonBtn,
                springCloudBodyNoneBtn, springCloudBodyXmlBtn, springCloudBodyTextBtn
        };
        for (Object obj : itemListenerComponents) {
            if (obj instanceof AbstractButton) {
                AbstractButton btn = (AbstractButton)obj;
                for (ItemListener l : btn.getItemListeners()) {
                    btn.removeItemListener(l);
                }
            } else if (obj instanceof JComboBox) {
                JComboBox comboBox = (JComboBox)obj;
                for (ItemListener l : comboBox.getItemListeners()) {
                    comboBox.removeItemListener(l);
                }
            }
        }
        springCloudUrlTxt.getDocument().removeDocumentListener(springCloudUrlTxtListener);
        springCloudParamsTxt.getDocument().removeDocumentListener(springCloudParamsTxtListener);
        springCloudBodyTxt.getDocument().removeDocumentListener(springCloudBodyTxtListener);
        springCloudHeaderTxt.getDocument().removeDocumentListener(springCloudHeaderTxtListener);
        springCloudCookieTxt.getDocument().removeDocumentListener(springCloudCookieTxtListener);
    }

    private void addSpringCloudComponentListener() {
        springCloudRegionCombo.addItemListener(e -> {
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    EdasRegionModel region = (EdasRegionModel) springCloudRegionCombo.getSelectedItem();
                    if (region == null || "-1".equals(region.getRegionId())) {
                        return;
                    }
                    EdasNamespaceModel selectedModel = (EdasNamespaceModel) springCloudNamespaceCombo.getSelectedItem();
                    String selectedNamespacedId = selectedModel != null ? selectedModel.getNamespaceId() : null;
                    // reload namespace
                    loadNamespace(ServiceType.springCloud, springCloudNamespaceCombo, region.getRegionId(), selectedNamespacedId);
                    // update persist model
                    serviceTestModel.getSpringCloudModel().setRegion(region);
                }
            }, ModalityState.any());
        });

        springCloudNamespaceCombo.addItemListener(e -> {
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            ApplicationManager.getApplication().invokeAndWait(() -> {
                EdasRegionModel region = (EdasRegionModel) springCloudRegionCombo.getSelectedItem();
                EdasNamespaceModel namespace = (EdasNamespaceModel) springCloudNamespaceCombo.getSelectedItem();
                if (region == null || namespace == null || "-1".equals(namespace.getNamespaceId())) {
                    return;
                }
                loadServices(ServiceType.springCloud, springCloudNamespaceCombo, serviceCombo, region.getRegionId(), namespace.getNamespaceId(), false);
                serviceTestModel.getSpringCloudModel().setNamespace(namespace);
            }, ModalityState.any());
        });

        serviceCombo.addItemListener(e -> {
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            ApplicationManager.getApplication().invokeAndWait(() -> {
                EdasRegionModel region = (EdasRegionModel) springCloudRegionCombo.getSelectedItem();
                EdasNamespaceModel namespace = (EdasNamespaceModel) springCloudNamespaceCombo.getSelectedItem();
                if (region == null || namespace == null) {
                    return;
                }
                Object selectedService = serviceCombo.getSelectedItem();
                loadPaths(springCloudNamespaceCombo, springCloudPathCombo, region.getRegionId(), namespace.getNamespaceId(), selectedService);
                loadApplications(springCloudNamespaceCombo, springCloudAppCombo, region.getRegionId(), namespace.getNamespaceId(), selectedService);
                if (selectedService instanceof EdasSpringCloudServiceModel && StringUtils.isNotEmpty(((EdasSpringCloudServiceModel) selectedService).getServiceName())) {
                    // update persist model
                    serviceTestModel.getSpringCloudModel().setService((EdasSpringCloudServiceModel) selectedService);
                }
            }, ModalityState.any());
        });

        useSpecifyProviderCheckBox.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                springCloudAppCombo.setEnabled(true);
                springCloudInstanceCombo.setEnabled(true);
                refreshInstanceBtn.setEnabled(true);
                serviceTestModel.getSpringCloudModel().setUseSpecifyProvider(true);
            } else {
                springCloudAppCombo.setEnabled(false);
                springCloudInstanceCombo.setEnabled(false);
                refreshInstanceBtn.setEnabled(false);
                serviceTestModel.getSpringCloudModel().setUseSpecifyProvider(false);
            }
        });

        springCloudAppCombo.addItemListener(e -> {
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            ApplicationManager.getApplication().invokeAndWait(() -> {
                EdasRegionModel region = (EdasRegionModel) springCloudRegionCombo.getSelectedItem();
                EdasNamespaceModel namespace = (EdasNamespaceModel) springCloudNamespaceCombo.getSelectedItem();
                EdasAppModel app = (EdasAppModel) springCloudAppCombo.getSelectedItem();
                if (region == null || namespace == null || app == null || "-1".equals(app.getAppId())) {
                    return;
                }
                loadInstances(ServiceType.springCloud, springCloudNamespaceCombo, springCloudAppCombo, springCloudInstanceCombo, region.getRegionId(),
                        namespace.getNamespaceId(), app.getAppId(), false);
                // update persist model
                serviceTestModel.getSpringCloudModel().setApp(app);
            }, ModalityState.any());
        });

        springCloudInstanceCombo.addItemListener(e -> {
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            ApplicationManager.getApplication().invokeAndWait(() -> {
                EdasAppInstanceModel instanceModel = (EdasAppInstanceModel) springCloudInstanceCombo.getSelectedItem();
                if (instanceModel == null || instanceModel.getIp() == null || instanceModel.getIp().equals("-1")) {
                    return;
                }
                // update persist model
                serviceTestModel.getSpringCloudModel().setInstance(instanceModel);
            }, ModalityState.any());
        });

        springCloudPathCombo.addItemListener(e -> {
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            ApplicationManager.getApplication().invokeAndWait(() -> {
                EdasAppPathModel pathModel = (EdasAppPathModel) springCloudPathCombo.getSelectedItem();
                if (pathModel == null || pathModel.getPath() == null) {
                    return;
                }
                if (pathModel.getPath().equals("Select a path")) {
                    updateUrlPath(springCloudUrlTxt, "");
                    // 默认取GET
                    updateUrlMethod(springCloudMethodCombo, SpringCloudMethod.GET.name());
                } else {
                    String actualRequestPath = StringUtils.isEmpty(pathModel.getActualRequestPath()) ? pathModel.getPath() : pathModel.getActualRequestPath();
                    updateUrlPath(springCloudUrlTxt, actualRequestPath);
                    String actualRequestMethod = StringUtils.isEmpty(pathModel.getActualRequestMethod()) ? pathModel.getMethod() : pathModel.getActualRequestMethod();
                    if (SpringCloudMethod.ALL.name().equals(actualRequestMethod)) {
                        actualRequestMethod = SpringCloudMethod.GET.name();
                    }
                    updateUrlMethod(springCloudMethodCombo, actualRequestMethod);
                    // update persist model
                    serviceTestModel.getSpringCloudModel().setPath(pathModel);
                    serviceTestModel.getSpringCloudModel().setMethod(actualRequestMethod);
                }
            }, ModalityState.any());
        });
        springCloudMethodCombo.addItemListener(e -> doUpdateActualRequestMethod());

        springCloudBodyNoneBtn.addItemListener(e -> {
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            springCloudJsonBtn.setSelected(false);
            springCloudUrlencodeBtn.setSelected(false);
            springCloudBodyXmlBtn.setSelected(false);
            springCloudBodyTextBtn.setSelected(false);
            springCloudBodyTxt.setEnabled(false);
            // update persist model
            serviceTestModel.getSpringCloudModel().setContentType(SpringCloudContentType.none.getVal());
            if (StringUtils.isEmpty(springCloudBodyTxt.getText())) {
                ((JBTextArea)springCloudBodyTxt).getEmptyText().setText("");
            }
        });

        springCloudUrlencodeBtn.addItemListener(e -> {
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            springCloudJsonBtn.setSelected(false);
            springCloudBodyNoneBtn.setSelected(false);
            springCloudBodyXmlBtn.setSelected(false);
            springCloudBodyTextBtn.setSelected(false);
            springCloudBodyTxt.setEnabled(true);
            if (StringUtils.isEmpty(springCloudBodyTxt.getText())) {
                ((JBTextArea)springCloudBodyTxt).getEmptyText().setText("# 输入格式为 key: value ，例如 name: Jack 。（多键值对请分多行输入）");
            }
            // update persist model
            serviceTestModel.getSpringCloudModel().setContentType(SpringCloudContentType.urlencoded.getVal());
        });

        springCloudJsonBtn.addItemListener(e -> {
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            springCloudUrlencodeBtn.setSelected(false);
            springCloudBodyNoneBtn.setSelected(false);
            springCloudBodyXmlBtn.setSelected(false);
            springCloudBodyTextBtn.setSelected(false);
            springCloudBodyTxt.setEnabled(true);
            if (StringUtils.isEmpty(springCloudBodyTxt.getText())) {
                ((JBTextArea)springCloudBodyTxt).getEmptyText().setText("请输入合法JSON");
            }
            // update persist model
            serviceTestModel.getSpringCloudModel().setContentType(SpringCloudContentType.json.getVal());
        });

        springCloudBodyXmlBtn.addItemListener(e -> {
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            springCloudUrlencodeBtn.setSelected(false);
            springCloudBodyNoneBtn.setSelected(false);
            springCloudJsonBtn.setSelected(false);
            springCloudBodyTextBtn.setSelected(false);
            springCloudBodyTxt.setEnabled(true);
            if (StringUtils.isEmpty(springCloudBodyTxt.getText())) {
                ((JBTextArea)springCloudBodyTxt).getEmptyText().setText("请输入合法XML");
            }
            // update persist model
            serviceTestModel.getSpringCloudModel().setContentType(SpringCloudContentType.xml.getVal());
        });

        springCloudBodyTextBtn.addItemListener(e -> {
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            springCloudUrlencodeBtn.setSelected(false);
            springCloudBodyNoneBtn.setSelected(false);
            springCloudJsonBtn.setSelected(false);
            springCloudBodyXmlBtn.setSelected(false);
            springCloudBodyTxt.setEnabled(true);
            if (StringUtils.isEmpty(springCloudBodyTxt.getText())) {
                ((JBTextArea)springCloudBodyTxt).getEmptyText().setText("请输入任意文本");
            }
            // update persist model
            serviceTestModel.getSpringCloudModel().setContentType(SpringCloudContentType.text.getVal());
        });

        springCloudUrlTxtListener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                doUpdateActualRequestUrl();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                doUpdateActualRequestUrl();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                doUpdateActualRequestUrl();
            }
        };
        springCloudUrlTxt.getDocument().addDocumentListener(springCloudUrlTxtListener);

        springCloudParamsTxtListener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                serviceTestModel.getSpringCloudModel().setParams(springCloudParamsTxt.getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                serviceTestModel.getSpringCloudModel().setParams(springCloudParamsTxt.getText());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                serviceTestModel.getSpringCloudModel().setParams(springCloudParamsTxt.getText());
            }
        };
        springCloudParamsTxt.getDocument().addDocumentListener(springCloudParamsTxtListener);

        springCloudBodyTxtListener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                serviceTestModel.getSpringCloudModel().setBody(springCloudBodyTxt.getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                serviceTestModel.getSpringCloudModel().setBody(springCloudBodyTxt.getText());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                serviceTestModel.getSpringCloudModel().setBody(springCloudBodyTxt.getText());
            }
        };
        springCloudBodyTxt.getDocument().addDocumentListener(springCloudBodyTxtListener);

        springCloudHeaderTxtListener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                serviceTestModel.getSpringCloudModel().setHeaders(springCloudHeaderTxt.getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                serviceTestModel.getSpringCloudModel().setHeaders(springCloudHeaderTxt.getText());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                serviceTestModel.getSpringCloudModel().setHeaders(springCloudHeaderTxt.getText());
            }
        };
        springCloudHeaderTxt.getDocument().addDocumentListener(springCloudHeaderTxtListener);

        springCloudCookieTxtListener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                serviceTestModel.getSpringCloudModel().setCookie(springCloudCookieTxt.getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                serviceTestModel.getSpringCloudModel().setCookie(springCloudCookieTxt.getText());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                serviceTestModel.getSpringCloudModel().setCookie(springCloudCookieTxt.getText());
            }
        };
        springCloudCookieTxt.getDocument().addDocumentListener(springCloudCookieTxtListener);
    }

    protected void init() {
        this.edasApiService = new EdasApiService();
    }

    private void runSpringCloudTest() throws Exception {
        PluginUtils.stat(EventTypeEnum.EDAS_API_TEST_SPRING_CLOUD);
        ServiceTestSpringCloudContext context = new ServiceTestSpringCloudContext();

        // check region
        EdasRegionModel regionModel = (EdasRegionModel) springCloudRegionCombo.getSelectedItem();
        if (regionModel == null || "-1".equals(regionModel.getRegionId())) {
            ServiceTestUtils.alertError(TITLE, "区域未选择");
            return;
        }
        context.setRegionId(regionModel.getRegionId());
        // check namespace
        EdasNamespaceModel namespaceModel = (EdasNamespaceModel) springCloudNamespaceCombo.getSelectedItem();
        if (namespaceModel == null || "-1".equals(namespaceModel.getNamespaceId())) {
            ServiceTestUtils.alertError(TITLE, "微服务空间未选择");
            return;
        }
        context.setNamespaceId(namespaceModel.getNamespaceId());
        // check service
        Object selectedService = serviceCombo.getSelectedItem();
        if (!(selectedService instanceof EdasSpringCloudServiceModel) || ((EdasSpringCloudServiceModel) selectedService).getServiceName().isEmpty()) {
            ServiceTestUtils.alertError(TITLE, "服务未选择");
            return;
        }
        context.setService((EdasSpringCloudServiceModel)selectedService);
        // check app
        boolean useSpecifyProvider = useSpecifyProviderCheckBox.isSelected();
        EdasAppModel appModel = (EdasAppModel) springCloudAppCombo.getSelectedItem();
        EdasAppInstanceModel instanceModel = (EdasAppInstanceModel) springCloudInstanceCombo.getSelectedItem();
        if (useSpecifyProvider) {
            if (appModel == null || "-1".equals(appModel.getAppId())) {
                ServiceTestUtils.alertError(TITLE, "应用未选择");
                return;
            }
            if (instanceModel == null || "-1".equals(instanceModel.getIp())) {
                ServiceTestUtils.alertError(TITLE, "实例未选择");
                return;
            }
            context.setAppId(appModel.getAppId());
            context.setAppName(appModel.getAppName());
        } else {
            context.setAppId(context.getService().getAppId());
            context.setAppName(context.getService().getAppName());
        }
        context.setMethod((SpringCloudMethod) springCloudMethodCombo.getSelectedItem());

        context.setParams(springCloudParamsTxt.getText());
        context.setHeaders(springCloudHeaderTxt.getText());
        context.setCookie(springCloudCookieTxt.getText());
        context.setBody(springCloudBodyNoneBtn.isSelected() ? "" : springCloudBodyTxt.getText());
        SpringCloudContentType contentType;
        if (springCloudBodyNoneBtn.isSelected()) {
            contentType = null;
        } else if (springCloudUrlencodeBtn.isSelected()) {
            contentType = SpringCloudContentType.urlencoded;
        } else if (springCloudJsonBtn.isSelected()) {
            contentType = SpringCloudContentType.json;
        } else if (springCloudBodyTextBtn.isSelected()) {
            contentType = SpringCloudContentType.text;
        } else if (springCloudBodyXmlBtn.isSelected()) {
            contentType = SpringCloudContentType.xml;
        } else {
            contentType = null;
        }
        context.setContentType(contentType);
        String url = springCloudUrlTxt.getText().trim();
        if (StringUtils.isEmpty(url)) {
            ServiceTestUtils.alertError(TITLE, "路径未设置");
            return;
        }
        if (!url.startsWith("/")) {
            ServiceTestUtils.alertError(TITLE, "路径格式错误，需要以斜杠（/）开头.");
            return;
        }
        if (useSpecifyProvider) {
            url = "http://" + instanceModel.getIp() + ":" + instanceModel.getPort() + url;
            context.setUrl(url);
        }
        else {
            List<EdasAppInstanceModel> instances = ServiceTestUtils.getAppInstance(regionModel.getRegionId(), namespaceModel.getNamespaceId(), context.getAppId(), ServiceType.springCloud);
            if (CollectionUtils.isEmpty(instances)) {
                throw new Exception("当前服务未发现注册Provider，请检查应用是否正常.");
            }
            url = "http://" + instances.get(0).getIp() + ":" + instances.get(0).getPort() + url;
            context.setUrl(url);
        }

        EdasRunApiTestModel[] result = new EdasRunApiTestModel[1];
        Throwable[] exception = new Throwable[1];

        ProgressManager.getInstance().runProcessWithProgressSynchronously(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = ApiTestManager.springCloudTest(edasApiService, context);
                } catch (Throwable t) {
                    result[0] = null;
                    exception[0] = t;
                }
            }
        }, "正在发起请求", false, project);

        // retry up to 10 times while the test engine is initializing
        for (int i = 0; i < 10; i++) {
            // something is wrong
            if (exception[0] != null) {
                throw new Exception("测试异常: " + exception[0].getMessage());
            }
            if (result[0] == null) {
                throw new Exception("已取消");
            }
            if (result[0].getCode() != 200) {
                throw new Exception("测试失败: " + result[0].getMessage());
            }
            // test success
            if (result[0].getData() != null && ServiceTestEngineStatus.SUCCESS.name().equals(result[0].getData().getEngineStatus())) {
                handleSpringCloudTestSuccess(result[0], context);
                return;
            }
            // engine status check
            if (result[0].getData() == null || StringUtils.isEmpty(result[0].getData().getEngineStatus())) {
                alertError(TITLE, "接口响应异常: " + JSON.toJSONString(result[0]));
                return;
            }
            if (ServiceTestEngineStatus.FAILED.name().equals(result[0].getData().getEngineStatus())) {
                alertError(TITLE, "测试引擎初始化失败: " + result[0].getData().getEngineMessage());
                return;
            }
            // retry
            ProgressManager.getInstance().runProcessWithProgressSynchronously(new Runnable() {
                @Override
                public void run() {
                    for (int j = 0; j < 200; j++) {
                        try {
                            ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
                            // 取消测试
                            if (indicator.isCanceled()) {
                                result[0] = null;
                                return;
                            }
                            indicator.setFraction(j / 15f);
                            result[0] = ApiTestManager.springCloudTest(edasApiService, context);
                            if (result[0].getData() == null || StringUtils.isEmpty(result[0].getData().getEngineStatus())) {
                                break;
                            }
                            if (ServiceTestEngineStatus.FAILED.name().equals(result[0].getData().getEngineStatus()) ||
                                    ServiceTestEngineStatus.SUCCESS.name().equals(result[0].getData().getEngineStatus())) {
                                break;
                            }
                            Thread.sleep(1000);
                        } catch (Throwable t) {
                            result[0] = null;
                            exception[0] = t;
                            break;
                        }
                    }
                }
            }, "云端测试引擎初始化中，预计需20秒左右时间，请稍候", true, project);
        }
    }

    private void handleSpringCloudTestSuccess(EdasRunApiTestModel result, ServiceTestSpringCloudContext context) {
        // response body
        String content = EdasJsonUtils.prettyPrintJson(result.getData().getContent());
        springCloudRespBody.setText(content);
        // update persist model
        serviceTestModel.getSpringCloudModel().setRespBody(content);

        // request url
        String reqUrl = result.getData().getRequestUrl();
        springCloudReqUrlTxt.setText(reqUrl);
        // update persist model
        serviceTestModel.getSpringCloudModel().setReqUrl(reqUrl);

        // cookie
        String cookie = result.getData().getCookie();
        if (StringUtils.isNotEmpty(cookie)) {
            List<EdasServiceTestKeyValueModel> cookieKV = ApiTestManager.parseKeyValueList(cookie);
            springCloudRespCookieTable.setModel(new KeyValueTableModel(cookieKV));
        }
        // update persist model
        serviceTestModel.getSpringCloudModel().setRespCookie(cookie);

        // response headers
        String respHeaders = result.getData().getResponseHeader();
        if (StringUtils.isNotEmpty(respHeaders)) {
            List<EdasServiceTestKeyValueModel> respHeaderKV = ApiTestManager.parseKeyValueList(respHeaders);
            springCloudRespHeaderTable.setModel(new KeyValueTableModel(respHeaderKV));
        }
        // update persist model
        serviceTestModel.getSpringCloudModel().setRespHeaders(respHeaders);

        // request headers
        String reqHeaders = result.getData().getRequestHeaders();
        if (StringUtils.isNotEmpty(reqHeaders)) {
            List<EdasServiceTestKeyValueModel> reqHeaderKV = ApiTestManager.parseKeyValueList(reqHeaders);
            springCloudReqHeaderTable.setModel(new KeyValueTableModel(reqHeaderKV));
        }
        // update persist model
        serviceTestModel.getSpringCloudModel().setReqHeaders(reqHeaders);

        // status code
        int statusCode = result.getData().getStatusCode();
        statusLabel.setText(String.valueOf(statusCode));
        // update persist model
        serviceTestModel.getSpringCloudModel().setStatusCode(statusCode);

        // response body size
        int size = result.getData().getResponseSize();
        sizeLabel.setText(String.valueOf(size) + " 字节");
        // update persist model
        serviceTestModel.getSpringCloudModel().setSize(size);

        // cost
        int cost = result.getData().getTime();
        costLabel.setText(String.valueOf(cost) + " 毫秒");
        // update persist model
        serviceTestModel.getSpringCloudModel().setCost(cost);

        // create time
        long createTime = result.getData().getCreateTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        createTimeLabel.setText(format.format(new Date(createTime)));
        // update persist model
        serviceTestModel.getSpringCloudModel().setCreateTime(createTime);

        // trace link
        String traceId = result.getData().getTraceId();
        String regionId = serviceTestModel.getSpringCloudModel().getRegion().getRegionId();
        String appId = context.getAppId();
        serviceTestModel.getSpringCloudModel().setAppId(appId);
        String traceLink = ServiceTestUtils.getTracingLink(regionId, appId, traceId, createTime);
        // update persist model
        serviceTestModel.getSpringCloudModel().setTraceId(traceId);
        try {
            ((JXHyperlink)tracingBtn).setURI(URI.create(traceLink));
            tracingBtn.setText(traceId);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // save params history
        serviceTestDialog.saveHistory(ServiceType.springCloud);
    }

    private void loadComponentValues() {
        EdasRegionModel regionModel = (EdasRegionModel)springCloudRegionCombo.getSelectedItem();
        loadRegion(ServiceType.springCloud, springCloudRegionCombo, regionModel.getRegionId());
    }

    private void updateUrlMethod(JComboBox<SpringCloudMethod> methodCombo, String method) {
        if (StringUtils.isEmpty(method)) {
            return;
        }
        SpringCloudMethod springCloudMethod = SpringCloudMethod.getByName(method);
        if (springCloudMethod == null) {
            return;
        }
        methodCombo.setSelectedItem(springCloudMethod);
    }

    private void updateUrlPath(JTextField urlTxt, String path) {
        urlTxt.setText(path);
    }

    private void loadPaths(JComboBox<EdasNamespaceModel> namespaceCombo, JComboBox<EdasAppPathModel> pathCombo,
            String regionId, String selectedNamespaceId, Object selectedService) {
        if (selectedNamespaceId == null) {
            return;
        }
        threadPool.execute(() -> {
            try {
                List<EdasAppPathModel> paths;
                if (selectedService instanceof EdasSpringCloudServiceModel && !((EdasSpringCloudServiceModel) selectedService).getServiceName().isEmpty()) {
                    EdasSpringCloudServiceModel serviceModel = (EdasSpringCloudServiceModel)selectedService;
                    paths = getServicePaths(regionId, selectedNamespaceId, serviceModel.getAppId(), serviceModel.getServiceName());
                } else {
                    paths = new ArrayList<>();
                }
                ApplicationManager.getApplication().invokeLater(() -> {
                    // check namespace is changed or not
                    EdasNamespaceModel currentNamespace = (EdasNamespaceModel)namespaceCombo.getSelectedItem();
                    if (currentNamespace == null || !currentNamespace.getNamespaceId().equals(selectedNamespaceId)) {
                        return;
                    }
                    EdasAppPathModel target = null;
                    EdasAppPathModel selectedPathModel = (EdasAppPathModel) pathCombo.getSelectedItem();
                    if (selectedPathModel != null) {
                        for (EdasAppPathModel path : paths) {
                            boolean isPathMatch = path.getPath() != null && path.getPath().equals(selectedPathModel.getPath());
                            boolean isMethodMatch = path.getMethod() != null && path.getMethod().equals(selectedPathModel.getMethod());
                            if (isPathMatch && isMethodMatch) {
                                target = path;
                                // 实际调用
                                target.setActualRequestPath(selectedPathModel.getActualRequestPath());
                                target.setActualRequestMethod(selectedPathModel.getActualRequestMethod());
                                break;
                            }
                        }
                        if (target != null) {
                            paths.remove(target);
                            paths.add(0, target);
                        }
                    }
                    if (target == null) {
                        paths.add(0, EdasAppPathModel.SELECT_TIPS);
                    }
                    pathCombo.removeAllItems();
                    for (EdasAppPathModel pathModel : paths) {
                        pathCombo.addItem(pathModel);
                    }
                    if (target != null) {
                        pathCombo.setSelectedItem(target);
                    } else {
                        pathCombo.setSelectedIndex(0);
                    }
                }, ModalityState.any());
            } catch (Exception e) {
                ApplicationManager.getApplication().invokeLater(() -> alertError(TITLE, e.getMessage()), ModalityState.any());
            }
        });
    }

    private void loadInstances(ServiceType serviceType, JComboBox<EdasNamespaceModel> namespaceCombo,
            JComboBox<EdasAppModel> appCombo, JComboBox<EdasAppInstanceModel> instanceCombo,
            String regionId, String selectedNamespaceId, String selectedAppId, boolean manualRefresh) {
        if (selectedNamespaceId == null || selectedAppId == null) {
            return;
        }
        threadPool.execute(() -> {
            try {
                List<EdasAppInstanceModel> instances;
                if ("-1".equals(selectedAppId)) {
                    instances = new ArrayList<>();
                } else {
                    instances = ServiceTestUtils.getAppInstance(regionId, selectedNamespaceId, selectedAppId, serviceType);
                }
                ApplicationManager.getApplication().invokeLater(() -> {
                    // check namespace and app are changed or not
                    EdasNamespaceModel currentNamespace = (EdasNamespaceModel)namespaceCombo.getSelectedItem();
                    EdasAppModel currentApp = (EdasAppModel)appCombo.getSelectedItem();
                    if (currentNamespace == null || currentApp == null || !currentNamespace.getNamespaceId().equals(selectedNamespaceId) || !currentApp.getAppId().equals(selectedAppId)) {
                        return;
                    }
                    EdasAppInstanceModel selectedInstanceModel = (EdasAppInstanceModel) instanceCombo.getSelectedItem();
                    String selectedInstanceIp = selectedInstanceModel != null ? selectedInstanceModel.getIp() : null;
                    EdasAppInstanceModel target = null;
                    for (EdasAppInstanceModel instance : instances) {
                        if (instance.getIp() != null && instance.getIp().equals(selectedInstanceIp)) {
                            target = instance;
                            break;
                        }
                    }
                    if (target == null) {
                        instances.add(0, EdasAppInstanceModel.SELECT_TIPS);
                    }
                    instanceCombo.removeAllItems();
                    for (EdasAppInstanceModel instanceModel : instances) {
                        instanceCombo.addItem(instanceModel);
                    }
                    if (target != null) {
                        instanceCombo.setSelectedItem(target);
                    } else {
                        instanceCombo.setSelectedIndex(0);
                    }
                    if (manualRefresh) {
                        ServiceTestUtils.alertInfo(TITLE, "实例已刷新");
                    }
                }, ModalityState.any());
            } catch (Exception e) {
                ApplicationManager.getApplication().invokeLater(() -> alertError("服务测试", e.getMessage()), ModalityState.any());
            }
        });
    }

    private List<EdasAppPathModel> getServicePaths(String regionId, String namespaceId, String appId,
                                             String serviceName) throws Exception {
        List<EdasAppPathModel> pathModels = new ArrayList<>();
        GetServiceMethodPageResponse methodPageResponse = edasApiService.getServiceMethodPage(regionId, namespaceId, ServiceType.springCloud.name(), serviceName, "", "", appId, 1, 100);
        if (methodPageResponse == null || methodPageResponse.getData() == null || methodPageResponse.getData().getResult() == null) {
            return pathModels;
        }
        for (GetServiceMethodPageResponse.Data.Method method : methodPageResponse.getData().getResult()) {
            if (StringUtils.isEmpty(method.getPaths())) {
                continue;
            }
            List<String> paths = JSON.parseArray(method.getPaths(), String.class);
            if (CollectionUtils.isEmpty(paths)) {
                continue;
            }
            String requestMethod = SpringCloudMethod.GET.name();
            if (StringUtils.isNotEmpty(method.getRequestMethods())) {
                List<String> requestMethods = JSON.parseArray(method.getRequestMethods(), String.class);
                if (CollectionUtils.isEmpty(requestMethods)) {
                    requestMethod = SpringCloudMethod.GET.name();
                } else {
                    requestMethod = requestMethods.get(0);
                }
            }
            EdasAppPathModel pathModel = new EdasAppPathModel();
            pathModel.setPath(paths.get(0));
            pathModel.setMethod(requestMethod);
            pathModels.add(pathModel);
        }
        return pathModels;
    }

    private void loadServices(ServiceType serviceType, JComboBox<EdasNamespaceModel> namespaceCombo, JComboBox<EdasSpringCloudServiceModel> serviceCombo,
            String regionId, String selectedNamespaceId, boolean manualSearch) {
        if (selectedNamespaceId == null) {
            return;
        }
        threadPool.execute(() -> {
            try {
                List<EdasSpringCloudServiceModel> services;
                if ("-1".equals(selectedNamespaceId)) {
                    services = new ArrayList<>();
                } else {
                    Object obj = serviceCombo.getSelectedItem();
                    String searchName = "";
                    if (obj instanceof String) {
                        searchName = (String)obj;
                    }
                    else if (obj instanceof EdasSpringCloudServiceModel) {
                        searchName = "";
                    }
                    services = getServices(regionId, selectedNamespaceId, searchName, serviceType);
                }
                ApplicationManager.getApplication().invokeLater(() -> {
                    // check namespace is changed or not
                    EdasNamespaceModel currentNamespace = (EdasNamespaceModel)namespaceCombo.getSelectedItem();
                    if (currentNamespace == null || !currentNamespace.getNamespaceId().equals(selectedNamespaceId)) {
                        return;
                    }
                    EdasSpringCloudServiceModel target = null;
                    Object originalSelectedObj = serviceCombo.getSelectedItem();
                    if (originalSelectedObj instanceof EdasSpringCloudServiceModel) {
                        EdasSpringCloudServiceModel selectedServiceModel = (EdasSpringCloudServiceModel)originalSelectedObj;
                        for (EdasSpringCloudServiceModel serviceModel : services) {
                            boolean isServiceNameMatch = ServiceTestUtils.equals(serviceModel.getServiceName(), selectedServiceModel.getServiceName());
                            if (isServiceNameMatch) {
                                target = serviceModel;
                                break;
                            }
                        }
                        if (target == null) {
                            if (ServiceTestUtils.equals(selectedServiceModel.getNamespaceId(), selectedNamespaceId)) {
                                target = (EdasSpringCloudServiceModel)originalSelectedObj;
                                services.add(0, selectedServiceModel);
                            }
                        } else {
                            services.remove(target);
                            services.add(0, target);
                        }
                    } else if (originalSelectedObj instanceof String) {
                    }
                    serviceCombo.removeAllItems();
                    Set<String> dup = new HashSet<>();
                    for (EdasSpringCloudServiceModel serviceModel : services) {
                        String key = serviceModel.getServiceName();
                        if (dup.contains(key)) {
                            continue;
                        }
                        dup.add(key);
                        serviceCombo.addItem(serviceModel);
                    }
                    if (target != null) {
                        serviceCombo.setSelectedItem(target);
                    } else if (originalSelectedObj instanceof String) {
                        JTextField tf = ((JTextField)serviceCombo.getEditor().getEditorComponent());
                        tf.setText((String)originalSelectedObj);
                    }
                    if (manualSearch) {
                        serviceCombo.showPopup();
                    }
                }, ModalityState.any());
            } catch (Exception e) {
                ServiceTestUtils.alertError(TITLE, ServiceTestExceptionUtils.transformExceptionMessage(e.getMessage()));
            }
        });
    }

    private List<EdasSpringCloudServiceModel> getServices(String regionId, String namespaceId, String serviceName,
            ServiceType serviceType) throws Exception {
        List<EdasSpringCloudServiceModel> services = new ArrayList<>();
        GetServiceListPageResponse serviceListPageResponse = edasApiService.getServiceListPage(regionId, namespaceId,
                                        serviceType.name(), "service", serviceName, 1, 50);
        if (serviceListPageResponse.getCode() != null && serviceListPageResponse.getCode() != 200) {
            throw new Exception("查询SpringCloud服务失败: " + serviceListPageResponse.getMessage());
        }
        if (serviceListPageResponse.getData() == null || serviceListPageResponse.getData().getContent() == null) {
            return services;
        }
        for (GetServiceListPageResponse.Data.MseServiceResponse response : serviceListPageResponse.getData().getContent()) {
            String name = response.getServiceName();
            String appId = response.getEdasAppId();
            String appName = response.getEdasAppName();
            services.add(new EdasSpringCloudServiceModel(name, appId, appName, namespaceId));
        }
        return services;
    }

    private List<EdasAppModel> getServiceApps(String regionId, String namespaceId, EdasSpringCloudServiceModel targetService, ServiceType serviceType) throws Exception {
        List<EdasAppModel> appModels = new ArrayList<>();
        List<EdasSpringCloudServiceModel> services = getServices(regionId, namespaceId, targetService.getServiceName(), serviceType);
        if (CollectionUtils.isEmpty(services)) {
            return appModels;
        }
        for (EdasSpringCloudServiceModel serviceModel : services) {
            if (serviceModel.getServiceName() != null && serviceModel.getServiceName().equals(targetService.getServiceName())) {
                EdasAppModel app = new EdasAppModel(serviceModel.getAppId(),serviceModel.getAppName());
                app.setRegionId(namespaceId);
                appModels.add(app);
            }
        }
        return appModels;
    }

    private void loadApplications(JComboBox<EdasNamespaceModel> namespaceCombo, JComboBox<EdasAppModel> appCombo,
                                String regionId, String selectedNamespaceId, Object selectedService) {
        if (selectedNamespaceId == null) {
            return;
        }
        threadPool.execute(() -> {
            try {
                List<EdasAppModel> apps;
                if (selectedService instanceof EdasSpringCloudServiceModel && !((EdasSpringCloudServiceModel) selectedService).getServiceName().isEmpty()) {
                    apps = getServiceApps(regionId, selectedNamespaceId, (EdasSpringCloudServiceModel)selectedService, ServiceType.springCloud);
                } else {
                    apps = new ArrayList<>();
                }
                for (Iterator<EdasAppModel> iterator = apps.iterator(); iterator.hasNext();) {
                    EdasAppModel m = iterator.next();
                    if (m.getRegionId() != null && m.getRegionId().equals(selectedNamespaceId)) {
                        continue;
                    }
                    iterator.remove();
                }
                ApplicationManager.getApplication().invokeLater(() -> {

                    // check namespace is changed or not
                    EdasNamespaceModel currentNamespace = (EdasNamespaceModel)namespaceCombo.getSelectedItem();
                    if (currentNamespace == null || !currentNamespace.getNamespaceId().equals(selectedNamespaceId)) {
                        return;
                    }
                    EdasAppModel selectedAppModel = (EdasAppModel) appCombo.getSelectedItem();
                    String selectedAppId = selectedAppModel != null ? selectedAppModel.getAppId() : null;
                    EdasAppModel target = null;
                    for (EdasAppModel app : apps) {
                        if (app.getAppId() != null && app.getAppId().equals(selectedAppId)) {
                            target = app;
                            break;
                        }
                    }
                    apps.add(0, EdasAppModel.SELECT_TIPS);
                    appCombo.removeAllItems();
                    for (EdasAppModel app : apps) {
                        appCombo.addItem(app);
                    }
                    if (target != null) {
                        appCombo.setSelectedItem(target);
                    } else {
                        appCombo.setSelectedIndex(0);
                    }
                }, ModalityState.any());
            } catch (Exception e) {
                ServiceTestUtils.alertError(TITLE, ServiceTestExceptionUtils.transformExceptionMessage(e.getMessage()));
            }
        });
    }

    private void loadNamespace(ServiceType serviceType, JComboBox<EdasNamespaceModel> namespaceCombo, String targetRegionId, String selectedNamespaceId) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<EdasNamespaceModel> namespaces = edasApiService.getNamespaceByRegionId(targetRegionId, false);
                        namespaces.add(0, new EdasNamespaceModel(targetRegionId, "默认"));
                        EdasNamespaceModel target = null;
                        for (EdasNamespaceModel namespace : namespaces) {
                            if (namespace.getNamespaceId() != null && namespace.getNamespaceId().equals(selectedNamespaceId)) {
                                target = namespace;
                                break;
                            }
                        }
                        namespaces.add(0, EdasNamespaceModel.SELECT_TIPS);
                        EdasNamespaceModel finalTarget = target;
                        ApplicationManager.getApplication().invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                namespaceCombo.removeAllItems();
                                for (EdasNamespaceModel namespace : namespaces) {
                                    namespaceCombo.addItem(namespace);
                                }
                                if (finalTarget != null) {
                                    namespaceCombo.setSelectedItem(finalTarget);
                                } else {
                                    namespaceCombo.setSelectedIndex(0);
                                }
                            }
                        }, ModalityState.any());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }).start();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void loadRegion(ServiceType serviceType, JComboBox<EdasRegionModel> targetRegionCombo, String selectedRegionId) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<RegionModel> regions = RegionWrapper.getAllRegion(RegionWrapper.RegionType.EDAS);
                List<EdasRegionModel> items = new ArrayList<>();
                EdasRegionModel target = null;
                for (RegionModel region : regions) {
                    EdasRegionModel item = new EdasRegionModel(region.getRegionId(), region.getRegionName());
                    if (region.getRegionId() != null && region.getRegionId().equals(selectedRegionId)) {
                        target = item;
                    }
                    items.add(item);
                }
                items.add(0, EdasRegionModel.SELECT_TIPS);
                EdasRegionModel finalTarget = target;
                ApplicationManager.getApplication().invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        targetRegionCombo.removeAllItems();
                        for (EdasRegionModel item : items) {
                            targetRegionCombo.addItem(item);
                        }
                        if (finalTarget != null) {
                            targetRegionCombo.setSelectedItem(finalTarget);
                        } else {
                            targetRegionCombo.setSelectedIndex(0);
                        }
                    }
                }, ModalityState.any());
            }
        });
    }

    private void setInstance(EdasServiceTestModel serviceTestModel) {
        EdasAppInstanceModel instanceModel = serviceTestModel.getSpringCloudModel() != null ? serviceTestModel.getSpringCloudModel().getInstance() : null;
        setInstance(springCloudInstanceCombo, instanceModel);
        if (useSpecifyProviderCheckBox.isSelected()) {
            springCloudInstanceCombo.setEnabled(true);
            refreshInstanceBtn.setEnabled(true);
        } else {
            springCloudInstanceCombo.setEnabled(false);
            refreshInstanceBtn.setEnabled(false);
        }
    }

    private void setInstance(JComboBox<EdasAppInstanceModel> instanceCombo, EdasAppInstanceModel instanceModel) {
        instanceCombo.removeAllItems();
        if (instanceModel != null) {
            instanceCombo.addItem(instanceModel);
        } else {
            instanceCombo.addItem(EdasAppInstanceModel.SELECT_TIPS);
        }
        instanceCombo.setSelectedIndex(0);
    }

    private void setSpecifyProviderComponents(EdasServiceTestModel serviceTestModel) {
        boolean useSpecifyProvider = serviceTestModel.getSpringCloudModel() != null && serviceTestModel.getSpringCloudModel().isUseSpecifyProvider();
        if (useSpecifyProvider) {
            useSpecifyProviderCheckBox.setSelected(true);
        } else {
            useSpecifyProviderCheckBox.setSelected(false);
        }
        setApp(serviceTestModel);
        setInstance(serviceTestModel);
    }

    private void setApp(EdasServiceTestModel serviceTestModel) {
        EdasAppModel appModel = serviceTestModel.getSpringCloudModel() != null ? serviceTestModel.getSpringCloudModel().getApp() : null;
        setApp(springCloudAppCombo, appModel);
    }

    private void setApp(JComboBox<EdasAppModel> appCombo, EdasAppModel appModel) {
        appCombo.removeAllItems();
        if (appModel != null) {
            appCombo.addItem(appModel);
        } else {
            appCombo.addItem(EdasAppModel.SELECT_TIPS);
        }
        appCombo.setSelectedIndex(0);
        if (useSpecifyProviderCheckBox.isSelected()) {
            appCombo.setEnabled(true);
        } else {
            appCombo.setEnabled(false);
        }
    }

    private void setNamespace(EdasServiceTestModel serviceTestModel) {
        EdasNamespaceModel namespaceModel = serviceTestModel.getSpringCloudModel() != null ? serviceTestModel.getSpringCloudModel().getNamespace() : null;
        setNamespace(springCloudNamespaceCombo, namespaceModel);
    }

    private void setNamespace(JComboBox<EdasNamespaceModel> namespaceCombo, EdasNamespaceModel namespaceModel) {
        namespaceCombo.removeAllItems();
        if (namespaceModel != null) {
            namespaceCombo.addItem(namespaceModel);
        } else {
            namespaceCombo.addItem(EdasNamespaceModel.SELECT_TIPS);
        }
        namespaceCombo.setSelectedIndex(0);
    }

    private void setRegion(EdasServiceTestModel serviceTestModel) {
        EdasRegionModel regionModel = serviceTestModel.getSpringCloudModel() != null ? serviceTestModel.getSpringCloudModel().getRegion() : null;
        setRegion(springCloudRegionCombo, regionModel);
    }

    private void setRegion(JComboBox<EdasRegionModel> regionCombo, EdasRegionModel regionModel) {
        regionCombo.removeAllItems();
        int selectIndex = 0;
        List<RegionModel> regions = RegionWrapper.getAllRegion(RegionWrapper.RegionType.EDAS);
        for (RegionModel region : regions) {
            regionCombo.addItem(new EdasRegionModel(region.getRegionId(), region.getRegionName()));
            if (regionModel != null && region.getRegionId().equals(regionModel.getRegionId())) {
                selectIndex = regionCombo.getItemCount() - 1;
            }
        }
        regionCombo.setSelectedIndex(selectIndex);
    }

    private void setSpringCloudResponse(EdasServiceTestModel.SpringCloudModel springCloudModel) {
        // response body
        if (StringUtils.isNotEmpty(springCloudModel.getRespBody())) {
            springCloudRespBody.setText(springCloudModel.getRespBody());
        } else {
            springCloudRespBody.setText("");
        }
        // request url
        if (StringUtils.isNotEmpty(springCloudModel.getReqUrl())) {
            springCloudReqUrlTxt.setText(springCloudModel.getReqUrl());
        } else {
            springCloudReqUrlTxt.setText("");
        }
        // response cookie
        if (StringUtils.isNotEmpty(springCloudModel.getRespCookie())) {
            List<EdasServiceTestKeyValueModel> cookieKV = ApiTestManager.parseKeyValueList(springCloudModel.getRespCookie());
            springCloudRespCookieTable.setModel(new KeyValueTableModel(cookieKV));
        } else {
            springCloudRespCookieTable.setModel(new KeyValueTableModel(Collections.emptyList()));
        }
        // response headers
        if (StringUtils.isNotEmpty(springCloudModel.getRespHeaders())) {
            List<EdasServiceTestKeyValueModel> respHeaderKV = ApiTestManager.parseKeyValueList(springCloudModel.getRespHeaders());
            springCloudRespHeaderTable.setModel(new KeyValueTableModel(respHeaderKV));
        } else {
            springCloudRespHeaderTable.setModel(new KeyValueTableModel(Collections.emptyList()));
        }
        // request headers
        if (StringUtils.isNotEmpty(springCloudModel.getReqHeaders())) {
            List<EdasServiceTestKeyValueModel> reqHeaderKV = ApiTestManager.parseKeyValueList(springCloudModel.getReqHeaders());
            springCloudReqHeaderTable.setModel(new KeyValueTableModel(reqHeaderKV));
        } else {
            springCloudReqHeaderTable.setModel(new KeyValueTableModel(Collections.emptyList()));
        }
        // status code
        if (springCloudModel.getStatusCode() > 0) {
            statusLabel.setText(String.valueOf(springCloudModel.getStatusCode()));
        } else {
            statusLabel.setText(EMPTY_TEXT_PLACE_HOLDER);
        }
        // response body size
        if (springCloudModel.getSize() > 0) {
            sizeLabel.setText(String.valueOf(springCloudModel.getSize()) + " 字节");
        } else {
            sizeLabel.setText(EMPTY_TEXT_PLACE_HOLDER);
        }
        // cost
        if (springCloudModel.getCost() > 0) {
            costLabel.setText(String.valueOf(springCloudModel.getCost()) + " 毫秒");
        } else {
            costLabel.setText(EMPTY_TEXT_PLACE_HOLDER);
        }
        // create time
        if (springCloudModel.getCreateTime() > 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            createTimeLabel.setText(format.format(new Date(springCloudModel.getCreateTime())));
        } else {
            createTimeLabel.setText(EMPTY_TEXT_PLACE_HOLDER);
        }
        // trace link
        if (StringUtils.isNotEmpty(springCloudModel.getTraceId()) && StringUtils.isNotEmpty(springCloudModel.getAppId()) && springCloudModel.getCreateTime() > 0) {
            String traceId = springCloudModel.getTraceId();
            String regionId = springCloudModel.getRegion().getRegionId();
            String appId = springCloudModel.getAppId();
            long createTime = springCloudModel.getCreateTime();
            String traceLink = ServiceTestUtils.getTracingLink(regionId, appId, traceId, createTime);
            try {
                ((JXHyperlink)tracingBtn).setURI(URI.create(traceLink));
                tracingBtn.setText(traceId);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            tracingBtn.setText(EMPTY_TEXT_PLACE_HOLDER);
        }
    }

    private void setSpringCloudRequest(EdasServiceTestModel.SpringCloudModel springCloudModel) {
        // query params
        if (StringUtils.isNotEmpty(springCloudModel.getParams())) {
            springCloudParamsTxt.setText(springCloudModel.getParams());
        } else {
            springCloudParamsTxt.setText("");
        }
        // content type(上次的选择)
        SpringCloudContentType contentType = SpringCloudContentType.getByVal(springCloudModel.getContentType());
        switch (contentType) {
            case json:
                springCloudJsonBtn.setSelected(true);
                springCloudUrlencodeBtn.setSelected(false);
                springCloudBodyNoneBtn.setSelected(false);
                springCloudBodyXmlBtn.setSelected(false);
                springCloudBodyTextBtn.setSelected(false);
                springCloudBodyTxt.setEnabled(true);
                break;
            case urlencoded:
                springCloudJsonBtn.setSelected(false);
                springCloudUrlencodeBtn.setSelected(true);
                springCloudBodyNoneBtn.setSelected(false);
                springCloudBodyXmlBtn.setSelected(false);
                springCloudBodyTextBtn.setSelected(false);
                springCloudBodyTxt.setEnabled(true);
                break;
            case xml:
                springCloudJsonBtn.setSelected(false);
                springCloudUrlencodeBtn.setSelected(false);
                springCloudBodyNoneBtn.setSelected(false);
                springCloudBodyXmlBtn.setSelected(true);
                springCloudBodyTextBtn.setSelected(false);
                springCloudBodyTxt.setEnabled(true);
                break;
            case text:
                springCloudJsonBtn.setSelected(false);
                springCloudUrlencodeBtn.setSelected(false);
                springCloudBodyNoneBtn.setSelected(false);
                springCloudBodyXmlBtn.setSelected(false);
                springCloudBodyTextBtn.setSelected(true);
                springCloudBodyTxt.setEnabled(true);
                break;
            case none:
                springCloudJsonBtn.setSelected(false);
                springCloudUrlencodeBtn.setSelected(false);
                springCloudBodyNoneBtn.setSelected(true);
                springCloudBodyXmlBtn.setSelected(false);
                springCloudBodyTextBtn.setSelected(false);
                springCloudBodyTxt.setEnabled(false);
                break;
            default:
                break;
        }
        // body
        if (StringUtils.isNotEmpty(springCloudModel.getBody())) {
            springCloudBodyTxt.setText(springCloudModel.getBody());
        } else {
            springCloudBodyTxt.setText("");
        }
        // cookie
        if (StringUtils.isNotEmpty(springCloudModel.getCookie())) {
            springCloudCookieTxt.setText(springCloudModel.getCookie());
        } else {
            springCloudCookieTxt.setText("");
        }
        // headers
        if (StringUtils.isNotEmpty(springCloudModel.getHeaders())) {
            springCloudHeaderTxt.setText(springCloudModel.getHeaders());
        } else {
            springCloudHeaderTxt.setText("");
        }
    }

    private void setSpringCloudUrl(EdasServiceTestModel.SpringCloudModel springCloudModel) {
        if (StringUtils.isNotEmpty(springCloudModel.getUrl())) {
            springCloudUrlTxt.setText(springCloudModel.getUrl());
        } else {
            springCloudUrlTxt.setText("");
        }
    }

    private void setSpringCloudService(EdasServiceTestModel.SpringCloudModel springCloudModel) {
        serviceCombo.removeAllItems();
        if (springCloudModel != null && springCloudModel.getService() != null) {
            serviceCombo.addItem(springCloudModel.getService());
        }
    }

    private void setSpringCloudPath(EdasServiceTestModel.SpringCloudModel springCloudModel) {
        springCloudPathCombo.removeAllItems();
        if (springCloudModel != null && springCloudModel.getPath() != null) {
            springCloudPathCombo.addItem(springCloudModel.getPath());
        } else {
            springCloudPathCombo.addItem(EdasAppPathModel.SELECT_TIPS);
        }
        springCloudPathCombo.setSelectedIndex(0);
    }

    private void setSpringCloudMethod(EdasServiceTestModel.SpringCloudModel springCloudModel) {
        springCloudMethodCombo.removeAllItems();
        springCloudMethodCombo.addItem(SpringCloudMethod.GET);
        springCloudMethodCombo.addItem(SpringCloudMethod.POST);
        springCloudMethodCombo.addItem(SpringCloudMethod.PUT);
        springCloudMethodCombo.addItem(SpringCloudMethod.DELETE);
        if (springCloudModel != null && springCloudModel.getMethod() != null) {
            SpringCloudMethod method = SpringCloudMethod.getByName(springCloudModel.getMethod());
            if (method != null) {
                springCloudMethodCombo.setSelectedItem(method);
                return;
            }
        }
        springCloudMethodCombo.setSelectedItem(SpringCloudMethod.GET);
    }

    private void doUpdateActualRequestUrl() {
        String url = springCloudUrlTxt.getText();
        // update persist model
        serviceTestModel.getSpringCloudModel().setUrl(url);
        if (serviceTestModel.getSpringCloudModel().getPath() != null) {
            serviceTestModel.getSpringCloudModel().getPath().setActualRequestPath(url);
        }
    }

    private void doUpdateActualRequestMethod() {
        Object methodObj = springCloudMethodCombo.getSelectedItem();
        if (methodObj == null) {
            return;
        }
        SpringCloudMethod method = (SpringCloudMethod)methodObj;
        // update persist model
        serviceTestModel.getSpringCloudModel().setMethod(method.name());
        if (serviceTestModel.getSpringCloudModel().getPath() == null) {
            return;
        }
        serviceTestModel.getSpringCloudModel().getPath().setActualRequestMethod(method.name());
    }

    private void alertError(String title, String msg) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                Messages.showErrorDialog(msg, title);
            }
        }, ModalityState.any());
    }

    private void createUIComponents() {
        springCloudParamsTxt = new JBTextArea();
        ((JBTextArea)springCloudParamsTxt).setLineWrap(true);
        springCloudParamsPanel = new JBScrollPane(springCloudParamsTxt);
        springCloudParamsPanel.setPreferredSize(new Dimension(-1, 200));
        ((JBTextArea)springCloudParamsTxt).getEmptyText().setText("# 输入格式为 key: value ，例如 name: Jack 。（多键值对请分多行输入）");

        springCloudHeaderTxt = new JBTextArea();
        springCloudHeadersPanel = new JBScrollPane(springCloudHeaderTxt);
        springCloudHeadersPanel.setPreferredSize(new Dimension(-1, 200));
        ((JBTextArea)springCloudHeaderTxt).getEmptyText().setText("# 输入格式为 key: value ，例如 name: Jack 。（多键值对请分多行输入）");

        springCloudCookieTxt = new JBTextArea();
        springCloudCookiePanel = new JBScrollPane(springCloudCookieTxt);
        springCloudCookiePanel.setPreferredSize(new Dimension(-1, 200));
        ((JBTextArea)springCloudCookieTxt).getEmptyText().setText("# 输入格式为 key: value ，例如 name: Jack 。（多键值对请分多行输入）");

        springCloudBodyTxt = new JBTextArea();
        springCloudBodyPanel = new JBScrollPane(springCloudBodyTxt);
        springCloudBodyPanel.setPreferredSize(new Dimension(-1, 200));
        springCloudBodyPanel.setMinimumSize(new Dimension(-1, 200));

        springCloudRespBody = new JBTextArea();
        ((JBTextArea)springCloudRespBody).setLineWrap(true);
        springCloudRespBodyPanel = new JBScrollPane(springCloudRespBody);
        springCloudRespBodyPanel.setPreferredSize(new Dimension(-1, 170));
        springCloudRespBodyPanel.setMinimumSize(new Dimension(-1, 170));
        springCloudRespBody.setEditable(false);

        springCloudReqUrlTxt = new JBTextField();
        springCloudReqUrlTxt.setEditable(false);

        springCloudRespCookieTable = new JBTable();
        springCloudRespHeaderTable = new JBTable();
        springCloudReqHeaderTable = new JBTable();
        tracingBtn = new JXHyperlink();
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        rootPanel = new JPanel();
        rootPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.setPreferredSize(new Dimension(895, 600));
        springCloudPanel = new JPanel();
        springCloudPanel.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(springCloudPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        springCloudPanel.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(3, 7, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        final JLabel label1 = new JLabel();
        label1.setText("区域:");
        panel2.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JLabel label2 = new JLabel();
        label2.setText("微服务空间:");
        panel2.add(label2, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        springCloudPathCombo = new JComboBox();
        panel2.add(springCloudPathCombo, new GridConstraints(2, 1, 1, 5, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        springCloudRegionCombo = new JComboBox();
        panel2.add(springCloudRegionCombo, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        springCloudNamespaceCombo = new JComboBox();
        panel2.add(springCloudNamespaceCombo, new GridConstraints(0, 3, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JLabel label3 = new JLabel();
        label3.setText("路径:");
        panel2.add(label3, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        serviceLabel = new JLabel();
        serviceLabel.setText("服务:");
        panel2.add(serviceLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        serviceCombo = new JComboBox();
        serviceCombo.setEditable(true);
        panel2.add(serviceCombo, new GridConstraints(1, 1, 1, 5, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        searchServiceBtn = new JButton();
        searchServiceBtn.setText("查询");
        panel2.add(searchServiceBtn, new GridConstraints(1, 6, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel3, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        springCloudMethodCombo = new JComboBox();
        panel3.add(springCloudMethodCombo, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        springCloudUrlTxt = new JTextField();
        panel3.add(springCloudUrlTxt, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
        springCloudSendBtn = new JButton();
        springCloudSendBtn.setText("测试");
        panel3.add(springCloudSendBtn, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        springCloudPanel.add(panel4, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        paramsTabbedPanel = new JTabbedPane();
        panel4.add(paramsTabbedPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(1000, 500), null, 0, false));
        final JPanel panel5 = new JPanel();
        panel5.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        paramsTabbedPanel.addTab("Query参数", panel5);
        panel5.add(springCloudParamsPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        springCloudParamsPanel.setViewportView(springCloudParamsTxt);
        final JPanel panel6 = new JPanel();
        panel6.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        paramsTabbedPanel.addTab("Body", panel6);
        final JPanel panel7 = new JPanel();
        panel7.setLayout(new GridLayoutManager(1, 6, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel6.add(panel7, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        springCloudUrlencodeBtn = new JRadioButton();
        springCloudUrlencodeBtn.setText("x-www-form-urlencoded");
        panel7.add(springCloudUrlencodeBtn, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final Spacer spacer1 = new Spacer();
        panel7.add(spacer1, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        springCloudJsonBtn = new JRadioButton();
        springCloudJsonBtn.setText("json");
        panel7.add(springCloudJsonBtn, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        springCloudBodyNoneBtn = new JRadioButton();
        springCloudBodyNoneBtn.setText("none");
        panel7.add(springCloudBodyNoneBtn, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        springCloudBodyXmlBtn = new JRadioButton();
        springCloudBodyXmlBtn.setText("xml");
        panel7.add(springCloudBodyXmlBtn, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        springCloudBodyTextBtn = new JRadioButton();
        springCloudBodyTextBtn.setText("text/plain");
        panel7.add(springCloudBodyTextBtn, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        panel6.add(springCloudBodyPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        springCloudBodyPanel.setViewportView(springCloudBodyTxt);
        final JPanel panel8 = new JPanel();
        panel8.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        paramsTabbedPanel.addTab("Headers", panel8);
        panel8.add(springCloudHeadersPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        springCloudHeadersPanel.setViewportView(springCloudHeaderTxt);
        final JPanel panel9 = new JPanel();
        panel9.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        paramsTabbedPanel.addTab("Cookies", panel9);
        panel9.add(springCloudCookiePanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        springCloudCookiePanel.setViewportView(springCloudCookieTxt);
        final JPanel panel10 = new JPanel();
        panel10.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        springCloudPanel.add(panel10, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        tabbedPane2 = new JTabbedPane();
        panel10.add(tabbedPane2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(200, 200), null, 0, false));
        final JPanel panel11 = new JPanel();
        panel11.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        tabbedPane2.addTab("Body", panel11);
        panel11.add(springCloudRespBodyPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        springCloudRespBodyPanel.setViewportView(springCloudRespBody);
        final JPanel panel12 = new JPanel();
        panel12.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        tabbedPane2.addTab("Cookie", panel12);
        panel12.add(springCloudRespCookieTable, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(150, 50), null, 0, false));
        final JPanel panel13 = new JPanel();
        panel13.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        tabbedPane2.addTab("Header", panel13);
        panel13.add(springCloudRespHeaderTable, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(150, 50), null, 0, false));
        final JPanel panel14 = new JPanel();
        panel14.setLayout(new GridLayoutManager(6, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        tabbedPane2.addTab("状态码及调用链", panel14);
        final JLabel label4 = new JLabel();
        label4.setText("状态码:");
        panel14.add(label4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final Spacer spacer2 = new Spacer();
        panel14.add(spacer2, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        final Spacer spacer3 = new Spacer();
        panel14.add(spacer3, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        statusLabel = new JLabel();
        statusLabel.setText("");
        panel14.add(statusLabel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2, false));
        final JLabel label5 = new JLabel();
        label5.setText("耗时:");
        panel14.add(label5, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        costLabel = new JLabel();
        costLabel.setText("");
        panel14.add(costLabel, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2, false));
        final JLabel label6 = new JLabel();
        label6.setText("大小:");
        panel14.add(label6, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        sizeLabel = new JLabel();
        sizeLabel.setText("");
        panel14.add(sizeLabel, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2, false));
        final JLabel label7 = new JLabel();
        label7.setText("时间:");
        panel14.add(label7, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        createTimeLabel = new JLabel();
        createTimeLabel.setText("");
        panel14.add(createTimeLabel, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2, false));
        final JLabel label8 = new JLabel();
        label8.setText("调用链:");
        panel14.add(label8, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        tracingBtn.setText("Button");
        panel14.add(tracingBtn, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2, false));
        final JPanel panel15 = new JPanel();
        panel15.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        tabbedPane2.addTab("实际请求", panel15);
        final JPanel panel16 = new JPanel();
        panel16.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel15.add(panel16, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        labelab = new JLabel();
        labelab.setText("请求URL:");
        panel16.add(labelab, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        panel16.add(springCloudReqUrlTxt, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
        final JPanel panel17 = new JPanel();
        panel17.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel15.add(panel17, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        final JLabel label9 = new JLabel();
        label9.setText("Header:");
        panel17.add(label9, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final Spacer spacer4 = new Spacer();
        panel17.add(spacer4, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        panel15.add(springCloudReqHeaderTable, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(150, 50), null, 0, false));
        final JPanel panel18 = new JPanel();
        panel18.setLayout(new GridLayoutManager(2, 8, new Insets(0, 0, 0, 0), -1, -1, false, false));
        springCloudPanel.add(panel18, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        panel18.setBorder(BorderFactory.createTitledBorder(null, "指定目标调用（可选）", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JPanel panel19 = new JPanel();
        panel19.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel18.add(panel19, new GridConstraints(0, 0, 1, 8, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        useSpecifyProviderCheckBox = new JCheckBox();
        useSpecifyProviderCheckBox.setText("启用");
        panel19.add(useSpecifyProviderCheckBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final Spacer spacer5 = new Spacer();
        panel19.add(spacer5, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        final JLabel label10 = new JLabel();
        label10.setText("（Tips：K8s应用重启后，实例IP会变化，如无法连接实例，可尝试刷新后重试）");
        panel19.add(label10, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JLabel label11 = new JLabel();
        label11.setText("应用:");
        panel18.add(label11, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        springCloudAppCombo = new JComboBox();
        panel18.add(springCloudAppCombo, new GridConstraints(1, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JLabel label12 = new JLabel();
        label12.setText("实例:");
        panel18.add(label12, new GridConstraints(1, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        springCloudInstanceCombo = new JComboBox();
        panel18.add(springCloudInstanceCombo, new GridConstraints(1, 4, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(450, 30), null, 0, false));
        refreshInstanceBtn = new JButton();
        refreshInstanceBtn.setText("刷新");
        panel18.add(refreshInstanceBtn, new GridConstraints(1, 7, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return rootPanel;
    }

}
