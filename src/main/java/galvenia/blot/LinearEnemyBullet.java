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
		Coords aim = me;
		for (int i = 0; i < 3; i++)
		{
			double travelTime = Math.round(BotMath.getBulletFlightTime(power, aim.distance(enemy)));
			aim = BotMath.polarToCoords(myHeading, myVelocity * travelTime, me);
		}
		return aim;
	}
}
