/*
 * Generates an HSF consumer test class from a project file template and builds the shell command
 * that compiles and runs it. The constructor registers the "edasHsf" template, and
 * createTestClassFromCodeTemplate later fetches it by that name, so a generator must exist before
 * generateTest is called. generateTest wraps class creation in a write action. Creation fills
 * template properties from the editor's target class, copies the client jars into the fixed test
 * directory, writes the class there and appends the editor's command to its main method.
 * generateCommandStr and generateDir both point at that same directory, where the jars and the
 * generated source sit side by side.
 */
package com.tordenix.intellij.runner.edas.serviceExam;

import com.tordenix.intellij.model.edas.EdasConstants;
import com.tordenix.intellij.service.edas.registry.cloud.SocksPandoraManager;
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
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class HsfServiceGenerator implements ServiceGenerator {
    /**
     * Template registration and lookup use the project captured here, while generateTest does its
     * PSI work with the project passed to that call.
     */
    private Project project;

    /**
     * Each instance adds the template again, so every generator the factory builds registers it
     * before use.
     */
    public HsfServiceGenerator(Project project) {
        this.project = project;
        addTemplate();
    }

    /**
     * Registers a Java template whose ${...} placeholders are filled from the properties built in
     * createTestClassFromCodeTemplate; NAME comes from FileTemplate.ATTRIBUTE_NAME and becomes the
     * class name. Reformatting is on so the single-string text is laid out when the file is
     * created.
     */
    private void addTemplate() {
        FileTemplate ftMain = FileTemplateManager.getInstance(project).addTemplate(
            "edasHsf", "java");
        ftMain.setText(
            "import com.taobao.hsf.lightapi.ServiceFactory;\n"
                + "import com.taobao.pandora.boot.PandoraBootstrap;\n"
                + "import ${INTERFACENAME};\n"
                + "\n"
                + "public class ${NAME} {\n"
                + "    public static void main(String[] args){\n"
                + "        PandoraBootstrap.run(args);\n"
                + "        ServiceFactory factory = ServiceFactory.getInstance();\n"
                + "        factory .consumer(\"${SERVICENAME}\")//参数是一个标识，初始化后，下次只需调用consumer(\"helloConsumer\")即可直接拿出对应服务\n"
                + "                .service(\"${INTERFACENAME}\")//服务名 &　接口全类名\n"
                + "                .version(\"${VERSION}\")//版本号，开始后自动替换\n"
                + "                .group(\"${GROUP}\")//组别，开始后自动替换\n"
                + "                .subscribe();//消费服务并获得服务的接口，至少要调用service()和version()才可以消费服务\n"
                + "        ${SERVICECLASS} ${SERVICENAME} = (${SERVICECLASS})factory.consumer(\"${SERVICENAME}\")\n"
                + "                .maxWaitTimeForCsAddress(5000)//不配置默认等待地址推送3s\n"
                + "                .subscribe();//用ID取出对应服务，subscribe()方法返回对应的接口\n"
                + "\n"
                + "        //------上述为测试代码的部分示意代码片段，请在下面填写自定义部分----\n"
                + "\n"
                + "    }\n"
                + "}");
        ftMain.setReformatCode(true);
        ftMain.setLiveTemplateEnabled(true);
    }


    /**
     * Runs createClass inside a write action, since creating the file and replacing the main body
     * change PSI, and postpones reformatting until the whole computation ends. A null result or an
     * IncorrectOperationException both show an error dialog and return null.
     */
    @Override
    public PsiElement generateTest(Project project, EdasServiceExamEditor editor) {
        return (PsiElement)PostprocessReformattingAspect.getInstance(project).postponeFormattingInside(new Computable<Object>() {
            @Override
            public Object compute() {
                return ApplicationManager.getApplication().runWriteAction(new Computable<PsiElement>() {
                    @Override
                    public PsiElement compute() {
                        try {
                            // Records the current editor location in navigation history before the
                            // new file is created.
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
                });
            }
        });
    }

    /**
     * Joins the parts with single spaces into one javac-then-java line. For example, path "/p" and
     * class name "Test" give "javac -cp
     * .:LightApi.jar:pandora-boot-bootstrap.jar:/p/target/classes/ Test.java && java -cp ...
     * -Dpandora.location=... -Djmenv.tbsite.net=<registry ip> Test". The jar names are relative
     * and joined with ':', so the command depends on running in the directory from generateDir.
     */
    @Override
    public String generateCommandStr(String path, EdasServiceExamEditor editor) {
        ArrayList<String> commands = new ArrayList<>();
        // The project's compiled classes go on both classpaths so the generated class can resolve
        // the service interface.
        String classPath = path + File.separator + "target" + File.separator + "classes" + File.separator;
        commands.add("javac -cp");
        commands.add(".:LightApi.jar:pandora-boot-bootstrap.jar:" + classPath);
        commands.add(editor.getClassName() + ".java");
        commands.add("&&");
        commands.add("java -cp");
        commands.add(".:LightApi.jar:pandora-boot-bootstrap.jar:pandora-boot-loader.jar:pandora.archive.jar:pandora-boot-autoconf.jar:pandora-boot-common.jar:" + classPath);
        commands.add("-Dpandora.location=" + SocksPandoraManager.EDAS_SOCKS_PANDORA_SAR);
        // The registry address entered in the editor reaches the launched program as a system
        // property.
        commands.add("-Djmenv.tbsite.net=" + editor.getRegistryIp());
        commands.add(editor.getClassName());
        return String.join(" ", commands);
    }

    /**
     * Ignores the editor and always returns the directory where the class and jars are written.
     */
    @Override
    public String generateDir(EdasServiceExamEditor editor) {
        return EdasConstants.HSF_TEST_HOME;
    }

    /**
     * Uses the editor's class name as the template file name; any failure further down comes back
     * as null.
     */
    private PsiElement createClass(EdasServiceExamEditor editor) {
        String className = editor.getClassName();
        FileTemplateDescriptor fileTemplateDescriptor = new FileTemplateDescriptor(className);
        if (fileTemplateDescriptor != null) {
            PsiElement classFromTemplate =
                createTestClassFromCodeTemplate(editor, fileTemplateDescriptor);
            if (classFromTemplate != null) {
                return classFromTemplate;
            }
        }
        return null;
    }

    /**
     * Returns the created element, or null if any exception is thrown while preparing the
     * directory or creating the class.
     */
    private PsiElement createTestClassFromCodeTemplate(
        EdasServiceExamEditor editor,
        FileTemplateDescriptor fileTemplateDescriptor) {
        String templateName = fileTemplateDescriptor.getFileName();
        FileTemplate fileTemplate = FileTemplateManager.getInstance(project).getTemplate("edasHsf");

        Properties defaultProperties =
            FileTemplateManager.getInstance(project).getDefaultProperties();
        // Project defaults stay reachable as fallbacks through the Properties default chain
        // instead of being copied.
        Properties properties = new Properties(defaultProperties);
        properties.setProperty(FileTemplate.ATTRIBUTE_NAME, templateName);

        PsiClass targetClass = editor.getTargetClass();
        // Placeholders are set only for a valid target class. For example, interface
        // com.x.HelloService gives SERVICECLASS "HelloService", SERVICENAME "helloservice" and
        // INTERFACENAME "com.x.HelloService". The lower-cased name serves both as the consumer id
        // and as the local variable in the template.
        if (targetClass != null && targetClass.isValid()) {
            properties.setProperty("CLASS_NAME", targetClass.getQualifiedName());
            properties.setProperty("SERVICECLASS", targetClass.getName());
            properties.setProperty("SERVICENAME", targetClass.getName().toLowerCase());
            properties.setProperty("INTERFACENAME", targetClass.getQualifiedName());
            properties.setProperty("VERSION", editor.getVersion());
            properties.setProperty("GROUP", editor.getGroup());
        }

        try {
            String tmpDirPath = EdasConstants.HSF_TEST_HOME;
            File tmpDir = new File(tmpDirPath);
            // If mkdirs fails, a warning dialog is shown and execution continues; any later
            // exception makes the method return null.
            if (!tmpDir.exists()) {
                if(!tmpDir.mkdirs()) {
                    Messages.showMessageDialog(project,"创建临时目录失败","Warnning Dialog",null);
                }
            }

            // Each name maps to /exec/<name>.jar in the plugin resources and matches a jar on the
            // classpaths in generateCommandStr.
            List<String> libs = Arrays.asList("LightApi", "pandora.archive", "pandora-boot-autoconf",
                    "pandora-boot-bootstrap", "pandora-boot-loader", "pandora-boot-common");
            for (String lib : libs) {
                copyFile(lib, tmpDirPath);
            }
            // Removes a source file left by an earlier run so the template can create a file with
            // the same name.
            File testFile = new File(tmpDirPath + File.separator + templateName + ".java");
            if (testFile != null && testFile.exists()) {
                testFile.delete();
            }
            // The delete went through java.io, so the virtual file system is refreshed
            // synchronously and non-recursively, again and again while it still lists the old
            // file.
            VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(tmpDir);
            while (file.findChild(templateName + ".java") != null) {
                file.refresh(false, false);
            }
            PsiDirectory directory = PsiDirectoryFactory.getInstance(project).createDirectory(file);

            PsiElement psiElement = FileTemplateUtil.createFromTemplate(fileTemplate, templateName, properties, directory);
            // Rebuilds the main body as text. Everything before its last '}' is kept, then start
            // and end markers wrap the editor's command, followed by System.exit(0) and a new
            // closing brace. The command is inserted verbatim, so it has to be valid Java
            // statements. Taking index 0 relies on the template defining main.
            if (psiElement instanceof PsiClass) {
                PsiMethod psiMethod = ((PsiClass)psiElement).findMethodsByName("main", false)[0];
                PsiCodeBlock block = psiMethod.getBody();
                String msg = block.getText().substring(0, block.getText().lastIndexOf('}')) + "\n"
                    + "System.out.println(\"start call\");\n"
                    + editor.getCommand()
                    + "System.out.println(\"end call\");\n"
                    + "System.exit(0);\n"
                    + "}\n";
                PsiElementFactory psiFactory = JavaPsiFacade.getInstance(project).getElementFactory();
                PsiCodeBlock comment = psiFactory.createCodeBlockFromText(msg, null);
                block.replace(comment);
            }
            return psiElement;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Defers the dialog to the event dispatch thread with invokeLater, so it is not shown from
     * inside the write action.
     */
    private static void showErrorLater(final Project project, final String targetClassName) {
        ApplicationManager.getApplication().invokeLater(() ->
        {
            Messages.showErrorDialog(
                    project,
                    CodeInsightBundle.message(
                            "intention.error.cannot.create.class.message",
                            targetClassName),
                    CodeInsightBundle.message("intention.error.cannot.create.class.title"));
        });
    }

    /**
     * Copies a bundled jar into dir at most once; an existing file is left as it is, and an
     * IOException is printed rather than thrown.
     */
    private void copyFile(String fileName, String dir) {
        InputStream inputStream = HsfServiceGenerator.class.getResourceAsStream("/exec/" + fileName + ".jar");
        try {
            File file = new File(dir + File.separator + fileName + ".jar");
            if(file.exists()){
                return;
            }
            Files.copy(inputStream, Paths.get(file.toURI()), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
