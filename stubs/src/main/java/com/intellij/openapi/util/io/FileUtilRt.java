// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;

public class FileUtilRt {
    public static boolean createIfNotExists(File file) {
        if (file.exists()) return true;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) return false;
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
