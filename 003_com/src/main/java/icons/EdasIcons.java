/*
 * Holds one icon constant, whose SVG path is resolved through the EdasIcons class.
 */
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * EDAS生成代码图标
 */
public final class EdasIcons {
    public static final Icon API_TEST = IconLoader.getIcon("/icons/edas/apitest.svg", EdasIcons.class);
}
