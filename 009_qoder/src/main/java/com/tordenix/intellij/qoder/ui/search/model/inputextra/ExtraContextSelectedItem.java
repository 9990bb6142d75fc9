package com.tordenix.intellij.qoder.ui.search.model.inputextra;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The item picked for a context: its name and id, and what it carries.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ExtraContextSelectedItem {

    private String name;

    private String identifier;

    private String type;

    private Map<String, Object> extra;

    private String content;
}
