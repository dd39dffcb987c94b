// Stand-in for the host's net.neoforged.neoforge.event.entity.player.CanContinueSleepingEvent (NeoForge is not available here): whether a sleeper keeps sleeping.
package net.neoforged.neoforge.event.entity.player;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
public class CanContinueSleepingEvent extends LivingEvent {
    private boolean mayContinueSleeping;
    public CanContinueSleepingEvent(LivingEntity sleeper, boolean mayContinueSleeping) { super(sleeper); this.mayContinueSleeping = mayContinueSleeping; }
    public boolean mayContinueSleeping() { return mayContinueSleeping; }
    public void setContinueSleeping(boolean sleeping) { mayContinueSleeping = sleeping; } }
