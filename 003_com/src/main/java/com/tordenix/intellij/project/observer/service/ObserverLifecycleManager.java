/*
 * An application-wide service that polls the server's debuggee list every three seconds, picks the
 * first active debuggee as current and announces it to AppObserverDebuggeeListeners. If the
 * current debuggee later shows as inactive, stop tears everything down. It keeps one
 * ObserverInstanceController per debuggee id and a list of server listeners per project, copied
 * into each controller as it is created, so UI parts registered before a debuggee exists still
 * receive records. stop also resets connection state and the machine choice, and puts each
 * registered tool window back into its idle layout.
 */
package com.tordenix.intellij.project.observer.service;

import com.tordenix.intellij.project.observer.AppObserverDebuggeeListener;
import com.tordenix.intellij.project.observer.ObserverServerListener;
import com.tordenix.intellij.project.observer.model.AppObserverInstanceState;
import com.tordenix.intellij.project.observer.util.ConnectionUtil;
import com.tordenix.intellij.project.observer.window.tab.ObserverLogContent;
import com.tordenix.intellij.service.NotificationService;
import com.aliyun.ide.web.contract.DebuggerDebuggeesListResp;
import com.aliyun.ide.web.contract.dto.BreakpointDTO;
import com.aliyun.ide.web.contract.dto.DebuggeeDTO;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ex.ToolWindowEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.collections.CollectionUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 控制debuggee启动，关闭。自动检测链接。
 */

public class ObserverLifecycleManager {

    private ObserverClient client = new ObserverClient();
    private ScheduledExecutorService scheduledExecutorService;
    private List<AppObserverDebuggeeListener> listeners = new ArrayList<>();
    /**
     * Null until a poll or setCurrentDebuggee picks one; the no-argument
     * getObserverInstanceController and getBreakpointResult both resolve through it.
     */
    private DebuggeeDTO currentDebuggee = null;
    /**
     * Keyed by debuggee id; filled by addObserverInstanceController, not by polling, and emptied
     * by clearDebuggees.
     */
    private HashMap<String, ObserverInstanceController> observerInstanceControllerMap = new HashMap<>();
    private Boolean fetching;

    /**
     * Listeners here are copied into a controller only when it is created; addObserverListener
     * also attaches them to the current controller.
     */
    private Map<Project, List<ObserverServerListener>> initObserverListener;

    private MachineService machineService;

    /**
     * 这里定义一个tab是收敛入口
     */
    private Map<Project, ToolWindowAndContent> toolWindowAndContentMap;



    /**
     * The scheduler is created idle; nothing runs until startFetchingDebuggees.
     */
    public ObserverLifecycleManager() {
        scheduledExecutorService = new ScheduledThreadPoolExecutor(1);
        fetching = false;
        initObserverListener = new HashMap<>();
        machineService = new MachineService();
        toolWindowAndContentMap = new HashMap<>();
    }

    public static ObserverLifecycleManager getInstance() {
        return ServiceManager.getService(ObserverLifecycleManager.class);
    }

    /**
     * For each controller: stop its polling, ask the server to clear agent and records, then
     * detach its point listener; the map is emptied afterwards.
     */
    private void clearDebuggees() {
        this.currentDebuggee = null;
        observerInstanceControllerMap.values().forEach(instanceController -> {
            instanceController.stopFetching();
            instanceController.clearAgentAndRecords();
            instanceController.dispose();
        });
        observerInstanceControllerMap.clear();
    }

    /**
     * fetching is set after scheduling, but the first run comes 1000 ms later, so the guard in
     * fetchServerDebuggees sees true by then.
     */
    public void startFetchingDebuggees() {
        if (fetching) {
            return;
        }
        if (scheduledExecutorService == null) {
            scheduledExecutorService = new ScheduledThreadPoolExecutor(1);
        }
        scheduledExecutorService.scheduleAtFixedRate(this::fetchServerDebuggees, 1000, 3000, TimeUnit.MILLISECONDS);
        fetching = true;
    }

