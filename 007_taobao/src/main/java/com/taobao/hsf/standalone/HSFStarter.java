/*
 * Starts the container from a sar directory by building a class loader over the sar's jars,
 * starting the container class through reflection, and then caching the map of classes it exports.
 * The path can come from a system property or environment variable, from the user's .hsf release
 * folder, or be passed directly. The bean getters and the two deprecated factories read that
 * cached map, so start must have completed before they are used. For main version 1, start also
 * waits for internal services and sets a run mode; otherwise it loads a service-container class so
 * that its static initialization runs.
 */
package com.taobao.hsf.standalone;

import com.taobao.hsf.standalone.sar.HSFSarUtil;
import com.taobao.hsf.standalone.util.Constant;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;

/**
 * A tool class to start HSF Container.
 */
@SuppressWarnings("unchecked")
public class HSFStarter {

    /**
     * Filled by start and read by the bean getters; HSFMiniContainer reads it through reflection
     * by this exact field name, so renaming it breaks that lookup.
     */
    private static Map<String, Class<?>> exportedClassMap;

    public static void startFromPropertyValue(String propertyName) {
        // The system property takes priority over an environment variable of the same name.
        String sarPath = System.getProperty(propertyName);
        if (sarPath == null) {
            sarPath = System.getenv(propertyName);
        }
        if (sarPath == null) {
            throw new RuntimeException("没有设定变量[" + propertyName + "]的值");
        }

        try {
            start(sarPath);
        } catch (Exception e) {
            throw new RuntimeException("start hsf fail.", e);
        }
    }

    public static void startFromHsfHome() {
        // Fixed path <home>/.hsf/release/ with no version subfolder.
        String sarPath = System.getProperty("user.home") + "/.hsf/release/";
        try {
            start(sarPath);
        } catch (Exception e) {
            throw new RuntimeException("start hsf fail.", e);
        }
    }

    public static void start(String sarPath) throws Exception {
        // Uses this class's own loader as the business class loader.
        start(sarPath, HSFStarter.class.getClassLoader());
    }

