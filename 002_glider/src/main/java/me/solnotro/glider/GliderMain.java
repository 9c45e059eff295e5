/*
 * Reads ElytraSettings.yml into static fields, registers a GliderListener, activates a booster for
 * every online player and builds a nine-slot particle menu. onEnable runs settingLoader first, so
 * the fields hold file values before the listener is created and any booster is activated. The
 * gliders map is shared by materialize and dematerialize: both create a player's ElytraBooster if
 * it is absent, then activate or deactivate it. onDisable calls dematerialize for everyone online.
 */
package me.solnotro.glider;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class GliderMain extends JavaPlugin {

	/**
	 * Stays null until onEnable builds it, and is public static so other classes can reach the
	 * same inventory.
	 */
	public static Inventory particleSelector;
	/**
	 * Keyed by the Player object and shared by materialize and dematerialize, which keep at most
	 * one ElytraBooster per player.
	 */
	static Map<Player, ElytraBooster> gliders = new HashMap<Player, ElytraBooster>();
	private YamlConfiguration settings;
	private File ElytraSettings;
	
	// Settings
	static boolean elytraRepair = true;
	/**
	 * These fields start at their defaults, and settingLoader replaces each one with the file
	 * value when that value has the expected type. Otherwise it writes the default back to the
	 * file, so a field keeps its default unless the file supplies a valid value.
	 */
	static boolean elytraParticles = true;
	static int particleStrength = 10;
	static boolean permanentParticles = false;
	static boolean autoBooster = false;
	static boolean autoLaunch = true;
	static boolean autoActivate = true;
	static double activateVelocity = -0.55;
	static int effectJumpBoost = 0;
	static int effectSaturation = 0;
	static int effectSpeed = 0;
	static int effectRegeneration = 0;
	static boolean wallImpactToggle = true;
	static double wallImpactMultiplier = 1;
	static boolean otherDamageToggle = true;
	static double damageRequired = 2.5;
	static double damagedTime = 1;
	static double fallDamageMultiplier = 1;
	static boolean fuelLimit = true;
	static boolean fuelGauge = true;
	static double fuelTimer = 20;
	static double fuelRegenRate = 2;
	
	/**
	 * Loaded from the top-level keys Elytra.velocity, Elytra.frequency and Elytra.sensitivity
	 * rather than from a sub-section.
	 */
	static double vel = 1;
	static long frequency = 4;
	static int sensitivity = 20;

	/**
	 * Ensures the folder and file exist, loads the YAML, checks every key in a fixed order, then
	 * saves. A newly created empty file loads as an empty configuration, so every key fails its
	 * check, gets its default, and the saved file ends up listing every setting.
	 */
	public void settingLoader(){
		File pluginFolder = getDataFolder();
		ElytraSettings = new File(pluginFolder, "ElytraSettings.yml");
		settings = new YamlConfiguration();
		
		// Failures here and in createNewFile are ignored, because a missing folder or file then
		// makes load throw an IOException, which the catch below turns into a warning and an early
		// return with all defaults.
		if (!pluginFolder.exists()) {
			try {
				pluginFolder.mkdir();
			} catch (Exception e) {
			}
		}
		if (!ElytraSettings.exists()) {
			try {
				ElytraSettings.createNewFile();
			} catch (Exception e) {
			}
		}
		
		try {
			// If loading fails, the fields keep their defaults and the file is not overwritten.
			settings.load(ElytraSettings);
		} catch (IOException | InvalidConfigurationException e1) {
			Bukkit.getLogger().warning("ElytraSettings.yml could not be read, so the defaults apply and the file is left as it is: " + e1.getMessage());
			return;
		}
		
		settings.options().copyDefaults(true);
		
		//------------------------------------------------------------------------------------------------
		if (settings.get("Elytra.elytraRepair") != null && settings.get("Elytra.elytraRepair") instanceof Boolean){
			elytraRepair = (Boolean)settings.get("Elytra.elytraRepair");
		}else{
			settings.set("Elytra.elytraRepair", true);
		}
		//------------------------------------------------------------------------------------------------
		if (settings.get("Elytra.particles.elytraParticles") != null && settings.get("Elytra.particles.elytraParticles") instanceof Boolean){
			elytraParticles = (Boolean)settings.get("Elytra.particles.elytraParticles");
		}else{
			settings.set("Elytra.particles.elytraParticles", true);
		}
		// Only an Integer is accepted here, so a value such as 10.5 loads as a Double, is
		// rejected, and is replaced with the current value 10.
		if (settings.get("Elytra.particles.particleStrength") != null && settings.get("Elytra.particles.particleStrength") instanceof Integer){
			particleStrength = (Integer)settings.get("Elytra.particles.particleStrength");
		}else{
			settings.set("Elytra.particles.particleStrength", particleStrength);
		}
		if (settings.get("Elytra.particles.permanentParticles") != null && settings.get("Elytra.particles.permanentParticles") instanceof Boolean){
			permanentParticles = (Boolean)settings.get("Elytra.particles.permanentParticles");
			// Relies on elytraParticles having been read above. With particles off,
			// permanentParticles is forced to false both in memory and in the file, whatever the
			// file said.
			if (!elytraParticles)
			{
				permanentParticles = false;
				settings.set("Elytra.particles.permanentParticles", false);
			}
		}else{
			settings.set("Elytra.particles.permanentParticles", false);
		}
		//------------------------------------------------------------------------------------------------
		if (settings.get("Elytra.automatic.autoBooster") != null && settings.get("Elytra.automatic.autoBooster") instanceof Boolean){
			autoBooster = (Boolean)settings.get("Elytra.automatic.autoBooster");
		}else{
			settings.set("Elytra.automatic.autoBooster", false);
		}
		if (settings.get("Elytra.automatic.autoLaunch") != null && settings.get("Elytra.automatic.autoLaunch") instanceof Boolean){
			autoLaunch = (Boolean)settings.get("Elytra.automatic.autoLaunch");
		}else{
			settings.set("Elytra.automatic.autoLaunch", true);
		}
		if (settings.get("Elytra.automatic.activate.autoActivate") != null && settings.get("Elytra.automatic.activate.autoActivate") instanceof Boolean){
			autoActivate = (Boolean)settings.get("Elytra.automatic.activate.autoActivate");
		}else{
			settings.set("Elytra.automatic.activate.autoActivate", true);
		}
		// The Number check with doubleValue lets a whole number such as -1 be accepted, since it
		// loads as an Integer.
		if (settings.get("Elytra.automatic.activate.activateVelocity") != null && settings.get("Elytra.automatic.activate.activateVelocity") instanceof Number){
			// This and the other decimal settings take any number, since YAML loads a whole
			// number as Integer.
			activateVelocity = ((Number)settings.get("Elytra.automatic.activate.activateVelocity")).doubleValue();
		}else{
			settings.set("Elytra.automatic.activate.activateVelocity", activateVelocity);
		}
		//------------------------------------------------------------------------------------------------
		if (settings.get("Elytra.effect.jumpBoost") != null && settings.get("Elytra.effect.jumpBoost") instanceof Integer){
			effectJumpBoost = (Integer)settings.get("Elytra.effect.jumpBoost");
		}else{
			settings.set("Elytra.effect.jumpBoost", effectJumpBoost);
		}
		if (settings.get("Elytra.effect.saturation") != null && settings.get("Elytra.effect.saturation") instanceof Integer){
			effectSaturation = (Integer)settings.get("Elytra.effect.saturation");
		}else{
			settings.set("Elytra.effect.saturation", effectSaturation);
		}
		if (settings.get("Elytra.effect.swiftness") != null && settings.get("Elytra.effect.swiftness") instanceof Integer){
			effectSpeed = (Integer)settings.get("Elytra.effect.swiftness");
		}else{
			settings.set("Elytra.effect.swiftness", effectSpeed);
		}
		if (settings.get("Elytra.effect.regeneration") != null && settings.get("Elytra.effect.regeneration") instanceof Integer){
			effectRegeneration = (Integer)settings.get("Elytra.effect.regeneration");
		}else{
			settings.set("Elytra.effect.regeneration", effectRegeneration);
		}
		//------------------------------------------------------------------------------------------------
		if (settings.get("Elytra.damage.wall.wallImpactToggle") != null && settings.get("Elytra.damage.wall.wallImpactToggle") instanceof Boolean){
			wallImpactToggle = (Boolean)settings.get("Elytra.damage.wall.wallImpactToggle");
		}else{
			settings.set("Elytra.damage.wall.wallImpactToggle", true);
		}
		if (settings.get("Elytra.damage.wall.wallImpactMultiplier") != null && settings.get("Elytra.damage.wall.wallImpactMultiplier") instanceof Number){
			wallImpactMultiplier = ((Number)settings.get("Elytra.damage.wall.wallImpactMultiplier")).doubleValue();
		}else{
			settings.set("Elytra.damage.wall.wallImpactMultiplier", wallImpactMultiplier);
		}
		if (settings.get("Elytra.damage.fallDamageMultiplier") != null && settings.get("Elytra.damage.fallDamageMultiplier") instanceof Number){
			fallDamageMultiplier = ((Number)settings.get("Elytra.damage.fallDamageMultiplier")).doubleValue();
		}else{
			settings.set("Elytra.damage.fallDamageMultiplier", fallDamageMultiplier);
		}
		if (settings.get("Elytra.damage.other.otherDamageToggle") != null && settings.get("Elytra.damage.other.otherDamageToggle") instanceof Boolean){
			otherDamageToggle = (Boolean)settings.get("Elytra.damage.other.otherDamageToggle");
		}else{
			settings.set("Elytra.damage.other.otherDamageToggle", true);
		}
		if (settings.get("Elytra.damage.other.damageRequired") != null && settings.get("Elytra.damage.other.damageRequired") instanceof Number){
			damageRequired = ((Number)settings.get("Elytra.damage.other.damageRequired")).doubleValue();
		}else{
			settings.set("Elytra.damage.other.damageRequired", damageRequired);
		}
		if (settings.get("Elytra.damage.other.damagedTime") != null && settings.get("Elytra.damage.other.damagedTime") instanceof Number){
			damagedTime = ((Number)settings.get("Elytra.damage.other.damagedTime")).doubleValue();
		}else{
			settings.set("Elytra.damage.other.damagedTime", damagedTime);
		}
		//------------------------------------------------------------------------------------------------
		if (settings.get("Elytra.fuel.fuelLimit") != null && settings.get("Elytra.fuel.fuelLimit") instanceof Boolean){
			fuelLimit = (Boolean)settings.get("Elytra.fuel.fuelLimit");
		}else{
			settings.set("Elytra.fuel.fuelLimit", true);
		}
		if (settings.get("Elytra.fuel.fuelGauge") != null && settings.get("Elytra.fuel.fuelGauge") instanceof Boolean){
			fuelGauge = (Boolean)settings.get("Elytra.fuel.fuelGauge");
			// Relies on fuelLimit having been read just above, so with fuelLimit false the gauge
			// is switched off and saved as false. When fuelGauge itself is missing or invalid, it
			// is written as true regardless of fuelLimit.
			if (!fuelLimit)
			{
				fuelGauge = false;
				settings.set("Elytra.fuel.fuelGauge", false);
			}
		}else{
			settings.set("Elytra.fuel.fuelGauge", true);
		}
		if (settings.get("Elytra.fuel.fuelTimer") != null && settings.get("Elytra.fuel.fuelTimer") instanceof Number){
			fuelTimer = ((Number)settings.get("Elytra.fuel.fuelTimer")).doubleValue();
		}else{
			settings.set("Elytra.fuel.fuelTimer", fuelTimer);
		}
		if (settings.get("Elytra.fuel.fuelRegenRate") != null && settings.get("Elytra.fuel.fuelRegenRate") instanceof Number){
			fuelRegenRate = ((Number)settings.get("Elytra.fuel.fuelRegenRate")).doubleValue();
		}else{
			settings.set("Elytra.fuel.fuelRegenRate", fuelRegenRate);
		}
		//------------------------------------------------------------------------------------------------
		if (settings.get("Elytra.velocity") != null && settings.get("Elytra.velocity") instanceof Number){
			vel = ((Number)settings.get("Elytra.velocity")).doubleValue();
		}else{
			settings.set("Elytra.velocity", vel);
		}
		// YAML loads small whole numbers as Integer, so accept any number here
		if (settings.get("Elytra.frequency") != null && settings.get("Elytra.frequency") instanceof Number){
			// longValue truncates, so a value of 4.7 is stored as 4.
			frequency = ((Number)settings.get("Elytra.frequency")).longValue();
		}else{
			settings.set("Elytra.frequency", frequency);
		}
		// Unlike the decimal settings, sensitivity needs an Integer, so 20.0 is rejected and
		// replaced by the current value.
		if (settings.get("Elytra.sensitivity") != null && settings.get("Elytra.sensitivity") instanceof Integer){
			sensitivity = (Integer)settings.get("Elytra.sensitivity");
		}else{
			settings.set("Elytra.sensitivity", sensitivity);
		}

		// Writes back the defaults set for missing or invalid keys and the forced values for the
		// dependent settings. A failed save is ignored, and the fields keep the values already
		// loaded.
		try {
			settings.save(ElytraSettings);
		} catch (IOException e) {}
	}
	/**
	 * The order matters: settings first, then the listener, then boosters for players already
	 * online, then the menu. particleSelector therefore stays null until after the listener and
	 * boosters exist.
	 */
	public void onEnable()
	{
		Bukkit.getLogger().info("ElytraFlight activated");
		Bukkit.getLogger().info("Created by ExampleAuthor");
		settingLoader();
		new GliderListener(this);
		// Covers players who are already connected when the plugin is enabled, since no join
		// happens for them.
		for(Player p : Bukkit.getOnlinePlayers())
			materialize(p);

		
		// The inventory has no holder, a size of 9 and this title. It is filled with 7 items,
		// which leaves two slots empty.
		particleSelector = Bukkit.createInventory(null, 9, "Particle selection");
        
        // Maps a numeric item id to the label shown on that item. A HashMap has no defined
        // iteration order, so the slots are not filled in the order of the put calls.
        Map<Integer, String> inventoryItems = new HashMap<>();
        inventoryItems.put(326, "Water splash");
        inventoryItems.put(327, "lava");
        inventoryItems.put(84, "Note");
        inventoryItems.put(341, "Slime");
        inventoryItems.put(331, "Redstone");
        inventoryItems.put(260, "Hearts");
        inventoryItems.put(166, "Clear");
        
        for (Integer id : inventoryItems.keySet()) {
        	// Each item is built from its numeric id with a stack size of 1.
        	ItemStack itm = new ItemStack(id, 1);
        	ItemMeta meta = itm.getItemMeta();
        	// The white colour code is placed before the label, so the name shows in white.
        	meta.setDisplayName(ChatColor.WHITE  +inventoryItems.get(id));
        	itm.setItemMeta(meta);
        	// addItem puts each item in the first free slot, so the items fill slots from the
        	// start in the map's iteration order.
        	particleSelector.addItem(itm);
        }
	}
	
	/**
	 * Deactivates the booster of every player still online. Players who have left are not visited.
	 */
	public void onDisable()
	{
		for (Player p : Bukkit.getOnlinePlayers())
			dematerialize(p);
	}

	/**
	 * Creates the player's booster on first use and reuses it afterwards, so each player has a
	 * single ElytraBooster in gliders.
	 */
	public static void materialize(Player player)
	{
		if (!gliders.containsKey(player))
			gliders.put(player, new ElytraBooster(player));
		gliders.get(player).activate();
	}
	
	/**
	 * Mirrors materialize: it creates a booster if the player has none, so that deactivate always
	 * has an instance to act on.
	 */
	public static void dematerialize(Player player)
	{
		if (!gliders.containsKey(player))
			gliders.put(player, new ElytraBooster(player));
		gliders.get(player).deactivate();
	}
	
}
