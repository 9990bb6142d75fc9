// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.ecs.model.v20140526;

import com.aliyuncs.AcsResponse;

public class DescribeInvocationResultsResponse extends AcsResponse {

    public static class Invocation {

        public static class InvocationResult {

            /**
             * Nothing fills these fields here, so every getter returns null, unlike the SDK's
             * parsed reply.
             */
            private Long exitCode;
            private String finishedTime;
            private String invokeId;
            private String invokeRecordStatus;
            private String output;

            public Long getExitCode() {
                return exitCode;
            }

            public String getFinishedTime() {
                return finishedTime;
            }

            public String getInvokeId() {
                return invokeId;
            }

            public String getInvokeRecordStatus() {
                return invokeRecordStatus;
            }

            public String getOutput() {
                return output;
            }
        }
    }
}
