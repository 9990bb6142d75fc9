// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

/** An XML element with its attributes and sub-elements. */
public interface XmlTag extends PsiElement {
    XmlTag findFirstSubTag(String qname);

    String getAttributeValue(String qname);
}
