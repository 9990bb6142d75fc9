/*
 * Holds the keys of the deploy prompts as string constants, so callers pass
 * InformationPromptResourceBundle.getStringMessage a named key instead of literal text. Each value
 * is its constant's name in lower case, with dots in place of underscores, and the constants are
 * listed in name order. getStringMessage returns a key that is missing from the properties bundle
 * as the key text itself, so a typo shows in the output rather than raising an error.
 */
package com.tordenix.commons.resource;

/**
 * The keys of the prompt messages, see {@link InformationPromptResourceBundle}.
 */
public final class InformationPromptResourceProperties {
    /**
     * Keys under the acs prefix cover a Docker connection timeout, an unavailable service and a
     * failed task execution.
     */
    public static final String ACS_DOCKER_CONNECTION_TIMEOUT = "acs.docker.connection.timeout";
    public static final String ACS_DOCKER_SERVICE_UNAVAILABLE = "acs.docker.service.unavailable";
    public static final String ACS_EXEC_TASK_FAILED = "acs.exec.task.failed";
    /**
     * Keys under the deploy prefix cover the deploy run: folder creation, file upload and download
     * with their outcomes, Maven and Gradle output paths, STS failures and the final result.
     */
    public static final String DEPLOY_ASSISTANT_NOT_INSTALL = "deploy.assistant.not.install";
    public static final String DEPLOY_CMD_CREATE_DIR = "deploy.cmd.create.dir";
    public static final String DEPLOY_CMD_DOWNLOAD = "deploy.cmd.download";
    public static final String DEPLOY_ECS_UNAVAILABLE = "deploy.ecs.unavailable";
    public static final String DEPLOY_FILE_ARTIFACT_PATH = "deploy.file.artifact.path";
    public static final String DEPLOY_FILE_DOWNLOADING = "deploy.file.downloading";
    public static final String DEPLOY_FILE_DOWNLOAD_FAILED = "deploy.file.download.failed";
    public static final String DEPLOY_FILE_DOWNLOAD_SUCCESS = "deploy.file.download.success";
    public static final String DEPLOY_FILE_DOWNLOAD_TIMEOUT = "deploy.file.download.timeout";
    public static final String DEPLOY_FILE_PATH = "deploy.file.path";
    public static final String DEPLOY_FILE_UPLOADING = "deploy.file.uploading";
    public static final String DEPLOY_FILE_UPLOAD_FAILED = "deploy.file.upload.failed";
    public static final String DEPLOY_FILE_UPLOAD_SUCCESS = "deploy.file.upload.success";
    public static final String DEPLOY_FILE_UPLOAD_TIME = "deploy.file.upload.time";
    public static final String DEPLOY_FINISH_FAILED = "deploy.finish.failed";
    public static final String DEPLOY_FINISH_SUCCESS = "deploy.finish.success";
    public static final String DEPLOY_GRADLE_TARGET_ARTIFACTS = "deploy.gradle.target.artifacts";
    public static final String DEPLOY_GRADLE_TARGET_PATH = "deploy.gradle.target.path";
    public static final String DEPLOY_MAVEN_TARGET_PATH = "deploy.maven.target.path";
    public static final String DEPLOY_MKDIR_FAILED = "deploy.mkdir.failed";
    public static final String DEPLOY_MKDIR_SUCCESS = "deploy.mkdir.success";
    public static final String DEPLOY_MKDIR_TIMEOUT = "deploy.mkdir.timeout";
    public static final String DEPLOY_OSS_TIP = "deploy.oss.tip";
    public static final String DEPLOY_STS_FAILED = "deploy.sts.failed";
    public static final String DEPLOY_STS_FAILED_ERROR = "deploy.sts.failed.error";
    public static final String DEPLOY_TARGET_COMMAND_INFO = "deploy.target.command.info";
    public static final String DEPLOY_URL_FILE_FAILED = "deploy.url.file.failed";
    /**
     * Host and prompt keys report a missing host or profile, an unconfigured account or profile,
     * and the result of a connection test.
     */
    public static final String HOST_NOT_FOUND = "host.not.found";
    public static final String HOST_PROFILE_EMPTY = "host.profile.empty";
    public static final String PROMPT_ACCOUNT_NOT_CONFIGURE = "prompt.account.not.configure";
    public static final String PROMPT_PROFILE_NOT_CONFIGURE = "prompt.profile.not.configure";
    public static final String PROMPT_TEST_CONNECTION_FAILED = "prompt.test.connection.failed";
    public static final String PROMPT_TEST_CONNECTION_SUCCESS = "prompt.test.connection.success";
    /**
     * Keys for a failed connection to an RDS database and for wrong connection details.
     */
    public static final String RDS_CONNECTION_FAILED = "rds.connection.failed";
    public static final String RDS_CONNECTION_INFO_INCORRECT = "rds.connection.info.incorrect";

    /**
     * Private, so the class serves only as a holder of constants.
     */
    private InformationPromptResourceProperties() {
    }
}
