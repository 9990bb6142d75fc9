/*
 * Keeps one debuggee's observer points in step with a remote server and polls that server for hit
 * records. The constructor subscribes an inner listener to the project's ObserverPointManager, so
 * points added, removed or changed in the IDE are sent to the server through ObserverClient, and
 * each successful set writes the server-assigned id back into the point. After
 * startFetchingBreakpoints, a single-thread scheduler lists the server's breakpoints every three
 * seconds and asks for each one's latest state with its stored wait token. It then merges new hits
 * into the shared AppObserverInstanceState map and notifies ObserverServerListeners. dispose
 * detaches the point listener, and stopFetching shuts the scheduler down.
 */
package com.tordenix.intellij.project.observer.service;

import com.tordenix.intellij.project.observer.ObserverPointListener;
import com.tordenix.intellij.project.observer.ObserverServerListener;
import com.tordenix.intellij.project.observer.SetBreakpointHandler;
import com.tordenix.intellij.project.observer.model.AppObserverInstanceState;
import com.tordenix.intellij.project.observer.model.BaseObserverPoint;
import com.tordenix.intellij.project.observer.model.SetBreakpointDTO;
import com.aliyun.ide.web.contract.DebuggerBreakpointsGetResp;
import com.aliyun.ide.web.contract.DebuggerBreakpointsListResp;
import com.aliyun.ide.web.contract.DebuggerBreakpointsSetResp;
import com.aliyun.ide.web.contract.dto.BreakpointDTO;
import com.aliyun.ide.web.contract.dto.BreakpointHitDTO;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.BeanUtils;

public class ObserverInstanceController implements Disposable {

    private static Logger logger = LogManager.getLogger(ObserverInstanceController.class);

    /**
     * addListener keeps this list free of duplicates; both fire methods walk it from the scheduler
     * thread.
     */
    private List<ObserverServerListener> listeners = new ArrayList<>();

    private AppObserverInstanceState state;
    private ScheduledExecutorService scheduledExecutorService;
    private ObserverClient client;
    /**
     * Set by startFetchingBreakpoints and cleared by stopFetching; it stops the poll from being
     * scheduled twice and is what the inner listener reports from isAvailable.
     */
    private Boolean fetching;


    private ObserverPointManager observerPointManager;
    /**
     * Maps a server breakpoint id to the last non-blank nextWaitToken returned for it, which is
     * sent back on the next getBreakpoint call for that id; an id with no token yet yields null.
     */
    private Map<String, String> breakpointTokenMap;
    private ObserverPointListener projectBreakpointListener;

    /**
     * Nothing is scheduled here, only created; because the point listener is subscribed at
     * construction, every point change in the project reaches this controller until dispose
     * removes it.
     */
    public ObserverInstanceController(AppObserverInstanceState aliBreakpointInstanceState) {
        this.state = aliBreakpointInstanceState;
        fetching = false;
        client = new ObserverClient(aliBreakpointInstanceState.getRemoteServerUrl());
        scheduledExecutorService = new ScheduledThreadPoolExecutor(1);
        observerPointManager = ObserverPointManager.getInstance(aliBreakpointInstanceState.getProject());
        projectBreakpointListener = new MyObserverPointListener();
        observerPointManager.addObserverPointListener(projectBreakpointListener);
        breakpointTokenMap = new HashMap<>();
    }

    @Override
    public void dispose() {
        // Only the point listener is detached here; the scheduler is left to stopFetching.
        if(projectBreakpointListener != null){
            observerPointManager.removeObserverPointListener(projectBreakpointListener);
        }
    }

    public void addListener(@NotNull ObserverServerListener observerServerListener){
        if (listeners.contains(observerServerListener)) {
            return;
        }
        listeners.add(observerServerListener);
    }

    public void removeListener(@NotNull ObserverServerListener observerServerListener){
        listeners.remove(observerServerListener);
    }

    public AppObserverInstanceState getState() {
        return state;
    }

    /**
     * Sends each point the manager already holds, one async request per point, covering points
     * that existed before this controller subscribed to pointAdded.
     */
    public  void registerExistingBreakpoints() {
        for (BaseObserverPoint observerPoint : observerPointManager.getAllObserverPoint()) {
            registerObserverPoint(observerPoint);
        }
    }

    public void clearAgentAndRecords() {
        try{
            // Failures are logged and swallowed, so a loop that tears down several controllers
            // carries on past a broken connection.
            client.clearAgentAndRecords();
        } catch (Throwable throwable){
            logger.error(throwable);
        }
    }


