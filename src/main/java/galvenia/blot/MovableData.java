/*
 * Builds a snapshot of one robot at one tick, either from a scan event or from BlotBot's own
 * getters. It links each snapshot to the one before, so the turn rate and the attack marks carry
 * on. The prediction methods then project a snapshot forward from its own time, either in a
 * straight line or on a circle.
 */
package galvenia.blot;

import galvenia.util.BotMath;
import galvenia.util.Coords;

import robocode.ScannedRobotEvent;

/**
 * One observation of a robot: a scanned opponent, or BlotBot itself.
 */
public class MovableData
{
	String name;
	double energy;
	double velocity;
	double heading; // the robot's own heading
	double turnVelocity = 0.0; // heading change per tick
	double distance;
	double bearing; // absolute bearing from BlotBot
	Coords coords;
	long time;

	boolean isAlive = true;
	// far enough back that a round starts without a recent attack
	long lastAttackTime = -1000;
	boolean wasAlreadyAttacked = false;

	/**
	 * A scan made by BlotBot at (x, y) with body heading heading.
	 */
	public MovableData(ScannedRobotEvent e, double x, double y, double heading, MovableData old)
	{
		name = e.getName();
		energy = e.getEnergy();
		velocity = e.getVelocity();
		this.heading = e.getHeadingRadians();
		distance = e.getDistance();
		// Here heading is the parameter, BlotBot's own body heading, not this.heading. The event's
		// bearing is relative to that body, so their sum is the absolute bearing the position is
		// derived from.
		bearing = BotMath.normalizeAbsoluteAngle(heading + e.getBearingRadians());
		coords = BotMath.polarToCoords(bearing, distance, new Coords(x, y));
		time = e.getTime();
		follow(old);
	}


	/**
	 * BlotBot itself this tick.
	 */
	public MovableData(BlotBot bot, MovableData previous)
	{
		name = bot.getName();
		energy = bot.getEnergy();
		velocity = bot.getVelocity();
		heading = bot.getHeadingRadians();
		coords = new Coords(bot.getX(), bot.getY());
		time = bot.getTime();
		// The self snapshot leaves distance and bearing at 0.
		follow(previous);
	}


	// takes the turn rate and the attack marks over from the previous observation
	private void follow(MovableData old)
	{
		if (old == null) return;

		// With no time elapsed, or an older time, turnVelocity stays 0 rather than dividing by
		// zero. Example: heading 3π/2 at tick 9, then 0 at tick 10, normalizes to +π/2 a tick.
		if (time > old.time)
		{
			turnVelocity = BotMath.normalizeRelativeAngle(heading - old.heading) / (time - old.time);
		}
		lastAttackTime = old.lastAttackTime;
		wasAlreadyAttacked = old.wasAlreadyAttacked;
	}


	/**
	 * Where the robot is ticks after now, keeping its heading and velocity from the observation.
	 */
	public Coords getLinearPredictedCoords(long ticks, long now)
	{
		// Elapsed ticks count from the observation's own time. Observed at 10 with velocity 8, a
		// call with now 12 and ticks 1 covers 3 ticks, so 24 units.
		return BotMath.polarToCoords(heading, velocity * (now + ticks - time), coords);
	}


	/**
	 * Where the robot is ticks after now, turning by turnVelocity every tick.
	 */
	public Coords getCircularPredictedCoords(long ticks, long now)
	{
		Coords pos = coords;
		double h = heading;
		// One step per tick, each turning before it moves. If now + ticks is not after time, the
		// observed position comes back unchanged.
		for (long t = time; t < now + ticks; t++)
		{
			h += turnVelocity;
			pos = BotMath.polarToCoords(h, velocity, pos);
		}
		return pos;
	}
}
