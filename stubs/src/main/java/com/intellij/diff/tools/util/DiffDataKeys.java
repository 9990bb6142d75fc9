// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.diff.tools.util;

import com.intellij.diff.contents.DocumentContent;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.editor.Editor;

/** What a diff viewer puts in the data context. */
public interface DiffDataKeys {
    DataKey<DiffRequest> DIFF_REQUEST = DataKey.create("diff_request");
    DataKey<Editor> CURRENT_EDITOR = DataKey.create("diff_current_editor");
    DataKey<DocumentContent> CURRENT_CONTENT = DataKey.create("diff_current_content");
    DataKey<Object> CURRENT_CHANGE_RANGE = DataKey.create("diff_current_change_range");
}
