// Stand-in for the host's net.minecraft.client.resources.language.I18n (Minecraft is not available here): looks keys up in the current Language.
package net.minecraft.client.resources.language;
import net.minecraft.locale.Language;
public class I18n {
    public static boolean exists(String key) { return Language.getInstance().has(key); }
    public static String get(String key, Object... args) { String s = Language.getInstance().getOrDefault(key); try { return String.format(s, args); } catch (RuntimeException e) { return s; } }
}
