package galvenia.blot;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import galvenia.util.BotMath;
import galvenia.util.Coords;
import galvenia.util.FireParameters;
import galvenia.util.Logger;
import galvenia.util.MultimodeStatistics;
import galvenia.util.ObjectBuffer;
import galvenia.util.Polar;

import robocode.AdvancedRobot;
import robocode.BulletHitEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.RobocodeFileWriter;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.SkippedTurnEvent;
import robocode.WinEvent;

/**
 * The Blot Bot
 * Bot interface of the Blot Bot
 * Uses multi-layered gun targeting algorithm
 */
public class BlotBot extends AdvancedRobot
{
	// Data members
	// ==================

	// firing mode
	public static final double FIRE_NEURALLY_THRESHOLD = 0.02;

	// stop mode in movement
	public static final int MIN_STOP_TIME = 3;
	public static final int MAX_STOP_TIME = 10;

	public static final int NUM_ITERATIONS = 1;

	// max others
	int maxOthers = 10;

	// gun and target
	String gunTarget = null;
	String evadeTarget = null;
	double gunTargetDistance = Double.MAX_VALUE;

	// wiggling
	int wiggleStep = 100;

	// current state
	HashMap robots = new HashMap(20);

	// statistics
	static HashMap statistics = new HashMap(500);

	// gun
	int firingMode = 1;
	// the firing mode that aimed each melee bullet
	HashMap bulletModes = new HashMap();
	MovableData targetBot = null;

	// parameters for choosing target method
	static int numRounds = 0;
	/**
	 * Ten weights, one per target grading component, filled by loadParams.
	 */
	static double targetDecisionParams[] = new double[10];

	// statistics
	long numFired[] = new long[3];
	long numHit[] = new long[3];

	// move info
	int meleeAhead = 1;
	int ahead = 2;
	int stopTime = MIN_STOP_TIME;
	long nextFireTime = 999;
	long lastFireTime = -999;
	long turnsToMoveAhead = 0;
	double dEnergy = 0;
	double lastEnergy = 100;

	// stop mode in movement
	public static final int MOVE = 0;
	public static final int STOP = 1;

	int moveMode = STOP;
	double maxVelocity = 8.0;
	double avgVelocity = 0;

	// 1-on-1 specific members
	boolean has1on1Target = false;
	String target1on1 = null;
	boolean hasShot = false; // has already shot during this turn

	/**
	 * Static, so 1-on-1 hit statistics carry over between rounds.
	 */
	static double  num1on1Hit[]   = new double[9];
	static long  num1on1Fired  = 0;
	static long  num1on1BulletHit = 0;
	static long  num1on1PatternFired   = 0;
	static long  num1on1GotFiredAt = 0;
	static long  num1on1GotHit     = 0;
	/**
	 * Arrays are indexed by stopTime, from 0 to MAX_STOP_TIME.
	 */
	static long  numStopTimeUsed[] = new long[MAX_STOP_TIME + 1];
	static long  numStopTimeHit[] = new long[MAX_STOP_TIME + 1];

	static MultimodeStatistics turnStats = new MultimodeStatistics(2, true);
	static MultimodeStatistics turnStatsFar = new MultimodeStatistics(2, true);
	static MultimodeStatistics turnLengthStats = new MultimodeStatistics(2, true);

	boolean haveTurned = false;
	boolean longTurn = true;

	// virtual bullets
	HashSet bulletSet = new HashSet(50);
	HashSet realBulletSet = new HashSet(20);
	HashSet enemyBullets = new HashSet(20);

	// fire pattern recorder
	ObjectBuffer firePatterns = new ObjectBuffer(30);

	// target bot history
	ObjectBuffer targetHistory = new ObjectBuffer(1600);
	ObjectBuffer myHistory = new ObjectBuffer(1000);
	static ObjectBuffer trainingPatterns = new ObjectBuffer(150);

	// pattern matching
	static PatternAnalyzer patternAnalyzer = new PatternAnalyzer(16, 800);
	static PatternAnalyzer patternAnalyzer32 = new PatternAnalyzer(32, 500);
	static PatternAnalyzer  patternAnalyzerSelf = new PatternAnalyzer(16, 300);

	// neural net pattern prediction
	static NeuralPatternAnalyzer neuralAnalyzer = new NeuralPatternAnalyzer();

	// dodging a predicted bullet
	double dodgePosX = 0.0;
	double dodgePosY = 0.0;

	private static BlotBot instance = null;

	// Methods
	// ==================

	public BlotBot()
	{
		// getInstance returns the most recently constructed bot.
		instance = this;
	}


	public static BlotBot getInstance() {
		return instance;
	}


	private void reinit()
	{
		System.out.println("oh dear, need to reinit!");
		targetHistory.clear();
		trainingPatterns.clear();
		myHistory.clear();
	}


	// main routine
	public void run()
	{
		Logger.init("blotbot.log", 2, this);

		loadStatistics();

		// set max others
		maxOthers = getOthers();

		loadParams();

		// Static fields persist across the rounds of a battle, so numRounds counts rounds.
		numRounds++;

		// set some unique colors
                setColors(new Color(255, 127, 63),    // body
                          new Color(255, 127, 63),    // gun
                          new Color(63, 255, 127));   // radar

		// Gun and radar turn independently of the body and of each other.
		setAdjustGunForRobotTurn(true);
		setAdjustRadarForRobotTurn(true);
		setAdjustRadarForGunTurn(true);

		// keep the radar spinning around until we find the first target
		setTurnRadarLeftRadians(Double.MAX_VALUE);

		// clear pattern data when starting in melee
		if (getOthers() > 1)
		{
			// Melee starts drop the stored histories and the static training patterns.
			reinit();
		}

		else // add patterns
		{
			patternAnalyzer.addHistory(targetHistory);
			patternAnalyzer32.addHistory(targetHistory);
			patternAnalyzerSelf.addHistory(myHistory);
			System.out.println("# PATTERNS: " + patternAnalyzer.getNumPatterns());

			neuralAnalyzer.addHistory(targetHistory);
		}

		while(true)
		{
			hasShot = false;

			if (getOthers() == 1)
			{
				run1on1();
			}
			else if (getOthers() > 1)
			{
				runMelee();
			}

			// fire() in Robocode executes a turn itself, so calling execute() after a shot would
			// waste one tick. hasShot is reset at the top of each loop pass for this check.
			if (!hasShot) execute();
		}
	}


	private void run1on1()
	{
		if (!has1on1Target)
		{
			// if we don't have a target, keep radar on
			setTurnRadarRightRadians(Math.PI / 4.0);
		}

		has1on1Target = false;

		// Exponential average with weight 0.2 on the newest velocity.
		avgVelocity = avgVelocity * 0.8 + getVelocity() * 0.2;

		updateBotHistory();
		updateVirtualBullets();
		calculateAhead();
		calculateTurnAngle();

		// check whether to shoot
		calculateGun();
	}

	private void updateBotHistory()
	{
		if (myHistory.size() >= 1)
		{
			// Each entry is built from the previous one. The first gets null.
			myHistory.add(new MovableData(this, (MovableData)myHistory.get()));
		}
		else
		{
			myHistory.add(new MovableData(this, null));
		}
	}


