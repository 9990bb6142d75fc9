/*
 * Generates a Dubbo service test for a service interface and checks the files and the command
 * produced. user.home is moved to a temp folder first, since the Dubbo test home lies under it.
 * The service is a PsiClass proxy that answers only a few methods, and the editor is made without
 * running its constructor, so it only supplies the answers from its overridden getters. The
 * factory has no generator for SPRING_CLOUD but gives one for DUBBO. Generating overwrites an
 * existing test file in DUBBO_TEST_HOME, writes consumer.xml beside it and yields the
 * javac-then-java command for a module path.
 */
package com.tordenix.intellij.runner.edas.serviceExam;

import com.tordenix.commons.edas.diagnosis.ServiceType;
import com.tordenix.intellij.model.edas.EdasConstants;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.standin.ProjectManagerImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A Dubbo service test generated for a service interface: the consumer config and the test class written to the
 * Dubbo test folder from their templates, and the command that compiles and runs the class against the module.
 */
class ServiceGeneratorTest {
    @BeforeAll
    static void headless() throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("idea.config.path", Files.createTempDirectory("host-config").toString());
        // the service tests are written under the user's home folder
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
    }

    @Test
    void dubboTestIsGeneratedForTheService() throws Exception {
        // The project has to be open before psiClass runs, because the proxy's getProject answer
        // is the first open project.
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("demo"));
        PsiClass service = psiClass("com.demo.DemoService", "DemoService");
        // the editor is a dialog, which a headless test can't build: one is made without its constructor, answering
        // what the user would have entered for the service
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        DemoEditor editor = (DemoEditor) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, DemoEditor.class);
        // Set directly because no constructor ran to set it.
        editor.service = service;
        // SPRING_CLOUD has no generator, so the factory gives null.
        assertNull(ServiceGeneratorFactory.getGenerator(ServiceType.SPRING_CLOUD, project));
        ServiceGenerator generator = ServiceGeneratorFactory.getGenerator(ServiceType.DUBBO, project);
        Path dir = Path.of(EdasConstants.DUBBO_TEST_HOME);
        Files.createDirectories(dir);
        // A stale file with the same name as the generated class, to show that generation replaces
        // it.
        Files.writeString(dir.resolve("DemoServiceTest.java"), "old");

        generator.generateTest(project, editor);

        String consumer = Files.readString(dir.resolve("consumer.xml"), StandardCharsets.UTF_8);
        // The registry address comes from getRegistry unchanged.
        assertTrue(consumer.contains("<dubbo:registry address=\"nacos://127.0.0.1:8848\"/>"), consumer);
        // The bean id is the service's simple name in lower case, so "DemoService" becomes
        // "demoservice"; version and group come from the editor.
        assertTrue(consumer.contains("<dubbo:reference id=\"demoservice\" check=\"false\" interface=\"com.demo.DemoService\" "
                + "version=\"1.0.0\" group=\"demo\"/>"), consumer);
        String test = Files.readString(dir.resolve("DemoServiceTest.java"), StandardCharsets.UTF_8);
        // The class's own imports come first, followed by one blank line and then the class named
        // by getClassName.
        assertTrue(test.startsWith("import org.springframework.context.support.ClassPathXmlApplicationContext;\n"
                + "import com.demo.DemoService;\n\npublic class DemoServiceTest {"), test);
        // The bean is fetched by the same lower-case id and cast to the service's type.
        assertTrue(test.contains("DemoService demoservice = context.getBean(\"demoservice\", DemoService.class);"), test);

        // The folder the command runs in is the Dubbo test home itself.
        assertEquals(EdasConstants.DUBBO_TEST_HOME, generator.generateDir(editor));
        // The module path gets "/target/classes/" appended, so "/work/app" becomes
        // "/work/app/target/classes/"; javac needs only the Spring jars, while java adds the
        // Nacos, Dubbo and support jars in front.
        assertEquals("javac -cp .:spring-context.jar:spring-beans.jar:spring-core.jar:/work/app/target/classes/ DemoServiceTest.java"
                + " && java -cp .:simpleclient.jar:nacos-common.jar:fastjson.jar:nacos-client.jar:commons-lang3.jar:slf4j-api.jar"
                + ":netty-all.jar:nacos-api.jar:javassist.jar:spring-expression.jar:dubbo.jar:spring-jcl.jar:spring-context.jar"
                + ":spring-beans.jar:spring-core.jar:/work/app/target/classes/ DemoServiceTest",
                generator.generateCommandStr("/work/app", editor));
    }

    /**
     * Only its getters matter; the test makes it by allocateInstance, so this constructor is never
     * run here.
     */
    static class DemoEditor extends EdasServiceExamEditor {
        PsiClass service;

        DemoEditor() {
            super(null, "", null);
        }

        @Override
        public String getClassName() {
            return "DemoServiceTest";
        }

        @Override
        public PsiClass getTargetClass() {
            return service;
        }

        @Override
        public String getVersion() {
            return "1.0.0";
        }

        @Override
        public String getGroup() {
            return "demo";
        }

        @Override
        public String getRegistry() {
            return "nacos://127.0.0.1:8848";
        }
    }

    /** A class of the project's code as its PSI gives it: a name and a qualified name. */
    private static PsiClass psiClass(String qualifiedName, String name) {
        // The fixed answers: a name, a qualified name, validity, and the first open project as the
        // class's project.
        Map<String, Object> answers = Map.of("getQualifiedName", qualifiedName, "getName", name, "isValid", true, "getProject",
                ProjectManagerImpl.getInstanceImpl().getOpenProjects()[0]);
        // Methods named in the map get their answer, default methods run their own body, hashCode
        // and equals go by identity, and every other method returns null.
        InvocationHandler handler = (proxy, method, args) -> answers.containsKey(method.getName()) ? answers.get(method.getName())
                : method.isDefault() ? InvocationHandler.invokeDefault(proxy, method, args)
                : method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                : method.getName().equals("equals") ? proxy == args[0] : null;
        // A dynamic proxy that implements only PsiClass, with the handler above answering every
        // call.
        return (PsiClass) Proxy.newProxyInstance(PsiClass.class.getClassLoader(), new Class<?>[]{PsiClass.class}, handler);
    }
}
