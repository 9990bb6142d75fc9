/*
 * Each call builds a fresh OpenApiClient for the region it is given and uses the key pair stored
 * at construction. runCommand creates a saved command, and invokeAndWait invokes it on one
 * instance and polls DescribeInvocationResults every second, for up to an hour, until no record is
 * Running or Pending. runAndDeleteCommand also deletes the saved command afterwards. Saved
 * commands and invocation results are mapped onto the SDK response classes with Gson. Client
 * failures in the methods that do not declare them are rethrown as CommandException, which is
 * unchecked because deleteCommand throws it without declaring it.
 */
package com.tordenix.commons.ecs.service;

import com.tordenix.commons.ecs.ScriptTypeEnum;
import com.tordenix.commons.exception.CommandException;
import com.tordenix.commons.util.OpenApiClient;

import com.aliyuncs.ecs.model.v20140526.DescribeCommandsResponse;
import com.aliyuncs.ecs.model.v20140526.DescribeInvocationResultsResponse.Invocation.InvocationResult;
import com.aliyuncs.exceptions.ClientException;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs commands on ECS instances through the cloud assistant: a command is created, invoked on an
 * instance, and its results are polled until the invocation ends. Results are grouped by instance id.
 */
public class CommandService {
    private static final String DOMAIN = "ecs.aliyuncs.com";
    private static final String VERSION = "2014-05-26";
    /**
     * UPPER_CAMEL_CASE maps response keys such as "CommandId" onto the SDK classes' camel-case
     * fields.
     */
    private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
    /**
     * Poll interval and the total wait limit of one hour for an invocation.
     */
    private static final long POLL_MILLIS = 1000;
    private static final long MAX_WAIT_MILLIS = 3600_000;

    private final String ak;
    private final String sk;

    public CommandService(String regionId, String ak, String sk) {
        this.ak = ak;
        this.sk = sk;
    }

    private OpenApiClient client(String regionId) {
        return new OpenApiClient(regionId, ak, sk);
    }

    /** Creates a saved command whose content is the script in the encoding; returns its id. */
    public String createCommand(String regionId, String content, ScriptTypeEnum type, String encoding)
            throws ClientException, UnsupportedEncodingException {
        Map<String, Object> params = new HashMap<>();
        // The name is "toolkit-" plus the current time in milliseconds.
        params.put("Name", "toolkit-" + System.currentTimeMillis());
        params.put("Type", type.getValue());
        // The script is encoded in the named charset, then Base64, before it is sent.
        params.put("CommandContent", Base64.getEncoder().encodeToString(content.getBytes(charset(encoding))));
        JsonObject body = client(regionId).call(DOMAIN, VERSION, "CreateCommand", params);
        String id = OpenApiClient.str(body, "CommandId");
        // A response without CommandId is turned into a CommandException.
        if (id == null) {
            throw new CommandException("the command was not created");
        }
        return id;
    }

    public void deleteCommand(String regionId, String commandId) {
        Map<String, Object> params = new HashMap<>();
        params.put("CommandId", commandId);
        try {
            client(regionId).call(DOMAIN, VERSION, "DeleteCommand", params);
        } catch (ClientException e) {
            throw new CommandException(e.getMessage(), e);
        }
    }

    /** Every saved command of the region. */
    public List<DescribeCommandsResponse.Command> describeAllCommand(String regionId) {
        List<DescribeCommandsResponse.Command> commands = new ArrayList<>();
        try {
            for (int page = 1; ; page++) {
                Map<String, Object> params = new HashMap<>();
                params.put("PageNumber", page);
                // Pages hold 50 commands; a page with fewer than 50 ends the loop, so an exact
                // multiple of 50 costs one extra empty request.
                params.put("PageSize", 50);
                JsonObject body = client(regionId).call(DOMAIN, VERSION, "DescribeCommands", params);
                int before = commands.size();
                for (JsonElement e : OpenApiClient.array(body, "Commands", "Command")) {
                    commands.add(GSON.fromJson(e, DescribeCommandsResponse.Command.class));
                }
                if (commands.size() - before < 50) {
                    return commands;
                }
            }
        } catch (ClientException e) {
            throw new CommandException(e.getMessage(), e);
        }
    }

    public Map<String, List<InvocationResult>> runCommand(String regionId, String instanceId, String command,
                                                          String encoding) throws ClientException, UnsupportedEncodingException {
        return runCommand(regionId, instanceId, command, ScriptTypeEnum.RUN_SHELL_SCRIPT, encoding);
    }

    /** Creates the command, runs it on the instance and waits for its results; the command stays saved. */
    public Map<String, List<InvocationResult>> runCommand(String regionId, String instanceId, String command,
                                                          ScriptTypeEnum type, String encoding)
            throws ClientException, UnsupportedEncodingException {
        // Nothing deletes the created command here; use runAndDeleteCommand for that.
        String commandId = createCommand(regionId, command, type, encoding);
        return invokeAndWait(regionId, instanceId, commandId);
    }

