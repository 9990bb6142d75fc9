/*
 * Collects an issue description and up to five image paths, then sends them with the IDE log path
 * to the language service. The constructor builds the layout and keeps OK disabled until the text
 * area holds text. setImagePanel wires clicking and drag-and-drop on the image area. Both routes
 * pass each file through checkLimitAndProcessImageFile, which keeps imagePathList and the rows in
 * addedImagePanel in step. On OK, reportIssue submits the report, copies the returned feedback id
 * to the system clipboard and shows a notification.
 */
package com.tordenix.intellij.qoder.ui.search.generate;

import com.tordenix.intellij.qoder.chat.model.ReportDiagnosisLogParam;
import com.tordenix.intellij.qoder.chat.model.result.ReportDiagnosisLogResult;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.icons.CommonIcons;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.JBTextArea;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.event.DocumentEvent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.compress.utils.FileNameUtils;
import org.apache.commons.lang3.StringUtils;
import org.jdesktop.swingx.VerticalLayout;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IssueReportDialog extends DialogWrapper {
    private static final Logger log = Logger.getInstance(IssueReportDialog.class);

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes. A file larger than this is rejected, and a file of
     * exactly this size is accepted.
     */
    private static final long MAX_IMAGE_SIZE_BYTES = 5 * 1024 * 1024; // 5MB
    /**
     * allowToAddImage compares the set size against this value, so five images can be added and a
     * sixth is refused.
     */
    private static final int MAX_IMAGE_COUNT = 5;

    private final Project project;
    private final JBTextArea issueText;
    private final JPanel mainPanel;
    private final JTextPane imageTipsPanel;
    private final RoundRectPanel imageTextPanel;
    /**
     * A set, so choosing the same path twice adds it only once. Being a HashSet, it hands paths to
     * reportIssue in no fixed order.
     */
    private final Set<String> imagePathList;
    /**
     * Holds one row per path in imagePathList and stays hidden while the set is empty.
     */
    private final JPanel addedImagePanel;
    private final JLabel addImageLabel;

    /**
     * The project may be null and is passed straight to DialogWrapper and, later, to the file
     * chooser and the language service.
     */
    public IssueReportDialog(@Nullable Project project) {
        super(project, true);
        this.project = project;
        imagePathList = new HashSet<>();
        mainPanel = new JPanel(new VerticalLayout(8));
        mainPanel.setBorder(JBUI.Borders.emptyTop(8));
        JLabel imageLabel = new JLabel(CosyBundle.message("issue.report.dialog.issue.image"));
        imageLabel.setForeground(ColorUtil.getTextForegroundColor());
        addImageLabel = new JLabel(QoderIcons.AddImageGrey20Icon);
        imageTipsPanel = new JTextPane();
        imageTipsPanel.setEditable(false);
        StyledDocument doc = imageTipsPanel.getStyledDocument();
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        StyleConstants.setAlignment(attrs, StyleConstants.ALIGN_CENTER);
        doc.setParagraphAttributes(0, doc.getLength(), attrs, false);
        imageTipsPanel.setOpaque(false);
        imageTipsPanel.setBackground(ColorUtil.getEditorBackgroundColor());
        imageTipsPanel.setText(CosyBundle.message("issue.report.dialog.upload.image.description"));
        imageTipsPanel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        imageTextPanel = new RoundRectPanel(new VerticalLayout(0), 8);
        imageTextPanel.setBorder(JBUI.Borders.empty(8));
        imageTextPanel.setBackground(ColorUtil.getEditorBackgroundColor());
        imageTextPanel.add(addImageLabel);
        imageTextPanel.add(Box.createVerticalStrut(12));
        imageTextPanel.add(imageTipsPanel);
        addedImagePanel = new JPanel(new VerticalLayout(4));
        addedImagePanel.setVisible(false);
        JPanel imagePanel = new JPanel(new VerticalLayout(8));
        imagePanel.add(imageLabel);
        imagePanel.add(imageTextPanel);
        imagePanel.add(addedImagePanel);
        JPanel descriptionPanel = new JPanel(new VerticalLayout(8));
        descriptionPanel.setBorder(JBUI.Borders.emptyTop(8));
        JLabel descriptionLabel = new JLabel(CosyBundle.message("issue.report.dialog.issue.description"));
        descriptionLabel.setForeground(ColorUtil.getTextForegroundColor());
        issueText = new JBTextArea();
        issueText.setAlignmentX(0.5f);
        issueText.getEmptyText().setText(CosyBundle.message("issue.report.dialog.issue.placeholder"));
        issueText.setBorder(JBUI.Borders.empty(8));
        issueText.setBackground(ColorUtil.getEditorBackgroundColor());
        issueText.setLineWrap(true);
        issueText.setWrapStyleWord(true);
        issueText.setEditable(true);
        // Re-evaluated on every edit. Whitespace-only text counts as non-empty and enables OK.
        issueText.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(@NotNull DocumentEvent documentEvent) {
                setOKActionEnabled(!issueText.getText().isEmpty());
            }
        });
        JPanel issueTextPanel = new RoundRectPanel(new BorderLayout(), 8);
        JBScrollPane adviceScrollPanel = new JBScrollPane(issueText);
        adviceScrollPanel.setBorder(JBUI.Borders.emptyBottom(8));
        adviceScrollPanel.setPreferredSize(new Dimension(600, 100));
        issueTextPanel.add(adviceScrollPanel, BorderLayout.CENTER);
        // Turning opacity off on the text area, scroll pane and viewport lets the rounded panel's
        // background show through its corners.
        issueText.setOpaque(false);
        adviceScrollPanel.setOpaque(false);
        adviceScrollPanel.getViewport().setOpaque(false);
        SwingUtil.foreachChildComponent(issueTextPanel, cp ->
                cp.setBackground(ColorUtil.getEditorBackgroundColor()));
        // The BorderLayout constraints go to panels laid out by VerticalLayout, where components
        // stack in the order they are added, so the image section sits above the description.
        descriptionPanel.add(descriptionLabel, BorderLayout.NORTH);
        descriptionPanel.add(issueTextPanel, BorderLayout.CENTER);
        mainPanel.add(imagePanel, BorderLayout.NORTH);
        mainPanel.add(descriptionPanel, BorderLayout.CENTER);
        // Runs after the add-image icon and tips pane have been placed in imageTextPanel, because
        // listeners are attached by walking its child components.
        this.setImagePanel();
        // init() builds the dialog through createCenterPanel, which returns mainPanel, so it must
        // come after mainPanel is filled.
        init();
        setTitle(CosyBundle.message("issue.report.dialog.title"));
        setOKButtonText(CosyBundle.message("issue.report.dialog.submit"));
        setCancelButtonText(CosyBundle.message("issue.report.dialog.cancel"));
        // Starts disabled because the text area is empty; the document listener turns it on once
        // text is typed.
        setOKActionEnabled(false);
        setResizable(false);
    }

    @Override
    protected @Nullable JComponent createCenterPanel() {
        JPanel dialogPanel = new JPanel(new BorderLayout());
        dialogPanel.add(mainPanel, BorderLayout.CENTER);
        return dialogPanel;
    }

    @Override
    protected void doOKAction() {
        // Blocks on the report call, which can take up to 60 s, before the dialog closes.
        IssueReportDialog.reportIssue(project, issueText.getText(), imagePathList);
        super.doOKAction();
    }

    /**
     * Convenience entry point that reports text only, with no images.
     */
    public static void reportIssue(Project project, String issueText) {
        reportIssue(project, issueText, Collections.emptyList());
    }

    /**
     * Sends the description, the path of idea.log inside the IDE log directory, and the image
     * paths, waiting up to 60000 ms. Only when both the result and its inner result are non-null
     * is the feedback id copied and a success notice shown; otherwise the call ends silently.
     */
    public static void reportIssue(Project project, String issueText, Collection<String> imagePaths) {
        String logPath = PathManager.getLogPath() + "/idea.log";
        ReportDiagnosisLogParam param = new ReportDiagnosisLogParam(issueText, logPath, imagePaths);
        ReportDiagnosisLogResult result = Cosy.INSTANCE.getLanguageService(project).reportIssue(param, 60000L);
        if (null != result && null != result.getResult()) {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            StringSelection content = new StringSelection(result.getResult().getFeedbackId());
            // The same StringSelection serves as the content and as the clipboard owner.
            clipboard.setContents(content, content);
            NotificationFactory.showInfoNotificationWithTitle(project,
                    CosyBundle.message("issue.report.dialog.submit.succeed.description"));
        }
    }

    /**
     * Called once from the constructor. Calling it again would attach a second set of mouse
     * listeners and replace the transfer handler.
     */
    public final void setImagePanel() {
        SwingUtil.foreachChildComponent(imageTextPanel, cp -> cp.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // The focus border is shown only while another image may still be added.
                // mouseExited clears it whenever it is set.
                if (allowToAddImage()) {
                    imageTextPanel.setBorderColor(JBUI.CurrentTheme.Focus.focusColor());
                    imageTextPanel.revalidate();
                    imageTextPanel.repaint();
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (null != imageTextPanel.getBorderColor()) {
                    imageTextPanel.setBorderColor(null);
                    imageTextPanel.revalidate();
                    imageTextPanel.repaint();
                }
            }

            @Override
            public void mouseClicked(MouseEvent e) {

                // Once five images are held, a click shows a toast instead of opening the chooser.
                if (!allowToAddImage()) {
                    NotificationFactory.showToast(imageTextPanel, MessageType.ERROR,
                            CosyBundle.message("issue.report.dialog.image.count.limit"));
                    return;
                }

                // The arguments allow files and folders, exclude jars and jar contents, and allow
                // multiple selection. The filter shows only files whose lower-cased extension is
                // in FileUtil.VALIDATE_IMAGE_EXT.
                FileChooserDescriptor descriptor = new FileChooserDescriptor(true,
                        true,
                        false,
                        false,
                        false,
                        true)
                        .withFileFilter(virtualFile ->
                                FileUtil.VALIDATE_IMAGE_EXT.contains(StringUtils.lowerCase(FileNameUtils
                                        .getExtension(virtualFile.getName()))))
                        .withShowHiddenFiles(false)
                        .withTitle(CosyBundle.message("suggest.choose.image.dialog.title"));
                // Files are processed in order, and the loop stops when the check reports the
                // limit. For example, with three images already held and four chosen, the first
                // two are added, the third triggers the limit toast, and the fourth is never
                // checked.
                FileChooser.chooseFiles(descriptor, project, null, files -> {
                    if (CollectionUtils.isEmpty(files)) {
                        return;
                    }
                    for (VirtualFile file : files) {
                        if (checkLimitAndProcessImageFile(
                                file.getPresentableUrl(), file.getName(), file.getLength())) {
                            break;
                        }
                    }
                });
            }
        }));

        // Only the tips pane accepts dropped files. Drops elsewhere in the image area are not
        // handled here.
        imageTipsPanel.setTransferHandler(new TransferHandler("files") {
            private static final long serialVersionUID = -4471099667771199318L;

            @Override
            public boolean canImport(final TransferHandler.TransferSupport support) {
                return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
            }

            @SuppressWarnings("unchecked")
            @Override
            public boolean importData(final TransferHandler.TransferSupport support) {
                // The limit is checked before the transferable is read, so a drop at five images
                // is refused outright.
                if (!allowToAddImage()) {
                    NotificationFactory.showToast(imageTextPanel, MessageType.ERROR,
                            CosyBundle.message("suggest.prompt.popup.image.file.limit"));
                    return false;
                }
                if (!canImport(support)) {
                    return false;
                }
                try {
                    List<File> files = (List<File>) support.getTransferable()
                            .getTransferData(DataFlavor.javaFileListFlavor);
                    // Dropped files skip the chooser's filter, so the extension and size checks in
                    // checkLimitAndProcessImageFile are their only screening.
                    for (File file : files) {
                        if (checkLimitAndProcessImageFile(file.getPath(), file.getName(), file.length())) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    log.warn("import image data error", e);
                }
                // Returns false even when images were added. Any failure reading the dropped list
                // is logged and swallowed.
                return false;
            }
        });
    }

    /**
     * Returns true only when the count limit is reached, which tells callers to stop looping.
     * Every other outcome returns false: an empty path, a duplicate, an oversized file, a wrong
     * type, or a successful add. The checks run in this order: empty path, limit, duplicate,
     * extension, size.
     */
    private boolean checkLimitAndProcessImageFile(String filePath, String fileName, long fileSize) {
        if (filePath.isEmpty()) {
            log.warn("filePath is empty, fileName is " + fileName);
            return false;
        } else if (!allowToAddImage()) {
            // The add icon switches to its disabled look here. Nothing shown switches it back
            // after an image is removed.
            addImageLabel.setIcon(QoderIcons.AddImageDisabledGrey20Icon);
            addImageLabel.revalidate();
            addImageLabel.repaint();
            NotificationFactory.showToast(imageTextPanel, MessageType.ERROR,
                    CosyBundle.message("issue.report.dialog.image.count.limit"));
            return true;
        } else if (imagePathList.contains(filePath)) {
            return false;
        } else if (FileUtil.VALIDATE_IMAGE_EXT.contains(StringUtils
                .lowerCase(FileNameUtils.getExtension(fileName)))) {
            // Oversized images get a toast, and the caller keeps processing any remaining files.
            if (fileSize > MAX_IMAGE_SIZE_BYTES) {
                NotificationFactory.showToast(imageTextPanel, MessageType.ERROR,
                        CosyBundle.message("issue.report.dialog.image.size.limit"));
                return false;
            } else {
                // The path is recorded in the set and its row is added together, so removal can
                // undo both.
                this.imagePathList.add(filePath);
                this.addedImagePanel.add(this.createAddedImagePanel(filePath, fileName));
                this.addedImagePanel.setVisible(true);
                this.addedImagePanel.revalidate();
                this.addedImagePanel.repaint();
            }
        } else {
            NotificationFactory.showToast(imageTextPanel, MessageType.ERROR,
                    CosyBundle.message("issue.report.dialog.image.type.invalid"));
        }
        return false;
    }

    /**
     * Builds one row with the file name, shortened in the middle to at most 128 characters, and a
     * remove icon on the right.
     */
    private JPanel createAddedImagePanel(String filePath, String fileName) {
        RoundRectPanel imagePanel = new RoundRectPanel(new BorderLayout(), 8);
        imagePanel.setBorder(JBUI.Borders.empty(0, 8));
        JLabel imageLabel = new JLabel(com.tordenix.intellij.qoder.util.StringUtils.truncateMiddle(fileName, 128),
                QoderIcons.ImageGreyIcon, SwingConstants.CENTER);
        imagePanel.add(imageLabel, BorderLayout.WEST);
        JLabel removeImageLabel = new JLabel(CommonIcons.errorGreyIcon);
        imagePanel.add(removeImageLabel, BorderLayout.EAST);
        removeImageLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The closure keeps this row's path and panel, so a click removes exactly this
                // entry. The list is hidden again when the set becomes empty.
                imagePathList.remove(filePath);
                addedImagePanel.remove(imagePanel);
                addedImagePanel.setVisible(!imagePathList.isEmpty());
                addedImagePanel.revalidate();
                addedImagePanel.repaint();
            }
        });
        SwingUtil.foreachChildComponent(imagePanel, cp -> cp.setBackground(ColorUtil.getEditorBackgroundColor()));
        return imagePanel;
    }

    /**
     * True while fewer than MAX_IMAGE_COUNT paths are held, so the check counts distinct paths
     * rather than attempts.
     */
    private boolean allowToAddImage() {
        return this.imagePathList.size() < MAX_IMAGE_COUNT;
    }
}
