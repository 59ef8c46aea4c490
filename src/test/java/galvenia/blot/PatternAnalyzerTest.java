/*
 * Builds a robot history whose movement repeats every 10 ticks. It checks that PatternAnalyzer
 * finds a perfect earlier match and predicts the displacement the robot then makes. It also checks
 * that NeuralPatternAnalyzer's error falls on steady movement.
 */
package galvenia.blot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import galvenia.util.BotMath;
import galvenia.util.Coords;
import galvenia.util.ObjectBuffer;
import galvenia.util.Polar;

public class PatternAnalyzerTest
{
	// one tick of a robot that drives 5 ticks ahead turning right, then 5 back turning left
	static MovableData move(MovableData last, long time)
	{
		MovableData md = MovableDataTest.scan(0, 0, time, null);
		if (last != null)
		{
			// The first entry stays still at (100, 100). Every later tick turns by 0.1 and moves 8
			// units, and both reverse every 5 ticks.
			md.velocity = (time % 10 < 5 ? 8 : -8);
			md.turnVelocity = (time % 10 < 5 ? 0.1 : -0.1);
			md.heading = last.heading + md.turnVelocity;
			md.coords = BotMath.polarToCoords(md.heading, md.velocity, last.coords);
		}
		return md;
	}


	@Test
	public void repeatedMovementIsMatchedAndPredicted()
	{
		ObjectBuffer history = new ObjectBuffer(100);
		PatternAnalyzer analyzer = new PatternAnalyzer(16, 800);
		analyzer.addHistory(history);
		MovableData last = null;
		for (long time = 0; time < 60; time++)
		{
			history.add(last = move(last, time));
		}
		// 60 entries and windows of 16 leave 44 windows with a full pattern.
		assertEquals(60 - 16, analyzer.getNumPatterns());

		// One period back, index 10 matches the newest window exactly, while indexes 7 to 9 are
		// out of phase.
		analyzer.findSimilarIdx(7);
		assertEquals(0.0, analyzer.getError(), 1e-9);

		Polar polar = analyzer.getPrediction(7);
		// The relative prediction is rotated onto the current heading and laid from the current
		// position, as PatternEnemyBullet does.
		Coords predicted = BotMath.polarToCoords(last.heading + polar.getBearing(), polar.getDistance(), last.coords);
		MovableData future = last;
		for (long time = 60; time < 67; time++)
		{
			future = move(future, time);
		}
		assertEquals(0.0, predicted.distance(future.coords), 1e-6);

		// Asking for more ticks than the match has after it gives null.
		assertNull(analyzer.getPrediction(analyzer.matchIdx + 1));
	}


	@Test
	public void neuralErrorStartsAtOneAndFallsOnSteadyMovement()
	{
		NeuralPatternAnalyzer analyzer = new NeuralPatternAnalyzer();
		assertEquals(1.0, analyzer.getError(), 0.0);

		ObjectBuffer history = new ObjectBuffer(1600);
		analyzer.addHistory(history);
		assertEquals(1.0, analyzer.getError(), 0.0);

		MovableData last = MovableDataTest.scan(0, 0, 0, null);
		for (long time = 1; time < 200; time++)
		{
			// Constant velocity 6 and a heading rising 0.05 a tick give the same inputs and
			// targets every time, so the weights converge.
			last = MovableDataTest.scan(time * 0.05, 6, time, last);
			history.add(last);
			// Calling it every tick trains each entry once, as it arrives.
			analyzer.getError();
		}
		assertTrue(analyzer.getError() < 0.04);
	}
}