	private void updateFiringMode()
	{
		// Before 5 volleys, always use linear prediction (mode 1).
		if (num1on1Fired >= 5) // minimum 5 shots fired before analyzing statistics
		{
			int modeCount = 9;
			double[] probs = new double[modeCount];

			// to find hit probabilities, cube each hit ratio
			double sum = 0.0;
			for (int i = 0; i < modeCount; i++)
			{
				// get hit probability
				probs[i] = num1on1Hit[i] / num1on1Fired;
				// cube
				probs[i] = probs[i] * probs[i] * probs[i];
				// add to sum
				sum += probs[i];
			}

			// get random number between 0 and sum
			double randNum = sum * BotMath.random.nextDouble();

			// now use roulette wheel to get random number from probabilities
			double cumProb = 0.0;
			for (int i = 0; i < modeCount; i++)
			{
				cumProb += probs[i];
				// Each mode's chance is proportional to the cube of its hit ratio. For example,
				// ratios 0.2 and 0.1 give 0.008 vs 0.001, so the first mode is picked eight times
				// as often. If no mode has hit yet, sum and randNum are both 0, and mode 0 is
				// picked.
				if (randNum <= cumProb)
				{
					// pick this firing mode
					firingMode = i;
					return;
				}
			}
		}
		else
		{
			firingMode = 1;
			return;
		}

	}


	// virtual bullets
	private void updateVirtualBullets()
	{
		if (targetBot == null) return; // no target defined

		// first check whether any of my bullets have hit
		// the current target
		updateOwnBullets();

		// now check whether any enemy bullets have passed me
		updateEnemyBullets();

	}


	private void updateOwnBullets()
	{
		// Iterate a copy so that removing from bulletSet inside the loop cannot break the
		// iterator.
		HashSet newBulletSet = new HashSet(bulletSet);
		Iterator iter = newBulletSet.iterator();
		while (iter.hasNext())
		{
			VirtualBlotBullet bullet = (VirtualBlotBullet)iter.next();

			bullet.update(getTime());

			if (bullet.hasHit(targetBot.coords))
			{
				num1on1Hit[bullet.getFiringMode()]++;
				bulletSet.remove(bullet);
			}
			else if (bullet.hasPassed(targetBot.coords,
						  getBattleFieldWidth(),
						  getBattleFieldHeight()))
			{
				bulletSet.remove(bullet);
			}
		}
	}


	private void updateEnemyBullets()
	{
		// Same copy-then-remove pattern as for our own bullets.
		HashSet newEnemyBullets = new HashSet(enemyBullets);
		Iterator iter = newEnemyBullets.iterator();

		while (iter.hasNext())
		{
			VirtualBullet bullet = (VirtualBullet)iter.next();

			bullet.update(getTime());

			// drop bullets that have passed me
			if (bullet.hasPassed(new Coords(getX(), getY()),
					     getBattleFieldWidth(),
					     getBattleFieldHeight()))
			{
				enemyBullets.remove(bullet);
			}
		}
	}


	private void calculateAhead()
	{
		if (getOthers() == 0) return;

		long timeToFire = nextFireTime - getTime();
		long timeSinceFire = getTime() - lastFireTime;

		if (target1on1 == null || targetBot == null)
		{
			setAhead(ahead);
			return;
		}

		MovableData target = targetBot;

		// the enemy has just fired and the previous move is finished
		if (timeSinceFire == 0 && turnsToMoveAhead <= 0)
		{
			// get turn time from the bullet flight time
			int timeToMove = (int)BotMath.getBulletFlightTime(dEnergy, targetBot.distance) ;

			// two settings, either long or short turn
			if (turnLengthStats.decideMode(2) == 0)
			{
				// long turn
				turnsToMoveAhead = BotMath.random.nextInt(Math.max(1, timeToMove - 11)) + 8;

				// turnsToMoveAhead was drawn from [8, max(1, t - 11) + 7]. For example, a flight
				// time of 30 gives 8..26 ticks.
				turnLengthStats.add(0);
				longTurn = true;
			}
			else
			{
				// short turn
				turnsToMoveAhead = BotMath.random.nextInt(Math.max(timeToMove - 3, 1)) + 0;

				// turnsToMoveAhead was drawn from [0, max(t - 3, 1) - 1]. For example, a flight
				// time of 30 gives 0..26 ticks.
				turnLengthStats.add(1);
				longTurn = false;
			}

			// never reverse if bots are too close
			if (target.distance < 100 ||
				(target.distance <= 150 && getEnergy() - target.energy > 48))
			{
				// don't dodge when fighting short range,
				// or when we are far ahead in energy
				haveTurned = false;
			}
			else
			{
				if (target.distance < 350)
				{
					if (turnStats.decideMode(2) == 0)
					{
						// full rotation, changes direction so changes ahead
						ahead = -ahead;
						haveTurned = true;
					}
					else
					{
						// don't turn, don't change ahead
						haveTurned = false;
					}

					System.out.println("turn decision (turn / don't turn): " + turnStats.getNumTotal(0) + " (" + turnStats.getHitRatio(0) + ") / " + turnStats.getNumTotal(1) + " (" + turnStats.getHitRatio(1) + ")");

				}
				else
				{
					if (turnStatsFar.decideMode(2) == 0)
					{
						// full rotation, changes direction so changes ahead
						ahead = -ahead;
						haveTurned = true;
					}
					else
					{
						// don't turn, don't change ahead
						haveTurned = false;
					}
				}
			}

			// evaluate bullets, to see which direction is least dangerous

			// prediction if I keep the current direction
			Coords predictedPosNoTurn = BotMath.polarToCoords(BotMath.normalizeAbsoluteAngle(getHeadingRadians() + getPerpendicularCorrection1on1(target, Math.PI / 3.0)), turnsToMoveAhead * 2.0 * ahead, new Coords(getX(), getY())) ;

			// getPerpendicularCorrection1on1 reads ahead, so ahead is flipped here to predict the
			// reversed position and flipped back after. Both predictions must happen between the
			// two flips.
			ahead = -ahead;

			// prediction if I reverse
			Coords predictedPosTurn = BotMath.polarToCoords(BotMath.normalizeAbsoluteAngle(getHeadingRadians() + getPerpendicularCorrection1on1(target, Math.PI / 3.0)), turnsToMoveAhead * 2.0 * ahead, new Coords(getX(), getY())) ;

			// Restore ahead, so it is unchanged unless a decision below reverses it.
			ahead = -ahead;

			VirtualBullet bullet;
			double sumTurn = 0.0;
			double sumNoTurn = 0.0;

			double bulletReliabilitySqr;

			for (Object o : enemyBullets)
			{
				bullet = (VirtualBullet)o;

				bulletReliabilitySqr = bullet.getReliability() * bullet.getReliability();

				// only consider sufficiently reliable bullets
				if (target.distance < 300 && bulletReliabilitySqr > 0.4 ||
				    bulletReliabilitySqr > 0.66)
				{
					// collect the probabilities for turning and not turning
					sumTurn += bulletReliabilitySqr * bullet.willHitProbability(predictedPosTurn, 10);
					sumNoTurn += bulletReliabilitySqr * bullet.willHitProbability(predictedPosNoTurn, 10);
				}
			}

			System.out.println("turn: " + sumTurn + " / no turn: " + sumNoTurn);

			// Reverse only when keeping direction is more than twice as risky. With no reliable
			// bullets both sums are 0 and nothing changes.
			if (sumNoTurn > 2.0 * sumTurn)
			{
				// relatively high risk of being hit, so clearly turn
				System.out.println("bullet would probably hit, reverse!");
				ahead = -ahead;
				haveTurned = !haveTurned;
			}

			// avoid borders
			Coords newCoords = BotMath.polarToCoords(getHeadingRadians(),
							 ahead * 25.0,
							 new Coords(getX(), getY()));
			// Probe 25 units along the heading. A reversal here also flips haveTurned, so the
			// statistics record the direction actually taken.
			if (newCoords.getX() < 25 ||
			    newCoords.getX() > getBattleFieldWidth() - 25 ||
			    newCoords.getY() < 25 ||
			    newCoords.getY() > getBattleFieldHeight() - 25)
			{
				System.out.println("avoiding border!");
				ahead = -ahead;
				haveTurned = !haveTurned;
			}

			// Recorded after the bullet and border overrides, split at 350 units into near and far
			// statistics.
			if (target.distance < 350)
			{
				if (haveTurned) turnStats.add(0);
				else turnStats.add(1);
			}
			else
			{
				if (haveTurned) turnStatsFar.add(0);
				else turnStatsFar.add(1);
			}

			moveMode = MOVE;
			// randomly take maxVelocity in [7.0; 8.0[
			maxVelocity = 7.0 + BotMath.random.nextDouble();
		}

		if (moveMode == MOVE) // also the case for timeSinceFire == 0, because then moveMode is set
		{
			setMaxVelocity(maxVelocity + BotMath.random.nextDouble() - 0.5);
			// The large distance keeps the bot driving, and speed is governed only by
			// setMaxVelocity. The ±0.5 jitter varies the speed each tick.
			setAhead(ahead * 1000);
			turnsToMoveAhead--;
			if (turnsToMoveAhead == 0)
			{
				moveMode = STOP;
				// Stop mode creeps at a base speed in [0.1, 1.1[ until the next detected enemy
				// shot.
				maxVelocity = 0.1 + BotMath.random.nextDouble() * 1.0;
			}
		}
		else // stop mode
		{
			setMaxVelocity(maxVelocity + BotMath.random.nextDouble() - 0.5);
			setAhead(ahead * 1000);
		}
	}


