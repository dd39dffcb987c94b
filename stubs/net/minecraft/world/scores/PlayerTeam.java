// Stand-in for the host's net.minecraft.world.scores.PlayerTeam (Minecraft is not available here): team name and member names.
package net.minecraft.world.scores;
import java.util.HashSet;
import java.util.Set;
public class PlayerTeam {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> players = new HashSet<>();
    public PlayerTeam(Scoreboard scoreboard, String name) { this.scoreboard = scoreboard; this.name = name; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public String getName() { return name; }
    public Set<String> getPlayers() { return players; }
    public boolean isAlliedTo(PlayerTeam t) { return t == this; }
}
