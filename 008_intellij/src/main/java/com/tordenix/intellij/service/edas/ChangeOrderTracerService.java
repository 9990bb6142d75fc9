/*
 * Polls a deployment change order once a second and prints its progress as pipelines, stages,
 * service stages, instances and instance stages complete. One ChangeOrderTraceStateModel persists
 * across polls and holds a counter and a printed-header flag for each level. Each poll walks
 * forward from the stored counters and advances a level only when its item reports success, so
 * completed items are not re-reported on later polls. trace returns true when the order ends in
 * success and throws DeployException for the other terminal statuses. stop() may be called from
 * another thread to end the polling early.
 */
package com.tordenix.intellij.service.edas;

import com.tordenix.commons.exception.DeployException;
import com.tordenix.intellij.model.edas.ChangeOrderTraceStateModel;
import com.tordenix.intellij.model.edas.EdasDeployStatus;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.aliyuncs.edas.model.v20170801.GetChangeOrderInfoResponse;
import com.aliyuncs.exceptions.ClientException;

import java.util.List;

public class ChangeOrderTracerService {

    private RunProcessHandler runProcessHandler;

    /**
     * Progress cursor shared by every show* method; it is mutated in place during a poll and
     * compared against a clone to detect whether anything advanced.
     */
    private ChangeOrderTraceStateModel curTraceState;

    private EdasApiService edasApiService;

    /**
     * Volatile so a stop() call from another thread is seen by the polling loop in trace.
     */
    private volatile boolean exit = false;

    public ChangeOrderTracerService(RunProcessHandler runProcessHandler) {
        this.runProcessHandler = runProcessHandler;
        this.curTraceState = new ChangeOrderTraceStateModel();
        this.edasApiService = new EdasApiService();
    }

    /**
     * Returns false only when stop() ends the loop before the order finishes. A DeployException
     * from a failed, exception or aborted order propagates out of the loop immediately.
     */
    public boolean trace(String regionId, String changeOrderId) throws DeployException {
        runProcessHandler.printInfo("Begin to trace change order: " + changeOrderId);
        boolean finish = false;
        while (!exit) {
            finish = this.trace0(regionId, changeOrderId);
            if (finish) {
                break;
            }
            sleep(1000L);
        }
        return finish;
    }

    public void stop() {
        exit = true;
    }

    private boolean trace0(String regionId, String changeOrderId) throws DeployException {

        // The snapshot taken before the request lets the poll print "Waiting..." only when no
        // counter or flag changed, so each second without progress yields exactly one such line.
        ChangeOrderTraceStateModel beforeState = curTraceState.clone();
        GetChangeOrderInfoResponse response;
        try {
            response = edasApiService.getChangeOrder(regionId, changeOrderId);
            if (response.getCode().intValue() != 200) {
                String msg = String.format("Failed to get change order info, code:%d, message:%s", response.getCode(), response.getMessage());
                runProcessHandler.printInfo(msg);
            } else {
                boolean finish = handleSuccessResponse(response);
                if (finish) {
                    return true;
                }
            }
        } catch (ClientException ex) {
            String msg = "Failed to get change order info: " + ex.getMessage();
            runProcessHandler.printError(msg);
        }

        if (beforeState.equals(curTraceState)) {
            runProcessHandler.printInfo("Waiting...");
        }

        return false;
    }

