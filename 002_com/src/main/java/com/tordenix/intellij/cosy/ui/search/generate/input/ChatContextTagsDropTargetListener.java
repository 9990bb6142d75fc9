/*
 * Accepts files dragged onto the chat context tag panel and turns them into context tags. Swing
 * first calls canImport to check that the transfer carries a Java file list, then calls
 * importData. importData checks the cached login state, reads the file list and hands it to the
 * tags controller of the input main panel. The DropTargetListener callbacks are registered on the
 * same panel's drop target but take no action of their own.
 */
package com.tordenix.intellij.cosy.ui.search.generate.input;

import com.tordenix.intellij.cosy.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.cosy.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.cosy.ui.search.LingmaToolWindowPanel;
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

    /**
     * The tags panel is looked up once here, so the input main panel must already exist; the drop
     * path fetches the tags controller again from inputContext on each import.
     */
    public ChatContextTagsDropTargetListener(ChatInputContext inputContext) {
        this.inputContext = inputContext;
        this.inputTagsPanel = inputContext.getInputMainPanel().getInputTagsPanel();
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
        // 当拖动开始进入组件时调用
        if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
        }
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
        // 当拖动项在组件之上移动时调用
        if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
        }
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
        // 当拖放操作的类型改变时调用
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
        // 当拖动项从组件离开时调用
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {
        // 当拖放操作完成时调用
    }

    // 添加 canImport 和 importData 方法来使用拖拽功能
    @Override
    public boolean canImport(TransferSupport support) {
        // 检查是否可以接收该类型的数据
        return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
    }

    @Override
    public boolean importData(TransferSupport support) {
        // A transfer that is not a file list, such as dragged plain text, is refused, and Swing
        // treats the drop as not imported.
        if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            return handleFileDrag(support.getTransferable());
        }
        return false;
    }

    private boolean handleFileDrag(Transferable transferable) {
        try {
            // Login is read from a cached status rather than queried. Without a logged-in state,
            // the drop is logged and refused before any file data is read.
            AuthStatus authStatus = LingmaToolWindowPanel.getAuthStatusFromCache();
            if (AuthStateEnum.LOGIN.getValue() != authStatus.getStatus()) {
                LOG.warn("handleFileDrag failed, not login");
                return false;
            }
            // javaFileListFlavor data is a List of File by contract, which is why this unchecked
            // cast is expected to hold.
            List<File> files = (List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor);
            if (files == null || files.isEmpty()) {
                return false;
            }
            // The controller's boolean result is what Swing receives as the success of the import.
            return inputContext.getInputMainPanel().getInputTagsController().addTagByFiles(files, 2);
        } catch (Exception e) {
            // Any failure here is logged and turned into a false return instead of propagating to
            // Swing; this includes UnsupportedFlavorException or IOException from getTransferData.
            LOG.warn("drag file error:" + e.getMessage(), e);
            return false;
        }
    }
}
