/*
 * The launcher's parts as the window joins them: the example project settings (on the test class
 * path), the languages, the server checks and launch addresses, the Steam query, the system opener
 * and the forum sign-in, each against the stand-ins from stubs/ where it reaches outside.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Two tests share the preferences node launcher-test and each removes it when done. LOG is where
 * the opener test expects each opened target to appear, one per line.
 */
class LauncherPartsTest {
    static final Path LOG = Path.of("target", "xdg-open.log");

    @Test
    void projectSettingsGiveTitleServersAndEntries() {
        // The settings are found through ArmaLauncher.class as the absolute resource
        // /project.properties from the test class path.
        DesktopProject project = new DesktopProject(ArmaLauncher.class);
        assertTrue(project.configured());
        assertEquals("Outpost Altis Life", project.title());
        assertEquals(URI.create("http://127.0.0.1:8765/forum/51-launcher-studio/"), project.forum(null));
        // The second server has an empty query port, so it reads as 0, and it has no mods field,
        // so mods is empty.
        assertEquals(List.of(new DesktopProject.Server("Outpost Altis Life", "127.0.0.1:2302", 2303, "450814997, 463939057"),
                new DesktopProject.Server("Outpost King of the Hill", "127.0.0.1:2402", 0, "")), project.servers());
        List<DesktopProject.Entry> news = project.entries(false);
        assertEquals(2, news.size());
        assertEquals("Launcher update", news.get(1).name());
        // The second news entry has no url, so uri(value, null) leaves it null.
        assertNull(news.get(1).url());

        // A lookup through String.class is expected to find no settings, so this project is the
        // unconfigured demo.
        DesktopProject demo = new DesktopProject(String.class);
        assertFalse(demo.configured());
        assertTrue(demo.servers().isEmpty());
        // With no store setting, the given fallback is returned.
        assertEquals(URI.create("https://outpost.example/"), demo.store(URI.create("https://outpost.example/")));
    }

    @Test
    void projectServersComeFirstAndUserServersStay() throws Exception {
        Preferences prefs = Preferences.userRoot().node("launcher-test");
        prefs.put("servers", "Old name\t127.0.0.1:2302\t0\t\nMine\t10.0.0.5:2302\t0\t");
        DesktopProject.updateServers(prefs, List.of("Outpost\t127.0.0.1:2302\t2303\t1", "KOTH\t127.0.0.1:2402\t0\t"), 1);
        assertEquals("Outpost\t127.0.0.1:2302\t2303\t1\nKOTH\t127.0.0.1:2402\t0\t\nMine\t10.0.0.5:2302\t0\t", prefs.get("servers", ""));
        prefs.removeNode();
    }

    @Test
    void entryButtonsOpenTheirUrlOrTheFallback() {
        URI forum = URI.create("http://127.0.0.1:8765/forum/");
        List<URI> opened = new ArrayList<>();
        JComponent list = new DesktopProject(ArmaLauncher.class).entries(false, LauncherLanguage.UK, forum, opened::add);
        List<AbstractButton> buttons = new ArrayList<>();
        collect(list, buttons);
        buttons.forEach(AbstractButton::doClick);
        // Both news rows get the Ukrainian read-more label, whether it comes from the table row or
        // the built-in text.
        assertEquals(List.of("Детальніше", "Детальніше"), buttons.stream().map(AbstractButton::getText).toList());
        // Clicks follow row order. The first entry opens its own topic url and the second, having
        // none, opens the fallback.
        assertEquals(List.of(URI.create("http://127.0.0.1:8765/forum/topic/7-season-7/"), forum), opened);

        opened.clear();
        buttons.clear();
        // The demo has no store entries, so there is one fallback line with one button.
        collect(new DesktopProject(String.class).entries(true, LauncherLanguage.DE, forum, opened::add), buttons);
        buttons.forEach(AbstractButton::doClick);
        assertEquals(List.of(forum), opened);
    }

