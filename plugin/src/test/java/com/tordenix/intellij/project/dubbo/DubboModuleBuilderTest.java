/*
 * Drives the Dubbo project wizard the way the host would. The builder comes from the registered
 * moduleBuilder extensions; the first step's text fields are filled and validated, and
 * updateDataModel copies them into the builder's model. setupRootModel then writes the project
 * into the content entry path, and a second call on the same folder must fail. The test makes
 * these calls in that order. A second test calls the Gradle wizard service twice and checks how
 * the parent's settings.gradle gains include lines for a module inside the parent folder and one
 * beside it.
 */
package com.tordenix.intellij.project.dubbo;

import com.tordenix.commons.dubbo.ProjectType;
import com.tordenix.intellij.project.dubbo.model.ProjectInfo;
import com.tordenix.intellij.project.dubbo.service.GradleDubboWizardService;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.standin.ProjectManagerImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.JTextField;
import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The new Dubbo project wizard: its step takes the project's coordinates, then the builder writes the project into
 * the chosen folder, and refuses a folder that already holds a build.
 */
class DubboModuleBuilderTest {
    @BeforeAll
    static void headless() throws Exception {
        // Headless mode is set before any AWT class starts up; the temp config folder keeps stored
        // settings apart.
        System.setProperty("java.awt.headless", "true");
        System.setProperty("idea.config.path", Files.createTempDirectory("host-config").toString());
    }

    @Test
    void dubboProjectIsWrittenIntoTheChosenFolder() throws Exception {
        Project host = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("host"));
        // The demo folder does not exist yet; setupRootModel has to create it, since pom.xml is
        // read from it afterwards.
        Path folder = Files.createTempDirectory("dubbo").resolve("demo");
        // the wizard's builder as the host creates it from plugin.xml (moduleBuilder builderClass)
        DubboModuleBuilder builder = ExtensionPointName.create("com.intellij.moduleBuilder").findExtension(DubboModuleBuilder.class);
        // the host bundles Maven and Gradle: a project that is neither gets a Maven build
        ModuleWizardStep step = builder.createWizardSteps(new WizardContext(host), null)[0];
        // Maven is chosen before any field is filled in.
        assertEquals(ProjectType.MAVEN, builder.getDubboModel().getProjectType());
        List<JTextField> fields = new ArrayList<>();
        collect(step.getComponent(), fields);
        // Fields come in tree order: group id, artifact id, then version, as the asserted pom
        // confirms.
        fields.get(0).setText("com.example");
        fields.get(1).setText("shop");
        fields.get(2).setText("1.2.0");
        // validate must accept the three values; updateDataModel then copies them into the
        // builder's model.
        assertTrue(step.validate());
        step.updateDataModel();
        // The folder is set as the content entry path before the project is written.
        builder.setContentEntryPath(folder.toString());

        // The root model wraps the host project's first module; this call writes pom.xml and the
        // sources.
        builder.setupRootModel(new ModifiableRootModel(ModuleManager.getInstance(host).getModules()[0]));

        String pom = Files.readString(folder.resolve("pom.xml"));
        assertTrue(pom.contains("<groupId>com.example</groupId>") && pom.contains("<artifactId>shop</artifactId>")
                && pom.contains("<version>1.2.0</version>"), pom);
        // The package path com/example/shop joins the group id and the artifact id.
        assertTrue(Files.isRegularFile(folder.resolve("src/main/java/com/example/shop/DemoService.java")));
        // The folder now holds pom.xml, so writing again throws a ConfigurationException with
        // exactly this message.
        ConfigurationException refused = assertThrows(ConfigurationException.class,
                () -> builder.setupRootModel(new ModifiableRootModel(ModuleManager.getInstance(host).getModules()[0])));
        assertEquals("a project already exists in content root folder, please choose an empty folder", refused.getMessage());
    }

    @Test
    void gradleParentSettingsIncludeTheNewModule() throws Exception {
        // The root is a folder named shop inside a temp folder, so a sibling web folder can lie
        // outside it.
        Path root = Files.createDirectories(Files.createTempDirectory("gradle-parent").resolve("shop"));
        Project parent = ProjectManagerImpl.getInstanceImpl().openProject(root);
        ProjectInfo api = new ProjectInfo();
        api.setArtifactId("api");
        api.setRootPath(Files.createDirectories(root.resolve("svc/api")).toString());
        GradleDubboWizardService.getInstance().changeParentSettings(parent, api);
        // The first call creates settings.gradle with rootProject.name from the project's name, an
        // include line and a projectDir relative to the root.
        assertEquals("rootProject.name = '" + parent.getName() + "'\ninclude 'api'\nproject(':api').projectDir = file('svc/api')\n",
                Files.readString(root.resolve("settings.gradle")));

        ProjectInfo web = new ProjectInfo();
        web.setArtifactId("web");
        // web lies beside the root, so its relative path is ../web. The second call appends to the
        // file, keeps the earlier lines, and wraps this path in replace(':', '/').
        web.setRootPath(Files.createDirectories(root.resolveSibling("web")).toString());
        GradleDubboWizardService.getInstance().changeParentSettings(parent, web);
        assertTrue(Files.readString(root.resolve("settings.gradle"))
                .endsWith("file('svc/api')\ninclude 'web'\nproject(':web').projectDir = file('../web'.replace(':', '/'))\n"));
    }

    /**
     * Pre-order and depth-first, so the field order follows the component tree from parent to
     * children.
     */
    private static void collect(Component c, List<JTextField> fields) {
        if (c instanceof JTextField) fields.add((JTextField) c);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) collect(child, fields);
        }
    }
}
