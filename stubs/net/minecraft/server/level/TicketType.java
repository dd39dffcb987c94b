// Stand-in for the host's net.minecraft.server.level.TicketType (Minecraft is not available here): chunk ticket kinds (identity only).
package net.minecraft.server.level;
import java.util.Comparator;
/**
 * A named ticket kind with a comparator and a timeout that nothing in this stub acts on.
 */
public class TicketType<T> {
    private final String name; private final Comparator<T> comparator; private final long timeout;
    protected TicketType(String name, Comparator<T> comparator, long timeout) { this.name = name; this.comparator = comparator; this.timeout = timeout; }
    public static <T> TicketType<T> create(String name, Comparator<T> comparator) { return new TicketType<>(name, comparator, 0L); }
    public static <T> TicketType<T> create(String name, Comparator<T> comparator, int timeout) { return new TicketType<>(name, comparator, timeout); }
    public Comparator<T> getComparator() { return comparator; }
    public long timeout() { return timeout; }
    @Override public String toString() { return name; }
}
