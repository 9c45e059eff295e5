/*
 * Sets up the plugin. On enable it picks a version-specific experience bar from the server's
 * package name, loads flight and minigame settings from ElytraSettings.yml into static fields,
 * reads saved courses from Minigames.dat, builds a particle selection inventory and activates a
 * booster for each online player. The static maps gliders and minigames are the shared state:
 * boosters are created on demand per Player, and courses are keyed by name. Op players edit
 * courses with elEdit, while eltp, which has no op check here, starts or stops a course. On
 * disable, courses are written back only if the earlier load succeeded or the file was absent, and
 * then every online player's booster is deactivated.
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

import me.solnotro.glider.experience.Experience;
import me.solnotro.glider.experience.Experience_v1_10_R1;
import me.solnotro.glider.experience.Experience_v1_8_R3;
import me.solnotro.glider.experience.Experience_v1_9_R1;
import me.solnotro.glider.experience.Experience_v1_9_R2;
import me.solnotro.glider.serialized.Course_Serialized;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class GliderMain extends JavaPlugin{

	// The map of players (who have used this plugin) to elytra objects
	static Map <Player, ElytraBooster> gliders = new HashMap<Player, ElytraBooster>();
	// The map of course names to the course object
	static Map <String, Course> minigames = new HashMap<String, Course>();
	// Whether Minigames.dat was read or is missing; only then is it written on disable
	private boolean minigamesLoaded = false;
	// Will save/load the settings
	private YamlConfiguration settings;
	/**
	 * Handle to ElytraSettings.yml in the data folder; settingLoader sets it, and setGameSpawn
	 * reassigns it before writing the spawn.
	 */
	private File ElytraSettings;
	// Settings
	static boolean elytraRepair = true;
	/**
	 * Each setting keeps its initial value unless settingLoader reads a value of the accepted type
	 * from the file; a missing or wrongly typed key is written back with the default instead.
	 */
	static boolean elytraParticles = true;
	/**
	 * Negative values read from the file are reset to 10; zero is allowed.
	 */
	static int particleStrength = 10;
	/**
	 * Forced to false when elytraParticles is false, because settingLoader reads elytraParticles
	 * first.
	 */
	static boolean permanentParticles = false;
	static boolean autoBooster = false;
	static boolean autoLaunch = true;
	static boolean autoActivate = true;
	static double activateVelocity = -0.6;

	static boolean wallImpactToggle = true;
	static double wallImpactMultiplier = 1;
	static boolean otherDamageToggle = true;
	static double damageRequired = 2.5;
	static double damagedTime = 1;
	static double fallDamageMultiplier = 1;

	static boolean fuelLimit = true;
	/**
	 * Forced to false when fuelLimit is false, which is read before it.
	 */
	static boolean fuelGauge  = true;
	static double fuelTimer  = 20;
	static double fuelRegenRate  = 2;

	static double vel = 1;
	static long frequency = 4;
	/**
	 * Only an Integer is accepted from the file, so a decimal value is replaced by the current
	 * value.
	 */
	static int sensitivity = 10;

	static int checkPointBlock = 41;
	static int checkPointSelectionLimit = 100;
	/**
	 * Null until a complete spawn is read from the file or set by elEdit setGameSpawn; while it is
	 * null, eltp stop uses a world spawn instead.
	 */
	static Location minigameSpawn = null;

	// Needed as they are version specific
	public static Experience experienceBar;
	/**
	 * Built once by createInventory during onEnable and null before then.
	 */
	public static Inventory particleSelector;

	/**
	 * Loads up the settings from the file or sets things to their defaults
	 */
	public void settingLoader(){
		// Find the settings file
		File pluginFolder = this.getDataFolder();
		// A fresh YamlConfiguration is made on each call, so no keys from an earlier load remain
		// in settings.
		ElytraSettings = new File(pluginFolder , "ElytraSettings.yml");
		settings = new YamlConfiguration();
		// If the folder, file or load fails, the fields keep their defaults and the file is not
		// overwritten.
		try{
			// Create directory
			if(!pluginFolder.exists()){pluginFolder.mkdir();}
			// Create file
			if(!ElytraSettings.exists()){ElytraSettings.createNewFile();}
			// Open file
			settings.load(ElytraSettings);
			// Set defaults
			settings.options().copyDefaults(true);
		}catch(Exception exp){
			Bukkit.getLogger().warning("ElytraSettings.yml could not be read, so the defaults apply and the file is left as it is: " + exp.getMessage());
			return;
		}
		// Settings loader
		// Elytra stuff
		if(settings.get("Elytra.elytraRepair") != null && settings.get("Elytra.elytraRepair") instanceof Boolean){
			// Every setting follows this pattern: a value of the expected type is copied into the
			// static field, and otherwise the key is set to a default so the save at the end fills
			// it in. Example: elytraRepair: 5 is not a Boolean, so the field stays true and the
			// file gets elytraRepair: true.
			elytraRepair = (boolean)settings.get("Elytra.elytraRepair");}else{settings.set("Elytra.elytraRepair", true);}
		if(settings.get("Elytra.particles.elytraParticles") != null && settings.get("Elytra.particles.elytraParticles") instanceof Boolean){
			elytraParticles = (boolean)settings.get("Elytra.particles.elytraParticles");}else{settings.set("Elytra.particles.elytraParticles", true);}
		if(settings.get("Elytra.particles.particleStrength") != null && settings.get("Elytra.particles.particleStrength") instanceof Integer){
			particleStrength = (int)settings.get("Elytra.particles.particleStrength");
			// Only negative values are rejected. Example: -3 becomes 10 in both the field and the
			// file, while 0 is kept.
			if(particleStrength < 0){particleStrength = 10;settings.set("Elytra.particles.particleStrength", particleStrength);}
		}else{settings.set("Elytra.particles.particleStrength", particleStrength);}
		if(settings.get("Elytra.particles.permanentParticles") != null && settings.get("Elytra.particles.permanentParticles") instanceof Boolean){
			permanentParticles = (boolean)settings.get("Elytra.particles.permanentParticles");
			// elytraParticles was read just above, so turning it off overrides a true
			// permanentParticles and rewrites the key as false.
			if(!elytraParticles){permanentParticles = false;settings.set("Elytra.particles.permanentParticles", false);}
		}else{settings.set("Elytra.particles.permanentParticles", false);}

		if(settings.get("Elytra.automatic.autoBooster") != null && settings.get("Elytra.automatic.autoBooster") instanceof Boolean){
			autoBooster = (boolean)settings.get("Elytra.automatic.autoBooster");}else{settings.set("Elytra.automatic.autoBooster", false);}
		if(settings.get("Elytra.automatic.autoLaunch") != null && settings.get("Elytra.automatic.autoLaunch") instanceof Boolean){
			autoLaunch = (boolean)settings.get("Elytra.automatic.autoLaunch");}else{settings.set("Elytra.automatic.autoLaunch", true);}
		if(settings.get("Elytra.automatic.activate.autoActivate") != null && settings.get("Elytra.automatic.activate.autoActivate") instanceof Boolean){
			autoActivate = (boolean)settings.get("Elytra.automatic.activate.autoActivate");}else{settings.set("Elytra.automatic.activate.autoActivate", true);}
		if(settings.get("Elytra.automatic.activate.activateVelocity") != null && settings.get("Elytra.automatic.activate.activateVelocity") instanceof Number){
			// Any Number is accepted and widened with doubleValue, so a file value of -1 reads as
			// -1.0.
			activateVelocity = ((Number)settings.get("Elytra.automatic.activate.activateVelocity")).doubleValue();}else{settings.set("Elytra.automatic.activate.activateVelocity", activateVelocity);}

		if(settings.get("Elytra.damage.wall.wallImpactToggle") != null && settings.get("Elytra.damage.wall.wallImpactToggle") instanceof Boolean){
			wallImpactToggle = (boolean)settings.get("Elytra.damage.wall.wallImpactToggle");}else{settings.set("Elytra.damage.wall.wallImpactToggle", true);}
		// A whole number written without a decimal point reads back as Integer, so any number is
		// taken.
		if(settings.get("Elytra.damage.wall.wallImpactMultiplier") != null && settings.get("Elytra.damage.wall.wallImpactMultiplier") instanceof Number){
			wallImpactMultiplier = ((Number)settings.get("Elytra.damage.wall.wallImpactMultiplier")).doubleValue();}else{settings.set("Elytra.damage.wall.wallImpactMultiplier", wallImpactMultiplier);}
		if(settings.get("Elytra.damage.fallDamageMultiplier") != null && settings.get("Elytra.damage.fallDamageMultiplier") instanceof Number){
			fallDamageMultiplier = ((Number)settings.get("Elytra.damage.fallDamageMultiplier")).doubleValue();}else{settings.set("Elytra.damage.fallDamageMultiplier", fallDamageMultiplier);}
		if(settings.get("Elytra.damage.other.otherDamageToggle") != null && settings.get("Elytra.damage.other.otherDamageToggle") instanceof Boolean){
			otherDamageToggle = (boolean)settings.get("Elytra.damage.other.otherDamageToggle");}else{settings.set("Elytra.damage.other.otherDamageToggle", true);}
		if(settings.get("Elytra.damage.other.damageRequired") != null && settings.get("Elytra.damage.other.damageRequired") instanceof Number){
			damageRequired = ((Number)settings.get("Elytra.damage.other.damageRequired")).doubleValue();}else{settings.set("Elytra.damage.other.damageRequired", damageRequired);}
		if(settings.get("Elytra.damage.other.damagedTime") != null && settings.get("Elytra.damage.other.damagedTime") instanceof Number){
			damagedTime = ((Number)settings.get("Elytra.damage.other.damagedTime")).doubleValue();}else{settings.set("Elytra.damage.other.damagedTime", damagedTime);}

		if(settings.get("Elytra.fuel.fuelLimit") != null && settings.get("Elytra.fuel.fuelLimit") instanceof Boolean){
			fuelLimit = (boolean)settings.get("Elytra.fuel.fuelLimit");}else{settings.set("Elytra.fuel.fuelLimit", true);}
		if(settings.get("Elytra.fuel.fuelGauge") != null && settings.get("Elytra.fuel.fuelGauge") instanceof Boolean){
			fuelGauge = (boolean)settings.get("Elytra.fuel.fuelGauge");
			// Same dependency as permanentParticles: fuelLimit is read first, and when it is false
			// the gauge is turned off and saved as false.
			if(!fuelLimit){fuelGauge = false;settings.set("Elytra.fuel.fuelGauge", false);}
		}else{settings.set("Elytra.fuel.fuelGauge", true);}
		if(settings.get("Elytra.fuel.fuelTimer") != null && settings.get("Elytra.fuel.fuelTimer") instanceof Number){
			fuelTimer = ((Number)settings.get("Elytra.fuel.fuelTimer")).doubleValue();}else{settings.set("Elytra.fuel.fuelTimer", fuelTimer);}
		if(settings.get("Elytra.fuel.fuelRegenRate") != null && settings.get("Elytra.fuel.fuelRegenRate") instanceof Number){
			fuelRegenRate = ((Number)settings.get("Elytra.fuel.fuelRegenRate")).doubleValue();}else{settings.set("Elytra.fuel.fuelRegenRate", fuelRegenRate);}
		if(settings.get("Elytra.velocity") != null && settings.get("Elytra.velocity") instanceof Number){
			vel = ((Number)settings.get("Elytra.velocity")).doubleValue();}else{settings.set("Elytra.velocity", vel);}
		// Small numbers are read back as Integer, so accept any number
		if(settings.get("Elytra.frequency") != null && settings.get("Elytra.frequency") instanceof Number){
			// longValue truncates, so 4.7 in the file becomes a frequency of 4.
			frequency = ((Number)settings.get("Elytra.frequency")).longValue();}else{settings.set("Elytra.frequency", frequency);}
		if(settings.get("Elytra.sensitivity") != null && settings.get("Elytra.sensitivity") instanceof Integer){
			// Unlike the doubles above, only an Integer passes here, so 10.5 is replaced by the
			// field's current value.
			sensitivity = (int)settings.get("Elytra.sensitivity");}else{settings.set("Elytra.sensitivity", sensitivity);}


		// Minigame stuff
		if(settings.get("Minigame.blockSelectorId") != null && settings.get("Minigame.blockSelectorId") instanceof Integer){
			checkPointBlock = (int)settings.get("Minigame.blockSelectorId");}else{settings.set("Minigame.blockSelectorId", checkPointBlock);}
		if(settings.get("Minigame.checkPointSizeLimit") != null && settings.get("Minigame.checkPointSizeLimit") instanceof Integer){
			// As with sensitivity, only an Integer is accepted; anything else writes back the
			// current limit.
			checkPointSelectionLimit = (int)settings.get("Minigame.checkPointSizeLimit");}else{settings.set("Minigame.checkPointSizeLimit", checkPointSelectionLimit);}
		// Spawn
		try{
			// Casting an Object to double unboxes it as a Double. A missing key throws
			// NullPointerException and an Integer or String throws ClassCastException, and either
			// one lands in the catch below.
			double x = (double)settings.get("Minigame.spawn.x");
			double y = (double)settings.get("Minigame.spawn.y");
			double z = (double)settings.get("Minigame.spawn.z");
			double pitch = (double)settings.get("Minigame.spawn.pitch");
			double yaw = (double)settings.get("Minigame.spawn.yaw");
			World world = Bukkit.getWorld((String)settings.get("Minigame.spawn.world"));
			Location loc = new Location(world, x, y, z);
			loc.setPitch((float)pitch);
			loc.setYaw((float)yaw);
			minigameSpawn = loc;
		}catch(Exception exp){
			// Clearing all six keys removes a partial spawn from the file so it is not read
			// half-set later; minigameSpawn keeps whatever value it already had.
			settings.set("Minigame.spawn.x", null);
			settings.set("Minigame.spawn.y", null);
			settings.set("Minigame.spawn.z", null);
			settings.set("Minigame.spawn.pitch", null);
			settings.set("Minigame.spawn.yaw", null);
			settings.set("Minigame.spawn.world", null);
		}
		try{
			// Writes back any defaults set above; an IOException here is ignored, so the values in
			// memory still apply.
			settings.save(ElytraSettings);
		}catch(IOException e){
		}
	}
	/**
	 * Loads up the minigames from the file
	 */
	public void loadMinigames(){
		try{
			File pluginFolder = this.getDataFolder();
			File f = new File(pluginFolder , "Minigames.dat");
			// True when the file is absent, so the FileNotFoundException expected on a first run
			// is not logged and onDisable may still create the file.
			minigamesLoaded = !f.exists();
			ObjectInputStream is = new ObjectInputStream(new FileInputStream(f));
			Object result;
			// The stream is closed even when readObject throws.
			try{result = is.readObject();}finally{is.close();}
			// Courses are keyed by their own name, so a later entry with the same name replaces an
			// earlier one. On a first run the file is missing and the catch leaves minigames
			// empty. If a course fails to load, the courses read before it stay loaded, and the
			// file is not saved over.
			for(Course_Serialized course : (List<Course_Serialized>)result){
				Course c = course.deserialize();
				minigames.put(c.name, c);
			}
			// Reached only when every course has been deserialized, which lets onDisable save.
			minigamesLoaded = true;
		}catch(Exception exp){
			if(!minigamesLoaded){Bukkit.getLogger().warning("Minigames.dat could not be read, so it is not saved over: " + exp);}
		}
	}
	/**
	 * Save the minigames to the file
	 */
	public void saveMinigames(){
		try{
			// Each course in the map is converted to a Course_Serialized, so the whole set is
			// written as one List object, the form that loadMinigames casts it back to.
			List<Course_Serialized> cs = new ArrayList<Course_Serialized>();
			for(String n : minigames.keySet()){
				Course_Serialized c = new Course_Serialized();
				c.serialize(minigames.get(n));
				cs.add(c);
			}
			File pluginFolder = this.getDataFolder();
			File f = new File(pluginFolder , "Minigames.dat");
			if(!pluginFolder.exists()){pluginFolder.mkdir();}
			if(!f.exists()){f.createNewFile();}
			// FileOutputStream replaces the file's contents, so a course removed with elEdit
			// deleteCourse is gone from the file after the next save.
			ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(f));
			os.writeObject(cs);
			os.flush();
			os.close();
		}catch(Exception exp){
			Bukkit.getLogger().warning("Minigames.dat could not be saved: " + exp);
		}
	}


	@Override
	public void onEnable(){
		// setupVersion must succeed first because it sets experienceBar; if it fails, nothing
		// below runs and the plugin disables itself.
		if (setupVersion()){
			// Log details
			Bukkit.getLogger().info("ElytraFlight activated" );
			Bukkit.getLogger().info("Created by ExampleAuthor" );
			Bukkit.getLogger().info("With thanks to:" );
			Bukkit.getLogger().info("ExampleTutor for youtube tutorials on bukkit plugins" );
			Bukkit.getLogger().info("ExampleHelper for his post on multi-version compatibility" );
			Bukkit.getLogger().info("ExamplePacketHelper for helping with packets" );
			// Create new listener
			new GliderListener(this);
			// Load settings and minigames
			settingLoader();
			loadMinigames();
			// Create particle selection inventory
			createInventory();
			// Materialize players
			for(Player p : Bukkit.getOnlinePlayers()){
				// Players already online when the plugin enables get their booster created and
				// activated here.
				materialize(p);
			}
		}else{
			Bukkit.getLogger().warning("ElytraFlight does not support this version");
			Bukkit.getLogger().warning("Shutting down the plugin");
			Bukkit.getPluginManager().disablePlugin(this);
		}
	}
	/**
	 * Courses are saved before boosters are deactivated, unless Minigames.dat could not be read.
	 */
	@Override
	public void onDisable(){
		// Save minigames and dematerialize players
		if(minigamesLoaded){saveMinigames();}
		for(Player p : Bukkit.getOnlinePlayers()){
			dematerialize(p);
		}
	}
	/**
	 * Detect the version the server is running
	 * @return Whether the server version is supported
	 */
	private boolean setupVersion(){
		String version;
		// The server class's package name is split into parts, and the fourth part is the version.
		// For example, org.bukkit.craftbukkit.v1_9_R2 gives v1_9_R2. Dots are swapped for commas
		// first because split takes a regex, in which a bare dot matches any character. A name
		// with fewer than four parts throws and is reported as unsupported.
		try{version = Bukkit.getServer().getClass().getPackage().getName().replace(".", ",").split(",")[3];
		}catch (Exception exp){return false;}
		Bukkit.getLogger().info("You are running version " + version);

		// Pick the version specific experience bar
		switch (version) {
		case "v1_8_R3":experienceBar = new Experience_v1_8_R3();break;
		case "v1_9_R1":experienceBar = new Experience_v1_9_R1();break;
		case "v1_9_R2":experienceBar = new Experience_v1_9_R2();break;
		case "v1_10_R1":experienceBar = new Experience_v1_10_R1();break;
		}
		// A version with no matching case leaves experienceBar unassigned by the switch, and the
		// result depends only on whether it is set.
		if(experienceBar != null){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Create the inventory for particle selection
	 */
	private void createInventory(){
		// One row of nine slots; addItem places each of the seven items in the first free slot.
		this.particleSelector = Bukkit.createInventory(null, 9, "Particle selection");
		// All the items and their respective names
		Map<Integer, String> inventoryItems = new HashMap<Integer, String>();
		inventoryItems.put(326, "Water splash");
		inventoryItems.put(327, "lava");
		inventoryItems.put(84, "Note");
		inventoryItems.put(341, "Slime");
		inventoryItems.put(331, "Redstone");
		inventoryItems.put(260, "Hearts");
		inventoryItems.put(166, "Clear");
		// For each item in the map create an itemstack
		for(Integer id : inventoryItems.keySet()){
			// The numeric map key is passed as the item type id, and the display name is set from
			// the map value.
			ItemStack itm = new ItemStack(id, 1);
			ItemMeta meta = itm.getItemMeta();
			meta.setDisplayName(ChatColor.WHITE + inventoryItems.get(id));
			itm.setItemMeta(meta);
			particleSelector.addItem(itm);
		}
	}
	/**
	 * Add the player to the map of ElytraBoosters if needed and activate the booster
	 * @param player The player to add
	 */
	public static void materialize(Player player){
		// Make the booster and store in map
		if(!gliders.containsKey(player)){gliders.put(player, new ElytraBooster(player));}
		// activate runs on every call, even when the booster already existed.
		gliders.get(player).activate();
	}
	/**
	 * Deactivate the player's ElytraBooster, adding one to the map if needed
	 * @param player The player to deactivate
	 */
	public static void dematerialize(Player player){
		if(!gliders.containsKey(player)){gliders.put(player, new ElytraBooster(player));}
		gliders.get(player).deactivate();
	}
	/**
	 * Takes a list of words and rejoins them and returns the string version
	 * @param args The array of words to be reformed to a string
	 * @param starter The index to start on, so earlier words are skipped
	 * @return The string of all the words
	 */
	public String nameGetter(String[] args, int starter){
		String name = "";
		// Example: args {"info", "My", "Course"} with starter 1 builds "My Course ", and trim
		// returns "My Course". A starter at or past args.length returns an empty string.
		for(int i = starter; i < args.length; i++){
			name += args[i];
			name += " ";
		}
		return name.trim();
	}
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		// You must be a player to use this
		if(sender instanceof Player){
			Player player = (Player) sender;
			if(cmd.getName().equalsIgnoreCase("elEdit")){
				if(!player.isOp()){
					// Must be op to edit ElytraCourses
					player.sendMessage("You must be op to use Elytra edit");
				}else{
					// Must have 1 argument, the action
					if(args.length < 1){
						player.sendMessage("Pick from: \n-list \n-info \n-createCourse \n-deleteCourse "
								+ "\n-setCourseFuel \n-setCourseStart \n-createCourseCheckpoint "
								+ "\n-removeCourseCheckpoint \n-setGameSpawn");
					}else{
						if(args[0].equalsIgnoreCase("list")){
							player.sendMessage("This is a list of all courses:");
							for(String c : minigames.keySet()) {
								player.sendMessage(c);
							}
						}else if(args[0].equalsIgnoreCase("info")){
							if(args.length < 2){
								player.sendMessage("Choose a course name");
							}else{
								// Course names may contain spaces because every argument after the
								// subcommand is joined.
								String name = nameGetter(args, 1);
								if(!minigames.containsKey(name)){
									player.sendMessage("That course does not exist");
								}else{
									Course course = minigames.get(name);
									player.sendMessage("Course '" + course.name +"'");
									player.sendMessage("-World: " + course.world.getName());
									player.sendMessage("Fuel: " + course.courseFuelLimit);
									player.sendMessage("Checkpoints: " + course.checkpoints.size());
								}
							}
						}else if(args[0].equalsIgnoreCase("setGameSpawn")){
							// The spawn is set in memory first, so it applies for this session
							// even if the file write below fails.
							minigameSpawn = player.getLocation();
							player.sendMessage("Set the game spawn to your location");
							try{
								File pluginFolder = this.getDataFolder();
								ElytraSettings = new File(pluginFolder , "ElytraSettings.yml");
								// settings is replaced by a fresh load of the file so only the six
								// spawn keys change before saving; any exception in this block is
								// ignored without a message.
								settings = new YamlConfiguration();
								if(!pluginFolder.exists()){pluginFolder.mkdir();}
								if(!ElytraSettings.exists()){ElytraSettings.createNewFile();}
								settings.load(ElytraSettings);
								settings.options().copyDefaults(true);
								settings.set("Minigame.spawn.x", minigameSpawn.getX());
								settings.set("Minigame.spawn.y", minigameSpawn.getY());
								settings.set("Minigame.spawn.z", minigameSpawn.getZ());
								settings.set("Minigame.spawn.pitch", minigameSpawn.getPitch());
								settings.set("Minigame.spawn.yaw", minigameSpawn.getYaw());
								settings.set("Minigame.spawn.world", minigameSpawn.getWorld().getName());
								settings.save(ElytraSettings);
							}catch(Exception exp){
							}
						}else if(args[0].equalsIgnoreCase("createCourse")){
							if(args.length < 2){
								player.sendMessage("Choose a course name");
							}else{
								String name = nameGetter(args, 1);
								if(minigames.containsKey(name)){
									player.sendMessage("That name is taken");
								}else{
									player.sendMessage("The course '" + name + "' is created");
									Course course = new Course();
									course.generate(player, name);
									minigames.put(name, course);
								}
							}
						}else if(args[0].equalsIgnoreCase("deleteCourse")){
							if(args.length < 2){
								player.sendMessage("Choose a course name");
							}else{
								String name = nameGetter(args, 1);
								if(minigames.containsKey(name)){
									player.sendMessage("The course '" + name + "' is removed");
									// Removal changes only the map; Minigames.dat changes at the
									// next saveMinigames.
									minigames.remove(name);
								}else{
									player.sendMessage("That course does not exist");
								}
							}
						}else if(args[0].equalsIgnoreCase("setCourseFuel")){
							if(args.length < 2){
								player.sendMessage("Choose a fuel limit");
							}else{
								double limit = 0;
								try{
									limit = Double.valueOf(args[1]);
									// Zero passes. Negative and unparsable values return false,
									// which makes Bukkit also show the command's usage text.
									if(limit < 0){
										player.sendMessage("The fuel limit must be a positive number");
										return false;
									}
								}catch(Exception exp){
									player.sendMessage("The fuel limit must be a number");
									return false;
								}
								if(args.length < 3){
									player.sendMessage("Choose a course");
								}else{
									// The limit occupies args[1], so the course name starts at
									// index 2.
									String name = nameGetter(args, 2);
									if(minigames.containsKey(name)){
										player.sendMessage("Fuel limit for '" + name + "' has been set to " + limit);
										minigames.get(name).setLimit(limit);
									}else{
										player.sendMessage("That course does not exist");
									}
								}
							}
						}else if(args[0].equalsIgnoreCase("setCourseStart")){
							if(args.length < 2){
								player.sendMessage("Choose the course name");
							}else{
								String name = nameGetter(args, 1);
								if(minigames.containsKey(name)){
									player.sendMessage("Start set for '" + name + "' to your location");
									minigames.get(name).setSpawn(player);
								}else{
									player.sendMessage("That course does not exist");
								}
							}
						}else if(args[0].equalsIgnoreCase("createCourseCheckpoint")){
							if(args.length < 2){
								player.sendMessage("Choose the position");
							}else{
								int position = 0;
								try{
									position = Integer.valueOf(args[1]);
									if(position < 0){
										player.sendMessage("The position must be a positive number");
										return false;
									}
								}catch(Exception exp){
									// "next" fails Integer.valueOf and is handled here; position
									// stays 0 until the course is known.
									if(args[1].equals("next")){
										// If the position is next then this will be size of the array + 1
									}else{
										player.sendMessage("The position must be a number");
										return false;
									}
								}
								if(args.length < 3){
									player.sendMessage("Choose a course");
								}else{
									String name = nameGetter(args, 2);
									if(minigames.containsKey(name)){
										if(args[1].equals("next")){
											// Example: a course with 3 checkpoints gives position
											// 4.
											position = (minigames.get(name).checkpoints.size() + 1);
										}
										// Apart from rejecting negatives, no bound on position is
										// checked at this point.
										minigames.get(name).createCheckpoint(player, position);
									}else{
										player.sendMessage("That course does not exist");
									}
								}
							}
						}else if(args[0].equalsIgnoreCase("removeCourseCheckpoint")){
							if(args.length < 2){
								player.sendMessage("Choose the position");
							}else{
								int position = 0;
								try{
									// Unlike createCourseCheckpoint, "next" is not accepted here
									// and gives the number error.
									position = Integer.valueOf(args[1]);
									if(position < 0){
										player.sendMessage("The position must be a positive number");
										return false;
									}
								}catch(Exception exp){
									player.sendMessage("The position must be a number");
									return false;
								}
								if(args.length < 3){
									player.sendMessage("Choose a course");
								}else{
									String name = nameGetter(args, 2);
									if(minigames.containsKey(name)){
										minigames.get(name).removeCheckpoint(player, position);
									}else{
										player.sendMessage("That course does not exist");
									}
								}
							}
						}
					}
				}
			}else if(cmd.getName().equalsIgnoreCase("eltp")){
				if(args.length < 1){
					player.sendMessage("Choose from start or stop");
				}else{
					if(args[0].equalsIgnoreCase("stop")){
						if(minigameSpawn != null){
							player.teleport(minigameSpawn);
						}else{
							// With no game spawn set, the player goes to the spawn point of the
							// world that holds the booster's spawning location.
							player.teleport(gliders.get(player).spawning.getWorld().getSpawnLocation());
						}
						gliders.get(player).courseDisable();
					}else if(args[0].equalsIgnoreCase("start")){
						if(args.length < 2){
							player.sendMessage("Choose from the following courses:");
							for(String c : minigames.keySet()) {
								// Courses with no checkpoints are left out of this list and
								// refused below.
								if(minigames.get(c).checkpoints.size() > 0){
									player.sendMessage(c);
								}
							}
						}else{
							String name = nameGetter(args, 1);
							if(minigames.containsKey(name)){
								if(minigames.get(name).checkpoints.size() > 0){
									// materialize makes sure a booster exists and is active before
									// the course starts.
									materialize(player);
									ElytraBooster elytra = gliders.get(player);
									// A course already in progress is ended before the new one
									// starts.
									if(elytra.playing){
										elytra.courseDisable();
									}
									elytra.startCourse(minigames.get(name));
								}else{
									player.sendMessage("That course does not yet have 1 checkpoint so it cannot be used");
								}
							}else{
								player.sendMessage("That course does not exist");
							}
						}
					}
				}
			}
		}
		// Every path that reaches here returns true, including unknown subcommands and non-player
		// senders, so Bukkit shows no usage text.
		return true;
	}
}
