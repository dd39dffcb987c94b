// Stand-in for the host's net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent (NeoForge is not available here): records the key mappings registered.
package net.neoforged.neoforge.client.event;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    public static final List<KeyMapping> MAPPINGS = new ArrayList<>();
    public static final List<KeyMapping.Category> CATEGORIES = new ArrayList<>();
    public void registerCategory(KeyMapping.Category category) { CATEGORIES.add(category); }
    public void register(KeyMapping key) { MAPPINGS.add(key); }
}
