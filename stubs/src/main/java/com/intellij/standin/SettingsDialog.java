// Stand-in for the IDE platform (IntelliJ Platform API): the host's settings dialog and ShowSettingsUtil.
package com.intellij.standin;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableProvider;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * The settings pages (applicationConfigurable / projectConfigurable: instance or provider, id, parentId, displayName)
 * in a list beside the selected page, each page's children under it; a page is created, then reset, when first shown; Apply and OK apply the
 * modified pages and save the settings; closing disposes the pages' UI.
 */
public final class SettingsDialog extends ShowSettingsUtil {
    private static final Logger LOG = Logger.getInstance(SettingsDialog.class);

    /** A page: where plugin.xml registers it, or a configurable given directly. */
    public static final class Page {
        final PluginXml.Extension extension;
        final Project project;
        Configurable configurable;
        JComponent component;
        int depth;

        Page(PluginXml.Extension extension, Project project, Configurable configurable) {
            this.extension = extension;
            this.project = project;
            this.configurable = configurable;
        }

        public Configurable configurable() {
            if (configurable == null) {
                ComponentContainer level = project != null && extension.point.endsWith("projectConfigurable")
                        ? (ComponentContainer) project : ApplicationImpl.start();
                String provider = extension.attr("provider");
                Object o = level.create(ComponentContainer.load(provider != null ? provider : extension.attr("instance")));
                configurable = o instanceof ConfigurableProvider ? ((ConfigurableProvider) o).createConfigurable() : (Configurable) o;
            }
            return configurable;
        }

        String id() {
            if (extension != null && extension.attr("id") != null) return extension.attr("id");
            return configurable() instanceof SearchableConfigurable ? ((SearchableConfigurable) configurable()).getId() : configurable().getClass().getName();
        }

        String name() {
            if (extension != null && extension.attr("displayName") != null) return extension.attr("displayName");
            return configurable().getDisplayName();
        }

        boolean matches(String idOrName) {
            if (idOrName.equals(id()) || idOrName.equals(name())) return true;
            String cls = extension == null ? configurable().getClass().getName() : extension.attr("instance");
            return cls != null && (cls.equals(idOrName) || cls.endsWith("." + idOrName));
        }

        /** A page with child pages of its own (Configurable.Composite); a page that cannot be created has none. */
        boolean composite() {
            try {
                String cls = extension == null ? null : extension.attr("instance");
                return cls != null ? Configurable.Composite.class.isAssignableFrom(ComponentContainer.load(cls))
                        : configurable() instanceof Configurable.Composite;
            } catch (RuntimeException e) {
                LOG.error("cannot create the settings page " + extension.attr("id"), e);
                return false;
            }
        }

        /** The page's UI, created then reset on first call. */
        public JComponent component() {
            if (component == null) {
                component = configurable().createComponent();
                configurable().reset();
            }
            return component;
        }

        @Override
        public String toString() {
            return name();
        }
    }

    /**
     * The registered pages, application pages first, then the project's; under each page its children: a composite
     * page's own pages, then the pages registered with its id as their parentId.
     */
    public static List<Page> pages(Project project) {
        List<Page> registered = new ArrayList<>();
        PluginXml plugins = ApplicationImpl.start().plugins();
        for (PluginXml.Extension e : plugins.extensions("com.intellij.applicationConfigurable")) registered.add(new Page(e, project, null));
        if (project != null) for (PluginXml.Extension e : plugins.extensions("com.intellij.projectConfigurable")) registered.add(new Page(e, project, null));
        Set<String> ids = new HashSet<>();
        for (Page p : registered) ids.add(p.extension.attr("id"));
        List<Page> pages = new ArrayList<>();
        for (Page p : registered) if (!ids.contains(p.extension.attr("parentId"))) add(pages, registered, p, 0);
        return pages;
    }

    private static void add(List<Page> pages, List<Page> registered, Page page, int depth) {
        page.depth = depth;
        pages.add(page);
        if (page.composite()) {
            for (Configurable child : ((Configurable.Composite) page.configurable()).getConfigurables()) add(pages, registered, new Page(null, page.project, child), depth + 1);
        }
        String id = page.extension == null ? null : page.extension.attr("id");
        if (id != null) for (Page p : registered) if (id.equals(p.extension.attr("parentId"))) add(pages, registered, p, depth + 1);
    }

