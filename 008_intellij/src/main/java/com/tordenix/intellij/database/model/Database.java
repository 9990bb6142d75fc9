/*
 * Declares an empty model class with no fields or methods.
 */
package com.tordenix.intellij.database.model;

public class Database
{
}
