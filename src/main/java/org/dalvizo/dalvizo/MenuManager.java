/*
 * Builds the two chest menus of the report system from DatabaseManager data: a paged list of
 * suspects, each shown as a player head with its latest reports, and a fixed list of one sender's
 * own reports with their statistics. The suspect menu's layout, texts, sounds and animation speed
 * come from menur.yml, which is loaded into menuConfig and can be reread with reloadMenuConfig.
 * openMenu opens an empty inventory at once and then fills it over four timer runs. reportPages
 * keeps the page last passed to openMenu for each player.
 */
package org.dalvizo.dalvizo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Менеджер GUI меню
 */
public class MenuManager {

    private final DalviZo plugin;
    private FileConfiguration menuConfig;
    /**
     * Public and mutable, keyed by player UUID; this class only writes it, in openMenu, and never
     * removes entries.
     */
    public final Map<UUID, Integer> reportPages = new HashMap<>();

    public MenuManager(DalviZo plugin) {
        this.plugin = plugin;
        // Loaded in the constructor so that menuConfig is set before any open call reads it.
        loadMenuConfig();
    }

    private void loadMenuConfig() {
        File menuFile = new File(plugin.getDataFolder(), "menur.yml");
        if (!menuFile.exists()) {
            // Copies the bundled default only when no file exists, so edits made on disk are kept.
            plugin.saveResource("menur.yml", false);
        }
        // Replaces the whole configuration object. A running animation reads the menuConfig field
        // at each step, so it also sees values loaded midway.
        this.menuConfig = YamlConfiguration.loadConfiguration(menuFile);
    }

