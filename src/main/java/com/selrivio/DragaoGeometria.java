/*
 * Builds the two layers of this mod's model as part trees on a 128×64 texture: dragao() assembles
 * a 29-part dragon and mochila() a 16-part backpack. Each method starts from a fresh
 * MeshDefinition and hangs every part under one named root. Children are chained, so each part's
 * offset and rotation are taken relative to its parent's pivot. The string constants are the part
 * keys used while building, and the arrays group those keys per layer, so code that later fetches
 * parts by name from the baked model must use the same strings. The single CubeDeformation
 * argument inflates every box in a layer alike.
 */
package com.selrivio;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Malhas das camadas do dragão e da mochila, com textura de 128×64.
 */
public final class DragaoGeometria {

    /**
     * Private and empty because every member is static, so the class is never instantiated.
     */
    private DragaoGeometria() {
    }

    /**
     * Inflar do dragão.
     */
    public static final float INFLAR_DRAGAO = 0.3f;

    /**
     * Inflar da mochila, mais fino que o do dragão.
     */
    public static final float INFLAR_MOCHILA = 0.25f;

    // --- Nomes de parte ---
    public static final String DRAGAO = "dragao";
    /**
     * Each name is distinct across both layers. addOrReplaceChild silently replaces an earlier
     * child of the same parent that has a repeated name, and ModelPart.getChild fails on a name
     * that was never added, so renaming a constant here means changing any lookup that uses the
     * old string too.
     */
    public static final String CORPO = "corpo";
    public static final String PESCOCO = "pescoco";
    public static final String CABECA = "cabeca";
    public static final String SOBRANCELHA_E = "sobrancelha_e";
    public static final String SOBRANCELHA_D = "sobrancelha_d";
    public static final String FOCINHO = "focinho";
    public static final String MANDIBULA = "mandibula";
    public static final String CHIFRE_E = "chifre_e";
    public static final String CHIFRE_E_PONTA = "chifre_e_ponta";
    public static final String CHIFRE_D = "chifre_d";
    public static final String CHIFRE_D_PONTA = "chifre_d_ponta";
    public static final String PALPEBRAS = "palpebras";
    public static final String ASA_E = "asa_e";
    public static final String ASA_E_PONTA = "asa_e_ponta";
    public static final String ASA_D = "asa_d";
    public static final String ASA_D_PONTA = "asa_d_ponta";
    public static final String PERNA_FRENTE_E = "perna_frente_e";
    public static final String PERNA_TRAS_E = "perna_tras_e";
    public static final String CANELA_E = "canela_e";
    public static final String PERNA_FRENTE_D = "perna_frente_d";
    public static final String PERNA_TRAS_D = "perna_tras_d";
    public static final String CANELA_D = "canela_d";
    public static final String CAUDA1 = "cauda1";
    public static final String CAUDA2 = "cauda2";
    public static final String CAUDA3 = "cauda3";
    public static final String CAUDA4 = "cauda4";
    public static final String CAUDA_PONTA = "cauda_ponta";
    public static final String FLECHA = "flecha";
    public static final String MOCHILA = "mochila";
    public static final String BOLSA = "bolsa";
    public static final String CABECA_M = "cabeca_m";
    public static final String CHIFRE_M_E = "chifre_m_e";
    public static final String CHIFRE_M_E_PONTA = "chifre_m_e_ponta";
    public static final String CHIFRE_M_D = "chifre_m_d";
    public static final String CHIFRE_M_D_PONTA = "chifre_m_d_ponta";
    public static final String PATAS_M = "patas_m";
    public static final String ASA_M_E = "asa_m_e";
    public static final String ASA_M_D = "asa_m_d";
    public static final String CAUDA_M1 = "cauda_m1";
    public static final String CAUDA_M2 = "cauda_m2";
    public static final String CAUDA_M3 = "cauda_m3";
    public static final String FLECHA_M = "flecha_m";
    public static final String PES_M = "pes_m";
    public static final String ALCAS = "alcas";

