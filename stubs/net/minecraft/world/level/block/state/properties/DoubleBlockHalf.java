// Stand-in for the host's net.minecraft.world.level.block.state.properties.DoubleBlockHalf (Minecraft is not available here): enum of property values.
package net.minecraft.world.level.block.state.properties;
public enum DoubleBlockHalf implements net.minecraft.util.StringRepresentable {
    UPPER("upper"),LOWER("lower");
    private final String name;
    DoubleBlockHalf(String name) { this.name = name; }
    @Override public String getSerializedName() { return name; }
}