    /**
     * Открыть главное меню жалоб с анимацией
     */
    public void openMenu(Player p, int page) {
        Map<UUID, List<DatabaseManager.ReportData>> map = plugin.getDatabaseManager().getReportsGrouped();
        List<Map.Entry<UUID, List<DatabaseManager.ReportData>>> list = new ArrayList<>(map.entrySet());
        
        // Сортировка: онлайн игроки вверху, затем по количеству жалоб (больше - выше)
        list.sort((a, b) -> {
            // Online state is looked up anew on each comparison, and two suspects with the same
            // state fall through to the report count. For example, online A with 2 reports sorts
            // before offline B with 9, and offline B with 9 sorts before offline C with 4.
            Player pa = Bukkit.getPlayer(a.getKey());
            Player pb = Bukkit.getPlayer(b.getKey());
            if (pa != null && pb == null) return -1;
            if (pa == null && pb != null) return 1;
            return Integer.compare(b.getValue().size(), a.getValue().size());
        });

        // '&' becomes the section sign Minecraft uses for colour codes; the same replace is
        // applied to every configured text below.
        String title = menuConfig.getString("menu.title", "&x&F&F&0&0&0&0☠ &x&F&F&6&6&0&0Жалобы").replace("&", "§");
        // menu.size defaults to 54, which is six rows; Bukkit rejects sizes that are not a
        // multiple of 9.
        Inventory inv = Bukkit.createInventory(null, menuConfig.getInt("menu.size", 54), title);
        reportPages.put(p.getUniqueId(), page);
        // The inventory opens empty, and the timer below fills it in place, so the player sees
        // each step as it is set.
        p.openInventory(inv);

        // Анимация открытия
        new BukkitRunnable() {
            // Counts timer runs. The first run comes at once, then one every animation.delay-ticks
            // (default 2): 0 draws dark frames, 1 primary frames, 2 heads and 3 navigation, after
            // which the task stops.
            int step = 0;
            
            @Override
            public void run() {
                // Only a logout stops the animation; closing the inventory alone does not.
                if (!p.isOnline()) {
                    cancel();
                    return;
                }
                
                // The step advances before it runs, so a step that throws is not run again.
                int current = step++;
                if (current == 0) {
                    // Этап 1: Темные рамки
                    if (menuConfig.getBoolean("frames.dark.enabled", true)) {
                        // Material.valueOf throws IllegalArgumentException on an unknown name,
                        // which aborts this step only; the next run goes on with the next step.
                        ItemStack dark = createPane(
                            Material.valueOf(menuConfig.getString("frames.dark.material", "BLACK_STAINED_GLASS_PANE")),
                            menuConfig.getString("frames.dark.name", "&8⚝")
                        );
                        // Slots come only from the config list, so a missing or empty list places
                        // no pane.
                        for (int s : menuConfig.getIntegerList("frames.dark.slots")) {
                            inv.setItem(s, dark);
                        }
                    }
                    // The sound plays even when this frame set is disabled.
                    playSound(p, "animation.sounds.dark-frame", "BLOCK_STONE_PLACE");
                } else if (current == 1) {
                    // Этап 2: Оранжевые рамки
                    if (menuConfig.getBoolean("frames.primary.enabled", true)) {
                        ItemStack primary = createPane(
                            Material.valueOf(menuConfig.getString("frames.primary.material", "ORANGE_STAINED_GLASS_PANE")),
                            menuConfig.getString("frames.primary.name", "&6⚝")
                        );
                        for (int s : menuConfig.getIntegerList("frames.primary.slots")) {
                            inv.setItem(s, primary);
                        }
                    }
                    playSound(p, "animation.sounds.primary-frame", "BLOCK_STONE_PLACE");
                } else if (current == 2) {
                    // Этап 3: Очищаем слоты для голов
                    for (int slot : menuConfig.getIntegerList("head-slots")) {
                        // Clears the head slots first, so panes from steps 0 and 1 that share a
                        // slot with a head are removed even when fewer heads are shown.
                        inv.setItem(slot, new ItemStack(Material.AIR));
                    }
                    // The info item always goes to slot 4, over any frame placed there.
                    addInfoItem(inv);
                    
                    // Заполняем головы игроков
                    int[] headSlots = menuConfig.getIntegerList("head-slots").stream().mapToInt(i -> i).toArray();
                    int idx = 0;
                    // A page holds 28 suspects, whatever the number of head slots. Page 1 starts
                    // at index 28, and with 40 suspects end is min(56, 40) = 40.
                    int start = page * 28;
                    int end = Math.min(start + 28, list.size());
                    
                    // Stops at the page end or at the last head slot, whichever comes first, so
                    // with fewer than 28 slots part of each page is never shown.
                    for (int i = start; i < end && idx < headSlots.length; i++) {
                        Map.Entry<UUID, List<DatabaseManager.ReportData>> e = list.get(i);
                        UUID uuid = e.getKey();
                        List<DatabaseManager.ReportData> reps = e.getValue();
                        // The displayed name is the suspect name stored on the first report of the
                        // group.
                        String name = reps.get(0).suspectName;
                        
                        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
                        SkullMeta sm = (SkullMeta) head.getItemMeta();
                        // The skull owner is set from the UUID, so online and offline suspects
                        // both get their own head.
                        sm.setOwningPlayer(Bukkit.getOfflinePlayer(uuid));
                        
                        boolean on = Bukkit.getPlayer(uuid) != null;
                        String status = on ? 
                            menuConfig.getString("display.status.online", "&a● Онлайн") :
                            menuConfig.getString("display.status.offline", "&8● Оффлайн");
                        
                        // {suspect} and {status} are filled in before '&' is replaced, so colour
                        // codes inside the status text are converted too.
                        sm.setDisplayName(menuConfig.getString("display.name-format", "&6Подозреваемый &f{suspect} &7- {status}")
                            .replace("{suspect}", name)
                            .replace("{status}", status)
                            .replace("&", "§"));
                        
                        List<String> lore = new ArrayList<>();
                        for (String line : menuConfig.getStringList("display.header")) {
                            // {count} is the suspect's full number of reports, not only the five
                            // listed below.
                            lore.add(line.replace("{count}", String.valueOf(reps.size())).replace("&", "§"));
                        }
                        
                        // The date pattern comes from the main config, not menur.yml. An invalid
                        // pattern throws here and ends this step with the heads unfinished.
                        SimpleDateFormat sdf = new SimpleDateFormat(plugin.getConfig().getString("date-format", "dd/MM/yyyy HH:mm:ss"));
                        String fmt = menuConfig.getString("display.report-format", " &8⤹ &f{reason} &7( {sender} | {date} ) ");
                        
                        // At most five reports per head, in the order the database returned them.
                        for (int j = 0; j < Math.min(reps.size(), 5); j++) {
                            DatabaseManager.ReportData r = reps.get(j);
                            // timestamp is taken as milliseconds since the epoch, as Date expects.
                            lore.add(fmt.replace("{reason}", r.reason)
                                .replace("{sender}", r.senderName)
                                .replace("{date}", sdf.format(new Date(r.timestamp)))
                                .replace("&", "§"));
                        }
                        
                        // Reports not shown above; never below 0 (3 reports give 0).
                        int rem = Math.max(0, reps.size() - 5);
                        for (String line : menuConfig.getStringList("display.footer")) {
                            lore.add(line.replace("{remained}", String.valueOf(rem)).replace("&", "§"));
                        }
                        
                        sm.setLore(lore);
                        head.setItemMeta(sm);
                        // idx advances only when a head is placed, so heads fill headSlots in
                        // their configured order.
                        inv.setItem(headSlots[idx++], head);
                    }
                    playSound(p, "animation.sounds.heads", "ENTITY_EXPERIENCE_ORB_PICKUP");
                } else if (current == 3) {
                    // Этап 4: Навигация
                    // Cancelled first, so a bad navigation material still ends the task.
                    cancel();
                    // A back arrow appears only after the first page.
                    if (page > 0) {
                        ItemStack back = new ItemStack(Material.valueOf(menuConfig.getString("navigation.back.material", "ARROW")));
                        ItemMeta m = back.getItemMeta();
                        m.setDisplayName(menuConfig.getString("navigation.back.name", "&6[&e◀&6] &fПредыдущая").replace("&", "§"));
                        back.setItemMeta(m);
                        inv.setItem(menuConfig.getInt("navigation.back.slot", 48), back);
                    }
                    
                    // A next arrow appears only when suspects remain past this page. With 40
                    // suspects, page 0 gives 28 < 40 and shows it; page 1 gives 56 and does not.
                    if ((page + 1) * 28 < list.size()) {
                        ItemStack next = new ItemStack(Material.valueOf(menuConfig.getString("navigation.next.material", "ARROW")));
                        ItemMeta m = next.getItemMeta();
                        m.setDisplayName(menuConfig.getString("navigation.next.name", "&6[&e▶&6] &fСледующая").replace("&", "§"));
                        next.setItemMeta(m);
                        inv.setItem(menuConfig.getInt("navigation.next.slot", 50), next);
                    }
                    
                    ItemStack info = new ItemStack(Material.valueOf(menuConfig.getString("navigation.info.material", "PAPER")));
                    ItemMeta m = info.getItemMeta();
                    // The page number shown is one-based, so page 0 appears as 1.
                    m.setDisplayName(menuConfig.getString("navigation.info.name", "&6[⚝] &fСтраница &6{page} &6[⚝]").replace("{page}", String.valueOf(page + 1)).replace("&", "§"));
                    info.setItemMeta(m);
                    inv.setItem(menuConfig.getInt("navigation.info.slot", 49), info);
                    
                    playSound(p, "animation.sounds.navigation", "UI_BUTTON_CLICK");
                }
            }
        }.runTaskTimer(plugin, 0L, menuConfig.getLong("animation.delay-ticks", 2L));
    }