	private void calculateTurnAngle()
	{
		if (targetBot == null) return;

		MovableData target = targetBot;

		// The check order matters: above 375 units about 51°, 150..375 units 60°, then a lead of
		// more than 48 energy gives 45° before the under-100 case of 135°, else 90°.
		double aheadAngle = Math.PI / 2.0;

		if (target.distance > 375)
		{
			aheadAngle = Math.PI / 3.5;
		}
		else if (target.distance > 150)
		{
			// keep 60 degree distance
			aheadAngle = Math.PI / 3.0;
		}
		else if (getEnergy() - target.energy > 48)
		{
			// if we're far ahead in energy, then strafe
			aheadAngle = Math.PI / 4.0;
		}
		else if (target.distance < 100)
		{
			// if close by, keep 135 degree distance
			aheadAngle = 3.0 * Math.PI / 4.0;
		}

		double wiggle = 0.0;
		if (moveMode == STOP)
		{
			// turn between 22.5 and 67.5 degrees
			wiggle = BotMath.random.nextDouble() * Math.PI / 4 + Math.PI / 8;
		}
		else
		{
			// turn up to 22.5 degrees
			wiggle = BotMath.random.nextDouble() * Math.PI / 8;
		}

		// The wiggle is 22.5..67.5° in stop mode and up to 22.5° while moving, with a random sign.
		if (BotMath.random.nextBoolean()) wiggle = -wiggle;

		// Adds a ±10° sine with a period of 7 ticks and ±5° random noise.
		setTurnRightRadians(BotMath.normalizeRelativeAngle(getPerpendicularCorrection1on1(target, aheadAngle + wiggle) +
								   Math.sin(getTime() * Math.PI / 3.5) * Math.PI / 18 +
								   (BotMath.random.nextDouble() - 0.5) * Math.PI / 18));
	}


