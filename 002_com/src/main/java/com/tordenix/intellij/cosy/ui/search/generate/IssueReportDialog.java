/*
 * Collects a problem report, made of a free-text description plus up to five image files, and
 * sends it to the language service in the background. The constructor builds the image area, the
 * list of attached images and the description area. setImagePanel wires click-to-choose and
 * drag-and-drop onto the shared imagePathList, and both paths go through
 * checkLimitAndProcessImageFile. On OK, doOKAction closes the dialog and hands the text and paths
 * to reportIssueAsync. That method appends model and language info, calls reportIssue off the UI
 * thread with a 60-second timeout, then shows a sticky success or error notification.
 */
package com.tordenix.intellij.cosy.ui.search.generate;

import com.tordenix.intellij.cosy.chat.model.ReportDiagnosisLogParam;
import com.tordenix.intellij.cosy.chat.model.result.ReportDiagnosisLogResult;
import com.tordenix.intellij.cosy.common.CosySetting;
import com.tordenix.intellij.cosy.core.Cosy;
import com.tordenix.intellij.cosy.core.lsp.LanguageWebSocketService;
import com.tordenix.intellij.cosy.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.cosy.ui.notifications.NotificationFactory;
import com.tordenix.intellij.cosy.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.tordenix.intellij.cosy.util.FileUtil;
import com.tordenix.intellij.cosy.util.SwingUtil;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.JBTextArea;
import com.intellij.util.ui.JBUI;

