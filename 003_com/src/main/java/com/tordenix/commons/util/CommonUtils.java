package com.tordenix.commons.util;

import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.ssh.IConnection;
import com.tordenix.commons.ssh.IConnectionManager;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Helpers shared by the toolkit's dialogs and deploy tasks.
 */
public final class CommonUtils {
    private static final Pattern HOST = Pattern.compile("[A-Za-z0-9]([A-Za-z0-9.\\-]*[A-Za-z0-9])?|\\[?[0-9A-Fa-f:]+]?");

    private CommonUtils() {
    }

    /** A file name with its parentheses escaped, so that a shell takes it as one word. */
    public static String checkParentheses(String name) {
        if (name == null) {
            return null;
        }
        return name.replace("(", "\\(").replace(")", "\\)");
    }

    public static void copyStringToClipboard(String text) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
    }

    /** The last path segment of a URL or path, without its query. */
    public static String cutoutFilenameFromUrl(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(slash + 1);
    }

    /**
     * One host a line; blank lines and lines that are no host name or address are skipped, and a
     * host given twice is taken once. Each host gets the port.
     */
    public static List<Host> generateHostsFromTextArea(String text, int port) {
        List<Host> hosts = new ArrayList<>();
        if (text == null) {
            return hosts;
        }
        Set<String> seen = new LinkedHashSet<>();
        for (String line : text.split("\\r?\\n")) {
            String address = line.trim();
            if (address.isEmpty() || !HOST.matcher(address).matches() || !seen.add(address)) {
                continue;
            }
            Host host = new Host();
            host.setAddress(address);
            host.setPort(port);
            hosts.add(host);
        }
        return hosts;
    }

    /** prefix + the lowest number from 1 whose name is not among the old names. */
    public static String getNextDefaultName(String prefix, Collection<String> oldNames) {
        int i = 1;
        while (oldNames.contains(prefix + i)) {
            i++;
        }
        return prefix + i;
    }

    /** The name itself when unused, else name(1), name(2), ... */
    public static String getNextDefaultName2(String name, Collection<String> oldNames) {
        if (!oldNames.contains(name)) {
            return name;
        }
        int i = 1;
        while (oldNames.contains(name + "(" + i + ")")) {
            i++;
        }
        return name + "(" + i + ")";
    }

    public static String hashWithMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Connects to the host over SSH and closes again: null when that worked, else the error text. */
    public static String testConnection(HostSettings settings) {
        IConnection connection = null;
        try {
            connection = IConnectionManager.defaultManager().makeConnection(settings);
            connection.connect();
            return null;
        } catch (Exception e) {
            return e.getMessage() == null ? e.toString() : e.getMessage();
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }
}
