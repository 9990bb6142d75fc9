/*
 * Drives the Host Tag settings page through its Swing controls, in a project opened on a temporary
 * folder, and checks each step against the tags read back from PersistService. Buttons are found
 * by their text, the combo box and name field by type, and apply goes through the settings dialog
 * helper, whose boolean result tells whether the page was accepted.
 */
package com.tordenix.intellij.config;

import com.tordenix.commons.host.model.Tag;
import com.tordenix.intellij.service.PersistService;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.standin.ProjectManagerImpl;
import com.intellij.standin.SettingsDialog;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The host tag settings page as the stand-in host registers it under the toolkit's settings: a tag added and named
 * on the page is stored on apply and listed again on reset; duplicate names are refused; a removed tag is deleted.
 */
class HostTagConfigurableTest {
    /**
     * Runs once before the test, so Swing builds without a display and the host's config and the
     * tags' database start empty in new temporary folders.
     */
    @BeforeAll
    static void headless() throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("idea.config.path", Files.createTempDirectory("host-config").toString());
        // the tags' database is kept under the user's home folder
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
    }

    @Test
    void hostTagsAreStoredFromTheirSettingsPage() throws Exception {
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("demo"));
        SettingsDialog.Page page = SettingsDialog.pages(project).stream()
                .filter(p -> p.toString().equals("Host Tag")).findFirst().orElseThrow();
        Configurable configurable = page.configurable();
        Component ui = page.component();
        // A page just created must show nothing to apply.
        assertFalse(configurable.isModified());
        JComboBox<?> tags = find(ui, JComboBox.class);
        JTextField name = find(ui, JTextField.class);

        button(ui, "Add tag").doClick();
        // Adding a tag fills the name field with a default name, which is then replaced by "web".
        assertEquals("分组 1", name.getText());
        name.setText("web");
        assertTrue(configurable.isModified());
        assertTrue(SettingsDialog.apply(List.of(page)));
        assertEquals(List.of("web"), storedNames());
        // After apply the selected tag carries an id above zero, so the store gave it one.
        assertTrue(((Tag) tags.getSelectedItem()).getId() > 0);

        button(ui, "Add tag").doClick();
        name.setText("web");
        // A second tag named "web" makes apply return false, and the store still holds only the
        // first.
        assertFalse(SettingsDialog.apply(List.of(page)));
        assertEquals(List.of("web"), storedNames());
        configurable.reset();
        // Reset drops the unsaved duplicate, leaving the one stored tag.
        assertEquals(1, tags.getItemCount());

        // Removes the selected tag, the one stored as "web", and apply must delete it from the
        // store.
        button(ui, "Remove tag").doClick();
        assertTrue(SettingsDialog.apply(List.of(page)));
        assertEquals(List.of(), storedNames());
    }

    private static List<String> storedNames() throws Exception {
        return ServiceManager.getService(PersistService.class).getTagService().list().stream()
                .map(Tag::getName).collect(Collectors.toList());
    }

    private static AbstractButton button(Component c, String text) {
        return find(c, AbstractButton.class, b -> text.equals(b.getText()));
    }

    private static <T extends Component> T find(Component c, Class<T> type) {
        return find(c, type, t -> true);
    }

    /**
     * Depth-first in component order; returns the first component of this type that passes the
     * test, or null if none does.
     */
    private static <T extends Component> T find(Component c, Class<T> type, java.util.function.Predicate<T> test) {
        if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, test);
                if (found != null) return found;
            }
        }
        return null;
    }
}
