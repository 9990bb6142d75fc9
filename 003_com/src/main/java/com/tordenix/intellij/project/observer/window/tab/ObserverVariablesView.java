/*
 * Shows the variables of the frame most recently passed to onSelectedFrameChanged as a tree. A new
 * root and model are built for each frame, so nothing carries over between frames. Each variable's
 * members are fetched from the frame and added below it recursively, down to a fixed depth.
 */
package com.tordenix.intellij.project.observer.window.tab;

import com.aliyun.ide.web.contract.dto.VariableDTO;
import com.tordenix.intellij.project.observer.SelectedFrameChangedListener;
import com.tordenix.intellij.project.observer.model.ObserverStackFrame;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;

import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/** The variables of the chosen frame, as a tree: "name = value (type)", members below. */
public class ObserverVariablesView implements SelectedFrameChangedListener {
    /**
     * Depth 0 is a top-level variable. Members are added only below nodes of depth under 8, so a
     * branch has at most nine levels.
     */
    private static final int MAX_DEPTH = 8;

    private final JPanel panel = new JPanel(new BorderLayout());
    private final JTree tree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode()));

    public ObserverVariablesView(Project project, XDebuggerEditorsProvider editorsProvider) {
        // The root is hidden and has no text, so each variable shows as a top-level row with its
        // own expand handle.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        panel.add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    @Override
    public void onSelectedFrameChanged(ObserverStackFrame selectedFrame) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        for (VariableDTO variable : selectedFrame.getVariables()) {
            root.add(node(selectedFrame, variable, 0));
        }
        // The whole tree is built before the model is set, so one call to getMembers is made for
        // every node in the tree, up to the depth limit.
        tree.setModel(new DefaultTreeModel(root));
    }

    private static DefaultMutableTreeNode node(ObserverStackFrame frame, VariableDTO variable, int depth) {
        StringBuilder text = new StringBuilder(variable.getName() == null ? "" : variable.getName());
        // When a status has a description, its format text replaces the value and type. For
        // example, x with value 5 and type int gives "x = 5 (int)". A null name gives an empty
        // name, and a null value prints as "null".
        if (variable.getStatus() != null && variable.getStatus().getDescription() != null) {
            text.append(" : ").append(variable.getStatus().getDescription().getFormat());
        } else {
            text.append(" = ").append(variable.getValue());
            if (variable.getType() != null) {
                text.append(" (").append(variable.getType()).append(')');
            }
        }
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(text.toString());
        if (depth < MAX_DEPTH) {
            for (VariableDTO member : frame.getMembers(variable)) {
                node.add(node(frame, member, depth + 1));
            }
        }
        return node;
    }

    public JComponent getPanel() {
        return panel;
    }

    public JComponent getDefaultFocusedComponent() {
        return tree;
    }
}
