/*
 * Modal IntelliJ dialog that gathers what a microservice test needs: registry address, service
 * type, version, group and an editable consumer code snippet built for the target class. The
 * constructor builds the Swing grid, fills defaults from per-project connection settings kept in
 * the application-level EdasStore, and then attaches listeners. Picking a service type runs
 * codeReactor, which writes a service URL into infoLabel and, for DUBBO and HSF, a code template
 * into commandT whose header is locked against editing. Typing in the version or group fields
 * rewrites the query part of that URL. Pressing OK copies version and group into fields, and
 * callers read all results afterwards through the public getters, with getCommand cutting the
 * user-written tail out of the editor text.
 */
package com.tordenix.intellij.runner.edas.serviceExam;

import com.tordenix.intellij.config.EdasStore;
import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Comparing;
import com.intellij.psi.PsiClass;
import com.intellij.psi.codeStyle.JavaCodeStyleSettings;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.SmartList;
import com.jgoodies.common.base.Strings;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.JXHyperlink;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EdasServiceExamEditor extends DialogWrapper {
    private  JComboBox serviceTypeCB;
    private JScrollPane commandC;
    private JTextField registry;
    private JTextField versionT;
    private JTextArea commandT;
    private JPanel rootPanel;
    private JLabel infoLabel;
    private JTextField groupT;
    private JComboBox rcb;
    private JButton HowToTest;
    private final Project myProject;
    private  final PsiClass myTargetClass;
    /**
     * Set by getModels before anything reads it, and never null afterwards.
     */
    private EdasPreferenceModel.EdasServiceConnectModel connectModel;
    /**
     * Null until the user picks a type in serviceTypeCB.
     */
    private com.tordenix.commons.edas.diagnosis.ServiceType mySelectedServiceType;
    private String version;
    private String group;
    /**
     * Last template written to the editor; getCommand uses its length to find where the user's
     * part starts.
     */
    private String codeText;


    public EdasServiceExamEditor(Project project, @NotNull String title, PsiClass targetClass) {
        super(project, true);
        myProject = project;
        myTargetClass = targetClass;
        // Order matters here. The Swing fields stay null until $$$setupUI$$$ runs. defaultAll
        // fills the combo boxes before any listener exists, so no selection event fires. init()
        // comes last because DialogWrapper builds its content from createCenterPanel.
        $$$setupUI$$$();
        defaultAll();
        addListeners();
        this.setTitle(title);
        this.setOKButtonText("开始测试");
        this.init();
    }


    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return rootPanel;
    }

    //初始化组件数据
    private void defaultAll() {
        // Must run first, since the registry defaults below read connectModel.
        getModels();
        DefaultComboBoxModel<com.tordenix.commons.edas.diagnosis.ServiceType> model = (DefaultComboBoxModel<com.tordenix.commons.edas.diagnosis.ServiceType>) serviceTypeCB.getModel();
        List<com.tordenix.commons.edas.diagnosis.ServiceType> descriptors = new SmartList(com.tordenix.commons.edas.diagnosis.ServiceType.HSF, com.tordenix.commons.edas.diagnosis.ServiceType.DUBBO, com.tordenix.commons.edas.diagnosis.ServiceType.SPRING_CLOUD);
        // Orders the three types by their value string; Comparing.compare tolerates null values.
        descriptors.sort((d1, d2) -> Comparing.compare(d1.getValue(), d2.getValue()));
        Iterator iterator = descriptors.iterator();

        while (iterator.hasNext()) {
            com.tordenix.commons.edas.diagnosis.ServiceType descriptor = (com.tordenix.commons.edas.diagnosis.ServiceType) iterator.next();
            model.addElement(descriptor);
        }

        // DefaultComboBoxModel selects the first element added to an empty model, so the selection
        // is cleared here. With nothing selected, the user's first pick raises a SELECTED event,
        // and mySelectedServiceType starts as null.
        serviceTypeCB.setSelectedItem(null);
        this.mySelectedServiceType = (com.tordenix.commons.edas.diagnosis.ServiceType) serviceTypeCB.getSelectedItem();
        //进行注册中心的默认显示
        int registryTypeInConnectModel = connectModel.getRegistryType();
        // Registry type 1 shows a local address, type 2 shows the saved custom address with port
        // 8848 appended, and any other value shows sample text for the user to replace.
        if (registryTypeInConnectModel == 1) {
            this.registry.setText("127.0.0.1" + ":" + "8848");
        } else if (registryTypeInConnectModel == 2) {
            this.registry.setText(connectModel.getCustomRegistryAddress() + ":" + "8848");
        } else {
            this.registry.setText("e.g 127.0.0.1:8848");
        }
        // Single fixed protocol entry, matching the scheme that getRegistry prepends.
        rcb.addItem("nacos");
    }

    //根据服务类型生成服务信息和测试代码
    private void codeReactor(com.tordenix.commons.edas.diagnosis.ServiceType serviceType) {
        // A null type leaves the label and editor untouched. The switch reads
        // mySelectedServiceType, so that field must already hold the type; the item listener
        // stores it just before calling.
        if (serviceType == null) {
            return;
        } else {
            switch (mySelectedServiceType) {
                case SPRING_CLOUD:
                    // SPRING_CLOUD only sets a URL without version or group, and leaves the editor
                    // and codeText as they were.
                    String cloudInformation = com.tordenix.commons.edas.diagnosis.ServiceType.SPRING_CLOUD.getValue() + "://" + myTargetClass.getQualifiedName();
                    infoLabel.setText(cloudInformation);
                    break;
                case DUBBO:
                    // resetServiceInformation replaces the {version} and {group} placeholders as
                    // the user types.
                    String dubboInformation = com.tordenix.commons.edas.diagnosis.ServiceType.DUBBO.getValue() + "://" + myTargetClass.getQualifiedName() + "?VERSION={version}&GROUP={group}";
                    infoLabel.setText(dubboInformation);
                    String dubboText = "import org.springframework.context.support.ClassPathXmlApplicationContext;\n" +
                            "import ${INTERFACENAME};\n" +
                            "\n" +
                            "public class ${NAME} {\n" +
                            "    public static void main(String[] args){\n" +
                            "        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(\"consumer.xml\");\n" +
                            "        context.start();\n" +
                            "        ${SERVICECLASS} ${SERVICENAME} = context.getBean(\"${SERVICENAME}\", ${SERVICECLASS}.class);\n" +
                            "\n" +
                            "        //------上述为测试代码的部分示意代码片段，请在下面填写自定义部分----\n" +
                            "\n" +
                            "    }\n" +
                            "}";
                    // The import and bean type come from the target class and the class name from
                    // getClassName. The bean id is the simple name lower-cased, e.g. FooService
                    // gives fooservice.
                    dubboText = dubboText.replace("${INTERFACENAME}",myTargetClass.getQualifiedName()).replace("${NAME}",getClassName()).replace("${SERVICECLASS}",myTargetClass.getName()).replace("${SERVICENAME}",myTargetClass.getName().toLowerCase());
                    codeText = dubboText;
                    commandHandler(commandT,dubboText);
                    break;
                case HSF:
                    String info = com.tordenix.commons.edas.diagnosis.ServiceType.HSF.getValue() + "://" + myTargetClass.getQualifiedName() + "?VERSION={version}&GROUP={group}";
                    infoLabel.setText(info);
                    String text = "import com.taobao.hsf.lightapi.ServiceFactory;\n" +
                            "import com.taobao.pandora.boot.PandoraBootstrap;\n" +
                            "import ${INTERFACENAME};\n" +
                            "\n" +
                            "public class ${NAME} {\n" +
                            "    public static void main(String[] args){\n" +
                            "        PandoraBootstrap.run(args);\n" +
                            "        ServiceFactory factory = ServiceFactory.getInstance();\n" +
                            "        factory .consumer(\"${SERVICENAME}\")//参数是一个标识，初始化后，下次只需调用consumer(\"helloConsumer\")即可直接拿出对应服务\n" +
                            "                .service(\"${INTERFACENAME}\")//服务名 &　接口全类名\n" +
                            "                .version(\"${VERSION}\")//版本号，开始后自动替换\n" +
                            "                .group(\"${GROUP}\")//组别，开始后自动替换\n" +
                            "                .subscribe();//消费服务并获得服务的接口，至少要调用service()和version()才可以消费服务\n" +
                            "        ${SERVICECLASS} ${SERVICENAME} = (${SERVICECLASS})factory.consumer(\"${SERVICENAME}\")\n" +
                            "                .maxWaitTimeForCsAddress(5000)//不配置默认等待地址推送3s\n" +
                            "                .subscribe();//用ID取出对应服务，subscribe()方法返回对应的接口\n" +
                            "\n" +
                            "        //------上述为测试代码的部分示意代码片段，请在下面填写自定义部分----\n" +
                            "\n" +
                            "    }\n" +
                            "}";
                    // Same substitutions as the DUBBO branch. ${VERSION} and ${GROUP} are not
                    // replaced here and stay in the text.
                    text = text.replace("${INTERFACENAME}", myTargetClass.getQualifiedName()).replace("${NAME}", getClassName()).replace("${SERVICECLASS}", myTargetClass.getName()).replace("${SERVICENAME}", myTargetClass.getName().toLowerCase());
                    codeText = text;
                    commandHandler(commandT,text);
                    break;
            }
        }
    }
     //拼装命令
     private void commandHandler(JTextArea textArea,String code) {
         // Both templates end with a newline, a blank line, four spaces and main's closing brace,
         // a newline and the class brace, which is 8 characters. So index lands on the blank line
         // inside main, just after the marker comment.
         int index = code.length() - 8;
         textArea.setText(code);
         textArea.getCaret().setVisible(true);
         textArea.getCaret().setBlinkRate(200);
         // Runs on every caret move, including clicks and arrow keys. Before index the header is
         // made read-only and OK is disabled; at or past index both are enabled again. Each call
         // of commandHandler registers another caret and focus listener on the same area, each
         // with its own index.
         textArea.getCaret().addChangeListener(new ChangeListener() {
             @Override
             public void stateChanged(ChangeEvent e) {
                 if (textArea.getCaret().getDot() < index) {
                     textArea.setEditable(false);
                     setOKActionEnabled(false);
                 } else {
                     textArea.setEditable(true);
                     setOKActionEnabled(true);
                 }
             }
         });
         textArea.addFocusListener(new FocusListener() {
             @Override
             public void focusGained(FocusEvent e) {

             }

             @Override
             public void focusLost(FocusEvent e) {
                 // Leaving the editor re-enables OK even if the caret was left inside the locked
                 // header.
                 setOKActionEnabled(true);
             }
         });
     }

    private void addListeners() {
         //服务类型选择监听
        this.serviceTypeCB.addItemListener(e -> {
            // Item listeners get both DESELECTED and SELECTED events; only the newly selected item
            // is handled.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                // ModalityState.any() lets the runnable run while this modal dialog is showing. It
                // rereads the combo selection at run time rather than using the event item.
                ApplicationManager.getApplication().invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        com.tordenix.commons.edas.diagnosis.ServiceType SelectedServiceType = (com.tordenix.commons.edas.diagnosis.ServiceType) serviceTypeCB.getSelectedItem();
                        mySelectedServiceType = SelectedServiceType;
                        codeReactor(mySelectedServiceType);
                    }
                }, ModalityState.any());
            }

        });
        //服务版本插入值监听
        this.versionT.getCaret().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                resetServiceInformation(versionT.getText(),groupT.getText());
            }
        });
        //服务组别插入值监听
        this.groupT.getCaret().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                resetServiceInformation(versionT.getText(),groupT.getText());
            }
        });
    }

    //重置版本信息显示
    private void resetServiceInformation(String version, String group) {
        String tmp = infoLabel.getText();
        String[] parts = tmp.split("\\?VERSION=");
        if (Strings.isBlank(version)) {
            version = "{version}";
        }
        if (Strings.isBlank(group)) {
            group = "{group}";
        }
        infoLabel.setText(parts[0]+"?VERSION="+version+"&GROUP="+group);
    }


    //获取测试类的名字
    public String getClassName() {
        // Uses the Java code style test-name prefix and suffix for the target's file. E.g. an
        // empty prefix and suffix Test turn FooService into FooServiceTest.
        JavaCodeStyleSettings customSettings = JavaCodeStyleSettings.getInstance(myTargetClass.getContainingFile());
        @NonNls String prefix = customSettings.TEST_NAME_PREFIX;
        @NonNls String suffix = customSettings.TEST_NAME_SUFFIX;
        return prefix + myTargetClass.getName() + suffix;
    }

    //获取目标类
    public PsiClass getTargetClass() {
        return this.myTargetClass;
    }

    //获取服务版本
    public String getVersion() {
        // Null until OK is pressed, when doOKAction copies the field text in.
        return this.version;
    }

    //获取服务组
    public String getGroup() {
        return this.group;
    }

    //获取注册中心规范化地址
    public String getRegistry() {
        return "nacos://" + registry.getText();
    }

    //获取服务类型
    public com.tordenix.commons.edas.diagnosis.ServiceType getServiceType() {
        // After OK this holds the last type picked, or null if none was chosen.
        return this.mySelectedServiceType;
    }
    //获取编辑校正后的测试命令
    public String getCommand() {
        String command = commandT.getText();
        // Starts at the same offset commandHandler locks up to, codeText length minus 8. It then
        // drops the last three characters, which in the template are main's brace, a newline and
        // the class brace. With nothing typed, the result is a newline plus four spaces. The start
        // offset only lines up while the header matches codeText.
        return command.substring(codeText.length()-8, command.length()-3);
    }

    private void createUIComponents() {
        HowToTest = new JXHyperlink();
        HowToTest.setText("How to do microservice test");
        ((JXHyperlink) HowToTest).setClickedColor(((JXHyperlink) HowToTest).getUnclickedColor());
        HowToTest.setFocusPainted(false);
        HowToTest.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    // Opens the help page in the system browser. Any failure, such as missing
                    // desktop support, shows a warning dialog instead of propagating.
                    Desktop.getDesktop().browse(URI.create("https://help.aliyun.com/document_detail/162672.html"));
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(null, "Java is not able to launch links on your computer.", "Cannot Launch Link", JOptionPane.WARNING_MESSAGE);
                }
            }
        });
    }

    private void getModels() {
        // Connection settings are held application-wide in a map keyed by project name.
        EdasStore service = ServiceManager.getService(EdasStore.class);
        EdasPreferenceModel preferenceModel = service.getModel();
        if (myProject != null) {
            String projectName = myProject.getName();
            if (preferenceModel != null && preferenceModel.getServiceConnectMap() != null) {
                this.connectModel = preferenceModel.getServiceConnectMap().get(projectName);
            }
        }
        // Fallback when there is no project, no stored model or no entry for this project, so
        // defaultAll can read connectModel without a null check.
        if (this.connectModel == null) {
            this.connectModel = new EdasPreferenceModel.EdasServiceConnectModel();
            this.connectModel.setServerPort("0");
        }

    }

    private boolean serviceAnalysis() {
        // Snapshots the field text at OK time, so the getters still return values after the dialog
        // closes.
        this.version = this.versionT.getText();
        this.group = this.groupT.getText();
        return true;
    }

    @Override
    protected void doOKAction() {
        // Must come before super.doOKAction, which closes the dialog.
        this.serviceAnalysis();
        super.doOKAction();
    }

    //获取用户填写的注册中心地址
    public String getRegistryIp() {
        String registryInformation = this.registry.getText();
        if (!Strings.isBlank(registryInformation)) {
            String[] registrys = registryInformation.split(":");
            if (registrys.length == 2) {
                return registrys[0].replace("/", "");
            } else {
                Messages.showMessageDialog(this.myProject, "错误的注册信息格式", "Error Dialog", (Icon) null);
            }
        }
        return "";
    }

    private void $$$setupUI$$$() {
        // HowToTest is created here and must exist before it is added to the grid below.
        this.createUIComponents();
        JPanel panel = new JPanel();
        this.rootPanel = panel;
        // Five-by-five grid. Row 0 holds the protocol box, address and service type; row 1 version
        // and group; row 2 the service URL label; row 3 the editor caption and help link; row 4
        // the code editor spanning all five columns.
        panel.setLayout(new GridLayoutManager(5, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.setPreferredSize(new Dimension(800, 600));
        JLabel label = new JLabel();
        label.setText("服务版本：");
        panel.add(label, new GridConstraints(1, 0, 1, 1, 0, 0, 0, 0, (Dimension) null, (Dimension) null, (Dimension) null));
        JScrollPane pane = new JScrollPane();
        this.commandC = pane;
        panel.add(pane, new GridConstraints(4, 0, 1, 5, 0, 3, 7, 7, (Dimension) null, (Dimension) null, (Dimension) null));
        JTextArea area = new JTextArea();
        // This area is the editor that commandHandler fills and locks.
        this.commandT = area;
        area.setDragEnabled(true);
        area.setLineWrap(true);
        area.setOpaque(true);
        area.setText("");
        area.setVisible(true);
        pane.setViewportView(area);
        JLabel label1 = new JLabel();
        label1.setText("注册中心：");
        panel.add(label1, new GridConstraints(0, 0, 1, 1, 0, 0, 0, 0, (Dimension) null, (Dimension) null, (Dimension) null));
        JLabel label2 = new JLabel();
        label2.setText("测试命令编辑框：");
        panel.add(label2, new GridConstraints(3, 0, 1, 1, 8, 0, 0, 0, (Dimension) null, (Dimension) null, (Dimension) null));
        JTextField field = new JTextField();
        this.registry = field;
        panel.add(field, new GridConstraints(0, 2, 1, 1, 8, 1, 6, 0, (Dimension) null, new Dimension(150, -1), (Dimension) null));
        JLabel label3 = new JLabel();
        label3.setText("服务类型：");
        panel.add(label3, new GridConstraints(0, 3, 1, 1, 0, 0, 0, 0, (Dimension) null, (Dimension) null, (Dimension) null));
        JComboBox box = new JComboBox<>();
        this.serviceTypeCB = box;
        panel.add(box, new GridConstraints(0, 4, 1, 1, 8, 1, 2, 0, (Dimension) null, new Dimension(200, -1), (Dimension) null));
        JLabel label4 = new JLabel();
        this.infoLabel = label4;
        label4.setText("");
        panel.add(label4, new GridConstraints(2, 1, 1, 4, 8, 0, 0, 0, (Dimension) null, (Dimension) null, (Dimension) null));
        JTextField field1 = new JTextField();
        this.versionT = field1;
        panel.add(field1, new GridConstraints(1, 1, 1, 2, 8, 1, 6, 0, (Dimension) null, new Dimension(150, -1), (Dimension) null));
        JLabel label5 = new JLabel();
        label5.setText("服务分组：");
        panel.add(label5, new GridConstraints(1, 3, 1, 1, 0, 0, 0, 0, (Dimension) null, (Dimension) null, (Dimension) null));
        JTextField field2 = new JTextField();
        this.groupT = field2;
        panel.add(field2, new GridConstraints(1, 4, 1, 1, 8, 1, 6, 0, (Dimension) null, new Dimension(150, -1), (Dimension) null));
        JComboBox box1 = new JComboBox<>();
        this.rcb = box1;
        panel.add(box1, new GridConstraints(0, 1, 1, 1, 8, 1, 2, 0, (Dimension) null, (Dimension) null, (Dimension) null));
        AbstractButton button = this.HowToTest;
        // Sets the same text already given in createUIComponents.
        button.setText("How to do microservice test");
        panel.add(button, new GridConstraints(3, 4, 1, 1, 0, 1, 3, 0, (Dimension) null, (Dimension) null, (Dimension) null));
    }

    public JComponent $$$getRootComponent$$$() {
        return this.rootPanel;
    }
}
