// Stand-in for the host's net.minecraft.network.chat.ClickEvent (Minecraft is not available here): action and value.
package net.minecraft.network.chat;

import java.util.Objects;

/**
 * Holds only the action and value, and its Action constants lack vanilla's serialized names.
 */
public class ClickEvent {
    private final Action action;
    private final String value;
    public ClickEvent(Action action, String value) { this.action = action; this.value = value; }
    public Action getAction() { return action; }
    public String getValue() { return value; }
    @Override public boolean equals(Object o) { return o instanceof ClickEvent c && c.action == action && Objects.equals(c.value, value); }
    @Override public int hashCode() { return Objects.hash(action, value); }

    public enum Action { OPEN_URL, OPEN_FILE, RUN_COMMAND, SUGGEST_COMMAND, CHANGE_PAGE, COPY_TO_CLIPBOARD }
}
