// Stand-in for the host's net.minecraft.world.level.block.state.properties.ChestType (Minecraft is not available here): enum of property values.
package net.minecraft.world.level.block.state.properties;
public enum ChestType implements net.minecraft.util.StringRepresentable {
    SINGLE("single"),LEFT("left"),RIGHT("right");
    private final String name;
    ChestType(String name) { this.name = name; }
    @Override public String getSerializedName() { return name; }
}