	private void calculateGun()
	{
		if (targetBot == null) return;

		FireParameters fp, fpLinear, fpCircular, fpLinearOrig, fpLinearAbs, fpCircularOrig, fpCircularAbs;

		MovableData target = targetBot;

		// direct targeting
		fp = new FireParameters(target.bearing, target.distance, compute1on1Firepower(target.distance, target));

		// linear prediction
		fpLinear = new FireParameters(fp);
		// Distance and firepower depend on each other through flight time, so aim is refined three
		// times.
		for (int i = 0; i < 3; i++)
		{
			double travelTime = fpLinear.getDistance() / getBulletVelocity(fpLinear.getFirePower());

			Coords predCoords = target.getLinearPredictedCoords(Math.round(travelTime), getTime());

			// new bearing & distance
			Polar polar = BotMath.coordsToPolar(predCoords, new Coords(getX(), getY()));

			// update
			fpLinear = new FireParameters(polar.getBearing(),
						      polar.getDistance(),
						      compute1on1Firepower(fpLinear.getDistance(), target));
		}

		// circular prediction
		fpCircular = new FireParameters(fpLinear);
		for (int i = 0; i < 3; i++)
		{
			double travelTime = fpCircular.getDistance() / getBulletVelocity(fpCircular.getFirePower());

			Coords predCoords = target.getCircularPredictedCoords(Math.round(travelTime), getTime());

			// new bearing & distance
			Polar polar = BotMath.coordsToPolar(predCoords, new Coords(getX(), getY()));

			// update
			fpCircular = new FireParameters(polar.getBearing(),
							polar.getDistance(),
							compute1on1Firepower(fpCircular.getDistance(), target));
		}

		// originals
		double vt = target.velocity;
		double wt = target.turnVelocity;

		double avgV; // average velocity
		double avgAbsV;
		double avgW; // average turn velocity
		double avgAbsW;
		MovableData histData;
		int numHist;

		// calculate averages over the last 32 history entries
		numHist = Math.min(targetHistory.size(), 32);
		avgV = avgAbsV = avgW = avgAbsW = 0.0;
		for (int i = 0; i < numHist; i++)
		{
			histData = (MovableData)targetHistory.get(i);
			avgV += histData.velocity;
			avgAbsV += Math.abs(histData.velocity);
			avgW += histData.turnVelocity;
			avgAbsW += Math.abs(histData.turnVelocity);
		}
		avgV /= numHist;
		avgAbsV /= numHist;
		avgW /= numHist;
		avgAbsW /= numHist;

		// The shared targetBot object is overwritten with trial velocities here. velocity is
		// restored to vt and turnVelocity to wt further down. No path may leave this method
		// between here and those restores, or the altered values would persist in robots and
		// targetHistory.
		target.velocity = avgV;

		// linear using the average velocity
		fpLinearOrig = new FireParameters(fp);
		for (int i = 0; i < 3; i++)
		{
			double travelTime = fpLinearOrig.getDistance() / getBulletVelocity(fpLinearOrig.getFirePower());

			Coords predCoords = target.getLinearPredictedCoords(Math.round(travelTime), getTime());

			// new bearing & distance
			Polar polar = BotMath.coordsToPolar(predCoords, new Coords(getX(), getY()));

			// update
			fpLinearOrig = new FireParameters(polar.getBearing(),
							  polar.getDistance(),
							  compute1on1Firepower(fpLinearOrig.getDistance(), target));
		}

		// try abs(avgV), signed like the current velocity
		target.velocity = avgAbsV;
		// Keep the magnitude of the average but take the sign of the current velocity. For
		// example, with alternating +8/-8 history, avgV is 0 but avgAbsV is 8.
		if (vt < 0) target.velocity = -target.velocity;

		// linear using abs(avgV)
		fpLinearAbs = new FireParameters(fp);
		for (int i = 0; i < 3; i++)
		{
			double travelTime = fpLinearAbs.getDistance() / getBulletVelocity(fpLinearAbs.getFirePower());

			Coords predCoords = target.getLinearPredictedCoords(Math.round(travelTime), getTime());

			// new bearing & distance
			Polar polar = BotMath.coordsToPolar(predCoords, new Coords(getX(), getY()));

			// update
			fpLinearAbs = new FireParameters(polar.getBearing(),
							 polar.getDistance(),
							 compute1on1Firepower(fpLinearAbs.getDistance(), target));
		}

		target.velocity = avgV;

		// circular using the average velocity and turn velocity
		target.turnVelocity = avgW;
		fpCircularOrig = new FireParameters(fpLinearOrig);

		for (int i = 0; i < 3; i++)
		{
			double travelTime = fpCircularOrig.getDistance() / getBulletVelocity(fpCircularOrig.getFirePower());

			Coords predCoords = target.getCircularPredictedCoords(Math.round(travelTime), getTime());

			// new bearing & distance
			Polar polar = BotMath.coordsToPolar(predCoords, new Coords(getX(), getY()));

			// update
			fpCircularOrig = new FireParameters(polar.getBearing(),
							    polar.getDistance(),
							    compute1on1Firepower(fpCircularOrig.getDistance(), target));
		}

		// try abs(avgV) and abs(avgW), signed like the current values
		target.velocity = avgAbsV;
		target.turnVelocity = avgAbsW;
		if (vt < 0) target.velocity = -target.velocity;
		if (wt < 0) target.turnVelocity = -target.turnVelocity;

		// circular using abs(avgV), abs(avgW)
		fpCircularAbs = new FireParameters(fpLinearAbs);

		for (int i = 0; i < 3; i++)
		{
			double travelTime = fpCircularAbs.getDistance() / getBulletVelocity(fpCircularAbs.getFirePower());

			Coords predCoords = target.getCircularPredictedCoords(Math.round(travelTime), getTime());

			// new bearing & distance
			Polar polar = BotMath.coordsToPolar(predCoords, new Coords(getX(), getY()));

			// update
			fpCircularAbs = new FireParameters(polar.getBearing(),
							   polar.getDistance(),
							   compute1on1Firepower(fpCircularAbs.getDistance(), target));
		}

		target.turnVelocity = wt;

		// try reverse linear, i.e. vt *= -0.6
		target.velocity = -0.6 * vt;

		// revlinear
		FireParameters fpRevLinear = new FireParameters(fp);
		for (int i = 0; i < 3; i++)
		{
			double travelTime = fpRevLinear.getDistance() / getBulletVelocity(fpRevLinear.getFirePower());

			Coords predCoords = target.getLinearPredictedCoords(Math.round(travelTime), getTime());

			// new bearing & distance
			Polar polar = BotMath.coordsToPolar(predCoords, new Coords(getX(), getY()));

			// update
			fpRevLinear = new FireParameters(polar.getBearing(),
							 polar.getDistance(),
							 compute1on1Firepower(fpRevLinear.getDistance(), target));
		}

		// revcircular
		FireParameters fpRevCircular = new FireParameters(fpRevLinear);
		for (int i = 0; i < 3; i++)
		{
			double travelTime = fpRevCircular.getDistance() / getBulletVelocity(fpRevCircular.getFirePower());

			Coords predCoords = target.getCircularPredictedCoords(Math.round(travelTime), getTime());

			// new bearing & distance
			Polar polar = BotMath.coordsToPolar(predCoords, new Coords(getX(), getY()));

			// update
			fpRevCircular = new FireParameters(polar.getBearing(),
							   polar.getDistance(),
							   compute1on1Firepower(fpRevCircular.getDistance(), target));
		}

		target.velocity = vt;

		// pattern prediction: iterated
		FireParameters fpPatStart = new FireParameters(fp);

		// use the main analyzer if distance < 300 or the 32-analyzer has too few patterns
		boolean useMainPattern = fpPatStart.getDistance() < 300 || patternAnalyzer32.getNumPatterns() < 500;

		// first time: pick match from targetHistory
		if (useMainPattern)
		{
			// The tick count passed is the flight time to 200 units beyond the current distance.
			// For example, 400 units at power 1.5 (15.5 units/tick) gives 39.
			patternAnalyzer.findSimilarIdx((int)Math.round((fp.getDistance() + 200.0) / getBulletVelocity(fp.getFirePower())));
		}
		else
		{
			patternAnalyzer32.findSimilarIdx((int)Math.round((fp.getDistance() + 200.0) / getBulletVelocity(fp.getFirePower())));
		}

		for (int i = 0; i < 3; i++)
		{
			int travelTime = (int)Math.round(fpPatStart.getDistance() / getBulletVelocity(fpPatStart.getFirePower()));

			Polar polar = null;

			// get prediction, new direction
			if (useMainPattern)
			{
				polar = patternAnalyzer.getPrediction(travelTime);
			}
			else
			{
				polar = patternAnalyzer32.getPrediction(travelTime);
			}

			if (polar == null)
			{
				// no pattern found, fall back to direct targeting
				fpPatStart = new FireParameters(fp);
				break;
			}

			// predicted position relative to the target's heading, clipped to the battlefield
			Coords predCoords = BotMath.polarToCoords(BotMath.normalizeAbsoluteAngle(target.heading + polar.getBearing()), polar.getDistance(), target.coords);
			predCoords = BotMath.clip(predCoords, target.coords, new Coords(getBattleFieldWidth(), getBattleFieldHeight()));

			Polar r2t = BotMath.coordsToPolar(predCoords, new Coords(getX(), getY()));

			fpPatStart = new FireParameters(r2t.getBearing(),
							r2t.getDistance(),
							compute1on1Firepower(fpPatStart.getDistance(), target));
		}

		// neural net prediction
		FireParameters fpNeural = new FireParameters(fp);

		FireParameters fpFire = new FireParameters(0.0, Double.POSITIVE_INFINITY, 0.0);

		// pick the mode
		switch (firingMode)
		{
			case 0:
				fpFire = fp;
				break;
			case 1:
				fpFire = fpLinear;
				break;
			case 2:
				fpFire = fpCircular;
				break;
			case 3:
				fpFire = fpLinearOrig;
				break;
			case 4:
				fpFire = fpCircularOrig;
				break;
			case 5:
				fpFire = fpLinearAbs;
				break;
			case 6:
				fpFire = fpCircularAbs;
				break;
			case 7:
				fpFire = fpRevLinear;
				break;
			case 8:
				fpFire = fpRevCircular;
				break;

			default:
				Logger.error("INVALID FIRING MODE: " + firingMode);
		}

		double MIN_BULLET_DISTANCE = 60;

		// neural firing OR pattern analyzer firing, if the error is small enough
		double neuralError = neuralAnalyzer.getError();
		// A low neural error overrides the statistical mode, then a low pattern error does. Both
		// checks run after the switch.
		if (neuralError < 0.04)
		{
			System.out.println("fire neurally, error = " + neuralError);
			fpFire = fpNeural;
		}
		else if (patternAnalyzer.getError() < 0.10)
		{
			fpFire = fpPatStart;
		}

		// too close, prediction gets useless...
		if (fpFire.getDistance() < MIN_BULLET_DISTANCE)
		{
			// Within 60 units any prediction falls back to direct aim.
			fpFire = fp;
		}

		// The gun turn in radians, with a random jitter of about ±1 degree, that is ±π/180.
		double gunTurn = BotMath.normalizeRelativeAngle(fpFire.getAngle() - getGunHeadingRadians() + (BotMath.random.nextDouble() - 0.5) * Math.PI / 180 * 2);

		setTurnGunRightRadians(gunTurn);

		// Fire only when the gun is within max(22.5 / distance, 0.5°). For example, at 300 units
		// the tolerance is 0.075 rad, and the 0.5° floor applies beyond about 2578 units.
		if (Math.abs(gunTurn) < Math.max(22.5 / fpFire.getDistance(), Math.PI / 360) &&
		    getGunHeat() <= 0.0 && getEnergy() > 0.2)
		{
			// create virtual bullets for stats gathering
			// One virtual bullet per mode on every real shot. The mode index must match both the
			// switch above and num1on1Hit, since hits are credited by getFiringMode().
			bulletSet.add(new VirtualBlotBullet(0, fp.getAngle(), fp.getFirePower(), this));

			bulletSet.add(new VirtualBlotBullet(1, fpLinear.getAngle(), fpLinear.getFirePower(), this));

			bulletSet.add(new VirtualBlotBullet(2, fpCircular.getAngle(), fpCircular.getFirePower(), this));

			bulletSet.add(new VirtualBlotBullet(3, fpLinearOrig.getAngle(), fpLinearOrig.getFirePower(), this));

			bulletSet.add(new VirtualBlotBullet(4, fpCircularOrig.getAngle(), fpCircularOrig.getFirePower(), this));

			bulletSet.add(new VirtualBlotBullet(5, fpLinearAbs.getAngle(), fpLinearAbs.getFirePower(), this));

			bulletSet.add(new VirtualBlotBullet(6, fpCircularAbs.getAngle(), fpCircularAbs.getFirePower(), this));

			bulletSet.add(new VirtualBlotBullet(7, fpRevLinear.getAngle(), fpRevLinear.getFirePower(), this));

			bulletSet.add(new VirtualBlotBullet(8, fpRevCircular.getAngle(), fpRevCircular.getFirePower(), this));


			// Counts volleys, not virtual bullets, so each mode's ratio is hits per volley.
			num1on1Fired++;

			// update firing mode right _after_ a round has been fired
			updateFiringMode();


			// Capped at energy - 0.1, and the energy > 0.2 guard means at least 0.1 is fired
			// without draining to zero.
			fire(Math.min(fpFire.getFirePower(), getEnergy() - 0.1));
			hasShot = true;
		}
	}


