/*
 * Turns a block that a player hits into a sulfur cube entity that carries the block as its body
 * item, and controls, for each player, whether carrying cubes look invisible. On the server, a
 * cube's real invisible flag is kept equal to "has a body item", at spawn, on every refresh and in
 * a sweep every 20 ticks. rewritePacketForPlayer then adjusts that flag in each entity data packet
 * sent to a player, following that player's stored preference or the server default. Preferences
 * and the two global switches live in static fields. They are loaded once at init and written back
 * to a properties file after every command that changes them.
 */
package com.dalrovel.sulfurcube;

import com.dalrovel.sulfurcube.mixin.EntityAccessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.cubemob.SulfurCube;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EverythingIsSulfurCubeMod implements ModInitializer {
	private static final Logger LOGGER = LoggerFactory.getLogger("EverythingIsSulfurCube");
	/**
	 * The game's update-all value passed to setBlock: neighbours are notified and clients are sent
	 * the change.
	 */
	private static final int BLOCK_UPDATE_FLAGS = 3;
	private static final int CUBE_SIZE = 2;
	/**
	 * Bit index of invisibility within the entity shared-flags byte; setInvisibleFlag turns it
	 * into the mask 1 << 5 = 32.
	 */
	private static final int INVISIBLE_FLAG = 5;
	private static final String CONFIG_FILE_NAME = "everything_is_sulfur_cube.properties";
	private static final String CONFIG_DEFAULT_INVISIBLE_KEY = "defaultInvisible";
	/**
	 * Read only when defaultInvisible is absent from the file; saveVisibilityConfig never writes
	 * it back, so the next save drops it.
	 */
	private static final String CONFIG_LEGACY_INVISIBLE_KEY = "cubesInvisible";
	private static final String CONFIG_ALLOW_PLAYER_CHANGES_KEY = "allowPlayerVisibilityChanges";
	/**
	 * Each stored preference is keyed as this prefix followed by the player's UUID string.
	 */
	private static final String CONFIG_PLAYER_PREFIX = "player.";
	private static final EntityTypeTest<Entity, SulfurCube> SULFUR_CUBES = EntityTypeTest.forClass(SulfurCube.class);
	/**
	 * A player with no entry follows defaultInvisible, and removing the entry sends them back to
	 * the default.
	 */
	private static final Map<UUID, Boolean> playerInvisiblePreferences = new ConcurrentHashMap<>();
	private static boolean defaultInvisible;
	private static boolean allowPlayerVisibilityChanges = true;
	/**
	 * Counts server ticks since the last visibility sweep; onEndServerTick resets it to 0 at 20.
	 */
	private static int visibilitySweepTicks;

	@Override
	public void onInitialize() {
		// Runs before any callback is registered, so the first command or tick already sees the
		// stored settings.
		loadVisibilityConfig();

		AttackBlockCallback.EVENT.register(EverythingIsSulfurCubeMod::onAttackBlock);
		ServerTickEvents.END_SERVER_TICK.register(EverythingIsSulfurCubeMod::onEndServerTick);
		// The visible, invisible and reset commands need a player source plus either the allow
		// switch or gamemaster permission. The default and players commands need gamemaster
		// permission. The requires predicates read allowPlayerVisibilityChanges each time they are
		// checked, so a "players deny" takes effect without restarting.
		CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) -> dispatcher.register(
			Commands.literal("eiscubes")
				.then(Commands.literal("visible")
					.requires(EverythingIsSulfurCubeMod::canChangeOwnVisibility)
					.executes(command -> setSourceVisibility(command.getSource(), false)))
				.then(Commands.literal("invisible")
					.requires(EverythingIsSulfurCubeMod::canChangeOwnVisibility)
					.executes(command -> setSourceVisibility(command.getSource(), true)))
				.then(Commands.literal("reset")
					.requires(EverythingIsSulfurCubeMod::canChangeOwnVisibility)
					.executes(command -> resetSourceVisibility(command.getSource())))
				.then(Commands.literal("default")
					.requires(EverythingIsSulfurCubeMod::isVisibilityAdmin)
					.then(Commands.literal("visible")
						.executes(command -> setDefaultVisibility(command.getSource(), false)))
					.then(Commands.literal("invisible")
						.executes(command -> setDefaultVisibility(command.getSource(), true))))
				.then(Commands.literal("players")
					.requires(EverythingIsSulfurCubeMod::isVisibilityAdmin)
					.then(Commands.literal("allow")
						.executes(command -> setPlayerVisibilityChangesAllowed(command.getSource(), true)))
					.then(Commands.literal("deny")
						.executes(command -> setPlayerVisibilityChangesAllowed(command.getSource(), false))))
		));
	}

	/**
	 * Returning PASS leaves the hit to normal handling. Only server-side main-hand hits on a
	 * breakable block that has an item form are replaced by a cube, and SUCCESS_SERVER then stops
	 * the normal hit.
	 */
	private static InteractionResult onAttackBlock(Player player, Level level, InteractionHand hand, BlockPos pos, Direction direction) {
		if (!(level instanceof ServerLevel serverLevel) || hand != InteractionHand.MAIN_HAND) {
			return InteractionResult.PASS;
		}

		if (!canConvert(player, serverLevel, pos)) {
			return InteractionResult.PASS;
		}

		BlockState state = serverLevel.getBlockState(pos);
		// A negative destroy speed marks an unbreakable block, so those blocks are never
		// converted.
		if (state.isAir() || state.getDestroySpeed(serverLevel, pos) < 0.0F) {
			return InteractionResult.PASS;
		}

		Item carriedItem = state.getBlock().asItem();
		// Blocks with no item form would leave the cube carrying nothing, so they are left alone.
		if (carriedItem == Items.AIR) {
			return InteractionResult.PASS;
		}

		ItemStack carriedStack = new ItemStack(carriedItem, 1);
		// The block is removed before the cube is added, so the cube does not spawn inside it.
		serverLevel.setBlock(pos, Blocks.AIR.defaultBlockState(), BLOCK_UPDATE_FLAGS);

		SulfurCube cube = new SulfurCube(EntityTypes.SULFUR_CUBE, serverLevel);
		// The cube is centred on the block's X and Z, with its bottom at the block's Y.
		cube.setPos(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);
		cube.setSize(CUBE_SIZE, true);
		cube.setPersistenceRequired();
		cube.setItemSlot(EquipmentSlot.BODY, carriedStack);
		// This must come after setItemSlot, because it reads hasBodyItem to decide whether to set
		// the server-side invisible flag.
		ensureManagedCubeVisibility(cube);
		// A drop chance above 1 plus the guaranteed flag mark the carried block stack to be
		// dropped.
		cube.setDropChance(EquipmentSlot.BODY, 2.0F);
		cube.setGuaranteedDrop(EquipmentSlot.BODY);
		serverLevel.addFreshEntity(cube);

		return InteractionResult.SUCCESS_SERVER;
	}

	/**
	 * The player must not be a spectator, must be allowed to build, and must not be restricted at
	 * this position for their current game mode.
	 */
	private static boolean canConvert(Player player, ServerLevel level, BlockPos pos) {
		return !player.isSpectator()
			&& player.mayBuild()
			&& !player.blockActionRestricted(level, pos, player.gameMode());
	}

	/**
	 * Bundles are rewritten by recursion, and every other packet type comes back as the same
	 * instance. Callers can therefore compare by identity to see whether anything changed.
	 */
	public static Packet<?> rewritePacketForPlayer(Packet<?> packet, ServerPlayer player) {
		if (packet instanceof ClientboundSetEntityDataPacket entityDataPacket) {
			return rewriteEntityDataPacket(entityDataPacket, player);
		}

		if (packet instanceof ClientboundBundlePacket bundlePacket) {
			return rewriteBundlePacket(bundlePacket, player);
		}

		return packet;
	}

	public static boolean shouldHideCubesFor(ServerPlayer player) {
		return playerInvisiblePreferences.getOrDefault(player.getUUID(), defaultInvisible);
	}

	/**
	 * Sources without a player, such as the console, always fail this check.
	 */
	private static boolean canChangeOwnVisibility(CommandSourceStack source) {
		return source.getPlayer() != null && (allowPlayerVisibilityChanges || isVisibilityAdmin(source));
	}

	private static boolean isVisibilityAdmin(CommandSourceStack source) {
		return source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
	}

	/**
	 * The command result is the number of cubes refreshed in the player's level. The config is
	 * saved before the refresh, so a failed save only logs a warning.
	 */
	private static int setSourceVisibility(CommandSourceStack source, boolean invisible) {
		ServerPlayer player = source.getPlayer();
		if (player == null) {
			return 0;
		}

		playerInvisiblePreferences.put(player.getUUID(), invisible);
		saveVisibilityConfig();
		int refreshed = refreshVisibilityForPlayer(player);
		LOGGER.info("Sulfur cube visibility for {} set to {}. Refreshed {} cube(s).", player.getScoreboardName(), invisible ? "invisible" : "visible", refreshed);
		return refreshed;
	}

	private static int resetSourceVisibility(CommandSourceStack source) {
		ServerPlayer player = source.getPlayer();
		if (player == null) {
			return 0;
		}

		// With the entry gone, shouldHideCubesFor falls back to defaultInvisible.
		playerInvisiblePreferences.remove(player.getUUID());
		saveVisibilityConfig();
		int refreshed = refreshVisibilityForPlayer(player);
		LOGGER.info("Sulfur cube visibility for {} reset to default {}. Refreshed {} cube(s).", player.getScoreboardName(), defaultInvisible ? "invisible" : "visible", refreshed);
		return refreshed;
	}

	/**
	 * Refreshes every online player, including those with their own preference, who simply get the
	 * same state they already had. The returned total counts each cube once per player in its
	 * level, so two players beside three cubes give 6.
	 */
	private static int setDefaultVisibility(CommandSourceStack source, boolean invisible) {
		defaultInvisible = invisible;
		saveVisibilityConfig();
		int refreshed = 0;
		for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
			refreshed += refreshVisibilityForPlayer(player);
		}
		LOGGER.info("Default sulfur cube visibility set to {}. Refreshed {} visible cube entry/entities.", invisible ? "invisible" : "visible", refreshed);
		return refreshed;
	}

	/**
	 * Only the permission check reads this switch, so no cubes are refreshed and existing
	 * preferences stay in force. The command always reports 1.
	 */
	private static int setPlayerVisibilityChangesAllowed(CommandSourceStack source, boolean allowed) {
		allowPlayerVisibilityChanges = allowed;
		saveVisibilityConfig();
		LOGGER.info("Player sulfur cube visibility changes are now {}.", allowed ? "allowed" : "disabled");
		return 1;
	}

	/**
	 * Packets for unknown ids or non-cube entities pass through. A cube is sent as invisible only
	 * if it carries an item and this player hides cubes, so players who chose visible see the cube
	 * even though its server flag is set.
	 */
	private static Packet<?> rewriteEntityDataPacket(ClientboundSetEntityDataPacket packet, ServerPlayer player) {
		Entity entity = player.level().getEntity(packet.id());
		if (!(entity instanceof SulfurCube cube)) {
			return packet;
		}

		boolean invisible = cube.hasBodyItem() && shouldHideCubesFor(player);
		List<SynchedEntityData.DataValue<?>> rewrittenItems = rewriteEntityData(packet.packedItems(), cube, invisible);
		// Identity comparison works because rewriteEntityData returns its input list when nothing
		// changed.
		if (rewrittenItems == packet.packedItems()) {
			return packet;
		}

		return new ClientboundSetEntityDataPacket(packet.id(), rewrittenItems);
	}

	private static Packet<?> rewriteBundlePacket(ClientboundBundlePacket packet, ServerPlayer player) {
		List<Packet<? super ClientGamePacketListener>> rewrittenPackets = new ArrayList<>();
		boolean changed = false;

		for (Packet<? super ClientGamePacketListener> subPacket : packet.subPackets()) {
			Packet<?> rewrittenSubPacket = rewritePacketForPlayer(subPacket, player);
			// The cast holds because each sub-packet comes back either unchanged or as a new
			// entity data packet, which is also a client game packet.
			rewrittenPackets.add((Packet<? super ClientGamePacketListener>) rewrittenSubPacket);
			changed |= rewrittenSubPacket != subPacket;
		}

		return changed ? new ClientboundBundlePacket(rewrittenPackets) : packet;
	}

	// Returns the original list when nothing had to change, so callers can detect that by identity.
	private static List<SynchedEntityData.DataValue<?>> rewriteEntityData(List<SynchedEntityData.DataValue<?>> packedItems, SulfurCube cube, boolean invisible) {
		EntityDataAccessor<Byte> sharedFlagsId = EntityAccessor.eisc$getSharedFlagsId();
		List<SynchedEntityData.DataValue<?>> rewritten = new ArrayList<>(packedItems.size() + 1);
		boolean changed = false;
		boolean sawSharedFlags = false;

		// Only the shared-flags entry holding a Byte is adjusted; every other entry is copied as
		// is, in order.
		for (SynchedEntityData.DataValue<?> item : packedItems) {
			if (item.id() != sharedFlagsId.id() || !(item.value() instanceof Byte sharedFlags)) {
				rewritten.add(item);
				continue;
			}

			sawSharedFlags = true;
			byte updatedFlags = setInvisibleFlag(sharedFlags, invisible);
			// For example, flags 0x21 (bit 5 set) for a visible preference become 0x01, so a new
			// entry replaces the original one.
			if (updatedFlags != sharedFlags) {
				rewritten.add(new SynchedEntityData.DataValue<>(sharedFlagsId.id(), EntityDataSerializers.BYTE, updatedFlags));
				changed = true;
			} else {
				rewritten.add(item);
			}
		}

		// When the packet carries no shared flags, the cube's current server flags, with bit 5
		// adjusted, are appended. Such packets are therefore always rebuilt, even when the bit
		// already matched.
		if (!sawSharedFlags) {
			byte updatedFlags = setInvisibleFlag(cube.getEntityData().get(sharedFlagsId), invisible);
			rewritten.add(new SynchedEntityData.DataValue<>(sharedFlagsId.id(), EntityDataSerializers.BYTE, updatedFlags));
			changed = true;
		}

		return changed ? rewritten : packedItems;
	}

	/**
	 * With a tick counter of 20, the sweep runs once per 20 server ticks and corrects cubes that
	 * gained or lost their body item since spawning.
	 */
	private static void onEndServerTick(MinecraftServer server) {
		visibilitySweepTicks++;
		if (visibilitySweepTicks < 20) {
			return;
		}
		visibilitySweepTicks = 0;

		for (ServerLevel level : server.getAllLevels()) {
			for (SulfurCube cube : level.getEntities(SULFUR_CUBES, entity -> true)) {
				ensureManagedCubeVisibility(cube);
			}
		}
	}

	/**
	 * Sends one flag packet for every cube in the player's level, carrying or not; cubes without
	 * an item are sent as visible. The count includes all of them.
	 */
	private static int refreshVisibilityForPlayer(ServerPlayer player) {
		boolean invisible = shouldHideCubesFor(player);
		int refreshed = 0;
		for (SulfurCube cube : player.level().getEntities(SULFUR_CUBES, entity -> true)) {
			ensureManagedCubeVisibility(cube);
			player.connection.send(createVisibilityPacket(cube, cube.hasBodyItem() && invisible));
			refreshed++;
		}
		return refreshed;
	}

	private static ClientboundSetEntityDataPacket createVisibilityPacket(SulfurCube cube, boolean invisible) {
		EntityDataAccessor<Byte> sharedFlagsId = EntityAccessor.eisc$getSharedFlagsId();
		// Starts from the cube's current server flags, so only bit 5 differs from what the server
		// holds.
		byte updatedFlags = setInvisibleFlag(cube.getEntityData().get(sharedFlagsId), invisible);
		return new ClientboundSetEntityDataPacket(
			cube.getId(),
			List.of(new SynchedEntityData.DataValue<>(sharedFlagsId.id(), EntityDataSerializers.BYTE, updatedFlags))
		);
	}

	/**
	 * Keeps the invariant "server invisible flag set exactly when the cube has a body item".
	 * Per-player visibility is decided later, in the packet rewrite.
	 */
	private static void ensureManagedCubeVisibility(SulfurCube cube) {
		if (cube.hasBodyItem() && !cube.isInvisible()) {
			cube.setInvisible(true);
			return;
		}

		if (!cube.hasBodyItem() && cube.isInvisible()) {
			cube.setInvisible(false);
		}
	}

	/**
	 * Example: flags 0x01 with invisible true give 0x01 | 0x20 = 0x21, and 0x21 with invisible
	 * false gives 0x21 & ~0x20 = 0x01.
	 */
	private static byte setInvisibleFlag(byte flags, boolean invisible) {
		int mask = 1 << INVISIBLE_FLAG;
		return (byte) (invisible ? flags | mask : flags & ~mask);
	}

	/**
	 * A missing file leaves the field defaults in place. Boolean.parseBoolean treats anything
	 * other than "true" (in any case) as false. Keys without the player prefix are ignored, and a
	 * bad UUID skips only that entry. Loaded entries are added to the map without clearing it
	 * first.
	 */
	private static void loadVisibilityConfig() {
		Path path = configPath();
		if (!Files.isRegularFile(path)) {
			return;
		}

		Properties properties = new Properties();
		try (InputStream input = Files.newInputStream(path)) {
			properties.load(input);
			defaultInvisible = Boolean.parseBoolean(properties.getProperty(CONFIG_DEFAULT_INVISIBLE_KEY, properties.getProperty(CONFIG_LEGACY_INVISIBLE_KEY, "false")));
			allowPlayerVisibilityChanges = Boolean.parseBoolean(properties.getProperty(CONFIG_ALLOW_PLAYER_CHANGES_KEY, "true"));
			for (String key : properties.stringPropertyNames()) {
				try {
					if (key.startsWith(CONFIG_PLAYER_PREFIX)) {
						UUID uuid = UUID.fromString(key.substring(CONFIG_PLAYER_PREFIX.length()));
						playerInvisiblePreferences.put(uuid, Boolean.parseBoolean(properties.getProperty(key)));
					}
				} catch (IllegalArgumentException e) {
					LOGGER.warn("Could not parse a player UUID in sulfur cube visibility config. Some player preferences were ignored.", e);
				}
			}
		} catch (IOException e) {
			// Fields assigned before a read failure keep their new values.
			LOGGER.warn("Could not read sulfur cube visibility config. Defaulting to visible cubes.", e);
		}
	}

	/**
	 * Rewrites the whole file from the current in-memory state each time. Write failures are
	 * logged and not thrown, so the command still succeeds while the change lasts only until
	 * restart.
	 */
	private static void saveVisibilityConfig() {
		Properties properties = new Properties();
		properties.setProperty(CONFIG_DEFAULT_INVISIBLE_KEY, Boolean.toString(defaultInvisible));
		properties.setProperty(CONFIG_ALLOW_PLAYER_CHANGES_KEY, Boolean.toString(allowPlayerVisibilityChanges));
		for (Map.Entry<UUID, Boolean> entry : playerInvisiblePreferences.entrySet()) {
			properties.setProperty(CONFIG_PLAYER_PREFIX + entry.getKey(), Boolean.toString(entry.getValue()));
		}

		Path path = configPath();
		try {
			Files.createDirectories(path.getParent());
			try (OutputStream output = Files.newOutputStream(path)) {
				properties.store(output, "Everything Is Sulfur Cube");
			}
		} catch (IOException e) {
			LOGGER.warn("Could not save sulfur cube visibility config.", e);
		}
	}

	/**
	 * The file lives in the loader's config directory.
	 */
	private static Path configPath() {
		return FabricLoader.getInstance().getConfigDir().resolve(CONFIG_FILE_NAME);
	}
}
