// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.ecs.model.v20140526;

import com.aliyuncs.AcsResponse;

public class DescribeCommandsResponse extends AcsResponse {

    public static class Command {

        private String commandContent;
        private String commandId;
        private String type;

        public String getCommandContent() {
            return commandContent;
        }

        public String getCommandId() {
            return commandId;
        }

        public String getType() {
            return type;
        }
    }
}
