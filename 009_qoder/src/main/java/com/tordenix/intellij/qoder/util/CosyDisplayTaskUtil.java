/*
 * Holds the labels shown for chat tasks, keyed by task name, each with an English and a Chinese
 * text. getDisplayByTasks turns a list of task names into their display entries in the same order.
 * The selection helper feeds it a fixed list of five task names, so the editor selection menu
 * shows exactly those five.
 */
package com.tordenix.intellij.qoder.util;

import com.tordenix.intellij.qoder.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.qoder.chat.model.task.DisplayTask;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public class CosyDisplayTaskUtil {

    /**
     * Double-brace initialization creates an anonymous HashMap subclass and fills it in an
     * instance initializer. The serialVersionUID is declared because HashMap is Serializable. The
     * map is public and stays mutable after class load.
     */
    public static final Map<String, DisplayTask> TASK_DISPLAY_MAP = new HashMap<String, DisplayTask>() {
        private static final long serialVersionUID = 4918824275096415220L;
        {
            put(ChatTaskEnum.DESCRIPTION_GENERATE_CODE.getName(), DisplayTask.builder().chatTask(ChatTaskEnum.DESCRIPTION_GENERATE_CODE.getName())
                    .displayEnText("Text generate code")
                    .displayText("文本生成代码")
                    .build());
            put(ChatTaskEnum.GENERATE_TESTCASE.getName(), DisplayTask.builder().chatTask(ChatTaskEnum.GENERATE_TESTCASE.getName())
                    .displayEnText("Generate testcase")
                    .displayText("生成测试用例")
                    .build());
            put(ChatTaskEnum.EXPLAIN_CODE.getName(), DisplayTask.builder().chatTask(ChatTaskEnum.EXPLAIN_CODE.getName())
                    .displayEnText("Explain the code")
                    .displayText("解释代码")
                    .build());
            put(ChatTaskEnum.CODE_GENERATE_COMMENT.getName(), DisplayTask.builder().chatTask(ChatTaskEnum.CODE_GENERATE_COMMENT.getName())
                    .displayEnText("Code generate comment")
                    .displayText("代码生成注释")
                    .build());
            put(ChatTaskEnum.OPTIMIZE_CODE.getName(), DisplayTask.builder().chatTask(ChatTaskEnum.OPTIMIZE_CODE.getName())
                    .displayEnText("Optimize the code")
                    .displayText("优化代码")
                    .build());
            put(ChatTaskEnum.DOCUMENT_TRANSLATE.getName(), DisplayTask.builder().chatTask(ChatTaskEnum.DOCUMENT_TRANSLATE.getName())
                    .displayEnText("Translate")
                    .displayText("翻译")
                    .build());
            // This entry is in the map but is not in the selection task list, so it is only
            // reachable through getDisplayByTasks.
            put(ChatTaskEnum.SEARCH_TITLE_ASK.getName(), DisplayTask.builder().chatTask(ChatTaskEnum.SEARCH_TITLE_ASK.getName())
                    .displayEnText("Answer the question")
                    .displayText("文档标题问答")
                    .build());
        }
    };

    public static List<DisplayTask> getDisplayByTasks(List<String> taskList) {
        // A null or empty input returns a shared immutable empty list.
        if (CollectionUtils.isEmpty(taskList)) {
            return Collections.emptyList();
        }
        // Output order and duplicates follow the input list. A name with no map entry becomes a
        // null element rather than being dropped.
        return taskList.stream().map(TASK_DISPLAY_MAP::get).collect(Collectors.toList());
    }

    /**
     * 编辑器选中代码后展示功能
     */
    public static List<DisplayTask> getSelectSourceCodeDisplayTasks() {
        return getDisplayByTasks(getSelectSourceCodeTasks());
    }
    /**
     * 编辑器选中代码后展示功能
     */
    private static List<String> getSelectSourceCodeTasks() {
        // The order here sets the order of the returned display tasks. The list from Arrays.asList
        // is fixed-size.
        return Arrays.asList(
                ChatTaskEnum.DESCRIPTION_GENERATE_CODE.getName(),
                ChatTaskEnum.GENERATE_TESTCASE.getName(),
                ChatTaskEnum.EXPLAIN_CODE.getName(),
                ChatTaskEnum.CODE_GENERATE_COMMENT.getName(),
                ChatTaskEnum.OPTIMIZE_CODE.getName()
        );
    }

}