    /**
     * Открыть меню списка жалоб отправителя
     */
    public void openReportsListMenu(Player p) {
        List<DatabaseManager.ReportData> reports = plugin.getDatabaseManager().getReportsBySender(p.getUniqueId());
        // Statistics come from the database through StatsManager and fill the totem item below.
        StatsManager.PlayerStats stats = plugin.getStatsManager().getPlayerStats(p.getUniqueId());
        
        String title = "&6⚡ &fВаши жалобы &6⚡".replace("&", "§");
        Inventory inv = Bukkit.createInventory(null, 54, title);
        
        // Заполняем рамки
        ItemStack dark = createPane(Material.BLACK_STAINED_GLASS_PANE, "&8⬛");
        ItemStack orange = createPane(Material.ORANGE_STAINED_GLASS_PANE, "&6⬛");
        
        // These frame slots are fixed here and ignore menur.yml. Slot 49 gets a dark pane that the
        // close arrow replaces later.
        int[] darkSlots = {0, 1, 7, 8, 9, 17, 18, 26, 27, 35, 36, 37, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53};
        int[] orangeSlots = {2, 3, 4, 5, 6, 10, 16, 19, 25, 28, 34, 38, 39, 40, 41, 42};
        
        for (int s : darkSlots) inv.setItem(s, dark);
        for (int s : orangeSlots) inv.setItem(s, orange);
        
        // Информация о статистике
        ItemStack statsItem = new ItemStack(Material.TOTEM_OF_UNDYING);
        ItemMeta statsMeta = statsItem.getItemMeta();
        statsMeta.setDisplayName("§6⚡ §fВаша Статистика §6⚡");
        
        List<String> statsLore = new ArrayList<>();
        statsLore.add("§8▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬");
        statsLore.add("§e>> §fВсего жалоб: §6" + stats.totalReports);
        statsLore.add("§e>> §fПринятые: §a" + stats.acceptedReports);
        statsLore.add("§e>> §fОтклонённые: §c" + stats.rejectedReports);
        statsLore.add("");
        statsLore.add("§e>> §fРепутация: §b" + stats.reputation + " / 100");
        statsLore.add("§e>> §fДоверие: §d" + stats.trust);
        statsLore.add("§e>> §fВлияние: §e" + stats.influence);
        statsLore.add("§8▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬");
        statsMeta.setLore(statsLore);
        statsItem.setItemMeta(statsMeta);
        // Slot 22 lies among the report slots, which skip it.
        inv.setItem(22, statsItem);
        
        // Заполняем бумагки с жалобами
        SimpleDateFormat sdf = new SimpleDateFormat(plugin.getConfig().getString("date-format", "dd/MM/yyyy HH:mm:ss"));
        // 14 slots, so only the first 14 reports returned for this sender are shown; the rest are
        // dropped without notice.
        int[] slots = {11, 12, 13, 14, 15, 20, 21, 23, 24, 29, 30, 31, 32, 33};
        int idx = 0;
        
        for (DatabaseManager.ReportData r : reports) {
            if (idx >= slots.length) break;
            
            ItemStack item = new ItemStack(Material.PAPER);
            ItemMeta meta = item.getItemMeta();
            
            // Any status other than pending or accepted is shown as rejected.
            String status = r.status.equals("pending") ? "§eОжидает" : 
                           r.status.equals("accepted") ? "§aПринята" : "§cОтклонена";
            
            meta.setDisplayName("§6Жалоба #" + r.id);
            
            List<String> lore = new ArrayList<>();
            lore.add("§7Нарушитель: §f" + r.suspectName);
            lore.add("§7Причина: §f" + r.reason);
            lore.add("§7Дата: §f" + sdf.format(new Date(r.timestamp)));
            lore.add("§7Статус: " + status);
            
            meta.setLore(lore);
            item.setItemMeta(meta);
            inv.setItem(slots[idx++], item);
        }
        
        // Кнопка закрытия
        ItemStack back = new ItemStack(Material.ARROW);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName("§c[§4◀§c] §fЗакрыть");
        back.setItemMeta(backMeta);
        // Placed last, so it overwrites the dark pane in slot 49.
        inv.setItem(49, back);
        
        p.openInventory(inv);
    }

