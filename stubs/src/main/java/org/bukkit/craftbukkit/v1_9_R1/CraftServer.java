// Stand-in for the Bukkit server (stubs/), not part of the plugins: the server class of version v1_9_R1.
package org.bukkit.craftbukkit.v1_9_R1;

public class CraftServer extends org.bukkit.Server {
}
