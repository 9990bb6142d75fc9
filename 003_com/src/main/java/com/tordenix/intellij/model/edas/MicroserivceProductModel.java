/*
 * Names a microservice product by an id and a display name. It offers four predefined instances
 * and a lookup that maps an id string back to one of them. toString returns the display name,
 * which is null for an instance made with the no-argument constructor and never given a name.
 */
package com.tordenix.intellij.model.edas;

public class MicroserivceProductModel {
    private volatile String productId;
    private volatile String productName;

    /**
     * These four constants are the only values getModelByProductId can return; its checks run in
     * this order and stop at the first match.
     */
    public static MicroserivceProductModel EDAS = new MicroserivceProductModel("EDAS", "企业级分布式应用服务（EDAS）");
    public static MicroserivceProductModel SAE = new MicroserivceProductModel("SAE", "Serverless 应用引擎（SAE）");
    public static MicroserivceProductModel MSE = new MicroserivceProductModel("MSE", "微服务引擎（MSE）");
    public static MicroserivceProductModel SEATA = new MicroserivceProductModel("Seata", "分布式事务（Seata）");

    public MicroserivceProductModel() {
    }

    public static MicroserivceProductModel getModelByProductId(String productId) {
        // The argument must be non-null because it is lowercased first. Both sides are lowercased,
        // so "sae", "SAE" and "Sae" all return SAE, and an id matching no constant returns null.
        productId = productId.toLowerCase();
        if (EDAS.productId.toLowerCase().equals(productId)) {
            return EDAS;
        }
        if (SAE.productId.toLowerCase().equals(productId)) {
            return SAE;
        }
        if (MSE.productId.toLowerCase().equals(productId)) {
            return MSE;
        }
        if (SEATA.productId.toLowerCase().equals(productId)) {
            return SEATA;
        }
        return null;
    }

    public MicroserivceProductModel(String productId, String productName) {
        this.productId = productId;
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    @Override
    public String toString(){
        return this.productName;
    }
}
