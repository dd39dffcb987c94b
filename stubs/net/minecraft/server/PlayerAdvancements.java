// Stand-in for the host's net.minecraft.server.PlayerAdvancements (Minecraft is not available here): per-player progress (plain: nothing is ever loaded to award).
package net.minecraft.server;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
public class PlayerAdvancements {
    public AdvancementProgress getOrStartProgress(AdvancementHolder a) { return new AdvancementProgress(); }
    public boolean award(AdvancementHolder a, String criterion) { return false; }
    public boolean revoke(AdvancementHolder a, String criterion) { return false; }
}
