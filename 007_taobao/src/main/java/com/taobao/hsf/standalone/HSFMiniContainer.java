/*
 * Starts the container at most once per JVM, then makes the classes it exports loadable from every
 * class loader chain that ends at this class's top-level loader. It copies HSFStarter's private
 * exportedClassMap through reflection and installs a loader that serves only those classes as the
 * parent of that top-level loader.
 */
package com.taobao.hsf.standalone;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class extend the HSFStarter's ability
 */
@SuppressWarnings("rawtypes")
public class HSFMiniContainer {
    private static Map<String, Class<?>> exportedClassMap;
    private static AtomicBoolean isPandoraStarted = new AtomicBoolean(false);

    /**
     * 仅在第一次调用时进行start
     *
     * @param sarPath
     * @see HSFStarter#start(String)
     */
    public static void start(String sarPath) throws Exception {
        // compareAndSet lets exactly one caller through even when calls run concurrently; every
        // later call returns at once.
        if (isPandoraStarted.compareAndSet(false, true)) {
            ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
            HSFStarter.start(sarPath);
            // 通过反射读取HSFStarter中的exportedClassMap
            @SuppressWarnings("unchecked")
            Field exportedClassMapField = HSFStarter.class.getDeclaredField("exportedClassMap");
            exportedClassMapField.setAccessible(true);
            // static字段，直接取出来的就是exportedClassMap
            exportedClassMap = (Map<String, Class<?>>) exportedClassMapField.get(null);
            // Restores the context class loader captured before start, undoing any change start
            // made to it.
            Thread.currentThread().setContextClassLoader(oldLoader);

            // 只从exportedClassMap中查找class的加载器
            ClassLoader hsfClassLoader = new URLClassLoader(new URL[]{}, null) {
                @Override
                protected Class<?> findClass(String name) throws ClassNotFoundException {
                    Class<?> clazz = exportedClassMap.get(name);
                    if (clazz != null) {
                        return clazz;
                    }
                    throw new ClassNotFoundException(name);
                }
            };
            // 将hsfClassLoader挂到类加载器链的最顶端
            changeCurrentCloasLoaderParent(hsfClassLoader);
        }
    }

    private static void changeCurrentCloasLoaderParent(ClassLoader parent) throws Exception {
        Class<URLClassLoader> sysClass = URLClassLoader.class;
        // The superclass of URLClassLoader's superclass is ClassLoader, which declares the private
        // parent field that is overwritten here.
        Field parentField = sysClass.getSuperclass().getSuperclass().getDeclaredField("parent");
        parentField.setAccessible(true);
        parentField.set(getExtClassLoader(), parent);
    }

    /**
     * 取当前类加载器链最顶端(parent为null)的加载器
     */
    private static ClassLoader getExtClassLoader() {
        ClassLoader currentClassLoader = HSFMiniContainer.class.getClassLoader();
        // Climbs getParent until it reaches null, giving the loader that sits just below bootstrap
        // in this chain.
        while (currentClassLoader.getParent() != null) {
            currentClassLoader = currentClassLoader.getParent();
        }
        return currentClassLoader;
    }

    public static Set<String> getExportedClassNameList() {
        return exportedClassMap.keySet();
    }

}
