/*
 * Builds a Swing launcher window that keeps a list of game servers and Workshop mod IDs in
 * Preferences, checks server ping, and hands launches, file checks and web pages to the system as
 * Steam protocol or web URIs. The constructor restores state from prefs, and render() then
 * rebuilds the whole frame from fields such as page, selected, servers, localMods and account
 * whenever they change. Because of this, the Swing components are throwaway and those fields are
 * the only state that lasts. Slow work (opening URIs, pinging, sign-in) runs in SwingWorkers whose
 * done() runs on the event thread, returns early once the frame is no longer displayable, and
 * usually ends in another render(). Cards, buttons, labels and icons come from the small static
 * factories and painted classes near the end.
 */
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.LinearGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Arma 3 launcher: Steam servers with ping, Workshop mods, Steam update checks and IC5 account sign-in. */
public final class ArmaLauncher {
    /**
     * Dark palette shared by the factories and painted components: BASE behind pages, BAR for the
     * top, side and bottom strips, CARD and EDGE for rounded surfaces, ACCENT with ACCENT_INK for
     * primary fills and their text, BUTTON and NAV_ACTIVE for plain and selected-navigation fills.
     */
    private static final Color BASE = new Color(13, 20, 26);
    private static final Color BAR = new Color(18, 27, 34);
    private static final Color CARD = new Color(24, 36, 44);
    private static final Color EDGE = new Color(50, 66, 75);
    private static final Color TEXT = new Color(234, 239, 239);
    private static final Color MUTED = new Color(161, 178, 184);
    private static final Color ACCENT = new Color(228, 180, 110);
    private static final Color ACCENT_INK = new Color(36, 25, 17);
    private static final Color BUTTON = new Color(34, 48, 56);
    private static final Color NAV_ACTIVE = new Color(46, 50, 47);
    /**
     * Loaded once when the class initialises; it stays null when the resource is missing or
     * unreadable, and the home hero then paints only its gradients.
     */
    private static final BufferedImage ART = readArtwork();

    /**
     * Steam protocol URIs passed to SystemOpen.browse: GAME starts the game and is also the prefix
     * launchUri extends with connect arguments, VERIFY backs the file-check button, DOWNLOADS the
     * updates page.
     */
    private static final URI GAME = URI.create("steam://run/107410");
    private static final URI VERIFY = URI.create("steam://validate/107410");
    private static final URI DOWNLOADS = URI.create("steam://open/downloads");
    /**
     * Web pages opened in the browser; FORUM and STORE are the fallbacks handed to project.forum
     * and project.store, and PROFILE ends in an empty id parameter that profile() completes by
     * appending the account id.
     */
    private static final URI WORKSHOP = URI.create("https://steamcommunity.com/app/107410/workshop/");
    private static final URI FORUM = URI.create("https://outpost.example/forum/51-launcher-studio/");
    private static final URI STORE = URI.create("https://outpost.example/store/");
    private static final URI PROFILE = URI.create("https://outpost.example/index.php?app=core&module=members&controller=profile&id=");

    /**
     * Side-navigation pages, each with a Ukrainian and an English label passed to t(). Declaration
     * order matters: render() picks each nav icon as IconKind.values()[ordinal], so reordering
     * pages changes their icons and a tenth page would index past IconKind's nine values.
     */
    private enum Page {
        HOME("Головна", "Home"),
        SERVERS("Сервери", "Servers"),
        MODS("Моди", "Mods"),
        UPDATES("Оновлення", "Updates"),
        NEWS("Новини", "News"),
        PROFILE_PAGE("Профіль", "Profile"),
        STORE_PAGE("Магазин", "Store"),
        SETTINGS("Налаштування", "Settings");

        final String uk, en;

        Page(String uk, String en) {
            this.uk = uk;
            this.en = en;
        }
    }

    /**
     * One server entry: endpoint is host:port as checkedServer produces it, queryPort is 0 when
     * none was given, mods is a comma-joined list of Workshop IDs, and sample marks the
     * placeholder entries that get no buttons.
     */
    record Server(String name, String endpoint, int queryPort, String mods, boolean sample) {
        /**
         * Tab-separated line stored under the servers key and read back by the constructor with
         * split("\t", -1); a server with no mods saves as name, endpoint, port and an empty fourth
         * field.
         */
        String saved() {
            return String.join("\t", name, endpoint, Integer.toString(queryPort), mods);
        }

        String host() {
            return endpoint.substring(0, endpoint.lastIndexOf(':'));
        }

        String port() {
            return endpoint.substring(endpoint.lastIndexOf(':') + 1);
        }
    }

    /**
     * Placeholders listed on the servers page only when the project is not configured and no
     * server is saved; they are shown as plain cards, and launchUri treats them like no server.
     */
    private static final List<Server> SAMPLES = List.of(new Server("Altis Life", "", 0, "", true),
            new Server("Exile", "", 0, "", true), new Server("King of the Hill", "", 0, "", true));
    /**
     * Display names for two Workshop IDs; other IDs show as "Workshop <id>". mods() also shows
     * these two IDs as a demo list when the project is unconfigured and there are no other IDs.
     */
    private static final Map<String, String> EXAMPLE_MODS = Map.of("450814997", "CBA_A3", "463939057", "ACE3");

    /**
     * Project settings plus the Preferences node that holds all saved state: the servers,
     * selected, workshop, game-folder, mods-folder and close-after-play keys, and whatever
     * DesktopGameLanguage stores there.
     */
    private final DesktopProject project = new DesktopProject(ArmaLauncher.class);
    private final Preferences prefs = project.preferences(ArmaLauncher.class, "arma3");
    /**
     * Receives t as a bound method reference, so text it requests follows whichever language is
     * current when it calls.
     */
    private final LauncherPromotions promotions = new LauncherPromotions("arma3", this::t);
    private final JFrame frame = new JFrame(project.configured() ? project.title() : "Outpost · Arma 3 Launcher");
    /**
     * Saved servers in display order; addServer inserts at index 0 and refuses more than 20, and
     * saveServers writes the whole list back after each change.
     */
    private final List<Server> servers = new ArrayList<>();
    private final List<String> localMods = new ArrayList<>();
    /**
     * Last ping text per endpoint, kept only in memory and read by serverStatus.
     */
    private final Map<String, String> status = new LinkedHashMap<>();
    private LauncherLanguage language = DesktopGameLanguage.read(prefs, "");
    private Page page = Page.HOME;
    private Server selected;
    /**
     * checking holds the endpoint being pinged, or is empty when none is, and also blocks a second
     * ping. search outlives render(), which replaces the query field, so the new field is refilled
     * from it. updateStatus stays null until a verification request succeeds.
     */
    private String search = "", checking = "", updateStatus;
    private ForumIdentity account;
    /**
     * Non-null only while a browser sign-in is pending; signIn() refuses to start another, and the
     * window-close handler cancels it.
     */
    private SwingWorker<ForumIdentity, Void> signIn;
    private Path gameFolder, modsFolder;
    /**
     * Set while a launch URI is being opened, so repeated Play clicks do nothing until the worker
     * finishes.
     */
    private boolean launchBusy;

