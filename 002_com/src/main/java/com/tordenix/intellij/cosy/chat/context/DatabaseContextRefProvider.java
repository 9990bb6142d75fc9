/*
 * Supplies database schema context to chat: a single "@database" entry, and one file-like
 * suggestion per current schema that carries its DDL. register adds that entry to a caller's map
 * when the IDE's database plugin is present and a datasource exists. listSuggestPrompts asks the
 * project's DataSourceService for the current schemas. It turns each schema into a SQL file prompt
 * through createSuggestPrompt and links each one back to a database reference prompt. The tag
 * callbacks do nothing, and no icon is supplied.
 */
package com.tordenix.intellij.cosy.chat.context;

import com.tordenix.intellij.cosy.db.DataSourceService;
import com.tordenix.intellij.cosy.db.DatasourceSchemaInfo;
import com.tordenix.intellij.cosy.ui.search.component.chat.ChatContextTagButton;
import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ComponentTypeEnum;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import com.tordenix.intellij.qoder.chat.context.ChatContextRefProvider;

public class DatabaseContextRefProvider implements ChatContextRefProvider {

    /**
     * Serves as the key in the target map, as the name of the reference prompt and, with "@" in
     * front, as its label.
     */
    private static final String CONTEXT_NAME = "database";
    private static final String DATABASE_PLUGIN_ID = "com.intellij.database";
    private static final String FILE_TYPE = "SQL";

    @Override
    public void setup(Project project, ChatContextTag tag, ChatContextTagButton tagComponent) {
    }

    @Override
    public void click(Project project, ChatContextTag tag, ChatContextTagButton tagComponent) {
    }

    @Override
    public List<SuggestPrompt> listSuggestPrompts(Project project, String query) {
        List<SuggestPrompt> schemaDdlPrompts = new ArrayList<>();

        // One reference prompt is created per call and shared by every schema prompt in this
        // result.
        SuggestPrompt contextProvider = createDatabaseReferPrompt();

        // 数据库上下文比较特殊下面每个文件都需要有contextProvider，所以写死在这里
        DataSourceService dataSourceService = project.getService(DataSourceService.class);
        // An empty schema list gives an empty result; the reference prompt is never returned on
        // its own.
        List<DatasourceSchemaInfo> schemaInfoList = dataSourceService.queryCurrentSchemas();
        for (DatasourceSchemaInfo schemaInfo : schemaInfoList) {
            SuggestPrompt databaseSchemaDdlPrompt = createSuggestPrompt(schemaInfo);
            databaseSchemaDdlPrompt.setContextProvider(contextProvider);
            schemaDdlPrompts.add(databaseSchemaDdlPrompt);
        }

        return schemaDdlPrompts;
    }

    public static SuggestPrompt createSuggestPrompt(DatasourceSchemaInfo schemaInfo) {
        String datasourceName = schemaInfo.getDatasourceName();
        String fileName = datasourceName + "--" + schemaInfo.getSchemaName() + ".sql";
        String hint = schemaInfo.getSchemaName() + "'s DDL";
        String schemaDdl = schemaInfo.getSchemaDdl();
        // DDL longer than 102400 characters is cut to its first 102400, and the name becomes
        // "main--public-100k.sql" to mark the cut; a null DDL passes through unchanged.
        if (schemaDdl != null && schemaDdl.length() > 100 * 1024) {
            schemaDdl = schemaDdl.substring(0, 100 * 1024);
            fileName =  fileName.replace(".sql", "-100k.sql");
        }
        // The initializer block below can capture only an effectively final local, and schemaDdl
        // may be reassigned above, so it is copied here.
        String finalSchemaDdl = schemaDdl;
        SuggestPrompt databaseSchemaDdlPrompt = new SuggestPrompt(fileName, fileName, hint,
                ChatContextTypeEnum.FILE.getType(),
                null, "context", false);
        // The extra data presents the schema as a SQL file whose content is the DDL text itself.
        databaseSchemaDdlPrompt.setExtra(new HashMap<>() {
            {
                String dbUrl = "database://" + datasourceName + "/" + schemaInfo.getSchemaName() + ".sql";
                put("contextType", ChatContextTypeEnum.FILE.getType());
                put("fileType", FILE_TYPE);
                put("filePath", dbUrl);
                put("contentData", finalSchemaDdl);
            }
        });
        return databaseSchemaDdlPrompt;
    }

    @Override
    public Icon getIconOfSuggestPrompt(Project project, SuggestPrompt suggestPrompt) {
        return null;
    }

    @Override
    public void clickFromMarkdownPanel(Project project, ChatContextTag tag, JComponent component) {

    }

    public static void register(Project project, Map<String, SuggestPrompt> targetMap) {
        IdeaPluginDescriptor targetPlugin = PluginManagerCore.getPlugin(PluginId.getId(DATABASE_PLUGIN_ID));

        // An existing "database" key is never overwritten, so registering again leaves the map
        // unchanged.
        if (targetPlugin != null && !targetMap.containsKey(CONTEXT_NAME)) {
            DataSourceService dataSourceService = project.getService(DataSourceService.class);
            // The service is null-checked here, and the entry is added only when a datasource
            // exists.
            if (dataSourceService != null && dataSourceService.isDatasourceExist()) {
                targetMap.put(CONTEXT_NAME, createDatabaseReferPrompt());
            }
        }
    }

    public static SuggestPrompt createDatabaseReferPrompt() {
        SuggestPrompt suggestPrompt = new SuggestPrompt(CONTEXT_NAME, "@" + CONTEXT_NAME, "Database schema DDLs", CONTEXT_NAME,
                null, "context", true);
        // Marked as a general system component, with extra contextType "database", which sets it
        // apart from the FILE-typed schema prompts.
        suggestPrompt.setComponentType(ComponentTypeEnum.GENERAL.getType());
        suggestPrompt.setSourceType("system");
        Map<String, Object> extra = new HashMap<>();
        extra.put("contextType", "database");
        suggestPrompt.setExtra(extra);
        return suggestPrompt;
    }
}
