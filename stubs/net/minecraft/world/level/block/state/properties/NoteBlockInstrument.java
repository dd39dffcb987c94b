// Stand-in for the host's net.minecraft.world.level.block.state.properties.NoteBlockInstrument (Minecraft is not available here): instrument names.
package net.minecraft.world.level.block.state.properties;
public enum NoteBlockInstrument implements net.minecraft.util.StringRepresentable {
    HARP, BASEDRUM, SNARE, HAT, BASS, FLUTE, BELL, GUITAR, CHIME, XYLOPHONE, IRON_XYLOPHONE, COW_BELL, DIDGERIDOO, BIT, BANJO, PLING;
    @Override public String getSerializedName() { return name().toLowerCase(java.util.Locale.ROOT); }
}
