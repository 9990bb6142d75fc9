// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vfs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VfsUtilCore {
    public static boolean isAncestor(VirtualFile ancestor, VirtualFile file, boolean strict) {
        for (VirtualFile f = strict ? file.getParent() : file; f != null; f = f.getParent()) {
            if (f.equals(ancestor)) return true;
        }
        return false;
    }

    /** The path of file under ancestor, or null when it is not under it. */
    public static String getRelativePath(VirtualFile file, VirtualFile ancestor, char separator) {
        if (!isAncestor(ancestor, file, false)) return null;
        StringBuilder sb = new StringBuilder();
        for (VirtualFile f = file; !f.equals(ancestor); f = f.getParent()) {
            if (sb.length() > 0) sb.insert(0, separator);
            sb.insert(0, f.getName());
        }
        return sb.toString();
    }

    /** The path from src (a folder, or a file's folder) to dst, going up with "..". */
    public static String findRelativePath(VirtualFile src, VirtualFile dst, char separatorChar) {
        if (!src.isDirectory()) src = src.getParent();
        List<VirtualFile> up = new ArrayList<>();
        for (VirtualFile f = src; f != null; f = f.getParent()) up.add(f);
        StringBuilder down = new StringBuilder();
        for (VirtualFile f = dst; f != null; f = f.getParent()) {
            int i = up.indexOf(f);
            if (i >= 0) {
                StringBuilder sb = new StringBuilder();
                for (int k = 0; k < i; k++) sb.append("..").append(separatorChar);
                sb.append(down);
                if (sb.length() > 0 && sb.charAt(sb.length() - 1) == separatorChar) sb.setLength(sb.length() - 1);
                return sb.toString();
            }
            down.insert(0, f.getName() + separatorChar);
        }
        return null;
    }

    public static String loadText(VirtualFile file) throws IOException {
        return new String(file.contentsToByteArray(), file.getCharset());
    }
}
