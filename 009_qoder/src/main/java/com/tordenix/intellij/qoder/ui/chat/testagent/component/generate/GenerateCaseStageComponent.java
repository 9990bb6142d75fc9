/*
 * Shows the test-case generation stage of a chat answer. Each ChatStep result is parsed into a
 * file, class and method tree plus a concurrency value. Methods are indexed by uuid and files by
 * path, so a later single-method update can patch the shared method object in place. Child panels
 * are then refreshed either fully or for that one method. lateInit must run before the stage is
 * shown. It adds the title panel and then either shows everything at once on session recovery or
 * uses a 10 ms Swing timer to reveal the plan text before the method list and footer appear.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.component.generate;

import com.alibaba.fastjson.JSON;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatStep;
import com.tordenix.intellij.qoder.ui.BaseChatStageComponent;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.generate.GenerateCaseFileDTO;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.generate.GenerateCaseMethodDTO;
import com.tordenix.intellij.qoder.ui.search.component.chat.ChatStagePanel;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.BoxLayout;
import javax.swing.Timer;

import lombok.Getter;

public class GenerateCaseStageComponent extends BaseChatStageComponent {
    @Getter
    public Project project;

    @Getter
    ChatStagePanel chatStagePanel;

    /**
     * 所有文件列表
     */
    @Getter
    List<GenerateCaseFileDTO> overallGeneratingList;

    // 并发度
    @Getter
    int concurrency = 0;

    // 下面两个map用于索引方法和文件，这样更新时不用遍历全部
    // method状态收敛有先后，这里先在map中修改children的状态，后续结构树遍历时能保证遍历到相同的对象

    // <GenerateCaseMethodDTO工程内方法uuid, GenerateCaseMethodDTO引用>
    public Map<String, GenerateCaseMethodDTO> methodMap;
    // <pathInProject, GenerateCaseFileDTO引用>
    public Map<String, GenerateCaseFileDTO> fileMap;

    /**
     * Created only in lateInit, so it is null until that call; dynamicLoading relies on it being
     * set.
     */
    GenerateCaseTitlePanel titlePanel;

    GenerateCaseFileListPanel methodPanel;

    GenerateCaseFooterPanel footerPanel;

    /**
     * Only created when the session is not being recovered, which is why stop checks it for null.
     */
    private Timer timer;

    public GenerateCaseStageComponent(Project project, ChatStagePanel chatStagePanel, ChatStep chatStep) {
        this.project = project;
        this.chatStagePanel = chatStagePanel;
        this.overallGeneratingList = new ArrayList<>();
        this.methodMap = new ConcurrentHashMap<>();
        this.fileMap = new ConcurrentHashMap<>();

        this.chatStep = chatStep;
        // Runs before the panels below are built, so the list, both maps and concurrency are
        // already filled when the panels are constructed with this component.
        updateOverallGeneratingList(chatStep);

        this.methodPanel = new GenerateCaseFileListPanel(this);
        this.footerPanel = new GenerateCaseFooterPanel(this);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    @Override
    public void lateInit(boolean isRecoverSession) {
        titlePanel = new GenerateCaseTitlePanel(this);
        add(titlePanel);
        if (isRecoverSession) {
            // On recovery the full plan is rendered in one step and the method and footer panels
            // are added immediately, with no timer.
            titlePanel.loadingFinishOnce();
            add(methodPanel);
            add(footerPanel);
            chatStagePanel.getParentAnswerPanel().moveScrollToBottom(true);
        } else {
            // Fires every 10 ms on the Swing event thread; each tick reveals more plan text until
            // the title panel reports it is complete.
            timer = new Timer(10, e -> dynamicLoading());
            timer.start();
        }
    }

    private void dynamicLoading() {
        // chat 答卷自动滚动到文本最下面
        chatStagePanel.getParentAnswerPanel().moveScrollToBottom(false);
        // The timer is stopped at the same tick the text completes, so the method and footer
        // panels are added exactly once.
        if (titlePanel.dynamicLoadingFinish()) {
            timer.stop();
            add(methodPanel);
            add(footerPanel);
            chatStagePanel.getParentAnswerPanel().moveScrollToBottom(true);
        }
    }

    @Override
    public void updateItem(ChatStep stepItem) {
        // A result with neither an overallGeneratingList nor a uuid key leaves the scope null, so
        // neither branch matches and nothing is refreshed.
        UpdateScope updateScope = updateOverallGeneratingList(stepItem);
        if (UpdateScopeEnum.overall.equals(updateScope.getScope())) {
            this.methodPanel.updateSummaryLabel();
            this.methodPanel.updateAllActionArea();
            this.footerPanel.update();
        } else if (UpdateScopeEnum.singleMethod.equals(updateScope.getScope())) {
            this.methodPanel.updateSummaryLabel();
            this.methodPanel.updateSingleMethodActionArea(updateScope.getMethodUuid());
            this.footerPanel.update();
        }
    }

    private UpdateScope updateOverallGeneratingList(ChatStep chatStep) {
        // Round-trips the result through JSON to read it as a plain map, whatever type getResult
        // returns.
        Map result = JSON.parseObject(JSON.toJSONString(chatStep.getResult()), Map.class);
        UpdateScope scope = new UpdateScope();
        if (result.containsKey("concurrency")) {
            // Parsed through Double so a value written as a decimal still works; for example "4.0"
            // becomes 4, and any fraction is dropped.
            this.concurrency = (int) Double.parseDouble(result.get("concurrency").toString());
        }
        if (result.containsKey("overallGeneratingList")) {
            // A full list replaces the previous one, and both maps are cleared and rebuilt so they
            // reference objects in the new list rather than stale ones.
            List<GenerateCaseFileDTO> fileList = JSON.parseArray(JSON.toJSONString(result.get("overallGeneratingList")), GenerateCaseFileDTO.class);
            this.overallGeneratingList = fileList;

            this.methodMap.clear();
            fileList.forEach(file -> {
                file.getClasses().forEach(clazz -> {
                    clazz.getMethods().forEach(method -> {
                        // If two methods share a uuid, the later one overwrites the earlier one in
                        // the map.
                        methodMap.put(method.getUuid(), method);
                    });
                });
            });
            this.fileMap.clear();
            fileList.forEach(file -> {
                fileMap.put(file.getFilePath(), file);
            });
            scope.setScope(UpdateScopeEnum.overall);
        } else if (result.containsKey("uuid")) {
            // method单独更新
            GenerateCaseMethodDTO methodDTO = JSON.parseObject(JSON.toJSONString(chatStep.getResult()), GenerateCaseMethodDTO.class);
            mergeIntoOverallGeneratingList(methodDTO);
            scope.setScope(UpdateScopeEnum.singleMethod);
            scope.setMethodUuid(methodDTO.getUuid());
        }
        return scope;
    }

    private void mergeIntoOverallGeneratingList(GenerateCaseMethodDTO methodDTO) {
        // An unknown uuid is ignored without error, but the caller still refreshes that method's
        // action area.
        GenerateCaseMethodDTO targetMethodDTO = methodMap.get(methodDTO.getUuid());
        if (targetMethodDTO != null) {
            // Only state, statistics and the temporary test file path are copied; every other
            // field of the stored method keeps its value.
            targetMethodDTO.setState(methodDTO.getState());
            targetMethodDTO.setStatistics(methodDTO.getStatistics());
            targetMethodDTO.setTempTestFilePath(methodDTO.getTempTestFilePath());
        }
    }

    @Override
    public void stop() {
        // Stops the reveal, stops the method panel and drops the footer, then invalidates and
        // repaints so the layout reflects the removal.
        if (timer != null && timer.isRunning()) {
            timer.stop();
        }
        if (null != methodPanel) {
            methodPanel.stop();
        }
        if (null != footerPanel) {
            remove(footerPanel);
        }
        invalidate();
        repaint();
    }

    @Override
    public boolean shouldRemoveAfterEndStep() {
        // Keeps this stage visible after the step ends.
        return false;
    }

    @Override
    public void updateUiLanguage() {
        // Null checks guard calls made before the panels exist.
        if (this.footerPanel != null) {
            this.footerPanel.updateUiLanguage();
        }
        if (this.methodPanel != null) {
            this.methodPanel.updateUiLanguage();
        }
    }
}
