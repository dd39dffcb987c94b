// Stand-in for the host's net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent (NeoForge is not available here): a mob about to finish spawning; spawn can be cancelled.
package net.neoforged.neoforge.event.entity.living;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.bus.api.ICancellableEvent;
/**
 * Unlike NeoForge's event, this stub carries no difficulty or spawn data, only the mob, level,
 * position and spawn type.
 */
public class FinalizeSpawnEvent extends LivingEvent implements ICancellableEvent {
    private final Mob mob; private final ServerLevelAccessor level; private final double x, y, z; private final MobSpawnType spawnType; private boolean spawnCancelled;
    public FinalizeSpawnEvent(Mob entity, ServerLevelAccessor level, double x, double y, double z, MobSpawnType spawnType) { super(entity); mob = entity; this.level = level; this.x = x; this.y = y; this.z = z; this.spawnType = spawnType; }
    @Override public Mob getEntity() { return mob; }
    public ServerLevelAccessor getLevel() { return level; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public MobSpawnType getSpawnType() { return spawnType; }
    public void setSpawnCancelled(boolean cancel) { spawnCancelled = cancel; }
    public boolean isSpawnCancelled() { return spawnCancelled; } }
