// Stand-in for Minecraft.
package net.minecraft.server.level;

import java.util.*;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.*;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;

public final class ServerLevel extends Level {
	public final List<ServerPlayer> players = new ArrayList<>();
	private final Map<BlockPos, BlockState> blocks = new HashMap<>();
	private final Map<Integer, Entity> entities = new LinkedHashMap<>();

	public BlockState getBlockState(BlockPos pos) {
		return blocks.getOrDefault(pos, Blocks.AIR);
	}

	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		blocks.put(pos, state);
		return true;
	}

	public Entity getEntity(int id) {
		return entities.get(id);
	}

	public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> predicate) {
		return entities.values().stream().filter(test.type()::isInstance).map(test.type()::cast).filter(predicate).toList();
	}

	public boolean addFreshEntity(Entity entity) {
		entities.put(entity.getId(), entity);
		// Sends every player the whole entity data in one bundle at once, with no tracking range,
		// unlike Minecraft's entity tracker.
		players.forEach(player -> player.connection.send(new ClientboundBundlePacket(List.of(new ClientboundSetEntityDataPacket(entity.getId(), entity.getEntityData().packAll())))));
		return true;
	}
}
