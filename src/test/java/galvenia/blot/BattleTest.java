/*
 * Runs whole battles through the Robocode control API with the installed robot. It collects
 * BlotBot's console output and score, then checks the log and per-opponent statistics left in its
 * data folder. Each test edits or deletes files in that shared folder first, so the tests depend
 * on its contents.
 */
package galvenia.blot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;

/**
 * Runs the README's battle files in the real engine, as its command line does.
 */
public class BattleTest
{
	/**
	 * The engine home is target/robocode unless the robocode.home system property names another
	 * folder; robots and their data folders are found under it.
	 */
	static final File HOME = new File(System.getProperty("robocode.home", "target/robocode"));
	static final File DATA = new File(HOME, "robots/galvenia/blot/BlotBot.data");

	StringBuilder printed = new StringBuilder();
	BattleResults results = null;

	// plays the battle file; BlotBot must play every round without an exception and hit its opponents
	private void battle(String battleFile) throws Exception
	{
		Properties battle = new Properties();
		// The battle file is read as Java properties, but only the round count and the robot list
		// are used. The field is always 800 by 600.
		battle.load(new FileReader("battles/" + battleFile));
		int rounds = Integer.parseInt(battle.getProperty("robocode.battle.numRounds"));

		RobocodeEngine engine = new RobocodeEngine(HOME);
		engine.addBattleListener(new BattleAdaptor()
		{
			public void onTurnEnded(TurnEndedEvent e)
			{
				for (IRobotSnapshot robot : e.getTurnSnapshot().getRobots())
				{
					// Only robots whose names start with galvenia are recorded, so the opponents'
					// output cannot fail the checks.
					if (robot.getName().startsWith("galvenia")) printed.append(robot.getOutputStreamSnapshot());
				}
			}

			public void onBattleCompleted(BattleCompletedEvent e)
			{
				for (BattleResults r : e.getIndexedResults())
				{
					if (r.getTeamLeaderName().startsWith("galvenia")) results = r;
				}
			}
		});
		// The final true makes runBattle wait until the battle ends, so the listener has filled
		// printed and results before the checks.
		engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(800, 600),
			engine.getLocalRepository(battle.getProperty("robocode.battle.selectedRobots"))), true);
		engine.close();

		String output = printed.toString();
		// The last round's banner shows every round was played.
		assertTrue(output, output.contains("Round " + rounds + " of " + rounds));
		// loadStatistics prints the FileNotFoundException itself while there is no stats.log
		assertFalse(output, output.replace("FileNotFoundException", "").contains("Exception"));
		// results stays null if no galvenia team took part, and then this line throws.
		assertTrue(results.getBulletDamage() > 0);
	}


	@Test
	public void oneOnOneBattleRunsWithUnparsableParamsAndLogsThemAsFatal() throws Exception
	{
		File params = new File(DATA, "params.cfg");
		byte[] shipped = Files.readAllBytes(params.toPath());
		// Replaces the first whitespace-free token with a word no number parser accepts. The
		// finally block restores the shipped bytes even if the battle fails.
		Files.write(params.toPath(), new String(shipped).replaceFirst("\\S+", "ten").getBytes());
		try
		{
			battle("one-on-one.battle");
		}
		finally
		{
			Files.write(params.toPath(), shipped);
		}
		// The log is read after the restore; the expected text is what Java's number parsers
		// report for "ten".
		assertTrue(readLog().contains("FATAL: For input string: \"ten\""));
	}


	@Test
	public void meleeBattleStoresEachOpponentsStatistics() throws Exception
	{
		File stats = new File(DATA, "stats.log");
		// Deleting stats.log first makes the file hold only this battle's lines.
		stats.delete();
		battle("melee.battle");

		List lines = Files.readAllLines(stats.toPath());
		assertEquals(4, lines.size());
		for (Object line : lines)
		{
			String text = (String)line;
			// Each line is an opponent name, a bar, then the data. Parsing the data and writing it
			// again must give the same text.
			String data = text.substring(text.indexOf("|") + 1);
			assertTrue(text, text.startsWith("sample."));
			assertEquals(data, new StaticBotData(data).getHitRatioString());
		}
		// the shipped weights parse, and melee targeting's info lines stay below the level
		String log = readLog();
		assertFalse(log, log.contains("FATAL") || log.contains("INFO"));
	}


	private String readLog() throws Exception
	{
		return new String(Files.readAllBytes(new File(DATA, "blotbot.log").toPath()));
	}
}
