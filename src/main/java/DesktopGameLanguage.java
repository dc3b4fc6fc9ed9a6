/*
 * Static helpers around LauncherLanguage: the saved choice in the launcher's prefs node, the
 * built-in Ukrainian or English text, and the code shown on the language button.
 */
import java.util.Locale;
import java.util.prefs.Preferences;

final class DesktopGameLanguage {
    private DesktopGameLanguage() {
    }

    /**
     * The saved language, else the one whose code is fallback, else the system locale's language
     * when it is one of the values, else EN.
     */
    static LauncherLanguage read(Preferences prefs, String fallback) {
        for (String code : new String[]{prefs.get("language", ""), fallback, Locale.getDefault().getLanguage()}) {
            for (LauncherLanguage language : LauncherLanguage.values()) {
                if (code(language).equalsIgnoreCase(code)) return language;
            }
        }
        return LauncherLanguage.EN;
    }

    static void save(Preferences prefs, LauncherLanguage language) {
        prefs.put("language", code(language));
    }

    static String text(LauncherLanguage language, String uk, String en) {
        return language == LauncherLanguage.UK ? uk : en;
    }

    static String code(LauncherLanguage language) {
        return language.name();
    }
}
