/*
 * Pulls the finished plan text out of the step stream into the shared stage context. parse ignores
 * every step that is not a TEST_AGENT_PLAN step with DONE status. For the remaining steps it
 * converts the untyped result to PlanStepCallbackResult through a JSON round trip. It then stores
 * the plan content under the TEST_AGENT_PLAN_CONTENT key, where later readers of the context can
 * find it.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.component.plan;

import com.alibaba.fastjson.JSON;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatStep;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.plan.PlanStepCallbackResult;
import com.tordenix.intellij.qoder.ui.search.component.chat.ChatStageContext;
import com.tordenix.intellij.qoder.ui.search.component.chat.ChatStageParser;
import com.tordenix.intellij.qoder.ui.search.enums.ChatStageParseKey;
import com.tordenix.intellij.qoder.ui.search.enums.ChatStepEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ChatStepStatusEnum;

public class TestAgentPlanParser implements ChatStageParser {

    @Override
    public void parse(ChatStageContext ctx, ChatStep stepItem) {
        if (ChatStepEnum.TEST_AGENT_PLAN.getKey().equals(stepItem.getStep())
                && ChatStepStatusEnum.DONE.getKey().equals(stepItem.getStatus())) {
            PlanStepCallbackResult result = JSON.parseObject(JSON.toJSONString(stepItem.getResult()), PlanStepCallbackResult.class);
            String planContent = result.getPlanContent();
            ctx.addContext(ChatStageParseKey.TEST_AGENT_PLAN_CONTENT.getKey(), planContent);
        }
    }

}
