// Stand-in for the host's net.minecraft.world.entity.ai.attributes.Attribute (Minecraft is not available here): default value and range.
package net.minecraft.world.entity.ai.attributes;
public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private boolean syncable;
    protected Attribute(String descriptionId, double defaultValue) { this.descriptionId = descriptionId; this.defaultValue = defaultValue; }
    public double getDefaultValue() { return defaultValue; }
    public String getDescriptionId() { return descriptionId; }
    public double sanitizeValue(double v) { return v; }
    public Attribute setSyncable(boolean b) { syncable = b; return this; }
    public boolean isClientSyncable() { return syncable; }
}
