// Stand-in for the host's net.minecraft.network.chat.contents.TranslatableContents (Minecraft is not available here): key, fallback and %s arguments resolved through Language.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) { this.key = key; this.fallback = fallback; this.args = args; }
    public String getKey() { return key; }
    public String getFallback() { return fallback; }
    public Object[] getArgs() { return args; }

    @Override public String text() {
        String fmt = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
        StringBuilder sb = new StringBuilder();
        Matcher m = FORMAT.matcher(fmt);
        int last = 0, next = 0;
        while (m.find()) {
            sb.append(fmt, last, m.start());
            last = m.end();
            if ("%".equals(m.group(2))) { sb.append('%'); continue; }
            if (!"s".equals(m.group(2))) { sb.append(m.group()); continue; }
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // An index outside args is dropped silently here, while vanilla treats it as a format
            // error and shows the raw template.
            if (i >= 0 && i < args.length) sb.append(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
        }
        return sb.append(fmt.substring(last)).toString();
    }
    @Override public boolean equals(Object o) { return o instanceof TranslatableContents t && key.equals(t.key) && Objects.equals(fallback, t.fallback) && Arrays.equals(args, t.args); }
    @Override public int hashCode() { return Objects.hash(key, fallback, Arrays.hashCode(args)); }
    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