    /**
     * Restores state in order: project servers are handed over first, then saved servers are
     * parsed, then the selection, Workshop IDs and folders, each falling back quietly when the
     * stored value is bad.
     */
    private ArmaLauncher() {
        // Runs before the servers key is read below, so that read sees prefs as updateServers
        // leaves them; each project server is passed in the same saved() line form.
        if (project.configured()) DesktopProject.updateServers(prefs, project.servers().stream().map(server -> new Server(server.name(), server.address(), server.queryPort(), server.mods(), false).saved()).toList(), 1);
        for (String line : prefs.get("servers", "").split("\n")) {
            // A limit of -1 keeps trailing empty fields, so a line with an empty mods column still
            // gives four fields where a plain split would give three and drop the server. An empty
            // key yields one empty line, which fails the length check.
            String[] fields = line.split("\t", -1);
            if (fields.length == 4) {
                // Each line goes through checkedServer again, so a line with a bad port or
                // Workshop ID is skipped. A non-numeric port raises NumberFormatException, which
                // is an IllegalArgumentException and is caught here too.
                try {
                    servers.add(checkedServer(fields[0], fields[1], fields[2], fields[3]));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        String saved = prefs.get("selected", "");
        // Picks the server whose endpoint matches the saved key. Without a match it takes the
        // first server, or null when the list is empty.
        selected = servers.stream().filter(server -> server.endpoint().equals(saved)).findFirst().orElse(servers.isEmpty() ? null : servers.get(0));
        // Splitting an empty value yields one empty string, which validModId rejects, so a missing
        // key gives no mods.
        for (String id : prefs.get("workshop", "").split(",")) if (validModId(id)) localMods.add(id);
        // readFolder yields null for a blank, invalid or no-longer-existing path, so a moved
        // folder reads as unset.
        gameFolder = readFolder("game-folder");
        modsFolder = readFolder("mods-folder");
    }

    public static void main(String[] args) {
        // With exactly the one argument --check, prints a one-line count of pages and languages
        // and returns without creating a window; any other arguments start the UI.
        if (args.length == 1 && args[0].equals("--check")) {
            System.out.println("OUTPOST · Arma 3 · Steam 107410 · " + Page.values().length + " pages · " + LauncherLanguage.values().length + " languages");
            return;
        }
        // The launcher, including the prefs reads in its constructor, is built on the Swing event
        // thread.
        SwingUtilities.invokeLater(() -> new ArmaLauncher().show());
    }

    /**
     * Translation rows keyed by English text; t() looks rows up by its en argument, so an English
     * string must match its key exactly to be translated.
     */
    private static final Map<String, String[]> LOCALES = LauncherLanguage.load("/locales/arma3.tsv", 9);

    /**
     * The row for the English text is used only for languages other than UK and EN; those two
     * languages, and any text without a row, go through DesktopGameLanguage.text with both
     * built-in strings.
     */
    private String t(String uk, String en) {
        String[] row = LOCALES.get(en);
        return row == null || language == LauncherLanguage.UK || language == LauncherLanguage.EN ? DesktopGameLanguage.text(language, uk, en) : language.translation(row);
    }

    /**
     * Runs on the event thread after construction; it sizes the window to 1200 by 735 with an 850
     * by 610 minimum, builds the first page, then shows the frame.
     */
    private void show() {
        language.applyToSwing();
        frame.setSize(1200, 735);
        frame.setMinimumSize(new Dimension(850, 610));
        frame.setLocationRelativeTo(null);
        // Closing disposes the frame instead of exiting, so each worker checks isDisplayable() in
        // done() and skips UI work once the frame is gone.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent event) {
                // cancel(true) interrupts the thread of the pending sign-in worker; its done()
                // then finds the frame disposed and returns.
                if (signIn != null) signIn.cancel(true);
            }
        });
        render();
        frame.setVisible(true);
    }

    /**
     * Every navigation goes through here: the page field changes and the whole window is rebuilt.
     */
    private void go(Page next) {
        page = next;
        render();
    }

