/*
 * A Point2D.Double subclass for battlefield positions that adds only in-place vector addition.
 */
package galvenia.util;

import java.awt.geom.Point2D;

/**
 * A point on the battlefield; distance(Coords) and distance(x, y) come from Point2D.
 */
public class Coords extends Point2D.Double {
  public Coords(double x, double y) {
    super(x, y);
  }

  /**
   * Moves this point by the other one, in place.
   */
  public void add(Coords other) {
    // This mutates the object, so every holder of this reference sees the move.
    x += other.x;
    y += other.y;
  }
}
