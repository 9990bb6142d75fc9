/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.alibaba.tala.codeup.ui.component;

public class ParticipantEditTable {

}
