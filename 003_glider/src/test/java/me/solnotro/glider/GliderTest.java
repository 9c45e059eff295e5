/*
 * Checks the glider plugin across server versions, and its course minigame. start seeds an
 * optional settings YAML and builds a fresh server in a JUnit folder. restart builds a new one
 * over the same files, which is how settings and the saved course file are checked across runs.
 * Operators build courses with /elEdit: a name, a fuel limit, a start point and numbered
 * checkpoints made from blocks in sight. Players fly them with /eltp, being reset to the start on
 * the ground or on damage, and sent off at the finish. course is the shared two-checkpoint setup.
 */
package me.solnotro.glider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.craftbukkit.Console;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The 003 plugin's features, run in the stand-in server as its start loads it. */
class GliderTest {
	/**
	 * The folder is the server's data root and outlives restarts within one test.
	 */
	@TempDir
	Path dir;
	/**
	 * Swapped by each start or restart, so Players must be fetched again afterwards.
	 */
	Console console;

	/** A new server of that version with the plugin from its build output; returns what it logged. */
	String start(String version, String settings) throws Exception {
		// Clearing the file first lets null mean starting from defaults.
		Files.deleteIfExists(settingsFile());
		if (settings != null) {
			Files.createDirectories(settingsFile().getParent());
			Files.writeString(settingsFile(), settings);
		}
		return restart(version);
	}

	/** The same, keeping the plugin's files. */
	String restart(String version) throws Exception {
		// The version string picks which server build the plugin sees; the plugin accepts only
		// some of them.
		console = new Console(version, dir.toFile());
		console.server.load(new File("target/classes"));
		// Running no lines returns only what the server logged while loading the plugin.
		return console.run();
	}

	Path settingsFile() {
		return dir.resolve("plugins/Glider/ElytraSettings.yml");
	}

	String run(String... lines) {
		return console.run(lines);
	}

	Player a() throws Exception {
		return console.server.player("A", false);
	}

	Material block(int x, int y, int z) {
		// Looks in the world named "world" and returns the block's current type, used to see which
		// blocks a checkpoint consumed.
		return Bukkit.getWorld("world").getBlockAt(x, y, z).getType();
	}

	/**
	 * Operator A makes "Sky Run" starting at -10 64 -10 with checkpoint 1 (two blocks at z -5) and
	 * checkpoint 2 (at z 0), both in sight along +Z.
	 */
	void course() {
		// The player stands still facing +Z, so both checkpoints are in sight. The first "next"
		// takes the two-block group at z -5 and removes it, which is why the second "next" then
		// sees the block at z 0.
		run("join A", "op A", "pos A -10 64 -10", "A /elEdit createCourse Sky Run", "setblock -10 65 -5 GOLD_BLOCK",
				"setblock -10 66 -5 GOLD_BLOCK", "setblock -10 65 0 GOLD_BLOCK",
				"A /elEdit createCourseCheckpoint next Sky Run", "A /elEdit createCourseCheckpoint next Sky Run",
				"give A chest ELYTRA");
	}

	@ParameterizedTest
	@ValueSource(strings = { "v1_8_R3", "v1_9_R1", "v1_9_R2", "v1_10_R1" })
	void enablesOnTheSupportedVersionsWithTheirXpDisplay(String version) throws Exception {
		// The version line comes just before activation on each accepted version.
		assertTrue(start(version, null).contains("You are running version " + version + "\n[INFO] ElytraFlight activated"));
		run("join A", "give A chest ELYTRA", "ground A off", "glide A on", "sprint A on", "tick 1");
		// One sprint push shows the same 0.99 bar on each of these versions.
		assertEquals(0.99, a().clientBar, 1e-6);
		assertEquals(19, a().clientLevel);
	}

	@ParameterizedTest
	@ValueSource(strings = { "v1_11_R1", "v1_12_R1" })
	void otherVersionsAreToldUnsupportedAndDisableThePlugin(String version) throws Exception {
		assertTrue(start(version, null).contains("[WARNING] ElytraFlight does not support this version"));
		// The plugin is disabled on these versions, so its commands are unknown.
		assertTrue(run("join A", "A /eltp start").contains("[A] Unknown command"));
	}

