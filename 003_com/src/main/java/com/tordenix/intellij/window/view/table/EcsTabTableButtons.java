/*
 * Builds the row of action buttons shown for one ECS instance: upload, terminal, diagnosis, and a
 * "more" button that opens a popup menu. The constructor first creates the Swing widgets through
 * $$$setupUI$$$, then wires each button or menu item to a dialog or a remote session for the given
 * instance. The terminal, diagnosis and remote-file actions look up the stored Host whose address
 * matches the instance's public or private IP. When no host matches, or the first match has no
 * profile, they open PropertiesDialog for the instance instead. Callers embed the result through
 * getPanel.
 */
package com.tordenix.intellij.window.view.table;

import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.host.service.HostService;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.ssh.SshUtils;
import com.tordenix.intellij.arthas.ArthasUtils;
import com.tordenix.intellij.model.Machine;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.TerminalUtils;
import com.tordenix.intellij.window.view.dialog.PropertiesDialog;
import com.tordenix.intellij.window.view.dialog.RemoteFileBrowseDialog;
import com.tordenix.intellij.window.view.dialog.UploadFileDialog;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.JBPopupMenu;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.StyleContext;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EcsTabTableButtons {
	private static Logger logger = LogManager.getLogger(EcsTabTableButtons.class);

	private JPanel panel;
	private JButton uploadButton;
	private JButton terminalButton;
	private JButton arthasButton;
	private JButton moreButton;
	/**
	 * Read by getHostSettingsFromEcs when it opens PropertiesDialog; the lambdas in the
	 * constructor capture the constructor parameter instead of this field.
	 */
	private Project project;

	public EcsTabTableButtons(EcsInstance instance, Project project) {
		// Must run first, because every button field stays null until $$$setupUI$$$ creates it,
		// and the code below dereferences them.
		$$$setupUI$$$();

		// Any net type other than "vpc" disables all four buttons; equals is called on
		// getNetType(), so a null net type throws here.
		if (!instance.getNetType().equals("vpc")) {
			uploadButton.setEnabled(false);
			terminalButton.setEnabled(false);
			arthasButton.setEnabled(false);
			moreButton.setEnabled(false);
			this.project = project;
		}

		// One popup per row; moreButton shows it, and the items are added below.
		JBPopupMenu popupMenu = new JBPopupMenu();

		// The offsets (2, 25) put the popup's top-left corner 25 pixels below the button's top,
		// which matches the button's preferred height of 25.
		moreButton.addActionListener(e -> popupMenu.show(moreButton, 2, 25));

		//Dropdown 1
		JMenuItem propertiesItem = popupMenu.add("属性");
		// Opens PropertiesDialog for the instance wrapped as a Machine; the item is added for
		// every net type.
		propertiesItem.addActionListener(e -> {
			PropertiesDialog propertiesDialog = new PropertiesDialog(new Machine(instance), project);
			propertiesDialog.show();
		});

		//Dropdown 2
		if (!instance.getNetType().equals("vpc")) {
			// This entry is added only when the net type is not "vpc", the same condition that
			// disabled the buttons above.
			JMenuItem browserItem = popupMenu.add("远程文件");
			// The SSH connect runs as a background task; the dialog is then built back on the UI
			// thread through invokeLater.
			browserItem.addActionListener(e ->
					ExecutionUtils.runInBackground(null, "connecting", false,
							true, "", () -> {
						HostSettings hostSettings = getHostSettingsFromEcs(instance);
						// Null means no usable stored host; getHostSettingsFromEcs has already
						// scheduled PropertiesDialog, so the task just stops.
						if (hostSettings == null) {
							return;
						}
						try {
							// Connection failures throw here and are turned into an error message
							// by the outer catch.
							FileObject root = SshUtils.connectAndGetRootFileObject(hostSettings);
							// Using ModalityState.stateForComponent(panel) lets the runnable
							// execute while a modal state that belongs to this panel is active.
							ApplicationManager.getApplication().invokeLater(() -> {
								RemoteFileBrowseDialog remoteFileBrowseDialog;
								try {
									// The dialog constructor can throw FileSystemException; the
									// error is translated and shown, and the dialog is not opened.
									remoteFileBrowseDialog = new RemoteFileBrowseDialog(project, root);
								} catch (FileSystemException fileSystemException) {
									ExceptionUtils.showErrorMessage(ExceptionUtils.translate(fileSystemException));
									return;
								}
								remoteFileBrowseDialog.show();
							}, ModalityState.stateForComponent(panel));
						} catch (Exception exception) {
							ExceptionUtils.showErrorMessage(ExceptionUtils.translate(exception));
						}
					}));
		}


		uploadButton.addActionListener(e -> {
			UploadFileDialog uploadFileDialog = new UploadFileDialog(new Machine(instance), project);
			uploadFileDialog.show();
		});

		// Repeats the lookup in getHostSettingsFromEcs inline, because the Machine passed to
		// Arthas is built from the found Host rather than from the instance.
		arthasButton.addActionListener(e -> {
			HostService hostService = ServiceManager.getService(PersistService.class).getHostService();
			List<Host> hosts;
			try {
				// The filter arguments are the ECS machine type, then 1, 10 and 0, then the
				// instance's public or private IP; only the first result is used.
				hosts = hostService.list(MachineType.ECS.id, 1, 10, 0,
						SshUtils.getPublicOrPrivateIp(instance));
			} catch (Exception e1) {
				logger.debug(e1);
				// A lookup failure is rethrown unchecked, so it leaves the listener instead of
				// showing an error dialog.
				throw new RuntimeException(e1);
			}
			// The || short-circuits, so getProfile is read only when the list is non-empty and
			// get(0) cannot fail.
			if (hosts.isEmpty() ||
					hosts.get(0).getProfile() == null) {
				ExecutionUtils.invokeLater(() -> {
					PropertiesDialog propertiesDialog = new PropertiesDialog(new Machine(instance), project);
					propertiesDialog.show();
				});
				return;
			}
			try {
				Host host = hosts.get(0);
				ArthasUtils.openRemoteArthasTerminal(project,
						SshUtils.getHostSettingsFromHost(host),
						new Machine(host));
			} catch (Exception e1) {
				logger.debug(e1);
				ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e1));
			}
		});

		terminalButton.addActionListener(e -> {
			HostSettings hostSettings = getHostSettingsFromEcs(instance);
			if (hostSettings == null) {
				return;
			}
			TerminalUtils.openTerminal(project, hostSettings);
		});


	}

	/**
	 * Finds the stored Host for the instance by its public or private IP and converts the first
	 * match into SSH settings. It returns null when no host matches or the first match has no
	 * profile, after scheduling PropertiesDialog on the UI thread. Lookup exceptions are rethrown
	 * as RuntimeException.
	 */
	private HostSettings getHostSettingsFromEcs(EcsInstance instance) {
		HostService hostService = ServiceManager.getService(PersistService.class).getHostService();
		List<Host> hosts;
		try {
			hosts = hostService.list(MachineType.ECS.id, 1, 10, 0,
					SshUtils.getPublicOrPrivateIp(instance));
		} catch (Exception e1) {
			logger.debug(e1);
			throw new RuntimeException(e1);
		}
		if (hosts.isEmpty() ||
				hosts.get(0).getProfile() == null) {
			ExecutionUtils.invokeLater(() -> {
				PropertiesDialog propertiesDialog = new PropertiesDialog(new Machine(instance), project);
				propertiesDialog.show();
			});
			return null;
		}
		Host host = hosts.get(0);
		return SshUtils.getHostSettingsFromHost(host);
	}

	public JPanel getPanel() {
		return panel;
	}

	/**
	 * Lays the buttons out in one GridBagLayout row. Columns 0 to 2 have weightx 1.0 and column 3
	 * (more) has 0.9, so extra width is shared roughly 1 : 1 : 1 : 0.9. Each button has a
	 * preferred height of 25 and fills its cell horizontally.
	 */
	private void $$$setupUI$$$() {
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		uploadButton = new JButton();
		Font uploadButtonFont = this.$$$getFont$$$(null, -1, 12, uploadButton.getFont());
		if (uploadButtonFont != null) {
			uploadButton.setFont(uploadButtonFont);
		}
		uploadButton.setPreferredSize(new Dimension(-1, 25));
		uploadButton.setText("上传");
		GridBagConstraints gbc;
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(uploadButton, gbc);
		terminalButton = new JButton();
		Font terminalButtonFont = this.$$$getFont$$$(null, -1, 12, terminalButton.getFont());
		if (terminalButtonFont != null) {
			terminalButton.setFont(terminalButtonFont);
		}
		terminalButton.setPreferredSize(new Dimension(-1, 25));
		terminalButton.setText("终端");
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(terminalButton, gbc);
		arthasButton = new JButton();
		Font arthasButtonFont = this.$$$getFont$$$(null, -1, 12, arthasButton.getFont());
		if (arthasButtonFont != null) {
			arthasButton.setFont(arthasButtonFont);
		}
		arthasButton.setPreferredSize(new Dimension(-1, 25));
		arthasButton.setText("诊断");
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(arthasButton, gbc);
		moreButton = new JButton();
		Font moreButtonFont = this.$$$getFont$$$(null, -1, 12, moreButton.getFont());
		if (moreButtonFont != null) {
			moreButton.setFont(moreButtonFont);
		}
		moreButton.setHorizontalTextPosition(2);
		moreButton.setIconTextGap(12);
		moreButton.setPreferredSize(new Dimension(-1, 25));
		moreButton.setText("更多  \u25bc");
		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 0;
		gbc.weightx = 0.9;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(moreButton, gbc);
	}

	public JComponent $$$getRootComponent$$$() {
		return panel;
	}

	/**
	 * Derives a font from currentFont. A null fontName keeps the current name, and a given name is
	 * used only if it can display 'a' and '1'. A negative style or size keeps the current value.
	 * For example, (null, -1, 12, Dialog bold 13) gives Dialog bold 12. It returns null for a null
	 * currentFont, which every caller checks before setFont.
	 */
	private Font $$$getFont$$$(String fontName, int style, int size, Font currentFont) {
		if (currentFont == null) {
			return null;
		}
		String resultName;
		if (fontName == null) {
			resultName = currentFont.getName();
		} else {
			Font testFont = new Font(fontName, Font.PLAIN, 10);
			if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
				resultName = fontName;
			} else {
				resultName = currentFont.getName();
			}
		}
		Font font = new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
		// On macOS a plain Font is built from the family; elsewhere StyleContext.getFont supplies
		// the font.
		boolean isMac = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("mac");
		Font fontWithFallback = isMac ? new Font(font.getFamily(), font.getStyle(), font.getSize()) : new StyleContext().getFont(font.getFamily(), font.getStyle(), font.getSize());
		// Wrapping the font in FontUIResource marks it as a UI default, so a look-and-feel update
		// may replace it.
		return fontWithFallback instanceof FontUIResource ? fontWithFallback : new FontUIResource(fontWithFallback);
	}
}
