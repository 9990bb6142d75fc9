// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.CopyProvider;

import java.awt.Component;

public class PlatformDataKeys extends CommonDataKeys {
    public static final DataKey<String> FILE_TEXT = DataKey.create("fileText");
    public static final DataKey<Component> CONTEXT_COMPONENT = DataKey.create("contextComponent");
    public static final DataKey<CopyProvider> COPY_PROVIDER = DataKey.create("copyProvider");
}
