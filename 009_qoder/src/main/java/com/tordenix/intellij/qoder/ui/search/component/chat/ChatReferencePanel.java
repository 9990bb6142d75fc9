/*
 * Builds a collapsible "used references" block for a chat answer: a clickable title showing a
 * count, above a hidden content area that holds either a scrollable list of reference items or a
 * single informational message. The list constructor attaches the caller's ListModel to a JBList
 * and draws every row with one shared ChartReferenceItemPanel. A click opens the item either as a
 * project file at its line range or as a temporary document built from its page content. Both
 * constructors call initReferencePanel first, because it creates the header and the contentPanel
 * they add into. setReferenceItems later swaps the model and refreshes the count, and does nothing
 * on the message variant, which has no list.
 */
package com.tordenix.intellij.qoder.ui.search.component.chat;

import com.tordenix.intellij.qoder.chat.model.LineRange;
import com.tordenix.intellij.qoder.icons.CommonIcons;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.ui.search.enums.ChatStageParseKey;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.ChatReferenceItem;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.tordenix.intellij.qoder.util.FontUtil;
import com.tordenix.intellij.qoder.util.ProjectUtils;
import com.tordenix.intellij.qoder.util.StringUtils;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.JBTextArea;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingConstants;

public class ChatReferencePanel extends JPanel {

    /**
     * Cap in pixels on the scroll pane's preferred height; taller lists scroll instead of making
     * the panel grow.
     */
    private static final int MAX_DISPLAY_LIST_HEIGHT = 250;
    /**
     * File names longer than this many characters are shortened in the middle by the row renderer.
     */
    private static final int MAX_FILE_NAME_LENGTH = 25;
    private JPanel headerPanel;
    private JLabel titleLabel;
    private JPanel contentPanel;
    private JList<ChatReferenceItem> list;
    private JBScrollPane jbScrollPane;
    private Project project;

    public ChatReferencePanel(Project project, ListModel<ChatReferenceItem> referenceItems) {
        this(project, referenceItems, ColorUtil.getEditorBackgroundColor(), ColorUtil.getChatCardChildBackgroundColor());
    }

