// Stand-in for the IDE's bundled JSON support (com.intellij.json): only the members this project calls.
package com.intellij.json.liveTemplates;

import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.psi.PsiFile;

/** Live templates apply in JSON files. */
public class JsonContextType extends TemplateContextType {
    public JsonContextType() {
        super("JSON", "JSON");
    }

    @Override
    public boolean isInContext(PsiFile file, int offset) {
        return file.getName().endsWith(".json");
    }
}
