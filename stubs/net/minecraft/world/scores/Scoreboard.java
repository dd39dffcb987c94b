// Stand-in for the host's net.minecraft.world.scores.Scoreboard (Minecraft is not available here): real teams and membership by name.
package net.minecraft.world.scores;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();
    public PlayerTeam getPlayerTeam(String name) { return teams.get(name); }
    public PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam t = new PlayerTeam(this, name); teams.put(name, t); return t;
    }
    /**
     * Removing a team here fires no change callbacks, unlike the game's Scoreboard, whose server
     * side uses them to tell clients about team changes.
     */
    public void removePlayerTeam(PlayerTeam t) { teams.remove(t.getName()); for (String p : t.getPlayers()) teamsByPlayer.remove(p); }
    public boolean addPlayerToTeam(String player, PlayerTeam t) {
        if (getPlayersTeam(player) != null) removePlayerFromTeam(player);
        teamsByPlayer.put(player, t); return t.getPlayers().add(player);
    }
    public boolean removePlayerFromTeam(String player) { PlayerTeam t = teamsByPlayer.remove(player); return t != null && t.getPlayers().remove(player); }
    public PlayerTeam getPlayersTeam(String player) { return teamsByPlayer.get(player); }
    public Collection<PlayerTeam> getPlayerTeams() { return teams.values(); }
}