	private void storeFirePattern(double fp, double dist, MovableData target, double tticks, double tbv, double angle)
	{
		int numPoints = 1 + (int)BotMath.getBulletFlightTime(fp, dist);
	}


	private void runMelee()
	{
		setMaxVelocity(8.0);

		double targetAngle = BotMath.random.nextDouble() * 2.0 * Math.PI;

		if (evadeTarget != null)
		{
			// turn perpendicular to the evade target
			targetAngle = getPerpendicularCorrection((MovableData)(robots.get(evadeTarget)), Math.PI / 2.0);
		}

		// calculate antigravity angle
		double agAngle = calculateAntigravity();
		// correct for current heading
		agAngle -= getHeadingRadians();
		// When driving backwards, the antigravity direction is measured from the rear.
		if (meleeAhead < 0) agAngle = Math.PI + agAngle;

		agAngle = BotMath.normalizeRelativeAngle(agAngle);

		// The blend is 2/3 steering and 1/3 antigravity, plus a ±10° sine wiggle with a period of
		// 8 ticks.
		setTurnRightRadians(BotMath.normalizeRelativeAngle(0.67 * targetAngle + 0.33 * agAngle + Math.sin(getTime() * Math.PI / 4) * Math.PI / 18));

		// check for end of move
		if (getDistanceRemaining() == 0.0)
		{
			// The step is in [0.25, 1.0[ of wiggleStep. For example, a wiggleStep of 100 gives
			// 25..100 units.
			double step = BotMath.random.nextDouble() * wiggleStep * 0.75 + wiggleStep * 0.25;
			// 50% chance to reverse direction
			if (BotMath.random.nextBoolean())
			{
				meleeAhead = -meleeAhead;
			}
			setAhead(meleeAhead * step);
		}

		// if no gun target, pick again
		if (gunTarget == null)
		{
			decideGunTarget();
		}

		if (gunTarget != null)
		{
			// aim gun, fire
			targetBot = (MovableData)robots.get(gunTarget);

			if (targetBot != null)
			{
				double range;
				double bearing;
				double firePower;

				range = targetBot.distance;

				// default angle
				bearing = targetBot.bearing;
				firePower = computeFirepower(range, targetBot);

				// iterate the prediction, since distance and firepower depend on each other
				if (firingMode != 0)
				{
					// Five refinements. Mode 2 uses circular prediction, any other non-zero mode
					// uses linear.
					for (int i = 0; i < 5; i++)
					{
						double travelTime = range / getBulletVelocity(firePower);
						Coords predCoords;

						if (firingMode == 2)
						{
							predCoords = targetBot.getCircularPredictedCoords(Math.round(travelTime), getTime());
						}
						else
						{
							predCoords = targetBot.getLinearPredictedCoords(Math.round(travelTime), getTime());
						}

						// new bearing & range
						Polar newBR = BotMath.coordsToPolar(predCoords, new Coords(getX(), getY()));
						range = newBR.getDistance();
						bearing = newBR.getBearing();

						firePower = computeFirepower(range, targetBot);
					}
				}

				bearing = BotMath.normalizeRelativeAngle(bearing - getGunHeadingRadians());

				// The melee tolerance uses 34.9 / range, so at 350 units the gun may be off by 0.1
				// rad.
				setTurnGunRightRadians(bearing);

				// fire if possible
				if (Math.abs(bearing) < Math.max(34.90658504 / range, Math.PI / 360) && getGunHeat() <= 0.0)
				{
					StaticBotData d = (StaticBotData)statistics.get(gunTarget);
					if (d == null) d = new StaticBotData();
					d.numFired[firingMode]++;
					numFired[firingMode]++;
					statistics.put(gunTarget, d);
					Integer bulletMode = Integer.valueOf(firingMode);

					// round-robin over the 3 targeting methods
					firingMode++;
					// The round-robin advance is overridden below once enough shots exist.
					firingMode = firingMode % 3;


					// enough shots per method for this target
					if (d.numFired[0] >= 5 && d.numFired[1] >= 5 && d.numFired[2] >= 5)
					{
						// choose a method with probability by the squared hit ratios
						double fireThresh = BotMath.random.nextDouble();

						// add little value to 0-hits
						double ratio0 = (double)d.numHit[0] / d.numFired[0] + 0.025;
						double ratio1 = (double)d.numHit[1] / d.numFired[1] + 0.025;
						double ratio2 = (double)d.numHit[2] / d.numFired[2] + 0.025;

						// The 0.025 bonus keeps a mode that never hit selectable. For example,
						// ratios 0.3, 0.1 and 0 become 0.325² ≈ 0.106, 0.125² ≈ 0.016 and 0.025² ≈
						// 0.0006, so mode 0 is chosen about 87% of the time.
						double tot = ratio0 * ratio0 + ratio1 * ratio1 + ratio2 * ratio2;

						if (fireThresh <= ratio0 * ratio0 / tot) firingMode = 0;
						else if (fireThresh <= (ratio0 * ratio0 + ratio1 * ratio1) / tot) firingMode = 1;
						else firingMode = 2;

					}

					// enough shots per method overall
					else if (numFired[0] >= 5 && numFired[1] >= 5 && numFired[2] >= 5)
					{
						// choose a method with probability by the squared hit ratios
						double fireThresh = BotMath.random.nextDouble();

						// add little value to 0-hits
						double ratio0 = (double)numHit[0] / numFired[0] + 0.025;
						double ratio1 = (double)numHit[1] / numFired[1] + 0.025;
						double ratio2 = (double)numHit[2] / numFired[2] + 0.025;

						double tot = ratio0 * ratio0 + ratio1 * ratio1 + ratio2 * ratio2;

						if (fireThresh <= ratio0 * ratio0 / tot) firingMode = 0;
						else if (fireThresh <= (ratio0 * ratio0 + ratio1 * ratio1) / tot) firingMode = 1;
						else firingMode = 2;
					}

					// fire
					if (getEnergy() > 0.2)
					{
						bulletModes.put(setFireBullet(Math.min(firePower, getEnergy() - 0.1)), bulletMode);
						execute();
						// Re-grade targets after every shot.
						decideGunTarget(); // search new one
						hasShot = true;
					}

				}
			}

		}
	}


