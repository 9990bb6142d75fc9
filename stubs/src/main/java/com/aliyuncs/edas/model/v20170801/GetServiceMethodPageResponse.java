// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;

import java.util.List;

public class GetServiceMethodPageResponse extends AcsResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private List<Method> result;

        public List<Method> getResult() {
            return result;
        }

        public static class Method {

            private String paths;
            private String requestMethods;
            private String name;
            private String parameterTypes;

            public String getName() {
                return name;
            }

            /** The parameter types as a JSON array of class names. */
            public String getParameterTypes() {
                return parameterTypes;
            }

            public String getPaths() {
                return paths;
            }

            public String getRequestMethods() {
                return requestMethods;
            }
        }
    }
}
