// Stand-in for the host's net.neoforged.neoforge.common.ItemAbility (NeoForge is not available here): a named tool action.
package net.neoforged.neoforge.common;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
public final class ItemAbility {
    private static final Map<String, ItemAbility> ALL = new ConcurrentHashMap<>();
    private final String name;
    private ItemAbility(String name) { this.name = name; }
    public static ItemAbility get(String name) { return ALL.computeIfAbsent(name, ItemAbility::new); }
    public String name() { return name; }
    @Override public String toString() { return "ItemAbility[" + name + "]"; } }