	/**
	 * calculate antigravity target angle
	 */
	public double calculateAntigravity()
	{
		// The angle returned uses atan2(x, y), matching Robocode's convention of 0 = north,
		// clockwise positive.
		Coords gravity = new Coords(0, 0);
		Coords dist;
		double gravLength;

		// current position
		double x = getX();
		double y = getY();

		// add all robot gravities
		for (Object mdo : robots.values())
		{
			MovableData md = (MovableData)mdo;
			if (md != null && md.isAlive)
			{
				dist = new Coords(md.coords.getX() - x, md.coords.getY() - y);
				// Each vector is scaled by -1e6 / d², giving a push away from the robot of
				// magnitude 1e6 / d. For example, 5000 at 200 units.
				gravLength = -1000000.0 / (dist.getX() * dist.getX() + dist.getY() * dist.getY());
				dist = new Coords(dist.getX() * gravLength, dist.getY() * gravLength);

				// add gravity to total
				gravity.add(dist);
			}
		}

		// add force away from the center
		dist = new Coords(getBattleFieldWidth() / 2 - x, getBattleFieldHeight() / 2 - y);
		// This term has a constant magnitude of 2500, pointing away from the battlefield center.
		gravLength = -2500 / Math.sqrt(dist.getX() * dist.getX() + dist.getY() * dist.getY());
		dist = new Coords(dist.getX() * gravLength, dist.getY() * gravLength);
		gravity.add(dist);

		//Try to avoid walls
		y *= -1;
		double ysquare = y * y;

		// Bottom wall push of 25e6 / y², upward. For example, 2500 at 100 units from the wall.
		gravLength = y * (-25000000.0 / Math.abs(y * ysquare));
		gravity.add(new Coords(0, gravLength));

		x *= -1;
		double xsquare = x * x;

		gravLength = x * (-25000000.0 / Math.abs(x * xsquare));
		gravity.add(new Coords(gravLength, 0));

		y += getBattleFieldHeight();
		ysquare = y * y;

		// Top and right walls use the distance to the far edge, so their pushes point back into
		// the field.
		gravLength = y * (-25000000.0 / Math.abs(y * ysquare));
		gravity.add(new Coords(0, gravLength));

		x += getBattleFieldWidth();
		xsquare = x * x;

		gravLength = x * (-25000000.0 / Math.abs(x * xsquare));
		gravity.add(new Coords(gravLength, 0));

		// antigravity angle
		return Math.atan2(gravity.getX(), gravity.getY());
	}


	public void loadParams()
	{
		File f = getDataFile("params.cfg");

		try
		{
			BufferedReader fin = new BufferedReader(new FileReader(f));
			// Exactly one value per line, in the order of the ten grade weights used in
			// decideGunTarget.
			for (int i = 0; i < targetDecisionParams.length; i++)
			{
				targetDecisionParams[i] = parseParam(fin.readLine());
			}
			fin.close();
		}
		catch (IOException e)
		{
			Logger.fatal(e.getMessage());
		}
	}


	private double parseParam(String s)
	{
		try
		{
			// A line that does not parse is logged as fatal and yields 0.0.
			return Double.parseDouble(s);
		}
		catch (NumberFormatException nfex)
		{
			Logger.fatal(nfex.getMessage());
		}

		return 0.0;
	}


	public void decideGunTarget()
	{
		// Any live robot grading above -1000 wins. With none alive, the current gunTarget is kept.
		double bestGrade = -1000.0;
		MovableData robot;
		Iterator iter = robots.keySet().iterator();
		double grade;
		String bestTarget = gunTarget;
		double headingOffset;
		String name;

		// evaluate targets

		while (iter.hasNext())
		{
			name = (String)iter.next();

			robot = (MovableData)robots.get(name);

			if (robot != null && robot.isAlive)
			{
				// COMPONENT 1: close targets are interesting
				double closeness = 40.0 / robot.coords.distance(getX(), getY());

				// COMPONENT 2: low energy robots are interesting
				double lowEnergy = (200.0 - robot.energy) / 200.0;

				// COMPONENT 3: heading vs. gun heading, weighted by closeness
				headingOffset = Math.abs(BotMath.normalizeRelativeAngle(robot.heading - getGunHeadingRadians()));
				if (headingOffset > Math.PI / 2.0) headingOffset = Math.PI - headingOffset;
				double gunAlignment = 1.0 - headingOffset / (Math.PI / 2.0);

				// COMPONENT 4: robots that recently attacked me, with decay
				long sinceAttack = getTime() - robot.lastAttackTime;
				double attackedMe = 0.0;
				if (sinceAttack <= 80)
					attackedMe = 0.5;
				if (sinceAttack <= 40)
					attackedMe = 1.0;

				// COMPONENT 5: robots that I already hit
				if (robot.wasAlreadyAttacked)
					Logger.info("I ALREADY ATTACKED " + name);

				double alreadyAttacked = (robot.wasAlreadyAttacked ? 1.0 : 0.0);

				// COMPONENT 6: the current gun target
				double isCurrentTarget = (name.equals(gunTarget) ? 1.0 : 0.0);

				// COMPONENTS 7-10: stored statistics for this robot
				StaticBotData d = (StaticBotData)(statistics.get(name));
				// Closeness above is 40 / distance, for example 0.1 at 400 units. Low energy is
				// 0.5 at 100 and 1.0 at 0. attackedMe is 1.0 within 40 ticks and 0.5 within 80.
				double hitRatio = 0.0;
				double notKiller = 0.0;
				double dealt = 0.0;
				double taken = 0.0;
				if (d != null)
				{
					long totalHits = d.numHit[0] + d.numHit[1] + d.numHit[2];
					long totalFired = d.numFired[0] + d.numFired[1] + d.numFired[2];
					hitRatio = (totalFired > 0 ? (double)totalHits / totalFired : 0.0);

					if (numRounds > 2)
					{
						// Needs at least three rounds, and divides by the rounds before the
						// current one.
						notKiller = 1.0 - (double)d.numKilledMe / (numRounds - 1);
					}

					// Damage is averaged per round and scaled so that 150 per round gives 1.0.
					dealt = d.damageDealt / numRounds / 150.0;
					taken = d.damageTaken / numRounds / 150.0;
				}

				// weighted sum using the loaded parameters
				grade = closeness * targetDecisionParams[0]
					+ lowEnergy * targetDecisionParams[1]
					+ gunAlignment * closeness * targetDecisionParams[2]
					+ attackedMe * targetDecisionParams[3]
					+ alreadyAttacked * targetDecisionParams[4]
					+ isCurrentTarget * targetDecisionParams[5]
					+ hitRatio * targetDecisionParams[6]
					+ notKiller * targetDecisionParams[7]
					+ dealt * targetDecisionParams[8]
					+ taken * targetDecisionParams[9];

				Logger.info(name + " eval: " + attackedMe + ", " + alreadyAttacked + ", " + isCurrentTarget);

				if (grade > bestGrade)
				{
					bestGrade = grade;
					bestTarget = name;
				}
			}
		}

		gunTarget = bestTarget;
	}


