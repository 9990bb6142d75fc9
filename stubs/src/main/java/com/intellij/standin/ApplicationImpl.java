// Stand-in for the IDE platform (IntelliJ Platform API): the host's application.
package com.intellij.standin;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.BaseComponent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.ThrowableComputable;
import org.w3c.dom.Element;

import javax.swing.SwingUtilities;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The application: loads the descriptors from the classpath, creates the application components, and holds the
 * application services and extensions. Runnables for the UI go to the Swing event thread; pooled work to daemon
 * threads. Read and write actions run at once in the calling thread.
 */
public final class ApplicationImpl extends ComponentContainer implements com.intellij.openapi.application.ex.ApplicationEx {
    private static final Logger LOG = Logger.getInstance(ApplicationImpl.class);

    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ApplicationImpl pooled thread");
        t.setDaemon(true);
        return t;
    });
    private final Map<PluginXml.Extension, Object> extensionInstances = new HashMap<>();
    private static ApplicationImpl instance;

    private ApplicationImpl(PluginXml plugins) {
        super(plugins, "application", null);
    }

    /** The running application, started on first call: descriptors read, components created and initialized. */
    public static synchronized ApplicationImpl start() {
        if (instance != null) return instance;
        ApplicationImpl app = new ApplicationImpl(PluginXml.load(ApplicationImpl.class.getClassLoader()));
        instance = app;
        ApplicationManager.setApplication(app);
        for (Element c : app.components()) {
            try {
                Object component = app.getService(load(PluginXml.text(c, "implementation-class", "")));
                if (component instanceof BaseComponent) ((BaseComponent) component).initComponent();
            } catch (RuntimeException e) {
                LOG.error("cannot create the application component " + PluginXml.text(c, "implementation-class", ""), e);
            }
        }
        Runtime.getRuntime().addShutdownHook(new Thread(app::saveAll, "save settings"));
        java.util.logging.Logger.getLogger("").addHandler(new ErrorReports());
        return app;
    }

    public PluginXml plugins() {
        return plugins;
    }

    @Override
    protected Object[] injectables() {
        return new Object[]{this};
    }

    @Override
    protected Path stateFolder() {
        return Path.of(PathManager.getConfigPath(), "options");
    }

    /**
     * The extensions registered on a point, created once: a bean of the point's beanClass with its @Attribute
     * fields set, else an instance of the element's implementation (or instance / implementationClass, or a className
     * child as an intentionAction has) class.
     */
    public List<Object> getExtensions(String point) {
        String beanClass = null;
        for (Element section : plugins.sections("extensionPoints")) {
            for (PluginXml.Descriptor d : plugins.descriptors) {
                if (d.root != section.getParentNode()) continue;
                for (Element ep : PluginXml.children(section, "extensionPoint")) {
                    String q = PluginXml.attr(ep, "qualifiedName");
                    if (q == null) q = d.id + "." + ep.getAttribute("name");
                    if (q.equals(point)) beanClass = PluginXml.attr(ep, "beanClass");
                }
            }
        }
        List<Object> list = new ArrayList<>();
        for (PluginXml.Extension e : plugins.extensions(point)) {
            synchronized (extensionInstances) {
                Object instance = extensionInstances.get(e);
                if (instance == null) {
                    try {
                        instance = beanClass != null ? bean(load(beanClass), e.element) : create(load(implementation(e)));
                    } catch (RuntimeException ex) {
                        LOG.error("cannot create the extension " + point + " of " + e.owner.id, ex);
                        continue;
                    }
                    extensionInstances.put(e, instance);
                }
                list.add(instance);
            }
        }
        return list;
    }

    static String implementation(PluginXml.Extension e) {
        for (String a : new String[]{"implementation", "instance", "implementationClass", "serviceImplementation", "factoryClass", "builderClass", "className"}) {
            if (e.attr(a) != null) return e.attr(a);
        }
        String className = PluginXml.text(e.element, "className", null);
        if (className != null) return className;
        throw new IllegalStateException("no class for " + e.point);
    }

    /** A bean: its fields annotated with an attribute name (or named like the attribute) take the element's values. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object bean(Class<?> cl, Element element) {
        Object bean = instantiate(cl);
        for (Class<?> c = cl; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                String name = f.getName();
                for (java.lang.annotation.Annotation a : f.getAnnotations()) {
                    if (a.annotationType().getSimpleName().equals("Attribute")) {
                        try {
                            String v = (String) a.annotationType().getMethod("value").invoke(a);
                            if (!v.isEmpty()) name = v;
                        } catch (Exception ignored) {
                        }
                    }
                }
                if (!element.hasAttribute(name)) continue;
                String v = element.getAttribute(name);
                try {
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    f.set(bean, t == String.class ? v : t.isEnum() ? Enum.valueOf((Class<Enum>) t, v)
                            : t == boolean.class || t == Boolean.class ? Boolean.valueOf(v)
                            : t == int.class || t == Integer.class ? Integer.valueOf(v) : v);
                } catch (Exception ex) {
                    LOG.warn("cannot set " + name + " of " + cl.getName(), ex);
                }
            }
        }
        return bean;
    }

    // ---- threads ----

    @Override
    public void invokeLater(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    @Override
    public void invokeLater(Runnable runnable, ModalityState state) {
        // The modality state is ignored and the runnable is simply queued on the Swing event
        // thread, unlike the platform, which holds it back while a modal dialog of higher modality
        // is showing.
        SwingUtilities.invokeLater(runnable);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void invokeLater(Runnable runnable, Condition expired) {
        SwingUtilities.invokeLater(() -> {
            if (!expired.value(null)) runnable.run();
        });
    }

    @Override
    public void invokeLater(Runnable runnable, ModalityState state, Condition<?> expired) {
        invokeLater(runnable, expired);
    }

    @Override
    public void invokeLaterOnWriteThread(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    @Override
    public void invokeLaterOnWriteThread(Runnable runnable, ModalityState state) {
        SwingUtilities.invokeLater(runnable);
    }

    @Override
    public void invokeAndWait(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            if (e.getCause() instanceof Error) throw (Error) e.getCause();
            throw new RuntimeException(e.getCause());
        }
    }

    @Override
    public void invokeAndWait(Runnable runnable, ModalityState state) {
        invokeAndWait(runnable);
    }

    @Override
    public void runReadAction(Runnable action) {
        // Runs the action at once in the calling thread with no read lock taken, unlike the
        // platform, which holds a read lock while a read action runs.
        action.run();
    }

    @Override
    public <T> T runReadAction(Computable<T> computation) {
        return computation.compute();
    }

    @Override
    public <T, E extends Throwable> T runReadAction(ThrowableComputable<T, E> computation) throws E {
        return computation.compute();
    }

    @Override
    public void runWriteAction(Runnable action) {
        // Runs the action at once in whatever thread calls it, with no write lock, unlike the
        // platform, which requires the event dispatch thread and takes the write lock.
        action.run();
    }

    @Override
    public <T> T runWriteAction(Computable<T> computation) {
        return computation.compute();
    }

    @Override
    public <T, E extends Throwable> T runWriteAction(ThrowableComputable<T, E> computation) throws E {
        return computation.compute();
    }

    @Override
    public boolean isDispatchThread() {
        return SwingUtilities.isEventDispatchThread();
    }

    @Override
    public boolean isReadAccessAllowed() {
        // Always true here, whereas the platform allows read access only on the event dispatch
        // thread or inside a read action.
        return true;
    }

    @Override
    public boolean isWriteAccessAllowed() {
        // Always true here, whereas the platform allows write access only inside a write action.
        return true;
    }

    /**
     * Does nothing here, whereas the platform reports an error when read access is not allowed.
     */
    @Override
    public void assertReadAccessAllowed() {
    }

    @Override
    public void assertIsDispatchThread() {
        if (!isDispatchThread()) throw new IllegalStateException("not on the event dispatch thread: " + Thread.currentThread());
    }

    @Override
    public Future<?> executeOnPooledThread(Runnable action) {
        return pool.submit(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                LOG.error("pooled task failed", t);
                throw t;
            }
        });
    }

    @Override
    public <T> Future<T> executeOnPooledThread(Callable<T> action) {
        return pool.submit(action);
    }

    @Override
    public ModalityState getCurrentModalityState() {
        // Always non-modal, even while a modal dialog is open, unlike the platform, which reports
        // the modality of the current dialog.
        return ModalityState.NON_MODAL;
    }

    @Override
    public ModalityState getDefaultModalityState() {
        return ModalityState.NON_MODAL;
    }

    @Override
    public boolean isUnitTestMode() {
        // Fixed to false here, even under a test run.
        return false;
    }

    @Override
    public boolean isHeadlessEnvironment() {
        return GraphicsEnvironment.isHeadless();
    }

    @Override
    public boolean isInternal() {
        return false;
    }

    // ---- saving and exit ----

    @Override
    public void saveAll() {
        FileDocumentManager.getInstance().saveAllDocuments();
        saveSettings();
        ProjectManager pm = getService(ProjectManager.class);
        if (pm != null) for (Project p : pm.getOpenProjects()) ((ComponentContainer) p).saveStates();
    }

    @Override
    public void saveSettings() {
        saveStates();
    }

    @Override
    public void exit() {
        saveAll();
        System.exit(0);
    }

    @Override
    public void restart() {
        // Only saves and exits the JVM; the platform starts the application again.
        exit();
    }
}
