/*
 * Stores reports and per-player counters in a SQLite file. Every public method goes through update
 * or read. Those helpers prepare a statement on the one shared connection, bind the positional
 * parameters and close the statement again. A SQLException is rethrown unchecked as
 * IllegalStateException. A new report starts as 'pending', and a player's stats row is only
 * inserted the first time one of their counters changes.
 */
package org.dalvizo.dalvizo;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Хранилище жалоб и статистики игроков (SQLite)
 */
public class DatabaseManager {

    /**
     * Opened in the constructor and closed only by close(). Every query shares it.
     */
    private final Connection connection;

    public DatabaseManager(DalviZo plugin) {
        try {
            // SQLite creates the database file but not missing parent folders, so the data folder
            // must exist first.
            plugin.getDataFolder().mkdirs();
            connection = DriverManager.getConnection("jdbc:sqlite:" + new File(plugin.getDataFolder(), "reports.db"));
            try (Statement st = connection.createStatement()) {
                st.executeUpdate("CREATE TABLE IF NOT EXISTS reports (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "sender_uuid TEXT, sender_name TEXT, suspect_uuid TEXT, "
                        + "suspect_name TEXT, reason TEXT, timestamp INTEGER, "
                        + "status TEXT DEFAULT 'pending')");
                // Column defaults match StatsManager.PlayerStats, which a player with no row gets.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS stats (uuid TEXT PRIMARY KEY, "
                        + "total INTEGER DEFAULT 0, accepted INTEGER DEFAULT 0, "
                        + "rejected INTEGER DEFAULT 0, reputation INTEGER DEFAULT 0, "
                        + "trust INTEGER DEFAULT 0, influence INTEGER DEFAULT 10)");
            }
        } catch (SQLException e) {
            // Wraps the failure unchecked, so the constructor, and onEnable with it, fails.
            throw new IllegalStateException("Не удалось открыть базу данных", e);
        }
    }

    /**
     * Новая жалоба (pending); засчитывается отправителю
     */
    public void addReport(Player sender, Player suspect, String reason) {
        // The status column is left out so it takes its default 'pending'. The timestamp is in
        // epoch milliseconds.
        update("INSERT INTO reports (sender_uuid, sender_name, suspect_uuid, suspect_name, reason, timestamp) VALUES (?, ?, ?, ?, ?, ?)",
                sender.getUniqueId().toString(), sender.getName(), suspect.getUniqueId().toString(), suspect.getName(),
                reason, System.currentTimeMillis());
        // The sender's total counts every report filed, whatever its later status.
        addToStat(sender.getUniqueId(), "total", 1);
    }

    /**
     * All reports grouped by suspect UUID, groups and reports in filing order.
     */
    public Map<UUID, List<ReportData>> getReportsGrouped() {
        Map<UUID, List<ReportData>> map = new LinkedHashMap<>();
        // An empty clause selects every row ordered by id. With Carl reported first (id 1), Dan
        // second and Bob third, the keys come out as Carl, Dan, Bob.
        for (ReportData r : getReports("")) {
            map.computeIfAbsent(r.suspectUUID, k -> new ArrayList<>()).add(r);
        }
        return map;
    }

    public List<ReportData> getReportsBySuspect(UUID suspect) {
        return getReports("WHERE suspect_uuid = ?", suspect.toString());
    }

    public List<ReportData> getReportsBySender(UUID sender) {
        return getReports("WHERE sender_uuid = ?", sender.toString());
    }

    /**
     * The status string is stored exactly as given.
     */
    public void updateReportStatus(int id, String status) {
        update("UPDATE reports SET status = ? WHERE id = ?", status, id);
    }

    /**
     * Removes every report on the suspect. The senders' stats rows are left as they are.
     */
    public void deleteReports(UUID suspect) {
        update("DELETE FROM reports WHERE suspect_uuid = ?", suspect.toString());
    }

    public int getTotalReportsCount() {
        return read("SELECT COUNT(*) FROM reports", rs -> rs.getInt(1));
    }

    /**
     * The amount is added as given, so a negative amount lowers reputation.
     */
    public void addReputation(UUID player, int amount) {
        addToStat(player, "reputation", amount);
    }

    public void incrementAcceptedReports(UUID player) {
        addToStat(player, "accepted", 1);
    }

    public void incrementRejectedReports(UUID player) {
        addToStat(player, "rejected", 1);
    }

    public StatsManager.PlayerStats getPlayerStats(UUID player) {
        // uuid is the primary key, so at most one row can match. Only that first row is read.
        return read("SELECT * FROM stats WHERE uuid = ?", rs -> {
            StatsManager.PlayerStats stats = new StatsManager.PlayerStats();
            if (rs.next()) {
                stats.totalReports = rs.getInt("total");
                stats.acceptedReports = rs.getInt("accepted");
                stats.rejectedReports = rs.getInt("rejected");
                stats.reputation = rs.getInt("reputation");
                stats.trust = rs.getInt("trust");
                stats.influence = rs.getInt("influence");
            }
            return stats;
        }, player.toString());
    }

    public void close() {
        try {
            // Errors while closing are dropped, so shutdown continues.
            connection.close();
        } catch (SQLException ignored) {}
    }

    /**
     * The player's row is created on first use; column is one of the stats table's own names.
     */
    private void addToStat(UUID player, String column, int amount) {
        // The first step inserts the row with the column defaults if it is missing. The second
        // adds to it, so a new player's first report takes total from 0 to 1.
        update("INSERT OR IGNORE INTO stats (uuid) VALUES (?)", player.toString());
        // Column names can't be bound as ? parameters, so the name is spliced into the SQL text.
        // The amount and uuid are still bound.
        update("UPDATE stats SET " + column + " = " + column + " + ? WHERE uuid = ?", amount, player.toString());
    }

    private List<ReportData> getReports(String where, Object... params) {
        // The where text goes before ORDER BY, and its ? marks are filled from params in order.
        return read("SELECT * FROM reports " + where + " ORDER BY id", rs -> {
            List<ReportData> list = new ArrayList<>();
            while (rs.next()) list.add(new ReportData(rs));
            return list;
        }, params);
    }

    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement ps = connection.prepareStatement(sql);
        // JDBC parameter indices start at 1, so params[0] binds to index 1.
        for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
        return ps;
    }

    private void update(String sql, Object... params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the lambdas passed to read throw SQLException, which the java.util.function types do
     * not allow.
     */
    private interface RowReader<T> {
        T read(ResultSet rs) throws SQLException;
    }

    private <T> T read(String sql, RowReader<T> reader, Object... params) {
        // The statement and result set are both closed once the reader returns. A reader must
        // therefore copy values out, as ReportData does, and not keep rs.
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            return reader.read(rs);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Одна жалоба
     */
    public static class ReportData {
        public final int id;
        public final UUID senderUUID;
        public final String senderName;
        public final UUID suspectUUID;
        public final String suspectName;
        public final String reason;
        public final long timestamp;
        public final String status;

        ReportData(ResultSet rs) throws SQLException {
            id = rs.getInt("id");
            // UUID.fromString throws on a null or malformed value, so a row without a sender_uuid
            // fails the whole query.
            senderUUID = UUID.fromString(rs.getString("sender_uuid"));
            senderName = rs.getString("sender_name");
            suspectUUID = UUID.fromString(rs.getString("suspect_uuid"));
            suspectName = rs.getString("suspect_name");
            reason = rs.getString("reason");
            timestamp = rs.getLong("timestamp");
            // Either 'pending' or whatever string updateReportStatus last wrote.
            status = rs.getString("status");
        }
    }
}
