/*
 * Checks which YAML files the function template annotator passes on for validation. Each file is
 * written into the opened project and looked up through the VFS and PSI. It is then given to
 * collectInformation, whose result is either the text to validate or null.
 */
package com.tordenix.intellij.project.fc.yaml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.standin.ProjectManagerImpl;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Function Compute template validation (T8): which YAML files the annotator hands to the validator. */
class FcYamlExternalAnnotatorTest {
    /**
     * A per-class temporary directory from JUnit, used as the IDE config path for the class's
     * tests.
     */
    @TempDir
    static Path config;

    static Project project;
    static Path folder;

    @BeforeAll
    static void open() throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("idea.config.path", config.toString());
        folder = Files.createTempDirectory("fc-project");
        project = ProjectManagerImpl.getInstanceImpl().openProject(folder);
    }

    private static PsiFile file(String name, String text) throws Exception {
        Path path = folder.resolve(name);
        Files.writeString(path, text);
        // The refresh makes the file just written on disk visible to the VFS before PSI looks it
        // up.
        return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByPath(path.toString()));
    }

    @Test
    void onlyATemplateWithoutSyntaxErrorsIsValidated() throws Exception {
        String text = "ROSTemplateFormatVersion: '2015-09-01'\nTransform: 'Aliyun::Serverless-2018-04-03'\n";
        FcYamlExternalAnnotator annotator = new FcYamlExternalAnnotator();

        // template.yml and template.yaml are both passed on with their text unchanged. The same
        // file with the third argument true yields null, and so does any other file name;
        // doAnnotate given null also returns null.
        assertEquals(text, annotator.collectInformation(file("template.yml", text), null, false));
        assertEquals(text, annotator.collectInformation(file("template.yaml", text), null, false));
        assertNull(annotator.collectInformation(file("template.yml", text), null, true));
        assertNull(annotator.collectInformation(file("serverless.yml", text), null, false));
        assertNull(annotator.doAnnotate(null));
    }
}
