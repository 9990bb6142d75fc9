// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;

/** Gives the icon of an element (extension point com.intellij.iconProvider); null when it has none for it. */
public abstract class IconProvider {
    public static final ExtensionPointName<IconProvider> EXTENSION_POINT_NAME = ExtensionPointName.create("com.intellij.iconProvider");

    public abstract Icon getIcon(PsiElement element, int flags);
}
