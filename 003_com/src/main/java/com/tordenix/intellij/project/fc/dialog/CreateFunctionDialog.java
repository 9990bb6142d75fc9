/*
 * Collects a service name, function name, runtime and handler, checks them, and on OK rewrites the
 * project's template.yml with the new function added under its service. The service combo is
 * filled from the services of the functions the template already declares, and it is editable so a
 * new service can be typed; a service passed to the constructor is fixed. doValidate rejects blank
 * fields and a service/function pair the template already has. doOKAction then loads the YAML,
 * fills in any missing top-level keys and the service entry, adds the function, creates its code
 * folder beside the template, writes the file back in block style and refreshes the IDE's view of
 * it.
 */
package com.tordenix.intellij.project.fc.dialog;

import com.tordenix.commons.fc.Runtime;
import com.tordenix.commons.function.FunctionInfo;
import com.tordenix.commons.function.TemplateService;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.vfs.LocalFileSystem;

import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Declares a new function in the project's template.yml, in a service of the template or a new one,
 * with its code folder SERVICE/FUNCTION (as an imported function has).
 */
public class CreateFunctionDialog extends DialogWrapper {
    private static final Logger logger = LogManager.getLogger(CreateFunctionDialog.class);

    private final TemplateService templateService;
    private final JComboBox<String> serviceComboBox = new JComboBox<>();
    private final JTextField functionTextField = new JTextField();
    /**
     * Only runtimes with a non-null value are offered, because doOKAction writes getValue() into
     * the template's Runtime property.
     */
    private final JComboBox<Runtime> runtimeComboBox = new JComboBox<>(Stream.of(Runtime.values())
            .filter(runtime -> runtime.getValue() != null).toArray(Runtime[]::new));
    private final JTextField handlerTextField = new JTextField("index.handler");
    /**
     * Zero rows lets the grid grow as needed; with two columns each label sits to the left of its
     * field.
     */
    private final JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));

    /** serviceName: the service the function goes to, or null to choose one. */
    public CreateFunctionDialog(Project project, String serviceName) throws IOException {
        super(project, true);
        // This one TemplateService lists the existing services, backs the duplicate check in
        // doValidate and gives the path that createFunction rewrites.
        templateService = new TemplateService(project.getBasePath());
        // A TreeSet drops repeats and sorts the names: functions in services b, a, a give the list
        // a, b.
        Set<String> services = templateService.getFunctions().stream().map(FunctionInfo::getServiceName)
                .collect(Collectors.toCollection(TreeSet::new));
        services.forEach(serviceComboBox::addItem);
        serviceComboBox.setEditable(true);
        if (serviceName != null) {
            // The combo is already editable here, so a service name that is not in the list can
            // still be selected and shown.
            serviceComboBox.setSelectedItem(serviceName);
            serviceComboBox.setEnabled(false);
        }
        panel.add(new JLabel("服务名"));
        panel.add(serviceComboBox);
        panel.add(new JLabel("函数名"));
        panel.add(functionTextField);
        panel.add(new JLabel("运行环境"));
        panel.add(runtimeComboBox);
        panel.add(new JLabel("函数入口"));
        panel.add(handlerTextField);
        setTitle("Create Function");
        // init() builds the dialog through createCenterPanel, so it must run after the panel is
        // filled.
        init();
    }

    @Override
    protected JComponent createCenterPanel() {
        return panel;
    }

    private String getServiceName() {
        Object service = serviceComboBox.getSelectedItem();
        // With no selection the result is "", which the blank check in doValidate rejects;
        // trimming makes " demo " the same service as "demo".
        return service == null ? "" : service.toString().trim();
    }

    @Override
    protected ValidationInfo doValidate() {
        if (StringUtils.isBlank(getServiceName())) {
            return new ValidationInfo("服务名为空", serviceComboBox);
        }
        if (StringUtils.isBlank(functionTextField.getText())) {
            return new ValidationInfo("函数名为空", functionTextField);
        }
        if (StringUtils.isBlank(handlerTextField.getText())) {
            return new ValidationInfo("函数入口为空", handlerTextField);
        }
        try {
            // The function name is trimmed just as doOKAction trims it, so the lookup checks the
            // same key that would be written.
            if (templateService.getFunction(getServiceName(), functionTextField.getText().trim()) != null) {
                return new ValidationInfo("函数已存在", functionTextField);
            }
        } catch (IOException e) {
            // A read failure blocks OK, and the message is not tied to any one field.
            return new ValidationInfo("template.yml 读取失败: " + e.getMessage());
        }
        return null;
    }

    @Override
    protected void doOKAction() {
        try {
            createFunction(getServiceName(), functionTextField.getText().trim(),
                    ((Runtime) runtimeComboBox.getSelectedItem()).getValue(), handlerTextField.getText().trim());
        } catch (IOException e) {
            logger.error("create function error", e);
            // The dialog stays open and shows the error, and super.doOKAction is skipped, so it
            // only closes after a successful write.
            setErrorText("template.yml 写入失败: " + e.getMessage());
            return;
        }
        super.doOKAction();
    }

    @SuppressWarnings("unchecked")
    private void createFunction(String service, String function, String runtime, String handler) throws IOException {
        File template = new File(templateService.getTemplatePath());
        Map<String, Object> root = null;
        if (template.isFile()) {
            try (Reader reader = Files.newBufferedReader(template.toPath(), StandardCharsets.UTF_8)) {
                Object loaded = new Yaml().load(reader);
                // An empty file loads as null, and a root that is not a mapping is also dropped,
                // so either case starts from a new map and replaces the file's content.
                root = loaded instanceof Map ? (Map<String, Object>) loaded : null;
            }
        }
        if (root == null) {
            root = new LinkedHashMap<>();
        }
        // putIfAbsent keeps values a template already has; these two are only filled in for a new
        // or empty template.
        root.putIfAbsent("ROSTemplateFormatVersion", "2015-09-01");
        root.putIfAbsent("Transform", "Aliyun::Serverless-2018-04-03");
        // Missing Resources and service maps are created; an existing entry is expected to be a
        // mapping for these casts to hold.
        Map<String, Object> resources = (Map<String, Object>) root.computeIfAbsent("Resources", k -> new LinkedHashMap<>());
        Map<String, Object> serviceBody = (Map<String, Object>) resources.computeIfAbsent(service, k -> new LinkedHashMap<>());
        // Type is set even on an existing service, replacing any value it had.
        serviceBody.put("Type", "Aliyun::Serverless::Service");
        // For service "demo" and function "hello" the folder is "demo/hello", CodeUri is
        // "./demo/hello", and the folder is made next to template.yml.
        String codeFolder = service + "/" + function;
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("Handler", handler);
        properties.put("Runtime", runtime);
        properties.put("CodeUri", "./" + codeFolder);
        Map<String, Object> functionBody = new LinkedHashMap<>();
        functionBody.put("Type", "Aliyun::Serverless::Function");
        functionBody.put("Properties", properties);
        // put replaces an entry of the same name; doValidate has already rejected that case.
        serviceBody.put(function, functionBody);
        new File(template.getParentFile(), codeFolder).mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // The whole file is rewritten from the loaded maps, so YAML comments and the original
        // formatting are not kept.
        try (Writer writer = Files.newBufferedWriter(template.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(root, writer);
        }
        // Refreshing the virtual file system lets open editors and the project view see the new
        // content.
        LocalFileSystem.getInstance().refreshAndFindFileByPath(template.getPath());
    }
}
