/*
 * Defines one editor tab: its panel and title, a validation step, and loading from and saving to
 * the deploy model.
 */
package com.tordenix.intellij.runner.acs;

import com.tordenix.intellij.model.acs.AcsDeployModel;
import com.intellij.openapi.options.ConfigurationException;

import javax.swing.JPanel;

public interface AcrAcsEditorTab {
  JPanel getPanel();
  String getTitle();

  void validate() throws ConfigurationException;
  void resetFrom(AcsDeployModel model);
  void applyTo(AcsDeployModel model);
}
