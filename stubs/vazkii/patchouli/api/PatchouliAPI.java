// Stand-in for Patchouli's vazkii.patchouli.api.PatchouliAPI (Patchouli is not available here), written from the mod's reflective calls: get() and IPatchouliAPI.openBookEntry, which records each entry asked for.
package vazkii.patchouli.api;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
public final class PatchouliAPI {
    public record OpenedEntry(ServerPlayer player, ResourceLocation book, ResourceLocation entry, int page) {}
    public static final List<OpenedEntry> OPENED = new CopyOnWriteArrayList<>();
    private static final IPatchouliAPI API = (player, book, entry, page) -> OPENED.add(new OpenedEntry(player, book, entry, page));
    private PatchouliAPI() {}
    public static IPatchouliAPI get() { return API; }
    public interface IPatchouliAPI { void openBookEntry(ServerPlayer player, ResourceLocation book, ResourceLocation entry, int page); }
}
