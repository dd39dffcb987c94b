/*
 * Defines, bakes and configures the wizard robe armor model. criarCamada builds a 64x64 layer in
 * which the robe pieces hang under empty humanoid joints. comPartesSemFundo rebuilds the baked
 * root to add two body cubes without a top face, and the constructor then looks every piece up by
 * name. assar stores one shared instance, which instancia() creates on first use. Before each
 * draw, preparar shows only the pieces for one slot, with more pieces as the level rises.
 */
package com.selrivio;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Modelo do Roupão do Mago (humanoide). {@link #preparar} mostra só as partes
 * do slot e do nível dados. Atlas 64x64.
 */
public class ModeloRoupaoMago<T extends LivingEntity> extends HumanoidModel<T> {
    public static final ModelLayerLocation CAMADA = new ModelLayerLocation(SelriVio.id("roupao_mago"), "main");

    /**
     * Null until the first bake, and replaced by every later assar call.
     */
    @Nullable private static ModeloRoupaoMago<?> instancia;

    // partes do chapéu
    private final ModelPart aba;
    private final ModelPart copa;
    private final ModelPart cone1;

    private final ModelPart chifreDireito;
    private final ModelPart chifreEsquerdo;
    private final ModelPart estrela;

    // partes por camada
    private final ModelPart corpo;
    private final ModelPart saia;
    private final ModelPart saiaRecortada;
    private final ModelPart gola;
    private final ModelPart capa;
    private final ModelPart cintura;
    private final ModelPart bracoDireito;
    private final ModelPart bracoEsquerdo;
    private final ModelPart ombreiraDireita;
    private final ModelPart ombreiraEsquerda;
    private final ModelPart pernaDireita;
    private final ModelPart pernaEsquerda;
    private final ModelPart botaDireita;
    private final ModelPart botaEsquerda;
    private final ModelPart bicoDireito;
    private final ModelPart bicoEsquerdo;

    // rotação X da estrela na ponta do chapéu
    static final float DOBRA_CHAPEU = 0.71F;
    // rotação Z dos chifres laterais
    static final float ABERTURA_CHIFRE = 0.35F;

    /**
     * Needs the root from comPartesSemFundo, because saia_recortada and capa exist only in that
     * rebuilt body. super(raiz) takes the vanilla joints, and the robe pieces are then fetched
     * from them as children.
     */
    public ModeloRoupaoMago(ModelPart raiz) {
        super(raiz);
        aba = head.getChild("aba");
        copa = head.getChild("copa");
        cone1 = head.getChild("cone1");
        // cone2 and cone3 are used only to reach the star. preparar never changes them, so they
        // show whenever cone1 does.
        ModelPart cone2 = cone1.getChild("cone2");
        ModelPart cone3 = cone2.getChild("cone3");
        chifreDireito = cone1.getChild("chifre_direito");
        chifreEsquerdo = cone1.getChild("chifre_esquerdo");
        estrela = cone3.getChild("estrela");
        corpo = body.getChild("corpo");
        saia = body.getChild("saia");
        saiaRecortada = body.getChild("saia_recortada");
        gola = body.getChild("gola");
        capa = body.getChild("capa");
        cintura = body.getChild("cintura");
        bracoDireito = rightArm.getChild("braco");
        bracoEsquerdo = leftArm.getChild("braco");
        ombreiraDireita = rightArm.getChild("ombreira");
        ombreiraEsquerda = leftArm.getChild("ombreira");
        pernaDireita = rightLeg.getChild("perna");
        pernaEsquerda = leftLeg.getChild("perna");
        botaDireita = rightLeg.getChild("bota");
        botaEsquerda = leftLeg.getChild("bota");
        bicoDireito = rightLeg.getChild("bico");
        bicoEsquerdo = leftLeg.getChild("bico");
    }

    /**
     * The joints hold no cubes, so they only place their robe children, which follow each joint's
     * pose. Each cone segment pivots at the top of the one below it. Their X tilts of -0.26 and
     * -0.45 sum to -0.71, and the star's +0.71 (DOBRA_CHAPEU) cancels that sum, so the star stands
     * upright relative to the head.
     */
    public static LayerDefinition criarCamada() {
        MeshDefinition malha = new MeshDefinition();
        PartDefinition raiz = malha.getRoot();

        // articulações vanilla vazias; as peças do roupão ficam como filhas delas
        PartDefinition cabeca = raiz.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
        raiz.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        PartDefinition tronco = raiz.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.ZERO);
        PartDefinition bracoD = raiz.addOrReplaceChild("right_arm", CubeListBuilder.create(), PartPose.offset(-5f, 2f, 0f));
        PartDefinition bracoE = raiz.addOrReplaceChild("left_arm", CubeListBuilder.create(), PartPose.offset(5f, 2f, 0f));
        PartDefinition pernaD = raiz.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.offset(-1.9f, 12f, 0f));
        PartDefinition pernaE = raiz.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.offset(1.9f, 12f, 0f));

        // chapéu: aba, copa e cone em três segmentos
        cabeca.addOrReplaceChild("aba", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5, -7, -5, 10, 1, 10, new CubeDeformation(2f, 0f, 2f)), PartPose.ZERO);
        // A deformation grows the box on every side: with 1, the 8-wide crown spans -5 to 5. The
        // brim's 2 in X and Z widens it from 10 to 14 while keeping it 1 thick.
        cabeca.addOrReplaceChild("copa", CubeListBuilder.create()
                .texOffs(0, 11).addBox(-4, -8, -4, 8, 8, 8, new CubeDeformation(1f)), PartPose.ZERO);
        // cone 1 – base do cone, reta
        PartDefinition cone1 = cabeca.addOrReplaceChild("cone1", CubeListBuilder.create()
                .texOffs(40, 0).addBox(-3, -13, -3, 6, 4, 6, new CubeDeformation(0.5f)), PartPose.ZERO);
        // cone 2 – encurva um pouco para TRÁS (rotação X negativa)
        PartDefinition cone2 = cone1.addOrReplaceChild("cone2", CubeListBuilder.create()
                .texOffs(32, 19).addBox(-2, -4, -2, 4, 4, 4, new CubeDeformation(0.5f)),
                PartPose.offsetAndRotation(0f, -13f, 0f, -0.26f, 0f, 0f));
        // cone 3 – encurva um pouco mais para TRÁS
        PartDefinition cone3 = cone2.addOrReplaceChild("cone3", CubeListBuilder.create()
                .texOffs(56, 27).addBox(-1, -4, -1, 2, 4, 2, new CubeDeformation(0.5f)),
                PartPose.offsetAndRotation(0f, -4f, 0f, -0.45f, 0f, 0f));
        // estrela – placa achatada na ponta do cone3
        cone3.addOrReplaceChild("estrela", CubeListBuilder.create()
                        .texOffs(0, 53).addBox(-1.5f, -1.5f, -0.5f, 3, 3, 1, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0f, -5.82f, -2.04f, 0.71f, 0f, 0f));
        // chifres laterais, inclinados para fora
        cone1.addOrReplaceChild("chifre_esquerdo", CubeListBuilder.create()
                .texOffs(60, 11).addBox(-0.5f, -2f, -0.5f, 1, 2, 1, new CubeDeformation(0.25f)),
                PartPose.offsetAndRotation(3.75f, -9.25f, 0f, 0f, 0f, 0.35f));
        // Mirrors the left horn's texture area and negates its X offset and Z tilt, so both horns
        // lean outward.
        cone1.addOrReplaceChild("chifre_direito", CubeListBuilder.create()
                .texOffs(60, 11).mirror().addBox(-0.5f, -2f, -0.5f, 1, 2, 1, new CubeDeformation(0.25f)),
                PartPose.offsetAndRotation(-3.75f, -9.25f, 0f, 0f, 0f, -0.35f));

        // corpo – tronco, saia e gola
        tronco.addOrReplaceChild("corpo", CubeListBuilder.create()
                .texOffs(0, 27).addBox(-4, 0, -2, 8, 12, 4, new CubeDeformation(1f)), PartPose.ZERO);
        // Spans y 12 to 19, just below the torso. Its deformation is 0 in Y, so its height stays
        // 7.
        tronco.addOrReplaceChild("saia", CubeListBuilder.create()
                .texOffs(16, 52).addBox(-4, 12, -2, 8, 7, 4, new CubeDeformation(1.25f, 0f, 1.25f)), PartPose.ZERO);
        tronco.addOrReplaceChild("gola", CubeListBuilder.create()
                .texOffs(32, 11).addBox(-4, -3, -0.75f, 8, 3, 4, new CubeDeformation(1.5f)), PartPose.ZERO);
        // cintura, mostrada com as calças
        tronco.addOrReplaceChild("cintura", CubeListBuilder.create()
                .texOffs(16, 43).addBox(-4, 7, -2, 8, 5, 4, new CubeDeformation(0.5f)), PartPose.ZERO);

        // braços
        bracoD.addOrReplaceChild("braco", CubeListBuilder.create()
                .texOffs(24, 27).addBox(-3, -2, -2, 4, 12, 4, new CubeDeformation(1f)), PartPose.ZERO);
        // Runs X -1 to 3 against the right sleeve's -3 to 1, so the two mirror each other about
        // their pivots.
        bracoE.addOrReplaceChild("braco", CubeListBuilder.create()
                .texOffs(24, 27).mirror().addBox(-1, -2, -2, 4, 12, 4, new CubeDeformation(1f)), PartPose.ZERO);

        // ombreiras sobre os ombros
        bracoD.addOrReplaceChild("ombreira", CubeListBuilder.create()
                .texOffs(48, 19).addBox(-3, -3, -2, 4, 2, 4, new CubeDeformation(1.25f)), PartPose.ZERO);
        bracoE.addOrReplaceChild("ombreira", CubeListBuilder.create()
                .texOffs(48, 19).mirror().addBox(-1, -3, -2, 4, 2, 4, new CubeDeformation(1.25f)), PartPose.ZERO);

        // pernas, botas e bicos; o lado esquerdo é espelhado
        for (int lado = 0; lado < 2; lado++) {
            // Pass 0 builds the right leg and pass 1 the left. The boxes are the same because each
            // leg's pivot already places it at X -1.9 or 1.9.
            PartDefinition perna = lado == 0 ? pernaD : pernaE;
            boolean espelho = lado == 1;
            perna.addOrReplaceChild("perna", CubeListBuilder.create()
                    .texOffs(40, 27).mirror(espelho)
                    .addBox(-2, 0, -2, 4, 12, 4, new CubeDeformation(0.5f)), PartPose.ZERO);
            perna.addOrReplaceChild("bota", CubeListBuilder.create()
                    .texOffs(0, 43).mirror(espelho)
                    .addBox(-2, 6, -2, 4, 6, 4, new CubeDeformation(1f)), PartPose.ZERO);
            // bico da bota, à frente do pé
            perna.addOrReplaceChild("bico", CubeListBuilder.create()
                            .texOffs(56, 33).mirror(espelho)
                            .addBox(-1, 0, -2, 2, 2, 2, new CubeDeformation(0.25f)),
                    PartPose.offsetAndRotation(0f, 10.75f, -2.5f, -0.35f, 0f, 0f));
        }

        return LayerDefinition.create(malha, 64, 64);
    }

    // Faces dos cubos sem fundo: todas menos a de cima (UP).
    private static final Set<Direction> SEM_FUNDO = Collections.unmodifiableSet(EnumSet.complementOf(EnumSet.of(Direction.UP)));

    /** Remonta a raiz de {@code base} com um tronco que inclui saia_recortada e capa sem a face de cima. */
    static ModelPart comPartesSemFundo(ModelPart base) {
        // Keeps four baked body children. It adds two cubes built with SEM_FUNDO, which drops the
        // UP face, so their tops are not drawn.
        ModelPart tronco = base.getChild("body");
        Map<String, ModelPart> fTronco = new HashMap<>();
        for (String n : new String[]{"corpo", "saia", "gola", "cintura"}) fTronco.put(n, tronco.getChild(n));
        // saia_recortada = mesma forma da saia, sem a face de cima
        fTronco.put("saia_recortada", parteSemFundo(16, 52, -4, 12, -2, 8, 7, 4, 1.25f, 0f, 1.25f));
        // capa nas costas
        fTronco.put("capa", parteSemFundo(40, 43, -4, 0.5f, 3.5f, 8, 16, 1, 0.5f, 0.5f, 0.5f));
        // The new body has no cubes of its own. Copying the initial pose and then the current pose
        // keeps its pivot where the baked body had it.
        ModelPart corpoNovo = new ModelPart(List.of(), fTronco);
        corpoNovo.setInitialPose(tronco.getInitialPose());
        corpoNovo.loadPose(tronco.storePose());

        Map<String, ModelPart> fRaiz = new HashMap<>();
        // Only these six joints are carried over into the new root, with the rebuilt body in the
        // body slot.
        for (String n : new String[]{"head", "hat", "right_arm", "left_arm", "right_leg", "left_leg"}) fRaiz.put(n, base.getChild(n));
        fRaiz.put("body", corpoNovo);
        return new ModelPart(List.of(), fRaiz);
    }

    private static ModelPart parteSemFundo(int u, int v, float px, float py, float pz,
                                           float sx, float sy, float sz, float gx, float gy, float gz) {
        return new ModelPart(List.of(new ModelPart.Cube(u, v, px, py, pz, sx, sy, sz, gx, gy, gz, false, 64, 64, SEM_FUNDO)), Map.of());
    }

    /** Assa a camada do modelo e guarda a instância compartilhada. */
    public static void assar(EntityModelSet modelos) {
        instancia = new ModeloRoupaoMago<>(comPartesSemFundo(modelos.bakeLayer(CAMADA)));
    }

    /** A instância compartilhada; assada sob demanda se ainda não existir. */
    @SuppressWarnings("unchecked")
    public static <T extends LivingEntity> ModeloRoupaoMago<T> instancia() {
        if (instancia == null) assar(Minecraft.getInstance().getEntityModels());
        // One instance serves every entity type. The cast is unchecked but cannot fail at run time
        // because of type erasure.
        return (ModeloRoupaoMago<T>) instancia;
    }

    /** Mostra apenas as partes do roupão pertencentes a esse slot e ao nível dado. */
    public void preparar(EquipmentSlot slot, int nivel) {
        // Every joint and robe piece is set below, so nothing left visible for an earlier slot
        // carries over. Any slot other than these four ends with everything hidden.
        setAllVisible(false);
        boolean ehCapacete = slot == EquipmentSlot.HEAD;
        boolean ehPeito = slot == EquipmentSlot.CHEST;
        boolean ehCalca = slot == EquipmentSlot.LEGS;
        boolean ehBota = slot == EquipmentSlot.FEET;

        head.visible = ehCapacete;
        hat.visible = ehCapacete;
        // The body also shows for LEGS so that cintura can draw, but every other body piece
        // requires CHEST.
        body.visible = ehPeito || ehCalca;
        rightArm.visible = ehPeito;
        leftArm.visible = ehPeito;
        rightLeg.visible = ehCalca || ehBota;
        leftLeg.visible = ehCalca || ehBota;

        // chapéu
        cone1.visible = ehCapacete;
        copa.visible = ehCapacete;
        aba.visible = ehCapacete;
        // chifres a partir do nível 4, estrela no nível 5
        chifreDireito.visible = chifreEsquerdo.visible = nivel >= 4;
        // Horns and star depend only on the level. They sit under the head, so they are not drawn
        // unless the slot is HEAD. Level 4 shows the horns and level 5 adds the star.
        estrela.visible = nivel >= 5;

        // tronco: a saia recortada substitui a saia a partir do nível 4
        corpo.visible = ehPeito;
        // Exactly one skirt shows: the plain one below level 4 and the cut one from 4 up.
        saia.visible = ehPeito && nivel < 4;
        saiaRecortada.visible = ehPeito && nivel >= 4;
        // Chest pieces build up by level. Torso, skirt and sleeves show at any level, 2 adds
        // shoulder pads, 3 the collar, and 4 the cape.
        gola.visible = ehPeito && nivel >= 3;
        capa.visible = ehPeito && nivel >= 4;
        bracoDireito.visible = bracoEsquerdo.visible = ehPeito;
        ombreiraDireita.visible = ombreiraEsquerda.visible = ehPeito && nivel >= 2;
        cintura.visible = ehCalca;

        pernaDireita.visible = pernaEsquerda.visible = ehCalca;
        botaDireita.visible = botaEsquerda.visible = ehBota;
        bicoDireito.visible = bicoEsquerdo.visible = ehBota;
    }
}
