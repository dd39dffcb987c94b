// Stand-in for the host's net.minecraft.client.particle.Particle (Minecraft is not available here): real position/velocity/age ticking, draws nothing.
package net.minecraft.client.particle;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
public abstract class Particle {
    protected final ClientLevel level;
    protected double xo, yo, zo, x, y, z, xd, yd, zd;
    protected boolean onGround, hasPhysics = true, removed, stoppedByCollision;
    protected int age, lifetime;
    protected float gravity, friction = 0.98F, rCol = 1.0F, gCol = 1.0F, bCol = 1.0F, alpha = 1.0F, roll, oRoll;
    protected boolean speedUpWhenYMotionIsBlocked;
    protected final RandomSource random = RandomSource.create();
    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        xo = x; yo = y; zo = z;
        lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }
    protected Particle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        this(level, x, y, z);
        xd = xSpeed + (Math.random() * 2.0 - 1.0) * 0.4F;
        yd = ySpeed + (Math.random() * 2.0 - 1.0) * 0.4F;
        zd = zSpeed + (Math.random() * 2.0 - 1.0) * 0.4F;
        double f = (Math.random() + Math.random() + 1.0) * 0.15F, d = Math.sqrt(xd * xd + yd * yd + zd * zd);
        if (d > 0) { xd = xd / d * f * 0.4F; yd = yd / d * f * 0.4F + 0.1F; zd = zd / d * f * 0.4F; }
    }
    public void tick() {
        xo = x; yo = y; zo = z;
        if (age++ >= lifetime) { remove(); return; }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        // speedUpWhenYMotionIsBlocked is never read, whereas the real tick speeds up horizontal
        // motion when vertical motion is blocked.
        xd *= friction; yd *= friction; zd *= friction;
        if (onGround) { xd *= 0.7F; zd *= 0.7F; }
    }
    public abstract void render(VertexConsumer buffer, Camera camera, float partialTicks);
    public abstract ParticleRenderType getRenderType();
    /**
     * Moves with no block collision, so onGround and stoppedByCollision stay false; the real
     * particle collides when hasPhysics is set.
     */
    public void move(double dx, double dy, double dz) { x += dx; y += dy; z += dz; }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public Particle setPower(float power) { xd *= power; yd = (yd - 0.1F) * power + 0.1F; zd *= power; return this; }
    public void setParticleSpeed(double xd, double yd, double zd) { this.xd = xd; this.yd = yd; this.zd = zd; }
    public Particle scale(float scale) { return this; }
    public void setColor(float r, float g, float b) { rCol = r; gCol = g; bCol = b; }
    protected void setAlpha(float alpha) { this.alpha = alpha; }
    public void setLifetime(int lifetime) { this.lifetime = lifetime; }
    public int getLifetime() { return lifetime; }
    /**
     * Always LightTexture.FULL_BRIGHT, where the real particle reads light at its position.
     */
    protected int getLightColor(float partialTick) { return 15728880; }
    public void remove() { removed = true; }
    public boolean isAlive() { return !removed; }
}
