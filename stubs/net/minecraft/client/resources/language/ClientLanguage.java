// Stand-in for the host's net.minecraft.client.resources.language.ClientLanguage (Minecraft is not available here): a key -> text table; no language files are loaded.
package net.minecraft.client.resources.language;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.locale.Language;
import net.minecraft.server.packs.resources.ResourceManager;
public class ClientLanguage extends Language {
    private final Map<String, String> storage;
    private ClientLanguage(Map<String, String> storage) { this.storage = storage; }
    public static ClientLanguage loadFrom(ResourceManager resourceManager, List<String> filenames, boolean defaultRightToLeft) { return new ClientLanguage(new HashMap<>()); }
    public String getOrDefault(String key, String fallback) { return storage.getOrDefault(key, fallback); }
    public boolean has(String key) { return storage.containsKey(key); }
}
