// Stand-in for the host's net.neoforged.fml.ModList (FML is not available here): only the mods the launcher (or a test) marks loaded.
package net.neoforged.fml;
import java.util.*;
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new HashSet<>(Set.of("minecraft", "neoforge"));
    public static ModList get() { return INSTANCE; }
    public boolean isLoaded(String modId) { return loaded.contains(modId); }
    public void setLoaded(String modId, boolean on) { if (on) loaded.add(modId); else loaded.remove(modId); } }
