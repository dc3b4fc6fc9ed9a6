/*
 * The launcher's languages, one value for each column of the translation table in column order,
 * with the table reader, the Swing locale switch and the language menu.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

enum LauncherLanguage {
    UK("Українська"), EN("English"), PL("Polski"), DE("Deutsch"), FR("Français"), CS("Čeština"),
    ES("Español"), IT("Italiano"), PT("Português");

    private final String label;

    LauncherLanguage(String label) {
        this.label = label;
    }

    /**
     * Reads the UTF-8 tab-separated resource; each line with exactly columns fields becomes a row
     * keyed by its EN cell. A missing or unreadable resource gives an empty map.
     */
    static Map<String, String[]> load(String resource, int columns) {
        Map<String, String[]> rows = new HashMap<>();
        try (InputStream input = LauncherLanguage.class.getResourceAsStream(resource)) {
            if (input == null) return rows;
            for (String line : new String(input.readAllBytes(), StandardCharsets.UTF_8).split("\r?\n")) {
                String[] cells = line.split("\t", -1);
                if (cells.length == columns) rows.put(cells[EN.ordinal()], cells);
            }
        } catch (IOException ignored) {
        }
        return rows;
    }

    /** This language's cell of the row, or the EN cell where that is blank. */
    String translation(String[] row) {
        String cell = row[ordinal()];
        return cell.isBlank() ? row[EN.ordinal()] : cell;
    }

    String menuLabel() {
        return label;
    }

    /** Makes this language the default Locale for new Swing components and dialogs. */
    void applyToSwing() {
        Locale locale = Locale.forLanguageTag(name().toLowerCase(Locale.ROOT));
        Locale.setDefault(locale);
        JComponent.setDefaultLocale(locale);
    }

    /** Shows every language at the anchor, below it or above it, with this one marked. */
    void showMenu(JButton anchor, Consumer<LauncherLanguage> onPick, boolean above) {
        JPopupMenu menu = new JPopupMenu();
        for (LauncherLanguage language : values()) {
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(language.menuLabel(), new LanguageFlag(language), language == this);
            item.addActionListener(event -> onPick.accept(language));
            menu.add(item);
        }
        menu.show(anchor, 0, above ? -menu.getPreferredSize().height : anchor.getHeight());
    }
}
