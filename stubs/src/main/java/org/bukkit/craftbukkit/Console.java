// Stand-in for the Bukkit server (stubs/), not part of the plugins: the server's start and its
// console, whose lines play what game clients would do (see ../shared/standin.md).
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

public class Console {
	static final String USAGE = "usage: join|quit|kick|op|swap|drop|die|status NAME, tick [N], look NAME PITCH YAW,"
			+ " pos|tp|velocity NAME X Y Z, ground|sneak|sprint|glide NAME on/off, give NAME SLOT ITEM, hold NAME SLOT,"
			+ " damage NAME CAUSE AMOUNT, click NAME RAWSLOT [left/right], use NAME left/right air/block [X Y Z] [offhand],"
			+ " setblock X Y Z MATERIAL [FACING], dispense X Y Z, NAME /LABEL ARGS, stop";

	public final Server server;
	private final ByteArrayOutputStream captured;

	/** A console of a new server presenting as version V, printing to out. */
	public Console(String version, File workDir, PrintStream out) throws ReflectiveOperationException {
		this(version, workDir, out, null);
	}

	/** The same, with the printed lines kept for run() to return. */
	public Console(String version, File workDir) throws ReflectiveOperationException {
		this(version, workDir, null, new ByteArrayOutputStream());
	}

	private Console(String version, File workDir, PrintStream out, ByteArrayOutputStream captured)
			throws ReflectiveOperationException {
		this.captured = captured;
		server = Server.create(version, workDir, out != null ? out : new PrintStream(captured, true, StandardCharsets.UTF_8));
	}

