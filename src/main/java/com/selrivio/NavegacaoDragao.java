/*
 * Ground path navigation that replaces the inherited node-advance step and stuck check, and
 * records the result in its own flag, preso. The flag is cleared when the path-setting override
 * accepts a path and when a node times out. It is set or cleared by the periodic progress check
 * and is reported by the overridden boolean query. Each node-advance call may skip ahead using
 * mirarNoSeguinte and then always runs the stuck check.
 */
package com.selrivio;

import javax.annotation.Nullable;

import net.minecraft.core.Vec3i;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class NavegacaoDragao extends GroundPathNavigation {

    private boolean preso;

    public NavegacaoDragao(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    public boolean m_26536_(@Nullable Path caminho, double velocidade) {
        boolean ok = super.m_26536_(caminho, velocidade);
        if (ok) preso = false;
        return ok;
    }

    @Override
    public boolean m_26577_() {
        return preso;
    }

    @Override
    protected void m_7636_() {
        Vec3 pos = m_7475_();
        // This is the reach tolerance: a mob of width 0.6 gets 0.75 - 0.3 = 0.45, while a mob of
        // width 2.0 gets 1.0, half its width.
        this.f_26505_ = this.f_26494_.m_20205_() > 0.75F ? this.f_26494_.m_20205_() / 2.0F
                : 0.75F - this.f_26494_.m_20205_() / 2.0F;
        Vec3i no = this.f_26496_.m_77400_();
        // Offsets the node centre by the rounded width: width 0.6 gives (int)1.6 / 2 = 0.5, and
        // width 2.0 gives (int)3.0 / 2 = 1.5.
        double meio = (int)(this.f_26494_.m_20205_() + 1.0F) / 2.0D;
        double dx = Math.abs(this.f_26494_.m_20185_() - (no.m_123341_() + meio));
        double dy = Math.abs(this.f_26494_.m_20186_() - no.m_123342_());
        double dz = Math.abs(this.f_26494_.m_20189_() - (no.m_123343_() + meio));
        boolean chegou = dx <= this.f_26505_ && dz <= this.f_26505_ && dy < 1.0D;

        // Because && binds tighter than ||, the node advances either on arrival or when both the
        // mob's check on the next node's field and mirarNoSeguinte pass.
        if (chegou || this.f_26494_.m_21481_(this.f_26496_.m_77401_().f_77282_) && mirarNoSeguinte(pos)) {
            this.f_26496_.m_77374_();
        }

        m_6481_(pos);
    }

    /** Decide se o nó atual pode ser pulado: o mob precisa estar perto dele e
     *  o seguinte ser alcançável direto, ou então o seguinte estar mais perto
     *  (ou o atual já colado) e os dois ficarem em lados opostos do mob. */
    private boolean mirarNoSeguinte(Vec3 pos) {
        // On the last node there is no following node to aim at.
        if (this.f_26496_.m_77399_() + 1 >= this.f_26496_.m_77398_()) return false;
        Vec3 noAtual = Vec3.m_82539_(this.f_26496_.m_77400_());
        if (!pos.m_82509_(noAtual, 2.0D)) return false;
        if (m_183431_(pos, this.f_26496_.m_77380_(this.f_26494_))) return true;

        Vec3 seguinte = Vec3.m_82539_(this.f_26496_.m_77396_(this.f_26496_.m_77399_() + 1));
        Vec3 mobAtual = noAtual.m_82546_(pos);
        Vec3 mobProximo = seguinte.m_82546_(pos);
        double distAtual = mobAtual.m_82556_();
        double distProximo = mobProximo.m_82556_();
        if (!(distProximo < distAtual || distAtual < 0.5D)) return false;

        // A negative dot product of the two unit vectors means the nodes lie on opposite sides of
        // the mob, so the current node is already passed.
        return mobProximo.m_82541_().m_82526_(mobAtual.m_82541_()) < 0.0D;
    }

    @Override
    protected void m_6481_(Vec3 pos) {
        // Samples progress only after the counter has moved more than 100 past the last sample.
        if (this.f_26498_ - this.f_26499_ > 100) {
            float fatorVelocidade = this.f_26494_.m_6113_() >= 1.0F
                    ? this.f_26494_.m_6113_() : this.f_26494_.m_6113_() * this.f_26494_.m_6113_();
            // With speed 0.5 the factor is 0.25 and the threshold is 6.25, so moving under 6.25
            // units since the last sample marks the mob stuck; both sides of the comparison are
            // squared.
            float limiar = fatorVelocidade * 100.0F * 0.25F;
            if (pos.m_82557_(this.f_26500_) < limiar * limiar) {
                this.preso = true;
                m_26573_();
            } else {
                this.preso = false;
            }
            this.f_26499_ = this.f_26498_;
            this.f_26500_ = pos;
        }

        if (this.f_26496_ != null && !this.f_26496_.m_77392_()) {
            Vec3i no = this.f_26496_.m_77400_();
            long agora = this.f_26495_.m_46467_();
            if (no.equals(this.f_26501_)) {
                this.f_26502_ += agora - this.f_26503_;
            } else {
                this.f_26501_ = no;
                double distancia = pos.m_82554_(Vec3.m_82539_(this.f_26501_));
                // The expected time is distance / speed * 20, so 3 units at speed 0.3 gives 200;
                // zero speed disables the timeout.
                this.f_26504_ = this.f_26494_.m_6113_() > 0.0F ? distancia / this.f_26494_.m_6113_() * 20.0D : 0.0D;
            }
            // Exceeding three times the expected time (600 in that example) resets the node
            // tracking and clears the flag before calling m_26573_.
            if (this.f_26504_ > 0.0D && this.f_26502_ > this.f_26504_ * 3.0D) {
                this.f_26501_ = Vec3i.f_123288_;
                this.f_26502_ = 0L;
                this.f_26504_ = 0.0D;
                this.preso = false;
                m_26573_();
            }
            this.f_26503_ = agora;
        }
    }
}
