/*
 * Checks the ring buffer's order and overwriting, MultimodeStatistics' choice when one mode is
 * always hit, and BotMath.clip on points inside and outside the field.
 */
package galvenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class UtilTest {
  @Test
  public void objectBufferGivesNewestFirstAndDropsTheOldest() {
    ObjectBuffer buffer = new ObjectBuffer(3);
    for (int i = 1; i <= 4; i++)
      buffer.add(Integer.valueOf(i));

    assertEquals(3, buffer.size());
    assertEquals(4, buffer.get());
    assertEquals(3, buffer.get(1));
    assertEquals(2, buffer.get(2));
  }

  @Test
  public void invertedStatisticsFavourTheModeThatIsHitLeast() {
    // Mode 0 is hit after every add and mode 1 never; with the second argument true, mode 1 is
    // expected.
    MultimodeStatistics stats = new MultimodeStatistics(2, true);
    for (int i = 0; i < 30; i++) {
      stats.add();
      stats.hit(0);
    }
    assertEquals(1, stats.getBestMode());
  }

  @Test
  public void clipKeepsPointsOnTheFieldAndCutsOthersAtTheEdge() {
    Coords field = new Coords(800, 600);
    Coords source = new Coords(400, 300);
    Coords inside = new Coords(790, 10);
    // A point already on the field comes back as the same object.
    assertSame(inside, BotMath.clip(inside, source, field));

    // The line from (400, 300) to (1200, 500) reaches x = 800 halfway along, at y = 400.
    Coords right = BotMath.clip(new Coords(1200, 500), source, field);
    assertEquals(800, right.getX(), 1e-9);
    assertEquals(400, right.getY(), 1e-9);

    // The line to (0, -300) reaches y = 0 halfway along, at x = 200.
    Coords belowLeft = BotMath.clip(new Coords(0, -300), source, field);
    assertEquals(200, belowLeft.getX(), 1e-9);
    assertEquals(0, belowLeft.getY(), 1e-9);
  }
}
