/*
 * Holds source-code templates with ${...} placeholders. The editor shows EDAS_DUBBO and EDAS_HSF
 * to the user after replacing ${INTERFACENAME}, ${NAME}, ${SERVICECLASS} and ${SERVICENAME}.
 * Neither template has its ${VERSION} or ${GROUP} replaced in the shown code, and neither do any
 * of DUBBO_XML's placeholders. Both Java templates must keep their final eight characters
 * (newline, four spaces, "}", newline, "}"). The editor locks everything before that tail and cuts
 * the user's code out of the text by that offset and the last three characters. Changing how a
 * template ends would shift both.
 */
package com.tordenix.intellij.runner.edas.serviceExam;

/**
 *
 * EdasTemplate -- EDAS模板总体管理
 */
public class EdasTemplate {

    /**
     * Dubbo模板
     */
    public static final String EDAS_DUBBO =
            "import org.springframework.context.support.ClassPathXmlApplicationContext;\n" +
            "import ${INTERFACENAME};\n" +
            "\n" +
            "public class ${NAME} {\n" +
            "    public static void main(String[] args){\n" +
            "        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(\"consumer.xml\");\n" +
            "        context.start();\n" +
            "        ${SERVICECLASS} ${SERVICENAME} = context.getBean(\"${SERVICENAME}\", ${SERVICECLASS}.class);\n" +
            "\n" +
            "        //------上述为测试代码的部分示意代码片段，请在下面填写自定义部分----\n" +
            "\n" +
            "    }\n" +
            "}";

    /**
     * Spring XML for a Dubbo consumer. Its reference id is ${SERVICENAME}, the same bean name the
     * Dubbo template passes to getBean after loading "consumer.xml". The two placeholders must get
     * the same value, or the lookup fails.
     */
    public static final String DUBBO_XML =
            "<beans xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
            "       xmlns:dubbo=\"http://dubbo.apache.org/schema/dubbo\"\n" +
            "       xmlns=\"http://www.springframework.org/schema/beans\"\n" +
            "       xsi:schemaLocation=\"http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans-4.3.xsd\n" +
            "       http://dubbo.apache.org/schema/dubbo http://dubbo.apache.org/schema/dubbo/dubbo.xsd\">\n" +
            "\n" +
            "    <dubbo:application name=\"${APPNAME}\"/>\n" +
            "\n" +
            "    <dubbo:registry address=\"${REGISTRY}\"/>\n" +
            "\n" +
            "    <dubbo:reference id=\"${SERVICENAME}\" check=\"false\" interface=\"${INTERFACENAME}\" version=\"${VERSION}\" group=\"${GROUP}\"/>\n" +
            "\n" +
            "</beans>";

    /**
     * HSF模板
     */
    public static final String EDAS_HSF =
            "import com.taobao.hsf.lightapi.ServiceFactory;\n" +
            "import com.taobao.pandora.boot.PandoraBootstrap;\n" +
            "import ${INTERFACENAME};\n" +
            "\n" +
            "public class ${NAME} {\n" +
            "    public static void main(String[] args){\n" +
            "        PandoraBootstrap.run(args);\n" +
            "        ServiceFactory factory = ServiceFactory.getInstance();\n" +
            "        factory .consumer(\"${SERVICENAME}\")//参数是一个标识，初始化后，下次只需调用consumer(\"helloConsumer\")即可直接拿出对应服务\n" +
            "                .service(\"${INTERFACENAME}\")//服务名 &　接口全类名\n" +
            "                .version(\"${VERSION}\")//版本号，开始后自动替换\n" +
            "                .group(\"${GROUP}\")//组别，开始后自动替换\n" +
            "                .subscribe();//消费服务并获得服务的接口，至少要调用service()和version()才可以消费服务\n" +
            "        ${SERVICECLASS} ${SERVICENAME} = (${SERVICECLASS})factory.consumer(\"${SERVICENAME}\")\n" +
            "                .maxWaitTimeForCsAddress(5000)//不配置默认等待地址推送3s\n" +
            "                .subscribe();//用ID取出对应服务，subscribe()方法返回对应的接口\n" +
            "\n" +
            "        //------上述为测试代码的部分示意代码片段，请在下面填写自定义部分----\n" +
            "\n" +
            "    }\n" +
            "}";

}
