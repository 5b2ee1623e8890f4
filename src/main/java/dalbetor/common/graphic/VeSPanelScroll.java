package dalbetor.common.graphic;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Painel com rolagem vertical cujos componentes ficam empilhados, um abaixo do outro, na ordem de inclusão.
 */
public abstract class VeSPanelScroll extends JScrollPane {
	/** Painel visto pela rolagem, com os componentes incluídos. */
	protected final VeSPanelComponentes io_pn_panel = new VeSPanelComponentes();
	/**
	 * Same object as io_pn_panel, so components added through either name land in the one panel
	 * shown by the viewport.
	 */
	protected final VeSPanelComponentes io_componentes = io_pn_panel;

	/** @param ab_vertical_fixa barra vertical sempre visível (senão, só quando necessária) */
	protected VeSPanelScroll(boolean ab_vertical_fixa) {
		// The horizontal bar is never shown, so a component wider than the viewport is clipped,
		// not scrolled.
		super(ab_vertical_fixa ? VERTICAL_SCROLLBAR_ALWAYS : VERTICAL_SCROLLBAR_AS_NEEDED, HORIZONTAL_SCROLLBAR_NEVER);
		setViewportView(io_pn_panel);
	}

	protected final void addVeSComponent(Component ao_component) {
		io_pn_panel.add(ao_component);
		// The panel has no layout manager, so every add or remove must restack the components and
		// reset the preferred size.
		io_pn_panel.Empilhar();
	}

	protected final void removeVeSComponent(Component ao_component) {
		io_pn_panel.remove(ao_component);
		io_pn_panel.Empilhar();
	}

	protected static final class VeSPanelComponentes extends JPanel {
		private VeSPanelComponentes() {
			super(null);
		}

		public int getComponentsSize() {
			return getComponentCount();
		}

		/**
		 * Stacks by each component's current size, so a component not yet sized takes no room.
		 * Heights 30 and 50 give y 0 and 30 and a preferred height of 80.
		 */
		private void Empilhar() {
			int ln_y = 0, ln_largura = 0;
			for (Component lo_component : getComponents()) {
				lo_component.setLocation(0, ln_y);
				ln_y += lo_component.getHeight();
				ln_largura = Math.max(ln_largura, lo_component.getWidth());
			}
			// The scroll pane sizes its view from this preferred size. Without it the null layout
			// would report no useful size and nothing would scroll.
			setPreferredSize(new Dimension(ln_largura, ln_y));
			revalidate();
			repaint();
		}
	}
}
