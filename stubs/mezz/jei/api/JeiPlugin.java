// Stand-in for the host's mezz.jei.api.JeiPlugin (JEI is not available here): marks a JEI plugin class.
package mezz.jei.api;
import java.lang.annotation.*;
@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface JeiPlugin {}
