package com.tordenix.intellij.runner.edas.diagnosis;

import com.tordenix.commons.edas.ServiceMissingDiagnosis;
import com.tordenix.commons.edas.diagnosis.RegistryType;
import com.tordenix.commons.edas.diagnosis.ServiceType;
import com.tordenix.commons.edas.service.HostService;
import com.tordenix.commons.edas.service.NetworkService;
import com.tordenix.commons.util.DebugUtils;
import com.tordenix.intellij.config.EdasDiagnosisStore;
import com.tordenix.intellij.config.EdasStore;
import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.tordenix.intellij.model.edas.EdasDiagnosisModel;
import com.tordenix.intellij.util.ExecutionUtils;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.ui.JBColor;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jgoodies.common.base.Strings;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.jdesktop.swingx.JXHyperlink;
import org.jetbrains.annotations.Nullable;

public class EdasDiagnosisEditor extends DialogWrapper {
    private JPanel EdasDiagnosis;
    private JButton searchButton;
    private JScrollPane logsD;
    private JTextPane textPane;
    private JButton clearButton;
    private JTextField servcieTextField;
    private JTextField registryTextField;
    private JComboBox registryTypeCb;
    private JButton howToAnalyze;
    private Style debugStyle;
    private Style infoStyle;
    private Style warnStyle;
    private Style errorStyle;
    private Logger log;
    private EdasPreferenceModel preferenceModel;
    private EdasPreferenceModel.EdasServiceConnectModel connectModel;
    private EdasDiagnosisModel edasDiagnosisModel;
    private Project project;
    private static final String EDAS_DIAGNOSIS_LOGGER_DISCOVERY = "edas_diagnosis_discovery";

    private PsiFile psiFile;
    private PsiElement psiElement;

    private String serviceName;

    private String group;
    private String version;
    private String dubboVersion;
    private String hsfVersion;

    private String registryIp;
    private int registryPort;
    private RegistryType registryType;
    private ServiceType serviceType;

    public EdasDiagnosisEditor(PsiElement psiElement, PsiFile psiFile, Project project) {
        super(project);
        this.psiElement = psiElement;
        this.psiFile = psiFile;
        this.project = project;
        $$$setupUI$$$();
        setOKActionEnabled(false);
        setCancelButtonText("Close");
        setLogs();
        defaultAll();
        addListeners();
        init();
    }

    @Override
    public void doCancelAction() {
        SettingsAnalysis();
        edasDiagnosisModel.setServiceName(serviceName);
        edasDiagnosisModel.setRegistryIp(registryIp);
        edasDiagnosisModel.setRegistryPort(registryPort);
        edasDiagnosisModel.setRegistryType(registryType);
        edasDiagnosisModel.setServiceType(serviceType);
        edasDiagnosisModel.setGroup(group);
        edasDiagnosisModel.setVersion(version);
        EdasDiagnosisStore edasDiagnosisStore = ServiceManager.getService(EdasDiagnosisStore.class);
        edasDiagnosisStore.setModel(project.getName(), edasDiagnosisModel);
        super.doCancelAction();
    }

    /**
     * 分析输入的服务信息
     * @return 服务信息是否合法
     */
    private boolean SettingsAnalysis() {
        String registryInformation = registryTextField.getText();
        if (!Strings.isBlank(registryInformation)) {
            String[] registrys = registryInformation.split(":");
            if (registrys.length != 2) {
                log.warn("错误的注册信息格式");
                return false;
            }
            if (registrys[0].startsWith("e.g")) {
                log.warn("错误的注册信息格式");
                return false;
            }
            registryType = RegistryType.NACOS;
            try {
                registryPort = Integer.parseInt(registrys[1]);
            } catch (NumberFormatException e) {
                log.warn("注册信息格式中端口格式错误");
            }
            registryIp = registrys[0].replace("/", "");
        }
        String serviceInformation = servcieTextField.getText();
        if (serviceInformation.contains("{")) {
            log.error("请用实际group和version替换服务信息栏里的group和version");
            return false;
        }
        if (!Strings.isBlank(serviceInformation)) {
            String[] services = serviceInformation.split(":");
            serviceType = ServiceType.myValueOf(services[0]);
            int g = services[1].indexOf("&GROUP=");
            int v = services[1].indexOf("?VERSION=");

            switch (serviceType) {
                case DUBBO:
                    group = services[1].substring(g + "&GROUP=".length());
                    version = services[1].substring(v + "?VERSION=".length(), g);
                    if (group.trim().equals("DEFAULT_GROUP")) {
                        serviceName = "providers:" + services[1].substring(2, v) + ":" + version + ":";
                    } else {
                        serviceName = "providers:" + services[1].substring(2, v) + ":" + version + ":" + group;
                        group = "DEFAULT_GROUP";
                    }
                    break;
                case SPRING_CLOUD:
                    serviceName = services[1].replace("/", "");
                    break;
                case HSF:
                    group = services[1].substring(g + "&GROUP=".length());
                    version = services[1].substring(v + "?VERSION=".length(), g);
                    serviceName = services[1].substring(2, v) + ":" + version;
                    break;
                default:
                    log.warn("未知的协议类型");
            }
        }
        return true;
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return EdasDiagnosis;
    }

