/*
 * Stand-in for the maker's framework interface lib.graphic.VeSGui, written from its callers: the
 * colours and fonts shared by the windows, the close operation every framework window reports, and
 * the Metal theme setter.
 */
package lib.graphic;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

public interface VeSGui {

	Color COR_AZUL_CLARO = new Color(173, 216, 230), COR_PRETO = Color.BLACK, COR_VERMELHO = Color.RED;

	Font FONTE_FIXA = new Font(Font.MONOSPACED, Font.PLAIN, 12), FONTE_LABEL = new Font(Font.DIALOG, Font.BOLD, 12);

	/** The WindowConstants value applied when the window is closed. */
	int CloseOperationGet();

	final class VeSGuiUtil {

		private VeSGuiUtil() {
		}

		public static void ThemeSet(MetalTheme ao_theme) {
			try {
				MetalLookAndFeel.setCurrentTheme(ao_theme);
				UIManager.setLookAndFeel(new MetalLookAndFeel());
				for (Window lo_window : Window.getWindows())
					SwingUtilities.updateComponentTreeUI(lo_window);
			} catch (Exception ex) {
				throw new IllegalStateException("Tema não aplicado: " + ex.getMessage(), ex);
			}
		}
	}
}