	@Test
	void settingsHoldTheMinigameKeysWhichSteerCheckpointsAndTheGameSpawn() throws Exception {
		// The spawn gives only x, and the written file drops it rather than keeping a partial
		// spawn.
		start("v1_10_R1", "Minigame:\n  blockSelectorId: 1\n  checkPointSizeLimit: 2\n  spawn:\n    x: 5.0\n");
		String file = Files.readString(settingsFile());
		assertTrue(file.contains("blockSelectorId: 1") && file.contains("checkPointSizeLimit: 2") && !file.contains("x: 5.0"));
		// Missing keys are filled with defaults, among them sensitivity 10, activateVelocity -0.6
		// and damagedTime 1.0.
		assertTrue(file.contains("sensitivity: 10") && file.contains("activateVelocity: -0.6") && file.contains("damagedTime: 1.0"));
		run("join A", "op A", "A /elEdit createCourse C", "setblock 0 65 3 STONE", "setblock 0 66 3 STONE");
		// With these settings, two stacked STONE blocks form a checkpoint without a warning.
		assertFalse(run("A /elEdit createCourseCheckpoint 1 C").contains("exceeded"));
		run("setblock 0 65 3 STONE", "setblock 0 66 3 STONE", "setblock 0 67 3 STONE");
		// Three blocks exceed the limit of 2, which is reported, yet the checkpoint is still
		// created.
		assertTrue(run("A /elEdit createCourseCheckpoint 1 C")
				.contains("[A] You have exceeded the max size for checkpoints of 2\n[A] Checkpoint 1 for 'C' has been created"));
		start("v1_10_R1", "Minigame:\n  spawn:\n    x: 5.5\n    y: 70.0\n    z: -3.5\n    pitch: 0.0\n    yaw: 0.0\n    world: world\n");
		// A complete spawn is used by /eltp stop even with no course running.
		assertTrue(run("join A", "A /eltp stop").contains("A teleported to 5.50 70.00 -3.50"));
		// The start log carries the warning, and the file is left as written.
		assertTrue(start("v1_10_R1", "- not\n- a map\n").contains("[WARNING] ElytraSettings.yml could not be read"));
		assertEquals("- not\n- a map\n", Files.readString(settingsFile()));
	}

	@Test
	void flightBoostsActivatesAndShowsFuelAsIn002() throws Exception {
		start("v1_10_R1", "Elytra:\n  velocity: 4\n");
		run("join A", "give A chest ELYTRA", "ground A off", "glide A on", "sprint A on", "tick 1");
		assertEquals(4 * Math.cos(Math.toRadians(85)), a().velocity.getY(), 1e-9);
		// The default sensitivity here is 10, so the horizontal share is divided by 10.
		assertEquals(4 * Math.sin(Math.toRadians(85)) / 10, a().velocity.getZ(), 1e-9);
		assertTrue(run("status A").contains("chest ELYTRA:-1,"));
		run("glide A off", "ground A on", "tick 4");
		// Once the tank refills on the ground, the client bar shows the real experience of 0.
		assertEquals(0, a().clientBar);
		// Falling at -0.7 is faster than the default -0.6, so a glide starts.
		run("ground A off", "velocity A 0 -0.7 0", "tick 4");
		assertTrue(a().isGliding());
		run("click A 6 right", "click A 1", "sprint A on");
		assertTrue(run("tick 1").contains("particle HEART"));
		// An empty slot holds no listed item, so the trail stays.
		assertFalse(run("click A 6 right", "click A 7", "tick 1").contains("SEVERE"));
		assertTrue(run("tick 1").contains("particle HEART"));
		// A click outside the window has no item; it is cancelled and closes the menu.
		String out = run("click A 6 right", "click A -999");
		// Both cancellations come from the one click at -999, and no error is logged.
		assertTrue(out.contains("cancelled InventoryClickEvent\ncancelled InventoryClickEvent") && !out.contains("SEVERE"));
		assertEquals(null, a().open);
		// A spare elytra opens the menu too, and is not copied into the chest slot.
		run("join B", "give B 10 ELYTRA", "click B 10 right");
		// Opening the menu from a spare elytra leaves the chest slot empty.
		assertEquals(null, console.server.player("B", false).inventory.getChestplate());
	}

