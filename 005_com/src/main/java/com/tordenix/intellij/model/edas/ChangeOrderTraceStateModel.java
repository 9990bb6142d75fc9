/*
 * Holds the position of a change-order trace as four nested counters (pipeline, stage, instance,
 * instance stage), a printed flag for each level plus one for the service stage, and a
 * TimeoutManager with two start times. The reset methods chain downward: resetPipelineState calls
 * resetStageState, which calls resetServiceStage and resetInstanceState, which calls
 * resetInstanceStageState, so a reset clears every level below it but keeps its own counter. clone
 * gives the copy its own TimeoutManager, while equals and hashCode look only at counters and
 * flags, so states that differ only in start times are equal.
 */
package com.tordenix.intellij.model.edas;

import java.util.Objects;

/**
 * How far the trace of a change order has got: the pipeline, stage, instance and instance stage it
 * is at, and whether each has been printed. Each level's reset starts the level below it afresh.
 */
public class ChangeOrderTraceStateModel implements Cloneable {
    /**
     * No reset method clears this counter; it changes only through setPipelineCounter.
     */
    private int pipelineCounter;
    /**
     * Set to 0 by resetPipelineState, so each new pipeline counts its stages afresh.
     */
    private int stageCounter;
    /**
     * Set to 0 by resetStageState, together with every instance-level field below it.
     */
    private int instanceCounter;
    private int instanceStageCounter;
    private boolean hadPrintPipelineInfo;
    private boolean hadPrintStageInfo;
    private boolean hadPrintServiceStageInfo;
    private boolean hadPrintInstanceInfo;
    private boolean hadPrintInstanceStageInfo;
    /**
     * Each state owns its own manager; clone gives the copy a new one, so resetting one state's
     * times leaves the other's alone.
     */
    private TimeoutManager timeoutManager = new TimeoutManager();

    /**
     * When the service stage and the instance stage being traced were first printed; 0 when none is.
     */
    public static class TimeoutManager {
        /**
         * Zero means no service stage is being timed; resetServiceStage puts it back to zero.
         */
        private long serviceStageStartTime;
        private long instanceStageStartTime;

        public void setServiceStageStartTime(long serviceStageStartTime) {
            this.serviceStageStartTime = serviceStageStartTime;
        }

        public void setInstanceStageStartTime(long instanceStageStartTime) {
            this.instanceStageStartTime = instanceStageStartTime;
        }
    }

    /**
     * Example: with stageCounter 3, instanceCounter 2 and instanceStageCounter 5, afterwards all
     * three are 0, all five printed flags are false and both start times are 0, while
     * pipelineCounter keeps its value.
     */
    public void resetPipelineState() {
        hadPrintPipelineInfo = false;
        stageCounter = 0;
        resetStageState();
    }

    /**
     * The service-stage time is cleared before the instance fields, so a new stage starts with no
     * running timeout at either level; stageCounter itself is left for the caller to advance.
     */
    public void resetStageState() {
        hadPrintStageInfo = false;
        hadPrintServiceStageInfo = false;
        resetServiceStage();
        instanceCounter = 0;
        resetInstanceState();
    }

    /**
     * Touches no counter or flag, so the service-stage timing can restart without moving the
     * trace.
     */
    public void resetServiceStage() {
        timeoutManager.serviceStageStartTime = 0;
    }

    /**
     * instanceCounter is kept; only the per-instance flag and the instance-stage level beneath it
     * start over.
     */
    public void resetInstanceState() {
        hadPrintInstanceInfo = false;
        instanceStageCounter = 0;
        resetInstanceStageState();
    }

    /**
     * The innermost level: its printed flag and its start time go back together.
     */
    public void resetInstanceStageState() {
        hadPrintInstanceStageInfo = false;
        timeoutManager.instanceStageStartTime = 0;
    }

