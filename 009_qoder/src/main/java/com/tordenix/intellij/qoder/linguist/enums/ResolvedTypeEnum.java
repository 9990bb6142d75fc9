/*
 * Kinds a reference resolves to, including three unresolved variants.
 */
package com.tordenix.intellij.qoder.linguist.enums;

public enum ResolvedTypeEnum {
  PSI_CLASS,
  PSI_METHOD,
  PSI_VARIABLE,
  PSI_FIELD,
  PSI_UNRESOLVED_CLASS,
  PSI_UNRESOLVED_METHOD,
  PSI_UNRESOLVED_LOCAL_VARIABLE;
}
