// Stand-in for the host's net.minecraft.client.KeyMapping (Minecraft is not available here): keeps name, key and category (also the later Category form); isDown/clicks are set by tests (setDown, click).
package net.minecraft.client;
import com.mojang.blaze3d.platform.InputConstants;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
public class KeyMapping implements Comparable<KeyMapping> {
    private final String name, category;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private IKeyConflictContext conflictContext = KeyConflictContext.UNIVERSAL;
    private boolean isDown;
    private int clickCount;
    public KeyMapping(String name, int keyCode, String category) { this(name, InputConstants.Type.KEYSYM, keyCode, category); }
    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) { this.name = name; this.category = category; this.defaultKey = type.getOrCreate(keyCode); this.key = defaultKey; }
    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) { this(name, type, keyCode, category); this.conflictContext = context; }
    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, Category category) { this(name, context, type, keyCode, "key.category." + category.id().getNamespace() + "." + category.id().getPath()); }
    public record Category(net.minecraft.resources.ResourceLocation id) {}
    public String getName() { return name; }
    public String getCategory() { return category; }
    public InputConstants.Key getKey() { return key; }
    public InputConstants.Key getDefaultKey() { return defaultKey; }
    public void setKey(InputConstants.Key key) { this.key = key; }
    public IKeyConflictContext getKeyConflictContext() { return conflictContext; }
    public void setKeyConflictContext(IKeyConflictContext context) { this.conflictContext = context; }
    public boolean isDown() { return isDown; }
    /**
     * Pressing also counts a click here, so consumeClick sees it; in Minecraft setDown only sets
     * the flag and clicks are counted separately.
     */
    public void setDown(boolean down) { if (down && !isDown) clickCount++; isDown = down; }
    public void click() { clickCount++; }
    public boolean consumeClick() { if (clickCount == 0) return false; clickCount--; return true; }
    public boolean matches(int keyCode, int scanCode) { return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keyCode; }
    public boolean matchesMouse(int button) { return key.getType() == InputConstants.Type.MOUSE && key.getValue() == button; }
    public boolean isUnbound() { return key.getValue() == -1; }
    /**
     * Gives the key's raw number as text; Minecraft gives the key's display name.
     */
    public net.minecraft.network.chat.Component getTranslatedKeyMessage() { return net.minecraft.network.chat.Component.literal(String.valueOf(key.getValue())); }
    /**
     * Compares raw category and name strings; Minecraft orders categories by a fixed order and
     * names by their translations.
     */
    public int compareTo(KeyMapping other) { return category.equals(other.category) ? name.compareTo(other.name) : category.compareTo(other.category); }
}
