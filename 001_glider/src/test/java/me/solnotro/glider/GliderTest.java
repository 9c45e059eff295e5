/*
 * Exercises the glider plugin from the outside. Each test builds a fresh server in a JUnit
 * temporary folder, optionally seeded with a settings YAML, then scripts players through console
 * lines. It checks velocity, the client experience bar, gliding state, effects and logged output.
 * start must run before run or player, because both read the console it sets; calling start again
 * swaps in a new server while files in the folder remain. glide is the shared setup of player A
 * wearing an elytra, off the ground and gliding.
 */
package me.solnotro.glider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.craftbukkit.Console;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The 001 plugin's features, run in the stand-in server as its start loads it. */
class GliderTest {
	/**
	 * JUnit gives each test its own empty folder, used as the server's data root, so settings
	 * never leak between tests.
	 */
	@TempDir
	Path dir;
	/**
	 * Replaced by every start call, so Player objects fetched before a restart belong to the old
	 * server.
	 */
	Console console;

	/** A new server with the plugin from its build output and these settings, or none. */
	void start(String settings) throws Exception {
		// Deleting first means a null argument really starts without a file, so the plugin writes
		// its defaults rather than reading a file left by an earlier start in the same test.
		Files.deleteIfExists(settingsFile());
		if (settings != null) {
			// The plugin folder does not exist before the first start, so it is created before
			// writing.
			Files.createDirectories(settingsFile().getParent());
			Files.writeString(settingsFile(), settings);
		}
		console = new Console("v1_10_R1", dir.toFile());
		// Loads the plugin from the compiled main classes, so the main build must have run first.
		console.server.load(new File("target/classes"));
	}

	Path settingsFile() {
		return dir.resolve("plugins/Glider/ElytraSettings.yml");
	}

	String run(String... lines) {
		return console.run(lines);
	}

	Player player(String name) throws Exception {
		return console.server.player(name, false);
	}

	/** A joins wearing an elytra and glides in the air. */
	void glide() {
		// The elytra goes on before the player leaves the ground and toggles gliding.
		run("join A", "give A chest ELYTRA", "ground A off", "glide A on");
	}

	@Test
	void enableWritesEveryKeyReplacingMissingAndMistypedOnesAndUsesTheRest() throws Exception {
		// autoBooster holds a non-boolean value and most keys are missing, while velocity,
		// frequency and fuelTimer are valid and must survive.
		start("Elytra:\n  autoBooster: maybe\n  velocity: 2\n  frequency: 2\n  fuel:\n    fuelTimer: 2.0\n");
		String file = Files.readString(settingsFile());
		// Substring checks show the mistyped autoBooster rewritten as true, the absent keys added
		// with defaults, and the three given values kept.
		for (String key : new String[] { "elytraRepair: true", "autoBooster: true", "autoLaunch: true", "jumpBoost: false",
				"flightDamage: true", "damageTimer: 0.5", "fuelLimit: true", "fuelGauge: true", "fuelTimer: 2.0",
				"fuelRegenRate: 2.0", "velocity: 2", "frequency: 2" }) {
			assertTrue(file.contains(key), key);
		}
		glide();
		run("tick 3");
		// Auto mode pushes at the whole-number 2, every 2 ticks, burning 0.1 s of the 2 s tank each time.
		assertEquals(-2 * Math.sin(0.1), player("A").velocity.getY(), 1e-9);
		// A bar of 0.9 means 0.2 s of the 2 s tank is gone, that is 1 - 0.2 / 2 = 0.9, so two
		// pushes happened across the three ticks.
		assertEquals(0.9, player("A").clientBar, 1e-6);
	}

	@Test
	void gaugeIsForcedOffWithoutFuelLimitAndAnUnreadableFileIsLeftAsItIsWithDefaultsInUse() throws Exception {
		start("Elytra:\n  fuel:\n    fuelLimit: false\n    fuelGauge: false\n");
		assertTrue(Files.readString(settingsFile()).contains("fuelGauge: false"));
		// Asking for a gauge while fuelLimit is false still leaves fuelGauge: false in the
		// rewritten file.
		start("Elytra:\n  fuel:\n    fuelLimit: false\n    fuelGauge: true\n");
		assertTrue(Files.readString(settingsFile()).contains("fuelGauge: false"));
		run("join A", "setblock 1 64 1 ANVIL");
		// With the gauge off, using an anvil is not cancelled.
		assertFalse(run("use A right block 1 64 1").contains("cancelled"));
		// A YAML list is not a map, so the plugin cannot read it.
		start("- not\n- a map\n");
		assertEquals("- not\n- a map\n", Files.readString(settingsFile()));
		// The file stays byte for byte as written and the warning shows in the first output after
		// that start.
		assertTrue(run("join A", "setblock 1 64 1 ANVIL").contains("[WARNING] ElytraSettings.yml could not be read"));
		// Defaults apply instead, with the gauge on, so the anvil is blocked again.
		assertTrue(run("use A right block 1 64 1").contains("cancelled PlayerInteractEvent"));
	}