    /**
     * 默认填充所有text
     */
    private void defaultAll() {
        psiAnalysis();
        getModels();
        int registryTypeInConnectModel = connectModel.getRegistryType();
        if (registryTypeInConnectModel == 1) {
            registryTextField.setText("127.0.0.1:8848");
        } else if (registryTypeInConnectModel == 2) {
            registryTextField.setText(connectModel.getCustomRegistryAddress() + ":8848");
        } else {
            if (Strings.isNotBlank(edasDiagnosisModel.getRegistryIp())) {
                registryTextField.setText(edasDiagnosisModel.getRegistryIp() + ":" + edasDiagnosisModel.getRegistryPort());
            } else {
                registryTextField.setText("e.g 127.0.0.1:8848");
            }
        }
        registryTypeCb.addItem("nacos");
        serviceType = edasDiagnosisModel.getServiceType() == null ? serviceType : edasDiagnosisModel.getServiceType();
        String group = "";
        if (!Strings.isBlank(edasDiagnosisModel.getGroup())) {
            group = edasDiagnosisModel.getGroup();
        } else if (!Strings.isBlank(this.group)) {
            group = this.group;
        } else {
            group = "{group}";
        }
        String version = "";
        if (!Strings.isBlank(edasDiagnosisModel.getVersion())) {
            version = edasDiagnosisModel.getVersion();
        } else if (!Strings.isBlank(this.dubboVersion) && serviceType == ServiceType.DUBBO) {
            version = this.dubboVersion;
        } else if (!Strings.isBlank(this.hsfVersion) && serviceType == ServiceType.HSF) {
            version = this.hsfVersion;
        } else {
            version = "{version}";
        }
        version = "?VERSION=" + version;
        switch (serviceType) {
            case DUBBO:
                servcieTextField.setText(ServiceType.DUBBO.getValue() + "://" +
                        serviceName + version + "&GROUP=" + group);
                log.warn("请核对实际group和version, dubbo默认group为DEFAULT_GROUP");
                break;
            case SPRING_CLOUD:
                servcieTextField.setText(ServiceType.SPRING_CLOUD.getValue() + "://" +
                        serviceName);
                break;
            case HSF:
                servcieTextField.setText(ServiceType.HSF.getValue() + "://" +
                        serviceName + version + "&GROUP=" + group);
                log.warn("请核对实际group和version替换服务信息栏里的group和version, hsf默认group为HSF, " +
                        "默认版本为'1.0.0.DAILY'");
            default:

        }
    }

    /**
     * 解析psi
     */
    private void psiAnalysis() {
        PsiAnalysisServiceImpl psiAnalysisService = new PsiAnalysisServiceImpl(psiElement, psiFile);
        serviceType = psiAnalysisService.getServiceType();
        serviceName = psiAnalysisService.getServiceName();
        hsfVersion = psiAnalysisService.getHsfVersion();
        dubboVersion = psiAnalysisService.getDubboVersion();
        group = psiAnalysisService.getGroup();
    }

