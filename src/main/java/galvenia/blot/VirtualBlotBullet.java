/*
 * Tracks a straight-flying virtual shot of BlotBot, tagged with the firing mode that aimed it, and
 * tests it against a box around a target.
 */
package galvenia.blot;

import galvenia.util.Coords;

/**
 * One of BlotBot's own virtual bullets, one per firing mode, to learn which mode hits.
 */
public class VirtualBlotBullet extends VirtualBullet
{
	int firingMode;

	public VirtualBlotBullet(int firingMode, double angle, double power, BlotBot bot)
	{
		// It starts from BlotBot's current position and tick with the given heading. hitTime stays
		// 0 because no aim point is given.
		super(new Coords(bot.getX(), bot.getY()), bot.getTime(), angle, power);
		this.firingMode = firingMode;
	}


	/**
	 * Inside the robot's body around target.
	 */
	public boolean hasHit(Coords target)
	{
		// The test is a square 36 units wide around target, not a circle.
		return Math.abs(position.getX() - target.getX()) <= ROBOT_HALF_WIDTH
			&& Math.abs(position.getY() - target.getY()) <= ROBOT_HALF_WIDTH;
	}


	public int getFiringMode()
	{
		return firingMode;
	}
}
