/*
 * Adapts stack frames received as DTOs into a debugger execution stack that the IDE's frame views
 * can display. The constructor builds one ObserverStackFrame per DTO in the given order, so index
 * 0 is the top frame. All frames share the same local-variable list, while evaluated expressions
 * are handed to the first frame only.
 */
package com.tordenix.intellij.project.observer.model;

import com.aliyun.ide.web.contract.dto.StackFrameDTO;
import com.aliyun.ide.web.contract.dto.VariableDTO;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ObserverExecutionStack extends XExecutionStack {

    private final List<ObserverStackFrame> frames;
    private Project project;

    public ObserverExecutionStack(@NotNull Project project, @NotNull String stackName,
                                  @Nullable List<StackFrameDTO> nativeFrames,
                                  @Nullable List<VariableDTO> localVariables,
                                  @Nullable List<VariableDTO> evaluatedExpressions) {
        super(stackName);
        this.project = project;
        frames = new ArrayList<>();
        if (nativeFrames != null) {
            if (localVariables == null) {
                // A null variable list becomes an empty one so each frame receives a non-null
                // list.
                localVariables = Collections.emptyList();
            }

            // only the top frame receives the evaluated expressions
            for (StackFrameDTO nativeFrame : nativeFrames) {
                frames.add(new ObserverStackFrame(project, nativeFrame, localVariables, evaluatedExpressions));
                // Cleared after the first pass so every later frame gets null for evaluated
                // expressions.
                evaluatedExpressions = null;
            }
        }
    }

    @Nullable
    @Override
    public XStackFrame getTopFrame() {
        // Null when the DTO list was null or empty.
        return frames.size() > 0 ? frames.get(0) : null;
    }

    @Override
    public void computeStackFrames(int firstFrameIndex, XStackFrameContainer container) {
        // An index equal to the frame count yields an empty sublist and a larger one an empty
        // list; both report the end of the stack. With three frames and index 1, frames 1 and 2
        // are sent.
        if (firstFrameIndex <= frames.size()) {
            container.addStackFrames(frames.subList(firstFrameIndex, frames.size()), true);
        } else {
            container.addStackFrames(Collections.emptyList(), true);
        }
    }

    public Project getProject() {
        return project;
    }
}
