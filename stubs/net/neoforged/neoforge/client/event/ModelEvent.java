// Stand-in for the host's net.neoforged.neoforge.client.event.ModelEvent (NeoForge is not available here): records the extra models asked for.
package net.neoforged.neoforge.client.event;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
public abstract class ModelEvent extends Event {
    public static class RegisterAdditional extends ModelEvent implements IModBusEvent {
        public static final Set<ModelResourceLocation> MODELS = new LinkedHashSet<>();
        public void register(ModelResourceLocation model) { MODELS.add(model); }
    }
}
