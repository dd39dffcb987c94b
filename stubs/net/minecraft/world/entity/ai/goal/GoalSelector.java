// Stand-in for the host's net.minecraft.world.entity.ai.goal.GoalSelector (Minecraft is not available here): runs goals by priority each tick (no flag locking).
package net.minecraft.world.entity.ai.goal;
import java.util.*;
import java.util.function.Predicate;
public class GoalSelector {
    private record Entry(int priority, Goal goal, boolean[] running) {}
    private final List<Entry> goals = new ArrayList<>();
    public void addGoal(int priority, Goal g) { goals.add(new Entry(priority, g, new boolean[1])); goals.sort(Comparator.comparingInt(Entry::priority)); }
    public void removeGoal(Goal g) { goals.removeIf(e -> { if (e.goal == g && e.running[0]) g.stop(); return e.goal == g; }); }
    public void removeAllGoals(Predicate<Goal> p) { for (Entry e : List.copyOf(goals)) if (p.test(e.goal)) removeGoal(e.goal); }
    /**
     * Every goal runs whenever it can, unlike the game's selector, which blocks a goal while
     * another goal holding one of its flags is running.
     */
    public void tick() {
        for (Entry e : goals) {
            if (e.running[0] && !e.goal.canContinueToUse()) { e.goal.stop(); e.running[0] = false; }
            else if (!e.running[0] && e.goal.canUse()) { e.goal.start(); e.running[0] = true; }
            if (e.running[0]) e.goal.tick();
        }
    }
}