	public double compute1on1Firepower(double distance, MovableData target)
	{
		// 600 / distance, but never more than 3.0
		double firePower = 600.0 / distance;
		// For example, at 300 units with bearing 0, 600 / 300 = 2.0, times 1.25 gives 2.5.
		double bearing = Math.abs(BotMath.normalizeRelativeAngle(target.bearing - getHeadingRadians()));

		// fold into 0 - 90 degrees
		if (bearing > Math.PI / 2)
		{
			bearing = Math.PI - bearing;
		}

		// 0 degrees = 1.25, 90 degrees = 0.75, linear in between
		firePower *= (Math.PI / 2.0 - bearing) / Math.PI + 0.75;

		// Clamp order matters. The energy / 4 cap comes first, then the 0.1 floor, so a nearly
		// dead target still gets 0.1. The final cap is 3.0.
		firePower = Math.min(firePower, target.energy / 4.0);
		firePower = Math.max(firePower, 0.1);
		firePower = Math.min(3.0, firePower);

		return firePower;
	}


	public double computeFirepower(double distance, MovableData target)
	{
		// 600 / distance, but never more than 3.0
		double firePower = 600.0 / distance;
		double bearing = Math.abs(BotMath.normalizeRelativeAngle(target.bearing - getHeadingRadians()));

		// fold into 0 - 90 degrees
		if (bearing > Math.PI / 2)
		{
			bearing = Math.PI - bearing;
		}

		// 0 degrees = 1.25, 90 degrees = 0.75, linear in between
		firePower *= (Math.PI / 2.0 - bearing) / Math.PI + 0.75;

		// further, use target velocity to correct
		firePower *= (8.0 - target.velocity) / 32.0 + 0.875;

		// multiply by a factor based upon the hit ratio of the current mode against this target
		StaticBotData d = (StaticBotData)(statistics.get(target.name));
		// Only after 5 shots of the current mode at this target, the factor becomes hit ratio +
		// 0.75, in [0.75, 1.75]. The velocity factor above gives 0.875 at +8, 1.125 at 0 and 1.375
		// at -8.
		double multiplier = 1.0;
		if (d != null && d.numFired[firingMode] >= 5)
		{
			multiplier = (double)d.numHit[firingMode] / d.numFired[firingMode];
			multiplier += 0.75;
		}

		firePower *= multiplier;

		firePower = Math.min(firePower, target.energy / 4.0);
		firePower = Math.max(firePower, 0.1);
		firePower = Math.min(3.0, firePower);

		return firePower;
	}


	/**
	 * Get bullet velocity (in units per tick) for the given firepower.
	 */
	public static double getBulletVelocity(double firePower)
	{
		// Robocode bullet speed, for example 3.0 power gives 11 units/tick and 0.1 power gives
		// 19.7.
		return 20.0 - firePower * 3.0;
	}


	/**
	 * Damage dealt by a bullet of the given firepower.
	 */
	public static double getBulletDamage(double firePower)
	{
		// Robocode bullet damage, for example 1.0 power gives 4 and 3.0 power gives 12 + 4 = 16.
		double damage = 4.0 * firePower;
		if (firePower > 1)
			damage += 2.0 * (firePower - 1);

		return damage;
	}


	// events
	// ==================

	// scan
	public void onScannedRobot(ScannedRobotEvent e)
	{
		MovableData oldMD = (MovableData)robots.get(e.getName());
		// Each entry is built from the previous one for the same robot.
		MovableData mData = new MovableData(e, getX(), getY(), getHeadingRadians(), oldMD);

		robots.put(e.getName(), mData);

		if (getOthers() == 1)
		{
			targetBot = mData;
			// The target history is only extended while exactly one opponent remains.
			targetHistory.add(mData);

			has1on1Target = true;
			target1on1 = e.getName();

			// keep the radar locked on the target
			setTurnRadarRightRadians(BotMath.normalizeRelativeAngle(mData.bearing - getRadarHeadingRadians()) * 1.9);

			// Any energy drop between scans is read as an enemy shot. onBulletHit resyncs
			// lastEnergy after our hits, and onHitByBullet raises it by the energy the enemy
			// gains, so those changes are not counted as shots.
			dEnergy = lastEnergy - mData.energy;
			// shot detected
			if (dEnergy > 0.0001)
			{
				lastFireTime = getTime();
				// Gun heat after a shot is 1 + power / 5 and cools 0.1 per tick. For example,
				// dEnergy 3.0 gives heat 1.6 and a next shot 16 ticks later.
				nextFireTime = getTime() + (long)Math.ceil((1 + dEnergy / 5) / 0.1);

				// gauge accuracy
				num1on1GotFiredAt++;

				LinearEnemyBullet newBullet = new LinearEnemyBullet(dEnergy, targetBot.coords, getTime(), new Coords(getX(), getY()),
				                                                getHeadingRadians(), getVelocity());

				enemyBullets.add(newBullet);

				// Pattern-based enemy bullets are added only once the self-analyzer has over 200
				// patterns and more than 16 own positions are stored.
				if (patternAnalyzerSelf.getNumPatterns() > 200 && myHistory.size() > 16)
				{
					// add a pattern-bullet
					System.out.println("enough self patterns, adding PATTERN_BULLETS");
					PatternEnemyBullet patternBullet = new PatternEnemyBullet(patternAnalyzerSelf, dEnergy, targetBot.coords, getTime(), new Coords (getX(), getY()),
					                                                   getHeadingRadians(), getVelocity());

					enemyBullets.add(patternBullet);
				}
			}

			// record old energy
			lastEnergy = mData.energy;
		}
		else
		{
			// assign evade
			if (e.getName().equals(gunTarget)) gunTargetDistance = e.getDistance();
			if (e.getDistance() * 1.5 < gunTargetDistance && evadeTarget == null)
			{
				evadeTarget = e.getName();
			}
		}
	}


	public void onBulletHit(BulletHitEvent e)
	{
		if (getOthers() > 1)
		{
			String name = e.getName();
			StaticBotData d = (StaticBotData)statistics.get(name);
			if (d == null) d = new StaticBotData();
			int bulletMode = ((Integer)bulletModes.remove(e.getBullet())).intValue();
			d.numHit[bulletMode]++;
			numHit[bulletMode]++;
			d.damageTaken += getBulletDamage(e.getBullet().getPower());
			statistics.put(name, d);
			Logger.info("onBulletHit: " + name + d.numHit[bulletMode] + ", " + d.damageTaken);

			// mark the robot as attacked
			MovableData robot = (MovableData)robots.get(name);
			if (robot != null)
			{
				Logger.info("attacked " + name);
				robot.wasAlreadyAttacked = true;
				robots.put(name, robot);
			}
		}
		else if (getOthers() == 1)
		{
			// Take the target's energy after our hit as the new baseline, so the damage is not
			// later mistaken for a shot.
			lastEnergy = e.getEnergy();
			num1on1BulletHit++;
		}
	}