    // --- Conjuntos de partes de cada camada ---
    public static final String[] PECAS_DRAGAO = {DRAGAO, CORPO, PESCOCO, CABECA, SOBRANCELHA_E, SOBRANCELHA_D,
            FOCINHO, MANDIBULA, CHIFRE_E, CHIFRE_E_PONTA, CHIFRE_D, CHIFRE_D_PONTA, PALPEBRAS, ASA_E, ASA_E_PONTA,
            ASA_D, ASA_D_PONTA, PERNA_FRENTE_E, PERNA_TRAS_E, CANELA_E, PERNA_FRENTE_D, PERNA_TRAS_D, CANELA_D,
            CAUDA1, CAUDA2, CAUDA3, CAUDA4, CAUDA_PONTA, FLECHA};
    /**
     * Lists the 16 names that mochila() adds, one entry per part, just as PECAS_DRAGAO holds the
     * 29 parts dragao() adds, root included. Adding or removing a part in a builder needs the
     * matching edit in its array.
     */
    public static final String[] PECAS_MOCHILA = {MOCHILA, BOLSA, CABECA_M, CHIFRE_M_E, CHIFRE_M_E_PONTA,
            CHIFRE_M_D, CHIFRE_M_D_PONTA, PATAS_M, ASA_M_E, ASA_M_D, CAUDA_M1, CAUDA_M2, CAUDA_M3, FLECHA_M, PES_M,
            ALCAS};
    /**
     * An 11-name subset of PECAS_DRAGAO: body, neck, head, the four upper legs and the four tail
     * segments. The root, shins, wings, horns, face details, tail tip and arrow are left out.
     */
    public static final String[] COM_ARMADURA_DRAGAO = {CORPO, PESCOCO, CABECA, PERNA_FRENTE_E, PERNA_TRAS_E,
            PERNA_FRENTE_D, PERNA_TRAS_D, CAUDA1, CAUDA2, CAUDA3, CAUDA4};
    /**
     * A 4-name subset of PECAS_MOCHILA: bag, small head, last tail segment and straps.
     */
    public static final String[] COM_ARMADURA_MOCHILA = {BOLSA, CABECA_M, CAUDA_M3, ALCAS};

