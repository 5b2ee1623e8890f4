package dalbetor.client.graphic;

import java.awt.Component;
import java.awt.Frame;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import lib.VBIMain;

/**
 * Barra flutuante com os botões de atalho, horizontal ou vertical, mostrada no lugar da janela principal.
 * Só é criada com interface gráfica; sem ela permanece invisível.
 */
public class VSPagueClientToolBar {
	/**
	 * These are SwingConstants values because they go straight to JToolBar, which rejects any
	 * other orientation with IllegalArgumentException.
	 */
	public static final int HORIZONTAL = SwingConstants.HORIZONTAL, VERTICAL = SwingConstants.VERTICAL;
	private final DalbeTorClient io_client;
	private JDialog io_dlg_toolbar;

	public VSPagueClientToolBar(DalbeTorClient ao_client) {
		io_client = ao_client;
	}

	/** Monta a barra na orientação dada ({@link #HORIZONTAL} ou {@link #VERTICAL}) com os botões dados. */
	public void ToolBarDimension(int an_orientacao, List<? extends Component> ao_botoes) {
		// Without graphics the dialog is never created, so the other methods then find it null and
		// do nothing.
		if (!VBIMain.Graphic())
			return;
		// The dialog is created once and reused. Each call only replaces its content.
		if (io_dlg_toolbar == null) {
			io_dlg_toolbar = new JDialog((Frame) null, String.valueOf(VBIMain.ApplicationNameGet()));
			io_dlg_toolbar.setAlwaysOnTop(true);
			io_dlg_toolbar.setResizable(false);
		}
		final JToolBar lo_toolbar = new JToolBar(an_orientacao);
		lo_toolbar.setFloatable(false);
		for (Component lo_botao : ao_botoes)
			lo_toolbar.add(lo_botao);
		// The old toolbar is removed first so only the latest buttons show, and pack resizes the
		// dialog to fit them.
		io_dlg_toolbar.getContentPane().removeAll();
		io_dlg_toolbar.getContentPane().add(lo_toolbar);
		io_dlg_toolbar.pack();
	}

	/** Mostra a barra escondendo a janela principal, ou só esconde a barra. */
	public void VisibleSet(boolean ab_visible) {
		// The main window is hidden only when a dialog exists to take its place.
		if (ab_visible && io_dlg_toolbar != null)
			io_client.Visible(false);
		setVisible(ab_visible);
	}

	public void setVisible(boolean ab_visible) {
		if (io_dlg_toolbar != null)
			io_dlg_toolbar.setVisible(ab_visible);
	}

	public boolean isVisible() {
		return io_dlg_toolbar != null && io_dlg_toolbar.isVisible();
	}
}
