/*
 * Works out which remote service a PSI element refers to: its type, interface name, version and
 * group, all resolved once in the constructor. In a Java file, a class-level FeignClient
 * annotation marks Spring Cloud; otherwise a field carrying a Dubbo Reference or HSF consumer
 * annotation supplies the version, the group and its declared type as the name. In an XML file,
 * the root's first dubbo:reference or else hsf:consumer child supplies them. If no name was found,
 * it falls back to Dubbo and the qualified name of the element's containing class. The getters
 * then substitute defaults for a blank version or group.
 */
package com.tordenix.intellij.runner.edas.diagnosis;

import com.tordenix.commons.edas.diagnosis.ServiceType;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.PsiFieldImpl;
import com.intellij.psi.impl.source.PsiJavaFileImpl;
import com.intellij.psi.impl.source.PsiMethodImpl;
import com.intellij.psi.impl.source.xml.XmlFileImpl;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.jgoodies.common.base.Strings;

/**
 * 解析源码：
 * <pre>
 *     解析引用的服务类型
 * </pre>
 */
public class PsiAnalysisServiceImpl {
    /**
     * These fields are written only by init and read back by the getters; psiElement and psiFile
     * must be set before init runs.
     */
    private PsiElement psiElement;
    private PsiFile psiFile;
    private ServiceType serviceType;
    private String serviceName;
    private String methodName;
    private String dubboVersion;
    private String hsfVersion;
    private String registryAddr;
    private String group;

    public PsiAnalysisServiceImpl(PsiElement psiElement, PsiFile psiFile) {
        this.psiElement = psiElement;
        this.psiFile = psiFile;
        init();
    }

