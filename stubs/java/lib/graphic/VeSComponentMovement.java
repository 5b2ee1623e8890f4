/*
 * Stand-in for the maker's framework class lib.graphic.VeSComponentMovement, written from its
 * callers: the positional layout of a container. Each added component goes at (x, y), y < 0 meaning
 * below the component -y places back and y == 0 on the line of the last one; its titles are labels
 * placed around it by SwingConstants positions (left: LEFT, WEST, NORTH_WEST, LEADING;
 * right: RIGHT, TRAILING; below: BOTTOM, SOUTH; above otherwise). A dynamic layout grows the container to fit.
 */
package lib.graphic;

import java.awt.Component;
import java.awt.Container;
import java.util.Vector;

import javax.swing.SwingConstants;

public class VeSComponentMovement {

	protected final boolean ib_dynamic;
	protected int in_element_at, in_field_x, in_field_y;
	protected int in_field_espacamento = 5, in_title_espacamento = 5, in_window_espacamento_bordas = 10;
	protected Component[] io_components;
	protected final Vector<Component[]> io_vt_components = new Vector<>();
	public String is_erro;

	public VeSComponentMovement(boolean ab_dynamic) {
		ib_dynamic = ab_dynamic;
	}

	public boolean ComponentAdd(Container ao_container, Component ao_gh, int an_x, int an_y, String[] as_title, int[] an_title_position) {
		if (ao_gh == null) {
			is_erro = "Component é nulo.";
			return false;
		}
		in_element_at = io_vt_components.size() - 1;
		Component lo_last = in_element_at < 0 ? null : io_vt_components.lastElement()[0];
		if (an_y < 0) {
			Component lo_above = in_element_at < 0 ? null : io_vt_components.elementAt(Math.max(0, io_vt_components.size() + an_y))[0];
			in_field_y = lo_above == null ? in_window_espacamento_bordas : lo_above.getY() + lo_above.getHeight() + in_field_espacamento;
		} else
			in_field_y = an_y == 0 ? (lo_last == null ? in_window_espacamento_bordas : lo_last.getY()) : an_y;
		in_field_x = an_x;
		int ln_titles = as_title == null ? 0 : as_title.length;
		io_components = new Component[ln_titles + 1];
		io_components[0] = ao_gh;
		for (int ln_1 = 0; ln_1 < ln_titles; ln_1++) {
			if (as_title[ln_1] == null)
				continue;
			VeSLabel lo_label = new VeSLabel(as_title[ln_1]);
			lo_label.setSize(lo_label.getPreferredSize());
			int ln_position = an_title_position != null && ln_1 < an_title_position.length ? an_title_position[ln_1] : SwingConstants.TOP;
			switch (ln_position) {
				case SwingConstants.LEFT: case SwingConstants.WEST: case SwingConstants.NORTH_WEST: case SwingConstants.LEADING:
					lo_label.setLocation(in_field_x, in_field_y);
					in_field_x += lo_label.getWidth() + in_title_espacamento;
					break;
				case SwingConstants.RIGHT: case SwingConstants.TRAILING:
					lo_label.setLocation(in_field_x + ao_gh.getWidth() + in_title_espacamento, in_field_y);
					break;
				case SwingConstants.BOTTOM: case SwingConstants.SOUTH:
					lo_label.setLocation(in_field_x, in_field_y + ao_gh.getHeight() + in_title_espacamento);
					break;
				default:
					lo_label.setLocation(in_field_x, in_field_y);
					in_field_y += lo_label.getHeight() + in_title_espacamento;
			}
			ao_container.add(lo_label);
			io_components[ln_1 + 1] = lo_label;
		}
		ao_gh.setLocation(in_field_x, in_field_y);
		ao_container.add(ao_gh);
		io_vt_components.add(io_components);
		if (ib_dynamic)
			Fit(ao_container);
		is_erro = null;
		return true;
	}

	public boolean ComponentRemove(Container ao_container) {
		if (io_vt_components.isEmpty()) {
			is_erro = "Não há componente para remover.";
			return false;
		}
		for (Component lo_component : io_vt_components.remove(io_vt_components.size() - 1))
			if (lo_component != null)
				ao_container.remove(lo_component);
		if (ib_dynamic)
			Fit(ao_container);
		ao_container.repaint();
		is_erro = null;
		return true;
	}

	private void Fit(Container ao_container) {
		int ln_height = 0;
		for (Component lo_component : ao_container.getComponents())
			ln_height = Math.max(ln_height, lo_component.getY() + lo_component.getHeight());
		ao_container.setSize(ao_container.getWidth(), ln_height + in_window_espacamento_bordas);
	}

	/** The added components, without their titles, in the order they came. */
	public Component[] getComponents() {
		Component[] lo_components = new Component[io_vt_components.size()];
		for (int ln_1 = 0; ln_1 < lo_components.length; ln_1++)
			lo_components[ln_1] = io_vt_components.elementAt(ln_1)[0];
		return lo_components;
	}

	public int getWindowSpacing() {
		return in_window_espacamento_bordas;
	}
}
