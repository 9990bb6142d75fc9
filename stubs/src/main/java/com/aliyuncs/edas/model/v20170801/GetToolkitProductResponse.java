// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;

import java.util.List;

public class GetToolkitProductResponse extends AcsResponse {

    private Integer code;
    private List<Item> products;

    public Integer getCode() {
        return code;
    }

    public List<Item> getProducts() {
        return products;
    }

    public static class Item {

        private String product;

        public String getProduct() {
            return product;
        }
    }
}
