// Stand-in for the host's net.minecraft.network.chat.Component (Minecraft is not available here): text trees whose getString joins the parts.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends Message, FormattedText {
    Style getStyle();
    ComponentContents getContents();
    List<Component> getSiblings();

    @Override default String getString() {
        StringBuilder sb = new StringBuilder(getContents().text());
        for (Component c : getSiblings()) sb.append(c.getString());
        return sb.toString();
    }
    default MutableComponent plainCopy() { return MutableComponent.create(getContents()); }
    default MutableComponent copy() {
        MutableComponent c = MutableComponent.create(getContents()).setStyle(getStyle());
        for (Component s : getSiblings()) c.append(s.copy());
        return c;
    }
    default FormattedCharSequence getVisualOrderText() {
        List<FormattedCharSequence> parts = new java.util.ArrayList<>();
        parts.add(FormattedCharSequence.forward(getContents().text(), getStyle()));
        for (Component s : getSiblings()) parts.add(s.getVisualOrderText());
        return FormattedCharSequence.composite(parts);
    }

    static MutableComponent literal(String text) { return MutableComponent.create(new PlainTextContents(text)); }
    static MutableComponent empty() { return MutableComponent.create(PlainTextContents.EMPTY); }
    static Component nullToEmpty(String text) { return text != null ? literal(text) : empty(); }
    static MutableComponent translatable(String key) { return MutableComponent.create(new TranslatableContents(key, null, new Object[0])); }
    static MutableComponent translatable(String key, Object... args) { return MutableComponent.create(new TranslatableContents(key, null, args)); }
    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) { return MutableComponent.create(new TranslatableContents(key, fallback, args)); }
    /**
     * Minecraft's keybind makes keybind contents that show the name of the key bound to it, but
     * this stub makes plain text, so getString gives the name passed in.
     */
    static MutableComponent keybind(String name) { return MutableComponent.create(new PlainTextContents(name)); }
}
