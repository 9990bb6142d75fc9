/*
 * Builds a runnable Dubbo consumer test for a service interface picked in an editor. Construction
 * registers two project file templates: a Spring XML consumer config and a Java class with a main
 * method. generateTest fills them from the editor's values and writes consumer.xml, then the
 * class, into the fixed EdasConstants.DUBBO_TEST_HOME directory. Each write runs inside a write
 * action with formatting postponed, and the editor's command text is spliced into the generated
 * main body. generateCommandStr produces the shell line that compiles and runs that class against
 * the project's compiled classes. The templates must be registered, which the constructor does,
 * before the create methods look them up by name.
 */
package com.tordenix.intellij.runner.edas.serviceExam;

import com.tordenix.intellij.model.edas.EdasConstants;
import com.intellij.codeInsight.CodeInsightBundle;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateDescriptor;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.ide.fileTemplates.FileTemplateUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.ex.IdeDocumentHistory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiCodeBlock;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementFactory;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.impl.file.PsiDirectoryFactory;
import com.intellij.psi.impl.source.PostprocessReformattingAspect;
import com.intellij.util.IncorrectOperationException;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

public class DubboServiceGenerator implements ServiceGenerator {
    /**
     * Used for template lookup, PSI directory creation and dialogs inside the create methods;
     * generateTest's own project parameter drives the write actions, history and error dialogs.
     */
    private Project project;

    public DubboServiceGenerator(Project project) {
        this.project = project;

        //模板初始化
        addTemplate();
    }

    /**
     * Registers templates under the names "DubboXml" and "edasDubbo", which
     * createTestXmlsFromCodeTemplate and createTestClassFromCodeTemplate fetch back; each ${…}
     * placeholder is filled from the Properties those methods build.
     */
    private void addTemplate() {
        // dubbo xml test template for dubbo test
        FileTemplate xmlTemplate = FileTemplateManager.getInstance(project).addTemplate("DubboXml", "xml");
        // APPNAME, REGISTRY, SERVICENAME, INTERFACENAME, VERSION and GROUP are all set in
        // createTestXmlsFromCodeTemplate; SERVICENAME becomes the reference id the Java class
        // later looks up.
        xmlTemplate.setText("<beans xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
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
                "</beans>");
        xmlTemplate.setReformatCode(true);
        xmlTemplate.setLiveTemplateEnabled(true);

        // dubbo java file template for dubbo test
        FileTemplate ftMain = FileTemplateManager.getInstance(project).addTemplate("edasDubbo", "java");
        // The class loads "consumer.xml" from its classpath, the file createXml writes, and
        // fetches the bean whose id equals SERVICENAME, the same lowercased name used in the XML.
        ftMain.setText("import org.springframework.context.support.ClassPathXmlApplicationContext;\n" +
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
                "}");
        ftMain.setReformatCode(true);
        ftMain.setLiveTemplateEnabled(true);

    }

    /**
     * Runs two write actions in sequence: the XML result is discarded, so a failed XML still shows
     * an error but does not stop class generation. Returns the generated class element or null.
     */
    @Override
    public PsiElement generateTest(Project project, EdasServiceExamEditor editor) {
        PostprocessReformattingAspect.getInstance(project).postponeFormattingInside(
                () -> ApplicationManager.getApplication().runWriteAction(new Computable<PsiElement>() {
                    @Override
                    public PsiElement compute() {
                        try {
                            // Records the current caret place in the IDE's change history before
                            // the files are created.
                            IdeDocumentHistory.getInstance(project).includeCurrentPlaceAsChangePlace();
                            PsiElement psiElement = createXml(editor);
                            if (psiElement == null) {
                                // Failures are reported through invokeLater so the dialog opens
                                // after the write action ends.
                                showErrorLater(project, editor.getClassName());
                            }
                            return psiElement;
                        } catch (IncorrectOperationException e) {
                            showErrorLater(project, editor.getClassName());
                            return null;
                        }
                    }
                })
        );

        //class xml生成后生成class类
        return PostprocessReformattingAspect.getInstance(project).postponeFormattingInside(
                () -> ApplicationManager.getApplication().runWriteAction(new Computable<PsiElement>() {
                    @Override
                    public PsiElement compute() {
                        try {
                            IdeDocumentHistory.getInstance(project).includeCurrentPlaceAsChangePlace();
                            PsiElement targetClass = createClass(editor);
                            if (targetClass == null) {
                                showErrorLater(project, editor.getClassName());
                            }
                            return targetClass;
                        } catch (IncorrectOperationException e) {
                            showErrorLater(project, editor.getClassName());
                            return null;
                        }
                    }
                })
        );
    }

