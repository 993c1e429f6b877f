package solletro.client.face;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** The render type the eye effects are painted with: their texture added onto the frame, seen from both sides, writing no depth. */
final class FaceFxType extends RenderType {
    private static final Map<ResourceLocation, RenderType> ADDITIVE = new ConcurrentHashMap<>();

    private FaceFxType(ResourceLocation texture) {
        super("punchy_moves_face_fx", texture);
    }

    /** The type for this texture, made once. */
    static RenderType additive(ResourceLocation texture) {
        return ADDITIVE.computeIfAbsent(texture, FaceFxType::new);
    }
}