    /**
     * 设置日志
     */
    private void setLogs() {
        textPane.setEditable(false);
        this.debugStyle = textPane.addStyle("debug", null);
        this.infoStyle = textPane.addStyle("info", null);
        this.warnStyle = textPane.addStyle("warn", null);
        this.errorStyle = textPane.addStyle("error", null);
        StyleConstants.setForeground(this.debugStyle, JBColor.BLUE);
        StyleConstants.setForeground(this.infoStyle, JBColor.GREEN);
        StyleConstants.setForeground(this.warnStyle, JBColor.ORANGE);
        StyleConstants.setForeground(this.errorStyle, JBColor.RED);
        registerEdasDiagnosisLogger(textPane, EDAS_DIAGNOSIS_LOGGER_DISCOVERY);
        log = LogManager.getLogger(EDAS_DIAGNOSIS_LOGGER_DISCOVERY);
    }

    /**
     * 获取所有model
     */
    private void getModels() {
        EdasStore edasStore = ServiceManager.getService(EdasStore.class);
        this.preferenceModel = edasStore.getModel();
        if (this.project != null) {
            String projectName = this.project.getName();
            if (this.preferenceModel != null && this.preferenceModel.getServiceConnectMap() != null) {
                this.connectModel = this.preferenceModel.getServiceConnectMap().get(projectName);
            }
            EdasDiagnosisStore edasDiagnosisStore = ServiceManager.getService(EdasDiagnosisStore.class);
            this.edasDiagnosisModel = edasDiagnosisStore.getModel(projectName);
        }
        if (this.connectModel == null) {
            this.connectModel = new EdasPreferenceModel.EdasServiceConnectModel();
            this.connectModel.setServerPort("0");
            log.warn("请完成注册中心的设置");
        }

        if (edasDiagnosisModel == null) {
            edasDiagnosisModel = new EdasDiagnosisModel();
        }
    }

    /**
     * 为所有组件添加事件监听
     */
    private void addListeners() {
        searchButton.addActionListener(e -> {
            searchService();
        });
        clearButton.addActionListener(e -> textPane.setText(null));
    }


    /**
     * 查找服务
     */
    private void searchService() {
        textPane.setText(null);
        if (!SettingsAnalysis()) {
            return;
        }
        ProgressManager.getInstance().runProcess(() -> {
            ServiceMissingDiagnosis serviceMissingDiagnosis = new ServiceMissingDiagnosis(serviceName,
                    registryIp, registryPort, registryType, group, log);
            serviceMissingDiagnosis.invoke();
            String result = serviceMissingDiagnosis.getResult();
            if (Strings.isBlank(result)) {
                log.error("没有发现服务对应的实例信息");
                return;
            }
            // 尝试连接
            log.info("尝试连接实例" + result);
            String[] ips = result.split(":");
            tryConnectInstance(ips[0], Integer.parseInt(ips[1]));
        }, null);
    }

    /**
     * 尝试连接
     */
    private void tryConnectInstance(String instanceIp, int instancePort) {
        HostService hostService = new HostService(log);
        if (!hostService.invoke()) {
            log.error("本机host检查失败,请检查本机host配置");
            return;
        }
        try {
            InetAddress provider = InetAddress.getByName(instanceIp);
            NetworkService networkService = new NetworkService(provider, instancePort, log);
            if (!networkService.invoke()) {
                log.error("连接实例失败");
                return;
            }
            if (org.apache.logging.log4j.util.Strings.isBlank(networkService.getResult())) {
                log.error("无法连接发现到实例");
                return;
            }
        } catch (UnknownHostException e) {
            log.error(e.getMessage());
            log.error(e.getStackTrace());
            e.printStackTrace();
        }
    }

