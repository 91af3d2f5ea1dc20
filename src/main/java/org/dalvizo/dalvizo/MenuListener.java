/*
 * Handles clicks in the complaint menus by matching the open view's title against the configurable
 * main-menu title and a fixed list title, cancelling the click in both. In the main menu, named
 * page items reopen the menu at the neighbouring page that the menu manager tracks per player, and
 * decoration items are ignored. A player head identifies a suspect, and the click type chooses to
 * accept, reject, follow or delete their reports through the database manager. The list menu only
 * reacts to a close item.
 */
package org.dalvizo.dalvizo;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class MenuListener implements Listener {

    private final DalviZo plugin;

    public MenuListener(DalviZo plugin) {
        this.plugin = plugin;
        // Registration happens in the constructor, so creating the instance is all that is needed
        // to start receiving events.
        Bukkit.getPluginManager().registerEvents(this, plugin);
        plugin.getLogger().info("§aMenuListener зарегистрирован!");
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        Player p = (Player) e.getWhoClicked();
        String title = e.getView().getTitle();
        plugin.getLogger().info("Клик в инвентаре: " + title);

        // Both titles get & turned into §, so the configured title must use & codes: "&6Reports"
        // becomes "§6Reports" and then has to equal the view title exactly. The default applies
        // when the key is missing.
        String mainTitle = plugin.getMenuManager().getMenuConfig()
                .getString("menu.title", "&x&F&F&0&0&0&0☠ &x&F&F&6&6&0&0Жалобы")
                .replace("&", "§");
        String listTitle = "&6⚡ &fВаши жалобы &6⚡".replace("&", "§");

        if (title.equals(mainTitle)) {
            // Cancelling before dispatch means items never move, even when no branch below acts on
            // the click.
            e.setCancelled(true);
            handleMainMenu(e, p);
        } else if (title.equals(listTitle)) {
            e.setCancelled(true);
            handleListMenu(e, p);
        }
    }
    private void handleMainMenu(InventoryClickEvent e, Player p) {
        ItemStack item = e.getCurrentItem();
        if (item == null || item.getType() == Material.AIR) return;

        // === ПЕРЕКЛЮЧЕНИЕ СТРАНИЦ ===
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
            String name = item.getItemMeta().getDisplayName();

            // Buttons are found by substring of the display name in either language, so any item
            // whose name contains these words pages the menu.
            if (name.contains("Предыдущая") || name.contains("Previous")) {
                // With no stored page the default is 0, so "Previous" asks openMenu for page -1.
                // Any range check is left to openMenu.
                int page = plugin.getMenuManager().reportPages.getOrDefault(p.getUniqueId(), 0);
                plugin.getMenuManager().openMenu(p, page - 1);
                return;
            }
            if (name.contains("Следующая") || name.contains("Next")) {
                int page = plugin.getMenuManager().reportPages.getOrDefault(p.getUniqueId(), 0);
                plugin.getMenuManager().openMenu(p, page + 1);
                return;
            }
        }

        // === КНОПКИ УПРАВЛЕНИЯ ===
        if (item.getType().name().contains("STAINED_GLASS_PANE")) return;
        // Panes, paper, arrows and nether stars are layout or control items, so clicks on them do
        // nothing.
        if (item.getType() == Material.PAPER || item.getType() == Material.ARROW || item.getType() == Material.NETHER_STAR) return;

        // === ПРОВЕРКА НА ГОЛОВУ ===
        if (item.getType() != Material.PLAYER_HEAD) return;

        SkullMeta skull = (SkullMeta) item.getItemMeta();
        if (skull == null) return; // ← ГОЛОВА БЕЗ META

        OfflinePlayer owner = skull.getOwningPlayer();
        if (owner == null) return; // ← НЕТ ВЛАДЕЛЬЦА

        String suspectName = owner.getName();
        UUID suspectUUID = owner.getUniqueId();
        // This is null when the suspect is offline. Only the follow action needs an online player.
        Player suspect = Bukkit.getPlayer(suspectUUID);

        p.sendMessage("§e[DEBUG] Клик: " + e.getClick() + " | Shift: " + e.getClick().isShiftClick());

        // === ПРИНЯТЬ ВСЕ ===
        if (e.getClick().isShiftClick() && e.getClick().isLeftClick()) {
            // Shift checks must come before the plain left/right checks below, because a
            // shift-left click also reports isLeftClick.
            List<DatabaseManager.ReportData> reports = plugin.getDatabaseManager().getReportsBySuspect(suspectUUID);
            int count = 0;
            for (DatabaseManager.ReportData r : reports) {
                // Only pending reports change, so repeating the action reports 0. Each acceptance
                // gives its sender 10 reputation and one accepted count: three pending reports
                // from one sender add 30.
                if (r.status.equals("pending")) {
                    plugin.getDatabaseManager().updateReportStatus(r.id, "accepted");
                    plugin.getDatabaseManager().addReputation(r.senderUUID, 10);
                    plugin.getDatabaseManager().incrementAcceptedReports(r.senderUUID);
                    count++;
                }
            }
            p.sendMessage("§a[✔] Принято " + count + " жалоб на " + suspectName);
            p.closeInventory();
            return;
        }

        // === ОТКЛОНИТЬ ВСЕ ===
        if (e.getClick().isShiftClick() && e.getClick().isRightClick()) {
            List<DatabaseManager.ReportData> reports = plugin.getDatabaseManager().getReportsBySuspect(suspectUUID);
            int count = 0;
            for (DatabaseManager.ReportData r : reports) {
                if (r.status.equals("pending")) {
                    // Rejection changes no reputation and only raises the sender's rejected count.
                    plugin.getDatabaseManager().updateReportStatus(r.id, "rejected");
                    plugin.getDatabaseManager().incrementRejectedReports(r.senderUUID);
                    count++;
                }
            }
            p.sendMessage("§c[✘] Отклонено " + count + " жалоб на " + suspectName);
            p.closeInventory();
            return;
        }

        // === СЛЕДИТЬ ===
        if (e.getClick().isLeftClick()) {
            if (suspect != null && suspect.isOnline()) {
                // The spectator mode is set first because a spectator target only takes effect in
                // that mode. The previous game mode is not restored here.
                p.setGameMode(GameMode.SPECTATOR);
                p.teleport(suspect);
                p.setSpectatorTarget(suspect);
                p.closeInventory();
                p.sendMessage("§6[🔥] Вы следите за " + suspect.getName());
            } else {
                p.sendMessage(plugin.getLanguageManager().getMessage("player-not-found")
                        .replace("{suspect}", suspectName));
            }
            return;
        }

        // === УДАЛИТЬ ===
        if (e.getClick().isRightClick()) {
            // Every report on the suspect is removed whatever its status, without touching sender
            // reputation or counters.
            plugin.getDatabaseManager().deleteReports(suspectUUID);
            p.sendMessage("§6[🔥] Жалобы на " + suspectName + " удалены!");
            p.closeInventory();
        }
    }
    private void handleListMenu(InventoryClickEvent e, Player p) {
        ItemStack item = e.getCurrentItem();
        if (item == null) return;
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
            String name = item.getItemMeta().getDisplayName();
            // Other items are ignored, but their clicks were already cancelled.
            if (name.contains("Закрыть")) {
                p.closeInventory();
            }
        }
    }
}
