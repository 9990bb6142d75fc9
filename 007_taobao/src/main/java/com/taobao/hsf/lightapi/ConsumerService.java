/*
 * Builds one remote-service consumer through a fluent API, subscribes it and hands out the remote
 * proxy, optionally wrapped in a mock proxy. newConsumer must run first: it sets the inited flag
 * and creates the HSFApiConsumerBean, and every configuring method calls checkInited and throws
 * without it. Some settings go straight into the bean. Per-method timeouts and asynchronous
 * methods are held in collections until the first subscribe copies them over, guarded by the
 * consumed flag. MockProxy shares mockContext with the mock and cancelMock methods, so a
 * registered value replaces the remote call for that Method while other calls reach the subscribed
 * bean.
 */
package com.taobao.hsf.lightapi;

import com.alibaba.dubbo.rpc.service.GenericService;
import com.taobao.hsf.app.api.util.HSFApiConsumerBean;
import com.taobao.hsf.lightapi.util.AsynType;
import com.taobao.hsf.lightapi.util.GenericMethod;
import com.taobao.hsf.lightapi.util.LightConstant;
import com.taobao.hsf.lightapi.util.Partner;
import com.taobao.hsf.model.metadata.MethodSpecial;
import com.taobao.hsf.model.metadata.ServiceMetadata;
import com.taobao.hsf.standalone.HSFStarter;
import com.taobao.hsf.tbremoting.invoke.HSFResponseCallback;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ConsumerService {
    private HSFApiConsumerBean consumer;
    /**
     * Created lazily by getMockService; compareAndSet keeps the first proxy if two threads race to
     * build one.
     */
    private AtomicReference<MockProxy> mockProxy = new AtomicReference<MockProxy>(null);
    /**
     * Set by newConsumer and read by checkInited, so configuring methods throw instead of touching
     * a consumer that was never created.
     */
    private AtomicBoolean inited = new AtomicBoolean(false);
    /**
     * Becomes true on the first subscribe, so buffered settings and consumer.init run once;
     * ServiceFactory.consumer reads it through isConsumed.
     */
    private AtomicBoolean consumed = new AtomicBoolean(false);
    /**
     * Filled by methodTimeout and read by putMethodSpecials, both under this list's own monitor
     * because LinkedList is not thread-safe.
     */
    private List<MethodSpecial> methodSpecials = new LinkedList<MethodSpecial>();
    /**
     * Method name to asynchronous mode; a later futureMethod or callbackMethod for the same name
     * replaces the earlier entry.
     */
    private Map<String, AsynType> asynMethods = new ConcurrentHashMap<String, AsynType>();
    /**
     * Keys are the Method objects that MockProxy.invoke receives; ConcurrentHashMap rejects null
     * values, so mocking with a null expectValue throws NullPointerException.
     */
    private ConcurrentHashMap<Method, Object> mockContext = new ConcurrentHashMap<Method, Object>();
    private AtomicBoolean mockAll = new AtomicBoolean(false);
    private String serviceInterface;
    /**
     * Used in uniqueName when version is never called.
     */
    private String version = "1.0.0";
    /**
     * Set by subscribe as interface plus ":" plus version, for example "com.Foo:1.0.0", and read
     * by addresses.
     */
    private String uniqueName;
    private GenericService genericService;
    /**
     * Copied into the bean by subscribe.
     */
    private int maxWaitTimeForCsAddress = 3000;

    /**
     * The consumer class comes from ServiceFactory's class loader once LightConstant.pandoraInited
     * is set, otherwise from HSFStarter. inited is set before instantiation, so after a failed
     * attempt a second call still reports MULTI_INIT.
     */
    public ConsumerService newConsumer() {
        if (inited.compareAndSet(false, true)) {
            Class consumerClazz = LightConstant.pandoraInited
                    ? initConsumerClass() : HSFStarter.getHSFSpringConsumerBean();
            if (consumerClazz != null) {
                try {
                    consumer = (HSFApiConsumerBean)consumerClazz.newInstance();
                } catch (Exception e) {
                    throw new RuntimeException(LightConstant.INIT_C_FAIL, e);
                }
            } else {
                throw new RuntimeException(LightConstant.INIT_C_FAIL +
                        "because there is no HSFApiConsumerBean's Class found.");
            }
        } else {
            throw new RuntimeException(LightConstant.MULTI_INIT);
        }
        return this;
    }

    /**
     * The interface name is also kept locally because subscribe builds uniqueName from it.
     */
    public ConsumerService service(String service) {
        checkInited();
        consumer.setInterfaceName(service);
        this.serviceInterface = service;
        return this;
    }

    /**
     * Kept locally for uniqueName as well as set on the bean.
     */
    public ConsumerService version(String version) {
        checkInited();
        consumer.setVersion(version);
        this.version = version;
        return this;
    }

    public ConsumerService group(String group) {
        checkInited();
        consumer.setGroup(group);
        return this;
    }

    public ConsumerService generic() {
        checkInited();
        consumer.setGeneric("true");
        return this;
    }

    /**
     * The first call switches the bean to generic mode and caches its object as a GenericService;
     * later calls reuse it. The GenericMethod supplies the method name, argument type names and
     * argument values.
     */
    public Object genericInvoke(GenericMethod method) throws Exception {
        checkInited();
        if (genericService == null) {
            consumer.setGeneric("true");
            genericService = (GenericService)consumer.getObject();
        }
        return genericService.$invoke(method.getMethodName(), method.getArgsType(), method
                .getArgsVal());
    }

    public ConsumerService timeout(int timeout) {
        checkInited();
        consumer.setClientTimeout(timeout);
        return this;
    }

    /**
     * set max wait time (in ms) to get the address list. default is 3000 ms.
     * values that are not positive are ignored.
     *
     * @param timeoutInMs the max wait time in ms
     * @return this consumer
     */
    public ConsumerService maxWaitTimeForCsAddress(int timeoutInMs) {
        // Non-positive values keep the previous setting, 3000 ms unless changed.
        checkInited();
        if (timeoutInMs > 0) {
            this.maxWaitTimeForCsAddress = timeoutInMs;
        }
        return this;
    }

    /**
     * Each call appends an entry, so two calls for one name add two entries. Entries reach the
     * bean only at the first subscribe, so calls after that have no effect on it.
     */
    public ConsumerService methodTimeout(String methodName, int timeout) {
        checkInited();
        MethodSpecial ms = new MethodSpecial();
        ms.setMethodName(methodName);
        ms.setClientTimeout(timeout);
        synchronized (methodSpecials) {
            methodSpecials.add(ms);
        }
        return this;
    }

    /**
     * Only the first call copies the buffered method specials, asynchronous methods and wait time
     * into the bean and initialises it; every call returns the bean's object. Any exception,
     * including one from getObject, is rethrown wrapped with CONS_FAIL.
     */
    public Object subscribe() {
        checkInited();
        try {
            if (consumed.compareAndSet(false, true)) {
                putMethodSpecials();
                putAsynMethods();
                consumer.setMaxWaitTimeForCsAddress(maxWaitTimeForCsAddress);
                consumer.init();
                uniqueName = serviceInterface + ":" + version;
            }
            return consumer.getObject();
        } catch (Exception e) {
            throw new RuntimeException(LightConstant.CONS_FAIL, e);
        }
    }

    /**
     * The proxy implements the interface class from the bean's metadata, as returned by
     * getObjectType.
     */
    public Object getMockService() {
        checkInited();
        if (mockProxy.get() == null) {
            Class clazz = getObjectType(consumer);
            if (clazz != null) {
                mockProxy.compareAndSet(null, new MockProxy(new Class[] {clazz}));
            }
        }
        return mockProxy.get().getProxyInstance();
    }

    /**
     * A later call for the same Method replaces the stored value; a null method is ignored.
     */
    public void mock(Method method, Object expectValue) {
        if (method == null) {
            return;
        }
        mockContext.put(method, expectValue);
    }
    
    /**
     * Every method in the list maps to the same value; a null list is ignored.
     */
    public void mock(List<Method> methods, Object expectValue) {
        if (methods == null) {
            return;
        }
        for(Method method:methods){
            mockContext.put(method, expectValue);
        }
    }

    public void cancelMock(Method method) {
        if (method == null) {
            return;
        }
        mockContext.remove(method);
    }

    public void cancelAllMock() {
        mockContext.clear();
    }

    /**
     * Methods without a mock are skipped silently by remove.
     */
    public void cancelMock(List<Method> methods) {
        if (methods == null) {
            return;
        }
        for(Method method:methods){
            mockContext.remove(method);
        }
    }

    /**
     * Each entry becomes a descriptor string: "query" marked future gives
     * "name:query;type:future", and a callback entry appends ";listener:" plus the listener class.
     * Types other than future and callback are left out.
     */
    private void putAsynMethods() {
        checkInited();
        List<String> asynDesc = new ArrayList<String>();
        for (Map.Entry<String, AsynType> entry : asynMethods.entrySet()) {
            if (entry.getValue().getType().equals("future")) {
                asynDesc.add(MessageFormat.format("name:{0};type:{1}", entry.getKey(),
                        entry.getValue().getType()).toString());
            } else if (entry.getValue().getType().equals("callback")) {
                asynDesc.add(MessageFormat.format("name:{0};type:{1};listener:{2}",
                        entry.getKey(),
                        entry.getValue().getType(), entry.getValue().getListenerClass())
                        .toString());
            }
        }
        consumer.setAsyncallMethods(asynDesc);
        return;
    }

    /**
     * Kept as a no-op so existing callers still compile.
     */
    @Deprecated
    public void sync() throws Exception {
        return;

    }

    @Deprecated
    public ConsumerService targetIp(String ip) throws Exception {
        return this;
    }

    /**
     * uniqueName is set only by subscribe, so before that the lookup is made with null.
     */
    @Deprecated
    public List<String> addresses() throws Exception {
        checkInited();
        return Partner.allAddresses(uniqueName);
    }

    public boolean isConsumed(){
        
        return consumed.get();
    }
    public ConsumerService futureMethod(String methodName) {
        checkInited();
        asynMethods.put(methodName, new AsynType("future"));
        return this;
    }

    /**
     * Only the listener's class is stored, not the instance. A listener that does not implement
     * HSFResponseCallback is rejected, and a null listener fails at getClass.
     */
    public ConsumerService callbackMethod(String methodName, Object listener) {
        checkInited();
        if (HSFResponseCallback.class.isAssignableFrom(listener.getClass())) {
            asynMethods.put(methodName, new AsynType("callback", listener.getClass()));
            return this;
        } else {
            throw new RuntimeException("The callback listener : " + listener
                    + ",doesn't implements HSFResponseCallback interface.");
        }
    }

    /**
     * Copies the list into an array under the same lock methodTimeout uses; an empty list leaves
     * the bean's specials unset.
     */
    private void putMethodSpecials() {
        synchronized (methodSpecials) {
            if (methodSpecials.size() > 0) {
                MethodSpecial[] specials = new MethodSpecial[methodSpecials.size()];
                for (int i = 0; i < methodSpecials.size(); i++) {
                    specials[i] = methodSpecials.get(i);
                }
                consumer.setMethodSpecials(specials);
            }
        }
    }

    private void checkInited() {
        // compareAndSet(true, true) succeeds exactly when inited is true, so it works here as a
        // plain read.
        if (inited.compareAndSet(true, true)) {
            return;
        }
        throw new RuntimeException(LightConstant.NOT_INIT_BEAN);
    }

    private void validIp(List<String> addresses, String ip) {
        for (String address : addresses) {
            if (address.startsWith(ip)) {
                return;
            }
        }
        if (addresses == null || addresses.size() == 0) {
            throw new RuntimeException(
                    "There is no address for service you want to invoke.Maybe you invoke too fast or this service is not exist");
        }
        throw new RuntimeException(LightConstant.INVALID_IP);

    }

    private Class initConsumerClass() {
        try {
            return Class.forName("com.taobao.hsf.app.api.util.HSFApiConsumerBean", false,
                    ServiceFactory.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(LightConstant.INIT_C_FAIL, e);
        }
    }

    /**
     * Invocation handler behind getMockService; it reads mockContext and consumer of the enclosing
     * ConsumerService on every call.
     */
    public class MockProxy implements InvocationHandler {

        private Object proxyInstance;
        private String proxyInterfaceName;
        private Method equalsMethod;
        private Method toStringMethod;
        private Method hashCodeMethod;

        public MockProxy(Class[] classes) {
            proxyInstance = Proxy
                    .newProxyInstance(MockProxy.class.getClassLoader(), classes, this);
            // Only the first interface names the proxy, and toString returns that name.
            proxyInterfaceName = classes[0].getName();
            // the generated proxy class keeps hashCode, equals and toString in fields m0, m1, m2
            try {
                Field hashCodeField = proxyInstance.getClass().getDeclaredField("m0");
                hashCodeField.setAccessible(true);
                hashCodeMethod = (Method)hashCodeField.get(proxyInstance);
                Field equalsField = proxyInstance.getClass().getDeclaredField("m1");
                equalsField.setAccessible(true);
                equalsMethod = (Method)equalsField.get(proxyInstance);
                Field toStringField = proxyInstance.getClass().getDeclaredField("m2");
                toStringField.setAccessible(true);
                toStringMethod = (Method)toStringField.get(proxyInstance);
            } catch (Exception e) {
                throw new RuntimeException(LightConstant.INIT_PROXY_FAIL, e);
            }
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Identity comparison works because a JDK proxy passes its cached Method objects, the
            // same ones read from those fields.
            if (method == toStringMethod) {
                return proxyInterfaceName;
            }
            if (method == equalsMethod) {
                // equals is identity equality on the proxy.
                return proxy == args[0];
            }
            if (method == hashCodeMethod) {
                return System.identityHashCode(proxy);
            }
            // Null values cannot be stored, so null here always means no mock for this method.
            Object returnValue = mockContext.get(method);
            if (returnValue != null) {
                return returnValue;
            }
            // Unmocked calls reach the real remote object; exceptions it throws come back wrapped
            // in InvocationTargetException from reflection.
            return method.invoke(consumer.getObject(), args);
        }

        public Object getProxyInstance() {
            return proxyInstance;
        }

    }

    /**
     * Returns null when the metadata has no interface name or no interface class.
     */
    public Class<?> getObjectType(HSFApiConsumerBean consumer)
    {
        ServiceMetadata metadata = consumer.getMetadata();
        if (metadata.getInterfaceName() == null) {
            return null;
        } else if (null == metadata.getIfClazz()) {
            return null;
        } else {
            return metadata.getIfClazz();
        }
    }

}
