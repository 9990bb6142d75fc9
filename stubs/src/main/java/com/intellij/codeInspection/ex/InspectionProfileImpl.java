// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.InspectionProfile;

/** The project's inspection profile; the stand-in host has no inspections, so it holds none. */
public class InspectionProfileImpl implements InspectionProfile {
}
