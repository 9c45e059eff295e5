/*
 * Plugin entry point that runs only when the server's internal package version is one of five
 * supported ones, and then loads flight and weapon settings from ElytraSettings.yml and restores
 * courses from Minigames.dat. It also builds the particle menu and the weapon item templates, and
 * starts a task that advances live projectiles once per tick. Per-player boosters, courses by
 * name, live projectiles and every setting are held in static fields. The elEdit command, for ops
 * only, edits courses and the game spawn, and eltp starts or stops a player's course run. Courses
 * are written back to disk only when the plugin is disabled.
 */
package me.solnotro.glider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.solnotro.glider.serialized.Course_Serialized;
import me.solnotro.glider.updates.Update;
import me.solnotro.glider.updates.Update_v1_10_R1;
import me.solnotro.glider.updates.Update_v1_11_R1;
import me.solnotro.glider.updates.Update_v1_8_R3;
import me.solnotro.glider.updates.Update_v1_9_R1;
import me.solnotro.glider.updates.Update_v1_9_R2;
import me.solnotro.glider.weapon.Projectile;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class GliderMain extends JavaPlugin {
	/**
	 * One booster per Player object, created on first request by gliderGetter. Nothing in this
	 * class removes an entry.
	 */
	static Map<Player,ElytraBooster> gliders = new HashMap<Player,ElytraBooster>();
	/**
	 * Keyed by the name exactly as typed after the subcommand, case kept, so "Loop" and "loop" are
	 * two courses. Filled by loadMinigames and createCourse, and written out by saveMinigames.
	 */
	static Map<String,Course> courses = new HashMap<String,Course>();
	/**
	 * Projectiles still in flight. The repeating task in onEnable calls Increment on each one
	 * every tick and drops those that return true.
	 */
	static List<Projectile> weapons = new ArrayList<Projectile>();
	/**
	 * The parsed ElytraSettings.yml. Both settingLoader and the setGameSpawn subcommand replace it
	 * with a fresh object loaded from disk.
	 */
	private YamlConfiguration settings;
	private File ElytraSettings;
	// Whether Minigames.dat was read or is missing; only then is it written on disable
	private boolean minigamesLoaded = false;
	//ELYTRA SETTINGS
	static boolean elytraRepair = true;
	static boolean elytraParticles = true;
	/**
	 * Read from Elytra.particles.particleStrength. A negative value is replaced by 4, and the 4 is
	 * written back to the file.
	 */
	static int particleStrength = 4;
	/**
	 * Forced to false whenever elytraParticles is false. That works only because settingLoader
	 * reads elytraParticles first.
	 */
	static boolean permanentParticles = false;
	static boolean autoBooster = false;
	static boolean autoLaunch = true;
	static boolean autoActivate = true;
	/**
	 * Taken as any number, so a whole number in the file such as -1 becomes -1.0.
	 */
	static double activateVelocity = -0.6;
	static boolean wallImpactToggle = true;
	static double wallImpactMultiplier = 1;
	static boolean otherDamageToggle = true;
	static double damageRequired = 2.5;
	static double damagedTime = 1;
	static double fallDamageMultiplier = 1;
	static boolean fuelLimit = true;
	/**
	 * Forced to false whenever fuelLimit is false. settingLoader reads fuelLimit just before this
	 * key for that reason.
	 */
	static boolean fuelGauge = true;
	static double fuelTimer = 20;
	static double fuelRegenRate = 2;
	static double vel = 1;
	/**
	 * Read with longValue, so a decimal in the file is cut toward zero; for example 4.7 becomes 4.
	 */
	static long frequency = 4;
	static int sensitivity = 10;
	/**
	 * Read from Minigame.blockSelectorId and accepted only as an Integer.
	 */
	static int checkPointBlock = 41;
	/**
	 * Read from the key Minigame.checkPointSizeLimit.
	 */
	static int checkPointSelectionLimit = 100;
	/**
	 * Stays null unless all six Minigame.spawn keys load in settingLoader or the setGameSpawn
	 * subcommand runs. While it is null, eltp stop sends the player to a world spawn instead.
	 */
	static Location minigameSpawn = null;
	static boolean fireworksDisabled = true;
	
	/**
	 * Weapon values come from the Weapons section of the file. The int fields reject a decimal
	 * such as 40.5 and keep their default, while accuracy and the cooldowns take any number.
	 */
	public static boolean weaponsActive = true;
	public static double accuracy = 0.5;
	public static int bulletRange = 40;
	public static int bulletDamage = 2;
	/**
	 * Read from the key Weapons.bullet.clipSize.
	 */
	public static int bulletPerShot = 6;
	public static int bulletUpdateRate = 1;
	public static int bulletUpdateDistance = 3;
	public static double bulletCooldown = 3;
	
	public static int missileSmallRange = 60;
	public static int missileSmallDamage = 6;
	public static int missileSmallRadius = 2;
	public static int missileSmallUpdateRate = 1;
	public static int missileSmallUpdateDistance = 2;
	public static double missileSmallCooldown = 4;
	
	public static int missileLargeRange = 80;
	public static int missileLargeDamage = 12;
	public static int missileLargeRadius = 4;
	public static int missileLargeUpdateRate = 2;
	public static int missileLargeUpdateDistance = 3;
	public static double missileLargeCooldown = 6;
	
	/**
	 * Set by setupUpdate from the server's package version. It stays null when that version is not
	 * one of the five handled there.
	 */
	public static Update update;
	/**
	 * Built by createInventory during onEnable, so it is null until the version check has passed.
	 */
	public static Inventory particleSelector;
	/**
	 * Item templates built by createItems. The gun and both launchers share one numeric item id
	 * and differ only in display name and stack amount (1, 2 and 3).
	 */
	public static ItemStack gun; 
	public static ItemStack launcher1;
	public static ItemStack launcher2;
	public static ItemStack charging;
	public static ItemStack charged;
	
	/**
	 * Loads ElytraSettings.yml into the static fields, creating the folder and an empty file on
	 * first run. It then saves, so every key checked here ends up in the file with either its
	 * loaded or its default value. Keys are read in a fixed order because two of them depend on
	 * values read earlier.
	 */
	public void settingLoader() {
		File pluginFolder = getDataFolder();
        ElytraSettings = new File(pluginFolder, "ElytraSettings.yml");
        settings = new YamlConfiguration();
        
        try
        {
            if (!pluginFolder.exists())
            {
                pluginFolder.mkdir();
            }
            
            // On first run the new empty file loads as an empty configuration, so every check
            // below takes its else branch and the full default set is written out at the end.
            if (!ElytraSettings.exists())
            {
                ElytraSettings.createNewFile();
            }
            
            // If the folder, the file or the load fails, the fields keep their defaults and the
            // file is not overwritten.
            settings.load(ElytraSettings);
            settings.options().copyDefaults(true);
        }
        catch(Exception e){
        	Bukkit.getLogger().warning("ElytraSettings.yml could not be read, so the defaults apply and the file is left as it is: " + e.getMessage());
        	return;
        }
        
        // Every key follows the same rule. A value is taken only when it is present and of the
        // boxed type, otherwise the current default is written in its place. YAML loads a number
        // with no decimal point as Integer, so a double key takes any number.
        if (settings.get("Elytra.elytraRepair")!=null && settings.get("Elytra.elytraRepair") instanceof Boolean){
        	elytraRepair = (boolean) settings.get("Elytra.elytraRepair");
        }else settings.set("Elytra.elytraRepair", elytraRepair);
        
        if (settings.get("Elytra.particles.elytraParticles")!=null && settings.get("Elytra.particles.elytraParticles") instanceof Boolean){
        	elytraParticles = (boolean) settings.get("Elytra.particles.elytraParticles");
        }else settings.set("Elytra.particles.elytraParticles", elytraParticles);
        
        // Only an Integer passes this check. For example, "particleStrength: 3.5" loads as a
        // Double and is overwritten with the current default.
        if (settings.get("Elytra.particles.particleStrength")!=null && settings.get("Elytra.particles.particleStrength") instanceof Integer){
        	particleStrength = (int) settings.get("Elytra.particles.particleStrength");
        	if (particleStrength < 0){
        		particleStrength = 4;
        		settings.set("Elytra.particles.particleStrength", particleStrength);
        	}
        }else settings.set("Elytra.particles.particleStrength", particleStrength);
        
        if (settings.get("Elytra.particles.permanentParticles")!=null && settings.get("Elytra.particles.permanentParticles") instanceof Boolean){
        	permanentParticles = (boolean) settings.get("Elytra.particles.permanentParticles");
        	// elytraParticles was read just above, so turning particles off also overrides a true
        	// value here and rewrites this key as false.
        	if (!elytraParticles){
        		permanentParticles = false;
        		settings.set("Elytra.particles.permanentParticles", permanentParticles);
        	}
        }else settings.set("Elytra.particles.permanentParticles", permanentParticles);
        
        if (settings.get("Elytra.automatic.autoBooster")!=null && settings.get("Elytra.automatic.autoBooster") instanceof Boolean){
        	autoBooster = (boolean) settings.get("Elytra.automatic.autoBooster");
        }else settings.set("Elytra.automatic.autoBooster", autoBooster);
        
        if (settings.get("Elytra.automatic.autoLaunch")!=null && settings.get("Elytra.automatic.autoLaunch") instanceof Boolean){
        	autoLaunch = (boolean) settings.get("Elytra.automatic.autoLaunch");
        }else settings.set("Elytra.automatic.autoLaunch", autoLaunch);
        
        if (settings.get("Elytra.automatic.activate.autoActivate")!=null && settings.get("Elytra.automatic.activate.autoActivate") instanceof Boolean){
        	autoActivate = (boolean) settings.get("Elytra.automatic.activate.autoActivate");
        }else settings.set("Elytra.automatic.activate.autoActivate", autoActivate);
        
        if (settings.get("Elytra.automatic.activate.activateVelocity")!=null && settings.get("Elytra.automatic.activate.activateVelocity") instanceof Number){
        	activateVelocity = ((Number) settings.get("Elytra.automatic.activate.activateVelocity")).doubleValue();
        }else settings.set("Elytra.automatic.activate.activateVelocity", activateVelocity);
        
        if (settings.get("Elytra.damage.wall.wallImpactToggle")!=null && settings.get("Elytra.damage.wall.wallImpactToggle") instanceof Boolean){
        	wallImpactToggle = (boolean) settings.get("Elytra.damage.wall.wallImpactToggle");
        }else settings.set("Elytra.damage.wall.wallImpactToggle", wallImpactToggle);
        
        if (settings.get("Elytra.damage.wall.wallImpactMultiplier")!=null && settings.get("Elytra.damage.wall.wallImpactMultiplier") instanceof Number){
        	wallImpactMultiplier = ((Number) settings.get("Elytra.damage.wall.wallImpactMultiplier")).doubleValue();
        }else settings.set("Elytra.damage.wall.wallImpactMultiplier", wallImpactMultiplier);
        
        if (settings.get("Elytra.damage.fallDamageMultiplier")!=null && settings.get("Elytra.damage.fallDamageMultiplier") instanceof Number){
        	fallDamageMultiplier = ((Number) settings.get("Elytra.damage.fallDamageMultiplier")).doubleValue();
        }else settings.set("Elytra.damage.fallDamageMultiplier", fallDamageMultiplier);
        
        if (settings.get("Elytra.damage.other.otherDamageToggle")!=null && settings.get("Elytra.damage.other.otherDamageToggle") instanceof Boolean){
        	otherDamageToggle = (boolean) settings.get("Elytra.damage.other.otherDamageToggle");
        }else settings.set("Elytra.damage.other.otherDamageToggle", otherDamageToggle);
        
        if (settings.get("Elytra.damage.other.damageRequired")!=null && settings.get("Elytra.damage.other.damageRequired") instanceof Number){
        	damageRequired = ((Number) settings.get("Elytra.damage.other.damageRequired")).doubleValue();
        }else settings.set("Elytra.damage.other.damageRequired", damageRequired);
        
        if (settings.get("Elytra.damage.other.damagedTime")!=null && settings.get("Elytra.damage.other.damagedTime") instanceof Number){
        	damagedTime = ((Number) settings.get("Elytra.damage.other.damagedTime")).doubleValue();
        }else settings.set("Elytra.damage.other.damagedTime", damagedTime);
        
        if (settings.get("Elytra.fuel.fuelLimit")!=null && settings.get("Elytra.fuel.fuelLimit") instanceof Boolean){
        	fuelLimit = (boolean) settings.get("Elytra.fuel.fuelLimit");
        }else settings.set("Elytra.fuel.fuelLimit", fuelLimit);
        
        if (settings.get("Elytra.fuel.fuelGauge")!=null && settings.get("Elytra.fuel.fuelGauge") instanceof Boolean){
        	fuelGauge = (boolean) settings.get("Elytra.fuel.fuelGauge");
        	// Same dependency as permanentParticles: with fuelLimit false, the gauge is forced off
        	// both in memory and in the saved file.
        	if (!fuelLimit){
        		fuelGauge = false;
            	settings.set("Elytra.fuel.fuelGauge", fuelGauge);
        	}
        }else settings.set("Elytra.fuel.fuelGauge", fuelGauge);
        
        if (settings.get("Elytra.fuel.fuelTimer")!=null && settings.get("Elytra.fuel.fuelTimer") instanceof Number){
        	fuelTimer = ((Number) settings.get("Elytra.fuel.fuelTimer")).doubleValue();
        }else settings.set("Elytra.fuel.fuelTimer", fuelTimer);
        
        if (settings.get("Elytra.fuel.fuelRegenRate")!=null && settings.get("Elytra.fuel.fuelRegenRate") instanceof Number){
        	fuelRegenRate = ((Number) settings.get("Elytra.fuel.fuelRegenRate")).doubleValue();
        }else settings.set("Elytra.fuel.fuelRegenRate", fuelRegenRate);
        
        if (settings.get("Elytra.velocity")!=null && settings.get("Elytra.velocity") instanceof Number){
        	vel = ((Number) settings.get("Elytra.velocity")).doubleValue();
        }else settings.set("Elytra.velocity", vel);
        
        // YAML loads small whole numbers as Integer, so any number is accepted.
        if (settings.get("Elytra.frequency")!=null && settings.get("Elytra.frequency") instanceof Number){
        	frequency = ((Number) settings.get("Elytra.frequency")).longValue();
        }else settings.set("Elytra.frequency", frequency);
        
        // Integer only, so a value written as 10.0 is replaced with the current default.
        if (settings.get("Elytra.sensitivity")!=null && settings.get("Elytra.sensitivity") instanceof Integer){
        	sensitivity = (int) settings.get("Elytra.sensitivity");
        }else settings.set("Elytra.sensitivity", sensitivity);
        
        // The block id is kept exactly as read. Nothing here checks its range.
        if (settings.get("Minigame.blockSelectorId")!=null && settings.get("Minigame.blockSelectorId") instanceof Integer){
        	checkPointBlock = (int) settings.get("Minigame.blockSelectorId");
        }else settings.set("Minigame.blockSelectorId", checkPointBlock);
        
        if (settings.get("Minigame.checkPointSizeLimit")!=null && settings.get("Minigame.checkPointSizeLimit") instanceof Integer){
        	checkPointSelectionLimit = (int) settings.get("Minigame.checkPointSizeLimit");
        }else settings.set("Minigame.checkPointSizeLimit", checkPointSelectionLimit);
        
        // Each coordinate is cast straight to double, which succeeds only for a Double. A whole
        // number such as "x: 100" loads as an Integer and throws, and a missing key unboxes null
        // and throws. Either case lands in the catch below, which clears the whole spawn section.
        try{
        	double x = (double) settings.get("Minigame.spawn.x");
        	double y = (double) settings.get("Minigame.spawn.y");
        	double z = (double) settings.get("Minigame.spawn.z");
        	double p = (double) settings.get("Minigame.spawn.pitch");
        	double yw = (double) settings.get("Minigame.spawn.yaw");
        	// The world name is looked up among the worlds the server has loaded at this point.
        	World world = getServer().getWorld((String) settings.get("Minigame.spawn.world"));
        	Location loc = new Location(world,x,y,z);
        	loc.setPitch((float) p);
        	loc.setYaw((float) yw);
        	minigameSpawn = loc;
        }catch(Exception e){
        	// Setting a YAML key to null removes it, so the file saved below never keeps a partial
        	// spawn.
        	settings.set("Minigame.spawn.x", null);
        	settings.set("Minigame.spawn.y", null);
        	settings.set("Minigame.spawn.z", null);
        	settings.set("Minigame.spawn.pitch", null);
        	settings.set("Minigame.spawn.yaw", null);
        	settings.set("Minigame.spawn.world", null);
        }
        
        if (settings.get("Elytra.disableFireworks")!=null && settings.get("Elytra.disableFireworks") instanceof Boolean){
        	fireworksDisabled = (boolean) settings.get("Elytra.disableFireworks");
        }else settings.set("Elytra.disableFireworks", fireworksDisabled);

        
        // The Weapons keys follow the same present-and-right-type rule as the Elytra keys above.
        if (settings.get("Weapons.active")!=null && settings.get("Weapons.active") instanceof Boolean){
        	weaponsActive = (boolean) settings.get("Weapons.active");
        }else settings.set("Weapons.active", weaponsActive);
        
        if (settings.get("Weapons.accuracy")!=null && settings.get("Weapons.accuracy") instanceof Number){
        	accuracy = ((Number) settings.get("Weapons.accuracy")).doubleValue();
        }else settings.set("Weapons.accuracy", accuracy);
        
        // Range, damage, clip size, update rate and update distance for each weapon accept only an
        // Integer.
        if (settings.get("Weapons.bullet.range")!=null && settings.get("Weapons.bullet.range") instanceof Integer){
        	bulletRange = (int) settings.get("Weapons.bullet.range");
        }else settings.set("Weapons.bullet.range", bulletRange);
        
        if (settings.get("Weapons.bullet.damage")!=null && settings.get("Weapons.bullet.damage") instanceof Integer){
        	bulletDamage = (int) settings.get("Weapons.bullet.damage");
        }else settings.set("Weapons.bullet.damage", bulletDamage);
        
        if (settings.get("Weapons.bullet.clipSize")!=null && settings.get("Weapons.bullet.clipSize") instanceof Integer){
        	bulletPerShot = (int) settings.get("Weapons.bullet.clipSize");
        }else settings.set("Weapons.bullet.clipSize", bulletPerShot);
        
        if (settings.get("Weapons.bullet.updateRate")!=null && settings.get("Weapons.bullet.updateRate") instanceof Integer){
        	bulletUpdateRate = (int) settings.get("Weapons.bullet.updateRate");
        }else settings.set("Weapons.bullet.updateRate", bulletUpdateRate);
        
        if (settings.get("Weapons.bullet.updateDistance")!=null && settings.get("Weapons.bullet.updateDistance") instanceof Integer){
        	bulletUpdateDistance = (int) settings.get("Weapons.bullet.updateDistance");
        }else settings.set("Weapons.bullet.updateDistance", bulletUpdateDistance);
        
        if (settings.get("Weapons.bullet.cooldown")!=null && settings.get("Weapons.bullet.cooldown") instanceof Number){
        	bulletCooldown = ((Number) settings.get("Weapons.bullet.cooldown")).doubleValue();
        }else settings.set("Weapons.bullet.cooldown", bulletCooldown);
        

        if (settings.get("Weapons.missileSmall.range")!=null && settings.get("Weapons.missileSmall.range") instanceof Integer){
        	missileSmallRange = (int) settings.get("Weapons.missileSmall.range");
        }else settings.set("Weapons.missileSmall.range", missileSmallRange);
        
        if (settings.get("Weapons.missileSmall.damage")!=null && settings.get("Weapons.missileSmall.damage") instanceof Integer){
        	missileSmallDamage = (int) settings.get("Weapons.missileSmall.damage");
        }else settings.set("Weapons.missileSmall.damage", missileSmallDamage);
        
        if (settings.get("Weapons.missileSmall.radius")!=null && settings.get("Weapons.missileSmall.radius") instanceof Integer){
        	missileSmallRadius = (int) settings.get("Weapons.missileSmall.radius");
        }else settings.set("Weapons.missileSmall.radius", missileSmallRadius);
        
        if (settings.get("Weapons.missileSmall.updateRate")!=null && settings.get("Weapons.missileSmall.updateRate") instanceof Integer){
        	missileSmallUpdateRate = (int) settings.get("Weapons.missileSmall.updateRate");
        }else settings.set("Weapons.missileSmall.updateRate", missileSmallUpdateRate);
        
        if (settings.get("Weapons.missileSmall.updateDistance")!=null && settings.get("Weapons.missileSmall.updateDistance") instanceof Integer){
        	missileSmallUpdateDistance = (int) settings.get("Weapons.missileSmall.updateDistance");
        }else settings.set("Weapons.missileSmall.updateDistance", missileSmallUpdateDistance);
        
        if (settings.get("Weapons.missileSmall.cooldown")!=null && settings.get("Weapons.missileSmall.cooldown") instanceof Number){
        	missileSmallCooldown = ((Number) settings.get("Weapons.missileSmall.cooldown")).doubleValue();
        }else settings.set("Weapons.missileSmall.cooldown", missileSmallCooldown);
        

        if (settings.get("Weapons.missileLarge.range")!=null && settings.get("Weapons.missileLarge.range") instanceof Integer){
        	missileLargeRange = (int) settings.get("Weapons.missileLarge.range");
        }else settings.set("Weapons.missileLarge.range", missileLargeRange);
        
        if (settings.get("Weapons.missileLarge.damage")!=null && settings.get("Weapons.missileLarge.damage") instanceof Integer){
        	missileLargeDamage = (int) settings.get("Weapons.missileLarge.damage");
        }else settings.set("Weapons.missileLarge.damage", missileLargeDamage);
        
        if (settings.get("Weapons.missileLarge.radius")!=null && settings.get("Weapons.missileLarge.radius") instanceof Integer){
        	missileLargeRadius = (int) settings.get("Weapons.missileLarge.radius");
        }else settings.set("Weapons.missileLarge.radius", missileLargeRadius);
        
        if (settings.get("Weapons.missileLarge.updateRate")!=null && settings.get("Weapons.missileLarge.updateRate") instanceof Integer){
        	missileLargeUpdateRate = (int) settings.get("Weapons.missileLarge.updateRate");
        }else settings.set("Weapons.missileLarge.updateRate", missileLargeUpdateRate);
        
        if (settings.get("Weapons.missileLarge.updateDistance")!=null && settings.get("Weapons.missileLarge.updateDistance") instanceof Integer){
        	missileLargeUpdateDistance = (int) settings.get("Weapons.missileLarge.updateDistance");
        }else settings.set("Weapons.missileLarge.updateDistance", missileLargeUpdateDistance);
        
        if (settings.get("Weapons.missileLarge.cooldown")!=null && settings.get("Weapons.missileLarge.cooldown") instanceof Number){
        	missileLargeCooldown = ((Number) settings.get("Weapons.missileLarge.cooldown")).doubleValue();
        }else settings.set("Weapons.missileLarge.cooldown", missileLargeCooldown);
        
        
        // A failed save is ignored. The values already loaded still apply for this run, and the
        // file may simply lack the added keys.
        try {
			settings.save(ElytraSettings);
		} catch (IOException e) {}
	}
	
	/**
	 * Reads one serialized List of Course_Serialized from Minigames.dat and turns each element
	 * into a Course in courses. minigamesLoaded ends true when the file is missing or was read in
	 * full. It ends false when the file exists but reading or converting failed, which keeps
	 * onDisable from writing over it.
	 */
	public void loadMinigames(){
		try{
			File pluginFolder = getDataFolder();
	        File f = new File(pluginFolder, "Minigames.dat");
	        // A missing Minigames.dat throws here, and the exception is swallowed, so courses
	        // simply starts empty. A file that cannot be read is not saved over. Courses are keyed
	        // by their own name, so a later entry with the same name replaces an earlier one.
	        minigamesLoaded = !f.exists();
	        ObjectInputStream is = new ObjectInputStream(new FileInputStream(f));
	        Object result;
	        try {
	        	// The stream is closed in the finally block whether readObject succeeds or throws.
	        	result = is.readObject();
	        } finally {
	        	is.close();
	        }
	        @SuppressWarnings("unchecked")
			List<Course_Serialized> cs = (List<Course_Serialized>) result;
	        // The list cast is unchecked, so an element of the wrong type throws only when the
	        // loop reaches it. Courses put into the map before that point stay there, even though
	        // minigamesLoaded remains false.
	        for(Course_Serialized course:cs){
	        	Course c = course.deserialize();
	        	courses.put(c.name, c);
	        }
	        // Reached only after every entry has been converted and stored.
	        minigamesLoaded = true;
		}catch(Exception e){
			if (!minigamesLoaded) Bukkit.getLogger().warning("Minigames.dat could not be read, so it is not saved over: " + e);
		}
	}
	
	/**
	 * Converts each course to a Course_Serialized and collects them in HashMap key order, so the
	 * order of creation is not kept in the file.
	 */
	public void saveMinigames(){
		try{
			List<Course_Serialized> cs = new ArrayList<Course_Serialized>();
			for(String n:courses.keySet()){
				Course_Serialized c = new Course_Serialized();
				c.serialize(courses.get(n));
				cs.add(c);
			}
			File pluginFolder = getDataFolder();
	        File f = new File(pluginFolder, "Minigames.dat");
	        // The plugin folder and the file are created if absent before the output stream opens.
	        if (!pluginFolder.exists())
            {
                pluginFolder.mkdir();
            }
			if (!f.exists())
            {
                f.createNewFile();
            }
			// The whole course list is written as a single object, replacing the previous file
			// contents. A failure is logged, and courses stays only in memory.
			ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(f));
            os.writeObject(cs);
            os.flush();
            os.close();
		}catch(Exception e){
			Bukkit.getLogger().warning("Minigames.dat could not be saved: " + e);
		}
	}
	
	/**
	 * Everything after the version check depends on update being set. On an unsupported version
	 * the plugin disables itself, and no listener, file, item or task below is set up.
	 */
	@Override 
	public void onEnable() {
		if(setupUpdate()){
			Bukkit.getLogger().info("ElytraFlight activated");
			Bukkit.getLogger().info("Created by PlumeMaker");
			Bukkit.getLogger().info("With thanks to:");
			Bukkit.getLogger().info("SkyTutor for youtube tutorials on bukkit plugins");
			Bukkit.getLogger().info("VersionHelper for his post on multi-version compatibility");
			Bukkit.getLogger().info("PacketPal for helping with packets");
			
			new GliderListener(this);
			// Settings are loaded before the online players are processed, so the loop below runs
			// only after every setting field holds its loaded value.
			settingLoader();
			loadMinigames();
			// The menu and item templates are built before any command or booster can use these
			// static fields.
			createInventory();
			createItems();
			// Players who joined before the plugin was enabled get their booster state set from
			// the chestplate they are wearing now.
			for(Player player: Bukkit.getOnlinePlayers()){
	            toggleGlider(player);
	        }
			// Runs on the main server thread, starting at once and repeating every tick (delay 0,
			// period 1).
			getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {  
			    	@Override
			    	public void run() { 
			    		// Finished projectiles are collected first and removed after the loop.
			    		// Removing them from weapons during the loop would throw
			    		// ConcurrentModificationException.
			    		List<Projectile> toRemove = new ArrayList<Projectile>();
			    		for(Projectile p: weapons){
			    			if (p.Increment()){
			    				toRemove.add(p);
			    			}
			    		}
			    		weapons.removeAll(toRemove);
			    	}
			    }, 0L, 1L);
		}else{
			Bukkit.getLogger().warning("ElytraFlight does not support this version");
			Bukkit.getLogger().warning("Shutting down the plugin");
			Bukkit.getPluginManager().disablePlugin(this);
		}
	}
	
	@Override 
	public void onDisable(){
		// Courses exist only in memory while the plugin runs. They are written to disk here and
		// nowhere else, unless Minigames.dat could not be read.
		if (minigamesLoaded) saveMinigames();
	}
	
	/**
	 * Takes the fourth dot-separated part of the server implementation's package name and picks
	 * the matching Update. For example, a package named org.bukkit.craftbukkit.v1_11_R1 gives
	 * "v1_11_R1". A package with fewer than four parts throws and returns false. Any other version
	 * string matches no case, leaves update null and returns false.
	 */
	private boolean setupUpdate(){
    	String version;
        try {
            // Dots are turned into commas before splitting because split takes a regular
            // expression, and in one a bare dot would match every character.
            version = getServer().getClass().getPackage().getName().replace(".", ",").split(",")[3];
        } catch (Exception exp) {
           return false;
        }
    	Bukkit.getLogger().info("You are running version "+version);
        switch (version) {
        case "v1_8_R3":
			update = new Update_v1_8_R3();
			break;
        case "v1_9_R1":
			update = new Update_v1_9_R1();
			break;
        case "v1_9_R2":
			update = new Update_v1_9_R2();
			break;
        case "v1_10_R1":
			update = new Update_v1_10_R1();
			break;
		case "v1_11_R1":
			update = new Update_v1_11_R1();
			break;
		}
        if (update!= null){
        	return true;
        }else return false;
    }
	
	private void createInventory(){
		// A 9-slot inventory with no holder. addItem fills the first free slots, so the seven
		// items below take slots 0 to 6 in this order, and the last two slots stay empty.
		particleSelector = Bukkit.createInventory(null, 9, "Particle selection");
		particleSelector.addItem(createItem(326,"Water splash"));
		particleSelector.addItem(createItem(327,"lava"));
		particleSelector.addItem(createItem(84,"Note"));
		particleSelector.addItem(createItem(341,"Slime"));
		particleSelector.addItem(createItem(331,"Redstone"));
		particleSelector.addItem(createItem(260,"Hearts"));
		particleSelector.addItem(createItem(166,"Clear"));
	}
	
	/**
	 * Builds a single item from a numeric item id and gives it a display name that starts with the
	 * white colour code.
	 */
	private ItemStack createItem(int id,String name){
		ItemStack item = new ItemStack(id, 1);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(ChatColor.WHITE + name);
		item.setItemMeta(meta);
		return item;
	}
	
	private void createItems(){
		// The three weapon templates below share one item id and are told apart by their display
		// names and stack amounts.
		gun = createItem(402,"Machine gun");
		
		launcher1 = createItem(402,"Missile small");
		launcher1.setAmount(2);
		
		launcher2 = createItem(402,"Missile large");
		launcher2.setAmount(3);
		
		// The third argument is the data value that picks the pane variant. The charging and
		// charged templates differ in it and in their names.
		charging = new ItemStack(Material.STAINED_GLASS_PANE,1,(short)14);
		ItemMeta charging_meta = charging.getItemMeta();
		charging_meta.setDisplayName(ChatColor.WHITE + "Charging");
		charging.setItemMeta(charging_meta);
		
		charged = new ItemStack(Material.STAINED_GLASS_PANE,1,(short)5);
		ItemMeta charged_meta = charging.getItemMeta();
		charged_meta.setDisplayName(ChatColor.WHITE + "Charged");
		charged.setItemMeta(charged_meta);
	}
	
	/**
	 * Returns the player's booster, creating and storing one on first request. It therefore never
	 * returns null, and a later gliders.get for the same player finds the booster.
	 */
	public static ElytraBooster gliderGetter(Player player){
		if (!gliders.containsKey(player)){
			gliders.put(player, new ElytraBooster(player));
		}
		return gliders.get(player);
	}
	
	/**
	 * An Elytra in the chest slot activates the booster. Anything else, including an empty slot,
	 * deactivates it. Either way the player ends up with an entry in gliders.
	 */
	public static void toggleGlider(Player player){
		ItemStack chestplate = player.getInventory().getChestplate();
		if (chestplate!=null && chestplate.getType() == Material.ELYTRA){
			GliderMain.materialize(player);
		}else{
			GliderMain.dematerialize(player);
		}
	}
	
	public static void materialize(Player player){
		gliderGetter(player).activate();
	}
	
	public static void dematerialize(Player player){
		gliderGetter(player).deactivate();
    }
    
    /**
     * Joins args from index starter onward with single spaces, so course names may contain spaces.
     * For example, {"info","Sky","Loop"} with starter 1 gives "Sky Loop". If starter is at or past
     * the end, the result is an empty string.
     */
    public String nameGetter(String[] args,int starter){
    	String name = "";
		for(int i = starter;i<args.length;i++){
			name+=args[i]+" ";
		}
		return name.trim();
    }
    
	/**
	 * Only players are handled; any other sender falls straight through to the final return true.
	 * A branch that returns false makes Bukkit show the command's usage text, and only some
	 * validation failures below do that.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if (sender instanceof Player){
			Player player = (Player)sender;
			if (cmd.getName().equalsIgnoreCase("elEdit")){
				// Every elEdit subcommand is refused for non-ops before args is looked at.
				if (!player.isOp()){
					player.sendMessage("You must be op to use Elytra edit");
				}else if (args.length < 1){
					player.sendMessage("Pick from: \n"
							+"-list \n"
							+"-info \n"
							+"-createCourse \n"
							+"-deleteCourse \n"
							+"-setCourseFuel \n"
							+"-setCourseStart \n"
							+"-createCourseCheckpoint \n"
							+"-removeCourseCheckpoint \n"
							+"-setGameSpawn");
				}else if(args[0].equalsIgnoreCase("list")){
					player.sendMessage("This is a list of all courses:");
					// Names come out in HashMap order, not in order of creation.
					for(String c: courses.keySet()){
						player.sendMessage(c);
					}
					return true;
				}else if (args[0].equalsIgnoreCase("info")){
					if (args.length < 2){
						player.sendMessage("Choose a course name");
					}else{
						// The course name is every word from args[1] onward.
						String name = nameGetter(args, 1);
						if (!courses.containsKey(name)){
							player.sendMessage("That course does not exist");
							return false;
						}
						Course course = courses.get(name);
						player.sendMessage("Course '" + course.name+ "'");
						player.sendMessage("World: " + course.world.getName());
						player.sendMessage("Fuel: " + course.courseFuelLimit);
						player.sendMessage("Checkpoints: " + course.checkpoints.size());
					}
				}else if (args[0].equalsIgnoreCase("setGameSpawn")){
						// The in-memory spawn changes at once. If the file write below fails, the
						// new spawn still applies until the next start, when settingLoader reads
						// the file again.
						minigameSpawn = player.getLocation();
						player.sendMessage("Set the game spawn to your location");
						//save to file
						try {
							File pluginFolder = getDataFolder();
							// The file is reloaded from disk into a fresh configuration, so the
							// other keys settingLoader wrote are kept when it is saved again.
							ElytraSettings = new File(pluginFolder, "ElytraSettings.yml");
							settings = new YamlConfiguration();
							if (!pluginFolder.exists())
					        {
					            pluginFolder.mkdir();
					        }
					        
					        if (!ElytraSettings.exists())
					        {
					            ElytraSettings.createNewFile();
					        }
					        
					        settings.load(ElytraSettings);
				            settings.options().copyDefaults(true);
							// All six values are written as floating-point numbers or a string.
							// That lets settingLoader's casts to double succeed on the next start.
							settings.set("Minigame.spawn.x", minigameSpawn.getX());
							settings.set("Minigame.spawn.y", minigameSpawn.getY());
							settings.set("Minigame.spawn.z", minigameSpawn.getZ());
							settings.set("Minigame.spawn.pitch", minigameSpawn.getPitch());
							settings.set("Minigame.spawn.yaw", minigameSpawn.getYaw());
							settings.set("Minigame.spawn.world", minigameSpawn.getWorld().getName());
							settings.save(ElytraSettings);
						} catch (Exception e) {}
				}else if (args[0].equalsIgnoreCase("createCourse")){
					if (args.length < 2){
						player.sendMessage("Choose a course name");
					}else{
						String name = nameGetter(args, 1);
						// Names are compared case-sensitively, so only an exact duplicate is
						// refused.
						if (courses.containsKey(name)){
							player.sendMessage("That name is taken");
							return false;
						}
						player.sendMessage("The course '" + name + "' is created");
						Course course = new Course();
						course.generate(player, name);
						courses.put(name, course);
					}
				}else if (args[0].equalsIgnoreCase("deleteCourse")){
					if (args.length < 2){
						player.sendMessage("Choose a course name");
					}else{
						String name = nameGetter(args, 1);
						if (courses.containsKey(name)){
							player.sendMessage("The course '" + name + "' is removed");
							courses.remove(name);
						}else{
							player.sendMessage("That course does not exist");
						}
					}
				}else if (args[0].equalsIgnoreCase("setCourseFuel")){
					if (args.length < 2){
						player.sendMessage("Choose a fuel limit");
					}else{
						double limit;
						try{
							// args[1] is the limit and the course name starts at args[2]. For
							// example, "setCourseFuel 30 Sky Loop" sets 30.0 on "Sky Loop". Zero
							// passes the check below.
							limit = Double.valueOf(args[1]);
							if (limit < 0){
								player.sendMessage("The fuel limit must be a positive number");
								return false;
							}
						}catch(Exception exp){
							player.sendMessage("The fuel limit must be a number");
							return false;
						}
						if (args.length < 3){
							player.sendMessage("Choose a course");
						}else{
							String name = nameGetter(args, 2);
							if (courses.containsKey(name)){
								player.sendMessage("Fuel limit for '" + name + "' has been set to " + limit);
								courses.get(name).setLimit(limit);
							}else{
								player.sendMessage("That course does not exist");
							}
						}
					}
				}else if (args[0].equalsIgnoreCase("setCourseStart")){
					if (args.length < 2){
						player.sendMessage("Choose the course name");
					}else{
						String name = nameGetter(args, 1);
						if (courses.containsKey(name)){
							player.sendMessage("Start set for '" + name + "' to your location");
							courses.get(name).setSpawn(player);
						}else{
							player.sendMessage("That course does not exist");
						}
					}
				}else if (args[0].equalsIgnoreCase("createCourseCheckpoint")){
					if (args.length < 2){
						player.sendMessage("Choose the position");
					}else{
						// A non-number in args[1] is allowed only when it is exactly "next",
						// lowercase. In that case position stays 0 until the course is found
						// below.
						int position = 0;
						try{
							position = Integer.valueOf(args[1]);
							if (position < 0){
								player.sendMessage("The position must be a positive number");
								return false;
							}
						}catch(Exception exp){
							if (!args[1].equals("next")){
								player.sendMessage("The position must be a number");
								return false;
							}
						}
						if (args.length < 3){
							player.sendMessage("Choose a course");
						}else{
							String name = nameGetter(args, 2);
							if (courses.containsKey(name)){
								// "next" becomes one past the current count. For example, a course
								// with 3 checkpoints gets position 4.
								if (args[1].equals("next")){position = courses.get(name).checkpoints.size()+1;}
								courses.get(name).createCheckpoint(player, position);
							}else{
								player.sendMessage("That course does not exist");
							}
						}
					}
				}else if (args[0].equalsIgnoreCase("removeCourseCheckpoint")){
					if (args.length < 2){
						player.sendMessage("Choose the position");
					}else{
						int position = 0;
						try{
							// Unlike createCourseCheckpoint, removal accepts only a number, so
							// "next" is answered with the error below.
							position = Integer.valueOf(args[1]);
							if (position < 0){
								player.sendMessage("The position must be a positive number");
								return false;
							}
						}catch(Exception exp){
							player.sendMessage("The position must be a number");
							return false;
						}
						if (args.length < 3){
							player.sendMessage("Choose a course");
						}else{
							String name = nameGetter(args, 2);
							if (courses.containsKey(name)){
								courses.get(name).removeCheckpoint(player, position);	
							}else{
								player.sendMessage("That course does not exist");
							}
						}
					}
				}
			}else if (cmd.getName().equalsIgnoreCase("eltp")){
				if (args.length < 1){
					player.sendMessage("Choose from start or stop");
				}else if (args[0].equalsIgnoreCase("stop")){
					// Without a game spawn, the player goes to the spawn point of the world that
					// holds the booster's spawning location. Either way, the booster's course is
					// disabled afterwards.
					if (minigameSpawn!=null){
						player.teleport(minigameSpawn);
					}else player.teleport(gliders.get(player).spawning.getWorld().getSpawnLocation());
					gliders.get(player).courseDisable();
				}else if (args[0].equalsIgnoreCase("start")){
					if (args.length < 2){
						// With no name given, only courses with at least one checkpoint are
						// listed, the same test start applies below.
						player.sendMessage("Choose from the following courses:");
						for(String c:courses.keySet()){
							if (courses.get(c).checkpoints.size()>0){
								player.sendMessage(c);
							}
						}
						return true;
					}
					String name = nameGetter(args, 1);
					if (courses.containsKey(name)){
						if (courses.get(name).checkpoints.size()>0){
							// materialize goes through gliderGetter, so the booster exists before
							// gliders.get reads it on the next line.
							materialize(player);
							ElytraBooster elytra = gliders.get(player);
							// A run already in progress is stopped before the new course starts.
							if (elytra.playing){elytra.courseDisable();}
							elytra.startCourse(courses.get(name));
						}else{
							player.sendMessage("That course does not yet have 1 checkpoint so it cannot be used");
						}
					}else{
						player.sendMessage("That course does not exist");
					}
				}
			}
		}
		// Also reached by non-player senders, by unknown elEdit subcommands and by unknown eltp
		// arguments, all of which get no reply.
		return true;
	}
}
