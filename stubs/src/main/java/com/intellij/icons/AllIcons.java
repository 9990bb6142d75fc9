// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.icons;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

/** The platform's icons, as blank placeholders of the usual size. */
public final class AllIcons {
    private static Icon load() {
        // Nothing is read from an image or a theme, so no constant differs from another in look,
        // unlike the platform, which loads a distinct image for each.
        return EmptyIcon.create(16);
    }

    public static final class Actions {
        public static final Icon ArrowExpand = load();
        public static final Icon Checked = load();
        public static final Icon Close = load();
        public static final Icon Copy = load();
        public static final Icon Execute = load();
        public static final Icon FindAndShowNextMatchesSmall = load();
        public static final Icon ListFiles = load();
        public static final Icon MenuCut = load();
        public static final Icon MenuPaste = load();
        public static final Icon Menu_open = load();
        public static final Icon Rerun = load();
        public static final Icon Rollback = load();
        public static final Icon Run_anything = load();
    }

    public static final class Debugger {
        public static final Icon Watch = load();
    }

    public static final class FileTypes {
        public static final Icon Any_type = load();
        public static final Icon Java = load();
        public static final Icon Json = load();
        public static final Icon Text = load();
        public static final Icon Unknown = load();
    }

    public static final class General {
        public static final Icon Filter = load();
    }

    public static final class Nodes {
        public static final Icon Alias = load();
        public static final Icon Annotationtype = load();
        public static final Icon Class = load();
        public static final Icon Constant = load();
        public static final Icon DataTables = load();
        public static final Icon Enum = load();
        public static final Icon Field = load();
        public static final Icon Folder = load();
        public static final Icon Function = load();
        public static final Icon Interface = load();
        public static final Icon Method = load();
        public static final Icon Module = load();
        public static final Icon ObjectTypeAttribute = load();
        public static final Icon Parameter = load();
        public static final Icon Property = load();
        public static final Icon Record = load();
        public static final Icon Type = load();
        public static final Icon Variable = load();
    }

    public static final class RunConfigurations {
        public static final Icon Application = load();
        public static final Icon Scroll_down = load();
    }
}
