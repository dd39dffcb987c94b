// Stand-in for the host's net.neoforged.fml.ModContainer (FML is not available here): mod id, its event bus and the configs it registers.
package net.neoforged.fml;
import java.util.*;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.*;
public class ModContainer {
    private final String modId; private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();
    public ModContainer(String modId, IEventBus eventBus) { this.modId = modId; this.eventBus = eventBus; }
    public String getModId() { return modId; }
    public IEventBus getEventBus() { return eventBus; }
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) { configs.add(new ModConfig(type, spec, modId)); }
    public List<ModConfig> getConfigs() { return configs; } }