    /**
     * Monta a malha do dragão.
     */
    public static LayerDefinition dragao(CubeDeformation deform) {
        // A new mesh per call, so each call returns an independent definition, for instance one
        // per deformation value.
        MeshDefinition mesh = new MeshDefinition();
        // The mesh root gets one child, dragao, at Y 24 with no rotation. Model Y grows downward,
        // and each of the four feet built below ends exactly on that level.
        PartDefinition root = mesh.getRoot();

        // dragao (raiz)
        PartDefinition dragao = root.addOrReplaceChild(DRAGAO, CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, 24.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // corpo
        PartDefinition corpo = dragao.addOrReplaceChild(CORPO, CubeListBuilder.create()
                .texOffs(0, 0).addBox(-3.5F, -3.0F, -4.0F, 7.0F, 6.0F, 8.0F, deform)
                .texOffs(65, 15).addBox(-2.5F, -3.75F, -3.0F, 5.0F, 0.75F, 6.0F, deform)
                .texOffs(88, 15).addBox(-2.5F, 3.0F, -3.0F, 5.0F, 0.75F, 6.0F, deform)
                .texOffs(32, 15).addBox(-3.0F, -2.75F, -5.75F, 6.0F, 5.75F, 1.75F, deform)
                .texOffs(20, 25).addBox(-3.0F, -2.5F, 4.0F, 6.0F, 5.25F, 1.5F, deform)
                .texOffs(16, 47).addBox(0.0F, -5.25F, -2.75F, 0.0F, 1.5F, 2.0F, deform)
                .texOffs(10, 47).addBox(0.0F, -5.5F, -0.5F, 0.0F, 1.75F, 2.25F, deform)
                .texOffs(21, 47).addBox(0.0F, -5.25F, 1.75F, 0.0F, 1.5F, 2.0F, deform),
                PartPose.offsetAndRotation(0.0F, -7.75F, 0.5F, 0.0F, 0.0F, 0.0F));

        // pescoco
        PartDefinition pescoco = corpo.addOrReplaceChild(PESCOCO, CubeListBuilder.create()
                .texOffs(60, 0).addBox(-2.25F, -4.25F, -2.25F, 4.5F, 5.0F, 4.5F, deform)
                .texOffs(70, 47).addBox(0.0F, -4.0F, 2.0F, 0.0F, 1.5F, 1.5F, deform)
                .texOffs(74, 47).addBox(0.0F, -2.0F, 2.0F, 0.0F, 1.5F, 1.5F, deform),
                PartPose.offsetAndRotation(0.0F, -2.0F, -4.75F, 0.28F, 0.0F, 0.0F));

        // cabeca
        PartDefinition cabeca = pescoco.addOrReplaceChild(CABECA, CubeListBuilder.create()
                .texOffs(31, 0).addBox(-3.75F, -5.75F, -4.25F, 7.5F, 6.5F, 6.5F, deform)
                .texOffs(76, 25).addBox(-3.25F, -6.25F, -3.5F, 6.5F, 0.5F, 5.25F, deform)
                .texOffs(83, 33).addBox(-3.25F, -5.25F, 2.25F, 6.5F, 5.0F, 0.5F, deform)
                .texOffs(36, 25).addBox(3.25F, -2.75F, -3.75F, 1.0F, 3.0F, 3.25F, deform)
                .texOffs(46, 25).addBox(-4.25F, -2.75F, -3.75F, 1.0F, 3.0F, 3.25F, deform)
                .texOffs(60, 47).addBox(0.0F, -7.5F, -2.25F, 0.0F, 1.25F, 1.75F, deform)
                .texOffs(78, 47).addBox(0.0F, -7.25F, -0.25F, 0.0F, 1.0F, 1.5F, deform)
                .texOffs(12, 53).addBox(0.0F, -6.75F, 1.5F, 0.0F, 0.75F, 1.25F, deform),
                PartPose.offsetAndRotation(0.0F, -4.0F, -0.35F, -0.28F, 0.0F, 0.0F));

        // The head's -0.28 pitch cancels the neck's 0.28, and both turn only about X, so the head
        // sits level with the body. The eyebrows mirror each other: offset X ±2.1 and roll ∓0.2
        // rad (about 11.5°) swap sign while the boxes stay identical, so a change to one side
        // needs the mirrored change on the other.
        cabeca.addOrReplaceChild(SOBRANCELHA_E, CubeListBuilder.create()
                        .texOffs(38, 47).addBox(-1.75F, -0.45F, -0.75F, 3.5F, 0.8F, 1.5F, deform),
                PartPose.offsetAndRotation(2.1F, -5.5F, -4.3F, 0.0F, 0.0F, -0.2F));
        cabeca.addOrReplaceChild(SOBRANCELHA_D, CubeListBuilder.create()
                        .texOffs(49, 47).addBox(-1.75F, -0.45F, -0.75F, 3.5F, 0.8F, 1.5F, deform),
                PartPose.offsetAndRotation(-2.1F, -5.5F, -4.3F, 0.0F, 0.0F, 0.2F));
        // The snout pivots at Z -4.1 with its box from -4.0 to 0.25, so in head space it spans Z
        // -8.1 to -3.85. That overlaps the head cube, whose front is at -4.25, by 0.4, which keeps
        // the joint covered at its -0.12 rad pitch.
        cabeca.addOrReplaceChild(FOCINHO, CubeListBuilder.create()
                        .texOffs(0, 25).addBox(-2.4F, -1.25F, -4.0F, 4.8F, 2.5F, 4.25F, deform)
                        .texOffs(26, 47).addBox(-1.9F, -1.75F, -3.9F, 3.8F, 0.5F, 1.6F, deform),
                PartPose.offsetAndRotation(0.0F, -1.25F, -4.1F, -0.12F, 0.0F, 0.0F));
        // The jaw is its own part with its pivot at (0, -0.15, -3.6) in head space, so any
        // rotation set on it later turns the lower jaw about that point rather than about the
        // head's pivot. Its pose here has zero rotation.
        cabeca.addOrReplaceChild(MANDIBULA, CubeListBuilder.create()
                        .texOffs(64, 33).addBox(-2.15F, -0.25F, -4.1F, 4.3F, 1.4F, 4.4F, deform),
                PartPose.offsetAndRotation(0.0F, -0.15F, -3.6F, 0.0F, 0.0F, 0.0F));

        // chifres, cada um com a ponta encadeada
        PartDefinition chifreE = cabeca.addOrReplaceChild(CHIFRE_E, CubeListBuilder.create()
                        .texOffs(111, 33).addBox(-0.9F, -0.9F, -0.3F, 1.8F, 1.8F, 3.7F, deform),
                PartPose.offsetAndRotation(2.2F, -5.4F, 0.9F, 0.38F, 0.3F, 0.0F));
        // The tip's pivot is at Z 3.4, the far end of the base box (-0.3 + 3.7 = 3.4), so the tip
        // grows straight out of the horn and its extra 0.3 rad pitch bends the horn at that joint.
        chifreE.addOrReplaceChild(CHIFRE_E_PONTA, CubeListBuilder.create()
                        .texOffs(117, 40).addBox(-0.6F, -0.6F, -0.2F, 1.2F, 1.2F, 3.2F, deform),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.4F, 0.3F, 0.06F, 0.0F));

        // Mirrors the left horn: the X offset, the horn's Y turn and its tip's Y turn all change
        // sign, while the box sizes stay the same.
        PartDefinition chifreD = cabeca.addOrReplaceChild(CHIFRE_D, CubeListBuilder.create()
                        .texOffs(0, 40).addBox(-0.9F, -0.9F, -0.3F, 1.8F, 1.8F, 3.7F, deform),
                PartPose.offsetAndRotation(-2.2F, -5.4F, 0.9F, 0.38F, -0.3F, 0.0F));
        chifreD.addOrReplaceChild(CHIFRE_D_PONTA, CubeListBuilder.create()
                        .texOffs(0, 47).addBox(-0.6F, -0.6F, -0.2F, 1.2F, 1.2F, 3.2F, deform),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.4F, 0.3F, -0.06F, 0.0F));

