// Stand-in for the host's net.minecraft.advancements.AdvancementProgress (Minecraft is not available here): the criteria obtained of one advancement, done once all are.
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> criteria, obtained = new HashSet<>();
    public AdvancementProgress(Set<String> criteria) { this.criteria = criteria; }
    public boolean isDone() { return obtained.containsAll(criteria); }
    public boolean grantProgress(String criterion) { return criteria.contains(criterion) && obtained.add(criterion); }
    public boolean revokeProgress(String criterion) { return obtained.remove(criterion); }
}
