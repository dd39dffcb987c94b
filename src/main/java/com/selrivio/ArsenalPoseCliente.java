/*
 * Poses the arm while a staff is being channelled, in third person and in first person. A custom
 * arm pose is registered whose transformer sets the arm's rotations. An item extension on each
 * item from ModArsenal.cajados() picks that pose during use and, in first person, replaces the
 * transform of the hand in use. Both views compute a progress value from the ticks of use and the
 * staff's charge through ArsenalVisualLogica, so they move together.
 */
package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.asm.enumextension.EnumProxy;
import net.neoforged.neoforge.client.IArmPoseTransformer;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

@EventBusSubscriber(modid = "selrivio", value = Dist.CLIENT)
public final class ArsenalPoseCliente {

    private ArsenalPoseCliente() {}

    /** Pose de braço própria para a canalização do cajado, aplicada por {@link #posar}. */
    public static final EnumProxy<HumanoidModel.ArmPose> CANALIZAR =
            new EnumProxy<>(HumanoidModel.ArmPose.class,
                    false, (IArmPoseTransformer) ArsenalPoseCliente::posar);

    /**
     * Pose da canalização em terceira pessoa: o braço acompanha a cabeça no
     * início e, com o progresso, ergue e abre para o lado.
     */
    static void posar(HumanoidModel<?> modelo, LivingEntity quem, HumanoidArm braco) {
        // When the item in use is not a CajadoAstralItem, the charge falls back to 25, the same
        // value ArsenalLogica.cargaConjuracao gives every element except Vaporis.
        int carga = quem.getUseItem().getItem() instanceof CajadoAstralItem c
                ? c.carga() : 25;
        float prog = ArsenalVisualLogica.progressoCanalizar(quem.getTicksUsingItem(), carga);
        ModelPart arm = braco == HumanoidArm.RIGHT ? modelo.rightArm : modelo.leftArm;
        // The sign mirrors the sideways yaw offset and the outward roll, so the left arm opens to
        // the left.
        float lado = braco == HumanoidArm.RIGHT ? 1f : -1f;
        arm.xRot = ArsenalVisualLogica.bracoCanalizar(prog, modelo.head.xRot);
        // As progress goes from 0 to 1, the arm stops following the head's yaw. At progress 0.5
        // the arm takes half the head yaw, plus a 0.05 offset toward the body's midline.
        arm.yRot = modelo.head.yRot * (1f - prog) - 0.1f * lado * (1f - prog);
        arm.zRot = lado * ArsenalVisualLogica.aberturaBraco(prog);
    }

    @SubscribeEvent
    public static void extensoes(RegisterClientExtensionsEvent event) {
        IClientItemExtensions gesto = new IClientItemExtensions() {

            @Override
            public net.minecraft.client.model.HumanoidModel.ArmPose getArmPose(
                    LivingEntity quem, InteractionHand mao, ItemStack stack) {
                // Only the hand that is actually using the item gets the channelling pose.
                // Returning null leaves the usual pose in place.
                if (quem.isUsingItem() && quem.getUsedItemHand() == mao
                        && quem.getUseItemRemainingTicks() > 0)
                    return CANALIZAR.getValue();
                return null;
            }

            /** Em primeira pessoa, transforma só a mão que está usando o cajado. */
            @Override
            public boolean applyForgeHandTransform(PoseStack pose, LocalPlayer jogador,
                                                   HumanoidArm braco, ItemStack stack,
                                                   float parcial, float equipar, float golpe) {
                if (jogador.isUsingItem() && jogador.getUseItemRemainingTicks() > 0) {
                    // Turns the hand in use into a screen side: the main hand is the player's main
                    // arm and the off hand is its opposite. This keeps left-handed players
                    // correct.
                    HumanoidArm emUso = jogador.getUsedItemHand() == InteractionHand.MAIN_HAND
                            ? jogador.getMainArm() : jogador.getMainArm().getOpposite();
                    // Returning false leaves the other hand's normal transform alone. Returning
                    // true tells the renderer this method has already placed the hand.
                    if (emUso != braco) return false;
                    maoPrimeiraPessoa(pose, jogador, braco, stack, parcial, equipar);
                    return true;
                }
                return false;
            }
        };
        event.registerItem(gesto, ModArsenal.cajados().toArray(new Item[0]));
    }

    /**
     * Mão em primeira pessoa durante a canalização: leva o cajado ao centro e
     * para cima conforme o progresso, com um tremor sobreposto.
     */
    static void maoPrimeiraPessoa(PoseStack pose, LocalPlayer jogador, HumanoidArm braco,
                                  ItemStack stack, float parcial, float equipar) {
        int lado = braco == HumanoidArm.RIGHT ? 1 : -1;
        int carga = stack.getItem() instanceof CajadoAstralItem c
                ? c.carga() : 25;
        // Adding the partial tick makes progress and tremor change smoothly between game ticks.
        float ticks = jogador.getTicksUsingItem() + parcial;
        float prog = ArsenalVisualLogica.progressoCanalizar(ticks, carga);
        // Base hand position. During the equip animation, equipar lowers the hand by up to a
        // further 0.6.
        pose.translate(lado * 0.56f, -0.52f + equipar * -0.6f, -0.72f);
        // Pequeno empurrão para a frente no início, que some conforme o progresso.
        float toque = Math.min(1f, ticks / 2f) * (1f - prog);
        pose.translate(lado * -0.1f * prog, 0.2f * prog,
                -0.08f * toque - 0.06f * prog);
        pose.mulPose(Axis.XP.rotationDegrees(-14f * prog));
        pose.mulPose(Axis.ZP.rotationDegrees(lado * 10f * prog));
        float tremor = ArsenalVisualLogica.tremorCajado(ticks, carga);
        if (tremor > 0f) {
            // The tremor is timed by the player's tick count, not by ticks of use. Its different
            // sine and cosine rates, 2.7 and 3.1, keep the x and y shake out of step.
            float k = jogador.tickCount + parcial;
            pose.translate(Math.sin(k * 2.7) * tremor, Math.cos(k * 3.1) * tremor, 0.0);
        }
    }
}
