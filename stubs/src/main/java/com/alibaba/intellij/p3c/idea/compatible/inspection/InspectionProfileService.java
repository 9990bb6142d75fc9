// Stand-in for the coding guidelines plugin (com.alibaba.intellij): only the members this project calls.
package com.alibaba.intellij.p3c.idea.compatible.inspection;

import com.intellij.openapi.project.Project;

import java.util.List;

/** Turns guideline inspections on or off. */
public final class InspectionProfileService {

    private InspectionProfileService() {
    }

    /** Turns the tools on when they were closed, and off when they were open. */
    public static void toggleInspection(Project project, List<Inspections.InspectionToolWrapper> tools, boolean closed) {
        for (Inspections.InspectionToolWrapper tool : tools) {
            tool.setEnabled(closed);
        }
    }
}