    /**
     * A copy whose counters and flags no longer follow this one.
     */
    @Override
    public ChangeOrderTraceStateModel clone() {
        try {
            // super.clone copies every counter and flag by value but would share the
            // timeoutManager reference, hence the new manager below.
            ChangeOrderTraceStateModel copy = (ChangeOrderTraceStateModel) super.clone();
            copy.timeoutManager = new TimeoutManager();
            // Both start times are copied, so the copy resumes any running timeout from the same
            // moment.
            copy.timeoutManager.serviceStageStartTime = timeoutManager.serviceStageStartTime;
            copy.timeoutManager.instanceStageStartTime = timeoutManager.instanceStageStartTime;
            return copy;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so Object.clone does not throw here; the checked
            // exception is wrapped to match the signature.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Equal when the trace is at the same place: counters and printed flags.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChangeOrderTraceStateModel)) {
            return false;
        }
        ChangeOrderTraceStateModel that = (ChangeOrderTraceStateModel) o;
        // The timeout manager is left out, so a state and its clone stay equal after either one's
        // start times change.
        return pipelineCounter == that.pipelineCounter && stageCounter == that.stageCounter
                && instanceCounter == that.instanceCounter && instanceStageCounter == that.instanceStageCounter
                && hadPrintPipelineInfo == that.hadPrintPipelineInfo && hadPrintStageInfo == that.hadPrintStageInfo
                && hadPrintServiceStageInfo == that.hadPrintServiceStageInfo
                && hadPrintInstanceInfo == that.hadPrintInstanceInfo
                && hadPrintInstanceStageInfo == that.hadPrintInstanceStageInfo;
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, so equal states get equal hash codes.
        return Objects.hash(pipelineCounter, stageCounter, instanceCounter, instanceStageCounter, hadPrintPipelineInfo,
                hadPrintStageInfo, hadPrintServiceStageInfo, hadPrintInstanceInfo, hadPrintInstanceStageInfo);
    }

    public int getPipelineCounter() {
        return pipelineCounter;
    }

    public void setPipelineCounter(int pipelineCounter) {
        this.pipelineCounter = pipelineCounter;
    }

    public int getStageCounter() {
        return stageCounter;
    }

    public void setStageCounter(int stageCounter) {
        this.stageCounter = stageCounter;
    }

    public int getInstanceCounter() {
        return instanceCounter;
    }

    public void setInstanceCounter(int instanceCounter) {
        this.instanceCounter = instanceCounter;
    }

    public int getInstanceStageCounter() {
        return instanceStageCounter;
    }

    public void setInstanceStageCounter(int instanceStageCounter) {
        this.instanceStageCounter = instanceStageCounter;
    }

    public boolean isHadPrintPipelineInfo() {
        return hadPrintPipelineInfo;
    }

    public void setHadPrintPipelineInfo(boolean hadPrintPipelineInfo) {
        this.hadPrintPipelineInfo = hadPrintPipelineInfo;
    }

    public boolean isHadPrintStageInfo() {
        return hadPrintStageInfo;
    }

    public void setHadPrintStageInfo(boolean hadPrintStageInfo) {
        this.hadPrintStageInfo = hadPrintStageInfo;
    }

    public boolean isHadPrintServiceStageInfo() {
        return hadPrintServiceStageInfo;
    }

    public void setHadPrintServiceStageInfo(boolean hadPrintServiceStageInfo) {
        this.hadPrintServiceStageInfo = hadPrintServiceStageInfo;
    }

    public boolean isHadPrintInstanceInfo() {
        return hadPrintInstanceInfo;
    }

    public void setHadPrintInstanceInfo(boolean hadPrintInstanceInfo) {
        this.hadPrintInstanceInfo = hadPrintInstanceInfo;
    }

    public boolean isHadPrintInstanceStageInfo() {
        return hadPrintInstanceStageInfo;
    }

    public void setHadPrintInstanceStageInfo(boolean hadPrintInstanceStageInfo) {
        this.hadPrintInstanceStageInfo = hadPrintInstanceStageInfo;
    }

    public TimeoutManager getTimeoutManager() {
        return timeoutManager;
    }
}
