// Stand-in for the host's net.minecraft.resources.ResourceLocation (Minecraft is not available here): namespace:path ids, parse, compare.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Parses, checks and orders namespace:path ids, with a missing or empty namespace read as the
 * default one.
 */
public class ResourceLocation implements Comparable<ResourceLocation> {
    public static final String DEFAULT_NAMESPACE = "minecraft";
    /**
     * An invalid id throws out of this codec instead of giving a failed DataResult as the real
     * codec does.
     */
    public static final Codec<ResourceLocation> CODEC = Codec.STRING.xmap(ResourceLocation::parse, ResourceLocation::toString);
    public static final StreamCodec<ByteBuf, ResourceLocation> STREAM_CODEC = ByteBufCodecs.STRING_UTF8.map(ResourceLocation::parse, ResourceLocation::toString);
    private final String namespace, path;
    protected ResourceLocation(String namespace, String path) {
        // Bad characters throw IllegalArgumentException here, where the real class throws its own
        // ResourceLocationException.
        if (!validNamespace(namespace) || !validPath(path)) throw new IllegalArgumentException("Non [a-z0-9_.-] character in id " + namespace + ":" + path);
        this.namespace = namespace; this.path = path;
    }
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) { return new ResourceLocation(namespace, path); }
    public static ResourceLocation withDefaultNamespace(String path) { return new ResourceLocation(DEFAULT_NAMESPACE, path); }
    public static ResourceLocation parse(String id) {
        int i = id.indexOf(':');
        return i < 0 ? new ResourceLocation(DEFAULT_NAMESPACE, id) : new ResourceLocation(i == 0 ? DEFAULT_NAMESPACE : id.substring(0, i), id.substring(i + 1));
    }
    public static ResourceLocation tryParse(String id) {
        if (id == null) return null;
        try { return parse(id); } catch (IllegalArgumentException e) { return null; }
    }
    public static ResourceLocation tryBuild(String namespace, String path) {
        return validNamespace(namespace) && validPath(path) ? new ResourceLocation(namespace, path) : null;
    }
    private static boolean validNamespace(String s) { return s != null && s.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')); }
    private static boolean validPath(String s) { return s != null && s.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')); }
    public String getNamespace() { return namespace; }
    public String getPath() { return path; }
    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return this == o || o instanceof ResourceLocation r && namespace.equals(r.namespace) && path.equals(r.path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public int compareTo(ResourceLocation o) { int c = path.compareTo(o.path); return c != 0 ? c : namespace.compareTo(o.namespace); }
}