    private void createUIComponents() {
        this.howToAnalyze = new JXHyperlink();
        this.howToAnalyze.setText("How to do analyze log below");
        ((JXHyperlink) this.howToAnalyze).setClickedColor(((JXHyperlink) this.howToAnalyze).getUnclickedColor());
        this.howToAnalyze.setFocusPainted(false);
        this.howToAnalyze.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                try {
                    Desktop.getDesktop().browse(URI.create(
                            "https://help.aliyun.com/document_detail/162672.html"));
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(null,
                            "Java is not able to launch links on your computer.",
                            "Cannot Launch Link", JOptionPane.WARNING_MESSAGE);
                }
            }
        });
    }

    /**
     * 将日志输出到JTextPane的Appender
     */
    public class EdasDiagnosisLog4jAppender extends AbstractAppender {
        private PatternLayout layout = PatternLayout.newBuilder().withPattern("%d{HH:mm:ss.SSS} %-5level - %msg%n").build();

        private JTextPane text = null;

        public EdasDiagnosisLog4jAppender(JTextPane textPane, String name) {
            super(name, null, PatternLayout.newBuilder().withPattern("%d{HH:mm:ss.SSS} %-5level " + " - %msg%n").build(), false,
                    new Property[0]);
            this.text = textPane;
        }

        @Override
        public void append(LogEvent event) {
            byte[] bytes = layout.toByteArray(event);
            Level level = event.getLevel();

            // 非调试模式下不输出DEBUG和TRACE
            if (!DebugUtils.isDebug() && (level.equals(Level.DEBUG) || level.equals(Level.TRACE))) {
                return;
            }

            StyledDocument styledDocument = this.text.getStyledDocument();
            Style style = null;
            if (level.equals(Level.ERROR)) {
                style = errorStyle;
            } else if (level.equals(Level.WARN)) {
                style = warnStyle;
            } else if (level.equals(Level.INFO)) {
                style = infoStyle;
            } else if (level.equals(Level.DEBUG)) {
                style = debugStyle;
            } else if (level.equals(Level.TRACE)) {
                style = debugStyle;
            } else {
                style = infoStyle;
            }
            String message = new String(bytes);
            Style finalStyle = style;
            ExecutionUtils.invokeLaterIfNeeded(() -> {
                try {
                    styledDocument.insertString(styledDocument.getLength(), message, finalStyle);
                } catch (BadLocationException ble) {
                }
            });
        }
    }

    private void registerEdasDiagnosisLogger(JTextPane textPane, String name) {
        Appender appender = (new EdasDiagnosisLog4jAppender(textPane, name));
        appender.start();
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        Configuration configuration = ctx.getConfiguration();
        configuration.addAppender(appender);

        AppenderRef ref = AppenderRef.createAppenderRef(appender.getName(), null, null);
        configuration.removeLogger(name);

        AppenderRef[] refs = new AppenderRef[]{ref};
        LoggerConfig loggerConfig = LoggerConfig.createLogger(true, Level.ALL, name, null, refs,
                new Property[0], configuration, null);
        loggerConfig.addAppender(appender, null, null);
        configuration.addLogger(name, loggerConfig);
        ctx.updateLoggers();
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
        EdasDiagnosis = new JPanel();
        EdasDiagnosis.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JTabbedPane tabbedPane1 = new JTabbedPane();
        EdasDiagnosis.add(tabbedPane1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(800, 600), null));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
        tabbedPane1.addTab("服务诊断", null, panel1, null);
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(5, 6, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel2, new GridConstraints(0, 0, 1, 4, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        logsD = new JScrollPane();
        panel2.add(logsD, new GridConstraints(3, 2, 2, 4, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        textPane = new JTextPane();
        logsD.setViewportView(textPane);
        final JLabel label1 = new JLabel();
        label1.setText("日志");
        panel2.add(label1, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        searchButton = new JButton();
        searchButton.setText("诊断");
        panel2.add(searchButton, new GridConstraints(1, 5, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("服务信息");
        panel2.add(label2, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label3 = new JLabel();
        label3.setText("注册中心");
        panel2.add(label3, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        panel2.add(spacer1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        registryTextField = new JTextField();
        panel2.add(registryTextField, new GridConstraints(0, 3, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        clearButton = new JButton();
        clearButton.setText("清除日志");
        panel2.add(clearButton, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        registryTypeCb = new JComboBox();
        panel2.add(registryTypeCb, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(50, -1), null));
        servcieTextField = new JTextField();
        panel2.add(servcieTextField, new GridConstraints(1, 2, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        howToAnalyze.setText("How to analyze log below");
        panel2.add(howToAnalyze, new GridConstraints(2, 2, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return EdasDiagnosis;
    }
}
