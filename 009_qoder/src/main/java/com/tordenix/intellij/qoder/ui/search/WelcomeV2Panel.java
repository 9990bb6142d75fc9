/*
 * Builds the plugin's welcome screen. It has a header with a logo and the plugin name, a center
 * with a grid of chat example buttons above a grid of search example buttons, and a footer with
 * help and feedback links. The constructor calls $$$setupUI$$$, which first runs
 * createUIComponents to build the background panel and the LinkButton instances, then lays them
 * out with placeholder text. createLinkButtons then gives each button the project, its real
 * caption and a hand cursor. Callers embed the result through getComponent.
 */
package com.tordenix.intellij.qoder.ui.search;

import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.constants.QoderUrls;
import com.tordenix.intellij.qoder.icons.CommonIcons;
import com.tordenix.intellij.qoder.search.enums.SearchValueTypeEnum;
import com.tordenix.intellij.qoder.search.result.SearchValue;
import com.tordenix.intellij.qoder.ui.search.component.LinkButton;
import com.tordenix.intellij.qoder.ui.search.component.WelcomeBgPanel;
import com.tordenix.intellij.qoder.ui.search.generate.ChatQuestionManager;
import com.tordenix.intellij.qoder.util.CosyBrowserUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.openapi.project.Project;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Holds the welcome panel's Swing components; the panel is fully built once the constructor
 * returns.
 */
public class WelcomeV2Panel {
    /**
     * Root panel, created as a WelcomeBgPanel in createUIComponents before any layout code touches
     * it.
     */
    private JPanel basePanel;
    private JLabel logoLabel;
    private JLabel nameLabel;
    private JPanel searchPromptPanel;
    /**
     * Buttons 5 to 8 sit in the search prompt grid.
     */
    private JButton exampleButton5;
    private JButton exampleButton6;
    private JButton exampleButton7;
    private JButton exampleButton8;
    private JPanel chatPromptPanel;
    /**
     * Buttons 1 to 4 sit in the chat prompt grid and are built from the welcome chat questions.
     */
    private JButton exampleButton1;
    private JButton exampleButton2;
    private JButton exampleButton3;
    private JButton exampleButton4;
    /**
     * Plain labels made to act as links by the mouse listeners added in the constructor.
     */
    private JLabel helpButton;
    private JLabel reportButton;

    /**
     * Only examples 1 and 3 are shown, on buttons 5 and 6; examples 2 and 4 are not referenced
     * elsewhere in this class.
     */
    private static final String NATURAL_SEARCH_EXAMPLE1 = "Read excel with poi";
    private static final String NATURAL_SEARCH_EXAMPLE2 = "Read all files in folder";
    private static final String NATURAL_SEARCH_EXAMPLE3 = "Android WiFi list";
    private static final String NATURAL_SEARCH_EXAMPLE4 = "Convert Date to String";

    /**
     * Fully qualified class names paired by index with the simple names below to form the CLASS
     * search values.
     */
    private static final String PACK_EXAMPLE1 = "java.util.concurrent.ExecutorService";
    private static final String PACK_EXAMPLE2 = "org.apache.poi.xssf.usermodel.XSSFWorkbook";
    private static final String PACK_EXAMPLE3 = "okhttp3.OkHttpClient";
    private static final String PACK_EXAMPLE4 = "android.net.wifi.WifiManager";

    private static final String API_EXAMPLE1 = "ExecutorService";
    private static final String API_EXAMPLE2 = "XSSFWorkbook";
    private static final String API_EXAMPLE3 = "OkHttpClient";
    private static final String API_EXAMPLE4 = "WifiManager";

    /**
     * Only VALUE1 and VALUE3 are used, on buttons 7 and 8.
     */
    private static final SearchValue VALUE1 = new SearchValue(PACK_EXAMPLE1, API_EXAMPLE1, SearchValueTypeEnum.CLASS.getType());
    private static final SearchValue VALUE2 = new SearchValue(PACK_EXAMPLE2, API_EXAMPLE2, SearchValueTypeEnum.CLASS.getType());
    private static final SearchValue VALUE3 = new SearchValue(PACK_EXAMPLE3, API_EXAMPLE3, SearchValueTypeEnum.CLASS.getType());
    private static final SearchValue VALUE4 = new SearchValue(PACK_EXAMPLE4, API_EXAMPLE4, SearchValueTypeEnum.CLASS.getType());

