// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.dnd.aware;

import com.intellij.ui.treeStructure.Tree;

/** A tree that takes part in drag and drop; the host's trees use Swing's own. */
public class DnDAwareTree extends Tree {
}
