/*
 * Shows a modal dialog that sets up a test program for one service class. The user gives a
 * registry address, a service type, a version and a group, then adds their own code to a generated
 * template. Choosing Dubbo or HSF fills the command area from a template and locks editing before
 * the template's last eight characters; choosing Spring Cloud only updates the info label. Typing
 * in the version or group field rewrites the label's query part. After OK, callers read the values
 * through the getters, but version and group are copied in only by the OK action.
 */
package com.tordenix.intellij.runner.edas.serviceExam;

import com.tordenix.commons.edas.diagnosis.ServiceType;
import com.tordenix.intellij.config.EdasStore;
import com.tordenix.intellij.model.config.EdasPreferenceModel;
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
import java.util.List;

import javax.swing.DefaultComboBoxModel;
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
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *
 * EdasServiceExamEditor -- 服务测试的弹框窗口
 */
public class EdasServiceExamEditor extends DialogWrapper {

	/**
	 * Starts with no selection, so the first pick fires a SELECTED event and fills the label and
	 * the command area.
	 */
	private JComboBox serviceTypeCB;
	private JScrollPane commandC;
	private JTextField registry;
	private JTextField versionT;
	/**
	 * Holds the filled template, and the user may type only at or after its last eight characters.
	 */
	private JTextArea commandT;
	private JPanel rootPanel;
	private JLabel infoLabel;
	private JTextField groupT;
	/**
	 * Protocol choice; its only item is "nacos", which getRegistry also hard-codes as the prefix.
	 */
	private JComboBox rcb;
	private JButton HowToTest;

	private final Project myProject;
	private final PsiClass myTargetClass;
	/**
	 * Per-project connection settings from getModels, and never null once defaultAll has run.
	 */
	private EdasPreferenceModel.EdasServiceConnectModel connectModel;
	private ServiceType mySelectedServiceType;


	/**
	 * 分析出来的版本和分组
	 */
	private String version;
	private String group;
	/**
	 * The template text last put into commandT, which getCommand needs to find where the user's
	 * part starts. It stays null until Dubbo or HSF is chosen.
	 */
	private String codeText;



	/**
	 * The order matters: the UI build creates the components that defaultAll and addListeners use,
	 * and init() comes last so DialogWrapper can call createCenterPanel on a panel that already
	 * exists.
	 */
	public EdasServiceExamEditor (Project project, @NotNull String title, PsiClass targetClass) {
		super(project, true);
		myProject = project;
		myTargetClass = targetClass;

		$$$setupUI$$$();

		defaultAll();
		addListeners();

		setTitle(title);
		setOKButtonText("开始测试");

		init();
	}

	@Nullable
	@Override
	protected JComponent createCenterPanel() {
		return rootPanel;
	}

	/**
	 * combobox待选项目赋值
	 */
	private void defaultAll() {

		getModels();

		// The combo gets sorted by each type's value, not by declaration order.
		DefaultComboBoxModel<ServiceType> model = (DefaultComboBoxModel<ServiceType>)serviceTypeCB.getModel();
		List<ServiceType> descriptors = new SmartList<>(ServiceType.HSF, ServiceType.DUBBO, ServiceType.SPRING_CLOUD);
		descriptors.sort((d1, d2) -> Comparing.compare(d1.getValue(), d2.getValue()));
		for (ServiceType descriptor : descriptors) {
			model.addElement(descriptor);
		}

		// With no selection, mySelectedServiceType starts as null, and the label and command area
		// stay empty until the user picks a type.
		serviceTypeCB.setSelectedItem(null);
		mySelectedServiceType = (ServiceType)serviceTypeCB.getSelectedItem();


		/**
		 * 服务地址区域: 赋初值有三种情况
		 */
		int registryTypeInConnectModel = 0;
		registryTypeInConnectModel = connectModel.getRegistryType();


		// Type 1 fills in the local address and type 2 appends port 8848 to the saved host. Any
		// other value puts in a hint that the user must overwrite.
		if (registryTypeInConnectModel == 1) {
			registry.setText("127.0.0.1:8848");
		}else if (registryTypeInConnectModel == 2) {
			// 用户自定义地址
			registry.setText(connectModel.getCustomRegistryAddress() + ":8848");
		}else {
			//直接自定义
			registry.setText("e.g 127.0.0.1:8848");
		}


		/**
		 * 协议区域: 默认为nacos
		 */
		rcb.addItem("nacos");
	}


