package com.tordenix.intellij.cosy.ui.search.model;

import com.tordenix.intellij.cosy.core.lsp.model.CustomCommandRequiredContextProvider;
import com.tordenix.intellij.cosy.core.lsp.model.model.CustomCommandRequiredContext;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@EqualsAndHashCode
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class SuggestPrompt implements Serializable {

    /**
     * Serial version UID for serialization.
     */
    private static final long serialVersionUID = -8143497079772167300L;

    /**
     * Constant representing the key used for the payload extra information.
     */
    public static final String EXTRA_KEY_PAYLOAD = "content";

    /**
     * Constant representing the key used for the payload extra data.
     */
    public static final String EXTRA_KEY_PAYLOAD_DATA = "contentData";

    /**
     * Constant representing the key used for the context type extra information.
     */
    public static final String EXTRA_KEY_CONTEXT_TYPE = "contextType";

    /**
     * Constant representing the key used for the file type extra information.
     */
    public static final String EXTRA_KEY_FILE_TYPE = "fileType";

    /**
     * Constant representing the key used for the image URL extra information.
     */
    public static final String EXTRA_KEY_IMAGE_URL = "imgUrl";

    /**
     * Constant representing the key used for the selected code type extra information.
     */
    public static final String EXTRA_KEY_SELECTED_CODE_TYPE = "selectedCode";

    /**
     * Constant representing the key used for the code start line extra information.
     */
    public static final String EXTRA_KEY_CODE_START_LINE = "startLine";

    /**
     * Constant representing the key used for the code end line extra information.
     */
    public static final String EXTRA_KEY_CODE_END_LINE = "endLine";

    /**
     * Constant representing the key used for the file path extra information.
     */
    public static final String EXTRA_KEY_FILE_PATH = "filePath";

    /**
     * Constant representing the key used for the file protocol extra information.
     */
    public static final String EXTRA_KEY_FILE_PROTOCOL = "protocol";

    /**
     * Constant representing the key used for the selected item content extra information.
     */
    public static final String EXTRA_KEY_FILE_SELECTED_ITEM_CONTENT = "selectedItemContent";

    /**
     * Constant representing the key used for the full content extra information.
     */
    public static final String EXTRA_KEY_FILE_FULL_CONTENT = "fullContent";

    /**
     * The identifier of the SuggestPrompt.
     */
    String id;

    /**
     * The text of the SuggestPrompt.
     */
    private String text;

    /**
     * The hint associated with the SuggestPrompt.
     */
    private String hint;

    /**
     * The context name of the SuggestPrompt.
     */
    private String contextName;

    /**
     * The action command associated with the SuggestPrompt.
     */
    private String actionCommand;

    /**
     * Flag indicating whether the SuggestPrompt is enabled.
     */
    private boolean enabled;

    /**
     * The link text associated with the SuggestPrompt.
     */
    private String linkText;

    /**
     * List of required context items for the SuggestPrompt.
     */
    private List<CustomCommandRequiredContext> requiredContextItems;

    /**
     * Flag indicating whether the SuggestPrompt needs the context to be cleared.
     */
    private Boolean needClearContext;

    /**
     * The type of the SuggestPrompt.
     */
    private String type;

    /**
     * Flag indicating whether the SuggestPrompt has drill-down functionality enabled.
     */
    private Boolean drillDownEnable;

    /**
     * The context provider for the SuggestPrompt.
     */
    private SuggestPrompt contextProvider;

    /**
     * The component type of the SuggestPrompt.
     */
    private String componentType;

    /**
     * List of required context providers for the SuggestPrompt.
     */
    private List<CustomCommandRequiredContextProvider> requiredContextProviders;

    /**
     * Extra information associated with the SuggestPrompt.
     */
    private Map<String, Object> extra;

    /**
     * The source type of the SuggestPrompt.
     */
    private String sourceType;

    /**
     * The task definition type of the SuggestPrompt.
     */
    private String taskDefinitionType;

    /**
     * Constructs a SuggestPrompt with the given ID, text, action command, and type.
     *
     * @param id          the ID of the SuggestPrompt
     * @param text        the text of the SuggestPrompt
     * @param actionCommand the action command of the SuggestPrompt
     * @param type        the type of the SuggestPrompt
     */
    public SuggestPrompt(String id,
                         String text,
                         String actionCommand,
                         String type) {
        // Fills all 17 @AllArgsConstructor slots in field declaration order: text doubles as
        // contextName, enabled is always true and drillDownEnable is false. Adding, removing or
        // reordering a field shifts every positional argument here and in the other delegating
        // constructors.
        this(id, text, null, text, actionCommand, true,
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
                null);
    }

    /**
     * Constructs a SuggestPrompt with the given ID, text, hint, context name, action command, type,
     * and cluster drill down flag.
     *
     * @param id                the ID of the SuggestPrompt
     * @param text              the text of the SuggestPrompt
     * @param hint              the hint of the SuggestPrompt
     * @param contextName       the context name of the SuggestPrompt
     * @param actionCommand     the action command of the SuggestPrompt
     * @param type              the type of the SuggestPrompt
     * @param clusterDrillDown  the cluster drill down flag of the SuggestPrompt
     */
    public SuggestPrompt(String id,
                         String text,
                         String hint,
                         String contextName,
                         String actionCommand,
                         String type,
                         boolean clusterDrillDown) {
        // Same positional mapping as the four-argument constructor, but hint and contextName come
        // from the caller and clusterDrillDown lands in drillDownEnable, boxed from a primitive,
        // so it is never null on this path while the no-arg constructor leaves it null.
        this(id, text, hint, contextName, actionCommand, true,
                null,
                null,
                null,
                type,
                clusterDrillDown,
                null,
                null,
                null,
                null,
                null,
                null);
    }

    /**
     * Creates a clone of the current SuggestPrompt object
     * @return A clone of the current SuggestPrompt object
     */
    @Override
    public SuggestPrompt clone() {
        // Overrides Object.clone without implementing Cloneable and without calling super.clone,
        // so no CloneNotSupportedException can arise. The result is a shallow copy built by the
        // copy constructor.
        return new SuggestPrompt(this);
    }

    /**
     * Constructs a copy of the given SuggestPrompt.
     *
     * @param s the SuggestPrompt to copy
     */
    public SuggestPrompt(SuggestPrompt s) {
        // Shallow copy: requiredContextItems, requiredContextProviders and the extra map are
        // shared references, so mutating a list or map on the copy also changes the source. The
        // nested contextProvider prompt is shared too, not recursively copied. Argument order must
        // match the field declaration order of the generated all-args constructor.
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
