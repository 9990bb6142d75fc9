/*
 * Builds the Outputs, Delete and More buttons for one ROS stack row; More opens a popup with
 * Properties, Resources and Parameters entries. Each action opens a dialog given the project and
 * the stack's id and region. A null stack disables all three buttons, and the asserts in the
 * listeners rely on disabled buttons not firing. After the delete dialog is shown, its answer is
 * stored in deleted, which callers read through isNeedDelete.
 */
package com.tordenix.intellij.window.view.table;

import com.tordenix.commons.ros.RosStack;
import com.tordenix.intellij.window.view.dialog.RosDeleteStackDialog;
import com.tordenix.intellij.window.view.dialog.RosOutputsDialog;
import com.tordenix.intellij.window.view.dialog.RosParametersDialog;
import com.tordenix.intellij.window.view.dialog.RosPropertiesDialog;
import com.tordenix.intellij.window.view.dialog.RosResourcesDialog;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.JBPopupMenu;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RosTabTableButtons {
	private static Logger logger = LogManager.getLogger(RosTabTableButtons.class);

	private JPanel panel;
	private JButton deleteButton;
	private JButton outputsButton;
	private JButton moreButton;

	/**
	 * Set by the delete listener from the dialog's answer; false until the delete dialog has been
	 * shown at least once.
	 */
	private boolean deleted;

	public RosTabTableButtons(RosStack stack, Project project) {
		$$$setupUI$$$();

		// For a null stack every button is disabled, and the popup entries cannot be reached
		// because only moreButton shows the popup.
		if (stack == null) {
			outputsButton.setEnabled(false);
			deleteButton.setEnabled(false);
			moreButton.setEnabled(false);
		}

		JBPopupMenu popupMenu = new JBPopupMenu();
		// The offsets (2, 25) place the popup below the button.
		moreButton.addActionListener(e -> popupMenu.show(moreButton, 2, 25));

		//Dropdown
		JMenuItem propertiesItem = popupMenu.add("Properties");
		propertiesItem.addActionListener(e -> {
			// The assert is checked only when assertions are enabled; otherwise a null stack would
			// throw at getStackId.
			assert stack != null;
			RosPropertiesDialog rosPropertiesDialog = new RosPropertiesDialog(project, stack.getStackId(),
					stack.getRegionId());
			rosPropertiesDialog.show();
		});

		JMenuItem resourcesItem = popupMenu.add("Resources");
		resourcesItem.addActionListener(e -> {
			assert stack != null;
			RosResourcesDialog rosResourcesDialog = new RosResourcesDialog(project, stack.getStackId(),
					stack.getRegionId());
			rosResourcesDialog.show();
		});

		JMenuItem parametersItem = popupMenu.add("Parameters");
		parametersItem.addActionListener(e -> {
			assert stack != null;
			RosParametersDialog rosParametersDialog = new RosParametersDialog(project, stack.getStackId(),
					stack.getRegionId());
			rosParametersDialog.show();
		});

		outputsButton.addActionListener(e -> {
			assert stack != null;
			RosOutputsDialog rosOutputsDialog = new RosOutputsDialog(project, stack.getStackId(),
					stack.getRegionId());
			rosOutputsDialog.show();
		});

		deleteButton.addActionListener(e -> {
			assert stack != null;
			RosDeleteStackDialog rosDeleteStackDialog = new RosDeleteStackDialog(project, stack.getStackId(),
					stack.getStackName(), stack.getRegionId());
			rosDeleteStackDialog.show();
			// This is read as soon as show returns, so deleted reflects the user's choice only if
			// show waits for the dialog to close; each click overwrites the earlier value.
			deleted = rosDeleteStackDialog.isNeedDelete();
		});
	}

	/**
	 * Returns the answer from the most recent delete dialog only.
	 */
	public boolean isNeedDelete() {
		return deleted;
	}

	public JPanel getPanel() {
		return panel;
	}

	/**
	 * Uses IntelliJ's GridLayoutManager with 1 row, 3 columns and no insets. Outputs goes in
	 * column 0, Delete in column 1 and More in column 2, even though Delete is created first. Each
	 * button can shrink or grow horizontally and has a fixed vertical size.
	 */
	private void $$$setupUI$$$() {
		panel = new JPanel();
		panel.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
		deleteButton = new JButton();
		deleteButton.setText("Delete");
		panel.add(deleteButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		outputsButton = new JButton();
		outputsButton.setText("Outputs");
		panel.add(outputsButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		moreButton = new JButton();
		moreButton.setText("More  \u25bc");
		panel.add(moreButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
	}

	public JComponent $$$getRootComponent$$$() {
		return panel;
	}

}
