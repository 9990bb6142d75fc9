/*
 * Builds a tabbed run configuration editor whose tabs each edit part of the same ACS deploy model.
 * Before values are loaded, the region, account and Docker settings are checked in that order. The
 * first one that is missing closes the dialog and opens its settings page instead. Saving
 * validates every tab before any tab writes to the model.
 */
package com.tordenix.intellij.runner.acs;

import com.tordenix.commons.util.RegionModel;
import com.tordenix.intellij.config.AccountConfigurable;
import com.tordenix.intellij.config.DockerConfigurable;
import com.tordenix.intellij.config.RegionConfigurable;
import com.tordenix.intellij.config.RegionStore;
import com.tordenix.intellij.runner.AbstractAddMavenSettingsEditor;
import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.util.DockerUtils;
import com.tordenix.intellij.util.StringUtils;
import com.tordenix.intellij.util.UiUtils;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractAcrAcsEditor extends AbstractAddMavenSettingsEditor<AcsRunConfiguration> {
  private JTabbedPane tabPane;
  private final List<AcrAcsEditorTab> tabs;

  public AbstractAcrAcsEditor(List<AcrAcsEditorTab> tabs) {
    this.tabs = tabs;
    // The tab pane exists only after setupUI runs, so that call must come before tabs are added;
    // tabs appear in list order.
    setupUI();

    for (AcrAcsEditorTab tab : tabs) {
      tabPane.add(tab.getTitle(), tab.getPanel());
    }
  }

  @Override
  protected void resetEditorFrom(@NotNull AcsRunConfiguration configuration) {
    RegionStore regionStore = ServiceManager.getService(RegionStore.class);
    RegionModel regionModel = regionStore.getModel();
    String regionId = regionModel.getRegionId();
    // Each failed check returns at once, leaving the base class and the tabs unreset.
    if (StringUtils.isBlank(regionId)) {
      closeWindowAndOpenSetting(RegionConfigurable.class);
      return;
    }

    if (!AccountUtils.hasAccount()) {
      closeWindowAndOpenSetting(AccountConfigurable.class);
      return;
    }

    if (!DockerUtils.isValidDockerModel()) {
      closeWindowAndOpenSetting(DockerConfigurable.class);
      return;
    }

    super.resetEditorFrom(configuration);
    tabs.forEach(t -> t.resetFrom(configuration.getDeployModel()));
  }

  @Override
  protected void applyEditorTo(@NotNull AcsRunConfiguration acsRunConfiguration) throws ConfigurationException {
    // Validating all tabs first means a ConfigurationException from any tab stops the save before
    // any tab has written to the model.
    for (AcrAcsEditorTab tab : tabs) {
      tab.validate();
    }

    for (AcrAcsEditorTab tab : tabs) {
      tab.applyTo(acsRunConfiguration.getDeployModel());
    }
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    // Only the tab pane is handed to the platform as the editor component.
    return this.tabPane;
  }

  private void closeWindowAndOpenSetting(Class settingClass) {
    // Deferred to the event queue so the window closes after the current reset call returns; the
    // settings dialog opens with no project.
    ApplicationManager.getApplication().invokeLater(
            () -> {
              UiUtils.closeCurrentWindowIfNotMain();
              ShowSettingsUtil.getInstance().showSettingsDialog(null, settingClass);
            },
            ModalityState.defaultModalityState());

  }

  private void setupUI() {
    JPanel panel1 = new JPanel();
    // A two-row, one-column grid: the tab pane fills row 0 with a preferred 200 by 200 size, and a
    // growing spacer takes any extra height in row 1.
    panel1.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    JTabbedPane tabbedPane1 = new JTabbedPane();
    tabPane = tabbedPane1;
    panel1.add(tabbedPane1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(200, 200), null, 0, false));
    final Spacer spacer1 = new Spacer();
    panel1.add(spacer1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
  }
}
