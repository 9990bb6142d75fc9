/*
 * Groups what is known about one controller class: its PsiClass, its class-level
 * RequestMappingMetadata and the ControllerMethodMetadata of its methods. The class holds no logic
 * beyond value semantics. Both equals and hashCode cover all three fields, so two instances match
 * only when each pair of fields matches or is null on both sides. The method list is stored and
 * returned as the same reference, so changes a caller makes to it show up in this object and in
 * its hash.
 */
package com.tordenix.intellij.model.edas.openapi.metadata;

import com.intellij.psi.PsiClass;

import java.util.List;

public class ControllerMetadata {

    private PsiClass psiClass;

    private RequestMappingMetadata requestMapping;

    private List<ControllerMethodMetadata> controllerMethods;


    public PsiClass getPsiClass() {
        return psiClass;
    }

    public RequestMappingMetadata getRequestMapping() {
        return requestMapping;
    }

    public List<ControllerMethodMetadata> getControllerMethods() {
        return controllerMethods;
    }

    public void setPsiClass(PsiClass psiClass) {
        this.psiClass = psiClass;
    }

    public void setRequestMapping(RequestMappingMetadata requestMapping) {
        this.requestMapping = requestMapping;
    }

    public void setControllerMethods(List<ControllerMethodMetadata> controllerMethods) {
        this.controllerMethods = controllerMethods;
    }

    /**
     * Checks canEqual on the other object too, so a subclass that narrows canEqual will refuse to
     * equal a plain ControllerMetadata from either side.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ControllerMetadata)) return false;
        final ControllerMetadata other = (ControllerMetadata)o;
        if (!other.canEqual((Object)this)) return false;
        final Object this$psiClass = this.getPsiClass();
        final Object other$psiClass = other.getPsiClass();
        if (this$psiClass == null ? other$psiClass != null : !this$psiClass.equals(other$psiClass)) return false;
        final Object this$requestMapping = this.getRequestMapping();
        final Object other$requestMapping = other.getRequestMapping();
        if (this$requestMapping == null ? other$requestMapping != null : !this$requestMapping.equals(other$requestMapping))
            return false;
        final Object this$controllerMethods = this.getControllerMethods();
        final Object other$controllerMethods = other.getControllerMethods();
        if (this$controllerMethods == null ? other$controllerMethods != null : !this$controllerMethods.equals(other$controllerMethods))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ControllerMetadata;
    }

    public int hashCode() {
        // Folds each field in as result*59 plus its hash, using 43 for null. With all three fields
        // null this gives ((1*59+43)*59+43)*59+43 = 357642.
        final int PRIME = 59;
        int result = 1;
        final Object $psiClass = this.getPsiClass();
        result = result * PRIME + ($psiClass == null ? 43 : $psiClass.hashCode());
        final Object $requestMapping = this.getRequestMapping();
        result = result * PRIME + ($requestMapping == null ? 43 : $requestMapping.hashCode());
        final Object $controllerMethods = this.getControllerMethods();
        result = result * PRIME + ($controllerMethods == null ? 43 : $controllerMethods.hashCode());
        return result;
    }

    /**
     * Prints the nested values through their own toString, so the text grows with the full method
     * list.
     */
    public String toString() {
        return "ControllerMetadata(psiClass=" + this.getPsiClass() + ", requestMapping=" + this.getRequestMapping() + ", controllerMethods=" + this.getControllerMethods() + ")";
    }
}
