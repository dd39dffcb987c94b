// Stand-in for the host's net.minecraft.locale.Language (Minecraft is not available here): a key -> text table, empty unless injected.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public abstract class Language {
    /**
     * Starts empty, while vanilla starts from its bundled English table.
     */
    private static volatile Language instance = of(new HashMap<>());

    public static Language getInstance() { return instance; }
    public static void inject(Language language) { instance = language; }
    public static Language of(Map<String, String> table) {
        return new Language() {
            @Override public String getOrDefault(String key, String fallback) { return table.getOrDefault(key, fallback); }
            @Override public boolean has(String key) { return table.containsKey(key); }
        };
    }
    public String getOrDefault(String key) { return getOrDefault(key, key); }
    public abstract String getOrDefault(String key, String fallback);
    public abstract boolean has(String key);
}