    /**
     * Replaces the content pane with a new top bar, side navigation, current page and status bar
     * built from the fields. A new scroll pane is made each time, so scroll position and anything
     * else kept only in components is lost on each call.
     */
    private void render() {
        JPanel root = panel(new BorderLayout(), BASE);
        JPanel top = panel(new BorderLayout(14, 0), BAR);
        top.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, EDGE), new EmptyBorder(12, 18, 12, 22)));
        JPanel brand = panel(new FlowLayout(FlowLayout.LEFT, 11, 0), BAR);
        JLabel mark = label("", ACCENT, 18, true);
        mark.setIcon(new LineIcon(IconKind.COMPASS, ACCENT, 27));
        brand.add(mark);
        brand.add(label("OUTPOST", TEXT, 16, true));
        brand.add(label(" / ", MUTED, 16, false));
        brand.add(label("ARMA III", ACCENT, 15, true));
        top.add(brand, BorderLayout.WEST);
        // Shows the signed-in account name, or a generic label while account is null.
        JButton account = button(this.account == null ? t("Профіль IC5", "IC5 profile") : this.account.name(), () -> go(Page.PROFILE_PAGE), false);
        account.setIcon(new LineIcon(IconKind.USER, MUTED, 17));
        top.add(account, BorderLayout.EAST);
        root.add(top, BorderLayout.NORTH);

        JPanel side = column(BAR);
        side.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, EDGE), new EmptyBorder(19, 12, 17, 12)));
        // The side bar starts at 186 pixels and widens to the widest nav button plus 29 pixels, so
        // long translated labels are not cut off.
        int width = 186;
        for (Page item : Page.values()) {
            JButton nav = new ChromeButton(t(item.uk, item.en), false, true);
            nav.addActionListener(event -> go(item));
            nav.setSelected(item == page);
            // The icon is picked by the page's ordinal, which is why Page and IconKind share their
            // first eight entries in order; the active page gets an ACCENT icon.
            nav.setIcon(new LineIcon(IconKind.values()[item.ordinal()], item == page ? ACCENT : MUTED, 17));
            nav.setIconTextGap(12);
            nav.setHorizontalAlignment(SwingConstants.LEADING);
            nav.setAlignmentX(Component.LEFT_ALIGNMENT);
            nav.setMaximumSize(new Dimension(Integer.MAX_VALUE, 42));
            width = Math.max(width, nav.getPreferredSize().width + 29);
            side.add(nav);
            side.add(Box.createVerticalStrut(4));
        }
        // A zero preferred height leaves the height to the WEST slot of BorderLayout.
        side.setPreferredSize(new Dimension(width, 0));
        // The glue pushes the language button to the bottom of the side bar.
        side.add(Box.createVerticalGlue());
        // Created without an action so the listener below can pass the button itself to
        // chooseLanguage as the menu anchor.
        JButton language = button(DesktopGameLanguage.code(this.language), null, false);
        language.setIcon(new LanguageFlag(this.language));
        language.getAccessibleContext().setAccessibleName(this.language.menuLabel());
        language.setToolTipText(this.language.menuLabel());
        language.addActionListener(event -> chooseLanguage(language));
        language.setAlignmentX(Component.LEFT_ALIGNMENT);
        side.add(language);
        root.add(side, BorderLayout.WEST);

        // Exhaustive switch expression over Page; a new page without a case here fails to compile.
        JPanel content = switch (page) {
            case HOME -> home();
            case SERVERS -> servers();
            case MODS -> mods();
            case UPDATES -> updates();
            case NEWS -> news();
            case PROFILE_PAGE -> profile();
            case STORE_PAGE -> shop();
            case SETTINGS -> settings();
        };
        root.add(scroll(content), BorderLayout.CENTER);
        JPanel bottom = panel(new BorderLayout(), BAR);
        bottom.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, EDGE), new EmptyBorder(8, 19, 8, 22)));
        bottom.add(label(t("Запуск через Steam", "Launch via Steam"), MUTED, 12, false), BorderLayout.WEST);
        bottom.add(label(project.configured() ? project.title() : t("Демо · v1.0.0", "Demo · v1.0.0"), MUTED, 12, false), BorderLayout.EAST);
        root.add(bottom, BorderLayout.SOUTH);
        frame.setContentPane(root);
        frame.revalidate();
        frame.repaint();
    }

    /**
     * Opens the language menu anchored to the given button. On a pick the choice is saved, passed
     * to applyToSwing, and the window rebuilt so every t() call runs again in the new language.
     */
    private void chooseLanguage(JButton source) {
        language.showMenu(source, next -> {
            language = next;
            DesktopGameLanguage.save(prefs, next);
            next.applyToSwing();
            render();
        }, true);
    }

    /**
     * Home page: a painted hero banner with the title and Play and Servers buttons, a strip of
     * three status tiles, then up to two news cards or a forum card.
     */
    private JPanel home() {
        JPanel panel = page(null);
        JPanel hero = new JPanel() {
            @Override
            protected void paintComponent(Graphics graphics) {
                // Paints inside a rounded clip: a diagonal base gradient, the artwork scaled to
                // cover the panel, a left-to-right dark wash that is densest behind the text
                // column, a darkening from 55% of the height downward, and finally the rounded
                // outline.
                Graphics2D g = (Graphics2D) graphics.create();
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                int w = getWidth(), h = getHeight();
                var clip = new java.awt.geom.RoundRectangle2D.Float(.5f, .5f, w - 1f, h - 1f, 20f, 20f);
                g.clip(clip);
                g.setPaint(new GradientPaint(0, 0, new Color(18, 34, 43), w, h, new Color(87, 93, 79)));
                g.fillRect(0, 0, w, h);
                if (ART != null) {
                    // Cover scaling: the larger ratio fills both dimensions and crops the other.
                    // For a 920 by 306 panel and a 1600 by 900 image, scale is max(0.575, 0.34) =
                    // 0.575, giving 920 by 518 drawn at x 0 and y (306 - 518) * .46 = -97, so 97
                    // pixels are cut at the top and 115 at the bottom.
                    double scale = Math.max(w / (double) ART.getWidth(), h / (double) ART.getHeight());
                    int dw = (int) Math.ceil(ART.getWidth() * scale), dh = (int) Math.ceil(ART.getHeight() * scale);
                    g.drawImage(ART, (w - dw) / 2, (int) ((h - dh) * .46), dw, dh, this);
                }
                // Math.max(w, 1) keeps the start and end points apart, because LinearGradientPaint
                // rejects equal points while the panel still has zero width.
                g.setPaint(new LinearGradientPaint(0, 0, Math.max(w, 1), 0,
                        new float[]{0f, .32f, .66f, 1f},
                        new Color[]{new Color(11, 19, 25, 247), new Color(11, 19, 25, 211),
                                new Color(11, 19, 25, 70), new Color(11, 19, 25, 16)}));
                g.fillRect(0, 0, w, h);
                g.setPaint(new GradientPaint(0, h * .55f, new Color(12, 18, 23, 0), 0, h, new Color(12, 18, 23, 155)));
                g.fillRect(0, 0, w, h);
                g.setColor(new Color(135, 153, 154, 155));
                g.draw(clip);
                g.dispose();
            }
        };
        // Not opaque, so Swing does not fill the area behind the rounded corners. Equal minimum,
        // preferred and maximum heights pin the banner at 306 pixels inside the BoxLayout page.
        hero.setOpaque(false);
        hero.setLayout(new BorderLayout());
        hero.setBorder(new EmptyBorder(24, 31, 24, 30));
        hero.setAlignmentX(Component.LEFT_ALIGNMENT);
        hero.setPreferredSize(new Dimension(920, 306));
        hero.setMinimumSize(new Dimension(0, 306));
        hero.setMaximumSize(new Dimension(Integer.MAX_VALUE, 306));
        JPanel copy = column(BASE);
        copy.setOpaque(false);
        // start(null) launches the game without any server address, even when a server is
        // selected.
        JButton play = button(t("▶ ГРАТИ", "▶ PLAY"), () -> start(null), true);
        play.setFont(new Font("SansSerif", Font.BOLD, 16));
        play.setPreferredSize(new Dimension(142, 46));
        JButton servers = button(t("Сервери", "Servers"), () -> go(Page.SERVERS), false);
        servers.setPreferredSize(new Dimension(108, 46));
        JPanel actions = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        actions.setOpaque(false);
        actions.setAlignmentX(Component.LEFT_ALIGNMENT);
        actions.add(play);
        actions.add(Box.createHorizontalStrut(9));
        actions.add(servers);
        copy.add(Box.createVerticalGlue());
        JLabel eyebrow = label(t("Лаунчер спільноти", "Community launcher").toUpperCase(Locale.ROOT), ACCENT, 12, true);
        // TRACKING adds letter spacing to the upper-cased eyebrow text.
        eyebrow.setFont(eyebrow.getFont().deriveFont(Map.of(TextAttribute.TRACKING, .12f)));
        copy.add(eyebrow);
        copy.add(Box.createVerticalStrut(6));
        String game = project.configured() ? project.title() : "ARMA III";
        // A title longer than 22 characters drops from 64 to 36 points so that a long configured
        // project title still fits the hero.
        JLabel heading = label(game, TEXT, game.length() > 22 ? 36 : 64, true);
        heading.setFont(heading.getFont().deriveFont(Map.of(
                TextAttribute.WIDTH, TextAttribute.WIDTH_CONDENSED,
                TextAttribute.TRACKING, .04f)));
        copy.add(heading);
        copy.add(Box.createVerticalStrut(4));
        copy.add(label(project.configured() && !project.subtitle().isBlank() ? project.subtitle()
                : t("Сервери спільноти та моди Steam Workshop", "Community servers and Steam Workshop mods"), TEXT, 14, false));
        copy.add(Box.createVerticalStrut(21));
        copy.add(actions);
        copy.add(Box.createVerticalStrut(9));
        hero.add(copy, BorderLayout.WEST);
        panel.add(hero);
        panel.add(Box.createVerticalStrut(15));

        JPanel strip = panel(new GridLayout(1, 3, 10, 0), BASE);
        strip.setAlignmentX(Component.LEFT_ALIGNMENT);
        strip.setMaximumSize(new Dimension(Integer.MAX_VALUE, 99));
        strip.add(statusTile(IconKind.SERVERS, t("Сервер", "Server"),
                selected == null ? t("Не вибрано", "Not selected") : selected.name(), () -> go(Page.SERVERS)));
        // The tile counts the comma-joined IDs, so "450814997,463939057" shows 2.
        strip.add(statusTile(IconKind.MODS, t("Workshop", "Workshop"),
                selected == null || selected.mods().isBlank() ? t("Переглянути моди", "Browse mods")
                        : t("Модів сервера", "Server mods") + " · " + selected.mods().split(",").length,
                () -> go(Page.MODS)));
        strip.add(statusTile(IconKind.CHECK, t("Клієнт", "Game client"),
                gameFolder == null ? t("Папку не вибрано", "No folder selected")
                        : (gameFolder.getFileName() == null ? gameFolder : gameFolder.getFileName()).toString(), () -> go(Page.UPDATES)));
        panel.add(strip);
        panel.add(Box.createVerticalStrut(17));
        panel.add(heading(t("Останні новини", "Latest news")));
        // Takes the first two entries from project.entries(false); when there are none, a forum
        // card stands in.
        List<DesktopProject.Entry> entries = project.entries(false).stream().limit(2).toList();
        if (entries.isEmpty()) panel.add(card(t("Оголошення спільноти", "Community announcements"), "",
                button(t("Відкрити форум", "Open forum"), () -> open(project.forum(FORUM)), false)));
        else for (DesktopProject.Entry entry : entries)
            panel.add(card(entry.name(), entry.detail(), button(t("Детальніше", "Read more"),
                    () -> open(entry.url() == null ? project.forum(FORUM) : entry.url()), false)));
        return panel;
    }

    /**
     * Builds a status tile with an icon, a muted title, a bold value whose tooltip shows text that
     * gets cut off, and an arrow button that takes the title as its accessible name.
     */
    private static JComponent statusTile(IconKind icon, String title, String value, Runnable action) {
        JPanel tile = surface(new BorderLayout(10, 0));
        tile.setBorder(new EmptyBorder(12, 14, 12, 11));
        JLabel mark = label("", ACCENT, 16, true);
        mark.setIcon(new LineIcon(icon, ACCENT, 22));
        tile.add(mark, BorderLayout.WEST);
        JPanel copy = column(CARD);
        copy.setOpaque(false);
        copy.add(Box.createVerticalGlue());
        copy.add(label(title, MUTED, 11, true));
        copy.add(Box.createVerticalStrut(5));
        JLabel text = label(value, TEXT, 14, true);
        text.setToolTipText(value);
        copy.add(text);
        copy.add(Box.createVerticalGlue());
        tile.add(copy, BorderLayout.CENTER);
        JButton button = button("›", action, false);
        button.getAccessibleContext().setAccessibleName(title);
        button.setToolTipText(title);
        // GridBagLayout centres the arrow at its preferred size instead of letting the EAST slot
        // stretch it to the tile's height.
        JPanel centered = new JPanel(new GridBagLayout());
        centered.setOpaque(false);
        centered.add(button);
        tile.add(centered, BorderLayout.EAST);
        return tile;
    }

    private static BufferedImage readArtwork() {
        try (var input = ArmaLauncher.class.getResourceAsStream("/arma3-coast.jpg")) {
            // ImageIO.read returns null for a format it has no reader for, so a missing resource,
            // an unknown format and a read error all leave ART null.
            return input == null ? null : ImageIO.read(input);
        } catch (IOException ignored) {
            return null;
        }
    }

    private JPanel servers() {
        JPanel panel = page(t("Сервери", "Servers"));
        JPanel tools = row();
        JTextField query = field(search, 23);
        query.getAccessibleContext().setAccessibleName(t("Пошук сервера", "Search servers"));
        tools.add(label(t("Пошук сервера", "Search servers"), MUTED, 13, false));
        tools.add(query);
        tools.add(button(t("Додати сервер", "Add server"), this::addServer, true));
        tools.add(promotions.attach(button(t("Реклама", "Sponsored"), null, false)));
        panel.add(tools);
        JPanel list = column(BASE);
        // Rebuilds only this list, not the window, so typing keeps focus in the query field. It
        // also copies the text into search so that the next render() refills the field.
        Runnable refresh = () -> {
            search = query.getText();
            // Matching is a case-insensitive substring test on name plus endpoint: an empty needle
            // matches every server, and "2302" matches each server whose endpoint contains it.
            String needle = search.strip().toLowerCase(Locale.ROOT);
            list.removeAll();
            // Real servers are listed when the project is configured or any are saved; the samples
            // appear only otherwise.
            for (Server server : project.configured() || !servers.isEmpty() ? servers : SAMPLES) {
                if (!(server.name() + " " + server.endpoint()).toLowerCase(Locale.ROOT).contains(needle)) continue;
                if (server.sample()) {
                    list.add(card(server.name(), t("Приклад ігрового режиму", "Example game mode")));
                    continue;
                }
                // Each button lambda captures this server. Select, Remove and a finished ping all
                // call render(), which replaces this list entirely.
                list.add(card(server.name(), server.endpoint() + " · " + serverStatus(server),
                        button(server.equals(selected) ? t("Обрано", "Selected") : t("Обрати", "Select"), () -> select(server), false),
                        button(t("Грати", "Play"), () -> start(server), true),
                        button(t("Копіювати адресу", "Copy address"), () -> copy(server.endpoint()), false),
                        button(t("Пінг", "Ping"), () -> ping(server), false),
                        button(t("Прибрати", "Remove"), () -> remove(server), false)));
            }
            // An empty filter result shows a single no-servers card instead of a blank page.
            if (list.getComponentCount() == 0) list.add(card(t("Серверів не знайдено", "No servers found"), ""));
            list.revalidate();
            list.repaint();
        };
        // All three document events re-filter, so typing, deleting and pasting each refresh the
        // list at once.
        query.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent event) {
                refresh.run();
            }

            public void removeUpdate(DocumentEvent event) {
                refresh.run();
            }

            public void changedUpdate(DocumentEvent event) {
                refresh.run();
            }
        });
        // Initial fill, using the saved search text already placed in the field.
        refresh.run();
        panel.add(list);
        return panel;
    }

    private JPanel mods() {
        JPanel panel = page(t("Модифікації", "Mods"));
        // Ordered set: the selected server's IDs come first, followed by local IDs not already
        // present, so an ID in both lists appears once and still gets its Remove button.
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        if (selected != null && !selected.mods().isBlank()) ids.addAll(List.of(selected.mods().split(",")));
        ids.addAll(localMods);
        if (!project.configured() && ids.isEmpty()) ids.addAll(List.of("450814997", "463939057"));
        for (String id : ids) {
            // Skipping invalid IDs also keeps workshopItem in the button action below from
            // throwing.
            if (!validModId(id)) continue;
            List<JButton> actions = new ArrayList<>();
            actions.add(button("Steam Workshop", () -> open(workshopItem(id)), true));
            // Only IDs added on this page get a Remove button; IDs that come from the server's
            // list have none.
            if (localMods.contains(id)) actions.add(button(t("Прибрати", "Remove"), () -> {
                localMods.remove(id);
                saveMods();
            }, false));
            panel.add(card(EXAMPLE_MODS.getOrDefault(id, "Workshop " + id), "ID · " + id, actions.toArray(JButton[]::new)));
        }
        panel.add(card(t("Steam Workshop", "Steam Workshop"),
                t("Підписки та оновлення модів виконує Steam.", "Steam handles mod subscriptions and updates."),
                button(t("Відкрити Workshop", "Open Workshop"), () -> open(WORKSHOP), true),
                button(t("Додати Workshop ID", "Add Workshop ID"), this::addWorkshop, false),
                button(t("Папка модів", "Mods folder"), () -> folder(true), false)));
        return panel;
    }

    private JPanel updates() {
        JPanel panel = page(t("Оновлення", "Updates"));
        // Shows a generic Steam hint until runUpdate succeeds, then the stored confirmation
        // message.
        panel.add(card(t("Завантаження й оновлення", "Downloads and updates"),
                updateStatus == null ? t("Стан і прогрес завантажень показує Steam.", "Download status and progress are shown in Steam.") : updateStatus,
                button(t("Відкрити завантаження Steam", "Open Steam downloads"), () -> open(DOWNLOADS), false)));
        panel.add(card(t("Перевірка цілісності", "File verification"),
                t("Перевірку ігрових файлів запускає Steam.", "Steam verifies the game files."),
                button(t("Перевірити файли", "Verify files"), () -> runUpdate(VERIFY), true),
                button(t("Папка гри", "Game folder"), () -> folder(false), false)));
        return panel;
    }

    private JPanel news() {
        // A configured project supplies its own news entries; otherwise a single forum card is
        // shown.
        return project.configured() ? withTitle(
                t("Новини", "News"), project.entries(false, language, project.forum(FORUM), this::open))
                : withTitle(t("Новини", "News"), card(
                        t("Оголошення спільноти", "Community announcements"), "outpost.example",
                        button(t("Відкрити форум", "Open forum"), () -> open(FORUM), true)));
    }

    private JPanel profile() {
        JPanel panel = page(t("Мій профіль", "My profile"));
        // While signIn is pending the card shows waiting text; pressing the button again does
        // nothing until that attempt finishes.
        if (account == null) panel.add(card(t("Профіль Outpost", "Outpost profile"),
                signIn == null ? t("Вхід підтверджується у браузері.", "Sign-in is confirmed in the browser.")
                        : t("Очікуємо підтвердження у браузері.", "Waiting for browser approval."),
                button(t("Увійти через IC5", "Sign in with IC5"), this::signIn, true)));
        else panel.add(card(account.name(), "Invision Community 5",
                button(t("Відкрити профіль", "Open profile"), () -> open(URI.create(PROFILE.toString() + account.id())), true),
                button(t("Вийти", "Sign out"), this::signOut, false)));
        panel.add(card(t("Steam", "Steam"), t("Профіль Steam відкривається у браузері.", "Your Steam profile opens in the browser."),
                button(t("Профіль Steam", "Steam profile"), () -> open(URI.create("https://steamcommunity.com/my/")), false)));
        return panel;
    }

    private JPanel shop() {
        // A configured project supplies its own store entries; otherwise four demo category cards
        // and a store link are shown.
        if (project.configured()) return withTitle(
                t("Магазин", "Store"), project.entries(true, language, project.store(STORE), this::open));
        JPanel panel = page(t("Магазин", "Store"));
        JPanel categories = row();
        for (String[] category : new String[][]{{"VIP", "VIP"}, {"Преміум", "Premium"}, {"Косметика", "Cosmetics"}, {"Ігрова валюта", "In-game currency"}})
            categories.add(card(t(category[0], category[1]), t("Демо-категорія", "Demo category")));
        panel.add(categories);
        panel.add(card("outpost.example", t("Товари й оплата відкриваються у вебмагазині.", "Products and checkout open in the web store."),
                button(t("Відкрити магазин", "Open store"), () -> open(STORE), true)));
        return panel;
    }

    private JPanel settings() {
        JPanel panel = page(t("Налаштування", "Settings"));
        JButton language = button(this.language.menuLabel(), null, false);
        language.setIcon(new LanguageFlag(this.language));
        language.addActionListener(event -> chooseLanguage(language));
        panel.add(card(t("Мова", "Language"), languageCode(), language));
        panel.add(card(t("Папка гри", "Game folder"), pathLabel(gameFolder),
                button(t("Вибрати папку", "Choose folder"), () -> chooseFolder(false), true),
                button(t("Відкрити папку", "Open folder"), () -> folder(false), false)));
        panel.add(card(t("Папка модів", "Mods folder"), pathLabel(modsFolder),
                button(t("Вибрати папку", "Choose folder"), () -> chooseFolder(true), true),
                button(t("Відкрити папку", "Open folder"), () -> folder(true), false)));
        JPanel launch = card(t("Запуск і оновлення", "Launch and updates"),
                t("Налаштування автоматичних оновлень і запуску Steam доступні у клієнті Steam.", "Automatic updates and Steam startup settings are available in the Steam client."),
                button(t("Відкрити Steam", "Open Steam"), () -> open(URI.create("steam://open/main")), false));
        // The checkbox writes its pref on each click; start() reads the same key after a
        // successful launch.
        JCheckBox close = new JCheckBox(t("Закривати лаунчер після запуску", "Close launcher after starting the game"),
                prefs.getBoolean("close-after-play", false));
        close.setForeground(TEXT);
        close.setOpaque(false);
        close.addActionListener(event -> prefs.putBoolean("close-after-play", close.isSelected()));
        launch.add(close, BorderLayout.SOUTH);
        panel.add(launch);
        return panel;
    }

    private String languageCode() {
        return DesktopGameLanguage.code(language);
    }

    private String pathLabel(Path folder) {
        // Shows the stored path, or a not-selected message for null.
        return folder == null ? t("Папку не вибрано", "No folder selected") : folder.toString();
    }

    static Server checkedServer(String name, String address, String queryPort, String modText) {
        String endpoint = address.strip();
        if (!endpoint.contains(":")) endpoint += ":2302";
        // A blank name falls back to the endpoint. The returned Server stores the RustServer's
        // name() and endpoint().
        RustServer checked = new RustServer(name.isBlank() ? endpoint : name, endpoint, null);
        // A blank port means none and becomes 0; a value outside 0 to 65535 is rejected.
        int port = queryPort.isBlank() ? 0 : Integer.parseInt(queryPort.strip());
        if (port < 0 || port > 65_535) throw new IllegalArgumentException("Query port");
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        // Splits on runs of commas and whitespace and drops duplicates in first-seen order, so
        // "450814997, 463939057 450814997" becomes "450814997,463939057". Empty text gives one
        // blank piece, which is skipped. A 65th distinct ID throws, but repeats of IDs already
        // present do not count toward that limit.
        for (String id : modText.trim().split("[,\\s]+")) {
            if (id.isBlank()) continue;
            if (!validModId(id) || ids.size() >= 64 && !ids.contains(id)) throw new IllegalArgumentException("Workshop ID");
            ids.add(id);
        }
        return new Server(checked.name(), checked.endpoint(), port, String.join(",", ids), false);
    }

    private static boolean validModId(String id) {
        // Accepts 1 to 20 digits with no leading zero, then requires the value to fit in an
        // unsigned 64-bit long: "18446744073709551615" passes, while "20000000000000000000" has 20
        // digits but is rejected by parseUnsignedLong.
        if (!id.matches("[1-9][0-9]{0,19}")) return false;
        try {
            Long.parseUnsignedLong(id);
            return true;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    private void addServer() {
        // The 20-server cap is checked only here, before the form opens.
        if (servers.size() >= 20) {
            notice(t("Можна зберегти до 20 серверів.", "You can save up to 20 servers."));
            return;
        }
        // The same fields are reused on every pass of the loop, so after an error notice the
        // dialog reopens with the user's text still in place.
        JTextField name = field("", 25), address = field("", 25), port = field("", 25), mods = field("", 25);
        JPanel form = new JPanel(new GridLayout(0, 1, 0, 4));
        form.add(new JLabel(t("Назва", "Server name"))); form.add(name);
        form.add(new JLabel(t("Адреса host:port", "Address host:port"))); form.add(address);
        form.add(new JLabel(t("Steam Query порт (необов’язково)", "Steam Query port (optional)"))); form.add(port);
        form.add(new JLabel(t("Workshop ID через кому (необов’язково)", "Workshop IDs, comma-separated (optional)"))); form.add(mods);
        // Repeats until the user cancels, closes the dialog, or a valid new server is saved.
        while (JOptionPane.showConfirmDialog(frame, form,
                t("Додати сервер", "Add server"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            try {
                Server server = checkedServer(name.getText(), address.getText(), port.getText(), mods.getText());
                // Endpoints must be unique among saved servers; a duplicate shows a notice and
                // reopens the form.
                if (servers.stream().anyMatch(saved -> saved.endpoint().equals(server.endpoint()))) {
                    notice(t("Цю адресу вже додано.", "That address is already saved.")); continue;
                }
                // A new server goes first and the search is cleared so it shows in the list;
                // select() then saves the selection and rebuilds the window.
                servers.add(0, server);
                search = "";
                saveServers();
                select(server);
                return;
            } catch (IllegalArgumentException ignored) {
                notice(t("Перевірте адресу, порт та Workshop ID.", "Check the address, port, and Workshop IDs."));
            }
        }
    }

    private void select(Server server) {
        selected = server;
        // The selection is stored by endpoint, which the constructor matches on the next start.
        prefs.put("selected", server.endpoint());
        render();
    }

    private void remove(Server server) {
        servers.remove(server);
        saveServers();
        // If the removed server was selected, the selection moves to the new first server, or to
        // none with an empty selected key.
        if (server.equals(selected)) {
            selected = servers.isEmpty() ? null : servers.get(0);
            prefs.put("selected", selected == null ? "" : selected.endpoint());
        }
        render();
    }

    private void saveServers() {
        // Rewrites the whole servers key as newline-separated saved() lines, the format the
        // constructor reads back.
        prefs.put("servers", servers.stream().map(Server::saved).collect(Collectors.joining("\n")));
    }

    private String serverStatus(Server server) {
        // Precedence: an in-flight ping first, then the last cached result, then a hint that
        // depends on whether a query port is set.
        if (checking.equals(server.endpoint())) return t("Перевіряємо…", "Checking…");
        String result = status.get(server.endpoint());
        if (result != null) return result;
        return server.queryPort() == 0 ? t("Query-порт не вказано", "Query port not set") : t("Пінг ще не перевірено", "Ping not checked");
    }

    private void ping(Server server) {
        // A server without a query port cannot be pinged, so the user is told to add it with one.
        if (server.queryPort() == 0) {
            notice(t("Для пінгу додайте сервер із його Steam Query портом.", "Add the server with its Steam Query port to check ping."));
            return;
        }
        // Only one ping runs at a time; a request made while another is in flight is ignored
        // without a notice.
        if (!checking.isEmpty()) return;
        checking = server.endpoint();
        // Rendering first makes the server's card show the checking text while the query runs.
        render();
        new SwingWorker<RustQuery.Status, Void>() {
            @Override
            protected RustQuery.Status doInBackground() throws IOException {
                // Runs off the event thread and queries the endpoint's host on the separate query
                // port, not on the game port.
                return RustQuery.read(server.host(), server.queryPort());
            }

            @Override
            protected void done() {
                // checking is cleared before the displayable test, so the one-ping guard resets
                // even after the window has closed.
                checking = "";
                if (!frame.isDisplayable()) return;
                try {
                    RustQuery.Status result = get();
                    // A result is cached as players / capacity · ping ms, for example "12 / 64 ·
                    // 38 ms"; any failure caches a no-reply message instead. Either text stays
                    // until the next ping of that endpoint.
                    status.put(server.endpoint(), result.players() + " / " + result.capacity() + " · " + result.ping() + " ms");
                } catch (Exception e) {
                    status.put(server.endpoint(), t("Сервер не відповів", "No server reply"));
                }
                render();
            }
        }.execute();
    }

    static URI launchUri(Server server) {
        if (server == null || server.sample()) return GAME;
        RustServer base = new RustServer("Arma 3", server.endpoint(), null);
        String endpoint = base.endpoint();
        return URI.create(GAME + "//-connect%3D" + base.host() + "%20-port%3D"
                + endpoint.substring(endpoint.lastIndexOf(':') + 1) + "/");
    }

    private void start(Server server) {
        if (launchBusy) return;
        // For a server that lists mods, the user chooses first. View mods selects the server and
        // opens the mods page, and closing the dialog cancels. The first option launches the plain
        // game without the address, and the last launches with it.
        if (server != null && !server.mods().isBlank()) {
            String[] options = {t("Запустити офіційний лаунчер", "Open official launcher"),
                    t("Відкрити моди", "View mods"),
                    t("Запустити з адресою сервера", "Launch with the server address")};
            int choice = JOptionPane.showOptionDialog(frame, t("Для цього сервера є список модів. Steam і офіційний лаунчер керують підписками та їхнім порядком.",
                            "This server has a mod list. Steam and the official launcher handle subscriptions and load order."),
                    server.name(), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
            if (choice == 1) {
                select(server);
                go(Page.MODS);
                return;
            }
            if (choice < 0) return;
            if (choice == 0) server = null;
        }
        URI uri = launchUri(server);
        // Both callbacks clear launchBusy. With close-after-play set, a successful open also
        // disposes the window.
        launchBusy = true;
        work(() -> SystemOpen.browse(uri), () -> {
            launchBusy = false;
            if (prefs.getBoolean("close-after-play", false)) frame.dispose();
        }, () -> launchBusy = false);
    }

    private void runUpdate(URI action) {
        // On success the updates page text switches to the sent confirmation. A failure gets only
        // the generic notice from work.
        work(() -> SystemOpen.browse(action), () -> {
            updateStatus = t("Запит на перевірку передано Steam.", "The verification request was sent to Steam.");
            render();
        }, () -> {
        });
    }

    private void addWorkshop() {
        String id = JOptionPane.showInputDialog(frame, t("Числовий ID зі сторінки Steam Workshop", "Numeric ID from the Steam Workshop page"));
        // A null result means the dialog was cancelled. Surrounding spaces are trimmed before the
        // ID is checked.
        if (id == null) return;
        id = id.trim();
        if (!validModId(id)) {
            notice(t("Вкажіть дійсний Workshop ID.", "Enter a valid Workshop ID."));
            return;
        }
        // An ID already saved is ignored silently, and once 64 IDs are saved new ones are refused.
        if (localMods.contains(id)) return;
        if (localMods.size() >= 64) {
            notice(t("Можна зберегти до 64 модів.", "You can save up to 64 mods."));
            return;
        }
        localMods.add(id);
        saveMods();
    }

    private void saveMods() {
        // Stores local IDs as one comma-joined value and rebuilds the window so the mods page
        // shows the change.
        prefs.put("workshop", String.join(",", localMods));
        render();
    }

    static URI workshopItem(String id) {
        // Throws IllegalArgumentException for an invalid ID, so only a validated number is
        // appended to the query.
        if (!validModId(id)) throw new IllegalArgumentException("Workshop ID");
        return URI.create("https://steamcommunity.com/sharedfiles/filedetails/?id=" + id);
    }

    private Path readFolder(String key) {
        // Returns null for a blank value, a string the platform cannot turn into a path, or a path
        // that is no longer a directory.
        try {
            String value = prefs.get(key, "");
            if (value.isBlank()) return null;
            Path folder = Path.of(value);
            return Files.isDirectory(folder) ? folder : null;
        } catch (InvalidPathException ignored) {
            return null;
        }
    }

    private void chooseFolder(boolean mods) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        Path current = mods ? modsFolder : gameFolder;
        if (current != null) chooser.setCurrentDirectory(current.toFile());
        chooser.setDialogTitle(mods ? t("Папка модів", "Mods folder") : t("Папка гри", "Game folder"));
        if (chooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) return;
        try {
            // toRealPath requires the folder to exist and resolves links, so a folder deleted
            // after it was picked raises an IOException and shows a notice; the resolved path is
            // what gets stored.
            Path folder = chooser.getSelectedFile().toPath().toRealPath();
            if (!Files.isDirectory(folder)) throw new IOException("Not a directory");
            if (mods) modsFolder = folder;
            else gameFolder = folder;
            prefs.put(mods ? "mods-folder" : "game-folder", folder.toString());
            render();
        } catch (IOException ignored) {
            notice(t("Не вдалося відкрити папку.", "Could not open the folder."));
        }
    }

    private void folder(boolean mods) {
        Path folder = mods ? modsFolder : gameFolder;
        // Opens the stored folder if it still exists; otherwise it falls back to the chooser so a
        // new folder can be picked.
        if (folder != null && Files.isDirectory(folder)) work(() -> SystemOpen.folder(folder), () -> {
        }, () -> {
        });
        else chooseFolder(mods);
    }

    /**
     * Prepares a request and shows its display code for the user to compare in the browser. Only
     * on OK does it start a worker that opens the browser URL and waits on request.await(). An
     * exception while preparing shows a notice and leaves signIn null.
     */
    private void signIn() {
        if (signIn != null) return;
        try {
            ForumIdentity.Request request = ForumIdentity.request();
            if (JOptionPane.showConfirmDialog(frame, t("Звірте код у браузері", "Check the code in the browser") + "\n" + request.displayCode(),
                    "IC5", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) return;
            signIn = new SwingWorker<>() {
                @Override
                protected ForumIdentity doInBackground() throws Exception {
                    SystemOpen.browse(request.browserUrl());
                    return request.await();
                }

                @Override
                protected void done() {
                    // Cleared first, so a new attempt is possible even when the frame is already
                    // gone.
                    signIn = null;
                    if (!frame.isDisplayable()) return;
                    try {
                        // On failure account keeps its earlier value, which is null because the
                        // sign-in button appears only while signed out.
                        account = get();
                    } catch (Exception ignored) {
                        notice(t("Вхід не підтверджено.", "Sign-in was not confirmed."));
                    }
                    render();
                }
            };
            signIn.execute();
            // Rebuilds so the profile card switches to its waiting text.
            render();
        } catch (Exception ignored) {
            notice(t("Не вдалося підготувати вхід.", "Could not prepare sign-in."));
        }
    }

    private void signOut() {
        // The local account is cleared and the window rebuilt before session.signOut runs in the
        // background, so the UI shows the signed-out state at once; a failed remote call shows
        // only the generic notice from work.
        ForumIdentity session = account;
        if (session == null) return;
        account = null;
        render();
        work(session::signOut, () -> {
        }, () -> {
        });
    }

    private void copy(String text) {
        try {
            // setContents throws IllegalStateException when the system clipboard is unavailable; a
            // notice is shown instead.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
        } catch (IllegalStateException ignored) {
            notice(t("Буфер обміну недоступний.", "Clipboard unavailable."));
        }
    }

    private void open(URI uri) {
        work(() -> SystemOpen.browse(uri), () -> {
        }, () -> {
        });
    }

    /**
     * Runs an action that may throw IOException on a worker thread. On the event thread, done()
     * then calls success, or failure followed by a generic notice, because get() rethrows the
     * action's exception wrapped in an ExecutionException. If the frame has been disposed, neither
     * callback runs.
     */
    private void work(OpenAction action, Runnable success, Runnable failure) {
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws IOException {
                action.run();
                return null;
            }

            @Override
            protected void done() {
                if (!frame.isDisplayable()) return;
                try {
                    get();
                    success.run();
                } catch (Exception e) {
                    failure.run();
                    notice(t("Не вдалося відкрити. Перевірте, чи встановлено потрібну програму.", "Could not open. Check whether the required application is installed."));
                }
            }
        }.execute();
    }

    /**
     * Like Runnable but allowed to throw IOException, so SystemOpen calls and signOut can be
     * passed in as lambdas or method references.
     */
    @FunctionalInterface
    private interface OpenAction {
        void run() throws IOException;
    }

    private void notice(String text) {
        JOptionPane.showMessageDialog(frame, text, "Arma 3 · Outpost", JOptionPane.INFORMATION_MESSAGE);
    }

    private JPanel withTitle(String title, JComponent body) {
        JPanel panel = page(title);
        panel.add(body);
        return panel;
    }

    /**
     * A null title gives a page with no heading, as home() uses.
     */
    private static JPanel page(String title) {
        JPanel inner = column(BASE);
        inner.setBorder(new EmptyBorder(21, 24, 24, 24));
        if (title != null) inner.add(heading(title));
        return inner;
    }

    private static JLabel heading(String text) {
        JLabel label = label(text, TEXT, 27, true);
        label.setBorder(new EmptyBorder(0, 0, 8, 0));
        return label;
    }

    /**
     * Wraps a rounded surface in a padded wrapper whose maximum height equals its preferred
     * height, so BoxLayout columns stack cards at their natural height instead of stretching them.
     * One or two buttons sit to the right of the text; three or more move below it.
     */
    private static JPanel card(String title, String body, JButton... actions) {
        JPanel card = surface(new BorderLayout(16, 7));
        card.setBorder(new EmptyBorder(15, 16, 15, 16));
        card.setAlignmentX(Component.LEFT_ALIGNMENT);
        JPanel copy = column(CARD);
        copy.setOpaque(false);
        copy.add(label(title, TEXT, 16, true));
        // A blank body adds no text area and leaves only the title.
        if (!body.isBlank()) {
            copy.add(Box.createVerticalStrut(4));
            // A read-only, wrapping, transparent JTextArea is used instead of a label so long text
            // wraps at the card width.
            JTextArea text = new JTextArea(body, 1, 26);
            text.setLineWrap(true);
            text.setWrapStyleWord(true);
            text.setEditable(false);
            text.setOpaque(false);
            text.setForeground(TEXT);
            text.setFont(new Font("SansSerif", Font.PLAIN, 14));
            text.setAlignmentX(Component.LEFT_ALIGNMENT);
            copy.add(text);
        }
        card.add(copy, BorderLayout.CENTER);
        if (actions.length > 0) {
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 7, 0));
            buttons.setOpaque(false);
            for (JButton action : actions) buttons.add(action);
            card.add(buttons, actions.length <= 2 ? BorderLayout.EAST : BorderLayout.SOUTH);
        }
        JPanel wrap = new JPanel(new BorderLayout()) {
            @Override
            public Dimension getMaximumSize() {
                return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
            }
        };
        wrap.setBackground(BASE);
        wrap.setAlignmentX(Component.LEFT_ALIGNMENT);
        wrap.setBorder(new EmptyBorder(5, 0, 5, 0));
        wrap.add(card);
        return wrap;
    }

    private static JPanel panel(LayoutManager layout, Color color) {
        JPanel value = new JPanel(layout);
        value.setBackground(color);
        return value;
    }

    private static JPanel column(Color color) {
        JPanel value = new JPanel();
        value.setLayout(new BoxLayout(value, BoxLayout.Y_AXIS));
        value.setBackground(color);
        value.setAlignmentX(Component.LEFT_ALIGNMENT);
        return value;
    }

    private static JPanel row() {
        // Capped at 165 pixels high so a BoxLayout page does not stretch the row.
        JPanel value = panel(new FlowLayout(FlowLayout.LEFT, 10, 5), BASE);
        value.setAlignmentX(Component.LEFT_ALIGNMENT);
        value.setMaximumSize(new Dimension(Integer.MAX_VALUE, 165));
        return value;
    }

    private static JScrollPane scroll(JPanel panel) {
        PageViewport viewport = new PageViewport(panel);
        JScrollPane scroll = new JScrollPane(viewport, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        scroll.getViewport().setBackground(BASE);
        scroll.getVerticalScrollBar().setUnitIncrement(17);
        return scroll;
    }

    /**
     * Tracks the viewport width but not its height. Content is laid out at the visible width, so
     * text areas wrap and there is no horizontal scrolling, while taller pages scroll vertically.
     * Putting the content in NORTH keeps short pages at their natural height at the top.
     */
    private static final class PageViewport extends JPanel implements Scrollable {
        PageViewport(JPanel content) {
            super(new BorderLayout());
            setOpaque(false);
            add(content, BorderLayout.NORTH);
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        @Override
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            return 17;
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            // A page step keeps one 17-pixel unit of overlap and never drops below one unit on
            // very small viewports.
            return Math.max(17, visibleRect.height - 17);
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            return true;
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            return false;
        }
    }

    private static JLabel label(String text, Color color, int size, boolean bold) {
        JLabel value = new JLabel();
        // With the html.disable client property set, text beginning with <html> is shown
        // literally; the property is set before the text, and these labels display server, account
        // and project names.
        value.putClientProperty("html.disable", true);
        value.setText(text);
        value.setForeground(color);
        value.setAlignmentX(Component.LEFT_ALIGNMENT);
        value.setFont(new Font("SansSerif", bold ? Font.BOLD : Font.PLAIN, size));
        return value;
    }

    private static JTextField field(String value, int columns) {
        JTextField field = new JTextField(value, columns);
        field.setBackground(CARD);
        field.setForeground(TEXT);
        field.setCaretColor(ACCENT);
        field.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(EDGE), new EmptyBorder(9, 11, 9, 11)));
        return field;
    }

    private static JPanel surface(LayoutManager layout) {
        JPanel value = new JPanel(layout) {
            @Override
            protected void paintComponent(Graphics graphics) {
                Graphics2D g = (Graphics2D) graphics.create();
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                var shape = new java.awt.geom.RoundRectangle2D.Float(.5f, .5f, getWidth() - 1f, getHeight() - 1f, 14f, 14f);
                g.setColor(CARD);
                g.fill(shape);
                g.setColor(EDGE);
                g.draw(shape);
                g.dispose();
            }
        };
        value.setOpaque(false);
        return value;
    }

    private static JButton button(String text, Runnable action, boolean primary) {
        JButton button = new ChromeButton(text, primary, false);
        // A null action leaves the button without a listener, for callers that add their own.
        if (action != null) button.addActionListener(event -> action.run());
        return button;
    }

    /**
     * Paints its own rounded background instead of relying on the look and feel. Primary buttons
     * use ACCENT, plain ones use BUTTON with an EDGE outline, and navigation buttons stay
     * transparent until hovered or selected.
     */
    private static final class ChromeButton extends JButton {
        private final boolean primary, navigation;

        ChromeButton(String text, boolean primary, boolean navigation) {
            this.primary = primary;
            this.navigation = navigation;
            putClientProperty("html.disable", true);
            setText(text);
            setForeground(primary ? ACCENT_INK : TEXT);
            setContentAreaFilled(false);
            setBorderPainted(false);
            setOpaque(false);
            setFont(new Font("SansSerif", primary || navigation ? Font.BOLD : Font.PLAIN, 13));
            setBorder(new EmptyBorder(navigation ? 10 : 8, navigation ? 12 : 13, navigation ? 10 : 8, 13));
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            Graphics2D g = (Graphics2D) graphics.create();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // The selected state affects only navigation buttons; hovering lightens every kind.
            boolean selected = navigation && isSelected();
            boolean hovered = getModel().isRollover();
            if (primary || selected || hovered || !navigation) {
                var shape = new java.awt.geom.RoundRectangle2D.Float(.5f, .5f, getWidth() - 1f, getHeight() - 1f, 10f, 10f);
                Color fill = primary ? (hovered ? new Color(243, 200, 134) : ACCENT)
                        : selected ? NAV_ACTIVE : hovered ? new Color(46, 61, 70) : BUTTON;
                g.setColor(fill);
                g.fill(shape);
                if (!navigation) {
                    g.setColor(isFocusOwner() ? ACCENT : primary ? fill : EDGE);
                    g.draw(shape);
                }
                // A selected nav item gets a short ACCENT bar on its left edge, inset 7 pixels at
                // top and bottom.
                if (selected) {
                    g.setColor(ACCENT);
                    g.fillRoundRect(1, 7, 3, getHeight() - 14, 4, 4);
                }
            }
            // The focus ring is drawn inside the edge, dark on primary buttons and ACCENT on the
            // others, so keyboard focus stays visible with border painting turned off.
            if (isFocusOwner()) {
                g.setColor(primary ? ACCENT_INK : ACCENT);
                g.drawRoundRect(3, 3, getWidth() - 7, getHeight() - 7, 8, 8);
            }
            g.dispose();
            // Called last so the text and icon are drawn over the custom fill; with content-area
            // filling off, the superclass does not paint over it.
            super.paintComponent(graphics);
        }
    }

    /**
     * The first eight values line up with Page by ordinal to serve as navigation icons; COMPASS is
     * used only for the brand mark.
     */
    private enum IconKind {
        HOME, SERVERS, MODS, CHECK, NEWS, USER, STORE, SETTINGS, COMPASS
    }

    /**
     * Square outline icon drawn on a 20-unit grid and scaled to size, so a size of 27 multiplies
     * every coordinate by 1.35 and the 1.4-unit stroke widens with it.
     */
    private static final class LineIcon implements Icon {
        private final IconKind kind;
        private final Color color;
        private final int size;

        LineIcon(IconKind kind, Color color, int size) {
            this.kind = kind;
            this.color = color;
            this.size = size;
        }

        @Override
        public int getIconWidth() {
            return size;
        }

        @Override
        public int getIconHeight() {
            return size;
        }

        @Override
        public void paintIcon(Component component, Graphics graphics, int x, int y) {
            Graphics2D g = (Graphics2D) graphics.create();
            // Translating before scaling keeps x and y in pixels while the shape coordinates below
            // stay in grid units.
            g.translate(x, y);
            g.scale(size / 20.0, size / 20.0);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setStroke(new BasicStroke(1.4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.setColor(color);
            switch (kind) {
                case HOME -> {
                    g.drawPolyline(new int[]{2, 10, 18}, new int[]{9, 2, 9}, 3);
                    g.drawPolyline(new int[]{4, 4, 8, 8, 12, 12, 16, 16}, new int[]{8, 17, 17, 12, 12, 17, 17, 8}, 8);
                }
                case SERVERS -> {
                    g.drawRoundRect(3, 4, 14, 5, 2, 2);
                    g.drawRoundRect(3, 11, 14, 5, 2, 2);
                    g.fillOval(6, 6, 2, 2);
                    g.fillOval(6, 13, 2, 2);
                }
                case MODS -> {
                    g.drawPolygon(new int[]{3, 10, 17, 17, 10, 3}, new int[]{6, 2, 6, 14, 18, 14}, 6);
                    g.drawPolyline(new int[]{3, 10, 17}, new int[]{6, 10, 6}, 3);
                    g.drawLine(10, 10, 10, 18);
                }
                case CHECK -> {
                    g.drawOval(3, 3, 14, 14);
                    g.drawPolyline(new int[]{6, 9, 14}, new int[]{10, 13, 7}, 3);
                }
                case NEWS -> {
                    g.drawRoundRect(4, 2, 12, 16, 2, 2);
                    g.drawLine(7, 6, 13, 6);
                    g.drawLine(7, 10, 13, 10);
                    g.drawLine(7, 14, 11, 14);
                }
                case USER -> {
                    g.drawOval(7, 3, 6, 6);
                    g.drawArc(4, 11, 12, 9, 0, 180);
                }
                case STORE -> {
                    g.drawRoundRect(4, 7, 12, 10, 2, 2);
                    g.drawArc(7, 3, 6, 8, 0, 180);
                }
                case SETTINGS -> {
                    g.drawOval(6, 6, 8, 8);
                    g.drawLine(10, 2, 10, 5);
                    g.drawLine(10, 15, 10, 18);
                    g.drawLine(2, 10, 5, 10);
                    g.drawLine(15, 10, 18, 10);
                    g.drawLine(4, 4, 6, 6);
                    g.drawLine(14, 14, 16, 16);
                    g.drawLine(4, 16, 6, 14);
                    g.drawLine(14, 6, 16, 4);
                }
                case COMPASS -> {
                    g.drawOval(1, 1, 18, 18);
                    g.drawPolygon(new int[]{10, 14, 10, 6}, new int[]{4, 10, 16, 10}, 4);
                    g.drawLine(10, 4, 10, 16);
                }
            }
            g.dispose();
        }
    }
}
