// Stand-in for Patchouli's vazkii.patchouli.api.PatchouliAPI (Patchouli is not available here), written from the mod's reflective calls: get() and IPatchouliAPI.openBookEntry, which opens (records) an entry only when the shipped book (data/<ns>/patchouli_books/<book>/book.json, its entries under assets/<ns>/patchouli_books/<book>/en_us/) has it.
package vazkii.patchouli.api;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
public final class PatchouliAPI {
    public record OpenedEntry(ServerPlayer player, ResourceLocation book, ResourceLocation entry, int page) {}
    public static final List<OpenedEntry> OPENED = new CopyOnWriteArrayList<>();
    private static final IPatchouliAPI API = (player, book, entry, page) -> {
        String dir = book.getNamespace() + "/patchouli_books/" + book.getPath() + "/";
        if (PatchouliAPI.class.getResource("/data/" + dir + "book.json") != null
                && PatchouliAPI.class.getResource("/assets/" + dir + "en_us/entries/" + entry.getPath() + ".json") != null)
            OPENED.add(new OpenedEntry(player, book, entry, page));
    };
    private PatchouliAPI() {}
    public static IPatchouliAPI get() { return API; }
    public interface IPatchouliAPI { void openBookEntry(ServerPlayer player, ResourceLocation book, ResourceLocation entry, int page); }
}
