// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.testFramework;

import com.intellij.lang.Language;

public class ReadOnlyLightVirtualFile extends LightVirtualFile {
    public ReadOnlyLightVirtualFile(String name, Language language, CharSequence text) {
        super(name, language, text);
        super.setWritable(false);
    }

    @Override
    public boolean isWritable() {
        return false;
    }
}