    public static void start(String sarPath, ClassLoader bizClassLoader) throws Exception {
        URL[] sarJars = HSFSarUtil.listSarJar(sarPath);
        // A missing or empty jar list stops start before any loader is built.
        if (sarJars == null || sarJars.length == 0) {
            throw new RuntimeException("Build jars from sar failed.Please delete the directory of taobao-hsf.sar and re-start.");
        }
        // Must run before the main_version check below, since it may switch main_version to 2.
        decideVersion(sarJars);

        // Parent is this class's loader; names under org.eclipse and org.osgi are tried in the sar
        // jars first, and all other names use normal parent-first delegation.
        URLClassLoader hsfParentLoader = new URLClassLoader(sarJars, HSFStarter.class.getClassLoader()) {
            public synchronized Class<?> loadClass(String name, boolean resolve)
                    throws ClassNotFoundException {
                Class<?> clazz = null;
                // Already-defined classes are returned as they are, so this loader never defines
                // the same class twice.
                clazz = findLoadedClass(name);
                if (clazz != null) {
                    if (resolve) {
                        resolveClass(clazz);
                    }
                    return clazz;
                }
                // OSGi Framework的类优先从sar的jar中加载
                if (name.startsWith("org.eclipse") || name.startsWith("org.osgi")) {
                    try {
                        clazz = findClass(name);
                        if (clazz != null) {
                            if (resolve) {
                                resolveClass(clazz);
                            }
                            return clazz;
                        }
                    } catch (ClassNotFoundException e) {
                        // Ignore exception to try other ways
                    }
                }

                // Falls back to parent-first lookup, which still reaches the sar jars when the
                // parent cannot find the class.
                return super.loadClass(name, resolve);
            }
        };

        // 通过hsfParentLoader反射加载HSFContainer
        Class containerClass = Class.forName("com.taobao.hsf.container.HSFContainer", true, hsfParentLoader);

        // 启动HSFContainer
        Method startMethod = containerClass.getMethod("start", String[].class);
        // The String array is wrapped in an Object array so reflection passes it as the single
        // String[] argument rather than spreading it as separate arguments.
        startMethod.invoke(null, new Object[]{new String[]{sarPath}});
        Method setThirdContainerClassLoaderMethod = containerClass.getMethod("setThirdContainerClassLoader", ClassLoader.class);
        // Hands the business loader to the container only after the container has been started.
        setThirdContainerClassLoaderMethod.invoke(null, bizClassLoader);
        // A fixed five-second wait before asking for exported classes; readiness is not checked
        // here.
        Thread.sleep(5000); // 等待容器加载
        // fetch exported classes
        Method getExportedClassesMethod = containerClass.getMethod("getExportedClasses", new Class[]{});
        exportedClassMap = (Map<String, Class<?>>) getExportedClassesMethod.invoke(null, new Object[]{});

        // Only a warning is printed; start carries on with the small map.
        if (exportedClassMap.size() < 5) {
            System.out.println("hsfstarter.log:exportedClassMap.size() < 5 !");
        }

        // The consumer bean's loader is used to find the internal classes below, so the map must
        // contain that entry.
        ClassLoader osgiLoader = exportedClassMap.get("com.taobao.hsf.app.api.util.HSFApiConsumerBean").getClassLoader();

        // main_version is 2 when decideVersion found a jar URL containing pandora; otherwise it
        // keeps whatever value Constant already held.
        if (Constant.main_version == 1) {
            Class serviceHolderClazz = Class.forName("com.taobao.hsf.app.spring.util.HSFServiceHolderComponent", true, osgiLoader);

            long startTime = System.currentTimeMillis();
            // Polled every 200 ms; the loop stops once more than 3000 ms have passed after a
            // sleep, so roughly fifteen retries are made before the null check below throws.
            Object processService = invokeStaticMethodWithoutParam(serviceHolderClazz, "getProcessService");
            while (processService == null) {
                Thread.sleep(200);
                if (System.currentTimeMillis() - startTime > 3000) {
                    break;
                }
                processService = invokeStaticMethodWithoutParam(serviceHolderClazz, "getProcessService");
            }
            if (processService == null) {
                throw new IllegalStateException("HSFServiceHolderComponent.getProcessService() return null");
            }

            startTime = System.currentTimeMillis();
            // Same polling for the private configService field, but a null result after the
            // timeout is tolerated and the run mode is simply left unchanged.
            Object configService = invokeReadField(processService, "configService");
            while (configService == null) {
                Thread.sleep(200);
                if (System.currentTimeMillis() - startTime > 3000) {
                    break;
                }
                configService = invokeReadField(processService, "configService");
            }
            if (configService != null) {
                setConfigServiceRunModeToTest(configService);
            }
        } else {
            // Passing true initializes the class, so its static setup runs in the sar's loader.
            Class.forName("com.taobao.hsf.util.HSFServiceContainer", true, osgiLoader);
        }
    }

    /**
     * HSFApiConsumerBean
     */
    public static Class<?> getHSFSpringConsumerBean() {
        // Reads the map filled by start; before start has run, the map is null and this call
        // throws NullPointerException.
        return exportedClassMap.get("com.taobao.hsf.app.api.util.HSFApiConsumerBean");
    }

    /**
     * HSFApiProviderBean
     */
    public static Class<?> getHSFSpringProviderBean() {
        return exportedClassMap.get("com.taobao.hsf.app.api.util.HSFApiProviderBean");
    }

