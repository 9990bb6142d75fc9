// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.ecs.model.v20140526;

import com.aliyuncs.AcsResponse;

public class DescribeInvocationResultsResponse extends AcsResponse {


    public static class Invocation {


        public static class InvocationResult {

            private String invokeRecordStatus;
            private String output;

            public String getInvokeRecordStatus() {
                return invokeRecordStatus;
            }

            public void setInvokeRecordStatus(String invokeRecordStatus) {
                this.invokeRecordStatus = invokeRecordStatus;
            }

            public String getOutput() {
                return output;
            }

            public void setOutput(String output) {
                this.output = output;
            }

        }

    }

}