	@Test
	void sneakTogglesAndLaunchesAndSprintIsHeldInAutoBoosterMode() throws Exception {
		start("v1_10_R1", "Elytra:\n  automatic:\n    autoBooster: true\n");
		run("join A", "give A chest ELYTRA", "ground A off", "sneak A on", "sneak A off");
		assertTrue(a().isGliding());
		// While gliding in auto mode, turning sprint off is cancelled.
		assertTrue(run("sprint A off").contains("cancelled PlayerToggleSprintEvent"));
		run("sneak A on", "sneak A off");
		assertFalse(a().isGliding());
		run("ground A on", "look A -45 0", "sneak A on", "tick 3");
		// The launch here uses speed 1.0 along the 45-degree look.
		assertEquals(Math.cos(Math.toRadians(45)), a().velocity.getY(), 1e-9);
		assertFalse(a().isGliding());
		run("tick 1");
		// The glide starts on the fourth tick after the launch.
		assertTrue(a().isGliding());
	}

	@Test
	void damageOffACourseIsScaledAndLocksFlightOut() throws Exception {
		start("v1_10_R1", "Elytra:\n  damage:\n    wall:\n      wallImpactMultiplier: 3\n"
				+ "    fallDamageMultiplier: 0.5\n    other:\n      damagedTime: 0.5\n");
		// The unlisted damageRequired is written with its default of 2.5.
		assertTrue(Files.readString(settingsFile()).contains("damageRequired: 2.5"));
		run("join A", "give A chest ELYTRA", "ground A off", "glide A on", "damage A FALL 4");
		// Fall damage is halved, 4 × 0.5 = 2, leaving 18, and the glide goes on.
		assertEquals(18, a().health);
		assertTrue(a().isGliding());
		run("damage A FLY_INTO_WALL 0.5");
		// Wall damage is tripled, 0.5 × 3 = 1.5, leaving 16.5, and the glide ends.
		assertEquals(16.5, a().health);
		assertFalse(a().isGliding());
		// damagedTime 0.5 locks gliding for ten ticks: nine are not enough.
		run("tick 9", "sneak A on", "sneak A off");
		assertFalse(a().isGliding());
		// After the lockout a sneak starts the glide, and an attack of exactly 2.5 ends it.
		run("tick 1", "sneak A on", "sneak A off", "damage A ENTITY_ATTACK 2.5");
		assertFalse(a().isGliding());
	}

	@Test
	void elEditIsForOperatorsAndTellsOfMissingOrWrongArguments() throws Exception {
		start("v1_10_R1", null);
		// The operator check runs before any subcommand is parsed.
		assertTrue(run("join A", "A /elEdit list").contains("[A] You must be op to use Elytra edit"));
		run("op A");
		// With no subcommand, the reply lists the choices.
		assertTrue(run("A /elEdit").contains("[A] Pick from: \n-list"));
		assertTrue(run("A /elEdit createCourse").contains("[A] Choose a course name"));
		assertTrue(run("A /elEdit createCourse Sky Run").contains("[A] The course 'Sky Run' is created"));
		assertTrue(run("A /elEdit createCourse Sky Run").contains("[A] That name is taken"));
		assertTrue(run("A /elEdit list").contains("[A] This is a list of all courses:\n[A] Sky Run"));
		assertTrue(run("A /elEdit setCourseFuel").contains("[A] Choose a fuel limit"));
		assertTrue(run("A /elEdit setCourseFuel x Sky Run").contains("[A] The fuel limit must be a number"));
		// Negative fuel is refused after the number check and before the course lookup.
		assertTrue(run("A /elEdit setCourseFuel -1 Sky Run").contains("[A] The fuel limit must be a positive number"));
		assertTrue(run("A /elEdit setCourseFuel 5").contains("[A] Choose a course"));
		assertTrue(run("A /elEdit setCourseFuel 5 Nope").contains("[A] That course does not exist"));
		assertTrue(run("A /elEdit setCourseFuel 5 Sky Run").contains("[A] Fuel limit for 'Sky Run' has been set to 5.0"));
		assertTrue(run("A /elEdit setCourseStart").contains("[A] Choose the course name"));
		// The start is taken from where the player stands at that moment.
		assertTrue(run("pos A 3 64 3", "A /elEdit setCourseStart Sky Run").contains("[A] Start set for 'Sky Run' to your location"));
		assertTrue(run("A /elEdit info Sky Run").contains("[A] Course 'Sky Run'\n[A] -World: world\n[A] Fuel: 5.0\n[A] Checkpoints: 0"));
		assertTrue(run("A /elEdit info").contains("[A] Choose a course name"));
		assertTrue(run("A /elEdit deleteCourse Sky Run").contains("[A] The course 'Sky Run' is removed"));
		assertTrue(run("A /elEdit info Sky Run").contains("[A] That course does not exist"));
		assertTrue(run("A /elEdit deleteCourse Sky Run").contains("[A] That course does not exist"));
	}

