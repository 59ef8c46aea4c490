/*
 * Holds one opponent's shot counts per mode and its damage and kill totals. It converts them to
 * and from one line of nine space-separated numbers.
 */
package galvenia.blot;

/**
 * What is known of one opponent across rounds and battles, stored in stats.log.
 */
public class StaticBotData
{
	// per melee firing mode
	long numFired[] = new long[3];
	long numHit[] = new long[3];

	double damageDealt = 0.0;
	double damageTaken = 0.0;
	long numKilledMe = 0;

	public StaticBotData()
	{
	}


	/**
	 * Reads back the text written by getHitRatioString.
	 */
	public StaticBotData(String data)
	{
		// Fields are read in the order getHitRatioString writes them. Fewer than nine values throw
		// ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
		String[] values = data.split(" ");
		for (int i = 0; i < 3; i++)
		{
			numFired[i] = Long.parseLong(values[i]);
			numHit[i] = Long.parseLong(values[3 + i]);
		}
		damageDealt = Double.parseDouble(values[6]);
		damageTaken = Double.parseDouble(values[7]);
		numKilledMe = Long.parseLong(values[8]);
	}


	/**
	 * The fields, separated by spaces: shots and hits per mode, damage dealt and taken, kills.
	 */
	public String getHitRatioString()
	{
		// Double.toString output parses back to the same double, so a line survives reading and
		// writing unchanged.
		return numFired[0] + " " + numFired[1] + " " + numFired[2] + " "
			+ numHit[0] + " " + numHit[1] + " " + numHit[2] + " "
			+ damageDealt + " " + damageTaken + " " + numKilledMe;
	}
}
