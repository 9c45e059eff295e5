// Stand-in for the Bukkit server (stubs/), not part of the plugins: the data of a block's material.
package org.bukkit.material;

public class MaterialData {
}
