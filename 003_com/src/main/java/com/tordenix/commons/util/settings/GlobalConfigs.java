package com.tordenix.commons.util.settings;

/**
 * The toolkit's global settings, each with its storage key, type and default value.
 */
public final class GlobalConfigs {
    /** Whether Docker is reached through the newer Docker client. */
    public static final Config<Boolean> UseNewDockerSdk = new Config<>("USE_NEW_DOCKER_SDK", Boolean.class, Boolean.FALSE);

    /** The online service-test (Postman) connection. */
    public static final Config<com.tordenix.commons.util.settings.PostmanSettings> PostmanSettings =
            new Config<>("POSTMAN_SETTINGS", com.tordenix.commons.util.settings.PostmanSettings.class,
                    new com.tordenix.commons.util.settings.PostmanSettings());

    private GlobalConfigs() {
    }

    /** One setting: its value lives in memory, starting from the default. */
    public static final class Config<T> {
        private final String key;
        private final Class<T> type;
        private volatile T value;

        Config(String key, Class<T> type, T defaultValue) {
            this.key = key;
            this.type = type;
            this.value = defaultValue;
        }

        public String getKey() {
            return key;
        }

        public Class<T> getType() {
            return type;
        }

        public T getValue() {
            return value;
        }

        public void setValue(T value) {
            this.value = value;
        }
    }
}
