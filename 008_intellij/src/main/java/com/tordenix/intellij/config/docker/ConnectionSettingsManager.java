/*
 * Chooses Docker connection settings by trying sources in a fixed order: the local Unix socket,
 * then the DOCKER_HOST environment variable, then a TCP address on the loopback interface.
 * loadDefaultConnectionSettings returns the first probe that gives a non-null result. A static
 * factory builds the same kind of TCP settings from a Properties map instead of the process
 * environment. The class keeps no state between calls, so the probes can be called alone or in any
 * order.
 */
package com.tordenix.intellij.config.docker;

import com.tordenix.intellij.core.IConstants;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import jnr.unixsocket.UnixSocketAddress;
import jnr.unixsocket.UnixSocketChannel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConnectionSettingsManager {
  private static Logger logger = LogManager.getLogger(ConnectionSettingsManager.class);

  /**
   * Each probe returns null when its source cannot be used, which makes the loop move on to the
   * next one; defaultWithTcp always builds an object.
   */
  public IConnectionSettings loadDefaultConnectionSettings() {
    IConnectionSettings settings = defaultsWithUnixSocket();
    if (settings != null) {
      return settings;
    }
    settings = defaultsWithSystemEnv();
    if (settings != null) {
      return settings;
    }
    settings = defaultWithTcp();
    if (settings != null) {
      return settings;
    }
    return null;
  }

  /**
   * Check if the /var/run/docker.sock is available.
   *
   * @return UnixSocketConnectionSettings
   */
  public IConnectionSettings defaultsWithUnixSocket() {
    File dockerSock = new File(IConstants.DEFAULT_UNIX_SOCKET_PATH.replace("unix://", ""));
    // A socket that is missing, or that the process cannot both read and write, is skipped without
    // trying to connect.
    if (dockerSock.exists() && dockerSock.canRead() && dockerSock.canWrite()) {
      UnixSocketAddress socketAddress = new UnixSocketAddress(dockerSock);
      // Opening the channel shows that something accepts connections on the socket;
      // try-with-resources closes it at once, and the returned settings keep the scheme-prefixed
      // path and an empty name.
      try (UnixSocketChannel channel = UnixSocketChannel.open(socketAddress)) {
        return new UnixSocketConnectionSettings("", IConstants.DEFAULT_UNIX_SOCKET_PATH);
      } catch (IOException e) {
        // A failed connect is logged only at debug level and falls through to null, so the caller
        // tries the next source.
        logger.debug(e);
      }
    }
    return null;
  }

  /**
   * Load system level environment settings.
   *
   * @return TCPConnectionSettings
   */
  public IConnectionSettings defaultsWithSystemEnv() {
    String dockerHost = System.getenv(IConstants.DOCKER_HOST);
    if (dockerHost != null) {
      // The certificate path may be unset; the settings are still returned, with a null path.
      String pathToCertificates = System.getenv(IConstants.DOCKER_CERT_PATH);
      return new TCPConnectionSettings("", dockerHost, pathToCertificates);
    }
    return null;
  }

  /**
   * Load docker settings from 127.0.0.1:2375.
   *
   * @return TCPConnectionSettings
   */
  public IConnectionSettings defaultWithTcp() {
    // This never returns null, so it is the final fallback.
    return new TCPConnectionSettings("", "127.0.0.1:2375", null);
  }

  /**
   *  Create TCP connection settings for docker.
   *
   * @param dockerSettings Properties
   * @return TCPConnectionSettings
   */
  public static IConnectionSettings createDockerConnectionSettings(Properties dockerSettings) {
    // The Properties keys have the same names as the environment variables read by
    // defaultsWithSystemEnv.
    Object dockerHostEnvVariable = dockerSettings.get(IConstants.DOCKER_HOST);
    Object dockerCertPathEnvVariable = dockerSettings.get(IConstants.DOCKER_CERT_PATH);
    // Without a host there are no settings, whether or not a certificate path is present.
    if (dockerHostEnvVariable == null) {
      return null;
    }
    return new TCPConnectionSettings("", dockerHostEnvVariable.toString(),
        dockerCertPathEnvVariable != null ? dockerCertPathEnvVariable.toString() : null);
  }
}
