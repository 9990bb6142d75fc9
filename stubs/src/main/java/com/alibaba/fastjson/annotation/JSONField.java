// Stand-in for the JSON library (com.alibaba.fastjson): only the members this project calls; hands its work on to gson.
package com.alibaba.fastjson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The JSON name of a field, and whether it is written and read. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
public @interface JSONField {

    String name() default "";

    boolean serialize() default true;

    boolean deserialize() default true;
}
