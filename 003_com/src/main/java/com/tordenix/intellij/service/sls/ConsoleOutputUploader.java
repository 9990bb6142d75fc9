/*
 * Starts, per project, a background thread that polls run consoles and attaches an
 * SlsProcessListener to live process handlers whose class name contains "maven". This happens only
 * while the SLS model is enabled with compile enabled. A weak map keyed by descriptor makes each
 * console get a listener once. Its entries drop when descriptors are no longer referenced.
 */
package com.tordenix.intellij.service.sls;

import com.tordenix.intellij.model.sls.SlsModel;
import com.tordenix.intellij.util.SlsUtils;
import com.intellij.execution.ExecutionHelper;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.WeakHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConsoleOutputUploader {

	private static Logger logger = LogManager.getLogger(ConsoleOutputUploader.class);

	/**
	 * Touched only by the polling thread; the values are unused, so the map serves as a weak set.
	 */
	private final WeakHashMap<RunContentDescriptor, Void> descriptorContentMap = new WeakHashMap<RunContentDescriptor, Void>();

	public ConsoleOutputUploader(Project project) {
		new Thread(() -> {
			while (!project.isDisposed()) {
				try {
					// An interrupt is swallowed and polling goes on; only project disposal ends
					// the loop. Settings are re-read each pass, so toggling them takes effect
					// within about half a second.
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}

				SlsModel slsModel = SlsUtils.getSlsModel();
				if (slsModel == null || !slsModel.isEnabled() || !slsModel.isCompileEnabled()) {
					continue;
				}

				// The predicate accepts every display name, so all of the project's consoles are
				// collected.
				List<RunContentDescriptor> descriptors = ExecutionHelper.collectConsolesByDisplayName(project, x -> {
					return true;
				});

				for (RunContentDescriptor des : descriptors) {
					ProcessHandler processHandler = des.getProcessHandler();
					if (processHandler == null) {
						continue;
					}
					// Class.toString includes the "class " prefix and the full package, so "maven"
					// anywhere in the package also matches, in any letter case.
					if (processHandler.getClass().toString().toLowerCase().contains("maven")) {
						RunningDeployRegistry registry = ServiceManager.getService(project, RunningDeployRegistry.class);
						// A missing registry does not skip.
						if (registry != null && registry.getRunProfileStates().isEmpty()){
							continue;
						}

						if (processHandler.isProcessTerminated()) {
							continue;
						}
						// This check stops a second listener being added on later polling passes.
						if (!descriptorContentMap.containsKey(des)) {
							processHandler.addProcessListener(new SlsProcessListener(slsModel, project.getName(), processHandler));
							descriptorContentMap.put(des, null);
						}
					}

				}
			}
		}).start();

	}

}