	/**
	 * Records the attacker and updates the enemy bullet and movement statistics.
	 */
	public void onHitByBullet(HitByBulletEvent e)
	{
		evadeTarget = e.getName();

		if (getOthers() > 1)
		{
			MovableData robot = (MovableData)robots.get(evadeTarget);
			if (robot != null) robot.lastAttackTime = e.getTime();
			robots.put(evadeTarget, robot);

			StaticBotData d = (StaticBotData)statistics.get(evadeTarget);
			if (d == null) d = new StaticBotData();
			d.damageDealt += getBulletDamage(e.getPower());
			statistics.put(evadeTarget, d);

			// After each hit in melee, the move length changes to 50..149.
			wiggleStep = BotMath.random.nextInt(100) + 50;
		}

		else if (getOthers() == 1)
		{
			// the opponent gains energy from the hit
			lastEnergy += 3 * e.getPower();

			// find the existing bullets with the smallest hit time difference
			Iterator iter = enemyBullets.iterator();
			long bestDiff = Long.MAX_VALUE;
			HashSet bestBullets = new HashSet();
			while (iter.hasNext())
			{
				VirtualBullet bullet = (VirtualBullet)iter.next();
				long diff = Math.abs(bullet.getHitTime() - getTime());
				if (diff <= bestDiff)
				{
					if (diff < bestDiff) bestBullets.clear();
					bestDiff = diff;
					bestBullets.add(bullet);
				}
			}

			iter = bestBullets.iterator();
			while (iter.hasNext())
			{
				VirtualBullet bullet = (VirtualBullet)iter.next();
				bullet.adaptReliability(e.getHeadingRadians());
				enemyBullets.remove(bullet);
			}

			numStopTimeHit[stopTime]++;

			if (targetBot != null)
			{
				if (targetBot.distance < 350)
				{
					if (haveTurned) turnStats.hit(0);
					else turnStats.hit(1);
				}
				else
				{
					if (haveTurned) turnStatsFar.hit(0);
					else turnStatsFar.hit(1);
				}

				if (longTurn) turnLengthStats.hit(0);
				else turnLengthStats.hit(1);
			}

			num1on1GotHit++;
			return;
		}
	}


	public void onRobotDeath(RobotDeathEvent e)
	{
		if (e.getName().equals(gunTarget))
		{
			gunTarget = null;
			gunTargetDistance = Double.MAX_VALUE;
		}
		if (e.getName().equals(evadeTarget)) evadeTarget = null;

		MovableData md = (MovableData)robots.get(e.getName());
		if (md != null)
		{
			md.isAlive = false;
		}
		// The entry is kept but marked dead, and antigravity and target grading skip it.
		robots.put(e.getName(), md);

		if (getOthers() == 1)
		{
			// With one opponent left, wait for a fresh scan before aiming.
			targetBot = null;

			updateFiringMode();

			// add patterns
			patternAnalyzer.addHistory(targetHistory);

			maxVelocity = 0.1;
			setMaxVelocity(maxVelocity);
		}
	}


	public void onDeath(DeathEvent e)
	{
		// Without a recorded attacker, nothing is written.
		if (evadeTarget == null) return;

		// record the robot that killed me
		StaticBotData d = (StaticBotData)statistics.get(evadeTarget);
		if (d == null) d = new StaticBotData();
		d.numKilledMe++;
		statistics.put(evadeTarget, d);
		storeStatistics();
	}


	public void onWin(WinEvent e)
	{
		// stop
		maxVelocity = 0.0;
		setMaxVelocity(maxVelocity);
		ahead = 0;
		setAhead(ahead);

		storeStatistics();

		// Idles until the round ends, since control never returns to run().
		while (true)
		{
			execute();
		}
	}


	public void onSkippedTurn(SkippedTurnEvent e)
	{
		System.out.println("SKIPPED TURN!");
		Logger.warn("SKIPPED TURN!");
	}


	private void storeStatistics()
	{
		System.out.println("opponent's hit ratio: " + Math.round((double)num1on1GotHit / num1on1GotFiredAt * 100.0));
		System.out.println("our hit ratio: " + Math.round((double)num1on1BulletHit / num1on1Fired * 100.0));
		System.out.println("Firing statistics: ");
		for (int n = 0; n < 9; n++)
		{
			System.out.println("FM " + n + ": " + Math.round(100.0 * num1on1Hit[n] / num1on1Fired));
		}
		System.out.println();

		File f = getDataFile("stats.log");

		try
		{
			// Data files are written through RobocodeFileWriter.
			PrintWriter fout = new PrintWriter(new RobocodeFileWriter(f));

			String name;
			StaticBotData d;
			Iterator iter = statistics.keySet().iterator();
			while (iter.hasNext())
			{
				name = (String)iter.next();
				d = (StaticBotData)(statistics.get(name));
				if (d != null)
				{
					// Format is name|data. loadStatistics splits at the first '|'.
					fout.println(name + "|" + d.getHitRatioString()); // separation symbol
					fout.flush();
				}
			}
			fout.close();
		}
		catch (IOException e)
		{
			e.printStackTrace (System.out);
		}

	}


	private void loadStatistics()
	{
		File f = getDataFile("stats.log");

		try
		{
			int idx;
			String name;
			StaticBotData d;
			String line;
			BufferedReader fin = new BufferedReader(new FileReader(f));
			line = fin.readLine();
			while (line != null)
			{
				idx = line.indexOf("|");
				// The name is everything before the first '|'.
				name = line.substring(0, idx);
				d = new StaticBotData(line.substring(idx + 1));

				statistics.put(name, d);
				line = fin.readLine();
			}
			fin.close();
		}
		catch (IOException e)
		{
			e.printStackTrace (System.out);
		}

	}


	/**
	 * Checks if the bot will hit the border when driving in the current
	 * direction with the given velocity. If so, a negative value is returned,
	 * otherwise the given velocity is returned.
	 */
	private double checkBorder(double velocity)
	{
		double x = getX() + velocity * Math.sin(getHeadingRadians());
		double y = getY() + velocity * Math.cos(getHeadingRadians());
		if (x < 75 || x > getBattleFieldWidth() - 75 || y < 75 || y >= getBattleFieldHeight() - 75)
			return -velocity;
		else
			return velocity;
	}


	/**
	 * Get a corrected offset (in rads) from the relative bearing to a target.
	 */
	private double getPerpendicularCorrection(MovableData md, double baseOffset)
	{
		if (md == null)
			return 0.0;

		double bearing = 0.0;

		// bearing relative to the driving direction
		if (meleeAhead > 0)
		{
			// Bearing relative to the driving direction. When reversing, it is measured from the
			// rear (heading + π).
			bearing = BotMath.normalizeRelativeAngle(md.bearing - getHeadingRadians());
		}

		else
		{
			bearing = BotMath.normalizeRelativeAngle(md.bearing - (Math.PI + getHeadingRadians()));
		}

		// positive angle is right
		if (bearing > 0.0)
		{
			// Turning by the result puts the target baseOffset away from the driving direction.
			// For example, a bearing of 1.2 with offset π/2 gives -0.37.
			return bearing - baseOffset;
		}

		// negative angle, so add the offset
		else
		{
			return bearing + baseOffset;
		}
	}


	/**
	 * Get a corrected offset (in rads) from the relative bearing to a target.
	 */
	private double getPerpendicularCorrection1on1(MovableData md, double baseOffset)
	{
		if (md == null)
			return 0.0;

		double bearing = 0.0;

		// bearing relative to the driving direction
		if (ahead > 0)
		{
			// Same as getPerpendicularCorrection, but keyed on the 1-on-1 ahead instead of
			// meleeAhead.
			bearing = BotMath.normalizeRelativeAngle(md.bearing - getHeadingRadians());
		}

		else
		{
			bearing = BotMath.normalizeRelativeAngle(md.bearing - (Math.PI + getHeadingRadians()));
		}

		// positive angle is right
		if (bearing > 0.0)
		{
			return bearing - baseOffset;
		}

		// negative angle, so add the offset
		else
		{
			return bearing + baseOffset;
		}
	}
}
