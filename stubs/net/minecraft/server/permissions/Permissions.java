// Stand-in for Minecraft: Permissions is also a command source's PermissionSet here.
package net.minecraft.server.permissions;

public interface Permissions {
	String COMMANDS_GAMEMASTER = "commands.gamemaster";

	boolean hasPermission(String permission);
}
