/*
 * Main class of the Bukkit plug-in for player reports. onEnable builds the managers in a fixed
 * order: StatsManager is given the DatabaseManager that was just built. onCommand sends /report,
 * /reports and /myreports to those managers. The getters hand the same instances to the other
 * classes, so they return null until onEnable has run.
 */
package org.dalvizo.dalvizo;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Главный класс плагина жалоб
 */
public class DalviZo extends JavaPlugin {

    /**
     * Assigned only in onEnable. They stay null if enabling stops early, for example when
     * DatabaseManager throws.
     */
    private DatabaseManager databaseManager;
    private StatsManager statsManager;
    private LanguageManager languageManager;
    private MenuManager menuManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        databaseManager = new DatabaseManager(this);
        statsManager = new StatsManager(this, databaseManager);
        languageManager = new LanguageManager(this);
        menuManager = new MenuManager(this);
        // Both register themselves as listeners.
        new MenuListener(this);
        new UpdateChecker(this).checkForUpdates();
    }

    @Override
    public void onDisable() {
        // The null check covers an onEnable that failed inside or before the DatabaseManager
        // constructor, which left the field unset.
        if (databaseManager != null) databaseManager.close();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and other non-player senders get no reply. Returning true stops Bukkit from
        // printing the command's usage text.
        if (!(sender instanceof Player p)) return true;
        switch (command.getName()) {
            case "report" -> report(p, args);
            case "reports" -> {
                if (!p.hasPermission("neoreports.admin")) {
                    p.sendMessage(languageManager.getMessage("no-permission"));
                } else if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
                    reloadConfig();
                    menuManager.reloadMenuConfig();
                    languageManager.reload();
                    p.sendMessage(languageManager.getMessage("reloaded"));
                } else {
                    // Page 0 is the first page of suspects.
                    menuManager.openMenu(p, 0);
                }
            }
            case "myreports" -> menuManager.openReportsListMenu(p);
        }
        return true;
    }

    /**
     * /report <игрок> <причина…>: жалоба на игрока в сети
     */
    private void report(Player p, String[] args) {
        // Needs a name plus at least one word of reason. "/report Bob" has only one argument, so
        // it gets the usage message.
        if (args.length < 2) {
            p.sendMessage(languageManager.getMessage("usage"));
            return;
        }
        // Only a player who is online right now can be reported. An unknown or offline name echoes
        // the typed text back in the message.
        Player suspect = Bukkit.getPlayerExact(args[0]);
        if (suspect == null) {
            p.sendMessage(languageManager.getMessage("player-not-found").replace("{suspect}", args[0]));
            return;
        }
        // Everything after the name becomes the reason: args ["Bob","читы","на","полёт"] gives
        // "читы на полёт".
        databaseManager.addReport(p, suspect, String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
        // Uses the server's spelling of the name, not the typed one.
        p.sendMessage(languageManager.getMessage("report-sent").replace("{suspect}", suspect.getName()));
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public StatsManager getStatsManager() {
        return statsManager;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public MenuManager getMenuManager() {
        return menuManager;
    }
}