	@Test
	void checkpointsAreTheConnectedBlocksInSightAtAPositionFromOneToOnePastTheEnd() throws Exception {
		start("v1_10_R1", null);
		run("join A", "op A", "A /elEdit createCourse C");
		assertTrue(run("A /elEdit createCourseCheckpoint").contains("[A] Choose the position"));
		assertTrue(run("A /elEdit createCourseCheckpoint x C").contains("[A] The position must be a number"));
		assertTrue(run("A /elEdit createCourseCheckpoint -1 C").contains("[A] The position must be a positive number"));
		assertTrue(run("A /elEdit createCourseCheckpoint 1").contains("[A] Choose a course"));
		// With no checkpoints yet, only position 1 is allowed, one past the current count.
		assertTrue(run("A /elEdit createCourseCheckpoint 2 C").contains("[A] This not between 1 and 1"));
		assertTrue(run("A /elEdit createCourseCheckpoint next C").contains("[A] You must be looking at the block with the id:41"));
		run("setblock 0 65 21 GOLD_BLOCK");
		// A block 21 ahead is still not taken.
		assertTrue(run("A /elEdit createCourseCheckpoint next C").contains("[A] You must be looking at the block with the id:41"));
		// A face-joined L of three blocks in sight, and one touching it only at an edge.
		run("setblock 0 65 10 GOLD_BLOCK", "setblock 0 66 10 GOLD_BLOCK", "setblock 1 66 10 GOLD_BLOCK", "setblock 1 67 11 GOLD_BLOCK");
		assertTrue(run("A /elEdit createCourseCheckpoint next C").contains("[A] Checkpoint 1 for 'C' has been created"));
		// The three face-joined blocks became the checkpoint and were removed, while the block
		// meeting them only at an edge remains.
		assertEquals(Material.AIR, block(1, 66, 10));
		assertEquals(Material.GOLD_BLOCK, block(1, 67, 11));
		run("setblock 0 65 15 GOLD_BLOCK");
		assertTrue(run("A /elEdit createCourseCheckpoint 1 C").contains("[A] Checkpoint 1 for 'C' has been created"));
		// A second create at position 1 leaves the count at 1, so an existing position is
		// replaced.
		assertTrue(run("A /elEdit info C").contains("[A] Checkpoints: 1"));
		assertTrue(run("A /elEdit removeCourseCheckpoint x C").contains("[A] The position must be a number"));
		// Removal accepts only positions that exist, here 1.
		assertTrue(run("A /elEdit removeCourseCheckpoint 2 C").contains("[A] You must choose between 1 and 1"));
		assertTrue(run("A /elEdit removeCourseCheckpoint 1 C").contains("[A] Checkpoint 1 for 'C' has been removed"));
		assertTrue(run("A /elEdit removeCourseCheckpoint 1 C").contains("[A] There are no checkpoints left to remove"));
	}

	@Test
	void setGameSpawnIsSavedIntoTheSettingsAndEndsCourses() throws Exception {
		start("v1_10_R1", "Elytra:\n  velocity: 2.0\n");
		run("join A", "op A", "pos A 3 70 4");
		// Saving the spawn rewrites the settings file while keeping the other keys, such as
		// velocity 2.0.
		assertTrue(run("A /elEdit setGameSpawn").contains("[A] Set the game spawn to your location"));
		String file = Files.readString(settingsFile());
		assertTrue(file.contains("velocity: 2.0") && file.contains("x: 3.0") && file.contains("world: world"));
		restart("v1_10_R1");
		// The spawn survives a restart and /eltp stop sends the player there.
		assertTrue(run("join A", "A /eltp stop").contains("A teleported to 3.00 70.00 4.00"));
	}

