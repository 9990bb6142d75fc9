package com.tordenix.intellij.config.docker;

import java.util.regex.Pattern;

/**
 * A Docker daemon reached over TCP, e.g. tcp://127.0.0.1:2375, with the folder of its client
 * certificates when it needs them.
 */
public class TCPConnectionSettings extends BaseConnectionSettings {
  /**
   * An IPv4 address, or a host name, with a port: what a TCP Docker URI must contain.
   */
  public static final Pattern IPADDR_PATTERN = Pattern.compile("([\\w.-]+):(\\d{1,5})");

  private final String host;
  private final String pathToCertificates;

  public TCPConnectionSettings(String name, String host, String pathToCertificates) {
    super(name);
    if (host == null || host.isEmpty() || host.matches("\\w+://.*")) {
      this.host = host;
    } else {
      this.host = "tcp://" + host;
    }
    this.pathToCertificates = pathToCertificates;
  }

  @Override
  public ConnectionType getType() {
    return IConnectionSettings.ConnectionType.TCP;
  }

  @Override
  public boolean isAvailable() {
    // Like the Unix socket settings, availability is found by testing the connection, not here.
    return false;
  }

  public String getHost() {
    return host;
  }

  public String getPathToCertificates() {
    return pathToCertificates;
  }

  @Override
  public String toString() {
    return host;
  }
}
