/*
 * Handles paste and drop into the chat text area. String data is decoded as a context tag when
 * possible and otherwise inserted as plain text. File lists become context tags through the tags
 * controller. String data is checked first, so a transfer offering both flavors is treated as a
 * string. Failures are logged and reported as a failed import rather than thrown.
 */
package com.tordenix.intellij.qoder.ui.search.generate.input;

import com.tordenix.intellij.cosy.ui.search.generate.input.ChatInputTextArea;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.ui.search.QoderToolWindowPanel;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.qoder.util.transfer.ObjectEncoder;
import com.intellij.openapi.diagnostic.Logger;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.List;

import javax.swing.TransferHandler;

public class ChatTextAreaTransferHandler extends TransferHandler {

    private static final Logger LOG = Logger.getInstance(ChatTextAreaTransferHandler.class);

    ChatInputContext inputContext;

    public ChatTextAreaTransferHandler(ChatInputContext inputContext) {
        //context使用的属性就是‘text’
        super("text");
        this.inputContext = inputContext;
    }

    /**
     * Accepting either flavor lets both string transfers and file drops reach importData.
     */
    @Override
    public boolean canImport(TransferSupport support) {
        return support.isDataFlavorSupported(DataFlavor.stringFlavor) ||
                support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
    }

    @Override
    public boolean importData(TransferSupport support) {
        if (support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            return handleContextTagDrag(support.getTransferable());
        } else if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            return handleFileDrag(support.getTransferable());
        }
        return false;
    }

    private boolean handleContextTagDrag(Transferable transferable) {
        try {
            String obj = (String) transferable.getTransferData(DataFlavor.stringFlavor);
            // When decoding yields null the raw string is inserted as text instead; a decoding
            // exception ends in the catch block and returns false.
            ChatContextTag tag = ObjectEncoder.decodeObject(obj);

            if (tag != null) {
                // A decoded tag is handed to the main panel and also converted into an ask tag for
                // the input.
                inputContext.getInputMainPanel().transferAutoContextTag(tag);

                ChatAskTag chatAskTag = ChatAskTag.buildTagFromContext(tag);
                ChatInputTextArea textArea = inputContext.getInputMainPanel().getTextArea();
                ChatInputTagsController inputTagsController = inputContext.getInputMainPanel().getInputTagsController();
                // When non-context ask tags are present, an ask tag with the same id is removed
                // from the text before the tag is added again.
                if (inputTagsController.hasNonContextAskTag()) {
                    textArea.removeTag(chatAskTag, (a, b) -> a.getId().equals(b.getId()));
                }
                inputContext.getInputMainPanel().addTag(chatAskTag);
            } else {
                inputContext.getInputMainPanel().getTextArea().insertText(obj);
            }
            
            return true;
        } catch (Exception e) {
            LOG.warn("drag context tag error:" + e.getMessage(), e);
            return false;
        }
    }

    private boolean handleFileDrag(Transferable transferable) {
        try {
            AuthStatus authStatus = QoderToolWindowPanel.getAuthStatusFromCache();
            // Dropping files requires the cached auth status to be logged in; a null status ends
            // in the catch block and returns false.
            if (AuthStateEnum.LOGIN.getValue() != authStatus.getStatus()) {
                LOG.warn("handleFileDrag failed, not login");
                return false;
            }
            // The AWT file-list flavor supplies a List of File; an empty or null list is rejected.
            List<File> files = (List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor);
            if (files == null || files.isEmpty()) {
                return false;
            }
            ChatInputTagsController inputTagsController = inputContext.getInputMainPanel().getInputTagsController();
            // Success is whatever addTagByFiles reports.
            return inputTagsController.addTagByFiles(files, 1);
        } catch (Exception e) {
            LOG.warn("drag file error:" + e.getMessage(), e);
        }
        return false;
    }
}
