// Stand-in for the host's net.minecraft.network.chat.HoverEvent (Minecraft is not available here): action and value.
package net.minecraft.network.chat;

import java.util.Objects;

public class HoverEvent {
    private final Action<?> action;
    private final Object value;
    public <T> HoverEvent(Action<T> action, T value) { this.action = action; this.value = value; }
    public Action<?> getAction() { return action; }
    @SuppressWarnings("unchecked")
    public <T> T getValue(Action<T> a) { return action == a ? (T) value : null; }
    @Override public boolean equals(Object o) { return o instanceof HoverEvent h && h.action == action && Objects.equals(h.value, value); }
    @Override public int hashCode() { return Objects.hash(action, value); }

    public static class Action<T> {
        /**
         * This stub defines only show_text, while Minecraft also has show_item and show_entity
         * actions.
         */
        public static final Action<Component> SHOW_TEXT = new Action<>("show_text");
        private final String name;
        private Action(String name) { this.name = name; }
        public String getName() { return name; }
        @Override public String toString() { return "<action " + name + ">"; }
    }
}
