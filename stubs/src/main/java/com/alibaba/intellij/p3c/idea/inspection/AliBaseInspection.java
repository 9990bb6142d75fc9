// Stand-in for the coding guidelines plugin (com.alibaba.intellij): only the members this project calls.
package com.alibaba.intellij.p3c.idea.inspection;

/** Marks an inspection of the coding guidelines. */
public interface AliBaseInspection {
}