    public Map<String, List<InvocationResult>> runAndDeleteCommand(String regionId, String instanceId, String command,
                                                                   String encoding) throws ClientException, UnsupportedEncodingException {
        return runAndDeleteCommand(regionId, instanceId, command, ScriptTypeEnum.RUN_SHELL_SCRIPT, encoding);
    }

    /** As {@link #runCommand}, and deletes the saved command afterwards. */
    public Map<String, List<InvocationResult>> runAndDeleteCommand(String regionId, String instanceId, String command,
                                                                   ScriptTypeEnum type, String encoding)
            throws ClientException, UnsupportedEncodingException {
        String commandId = createCommand(regionId, command, type, encoding);
        // The finally block deletes the command even when invoking or waiting throws. If the
        // delete also fails, its CommandException replaces the earlier exception.
        try {
            return invokeAndWait(regionId, instanceId, commandId);
        } finally {
            deleteCommand(regionId, commandId);
        }
    }

    private Map<String, List<InvocationResult>> invokeAndWait(String regionId, String instanceId, String commandId)
            throws ClientException {
        Map<String, Object> params = new HashMap<>();
        params.put("CommandId", commandId);
        // Only the one instance is targeted, sent as a JSON array.
        params.put("InstanceIds", "[\"" + instanceId + "\"]");
        JsonObject invoked = client(regionId).call(DOMAIN, VERSION, "InvokeCommand", params);
        String invokeId = OpenApiClient.str(invoked, "InvokeId");
        if (invokeId == null) {
            throw new CommandException("the command was not invoked on " + instanceId);
        }
        // Checked only after a poll, so the last request may start just before the deadline.
        long deadline = System.currentTimeMillis() + MAX_WAIT_MILLIS;
        while (true) {
            Map<String, Object> query = new HashMap<>();
            query.put("InvokeId", invokeId);
            query.put("InstanceId", instanceId);
            JsonObject body = client(regionId).call(DOMAIN, VERSION, "DescribeInvocationResults", query);
            // Rebuilt on each poll, so only the latest snapshot is returned.
            Map<String, List<InvocationResult>> results = new LinkedHashMap<>();
            boolean running = false;
            for (JsonElement e : OpenApiClient.array(body, "Invocation", "InvocationResults", "InvocationResult")) {
                InvocationResult result = GSON.fromJson(e, InvocationResult.class);
                String id = OpenApiClient.str(e.getAsJsonObject(), "InstanceId");
                // Records without an InstanceId are filed under the requested instance.
                results.computeIfAbsent(id == null ? instanceId : id, k -> new ArrayList<>()).add(result);
                String status = OpenApiClient.str(e.getAsJsonObject(), "InvokeRecordStatus");
                // One Running or Pending record keeps the loop polling.
                running |= "Running".equals(status) || "Pending".equals(status);
            }
            // After the deadline the results are returned as they stand, and they may still hold
            // running records.
            if (!running || System.currentTimeMillis() > deadline) {
                return results;
            }
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException ie) {
                // Restores the interrupt flag and returns the last snapshot instead of throwing.
                Thread.currentThread().interrupt();
                return results;
            }
        }
    }

    /** The instance's OS type as the console reports it ("linux" or "windows"), or null when unknown. */
    public String describeOsType(String regionId, String instanceId) throws ClientException {
        Map<String, Object> params = new HashMap<>();
        params.put("InstanceIds", "[\"" + instanceId + "\"]");
        JsonObject body = client(regionId).call(DOMAIN, VERSION, "DescribeInstances", params);
        for (JsonElement e : OpenApiClient.array(body, "Instances", "Instance")) {
            // Only the first returned instance is read; with none, the method falls through to
            // null.
            return OpenApiClient.str(e.getAsJsonObject(), "OSType");
        }
        return null;
    }

    /** Whether the cloud assistant runs on the instance. */
    public boolean isCloudAssistantRunning(String regionId, String instanceId) throws ClientException {
        Map<String, Object> params = new HashMap<>();
        // The instance is sent in the indexed parameter form InstanceId.1.
        params.put("InstanceId.1", instanceId);
        JsonObject body = client(regionId).call(DOMAIN, VERSION, "DescribeCloudAssistantStatus", params);
        for (JsonElement e : OpenApiClient.array(body, "InstanceCloudAssistantStatusSet", "InstanceCloudAssistantStatus")) {
            // Only the first status entry counts, compared with "true" ignoring case; with no
            // entry the result is false.
            return "true".equalsIgnoreCase(OpenApiClient.str(e.getAsJsonObject(), "CloudAssistantStatus"));
        }
        return false;
    }

    private static Charset charset(String encoding) throws UnsupportedEncodingException {
        try {
            // Bad, unsupported or null names throw IllegalArgumentException subclasses, which are
            // rethrown as the checked UnsupportedEncodingException the callers declare.
            return Charset.forName(encoding);
        } catch (IllegalArgumentException e) {
            throw new UnsupportedEncodingException(encoding);
        }
    }
}
