/*
 * Singleton lookup that maps a PSI element to a strategy for resolving a class name. The element's
 * interface is tested in a fixed order: variable, class, method. The strategy is then fetched from
 * a static map keyed by that interface's name. Each strategy is a single shared instance created
 * when the class loads.
 */
package com.tordenix.intellij.qoder.search.psistrategy;

import com.tordenix.intellij.qoder.search.psistrategy.impl.PsiClassStrategy;
import com.tordenix.intellij.qoder.search.psistrategy.impl.PsiMethodStrategy;
import com.tordenix.intellij.qoder.search.psistrategy.impl.PsiVariableStrategy;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiVariable;

import java.util.HashMap;
import java.util.Map;

public class PsiStrategyFactory {

    private static PsiStrategyFactory psiStrategyFactory = new PsiStrategyFactory();

    private PsiStrategyFactory() {
    }

    /**
     * Keys are the fully qualified names of the PSI interfaces, such as the name of PsiClass.
     */
    private static Map<String, PsiStrategy> psiStrategyMap = new HashMap<>();

    static {

        psiStrategyMap.put(PsiVariable.class.getName(), new PsiVariableStrategy());

        psiStrategyMap.put(PsiClass.class.getName(), new PsiClassStrategy());

        psiStrategyMap.put(PsiMethod.class.getName(), new PsiMethodStrategy());

    }

    public static PsiStrategyFactory getInstance() {

        return psiStrategyFactory;

    }

    /**
     * The first instanceof check that passes wins. Elements of any other kind yield null, which
     * callers must handle.
     */
    public PsiStrategy getFactoryByClass(PsiElement psiElement) {

        if (psiElement instanceof PsiVariable) {

            return psiStrategyMap.get(PsiVariable.class.getName());

        } else if (psiElement instanceof PsiClass) {

            return psiStrategyMap.get(PsiClass.class.getName());

        } else if (psiElement instanceof PsiMethod) {

            return psiStrategyMap.get(PsiMethod.class.getName());

        } else {

            return null;

        }

    }

}
