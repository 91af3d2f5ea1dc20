// Stand-in for a Minecraft server (stubs/, see README), not the real one: it loads the plug-in that
// plugin.yml names, keeps players, hands on commands and events, runs ticks, and reads console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public final class Console {
    static final Map<UUID, Gamer> players = new LinkedHashMap<>();
    static final List<Listener> listeners = new ArrayList<>();
    private static final Path CACHE = Path.of("usercache.txt");
    private static JavaPlugin plugin;

    public static void main(String[] args) throws Exception {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) run(line);
        stop();
    }

    /** Loads and enables the plug-in that plugin.yml on the classpath names. */
    public static void start() throws Exception {
        players.clear();
        listeners.clear();
        if (Files.exists(CACHE)) Files.readAllLines(CACHE).forEach(Console::known);
        String main = new PluginDescriptionFile(Console.class.getResourceAsStream("/plugin.yml")).getMain();
        plugin = (JavaPlugin) Class.forName(main).getDeclaredConstructor().newInstance();
        plugin.onEnable();
        BukkitRunnable.settle();
    }

    public static void stop() throws Exception {
        BukkitRunnable.settle();
        BukkitRunnable.cancelAll();
        plugin.onDisable();
    }

    /** One console line; asynchronous tasks started before it have finished when it runs. */
    public static void run(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            BukkitRunnable.settle();
            switch (w[0]) {
                case "" -> {}
                case "join" -> join(w[1], w.length > 2 && w[2].equals("op"));
                case "quit" -> {
                    Gamer gamer = online(w[1]);
                    gamer.online = false;
                    gamer.open = null;
                    System.out.println(gamer.name + " left the game");
                }
                case "tick" -> {
                    for (int i = Integer.parseInt(w[1]); i > 0; i--) BukkitRunnable.tick();
                }
                case "click" -> click(online(w[1]), Integer.parseInt(w[2]), ClickType.valueOf(w[3]));
                case "look" -> look(online(w[1]));
                default -> {
                    if (w.length < 2 || !w[1].startsWith("/")) throw new IllegalArgumentException("unknown line: " + line);
                    command(online(w[0]), w[1].substring(1), Arrays.copyOfRange(w, 2, w.length));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Gamer online(String name) {
        Gamer gamer = (Gamer) Bukkit.getPlayerExact(name);
        if (gamer == null) throw new IllegalArgumentException(name + " is not online");
        return gamer;
    }

    /** Players who ever joined stay known, across runs too, through usercache.txt. */
    private static Gamer known(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return players.computeIfAbsent(id, k -> new Gamer(name, k));
    }

    private static void join(String name, boolean op) throws IOException {
        if (players.values().stream().noneMatch(g -> g.name.equals(name))) {
            Files.writeString(CACHE, name + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        Gamer gamer = known(name);
        gamer.op = op;
        gamer.online = true;
        System.out.println(name + " joined the game");
        fire(new PlayerJoinEvent(gamer));
    }

    private static void command(Gamer gamer, String label, String[] args) {
        if (!plugin.getDescription().getCommands().containsKey(label)) gamer.sendMessage("Unknown command");
        else plugin.onCommand(gamer, new Command(label), label, args);
    }

    /** A click that no listener cancels picks the item up out of the slot. */
    private static void click(Gamer gamer, int slot, ClickType type) {
        Chest chest = gamer.open;
        if (chest == null) throw new IllegalStateException(gamer.name + " has no open inventory");
        InventoryClickEvent event = new InventoryClickEvent(gamer, new InventoryView(chest.title), chest.items[slot], type);
        fire(event);
        if (!event.isCancelled()) chest.items[slot] = null;
    }

    private static void look(Gamer gamer) {
        Chest chest = gamer.open;
        System.out.println(chest == null ? "no open inventory" : chest.title);
        for (int slot = 0; chest != null && slot < chest.items.length; slot++) {
            ItemStack item = chest.items[slot];
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            System.out.println(slot + " " + item.getType() + " " + meta.getDisplayName());
            for (String line : meta.getLore()) System.out.println("    " + line);
        }
        String target = gamer.target == null ? "-" : ((Player) gamer.target).getName();
        System.out.println(gamer.name + ": " + gamer.mode + ", at " + gamer.location + ", spectating " + target);
    }

    /** Each @EventHandler method of the registered listeners whose parameter takes the event. */
    static void fire(Object event) {
        for (Listener listener : new ArrayList<>(listeners)) {
            for (Method method : listener.getClass().getMethods()) {
                if (!method.isAnnotationPresent(EventHandler.class) || !method.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    method.invoke(listener, event);
                } catch (ReflectiveOperationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static final class Chest implements Inventory {
        final ItemStack[] items;
        final String title;

        Chest(int size, String title) {
            items = new ItemStack[size];
            this.title = title;
        }

        public void setItem(int slot, ItemStack item) { items[slot] = item == null || item.getType() == Material.AIR ? null : item; }
    }

    static final class Gamer implements Player {
        final String name;
        final UUID id;
        boolean op;
        boolean online;
        GameMode mode = GameMode.SURVIVAL;
        Location location = new Location(10 * players.size(), 64, 0);
        Entity target;
        Chest open;

        Gamer(String name, UUID id) {
            this.name = name;
            this.id = id;
        }

        public String getName() { return name; }
        public UUID getUniqueId() { return id; }
        public boolean isOnline() { return online; }
        /**
         * Any permission name is granted exactly when the player joined with "op", whereas Bukkit
         * resolves each permission from its default and any attachments.
         */
        public boolean hasPermission(String permission) { return op; }
        public void sendMessage(String message) { System.out.println("[" + name + "] " + message); }
        public void playSound(Location at, Sound sound, float volume, float pitch) { sendMessage("♪ " + sound); }
        public Location getLocation() { return location; }

        public boolean teleport(Entity destination) {
            location = destination.getLocation();
            return true;
        }

        public void setSpectatorTarget(Entity entity) { target = entity; }
        public void setGameMode(GameMode mode) { this.mode = mode; }

        public InventoryView openInventory(Inventory inventory) {
            open = (Chest) inventory;
            return new InventoryView(open.title);
        }

        public void closeInventory() { open = null; }
    }
}
