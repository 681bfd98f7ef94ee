// Example host, a stand-in for Forge on Minecraft 1.20.1: it loads the mod as Forge would and lets a user drive it.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import com.lanravan.LanraVanMain;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.javafmlmod.AutomaticEventSubscriber;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Does the host's part and no more: loads the mod, starts a server with one operator player and
 * its client in this process (as single-player does), and reads commands from standard input.
 * Run: {@code mvn -q -ntp compile exec:java}, config files land under {@code run/}.
 */
public final class ExampleHost {
    private static ExampleHost started;

    public final MinecraftServer server;
    public final ServerPlayer player;
    public final Minecraft mc = Minecraft.m_91087_();
    private int serverSeen;
    private int clientSeen;
    /** What the last {@link #screen()} listed: widgets, then drawn texts {text, x, y} and items {stack, x, y}. */
    private final List<Object> listed = new ArrayList<>();

    /** Starts the mod once per process under runDir; later calls return the same host. */
    public static synchronized ExampleHost start(Path runDir) throws Exception {
        if (started == null) started = new ExampleHost(runDir);
        return started;
    }

    private ExampleHost(Path runDir) throws Exception {
        FMLPaths.loadAbsolutePaths(runDir);
        // The game registers its own effects before any mod loads.
        Class.forName(MobEffects.class.getName());

        // Forge constructs the dependencies first, then this mod, then its subscriber classes.
        new JujutsucraftMod();
        new LanraVanMain();
        for (Class<?> cls : subscriberClasses()) AutomaticEventSubscriber.register(cls);

        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.post(new RegisterEvent());
        modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.SUPPLIERS));
        modBus.post(new RegisterKeyMappingsEvent(new ArrayList<>()));
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new BuildCreativeModeTabContentsEvent(CreativeModeTabs.f_256797_));
        modBus.post(new BuildCreativeModeTabContentsEvent(CreativeModeTabs.f_256731_));
        modBus.post(new FMLLoadCompleteEvent());

        server = new MinecraftServer(runDir.resolve("world"));
        ServerLifecycleHooks.setCurrentServer(server);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));

        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes()), "Dev");
        ServerLevel level = server.m_129783_();
        player = new ServerPlayer(server, level, profile);
        player.permissionLevel = 4;
        server.m_6846_().addPlayer(player);
        level.m_7967_(player);
        mc.f_91073_ = new ClientLevel(level);
        mc.f_91074_ = new LocalPlayer(mc.f_91073_, profile);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** The mod's classes that carry @Mod.EventBusSubscriber, found as Forge finds them: by scanning the mod. */
    private static List<Class<?>> subscriberClasses() throws IOException, URISyntaxException, ClassNotFoundException {
        Path root = Paths.get(LanraVanMain.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<Class<?>> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root.resolve("com/lanravan"))) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class")).sorted()::iterator) {
                String name = root.relativize(f).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                Class<?> cls = Class.forName(name, false, ExampleHost.class.getClassLoader());
                if (cls.isAnnotationPresent(Mod.EventBusSubscriber.class)) found.add(cls);
            }
        }
        return found;
    }

    /** Runs a command as the player types it in chat and returns what the player was told. */
    public List<String> command(String line) {
        mc.f_91074_.f_108617_.m_246623_(line.startsWith("/") ? line.substring(1) : line);
        return said();
    }

    /** Messages the player got since the last call, server side and client side. */
    public List<String> said() {
        List<String> out = new ArrayList<>();
        List<Component> s = player.messages;
        for (; serverSeen < s.size(); serverSeen++) out.add(s.get(serverSeen).getString());
        List<Component> c = mc.f_91074_.messages;
        for (; clientSeen < c.size(); clientSeen++) out.add(c.get(clientSeen).getString());
        return out;
    }

    /** Runs n server ticks (players, then every other entity), each followed by a client tick. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
            server.m_129783_().advanceGameTime();
            for (ServerPlayer p : new ArrayList<>(server.m_6846_().m_11314_())) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
                p.m_8119_();
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
            }
            for (Entity e : server.m_129783_().allEntities()) {
                if (!(e instanceof ServerPlayer) && !e.m_213877_()) e.m_8119_();
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
            // The server sends the player's inventory to its client, which keeps a copy.
            Inventory from = player.m_150109_(), to = mc.f_91074_.m_150109_();
            for (int slot = 0; slot < from.m_6643_(); slot++) to.m_6836_(slot, from.m_8020_(slot).m_41777_());
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            mc.m_91398_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
    }

    /** Presses a key mapping (by its name, e.g. key.lanravan.open_stats) or a GLFW key code, ticks, releases, ticks. */
    public void key(String nameOrCode) {
        int code = -1;
        for (KeyMapping k : KeyMapping.all()) {
            if (k.m_90860_().equals(nameOrCode)) code = k.getKey().m_84873_();
        }
        if (code < 0) code = Integer.parseInt(nameOrCode);
        InputConstants.pressKey(code);
        tick(1);
        InputConstants.releaseKey(code);
        tick(1);
    }

    /** Adds a new entity of that registered type three blocks in front of the player, as /summon does. */
    public String summon(String id) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id));
        if (type == null) return "no entity type " + id;
        Entity e = type.m_20615_(server.m_129783_());
        Vec3 look = player.m_20154_();
        e.m_6034_(player.m_20185_() + look.f_82479_ * 3, player.m_20186_(), player.m_20189_() + look.f_82481_ * 3);
        return server.m_129783_().m_7967_(e) ? "summoned " + describe(e) : "not added: " + id;
    }

    /** Puts the stack into the player's selected hotbar slot, as /give does for an empty hand. */
    public String give(String id, int count) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        if (item == null) return "no item " + id;
        player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(item, count));
        return "gave " + player.m_21205_() + " into slot " + player.m_150109_().f_35977_;
    }

    /** The player hits the nearest living entity as a left click does: a player attack for his attack damage. */
    public String attack() {
        LivingEntity target = null;
        for (Entity e : server.m_129783_().allEntities()) {
            if (e != player && e instanceof LivingEntity le && le.m_6084_()
                    && (target == null || player.m_20280_(e) < player.m_20280_(target))) target = le;
        }
        if (target == null) return "nothing to hit";
        float damage = (float) player.m_21051_(Attributes.f_22281_).m_22135_();
        target.m_6469_(player.m_269291_().m_269075_(player), damage);
        return "hit for " + damage + ": " + describe(target);
    }

    /** The entities in the level, one a line. */
    public List<String> entities() {
        List<String> out = new ArrayList<>();
        for (Entity e : server.m_129783_().allEntities()) out.add(describe(e));
        return out;
    }

    /** Type id, name, health / max health, position, a player's game mode and a mob's target. */
    private static String describe(Entity e) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        String line = "#" + e.m_19879_() + " " + (id != null ? id : e.m_6095_()) + " \"" + e.m_7755_().getString() + "\"";
        if (e instanceof LivingEntity le) line += " " + le.m_21223_() + "/" + le.m_21233_();
        line += String.format(" at %.1f %.1f %.1f", e.m_20185_(), e.m_20186_(), e.m_20189_());
        if (e instanceof ServerPlayer p) line += " " + p.f_8941_.m_9290_().m_46405_();
        LivingEntity target = e instanceof Mob m ? m.m_5448_() : null;
        if (target != null) line += " target #" + target.m_19879_() + " \"" + target.m_7755_().getString() + "\"";
        return line;
    }

    /** Lists the open screen's widgets and the texts and items it draws, numbered for type and click. */
    public List<String> screen() {
        listed.clear();
        List<String> out = new ArrayList<>();
        Screen screen = mc.f_91080_;
        if (screen == null) {
            out.add("no screen open");
            return out;
        }
        out.add(screen.getClass().getSimpleName());
        GuiGraphics graphics = new GuiGraphics();
        screen.m_88315_(graphics, -1, -1, 0f);
        for (GuiEventListener w : screen.m_6702_()) {
            listed.add(w);
            String text = w instanceof EditBox box ? "value=\"" + box.m_94155_() + "\""
                    : w instanceof AbstractWidget aw ? "\"" + aw.m_6035_().getString() + "\"" : "";
            out.add("[" + listed.size() + "] " + w.getClass().getSimpleName() + " " + text);
        }
        for (Object[] t : graphics.drawnTexts) {
            listed.add(t);
            out.add("[" + listed.size() + "] text \"" + t[0] + "\" at " + t[1] + "," + t[2]);
        }
        for (Object[] i : graphics.drawnItems) {
            listed.add(i);
            ItemStack stack = (ItemStack) i[0];
            out.add("[" + listed.size() + "] item " + ForgeRegistries.ITEMS.getKey(stack.m_41720_()) + " x" + stack.m_41613_()
                    + " at " + i[1] + "," + i[2]);
        }
        return out;
    }

    /** Sets the value of text box n of the last listing. */
    public void type(int n, String text) {
        ((EditBox) listed.get(n - 1)).m_94144_(text);
    }

    /** Clicks widget, drawn text or drawn item n of the last listing, as the mouse would. */
    public void click(int n) {
        Object item = listed.get(n - 1);
        double x, y;
        if (item instanceof AbstractWidget w) {
            x = w.m_252754_() + w.m_5711_() / 2.0;
            y = w.m_252907_() + w.m_93694_() / 2.0;
        } else if (item instanceof Object[] i && i[0] instanceof ItemStack) {
            // The middle of the 16-pixel icon.
            x = (int) i[1] + 8;
            y = (int) i[2] + 8;
        } else {
            Object[] t = (Object[]) item;
            x = (int) t[1] + mc.f_91062_.m_92895_((String) t[0]) / 2.0;
            y = (int) t[2] + 1;
        }
        click(x, y);
    }

    /** Presses and releases the mouse at that point of the open screen. */
    public void click(double x, double y) {
        Screen screen = mc.f_91080_;
        // The pointer moves there first, so a frame is drawn with it hovering.
        screen.m_88315_(new GuiGraphics(), (int) x, (int) y, 0f);
        screen.m_6375_(x, y, 0);
        if (mc.f_91080_ == screen) screen.m_6348_(x, y, 0);
    }

    /** Turns the mouse wheel over the middle of the open screen (negative scrolls down). */
    public void scroll(double amount) {
        Screen screen = mc.f_91080_;
        screen.m_6050_(screen.f_96543_ / 2.0, screen.f_96544_ / 2.0, amount);
    }

    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
    }

    public static void main(String[] args) throws Exception {
        ExampleHost host = start(Paths.get(args.length > 0 ? args[0] : "run").toAbsolutePath());
        System.out.println("Ready. /<command>, tick [n], summon <id>, give <id> [count], attack, entities, key <name|code>, screen,"
                + " type <n> <text>, click <n> | <x> <y>, scroll <amount>, quit");
        host.said().forEach(m -> System.out.println("> " + m));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            String[] w = line.split(" ", 3);
            try {
                if (line.startsWith("/")) host.command(line).forEach(m -> System.out.println("> " + m));
                else if (w[0].equals("tick")) host.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                else if (w[0].equals("summon")) System.out.println(host.summon(w[1]));
                else if (w[0].equals("give")) System.out.println(host.give(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 1));
                else if (w[0].equals("attack")) System.out.println(host.attack());
                else if (w[0].equals("entities")) host.entities().forEach(System.out::println);
                else if (w[0].equals("key")) host.key(w[1]);
                else if (w[0].equals("screen")) host.screen().forEach(System.out::println);
                else if (w[0].equals("type")) host.type(Integer.parseInt(w[1]), w.length > 2 ? w[2] : "");
                else if (w[0].equals("click") && w.length > 2) host.click(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                else if (w[0].equals("click")) host.click(Integer.parseInt(w[1]));
                else if (w[0].equals("scroll")) host.scroll(Double.parseDouble(w[1]));
                else if (w[0].equals("quit")) break;
                else if (!line.isEmpty()) System.out.println("unknown: " + line);
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            host.said().forEach(m -> System.out.println("> " + m));
            Screen open = host.mc.f_91080_;
            System.out.println("(screen: " + (open == null ? "none" : open.getClass().getSimpleName()) + ")");
        }
        host.stop();
        System.out.println("Server stopped.");
    }
}
