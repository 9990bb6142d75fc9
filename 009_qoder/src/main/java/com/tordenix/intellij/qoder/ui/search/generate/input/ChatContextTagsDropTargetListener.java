/*
 * Turns files dragged into the chat input into context tags. Swing calls canImport, which accepts
 * only file-list data, and then importData, which hands the transferable to handleFileDrag.
 * handleFileDrag rejects the drop unless the cached auth status is logged in, reads the file list,
 * and passes it to the tags controller. The boolean it returns tells Swing whether the import
 * succeeded.
 */
package com.tordenix.intellij.qoder.ui.search.generate.input;

import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.ui.search.QoderToolWindowPanel;
import com.intellij.openapi.diagnostic.Logger;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.List;

import javax.swing.TransferHandler;

public class ChatContextTagsDropTargetListener extends TransferHandler implements DropTargetListener {

    private static final Logger LOG = Logger.getInstance(ChatContextTagsDropTargetListener.class);

    ChatInputContext inputContext;

    ChatContextTagsPanel inputTagsPanel;

    public ChatContextTagsDropTargetListener(ChatInputContext inputContext) {
        this.inputContext = inputContext;
        // The main input panel must already exist when this listener is built, because the tags
        // panel is looked up once here.
        this.inputTagsPanel = inputContext.getInputMainPanel().getInputTagsPanel();
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
        if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
        }
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
        if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
        }
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {

    }

    @Override
    public void drop(DropTargetDropEvent dtde) {

    }

    @Override
    public void dragExit(DropTargetEvent dte) {
    }

    // Implementation of TransferHandler methods
    @Override
    public boolean canImport(TransferSupport support) {
        // Check if the data flavor is supported for file import
        return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
    }

    @Override
    public boolean importData(TransferSupport support) {
        // Check if the data flavor is supported for file import
        if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            return handleFileDrag(support.getTransferable());
        }
        return false;
    }

    private boolean handleFileDrag(Transferable transferable) {
        try {
            AuthStatus authStatus = QoderToolWindowPanel.getAuthStatusFromCache();
            // A null cached status throws here and ends in the catch below, so the drop is refused
            // rather than propagating.
            if (AuthStateEnum.LOGIN.getValue() != authStatus.getStatus()) {
                LOG.warn("handleFileDrag failed, not login");
                return false;
            }
            // Get the list of files from the transferable
            List<File> files = (List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor);

            // Check if at least one file is being dragged
            if (files == null || files.isEmpty()) {
                return false;
            }
            // Whether the controller added the tags becomes the import result.
            return inputContext.getInputMainPanel().getInputTagsController().addTagByFiles(files, 2);
        } catch (Exception e) {
            // Failed reads of the transfer data, and any other exception, are logged and reported
            // as a refused import.
            LOG.warn("drag file error:" + e.getMessage(), e);
            return false;
        }
    }

}
