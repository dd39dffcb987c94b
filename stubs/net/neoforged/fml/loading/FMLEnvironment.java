// Stand-in for the host's net.neoforged.fml.loading.FMLEnvironment (FML is not available here): client and server share one JVM, so CLIENT by default.
package net.neoforged.fml.loading;
import net.neoforged.api.distmarker.Dist;
public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
    public static boolean production = false;
    public static Dist getDist() { return dist; } }
