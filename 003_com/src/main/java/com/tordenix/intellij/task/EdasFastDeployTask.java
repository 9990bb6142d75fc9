/*
 * Uploads a file as a multipart POST to the connect URL of a DeployFastModel and reports the
 * outcome on a run console. run picks and checks the file, builds the proxy, posts, then prints
 * the answer and ends the console process with 0 on success or -1 on failure. The task registers
 * itself as its own listener, so the TaskEvent from run reaches onComplete. onComplete closes the
 * statistics that statDeployStart opened, matched by the same trace id.
 */
package com.tordenix.intellij.task;

import com.tordenix.commons.exception.DeployException;
import com.tordenix.intellij.config.EdasStore;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.model.edas.DeployFastModel;
import com.tordenix.intellij.model.edas.config.EdasProxyModel;
import com.tordenix.intellij.model.edas.config.EdasProxyProfile;
import com.tordenix.intellij.model.edas.config.EdasProxyType;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Fast deploy (CNKIT deploy) of an EDAS application: the built or chosen artifact is posted to the
 * application's connect URL, through the last hop of the chosen proxy profile when that hop is a
 * SOCKS proxy, and the answer is printed to the run console.
 */
public class EdasFastDeployTask extends AbstractTask {
    private static final String STR_DEPLOY_FAIL = "DEPLOY FAILED";

    private final DeployFastModel deployFastModel;
    private final RunProcessHandler runProcessHandler;
    private final Project project;

    public EdasFastDeployTask(DeployFastModel deployFastModel, RunProcessHandler runProcessHandler, Project project) {
        this.deployFastModel = deployFastModel;
        this.runProcessHandler = runProcessHandler;
        this.project = project;
        addListener(this);
    }

    @Override
    public void run() {
        // One trace id ties the start and end statistics of this deploy together.
        String traceId = PluginUtils.generateTraceId(EventTypeEnum.EDAS);
        statDeployStart("", new REvent(EventTypeEnum.EDAS, traceId));
        long begin = System.currentTimeMillis();
        try {
            File artifact = artifact();
            runProcessHandler.printInfo("Deploying " + artifact.getName() + " of " + project.getName() + " to "
                    + deployFastModel.getConnectUrl() + " ...");
            String answer = post(artifact, proxy());
            runProcessHandler.printInfo(answer);
            runProcessHandler.printInfo("Deploy application successfully!");
            // Elapsed milliseconds over 1000 as a float, e.g. 1234 ms prints "Total time: 1.234
            // s".
            runProcessHandler.printInfo(String.format("Total time: %.3f s", (System.currentTimeMillis() - begin) / 1000F));
            runProcessHandler.notifyProcessTerminated(0);
            notifyListeners(new TaskEvent(this, TaskStatus.SUCCESS, null, traceId));
        } catch (DeployException e) {
            runProcessHandler.printError(STR_DEPLOY_FAIL + ": " + e.getMessage());
            runProcessHandler.notifyProcessTerminated(-1);
            notifyListeners(new TaskEvent(this, TaskStatus.FAILED, e.getMessage(), traceId));
        } catch (Exception e) {
            runProcessHandler.printError(STR_DEPLOY_FAIL + ": " + ExceptionUtils.getExceptionStack(e));
            runProcessHandler.notifyProcessTerminated(-1);
            notifyListeners(new TaskEvent(this, TaskStatus.FAILED, STR_DEPLOY_FAIL, traceId));
        }
    }

    /** A Maven deploy sends the build's target, any other the chosen file. */
    private File artifact() throws DeployException {
        String path = "maven".equals(deployFastModel.getDeployType()) ? deployFastModel.getTargetPath()
                : deployFastModel.getArtifactPath();
        if (StringUtils.isBlank(path)) {
            throw new DeployException("file is not allowed to be empty");
        }
        File file = new File(path);
        if (!file.isFile()) {
            throw new DeployException(path + " is not a file");
        }
        // Checked here, before anything is printed or sent, so a blank connect URL fails early.
        if (StringUtils.isBlank(deployFastModel.getConnectUrl())) {
            throw new DeployException("Connect URL should be not empty");
        }
        return file;
    }

    /** The chosen profile's last hop when it is a SOCKS proxy; the connect URL is reached directly otherwise. */
    private Proxy proxy() {
        // No profile id, a null profile, or a profile with no hops all mean a direct connection.
        if (StringUtils.isBlank(deployFastModel.getProxyProfileId())) {
            return Proxy.NO_PROXY;
        }
        EdasProxyProfile profile = ServiceManager.getService(EdasStore.class).getModel()
                .getProxyProfileById(deployFastModel.getProxyProfileId());
        List<EdasProxyModel> hops = profile == null ? null : profile.getProxyList();
        if (hops == null || hops.isEmpty()) {
            return Proxy.NO_PROXY;
        }
        EdasProxyModel last = hops.get(hops.size() - 1);
        // Only the last hop is used, and only when it is SOCKS; other hop types fall back to a
        // direct connection.
        if (last.getType() != EdasProxyType.SOCKS.getType()) {
            return Proxy.NO_PROXY;
        }
        runProcessHandler.printInfo("Using proxy " + profile.getName() + " (" + last.getHost() + ":" + last.getPort() + ")");
        return new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(last.getHost(), last.getPort()));
    }

    private String post(File artifact, Proxy proxy) throws Exception {
        // The part is named "file"; the multipart boundary lives in the entity's content type,
        // which is why that header is copied from the entity.
        HttpEntity entity = MultipartEntityBuilder.create().addBinaryBody("file", artifact).build();
        HttpURLConnection connection = (HttpURLConnection) new URL(deployFastModel.getConnectUrl()).openConnection(proxy);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
        try (OutputStream out = connection.getOutputStream()) {
            entity.writeTo(out);
        }
        int code = connection.getResponseCode();
        // Codes from 400 up carry their body in the error stream, which can be null, giving an
        // empty body.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        connection.disconnect();
        // Anything outside 200 to 299 fails with code and body; e.g. a 302 is read from the normal
        // stream and still thrown as "HTTP 302 ...".
        if (code < 200 || code >= 300) {
            throw new DeployException("HTTP " + code + " " + body);
        }
        return body;
    }

    @Override
    public void onComplete(TaskEvent event) {
        // Only SUCCESS and FAILED are recorded; other statuses are ignored.
        switch (event.getStatus()) {
            case SUCCESS:
                statDeployEnd(true, event.getMsg(), new REvent(EventTypeEnum.EDAS, event.getTraceId()));
                break;
            case FAILED:
                statDeployEnd(false, event.getMsg(), new REvent(EventTypeEnum.EDAS, event.getTraceId()));
                break;
        }
    }
}