	/**
	 * 选择不同的选项卡，弹出的文本内容不同
	 */
	private void codeReactor(ServiceType serviceType) {

		// The switch reads the field, not the parameter. Its only caller sets both to the same
		// value first.
		if (serviceType == null) return;

		switch (mySelectedServiceType) {
			// 选择SpringCloud
			case SPRING_CLOUD:
				infoLabel.setText(ServiceType.SPRING_CLOUD.getValue() + "://" + myTargetClass.getQualifiedName());
				break;
				// 选择Dubbo
			case DUBBO:
				// The {version} and {group} placeholders are later replaced by
				// resetServiceInformation as the user types.
				infoLabel.setText(ServiceType.DUBBO.getValue() + "://" + myTargetClass.getQualifiedName() + "?VERSION={version}&GROUP={group}");
				// Only these four placeholders are filled. ${VERSION} and ${GROUP} stay in the
				// text shown to the user.
				String text = EdasTemplate.EDAS_DUBBO
						.replace("${INTERFACENAME}", myTargetClass.getQualifiedName())
						.replace("${NAME}", getClassName())
						.replace("${SERVICECLASS}", myTargetClass.getName())
						.replace("${SERVICENAME}", myTargetClass.getName().toLowerCase());
				codeText = text;

				//指令不变区域的交互类
				commandHandler(commandT, text);
				break;
			// 选择HSF
			case HSF:
				infoLabel.setText(ServiceType.HSF.getValue() + "://" + myTargetClass.getQualifiedName() + "?VERSION={version}&GROUP={group}");

				String hsfText = EdasTemplate.EDAS_HSF
						.replace("${INTERFACENAME}", myTargetClass.getQualifiedName())
						.replace("${NAME}", getClassName())
						.replace("${SERVICECLASS}", myTargetClass.getName())
						.replace("${SERVICENAME}", myTargetClass.getName().toLowerCase());
				codeText = hsfText;
				commandHandler(commandT, hsfText);
				break;
			default:
				break;
		}
	}


