// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInspection;

/** A named set of inspections. */
public interface InspectionProfile {
}
