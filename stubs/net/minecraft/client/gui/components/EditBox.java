// Stand-in for the host's net.minecraft.client.gui.components.EditBox (Minecraft is not available here): real text editing (value, cursor, max length, filter, responder); draws nothing.
package net.minecraft.client.gui.components;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
/**
 * Unlike the real box, it keeps no selection, so the select flags do nothing, and it ignores text
 * colours. It handles keys without modifiers, so shift selection and clipboard shortcuts are
 * absent. An insert that overflows the limit cuts the end of the combined text here, where the
 * real box shortens only the inserted part.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32, cursorPos;
    private boolean bordered = true, canLoseFocus = true, isEditable = true;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;
    private Component hint;
    public EditBox(Font font, int x, int y, int width, int height, Component message) { super(x, y, width, height, message); this.font = font; }
    public EditBox(Font font, int x, int y, int width, int height, EditBox previous, Component message) { this(font, x, y, width, height, message); if (previous != null) setValue(previous.getValue()); }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setFilter(Predicate<String> filter) { this.filter = filter; }
    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        onValueChange();
    }
    public String getValue() { return value; }
    public void setMaxLength(int maxLength) { this.maxLength = maxLength; if (value.length() > maxLength) { value = value.substring(0, maxLength); onValueChange(); } }
    public int getCursorPosition() { return cursorPos; }
    public void setCursorPosition(int pos) { cursorPos = Math.max(0, Math.min(value.length(), pos)); }
    public void moveCursorToEnd(boolean select) { cursorPos = value.length(); }
    public void moveCursorToStart(boolean select) { cursorPos = 0; }
    public void insertText(String text) {
        String s = value.substring(0, cursorPos) + text + value.substring(cursorPos);
        if (s.length() > maxLength) s = s.substring(0, maxLength);
        if (!filter.test(s)) return;
        int before = value.length();
        value = s;
        cursorPos = Math.min(value.length(), cursorPos + (value.length() - before));
        onValueChange();
    }
    public void deleteChars(int num) {
        int a = Math.max(0, Math.min(cursorPos, cursorPos + num)), b = Math.min(value.length(), Math.max(cursorPos, cursorPos + num));
        if (a == b) return;
        String s = value.substring(0, a) + value.substring(b);
        if (!filter.test(s)) return;
        value = s;
        cursorPos = a;
        onValueChange();
    }
    private void onValueChange() { if (responder != null) responder.accept(value); }
    public boolean canConsumeInput() { return isVisible() && isFocused() && isEditable; }
    public boolean charTyped(char c, int modifiers) {
        if (!canConsumeInput()) return false;
        if (c >= ' ' && c != 127) insertText(Character.toString(c));
        return true;
    }
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        switch (keyCode) {
            case 259 -> deleteChars(-1);
            case 261 -> deleteChars(1);
            case 262 -> setCursorPosition(cursorPos + 1);
            case 263 -> setCursorPosition(cursorPos - 1);
            case 268 -> moveCursorToStart(false);
            case 269 -> moveCursorToEnd(false);
            default -> { return false; }
        }
        return true;
    }
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        boolean inside = visible && mouseX >= getX() && mouseY >= getY() && mouseX < getX() + width && mouseY < getY() + height;
        if (canLoseFocus || inside) setFocused(inside);
        return inside;
    }
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public boolean isBordered() { return bordered; }
    public void setEditable(boolean editable) { this.isEditable = editable; }
    public void setCanLoseFocus(boolean canLoseFocus) { this.canLoseFocus = canLoseFocus; }
    public void setTextColor(int color) {}
    public void setTextColorUneditable(int color) {}
    public void setHint(Component hint) { this.hint = hint; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public int getInnerWidth() { return bordered ? width - 8 : width; }
}