    /**
     * Depth-first in component order, so the buttons come out in the order of their rows.
     */
    private static void collect(java.awt.Container root, List<AbstractButton> buttons) {
        for (java.awt.Component child : root.getComponents()) {
            if (child instanceof AbstractButton button) buttons.add(button);
            else if (child instanceof java.awt.Container container) collect(container, buttons);
        }
    }

    @Test
    void translationRowsAndTheSavedLanguage() throws Exception {
        // Nine columns, one for each language in enum order.
        Map<String, String[]> rows = LauncherLanguage.load("/locales/arma3.tsv", 9);
        assertEquals("Spielen", LauncherLanguage.DE.translation(rows.get("Play")));
        // The PL cell is a single space, which counts as blank, so the EN cell is used.
        assertEquals("Play", LauncherLanguage.PL.translation(new String[]{"Грати", "Play", " ", "", "", "", "", "", ""}));
        assertTrue(LauncherLanguage.load("/locales/missing.tsv", 9).isEmpty());
        // No line has exactly 8 fields, so nothing is loaded.
        assertTrue(LauncherLanguage.load("/locales/arma3.tsv", 8).isEmpty());

        Preferences prefs = Preferences.userRoot().node("launcher-test");
        Locale system = Locale.getDefault();
        try {
            Locale.setDefault(Locale.FRENCH);
            // Nothing is saved and the fallback "" matches no code, so the system language fr
            // picks FR, since codes are compared without case.
            assertEquals(LauncherLanguage.FR, DesktopGameLanguage.read(prefs, ""));
            assertEquals(LauncherLanguage.CS, DesktopGameLanguage.read(prefs, "cs"));
            DesktopGameLanguage.save(prefs, LauncherLanguage.UK);
            // A saved choice wins over the fallback.
            assertEquals(LauncherLanguage.UK, DesktopGameLanguage.read(prefs, "cs"));
            Locale.setDefault(Locale.JAPANESE);
            prefs.remove("language");
            // Japanese matches no language and nothing else is set, so the result is the last
            // default, EN.
            assertEquals(LauncherLanguage.EN, DesktopGameLanguage.read(prefs, ""));
        } finally {
            Locale.setDefault(system);
            prefs.removeNode();
        }
    }

    @Test
    void serverChecksAndLaunchAddresses() {
        // The test expects a blank name to become the endpoint, a missing port to become 2302 and
        // the repeated mod id to be dropped, with the rest joined by commas.
        ArmaLauncher.Server server = ArmaLauncher.checkedServer(" ", " 127.0.0.1 ", "", "450814997, 463939057 450814997");
        assertEquals(new ArmaLauncher.Server("127.0.0.1:2302", "127.0.0.1:2302", 0, "450814997,463939057", false), server);
        // The connect arguments are percent-encoded inside the steam path. With no server, only
        // the bare run address is used.
        assertEquals(URI.create("steam://run/107410//-connect%3D127.0.0.1%20-port%3D2302/"), ArmaLauncher.launchUri(server));
        assertEquals(URI.create("steam://run/107410"), ArmaLauncher.launchUri(null));
        // host() cuts at the last colon, so an IPv6 host keeps its brackets.
        assertEquals("[::1]", new RustServer("v6", "[::1]:2302", null).host());
        for (String[] bad : new String[][]{{"bad host:2302", ""}, {"10.0.0.300:2302", ""}, {"[zz]:2302", ""}, {"host:70000", ""},
                {"host:0", ""}, {"host", "70000"}, {"host", "-1"}}) {
            // The message names the case that failed.
            assertThrows(IllegalArgumentException.class, () -> ArmaLauncher.checkedServer("x", bad[0], bad[1], ""), bad[0] + " " + bad[1]);
        }
        for (String mods : new String[]{"0450814997", "abc", "20000000000000000000"}) {
            assertThrows(IllegalArgumentException.class, () -> ArmaLauncher.checkedServer("x", "host", "", mods), mods);
        }
        StringBuilder many = new StringBuilder();
        for (int id = 1; id <= 64; id++) many.append(id).append(' ');
        // Ids 1 to 64 plus repeats of 1 and 2 still count 64. A 65th distinct id is rejected.
        assertEquals(64, ArmaLauncher.checkedServer("x", "host", "", many + "1 2").mods().split(",").length);
        assertThrows(IllegalArgumentException.class, () -> ArmaLauncher.checkedServer("x", "host", "", many + "65"));
        // 18446744073709551615 is the largest unsigned 64-bit value and is expected to be
        // accepted. The 20-digit value above it is rejected, as are a leading zero and letters,
        // and a query-breaking id is refused.
        assertEquals(URI.create("https://steamcommunity.com/sharedfiles/filedetails/?id=18446744073709551615"),
                ArmaLauncher.workshopItem("18446744073709551615"));
        assertThrows(IllegalArgumentException.class, () -> ArmaLauncher.workshopItem("1&x=2"));
    }