    /**
     * On success the handler runs on the pooled thread and stores the server id both in the
     * manager's set and on the point, where pointRemoved and pointChanged later read it; on
     * failure only the message is stored and the point keeps no id.
     */
    public <O extends BaseObserverPoint> void registerObserverPoint(O observerPoint) {
        SetBreakpointDTO setBreakpointDTO = new SetBreakpointDTO();
        // Spring copies only the properties that both objects have, matched by name and assignable
        // type.
        BeanUtils.copyProperties(observerPoint.getProperties(), setBreakpointDTO);
        setBreakpointAsync(setBreakpointDTO, new SetBreakpointHandler() {
            @Override
            public void onSuccess(@NotNull BreakpointDTO breakpointDTO) {
                ObserverPointManager.getInstance(observerPoint.getProject()).addObserverPointToSet(breakpointDTO.getId());
                observerPoint.setObserverPointId(breakpointDTO.getId());
                observerPoint.setBreakpointDTO(breakpointDTO);
                observerPoint.registerSuccessStat();
            }

            @Override
            public void onError(Throwable t, String message) {
                observerPoint.setErrorMessage(message);
            }
        });
    }


    /**
     * The first poll starts 1000 ms after this call and later ones every 3000 ms; with one thread
     * a slow poll delays the next run rather than overlapping it. A second call while fetching
     * does nothing.
     */
    public void startFetchingBreakpoints(){
        if (fetching) {
            return;
        }
        // Checked before fetching is set, so a failed start leaves the controller able to start
        // later.
        if (state == null) {
            throw new RuntimeException("State cannot be null");
        }
        fetching = true;
        // stopFetching nulls the executor after shutting it down, so a restart builds a fresh one
        // here.
        if(scheduledExecutorService == null ){
            scheduledExecutorService = new ScheduledThreadPoolExecutor(1);
        }
        scheduledExecutorService.scheduleAtFixedRate(this::fetchServerBreakpints, 1000, 3000, TimeUnit.MILLISECONDS);
    }

    public void stopFetching() {
        fetching = false;
        if(scheduledExecutorService == null ||  scheduledExecutorService.isShutdown()){
            return;
        }
        try{
            // Shutdown lets a poll already running finish but cancels the remaining periodic runs.
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }catch(Exception e){}

    }

