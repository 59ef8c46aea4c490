/*
 * Learns online, by the delta rule, to predict a robot's next scaled velocity and turn velocity
 * from the four entries before it. It keeps the history buffer by reference and only reads it.
 * Each getError call first trains on the entries that arrived since the previous call, oldest
 * first. The error it returns is a moving average of the training error.
 */
package galvenia.blot;

import galvenia.util.ObjectBuffer;

import robocode.Rules;

/**
 * A one-layer neural net, trained online, that predicts the target's next velocity and turn
 * velocity from the entries before it. Its error tells how predictable the target is.
 */
public class NeuralPatternAnalyzer
{
	public static final int NUM_INPUT_ENTRIES = 4;
	public static final double LEARNING_RATE = 0.05;

	// two outputs, each weighting the inputs of NUM_INPUT_ENTRIES entries and a bias
	double weights[][] = new double[2][2 * NUM_INPUT_ENTRIES + 1];

	ObjectBuffer history = null;
	Object lastTrained = null;
	double error = 1.0;

	public void addHistory(ObjectBuffer history)
	{
		this.history = history;
	}


	/**
	 * Trains on what has arrived since the last call; returns the recent mean squared error of
	 * the predictions on scaled values, 1 before anything was seen.
	 */
	public double getError()
	{
		if (history == null) return error;

		int numNew = 0;
		// lastTrained is matched by identity. If it has left the buffer, or nothing was trained
		// yet, every stored entry counts as new.
		while (numNew < history.size() && history.get(numNew) != lastTrained)
		{
			numNew++;
		}

		// Walking from the oldest new entry to the newest keeps training in time order. An entry
		// with fewer than NUM_INPUT_ENTRIES older ones is skipped and only serves later as an
		// input.
		for (int idx = numNew - 1; idx >= 0; idx--)
		{
			if (idx + NUM_INPUT_ENTRIES < history.size())
			{
				train(idx);
			}
		}
		if (history.size() > 0) lastTrained = history.get();

		return error;
	}


	// learns to predict history.get(idx) from the entries before it
	private void train(int idx)
	{
		double inputs[] = new double[2 * NUM_INPUT_ENTRIES + 1];
		for (int i = 0; i < NUM_INPUT_ENTRIES; i++)
		{
			// Input i comes from the entry i + 1 places older than the target, scaled so that the
			// speed limits map to ±1.
			MovableData md = (MovableData)history.get(idx + 1 + i);
			inputs[2 * i] = md.velocity / Rules.MAX_VELOCITY;
			inputs[2 * i + 1] = md.turnVelocity / Rules.MAX_TURN_RATE_RADIANS;
		}
		// This constant input lets the last weight act as a bias.
		inputs[2 * NUM_INPUT_ENTRIES] = 1.0;

		MovableData next = (MovableData)history.get(idx);
		double targets[] = { next.velocity / Rules.MAX_VELOCITY, next.turnVelocity / Rules.MAX_TURN_RATE_RADIANS };

		double squaredError = 0.0;
		for (int out = 0; out < 2; out++)
		{
			double prediction = 0.0;
			for (int i = 0; i < inputs.length; i++)
			{
				prediction += weights[out][i] * inputs[i];
			}

			double diff = targets[out] - prediction;
			squaredError += diff * diff / 2;
			// Weights start at 0, so the first prediction is 0. A target velocity of 8 scales to
			// 1, so diff is 1 and each weight moves by 0.05 times its input.
			for (int i = 0; i < inputs.length; i++)
			{
				weights[out][i] += LEARNING_RATE * diff * inputs[i];
			}
		}

		// recent mean, over about the last 20 predictions
		error = error * 0.95 + squaredError * 0.05;
	}
}
