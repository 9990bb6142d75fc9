/*
 * Describes one suggested prompt option: its id, display text, hint, context name, action command,
 * enabled flag, type, drill-down settings and the contexts it needs. Lombok generates the builder,
 * accessors, equals, hashCode, toString and the no-args and all-args constructors. The three
 * hand-written constructors and clone all delegate to the all-args constructor. Public string
 * constants supply key names such as content, contextType, filePath, startLine and endLine for
 * callers. contextProvider holds another SuggestPrompt, so one prompt can point to a further
 * prompt.
 */
package com.tordenix.intellij.qoder.ui.search.model;

import com.tordenix.intellij.qoder.core.lsp.model.CustomCommandRequiredContextProvider;
import com.tordenix.intellij.qoder.core.lsp.model.model.CustomCommandRequiredContext;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 建议问题选项
 */
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class SuggestPrompt implements Serializable {

    /**
     * Java serialization of an instance succeeds only if every object reachable from it is itself
     * serializable, including the list elements, the nested contextProvider and each value in
     * extra.
     */
    private static final long serialVersionUID = -8143497079772167300L;

    /**
     * 扩展字段-> 指令载荷
     */
    public static final String EXTRA_KEY_PAYLOAD = "content";

    /**
     * 指定快捷指令需要的上下文类型
     */
    public static final String EXTRA_KEY_CONTEXT_TYPE = "contextType";
    /**
     * 指定快捷指令需要的文件类型
     */
    public static final String EXTRA_KEY_FILE_TYPE = "fileType";

    /**
     * 指定上传后的图片链接的Key，例如imgUrl
     */
    public static final String EXTRA_KEY_IMAGE_URL = "imgUrl";
    /**
     * 快捷指令需要的选中的内容类型
     */
    public static final String EXTRA_KEY_SELECTED_CODE_TYPE = "selectedCode";
    /**
     * 快捷指令需要SelectedCode的开始行
     */
    public static final String EXTRA_KEY_CODE_START_LINE = "startLine";
    /**
     * 快捷指令需要SelectedCode的结束行
     */
    public static final String EXTRA_KEY_CODE_END_LINE = "endLine";
    /**
     * 快捷指令需要文件路径
     */
    public static final String EXTRA_KEY_FILE_PATH = "filePath";
    /**
     * 快捷指令需要SelectedCode的内容
     */
    public static final String EXTRA_KEY_FILE_SELECTED_ITEM_CONTENT = "selectedItemContent";
    /**
     * 快捷指令需要File的内容
     */
    public static final String EXTRA_KEY_FILE_FULL_CONTENT = "fullContent";

    /**
     * 建议问题选项id
     */
    String id;

    /**
     * 建议问题选项文本
     */
    private String text;

    /**
     * 建议问题选项提示文本
     */
    private String hint;

    /**
     * 建议问题选项上下文文本
     */
    private String contextName;

    /**
     * 建议问题选项执行命令
     */
    private String actionCommand;

    /**
     * 建议问题选项是否启用
     */
    private boolean enabled;

    /**
     * 建议问题选项链接文本
     */
    private String linkText;

    /**
     * 需要的上下文项
     */
    private List<CustomCommandRequiredContext> requiredContextItems;

    /**
     * 是否需要清理上下文
     */
    private Boolean needClearContext;

    /**
     * SuggestPrompt的类别
     */
    private String type;

    /**
     * 该SuggestPrompt是否支持继续下钻
     */
    private Boolean drillDownEnable;

    /**
     * 上下文提供者
     */
    private SuggestPrompt contextProvider;

    /**
     * 前端组件类型
     */
    private String componentType;

    /**
     * 本次下钻需要的上下文
     */
    private List<CustomCommandRequiredContextProvider> requiredContextProviders;

    /**
     * 扩展字段
     */
    private Map<String, Object> extra;

    private String sourceType;

    /**
     * The task definition type of the SuggestPrompt.
     */
    private String taskDefinitionType;

    /**
     * Short form for a plain prompt: the hint is null, contextName reuses text, enabled is true,
     * drillDownEnable is false, and every other field is null. For example, ("a", "Explain",
     * "cmd", "t") gives text and contextName both "Explain".
     */
    public SuggestPrompt(String id, String text, String actionCommand, String type) {
        // Arguments go to the Lombok all-args constructor in field declaration order (id through
        // taskDefinitionType, seventeen in all), so adding, removing or reordering fields must be matched in
        // all three delegating constructors.
        this(
                id,
                text,
                null,
                text,
                actionCommand,
                true,
                null,
                null,
                null,
                type,
                false,
                null,
                null,
                null,
                null,
                null,
                null
        );
    }

    /**
     * Lets callers set the hint, contextName and drill-down flag, but still forces enabled to true
     * and leaves the link text, context lists, provider, component type, extra map, source type
     * and task definition type null.
     */
    public SuggestPrompt(
            String id,
            String text,
            String hint,
            String contextName,
            String actionCommand,
            String type,
            boolean drillDownEnable
    ) {
        this(
                id,
                text,
                hint,
                contextName,
                actionCommand,
                true,
                null,
                null,
                null,
                type,
                drillDownEnable,
                null,
                null,
                null,
                null,
                null,
                null
        );
    }

    /**
     * A shallow copy made by the copy constructor (no Cloneable, so no CloneNotSupportedException).
     */
    @Override
    public SuggestPrompt clone() {
        // Always returns a new object, never this; the nested contextProvider is shared with the
        // original rather than cloned.
        return new SuggestPrompt(this);
    }

    /**
     * Each field is passed on by reference, so the copy and s share the same requiredContextItems,
     * requiredContextProviders and extra objects. A change made inside one of these lists or in
     * the map through either prompt shows in both, while reassigning a field on one prompt leaves
     * the other unchanged.
     */
    public SuggestPrompt(SuggestPrompt s) {
        this(
                s.id,
                s.text,
                s.hint,
                s.contextName,
                s.actionCommand,
                s.enabled,
                s.getLinkText(),
                s.requiredContextItems,
                s.needClearContext,
                s.type,
                s.drillDownEnable,
                s.contextProvider,
                s.getComponentType(),
                s.getRequiredContextProviders(),
                s.extra,
                s.sourceType,
                s.taskDefinitionType
        );
    }
}
