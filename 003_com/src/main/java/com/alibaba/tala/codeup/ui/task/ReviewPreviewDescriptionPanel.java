/*
 * Declares an empty JPanel subtype that adds nothing to JPanel.
 */
package com.alibaba.tala.codeup.ui.task;

import javax.swing.JPanel;

public class ReviewPreviewDescriptionPanel extends JPanel {
}
