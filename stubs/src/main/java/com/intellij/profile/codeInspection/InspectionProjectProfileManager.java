// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.profile.codeInspection;

import com.intellij.codeInspection.ex.InspectionProfileImpl;
import com.intellij.openapi.project.Project;

/** The project's inspection profiles: one current profile, held per call since the stand-in host keeps no inspection settings. */
public class InspectionProjectProfileManager {
    private final InspectionProfileImpl currentProfile = new InspectionProfileImpl();

    public static InspectionProjectProfileManager getInstance(Project project) {
        return new InspectionProjectProfileManager();
    }

    public InspectionProfileImpl getCurrentProfile() {
        return currentProfile;
    }
}
