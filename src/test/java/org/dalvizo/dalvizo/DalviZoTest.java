/*
 * JUnit 5 tests that drive the plug-in through the Console class. Before each test, the data
 * folder and usercache.txt are wiped and System.out is redirected into a buffer. Each test then
 * starts Console, feeds it console lines (join, quit, tick, click, look, or "Name /command args")
 * and checks the printed text. After each test, Console is stopped and the real output is
 * restored. The menu is read only after "tick 8" has run.
 */
package org.dalvizo.dalvizo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.stream.Stream;

import org.bukkit.Console;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Each job as typed into the stand-in server's console; the plug-in's data folder starts empty.
 */
class DalviZoTest {

    /**
     * The real stdout, kept so stop() can restore it.
     */
    private static final PrintStream STDOUT = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * The folder these tests expect the plug-in to write its data to.
     */
    private final File folder = new File("plugins/DalviZo");

    @BeforeEach
    void start() throws Exception {
        // Console.start reads this cache to remember players from earlier runs. Deleting it means
        // every test begins with no known players, so join positions and UUIDs start afresh.
        new File("usercache.txt").delete();
        if (folder.exists()) {
            try (Stream<Path> files = Files.walk(folder.toPath())) {
                // Reverse order visits files before their folders. File.delete cannot remove a
                // folder that is not empty.
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
        // Autoflush with UTF-8, so the Cyrillic messages compare exactly.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void stop() throws Exception {
        // Stops tasks and lets onDisable close the database before the next test deletes
        // reports.db.
        Console.stop();
        System.setOut(STDOUT);
    }

    private String printed() {
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Runs console lines and gives what they printed. */
    private String run(String... lines) {
        // Clearing first means the result holds only these lines' output.
        out.reset();
        for (String line : lines) Console.run(line);
        return printed();
    }

    /** Admin, Alex and Bob online, Alex reports Bob, Admin opens the menu and it fills. */
    private void menuOnBob() throws Exception {
        Console.start();
        run("join Admin op", "join Alex", "join Bob", "Alex /report Bob a", "Admin /reports", "tick 8");
    }

    private void edit(String file, String from, String to) throws IOException {
        Path path = new File(folder, file).toPath();
        Files.writeString(path, Files.readString(path).replace(from, to));
    }

    @Test
    void enableWritesDataFolder() throws Exception {
        Console.start();
        // Nothing has been reset yet, so the buffer still holds what onEnable printed.
        assertTrue(printed().contains("MenuListener зарегистрирован!"));
        // Each file must exist right after enabling, with no command run.
        for (String name : new String[] {"config.yml", "menur.yml", "messages.yml", "reports.db"}) {
            assertTrue(new File(folder, name).exists(), name);
        }
    }

    @Test
    void reportIsStoredOrRefused() throws Exception {
        Console.start();
        // The first report is stored. "/report Bob" has no reason and gets the usage message. Zed
        // never joined, so he is not found. /myreports therefore shows a total of 1.
        String s = run("join Alex", "join Bob", "Alex /report Bob читы на полёт", "Alex /report Bob",
                "Alex /report Zed спам", "Alex /myreports", "look Alex");
        assertTrue(s.contains("[Alex] §aЖалоба на Bob отправлена!"));
        assertTrue(s.contains("[Alex] §cИспользование: /report"));
        assertTrue(s.contains("[Alex] §cИгрок Zed не найден"));
        assertTrue(s.contains("Причина: §fчиты на полёт"));
        assertTrue(s.contains("Всего жалоб: §61"));
    }

    @Test
    void adminMenuListsSuspects() throws Exception {
        Console.start();
        // With Carl offline and Bob given six reports below, the counts are Bob 6, Dan 1 and Carl
        // 1: 8 in the database.
        run("join Admin op", "join Alex", "join Bob", "join Carl", "join Dan",
                "Bob /report Carl мат", "Alex /report Dan спам", "quit Carl");
        for (int i = 0; i < 6; i++) run("Alex /report Bob r" + i);
        String s = run("Alex /reports", "look Alex", "Admin /reports", "tick 8", "look Admin");
        // Alex is not op, so the permission check fails and no menu opens.
        assertTrue(s.contains("[Alex] §cУ вас нет прав"));
        assertTrue(s.contains("no open inventory"));
        assertTrue(s.contains("[Admin] ♪ ENTITY_EXPERIENCE_ORB_PICKUP"));
        assertTrue(s.contains("Всего жалоб в базе: §f8"));
        // online before offline, then more reports first
        assertTrue(s.contains("10 PLAYER_HEAD §6Подозреваемый §fBob §7- §a● Онлайн"));
        assertTrue(s.contains("11 PLAYER_HEAD §6Подозреваемый §fDan"));
        assertTrue(s.contains("12 PLAYER_HEAD §6Подозреваемый §fCarl §7- §8● Оффлайн"));
        // Bob's reasons r0 to r4 appear but r5 does not. So five are listed and the rest is
        // counted: 6 - 5 = 1.
        assertTrue(s.contains("r4 §7( Alex | " + new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
        assertFalse(s.contains("r5"));
        assertTrue(s.contains("и ещё §c1"));
        // Suspects with a single report show a remainder of 0, never a negative one.
        assertTrue(s.contains("и ещё §c0"));
        assertFalse(s.contains("§c-"));
        assertTrue(s.contains("49 PAPER §6[⚝] §fСтраница §61"));
        // Console removes the item unless a listener cancels the click. The pane still being in
        // slot 0 therefore shows the menu click was cancelled.
        assertTrue(run("click Admin 0 LEFT", "look Admin").contains("\n0 BLACK_STAINED_GLASS_PANE"));
        // a misspelled material skips its own step only
        edit("menur.yml", "BLACK_STAINED_GLASS_PANE", "BLACK_GLASS");
        // After reload with the bad material, the heads and the page item must still appear.
        s = run("Admin /reports reload", "Admin /reports", "tick 8", "look Admin");
        assertTrue(s.contains("10 PLAYER_HEAD") && s.contains("49 PAPER"));
    }

    @Test
    void pagesHoldTwentyEightSuspects() throws Exception {
        Console.start();
        run("join Admin op");
        // 30 suspects, each online with one report.
        for (int i = 0; i < 30; i++) run("join S" + i, "Admin /report S" + i + " x");
        String s = run("Admin /reports", "tick 8", "look Admin");
        // Page one ends at slot 43, the 28th head slot (rows 10-16, 19-25, 28-34, 37-43). S28
        // therefore moves to page two, and only the next arrow at 50 shows.
        assertTrue(s.contains("43 PLAYER_HEAD §6Подозреваемый §fS27 "));
        assertTrue(s.contains("50 ARROW"));
        assertFalse(s.contains("S28") || s.contains("48 ARROW"));
        // Page two holds the remaining two suspects and only the previous arrow at 48.
        s = run("click Admin 50 LEFT", "tick 8", "look Admin");
        assertTrue(s.contains("10 PLAYER_HEAD §6Подозреваемый §fS28 "));
        assertTrue(s.contains("11 PLAYER_HEAD §6Подозреваемый §fS29 "));
        assertTrue(s.contains("48 ARROW") && s.contains("Страница §62"));
        assertFalse(s.contains("12 PLAYER_HEAD") || s.contains("50 ARROW"));
        assertTrue(run("click Admin 48 LEFT", "tick 8", "look Admin").contains("Страница §61"));
    }

    @Test
    void shiftLeftAcceptsPendingOnce() throws Exception {
        menuOnBob();
        // Bob's second report makes two pending, and reopening the menu shows the new count.
        run("Alex /report Bob b", "Admin /reports", "tick 8");
        assertTrue(run("click Admin 10 SHIFT_LEFT").contains("[Admin] §a[✔] Принято 2 жалоб на Bob"));
        // Both reports are already accepted, so a second accept finds none pending.
        assertTrue(run("Admin /reports", "tick 8", "click Admin 10 SHIFT_LEFT").contains("Принято 0 жалоб"));
        String s = run("Alex /myreports", "look Alex");
        assertTrue(s.contains("Принятые: §a2"));
        // Two accepted reports give 20 reputation, i.e. 10 for each.
        assertTrue(s.contains("Репутация: §b20 / 100"));
    }

    @Test
    void shiftRightRejectsPending() throws Exception {
        menuOnBob();
        assertTrue(run("click Admin 10 SHIFT_RIGHT").contains("[Admin] §c[✘] Отклонено 1 жалоб на Bob"));
        String s = run("Alex /myreports", "look Alex");
        assertTrue(s.contains("Отклонённые: §c1"));
        // A rejection leaves reputation at 0.
        assertTrue(s.contains("Репутация: §b0 "));
    }

    @Test
    void leftClickSpectatesOnlineSuspectOnly() throws Exception {
        menuOnBob();
        String s = run("click Admin 10 LEFT", "look Admin");
        assertTrue(s.contains("[Admin] §6[🔥] Вы следите за Bob"));
        // Usercache was wiped, so the first known player gets x = 0: Admin 0, Alex 10, Bob 20.
        // Spectating moves Admin to Bob's x = 20.
        assertTrue(s.contains("Admin: SPECTATOR, at Location[x=20.0, y=64.0, z=0.0], spectating Bob"));
        // The menu is reopened while Bob is online. Bob then quits, so the click finds no such
        // player.
        assertTrue(run("Admin /reports", "tick 8", "quit Bob", "click Admin 10 LEFT").contains("[Admin] §cИгрок Bob не найден"));
    }

    @Test
    void rightClickDeletesReports() throws Exception {
        menuOnBob();
        assertTrue(run("click Admin 10 RIGHT").contains("[Admin] §6[🔥] Жалобы на Bob удалены!"));
        String s = run("Admin /reports", "tick 8", "look Admin");
        assertTrue(s.contains("Всего жалоб в базе: §f0"));
        // The deleted suspect no longer gets a head.
        assertFalse(s.contains("PLAYER_HEAD"));
    }

    @Test
    void myReportsShowsStatusesAndCloses() throws Exception {
        menuOnBob();
        // Alex's reports are #1 Bob (from menuOnBob), #2 Carl and #3 Dan. Bob's is accepted. After
        // reopening, slot 11 holds Carl, whose report is rejected, and Dan's stays pending.
        run("join Carl", "join Dan", "Alex /report Carl c", "Alex /report Dan d", "click Admin 10 SHIFT_LEFT",
                "Admin /reports", "tick 8", "click Admin 11 SHIFT_RIGHT");
        String s = run("Alex /myreports", "click Alex 11 LEFT", "look Alex");
        // Slot 11 is still filled after the click, so clicks in this menu are cancelled too.
        assertTrue(s.contains("\n11 PAPER §6Жалоба #1"));
        assertTrue(s.contains("Нарушитель: §fBob") && s.contains("Статус: §aПринята"));
        assertTrue(s.contains("Нарушитель: §fCarl") && s.contains("Статус: §cОтклонена"));
        assertTrue(s.contains("Статус: §eОжидает"));
        assertTrue(s.contains("Всего жалоб: §63"));
        // Slot 49 closes the menu.
        assertTrue(run("click Alex 49 LEFT", "look Alex").contains("no open inventory"));
    }

    @Test
    void reloadRereadsAllThreeFiles() throws Exception {
        menuOnBob();
        edit("menur.yml", "Жалобы\"", "Репорты\"");
        edit("messages.yml", "Настройки перезагружены", "Готово");
        // The quotes make 'год' a literal in the SimpleDateFormat pattern, so it prints "год"
        // followed by the year.
        edit("config.yml", "dd/MM/yyyy HH:mm:ss", "'год' yyyy");
        String s = run("Admin /reports reload", "Admin /reports", "tick 8", "click Admin 0 LEFT", "look Admin");
        assertTrue(s.contains("[Admin] §aГотово"));
        // The menu title now carries the edited word.
        assertTrue(s.contains("\n§x§F§F§0§0§0§0☠ §x§F§F§6§6§0§0Репорты\n"));
        assertTrue(s.contains("\n0 BLACK_STAINED_GLASS_PANE"));
        assertTrue(s.contains("( Alex | год " + new SimpleDateFormat("yyyy").format(new Date())));
    }

    @Test
    void updateNoticeReachesAdminsOnly() throws Exception {
        String[] version = {"2.0"};
        // Port 0 lets the OS pick a free port. The handler answers every path with version[0].
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = version[0].getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        folder.mkdirs();
        // Written before start, so saveDefaultConfig keeps this file and the update URL points at
        // the local server.
        Files.writeString(new File(folder, "config.yml").toPath(),
                "update-url: \"http://127.0.0.1:" + server.getAddress().getPort() + "/?resource=\"");
        Console.start();
        assertTrue(printed().contains("[DalviZo] WARNING: §6некоторые недоработки в : §a2.0"));
        // Nothing reaches players within the first 39 ticks after joining.
        assertFalse(run("join Admin op", "join Alex", "tick 39").contains("исправим"));
        // The 40th tick brings the notice, and only the op Admin gets it.
        String s = run("tick 1");
        assertTrue(s.contains("[Admin] §6[DalviZo] §aошибка разработчика скоро исправим: §e2.0"));
        assertFalse(s.contains("[Alex]"));

        // The server now reports 1.0, which counts as the current version, so no notice is sent.
        version[0] = "1.0";
        Console.stop();
        out.reset();
        Console.start();
        assertTrue(printed().contains("Вы используете последнюю версию DalviZo!"));
        assertFalse(run("join Admin op", "tick 40").contains("исправим"));

        // With the server gone, the check fails and only a console warning appears.
        server.stop(0);
        Console.stop();
        out.reset();
        Console.start();
        assertTrue(printed().contains("WARNING: §cНе удалось проверить обновления"));
        assertFalse(run("join Admin op", "tick 40").contains("исправим"));
    }
}
