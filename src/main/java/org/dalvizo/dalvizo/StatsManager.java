/*
 * Gives access to players' report statistics by passing each lookup straight to DatabaseManager,
 * and defines the PlayerStats holder those lookups return.
 */
package org.dalvizo.dalvizo;

import java.util.UUID;

/**
 * Менеджер статистики игроков
 * Использует БД для хранения данных
 */
public class StatsManager {
    
    private final DalviZo plugin;
    private final DatabaseManager dbManager;
    
    public StatsManager(DalviZo plugin, DatabaseManager dbManager) {
        this.plugin = plugin;
        this.dbManager = dbManager;
    }
    
    /**
     * Получить статистику игрока
     */
    public PlayerStats getPlayerStats(UUID playerUUID) {
        return dbManager.getPlayerStats(playerUUID);
    }
    
    /**
     * Класс статистики игрока
     */
    public static class PlayerStats {
        public int totalReports = 0;
        public int acceptedReports = 0;
        public int rejectedReports = 0;
        public int reputation = 0;
        public int trust = 0;
        /**
         * A fresh object starts with every count at 0 and influence at 10.
         */
        public int influence = 10;
    }
}
