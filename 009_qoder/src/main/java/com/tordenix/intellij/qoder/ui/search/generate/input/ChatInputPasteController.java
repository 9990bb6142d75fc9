/*
 * Turns pasted files or clipboard images into context tags on the chat input. Pastes arrive in two
 * ways: a Ctrl or Cmd+V key release on the tags panel's add button, which reads the system
 * clipboard, and file-paste events on the supplied bus connection, which are dropped when their
 * session type differs from this input's. Both paths call pasteFile. It requires a cached login
 * status, takes a file list as absolute paths or writes an image to a PNG in the temp directory,
 * and hands the files to the tags controller. The constructor already calls setup, so calling it
 * again adds a second subscription and a second key listener.
 */
package com.tordenix.intellij.qoder.ui.search.generate.input;

import com.tordenix.intellij.cosy.ui.search.generate.input.ChatInputTextArea;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.ui.search.QoderToolWindowPanel;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.qoder.ui.search.topic.EditorFilePasteNotifier;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.messages.MessageBusConnection;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class ChatInputPasteController {
    private static final Logger LOG = Logger.getInstance(ChatInputPasteController.class);

    ChatInputContext inputContext;

    ChatInputTextArea textArea;

    ChatContextTagsPanel inputTagsPanel;

    MessageBusConnection messageBusConnection;


    public ChatInputPasteController(@NotNull ChatInputContext inputContext, @NotNull ChatContextTagsPanel inputTagsPanel, @NotNull ChatInputTextArea textArea, @NotNull MessageBusConnection messageBusConnection) {
        this.inputContext = inputContext;
        this.inputTagsPanel = inputTagsPanel;
        this.textArea = textArea;
        this.messageBusConnection = messageBusConnection;
        setup();
    }


    public void setup() {
        messageBusConnection.subscribe(EditorFilePasteNotifier.EDITOR_PASTE_FILE_NOTIFICATION,
                this::notifyPasteFile);

        inputTagsPanel.getContextAddButton().addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // The clipboard is read before the key check, so it is read on every key release,
                // not only on a paste.
                final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                final Transferable transferable = clipboard.getContents(this);
                // Goes on only for V with Ctrl or Meta held; any other key release logs a warning
                // and returns.
                if (!(e.isControlDown() || e.isMetaDown()) || e.getKeyCode() != KeyEvent.VK_V) {
                    LOG.warn("check keyCode error");
                    return;
                }
                String sessionType = null;
                if (inputContext != null) {
                    sessionType = inputContext.getSessionType();
                }
                pasteFile(transferable, "contextPanel", sessionType);
            }
        });
    }

    /**
     * 接收其他ChatPanel发起的文件粘贴操作
     */
    private void notifyPasteFile(Transferable transferable, String sessionType) {
        // The session filter applies only when both the event's type and the context are present;
        // an event for the inline session, for example, is ignored by an assistant input.
        if (sessionType != null && inputContext != null) {
            if (!sessionType.equals(inputContext.getSessionType())) {
                return;
            }
        }
        pasteFile(transferable, "inputPanel", sessionType);
    }

    /**
     * 面板接收到粘贴事件，文件增加上下文
     */
    private void pasteFile(Transferable transferable, String triggerComponent, String sessionType) {
        AuthStatus authStatus = QoderToolWindowPanel.getAuthStatusFromCache();
        // Only a cached status whose code equals the LOGIN value allows pasting; anything else
        // logs and returns.
        if (AuthStateEnum.LOGIN.getValue() != authStatus.getStatus()) {
            LOG.warn("pasteFile failed, not login");
            return;
        }
        if (transferable == null) {
            return;
        }

        List<String> filePathList = new ArrayList<>();
        // A file list wins over an image when the clipboard offers both. Other flavors, such as
        // plain text, leave the list empty and the method returns below.
        if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            filePathList = getFileFromFileTransferable(transferable);
        } else if (transferable.isDataFlavorSupported(DataFlavor.imageFlavor)) {
            String filePath = getFileFromImageTransferable(transferable);
            if (filePath != null) {
                filePathList.add(filePath);
            }
        }

        if (CollectionUtils.isEmpty(filePathList)) {
            return;
        }
        try {
            List<File> fileList = filePathList.stream().map(filePath -> new File(filePath)).collect(Collectors.toList());
            LOG.debug("file size is " + fileList.size());

            // Add mode is 1 for the inline session type and 2 for every other type, including
            // null.
            int addMode = 2;
            if (StringUtils.equals(sessionType, SessionTypeEnum.INLINE.getType())) {
                addMode = 1;
            }
            inputContext.getInputMainPanel().getInputTagsController().addTagByFiles(fileList, addMode);
        } catch (Exception ex) {
            LOG.error("paste image error " + ex);
        }
    }

    private List<String> getFileFromFileTransferable(Transferable transferable) {
        List<String> filePathList = new ArrayList<>();
        try {
            // The file-list flavor carries a List of File, which explains the unchecked cast; a
            // null or empty list, or any exception, yields an empty path list.
            List<File> files = (List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor);
            if (files != null && !files.isEmpty()) {
                filePathList = files.stream().map(File::getAbsolutePath).collect(Collectors.toList());
            }
        } catch (Exception e) {
            LOG.warn("paste file error:" + e.getMessage(), e);
        }
        return filePathList;
    }

    private String getFileFromImageTransferable(Transferable transferable) {
        try {
            final Image image = (Image) transferable.getTransferData(DataFlavor.imageFlavor);
            if (image == null) {
                return null;
            }
            // Uses the first 8 characters of a random UUID, for example a1b2c3d4.png inside
            // java.io.tmpdir, so repeated pastes usually get distinct files.
            final String fileName = UUID.randomUUID().toString().substring(0, 8);
            final String tempDirPath = System.getProperty("java.io.tmpdir");
            final String filePath = Paths.get(tempDirPath, fileName + ".png").toString();
            final File file = new File(filePath);
            // TYPE_INT_RGB has no alpha channel and starts black, so fully transparent areas of
            // the pasted image come out black.
            final BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
            bufferedImage.getGraphics().drawImage(image, 0, 0, null);
            ImageIO.write(bufferedImage, "png", file);
            // The path is returned only after the write succeeds; a flavor or IO failure logs the
            // error and yields null, which pasteFile treats as nothing pasted.
            return filePath;
        } catch (UnsupportedFlavorException | IOException ex) {
            LOG.error("paste image error " + ex);
        }
        return null;
    }
}
