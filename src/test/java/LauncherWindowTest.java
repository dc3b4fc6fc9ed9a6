/*
 * The jobs that only exist in the window, run under Xvfb with the example project settings on the
 * class path and the opener stand-in first on PATH: the language switch kept after a restart, the
 * Sponsored button, Play on a server card and the home page's game folder tile.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test starts from the launcher window opened by start and ends with close disposing every
 * window; the test thread finds components and clicks them through until, click and find.
 */
class LauncherWindowTest {
    @BeforeEach
    void start() throws Exception {
        // An English default locale matches the English labels, such as Servers and EN, that the
        // first clicks look for.
        Locale.setDefault(Locale.ENGLISH);
        // Removing the arma3 preferences node keeps settings such as game-folder from an earlier
        // test from carrying over; node() creates it again when next asked for.
        Preferences.userNodeForPackage(ArmaLauncher.class).node("arma3").removeNode();
        // Deleting the log lets the Play test expect exactly the one line written during that
        // test.
        Files.deleteIfExists(LauncherPartsTest.LOG);
        // main has to return for the test to go on; the helpers then poll until the window's
        // components show.
        ArmaLauncher.main(new String[0]);
    }

    @AfterEach
    void close() throws Exception {
        // invokeAndWait blocks until every window is disposed, so the next test, or a restart
        // inside a test, finds nothing still showing.
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) window.dispose();
        });
    }

    @Test
    void languageSwitchRebuildsTheWindowAndIsKept() throws Exception {
        click("Servers");
        assertEquals("There is no sponsored offer for this placement right now.", sponsored("Sponsored"));
        click("EN");
        click("Українська");
        assertEquals("Зараз немає спонсорської пропозиції для цього розміщення.", sponsored("Реклама"));
        click("UK");
        click("Deutsch");
        assertEquals("Für diese Platzierung gibt es derzeit kein gesponsertes Angebot.", sponsored("Gesponsert"));
        // Closing and calling main again acts as a restart, so the German DE and Server labels
        // afterward show the choice outlived the disposed windows.
        close();
        ArmaLauncher.main(new String[0]);
        click("DE");
        click("Server");
        until(() -> find(AbstractButton.class, button -> button.getText().equals("Server hinzufügen")));
    }

    @Test
    void playOnAServerCardHandsItsAddressToSteam() throws Exception {
        click("Servers");
        JLabel name = until(() -> find(JLabel.class, label -> "Outpost King of the Hill".equals(label.getText())));
        Container card = name.getParent();
        while (find(card, AbstractButton.class, button -> button.getText().equals("Play")) == null) card = card.getParent();
        // The click is queued without waiting, so its effect is polled from the log below.
        SwingUtilities.invokeLater(find(card, AbstractButton.class, button -> button.getText().equals("Play"))::doClick);
        until(() -> Files.exists(LauncherPartsTest.LOG) && Files.readString(LauncherPartsTest.LOG)
                .equals("steam://run/107410//-connect%3D127.0.0.1%20-port%3D2402/\n") ? true : null);
    }

    @Test
    void homeShowsAGameFolderAtTheFilesystemRoot() throws Exception {
        close();
        // A game folder of / covers the root path, whose label must read / itself.
        Preferences.userNodeForPackage(ArmaLauncher.class).node("arma3").put("game-folder", "/");
        ArmaLauncher.main(new String[0]);
        until(() -> find(JLabel.class, label -> "/".equals(label.getText())));
    }

    /** Clicks the Sponsored button and answers the message of the dialog it opens, then closes it. */
    private static String sponsored(String label) throws Exception {
        click(label);
        // Any showing JOptionPane matches, so this takes whichever dialog the click opened.
        JOptionPane pane = until(() -> find(JOptionPane.class, any -> true));
        String message = String.valueOf(pane.getMessage());
        // Disposing the dialog stops later searches from finding this pane again.
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(pane).dispose());
        return message;
    }

    private static void click(String text) throws Exception {
        // until returns the button found on the event thread; doClick is only queued there, so
        // callers poll for its effects.
        SwingUtilities.invokeLater(until(() -> find(AbstractButton.class, button -> text.equals(button.getText())))::doClick);
    }

    /** Asks the probe on the event thread until it answers other than null, for up to 15 seconds. */
    private static <T> T until(Callable<T> probe) throws Exception {
        // nanoTime is monotonic, so clock changes cannot cut the 15 second wait short; the 100 ms
        // sleep follows each null answer.
        for (long deadline = System.nanoTime() + 15_000_000_000L; System.nanoTime() < deadline; Thread.sleep(100)) {
            FutureTask<T> task = new FutureTask<>(probe);
            SwingUtilities.invokeAndWait(task);
            // If the probe threw, get rethrows it wrapped in ExecutionException, ending the wait
            // at once, as a failing Files.readString would.
            if (task.get() != null) return task.get();
        }
        throw new AssertionError("Not shown in time");
    }

    private static <T extends Component> T find(Class<T> type, Predicate<T> test) {
        for (Window window : Window.getWindows()) {
            // Window.getWindows still lists disposed and hidden windows, so only showing ones are
            // searched, keeping the closed session's windows out.
            T found = window.isShowing() ? find(window, type, test) : null;
            if (found != null) return found;
        }
        return null;
    }

    private static <T extends Component> T find(Component root, Class<T> type, Predicate<T> test) {
        // A match must itself be showing, which skips components of hidden panels; the depth-first
        // search returns the first match in component order.
        if (type.isInstance(root) && root.isShowing() && test.test(type.cast(root))) return type.cast(root);
        if (root instanceof Container container) {
            for (Component child : container.getComponents()) {
                T found = find(child, type, test);
                if (found != null) return found;
            }
        }
        return null;
    }
}
