// Stand-in for the host's net.neoforged.api.distmarker.OnlyIn (NeoForge is not available here): marker only.
package net.neoforged.api.distmarker;
import java.lang.annotation.*;
@Retention(RetentionPolicy.CLASS) @Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR})
public @interface OnlyIn { Dist value(); }