        // Holds both eyelid boxes under an identity pose, so they sit in head space exactly where
        // drawn but as their own ModelPart, whose visibility or pose can be set apart from the
        // head cubes. Each box is 3.3 wide and covers one side, at X 0.6..3.9 and X -3.9..-0.6.
        cabeca.addOrReplaceChild(PALPEBRAS, CubeListBuilder.create()
                        .texOffs(84, 40).addBox(0.6F, -5.45F, -4.4F, 3.3F, 3.05F, 1.25F, deform)
                        .texOffs(95, 40).addBox(-3.9F, -5.45F, -4.4F, 3.3F, 3.05F, 1.25F, deform),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // asa_e: do ombro até X=4.5, com a ponta encadeada
        PartDefinition asaE = corpo.addOrReplaceChild(ASA_E, CubeListBuilder.create()
                        .texOffs(112, 47).addBox(0.0F, -0.4F, -0.4F, 4.5F, 0.8F, 0.8F, deform)
                        .texOffs(22, 33).addBox(0.0F, 0.0F, 0.2F, 4.5F, 0.0F, 5.5F, deform),
                PartPose.offsetAndRotation(2.5F, -3.3F, -1.5F, 0.0F, -0.65F, -1.05F));
        // The wing tip hangs from X 4.5, where the bone and membrane of asa_e end. It adds -1.1
        // rad yaw and 0.35 rad roll on top of the shoulder's -0.65 and -1.05, folding the outer
        // wing there. Membranes are zero-height boxes, but a deformation d still gives them 2d of
        // thickness, for example 0.6 with INFLAR_DRAGAO.
        asaE.addOrReplaceChild(ASA_E_PONTA, CubeListBuilder.create()
                        .texOffs(86, 47).addBox(0.0F, -0.35F, -0.35F, 5.0F, 0.7F, 0.7F, deform)
                        .texOffs(101, 25).addBox(0.0F, 0.0F, 0.15F, 5.0F, 0.0F, 5.1F, deform),
                PartPose.offsetAndRotation(4.5F, 0.0F, 0.0F, 0.0F, -1.1F, 0.35F));

        // The right wing mirrors the left: its boxes extend toward negative X from the pivot, and
        // the offset X, yaw and roll are negated, including the tip's pivot at X -4.5, yaw 1.1 and
        // roll -0.35.
        PartDefinition asaD = corpo.addOrReplaceChild(ASA_D, CubeListBuilder.create()
                        .texOffs(0, 53).addBox(-4.5F, -0.4F, -0.4F, 4.5F, 0.8F, 0.8F, deform)
                        .texOffs(43, 33).addBox(-4.5F, 0.0F, 0.2F, 4.5F, 0.0F, 5.5F, deform),
                PartPose.offsetAndRotation(-2.5F, -3.3F, -1.5F, 0.0F, 0.65F, 1.05F));
        asaD.addOrReplaceChild(ASA_D_PONTA, CubeListBuilder.create()
                        .texOffs(99, 47).addBox(-5.0F, -0.35F, -0.35F, 5.0F, 0.7F, 0.7F, deform)
                        .texOffs(0, 33).addBox(-5.0F, 0.0F, 0.15F, 5.0F, 0.0F, 5.1F, deform),
                PartPose.offsetAndRotation(-4.5F, 0.0F, 0.0F, 0.0F, 1.1F, -0.35F));

        // pernas
        corpo.addOrReplaceChild(PERNA_FRENTE_E, CubeListBuilder.create()
                        .texOffs(79, 0).addBox(-1.1F, -1.5F, -1.1F, 2.25F, 7.25F, 2.25F, deform)
                        .texOffs(28, 40).addBox(-1.4F, 5.75F, -2.5F, 2.75F, 1.5F, 3.4F, deform),
                PartPose.offsetAndRotation(2.25F, 0.5F, -3.0F, 0.0F, 0.0F, 0.0F));

        // Its UV origin (0,15) lies just below the body's main box. That box, at (0,0) with size
        // 7×6×8, covers a region 2×(8+7) = 30 wide and 8+6 = 14 tall. Every texOffs pair needs
        // room for such a region inside 128×64.
        PartDefinition pernaTrasE = corpo.addOrReplaceChild(PERNA_TRAS_E, CubeListBuilder.create()
                        .texOffs(0, 15).addBox(-1.15F, -2.25F, -2.1F, 3.25F, 4.5F, 4.25F, deform),
                PartPose.offsetAndRotation(2.9F, 0.5F, 2.5F, 0.0F, 0.0F, 0.0F));
        // The shin pivots at Y 2.0, inside the thigh (Y -2.25..2.25), so the two overlap at the
        // knee. With no rotation on the chain, the foot's bottom lands at 24 - 7.75 + 0.5 + 2.0 +
        // 3.75 + 1.5 = 24.0, the root's level, before any inflation.
        pernaTrasE.addOrReplaceChild(CANELA_E, CubeListBuilder.create()
                        .texOffs(56, 25).addBox(-0.6F, 0.0F, -1.1F, 2.25F, 4.0F, 2.25F, deform)
                        .texOffs(42, 40).addBox(-0.9F, 3.75F, -3.3F, 3.0F, 1.5F, 3.5F, deform),
                PartPose.offsetAndRotation(0.0F, 2.0F, 0.7F, 0.0F, 0.0F, 0.0F));

        // Mirrors the left front leg at X -2.25. Like it, the foot ends at 24 - 7.75 + 0.5 + 5.75
        // + 1.5 = 24.0, the same level as the hind feet, so changing the body's offset moves all
        // four feet off that level.
        corpo.addOrReplaceChild(PERNA_FRENTE_D, CubeListBuilder.create()
                        .texOffs(89, 0).addBox(-1.1F, -1.5F, -1.1F, 2.25F, 7.25F, 2.25F, deform)
                        .texOffs(56, 40).addBox(-1.4F, 5.75F, -2.5F, 2.75F, 1.5F, 3.4F, deform),
                PartPose.offsetAndRotation(-2.25F, 0.5F, -3.0F, 0.0F, 0.0F, 0.0F));

        // The box spans X -2.1..1.15, the mirror of the left thigh's -1.15..2.1, while the pivot
        // moves to X -2.9.
        PartDefinition pernaTrasD = corpo.addOrReplaceChild(PERNA_TRAS_D, CubeListBuilder.create()
                        .texOffs(16, 15).addBox(-2.1F, -2.25F, -2.1F, 3.25F, 4.5F, 4.25F, deform),
                PartPose.offsetAndRotation(-2.9F, 0.5F, 2.5F, 0.0F, 0.0F, 0.0F));
        // The shin and foot boxes mirror the left ones in X, for example -1.65..0.6 against
        // -0.6..1.65, with the same pivot.
        pernaTrasD.addOrReplaceChild(CANELA_D, CubeListBuilder.create()
                        .texOffs(66, 25).addBox(-1.65F, 0.0F, -1.1F, 2.25F, 4.0F, 2.25F, deform)
                        .texOffs(70, 40).addBox(-2.1F, 3.75F, -3.3F, 3.0F, 1.5F, 3.5F, deform),
                PartPose.offsetAndRotation(0.0F, 2.0F, 0.7F, 0.0F, 0.0F, 0.0F));

        // cauda em quatro gomos que afinam
        PartDefinition cauda1 = corpo.addOrReplaceChild(CAUDA1, CubeListBuilder.create()
                        .texOffs(99, 0).addBox(-1.9F, -1.9F, -0.5F, 3.8F, 3.8F, 4.75F, deform)
                        .texOffs(65, 47).addBox(0.0F, -3.15F, 1.0F, 0.0F, 1.25F, 1.75F, deform),
                PartPose.offsetAndRotation(0.0F, -0.5F, 5.0F, -0.32F, 0.0F, 0.0F));
        // Each tail segment pivots near the previous segment's far end: 4.2 here against that
        // box's 4.25, then 4.0, 3.5 and 3.0. The pitches add up along the chain: -0.32, then
        // -0.24, -0.04, 0.21 and 0.41 rad at the tip, so the tail bends one way near the body and
        // the other way toward its end.
        PartDefinition cauda2 = cauda1.addOrReplaceChild(CAUDA2, CubeListBuilder.create()
                        .texOffs(49, 15).addBox(-1.4F, -1.4F, -0.5F, 2.8F, 2.8F, 4.5F, deform)
                        .texOffs(82, 47).addBox(0.0F, -2.45F, 1.0F, 0.0F, 1.05F, 1.5F, deform),
                PartPose.offsetAndRotation(0.0F, 0.1F, 4.2F, 0.08F, 0.0F, 0.0F));
        // Segment widths shrink from 3.8 to 2.8, 2.0 and 1.4, and each box is centred on its pivot
        // in X and Y.
        PartDefinition cauda3 = cauda2.addOrReplaceChild(CAUDA3, CubeListBuilder.create()
                        .texOffs(98, 33).addBox(-1.0F, -1.0F, -0.5F, 2.0F, 2.0F, 4.0F, deform),
                PartPose.offsetAndRotation(0.0F, 0.05F, 4.0F, 0.2F, 0.0F, 0.0F));
        PartDefinition cauda4 = cauda3.addOrReplaceChild(CAUDA4, CubeListBuilder.create()
                        .texOffs(106, 40).addBox(-0.7F, -0.7F, -0.5F, 1.4F, 1.4F, 3.5F, deform),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.5F, 0.25F, 0.0F, 0.0F));

