/*
 * Exercises RosWindowActions.create and delete on a fresh temporary root per test. The results are
 * read from the files under JSON/ and YAML/, and from the lists that RosUtils.readSourceYmlFile
 * parses out of each section of .ros.config.yml.
 */
package com.tordenix.intellij.project.ros;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.openapi.project.Project;
import com.intellij.standin.ProjectManagerImpl;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ROS template window's local templates (T20): files under JSON/ and YAML/, listed in .ros.config.yml. */
class RosLocalTemplatesTest {
    /**
     * A per-class temporary directory from JUnit, used as the IDE config path; each test gets its
     * own root through a parameter.
     */
    @TempDir
    static Path config;

    static Project project;

    @BeforeAll
    static void open() throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("idea.config.path", config.toString());
        project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("ros-project"));
    }

    /**
     * Lists the file names recorded under the given section, JSON or YAML, of the root's
     * .ros.config.yml.
     */
    private static List<String> listed(Path root, String type) {
        return RosUtils.readSourceYmlFile(root.resolve(".ros.config.yml").toString(), type);
    }

    @Test
    void createsListsAndDeletesALocalTemplate(@TempDir Path root) throws Exception {
        // With null content, the created JSON file must hold a default body that declares the
        // template format version. The file lands in JSON/ with the extension added, and its name
        // is listed in the JSON section only.
        assertTrue(RosWindowActions.create(root.toString(), "demo", "json", project, null, false));

        Path file = root.resolve("JSON").resolve("demo.json");
        assertTrue(Files.readString(file, StandardCharsets.UTF_8).contains("\"ROSTemplateFormatVersion\": \"2015-09-01\""));
        assertEquals(List.of("demo.json"), listed(root, "JSON"));
        assertEquals(List.of(), listed(root, "YAML"));

        // Deleting removes both the file and its entry in the list.
        assertTrue(RosWindowActions.delete(root.toString(), "demo", "json", null));
        assertFalse(Files.exists(file));
        assertEquals(List.of(), listed(root, "JSON"));
    }

    @Test
    void yamlGoesToItsOwnSectionAndCoverRewritesWithoutListingTwice(@TempDir Path root) throws Exception {
        // The third call repeats stack with new content and the last argument true. The file is
        // rewritten, and the YAML list still holds the name once.
        assertTrue(RosWindowActions.create(root.toString(), "stack", "yaml", project, null, false));
        assertTrue(RosWindowActions.create(root.toString(), "other", "json", project, "{}", false));
        assertTrue(RosWindowActions.create(root.toString(), "stack", "yaml", project, "Resources: {}", true));

        assertEquals("Resources: {}", Files.readString(root.resolve("YAML").resolve("stack.yaml"), StandardCharsets.UTF_8));
        assertEquals(List.of("stack.yaml"), listed(root, "YAML"));
        assertEquals(List.of("other.json"), listed(root, "JSON"));
    }

    @Test
    void deleteWithoutATemplateOrAllLocalPartsDoesNothing(@TempDir Path root) {
        // With no type, or with a name that has no file, delete returns false.
        assertFalse(RosWindowActions.delete(root.toString(), "missing", null, null));
        assertFalse(RosWindowActions.delete(root.toString(), "missing", "json", null));
    }
}