    private boolean handleSuccessResponse(GetChangeOrderInfoResponse response) throws DeployException {
        GetChangeOrderInfoResponse.ChangeOrderInfo orderInfo = response.getChangeOrderInfo();

        List<GetChangeOrderInfoResponse.ChangeOrderInfo.PipelineInfo> pipelineInfos = orderInfo.getPipelineInfoList();

        // Walks pipelines starting at the stored counter. showPipeline advances the counter only
        // when that pipeline succeeded, so the loop stops at the first pipeline still in progress
        // and resumes there on the next poll.
        while (curTraceState.getPipelineCounter() < pipelineInfos.size()) {
            int beforePipelineCounter = curTraceState.getPipelineCounter();

            this.showPipeline(pipelineInfos.get(curTraceState.getPipelineCounter()));

            if (beforePipelineCounter == curTraceState.getPipelineCounter()) {
                break;
            }
        }

        // Terminal status is checked only after all reachable progress is printed, so the final
        // stage output appears before trace returns or throws.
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
        if (!curTraceState.isHadPrintPipelineInfo()) {
            String pipelineId = pipelineInfo.getPipelineId();
            String pipelineName = pipelineInfo.getPipelineName();

            runProcessHandler.printInfo(String.format("PipelineName:%s, PipelineId:%s", pipelineName, pipelineId));
            curTraceState.setHadPrintPipelineInfo(true);
        }

        List<GetChangeOrderInfoResponse.ChangeOrderInfo.PipelineInfo.StageInfoDTO> stageInfoDTOS = pipelineInfo.getStageList();
        // For stages [success, success, running] with counter 0, showStage advances the counter to
        // 1 and then to 2. The loop exits when stage 2 leaves it at 2, and the next poll resumes
        // there.
        if (curTraceState.getStageCounter() < stageInfoDTOS.size()) {
            int beforeStageCounter;
            do {
                if (curTraceState.getStageCounter() >= stageInfoDTOS.size()) {
                    break;
                }
                beforeStageCounter = curTraceState.getStageCounter();
                this.showStage(stageInfoDTOS.get(curTraceState.getStageCounter()));
            } while (beforeStageCounter != curTraceState.getStageCounter());
        }

        if (isSuccessStatus(pipelineInfo.getPipelineStatus())) {
            // A pipeline counts as done only on success. A failed pipeline keeps the counter in
            // place, and the order's end status then decides the outcome.
            curTraceState.setPipelineCounter(curTraceState.getPipelineCounter() + 1);
            curTraceState.resetPipelineState();
        }
    }

    private void showStage(GetChangeOrderInfoResponse.ChangeOrderInfo.PipelineInfo.StageInfoDTO stageInfo) throws DeployException {
        if (!curTraceState.isHadPrintStageInfo()) {
            String stageId = stageInfo.getStageId();
            String stageName = stageInfo.getStageName();
            runProcessHandler.printInfo(String.format("StageName:%s, StageId:%s", stageName, stageId));
            curTraceState.setHadPrintStageInfo(true);
        }

        GetChangeOrderInfoResponse.ChangeOrderInfo.PipelineInfo.StageInfoDTO.StageResultDTO stageResult = stageInfo.getStageResultDTO();
        showStageResult(stageResult);

        if (isSuccessStatus(stageInfo.getStatus())) {
            curTraceState.setStageCounter(curTraceState.getStageCounter() + 1);
            curTraceState.resetStageState();
        }

    }

    private void showStageResult(GetChangeOrderInfoResponse.ChangeOrderInfo.PipelineInfo.StageInfoDTO.StageResultDTO stageResult) throws DeployException {

        GetChangeOrderInfoResponse.ChangeOrderInfo.PipelineInfo.StageInfoDTO.StageResultDTO.ServiceStage serviceStage = stageResult.getServiceStage();
        List<GetChangeOrderInfoResponse.ChangeOrderInfo.PipelineInfo.StageInfoDTO.StageResultDTO.InstanceDTO> instances = stageResult.getInstanceDTOList();

        if (serviceStage != null && serviceStage.getStageId() != null) {
            String stageName = serviceStage.getStageName();
            String stageId = serviceStage.getStageId();
            if (!curTraceState.isHadPrintServiceStageInfo()) {
                runProcessHandler.printInfo(String.format("ServiceStageName:%s, ServiceStageId:%s", stageName, stageId));
                curTraceState.setHadPrintServiceStageInfo(true);

                // The start time is recorded only once, on the first sight of this service stage,
                // alongside the printed header.
                curTraceState.getTimeoutManager().setServiceStageStartTime(System.currentTimeMillis());
            }
            // Success and failure both clear service-stage tracking. Failure additionally prints
            // an error but does not stop the trace; the order-level status decides that.
            if (isSuccessStatus(serviceStage.getStatus())) {
                curTraceState.resetServiceStage();
            }
            if (isFailStatus(serviceStage.getStatus())) {
                curTraceState.resetServiceStage();
                runProcessHandler.printError(String.format("%s failed", stageName));
            }
        }

        if (instances != null && instances.size() > 0) {
            int beforeInstanceCounter;
            do {
                // Returns once all listed instances have been passed, and otherwise keeps going
                // while each showInstance call advances the instance counter.
                if (curTraceState.getInstanceCounter() >= instances.size()) {
                    return;
                }
                beforeInstanceCounter = curTraceState.getInstanceCounter();
                this.showInstance(instances.get(curTraceState.getInstanceCounter()));
            } while (beforeInstanceCounter != curTraceState.getInstanceCounter());
        }
    }