    /**
     * Builds the list variant; listBackground colours the list itself, while childBackground is
     * applied at the end to every nested JPanel.
     */
    public ChatReferencePanel(Project project, ListModel<ChatReferenceItem> referenceItems, Color listBackground, Color childBackground) {
        super(new BorderLayout());

        // The title count comes from the model size at construction, e.g. 3 items gives "<label> ·
        // 3"; later model changes update it only through setReferenceItems.
        initReferencePanel(referenceItems.getSize());

        list = new JBList();
        list.setBorder(JBUI.Borders.empty());
        list.setModel(referenceItems);

        // One panel instance renders every row, so setData has to overwrite its labels and
        // background on each call.
        ChartReferenceItemPanel itemPanel = new ChartReferenceItemPanel(project);
        list.setCellRenderer(new ListCellRenderer<ChatReferenceItem>() {
            @Override
            public Component getListCellRendererComponent(JList<? extends ChatReferenceItem> list, ChatReferenceItem value, int index, boolean isSelected, boolean cellHasFocus) {
                itemPanel.setData(list, value, isSelected);
                return itemPanel;
            }
        });
        list.setBackground(listBackground);
        // This replaces the empty border set above, giving the rows 8 px of padding above and
        // below.
        list.setBorder(JBUI.Borders.empty(8, 0));

        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // JList selects the row on mouse press, before the click event fires, so the
                // selected value is the row just clicked; it is null when nothing is selected.
                ChatReferenceItem item = list.getSelectedValue();
                if (item != null) {
                    // Code chunks point at a real file and open at their start-end lines; any
                    // other type is treated as a document section and opened from its stored page
                    // content.
                    if (ChatStageParseKey.CODE_CHUNK.getKey().equals(item.getType())) {
                        // 打开文件到指定行号
                        EditorUtil.openEditorFile(project, item.getFilePath(), new LineRange(item.getStartLine(), item.getEndLine()), list);
                    } else {
                        // 打开文档文件 - 先创建临时文件，并渲染内容再打开
                        EditorUtil.openTempFileInEditor(project, item.getFileName(), item.getPageContent(), item.getSectionNumber());
                    }
                }
            }
        });

        // Only the preferred height is capped: e.g. 15 rows of 22 px plus 16 px of list padding
        // want 346 px and are reported as 250, so the scroll bar appears, while shorter lists keep
        // their natural height.
        jbScrollPane = new JBScrollPane() {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                if (size.height > MAX_DISPLAY_LIST_HEIGHT) {
                    size.height = MAX_DISPLAY_LIST_HEIGHT;
                }
                return size;
            }
        };
        jbScrollPane.setViewportView(list);
        jbScrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Horizontal scrolling is off because the row renderer shrinks the directory text to fit
        // the list width instead.
        jbScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jbScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        contentPanel.add(jbScrollPane, BorderLayout.CENTER);

        // 遍历所有子组件并设置背景色
        SwingUtil.foreachChildComponent(this, cp -> {
            if (cp instanceof JPanel) {
                cp.setBackground(childBackground);
            }
        });
    }

    public ChatReferencePanel(String message) {
        this(message, ColorUtil.getEditorBackgroundColor(), ColorUtil.getAuxiliaryForegroundColor(), ColorUtil.getChatCardChildBackgroundColor());
    }

    /**
     * Builds the message variant: no list is created, so list stays null, setReferenceItems does
     * nothing, and the title shows a count of 0.
     */
    public ChatReferencePanel(String message, Color background, Color foreground, Color childBackground) {
        super(new BorderLayout());

        initReferencePanel(0);

        JPanel messagePanel = new JPanel();
        messagePanel.setLayout(new BorderLayout());
        messagePanel.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));
        messagePanel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        messagePanel.setFont(messagePanel.getFont().deriveFont(12f));

        JPanel iconPanel = new JPanel(new BorderLayout());
        iconPanel.setBorder(JBUI.Borders.empty(8, 0, 0, 0));
        JLabel iconLabel = new JLabel(CommonIcons.infoIcon);
        iconPanel.add(iconLabel, BorderLayout.NORTH);

        JBTextArea messageTextArea = new JBTextArea();
        messageTextArea.setEditable(false);
        messageTextArea.setLineWrap(true);
        messageTextArea.setWrapStyleWord(true);
        messageTextArea.setOpaque(false);
        messageTextArea.setText(message);
        messageTextArea.setForeground(foreground);
        messageTextArea.setBorder(JBUI.Borders.empty(8));
        messageTextArea.setBackground(background);

        messagePanel.add(iconPanel, BorderLayout.WEST);
        messagePanel.add(messageTextArea, BorderLayout.CENTER);

        contentPanel.add(messagePanel, BorderLayout.CENTER);

        // 遍历所有子组件并设置背景色
        SwingUtil.foreachChildComponent(this, cp -> {
            if (cp instanceof JPanel) {
                cp.setBackground(childBackground);
            }
        });

        // These two are coloured after the loop, which would otherwise leave them with
        // childBackground instead of background.
        messagePanel.setBackground(background);
        iconPanel.setBackground(background);
    }

    /**
     * Creates the header and the initially hidden contentPanel and adds them at NORTH and CENTER;
     * it must run before anything is added to contentPanel, which is null until this point.
     */
    private void initReferencePanel(Integer referenceCount) {
        this.project = project;

        // 标题
        headerPanel = new JPanel(new BorderLayout());
        headerPanel.setOpaque(false);
        titleLabel = new JLabel(
            // 已引用
            CosyBundle.message("chat.workspace.used.reference.text") + " · " + referenceCount,
            QoderIcons.ArrowrightEmptyGreyIcon, SwingConstants.LEFT
        );
        titleLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        titleLabel.setIconTextGap(4);
        titleLabel.setBorder(JBUI.Borders.empty(0, 12));
        titleLabel.setFont(titleLabel.getFont().deriveFont(12f));
        titleLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        headerPanel.add(titleLabel, BorderLayout.WEST);
        headerPanel.setBorder(JBUI.Borders.emptyBottom(8));
        add(headerPanel, BorderLayout.NORTH);
        titleLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Clicking the title toggles the content area: hidden shows the right arrow, visible shows
        // the down arrow. The listener reads contentPanel at click time, after the assignment
        // below.
        titleLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (contentPanel.isVisible()) {
                    contentPanel.setVisible(false);
                    titleLabel.setIcon(QoderIcons.ArrowrightEmptyGreyIcon);
                } else {
                    contentPanel.setVisible(true);
                    titleLabel.setIcon(QoderIcons.ArrowdownEmptyGreyIcon);
                }
            }
        });

        contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(JBUI.Borders.emptyBottom(8));
        add(contentPanel, BorderLayout.CENTER);

        contentPanel.setBackground(ColorUtil.getEditorBackgroundColor());
        // Starts collapsed, matching the right-pointing arrow given to the title.
        contentPanel.setVisible(false);
    }

    /**
     * Replaces the list's model and recomputes the title count from the new model's size.
     */
    public void setReferenceItems(ListModel<ChatReferenceItem> referenceItems) {
        // The message-only constructor never creates a list.
        if (list == null) {
            return;
        }
        list.setModel(referenceItems);
        titleLabel.setText(
                CosyBundle.message("chat.workspace.used.reference.text") + " · " + referenceItems.getSize()
        );
    }

    /**
     * Row renderer: the icon, file name and line range sit on the left, and horizontal glue pushes
     * the directory path to the right edge.
     */
    static class ChartReferenceItemPanel extends JPanel {

        private static final int FIXED_HEIGHT = 22;
        JLabel fileNameLabel;
        JLabel rangeLabel;
        JLabel dirPathLabel;
        JPanel leftPanel;
        private Project project;

        public ChartReferenceItemPanel(Project project) {
            super(new BorderLayout());
            this.project = project;

            leftPanel = new JPanel();
            leftPanel.setOpaque(false);
            leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.X_AXIS));

            fileNameLabel = new JLabel("", null, SwingConstants.LEFT);
            fileNameLabel.setFont(fileNameLabel.getFont().deriveFont(13f));

            rangeLabel = new JLabel();
            rangeLabel.setFont(fileNameLabel.getFont().deriveFont(12f));
            rangeLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());

            leftPanel.add(fileNameLabel);
            leftPanel.add(Box.createHorizontalStrut(8));
            leftPanel.add(rangeLabel);

            dirPathLabel = new JLabel();
            dirPathLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            dirPathLabel.setFont(dirPathLabel.getFont().deriveFont(12f));
            dirPathLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());

            Box box = Box.createHorizontalBox();
            box.add(leftPanel);
            box.add(Box.createHorizontalGlue());
            box.add(dirPathLabel);

            add(box, BorderLayout.CENTER);

            setBorder(JBUI.Borders.empty(0, 12));
        }

        /**
         * Fills the shared row from one item; list supplies the current width and the selection
         * colours.
         */
        public void setData(JList<? extends ChatReferenceItem> list, ChatReferenceItem item, boolean isSelected) {
            String fileName = item.getFileName();
            // Names longer than 25 characters are passed to StringUtils.truncateMiddle with that
            // same limit.
            if (fileName.length() > MAX_FILE_NAME_LENGTH) {
                fileName = StringUtils.truncateMiddle(fileName, MAX_FILE_NAME_LENGTH);
            }
            fileNameLabel.setText(fileName);
            fileNameLabel.setIcon(item.getIcon());
            fileNameLabel.setIconTextGap(8);
            // A range shows as one number when both ends match (10 and 10 gives "10") and as
            // start-end otherwise (10 and 20 gives "10-20"). Items lacking either line but having
            // a section number show the localized section text followed by the number.
            if (item.getStartLine() != null && item.getEndLine() != null) {
                if (item.getStartLine().equals(item.getEndLine())) {
                    rangeLabel.setText(item.getStartLine().toString());
                } else {
                    rangeLabel.setText(item.getStartLine() + "-" + item.getEndLine());
                }
            } else if (item.getSectionNumber() != null) {
                rangeLabel.setText(CosyBundle.message("doc.section.text") + " " + item.getSectionNumber());
            }

            String dirPath = item.getFilePath();
            // For code chunks the path shrinks to the parent directory, made relative when it lies
            // under the project base: base /home/p and file /home/p/src/A.java give /home/p/src,
            // then /src, then src once the leading separator is stripped.
            if (ChatStageParseKey.CODE_CHUNK.getKey().equals(item.getType())) {
                File file = new File(item.getFilePath());
                dirPath = file.getParent();
                // 只留下项目内的文件路径
                if (org.apache.commons.lang3.StringUtils.isNotBlank(dirPath)) {
                    String projectBasePath = ProjectUtils.getProjectBaseDir(project);
                    if (org.apache.commons.lang3.StringUtils.isNotBlank(projectBasePath) && dirPath.startsWith(projectBasePath)) {
                        dirPath = dirPath.substring(projectBasePath.length());
                        dirPath = org.apache.commons.lang3.StringUtils.stripStart(dirPath, File.separator);
                    }
                }
            }

            // Width is 0 before the list is first laid out; in that case the path is shown at full
            // length.
            Dimension panelSize = list.getSize();
            if (panelSize.width > 0) {
                // 计算dirPathLabel的最大宽度
                int maxWidth = panelSize.width - 12 * 2;
                // 需要预留出一些空间给fileNameLabel和rangeLabel
                maxWidth -= leftPanel.getPreferredSize().width + 16;
                dirPath = FontUtil.getStringAdaptiveWidth(dirPathLabel, dirPath, maxWidth, true);
            }
            dirPathLabel.setText(dirPath);

            // The selection colour is copied from the list because the shared panel keeps no
            // selection state of its own.
            if (isSelected) {
                setBackground(list.getSelectionBackground());
            } else {
                setBackground(list.getBackground());
            }
        }

        /**
         * Every row reports a height of 22 px whatever its content, and keeps its natural width.
         */
        @Override
        public Dimension getPreferredSize() {
            Dimension dim = super.getPreferredSize();
            return new Dimension(dim.width, FIXED_HEIGHT);
        }
    }
}