    /**
     * File kinds are matched by exact class equality, so subclasses of PsiJavaFileImpl or
     * XmlFileImpl fall through to the fallback at the end.
     */
    private void init() {
        //Java文件
        if (psiFile.getClass().equals(PsiJavaFileImpl.class)) {
            // Takes the first PsiClass found under the file, so only that class's FeignClient
            // annotation is checked.
            PsiClass psiClass = PsiTreeUtil.findChildOfAnyType(psiFile.getOriginalElement(), PsiClass.class);
            PsiAnnotation psiAnnotationSC = psiClass.getAnnotation("org.springframework.cloud.openfeign.FeignClient");
            if (psiAnnotationSC != null) {
                serviceType = ServiceType.SPRING_CLOUD;
                // getText returns the literal's source text with its quotes, e.g. "order-svc" in
                // quotes has length 11, and substring(1, 10) gives order-svc. A text of length 2
                // or less leaves serviceName unset, which triggers the fallback below.
                String name = psiAnnotationSC.findAttributeValue("name").getText();
                if (name.length() > 2) {
                    this.serviceName = name.substring(1, name.length() - 1);
                }
            } else {
                // Only a field element is inspected here; for any other element no annotation is
                // read and the fallback decides the result.
                if (psiElement.getClass().equals(PsiFieldImpl.class)) {
                    //Reference类找到注解，判断是dubbo还是hsf
                    PsiAnnotation psiAnnotationDubbo = ((PsiFieldImpl) psiElement).getAnnotation("org.apache.dubbo.config.annotation.Reference");
                    PsiAnnotation psiAnnotationHsf = ((PsiFieldImpl) psiElement).getAnnotation("com.alibaba.boot.hsf.annotation.HSFConsumer");
                    // Dubbo is tested before HSF, so a field carrying both annotations is treated
                    // as Dubbo.
                    if (psiAnnotationDubbo != null) {
                        //service type
                        serviceType = ServiceType.DUBBO;
                        //service version
                        String dubboVersion = psiAnnotationDubbo.findAttributeValue("version").getText();
                        if (dubboVersion.length() > 2) {
                            // Strips the quotes the same way, e.g. a quoted 1.0.0 becomes 1.0.0;
                            // an empty literal leaves the version null so getDubboVersion returns
                            // its default.
                            this.dubboVersion = dubboVersion.substring(1, dubboVersion.length() - 1);
                        }
                        //service group
                        String group = psiAnnotationDubbo.findAttributeValue("group").getText();
                        if (group.length() > 2) {
                            this.group = group.substring(1, group.length() - 1);
                        }
                        //service name
                        this.serviceName = ((PsiFieldImpl) psiElement).getType().getInternalCanonicalText();
                    } else if (psiAnnotationHsf != null) {
                        //service type
                        serviceType = ServiceType.HSF;
                        //service version
                        String hsfVersion = psiAnnotationHsf.findAttributeValue("serviceVersion").getText();
                        // Same quote stripping for the HSF version; an empty literal falls back to
                        // the HSF default version.
                        if (hsfVersion.length() > 2) {
                            this.hsfVersion = hsfVersion.substring(1, hsfVersion.length() - 1);
                        }
                        //service group
                        String group = psiAnnotationHsf.findAttributeValue("serviceGroup").getText();
                        if (group.length() > 2) {
                            this.group = group.substring(1, group.length() - 1);
                        }
                        //service name
                        this.serviceName = ((PsiFieldImpl) psiElement).getType().getInternalCanonicalText();
                    }
                }
            }
            //xml文件
        } else if (psiFile.getClass().equals(XmlFileImpl.class)) {
            //解析xml根节点
            XmlTag rootTag = ((XmlFileImpl) psiFile).getRootTag();
            //找到dubbo:reference 和 hsf:consumer标签
            XmlTag dubboTag = rootTag.findFirstSubTag("dubbo:reference");
            // findFirstSubTag searches only direct children of the root and returns the first
            // match, so later reference tags are ignored.
            XmlTag hsfTag = rootTag.findFirstSubTag("hsf:consumer");

            // XML attribute values come back without quotes, so no stripping is done; a missing
            // attribute leaves the field null.
            if (dubboTag != null) {
                //service type
                this.serviceType = ServiceType.DUBBO;
                //service version
                this.dubboVersion = dubboTag.getAttributeValue("version");
                //service name
                this.serviceName = dubboTag.getAttributeValue("interface");
                //group
                this.group = dubboTag.getAttributeValue("group");
            } else if (hsfTag != null) {
                //service type
                this.serviceType = ServiceType.HSF;
                //service version
                this.hsfVersion = hsfTag.getAttributeValue("version");
                //service name
                this.serviceName = hsfTag.getAttributeValue("interface");
                //group
                this.group = hsfTag.getAttributeValue("group");
            }
        }
        // Reached whenever nothing set a name, including a Spring Cloud client with an empty name.
        // The type is forced to DUBBO, overriding any type set above. The cast assumes the element
        // is a method, whose containing class then supplies the name.
        if (Strings.isBlank(serviceName)) {
            this.serviceType = ServiceType.DUBBO;
            //获取Dubbo方法所在类
            PsiClass dubboClass = ((PsiMethodImpl) psiElement).getContainingClass();
            this.serviceName = dubboClass.getQualifiedName();
        }
    }

    /**
     * get服务名
     *
     * @return 服务名
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * get服务类型
     *
     * @return 服务类型
     */
    public ServiceType getServiceType() {
        return this.serviceType;
    }

    /**
     * get dubbo服务版本
     *
     * @return 服务版本
     */
    public String getDubboVersion() {
        // A null or blank version yields an empty string rather than null.
        if (!Strings.isBlank(this.dubboVersion)) {
            return dubboVersion;
        }

        //默认dubbo版本
        return "";
    }

    /**
     * get hsf服务版本
     *
     * @return 服务版本
     */
    public String getHsfVersion() {
        // A null or blank version yields the fixed default 1.0.0.DAILY.
        if (!Strings.isBlank(this.hsfVersion)) {
            return hsfVersion;
        }

        //默认hsf版本
        return "1.0.0.DAILY";
    }

    /**
     * get 服务分组
     *
     * @return 服务分组
     */
    public String getGroup() {
        if (!Strings.isBlank(this.group)) {
            return this.group;
        } else {
            // The default group depends on the resolved type: HSF for HSF, DEFAULT_GROUP for
            // Dubbo.
            if (this.serviceType == ServiceType.HSF) {
                //默认hsf分组
                return "HSF";
            } else if (this.serviceType == ServiceType.DUBBO) {
                //默认dubbo分组
                return "DEFAULT_GROUP";
            }
        }
        // Reached only when the group is blank and the type is Spring Cloud or null, so the blank
        // or null group is returned as stored.
        return group;
    }
}
