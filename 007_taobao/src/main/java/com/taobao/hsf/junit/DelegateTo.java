package com.taobao.hsf.junit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.junit.runner.Runner;
import org.junit.runners.JUnit4;

/**
 * Delegate the junit testcase to another runner.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
public @interface DelegateTo {

    /**
     * Delegate the junit testcase to this runner
     *
     * @return the runner with only one constructor parameter, a {@code Class<?> clazz} instance
     */
    Class<? extends Runner> value() default JUnit4.class;
}