	@Test
	void aCourseIsFlownThroughItsCheckpointsInOrderFromItsStartWithItsFuel() throws Exception {
		start("v1_10_R1", null);
		course();
		// The finish teleport later lands at these same coordinates.
		run("A /elEdit setCourseFuel 5 Sky Run", "A /elEdit createCourse Empty", "pos A 0 64 0");
		assertTrue(run("A /eltp").contains("[A] Choose from start or stop"));
		String list = run("A /eltp start");
		// A course without checkpoints is left out of the list and refused by name.
		assertTrue(list.contains("[A] Choose from the following courses:\n[A] Sky Run") && !list.contains("Empty"));
		assertTrue(run("A /eltp start Empty").contains("[A] That course does not yet have 1 checkpoint so it cannot be used"));
		assertTrue(run("A /eltp start Nope").contains("[A] That course does not exist"));
		assertTrue(run("A /eltp start Sky Run").contains("A teleported to -10.00 64.00 -10.00"));
		run("ground A off", "glide A on", "sprint A on", "tick 1");
		// The course's 5-second tank shows 0.96 after one push, which is 0.2 s burnt.
		assertEquals(0.96, a().clientBar, 1e-6);
		// Reaching checkpoint 2's blocks first counts for nothing, because checkpoints must be
		// passed in order.
		assertFalse(run("pos A -9.5 65.5 0.5", "tick 1").contains("passed"));
		assertTrue(run("pos A -9.5 66.5 -4.5", "tick 1").contains("[A] passed checkpoint 1 out of 2"));
		// Passing the last checkpoint finishes the course, congratulates the player and teleports
		// them, and the glide is ended.
		assertTrue(run("pos A -9.5 65.5 0.5", "tick 1").contains(
				"[A] passed checkpoint 2 out of 2\n[A] Congratulations for completing Sky Run\nA teleported to 0.00 64.00 0.00"));
		assertFalse(a().isGliding());
	}

	@Test
	void groundOrDamageResetsToTheStartAndTeleportingAwayOrStopEndsTheCourse() throws Exception {
		start("v1_10_R1", null);
		course();
		run("A /eltp start Sky Run", "ground A off", "glide A on", "tick 1", "glide A off", "ground A on");
		// Standing on the ground during a course sends the player back to the start.
		assertTrue(run("tick 1").contains("A teleported to -10.00 64.00 -10.00"));
		run("ground A off", "glide A on", "pos A -9.5 65.5 -4.5");
		assertTrue(run("tick 1").contains("passed checkpoint 1"));
		assertTrue(run("damage A FALL 5").contains("A teleported to -10.00 64.00 -10.00"));
		// Damage mid-course teleports the player to the start with health back at 20.
		assertEquals(20, a().health);
		// Checkpoint 1 counts again, so the reset also cleared progress.
		assertTrue(run("pos A -9.5 65.5 -4.5", "tick 1").contains("passed checkpoint 1"));
		run("tp A 20 64 20", "pos A -9.5 65.5 0.5");
		// Teleporting away ends the course, so checkpoints no longer register.
		assertFalse(run("tick 1").contains("passed"));
		run("A /eltp start Sky Run", "glide A on");
		assertTrue(run("A /eltp stop").contains("A teleported to 0.00 64.00 0.00"));
		assertFalse(run("pos A -9.5 65.5 -4.5", "tick 1").contains("passed"));
	}

	@Test
	void coursesAreSavedOnDisableAndLoadedOnEnable() throws Exception {
		start("v1_10_R1", null);
		course();
		run("A /elEdit setCourseFuel 5 Sky Run");
		console.server.stop();
		// Stopping the server writes the courses to Minigames.dat.
		assertTrue(Files.exists(dir.resolve("plugins/Glider/Minigames.dat")));
		restart("v1_10_R1");
		run("join A", "op A", "give A chest ELYTRA");
		// After the restart the course is loaded with its fuel and both checkpoints, and it can be
		// flown.
		assertTrue(run("A /elEdit info Sky Run").contains("[A] Fuel: 5.0\n[A] Checkpoints: 2"));
		assertTrue(run("A /eltp start Sky Run", "ground A off", "glide A on", "pos A -9.5 66.5 -4.5", "tick 1")
				.contains("passed checkpoint 1 out of 2"));
		console.server.stop();
		// A file that cannot be read, or a version that is not supported, leaves the saved courses alone.
		Path data = dir.resolve("plugins/Glider/Minigames.dat");
		byte[] saved = Files.readAllBytes(data);
		start("v1_11_R1", null);
		console.server.stop();
		// Starting and stopping on an unsupported version leaves the saved bytes unchanged.
		assertArrayEquals(saved, Files.readAllBytes(data));
		Files.writeString(data, "not a course list");
		// An unreadable course file is reported on start and left untouched even after the
		// following stop.
		assertTrue(restart("v1_10_R1").contains("[WARNING] Minigames.dat could not be read"));
		console.server.stop();
		assertEquals("not a course list", Files.readString(data));
	}
}