    /** Applies the modified pages among those shown; false (and a message) when one refuses. */
    public static boolean apply(List<Page> pages) {
        for (Page p : pages) {
            if (p.component == null || !p.configurable.isModified()) continue;
            try {
                p.configurable.apply();
            } catch (ConfigurationException e) {
                LOG.warn(p.name() + ": " + e.getMessage());
                if (!GraphicsEnvironment.isHeadless()) JOptionPane.showMessageDialog(null, e.getMessage(), e.getTitle(), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        ApplicationImpl.start().saveAll();
        return true;
    }

    /** Shows the pages, the given one selected; true when closed with OK. Headless, it only prepares the page. */
    public static boolean show(Component parent, List<Page> pages, Page selected) {
        if (selected == null && !pages.isEmpty()) selected = pages.get(0);
        if (GraphicsEnvironment.isHeadless()) {
            if (selected != null) selected.component();
            LOG.info("headless: the settings page " + selected + " is not shown");
            return false;
        }
        JDialog dialog = new JDialog(parent == null ? null : javax.swing.SwingUtilities.getWindowAncestor(parent), "Settings");
        dialog.setModal(true);
        CardLayout cards = new CardLayout();
        JPanel right = new JPanel(cards);
        JList<Page> list = new JList<>(pages.toArray(new Page[0]));
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focused) {
                JLabel label = (JLabel) super.getListCellRendererComponent(l, value, index, selected, focused);
                label.setBorder(BorderFactory.createEmptyBorder(1, 4 + 16 * ((Page) value).depth, 1, 4));
                return label;
            }
        });
        list.addListSelectionListener(e -> {
            Page p = list.getSelectedValue();
            if (p == null) return;
            String key = String.valueOf(pages.indexOf(p));
            if (p.component == null) {
                JComponent c;
                try {
                    c = p.component();
                } catch (RuntimeException ex) {
                    LOG.error("cannot create the settings page " + p.name(), ex);
                    c = new JLabel(String.valueOf(ex));
                }
                right.add(c == null ? new JPanel() : new JScrollPane(c), key);
            }
            cards.show(right, key);
        });
        boolean[] ok = {false};
        JButton okButton = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        JButton applyButton = new JButton("Apply");
        okButton.addActionListener(e -> {
            if (apply(pages)) {
                ok[0] = true;
                dialog.dispose();
            }
        });
        applyButton.addActionListener(e -> apply(pages));
        cancel.addActionListener(e -> dialog.dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancel);
        buttons.add(applyButton);
        JPanel root = new JPanel(new BorderLayout());
        root.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        if (pages.size() > 1) root.add(new JScrollPane(list), BorderLayout.WEST);
        root.add(right, BorderLayout.CENTER);
        root.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(root);
        list.setSelectedValue(selected, true);
        dialog.setSize(900, 620);
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        for (Page p : pages) {
            if (p.component != null) p.configurable.disposeUIResources();
            p.component = null;
        }
        return ok[0];
    }

    /**
     * A null project gives the first open project here, or null when none is open, in which case
     * only application pages are listed; the platform falls back to its default project instead.
     */
    private static Project orDefault(Project project) {
        if (project != null) return project;
        Project[] open = ProjectManager.getInstance().getOpenProjects();
        return open.length > 0 ? open[0] : null;
    }

    @Override
    public <T extends Configurable> void showSettingsDialog(Project project, Class<T> configurableClass) {
        List<Page> pages = pages(orDefault(project));
        Page selected = null;
        for (Page p : pages) {
            String cls = p.extension == null ? null : p.extension.attr("instance");
            if (configurableClass.getName().equals(cls) || cls == null && configurableClass.isInstance(p.configurable())) selected = p;
        }
        show(null, pages, selected);
    }

    @Override
    public void showSettingsDialog(Project project, String nameToSelect) {
        List<Page> pages = pages(orDefault(project));
        Page selected = null;
        for (Page p : pages) if (nameToSelect != null && p.matches(nameToSelect)) selected = p;
        show(null, pages, selected);
    }

    @Override
    public boolean editConfigurable(Project project, Configurable configurable) {
        // The project is dropped here and the dialog gets no owner, whereas the platform uses the
        // project for the dialog's parent.
        return editConfigurable((Component) null, configurable);
    }

    @Override
    public boolean editConfigurable(Component parent, Configurable configurable) {
        Page page = new Page(null, null, Objects.requireNonNull(configurable));
        return show(parent, List.of(page), page);
    }

    @Override
    public boolean editConfigurable(Project project, Configurable configurable, Runnable advancedInitialization) {
        Page page = new Page(null, project, configurable);
        if (!GraphicsEnvironment.isHeadless()) page.component();
        if (advancedInitialization != null) advancedInitialization.run();
        return show(null, List.of(page), page);
    }
}