	/** java -jar server.jar [--version V] PLUGIN.jar, then console lines until stop or their end. */
	public static void main(String[] args) throws Exception {
		int i = args.length > 2 && args[0].equals("--version") ? 2 : 0;
		if (args.length != i + 1) {
			System.out.println("usage: java -jar server.jar [--version V] PLUGIN.jar");
			System.exit(2);
		}
		Console console = new Console(i == 2 ? args[1] : "v1_10_R1", new File("."), System.out);
		console.server.load(new File(args[i]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			console.line(line);
		}
		console.server.stop();
	}

	/** Runs the lines and returns what the server printed since the last run, such as its start. */
	public String run(String... lines) {
		for (String line : lines) {
			line(line);
		}
		String printed = captured.toString(StandardCharsets.UTF_8);
		captured.reset();
		return printed;
	}

	/** One console line; a line that cannot be read gets the usage answer. */
	public void line(String line) {
		try {
			act(line.trim().split("\\s+"));
		} catch (RuntimeException | ReflectiveOperationException e) {
			server.print(USAGE);
		}
	}

	private void act(String[] w) throws ReflectiveOperationException {
		if (w.length > 1 && w[1].startsWith("/")) {
			server.command(player(w[0]), w[1].substring(1), Arrays.copyOfRange(w, 2, w.length));
			return;
		}
		switch (w[0]) {
		case "":
			break;
		case "join":
			server.player(w[1], true).online = true;
			fire(new PlayerJoinEvent(player(w[1])));
			break;
		case "quit":
			fire(new PlayerQuitEvent(player(w[1])));
			player(w[1]).online = false;
			break;
		case "kick":
			// The player goes offline here even when a listener cancels the PlayerKickEvent,
			// unlike Bukkit, where a cancelled kick keeps the player connected.
			fire(new PlayerKickEvent(player(w[1])));
			player(w[1]).online = false;
			break;
		case "op":
			player(w[1]).op = true;
			break;
		case "tick":
			for (int n = w.length > 1 ? Integer.parseInt(w[1]) : 1; n > 0; n--) {
				server.getScheduler().tick();
			}
			break;
		case "look":
			player(w[1]).location.setPitch(Float.parseFloat(w[2]));
			player(w[1]).location.setYaw(Float.parseFloat(w[3]));
			break;
		case "pos":
			player(w[1]).location = at(player(w[1]), w);
			break;
		case "tp":
			if (!player(w[1]).teleport(at(player(w[1]), w))) {
				server.print("cancelled PlayerTeleportEvent");
			}
			break;
		case "ground":
			player(w[1]).onGround = on(w[2]);
			break;
		case "velocity":
			player(w[1]).velocity = new Vector(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
			break;
		case "sneak":
			if (fire(new PlayerToggleSneakEvent(player(w[1]), on(w[2])))) {
				player(w[1]).sneaking = on(w[2]);
			}
			break;
		case "sprint":
			// The PlayerToggleSprintEvent built here carries no new state, unlike Bukkit's, whose
			// isSprinting() tells listeners whether sprinting starts or stops.
			if (fire(new PlayerToggleSprintEvent(player(w[1])))) {
				player(w[1]).sprinting = on(w[2]);
			}
			break;
		case "glide":
			if (fire(new EntityToggleGlideEvent(player(w[1]), on(w[2])))) {
				player(w[1]).gliding = on(w[2]);
			}
			break;
		case "give":
			give(player(w[1]).inventory, w[2], new ItemStack(material(w[3]), 1));
			break;
		case "hold":
			player(w[1]).inventory.setHeldItemSlot(Objects.checkIndex(Integer.parseInt(w[2]), 9));
			break;
		case "damage":
			if (player(w[1]).hurt(DamageCause.valueOf(w[2]), Double.parseDouble(w[3])).isCancelled()) {
				server.print("cancelled EntityDamageEvent");
			}
			break;
		case "click":
			click(player(w[1]), Integer.parseInt(w[2]), w.length > 3 && right(w[3]));
			break;
		case "use":
			use(player(w[1]), w);
			break;
		case "swap": {
			PlayerInventory inv = player(w[1]).inventory;
			if (fire(new PlayerSwapHandItemsEvent(player(w[1])))) {
				ItemStack main = inv.getItem(inv.getHeldItemSlot());
				inv.setItem(inv.getHeldItemSlot(), inv.getItemInOffHand());
				inv.setItemInOffHand(main);
			}
			break;
		}
		case "drop":
			// The whole held slot is emptied here and the event carries no dropped item, unlike
			// Bukkit, where a plain drop takes one item and PlayerDropItemEvent gives it through
			// getItemDrop().
			if (fire(new PlayerDropItemEvent(player(w[1])))) {
				player(w[1]).inventory.setItem(player(w[1]).inventory.getHeldItemSlot(), null);
			}
			break;
		case "die":
			// Death here clears only main slots 0-35, the chestplate and the off hand, and leaves
			// health as it was; the PlayerDeathEvent has no drop list, unlike Bukkit's getDrops().
			fire(new PlayerDeathEvent(player(w[1])));
			PlayerInventory inv = player(w[1]).inventory;
			for (int i = 0; i < 36; i++) {
				inv.setItem(i, null);
			}
			inv.setChestplate(null);
			inv.setItemInOffHand(null);
			break;
		case "setblock":
			block(w).setType(material(w[4]));
			if (w.length > 5) {
				block(w).facing = BlockFace.valueOf(w[5].toUpperCase(Locale.ROOT));
			}
			break;
		case "dispense":
			dispense(block(w));
			break;
		case "status":
			status(player(w[1]));
			break;
		default:
			throw new IllegalArgumentException(w[0]);
		}
	}

	/** Fires the event and says so when it was cancelled; true when it was not. */
	private boolean fire(Event event) {
		server.getPluginManager().callEvent(event);
		// Any event can be cancelled here through Event itself, unlike Bukkit, where only events
		// that implement Cancellable have isCancelled().
		if (event.isCancelled()) {
			server.print("cancelled " + event.getClass().getSimpleName());
		}
		return !event.isCancelled();
	}

	private Player player(String name) throws ReflectiveOperationException {
		Player p = server.player(name, false);
		if (p == null) {
			throw new IllegalArgumentException("unknown player " + name);
		}
		return p;
	}

	private static boolean on(String s) {
		if (!s.equals("on") && !s.equals("off")) {
			throw new IllegalArgumentException(s);
		}
		return s.equals("on");
	}

	private static boolean right(String s) {
		if (!s.equals("left") && !s.equals("right")) {
			throw new IllegalArgumentException(s);
		}
		return s.equals("right");
	}

	/** A material name or legacy id. */
	private static Material material(String s) {
		Material m = s.matches("\\d+") ? Material.getMaterial(Integer.parseInt(s)) : Material.valueOf(s.toUpperCase(Locale.ROOT));
		if (m == null) {
			throw new IllegalArgumentException(s);
		}
		return m;
	}

	/** The coordinates in w[2..4], with the player's look. */
	private static Location at(Player p, String[] w) {
		Location l = new Location(p.getWorld(), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
		l.setPitch(p.location.getPitch());
		l.setYaw(p.location.getYaw());
		return l;
	}

	/** The block at the coordinates in w[1..3]. */
	private static Block block(String[] w) {
		return Bukkit.getWorld("world").getBlockAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
	}

	private static void give(PlayerInventory inv, String slot, ItemStack item) {
		if (slot.equals("chest")) {
			inv.setChestplate(item);
		} else if (slot.equals("offhand")) {
			inv.setItemInOffHand(item);
		} else {
			inv.setItem(Integer.parseInt(slot), item);
		}
	}

	/**
	 * The item at a raw slot of the open view, after putting item there when put is set. Own
	 * inventory: 6 chest, 9-35 main, 36-44 hotbar, 45 off hand; a 9-slot menu: 0-8, then the same.
	 */
	private static ItemStack slot(Player p, int raw, boolean put, ItemStack item) {
		PlayerInventory inv = p.inventory;
		if (p.open != null && raw < 9) {
			if (put) {
				p.open.setItem(raw, item);
			}
			return p.open.getItem(raw);
		} else if (p.open == null && raw == 6) {
			if (put) {
				inv.setChestplate(item);
			}
			return inv.getChestplate();
		} else if (p.open == null && raw == 45) {
			if (put) {
				inv.setItemInOffHand(item);
			}
			return inv.getItemInOffHand();
		} else if (raw < 9 || raw > 44) {
			throw new IllegalArgumentException("slot " + raw);
		}
		int i = raw >= 36 ? raw - 36 : raw;
		if (put) {
			inv.setItem(i, item);
		}
		return inv.getItem(i);
	}

	/**
	 * The event sees an empty slot as AIR and raw slot -999 (outside the window) as null; unless
	 * cancelled, a left click swaps the slot with the cursor.
	 */
	private void click(Player p, int raw, boolean right) {
		ItemStack current = raw == -999 ? null : slot(p, raw, false, null);
		if (fire(new InventoryClickEvent(p, p.open != null ? p.open : p.inventory, raw,
				current != null || raw == -999 ? current : new ItemStack(Material.AIR, 0), right)) && !right && raw != -999) {
			// A left click always swaps the slot with the cursor here, and a right click changes
			// nothing. In the game, a left click merges matching items, and a right click picks up
			// half a stack or places one item.
			slot(p, raw, true, p.cursor);
			p.cursor = current;
		}
	}

	/** use NAME left/right air/block [X Y Z] [offhand]; unless cancelled, a right click wears an elytra. */
	private void use(Player p, String[] w) {
		boolean right = right(w[2]), onBlock = w[3].equals("block"), off = w[w.length - 1].equals("offhand");
		if (!onBlock && !w[3].equals("air")) {
			throw new IllegalArgumentException(w[3]);
		}
		PlayerInventory inv = p.inventory;
		ItemStack item = off ? inv.getItemInOffHand() : inv.getItem(inv.getHeldItemSlot());
		Action action = Action.valueOf((right ? "RIGHT" : "LEFT") + "_CLICK_" + (onBlock ? "BLOCK" : "AIR"));
		Block clicked = onBlock ? block(Arrays.copyOfRange(w, 3, w.length)) : null;
		if (fire(new PlayerInteractEvent(p, action, item, clicked, off ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND))
				&& right && item != null && item.getType() == Material.ELYTRA && inv.getChestplate() == null) {
			inv.setChestplate(item);
			give(inv, off ? "offhand" : String.valueOf(inv.getHeldItemSlot()), null);
		}
	}

	/** Unless cancelled, the first player standing in front of the dispenser with no chest item wears an elytra. */
	private void dispense(Block dispenser) {
		// The dispenser always gives a new elytra here, whatever its contents or block type, and
		// only players are checked. In Bukkit, BlockDispenseEvent carries an item from the
		// dispenser's own inventory.
		ItemStack elytra = new ItemStack(Material.ELYTRA, 1);
		if (fire(new BlockDispenseEvent(dispenser, elytra))) {
			Block front = dispenser.getRelative(dispenser.facing, 1);
			for (Player p : server.getOnlinePlayers()) {
				if (p.getLocation().getBlock() == front && p.inventory.getChestplate() == null) {
					p.inventory.setChestplate(elytra);
					break;
				}
			}
		}
	}

	private void status(Player p) {
		PlayerInventory inv = p.inventory;
		Vector v = p.velocity;
		server.print("status " + p.getName() + (p.online ? "" : " (offline)"));
		server.print("  location " + p.location + ", look " + p.location.getPitch() + " " + p.location.getYaw());
		server.print(String.format(Locale.ROOT, "  velocity %.3f %.3f %.3f", v.getX(), v.getY(), v.getZ()));
		server.print("  gliding " + p.gliding + ", sneaking " + p.sneaking + ", sprinting " + p.sprinting + ", on ground "
				+ p.onGround + ", health " + p.health + ", op " + p.op);
		server.print(String.format(Locale.ROOT, "  exp %.3f, level %d, client XP bar %.3f, client level %d", p.exp,
				p.level, p.clientBar, p.clientLevel));
		server.print("  effects " + p.effects.values());
		server.print("  chest " + item(inv.getChestplate()) + ", off hand " + item(inv.getItemInOffHand()) + ", slot 0 "
				+ item(inv.getItem(0)) + ", held slot " + inv.getHeldItemSlot());
		server.print("  menu " + (p.open != null ? p.open.getName() : "none"));
	}

	private static String item(ItemStack s) {
		return s == null ? "none" : s.toString();
	}
}