    @Override
    public String generateCommandStr(String path, EdasServiceExamEditor editor) {
        ArrayList<String> commands = new ArrayList<>();
        // For path "/work/app" on a Unix-like system this gives "/work/app/target/classes/",
        // appended last to both classpaths.
        String classPath = path + File.separator + "target" + File.separator + "classes" + File.separator;

        // Joined with spaces the result reads "javac -cp .:spring-context.jar:…:<classes> Foo.java
        // && java -cp .:simpleclient.jar:…:<classes> Foo". The jars are relative to the working
        // directory and separated with ':'.
        commands.add("javac -cp");
        commands.add(".:spring-context.jar:spring-beans.jar:spring-core.jar:" + classPath);
        commands.add(editor.getClassName() + ".java");
        commands.add("&&");
        commands.add("java -cp");
        commands.add(".:simpleclient.jar:nacos-common.jar:fastjson.jar:nacos-client.jar:commons-lang3.jar:slf4j-api.jar:netty-all.jar:nacos-api.jar:javassist.jar:spring-expression.jar:dubbo.jar:spring-jcl.jar:spring-context.jar:spring-beans.jar:spring-core.jar:" + classPath);
        commands.add(editor.getClassName());

        return String.join(" ", commands);
    }

    @Override
    public String generateDir(EdasServiceExamEditor editor) {
        // The same directory both create methods write into.
        return EdasConstants.DUBBO_TEST_HOME;
    }

    private PsiElement createClass(EdasServiceExamEditor editor) {
        // The editor's class name becomes the template name, the NAME placeholder and the base of
        // the ".java" file name.
        String className = editor.getClassName();
        final FileTemplateDescriptor fileTemplateDescriptor = new FileTemplateDescriptor(className);

        if (fileTemplateDescriptor != null) {
            PsiElement classFromTemplate = createTestClassFromCodeTemplate(editor, fileTemplateDescriptor);
            if (classFromTemplate != null) {
                return classFromTemplate;
            }
        }
        return null;
    }

