/*
 * Wraps a snapshot frame DTO as an IDE debugger frame. getVariables and getMembers return
 * variables whose variable-table references have been replaced through resolve. getSourcePosition
 * maps the frame's relative path onto the project directory by trying a list of source roots in
 * order, and toString gives "function, File.java:line". The constructor turns null lists into
 * empty ones.
 */
package com.tordenix.intellij.project.observer.model;

import com.aliyun.ide.web.contract.dto.StackFrameDTO;
import com.aliyun.ide.web.contract.dto.VariableDTO;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XStackFrame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One frame of a snapshot: its function, source line and variables. Variables may stand in the
 * snapshot's variable table, referred to by index; they are resolved here.
 */
public class ObserverStackFrame extends XStackFrame {
    /**
     * The roots are tried in order, and "" last means the path is relative to the project
     * directory itself: com/a/B.java is first looked for as src/main/java/com/a/B.java.
     */
    private static final String[] SOURCE_ROOTS = {"src/main/java/", "src/test/java/", "src/", ""};

    private final Project project;
    private final StackFrameDTO frame;
    private final List<VariableDTO> variableTable;
    private final List<VariableDTO> evaluatedExpressions;

    public ObserverStackFrame(Project project, StackFrameDTO frame, List<VariableDTO> variableTable,
                              List<VariableDTO> evaluatedExpressions) {
        this.project = project;
        this.frame = frame;
        // Null lists become empty so the loops and the index range check need no null test.
        this.variableTable = variableTable == null ? Collections.emptyList() : variableTable;
        this.evaluatedExpressions = evaluatedExpressions == null ? Collections.emptyList() : evaluatedExpressions;
    }

    /** The watched expressions (top frame only), then the arguments and the local variables. */
    public List<VariableDTO> getVariables() {
        // Variables come in order: watched expressions, then arguments, then locals.
        List<VariableDTO> variables = new ArrayList<>();
        for (VariableDTO v : evaluatedExpressions) {
            variables.add(resolve(v));
        }
        // The arguments list is expected to be non-null; locals may be null.
        for (VariableDTO v : frame.getArguments()) {
            variables.add(resolve(v));
        }
        if (frame.getLocals() != null) {
            for (VariableDTO v : frame.getLocals()) {
                variables.add(resolve(v));
            }
        }
        return variables;
    }

    /** The members of a variable, each resolved through the variable table. */
    public List<VariableDTO> getMembers(VariableDTO variable) {
        List<VariableDTO> members = new ArrayList<>();
        if (variable.getMembers() != null) {
            for (VariableDTO member : variable.getMembers()) {
                // Null members are skipped.
                if (member != null) {
                    members.add(resolve(member));
                }
            }
        }
        return members;
    }

    /** A variable that refers to the table takes the table entry's value, type and members. */
    private VariableDTO resolve(VariableDTO variable) {
        Integer index = variable.getVarTableIndex();
        // No index, or one outside the table, leaves the variable unchanged: with a table of 3,
        // index 3 returns the variable as is.
        if (index == null || index < 0 || index >= variableTable.size()) {
            return variable;
        }
        VariableDTO entry = variableTable.get(index);
        // A new object is built, so neither the table entry nor the referring variable is
        // modified; the name comes from the referring variable.
        VariableDTO resolved = new VariableDTO();
        resolved.setName(variable.getName());
        resolved.setValue(entry.getValue());
        resolved.setType(entry.getType());
        resolved.setMembers(entry.getMembers());
        // The entry's status wins, and the variable's own status is the fallback.
        resolved.setStatus(entry.getStatus() != null ? entry.getStatus() : variable.getStatus());
        return resolved;
    }

    @Override
    public XSourcePosition getSourcePosition() {
        // A frame without a path or line has no position.
        if (frame.getLocation() == null || frame.getLocation().getPath() == null || frame.getLocation().getLine() == null) {
            return null;
        }
        VirtualFile dir = ProjectUtil.guessProjectDir(project);
        if (dir == null) {
            return null;
        }
        for (String root : SOURCE_ROOTS) {
            VirtualFile file = dir.findFileByRelativePath(root + frame.getLocation().getPath());
            if (file != null) {
                return XDebuggerUtil.getInstance().createPosition(file, frame.getLocation().getLine() - 1);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        String function = frame.getFunction() == null ? "" : frame.getFunction();
        if (frame.getLocation() == null || frame.getLocation().getPath() == null) {
            return function;
        }
        String path = frame.getLocation().getPath();
        return function + ", " + path.substring(path.lastIndexOf('/') + 1) + ":" + frame.getLocation().getLine();
    }
}
