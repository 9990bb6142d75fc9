/*
 * Tests the parser over hand-built PSI. psi makes a dynamic proxy for any PSI interface that
 * answers named methods from a map, runs the interface's default methods, and gives identity
 * hashCode and equals; any other method returns null. The annotation, modifier, literal and array
 * helpers nest these proxies into qualified names, parameter lists, name-value pairs and values,
 * and method wraps them into a PsiMethod. One test checks class and method mapping metadata. The
 * other feeds the parsed mapping and a hand-filled Api into MethodDetailParser and checks the
 * resulting detail.
 */
package com.tordenix.intellij.parser;

import com.tordenix.intellij.model.edas.openapi.Api;
import com.tordenix.intellij.model.edas.openapi.MethodDetail;
import com.tordenix.intellij.model.edas.openapi.ParameterDetail;
import com.tordenix.intellij.model.edas.openapi.metadata.ControllerMethodMetadata;
import com.tordenix.intellij.model.edas.openapi.metadata.RequestMappingMetadata;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiAnnotationParameterList;
import com.intellij.psi.PsiArrayInitializerMemberValue;
import com.intellij.psi.PsiLiteralExpression;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiNameValuePair;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiParameterList;
import com.intellij.psi.PsiPrimitiveType;
import com.intellij.psi.PsiType;
import org.junit.jupiter.api.Test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The API gateway import's reading of a Spring controller, over the PSI of its annotations:
 * <pre>
 * &#64;RequestMapping(path = {"/users", "/people"})
 * class UserController {
 *     &#64;GetMapping &#64;PostMapping("/all") List list()
 *     &#64;PostMapping("/add") int add(&#64;RequestBody int user)
 *     void helper()
 * }
 * </pre>
 */
class SpringParserTest {
    /**
     * Prefixed to every short annotation name, so getQualifiedName returns the full Spring name.
     */
    private static final String WEB = "org.springframework.web.bind.annotation.";

    @Test
    void controllerMappingsAreRead() {
        // A class-level mapping that gives only a path yields both paths in order, and the methods
        // GET and POST although none are given.
        RequestMappingMetadata controller = SpringParser.parseRequestMappingAnnotation(
                annotation("RequestMapping", "path", new String[]{"/users", "/people"}));
        assertEquals(List.of("/users", "/people"), controller.getPath());
        assertEquals(List.of("GET", "POST"), controller.getMethod());

        // With GetMapping and PostMapping on one method, the result follows GetMapping: method GET
        // and path "/", since GetMapping has no value; PostMapping's "/all" is not used.
        ControllerMethodMetadata list = SpringParser.parseMethod(method("list", annotation("GetMapping"),
                annotation("PostMapping", null, "/all")));
        assertEquals(List.of("GET"), list.getRequestMapping().getMethod());
        assertEquals(List.of("/"), list.getRequestMapping().getPath());

        // A method without annotations is no controller method and yields null.
        assertNull(SpringParser.parseMethod(method("helper")));
    }

    @Test
    void aPostWithARequestBodyConsumesJson() {
        // Here the path is given under the attribute name value, unlike the nameless "/all" above.
        PsiMethod add = method("add", annotation("PostMapping", "value", "/add"));
        ControllerMethodMetadata metadata = SpringParser.parseMethod(add);
        assertEquals(List.of("/add"), metadata.getRequestMapping().getPath());
        Api api = new Api();
        api.setClassName("com.demo.UserController");
        api.setName("add");
        api.setOperationId("addUsingPOST");
        api.setHttpMethod("POST");
        // Consumes and produces come from the parsed mapping; the other fields are set by hand.
        api.setConsumes(metadata.getRequestMapping().getConsumes());
        api.setProduces(metadata.getRequestMapping().getProduces());
        // A proxy parameter with a name, an int type and a RequestBody annotation; its other
        // methods return null.
        PsiParameter user = psi(PsiParameter.class, Map.of("getName", "user", "getType", primitive("int"),
                "getModifierList", modifiers(annotation("RequestBody"))));
        api.setParameters(psi(PsiParameterList.class, Map.of("getParameters", new PsiParameter[]{user})));
        api.setReturnType(primitive("int"));

        MethodDetail detail = MethodDetailParser.parse(api);
        // The tag is the simple class name UserController, lower-cased with its words joined by
        // hyphens.
        assertEquals(List.of("user-controller"), detail.getTags());
        assertEquals(List.of("*/*"), detail.getProduces());
        assertEquals(List.of("application/json"), detail.getConsumes());
        ParameterDetail body = detail.getParameters().get(0);
        // The RequestBody parameter goes in the body with schema type integer, and the int return
        // type gives format int32 under response 200.
        assertEquals("body", body.getIn());
        assertEquals("integer", body.getSchema().getType());
        assertEquals("int32", detail.getResponse().getDetails().get("200").getSchema().getFormat());
    }

