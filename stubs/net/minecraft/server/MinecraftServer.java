// Stand-in for Minecraft.
package net.minecraft.server;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.io.*;
import java.util.*;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.*;
import net.minecraft.server.level.*;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.*;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class MinecraftServer {
	private final ServerLevel level = new ServerLevel();
	private final PlayerList playerList = new PlayerList(level.players);
	private final Set<String> operators = new HashSet<>();
	private final LiteralArgumentBuilder<CommandSourceStack> commands = new LiteralArgumentBuilder<>("");

	public MinecraftServer() {
		CommandRegistrationCallback.EVENT.listeners().forEach(callback -> callback.register(commands, null, null));
	}

	/**
	 * Unlike Minecraft's main, this starts no world: it runs each console line until end of input,
	 * printing -> with the result or error: with the exception.
	 */
	public static void main(String[] args) {
		MinecraftServer server = new MinecraftServer();
		new BufferedReader(new InputStreamReader(System.in)).lines().forEach(line -> {
			try {
				System.out.println("-> " + server.runConsoleLine(line));
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
		});
	}

	/**
	 * Uses a stub-only script language: as runs a command as that player, who counts as an
	 * operator only after op; any other unknown word goes to the command tree with every
	 * permission.
	 */
	public Object runConsoleLine(String line) throws ReflectiveOperationException {
		String[] words = line.trim().split(" +");
		return switch (words[0]) {
			case "join" -> join(words[1]);
			case "op" -> operators.add(words[1]);
			case "gamemode" -> player(words[1]).setGameMode(words[2]);
			case "setblock" -> level.setBlock(pos(words, 1), (BlockState) Blocks.class.getField(words[4].toUpperCase()).get(null), 3);
			case "punch" -> punch(player(words[1]), pos(words, 2), line.endsWith(" offhand") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
			case "as" -> commands.run(List.of(words).subList(2, words.length), new CommandSourceStack(this, player(words[1]), permission -> operators.contains(words[1])));
			case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
			default -> commands.run(List.of(words), new CommandSourceStack(this, null, permission -> true));
		};
	}

	public List<ServerLevel> getAllLevels() {
		return List.of(level);
	}

	public PlayerList getPlayerList() {
		return playerList;
	}

	private int tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			ServerTickEvents.END_SERVER_TICK.listeners().forEach(listener -> listener.onEndTick(this));
		}
		return ticks;
	}

	private Object join(String name) {
		ServerPlayer player = new ServerPlayer(level, name);
		playerList.getPlayers().add(player);
		return player.getUUID();
	}

	private ServerPlayer player(String name) {
		return playerList.getPlayers().stream().filter(player -> player.getScoreboardName().equals(name)).findFirst().orElseThrow();
	}

	private InteractionResult punch(ServerPlayer player, BlockPos pos, InteractionHand hand) {
		return AttackBlockCallback.EVENT.listeners().stream().map(callback -> callback.interact(player, level, hand, pos, Direction.UP))
			.filter(result -> result != InteractionResult.PASS).findFirst().orElse(InteractionResult.PASS);
	}

	private static BlockPos pos(String[] words, int start) {
		return new BlockPos(Integer.parseInt(words[start]), Integer.parseInt(words[start + 1]), Integer.parseInt(words[start + 2]));
	}
}