	/**
	 * 测试指令不变区域, 后续的扩展操作注意长度
	 * @param commandT 命令域
	 * @param code  默认的命令
	 */
	private void commandHandler(JTextArea commandT, String code) {
		final JTextArea textArea = commandT;



		// Both templates end with the newline of an empty line, four spaces, "}", a newline and
		// "}", which is eight characters. So index points at that empty line, and the caret may
		// edit only from there on, inside main.
		final int index = code.length()-8;

		textArea.setText(code);
		textArea.getCaret().setVisible(true);
		textArea.getCaret().setBlinkRate(200);

		//对测试指令框的编辑锁定
		textArea.getCaret().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Putting the caret before index makes the area read-only and disables OK. Moving
				// it back to index or later re-enables both.
				if(textArea.getCaret().getDot() < index) {
					textArea.setEditable(false);
					setOKActionEnabled(false);
				}else {
					textArea.setEditable(true);
					setOKActionEnabled(true);
				}
			}
		});

		textArea.addFocusListener(new FocusListener() {

			// Leaving the area turns OK back on, even if the caret was last in the locked part.
			@Override
			public void focusLost(FocusEvent e) {
				// 重置按钮的可用
				setOKActionEnabled(true);
			}


			@Override
			public void focusGained(FocusEvent e) {


			}
		});

	}


	private void addListeners() {

		serviceTypeCB.addItemListener( e -> {

			if (e.getStateChange() == ItemEvent.SELECTED) {
				// ModalityState.any() lets the update run while this modal dialog is open. With
				// the default modality it would wait until the dialog closed.
				ApplicationManager.getApplication().invokeLater(new Runnable()
				{
					public void run()
					{
						ServiceType selectedServiceType = (ServiceType)serviceTypeCB.getSelectedItem();
						mySelectedServiceType = selectedServiceType;
						codeReactor(mySelectedServiceType);
					}
				}, ModalityState.any());
			}

		});


		/**
		 * 版本的自定义监听
		 */
		versionT.getCaret().addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				// Fires on every caret move in either field, so the label follows the text as it
				// is typed.
				resetServiceInformation(versionT.getText(), groupT.getText());
			}
		});
		/**
		 * 分组的自定义监听
		 */
		groupT.getCaret().addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				resetServiceInformation(versionT.getText(), groupT.getText());
			}
		});

	}



	/**
	 * 版本以及分组的替换
	 */
	private void resetServiceInformation(String version, String group) {
		String tmp = infoLabel.getText();
		// Everything before "?VERSION=" is kept. A Spring Cloud label has no query part, so it
		// gets one added here. An empty label gives [""], so only the query is set.
		String[] strings = tmp.split("\\?VERSION=");

		if (Strings.isBlank(version)) {
			version = "{version}";
		}

		if (Strings.isBlank(group)) {
			group = "{group}";
		}

		infoLabel.setText(strings[0] + "?VERSION=" + version + "&GROUP=" + group);

	}


	/**
	 * Builds the test class name from the project's Java code-style test prefix and suffix. For
	 * example, class Foo with an empty prefix and the suffix "Test" gives "FooTest".
	 */
	public String getClassName() {
		final JavaCodeStyleSettings customSettings =
				JavaCodeStyleSettings.getInstance(myTargetClass.getContainingFile());
		final String prefix = customSettings.TEST_NAME_PREFIX;
		final String suffix = customSettings.TEST_NAME_SUFFIX;
		return prefix + myTargetClass.getName() + suffix;

	}

	public PsiClass getTargetClass(){
		return myTargetClass;
	}

	/**
	 * Returns null until OK has been pressed, because only serviceAnalysis sets it.
	 */
	public String getVersion() {
		return version;
	}

	public String getGroup() {
		return group;
	}

	public String getRegistry() {
		return "nacos://" + registry.getText();
	}

	public ServiceType getServiceType() {
		return mySelectedServiceType;
	}

	/**
	 * 获取命令，拼装指令
	 */
	public String getCommand() {
		String command = commandT.getText();
		// The text from the template's start index up to three characters before the end, leaving
		// out the final "}\n}". This gives the user's lines inside main. It assumes edits happened
		// only after that index, and that Dubbo or HSF was chosen so codeText is set.
		String result = commandT.getText().substring(codeText.length() - 8, command.length() - 3);

		return result;
	}



	/**
	 * Builds the help hyperlink. Its clicked colour is set to the unclicked one so it looks the
	 * same after use. If the desktop browser can't be opened, a warning dialog is shown instead.
	 */
	private void createUIComponents() {
		/** custom create way */
		HowToTest = new JXHyperlink();
		HowToTest.setText("How to do microservice test");
		((JXHyperlink)HowToTest).setClickedColor(((JXHyperlink)HowToTest).getUnclickedColor());
		HowToTest.setFocusPainted(false);
		HowToTest.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				try {
					Desktop.getDesktop().browse(URI.create("https://help.aliyun.com/document_detail/162672.html"));
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(null, "Java is not able to launch links on your computer.", "Cannot Launch Link", JOptionPane.WARNING_MESSAGE);
				}
			}
		});

	}




	/**
	 * Looks up the settings saved under this project's name. If there is no project, no map or no
	 * entry, it uses a fresh model with server port "0".
	 */
	private void getModels() {

		EdasPreferenceModel preferenceModel = ServiceManager.getService(EdasStore.class).getModel();
		if(myProject != null) {
			String projectName = myProject.getName();
			if (preferenceModel != null && preferenceModel.getServiceConnectMap() != null) {
				connectModel = preferenceModel.getServiceConnectMap().get(projectName);
			}
		}

		if (connectModel == null) {
			connectModel = new EdasPreferenceModel.EdasServiceConnectModel();
			connectModel.setServerPort("0");
		}

	}


	/**
	 * Copies the field texts into version and group, as they are at the moment OK is pressed. It
	 * always returns true.
	 */
	private boolean serviceAnalysis() {

		//版本
		String versionStr = versionT.getText();
		//分组
		String groupStr = groupT.getText();
		version = versionStr;
		group = groupStr;

		return true;
	}

	@Override
	protected void doOKAction() {
		// Must run before super.doOKAction closes the dialog, so the getters return the entered
		// values.
		serviceAnalysis();
		super.doOKAction();
	}


	public String getRegistryIp() {
		String registryInformation = registry.getText();
		if (!Strings.isBlank(registryInformation)) {
			String[] registrys = registryInformation.split(":");
			if (registrys.length == 2) {
				return registrys[0].replace("/", "");
			}else {
				Messages.showMessageDialog(myProject, "错误的注册信息格式", "Error Dialog", null);
			}
		}
		return "";
	}

	/**
	 * Lays out a 5×5 grid. Row 0 holds the registry, protocol and service type, row 1 the version
	 * and group, row 2 the info label, and row 3 the command caption and help link. The command
	 * area spans all of row 4. createUIComponents must run first because HowToTest is added here.
	 */
	private void $$$setupUI$$$() {
		createUIComponents();
		rootPanel = new JPanel();
		rootPanel.setLayout(new GridLayoutManager(5, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
		rootPanel.setPreferredSize(new Dimension(800, 600));
		final JLabel label1 = new JLabel();
		label1.setText("服务版本：");
		rootPanel.add(label1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		commandC = new JScrollPane();
		rootPanel.add(commandC, new GridConstraints(4, 0, 1, 5, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
		commandT = new JTextArea();
		commandT.setDragEnabled(true);
		commandT.setLineWrap(true);
		commandT.setOpaque(true);
		commandT.setText("");
		commandT.setVisible(true);
		commandC.setViewportView(commandT);
		final JLabel label2 = new JLabel();
		label2.setText("注册中心：");
		rootPanel.add(label2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		final JLabel label3 = new JLabel();
		label3.setText("测试命令编辑框：");
		rootPanel.add(label3, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		registry = new JTextField();
		rootPanel.add(registry, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
		final JLabel label4 = new JLabel();
		label4.setText("服务类型：");
		rootPanel.add(label4, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		serviceTypeCB = new JComboBox();
		rootPanel.add(serviceTypeCB, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(200, -1), null, 0, false));
		infoLabel = new JLabel();
		infoLabel.setText("");
		rootPanel.add(infoLabel, new GridConstraints(2, 1, 1, 4, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		versionT = new JTextField();
		rootPanel.add(versionT, new GridConstraints(1, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
		final JLabel label5 = new JLabel();
		label5.setText("服务分组：");
		rootPanel.add(label5, new GridConstraints(1, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		groupT = new JTextField();
		rootPanel.add(groupT, new GridConstraints(1, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
		rcb = new JComboBox();
		rootPanel.add(rcb, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
		HowToTest.setText("How to do microservice test");
		rootPanel.add(HowToTest, new GridConstraints(3, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
	}

	/**
	 * @noinspection ALL
	 */
	public JComponent $$$getRootComponent$$$() {
		return rootPanel;
	}

}
