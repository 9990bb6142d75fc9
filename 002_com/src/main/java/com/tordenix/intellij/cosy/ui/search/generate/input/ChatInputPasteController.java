/*
 * Turns pasted local files or clipboard images into context tags on the chat input. Two entry
 * points feed pasteFile: an editor paste notification on the bus, kept only when its session type
 * matches this input, and a Ctrl/Cmd+V key release on the context add button. pasteFile needs a
 * logged-in cached auth status. It collects paths either from a file list or by saving a pasted
 * image as a temporary PNG. It then passes them as Files to the input tags controller, using add
 * mode 1 for inline sessions and 2 for all others.
 */
package com.tordenix.intellij.cosy.ui.search.generate.input;

import com.tordenix.intellij.cosy.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.cosy.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.cosy.ui.search.LingmaToolWindowPanel;
import com.tordenix.intellij.cosy.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.topic.EditorFilePasteNotifier;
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

/**
 * 聊天支持本地文件/图片粘贴 操作
 */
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

    /**
     * Each call subscribes again and adds another key listener, so it is meant to run once, from
     * the constructor.
     */
    public void setup() {
        // 编辑器中的文件粘贴
        messageBusConnection.subscribe(EditorFilePasteNotifier.EDITOR_PASTE_FILE_NOTIFICATION, this::notifyPasteFile);

        // 在上下文添加按钮上按 Ctrl/Cmd+V 粘贴
        inputTagsPanel.getContextAddButton().addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // The clipboard is read on every key release, before the shortcut check, so
                // non-paste keys also fetch its contents.
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                Transferable transferable = clipboard.getContents(this);
                // Checked on release of V: the modifier must still be held, and Meta covers Cmd on
                // macOS.
                if ((e.isControlDown() || e.isMetaDown()) && e.getKeyCode() == KeyEvent.VK_V) {
                    String sessionType = null;
                    if (inputContext != null) {
                        sessionType = inputContext.getSessionType();
                    }
                    pasteFile(transferable, "contextPanel", sessionType);
                } else {
                    LOG.warn("check keyCode error");
                }
            }
        });
    }

    private void notifyPasteFile(Transferable transferable, String sessionType) {
        // 只处理与当前会话类型一致的粘贴
        if (sessionType != null && inputContext != null && !sessionType.equals(inputContext.getSessionType())) {
            return;
        }
        pasteFile(transferable, "inputPanel", sessionType);
    }

    private void pasteFile(Transferable transferable, String triggerComponent, String sessionType) {
        AuthStatus authStatus = LingmaToolWindowPanel.getAuthStatusFromCache();
        // Not being logged in stops the paste before the clipboard contents are examined.
        if (AuthStateEnum.LOGIN.getValue() != authStatus.getStatus()) {
            LOG.warn("pasteFile failed, not login");
            return;
        }
        if (transferable == null) {
            return;
        }
        // 本地文件或图片
        List<String> filePathList = new ArrayList<>();
        // A file list takes precedence: the image path is tried only when no file list flavor is
        // offered.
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
        // Any failure while building Files or adding tags is logged, and the paste is dropped
        // without a retry.
        try {
            List<File> fileList = filePathList.stream().map(File::new).collect(Collectors.toList());
            LOG.debug("file size is " + fileList.size());
            // inline 会话使用模式 1，其余使用模式 2
            int addMode = 2;
            // StringUtils.equals is null-safe, so a null session type gets mode 2.
            if (StringUtils.equals(sessionType, SessionTypeEnum.INLINE.getType())) {
                addMode = 1;
            }
            this.inputContext.getInputMainPanel().getInputTagsController().addTagByFiles(fileList, addMode);
        } catch (Exception ex) {
            LOG.error("paste image error " + ex);
        }
    }

    /**
     * 通过JavaFileListFlavor获取本地文件路径
     */
    private List<String> getFileFromFileTransferable(Transferable transferable) {
        List<String> filePathList = new ArrayList<>();
        try {
            // The cast to List<File> is unchecked. Any exception here is logged and yields an
            // empty list, so pasteFile returns without adding tags.
            List<File> files = (List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor);
            if (files != null && !files.isEmpty()) {
                filePathList = files.stream().map(File::getAbsolutePath).collect(Collectors.toList());
            }
        } catch (Exception e) {
            LOG.warn("paste file error:" + e.getMessage(), e);
        }
        return filePathList;
    }

    /**
     * 通过imageFlavor获取图片，保存为临时png文件并返回其路径
     */
    private String getFileFromImageTransferable(Transferable transferable) {
        try {
            Image image = (Image) transferable.getTransferData(DataFlavor.imageFlavor);
            if (image == null) {
                return null;
            }
            // The name uses the first 8 characters of a random UUID. They stop just before its
            // first dash, giving names like "xxxxxxxx.png" in java.io.tmpdir.
            String fileName = UUID.randomUUID().toString().substring(0, 8);
            String tempDirPath = System.getProperty("java.io.tmpdir");
            String filePath = Paths.get(tempDirPath, fileName + ".png").toString();
            File file = new File(filePath);
            // TYPE_INT_RGB has no alpha channel, so transparency in the pasted image is not kept
            // in the saved PNG.
            BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null),
                    BufferedImage.TYPE_INT_RGB);
            bufferedImage.getGraphics().drawImage(image, 0, 0, null);
            // Written as PNG; the returned path is what pasteFile turns into a File for the tag.
            ImageIO.write(bufferedImage, "png", file);
            return filePath;
        } catch (UnsupportedFlavorException | IOException ex) {
            LOG.error("paste image error " + ex);
            return null;
        }
    }
}