    /**
     * Adds the fixed help text and the total report count, read from the database each time the
     * suspect menu reaches step 2.
     */
    private void addInfoItem(Inventory inv) {
        ItemStack info = new ItemStack(Material.NETHER_STAR);
        ItemMeta meta = info.getItemMeta();
        meta.setDisplayName("§6⚡ §fИнформация §6⚡");
        
        List<String> lore = new ArrayList<>();
        lore.add("§7ЛКМ по голове — §fследить за игроком");
        lore.add("§7ПКМ по голове — §fудалить жалобы");
        lore.add("§7Shift+ЛКМ — §aпринять жалобу (+10 реп)");
        lore.add("§7Shift+ПКМ — §cотклонить жалобу");
        lore.add("");
        lore.add("§6Всего жалоб в базе: §f" + plugin.getDatabaseManager().getTotalReportsCount());
        
        meta.setLore(lore);
        info.setItemMeta(meta);
        inv.setItem(4, info);
    }

    /**
     * An unknown sound name, or any other failure, is dropped silently, so a bad entry only mutes
     * that step. Volume and pitch are both 1.
     */
    private void playSound(Player p, String configPath, String defaultSound) {
        try {
            Sound sound = Sound.valueOf(menuConfig.getString(configPath, defaultSound));
            p.playSound(p.getLocation(), sound, 1f, 1f);
        } catch (Exception ignored) {}
    }

    /**
     * Builds a single item of the given material whose display name has its '&' codes converted.
     */
    private ItemStack createPane(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name.replace("&", "§"));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Returns the current object; a later reload replaces it rather than changing it.
     */
    public FileConfiguration getMenuConfig() {
        return menuConfig;
    }

    /**
     * Only menur.yml is reread; the main config that holds date-format is not touched here.
     */
    public void reloadMenuConfig() {
        loadMenuConfig();
    }
}
