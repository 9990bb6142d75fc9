/*
 * Gets access credentials for the chosen region and namespace and writes them to the key file
 * whose path is passed to launched JVMs. getSecureToken copies the token fields into the
 * ServiceConnectContext, and storeSpasKey then writes the context's access key, secret key and
 * tenant id as three key=value lines. An existing file whose first three lines already match is
 * left as it is.
 */
package com.tordenix.intellij.service.edas.service.connect;

import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.tordenix.intellij.model.edas.service.connect.ServiceConnectConstants;
import com.tordenix.intellij.model.edas.service.connect.ServiceConnectContext;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.aliyuncs.edas.model.v20170801.GetSecureTokenResponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class SpasKeyManager {
    /**
     * One static API service instance is shared by every getSecureToken call.
     */
    private static EdasApiService edasApiService = new EdasApiService();

    public static final String EDAS_SPAS_KEY = ServiceConnectConstants.EDAS_SERVICE_CONNECT_DIR + File.separator + "spas_key";

    public static void getSecureToken(EdasPreferenceModel.EdasServiceConnectModel model,
                                      ServiceConnectContext connectContext) {
        GetSecureTokenResponse.SecureToken st = edasApiService.getSecureToken(model.getRegion().getRegionId(), model.getNamespace().getNamespaceId());
        // A null token leaves the context unchanged, so any earlier values stay in place.
        if (st != null) {
            connectContext.setAddressServerHost(st.getAddressServerHost());
            connectContext.setTenantId(st.getTenantId());
            connectContext.setAccessKey(st.getAccessKey());
            connectContext.setSecretKey(st.getSecretKey());
        }
    }

    public static void storeSpasKey(ServiceConnectContext connectContext) {
        File spasKeyFile = new File(EDAS_SPAS_KEY);
        if (spasKeyFile.exists()) {
            try {
                try (BufferedReader reader = new BufferedReader(new FileReader(spasKeyFile))) {
                    String ak = reader.readLine();
                    String sk = reader.readLine();
                    String tid = reader.readLine();

                    // Compared as exact line text. A missing line reads as null and never matches,
                    // so the file is rewritten.
                    if (("accessKey=" + connectContext.getAccessKey()).equals(ak)
                        && ("secretKey=" + connectContext.getSecretKey()).equals(sk)
                        && ("tenantId=" + connectContext.getTenantId()).equals(tid)) {
                        return;
                    }
                }
            } catch (Exception e) {
                // A read failure falls through to the delete and rewrite below.
                e.printStackTrace();
            }

            spasKeyFile.delete();
        }

        EdasServiceConnectUtils.touch(spasKeyFile);

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(spasKeyFile))) {
            // readLine accepts \n, \r or \r\n as a line end, so lines written with the platform
            // separator compare equal on the next call.
            String s = EdasServiceConnectUtils.getLineSeperator();
            writer.write("accessKey=" + connectContext.getAccessKey() + s);
            writer.write("secretKey=" + connectContext.getSecretKey() + s);
            writer.write("tenantId=" + connectContext.getTenantId() + s);
        } catch (Exception e) {
            // A write failure is only printed and may leave a partly written file.
            e.printStackTrace();
        }
    }
}
