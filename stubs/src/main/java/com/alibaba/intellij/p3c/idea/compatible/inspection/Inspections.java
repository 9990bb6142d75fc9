// Stand-in for the coding guidelines plugin (com.alibaba.intellij): only the members this project calls.
package com.alibaba.intellij.p3c.idea.compatible.inspection;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The guideline inspections of a project. The stand-in ships no guideline rules, so a project has none. */
public final class Inspections {

    private static final List<InspectionToolWrapper> TOOLS = new ArrayList<>();

    private Inspections() {
    }

    public static List<InspectionToolWrapper> aliInspections(Project project, Predicate<InspectionToolWrapper> filter) {
        List<InspectionToolWrapper> found = new ArrayList<>();
        for (InspectionToolWrapper wrapper : TOOLS) {
            if (filter.test(wrapper)) {
                found.add(wrapper);
            }
        }
        return found;
    }

    /** An inspection and whether it is on. */
    public static final class InspectionToolWrapper {

        private final Object tool;
        private boolean enabled = true;

        public InspectionToolWrapper(Object tool) {
            this.tool = tool;
        }

        public Object getTool() {
            return tool;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
