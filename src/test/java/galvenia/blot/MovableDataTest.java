/*
 * Checks the position MovableData derives from a scan, both prediction methods, and the carrying
 * over of attack marks, using hand-built ScannedRobotEvents.
 */
package galvenia.blot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import galvenia.util.Coords;

import robocode.ScannedRobotEvent;

public class MovableDataTest
{
	// a robot 50 units straight ahead of BlotBot at (100, 50), so at (100, 100)
	static MovableData scan(double heading, double velocity, long time, MovableData old)
	{
		// The event's arguments are name, energy 100, relative bearing 0, distance 50, then the
		// target's heading and velocity.
		ScannedRobotEvent e = new ScannedRobotEvent("target", 100, 0, 50, heading, velocity);
		e.setTime(time);
		return new MovableData(e, 100, 50, 0, old);
	}


	static void assertCoords(double x, double y, Coords c)
	{
		assertEquals(x, c.getX(), 1e-9);
		assertEquals(y, c.getY(), 1e-9);
	}


	@Test
	public void predictionsCountFromTheObservationsOwnTime()
	{
		// heading west, then north one tick later: turning a quarter circle a tick
		MovableData md = scan(0, 8, 10, scan(3 * Math.PI / 2, 8, 9, null));
		assertCoords(100, 100, md.coords);

		// Observed at tick 10 and asked for tick 12 plus 1, this is three ticks at 8 units heading
		// north.
		assertCoords(100, 124, md.getLinearPredictedCoords(1, 12));
		// east, south, west, north: back where it was, four ticks after the observation
		assertCoords(108, 92, md.getCircularPredictedCoords(1, 11));
		assertCoords(100, 100, md.getCircularPredictedCoords(2, 12));
	}


	@Test
	public void attackMarksSurviveTheNextScan()
	{
		MovableData first = scan(0, 8, 10, null);
		// The default of -1000 makes the first observation look long past any attack.
		assertTrue(10 - first.lastAttackTime > 80);

		first.lastAttackTime = 7;
		first.wasAlreadyAttacked = true;
		MovableData next = scan(0, 8, 11, first);
		assertEquals(7, next.lastAttackTime);
		assertTrue(next.wasAlreadyAttacked);
	}
}