	@Test
	void autoBoosterPushesAGliderTowardTheLookAndBurnsFuel() throws Exception {
		start(null);
		glide();
		run("look A 0 90", "tick 1");
		Player a = player("A");
		// Yaw 90 looks along -X; horizontal speed closes 1/8 of the gap, Y aims 0.1 rad below level.
		assertEquals(-0.8 * Math.cos(0.1) / 8, a.velocity.getX(), 1e-9);
		assertEquals(-0.8 * Math.sin(0.1), a.velocity.getY(), 1e-9);
		assertEquals(0, a.velocity.getZ(), 1e-9);
		// One push drains 1% of the default tank.
		assertEquals(0.99, a.clientBar, 1e-6);
		assertEquals(19, a.clientLevel);
		// With gliding off and velocity cleared, four ticks add no push, so the booster acts only
		// on gliders.
		run("glide A off", "velocity A 0 0 0", "tick 4");
		assertEquals(0, a.velocity.getY());
	}

	@Test
	void boostStopsWithAnEmptyTankUnlessFuelIsUnlimited() throws Exception {
		start("Elytra:\n  fuel:\n    fuelTimer: 0.4\n");
		glide();
		// Five ticks with a 0.4 s tank empty it, after which a cleared velocity stays at zero.
		run("tick 5", "velocity A 0 0 0", "tick 4");
		assertEquals(0, player("A").velocity.getY());
		assertEquals(0, player("A").clientBar);
		start("Elytra:\n  fuel:\n    fuelLimit: false\n    fuelTimer: 0.4\n");
		glide();
		// The same tank with fuelLimit false keeps pushing after those five ticks.
		run("tick 5", "velocity A 0 0 0", "tick 4");
		assertEquals(-0.8 * Math.sin(0.1), player("A").velocity.getY(), 1e-9);
	}

	@Test
	void manualBoosterPushesOnlyWhileSneaking() throws Exception {
		start("Elytra:\n  autoBooster: false\n");
		glide();
		// Without sneaking, four ticks of manual mode add no push.
		run("tick 4");
		assertEquals(0, player("A").velocity.getY());
		run("sneak A on", "tick 1");
		// This mode aims 5 degrees above the look.
		assertEquals(0.8 * Math.cos(Math.toRadians(85)), player("A").velocity.getY(), 1e-9);
		// The sneak that boosts in this mode leaves the glide on.
		assertTrue(player("A").isGliding());
	}

	@Test
	void fuelRefillsOnlyOnTheGroundAtTheRegenRateUpToTheTank() throws Exception {
		start("Elytra:\n  fuel:\n    fuelTimer: 2.0\n    fuelRegenRate: 1.0\n");
		glide();
		run("tick 5");
		// Five ticks take the 2 s tank to 0.8, which is 0.4 s burnt.
		assertEquals(0.8, player("A").clientBar, 1e-6);
		assertEquals(1, player("A").clientLevel);
		// Fuel does not refill while the player is in the air, gliding or not.
		run("glide A off", "tick 4");
		assertEquals(0.8, player("A").clientBar, 1e-6);
		run("ground A on", "tick 4");
		// On the ground, four ticks add 0.1 of the tank, 0.2 s at the 1.0 rate.
		assertEquals(0.9, player("A").clientBar, 1e-6);
		run("tick 8");
		// Eight more ticks would reach 1.1 without the cap, but the bar stops at a full tank of 1.
		assertEquals(1, player("A").clientBar, 1e-6);
		assertEquals(2, player("A").clientLevel);
	}

	@Test
	void sneakInTheAirWithAnElytraTogglesGliding() throws Exception {
		start(null);
		// Without an elytra, sneaking in the air starts nothing.
		run("join A", "ground A off", "sneak A on", "sneak A off");
		assertFalse(player("A").isGliding());
		run("give A chest ELYTRA", "sneak A on");
		assertTrue(player("A").isGliding());
		run("sneak A off");
		// Only pressing sneak toggles; releasing it changes nothing.
		assertTrue(player("A").isGliding());
		run("sneak A on");
		assertFalse(player("A").isGliding());
	}

