/*
 * Tree node whose children load on demand. update clears the node, asks the subclass's
 * getNewChildren for the new list, then inserts that list and expands the node. The needUpdate
 * flag makes the load happen once until forceUpdate asks for it again; the Refresh action added by
 * each constructor calls forceUpdate. isUpdating lets MyNodeRenderer show a refreshing label, and
 * it turns away a second load while one is running.
 */
package com.tordenix.intellij.ui.component.tree;

import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.StringUtils;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractUpdateableNode<T> extends AbstractNode<T> {
    private static Logger logger = LogManager.getLogger(AbstractUpdateableNode.class);
    private final JTree tree;
    /**
     * True from the start of update until getNewChildren returns or throws.
     */
    private boolean isUpdating = false;
    /**
     * Starts true so the first expansion loads children. It is cleared only after a successful
     * load, so a failed load is tried again on the next expansion.
     */
    private boolean needUpdate = true;
    private Icon icon;

    public AbstractUpdateableNode(T t, Function<T, String> textGetter, Icon icon, JTree tree) {
        super(t, textGetter, icon);
        this.tree = tree;
        this.icon = icon;
        getActionGroup().add(new ForceUpdateAction(this));
    }

    public AbstractUpdateableNode(T t, Function<T, String> textGetter, String icon, JTree tree) {
        super(t, textGetter, icon);
        this.tree = tree;
        if (StringUtils.isNotBlank(icon)) {
            // The path is resolved as a resource of this class. A blank path leaves icon null, and
            // the renderer then shows no icon while refreshing.
            this.icon = new ImageIcon(AbstractUpdateableNode.class.getResource(icon));
        }
        getActionGroup().add(new ForceUpdateAction(this));
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    public void forceUpdate() {
        needUpdate = true;
        update();
    }

    public void update() {
        if (!needUpdate) { return; }
        if (isUpdating) {
            return;
        }

        isUpdating = true;
        // The old children are removed and the model told before loading starts, so the node shows
        // empty while getNewChildren runs.
        ExecutionUtils.runInBackground(null, "loading", false, true, "", () -> {
            DefaultTreeModel model = (DefaultTreeModel) tree.getModel();

            ExecutionUtils.invokeAndWait(() -> {
                removeAllChildren();
                model.nodeStructureChanged(AbstractUpdateableNode.this);
            });

            List<AbstractNode<?>> nodes;
            try {
                nodes = getNewChildren();
                needUpdate = false;
            } catch (Exception e) {
                nodes = Collections.emptyList();
                logger.error("refresh " + AbstractUpdateableNode.this.toString() + " error", e);
                ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
            } finally {
                isUpdating = false;
            }
            List<AbstractNode<?>> finalNodes = nodes;
            ExecutionUtils.invokeAndWait(() -> {
                    finalNodes.forEach(AbstractUpdateableNode.this::add);
                    model.nodeStructureChanged(AbstractUpdateableNode.this);
                    // Only a non-empty result expands the node.
                    if (!finalNodes.isEmpty()) {
                        tree.expandPath(new TreePath(AbstractUpdateableNode.this.getPath()));
                    }
                });
        });
    }

    public abstract List<AbstractNode<?>> getNewChildren() throws Exception;

    public static Logger getLogger() {
        return logger;
    }

    public boolean isUpdating() {
        return isUpdating;
    }
}
