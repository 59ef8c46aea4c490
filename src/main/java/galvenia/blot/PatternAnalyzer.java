/*
 * Compares the newest patternLength entries of the newest history with earlier windows of the same
 * length. It checks newest windows first, at most maxPatterns of them, and scores the velocity and
 * turn-velocity differences. The best window's position is kept so getPrediction can read how the
 * robot moved in the ticks after it. findSimilarIdx must run before getPrediction and getError,
 * and each call replaces the previous match.
 */
package galvenia.blot;

import java.util.ArrayList;

import galvenia.util.BotMath;
import galvenia.util.ObjectBuffer;
import galvenia.util.Polar;

import robocode.Rules;

/**
 * Matches a robot's newest movement against its recorded movement, to predict what follows.
 * It keeps the histories it is given, which go on filling, round after round.
 */
public class PatternAnalyzer
{
	int patternLength;
	int maxPatterns;

	/**
	 * These are ObjectBuffers of MovableData with the newest entry at index 0. The last one added
	 * is treated as the current movement.
	 */
	ArrayList histories = new ArrayList();

	// the last match: its history, the index of its newest entry, and its error
	ObjectBuffer matchHistory = null;
	int matchIdx = 0;
	double error = 1.0;

	public PatternAnalyzer(int patternLength, int maxPatterns)
	{
		this.patternLength = patternLength;
		this.maxPatterns = maxPatterns;
	}


	public void addHistory(ObjectBuffer history)
	{
		histories.add(history);
	}


	/**
	 * Entries with a full pattern before them, at most maxPatterns.
	 */
	public int getNumPatterns()
	{
		int num = 0;
		for (Object o : histories)
		{
			num += Math.max(0, ((ObjectBuffer)o).size() - patternLength);
		}
		return Math.min(num, maxPatterns);
	}


	/**
	 * Finds the pattern most like the newest one among the newest maxPatterns patterns that have at
	 * least ticks entries after them.
	 */
	public void findSimilarIdx(int ticks)
	{
		matchHistory = null;
		error = 1.0;
		if (histories.isEmpty()) return;

		ObjectBuffer current = (ObjectBuffer)histories.get(histories.size() - 1);
		// Too short a current history leaves no match and an error of 1.
		if (current.size() < patternLength) return;

		int numCompared = 0;
		for (int h = histories.size() - 1; h >= 0 && numCompared < maxPatterns; h--)
		{
			ObjectBuffer history = (ObjectBuffer)histories.get(h);
			// idx is the newest entry of a candidate window. Starting at ticks leaves that many
			// newer entries for getPrediction, and starting at least at 1 keeps the current window
			// from matching itself at 0. The whole window must fit inside the history.
			for (int idx = Math.max(ticks, 1); idx + patternLength <= history.size() && numCompared < maxPatterns; idx++)
			{
				numCompared++;
				double e = compare(current, history, idx);
				// The strict comparison keeps the newest of equally good windows, and a window
				// scoring exactly 1 is never taken.
				if (e < error)
				{
					error = e;
					matchHistory = history;
					matchIdx = idx;
				}
			}
		}
	}


	// mean difference of the newest pattern and the one whose newest entry is history.get(idx), 0..1
	private double compare(ObjectBuffer current, ObjectBuffer history, int idx)
	{
		double sum = 0.0;
		for (int i = 0; i < patternLength; i++)
		{
			MovableData a = (MovableData)current.get(i);
			MovableData b = (MovableData)history.get(idx + i);
			// Each term divides by the widest gap between two in-range values, so one entry adds
			// up to 2. The division below then brings the mean into 0..1.
			sum += Math.abs(a.velocity - b.velocity) / (2 * Rules.MAX_VELOCITY)
				+ Math.abs(a.turnVelocity - b.turnVelocity) / (2 * Rules.MAX_TURN_RATE_RADIANS);
		}
		return sum / (2 * patternLength);
	}


	/**
	 * How the robot moved in the ticks after the match, relative to its position and heading there.
	 */
	public Polar getPrediction(int ticks)
	{
		// The second case also arises when more ticks are asked for than findSimilarIdx was given.
		if (matchHistory == null || matchIdx < ticks) return null;

		MovableData from = (MovableData)matchHistory.get(matchIdx);
		MovableData to = (MovableData)matchHistory.get(matchIdx - ticks);
		Polar move = BotMath.coordsToPolar(to.coords, from.coords);
		// Subtracting the heading at the match makes the bearing relative to that heading, so a
		// caller can add the current heading instead.
		return new Polar(move.getBearing() - from.heading, move.getDistance());
	}


	/**
	 * The last match's error: 0 is a perfect match, 1 the worst or none.
	 */
	public double getError()
	{
		return error;
	}
}