    /**
     * Returns at once and calls the handler on an IntelliJ pooled thread; an exception from the
     * client call or from onSuccess itself is routed to onError.
     */
    @Nullable
    public void setBreakpointAsync(SetBreakpointDTO setBreakpointDTO, final SetBreakpointHandler handler) {
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            try {
                DebuggerBreakpointsSetResp dto = null;
                dto = client.setBreakpoint(state.getDebuggeeId(), setBreakpointDTO);
                handler.onSuccess(dto.getBreakpoint());
            } catch (Exception e) {
                handler.onError(e, e.getMessage());
            }
        });
    }


    /**
     * The async form is used for plain removal, where nothing waits on the delete.
     */
    public void removeObserverPointAsync(String id){
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            try {
                client.deleteBreakpoint(this.state.getDebuggeeId(), id);
            } catch (Exception e) {
                logger.error(e);
            }
        });
    }

    /**
     * Blocks the caller so that pointChanged's delete of the old id is done before the replacement
     * point is registered.
     */
    public void removeObserverPointSync(String id){
        try {
            client.deleteBreakpoint(this.state.getDebuggeeId(), id);
        } catch (Exception e) {
            logger.error(e);
        }
    }



    /**
     * An exception that escaped a scheduleAtFixedRate task would cancel all later runs, so both
     * phases catch everything; a failed list call just skips this round.
     */
    private void fetchServerBreakpints() {
        DebuggerBreakpointsListResp breakpointsDTO;
        List<BreakpointDTO> breakpointDTOList;
        try {
            breakpointsDTO = client.listBreakPoints(state.getDebuggeeId());
            breakpointDTOList = breakpointsDTO.getBreakpoints();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return;
        }
        try {
            List<BreakpointDTO> newHits = new ArrayList<>();
            List<BreakpointDTO> errorBreakpoints = new ArrayList<>();
            for (BreakpointDTO breakpointDTO : breakpointDTOList) {
                // Breakpoints whose status reports an error go to fireBreakpointSetError and are
                // not fetched further.
                if (breakpointDTO != null && breakpointDTO.getStatus() != null && breakpointDTO.getStatus().isError()) {
                    errorBreakpoints.add(breakpointDTO);
                    continue;
                }
                // A null result means the request failed, and that breakpoint is skipped this
                // round.
                BreakpointDTO latest = getLatestBreakpointDTO(state.getDebuggeeId(), breakpointDTO.getId());
                if (latest != null && !CollectionUtils.isEmpty(latest.getHits())){
                    // Hits build up across polls: if the stored entry has hits at times 1 and 2
                    // and the latest has a hit at time 3, the stored entry is replaced by one
                    // holding 3, 2, 1, newest first, and that merged entry is what listeners
                    // receive.
                    if (state.getServerBreakpointMap().containsKey(breakpointDTO.getId())) {
                        BreakpointDTO oldBreakpoint = state.getServerBreakpointMap().remove(breakpointDTO.getId());
                        latest.getHits().addAll(oldBreakpoint.getHits());
                        latest.getHits().sort(new HitComparator());
                        state.getServerBreakpointMap().put(latest.getId(), latest);
                    }
                    else {
                        state.getServerBreakpointMap().put(latest.getId(), latest);
                    }
                    newHits.add(latest);
                }
            }
            if (!newHits.isEmpty()) {
                fireRecordsReceivedEvent(newHits);
            }
            if (!errorBreakpoints.isEmpty()) {
                fireBreakpointSetError(errorBreakpoints);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

    }

    /**
     * Unlike fireRecordsReceivedEvent, there is no catch per listener here; an exception ends the
     * loop and is caught by fetchServerBreakpints.
     */
    private void fireBreakpointSetError(List<BreakpointDTO> breakpointDTOS) {
        for (ObserverServerListener listener : listeners) {
            listener.onBreakpointSetError(breakpointDTOS);
        }
    }

    private BreakpointDTO getLatestBreakpointDTO(String debuggeeId, String id){
        DebuggerBreakpointsGetResp breakpointDTO;
        try {
            breakpointDTO = client.getBreakpoint(debuggeeId, id, breakpointTokenMap.get(id));
            // A blank token is not stored, so the earlier token for this id stays in use.
            if (StringUtils.isNotBlank(breakpointDTO.getNextWaitToken()) ) {
                breakpointTokenMap.put(id, breakpointDTO.getNextWaitToken());
            }
            return breakpointDTO.getBreakpoint();
        } catch (Exception e) {
            logger.error(e);
            return null;
        }
    }

    /**
     * Each listener runs in its own try, so one that fails does not keep later ones from the
     * records.
     */
    private void fireRecordsReceivedEvent(List<BreakpointDTO> breakpointDTOS) {
        Iterator<ObserverServerListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            try {
                ObserverServerListener listener = iterator.next();
                listener.onServerRecordsReceived(breakpointDTOS);
            } catch (Exception e){
                logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Used only to re-sort the merged hit list in fetchServerBreakpints.
     */
    private class HitComparator implements Comparator<BreakpointHitDTO>{

        @Override
        public int compare(BreakpointHitDTO o1, BreakpointHitDTO o2) {
            // use  o2 - o1 here to put the hit order from recent to older
            return o2.getHitTime().compareTo(o1.getHitTime());
        }
    }

    /**
     * Turns ObserverPointManager events into server calls on this controller.
     */
    private class MyObserverPointListener implements ObserverPointListener{

        @Override
        public boolean isAvailable() {
            return ObserverInstanceController.this.fetching;
        }

        @Override
        public void pointAdded(@NotNull BaseObserverPoint point) {
            ObserverInstanceController.this.registerObserverPoint(point);
        }



        @Override
        public void pointRemoved(@NotNull BaseObserverPoint point) {
            String id = point.getObserverPointId();
            // A point whose registration never succeeded has no id, so nothing is deleted on the
            // server.
            if(com.tordenix.intellij.util.StringUtils.isNotBlank(id)){
                ObserverInstanceController.this.removeObserverPointAsync(id);
            }
        }

        @Override
        public void pointChanged(@NotNull BaseObserverPoint beforePoint, @NotNull BaseObserverPoint afterPoint) {
            // The old server entry is deleted synchronously on the caller's thread, then
            // afterPoint is registered and gets a new server id.
            String id = beforePoint.getObserverPointId();
            if(com.tordenix.intellij.util.StringUtils.isNotBlank(id)){
                ObserverInstanceController.this.removeObserverPointSync(id);
            }
            ObserverInstanceController.this.registerObserverPoint(afterPoint);
        }

    }


}