    /**
     * 不依赖Spring，通过反射创建HSF consumer并返回服务对象
     *
     * @param interfaceName    interface
     * @param version          version
     * @param group            group
     */
    @Deprecated
    public static Object getRemotingServiceWithoutSpring(String interfaceName, String version, String group) {
        Class realConsumerClass = getHSFSpringConsumerBean();
        try {
            // Order matters: interface name and version are set, then the optional group, then
            // init runs, and only after that does getObject return the service object.
            Object realConsumer = realConsumerClass.newInstance();
            Method stringSetter = realConsumerClass.getMethod("setInterfaceName", String.class);
            stringSetter.invoke(realConsumer, interfaceName);
            stringSetter = realConsumerClass.getMethod("setVersion", String.class);
            stringSetter.invoke(realConsumer, version);
            if (group != null) {
                stringSetter = realConsumerClass.getMethod("setGroup", String.class);
                stringSetter.invoke(realConsumer, group);
            }
            Method noParamMethod = realConsumerClass.getMethod("init");
            noParamMethod.invoke(realConsumer);
            noParamMethod = realConsumerClass.getMethod("getObject");
            return noParamMethod.invoke(realConsumer);
        } catch (Exception e) {
            // Any reflection or init failure is wrapped with the interface name and version.
            throw new RuntimeException("get service[" + interfaceName + "-" + version + "] fail", e);
        }
    }

    /**
     * 不依赖Spring，通过反射创建并发布HSF provider
     *
     * @param interfaceName      interface
     * @param serviceVersion     version
     * @param serviceInstance    instance
     * @param stringSetterParam  参数为String的setter方法名到参数值的映射, 如group
     */
    @Deprecated
    public static Object createProviderWithoutSpring(String interfaceName, String serviceVersion, Object serviceInstance,
            Map<String, String> stringSetterParam) {

        // Needs start to have run so the provider bean class can be found in the map.
        Class providerBean = getHSFSpringProviderBean();
        try {
            Object realProvider = providerBean.newInstance();
            Method stringSetter = providerBean.getMethod("setServiceInterface", String.class);
            stringSetter.invoke(realProvider, interfaceName);
            stringSetter = providerBean.getMethod("setServiceVersion", String.class);
            stringSetter.invoke(realProvider, serviceVersion);
            // Each key must name a public setter that takes one String on the bean; for example,
            // the entry setGroup to g calls setGroup(g). A null map skips this step.
            if (stringSetterParam != null) {
                for (String methodName : stringSetterParam.keySet()) {
                    stringSetter = providerBean.getMethod(methodName, String.class);
                    stringSetter.invoke(realProvider, stringSetterParam.get(methodName));
                }
            }
            Method objSetter = providerBean.getMethod("setTarget", Object.class);
            objSetter.invoke(realProvider, serviceInstance);
            // init runs after every setter, including setTarget, so it sees all configured values.
            Method noParamMethod = providerBean.getMethod("init");
            noParamMethod.invoke(realProvider);
            // Returns the provider bean itself, not the service instance.
            return realProvider;
        } catch (Exception e) {
            throw new RuntimeException("create service[" + interfaceName + "] fail", e);
        }
    }

    private static Object invokeStaticMethodWithoutParam(Class clazz, String methodName) throws Exception {
        // getDeclaredMethod sees only methods declared on clazz itself, not inherited ones;
        // setAccessible also allows private ones.
        Method method = clazz.getDeclaredMethod(methodName);
        method.setAccessible(true);
        // A null argument array is accepted for a method with no parameters.
        return method.invoke(null, null);
    }

    private static Object invokeReadField(Object instance, String fieldName) throws Exception {
        Class clazz = instance.getClass();
        // Looks only at the runtime class of instance, not at its superclasses.
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(instance);
    }

    private static void setConfigServiceRunModeToTest(Object configService) throws Exception {
        // Searched on the runtime class only, and forced accessible in case the method is not
        // public.
        Method method = configService.getClass().getDeclaredMethod("setRunmode", int.class);
        method.setAccessible(true);
        method.invoke(configService, 0);
    }

    //决策版本，是1.0 还是 2.0
    private static void decideVersion(URL[] sarJars) {
        // The first jar URL containing pandora sets version 2 and ends the scan; if no URL
        // matches, main_version is not changed.
        for (URL url : sarJars) {
            if (url.toString().contains("pandora")) {
                Constant.main_version = 2;
                return;
            }
        }
    }
}
