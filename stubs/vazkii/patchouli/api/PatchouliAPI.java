// Stand-in for Patchouli's vazkii.patchouli.api.PatchouliAPI (Patchouli is not available here), written from the mod's reflective calls: get() and IPatchouliAPI.openBookEntry, which opens (records) an entry only when the book shipped in data/<ns>/patchouli_books/<book>/ has it.
package vazkii.patchouli.api;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.resources.DataFiles;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
public final class PatchouliAPI {
    public record OpenedEntry(ServerPlayer player, ResourceLocation book, ResourceLocation entry, int page) {}
    public static final List<OpenedEntry> OPENED = new CopyOnWriteArrayList<>();
    private static final IPatchouliAPI API = (player, book, entry, page) -> {
        Map<ResourceLocation, ?> books = DataFiles.read("patchouli_books");
        if (books.containsKey(ResourceLocation.fromNamespaceAndPath(book.getNamespace(), book.getPath() + "/book"))
                && books.containsKey(ResourceLocation.fromNamespaceAndPath(entry.getNamespace(), book.getPath() + "/en_us/entries/" + entry.getPath())))
            OPENED.add(new OpenedEntry(player, book, entry, page));
    };
    private PatchouliAPI() {}
    public static IPatchouliAPI get() { return API; }
    public interface IPatchouliAPI { void openBookEntry(ServerPlayer player, ResourceLocation book, ResourceLocation entry, int page); }
}
