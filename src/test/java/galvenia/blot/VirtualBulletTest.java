/*
 * Exercises VirtualBullet's movement and its hit and pass tests, the linear enemy aim, and the
 * reliability shared per class.
 */
package galvenia.blot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import galvenia.util.BotMath;
import galvenia.util.Coords;

public class VirtualBulletTest
{
	@Test
	public void ownBulletHitsARobotOnItsPathAndPassesOneBeside()
	{
		// BlotBot at (100, 100) at tick 5, firing east at power 3: 11 units a tick
		BlotBot bot = new BlotBot()
		{
			public double getX() { return 100; }
			public double getY() { return 100; }
			public long getTime() { return 5; }
		};
		VirtualBlotBullet bullet = new VirtualBlotBullet(4, Math.PI / 2, 3.0, bot);
		Coords onPath = new Coords(210, 110);
		Coords beside = new Coords(210, 160);

		// At tick 13 the bullet has flown 8 ticks, 88 units, to (188, 100). That is 22 short of
		// onPath's x, and short of beside, which lies about 125 from the origin.
		bullet.update(13);
		assertFalse(bullet.hasHit(onPath));
		assertFalse(bullet.hasPassed(beside, 800, 600));
		bullet.update(14);
		// At tick 14, 99 units puts it at (199, 100), 11 and 10 off onPath, while beside is 60 off
		// in y.
		assertTrue(bullet.hasHit(onPath));
		assertFalse(bullet.hasHit(beside));
		bullet.update(20);
		// At tick 20, 165 units exceeds the 125 to beside.
		assertTrue(bullet.hasPassed(beside, 800, 600));
	}


	@Test
	public void linearEnemyBulletMeetsARobotGoingStraight()
	{
		// we are at (400, 100) heading north at 8; the enemy fires from (100, 500) at tick 0
		Coords enemy = new Coords(100, 500);
		Coords me = new Coords(400, 100);
		LinearEnemyBullet bullet = new LinearEnemyBullet(2.0, enemy, 0, me, 0, 8);

		Coords later = BotMath.polarToCoords(0, 8 * bullet.getHitTime(), me);
		// A score above 0.85 allows about 4 units of offset from the line, room for the rounded
		// hit time.
		assertTrue(bullet.willHitProbability(later, 10) > 0.85);
		assertEquals(0.0, bullet.willHitProbability(me, 10), 0.0);
	}


	@Test
	public void reliabilityIsSharedByTheKindAndFollowsTheRealBullets()
	{
		// both aimed due north
		Coords enemy = new Coords(100, 100);
		Coords me = new Coords(100, 400);
		VirtualBullet north = new LinearEnemyBullet(2.0, enemy, 0, me, 0, 0);
		VirtualBullet next = new LinearEnemyBullet(2.0, enemy, 20, me, 0, 0);
		// The analyzer has no histories, so this falls back to the linear aim but keeps its own
		// reliability entry.
		VirtualBullet pattern = new PatternEnemyBullet(new PatternAnalyzer(16, 300), 2.0, enemy, 0, me, 0, 0);
		// Reliabilities live in a static map that other tests may already have moved, so only
		// changes are compared.
		double patternReliability = pattern.getReliability();

		double before = next.getReliability();
		// A heading a quarter turn off counts as a miss; the 0.05 below is within the 0.1 matching
		// angle.
		north.adaptReliability(Math.PI / 2);
		double fallen = next.getReliability();
		assertTrue(fallen < before);
		north.adaptReliability(0.05);
		assertTrue(next.getReliability() > fallen);
		assertEquals(patternReliability, pattern.getReliability(), 0.0);
	}
}