	@Test
	void sneakOnTheGroundLookingMoreThan30DegreesUpLaunchesThenGlides5TicksLater() throws Exception {
		start(null);
		// A pitch of exactly 30 degrees up is not enough to launch.
		run("join A", "give A chest ELYTRA", "look A -30 0", "sneak A on", "sneak A off", "tick 5");
		assertEquals(0, player("A").velocity.getY());
		assertFalse(player("A").isGliding());
		run("look A -45 0", "sneak A on");
		// At 45 degrees up facing +Z, the launch sets velocity 0.8 along the look, so Y and Z are
		// both 0.8 × 0.707.
		assertEquals(0.8 * Math.cos(Math.toRadians(45)), player("A").velocity.getY(), 1e-9);
		assertEquals(0.8 * Math.sin(Math.toRadians(45)), player("A").velocity.getZ(), 1e-9);
		run("tick 4");
		// Gliding is still off four ticks after the launch and starts on the fifth.
		assertFalse(player("A").isGliding());
		run("tick 1");
		assertTrue(player("A").isGliding());
	}

	@Test
	void jumpBoostGoesToEveryOnlinePlayer() throws Exception {
		start("Elytra:\n  jumpBoost: true\n");
		run("join A", "join B", "tick 1");
		// B joined second and has no elytra, yet still receives the effect.
		assertTrue(player("B").effects.get(PotionEffectType.JUMP).toString().startsWith("JUMP 1 "));
	}

	@Test
	void aWornElytraIsRepairedUnlessRepairIsOff() throws Exception {
		start(null);
		run("join A", "give A chest ELYTRA", "tick 1");
		// The ":-1" entry appears only with repair on; with repair off the plain entry is shown.
		assertTrue(run("status A").contains("chest ELYTRA:-1,"));
		start("Elytra:\n  elytraRepair: false\n");
		run("join A", "give A chest ELYTRA", "tick 1");
		assertTrue(run("status A").contains("chest ELYTRA,"));
	}

	@Test
	void damageStopsTheGlideAndLocksItOutForDamageTimerFromTheLatestHit() throws Exception {
		start(null);
		glide();
		run("damage A FALL 1");
		assertFalse(player("A").isGliding());
		// After a hit, the toggle event itself is cancelled and sneaking starts no glide either.
		assertTrue(run("glide A on").contains("cancelled EntityToggleGlideEvent"));
		run("sneak A on", "sneak A off");
		assertFalse(player("A").isGliding());
		// A second hit at tick 5 restarts the lockout: nine ticks later it still holds and the
		// tenth frees it, matching damageTimer 0.5 s at 20 ticks a second.
		run("tick 5", "damage A ENTITY_ATTACK 1", "tick 9");
		assertTrue(run("glide A on").contains("cancelled"));
		run("tick 1");
		assertFalse(run("glide A on").contains("cancelled"));
		assertTrue(player("A").isGliding());
		start("Elytra:\n  damage:\n    flightDamage: false\n");
		glide();
		// With flightDamage false, a hit leaves the glide running.
		run("damage A FALL 1");
		assertTrue(player("A").isGliding());
	}

	@Test
	void withTheGaugeOnAnvilsAndEnchantingTablesCannotBeUsed() throws Exception {
		start(null);
		run("join A", "setblock 1 64 1 ANVIL", "setblock 2 64 1 ENCHANTMENT_TABLE", "setblock 3 64 1 STONE");
		assertTrue(run("use A right block 1 64 1").contains("cancelled PlayerInteractEvent"));
		assertTrue(run("use A right block 2 64 1").contains("cancelled PlayerInteractEvent"));
		// Only these two block types are blocked; stone stays usable.
		assertFalse(run("use A right block 3 64 1").contains("cancelled"));
	}

	@Test
	void quitAndKickStopTheTasksAndARejoiningPlayerKeepsTheFuel() throws Exception {
		start(null);
		glide();
		// After quit, eight ticks push nothing, so the booster task has stopped.
		run("tick 1", "quit A", "velocity A 0 0 0", "tick 8");
		assertEquals(0, player("A").velocity.getY());
		run("join A", "tick 1");
		// 0.98 is one push before the quit and one after rejoining, so fuel carried over.
		assertEquals(0.98, player("A").clientBar, 1e-6);
		run("kick A", "velocity A 0 0 0", "tick 8");
		assertEquals(0, player("A").velocity.getY());
	}
}
