/*
 * Stand-in for the maker's framework class lib.graphic.window.VBIWindowApplicationUpdate, written
 * from its callers: a window following the download of a new version, with an icon, a legend that
 * a thread (io_thd_theme) animates until interrupted, and a progress bar in percent.
 */
package lib.graphic.window;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class VBIWindowApplicationUpdate extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JLabel io_icon = new JLabel();
	private final JLabel io_legend = new JLabel();
	private final JProgressBar io_progress = new JProgressBar(0, 100);
	public final Thread io_thd_theme;

	public VBIWindowApplicationUpdate(String as_title, String as_directory, String as_application, int an_width, int an_height, Icon ao_icon, boolean ab_visible) {
		super((Frame) null, as_title, false);
		io_icon.setIcon(ao_icon);
		io_icon.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		io_progress.setStringPainted(true);
		getContentPane().add(io_icon, BorderLayout.WEST);
		getContentPane().add(io_legend, BorderLayout.CENTER);
		getContentPane().add(io_progress, BorderLayout.SOUTH);
		setSize(an_width, an_height);
		setLocationRelativeTo(null);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		String ls_legend = "Atualizando " + as_application + " em " + as_directory;
		io_thd_theme = new Thread(() -> {
			Thread lo_self = Thread.currentThread();
			try {
				for (int ln_1 = 0; !Thread.currentThread().isInterrupted(); ln_1 = (ln_1 + 1) % 4) {
					String ls_text = ls_legend + " " + ".".repeat(ln_1);
					SwingUtilities.invokeLater(() -> {
						if (lo_self.isAlive() && !lo_self.isInterrupted())
							io_legend.setText(ls_text);
					});
					Thread.sleep(500);
				}
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}, "VBIWindowApplicationUpdate");
		io_thd_theme.setDaemon(true);
		io_thd_theme.start();
		setVisible(ab_visible);
	}

	public void IconSet(Icon ao_icon) {
		SwingUtilities.invokeLater(() -> io_icon.setIcon(ao_icon));
	}

	public void LegendSet(String as_legend) {
		SwingUtilities.invokeLater(() -> io_legend.setText(as_legend));
	}

	public void ProgressValueSet(int an_percent) {
		SwingUtilities.invokeLater(() -> io_progress.setValue(an_percent));
	}
}
