/*
 * Hands URIs and folders to the system: to java.awt.Desktop where it supports the action, and to
 * xdg-open where it does not or where the desktop has no handler for it. A failure to start
 * xdg-open or a non-zero exit is an IOException; an opener still running after a while has taken
 * the target over.
 */
import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URI;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

final class SystemOpen {
    private SystemOpen() {
    }

    static void browse(URI uri) throws IOException {
        if (supports(Desktop.Action.BROWSE)) {
            try {
                Desktop.getDesktop().browse(uri);
                return;
            } catch (IOException noHandler) {
                // Falls through to xdg-open.
            }
        }
        xdgOpen(uri.toString());
    }

    static void folder(Path folder) throws IOException {
        File file = folder.toFile();
        if (supports(Desktop.Action.OPEN)) {
            try {
                Desktop.getDesktop().open(file);
                return;
            } catch (IOException noHandler) {
                // Falls through to xdg-open.
            }
        }
        xdgOpen(file.getPath());
    }

    private static boolean supports(Desktop.Action action) {
        return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(action);
    }

    private static void xdgOpen(String target) throws IOException {
        Process process = new ProcessBuilder("xdg-open", target).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            if (process.waitFor(10, TimeUnit.SECONDS) && process.exitValue() != 0) {
                throw new IOException("xdg-open exited with " + process.exitValue());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Interrupted while opening " + target);
        }
    }
}
