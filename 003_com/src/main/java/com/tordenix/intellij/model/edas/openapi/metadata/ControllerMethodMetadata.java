/*
 * Describes one controller method: its PsiMethod, a name and the method-level
 * RequestMappingMetadata. Equality and hashing cover all three fields, so two instances with the
 * same PsiMethod but different names or mappings are unequal.
 */
package com.tordenix.intellij.model.edas.openapi.metadata;

import com.intellij.psi.PsiMethod;

public class ControllerMethodMetadata {
    /**
     * The name is stored apart from psiMethod, and nothing here keeps the two in agreement, so a
     * setter call can change one without the other.
     */
    private PsiMethod psiMethod;
    private String name;
    private RequestMappingMetadata requestMapping;

    public PsiMethod getPsiMethod() {
        return psiMethod;
    }

    public String getName() {
        return name;
    }

    public RequestMappingMetadata getRequestMapping() {
        return requestMapping;
    }

    public void setPsiMethod(PsiMethod psiMethod) {
        this.psiMethod = psiMethod;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRequestMapping(RequestMappingMetadata requestMapping) {
        this.requestMapping = requestMapping;
    }

    /**
     * Stays symmetric with subclasses through canEqual; a null field matches only null on the
     * other side.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ControllerMethodMetadata)) return false;
        final ControllerMethodMetadata other = (ControllerMethodMetadata)o;
        if (!other.canEqual((Object)this)) return false;
        final Object this$psiMethod = this.getPsiMethod();
        final Object other$psiMethod = other.getPsiMethod();
        if (this$psiMethod == null ? other$psiMethod != null : !this$psiMethod.equals(other$psiMethod)) return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final Object this$requestMapping = this.getRequestMapping();
        final Object other$requestMapping = other.getRequestMapping();
        if (this$requestMapping == null ? other$requestMapping != null : !this$requestMapping.equals(other$requestMapping))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ControllerMethodMetadata;
    }

    public int hashCode() {
        // Uses the same scheme as ControllerMetadata: result*59 plus each field's hash, with 43
        // for null. For example, if only the name is set, with hash h, the result is
        // (6018+h)*59+43.
        final int PRIME = 59;
        int result = 1;
        final Object $psiMethod = this.getPsiMethod();
        result = result * PRIME + ($psiMethod == null ? 43 : $psiMethod.hashCode());
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $requestMapping = this.getRequestMapping();
        result = result * PRIME + ($requestMapping == null ? 43 : $requestMapping.hashCode());
        return result;
    }

    /**
     * Prints psiMethod and requestMapping through their own toString.
     */
    public String toString() {
        return "ControllerMethodMetadata(psiMethod=" + this.getPsiMethod() + ", name=" + this.getName() + ", requestMapping=" + this.getRequestMapping() + ")";
    }
}
