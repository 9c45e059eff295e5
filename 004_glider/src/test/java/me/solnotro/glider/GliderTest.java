package me.solnotro.glider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.craftbukkit.Console;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The 004 plugin's features, run in the stand-in server as its start loads it. */
class GliderTest {
	static final String GUN = "off hand FIREWORK_CHARGE \"Machine gun\"";
	static final String CHARGED = "slot 0 STAINED_GLASS_PANE:5 \"Charged\"";
	static final String CHARGING = "slot 0 STAINED_GLASS_PANE:14 \"Charging\"";

	@TempDir
	Path dir;
	Console console;

	/** A new server of that version with the plugin from its build output; returns what it logged. */
	String start(String version, String settings) throws Exception {
		Files.deleteIfExists(settingsFile());
		if (settings != null) {
			Files.createDirectories(settingsFile().getParent());
			Files.writeString(settingsFile(), settings);
		}
		return restart(version);
	}

	/** The same, keeping the plugin's files. */
	String restart(String version) throws Exception {
		console = new Console(version, dir.toFile());
		console.server.load(new File("target/classes"));
		return console.run();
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

	/** A joins already wearing an elytra, so the glider runs. */
	void wear() {
		run("join A", "give A chest ELYTRA", "quit A", "join A");
	}

	@ParameterizedTest
	@ValueSource(strings = { "v1_8_R3", "v1_9_R1", "v1_9_R2", "v1_10_R1", "v1_11_R1" })
	void enablesOnTheSupportedVersionsWithTheirXpDisplay(String version) throws Exception {
		assertTrue(start(version, null).contains("You are running version " + version + "\n[INFO] ElytraFlight activated"));
		wear();
		run("ground A off", "glide A on", "sprint A on", "tick 1");
		assertEquals(0.99, player("A").clientBar, 1e-6);
	}

	@Test
	void otherVersionsDisableThePlugin() throws Exception {
		assertTrue(start("v1_12_R1", null).contains("[WARNING] ElytraFlight does not support this version"));
		assertTrue(run("join A", "A /eltp start").contains("[A] Unknown command"));
	}

	@Test
	void settingsHoldTheWeaponsKeysAndDisableFireworksAndTakeWholeNumbers() throws Exception {
		start("v1_10_R1", "Elytra:\n  frequency: 2\n  disableFireworks: maybe\nWeapons:\n  bullet:\n    cooldown: 1\n");
		String file = Files.readString(settingsFile());
		for (String key : new String[] { "frequency: 2", "disableFireworks: true", "active: true", "accuracy: 0.5",
				"range: 40", "damage: 2", "clipSize: 6", "updateRate: 1", "updateDistance: 3", "cooldown: 1", "range: 60",
				"damage: 6", "radius: 2", "cooldown: 4.0", "range: 80", "damage: 12", "radius: 4", "updateRate: 2",
				"cooldown: 6.0", "blockSelectorId: 41", "sensitivity: 10" }) {
			assertTrue(file.contains(key), key);
		}
		wear();
		run("ground A off", "glide A on", "sprint A on", "tick 1");
		// A run every 2 ticks burns 0.1 s.
		assertEquals(0.995, player("A").clientBar, 1e-6);
		assertTrue(start("v1_10_R1", "- not\n- a map\n").contains("[WARNING] ElytraSettings.yml could not be read"));
		assertEquals("- not\n- a map\n", Files.readString(settingsFile()));
	}

	@Test
	void theGliderRunsWhileAnElytraIsWornAsCheckedAtEachWayOfPuttingItOnOrOff() throws Exception {
		start("v1_10_R1", null);
		wear();
		assertTrue(run("status A").contains(GUN));
		run("join B", "give B 10 ELYTRA", "click B 10", "click B 6");
		assertFalse(run("status B").contains(GUN));
		assertTrue(run("tick 1", "status B").contains(GUN));
		run("click B 6", "tick 1");
		assertTrue(run("status B").contains("off hand none, slot 0 none"));
		run("join C", "give C 1 ELYTRA", "hold C 1", "use C right air", "tick 1");
		assertTrue(run("status C").contains("chest ELYTRA, " + GUN));
		run("join D", "setblock 0 64 -3 DISPENSER SOUTH", "pos D 0.5 64 -1.5", "dispense 0 64 -3", "tick 1");
		assertTrue(run("status D").contains("chest ELYTRA, " + GUN));
		// After death the glider stops, so a sneak in the air no longer starts a glide.
		run("die A", "tick 1", "give A chest ELYTRA", "ground A off", "sneak A on");
		assertFalse(player("A").isGliding());
	}

	@Test
	void flightWorksAsIn003WhileTheGliderRuns() throws Exception {
		start("v1_10_R1", "Elytra:\n  velocity: 4.0\n");
		run("join A", "give A chest ELYTRA", "ground A off", "sneak A on", "sneak A off");
		assertFalse(player("A").isGliding());
		run("quit A", "join A", "sneak A on", "sneak A off");
		assertTrue(player("A").isGliding());
		run("sprint A on", "tick 1");
		assertEquals(4 * Math.cos(Math.toRadians(85)), player("A").velocity.getY(), 1e-9);
		assertEquals(0.99, player("A").clientBar, 1e-6);
		run("hold A 1", "click A 6 right", "click A 5", "sprint A on");
		assertTrue(run("tick 1").contains("particle HEART at 0.00 64.00 0.00 x4"));
		// A spare elytra opens the menu too, and is not copied into the chest slot.
		run("join B", "give B 10 ELYTRA", "click B 10 right");
		assertEquals(null, player("B").inventory.getChestplate());
		run("damage A FLY_INTO_WALL 1");
		assertFalse(player("A").isGliding());
		run("sneak A off", "sneak A on");
		assertFalse(player("A").isGliding());
	}

	@Test
	void coursesAreEditedFlownAndSavedAsIn003() throws Exception {
		start("v1_10_R1", null);
		wear();
		assertTrue(run("A /elEdit list").contains("[A] You must be op to use Elytra edit"));
		run("op A", "pos A -10 64 -10", "A /elEdit createCourse Sky Run", "setblock -10 65 -5 GOLD_BLOCK",
				"setblock -10 65 0 GOLD_BLOCK");
		assertTrue(run("A /elEdit createCourseCheckpoint x Sky Run").contains("[A] The position must be a number"));
		run("A /elEdit createCourseCheckpoint next Sky Run", "A /elEdit createCourseCheckpoint next Sky Run");
		console.server.stop();
		restart("v1_10_R1");
		run("join A", "op A");
		assertTrue(run("A /elEdit info Sky Run").contains("[A] Checkpoints: 2"));
		assertTrue(run("A /eltp start Sky Run").contains("A teleported to -10.00 64.00 -10.00"));
		run("ground A off", "glide A on", "tick 1", "glide A off", "ground A on");
		assertTrue(run("tick 1").contains("A teleported to -10.00 64.00 -10.00"));
		run("ground A off", "glide A on", "pos A -9.5 65.5 -4.5");
		assertTrue(run("tick 1").contains("[A] passed checkpoint 1 out of 2"));
		assertTrue(run("pos A -9.5 65.5 0.5", "tick 1").contains("[A] Congratulations for completing Sky Run"));
		run("A /eltp start Sky Run", "tp A 20 64 20", "ground A off", "glide A on", "pos A -9.5 65.5 -4.5");
		assertFalse(run("tick 1").contains("passed"));
		console.server.stop();
		// A file that cannot be read, or a version that is not supported, leaves the saved courses alone.
		Path data = dir.resolve("plugins/Glider/Minigames.dat");
		byte[] saved = Files.readAllBytes(data);
		restart("v1_12_R1");
		console.server.stop();
		assertArrayEquals(saved, Files.readAllBytes(data));
		Files.writeString(data, "not a course list");
		assertTrue(restart("v1_10_R1").contains("[WARNING] Minigames.dat could not be read"));
		console.server.stop();
		assertEquals("not a course list", Files.readString(data));
	}

	@Test
	void theMachineGunFiresAPiercingBurstThenRechargesAfterItsCooldown() throws Exception {
		start("v1_10_R1", null);
		wear();
		run("join B", "join C", "pos B 0 64 10", "pos C 0 64 15");
		assertTrue(run("status A").contains(CHARGED));
		assertTrue(run("use A right air", "status A").contains("cancelled PlayerInteractEvent"));
		assertTrue(run("status A").contains(CHARGING));
		run("tick 30", "use A right air", "tick 29");
		assertEquals(8, player("B").health);
		assertEquals(8, player("C").health);
		assertTrue(run("status A").contains(CHARGING));
		assertTrue(run("tick 1", "status A").contains(CHARGED));
		// Fired straight down, the bullets pass through the shooter, who is spared.
		run("look A 90 0", "use A right air", "tick 20");
		assertEquals(20, player("A").health);
	}

	@Test
	void aGlidingShootersShotsStillStepOneBlockSoTheyMissNothingAndKeepTheirRange() throws Exception {
		start("v1_10_R1", null);
		wear();
		run("join B", "join C", "join D", "pos B 0 64 10", "pos C 0 64 11", "pos D 0 64 70", "ground A off", "glide A on");
		run("use A right air", "tick 20");
		assertEquals(8, player("B").health);
		assertEquals(8, player("C").health);
		// The small missile's range of 60 ends with a blast of radius 2 near z 63, short of D.
		run("pos B 9 64 0", "pos C 9 64 0", "swap A", "use A right air", "tick 100");
		assertEquals(20, player("D").health);
		// The large one's range of 80 ends near z 83, with a radius of 4.
		run("pos D 0 64 90", "swap A", "use A right air", "tick 100");
		assertEquals(20, player("D").health);
	}

	@Test
	void swappingHandsCyclesTheWeaponsAndEachMissileBlastsAllWithinItsRadius() throws Exception {
		start("v1_10_R1", null);
		wear();
		run("join B", "join C", "join D", "pos B 0 64 10", "pos C 1 64 11.5", "pos D 0 64 13");
		assertTrue(run("swap A", "status A").contains("cancelled PlayerSwapHandItemsEvent"));
		assertTrue(run("status A").contains("off hand FIREWORK_CHARGE x2 \"Missile small\""));
		run("use A right air", "tick 10");
		assertEquals(14, player("B").health);
		assertEquals(14, player("C").health);
		assertEquals(20, player("D").health);
		assertTrue(run("swap A", "status A").contains("off hand FIREWORK_CHARGE x3 \"Missile large\", " + CHARGED));
		run("use A right air", "tick 10");
		assertEquals(8, player("D").health);
		assertEquals(2, player("B").health);
		assertTrue(run("swap A", "status A").contains(GUN));
	}

	@Test
	void weaponSlotsAreHeldWhileTheGliderRunsOffACourse() throws Exception {
		start("v1_10_R1", null);
		wear();
		assertTrue(run("drop A").contains("cancelled PlayerDropItemEvent"));
		assertTrue(run("click A 36").contains("cancelled InventoryClickEvent"));
		assertTrue(run("click A 45").contains("cancelled InventoryClickEvent"));
		run("hold A 1");
		assertTrue(run("use A right air offhand").contains("cancelled PlayerInteractEvent"));
		assertFalse(run("use A right air").contains("cancelled"));
		assertFalse(run("give A 1 APPLE", "drop A").contains("cancelled"));
		start("v1_10_R1", "Weapons:\n  active: false\n");
		wear();
		assertTrue(run("status A").contains("off hand none, slot 0 none"));
		assertFalse(run("drop A", "click A 45", "use A right air").contains("cancelled"));
	}

	@Test
	void fireworksAreCancelledWhileGlidingOnlyOn1_11WithDisableFireworks() throws Exception {
		for (String[] c : new String[][] { { "v1_11_R1", "true", "cancelled" }, { "v1_10_R1", "true", "" },
				{ "v1_11_R1", "false", "" } }) {
			start(c[0], "Elytra:\n  disableFireworks: " + c[1] + "\n");
			run("join A", "give A 1 FIREWORK", "hold A 1");
			assertFalse(run("use A right air").contains("cancelled"));
			assertEquals(c[2].isEmpty(), !run("glide A on", "use A right air").contains("cancelled PlayerInteractEvent"));
		}
	}
}
