/*
 * A fixed pair of a bearing and a distance; callers use the bearing either absolute or relative to
 * a heading.
 */
package galvenia.util;

/**
 * A bearing in radians (0 along +y, clockwise) and a distance.
 */
public class Polar {
  double bearing;
  double distance;

  public Polar(double bearing, double distance) {
    this.bearing = bearing;
    this.distance = distance;
  }

  public double getBearing() {
    return bearing;
  }

  public double getDistance() {
    return distance;
  }
}
