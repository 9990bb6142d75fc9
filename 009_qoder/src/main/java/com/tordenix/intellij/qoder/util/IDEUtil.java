package com.tordenix.intellij.qoder.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IDEUtil {

    /**
     * Lower-case IDE names; the quick panel list covers every one of these plus "idea".
     */
    public static final List<String> IDE_ONLY_WITH_METHOD_QUICK_PANEL = Arrays
            .asList("pycharm", "webstorm", "goland", "phpstorm", "rustrover", "rubymine", "clion", "android studio");

    /**
     * An anonymous subclass copies the panel list when the class loads, and later changes to
     * either list are not shared.
     */
    public static final List<String> ALL_IDE_WITH_METHOD_QUICK = new ArrayList<String>() {{
        add("idea");
        addAll(IDE_ONLY_WITH_METHOD_QUICK_PANEL);
    }};
}