    /**
     * Polling stops first so no fetch selects a debuggee again while controllers are being
     * cleared.
     */
    public void stop(){
        stopFetching();
        clearDebuggees();
        ConnectionUtil.clear();
        //停止之后要清理机器的选择
        this.getMachineService().clearMachine();

        for(Map.Entry<Project, ToolWindowAndContent> toolWindowAndContentEntry
                : toolWindowAndContentMap.entrySet()){
            ToolWindowAndContent toolWindowAndContent = toolWindowAndContentEntry.getValue();
            // Each tool window's content leaves debug mode and its title bar keeps only the help
            // action, looked up by id from ActionManager.
            toolWindowAndContent.getContent().activeDebug(false);
            //替换按钮
            toolWindowAndContent.getToolWindowEx().setTitleActions(
                    new AnAction[]{
                            ActionManager.getInstance().getAction("com.tordenix.intellij.project.observer.action.AppObserverHelpAction")
                    });
        }
    }

    public void registerToolWindowAndContent(ToolWindowEx toolWindowEx, ObserverLogContent content){
        toolWindowAndContentMap.put(toolWindowEx.getProject(), new ToolWindowAndContent(toolWindowEx, content));
    }

    private void stopFetching() {
        fetching = false;
        // Shutdown lets a run already in progress finish, which matters when stop is called from
        // inside fetchServerDebuggees; the executor is then nulled so startFetchingDebuggees
        // builds a new one.
        if (scheduledExecutorService == null || scheduledExecutorService.isShutdown()) {
            return;
        }
        try {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        } catch (Exception e) {
        }

    }

    /**
     * Returns null both for a null id and for an id with no controller.
     */
    public ObserverInstanceController getObserverInstanceController(String debuggeeId) {
        if (debuggeeId == null) {
            return null;
        }
        if (observerInstanceControllerMap.containsKey(debuggeeId)) {
            return observerInstanceControllerMap.get(debuggeeId);
        }
        return null;
    }

    public MachineService getMachineService() {
        return machineService;
    }

    public ObserverInstanceController getObserverInstanceController() {
        if (this.currentDebuggee == null) {
            return null;
        }
        return getObserverInstanceController(this.currentDebuggee.getId());
    }

    public DebuggeeDTO getCurrentDebuggee() {
        return currentDebuggee;
    }

    public void setCurrentDebuggee(DebuggeeDTO debuggeeDTO) {
        this.currentDebuggee = debuggeeDTO;
    }

    /**
     * Returns a new list of the current controller's merged breakpoints, newest hits first within
     * each, or an empty list when no debuggee is current.
     */
    public List<BreakpointDTO> getBreakpointResult(){
        if(currentDebuggee == null){
            return new ArrayList<>();
        }
        ObserverInstanceController controller = observerInstanceControllerMap.get(currentDebuggee.getId());
        return new ArrayList<>(controller.getState().getServerBreakpointMap().values());
    }

    /**
     * The project is used only when a new controller is made; a repeat call for the same id
     * returns the first controller as it is. The new controller does not poll until
     * startFetchingBreakpoints is called on it.
     */
    public ObserverInstanceController addObserverInstanceController(Project project, String debuggeeId) {
        if (observerInstanceControllerMap.containsKey(debuggeeId)) {
            return observerInstanceControllerMap.get(debuggeeId);
        }
        AppObserverInstanceState state = new AppObserverInstanceState(project, debuggeeId);
        ObserverInstanceController instance = new ObserverInstanceController(state);
        observerInstanceControllerMap.put(debuggeeId, instance);

        List<ObserverServerListener> serverListeners = initObserverListener.get(project);
        if (CollectionUtils.isNotEmpty(serverListeners)) {
            for (ObserverServerListener serverListener : serverListeners) {
                instance.addListener(serverListener);
            }
        }

        return instance;
    }

