/*
 * Unix-socket connection settings whose path is normalised to carry a scheme; toString returns
 * that path.
 */
package com.tordenix.intellij.config.docker;

public class UnixSocketConnectionSettings extends BaseConnectionSettings {
  private String path = "";
  public UnixSocketConnectionSettings(String name, String path) {
    super(name);
    if (path == null || path.isEmpty() || path.matches("\\w+://.*")) {
      this.path = path;
    } else {
      this.path = "unix://" + path;
    }
  }

  @Override
  public ConnectionType getType() {
    return IConnectionSettings.ConnectionType.UNIXSOCK;
  }

  @Override
  public boolean isAvailable() {
    return false;
  }

  public String getPath() {
    return this.path;
  }

  @Override
  public String toString() {
    return this.path;
  }
}
