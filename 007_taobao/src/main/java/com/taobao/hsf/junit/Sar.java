package com.taobao.hsf.junit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * defines Pandora sar file to run.
 * Here lists a "representative" example:
 *
 * <pre>
 * <code>
 *  &#064;Sar(location = "target/test-deploy/xxx-sar-0.0.1-SNAPSHOT.sar",
 *        version = "0.0.1")
 *  &#064;RunWith(HsfJUnit4.class)
 *  public class DemoTest {
 *      &#064;Test
 *      public void demoTest() {
 *      }
 *  }
 * </code>
 * </pre>
 *
 * The alternative way is to define global sar rather than define test-class level. It's useful
 * for the layer architect.
 * The configuration is under "&lt;build&gt;" as follows:
 *
 * <pre>
 * <code>
 * &lt;plugin&gt;
 *    &lt;groupId&gt;org.apache.maven.plugins&lt;/groupId&gt;
 *    &lt;artifactId&gt;maven-surefire-plugin&lt;/artifactId&gt;
 *    &lt;configuration&gt;
 *        &lt;systemPropertyVariables&gt;
 *            &lt;sarVersion&gt;0.0.1&lt;/sarVersion&gt;
 *            &lt;sarLocation&gt;${project.groupId}.${project.artifactId}:jar:sar:0.0.1&lt;/sarLocation&gt;
 *        &lt;/systemPropertyVariables&gt;
 *    &lt;/configuration&gt;
 * &lt;/plugin&gt;
 * </code>
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
public @interface Sar {

    /**
     * the location of the sar.
     *
     * <p>
     * the location can be
     * <ul>
     *     <li> sar compression file, with the path relative to the project source directory</li>
     *     <li> sar compression file, with the absolute path</li>
     *     <li> sar unzip directory</li>
     *     <li> sar coordinate, in the form of: artifact:type:classifier:version</li>
     * </ul>
     *
     * @return location
     */
    String location() default "";

    /**
     * the sar version.
     */
    String version() default "";

    /**
     * whether share the container across unit tests.
     */
    boolean share() default true;
}
