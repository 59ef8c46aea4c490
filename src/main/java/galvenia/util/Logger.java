/*
 * Keeps one static PrintWriter for a whole battle and filters messages by level before writing. It
 * flushes after every line, so each message reaches the file at once. Until init succeeds, every
 * message is dropped.
 */
package galvenia.util;

import java.io.IOException;
import java.io.PrintWriter;

import robocode.AdvancedRobot;
import robocode.RobocodeFileWriter;

/**
 * Writes lines at or above the level given to init into a file of the robot's data folder.
 * Levels: info 1, warn 2, error 3, fatal 4.
 */
public class Logger {
  static PrintWriter out = null;
  static int level = 1;

  public static void init(String fileName, int level, AdvancedRobot robot) {
    // The first call of a battle starts the file anew, the later rounds append to it.
    boolean append = (out != null);
    if (out != null)
      out.close();

    Logger.level = level;
    try {
      out = new PrintWriter(new RobocodeFileWriter(robot.getDataFile(fileName).getPath(), append));
    }
    catch (IOException e) {
      // A failed open leaves logging off until the next init, because write returns at once while
      // out is null.
      out = null;
    }
  }

  public static void info(String message) {
    write(1, "INFO", message);
  }

  public static void warn(String message) {
    write(2, "WARN", message);
  }

  public static void error(String message) {
    write(3, "ERROR", message);
  }

  public static void fatal(String message) {
    write(4, "FATAL", message);
  }

  // PrintWriter keeps write errors (the data quota, say) to itself.
  static void write(int messageLevel, String name, String message) {
    // Example: at level 2, info is dropped while warn, error and fatal are written.
    if (out == null || messageLevel < level)
      return;

    out.println(name + ": " + message);
    out.flush();
  }

  private Logger() {

  }
}
