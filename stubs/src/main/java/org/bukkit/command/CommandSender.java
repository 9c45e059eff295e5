// Stand-in for the Bukkit server (stubs/), not part of the plugins: who can send a command.
package org.bukkit.command;

public interface CommandSender {
}
