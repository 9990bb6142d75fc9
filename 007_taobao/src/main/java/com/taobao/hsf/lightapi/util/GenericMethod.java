/*
 * Builder for a generic call that holds a method name, argument type names and argument values,
 * set through chained setters that each return this so calls can be strung together.
 */
package com.taobao.hsf.lightapi.util;

import com.alibaba.dubbo.common.utils.PojoUtils;

public class GenericMethod {
    private String methodName;
    private String[] argsType = new String[0];
    private Object[] argsVal = new Object[0];

    public GenericMethod() {

    }

    public GenericMethod(String methodName) {
        methodName(methodName);
    }

    public GenericMethod methodName(String methodName) {
        this.methodName = methodName;
        return this;
    }

    /**
     * An empty array is ignored, so the field keeps its previous array, which is an empty one by
     * default.
     */
    public GenericMethod argsType(String[] argsType) {
        if (argsType.length == 0)
            return this;
        this.argsType = argsType;
        return this;
    }

    /**
     * Delegates to Dubbo's PojoUtils to turn a plain object into its generic form, for use as an
     * argument value.
     */
    public static Object generalize(Object pojo) {
        return PojoUtils.generalize(pojo);
    }

    public GenericMethod argsVal(Object[] argsVal) {
        if (argsVal.length == 0)
            return this;
        this.argsVal = argsVal;
        return this;
    }


    public String getMethodName() {
        return methodName;
    }

    public String[] getArgsType() {
        return argsType;
    }

    public Object[] getArgsVal() {
        return argsVal;
    }
}
