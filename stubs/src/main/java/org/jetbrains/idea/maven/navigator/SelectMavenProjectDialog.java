// Stand-in for the IDE's bundled Maven plugin (org.jetbrains.idea.maven): only the members this project calls.
package org.jetbrains.idea.maven.navigator;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectsManager;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/** Picks one of the project's Maven projects. */
public class SelectMavenProjectDialog extends DialogWrapper {
    private final JComboBox<MavenProject> combo = new JComboBox<>();

    public SelectMavenProjectDialog(Project project, MavenProject current) {
        super(project);
        MavenProjectsManager.getInstance(project).getRootProjects().forEach(combo::addItem);
        if (current != null) {
            combo.setSelectedItem(current);
        }
        setTitle("Select Maven Project");
        init();
    }

    @Override
    protected JComponent createCenterPanel() {
        return combo;
    }

    public MavenProject getResult() {
        return (MavenProject) combo.getSelectedItem();
    }
}
