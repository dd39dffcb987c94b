// Stand-in for the host's net.minecraft.world.level.GameType (Minecraft is not available here): game modes.
package net.minecraft.world.level;
public enum GameType implements net.minecraft.util.StringRepresentable {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;
    public int getId() { return ordinal(); }
    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }
    public boolean isCreative() { return this == CREATIVE; }
    public boolean isSurvival() { return this == SURVIVAL || this == ADVENTURE; }
    public boolean isBlockPlacingRestricted() { return this == ADVENTURE || this == SPECTATOR; }
    public static GameType byId(int id) { return id >= 0 && id < values().length ? values()[id] : SURVIVAL; }
    @Override public String getSerializedName() { return getName(); }
}
