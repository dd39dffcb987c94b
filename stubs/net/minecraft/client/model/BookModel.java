// Stand-in for the host's net.minecraft.client.model.BookModel (Minecraft is not available here): the enchanting book, draws nothing.
package net.minecraft.client.model;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
/**
 * setupAnim ignores its page and opening amounts, unlike the real model, which poses the pages
 * from them.
 */
public class BookModel extends Model {
    private final ModelPart root;
    public BookModel(ModelPart root) { super(RenderType::entitySolid); this.root = root; }
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {}
    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {}
    public void setupAnim(float time, float rightPageFlipAmount, float leftPageFlipAmount, float bookOpenAmount) {}
}
