/*
 * Pins down helpers of the toolkit library with fixed inputs and expected outputs. These are
 * parsing the add-host dialog's host list, naming new entries, mapping known command errors to
 * display text, building PowerShell deploy commands and unpacking zip files. Only the zip test
 * touches the file system, in a temporary folder.
 */
package com.tordenix.commons.util;

import com.tordenix.commons.command.enums.ShellType;
import com.tordenix.commons.command.error.ErrorInfoEnum;
import com.tordenix.commons.command.utils.CommandUtil;
import com.tordenix.commons.command.windows.powershell.factory.PowerShellCommandFactory;
import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.log.ILog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules of the toolkit library that the deploy and settings jobs rest on. */
class ToolkitRulesTest {
    @Test
    void parsesTheHostListOfTheAddHostDialog() {
        List<Host> hosts = CommonUtils.generateHostsFromTextArea("192.168.0.1\n\n bad host \n192.168.0.1\nweb-1.example.com\r\n", 2222);
        assertEquals(2, hosts.size());
        assertEquals("192.168.0.1", hosts.get(0).getAddress());
        assertEquals("web-1.example.com", hosts.get(1).getAddress());
        assertEquals(2222, hosts.get(1).getPort());
        // A line of prose, which is no address, yields no host.
        assertTrue(CommonUtils.generateHostsFromTextArea("提示: 一行只输入一个主机", 22).isEmpty());
    }

    @Test
    void namesNewEntriesAfterTheOldOnes() {
        // With Profile 1 and Profile 2 taken, the next name is Profile 3.
        assertEquals("Profile 3", CommonUtils.getNextDefaultName("Profile ", Arrays.asList("Profile 1", "Profile 2")));
        assertEquals("hub", CommonUtils.getNextDefaultName2("hub", Arrays.asList("other")));
        // The bare name is used while free; with hub and hub(1) taken the next is hub(2).
        assertEquals("hub(2)", CommonUtils.getNextDefaultName2("hub", Arrays.asList("hub", "hub(1)")));
        // Parentheses come back escaped with backslashes.
        assertEquals("app\\(1\\).jar", CommonUtils.checkParentheses("app(1).jar"));
        // The file name is the last path segment with the query string cut off.
        assertEquals("a.zip", CommonUtils.cutoutFilenameFromUrl("https://h/x/a.zip?Expires=1&Signature=2"));
        // The expected value is the MD5 of hello in 32 lowercase hex digits.
        assertEquals("5d41402abc4b2a76b9719d911017c592", CommonUtils.hashWithMd5("hello"));
    }

    @Test
    void tellsKnownCommandErrors() {
        String missing = "bash: curl: command not found";
        // A shell's command-not-found line for curl maps to its display text; any other text comes
        // back unchanged.
        assertEquals(ErrorInfoEnum.CURL_COMMAND_NOT_FOUND.getDisplay(), ErrorInfoConvertUtils.commandNotFound(missing));
        assertEquals("ok", ErrorInfoConvertUtils.commandNotFound("ok"));
        assertEquals("done", ErrorInfoConvertUtils.convertErrorInfo("done", null));
        assertEquals(ErrorInfoEnum.PERMISSION_DENIED.getDisplay(),
                ErrorInfoConvertUtils.convertErrorInfo("cp: /opt/app: Permission denied", null));
    }

    @Test
    void buildsWindowsDeployScripts() {
        PowerShellCommandFactory factory = new PowerShellCommandFactory(ILog.EMPTY);
        String copy = factory.copyCommand().copyFile("C:\\ActTemp\\it's.jar", "D:/app");
        // Inside PowerShell single quotes a quote is written twice, so it's becomes it''s.
        assertEquals("Copy-Item -Path 'C:\\ActTemp\\it''s.jar' -Destination 'D:/app' -Force", copy);
        // The blank and null parts are skipped and the rest joined with a semicolon and a space.
        assertEquals("a; b", CommandUtil.getInstance().appendCommand(ShellType.POWER_SHELL, "a", " ", null, "b"));
        // Base64 takes four characters for each started group of three bytes: four bytes make two
        // groups, so 8.
        assertEquals(8.0, CommandUtil.getInstance().base64AfterLength("abcd"));
        // The custom command creates the folder, moves into it and then runs the user's command.
        String custom = CommandUtil.getInstance().userCustomCommandForWindows(factory, "start.bat", "D:/app");
        assertTrue(custom.startsWith("New-Item -ItemType Directory -Force -Path 'D:/app'"));
        assertTrue(custom.endsWith("Set-Location -Path 'D:/app'; start.bat"));
        // Each subfolder becomes one New-Item line under the parent, its output discarded.
        assertEquals(Arrays.asList("New-Item -ItemType Directory -Force -Path 'C:\\ActTemp\\web\\lib' | Out-Null"),
                factory.createCommand().createSubDir("C:\\ActTemp\\web", Arrays.asList("lib")));
    }

    @Test
    void unpacksGeneratedProjectsButNothingOutsideTheFolder(@TempDir Path dir) throws IOException {
        File good = dir.resolve("good.zip").toFile();
        zip(good, "project/pom.xml");
        ZipUtils.unzip2(good, dir.resolve("out").toString());
        assertTrue(dir.resolve("out/project/pom.xml").toFile().isFile());
        File evil = dir.resolve("evil.zip").toFile();
        // An entry whose name climbs out of the target folder makes unzip2 throw, and nothing is
        // written above the folder.
        zip(evil, "../escaped.txt");
        assertThrows(IOException.class, () -> ZipUtils.unzip2(evil, dir.resolve("out2").toString()));
        assertFalse(dir.resolve("escaped.txt").toFile().exists());
    }

    /**
     * Writes a zip holding one entry of the given name whose content is the single byte x.
     */
    private static void zip(File file, String entry) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write("x".getBytes());
            out.closeEntry();
        }
    }
}
