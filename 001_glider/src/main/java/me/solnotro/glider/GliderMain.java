/*
 * Plugin entry point that keeps the settings in static fields and maps each player to a booster.
 * onEnable loads the settings, registers the listener, then starts a booster for each online
 * player. That order matters: boosters read fuelTimer when they are built and schedule tasks
 * through the listener's plugin reference. materialize and dematerialize create a booster when
 * needed, then activate or deactivate it. Entries are never removed from the map.
 */
package me.solnotro.glider;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class GliderMain extends JavaPlugin {
	/**
	 * Keyed by Player object and filled by materialize and dematerialize; the listener expects an
	 * entry for every player it handles.
	 */
	static Map<Player, ElytraBooster> gliders = new HashMap<Player, ElytraBooster>();
	// Config stuff
	private YamlConfiguration settings;
	private File ElytraSettings;
	static boolean elytraRepair = true;
	static boolean autoBooster = true;
	static boolean autoLaunch = true;
	static boolean jumpBoost = false;
	static boolean flightDamage = true;
	/**
	 * Seconds a hit blocks flight, turned into ticks by multiplying by 20.
	 */
	static double damageTimer = 0.5d;
	static boolean fuelLimit = true;
	static boolean fuelGauge = true;
	/**
	 * Full fuel in seconds of boosting, and the divisor for the gauge.
	 */
	static double fuelTimer = 20;
	/**
	 * Seconds of fuel regained per second spent on the ground.
	 */
	static double fuelRegenRate = 2;
	/**
	 * Target speed in blocks per tick for boosting and launching.
	 */
	static double vel = 0.8;
	/**
	 * Ticks between runs of every repeating task, and the step size for fuel drain and refill; 20
	 * ticks is one second.
	 */
	static long frequency = 4;

	/**
	 * Reads ElytraSettings.yml into the static fields. Any key that is missing or has the wrong
	 * type is set to its default and the file is saved, so a saved file lists every key. A file
	 * that cannot be read is logged and left as it is, and the fields keep their defaults. Write
	 * errors are ignored.
	 */
	public void settingLoader() {
		File pluginFolder = getDataFolder();
		ElytraSettings = new File(pluginFolder, "ElytraSettings.yml");
		settings = new YamlConfiguration();
		if (!pluginFolder.exists()) {
			try {
				pluginFolder.mkdir();
			} catch (Exception e) {
			}
		}
		// A newly created empty file loads as an empty configuration, so every key below takes its
		// else branch and is written with a default.
		if (!ElytraSettings.exists()) {
			try {
				ElytraSettings.createNewFile();
			} catch (Exception e) {
			}
		}
		try {
			settings.load(ElytraSettings);
		} catch (IOException | InvalidConfigurationException e) {
			Bukkit.getLogger().warning("ElytraSettings.yml could not be read, so the defaults apply and the file is left as it is: " + e.getMessage());
			return;
		}
		settings.options().copyDefaults(true);
		// Repair
		if (settings.get("Elytra.elytraRepair") != null
				&& settings.get("Elytra.elytraRepair") instanceof Boolean) {
			// Every key follows this pattern: a value of the right type goes into the field, and
			// anything else is replaced in the file by a default.
			elytraRepair = (boolean) settings.get("Elytra.elytraRepair");
		} else {
			settings.set("Elytra.elytraRepair", true);
		}
		// Auto boost
		if (settings.get("Elytra.autoBooster") != null
				&& settings.get("Elytra.autoBooster") instanceof Boolean) {
			autoBooster = (boolean) settings.get("Elytra.autoBooster");
		} else {
			settings.set("Elytra.autoBooster", true);
		}
		// Auto launch
		if (settings.get("Elytra.autoLaunch") != null
				&& settings.get("Elytra.autoLaunch") instanceof Boolean) {
			autoLaunch = (boolean) settings.get("Elytra.autoLaunch");
		} else {
			settings.set("Elytra.autoLaunch", true);
		}
		// Jump boost
		if (settings.get("Elytra.jumpBoost") != null
				&& settings.get("Elytra.jumpBoost") instanceof Boolean) {
			jumpBoost = (boolean) settings.get("Elytra.jumpBoost");
		} else {
			settings.set("Elytra.jumpBoost", false);
		}
		// Flight damage
		if (settings.get("Elytra.damage.flightDamage") != null
				&& settings.get("Elytra.damage.flightDamage") instanceof Boolean) {
			flightDamage = (boolean) settings.get("Elytra.damage.flightDamage");
		} else {
			settings.set("Elytra.damage.flightDamage", true);
		}
		// Damage Timer
		if (settings.get("Elytra.damage.damageTimer") != null
				&& settings.get("Elytra.damage.damageTimer") instanceof Number) {
			// Number accepts both integer and decimal YAML values, so damageTimer: 1 reads as 1.0.
			damageTimer = ((Number) settings.get("Elytra.damage.damageTimer")).doubleValue();
		} else {
			settings.set("Elytra.damage.damageTimer", damageTimer);
		}
		// Fuel Limit
		if (settings.get("Elytra.fuel.fuelLimit") != null
				&& settings.get("Elytra.fuel.fuelLimit") instanceof Boolean) {
			fuelLimit = (boolean) settings.get("Elytra.fuel.fuelLimit");
		} else {
			settings.set("Elytra.fuel.fuelLimit", true);
		}
		// Fuel Gauge
		if (settings.get("Elytra.fuel.fuelGauge") != null
				&& settings.get("Elytra.fuel.fuelGauge") instanceof Boolean) {
			fuelGauge = (boolean) settings.get("Elytra.fuel.fuelGauge");
			// This relies on fuelLimit being read above; with the limit off, the gauge is forced
			// off and false is written back.
			if (!fuelLimit) {
				fuelGauge = false;
				settings.set("Elytra.fuel.fuelGauge", false);
			}
		} else {
			settings.set("Elytra.fuel.fuelGauge", true);
		}
		// Fuel Timer
		if (settings.get("Elytra.fuel.fuelTimer") != null
				&& settings.get("Elytra.fuel.fuelTimer") instanceof Number) {
			fuelTimer = ((Number) settings.get("Elytra.fuel.fuelTimer")).doubleValue();
		} else {
			// A missing number is written from the field, which still holds its default or a value
			// from an earlier load.
			settings.set("Elytra.fuel.fuelTimer", fuelTimer);
		}
		// Fuel Regen Rate
		if (settings.get("Elytra.fuel.fuelRegenRate") != null
				&& settings.get("Elytra.fuel.fuelRegenRate") instanceof Number) {
			fuelRegenRate = ((Number) settings.get("Elytra.fuel.fuelRegenRate")).doubleValue();
		} else {
			settings.set("Elytra.fuel.fuelRegenRate", fuelRegenRate);
		}
		// Velocity
		if (settings.get("Elytra.velocity") != null
				&& settings.get("Elytra.velocity") instanceof Number) {
			vel = ((Number) settings.get("Elytra.velocity")).doubleValue();
		} else {
			settings.set("Elytra.velocity", vel);
		}
		// Delay; small whole numbers are loaded from YAML as Integer
		if (settings.get("Elytra.frequency") != null
				&& (settings.get("Elytra.frequency") instanceof Long
						|| settings.get("Elytra.frequency") instanceof Integer)) {
			// Decimal values are not accepted: frequency: 4.5 loads as a Double, so the file gets
			// the current frequency instead, 4 by default.
			frequency = ((Number) settings.get("Elytra.frequency")).longValue();
		} else {
			settings.set("Elytra.frequency", frequency);
		}
		try {
			// Runs even when nothing changed, rewriting the whole file in the layout
			// YamlConfiguration produces.
			settings.save(ElytraSettings);
		} catch (IOException e) {
		}
	}

	public void onEnable() {
		Bukkit.getLogger().info("ElytrFlight activated");
		Bukkit.getLogger().info("Created by ExampleAuthor");
		settingLoader();
		new GliderListener(this);
		// Covers players who are already online, such as after a reload, since they get no join
		// event.
		for (Player p : Bukkit.getOnlinePlayers()) {
			materialize(p);
		}
	}

	public void onDisable() {
		// Cancels their tasks but leaves the boosters and their fuel in the map.
		for (Player p : Bukkit.getOnlinePlayers()) {
			dematerialize(p);
		}
	}

	/**
	 * Builds one booster per Player key and reuses it afterwards; activate skips tasks that are
	 * already scheduled, so repeated calls add no tasks.
	 */
	public static void materialize(Player player) {
		if (!gliders.containsKey(player)) {
			gliders.put(player, new ElytraBooster(player));
		}
		gliders.get(player).activate();
	}

	/**
	 * A booster is created here only so deactivate has a target; a new booster has no tasks, so in
	 * that case nothing is cancelled.
	 */
	public static void dematerialize(Player player) {
		if (!gliders.containsKey(player)) {
			gliders.put(player, new ElytraBooster(player));
		}
		gliders.get(player).deactivate();
	}
}