    @Test
    void queryReadsTheStandInAndFailsWithoutReply() throws Exception {
        StandIn server = standIn("QueryServer.java", "0", "Outpost", "12", "64");
        try {
            RustQuery.Status status = RustQuery.read("127.0.0.1", server.port());
            assertEquals(12, status.players());
            assertEquals(64, status.capacity());
        } finally {
            server.process().destroy();
            server.process().waitFor();
        }
        assertThrows(IOException.class, () -> RustQuery.read("127.0.0.1", server.port()));
    }

    @Test
    void openerHandsUrisOnAndFailsForMissingFolder() throws Exception {
        Files.deleteIfExists(LOG);
        // Both targets are expected in LOG in call order; the folder appears as its relative path.
        SystemOpen.browse(URI.create("steam://validate/107410"));
        SystemOpen.folder(Path.of("target"));
        assertEquals(List.of("steam://validate/107410", "target"), Files.readAllLines(LOG));
        // A relative URI with no handler is expected to fail with an IOException.
        assertThrows(IOException.class, () -> SystemOpen.browse(URI.create("target/no-such-file")));
    }

    @Test
    void forumSignInThroughTheBrowserAndSignOut() throws Exception {
        // Port 8765 matches the forum address in the project settings, which request() reads.
        StandIn forum = standIn("ForumServer.java", "8765", "Ranger", "42");
        try {
            ForumIdentity.Request request = ForumIdentity.request();
            // The complete verification URL ends with the code shown to the user.
            assertTrue(request.browserUrl().toString().endsWith(request.displayCode()));
            SystemOpen.browse(request.browserUrl());
            ForumIdentity identity = request.await();
            assertEquals("Ranger", identity.name());
            assertEquals(42, identity.id());
            identity.signOut();
            // The token is private, so it is read by reflection to check that revocation took
            // effect.
            Field token = ForumIdentity.class.getDeclaredField("token");
            token.setAccessible(true);
            HttpRequest me = HttpRequest.newBuilder(URI.create("http://127.0.0.1:8765/api/core/me"))
                    .header("Authorization", "Bearer " + token.get(identity)).build();
            // The revoked token is refused, with 401.
            assertEquals(401, HttpClient.newHttpClient().send(me, HttpResponse.BodyHandlers.ofString()).statusCode());
        } finally {
            forum.process().destroy();
            forum.process().waitFor();
        }
        assertThrows(IOException.class, ForumIdentity::request);
    }

    record StandIn(Process process, int port) {
    }

    /** Starts a stand-in from stubs/ and reads its port from the line it prints once it listens. */
    static StandIn standIn(String source, String... args) throws IOException {
        // Runs the stub source file directly with this JVM's java, with the org.json jar on the
        // class path so the stub can use it.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                Path.of(JSONObject.class.getProtectionDomain().getCodeSource().getLocation().getPath()).toString(), "stubs/" + source));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        assertTrue(line != null && line.contains("stand-in on"), source + " did not start: " + line);
        return new StandIn(process, Integer.parseInt(line.replaceAll(".*:([0-9]+)/?$", "$1")));
    }
}
