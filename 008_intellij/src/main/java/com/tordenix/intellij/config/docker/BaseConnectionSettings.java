/*
 * Holds the display name shared by the connection settings types; subclasses supply the transport
 * type and availability.
 */
package com.tordenix.intellij.config.docker;

public abstract class BaseConnectionSettings implements IConnectionSettings {
  private String name;

  protected BaseConnectionSettings(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