    private static PsiMethod method(String name, PsiAnnotation... annotations) {
        return psi(PsiMethod.class, Map.of("getName", name, "getModifierList", modifiers(annotations)));
    }

    private static PsiModifierList modifiers(PsiAnnotation... annotations) {
        return psi(PsiModifierList.class, Map.of("getAnnotations", annotations));
    }

    /** An annotation of org.springframework.web.bind.annotation, with one attribute when a value is given (a null name: the value alone). */
    private static PsiAnnotation annotation(String name, String attribute, Object value) {
        // A HashMap because the attribute name may be null, as for the nameless "/all", and Map.of
        // throws NullPointerException on a null value.
        Map<String, Object> pair = new HashMap<>();
        pair.put("getName", attribute);
        // A String array becomes an array initializer of literals; any other value is cast to
        // String and becomes one literal.
        pair.put("getValue", value instanceof String[] ? array((String[]) value) : literal((String) value));
        PsiNameValuePair[] pairs = {psi(PsiNameValuePair.class, pair)};
        return psi(PsiAnnotation.class, Map.of("getQualifiedName", WEB + name,
                "getParameterList", psi(PsiAnnotationParameterList.class, Map.of("getAttributes", pairs))));
    }

    private static PsiAnnotation annotation(String name) {
        // An empty pair array rather than null, so the annotation has no attributes.
        return psi(PsiAnnotation.class, Map.of("getQualifiedName", WEB + name,
                "getParameterList", psi(PsiAnnotationParameterList.class, Map.of("getAttributes", new PsiNameValuePair[0]))));
    }

    private static PsiArrayInitializerMemberValue array(String... values) {
        // Each value becomes its own literal proxy, kept in the order given.
        PsiAnnotationMemberValue[] literals = new PsiAnnotationMemberValue[values.length];
        for (int i = 0; i < values.length; i++) {
            literals[i] = literal(values[i]);
        }
        return psi(PsiArrayInitializerMemberValue.class, Map.of("getInitializers", literals));
    }

    private static PsiLiteralExpression literal(String value) {
        return psi(PsiLiteralExpression.class, Map.of("getValue", value));
    }

    private static PsiType primitive(String name) {
        // Both the presentable and the canonical text return the given name, such as int.
        return new PsiPrimitiveType() {
            @Override
            public String getPresentableText() {
                return name;
            }

            @Override
            public String getCanonicalText() {
                return name;
            }
        };
    }

    /** An element of the given kind answering the named methods; its other default methods as the PSI defines them. */
    private static <T> T psi(Class<T> type, Map<String, Object> answers) {
        // Lookup order is a mapped answer first, even for hashCode or equals, then the interface's
        // default method through invokeDefault. After that come identity hashCode and reference
        // equality, so proxies behave in maps and sets. Any other method returns null, which
        // throws NullPointerException when the method's return type is primitive.
        InvocationHandler handler = (proxy, method, args) -> answers.containsKey(method.getName()) ? answers.get(method.getName())
                : method.isDefault() ? InvocationHandler.invokeDefault(proxy, method, args)
                : method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                : method.getName().equals("equals") ? proxy == args[0] : null;
        // The proxy implements only the given interface and is defined in that interface's class
        // loader.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }
}
