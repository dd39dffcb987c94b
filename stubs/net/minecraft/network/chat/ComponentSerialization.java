// Stand-in for the host's net.minecraft.network.chat.ComponentSerialization (Minecraft is not available here): components through codecs and buffers (contents, style, siblings).
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public class ComponentSerialization {
    /**
     * Minecraft's codec keeps the whole component, but this stub encodes only getString and
     * decodes it as a literal, so style, siblings and translation keys are lost on a round trip.
     */
    public static final Codec<Component> CODEC = Codec.STRING.xmap(Component::literal, Component::getString);
    /**
     * Minecraft sends components through its codec as NBT, but this stub uses its own byte layout
     * from write and read below and never uses the buffer's registry access.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC = new StreamCodec<>() {
        @Override public Component decode(RegistryFriendlyByteBuf buf) { return read(buf); }
        @Override public void encode(RegistryFriendlyByteBuf buf, Component c) { write(buf, c); }
    };
    /**
     * In this stub the plain stream codec is the same object as the trusted one, so it adds none
     * of the size limits that Minecraft applies to untrusted input.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = TRUSTED_STREAM_CODEC;

    private static void str(ByteBuf b, String s) {
        if (s == null) { b.writeInt(-1); return; }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        b.writeInt(bytes.length); b.writeBytes(bytes);
    }
    private static String str(ByteBuf b) {
        int n = b.readInt();
        if (n < 0) return null;
        byte[] bytes = new byte[n]; b.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
    private static void write(ByteBuf b, Component c) {
        if (c.getContents() instanceof TranslatableContents t) {
            b.writeByte(1); str(b, t.getKey()); str(b, t.getFallback()); b.writeInt(t.getArgs().length);
            for (Object a : t.getArgs()) {
                if (a instanceof Component ac) { b.writeByte(1); write(b, ac); }
                else if (a instanceof Integer n) { b.writeByte(2); b.writeInt(n); }
                else { b.writeByte(0); str(b, String.valueOf(a)); }
            }
        } else { b.writeByte(0); str(b, c.getContents().text()); }
        Style s = c.getStyle();
        b.writeInt(s.getColor() == null ? -1 : s.getColor().getValue());
        b.writeByte((s.isBold() ? 1 : 0) | (s.isItalic() ? 2 : 0) | (s.isUnderlined() ? 4 : 0) | (s.isStrikethrough() ? 8 : 0) | (s.isObfuscated() ? 16 : 0));
        ClickEvent ce = s.getClickEvent();
        b.writeByte(ce == null ? -1 : ce.getAction().ordinal()); if (ce != null) str(b, ce.getValue());
        Component hover = s.getHoverEvent() == null ? null : s.getHoverEvent().getValue(HoverEvent.Action.SHOW_TEXT);
        b.writeBoolean(hover != null); if (hover != null) write(b, hover);
        str(b, s.getFont() == null ? null : s.getFont().toString());
        b.writeInt(c.getSiblings().size());
        for (Component sib : c.getSiblings()) write(b, sib);
    }
    private static Component read(ByteBuf b) {
        MutableComponent c;
        if (b.readByte() == 1) {
            String key = str(b), fallback = str(b);
            Object[] args = new Object[b.readInt()];
            for (int i = 0; i < args.length; i++) {
                byte k = b.readByte();
                args[i] = k == 1 ? read(b) : k == 2 ? (Object) b.readInt() : str(b);
            }
            c = MutableComponent.create(new TranslatableContents(key, fallback, args));
        } else c = MutableComponent.create(new PlainTextContents(str(b)));
        Style s = Style.EMPTY;
        int color = b.readInt();
        if (color >= 0) s = s.withColor(color);
        int f = b.readByte();
        if ((f & 1) != 0) s = s.withBold(true);
        if ((f & 2) != 0) s = s.withItalic(true);
        if ((f & 4) != 0) s = s.withUnderlined(true);
        if ((f & 8) != 0) s = s.withStrikethrough(true);
        if ((f & 16) != 0) s = s.withObfuscated(true);
        int action = b.readByte();
        if (action >= 0) s = s.withClickEvent(new ClickEvent(ClickEvent.Action.values()[action], str(b)));
        if (b.readBoolean()) s = s.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, read(b)));
        String font = str(b);
        if (font != null) s = s.withFont(ResourceLocation.parse(font));
        c.setStyle(s);
        int n = b.readInt();
        for (int i = 0; i < n; i++) c.append(read(b));
        return c;
    }
}