    private PsiElement createTestClassFromCodeTemplate(EdasServiceExamEditor editor, FileTemplateDescriptor fileTemplateDescriptor) {
        String templateName = fileTemplateDescriptor.getFileName();

        final FileTemplate fileTemplate = FileTemplateManager.getInstance(project).getTemplate("edasDubbo");

        Properties defaultProperties = FileTemplateManager.getInstance(project).getDefaultProperties();
        // Wrapping the defaults means unset keys fall back to the project's default template
        // properties.
        Properties properties = new Properties(defaultProperties);

        properties.setProperty(FileTemplate.ATTRIBUTE_NAME, templateName);

        PsiClass targetClass = editor.getTargetClass();
        // With no valid target class, the service-related placeholders stay unset.
        if (targetClass != null && targetClass.isValid()) {
            properties.setProperty(FileTemplate.ATTRIBUTE_CLASS_NAME, targetClass.getQualifiedName());
            properties.setProperty("SERVICECLASS", targetClass.getName());
            // Lowercases the whole simple name, e.g. "OrderService" gives "orderservice", matching
            // the id written into consumer.xml.
            properties.setProperty("SERVICENAME", targetClass.getName().toLowerCase());
            properties.setProperty("INTERFACENAME", targetClass.getQualifiedName());
        }

        try {
            String tmpDirPath = EdasConstants.DUBBO_TEST_HOME;

            File tmpDir = new File(tmpDirPath);

            // A directory that cannot be created only triggers a warning dialog; execution
            // continues and any later failure is caught below.
            if (!tmpDir.exists() && !tmpDir.mkdirs()) {
                Messages.showMessageDialog(project, "创建临时目录失败", "Warnning Dialog", null);
            }

            // Deletes a previous run's file so the template can create a file with the same name.
            File testFile = new File(tmpDirPath + File.separator + templateName + ".java");
            if (testFile != null && testFile.exists()) {
                testFile.delete();
            }

            // Repeats a synchronous, non-recursive refresh until the virtual file system no longer
            // lists the deleted file.
            VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(tmpDir);
            while (file.findChild(templateName + ".java") != null) {
                file.refresh(false, false);
            }

            // createFromTemplate needs a PSI directory, so the virtual directory is wrapped.
            PsiDirectory directory = PsiDirectoryFactory.getInstance(project).createDirectory(file);

            PsiElement psiElement = FileTemplateUtil.createFromTemplate(fileTemplate, templateName, properties, directory);

            //编辑代码
            if (psiElement instanceof PsiClass) {
                // Takes the first "main" declared in the class itself, ignoring inherited methods;
                // the template declares exactly one.
                PsiMethod psiMethod = ((PsiClass) psiElement).findMethodsByName("main", false)[0];
                PsiCodeBlock block = psiMethod.getBody();
                // Cuts the body before its last '}' and appends the markers and command. For
                // command "svc.call();" the body ends "System.out.println(\"start
                // call\");\nsvc.call();System.out.println(\"end call\");\n}".
                String msg = block.getText().substring(0, block.getText().lastIndexOf('}'))
                        + "\n" + "System.out.println(\"start call\");" + "\n"
                        + editor.getCommand() + "System.out.println(\"end call\");" + "\n"
                        + "}" + "\n";
                PsiElementFactory psiFactory = JavaPsiFacade.getInstance(project).getElementFactory();
                // The rebuilt text is parsed as a code block and replaces the original body in the
                // new file.
                PsiCodeBlock comment = psiFactory.createCodeBlockFromText(msg, null);
                block.replace(comment);
            }
            return psiElement;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Shows the IDE's standard "cannot create class" error for the given name once the event queue
     * is free.
     */
    private static void showErrorLater(final Project project, final String targetClassName) {
        ApplicationManager.getApplication().invokeLater(() ->
                Messages.showErrorDialog(project, CodeInsightBundle.message("intention.error.cannot.create.class.message", targetClassName),
                        CodeInsightBundle.message("intention.error.cannot.create.class.title")));
    }

    private PsiElement createXml(EdasServiceExamEditor editor) {
        final FileTemplateDescriptor fileTemplateDescriptor = new FileTemplateDescriptor("consumer");
        if (fileTemplateDescriptor != null) {
            PsiElement classFromTemplate = createTestXmlsFromCodeTemplate(editor);
            if (classFromTemplate != null) {
                return classFromTemplate;
            }
        }
        return null;
    }

    /**
     * Follows the same delete, refresh and create steps as the class path, but for consumer.xml.
     */
    private PsiElement createTestXmlsFromCodeTemplate(EdasServiceExamEditor editor) {
        final FileTemplate fileTemplate = FileTemplateManager.getInstance(project).getTemplate("DubboXml");

        Properties defaultProperties = FileTemplateManager.getInstance(project).getDefaultProperties();
        Properties properties = new Properties(defaultProperties);

        PsiClass targetClass = editor.getTargetClass();
        if (targetClass != null && targetClass.isValid()) {
            properties.setProperty("SERVICENAME", targetClass.getName().toLowerCase());
            properties.setProperty("INTERFACENAME", targetClass.getQualifiedName());
            properties.setProperty("VERSION", editor.getVersion());
            properties.setProperty("GROUP", editor.getGroup());
            // A timestamp such as "1700000000000" gives each run its own application name.
            properties.setProperty("APPNAME", Long.toString(System.currentTimeMillis()));
            properties.setProperty("REGISTRY", editor.getRegistry());
        }

        try {
            String tmpDirPath = EdasConstants.DUBBO_TEST_HOME;

            File tmpDir = new File(tmpDirPath);
            if (!tmpDir.exists() && !tmpDir.mkdirs()) {
                Messages.showMessageDialog(project, "创建临时目录失败", "Warnning Dialog", null);
            }

            File testFile = new File(tmpDirPath + File.separator + "consumer.xml");
            if (testFile != null && testFile.exists()) {
                testFile.delete();
            }

            VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(tmpDir);
            while (file.findChild("consumer.xml") != null) {
                file.refresh(false, false);
            }

            PsiDirectory directory = PsiDirectoryFactory.getInstance(project).createDirectory(file);

            // The name "consumer" plus the template's xml extension yields consumer.xml, the file
            // the generated class loads.
            PsiElement psiElement = FileTemplateUtil.createFromTemplate(fileTemplate, "consumer", properties, directory);

            return psiElement;
        } catch (Exception e) {
            return null;
        }
    }
}
