/*
 * Runs the docker command-line client as a child process for each operation, pointed at the
 * model's daemon through environment variables built afresh on every call. Each run merges stderr
 * into stdout, logs every line as it arrives and also keeps the whole output, so callers can parse
 * it and failures can quote it. A non-zero exit becomes an AcsDockerException naming the
 * subcommand. A push first logs in with the password fed on stdin, then pushes and reads the
 * digest from the push output.
 */
package com.tordenix.commons.cloudnative;

import com.tordenix.commons.cloudnative.docker.IConnectionSettings;
import com.tordenix.commons.cloudnative.error.AcsDockerException;
import com.tordenix.commons.cloudnative.model.AuthorizationToken;
import com.tordenix.commons.cloudnative.model.DockerModel;
import com.tordenix.commons.cloudnative.model.RegistoryType;
import com.tordenix.commons.host.model.DockerRegistry;
import com.tordenix.commons.log.ILog;

import org.zeroturnaround.exec.ProcessExecutor;
import org.zeroturnaround.exec.ProcessResult;
import org.zeroturnaround.exec.stream.LogOutputStream;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Talks to the Docker daemon of the model through the docker command; its output goes to the log.
 */
public class DockerService2 implements IDockerService {
    /**
     * Picks the digest out of the push output, e.g. "digest: sha256:ab12" yields "sha256:ab12";
     * only lowercase hex matches.
     */
    private static final Pattern DIGEST = Pattern.compile("digest: (sha256:[0-9a-f]+)");
    private final DockerModel model;
    private final ILog log;

    public DockerService2(DockerModel model, ILog log) {
        this.model = model;
        this.log = log;
    }

    private Map<String, String> environment() {
        Map<String, String> env = new HashMap<>();
        if (model.getDockerConnectionType() == IConnectionSettings.ConnectionType.UNIXSOCK) {
            String location = model.getDockerLocation();
            env.put("DOCKER_HOST", location.startsWith("unix://") ? location : "unix://" + location);
        } else if (model.getDockerUri() != null) {
            env.put("DOCKER_HOST", model.getDockerUri());
            if (model.isDockerAuth() && model.getDockerPath() != null) {
                env.put("DOCKER_TLS_VERIFY", "1");
                env.put("DOCKER_CERT_PATH", model.getDockerPath());
            }
        }
        return env;
    }

    private ProcessResult docker(File directory, String input, String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add("docker");
        command.addAll(Arrays.asList(args));
        ProcessExecutor executor = new ProcessExecutor().command(command).environment(environment())
                .redirectErrorStream(true).readOutput(true).redirectOutput(new LogOutputStream() {
                    @Override
                    protected void processLine(String line) {
                        log.info(line);
                    }
                });
        if (directory != null) {
            executor.directory(directory);
        }
        if (input != null) {
            executor.redirectInput(new java.io.ByteArrayInputStream(input.getBytes()));
        }
        ProcessResult result = executor.execute();
        // On failure the merged output, trimmed, goes into the message, so the daemon's own error
        // text reaches the caller.
        if (result.getExitValue() != 0) {
            throw new AcsDockerException("docker " + args[0] + " failed: " + result.outputUTF8().trim());
        }
        return result;
    }

    @Override
    public String buildImage(String directory, String dockerfile, String imageName) throws AcsDockerException {
        try {
            // The build runs with the folder as working directory, so the context "." is that
            // folder; a second run then asks the daemon for the new image's id.
            docker(new File(directory), null, "build", "-f", dockerfile, "-t", imageName, ".");
            return docker(null, null, "image", "inspect", "--format", "{{.Id}}", imageName).outputUTF8().trim();
        } catch (AcsDockerException e) {
            // Rethrown as is so a failed docker run is not wrapped twice; any other exception
            // becomes an AcsDockerException with its cause.
            throw e;
        } catch (Exception e) {
            throw new AcsDockerException("build image exception: " + e.getMessage(), e);
        }
    }

    @Override
    public String pushImage(AuthorizationToken token, RegistoryType registoryType, String regionId, String namespace,
                            String repoName, String tag) throws AcsDockerException {
        if (token == null) {
            throw new AcsDockerException("Access Key or Access Secret is wrong, failed to get authorization token");
        }
        // E.g. REGISTRY, cn-hangzhou, ns, app, 1.0 gives
        // registry.cn-hangzhou.aliyuncs.com/ns/app:1.0, pushed with the token's temporary user.
        return pushImage(registoryType.host(regionId) + "/" + namespace + "/" + repoName + ":" + tag,
                token.getTempUserName(), token.getAuthorizationToken());
    }

    @Override
    public String pushImage(String image, String username, String password) throws AcsDockerException {
        try {
            // The registry host is the part before the first slash; an image with no slash makes
            // substring throw, which ends up as a push image exception.
            docker(null, password, "login", "-u", username, "--password-stdin", image.substring(0, image.indexOf('/')));
            String output = docker(null, null, "push", image).outputUTF8();
            Matcher m = DIGEST.matcher(output);
            // Null when the output holds no digest line.
            return m.find() ? m.group(1) : null;
        } catch (AcsDockerException e) {
            throw e;
        } catch (Exception e) {
            throw new AcsDockerException("push image exception: " + e.getMessage(), e);
        }
    }

    @Override
    public String getDockerVersion() {
        try {
            return docker(null, null, "version", "--format", "{{.Server.Version}}").outputUTF8().trim();
        } catch (Exception e) {
            // Any failure, a non-zero exit included, reads as an unreachable daemon.
            return "";
        }
    }

    @Override
    public void testDockerConnection() throws Exception {
        docker(null, null, "info", "--format", "{{.ServerVersion}}");
    }

    @Override
    public void testRegistryConnection(DockerRegistry registry) throws Exception {
        docker(null, registry.getPassword(), "login", "-u", registry.getUsername(), "--password-stdin", registry.getAddress());
    }
}
