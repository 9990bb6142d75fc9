/*
 * Accepts drops and pastes into the chat text area in two forms: strings and file lists. A string
 * that decodes through ObjectEncoder into a context tag is added as a tag; any other string is
 * inserted as plain text. Dropped files become tags through the input tags controller, but only
 * when the cached auth status is the login state. Failures in either path are logged and reported
 * as an unsuccessful import.
 */
package com.tordenix.intellij.cosy.ui.search.generate.input;

import com.tordenix.intellij.cosy.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.cosy.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.cosy.ui.search.LingmaToolWindowPanel;
import com.tordenix.intellij.cosy.ui.search.model.ChatContextTag;
import com.tordenix.intellij.cosy.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.cosy.util.transfer.ObjectEncoder;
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
        // The "text" argument makes the base handler export via the component's "text" property.
        super("text");
        this.inputContext = inputContext;
    }

    @Override
    public boolean canImport(TransferHandler.TransferSupport support) {
        return support.isDataFlavorSupported(DataFlavor.stringFlavor)
                || support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
    }

    @Override
    public boolean importData(TransferHandler.TransferSupport support) {
        // When both flavors are offered, the string flavor takes priority over the file list.
        if (support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            return handleContextTagDrag(support.getTransferable());
        } else if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            return handleFileDrag(support.getTransferable());
        }
        return false;
    }

    /**
     * Returns true for both a decoded tag and plain text; only an exception while reading or
     * decoding returns false.
     */
    private boolean handleContextTagDrag(Transferable transferable) {
        try {
            String obj = (String) transferable.getTransferData(DataFlavor.stringFlavor);
            ChatContextTag tag = ObjectEncoder.decodeObject(obj);
            if (tag != null) {
                inputContext.getInputMainPanel().transferAutoContextTag(tag);
                ChatAskTag chatAskTag = ChatAskTag.buildTagFromContext(tag);
                ChatInputTextArea textArea = inputContext.getInputMainPanel().getTextArea();
                ChatInputTagsController inputTagsController = inputContext.getInputMainPanel().getInputTagsController();
                // When the input already holds a non-context ask tag, any tag in the text area
                // with the same id is removed first, so the dropped tag is not shown twice.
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
            AuthStatus authStatus = LingmaToolWindowPanel.getAuthStatusFromCache();
            // Any status other than the login value refuses the drop, and nothing is read from the
            // transferable.
            if (AuthStateEnum.LOGIN.getValue() != authStatus.getStatus()) {
                LOG.warn("handleFileDrag failed, not login");
                return false;
            }
            List<File> files = (List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor);
            if (files == null || files.isEmpty()) {
                return false;
            }
            ChatInputTagsController inputTagsController = inputContext.getInputMainPanel().getInputTagsController();
            // The controller's result is the import result, so the drop fails if it adds no tags.
            return inputTagsController.addTagByFiles(files, 1);
        } catch (Exception e) {
            LOG.warn("drag file error:" + e.getMessage(), e);
            return false;
        }
    }
}
