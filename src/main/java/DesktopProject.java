/*
 * The community's project settings: the UTF-8 properties resource /project.properties found through
 * the owner class. Without it the launcher runs unconfigured, as the demo. Keys: title, subtitle,
 * forum, forum.client (the OAuth client id of the forum sign-in), store,
 * server.N = name | host:port | query port | Workshop IDs, news.N = title | text | url and
 * store.N = name | text | url, each numbered from 1 up to the first missing number.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Consumer;
import java.util.prefs.Preferences;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

final class DesktopProject {
    private static final Color TEXT = new Color(234, 239, 239);
    private static final Map<String, String[]> LOCALES = LauncherLanguage.load("/locales/arma3.tsv", 9);

    record Server(String name, String address, int queryPort, String mods) {
    }

    record Entry(String name, String detail, URI url) {
    }

    private final Properties settings = new Properties();
    private final boolean configured;

    DesktopProject(Class<?> owner) {
        boolean found = false;
        try (InputStream input = owner.getResourceAsStream("/project.properties")) {
            if (input != null) {
                settings.load(new InputStreamReader(input, StandardCharsets.UTF_8));
                found = true;
            }
        } catch (IOException ignored) {
        }
        configured = found;
    }

    boolean configured() {
        return configured;
    }

    String title() {
        return get("title");
    }

    String subtitle() {
        return get("subtitle");
    }

    String forumClient() {
        return get("forum.client");
    }

    URI forum(URI fallback) {
        return uri(get("forum"), fallback);
    }

    URI store(URI fallback) {
        return uri(get("store"), fallback);
    }

    Preferences preferences(Class<?> owner, String name) {
        return Preferences.userNodeForPackage(owner).node(name);
    }

    List<Server> servers() {
        List<Server> servers = new ArrayList<>();
        for (String[] fields : numbered("server.", 4)) {
            servers.add(new Server(fields[0], fields[1], fields[2].isEmpty() ? 0 : Integer.parseInt(fields[2]), fields[3]));
        }
        return servers;
    }

    /**
     * Rewrites the servers key: the given lines first, then each saved line whose tab-separated
     * field keyColumn matches none of theirs.
     */
    static void updateServers(Preferences prefs, List<String> lines, int keyColumn) {
        Set<String> keys = new LinkedHashSet<>();
        for (String line : lines) keys.add(field(line, keyColumn));
        List<String> merged = new ArrayList<>(lines);
        for (String line : prefs.get("servers", "").split("\n")) {
            if (!line.isEmpty() && !keys.contains(field(line, keyColumn))) merged.add(line);
        }
        prefs.put("servers", String.join("\n", merged));
    }

    List<Entry> entries(boolean store) {
        List<Entry> entries = new ArrayList<>();
        for (String[] fields : numbered(store ? "store." : "news.", 3)) {
            entries.add(new Entry(fields[0], fields[1], uri(fields[2], null)));
        }
        return entries;
    }

    /**
     * The entries as a list for the News and Store pages, each with a button that hands its url, or
     * the fallback, to open; with no entries, one line whose button opens the fallback.
     */
    JComponent entries(boolean store, LauncherLanguage language, URI fallback, Consumer<URI> open) {
        JPanel list = new JPanel();
        list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS));
        list.setOpaque(false);
        list.setAlignmentX(Component.LEFT_ALIGNMENT);
        String[] label = store ? new String[]{"Відкрити магазин", "Open store"} : new String[]{"Детальніше", "Read more"};
        List<Entry> entries = entries(store);
        if (entries.isEmpty()) {
            entries = List.of(new Entry(fallback.getHost(), "", fallback));
            if (!store) label = new String[]{"Відкрити форум", "Open forum"};
        }
        for (Entry entry : entries) {
            JPanel row = new JPanel(new BorderLayout(16, 4));
            row.setOpaque(false);
            row.setBorder(new EmptyBorder(10, 0, 10, 0));
            JLabel name = new JLabel(entry.name());
            name.putClientProperty("html.disable", true);
            name.setForeground(TEXT);
            name.setFont(new Font("SansSerif", Font.BOLD, 16));
            row.add(name, BorderLayout.NORTH);
            if (!entry.detail().isBlank()) {
                JTextArea detail = new JTextArea(entry.detail(), 1, 26);
                detail.setLineWrap(true);
                detail.setWrapStyleWord(true);
                detail.setEditable(false);
                detail.setOpaque(false);
                detail.setForeground(TEXT);
                detail.setFont(new Font("SansSerif", Font.PLAIN, 14));
                row.add(detail, BorderLayout.CENTER);
            }
            JButton button = new JButton(text(language, label[0], label[1]));
            URI target = entry.url() == null ? fallback : entry.url();
            button.addActionListener(event -> open.accept(target));
            row.add(button, BorderLayout.EAST);
            list.add(row);
        }
        return list;
    }

    private static String text(LauncherLanguage language, String uk, String en) {
        String[] row = LOCALES.get(en);
        return row == null ? DesktopGameLanguage.text(language, uk, en) : language.translation(row);
    }

    private String get(String key) {
        return settings.getProperty(key, "").strip();
    }

    /**
     * The values of prefix1, prefix2, … up to the first missing number, each split on '|' into
     * count stripped fields; missing trailing fields are empty.
     */
    private List<String[]> numbered(String prefix, int count) {
        List<String[]> rows = new ArrayList<>();
        for (int n = 1; settings.containsKey(prefix + n); n++) {
            String[] fields = new String[count];
            for (int i = 0; i < count; i++) fields[i] = field(settings.getProperty(prefix + n).replace('|', '\t'), i).strip();
            rows.add(fields);
        }
        return rows;
    }

    private static String field(String line, int index) {
        String[] fields = line.split("\t", -1);
        return index < fields.length ? fields[index] : "";
    }

    private static URI uri(String value, URI fallback) {
        return value.isBlank() ? fallback : URI.create(value.strip());
    }
}
