// Stand-in for the host's net.neoforged.fml.config.ModConfig (FML is not available here): config types and a record of a registered spec.
package net.neoforged.fml.config;
public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER, STARTUP; public String extension() { return name().toLowerCase(); } }
    private final Type type; private final IConfigSpec spec; private final String modId;
    public ModConfig(Type type, IConfigSpec spec, String modId) { this.type = type; this.spec = spec; this.modId = modId; }
    public Type getType() { return type; }
    public IConfigSpec getSpec() { return spec; }
    public String getModId() { return modId; } }