    public WelcomeV2Panel(Project project) {
        String ideName = CosyConfig.IDE_NAME;
        $$$setupUI$$$();
        // The check is case-sensitive and matches anywhere in the name, so the search prompts stay
        // visible only when the IDE name contains "IDEA".
        if (!ideName.contains("IDEA")) {
            searchPromptPanel.setVisible(false);
        }
        // Makes every nested JPanel transparent, with a fully transparent color (alpha 0), so the
        // root panel's painted background shows through the header, center and footer.
        SwingUtil.foreachChildComponent(basePanel,
                cp -> {
                    if(cp instanceof JPanel) {
                        ((JComponent) cp).setOpaque(false);
                        cp.setBackground(new Color(0, 0, 0, 0));
                    }
                });
        // Set after the loop so the root panel stays opaque whatever the traversal did to it.
        basePanel.setOpaque(true);
        logoLabel.setIcon(CommonIcons.welcomeLogoIcon);
        // Must follow $$$setupUI$$$: that method creates the buttons and sets the placeholder text
        // "Button", which this call overwrites.
        createLinkButtons(project);

        // 添加帮助链接
        helpButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        helpButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Opens the help document in a browser on any click of the label.
                CosyBrowserUtil.browse(QoderUrls.HELP_DOCUMENT_URL);
            }
        });

        // 添加反馈链接
        reportButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        reportButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                CosyBrowserUtil.browse(QoderUrls.OPEN_FEEDBACK_URL);
            }
        });
    }

    /**
     * The casts to LinkButton hold because createUIComponents builds every example button as a
     * LinkButton.
     */
    private void createLinkButtons(Project project) {
        ((LinkButton) exampleButton1).setProject(project);
        ((LinkButton) exampleButton2).setProject(project);
        ((LinkButton) exampleButton3).setProject(project);
        ((LinkButton) exampleButton4).setProject(project);
        ((LinkButton) exampleButton5).setProject(project);
        ((LinkButton) exampleButton6).setProject(project);
        ((LinkButton) exampleButton7).setProject(project);
        ((LinkButton) exampleButton8).setProject(project);
        // The chat buttons get fixed localized captions, not the text of the questions they were
        // built from.
        exampleButton1.setText(I18NConstant.ACTION_TRIGGER_TESTCASE_GENERATION);
        exampleButton2.setText(I18NConstant.ACTION_TRIGGER_DESC_GENERATE_CODE);
        exampleButton3.setText(I18NConstant.ACTION_TRIGGER_EXPLAIN_CODE);
        exampleButton4.setText(I18NConstant.ACTION_TRIGGER_OPTIMIZE_CODE);
        // Each caption matches the value its button was built with: button 7 shows
        // "ExecutorService" for VALUE1 and button 8 shows "OkHttpClient" for VALUE3.
        exampleButton5.setText(NATURAL_SEARCH_EXAMPLE1);
        exampleButton6.setText(NATURAL_SEARCH_EXAMPLE3);
        exampleButton7.setText(API_EXAMPLE1);
        exampleButton8.setText(API_EXAMPLE3);
        exampleButton1.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        exampleButton2.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        exampleButton3.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        exampleButton4.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        exampleButton5.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        exampleButton6.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        exampleButton7.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        exampleButton8.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public JPanel getComponent() {
        return basePanel;
    }

    /**
     * Called first from $$$setupUI$$$, so every field it assigns exists before layout.
     */
    private void createUIComponents() {
        basePanel = new WelcomeBgPanel();

        List<ChatQuestionManager.ChatQuestion> questions = ChatQuestionManager.getWelcomeQuestions();
        // The first four welcome questions go to buttons 1 to 4, and any extra questions are
        // ignored. With fewer than four questions, some of those buttons stay null, and
        // $$$setupUI$$$ calls setText on all four.
        for (int i = 0; i < questions.size(); i++) {
            switch (i) {
                case 0:
                    exampleButton1 = new LinkButton(questions.get(i));break;
                case 1:
                    exampleButton2 = new LinkButton(questions.get(i));break;
                case 2:
                    exampleButton3 = new LinkButton(questions.get(i));break;
                case 3:
                    exampleButton4 = new LinkButton(questions.get(i));break;
                default:
            }
        }
        exampleButton5 = new LinkButton(NATURAL_SEARCH_EXAMPLE1);
        exampleButton6 = new LinkButton(NATURAL_SEARCH_EXAMPLE3);
        exampleButton7 = new LinkButton(VALUE1);
        exampleButton8 = new LinkButton(VALUE3);
    }

    // UI designer layout: header (logo, name), center (chat and search prompts), footer (help, feedback)
    private void $$$setupUI$$$() {
        // Must run before anything reads basePanel or the example buttons, because all of them are
        // still null until it does.
        createUIComponents();
        Container rootPanel = this.basePanel;
        rootPanel.setLayout(new BorderLayout(0, 0));
        Container headerPanel = new JPanel();
        // Three rows in one column with a 30 px top inset: the logo goes in row 0, a spacer with a
        // 7 px preferred height in row 1, and the name in row 2.
        headerPanel.setLayout(new GridLayoutManager(3, 1, new Insets(30, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(headerPanel, "North");
        JLabel logo = new JLabel();
        logoLabel = logo;
        logo.setText("");
        headerPanel.add(logo, new GridConstraints(0, 0, 1, 1, 0, 0, 0, 0, null, null, null));
        JLabel name = new JLabel();
        nameLabel = name;
        // The name comes from the "messageBundle" resource bundle. A missing bundle or key makes
        // ResourceBundle throw a MissingResourceException here.
        $$$loadLabelText$$$(name, ResourceBundle.getBundle("messageBundle").getString("cosy.plugin.name"));
        headerPanel.add(name, new GridConstraints(2, 0, 1, 1, 0, 0, 0, 0, null, null, null));
        headerPanel.add(new Spacer(), new GridConstraints(1, 0, 1, 1, 0, 2, 1, 6, null, new Dimension(-1, 7), null));

        Container centerPanel = new JPanel();
        // The row 2 spacer uses vertical fill and can-grow/want-grow sizing, so it takes the spare
        // height and keeps the two prompt grids at the top of the center area.
        centerPanel.setLayout(new GridLayoutManager(3, 1, new Insets(34, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(centerPanel, "Center");
        centerPanel.add(new Spacer(), new GridConstraints(2, 0, 1, 1, 0, 2, 1, 6, null, null, null));

        JPanel searchPanel = new JPanel();
        searchPromptPanel = searchPanel;
        // Four rows by two columns with a 12 px column gap. The tip spans both columns in row 0, a
        // 16 px spacer fills row 1, and rows 2 and 3 hold the buttons.
        searchPanel.setLayout(new GridLayoutManager(4, 2, new Insets(32, 0, 0, 0), 12, -1, false, false));
        // Row 1 of the center panel, so the search grid appears below the chat grid in row 0.
        centerPanel.add(searchPanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel searchTip = new JLabel();
        $$$loadLabelText$$$(searchTip,
                ResourceBundle.getBundle("messageBundle").getString("welcome.search.prompt.tooltips"));
        searchPanel.add(searchTip, new GridConstraints(0, 0, 1, 2, 0, 0, 0, 0, null, null, null));
        AbstractButton button5 = this.exampleButton5;
        button5.setText("Button");
        // An anchor of 4 (east) in column 0 and 8 (west) in column 1 makes each pair of 165 px
        // wide buttons meet at the middle.
        searchPanel.add(button5, new GridConstraints(2, 0, 1, 1, 4, 0, 3, 0, null, new Dimension(165, -1), null));
        AbstractButton button6 = this.exampleButton6;
        button6.setText("Button");
        searchPanel.add(button6, new GridConstraints(2, 1, 1, 1, 8, 0, 3, 0, null, new Dimension(165, -1), null));
        AbstractButton button7 = this.exampleButton7;
        button7.setText("Button");
        searchPanel.add(button7, new GridConstraints(3, 0, 1, 1, 4, 0, 3, 0, null, new Dimension(165, -1), null));
        AbstractButton button8 = this.exampleButton8;
        button8.setText("Button");
        searchPanel.add(button8, new GridConstraints(3, 1, 1, 1, 8, 0, 3, 0, null, new Dimension(165, -1), null));
        searchPanel.add(new Spacer(), new GridConstraints(1, 0, 1, 1, 0, 2, 1, 6, null, new Dimension(-1, 16), null));

        JPanel chatPanel = new JPanel();
        chatPromptPanel = chatPanel;
        // Same grid as the search panel but with no top inset, since it is the first block in the
        // center panel.
        chatPanel.setLayout(new GridLayoutManager(4, 2, new Insets(0, 0, 0, 0), 12, -1, false, false));
        centerPanel.add(chatPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel chatTip = new JLabel();
        $$$loadLabelText$$$(chatTip, ResourceBundle.getBundle("messageBundle").getString("welcome.chat.prompt.tooltips"));
        chatPanel.add(chatTip, new GridConstraints(0, 0, 1, 2, 0, 0, 0, 0, null, null, null));
        AbstractButton button1 = this.exampleButton1;
        button1.setText("Button");
        chatPanel.add(button1, new GridConstraints(2, 0, 1, 1, 4, 0, 3, 0, null, new Dimension(165, -1), null));
        AbstractButton button2 = this.exampleButton2;
        button2.setText("Button");
        chatPanel.add(button2, new GridConstraints(2, 1, 1, 1, 8, 0, 3, 0, null, new Dimension(165, -1), null));
        AbstractButton button3 = this.exampleButton3;
        button3.setText("Button");
        chatPanel.add(button3, new GridConstraints(3, 0, 1, 1, 4, 0, 3, 0, null, new Dimension(165, -1), null));
        AbstractButton button4 = this.exampleButton4;
        button4.setText("Button");
        chatPanel.add(button4, new GridConstraints(3, 1, 1, 1, 8, 0, 3, 0, null, new Dimension(165, -1), null));
        chatPanel.add(new Spacer(), new GridConstraints(1, 0, 1, 1, 0, 2, 1, 6, null, new Dimension(-1, 16), null));

        Container footerPanel = new JPanel();
        // One row, two columns, a 20 px gap and a 30 px bottom inset. Help is anchored east in
        // column 0 and feedback west in column 1, so the two links sit side by side around the
        // center.
        footerPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 30, 0), 20, -1, false, false));
        rootPanel.add(footerPanel, "South");
        JLabel help = new JLabel();
        helpButton = help;
        $$$loadLabelText$$$(help, ResourceBundle.getBundle("messageBundle").getString("help.use.button.name"));
        footerPanel.add(help, new GridConstraints(0, 0, 1, 1, 4, 0, 0, 0, null, null, null));
        JLabel report = new JLabel();
        reportButton = report;
        $$$loadLabelText$$$(report, ResourceBundle.getBundle("messageBundle").getString("feedback.button.name"));
        footerPanel.add(report, new GridConstraints(0, 1, 1, 1, 8, 0, 0, 0, null, null, null));
    }

    /**
     * Returns the same panel as getComponent.
     */
    public JComponent $$$getRootComponent$$$() {
        return basePanel;
    }

    // Sets the label text, turning the first single '&' into a mnemonic marker
    private void $$$loadLabelText$$$(JLabel label, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                // A trailing '&' has no following character and is simply dropped.
                if (i == text.length()) {
                    break;
                }
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    // The index is taken in the output text, not the input, because earlier '&'
                    // characters have been removed.
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        label.setText(result.toString());
        if (haveMnemonic) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
