/*
 * Polls an SAE change order once a second and prints each pipeline's name and id as the order
 * advances. Polling ends when the order reaches an end status or stop() is called. trace drives
 * the loop. trace0 makes one query and compares tracer state before and after it.
 * handleSuccessResponse and showPipeline advance a pipeline counter held in one
 * ChangeOrderTraceStateModel that lives across polls.
 */
package com.tordenix.intellij.service.sae;

import com.tordenix.commons.exception.DeployException;
import com.tordenix.intellij.model.edas.ChangeOrderTraceStateModel;
import com.tordenix.intellij.model.sae.SaeDeployStatus;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.sae.model.v20190506.DescribeChangeOrderResponse;

import java.util.List;

public class SaeChangeOrderTracerService {
    private RunProcessHandler runProcessHandler;
    /**
     * Progress carried between polls. It is only created in the constructor, so one instance
     * follows one change order.
     */
    private ChangeOrderTraceStateModel curTraceState;
    private SaeApiService saeApiService;
    /**
     * Volatile, so a stop() call from another thread is seen by the polling loop.
     */
    private volatile boolean exit = false;

    public SaeChangeOrderTracerService(RunProcessHandler runProcessHandler) {
        this.runProcessHandler = runProcessHandler;
        this.curTraceState = new ChangeOrderTraceStateModel();
        this.saeApiService = new SaeApiService();
    }

    /**
     * Returns true only when the order succeeds, and false when stop() ends the loop first. A
     * DeployException from a failed order passes straight through. stop() takes effect at the next
     * loop check, after the current one-second sleep.
     */
    public boolean trace(String regionId, String changeOrderId) throws DeployException {
        runProcessHandler.printInfo("Begin to trace change order: " + changeOrderId);

        boolean finish = false;
        while (!exit) {
            finish = trace0(regionId, changeOrderId);
            if (finish) {
                break;
            }
            sleep(1000);
        }

        return finish;
    }

    public void stop() {
        this.exit = true;
    }

    private boolean trace0(String regionId, String changeOrderId) throws DeployException {
        // Snapshot taken before the query; if no progress was recorded, the comparison below
        // prints Waiting... so the console still shows activity.
        ChangeOrderTraceStateModel beforeState = curTraceState.clone();

        try {
            DescribeChangeOrderResponse response = saeApiService.getChangeOrder(regionId, changeOrderId);
            // A non-200 code, like a ClientException, is only logged; the poll counts as
            // unfinished and the loop tries again.
            if (!"200".equals(response.getCode())) {
                String msg = String.format("Failed to get change order info, code:%s, message:%s", response.getCode(), response.getMessage());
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

    private boolean handleSuccessResponse(DescribeChangeOrderResponse response) throws DeployException {
        //从上一次最新的一个子任务开始查询
        List<DescribeChangeOrderResponse.Data.Pipeline> pipelineInfos = response.getData().getPipelines();
        // Each pass reports the pipeline at the counter, and showPipeline advances only past a
        // succeeded pipeline, so the loop stops at the first unfinished one. Example: with three
        // pipelines, the first two succeeded and the third running, the counter moves from 0 to 2
        // and the third is revisited on the next poll.
        while (curTraceState.getPipelineCounter() < pipelineInfos.size()) {
            int beforePipelineCounter = curTraceState.getPipelineCounter();
            showPipeline(pipelineInfos.get(curTraceState.getPipelineCounter()));
            if (beforePipelineCounter == curTraceState.getPipelineCounter()) {
                break;
            }
        }

        //判断订单执行的最终状态
        if (isEndStatus(response.getData().getStatus())) {
            SaeDeployStatus status = SaeDeployStatus.getByVal(response.getData().getStatus());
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

    private void showPipeline(DescribeChangeOrderResponse.Data.Pipeline pipelineInfo) throws DeployException {
        if (!curTraceState.isHadPrintPipelineInfo()) {
            String pipelineId = pipelineInfo.getPipelineId();
            String pipelineName = pipelineInfo.getPipelineName();
            runProcessHandler.printInfo(String.format("PipelineName:%s, PipelineId:%s", pipelineName, pipelineId));
            curTraceState.setHadPrintPipelineInfo(true);
        }

        // A failed or running pipeline keeps the counter where it is; the order's overall status
        // then decides the outcome.
        if (isSuccessStatus(pipelineInfo.getStatus())) {
            curTraceState.setPipelineCounter(curTraceState.getPipelineCounter() + 1);
            //更新tracer状态信息
            curTraceState.resetPipelineState();
        }
    }

    /**
     * SUCCESS, EXCEPTION, FAIL and ABORT end the tracing; every other status keeps polling.
     */
    private boolean isEndStatus(Integer s) {
        SaeDeployStatus status = SaeDeployStatus.getByVal(s);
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
        return s != null && s == SaeDeployStatus.SUCCESS.getVal();
    }

    private boolean isFailStatus(Integer s) {
        return s != null && s == SaeDeployStatus.FAIL.getVal();
    }


    /**
     * An interrupt is swallowed, so the loop just polls again sooner; the exit flag is what ends
     * it.
     */
    private void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception ex) {
            //left blank intentionally
        }
    }
}
