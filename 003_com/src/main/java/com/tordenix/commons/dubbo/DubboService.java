/*
 * generateDubboProject derives a Java package from the group and artifact ids, creates the source
 * and resource folders, and writes each file with write. The build file comes from pom or gradle,
 * and both use dep or plain coordinates together with javaVersion. The XML or annotation choice is
 * made once, and every generated file that depends on it reads that flag. registryAddress gives
 * the one registry URL written to application.properties.
 */
package com.tordenix.commons.dubbo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Generates a Dubbo provider project: the build file (Maven or Gradle, joined to the parent when
 * there is one), a service interface with its implementation, the application class and the
 * registry configuration (Spring annotations, or an XML file).
 */
public class DubboService {
    /**
     * Versions written into the generated build files.
     */
    private static final String DUBBO_VERSION = "2.7.23";
    private static final String SPRING_BOOT_VERSION = "2.7.18";

    public void generateDubboProject(DubboWizardModel model) throws IOException {
        Path root = Paths.get(model.getRootPath());
        // Characters other than letters, digits and dots are dropped, then the result is
        // lowercased: "com.example" and "dubbo-demo" give "com.example.dubbodemo".
        String pkg = (model.getGroupId() + "." + model.getArtifactId()).replaceAll("[^A-Za-z0-9.]", "").toLowerCase();
        Path java = root.resolve("src/main/java").resolve(pkg.replace('.', '/'));
        Path resources = root.resolve("src/main/resources");
        // createDirectories also creates missing parents and does not fail when the folders exist.
        Files.createDirectories(java);
        Files.createDirectories(resources);
        // Any project type other than GRADLE, null included, gets a pom.xml.
        if (model.getProjectType() == ProjectType.GRADLE) {
            write(root.resolve("build.gradle"), gradle(model));
        } else {
            write(root.resolve("pom.xml"), pom(model));
        }
        write(java.resolve("DemoService.java"), "package " + pkg + ";\n\npublic interface DemoService {\n"
                + "    String sayHello(String name);\n}\n");
        // This flag picks the impl annotation, the Application imports, the scan property and
        // whether dubbo-provider.xml is written.
        boolean xml = model.getConfigurationType() == DubboWizardModel.CONFIGURATION_TYPE.XML;
        // In annotation mode the implementation carries @DubboService with version 1.0.0; in XML
        // mode it is a plain class that the XML file declares.
        write(java.resolve("DemoServiceImpl.java"), "package " + pkg + ";\n\n"
                + (xml ? "" : "import org.apache.dubbo.config.annotation.DubboService;\n\n@DubboService(version = \"1.0.0\")\n")
                + "public class DemoServiceImpl implements DemoService {\n    @Override\n"
                + "    public String sayHello(String name) {\n        return \"Hello, \" + name;\n    }\n}\n");
        write(java.resolve("Application.java"), "package " + pkg + ";\n\n"
                + (xml ? "import org.springframework.context.annotation.ImportResource;\n" : "import org.apache.dubbo.config.spring.context.annotation.EnableDubbo;\n")
                + "import org.springframework.boot.SpringApplication;\n"
                + "import org.springframework.boot.autoconfigure.SpringBootApplication;\n\n@SpringBootApplication\n"
                + (xml ? "@ImportResource(\"classpath:dubbo-provider.xml\")\n" : "@EnableDubbo\n")
                + "public class Application {\n    public static void main(String[] args) {\n"
                + "        SpringApplication.run(Application.class, args);\n    }\n}\n");
        String address = registryAddress(model);
        // Port -1 lets Dubbo choose a free port. The base-packages scan is written only in
        // annotation mode, where the service is found by its annotation.
        write(resources.resolve("application.properties"), "spring.application.name=" + model.getArtifactId() + "\n"
                + "dubbo.application.name=" + model.getArtifactId() + "\n" + "dubbo.protocol.name=dubbo\n"
                + "dubbo.protocol.port=-1\n" + "dubbo.registry.address=" + address + "\n"
                + (xml ? "" : "dubbo.scan.base-packages=" + pkg + "\n"));
        if (xml) {
            // The bean class and interface use the same derived package as the sources, and the
            // service version 1.0.0 matches the one the annotation mode uses.
            write(resources.resolve("dubbo-provider.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<beans xmlns=\"http://www.springframework.org/schema/beans\"\n"
                    + "       xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
                    + "       xmlns:dubbo=\"http://dubbo.apache.org/schema/dubbo\"\n"
                    + "       xsi:schemaLocation=\"http://www.springframework.org/schema/beans "
                    + "http://www.springframework.org/schema/beans/spring-beans.xsd "
                    + "http://dubbo.apache.org/schema/dubbo http://dubbo.apache.org/schema/dubbo/dubbo.xsd\">\n"
                    + "    <bean id=\"demoService\" class=\"" + pkg + ".DemoServiceImpl\"/>\n"
                    + "    <dubbo:service interface=\"" + pkg + ".DemoService\" ref=\"demoService\" version=\"1.0.0\"/>\n"
                    + "</beans>\n");
        }
    }

    /**
     * Any registry other than ZOOKEEPER, null included, gets the Nacos address; both point at the
     * default port on the local host.
     */
    private static String registryAddress(DubboWizardModel model) {
        return model.getRegistry() == DubboWizardModel.REGISTRY.ZOOKEEPER ? "zookeeper://127.0.0.1:2181"
                : "nacos://127.0.0.1:8848";
    }

    private static String javaVersion(DubboWizardModel model) {
        int v = model.getJavaVersion();
        // 8 or lower is written as "1.8", the form older compilers expect; 17 is written as "17".
        return v <= 8 ? "1.8" : String.valueOf(v);
    }

    private static String pom(DubboWizardModel model) {
        // A parent block is written only when parentArtifactId is set; the parent group and
        // version are then written as they are.
        boolean parent = model.getParentArtifactId() != null;
        // The ZooKeeper entry is an aggregate of type pom, while Nacos is a plain jar dependency.
        String registry = model.getRegistry() == DubboWizardModel.REGISTRY.ZOOKEEPER
                ? dep("org.apache.dubbo", "dubbo-dependencies-zookeeper", DUBBO_VERSION, "pom")
                : dep("org.apache.dubbo", "dubbo-registry-nacos", DUBBO_VERSION, null);
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<project xmlns=\"http://maven.apache.org/POM/4.0.0\" "
                + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://maven.apache.org/POM/4.0.0 "
                + "http://maven.apache.org/xsd/maven-4.0.0.xsd\">\n    <modelVersion>4.0.0</modelVersion>\n"
                + (parent ? "    <parent>\n        <groupId>" + model.getParentGroupId() + "</groupId>\n        <artifactId>"
                + model.getParentArtifactId() + "</artifactId>\n        <version>" + model.getParentVersion()
                + "</version>\n    </parent>\n" : "")
                + "    <groupId>" + model.getGroupId() + "</groupId>\n    <artifactId>" + model.getArtifactId()
                + "</artifactId>\n    <version>" + model.getVersion() + "</version>\n    <properties>\n"
                + "        <java.version>" + javaVersion(model) + "</java.version>\n"
                + "        <maven.compiler.source>" + javaVersion(model) + "</maven.compiler.source>\n"
                + "        <maven.compiler.target>" + javaVersion(model) + "</maven.compiler.target>\n    </properties>\n"
                + "    <dependencies>\n"
                + dep("org.springframework.boot", "spring-boot-starter", SPRING_BOOT_VERSION, null)
                + dep("org.apache.dubbo", "dubbo-spring-boot-starter", DUBBO_VERSION, null) + registry
                + "    </dependencies>\n</project>\n";
    }

    private static String dep(String group, String artifact, String version, String type) {
        return "        <dependency>\n            <groupId>" + group + "</groupId>\n            <artifactId>" + artifact
                + "</artifactId>\n            <version>" + version + "</version>\n"
                + (type == null ? "" : "            <type>" + type + "</type>\n") + "        </dependency>\n";
    }

    private static String gradle(DubboWizardModel model) {
        String registry = model.getRegistry() == DubboWizardModel.REGISTRY.ZOOKEEPER
                ? "org.apache.dubbo:dubbo-dependencies-zookeeper:" + DUBBO_VERSION
                : "org.apache.dubbo:dubbo-registry-nacos:" + DUBBO_VERSION;
        // The Gradle file reads no parent fields and pulls its dependencies from Maven Central.
        return "plugins {\n    id 'java'\n}\n\ngroup = '" + model.getGroupId() + "'\nversion = '" + model.getVersion()
                + "'\nsourceCompatibility = '" + javaVersion(model) + "'\n\nrepositories {\n    mavenCentral()\n}\n\n"
                + "dependencies {\n    implementation 'org.springframework.boot:spring-boot-starter:" + SPRING_BOOT_VERSION
                + "'\n    implementation 'org.apache.dubbo:dubbo-spring-boot-starter:" + DUBBO_VERSION + "'\n"
                + "    implementation '" + registry + "'\n}\n";
    }

    private static void write(Path file, String content) throws IOException {
        // Files.write creates the file or truncates an existing one, so a second run overwrites
        // the generated files.
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    }
}