        // ponta da cauda com a flecha, girada 45° no eixo Y
        PartDefinition ponta = cauda4.addOrReplaceChild(CAUDA_PONTA, CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.0F, 0.2F, 0.0F, 0.0F));
        // The arrow plate is 3.6 square and 0.6 thick, turned 0.7854 rad (π/4, 45°) about Y, so
        // its corners point along the tail and its diagonal is 3.6×√2 ≈ 5.09. It hangs 2.3 past
        // the tail-tip part, which has no boxes and carries only a pivot and a 0.2 rad pitch.
        ponta.addOrReplaceChild(FLECHA, CubeListBuilder.create()
                        .texOffs(12, 40).addBox(-1.8F, -0.3F, -1.8F, 3.6F, 0.6F, 3.6F, deform),
                PartPose.offsetAndRotation(0.0F, 0.0F, 2.3F, 0.0F, 0.7854F, 0.0F));

        // 128 and 64 are the texture width and height in pixels that every texOffs value above is
        // read against.
        return LayerDefinition.create(mesh, 128, 64);
    }

    /**
     * Monta a malha da mochila.
     */
    public static LayerDefinition mochila(CubeDeformation deform) {
        // Follows the same pattern as dragao(): a fresh mesh and one named root, here left at the
        // origin with no rotation, so the bag's own offset (0, 6, 4.45) places it.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // mochila (raiz)
        PartDefinition mochila = root.addOrReplaceChild(MOCHILA, CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // bolsa
        PartDefinition bolsa = mochila.addOrReplaceChild(BOLSA, CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-3.5F, -4.5F, -2.15F, 7.0F, 9.0F, 4.3F, deform)  // corpo da bolsa
                        .texOffs(64, 0).addBox(-3.0F, -4.0F, 2.15F, 6.0F, 8.0F, 0.6F, deform)  // painel
                        .texOffs(88, 15).addBox(-3.0F, -5.1F, -1.65F, 6.0F, 0.6F, 3.4F, deform)  // tampa
                        .texOffs(108, 15).addBox(-3.0F, 4.5F, -1.65F, 6.0F, 0.6F, 3.4F, deform)  // fundo
                        .texOffs(46, 0).addBox(3.5F, -4.0F, -1.65F, 0.55F, 8.0F, 3.4F, deform)  // lateral esq
                        .texOffs(55, 0).addBox(-4.05F, -4.0F, -1.65F, 0.55F, 8.0F, 3.4F, deform)  // lateral dir
                        .texOffs(93, 22).addBox(0.0F, -3.6F, 2.65F, 0.0F, 1.4F, 1.2F, deform)
                        .texOffs(97, 22).addBox(0.0F, -1.6F, 2.65F, 0.0F, 1.4F, 1.2F, deform)
                        .texOffs(101, 22).addBox(0.0F, 0.4F, 2.65F, 0.0F, 1.4F, 1.2F, deform)
                        .texOffs(105, 22).addBox(0.0F, 2.4F, 2.65F, 0.0F, 1.4F, 1.2F, deform),
                PartPose.offsetAndRotation(0.0F, 6.0F, 4.45F, 0.0F, 0.0F, 0.0F));

        // cabeca_m sobre a bolsa, com os chifres encadeados
        PartDefinition cabecaM = bolsa.addOrReplaceChild(CABECA_M, CubeListBuilder.create()
                        .texOffs(79, 0).addBox(-2.3F, -3.4F, -2.6F, 4.6F, 3.6F, 4.2F, deform)
                        .texOffs(64, 15).addBox(-1.65F, -1.6F, -5.2F, 3.3F, 1.8F, 2.75F, deform)
                        .texOffs(113, 22).addBox(0.2F, -3.65F, -2.85F, 2.2F, 0.55F, 1.0F, deform)
                        .texOffs(0, 27).addBox(-2.4F, -3.65F, -2.85F, 2.2F, 0.55F, 1.0F, deform)
                        .texOffs(109, 22).addBox(0.0F, -4.3F, -1.3F, 0.0F, 0.9F, 1.25F, deform)
                        .texOffs(25, 27).addBox(0.0F, -4.1F, 0.2F, 0.0F, 0.7F, 1.0F, deform),
                PartPose.offsetAndRotation(0.7F, -4.95F, 0.1F, 0.08F, -1.25F, 0.0F));

        // The small head turns -1.25 rad (about 72°) about Y and pivots at Y -4.95, inside the lid
        // (Y -5.1..-4.5). Its horns chain like the dragon's, with the tip pivot at Z 2.2, where
        // the base box ends (-0.3 + 2.5).
        PartDefinition chifreME = cabecaM.addOrReplaceChild(CHIFRE_M_E, CubeListBuilder.create()
                        .texOffs(20, 22).addBox(-0.55F, -0.55F, -0.3F, 1.1F, 1.1F, 2.5F, deform),
                PartPose.offsetAndRotation(1.3F, -3.15F, 0.9F, 0.15F, 0.28F, 0.0F));
        chifreME.addOrReplaceChild(CHIFRE_M_E_PONTA, CubeListBuilder.create()
                        .texOffs(67, 22).addBox(-0.36F, -0.36F, -0.2F, 0.72F, 0.72F, 2.0F, deform),
                PartPose.offsetAndRotation(0.0F, 0.0F, 2.2F, 0.28F, 0.05F, 0.0F));

        // Mirrors the left small horn: the X offset, base yaw and tip yaw change sign.
        PartDefinition chifreMD = cabecaM.addOrReplaceChild(CHIFRE_M_D, CubeListBuilder.create()
                        .texOffs(29, 22).addBox(-0.55F, -0.55F, -0.3F, 1.1F, 1.1F, 2.5F, deform),
                PartPose.offsetAndRotation(-1.3F, -3.15F, 0.9F, 0.15F, -0.28F, 0.0F));
        chifreMD.addOrReplaceChild(CHIFRE_M_D_PONTA, CubeListBuilder.create()
                        .texOffs(74, 22).addBox(-0.36F, -0.36F, -0.2F, 0.72F, 0.72F, 2.0F, deform),
                PartPose.offsetAndRotation(0.0F, 0.0F, 2.2F, 0.28F, -0.05F, 0.0F));

        // Both boxes of this part share one zero-rotation pose at Y -5.1, the lid's upper face, so
        // they move only with the bag.
        bolsa.addOrReplaceChild(PATAS_M, CubeListBuilder.create()
                        .texOffs(38, 22).addBox(-3.1F, -0.7F, -1.3F, 1.6F, 0.9F, 2.2F, deform)
                        .texOffs(47, 22).addBox(2.0F, -0.7F, -1.0F, 1.6F, 0.9F, 2.2F, deform),
                PartPose.offsetAndRotation(0.0F, -5.1F, -0.4F, 0.0F, 0.0F, 0.0F));

        // asas da mochila — origem em X=±4.15, Y=-4.3
        bolsa.addOrReplaceChild(ASA_M_E, CubeListBuilder.create()
                        .texOffs(28, 15).addBox(-0.35F, -0.35F, -0.6F, 0.7F, 0.7F, 4.4F, deform)
                        .texOffs(24, 0).addBox(0.0F, 0.0F, -0.5F, 0.0F, 7.6F, 4.6F, deform),
                PartPose.offsetAndRotation(4.15F, -4.3F, -1.2F, 0.0F, 0.0F, -0.1F));
        // The wing pivots sit at X ±4.15, 0.1 outside the side panels, which end at ±4.05. Both
        // wings use identical boxes whose membrane is a zero-width plane at local X 0, so only the
        // offset X and the ∓0.1 rad roll are mirrored.
        bolsa.addOrReplaceChild(ASA_M_D, CubeListBuilder.create()
                        .texOffs(40, 15).addBox(-0.35F, -0.35F, -0.6F, 0.7F, 0.7F, 4.4F, deform)
                        .texOffs(35, 0).addBox(0.0F, 0.0F, -0.5F, 0.0F, 7.6F, 4.6F, deform),
                PartPose.offsetAndRotation(-4.15F, -4.3F, -1.2F, 0.0F, 0.0F, 0.1F));

        // cauda da mochila em três gomos, terminando na flecha
        PartDefinition caudaM1 = bolsa.addOrReplaceChild(CAUDA_M1, CubeListBuilder.create()
                        .texOffs(15, 15).addBox(-1.2F, -1.2F, -0.5F, 2.4F, 2.4F, 3.6F, deform),
                PartPose.offsetAndRotation(-3.0F, 4.6F, 1.6F, 0.0F, 1.5708F, 0.0F));
        // The first segment turns 1.5708 rad (π/2, 90°) about Y and pivots at Y 4.6, near the
        // bag's bottom at 4.5, so the tail runs sideways. caudaM2 turns -0.35, bringing the yaw to
        // 1.2208 rad, and caudaM3 adds -0.55 yaw with 0.25 pitch. Pivots again sit near segment
        // ends: 3.2 here against a box reaching -0.5 + 3.6 = 3.1, then 2.9 against -0.4 + 3.2 =
        // 2.8.
        PartDefinition caudaM2 = caudaM1.addOrReplaceChild(CAUDA_M2, CubeListBuilder.create()
                        .texOffs(52, 15).addBox(-1.0F, -1.0F, -0.4F, 2.0F, 2.0F, 3.2F, deform),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.2F, 0.0F, -0.35F, 0.0F));
        PartDefinition caudaM3 = caudaM2.addOrReplaceChild(CAUDA_M3, CubeListBuilder.create()
                        .texOffs(78, 15).addBox(-0.75F, -0.75F, -0.4F, 1.5F, 1.5F, 2.6F, deform),
                PartPose.offsetAndRotation(0.0F, 0.0F, 2.9F, 0.25F, -0.55F, 0.0F));

        // The arrow is 2.5 square and turned π/4, so its half-diagonal of about 1.77 reaches back
        // from Z 3.3 to about 1.53. That overlaps the last segment, whose box ends at -0.4 + 2.6 =
        // 2.2.
        caudaM3.addOrReplaceChild(FLECHA_M, CubeListBuilder.create()
                        .texOffs(56, 22).addBox(-1.25F, -0.25F, -1.25F, 2.5F, 0.5F, 2.5F, deform),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.3F, 0.0F, 0.7854F, 0.0F));

        // The feet pivot at Y 4.4, just above the bag's bottom face at 4.5. There is one box per
        // side, at X 2.4..4.3 and X -4.3..-2.4, so both reach past the bag's sides at ±3.5.
        bolsa.addOrReplaceChild(PES_M, CubeListBuilder.create()
                        .texOffs(0, 22).addBox(2.4F, -0.4F, -1.6F, 1.9F, 1.3F, 2.4F, deform)
                        .texOffs(10, 22).addBox(-4.3F, -0.4F, -1.6F, 1.9F, 1.3F, 2.4F, deform),
                PartPose.offsetAndRotation(0.0F, 4.4F, -0.6F, 0.0F, 0.0F, 0.0F));

        // alças (direto na mochila)
        mochila.addOrReplaceChild(ALCAS, CubeListBuilder.create()
                        .texOffs(110, 0).addBox(1.15F, -0.45F, -2.45F, 1.7F, 0.5F, 4.9F, deform)
                        .texOffs(98, 0).addBox(1.15F, 0.05F, -2.45F, 1.7F, 7.1F, 0.45F, deform)
                        .texOffs(81, 22).addBox(1.15F, 0.05F, 2.0F, 1.7F, 1.6F, 0.45F, deform)
                        .texOffs(8, 27).addBox(0.95F, 3.1F, -2.7F, 2.1F, 1.4F, 0.4F, deform)
                        .texOffs(0, 15).addBox(-2.85F, -0.45F, -2.45F, 1.7F, 0.5F, 4.9F, deform)
                        .texOffs(104, 0).addBox(-2.85F, 0.05F, -2.45F, 1.7F, 7.1F, 0.45F, deform)
                        .texOffs(87, 22).addBox(-2.85F, 0.05F, 2.0F, 1.7F, 1.6F, 0.45F, deform)
                        .texOffs(14, 27).addBox(-3.05F, 3.1F, -2.7F, 2.1F, 1.4F, 0.4F, deform)
                        .texOffs(28, 27).addBox(-1.15F, 5.35F, -2.6F, 2.3F, 0.6F, 0.3F, deform)
                        .texOffs(20, 27).addBox(-0.75F, 5.0F, -2.8F, 1.5F, 1.3F, 0.4F, deform),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // The straps hang from the mochila root, not the bag, so posing the bag leaves them in
        // place. Their rear pieces at Z 2.0..2.45 meet the bag's front face at Z 4.45 - 2.15 =
        // 2.3. The texture size matches the dragon layer's 128×64.
        return LayerDefinition.create(mesh, 128, 64);
    }
}
