/*
 * A small painted flag for each language: stripes, the Czech wedge and the crosses of the Union
 * Flag for English.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * A fixed 20 by 14 Icon whose paintIcon draws one flag for the given language at x, y, then a
 * faint outline on top.
 */
final class LanguageFlag implements Icon {
    private static final int WIDTH = 20, HEIGHT = 14;
    private static final Color WHITE = Color.WHITE, RED = new Color(206, 17, 38), BLUE = new Color(0, 56, 147),
            GREEN = new Color(0, 122, 61), GOLD = new Color(255, 206, 0);
    private final LauncherLanguage language;

    LanguageFlag(LauncherLanguage language) {
        this.language = language;
    }

    @Override
    public int getIconWidth() {
        return WIDTH;
    }

    @Override
    public int getIconHeight() {
        return HEIGHT;
    }

    @Override
    public void paintIcon(Component component, Graphics graphics, int x, int y) {
        // Works on a copy of the Graphics so the translation, stroke, colour and antialiasing stay
        // off the caller's context; the copy is disposed at the end.
        Graphics2D g = (Graphics2D) graphics.create();
        g.translate(x, y);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        switch (language) {
            case UK -> stripes(g, true, new Color(0, 87, 183), new Color(255, 215, 0));
            // Later fills cover earlier ones. The diagonals go white at 4 pixels, then red at 1.5
            // on the same lines, so red sits in the middle of white; the white cross then covers
            // their centre and the red cross goes over it.
            case EN -> {
                g.setColor(new Color(1, 33, 105));
                g.fillRect(0, 0, WIDTH, HEIGHT);
                for (Color color : new Color[]{WHITE, RED}) {
                    g.setColor(color);
                    g.setStroke(new BasicStroke(color == WHITE ? 4 : 1.5f));
                    g.drawLine(0, 0, WIDTH, HEIGHT);
                    g.drawLine(0, HEIGHT, WIDTH, 0);
                }
                g.setColor(WHITE);
                // Rows 5 to 8 are centred on the height of 14, and the red band at rows 6 and 7
                // sits inside them; the vertical bars do the same around x 10.
                g.fillRect(0, 5, WIDTH, 4);
                g.fillRect(8, 0, 4, HEIGHT);
                g.setColor(RED);
                g.fillRect(0, 6, WIDTH, 2);
                g.fillRect(9, 0, 2, HEIGHT);
            }
            case PL -> stripes(g, true, WHITE, RED);
            case DE -> stripes(g, true, Color.BLACK, new Color(221, 0, 0), GOLD);
            case FR -> stripes(g, false, BLUE, WHITE, RED);
            case CS -> {
                stripes(g, true, WHITE, RED);
                g.setColor(new Color(17, 69, 126));
                // The wedge runs from both left corners to the centre point 10, 7.
                g.fillPolygon(new int[]{0, 10, 0}, new int[]{0, 7, 14}, 3);
            }
            // Four bands make the 1:2:1 split: boundaries 0, 3, 7, 10, 14 give red 3, gold 7 and
            // red 4 pixels.
            case ES -> stripes(g, true, new Color(170, 21, 27), GOLD, GOLD, new Color(170, 21, 27));
            case IT -> stripes(g, false, GREEN, WHITE, RED);
            // Five columns give green 2 parts and red 3: green covers x 0 to 8.
            case PT -> stripes(g, false, GREEN, GREEN, RED, RED, RED);
        }
        g.setColor(new Color(0, 0, 0, 90));
        // Drawn at width minus 1 so the 1 pixel outline stays inside the icon.
        g.drawRect(0, 0, WIDTH - 1, HEIGHT - 1);
        g.dispose();
    }

    /** Equal stripes, top to bottom when horizontal, else left to right. */
    private static void stripes(Graphics2D g, boolean horizontal, Color... colors) {
        for (int i = 0; i < colors.length; i++) {
            g.setColor(colors[i]);
            // Each stripe runs between two boundaries, size × i / n, and its size is the
            // difference of consecutive boundaries, so integer division leaves no gap or overlap.
            // For three horizontal stripes the boundaries are 0, 4, 9, 14, giving heights 4, 5 and
            // 5.
            if (horizontal) g.fillRect(0, HEIGHT * i / colors.length, WIDTH, HEIGHT * (i + 1) / colors.length - HEIGHT * i / colors.length);
            else g.fillRect(WIDTH * i / colors.length, 0, WIDTH * (i + 1) / colors.length - WIDTH * i / colors.length, HEIGHT);
        }
    }
}
