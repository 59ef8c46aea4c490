/*
 * Holds one shot's aim angle, target distance and fire power; the copy constructor duplicates all
 * three.
 */
package galvenia.util;

public class FireParameters {
  double angle;
  double firePower;
  double distance;

  /**
   * Arguments come as angle, distance, firePower, not in field order.
   */
  public FireParameters(double angle, double distance, double firePower) {
    this.angle = angle;
    this.distance = distance;
    this.firePower = firePower;
  }

  public FireParameters(FireParameters parameters) {
    this.angle = parameters.angle;
    this.distance = parameters.distance;
    this.firePower = parameters.firePower;
  }

  public double getAngle() {
    return angle;
  }

  public double getFirePower() {
    return firePower;
  }

  public double getDistance() {
    return distance;
  }
}
