/*
 * Acts as a console-only process handler with no real child process: deployment code writes tagged
 * log lines to the run console through it. Each message passes a level filter, gets a prefix and
 * an output type, and then goes through an ANSI decoder whose decoded pieces return to the base
 * class's text notification. Once the run is terminating or terminated, messages go to the log
 * file instead. The level is fixed at construction from a shared priority value.
 */
package com.tordenix.intellij.runner;

import com.tordenix.commons.log.ILog;
import com.tordenix.commons.log.Level;
import com.tordenix.commons.log.Priority;
import com.tordenix.intellij.config.RegionStore;
import com.intellij.execution.process.AnsiEscapeDecoder;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.util.Key;

import java.io.OutputStream;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RunProcessHandler extends ProcessHandler implements ILog, AnsiEscapeDecoder.ColoredTextAcceptor {
  private static Logger logger = LogManager.getLogger(RunProcessHandler.class);

  private static final String PROCESS_TERMINATED = "The process has been terminated";

  private Level level;
  private AnsiEscapeDecoder decoder = new AnsiEscapeDecoder();

  public RunProcessHandler() {
    // A priority of -1 means none has been set yet; it is then taken from the debug flag in the
    // region settings, 1 for debug and 2 otherwise, and written back through setPriotity.
    if (Priority.getPriotity() == -1) {
      RegionStore regionStore = ServiceManager.getService(RegionStore.class);
      boolean debugMode = regionStore.getModel().isDebug();
      if (debugMode) {
        Priority.setPriotity(1);
      } else {
        Priority.setPriotity(2);
      }
    }

    this.level = new Level(Priority.getPriotity());
  }

  @Override
  public void notifyTextAvailable(@NotNull final String text, @NotNull final Key outputType) {
    // The decoder calls coloredTextAvailable once for each styled piece of the text.
    decoder.escapeText(text, outputType, this);
  }

  private void printMessage(String message, Key type) {
    if (!isProcessTerminating() && !isProcessTerminated()) {
      notifyTextAvailable(message, type);
    } else {
      logger.warn(message);
    }
  }

  public void printInfo(String message) {
    printMessage(String.format("[INFO] %s\n", message), ProcessOutputTypes.STDOUT);
  }

  public void printError(String message) {
    printMessage(String.format("[ERROR] %s\n", message), ProcessOutputTypes.STDERR);
  }

  public void printDebug(String message) {
    printMessage(String.format("[DEBUG] %s\n", message), ProcessOutputTypes.STDOUT);
  }

  /**
   * Builds the message and every stack frame into a single STDERR write, unlike error(Exception),
   * which prints each frame as its own line.
   */
  public void printException(final Exception e) {
    final StringBuffer buffer = new StringBuffer();
    buffer.append(String.format("[ERROR] %s\n", e.getMessage()));
    final StackTraceElement[] traceElements = e.getStackTrace();
    for (final StackTraceElement element : traceElements) {
      buffer.append("\tat " + element + "\n");
    }

    printMessage(buffer.toString(), ProcessOutputTypes.STDERR);
  }

  public void println() {
    printMessage("\n", ProcessOutputTypes.STDOUT);
  }

  @Override
  public void notifyProcessTerminated(int exitCode) {
    super.notifyProcessTerminated(exitCode);
  }

  @Override
  protected void destroyProcessImpl() {
    // With no process to kill, stopping only reports the handler as detached.
    notifyProcessDetached();
  }

  @Override
  protected void detachProcessImpl() {
    notifyProcessDetached();
  }

  @Override
  public boolean detachIsDefault() {
    return false;
  }

  public void notifyComplete() {
    this.notifyProcessTerminated(0);
  }

  @Nullable
  @Override
  public OutputStream getProcessInput() {
    return null;
  }

  @Override
  public void print(String message) {
    // Each log method prints only when its own level is greater than or equal to the handler's
    // level.
    if (Level.INFO.isGreaterOrEqual(level)) {
      printMessage(message, ProcessOutputTypes.STDOUT);
    }
  }

  @Override
  public void info(String msg) {
    if (Level.INFO.isGreaterOrEqual(level)) {
      printInfo(msg);
    }
  }

  @Override
  public void debug(String msg) {
    if (Level.DEBUG.isGreaterOrEqual(level)) {
      printDebug(msg);
    }
  }

  @Override
  public void warn(String msg) {
    // Warnings are shown with the ERROR prefix on STDERR, the same as errors.
    if (Level.WARN.isGreaterOrEqual(level)) {
      printError(msg);
    }
  }

  @Override
  public void error(String msg) {
    if (Level.ERROR.isGreaterOrEqual(level)) {
      printError(msg);
    }
  }

  @Override
  public void error(Exception e) {
    if (Level.ERROR.isGreaterOrEqual(level)) {
      printError(e.toString());
      Arrays.stream(e.getStackTrace()).forEach(s -> printError("      " + s.toString()));
    }
  }

  @Override
  public void coloredTextAvailable(@NotNull String s, @NotNull Key key) {
    // Calls the base method directly, because calling this class's notifyTextAvailable would feed
    // the text back into the decoder without end.
    super.notifyTextAvailable(s, key);
  }
}
