/*
 * Polls a change order once per second and prints its progress to the run console. It walks the
 * nested structure of pipelines, stages, an optional service stage, instances and instance stages.
 * trace calls trace0 repeatedly and stops in three cases: the order reaches SUCCESS, a terminal
 * failure status makes it throw DeployException, or stop sets the volatile exit flag from another
 * thread. curTraceState keeps a counter for each level and "already printed" flags, so each poll
 * resumes where the previous one stopped and does not print headers twice. A level's counter
 * advances only when its current item reports success, which resets that level's state. When a
 * poll changes nothing, "Waiting..." is printed.
 */
package com.tordenix.intellij.service.edas;

import com.tordenix.commons.exception.DeployException;
import com.tordenix.intellij.model.edas.ChangeOrderTraceStateModel;
import com.tordenix.intellij.model.edas.EdasDeployStatus;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.aliyuncs.edas.model.v20170801.GetChangeOrderInfoResponse;
import com.aliyuncs.exceptions.ClientException;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ChangeOrderTracerService {

    private RunProcessHandler runProcessHandler;
    /**
     * Progress cursor that survives across polls; only the show* methods change it, and trace0
     * snapshots it before each poll.
     */
    private ChangeOrderTraceStateModel curTraceState;
    private EdasApiService edasApiService;
    /**
     * Volatile so that a stop call from another thread is seen by the polling loop in trace.
     */
    private volatile boolean exit = false;

    public ChangeOrderTracerService(RunProcessHandler runProcessHandler) {
        this.runProcessHandler = runProcessHandler;
        this.curTraceState = new ChangeOrderTraceStateModel();
        this.edasApiService = new EdasApiService();
    }

    /**
     * Blocks the calling thread. It returns true once the order succeeds and false only when stop
     * ended the loop first; failure statuses surface as DeployException.
     */
    public boolean trace(String regionId, String changeOrderId) throws DeployException {
        runProcessHandler.printInfo("Begin to trace change order: " + changeOrderId);
        boolean finish = false;
        while (!exit) {
            finish = trace0(regionId, changeOrderId);
            if (finish) {
                break;
            }
            // Fixed one-second pause between polls; this loop itself has no overall timeout.
            sleep(1000);
        }

        return finish;
    }

    public void stop() {
        // trace checks the flag only at the top of its loop, so tracing ends after the current
        // poll and its pause.
        this.exit = true;
    }

    private boolean trace0(String regionId, String changeOrderId) throws DeployException {
        // This snapshot is compared with the state after the poll to tell whether anything
        // progressed.
        ChangeOrderTraceStateModel beforeState = this.curTraceState.clone();
        String msg;

        try {
            GetChangeOrderInfoResponse response = edasApiService.getChangeOrder(regionId, changeOrderId);
            // A non-200 code or a ClientException is only printed and false is returned, so trace
            // keeps polling through API errors.
            if (response.getCode() != 200) {
                msg = String.format("Failed to get change order info, code:%d, message:%s", response.getCode(), response.getMessage());
                runProcessHandler.printInfo(msg);
            } else {
                boolean finish = handleSuccessResponse(response);
                if (finish) {
                    return true;
                }
            }
        } catch (ClientException ex) {
            msg = "Failed to get change order info: " + ex.getMessage();
            runProcessHandler.printInfo(msg);
        }

        // Printed only when no counter or flag changed during this poll, giving one line per idle
        // poll.
        if (beforeState.equals(this.curTraceState)) {
            runProcessHandler.printInfo("Waiting...");
        }

        return false;
    }

    /**
     * Pipelines are shown from the saved counter onward, and the loop stops at the first pipeline
     * whose counter does not move. Example: with 3 pipelines and counter 1, if pipeline 1
     * succeeded and pipeline 2 is running, showPipeline raises the counter to 2, the next call
     * leaves it at 2, and the loop breaks. The next poll resumes at pipeline 2.
     */
    private boolean handleSuccessResponse(GetChangeOrderInfoResponse response) throws DeployException {
        GetChangeOrderInfoResponse.ChangeOrderInfo orderInfo = response.getChangeOrderInfo();
        List<GetChangeOrderInfoResponse.ChangeOrderInfo.PipelineInfo> pipelineInfos = orderInfo.getPipelineInfoList();
        while (curTraceState.getPipelineCounter() < pipelineInfos.size()) {
            int beforePipelineCounter = curTraceState.getPipelineCounter();
            showPipeline(pipelineInfos.get(curTraceState.getPipelineCounter()));
            // if pipeline info has not changed, wait for next trace
            if (beforePipelineCounter == curTraceState.getPipelineCounter()) {
                break;
            }
        }

        // Termination depends only on the order's own status, not on the pipeline counters.
        // SUCCESS returns true, other terminal statuses throw, and non-terminal statuses return
        // false.
        if (isEndStatus(orderInfo.getStatus())) {
            EdasDeployStatus status = EdasDeployStatus.getByVal(orderInfo.getStatus());
            switch (status) {
                case SUCCESS:
                    return true;
                case EXCEPTION:
                    throw new DeployException("Deploy failed due to exception");
                case FAIL:
                    throw new DeployException("Deploy failed");
                case ABORT:
                    throw new DeployException("Deploy failed due to abort");
                default:
                    throw new DeployException("Deploy failed for unknown reason.");
            }
        }

        return false;
    }

    private void showPipeline(GetChangeOrderInfoResponse.ChangeOrderInfo.PipelineInfo pipelineInfo) throws DeployException {
        // The pipeline header is printed once per pipeline; the flag stays set until the pipeline
        // state is reset.
        if (!curTraceState.isHadPrintPipelineInfo()) {
            String pipelineId = pipelineInfo.getPipelineId();
            String pipelineName = pipelineInfo.getPipelineName();
            String msg = String.format("PipelineName:%s, PipelineId:%s", pipelineName, pipelineId);

            runProcessHandler.printInfo(msg);
            curTraceState.setHadPrintPipelineInfo(true);
        }

        List<GetChangeOrderInfoResponse.ChangeOrderInfo.PipelineInfo.StageInfoDTO> stageInfoDTOS = pipelineInfo.getStageList();

        // Same resume pattern for stages: keep showing stages while each call advances the
        // counter. The inner bound check ends the loop after the last stage succeeds.
        if (this.curTraceState.getStageCounter() < stageInfoDTOS.size()) {
            int beforeStageCounter;
            do {
                if (this.curTraceState.getStageCounter() >= stageInfoDTOS.size()) {
                    break;
                }
                beforeStageCounter = this.curTraceState.getStageCounter();
                showStage(stageInfoDTOS.get(this.curTraceState.getStageCounter()));
            } while (beforeStageCounter != this.curTraceState.getStageCounter());
        }

        // The pipeline counter moves on only when the pipeline reports success. Until then the
        // same pipeline is shown again on every poll.
        if (isSuccessStatus(pipelineInfo.getPipelineStatus())) {
            this.curTraceState.setPipelineCounter(this.curTraceState.getPipelineCounter() + 1);
            this.curTraceState.resetPipelineState();
        }
    }

    private void showStage(GetChangeOrderInfoResponse.ChangeOrderInfo.PipelineInfo.StageInfoDTO stageInfo) throws DeployException {
        if (!curTraceState.isHadPrintStageInfo()) {
            String stageId = stageInfo.getStageId();
            String stageName = stageInfo.getStageName();
            String msg;
            // The stage id can be empty, and then only the name is printed.
            if (StringUtils.isNotEmpty(stageId)) {
                msg = String.format("StageName:%s, StageId:%s", stageName, stageId);
            } else {
                msg = String.format("StageName:%s", stageName);
            }
            runProcessHandler.printInfo(msg);
            curTraceState.setHadPrintStageInfo(true);
        }

        GetChangeOrderInfoResponse.ChangeOrderInfo.PipelineInfo.StageInfoDTO.StageResultDTO stageResult = stageInfo.getStageResultDTO();
        showStageResult(stageResult);

        // A stage that has not succeeded keeps the counter where it is, so its result is
        // re-examined on the next poll without reprinting its header.
        if (isSuccessStatus(stageInfo.getStatus())) {
            this.curTraceState.setStageCounter(this.curTraceState.getStageCounter() + 1);
            this.curTraceState.resetStageState();
        }
    }

    private void showStageResult(GetChangeOrderInfoResponse.ChangeOrderInfo.PipelineInfo.StageInfoDTO.StageResultDTO stageResult) throws DeployException {
        GetChangeOrderInfoResponse.ChangeOrderInfo.PipelineInfo.StageInfoDTO.StageResultDTO.ServiceStage serviceStage = stageResult.getServiceStage();
        List<GetChangeOrderInfoResponse.ChangeOrderInfo.PipelineInfo.StageInfoDTO.StageResultDTO.InstanceDTO> instances = stageResult.getInstanceDTOList();

        // The service stage is optional and handled only when it carries an id. Its start time
        // goes to the timeout manager the first time it is printed.
        if (serviceStage != null && serviceStage.getStageId() != null) {
            String stageName = serviceStage.getStageName();
            String stageId = serviceStage.getStageId();
            if (!curTraceState.isHadPrintServiceStageInfo()) {
                String msg = String.format("ServiceStageName:%s, ServiceStageId:%s", stageName, stageId);
                runProcessHandler.printInfo(msg);
                this.curTraceState.setHadPrintServiceStageInfo(true);
                this.curTraceState.getTimeoutManager().setServiceStageStartTime(System.currentTimeMillis());
            }

            // Success and failure both reset the service-stage state. A failure is also printed as
            // an error but does not throw; only the order status ends tracing.
            if (isSuccessStatus(serviceStage.getStatus())) {
                this.curTraceState.resetServiceStage();
            }
            if (isFailStatus(serviceStage.getStatus())) {
                this.curTraceState.resetServiceStage();
                runProcessHandler.printError(String.format("%s failed", stageName));
            }
        }

        // A stage result without instances leaves nothing more to show.
        if (instances == null || instances.size() <= 0) {
            return;
        }

        // Walks instances from the saved counter, returning once the counter passes the end of the
        // list or stops advancing.
        int beforeInstanceCounter;
        do {
            if (this.curTraceState.getInstanceCounter() >= instances.size()) {
                return;
            }
            beforeInstanceCounter = curTraceState.getInstanceCounter();
            showInstance(instances.get(this.curTraceState.getInstanceCounter()));
        } while (beforeInstanceCounter != this.curTraceState.getInstanceCounter());
    }

    private void showInstance(GetChangeOrderInfoResponse.ChangeOrderInfo.PipelineInfo.StageInfoDTO.StageResultDTO.InstanceDTO instance) throws DeployException {
        if (!this.curTraceState.isHadPrintInstanceInfo()) {
            String instanceName = instance.getInstanceName();
            String instanceIp = instance.getInstanceIp();
            String podName = instance.getPodName();

            // The name and IP line and the pod line print independently, so either, both or
            // neither may appear. The printed flag is set in every case.
            if (StringUtils.isNotEmpty(instanceName)) {
                String msg = String.format("InstanceName:%s, InstanceIp:%s", instanceName, instanceIp);
                runProcessHandler.printInfo(msg);
            }
            if (StringUtils.isNotEmpty(podName)) {
                String msg = String.format("podName:%s", podName);
                runProcessHandler.printInfo(msg);
            }

            this.curTraceState.setHadPrintInstanceInfo(true);
        }

        List<GetChangeOrderInfoResponse.ChangeOrderInfo.PipelineInfo.StageInfoDTO.StageResultDTO.InstanceDTO.InstanceStageDTO> instanceStages = instance.getInstanceStageDTOList();
        // Same resume pattern over this instance's stages.
        if (this.curTraceState.getInstanceStageCounter() < instanceStages.size()) {
            int beforeInstanceStageCounter;
            do {
                if (this.curTraceState.getInstanceStageCounter() >= instanceStages.size()) {
                    break;
                }
                beforeInstanceStageCounter = this.curTraceState.getInstanceStageCounter();
                showInstanceStage(instanceStages.get(this.curTraceState.getInstanceStageCounter()));
            } while (beforeInstanceStageCounter != this.curTraceState.getInstanceStageCounter());
        }

        // The instance counter advances only on instance success; otherwise the same instance is
        // revisited on the next poll.
        if (isSuccessStatus(instance.getStatus())) {
            this.curTraceState.setInstanceCounter(this.curTraceState.getInstanceCounter() + 1);
            this.curTraceState.resetInstanceState();
        }
    }

    private void showInstanceStage(GetChangeOrderInfoResponse.ChangeOrderInfo.PipelineInfo.StageInfoDTO.StageResultDTO.InstanceDTO.InstanceStageDTO instanceStage) throws DeployException {
        String stageName = instanceStage.getStageName();
        String stageId = instanceStage.getStageId();

        if (!this.curTraceState.isHadPrintInstanceStageInfo()) {
            String msg = String.format("InstanceStageName:%s, InstanceStageId:%s", stageName, stageId);
            runProcessHandler.printInfo(msg);

            this.curTraceState.setHadPrintInstanceStageInfo(true);
            this.curTraceState.getTimeoutManager().setInstanceStageStartTime(System.currentTimeMillis());
        }

        // Unlike the other levels, an instance stage's counter advances on failure as well as
        // success. A failed instance stage is reported as an error and the walk moves on to the
        // next one.
        if (isSuccessStatus(instanceStage.getStatus())) {
            this.curTraceState.setInstanceStageCounter(this.curTraceState.getInstanceStageCounter() + 1);
            this.curTraceState.resetInstanceStageState();
        }

        if (isFailStatus(instanceStage.getStatus())) {
            this.curTraceState.setInstanceStageCounter(this.curTraceState.getInstanceStageCounter() + 1);
            this.curTraceState.resetInstanceStageState();
            runProcessHandler.printError(String.format("%s failed", stageName));
        }
    }

    /**
     * The four terminal statuses end tracing; any other value means the order is still in
     * progress.
     */
    private boolean isEndStatus(Integer s) {
        EdasDeployStatus status = EdasDeployStatus.getByVal(s);
        switch (status) {
            case SUCCESS:
            case EXCEPTION:
            case FAIL:
            case ABORT:
                return true;
            default:
                return false;
        }
    }

    /**
     * Compares against the enum's numeric value; a null status counts as neither success nor
     * failure.
     */
    private boolean isSuccessStatus(Integer s) {
        return s != null && s.intValue() == EdasDeployStatus.SUCCESS.getVal();
    }

    private boolean isFailStatus(Integer s) {
        return s != null && s.intValue() == EdasDeployStatus.FAIL.getVal();
    }

    /**
     * An interrupt only shortens the pause; the loop in trace keeps running until exit is set or a
     * terminal status arrives.
     */
    private void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception ex) {
        }
    }
}