    private void showInstance(GetChangeOrderInfoResponse.ChangeOrderInfo.PipelineInfo.StageInfoDTO.StageResultDTO.InstanceDTO instance) throws DeployException {
        if (!curTraceState.isHadPrintInstanceInfo()) {
            String instanceName = instance.getInstanceName();
            String instanceIp = instance.getInstanceIp();
            runProcessHandler.printInfo(String.format("InstanceName:%s, InstanceIp:%s", instanceName, instanceIp));
            curTraceState.setHadPrintInstanceInfo(true);
        }

        List<GetChangeOrderInfoResponse.ChangeOrderInfo.PipelineInfo.StageInfoDTO.StageResultDTO.InstanceDTO.InstanceStageDTO> instanceStages = instance.getInstanceStageDTOList();
        if (curTraceState.getInstanceStageCounter() < instanceStages.size()) {
            int beforeInstanceStageCounter;
            do {
                if (curTraceState.getInstanceStageCounter() >= instanceStages.size()) {
                    break;
                }
                beforeInstanceStageCounter = curTraceState.getInstanceStageCounter();
                this.showInstanceStage(instanceStages.get(curTraceState.getInstanceStageCounter()));
            } while (beforeInstanceStageCounter != curTraceState.getInstanceStageCounter());
        }
        // An instance advances only on success, so an instance that has any unfinished stage is
        // revisited on every later poll.
        if (isSuccessStatus(instance.getStatus())) {
            curTraceState.setInstanceCounter(curTraceState.getInstanceCounter() + 1);
            curTraceState.resetInstanceState();
        }

    }

    private void showInstanceStage(GetChangeOrderInfoResponse.ChangeOrderInfo.PipelineInfo.StageInfoDTO.StageResultDTO.InstanceDTO.InstanceStageDTO instanceStage) throws DeployException {

        String stageName = instanceStage.getStageName();
        String stageId = instanceStage.getStageId();
        if (!curTraceState.isHadPrintInstanceStageInfo()) {
            runProcessHandler.printInfo(String.format("InstanceStageName:%s, InstanceStageId:%s", stageName, stageId));
            curTraceState.setHadPrintInstanceStageInfo(true);

            curTraceState.getTimeoutManager().setInstanceStageStartTime(System.currentTimeMillis());
        }

        if (isSuccessStatus(instanceStage.getStatus())) {
            curTraceState.setInstanceStageCounter(curTraceState.getInstanceStageCounter() + 1);
            curTraceState.resetInstanceStageState();
        }

        // Unlike instances, a failed instance stage still advances the counter, so the walk moves
        // past it to the next stage after printing the error.
        if (isFailStatus(instanceStage.getStatus())) {
            curTraceState.setInstanceStageCounter(curTraceState.getInstanceStageCounter() + 1);
            curTraceState.resetInstanceStageState();
            runProcessHandler.printError(String.format("%s failed", stageName));
        }
    }

    /**
     * SUCCESS, EXCEPTION, FAIL and ABORT are the terminal statuses; any other value means the
     * order is still running and polling continues.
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

    private boolean isSuccessStatus(Integer s) {
        return s != null && s.intValue() == EdasDeployStatus.SUCCESS.getVal();
    }

    /**
     * Only FAIL counts as failure here; EXCEPTION and ABORT at the service-stage or instance-stage
     * level are neither success nor failure and leave the counters unchanged.
     */
    private boolean isFailStatus(Integer s) {
        return s != null && s.intValue() == EdasDeployStatus.FAIL.getVal();
    }

    /**
     * Interruption is swallowed, so only stop(), a terminal order status or a thrown exception
     * ends trace's loop.
     */
    private void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
            // ignore
        }
    }

}
