// Stand-in for the Bukkit server (stubs/), not part of the plugins: the server class of version v1_8_R3.
package org.bukkit.craftbukkit.v1_8_R3;

public class CraftServer extends org.bukkit.Server {
}