    /**
     * Each run ends at the first debuggee that decides something. With no current debuggee and a
     * list of inactive A then active B, A is skipped and B becomes current and is announced. With
     * B current and now listed inactive, a controller for B triggers a balloon to its project and
     * then stop. Any exception ends the run silently so the schedule keeps going.
     */
    private void fetchServerDebuggees() {
        if (!fetching) {
            return;
        }
        DebuggerDebuggeesListResp debuggerDebuggeesListResp;
        try {
            debuggerDebuggeesListResp = client.listDebuggees();

            for (DebuggeeDTO debuggeeDTO : debuggerDebuggeesListResp.getDebuggees()) {
                if (currentDebuggee == null && !debuggeeDTO.isInactive()) {
                    currentDebuggee = debuggeeDTO;
                    fireDebuggeeSelectedEvent(currentDebuggee);
                    return;
                }
                else if (currentDebuggee != null && currentDebuggee.getId().equals(debuggeeDTO.getId())) {
                    ObserverInstanceController observerInstanceController = observerInstanceControllerMap.get(currentDebuggee.getId());
                    if(debuggeeDTO.isInactive() && observerInstanceController != null){
                        //机器不活跃说明机器连接 断开了
                        NotificationService.getInstance(observerInstanceController.getState().getProject())
                                .balloonInfo("应用观测器",
                                "机器连接已断开。如需使用请重新连接机器。");
                        stop();
                    }
                    return;
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Exceptions from a listener are ignored so every listener is called.
     */
    private void fireDebuggeeSelectedEvent(DebuggeeDTO current) {
        for (AppObserverDebuggeeListener listener : listeners) {
            try {
                listener.debuggeeSelected(current);
            } catch (Exception e) {

            }
        }

    }

    /**
     * No duplicate check here, unlike addInitObserverListener, so a listener added twice is
     * notified twice.
     */
    public void addListener(@NotNull AppObserverDebuggeeListener listener) {
        listeners.add(listener);
    }

    /**
     * Creates the project's list on first use and ignores a listener already in it by equals.
     */
    public void addInitObserverListener(Project project, ObserverServerListener observerServerListener) {
        List<ObserverServerListener> listeners = initObserverListener.get(project);
        if (listeners == null) {
            listeners = new ArrayList<>();
            initObserverListener.put(project, listeners);
        }

        if (listeners.contains(observerServerListener)) {
            return;
        }
        listeners.add(observerServerListener);
    }

    /**
     * Attaches the listener to the current controller now, if there is one, and remembers it for
     * controllers created later for this project.
     */
    public void addObserverListener(Project project, ObserverServerListener observerServerListener) {
        ObserverInstanceController observerInstanceController = getObserverInstanceController();
        if (observerInstanceController != null) {
            observerInstanceController.addListener(observerServerListener);
        }
        addInitObserverListener(project, observerServerListener);
    }

    /**
     * Removes the first equal entry from the project's list and detaches it from the current
     * controller only; other controllers keep it.
     */
    public void removeObserverListener(Project project, ObserverServerListener observerServerListener) {
        List<ObserverServerListener> listeners = initObserverListener.get(project);
        if (CollectionUtils.isNotEmpty(listeners)) {
            Iterator<ObserverServerListener> listenerIterator = listeners.iterator();
            while (listenerIterator.hasNext()) {
                ObserverServerListener next = listenerIterator.next();
                if (next.equals(observerServerListener)) {
                    listenerIterator.remove();
                    break;
                }
            }
        }

        ObserverInstanceController observerInstanceController = getObserverInstanceController();
        if (observerInstanceController != null) {
            observerInstanceController.removeListener(observerServerListener);
        }

    }


    /**
     * Lombok generates the accessors and both constructors; stop reads the pair to reset each
     * project's tool window and log content.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    private class ToolWindowAndContent{
        ToolWindowEx toolWindowEx;
        ObserverLogContent content;
    }

}
