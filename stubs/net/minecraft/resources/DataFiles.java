// Stand-in for the host's data-pack reading (Minecraft is not available here): the data/<ns>/<folder>/<path>.json files on the classpath, and the recipes among them parsed through their serializers.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeSerializer;

public final class DataFiles {
    private DataFiles() {}

    public static Map<ResourceLocation, JsonObject> read(String folder) {
        Map<ResourceLocation, JsonObject> out = new LinkedHashMap<>();
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader() : DataFiles.class.getClassLoader();
            Enumeration<URL> roots = cl.getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                List<String> names = new ArrayList<>();
                if (root.getProtocol().equals("jar")) {
                    JarURLConnection c = (JarURLConnection) root.openConnection();
                    c.setUseCaches(false);
                    try (var jar = c.getJarFile()) { jar.stream().map(JarEntry::getName).forEach(names::add); }
                } else {
                    Path base = Path.of(root.toURI()).getParent();
                    try (Stream<Path> s = Files.walk(base.resolve("data"))) { s.filter(Files::isRegularFile).forEach(p -> names.add(base.relativize(p).toString().replace('\\', '/'))); }
                }
                for (String n : names) {
                    String[] p = n.split("/", 4);
                    if (p.length < 4 || !p[0].equals("data") || !p[2].equals(folder) || !p[3].endsWith(".json")) continue;
                    ResourceLocation id = ResourceLocation.fromNamespaceAndPath(p[1], p[3].substring(0, p[3].length() - 5));
                    try (Reader r = new java.io.InputStreamReader(cl.getResource(n).openStream(), StandardCharsets.UTF_8)) {
                        // Where several classpath roots hold the same id, the first root found
                        // wins, while in vanilla the pack with the highest priority overrides the
                        // rest.
                        out.putIfAbsent(id, JsonParser.parseReader(r).getAsJsonObject());
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Couldn't read data/*/" + folder, e);
        }
        return out;
    }

    public static Tag toTag(JsonElement e) {
        NbtOps ops = NbtOps.INSTANCE;
        if (e.isJsonObject()) { Map<String, Tag> m = new LinkedHashMap<>(); e.getAsJsonObject().entrySet().forEach(x -> m.put(x.getKey(), toTag(x.getValue()))); return ops.createMap(m); }
        if (e.isJsonArray()) { List<Tag> l = new ArrayList<>(); e.getAsJsonArray().forEach(x -> l.add(toTag(x))); return ops.createList(l.stream()); }
        var p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return ops.createBoolean(p.getAsBoolean());
        // JSON numbers become only int or double tags, so 3.0 turns into the int 3, while vanilla
        // parses recipe JSON through JsonOps with no NBT step.
        if (p.isNumber()) { double d = p.getAsDouble(); return d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE ? ops.createInt((int) d) : ops.createDouble(d); }
        return ops.createString(p.getAsString());
    }

    public static List<RecipeHolder<?>> recipes() {
        List<RecipeHolder<?>> out = new ArrayList<>();
        read("recipe").forEach((id, json) -> {
            RecipeSerializer<?> s = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(json.get("type").getAsString()));
            if (s == null) { System.err.println("Unknown recipe type in " + id); return; }
            s.codec().codec().parse(NbtOps.INSTANCE, toTag(json)).resultOrPartial(err -> System.err.println("Couldn't parse recipe " + id + ": " + err))
                    .ifPresent(r -> out.add(new RecipeHolder<Recipe<?>>(id, r)));
        });
        return out;
    }
}
