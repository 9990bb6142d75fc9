/*
 * Lists the frames of an ObserverExecutionStack and allows one selected frame at a time. Each
 * settled selection of an ObserverStackFrame is passed to every listener in list order. A double
 * click opens the selected frame's source position in an editor. The first frame is selected at
 * construction, so the listeners get the top frame straight away.
 */
package com.tordenix.intellij.project.observer.window.tab;

import com.tordenix.intellij.project.observer.SelectedFrameChangedListener;
import com.tordenix.intellij.project.observer.model.ObserverExecutionStack;
import com.tordenix.intellij.project.observer.model.ObserverStackFrame;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XStackFrame;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The frames of a snapshot's stack; choosing one tells the listeners (the variables view), a
 * double click opens its source line.
 */
public class ObserverFrameView {
    private final JPanel mainPanel = new JPanel(new BorderLayout());
    private final JList<XStackFrame> frameList;

    public ObserverFrameView(ObserverExecutionStack stack, List<? extends SelectedFrameChangedListener> listeners) {
        DefaultListModel<XStackFrame> model = new DefaultListModel<>();
        // Frames are added to the model as the callback hands them over, starting at frame 0.
        stack.computeStackFrames(0, (frames, last) -> frames.forEach(model::addElement));
        frameList = new JList<>(model);
        frameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        frameList.addListSelectionListener(e -> {
            XStackFrame selected = frameList.getSelectedValue();
            // Intermediate events while the selection is still changing are skipped, and so are
            // frames of any other XStackFrame type, so listeners are called only with a final
            // ObserverStackFrame.
            if (!e.getValueIsAdjusting() && selected instanceof ObserverStackFrame) {
                listeners.forEach(l -> l.onSelectedFrameChanged((ObserverStackFrame) selected));
            }
        });
        frameList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                XStackFrame selected = frameList.getSelectedValue();
                XSourcePosition position = selected == null ? null : selected.getSourcePosition();
                if (e.getClickCount() == 2 && position != null) {
                    // Single clicks do nothing here. A double click with no selection, or on a
                    // frame without a source position, does nothing either. The column is always
                    // 0.
                    new OpenFileDescriptor(stack.getProject(), position.getFile(), position.getLine(), 0).navigate(true);
                }
            }
        });
        mainPanel.add(new JScrollPane(frameList), BorderLayout.CENTER);
        if (!model.isEmpty()) {
            // Selecting index 0 fires the selection listener, so the listeners must be ready to
            // use when this view is built.
            frameList.setSelectedIndex(0);
        }
    }

    public JComponent getMainPanel() {
        return mainPanel;
    }

    public JComponent getDefaultFocusedComponent() {
        return frameList;
    }
}
