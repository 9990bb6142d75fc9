package com.tordenix.intellij.model;

import com.tordenix.commons.host.model.Command;
import com.aliyuncs.ecs.model.v20140526.DescribeCommandsResponse;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * One row of a command list: an ECS cloud assistant command or a command saved for hosts, shown by
 * its content.
 */
public class CommandWrapper {
    public final MachineType type;
    public final DescribeCommandsResponse.Command ecsCommand;
    public final Command localCommand;

    public CommandWrapper(DescribeCommandsResponse.Command ecsCommand) {
        this.type = MachineType.ECS;
        this.ecsCommand = ecsCommand;
        this.localCommand = null;
    }

    public CommandWrapper(Command localCommand) {
        this.type = MachineType.HOST;
        this.ecsCommand = null;
        this.localCommand = localCommand;
    }

    /**
     * The command's content; the cloud keeps an ECS command's content in Base64.
     */
    @Override
    public String toString() {
        if (type == MachineType.ECS) {
            String content = ecsCommand.getCommandContent();
            return content == null ? "" : new String(Base64.getMimeDecoder().decode(content), StandardCharsets.UTF_8);
        }
        return localCommand.getContent();
    }
}
