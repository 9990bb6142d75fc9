/*
 * Read-only view of one template entry, filled through Gson by RosService.listTemplatesInstance
 * from the ListTemplates answer.
 */
package com.tordenix.commons.ros;

/**
 * A saved template of the orchestration service.
 */
public class RosTemplate {
    private String templateId;
    private String templateName;
    private String templateDescription;

    public String getTemplateId() {
        return templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public String getTemplateDescription() {
        return templateDescription;
    }
}
