package com.tordenix.intellij.project.fc;

import com.tordenix.commons.function.FunctionInfo;
import com.tordenix.commons.function.TemplateService;
import com.tordenix.intellij.project.fc.dialog.CreateFunctionDialog;
import com.intellij.openapi.project.Project;
import com.intellij.standin.ProjectManagerImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import java.awt.Component;
import java.awt.Container;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Function Compute window's "Create Function": a new function is declared in template.yml, an existing one is refused. */
class CreateFunctionTest {
    @BeforeAll
    static void headless() throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("idea.config.path", Files.createTempDirectory("fc-config").toString());
    }

    @Test
    void declaresANewFunctionOfTheServiceAndRefusesAnExistingOne() throws Exception {
        Path folder = Files.createTempDirectory("fc-create");
        Files.writeString(folder.resolve("template.yml"), "ROSTemplateFormatVersion: '2015-09-01'\n"
                + "Resources:\n"
                + "  demo:\n"
                + "    Type: 'Aliyun::Serverless::Service'\n"
                + "    hello:\n"
                + "      Type: 'Aliyun::Serverless::Function'\n"
                + "      Properties:\n"
                + "        Handler: index.handler\n"
                + "        Runtime: python3\n", StandardCharsets.UTF_8);
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(folder);
        TemplateService templates = new TemplateService(folder.toString());

        CreateFunctionDialog existing = new CreateFunctionDialog(project, "demo");
        fields(existing.getContentPanel()).get(0).setText("hello");
        ok(existing.getContentPanel()).doClick();
        assertFalse(existing.isOK());
        assertEquals(1, templates.getFunctions().size());

        CreateFunctionDialog dialog = new CreateFunctionDialog(project, "demo");
        fields(dialog.getContentPanel()).get(0).setText("world");
        ok(dialog.getContentPanel()).doClick();
        assertTrue(dialog.isOK());
        FunctionInfo created = templates.getFunction("demo", "world");
        assertEquals("index.handler", created.getHandler());
        assertEquals("./demo/world", created.getCodeUri());
        assertTrue(Files.isDirectory(folder.resolve("demo/world")));
        assertEquals("python3", templates.getFunction("demo", "hello").getRuntime());
    }

    private static List<JTextField> fields(Component c) {
        List<JTextField> found = new ArrayList<>();
        if (c instanceof JTextField && ((JTextField) c).isEditable() && !(c.getParent() instanceof javax.swing.JComboBox)) {
            found.add((JTextField) c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                found.addAll(fields(child));
            }
        }
        return found;
    }

    private static AbstractButton ok(Component c) {
        if (c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText())) {
            return (AbstractButton) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                AbstractButton found = ok(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
