// Stand-in for the host's mod loader (FML and the Minecraft server are not available here): loads the mod, fires its registration and setup events, runs a server world with one player and reads typed commands.
package net.neoforged.fml.loading;

import java.io.*;
import java.lang.reflect.*;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.*;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.*;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class HostLauncher {
    public final IEventBus modBus = BusBuilder.builder().build();
    public final IEventBus gameBus = NeoForge.EVENT_BUS;
    public final List<Object> mods = new ArrayList<>();
    public final List<Class<?>> subscribers = new ArrayList<>();
    public ModContainer container;
    private static final String[] VANILLA = {"net.minecraft.core.component.DataComponents", "net.minecraft.sounds.SoundEvents",
            "net.minecraft.world.level.material.Fluids", "net.minecraft.world.effect.MobEffects", "net.minecraft.world.entity.ai.attributes.Attributes",
            "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items", "net.minecraft.world.entity.EntityType",
            "net.minecraft.core.particles.ParticleTypes", "net.minecraft.world.level.block.entity.BlockEntityType",
            "net.minecraft.world.inventory.MenuType", "net.minecraft.world.item.crafting.RecipeType"};
    public MinecraftServer server;
    public ServerPlayer player;

    /** Does the host's part: mod construction, registration, setup events, then a server world with one player. */
    public static HostLauncher start() throws Exception {
        HostLauncher h = new HostLauncher();
        // The game's own content is registered before any mod loads.
        for (String vanilla : VANILLA) Class.forName(vanilla, true, HostLauncher.class.getClassLoader());
        List<Class<?>> classes = h.annotatedClasses();
        // The byte search also matches a class that merely holds the descriptor text, as this
        // launcher does in its own constant pool, so presence is checked again here; such a class
        // is loaded but never constructed or subscribed.
        for (Class<?> c : classes) if (c.isAnnotationPresent(Mod.class)) h.construct(c);
        for (Class<?> c : classes) if (c.isAnnotationPresent(EventBusSubscriber.class)) h.subscribe(c);
        RegisterEvent.postAll(h.modBus);
        h.modBus.post(new EntityAttributeCreationEvent());
        h.modBus.post(new RegisterPayloadHandlersEvent());
        h.modBus.post(new RegisterCapabilitiesEvent());
        h.modBus.post(new FMLCommonSetupEvent());
        h.modBus.post(new FMLClientSetupEvent());
        h.modBus.post(new RegisterMenuScreensEvent());
        h.modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        h.modBus.post(new EntityRenderersEvent.RegisterRenderers());
        h.modBus.post(new EntityRenderersEvent.AddLayers());
        h.modBus.post(new RegisterKeyMappingsEvent());
        h.modBus.post(new RegisterParticleProvidersEvent());
        h.modBus.post(new RegisterColorHandlersEvent.Item());
        h.modBus.post(new RegisterClientExtensionsEvent());
        h.modBus.post(new ModelEvent.RegisterAdditional());
        h.modBus.post(new RegisterRenderStateModifiersEvent());
        h.server = new MinecraftServer();
        ServerLifecycleHooks.setCurrentServer(h.server);
        h.gameBus.post(new RegisterCommandsEvent(h.server.getCommands().getDispatcher()));
        h.player = new ServerPlayer(h.server, h.server.overworld(), new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)), "Dev"), ClientInformation.createDefault());
        h.server.getPlayerList().placeNewPlayer(h.player);
        // The client lives in the same JVM: its level and player are views of the server's.
        Minecraft mc = Minecraft.getInstance();
        mc.level = new ClientLevel(h.server.overworld());
        mc.player = new LocalPlayer(mc.level, h.player);
        h.tick(1);
        return h;
    }

    /** The host constructs each @Mod class with the parameters its constructor asks for. */
    private void construct(Class<?> c) throws Exception {
        container = new ModContainer(c.getAnnotation(Mod.class).value(), modBus);
        // Only the first public constructor is taken, in whatever order reflection lists them,
        // where FML refuses a mod class with more than one public constructor.
        Constructor<?> k = c.getConstructors()[0];
        Object[] args = new Object[k.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> p = k.getParameterTypes()[i];
            // Any other parameter type gets null here, where FML rejects a constructor that asks
            // for an argument it cannot supply.
            args[i] = p == IEventBus.class ? modBus : p == ModContainer.class ? container : p == Dist.class ? FMLEnvironment.dist : null;
        }
        mods.add(k.newInstance(args));
    }

    /** Each static @SubscribeEvent method goes on the mod bus when its event is a mod-bus event, else on the game bus. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void subscribe(Class<?> c) {
        if (!Arrays.asList(c.getAnnotation(EventBusSubscriber.class).value()).contains(FMLEnvironment.dist)) return;
        subscribers.add(c);
        for (Method m : c.getDeclaredMethods()) {
            SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);
            if (s == null || !Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1) continue;
            Class<? extends Event> type = (Class<? extends Event>) m.getParameterTypes()[0];
            m.setAccessible(true);
            Consumer<Event> call = e -> {
                try { m.invoke(null, e); }
                catch (InvocationTargetException x) { throw x.getCause() instanceof RuntimeException r ? r : new RuntimeException(x.getCause()); }
                catch (IllegalAccessException x) { throw new RuntimeException(x); }
            };
            (IModBusEvent.class.isAssignableFrom(type) ? modBus : gameBus).addListener(s.priority(), s.receiveCanceled(), (Class) type, call);
        }
    }

    /** The classes of the class path that carry @Mod or @EventBusSubscriber, found by their bytes before they are loaded. */
    private List<Class<?>> annotatedClasses() throws IOException, URISyntaxException, ClassNotFoundException {
        byte[][] marks = {"Lnet/neoforged/fml/common/Mod;".getBytes(), "Lnet/neoforged/fml/common/EventBusSubscriber;".getBytes()};
        List<String> names = new ArrayList<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Set<String> entries = new LinkedHashSet<>(Arrays.asList(System.getProperty("java.class.path").split(File.pathSeparator)));
        entries.add(Path.of(HostLauncher.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString());
        if (loader instanceof java.net.URLClassLoader u) for (var url : u.getURLs()) entries.add(Path.of(url.toURI()).toString());
        for (String entry : entries) {
            Path root = Path.of(entry);
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator)
                        if (marked(Files.readAllBytes(f), marks)) names.add(root.relativize(f).toString().replace(File.separatorChar, '.'));
                }
            } else if (entry.endsWith(".jar") && Files.isRegularFile(root)) {
                try (ZipFile z = new ZipFile(root.toFile())) {
                    for (var e : Collections.list(z.entries()))
                        if (e.getName().endsWith(".class") && marked(z.getInputStream(e).readAllBytes(), marks)) names.add(e.getName().replace('/', '.'));
                }
            }
        }
        List<Class<?>> out = new ArrayList<>();
        // Each name still ends in .class, whose six characters are cut off here, and the set drops
        // a class found in both a folder and a jar of the class path.
        for (String n : new LinkedHashSet<>(names)) out.add(Class.forName(n.substring(0, n.length() - 6), false, loader));
        return out;
    }

    private static boolean marked(byte[] bytes, byte[][] marks) {
        for (byte[] m : marks) outer: for (int i = 0; i + m.length <= bytes.length; i++) {
            for (int j = 0; j < m.length; j++) if (bytes[i + j] != m[j]) continue outer;
            return true;
        }
        return false;
    }

    public ServerLevel level() { return server.overworld(); }

    /** One game tick: the server's, then the client's. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer(() -> true);
            LocalPlayer local = Minecraft.getInstance().player;
            PacketDistributor.receiveOnClient();
            gameBus.post(new ClientTickEvent.Pre());
            if (local != null) {
                local.sync();
                gameBus.post(new PlayerTickEvent.Pre(local));
                gameBus.post(new PlayerTickEvent.Post(local));
            }
            gameBus.post(new ClientTickEvent.Post());
        }
    }

    /** Runs a line typed by the player and answers with what the player was told meanwhile. */
    public List<String> comando(String line) {
        int before = player.messages.size();
        server.getCommands().performPrefixedCommand(new CommandSourceStack(player, player.position(), player.serverLevel(), server, 4, player::sendSystemMessage), line.startsWith("/") ? line : "/" + line);
        tick(1);
        List<String> out = new ArrayList<>();
        // Only messages sent during this call and the tick after it are returned, counted from the
        // list size taken before the command ran.
        for (Component c : player.messages.subList(before, player.messages.size())) out.add(c.getString());
        return out;
    }

    /** One line per registry the mod added to: its id and how many entries carry the mod's namespaces. */
    public Map<String, Integer> registrations() {
        Set<String> ids = new HashSet<>();
        for (Object m : mods) ids.add(m.getClass().getAnnotation(Mod.class).value());
        Map<String, Integer> out = new TreeMap<>();
        for (Registry<?> r : BuiltInRegistries.REGISTRY) {
            int n = 0;
            for (var id : r.keySet()) if (ids.contains(id.getNamespace())) n++;
            if (n > 0) out.put(r.key().location().toString(), n);
        }
        return out;
    }

    public void stop() { gameBus.post(new ServerStoppedEvent(server)); }

    public static void main(String[] args) throws Exception {
        // The game as played here has Curios, whose stand-in serves the slots the mod ships.
        ModList.get().setLoaded("curios", true);
        HostLauncher h = start();
        h.registrations().forEach((k, v) -> System.out.println("registered " + v + " in " + k));
        System.out.println("mod loaded: " + h.mods.size() + " mod(s), " + h.subscribers.size() + " event subscribers; type commands, e.g. /selrivio diagnostico");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            if (line.strip().equals("stop")) break;
            for (String s : h.comando(line.strip())) System.out.println(s);
        }
        h.stop();
    }
}
