/*
 * Drives a glider plugin through a fresh JUnit-folder server per test. The settings YAML now has
 * nested sections for automatic, particles, effect, damage and fuel. Console scripts check the
 * dependent keys forced off and boosting smoothed by sensitivity with a minimum speed. They also
 * cover auto-activation on falling, sneak toggling and launch, damage scaling and lockout, the
 * particle menu, potion effects and the fuel gauge. start must precede run and a(), since both use
 * the console it replaces.
 */
package me.solnotro.glider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.craftbukkit.Console;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The 002 plugin's features, run in the stand-in server as its start loads it. */
class GliderTest {
	@TempDir
	Path dir;
	Console console;

	/** A new server with the plugin from its build output and these settings, or none. */
	void start(String settings) throws Exception {
		// Removing any earlier file makes a null argument mean a first start with defaults.
		Files.deleteIfExists(settingsFile());
		if (settings != null) {
			Files.createDirectories(settingsFile().getParent());
			Files.writeString(settingsFile(), settings);
		}
		// Each start builds a new server, so a() must be called again afterwards instead of
		// keeping an old Player.
		console = new Console("v1_10_R1", dir.toFile());
		console.server.load(new File("target/classes"));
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

	/** A joins wearing an elytra and glides in the air. */
	void glide() {
		run("join A", "give A chest ELYTRA", "ground A off", "glide A on");
	}

	@Test
	void enableWritesEveryKeyAndForcesDependentKeysOff() throws Exception {
		// The input asks for permanentParticles without elytraParticles and for a gauge without
		// fuelLimit, and gives a sensitivity of 2.5.
		start("Elytra:\n  particles:\n    elytraParticles: false\n    permanentParticles: true\n"
				+ "  fuel:\n    fuelLimit: false\n    fuelGauge: true\n  sensitivity: 2.5\n");
		String file = Files.readString(settingsFile());
		// The written file shows both dependent keys forced to false, and 2.5 replaced by the
		// default sensitivity of 20.
		for (String key : new String[] { "elytraRepair: true", "elytraParticles: false", "particleStrength: 10",
				"permanentParticles: false", "autoBooster: false", "autoLaunch: true", "autoActivate: true",
				"activateVelocity: -0.55", "jumpBoost: 0", "saturation: 0", "swiftness: 0", "regeneration: 0",
				"wallImpactToggle: true", "wallImpactMultiplier: 1.0", "fallDamageMultiplier: 1.0", "otherDamageToggle: true",
				"damageRequired: 2.5", "damagedTime: 1.0", "fuelLimit: false", "fuelGauge: false", "fuelTimer: 20.0",
				"fuelRegenRate: 2.0", "velocity: 1.0", "frequency: 4", "sensitivity: 20" }) {
			assertTrue(file.contains(key), key);
		}
		// With particles off, right-clicking the worn elytra in slot 6 opens no menu.
		run("join A", "give A chest ELYTRA", "click A 6 right");
		assertNull(a().open);
		start("- not\n- a map\n");
		// With no lines, run returns what the server logged on start, including the warning.
		assertTrue(run().contains("[WARNING] ElytraSettings.yml could not be read"));
		assertEquals("- not\n- a map\n", Files.readString(settingsFile()));
	}

	@Test
	void autoBoosterForcesSprintAndSmoothsBySensitivityAndManualBoostsOnlyWhileSprinting() throws Exception {
		start("Elytra:\n  automatic:\n    autoBooster: true\n  velocity: 4\n");
		glide();
		run("tick 1");
		assertTrue(a().isSprinting());
		// Horizontal speed closes 1/sensitivity of the gap, so with the default 20 a velocity of 4
		// along Z gives 4 × cos 0.1 / 20.
		assertEquals(4 * Math.cos(0.1) / 20, a().velocity.getZ(), 1e-9);
		assertEquals(-4 * Math.sin(0.1), a().velocity.getY(), 1e-9);
		start("Elytra:\n  velocity: 4.0\n");
		glide();
		// In manual mode, gliding alone adds no push; sprinting is the trigger.
		run("tick 4");
		assertEquals(0, a().velocity.getY());
		run("sprint A on", "tick 1");
		// Manual pushes aim 5 degrees above the level look, so Y is 4 × cos 85° and Z is 4 × sin
		// 85° / 20.
		assertEquals(4 * Math.cos(Math.toRadians(85)), a().velocity.getY(), 1e-9);
		assertEquals(4 * Math.sin(Math.toRadians(85)) / 20, a().velocity.getZ(), 1e-9);
	}

	@Test
	void boostKeepsAMinimumSpeed() throws Exception {
		start("Elytra:\n  automatic:\n    autoBooster: true\n");
		glide();
		run("tick 1");
		// Raised by 20% a pass until the squared speed reaches 0.1: six passes here.
		assertEquals(-Math.sin(0.1) * Math.pow(1.2, 6), a().velocity.getY(), 1e-9);
	}

	@Test
	void fallingFasterThanActivateVelocityStartsAGlideOncePerTimeInTheAir() throws Exception {
		start(null);
		// Falling at -0.5 is not faster than activateVelocity -0.55, so no glide starts.
		run("join A", "give A chest ELYTRA", "ground A off", "velocity A 0 -0.5 0", "tick 1");
		assertFalse(a().isGliding());
		run("velocity A 0 -0.6 0", "tick 4");
		assertTrue(a().isGliding());
		// Once gliding is turned off, the same stay in the air does not restart it.
		run("glide A off", "tick 4");
		assertFalse(a().isGliding());
		// Landing resets the once-per-air rule, so leaving the ground again starts a glide.
		run("ground A on", "tick 4", "ground A off", "tick 4");
		assertTrue(a().isGliding());
	}

	@Test
	void sneakStopsAGlideOrStartsOneInTheAirAndLaunchesFromTheGround() throws Exception {
		start(null);
		// In the air, a sneak press starts a glide even with autoBooster off.
		run("join A", "give A chest ELYTRA", "ground A off", "sneak A on", "sneak A off");
		assertTrue(a().isGliding());
		run("sneak A on", "sneak A off");
		assertFalse(a().isGliding());
		// A 25-degree upward look is too shallow to launch from the ground.
		run("ground A on", "look A -25 0", "sneak A on", "sneak A off", "tick 4");
		assertFalse(a().isGliding());
		assertEquals(0, a().velocity.getY());
		run("look A -45 0", "sneak A on");
		// The launch uses velocity 1.0 along a 45-degree look.
		assertEquals(Math.cos(Math.toRadians(45)), a().velocity.getY(), 1e-9);
		assertEquals(Math.sin(Math.toRadians(45)), a().velocity.getZ(), 1e-9);
		run("tick 3");
		assertFalse(a().isGliding());
		run("tick 1");
		// The glide begins on the fourth tick after the launch.
		assertTrue(a().isGliding());
	}

	@Test
	void sprintTogglesAreCancelledWhileGlidingInAutoBoosterMode() throws Exception {
		start("Elytra:\n  automatic:\n    autoBooster: true\n");
		glide();
		// In auto mode a sprint toggle is cancelled only while gliding; the next lines check
		// off-glide and manual mode.
		assertTrue(run("sprint A on").contains("cancelled PlayerToggleSprintEvent"));
		run("glide A off");
		assertFalse(run("sprint A on").contains("cancelled"));
		start(null);
		glide();
		assertFalse(run("sprint A on").contains("cancelled"));
	}

	@Test
	void damageIsScaledByCauseAndLocksFlightOutFromTheRequiredAmount() throws Exception {
		start("Elytra:\n  damage:\n    wall:\n      wallImpactMultiplier: 2.0\n    fallDamageMultiplier: 0.5\n"
				+ "    other:\n      damageRequired: 2.5\n      damagedTime: 0.5\n");
		glide();
		// Fall damage is halved, so 4 becomes 2 and health goes to 18; 2 is below damageRequired
		// 2.5, so the glide continues.
		run("damage A FALL 4");
		assertEquals(18, a().health);
		assertTrue(a().isGliding());
		// 6 halved is 3, which is at least 2.5, so the glide stops and health is 15.
		run("damage A FALL 6");
		assertFalse(a().isGliding());
		// Attack damage of 2 is too little to stop the glide, leaving 13; the 2.5 hit that follows
		// does stop it, leaving 10.5.
		run("tick 10", "glide A on", "damage A ENTITY_ATTACK 2");
		assertTrue(a().isGliding());
		run("damage A ENTITY_ATTACK 2.5");
		assertFalse(a().isGliding());
		run("tick 10", "glide A on", "damage A FLY_INTO_WALL 1");
		// Wall damage is doubled, 1 × 2 = 2, giving 8.5, and it stops the glide although 2 is
		// under damageRequired.
		assertEquals(8.5, a().health);
		assertFalse(a().isGliding());
		// Locked out: sneaking in the air starts no glide until damagedTime has passed.
		run("tick 9", "sneak A on", "sneak A off");
		assertFalse(a().isGliding());
		run("tick 1", "sneak A on");
		assertTrue(a().isGliding());
		// With both toggles off, neither a wall hit nor a heavy attack ends the glide.
		start("Elytra:\n  damage:\n    wall:\n      wallImpactToggle: false\n    other:\n      otherDamageToggle: false\n");
		glide();
		run("damage A FLY_INTO_WALL 1", "damage A ENTITY_ATTACK 5");
		assertTrue(a().isGliding());
	}

	@Test
	void theParticleMenuSetsTheTrailShownWhileGlidingAndSprintingWithFuel() throws Exception {
		start(null);
		glide();
		// Right-clicking the worn elytra is cancelled and opens the menu instead of moving the
		// item.
		assertTrue(run("click A 6 right").contains("cancelled InventoryClickEvent"));
		assertEquals("Particle selection", a().open.getName());
		run("click A 1");
		assertNull(a().open);
		// A trail is chosen, but nothing shows while gliding without sprinting.
		assertFalse(run("tick 1").contains("particle"));
		// x10 matches the default particleStrength 10.
		assertTrue(run("sprint A on", "tick 1").contains("particle HEART at 0.00 64.00 0.00 x10"));
		run("click A 6 right", "click A 0");
		assertTrue(run("tick 1").contains("particle NOTE"));
		// Slot 4 of the menu turns the trail off.
		run("click A 6 right", "click A 4");
		assertFalse(run("tick 1").contains("particle"));
		// A spare elytra opens the menu too, and is not copied into the chest slot.
		run("join B", "give B 10 ELYTRA", "click B 10 right");
		Player b = console.server.player("B", false);
		assertEquals("Particle selection", b.open.getName());
		assertNull(b.inventory.getChestplate());
		start("Elytra:\n  particles:\n    permanentParticles: true\n");
		glide();
		run("click A 6 right", "click A 2");
		// With permanentParticles on, the trail shows while gliding even without sprinting.
		assertTrue(run("tick 1").contains("particle SLIME"));
	}

	@Test
	void potionEffectsAreGivenWhileAnElytraIsWorn() throws Exception {
		start("Elytra:\n  effect:\n    jumpBoost: 2\n    saturation: 1\n    swiftness: 3\n    regeneration: 1\n");
		run("join A", "join B", "give A chest ELYTRA", "tick 1");
		// Each effect's level is one below its setting, and each lasts 1200 ticks.
		assertEquals("[JUMP 1 for 1200, SATURATION 0 for 1200, SPEED 2 for 1200, REGENERATION 0 for 1200]",
				a().effects.values().toString());
		// B wears no elytra and so gets no effects.
		assertTrue(console.server.player("B", false).effects.isEmpty());
	}

	@Test
	void theGaugeShowsFuelOnTheClientAndTheRealExperienceWhenTheTankIsFull() throws Exception {
		start(null);
		glide();
		// These are the real experience values, which the gauge must not overwrite.
		a().exp = 0.5f;
		a().level = 7;
		run("sprint A on", "tick 1");
		assertEquals(0.99, a().clientBar, 1e-6);
		assertEquals(19, a().clientLevel);
		// While fuel is being used, the client bar shows fuel and the real exp stays untouched.
		assertEquals(0.5, a().exp);
		run("glide A off", "ground A on", "tick 4");
		assertEquals(0.5, a().clientBar);
		// Once four ground ticks refill the tank, the client sees the real 0.5 bar and level 7
		// again.
		assertEquals(7, a().clientLevel);
	}

	@Test
	void repairAndTheOtherTasksRunFromJoinUntilQuitOrKick() throws Exception {
		start(null);
		glide();
		run("sprint A on", "click A 6 right", "click A 1");
		// One tick after join, repair has already run.
		assertTrue(run("tick 1", "status A").contains("chest ELYTRA:-1,"));
		assertFalse(run("quit A", "tick 5").contains("particle"));
		// The trail chosen before quitting returns after rejoining, so the chosen particle
		// survives the quit.
		assertTrue(run("join A", "tick 1").contains("particle HEART"));
		assertFalse(run("kick A", "tick 5").contains("particle"));
	}
}
