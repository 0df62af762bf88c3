/*
 * Tests the mod end to end. Three tests start the stub server in a separate JVM through Knot and
 * read its console output, and one drives the server in-process. They check the invisible bit each
 * client received, the punch results and how many commands failed.
 */
package com.dalrovel.sulfurcube;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.regex.Pattern;

import net.fabricmc.loader.impl.launch.knot.Knot;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.monster.cubemob.SulfurCube;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

final class EverythingIsSulfurCubeModTest {
	/**
	 * Two players join and alex punches a stone block; the in-process test expects this to leave a
	 * sulfur cube carrying an item.
	 */
	private static final String CUBE = "join alex\njoin bob\nsetblock 1 64 1 stone\npunch alex 1 64 1\n";
	@TempDir
	Path runDir;

	@Test
	void theConfigIsReadAtStartAndChoicesSurviveARestart() throws Exception {
		Files.createDirectories(runDir.resolve("config"));
		// The stub FabricLoader resolves config against the working directory, which start sets to
		// runDir, and both runs below share that folder.
		Files.writeString(runDir.resolve("config/everything_is_sulfur_cube.properties"), "cubesInvisible=true\nplayer.\nplayer.8e289159-2034-3a16-96b9-9fa637848b3b");
		String out = start(CUBE + "as alex eiscubes reset\nas alex eiscubes invisible\neiscubes players deny");
		assertEquals("[32, 32, 32]", flags(out, "alex"));
		out = start(CUBE + "as bob eiscubes reset\nop bob\nas bob eiscubes reset\nas alex eiscubes default invisible\neiscubes default visible");
		// Counting the split pieces gives how many times error occurs, which is one per console
		// line that threw.
		assertEquals("[32, 32][0, 32, 0]2", flags(out, "alex") + flags(out, "bob") + (out.split("error").length - 1));
	}

	@Test
	void punchTurnsOnlyABreakableBlockWithAnItemIntoACube() throws Exception {
		String out = start(CUBE + "punch alex 1 64 1\nsetblock 1 64 1 stone\npunch alex 1 64 1 offhand\nsetblock 2 64 1 bedrock\npunch alex 2 64 1\n"
			+ "setblock 3 64 1 water\npunch alex 3 64 1\ngamemode bob adventure\npunch bob 1 64 1\ngamemode bob spectator\npunch bob 1 64 1");
		// Seven punches run in all; exactly one may print a result containing SUCCESS and the
		// other six must print PASS.
		assertEquals(6, out.split("PASS").length - 1);
		assertEquals(1, out.split("SUCCESS").length - 1);
	}

	@Test
	void playersChooseForThemselvesUnlessDenied() throws Exception {
		String out = start("join alex\njoin bob\nas alex eiscubes invisible\nsetblock 1 64 1 stone\npunch bob 1 64 1\nas alex eiscubes visible\nas alex eiscubes invisible\n"
			+ "as alex eiscubes reset\neiscubes visible\neiscubes players deny\nas alex eiscubes invisible\nop alex\nas alex eiscubes invisible");
		assertEquals("[32, 0, 32, 0, 32][0]2", flags(out, "alex") + flags(out, "bob") + (out.split("error").length - 1));
	}

	@Test
	void everyTwentyTicksOnlyCubesCarryingAnItemAreInvisible() throws Exception {
		// Registers the mod's listeners on the static events first, because the server constructor
		// reads the command callbacks only once.
		new EverythingIsSulfurCubeMod().onInitialize();
		MinecraftServer server = new MinecraftServer();
		for (String line : CUBE.split("\n")) {
			server.runConsoleLine(line);
		}
		ServerLevel level = server.getAllLevels().get(0);
		// The two players took ids 1 and 2 from the shared counter, so id 3 is the cube the punch
		// made.
		SulfurCube carrying = (SulfurCube) level.getEntity(3);
		SulfurCube bare = new SulfurCube("sulfur_cube", level);
		carrying.setInvisible(false);
		bare.setInvisible(true);
		level.addFreshEntity(bare);
		server.runConsoleLine("tick 19");
		assertFalse(carrying.isInvisible());
		server.runConsoleLine("tick");
		assertTrue(carrying.isInvisible());
		assertFalse(bare.isInvisible());
	}

	// Runs the README's start in runDir with this console input.
	private String start(String input) throws Exception {
		Process server = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), Knot.class.getName())
			.directory(runDir.toFile()).redirectErrorStream(true).start();
		server.getOutputStream().write(input.getBytes());
		// Closing stdin ends the server's line loop, which lets readAllBytes return.
		server.getOutputStream().close();
		return new String(server.getInputStream().readAllBytes());
	}

	// The shared flags' invisible bit (32) in each packet a player's client got.
	private static String flags(String out, String player) {
		// The greedy match takes the last value= on each line that player received; for example,
		// one packet carrying 32 gives [32].
		return Pattern.compile("(?m)^" + player + " <- .*value=(\\d+)").matcher(out).results().map(match -> match.group(1)).toList().toString();
	}
}
