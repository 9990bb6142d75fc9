/*
 * Supplies the IDE tool window for ROS templates. init gives the window the icon read from the
 * classpath resource /icons/ros.png when the factory is constructed. createToolWindowContent adds
 * one RosWindowContent, built for the given project, to the window's content manager.
 */
package com.tordenix.intellij.project.ros.window;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class RosWindowFactory implements ToolWindowFactory {

    private static Logger logger = LogManager.getLogger(RosWindowFactory.class);

    public static final String ID = "Alibaba ROS Template";
    private Icon rosIcon = new ImageIcon(RosWindowFactory.class.getResource("/icons/ros.png"));

    @Override
    public void init(ToolWindow window) {
        window.setIcon(rosIcon);
    }

    @Override
    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        toolWindow.getContentManager().addContent(new RosWindowContent(project));
    }
}
