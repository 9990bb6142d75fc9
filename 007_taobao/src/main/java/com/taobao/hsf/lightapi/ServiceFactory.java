/*
 * Keeps one process-wide factory that makes sure the service container is running, then hands out
 * ProviderService and ConsumerService objects cached by caller id. Every getInstance overload ends
 * in a three- or four-argument one that builds the factory only on the first call; later calls
 * return it and ignore their arguments. The constructor starts the container only when
 * isPandoraInited finds it absent, applying properties registered with addJVMProperty first, then
 * sets LightConstant.pandoraInited so ConsumerService loads its bean class from this class loader.
 * The id maps are changed only in synchronized methods.
 */
package com.taobao.hsf.lightapi;

import com.taobao.hsf.lightapi.report.LightApiReporter;
import com.taobao.hsf.lightapi.util.LightConstant;
import com.taobao.hsf.standalone.HSFEasyStarter;
import com.taobao.hsf.standalone.util.Constant;
import com.taobao.middleware.pandora.toolkit.SarFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceFactory {

    /**
     * Passed to HSFEasyStarter.start when no unique id is given; getInstanceWithPath overwrites
     * it.
     */
    private static String sarPath = HSFEasyStarter.DEFAULT_RELEASE_PATH;

    /**
     * Applied only inside startPandora, so properties added after the container starts are never
     * set.
     */
    private static ConcurrentHashMap<String, String> systemProps = new ConcurrentHashMap<String, String>();

    private static HashMap<String, ProviderService> providers = new HashMap<String, ProviderService>();

    private static HashMap<String, ConsumerService> consumers = new HashMap<String, ConsumerService>();

    private volatile static ServiceFactory factory;

    private static LightApiReporter reporter = new LightApiReporter();

    private static final String SAR_URL_KEY = "sar.url";

    private static final String SAR_VERSION_KEY = "sar.version";

    static {
        System.out.println("LightApi is starting.");
    }

    private ServiceFactory() {
        this(null);
    }

    private ServiceFactory(String id) {
        // no downloadURL
        this(id, -1, null);
    }

    private ServiceFactory(String id, String downloadURL) {
        this(id, -1, downloadURL);
    }

    /**
     * Port -1 and a null downloadURL are what the shorter constructors pass when the caller gives
     * none.
     */
    private ServiceFactory(String id, int port, String downloadURL) {
        if (isPandoraInited()) {
            LightConstant.pandoraInited = true;
        } else {
            startPandora(id, port, downloadURL);
            LightConstant.pandoraInited = true;
        }
        // Reporting happens whether or not this constructor started the container.
        reporter.doReport();
    }

    private ServiceFactory(String id, int port, String downloadURL, String version) {
        if (isPandoraInited()) {
            LightConstant.pandoraInited = true;
        } else {
            startPandora(id, port, downloadURL, version);
            LightConstant.pandoraInited = true;
        }
        reporter.doReport();
    }

    /**
     * The version comes from SarFetcher's default, or is empty if it has none. Properties and the
     * preferred download URL are set before the start call so the start sees them.
     */
    private void startPandora(String uniqueId, int port, String downloadURL) {
        addJVMProperties();
        String version = SarFetcher.getDefaultSarVersion();
        if (version == null) {
            version = "";
        }
        if (downloadURL != null) {
            Constant.perferDownloadUrl.set(downloadURL);
        }
        if (uniqueId == null) {
            HSFEasyStarter.start(sarPath, version);
        } else {
            HSFEasyStarter.startWithVersionAndIdentifier(version, uniqueId, port);
        }
    }

    /**
     * Same steps, but the caller's version is passed unchanged.
     */
    private void startPandora(String uniqueId, int port, String downloadURL, String version) {
        addJVMProperties();
        if (downloadURL != null) {
            Constant.perferDownloadUrl.set(downloadURL);
        }
        if (uniqueId == null) {
            HSFEasyStarter.start(sarPath, version);
        } else {
            HSFEasyStarter.startWithVersionAndIdentifier(version, uniqueId, port);
        }
    }

    /**
     * Returns copies, so the caller's list does not change with later registrations.
     */
    public List<ProviderService> providers() {
        return new ArrayList<ProviderService>(providers.values());
    }

    public List<ConsumerService> consumers() {
        return new ArrayList<ConsumerService>(consumers.values());
    }

    /**
     * The first request for an id creates and caches a provider; later ones return it.
     */
    public synchronized ProviderService provider(String id) {
        if (providers.get(id) == null) {
            providers.put(id, new ProviderService().newProvider());
            return providers.get(id);
        } else {
            return providers.get(id);
        }
    }

    /**
     * The first request for an id creates a consumer; a second request returns it only after that
     * consumer has subscribed, otherwise it throws NOT_CONS.
     */
    public synchronized ConsumerService consumer(String id) {
        if (consumers.get(id) == null) {
            consumers.put(id, new ConsumerService().newConsumer());
            return consumers.get(id);
        } else {
            if (consumers.get(id).isConsumed()) {
                return consumers.get(id);
            }else{
                throw new RuntimeException(LightConstant.NOT_CONS);
            }
        }
    }

    /**
     * Takes the provider offline before removing it; an unknown id does nothing, and consumers are
     * untouched.
     */
    public synchronized void destroy(String id) {
        ProviderService provider = providers.get(id);
        if (provider != null) {
            provider.offline();
            clearProvider(id);
        }
    }

    public synchronized  void clearConsumer(String id){
        consumers.remove(id);
    }
    
    @Deprecated
    public synchronized  void clearProvider(String id){
        providers.remove(id);
    }
    public static synchronized ServiceFactory getInstance() {
        // A sar.url system property selects the URL route; sar.version is optional and otherwise
        // derived from the URL.
        String sarURL = System.getProperty(SAR_URL_KEY);
        String sarVersion = System.getProperty(SAR_VERSION_KEY);
        if (sarURL!=null) {
            return getInstanceFromURL(sarURL, sarVersion);
        } else {
            return getInstance(null);
        }
    }

    public static synchronized ServiceFactory getInstance(String uniqueId) {
        return getInstance(uniqueId, -1, null);
    }

    /**
     * The version is the second-to-last path segment: "a/b/2.0/x.sar" splits into four parts and
     * index 2 gives "2.0". A URL with no slash yields one part and index -1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static synchronized ServiceFactory getInstanceFromURL(String sarURL) {
        if (sarURL == null || sarURL.isEmpty()) {
            throw new IllegalArgumentException("sar url is empty");
        }else{
            String[] split = sarURL.split("/");
            String sarVersion = split[split.length-2];
            return getInstanceFromURL(sarURL,sarVersion);
        }

    }

    public static synchronized ServiceFactory getInstanceFromURL(String sarURL,String sarVersion) {
        if (sarURL == null || sarURL.isEmpty()) {
            throw new IllegalArgumentException("sar url is empty");
        } else {
            // An explicit version wins; only null triggers derivation from the URL, while an empty
            // string is kept.
            if(sarVersion==null){
                String[] split = sarURL.split("/");
                sarVersion = split[split.length-2];
            }
            System.out.println("use sar version: "+sarVersion);
            // The URL is used as the download URL, with no unique id and port -1.
            return getInstance(null, -1, sarURL,sarVersion);
        }
    }

    public static synchronized ServiceFactory getInstance(String uniqueId, int port) {
        return getInstance(uniqueId, port, null);
    }

    public static synchronized ServiceFactory getInstance(String uniqueId, String downloadURL) {
        return getInstance(uniqueId, -1, downloadURL);
    }

    public static synchronized ServiceFactory getInstance(String uniqueId, int port,
                                                          String downloadURL) {
        if (factory == null) {
            factory = new ServiceFactory(uniqueId, port, downloadURL);
        }
        return factory;
    }
    
    public static synchronized ServiceFactory getInstance(String uniqueId, int port,
                                                          String downloadURL, String version) {
        if (factory == null) {
            factory = new ServiceFactory(uniqueId, port, downloadURL, version);
        }
        return factory;
    }

    public static synchronized ServiceFactory getInstanceWithPath(String sarPath) {
        // Set even when the factory already exists, in which case it is never read again because
        // startPandora has already run.
        ServiceFactory.sarPath = sarPath;
        return getInstance(null, -1, null, "");
    }

    /**
     * Registers a jvm property that is set as <code>System.setProperty(key, value)</code>
     * when Pandora is started. Call this method before getInstance().
     * @param key the property key
     * @param value the property value
     */
    public static void addJVMProperty(String key, String value) {
        systemProps.put(key, value);
    }

    public static void addJVMProperty(Map<String, String> props) {
        systemProps.putAll(props);
    }

    /**
     * Loads GlobalRule without initialising it and reports true only when the class name of its
     * defining loader, lowercased, contains "pandora"; a missing class means the container has not
     * started.
     */
    private static boolean isPandoraInited() {
        Class HSFClazz;
        try {
            HSFClazz = Class.forName("com.taobao.hsf.globalrule.GlobalRule", false, ServiceFactory.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return false;
        }
        if (HSFClazz != null) {
            String loader = HSFClazz.getClassLoader().getClass().getName().toLowerCase();
            return loader.contains("pandora");
        }
        return false;
    }

    private static void addJVMProperties() {
        for (Map.Entry<String, String> propEntry : systemProps.entrySet()) {
            System.setProperty(propEntry.getKey(), propEntry.getValue());
        }
    }
}
