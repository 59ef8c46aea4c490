/*
 * Predicts a shot fired from the enemy at BlotBot by assuming BlotBot keeps its heading and speed.
 * It hands the meeting point to VirtualBullet, which turns it into a heading and an absolute hit
 * time.
 */
package galvenia.blot;

import galvenia.util.BotMath;
import galvenia.util.Coords;

/**
 * An enemy shot taken to be aimed by linear prediction of BlotBot's movement.
 */
public class LinearEnemyBullet extends VirtualBullet
{
	public LinearEnemyBullet(double power, Coords enemy, long time, Coords me, double myHeading, double myVelocity)
	{
		super(enemy, time, aim(power, enemy, me, myHeading, myVelocity), power);
	}


	/**
	 * Where BlotBot is when the bullet arrives, if it goes on with its heading and velocity.
	 */
	static Coords aim(double power, Coords enemy, Coords me, double myHeading, double myVelocity)
	{
		// each pass brings the aim closer by the ratio of our speed to the bullet's
		Coords aim = me;
		for (int i = 0; i < 10; i++)
		{
			// The flight time is measured to the previous aim, and the new aim is placed that far
			// along our heading from me. At 8 units a tick against the 11 of a power 3 shot, ten
			// passes leave about 4% of the first error.
			aim = BotMath.polarToCoords(myHeading, myVelocity * BotMath.getBulletFlightTime(power, aim.distance(enemy)), me);
		}
		return aim;
	}
}
