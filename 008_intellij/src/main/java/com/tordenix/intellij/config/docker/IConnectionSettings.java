/*
 * Contract for connection settings: a name, a transport kind and an availability check.
 */
package com.tordenix.intellij.config.docker;

public interface IConnectionSettings {
  enum ConnectionType {
    UNIXSOCK,
    TCP
  }
  String getName();
  ConnectionType getType();
  boolean isAvailable();
}
