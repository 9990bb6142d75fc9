// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.template;

import com.intellij.psi.PsiFile;

/** A kind of place in files where live templates apply; a context may sit under a base one. */
public abstract class TemplateContextType {
    private final String contextId;
    private final String presentableName;
    private final Class<? extends TemplateContextType> baseContextType;

    protected TemplateContextType(String contextId, String presentableName) {
        this(contextId, presentableName, null);
    }

    protected TemplateContextType(String contextId, String presentableName,
                                  Class<? extends TemplateContextType> baseContextType) {
        this.contextId = contextId;
        this.presentableName = presentableName;
        this.baseContextType = baseContextType;
    }

    public String getContextId() {
        return contextId;
    }

    public String getPresentableName() {
        return presentableName;
    }

    public Class<? extends TemplateContextType> getBaseContextType() {
        return baseContextType;
    }

    public abstract boolean isInContext(PsiFile file, int offset);
}
