/*
 * Fetches a secure token from the SAE or EDAS API, depending on the product in the connect model,
 * and copies its fields into the registry context. The context's access key, secret key and tenant
 * id are then kept in a spas_key file as three key=value lines in that order. storeSpasKey writes
 * whatever the context holds, so the file reflects the token only after setSecureToken has filled
 * the context.
 */
package com.tordenix.intellij.service.edas.registry.cloud;

import com.tordenix.intellij.model.edas.MicroserivceProductModel;
import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.tordenix.intellij.model.edas.registry.cloud.EdasRegistryConstants;
import com.tordenix.intellij.model.edas.registry.cloud.EdasRegistryContext;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectUtils;
import com.tordenix.intellij.service.sae.SaeApiService;
import com.aliyuncs.edas.model.v20170801.GetSecureTokenResponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class SpasKeyManager {
    private static EdasApiService edasApiService = new EdasApiService();
    private static SaeApiService saeApiService = new SaeApiService();
    public final static String EDAS_SPAS_KEY = EdasRegistryConstants.EDAS_SERVICE_CONNECT_DIR + File.separator + "spas_key";

    /**
     * A null product, or any product id other than SAE's, goes to the EDAS API. The model's region
     * and namespace are dereferenced, so they must be set. If the token is null the context is
     * left unchanged and no error is raised.
     */
    public static void setSecureToken(EdasPreferenceModel.EdasServiceConnectModel model, EdasRegistryContext connectContext) throws Exception {
        GetSecureTokenResponse.SecureToken st = null;
        MicroserivceProductModel product = model.getProduct();
        if (product != null && MicroserivceProductModel.SAE.getProductId().equals(product.getProductId())) {
            st = saeApiService.getSecureToken(model.getRegion().getRegionId(), model.getNamespace().getNamespaceId());
        } else {
            st = edasApiService.getSecureToken(model.getRegion().getRegionId(), model.getNamespace().getNamespaceId());
        }
        if (st != null) {
            // console info
            connectContext.setAddressServerHost(st.getAddressServerHost());
            connectContext.setTenantId(st.getTenantId());
            // local files
            connectContext.setAccessKey(st.getAccessKey());
            connectContext.setSecretKey(st.getSecretKey());
            // subscribe env
            connectContext.setUserId(st.getUserId());
            // The token's region id is stored as the context's micro space.
            connectContext.setMicroSpace(st.getRegionId());
            connectContext.setMseIntranetAddress(st.getMseIntranetAddress());
        }
    }

    /**
     * The file is rewritten when any of its first three lines differs from the context, when a
     * line is missing, or when reading fails. Example: the same access key and tenant id with a
     * new secret key fails the second comparison, so the file is deleted and written again.
     */
    public static void storeSpasKey(EdasRegistryContext connectContext) {
        File spasKeyFile = new File(EDAS_SPAS_KEY);
        if (spasKeyFile.exists()) {
            try {
                try (BufferedReader reader = new BufferedReader(new FileReader(spasKeyFile))) {
                    String ak = reader.readLine();
                    String sk = reader.readLine();
                    String tid = reader.readLine();
                    // lines are stored as key=value, see below
                    if (("accessKey=" + connectContext.getAccessKey()).equals(ak)
                            && ("secretKey=" + connectContext.getSecretKey()).equals(sk)
                            && ("tenantId=" + connectContext.getTenantId()).equals(tid)) {
                        return;
                    }
                }
            } catch (Exception e) {
                // A read error falls through to deleting and rewriting the file.
                e.printStackTrace();
            }
            spasKeyFile.delete();
        }
        EdasServiceConnectUtils.touch(spasKeyFile);
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(spasKeyFile))) {
            // readLine accepts any of the usual line endings, so the comparison above matches
            // whatever separator this returns.
            String newline = EdasServiceConnectUtils.getLineSeperator();
            writer.write("accessKey=" + connectContext.getAccessKey() + newline);
            writer.write("secretKey=" + connectContext.getSecretKey() + newline);
            writer.write("tenantId=" + connectContext.getTenantId() + newline);
        } catch (Exception e) {
            // A failed write is only printed. A partly written file then fails the comparison on
            // the next call and is rewritten.
            e.printStackTrace();
        }
    }
}
