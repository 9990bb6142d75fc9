/*
 * Swaps the before-launch task list in the run configuration dialog when the user switches build
 * type, keeping a copy per type so switching back restores earlier edits. The entry point finds
 * the platform's before-run steps panel from any component in the same window and reaches its list
 * model by reflection. It then saves the current tasks under the old type and loads tasks for the
 * new one. A lookup failure is logged and the switch then does nothing.
 */
package com.tordenix.intellij.runner;

import com.tordenix.intellij.model.BuildType;
import com.tordenix.intellij.util.GradleProjectUtils;
import com.tordenix.intellij.util.MavenProjectUtils;
import com.tordenix.intellij.util.UiUtils;
import com.intellij.execution.BeforeRunTask;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.ui.CollectionListModel;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JComponent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BeforeTaskHelper {
    private static Logger logger = LogManager.getLogger(BeforeTaskHelper.class);

    public static void buildTypeRadioButtonSelected(BuildType from, BuildType to,
                                             Map<BuildType, List<BeforeRunTask<?>>> cachedTasks, JComponent any) {
        // Switching to the same type would store and then reload identical tasks, so it is
        // skipped.
        if (from == to) {
            logger.debug("from and to can't be the same");
            return;
        }
        JComponent taskPanel = findBeforeTaskPanel(any);
        if (taskPanel == null) {
            return;
        }

        CollectionListModel<BeforeRunTask<?>> model = getModel(taskPanel);
        if (model == null) {
            return;
        }

        // cache tasks
        List<BeforeRunTask<?>> inPanel= model.getItems().stream().map(t -> (BeforeRunTask<?>) t.clone()).collect(
                Collectors.toList());
        // Clones are stored so later edits to the panel's task objects do not change the saved
        // snapshot; any earlier entry for the old type is overwritten.
        cachedTasks.put(from, inPanel);

        // set tasks
        model.removeAll();
        List<BeforeRunTask<?>> toPanel = null;
        // Maven and Gradle fall back to a single default task when their cache entry is missing or
        // empty; for example, the first switch from Maven to Gradle stores the Maven tasks and
        // shows one Gradle task.
        if (to.equals(BuildType.MAVEN)) {
            List<BeforeRunTask<?>> cachedMaven = cachedTasks.get(BuildType.MAVEN);
            if (cachedMaven != null && !cachedMaven.isEmpty()) {
                toPanel = cachedMaven;
            } else {
                toPanel = Collections.singletonList(MavenProjectUtils.createMavenTask(ProjectUtil.guessCurrentProject(any), "clean install"));
            }
        } else if (to.equals(BuildType.GRADLE)) {
            List<BeforeRunTask<?>> cachedGradle = cachedTasks.get(BuildType.GRADLE);
            if (cachedGradle != null && !cachedGradle.isEmpty()) {
                toPanel = cachedGradle;
            } else {
                toPanel = Collections.singletonList(GradleProjectUtils.createTask(ProjectUtil.guessCurrentProject(any)));
            }
        } else {
            // Other types get only what was cached before, and with nothing cached the panel is
            // left empty.
            List<BeforeRunTask<?>> cached = cachedTasks.get(to);
            if (cached == null) {
                // add nothing
                cached = Collections.emptyList();
            }
            toPanel = cached;
        }
        model.add(toPanel);
    }

    // for com.intellij.execution.impl.BeforeRunStepsPanel
    private static JComponent findBeforeTaskPanel(JComponent anyComponent) {
        try {
            JComponent root = UiUtils.getRoot(anyComponent);
            Class clazz = getPanelClass();
            return UiUtils.findFirstByClass(root, clazz);
        } catch (Exception e) {
            logger.error("failed to find before task panel", e);
            return null;
        }
    }

    private static Class getPanelClass() throws ClassNotFoundException {
        return Class.forName("com.intellij.execution.impl.BeforeRunStepsPanel");
    }

    private static CollectionListModel<BeforeRunTask<?>> getModel(JComponent panel) {
        try {
            Class clazz = getPanelClass();
            // The list model sits in a non-public field, so access has to be forced; if the field
            // is not found, the exception is logged and null is returned.
            Field model = clazz.getDeclaredField("myModel");
            model.setAccessible(true);
            return (CollectionListModel<BeforeRunTask<?>>)model.get(panel);
        } catch (Exception e) {
            logger.error("failed to get before task models", e);
            return null;
        }
    }
}
