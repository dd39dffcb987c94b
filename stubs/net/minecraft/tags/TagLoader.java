// Stand-in for the host's net.minecraft.tags.TagLoader (Minecraft is not available here): tag membership read lazily from data/<ns>/tags/<registry>/<path>.json on the classpath, plus entries added in code.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TagLoader {
    private TagLoader() {}
    private static final Map<TagKey<?>, Set<ResourceLocation>> RESOLVED = new ConcurrentHashMap<>();
    private static final Map<TagKey<?>, Set<String>> EXTRA = new ConcurrentHashMap<>();

    public static boolean contains(TagKey<?> tag, ResourceLocation id) { return id != null && members(tag).contains(id); }
    public static <T> boolean isIn(TagKey<T> tag, T value) {
        if (value == null) return false;
        Registry<T> r = BuiltInRegistries.find(tag.registry());
        return r != null && r.getResourceKey(value).map(k -> contains(tag, k.location())).orElse(false);
    }
    public static Set<ResourceLocation> members(TagKey<?> tag) { return RESOLVED.computeIfAbsent(tag, t -> resolve(t, new HashSet<>())); }
    public static synchronized void add(TagKey<?> tag, String... entries) { EXTRA.computeIfAbsent(tag, t -> new LinkedHashSet<>()).addAll(List.of(entries)); RESOLVED.clear(); }
    public static synchronized void reset() { EXTRA.clear(); RESOLVED.clear(); }
    /**
     * Streams only tags that members has already resolved and cached. A tag never queried is
     * missed, and so is every tag after add or reset clears the cache. Minecraft reports a
     * holder's bound tags whether or not they were looked up.
     */
    public static Stream<TagKey<?>> tagsOf(ResourceKey<?> key) {
        return RESOLVED.entrySet().stream().filter(e -> e.getKey().registry().location().equals(key.registry()) && e.getValue().contains(key.location())).map(Map.Entry::getKey);
    }
    private static Set<ResourceLocation> resolve(TagKey<?> tag, Set<TagKey<?>> visiting) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        if (!visiting.add(tag)) return out;
        List<String> entries = new ArrayList<>(readJson(tag));
        entries.addAll(EXTRA.getOrDefault(tag, Set.of()));
        for (String e : entries) {
            if (e.startsWith("#")) out.addAll(resolve(new TagKey<>(tag.registry(), ResourceLocation.parse(e.substring(1))), visiting));
            else out.add(ResourceLocation.parse(e));
        }
        visiting.remove(tag);
        return out;
    }
    private static List<String> readJson(TagKey<?> tag) {
        List<String> out = new ArrayList<>();
        String path = "data/" + tag.location().getNamespace() + "/tags/" + tag.registry().location().getPath() + "/" + tag.location().getPath() + ".json";
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader() : TagLoader.class.getClassLoader();
            Enumeration<URL> urls = cl.getResources(path);
            while (urls.hasMoreElements()) {
                try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                    if (o.has("replace") && o.get("replace").getAsBoolean()) out.clear();
                    // Object entries give only their id. The required flag is ignored and no id is
                    // checked against its registry, so unknown ids and missing referenced tags
                    // never fail. Minecraft's tag loading rejects a tag with a missing required
                    // entry.
                    if (o.has("values")) for (JsonElement v : o.getAsJsonArray("values"))
                        out.add(v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Couldn't read tag " + path, e);
        }
        return out;
    }
}