import icons.CommonIcons;
import icons.LingmaIcons;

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
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;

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
     * 20 * 1024 * 1024 = 20,971,520 bytes; the product fits in int before it is widened to long.
     */
    private static final long MAX_IMAGE_SIZE_BYTES = 20 * 1024 * 1024;
    /**
     * allowToAddImage compares the set size against this, so once five paths are held every
     * further add is refused.
     */
    private static final int MAX_IMAGE_COUNT = 5;

    private final Project project;
    private final JBTextArea issueText;
    private final JPanel mainPanel;
    private final JTextPane imageTipsPanel;
    private final RoundRectPanel imageTextPanel;
    /**
     * Paths of the attached images; a HashSet, so the same path added twice is stored once and
     * iteration order is not insertion order.
     */
    private final Set<String> imagePathList;
    /**
     * Holds one row per attached image and is hidden while no image is attached.
     */
    private final JPanel addedImagePanel;
    /**
     * Switched to the disabled icon by checkLimitAndProcessImageFile when the count limit is hit.
     */
    private final JLabel addImageLabel;

    public IssueReportDialog(@Nullable Project project) {
        super(project, true);
        this.project = project;
        this.imagePathList = new HashSet<>();
        this.mainPanel = new JPanel(new VerticalLayout(8));
        this.mainPanel.setBorder(JBUI.Borders.emptyTop(8));

        var imageLabel = new JLabel(CosyBundle.message("issue.report.dialog.issue.image"));
        imageLabel.setForeground(ColorUtil.getTextForegroundColor());
        this.addImageLabel = new JLabel(LingmaIcons.AddImageGrey20Icon);
        this.imageTipsPanel = new JTextPane();
        this.imageTipsPanel.setEditable(false);
        var doc = this.imageTipsPanel.getStyledDocument();
        var attrs = new SimpleAttributeSet();
        StyleConstants.setAlignment(attrs, StyleConstants.ALIGN_CENTER);
        // Centers the paragraph of the tips pane through paragraph attributes on its styled
        // document.
        doc.setParagraphAttributes(0, doc.getLength(), attrs, false);
        this.imageTipsPanel.setOpaque(false);
        this.imageTipsPanel.setBackground(ColorUtil.getEditorBackgroundColor());
        this.imageTipsPanel.setText(CosyBundle.message("issue.report.dialog.upload.image.description"));
        this.imageTipsPanel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        this.imageTextPanel = new RoundRectPanel(new VerticalLayout(0), 8);
        this.imageTextPanel.setBorder(JBUI.Borders.empty(8));
        this.imageTextPanel.setBackground(ColorUtil.getEditorBackgroundColor());
        this.imageTextPanel.add(addImageLabel);
        this.imageTextPanel.add(Box.createVerticalStrut(12));
        this.imageTextPanel.add(imageTipsPanel);
        this.addedImagePanel = new JPanel(new VerticalLayout(4));
        this.addedImagePanel.setVisible(false);

        JPanel imagePanel = new JPanel(new VerticalLayout(8));
        imagePanel.add(imageLabel);
        imagePanel.add(imageTextPanel);
        imagePanel.add(addedImagePanel);

        JPanel descriptionPanel = new JPanel(new VerticalLayout(8));
        descriptionPanel.setBorder(JBUI.Borders.emptyTop(8));

        var descriptionLabel = new JLabel(CosyBundle.message("issue.report.dialog.issue.description"));
        descriptionLabel.setForeground(ColorUtil.getTextForegroundColor());

        this.issueText = new JBTextArea();
        this.issueText.setAlignmentX(0.5f);
        this.issueText.getEmptyText().setText(CosyBundle.message("issue.report.dialog.issue.placeholder"));
        this.issueText.setBorder(JBUI.Borders.empty(8));
        this.issueText.setBackground(ColorUtil.getEditorBackgroundColor());
        this.issueText.setLineWrap(true);
        this.issueText.setWrapStyleWord(true);
        this.issueText.setEditable(true);
        this.issueText.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(@NotNull DocumentEvent documentEvent) {
                // Enables OK only for a non-empty description; whitespace counts as text, and
                // attached images alone never enable submit.
                setOKActionEnabled(!issueText.getText().isEmpty());
            }
        });

        var issueTextPanel = new RoundRectPanel(new BorderLayout(), 8);
        var adviceScrollPanel = new JBScrollPane(issueText);
        adviceScrollPanel.setBorder(JBUI.Borders.emptyBottom(8));
        // Fixes the description viewport at 600x100; the dialog is made non-resizable below, so
        // this sets its width.
        adviceScrollPanel.setPreferredSize(new Dimension(600, 100));
        issueTextPanel.add(adviceScrollPanel, BorderLayout.CENTER);

        // These three are made transparent so the rounded background painted by issueTextPanel
        // shows through the text area and scroll pane.
        this.issueText.setOpaque(false);
        adviceScrollPanel.setOpaque(false);
        adviceScrollPanel.getViewport().setOpaque(false);

        SwingUtil.foreachChildComponent(issueTextPanel, cp -> cp.setBackground(ColorUtil.getEditorBackgroundColor()));
        descriptionPanel.add(descriptionLabel, BorderLayout.NORTH);
        descriptionPanel.add(issueTextPanel, BorderLayout.CENTER);
        this.mainPanel.add(imagePanel, BorderLayout.NORTH);
        this.mainPanel.add(descriptionPanel, BorderLayout.CENTER);
        // Must run after the add label, strut and tips pane are added, because it attaches
        // listeners to the children present at call time.
        setImagePanel();

        // init() builds the content through createCenterPanel, so mainPanel has to be filled
        // before this call.
        this.init();

        this.setTitle(CosyBundle.message("issue.report.dialog.title"));
        this.setOKButtonText(CosyBundle.message("issue.report.dialog.submit"));
        this.setCancelButtonText(CosyBundle.message("issue.report.dialog.cancel"));
        // The document listener fires only on edits, and the text starts empty, so OK must be
        // disabled explicitly here.
        this.setOKActionEnabled(false);
        this.setResizable(false);
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        JPanel dialogPanel = new JPanel(new BorderLayout());
        dialogPanel.add(this.mainPanel, BorderLayout.CENTER);
        return dialogPanel;
    }

    @Override
    protected void doOKAction() {
        // super closes the dialog first; the report then runs in the background with the text and
        // the same imagePathList set.
        super.doOKAction();
        reportIssueAsync(this.project, this.issueText.getText(), this.imagePathList);
    }

    /**
     * Reports the issue in the background and shows a notification on completion
     *
     * @param project the project for notifications
     * @param issueText the issue description
     */
    public static void reportIssueAsync(final Project project, final String issueText) {
        // Delegates with an empty image list.
        reportIssueAsync(project, issueText, Collections.emptyList());
    }

    /**
     * Reports the issue with images in the background and shows a notification on completion
     *
     * @param project the project for notifications
     * @param issueText the issue description
     * @param imagePaths list of image file paths to upload
     */
    public static void reportIssueAsync(final Project project, final String issueText, final Collection<String> imagePaths) {
        // Without a live project nothing is sent and no notification is shown.
        if (project == null || project.isDisposed()) {
            return;
        }

        // Get current model and language info
        String selectedModel = "auto";
        String displayLanguage = "English";

        final var cosySetting = CosyPersistentSetting.getInstance().getState();
        if (cosySetting != null) {
            var modelName = cosySetting.getChatModeClassSelected();
            if (modelName != null) {
                selectedModel = modelName;
            }
            displayLanguage = cosySetting.getDisplayLanguage();
        }

        // Appends a blank line and a line labelled with model and language, e.g. "Crash on open"
        // becomes that text followed by "\n\n" and the labels with auto and English.
        final String finalIssueText = issueText + "\n\n当前模型: " + selectedModel + ", 当前语言: " + displayLanguage;

        // The final argument true makes the background task cancellable.
        new Task.Backgroundable(project, CosyBundle.message("issue.report.dialog.reporting.progress"), true) {
            // result and exception are written in run on the background thread and read in
            // onFinished afterwards; at most one of them is set.
            private ReportDiagnosisLogResult result;
            private Exception exception;

            @Override
            public void run(@NotNull final ProgressIndicator indicator) {
                try {
                    indicator.setText(CosyBundle.message("issue.report.dialog.reporting.progress.text"));
                    indicator.setIndeterminate(true);

                    // Only the path of the IDE log file is sent; the service receives the path,
                    // not its contents.
                    String logPath = PathManager.getLogPath() + "/idea.log";
                    // build params with image paths and log path
                    final ReportDiagnosisLogParam param = new ReportDiagnosisLogParam(
                        finalIssueText,
                        logPath,
                        imagePaths
                    );

                    LanguageWebSocketService languageService = Cosy.INSTANCE.getLanguageService(project);
                    if (languageService != null) {
                        // Blocks for up to 60000 ms; a TimeoutException lands in the catch below
                        // and maps to the timeout message.
                        this.result = languageService.reportIssue(param, 60000L); // 60s timeout
                    } else {
                        // Thrown so that showErrorNotification picks the service-unavailable
                        // message through its IllegalStateException branch.
                        throw new IllegalStateException("Language service is not available");
                    }
                } catch (Exception e) {
                    // Every failure is logged and kept for onFinished instead of propagating out
                    // of the task.
                    log.warn("Issue report failed", e);
                    this.exception = e;
                }
            }

            @Override
            public void onFinished() {
                // The project can be closed during the wait of up to 60 seconds, so no
                // notification is shown then.
                if (project.isDisposed()) {
                    return;
                }

                // Success needs a non-blank feedback id; a null result, a null inner result or a
                // blank id all give the generic failure notification.
                if (exception != null) {
                    showErrorNotification(project, exception);
                } else if (result != null && result.getResult() != null) {
                    String feedbackId = result.getResult().getFeedbackId();
                    if (StringUtils.isNotBlank(feedbackId)) {
                        showSuccessNotification(project, feedbackId);
                    } else {
                        showErrorNotification(project, null);
                    }
                } else {
                    showErrorNotification(project, null);
                }
            }

            @Override
            public void onCancel() {
                // Task was cancelled, no notification needed
            }
        }.queue();
    }

    /**
     * Copies the feedback ID to the clipboard and shows a success notification
     *
     * @param project the project for the notification
     * @param feedbackId the feedback ID returned from the service
     */
    private static void showSuccessNotification(final Project project, final String feedbackId) {
        // Without the sticky group nothing happens, and the clipboard is left untouched as well.
        if (NotificationFactory.STICKY_NOTIFICATION_GROUP == null) {
            return;
        }

        // Copy feedback ID to clipboard
        var clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        var selection = new StringSelection(feedbackId);
        // The feedback id goes only to the clipboard; the notification text built below does not
        // include it.
        clipboard.setContents(selection, selection);

        var message = CosyBundle.message("issue.report.dialog.submit.succeed.notification");
        var notification = NotificationFactory.createStickyNotification(
            CosyBundle.message("cosy.plugin.name"), message, NotificationType.INFORMATION
        );
        if (null != notification) {
            // A dismiss action with an empty runnable; being expiring, clicking it just closes the
            // notification.
            notification.addAction(NotificationAction.createSimpleExpiring(
                CosyBundle.message("notifications.action.button.dismiss"), () -> {}
            ));
            notification.notify(project);
        }
    }

    /**
     * Shows an error notification with the error message
     *
     * @param project the project for the notification
     * @param exception the exception that occurred, can be null for generic error
     */
    private static void showErrorNotification(final Project project, final Exception exception) {
        if (NotificationFactory.STICKY_NOTIFICATION_GROUP == null) {
            return;
        }

        String errorMessage;
        // Maps the exception to a message: timeout, then missing service (any
        // IllegalStateException), then the generic text plus the exception message, e.g. "…:
        // connection reset"; null gives the generic text alone.
        if (exception instanceof TimeoutException) {
            errorMessage = CosyBundle.message("issue.report.dialog.submit.timeout");
        } else if (exception instanceof IllegalStateException) {
            errorMessage = CosyBundle.message("issue.report.dialog.submit.service.unavailable");
        } else if (exception != null) {
            errorMessage = CosyBundle.message("issue.report.dialog.submit.failed") + ": " + exception.getMessage();
        } else {
            errorMessage = CosyBundle.message("issue.report.dialog.submit.failed");
        }

        var notification = NotificationFactory.createStickyNotification(
            CosyBundle.message("cosy.plugin.name"), errorMessage, NotificationType.ERROR
        );
        if (null != notification) {
            notification.addAction(NotificationAction.createSimpleExpiring(
                CosyBundle.message("notifications.action.button.dismiss"), () -> {}
            ));
            notification.notify(project);
        }
    }

    /**
     * Attaches a mouse listener to each current child of imageTextPanel, so hover and click work
     * over the icon, the strut and the tips pane. It also sets the drop handler on the tips pane.
     * final keeps subclasses from overriding it while the constructor calls it.
     */
    public final void setImagePanel() {
        SwingUtil.foreachChildComponent(this.imageTextPanel, cp -> cp.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // The focus-colored border appears only while another image can still be added.
                if (allowToAddImage()) {
                    imageTextPanel.setBorderColor(JBUI.CurrentTheme.Focus.focusColor());
                    imageTextPanel.revalidate();
                    imageTextPanel.repaint();
                }
            }

            @Override
            public void mouseExited(final MouseEvent e) {
                // Clears the border on exit whenever one is set, regardless of the count.
                if (null != imageTextPanel.getBorderColor()) {
                    imageTextPanel.setBorderColor(null);
                    imageTextPanel.revalidate();
                    imageTextPanel.repaint();
                }
            }

            @Override
            public void mouseClicked(final MouseEvent e) {
                // At the limit a click only shows a toast and opens no chooser.
                if (!allowToAddImage()) {
                    NotificationFactory.showToast(imageTextPanel, MessageType.ERROR,
                        CosyBundle.message("issue.report.dialog.image.count.limit"));
                    return;
                }

                // Arguments allow files, folders and multiple selection; the filter accepts names
                // whose lower-cased extension is in FileUtil.VALIDATE_IMAGE_EXT.
                FileChooserDescriptor descriptor = new FileChooserDescriptor(true, true, false, false, false, true)
                    .withFileFilter(virtualFile -> {
                        String extension = StringUtils.lowerCase(FileNameUtils.getExtension(virtualFile.getName()));
                        return FileUtil.VALIDATE_IMAGE_EXT.contains(extension);
                    })
                    .withShowHiddenFiles(false)
                    .withTitle(CosyBundle.message("suggest.choose.image.dialog.title"));

                // Stops once checkLimitAndProcessImageFile reports the limit: with 3 attached and
                // 4 chosen, two are added, the third gets the limit toast, and the loop breaks.
                FileChooser.chooseFiles(descriptor, project, null, files -> {
                    if (CollectionUtils.isEmpty(files))
                        return;

                    for (VirtualFile file : files) {
                        if (checkLimitAndProcessImageFile(file.getPresentableUrl(), file.getName(), file.getLength())) {
                            break;
                        }
                    }
                });
            }
        }));

        // Accepts dropped file lists on the tips pane and adds them through the same checks as the
        // chooser.
        this.imageTipsPanel.setTransferHandler(new TransferHandler("files") {
            private static final long serialVersionUID = -4471099667771199318L;

            @Override
            public boolean canImport(TransferHandler.TransferSupport support) {
                return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
            }

            @Override
            public boolean importData(TransferHandler.TransferSupport support) {
                // Checks the count before reading any transfer data.
                if (!allowToAddImage()) {
                    NotificationFactory.showToast(imageTextPanel, MessageType.ERROR,
                        CosyBundle.message("suggest.prompt.popup.image.file.limit", MAX_IMAGE_COUNT));
                    return false;
                }

                if (!canImport(support)) {
                    return false;
                }

                try {
                    @SuppressWarnings("unchecked")
                    List<File> files = (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                    for (File file : files) {
                        // Same loop as the chooser path, using java.io.File path, name and length.
                        if (checkLimitAndProcessImageFile(file.getPath(), file.getName(), file.length())) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any failure reading the dropped data is logged and dropped; images added
                    // before it stay attached.
                    IssueReportDialog.log.warn("import image data error", e);
                }
                return false;
            }
        });
    }

    /**
     * Applies checks in order: empty path, count limit, duplicate, extension, size. Returns true
     * only when the limit is reached, telling callers to stop looping; every other outcome (added,
     * skipped or rejected) returns false.
     */
    private boolean checkLimitAndProcessImageFile(String filePath, String fileName, long fileSize) {
        if (filePath.isEmpty()) {
            IssueReportDialog.log.warn("filePath is empty, fileName is " + fileName);
            return false;
        }

        // Because this runs before the duplicate check, a repeated path at five images still gets
        // the limit toast.
        if (!allowToAddImage()) {
            this.addImageLabel.setIcon(LingmaIcons.AddImageDisabledGrey20Icon);
            this.addImageLabel.revalidate();
            this.addImageLabel.repaint();

            NotificationFactory.showToast(imageTextPanel, MessageType.ERROR,
                CosyBundle.message("issue.report.dialog.image.count.limit"));
            return true;
        }

        // 已在图片列表中
        if (this.imagePathList.contains(filePath)) {
            // A path already attached is skipped silently.
            return false;
        }

        // 检查图片扩展名
        if (!FileUtil.VALIDATE_IMAGE_EXT.contains(StringUtils.lowerCase(FileNameUtils.getExtension(fileName)))) {
            NotificationFactory.showToast(imageTextPanel, MessageType.ERROR,
                CosyBundle.message("issue.report.dialog.image.type.invalid"));
            return false;
        }

        // 检查图片文件大小
        if (fileSize > MAX_IMAGE_SIZE_BYTES) {
            NotificationFactory.showToast(imageTextPanel, MessageType.ERROR,
                CosyBundle.message("issue.report.dialog.image.size.limit"));
            return false;
        }

        // 将新图片添加到图片列表中
        imagePathList.add(filePath);
        var imagePanel = createAddedImagePanel(filePath, fileName);
        this.addedImagePanel.add(imagePanel);
        this.addedImagePanel.setVisible(true);
        this.addedImagePanel.revalidate();
        this.addedImagePanel.repaint();
        return false;
    }

    /**
     * Builds a removable row for one image, showing the file name passed through truncateMiddle
     * with limit 128.
     */
    private JPanel createAddedImagePanel(String filePath, String fileName) {
        var imagePanel = new RoundRectPanel(new BorderLayout(), 8);
        imagePanel.setBorder(JBUI.Borders.empty(0, 8));
        imagePanel.add(new JLabel(com.tordenix.intellij.cosy.util.StringUtils.truncateMiddle(fileName, 128), LingmaIcons.ImageGreyIcon, SwingConstants.CENTER), BorderLayout.WEST);
        var removeLabel = new JLabel(CommonIcons.errorGreyIcon);
        imagePanel.add(removeLabel, BorderLayout.EAST);
        removeLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Removes the captured path and this row, hiding the list once it is empty.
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

    private boolean allowToAddImage() {
        // Strict less-than: true for 0 to 4 attached images, false at 5.
        return this.imagePathList.size() < MAX_IMAGE_COUNT;
    }
}
