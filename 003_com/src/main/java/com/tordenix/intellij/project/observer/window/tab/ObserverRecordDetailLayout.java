/*
 * Builds a debugger-style view of one breakpoint hit on an IntelliJ RunnerLayoutUi, with a frames
 * tab on the left and a variables tab on the right. The constructor stores the hit and project and
 * builds the layout at once, so getComponent can be called right after construction. The variables
 * view is created first because the frames view receives it as its list of views, and the frames
 * view's execution stack is built from the hit's stack frames, variable table and evaluated
 * expressions.
 */
package com.tordenix.intellij.project.observer.window.tab;

import com.tordenix.intellij.project.observer.model.ObserverExecutionStack;
import com.aliyun.ide.web.contract.dto.BreakpointHitDTO;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.execution.ui.layout.PlaceInGrid;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.content.Content;
import com.intellij.xdebugger.XDebuggerBundle;

import java.util.Arrays;

import javax.swing.JComponent;

import org.jetbrains.java.debugger.JavaDebuggerEditorsProvider;

public class ObserverRecordDetailLayout implements Disposable {

    private BreakpointHitDTO breakpointHitDTO;

    private Project project;

    private RunnerLayoutUi layoutUi;

    private ObserverFrameView stackFrameView;

    private ObserverVariablesView variablesView;


    public ObserverRecordDetailLayout(BreakpointHitDTO breakpointHitDTO, Project project) {
        this.breakpointHitDTO = breakpointHitDTO;
        this.project = project;

        initTabUi();
    }

    public JComponent getComponent() {
        return layoutUi.getComponent();
    }

    private void initTabUi() {
        RunnerLayoutUi.Factory factory = ServiceManager.getService(project, RunnerLayoutUi.Factory.class);
        // The layout id is the hit's hashCode as a string and its session name is the hit time;
        // passing this makes the layout's lifetime follow this Disposable.
        layoutUi = factory.create(String.valueOf(breakpointHitDTO.hashCode()), breakpointHitDTO.getHitTime(), "快照", this);

        // 创建变量面板
        Content variableContent = createVariablesContent();
        // The variables content must be created before the frames content, since
        // createFramesContent reads variablesView.
        layoutUi.addContent(variableContent, 0, PlaceInGrid.right, false);

        // 创建栈帧面板
        Content frameContent = createFramesContent();
        layoutUi.addContent(frameContent, 0, PlaceInGrid.left, false);

    }

    private Content createFramesContent() {
        // If createVariablesContent hasn't run yet, variablesView is still null and the frame view
        // gets a list holding null.
        stackFrameView = new ObserverFrameView(new ObserverExecutionStack(project,
                "CAPTURE-test",
                breakpointHitDTO.getStackFrames(),
                breakpointHitDTO.getVariableTable(),
                breakpointHitDTO.getEvaluatedExpressions()),
                Arrays.asList(variablesView));
        Content framesContent = layoutUi.createContent(
                "FrameContent",
                stackFrameView.getMainPanel(),
                XDebuggerBundle.message("debugger.session.tab.frames.title"),
                null, stackFrameView.getDefaultFocusedComponent());
        // Not closeable, so the user can't remove the frames tab from the layout.
        framesContent.setCloseable(false);
        return framesContent;
    }


    private Content createVariablesContent() {
        variablesView = new ObserverVariablesView(project, new JavaDebuggerEditorsProvider());
        Content result = layoutUi.createContent("VariablesContent",
                variablesView.getPanel(),
                XDebuggerBundle.message("debugger.session.tab.variables.title"),
                null, variablesView.getDefaultFocusedComponent());
        result.setCloseable(false);
        return result;
    }

    /**
     * Nothing to release here; the layout UI was created with this object as its parent
     * Disposable.
     */
    @Override
    public void dispose() {
    }
}
