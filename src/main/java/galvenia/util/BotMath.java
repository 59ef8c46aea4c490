/*
 * Static angle, geometry and bullet helpers sharing one Random. Bearings are radians measured from
 * +y and turning toward +x, which is the convention polarToCoords and coordsToPolar share. clip
 * cuts a line at the field border.
 */
package galvenia.util;

import java.util.Random;

public class BotMath {
  public static final double DEGREES = 180 / Math.PI;
  public static final double PI2 = 2 * Math.PI;
  public static final double DEG90 = Math.PI / 2;
  public static final Random random = new Random();

  public static double normalizeRelativeAngle(double angle)
  {
    // The remainder keeps the sign of angle, so it lies in (-2π, 2π); the branches shift it into
    // (-π, π], so -3π/2 becomes π + (-π/2) = π/2 and exactly -π becomes π.
    double result = angle % PI2;
    if (result <= -Math.PI)
      result = Math.PI + result % Math.PI;
    else if (result > Math.PI)
      result = -Math.PI + result % Math.PI;

    return result;
  }

  public static double normalizeAbsoluteAngle(double angle)
  {
    // Java's % keeps the sign, so a negative remainder is lifted by 2π, e.g. -π/2 becomes 3π/2.
    if (angle < 0)
      return PI2 + angle % PI2;

    if (angle >= PI2)
      return angle % PI2;

    return angle;
  }

  public static boolean nextRandomBoolean(double threshold) {
    return (random.nextDouble() < threshold);
  }

  public static Coords polarToCoords(double bearing, double distance, Coords origin) {
    double x = origin.getX() + distance * Math.sin(bearing);
    double y = origin.getY() + distance * Math.cos(bearing);
    return new Coords(x, y);
  }

  public static Polar coordsToPolar(Coords object, Coords origin) {
    double distance = object.distance(origin);
    if (distance == 0)
      return new Polar(0.0, 0.0);

    double dx = object.getX() - origin.getX();
    double dy = object.getY() - origin.getY();
    // acos gives 0..π from +y; for points left of origin the angle is mirrored, so dx = -1, dy = 0
    // gives 2π - π/2 = 3π/2.
    double bearing = Math.acos(dy / distance);
    if (dx < 0)
      bearing = PI2 - bearing;
    return new Polar(bearing, distance);
  }

  public static double getShotVelocity(double firePower) {
    // Power is clamped to 0.1..3, giving speeds from 19.7 down to 11; power 2 gives 14, so a
    // distance of 140 takes 10.
    return 20 - 3 * Math.min(3, Math.max(0.1, firePower));
  }

  public static double getBulletFlightTime(double firePower, double targetDistance) {
    return targetDistance / getShotVelocity(firePower);
  }

  /**
   * The target when it lies on the field (dimensions holds width and height), else the point
   * where the line from source to target leaves the field.
   */
  public static Coords clip(Coords target, Coords source, Coords dimensions) {
    // The smaller share wins, since the line leaves the field at the first border it crosses.
    double share = Math.min(clipShare(source.getX(), target.getX(), dimensions.getX()),
                            clipShare(source.getY(), target.getY(), dimensions.getY()));
    if (share >= 1)
      return target;

    return new Coords(source.getX() + share * (target.getX() - source.getX()),
                      source.getY() + share * (target.getY() - source.getY()));
  }

  // The share of the way from 'from' to 'to' that stays within 0..max.
  private static double clipShare(double from, double to, double max) {
    // For from 100, to 900 and max 800 the share is 700 / 800 = 0.875; a target below zero
    // measures the share to zero instead.
    if (to > max)
      return (max - from) / (to - from);
    if (to < 0)
      return from / (from - to);
    return 1;
  }

  private BotMath() {

  }
}
