// Stand-in for the host's net.neoforged.neoforge.common.FarmlandWaterManager (NeoForge is not available here): tickets are recorded, not applied to farmland (plain).
package net.neoforged.neoforge.common;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.ticket.AABBTicket;
public class FarmlandWaterManager {
    public static AABBTicket addAABBTicket(Level level, AABB box) { return new AABBTicket(box); } }
