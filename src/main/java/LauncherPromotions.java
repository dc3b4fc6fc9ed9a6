/*
 * Stand-in for the ad service behind the launcher's Sponsored button. No ad service is part of
 * this program: the stand-in never has an offer, and a click says so in the current language.
 */
import java.util.function.BinaryOperator;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

final class LauncherPromotions {
    private final String placement;
    private final BinaryOperator<String> text;

    /** text is called with the Ukrainian and the English text and answers in the current language. */
    LauncherPromotions(String placement, BinaryOperator<String> text) {
        this.placement = placement;
        this.text = text;
    }

    JButton attach(JButton button) {
        button.addActionListener(event -> JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(button),
                text.apply("Зараз немає спонсорської пропозиції для цього розміщення.", "There is no sponsored offer for this placement right now."),
                text.apply("Реклама", "Sponsored") + " · " + placement, JOptionPane.INFORMATION_MESSAGE));
        return button;
    }
}
