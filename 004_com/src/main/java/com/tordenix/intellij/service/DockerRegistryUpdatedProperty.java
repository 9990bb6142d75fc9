/*
 * Observable property whose value is a list of DockerRegistry entries. It adds nothing to
 * ObjectProp.
 */
package com.tordenix.intellij.service;

import com.tordenix.commons.host.model.DockerRegistry;
import com.tordenix.commons.util.observable.ObjectProp;

import java.util.List;

public class DockerRegistryUpdatedProperty extends ObjectProp<List<DockerRegistry>> {

}
