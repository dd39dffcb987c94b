// Stand-in for the host's net.minecraft.server.PlayerAdvancements (Minecraft is not available here): one player's progress per advancement; award obtains a criterion not yet obtained.
package net.minecraft.server;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import java.util.HashMap;
import java.util.Map;
public class PlayerAdvancements {
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();
    public AdvancementProgress getOrStartProgress(AdvancementHolder a) { return progress.computeIfAbsent(a, k -> new AdvancementProgress(k.criteria())); }
    public boolean award(AdvancementHolder a, String criterion) { return getOrStartProgress(a).grantProgress(criterion); }
    public boolean revoke(AdvancementHolder a, String criterion) { return getOrStartProgress(a).revokeProgress(criterion); }
}
