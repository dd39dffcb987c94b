// Stand-in for the host's net.neoforged.neoforge.common.ticket.AABBTicket (NeoForge is not available here): an area ticket with a validity flag (plain).
package net.neoforged.neoforge.common.ticket;
import net.minecraft.world.phys.AABB;
public class AABBTicket {
    public final AABB axisAlignedBB; private boolean valid;
    public AABBTicket(AABB box) { this.axisAlignedBB = box; }
    public void validate() { valid = true; }
    public void invalidate() { valid = false; }
    public boolean isValid() { return valid; } }
