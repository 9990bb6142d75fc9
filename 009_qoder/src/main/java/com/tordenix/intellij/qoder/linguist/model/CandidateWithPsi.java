/*
 * Serializable pair of one candidate text and the Cosy PSI tree built for it; Lombok generates
 * accessors, equals, hashCode and both constructors.
 */
package com.tordenix.intellij.qoder.linguist.model;

import com.tordenix.intellij.qoder.linguist.psi.model.CosyPsiElement;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CandidateWithPsi implements Serializable {
  String candidateText;
  CosyPsiElement cosyPsiElement;
}
