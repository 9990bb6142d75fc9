// Stand-in for the IDE database plugin (IntelliJ Platform API): only the members this project calls.
package com.intellij.database.script.generator;

import com.intellij.database.model.basic.BasicModel;

import java.util.ArrayList;
import java.util.List;

/** Collects the elements of one model to script. */
public class ScriptingSingleModelTaskBuilder {
    private final BasicModel model;
    private final ScriptCategory category;
    private final List<Object> elements = new ArrayList<>();
    private Object currentSchema;
    private Object options;

    public ScriptingSingleModelTaskBuilder(BasicModel model, ScriptCategory category) {
        this.model = model;
        this.category = category;
    }

    public List<Object> getElements() {
        return elements;
    }

    public Object getCurrentSchema() {
        return currentSchema;
    }

    public void setCurrentSchema(Object currentSchema) {
        this.currentSchema = currentSchema;
    }

    public Object getOptions() {
        return options;
    }

    public void setOptions(Object options) {
        this.options = options;
    }

    public ScriptingTask build() {
        return new ScriptingTask(model, category, new ArrayList<>(elements));
    }

    public static final class ScriptingTask {
        private final BasicModel model;
        private final ScriptCategory category;
        private final List<Object> elements;

        ScriptingTask(BasicModel model, ScriptCategory category, List<Object> elements) {
            this.model = model;
            this.category = category;
            this.elements = elements;
        }

        public ScriptCategory getCategory() {
            return category;
        }

        public List<Object> getElements() {
            return elements;
        }
    }
}
