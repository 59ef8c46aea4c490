/*
 * Predicts a shot as if the enemy aimed by pattern matching on BlotBot's own movement. It finds a
 * past stretch of that movement like the newest one and reuses the displacement that followed it,
 * rotated onto BlotBot's current heading.
 */
package galvenia.blot;

import galvenia.util.BotMath;
import galvenia.util.Coords;
import galvenia.util.Polar;

/**
 * An enemy shot taken to be aimed by pattern matching on BlotBot's own movement.
 */
public class PatternEnemyBullet extends VirtualBullet
{
	public PatternEnemyBullet(PatternAnalyzer self, double power, Coords enemy, long time, Coords me, double myHeading, double myVelocity)
	{
		super(enemy, time, aim(self, power, enemy, me, myHeading, myVelocity), power);
	}


	// Without a pattern prediction, aims as the linear bullet does.
	static Coords aim(PatternAnalyzer self, double power, Coords enemy, Coords me, double myHeading, double myVelocity)
	{
		// The travel time is taken over the current distance and rounded, because the analyzer
		// counts ticks in whole history entries.
		int travelTime = (int)Math.round(BotMath.getBulletFlightTime(power, me.distance(enemy)));
		// This replaces whatever match the shared analyzer held before.
		self.findSimilarIdx(travelTime);
		Polar polar = self.getPrediction(travelTime);
		if (polar == null)
			return LinearEnemyBullet.aim(power, enemy, me, myHeading, myVelocity);

		return BotMath.polarToCoords(BotMath.normalizeAbsoluteAngle(myHeading + polar.getBearing()), polar.getDistance(), me);
	}
}
