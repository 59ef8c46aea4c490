/*
 * Models a bullet as an origin, a fire tick, a heading and a speed, so its position at any tick
 * follows directly. Subclasses choose the heading. All instances of one subclass share one
 * reliability value in a static map, which any of them can read and update.
 */
package galvenia.blot;

import java.util.HashMap;

import galvenia.util.BotMath;
import galvenia.util.Coords;

/**
 * A bullet flying straight from where it was fired, followed tick by tick.
 */
public class VirtualBullet
{
	// how close a real bullet's heading must be to count as this kind's shot
	public static final double MATCHING_ANGLE = 0.1;
	public static final double ROBOT_HALF_WIDTH = 18.0;

	// reliability per kind of bullet, kept for the whole battle
	static HashMap reliability = new HashMap();

	Coords origin;
	Coords position;
	long fireTime;
	long hitTime = 0;
	double heading;
	double velocity;

	public VirtualBullet(Coords origin, long time, double heading, double power)
	{
		this.origin = origin;
		position = origin;
		fireTime = time;
		this.heading = heading;
		velocity = BotMath.getShotVelocity(power);
	}


	/**
	 * A bullet aimed at the given point, which it reaches at the hit time.
	 */
	public VirtualBullet(Coords origin, long time, Coords aim, double power)
	{
		this(origin, time, BotMath.coordsToPolar(aim, origin).getBearing(), power);
		// hitTime is absolute: the fire tick plus the rounded number of ticks needed to cover the
		// distance to aim.
		hitTime = time + Math.round(BotMath.getBulletFlightTime(power, aim.distance(origin)));
	}


	public void update(long time)
	{
		// Each position is computed from the origin rather than stepped, so ticks may be skipped
		// or repeated.
		position = BotMath.polarToCoords(heading, velocity * (time - fireTime), origin);
	}


	/**
	 * Off the field, or farther from where it was fired than pos is.
	 */
	public boolean hasPassed(Coords pos, double width, double height)
	{
		return position.getX() < 0 || position.getX() > width || position.getY() < 0 || position.getY() > height
			|| position.distance(origin) > pos.distance(origin);
	}


	public long getHitTime()
	{
		return hitTime;
	}


	/**
	 * 1 when the bullet's line passes through pos, falling to 0 at half a robot plus tolerance off it.
	 */
	public double willHitProbability(Coords pos, double tolerance)
	{
		double dx = pos.getX() - origin.getX();
		double dy = pos.getY() - origin.getY();
		// The cross product of the offset with the heading's unit vector (sin, cos), with 0 along
		// +y, gives the perpendicular distance to the bullet's line.
		double offLine = Math.abs(dx * Math.cos(heading) - dy * Math.sin(heading));
		// Example: tolerance 10 gives a reach of 28, so 14 units off the line scores 0.5 and 28 or
		// more scores 0.
		return Math.max(0.0, 1.0 - offLine / (ROBOT_HALF_WIDTH + tolerance));
	}


	public double getReliability()
	{
		Double value = (Double)reliability.get(getClass());
		// A kind starts fully trusted, as a firing mode without statistics is.
		return (value == null ? 1.0 : value.doubleValue());
	}


	/**
	 * Moves this kind's reliability toward 1 when the real bullet flew along this one, else toward 0.
	 */
	public void adaptReliability(double realHeading)
	{
		double matched = (Math.abs(BotMath.normalizeRelativeAngle(realHeading - heading)) < MATCHING_ANGLE ? 1.0 : 0.0);
		// Example: from 1.0 a miss gives 0.8, then a match gives 0.8 × 0.8 + 0.2 = 0.84. Because
		// the key is getClass(), every bullet of one subclass moves the same value.
		reliability.put(getClass(), Double.valueOf(getReliability() * 0.8 + matched * 0.2));
	}
}
