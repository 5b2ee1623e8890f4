/*
 * Stand-in for the maker's framework class lib.graphic.VeSCheckBoxTriState, written from its
 * callers: a check box that turns through unchecked, checked and undetermined.
 */
package lib.graphic;

import javax.swing.JCheckBox;

public class VeSCheckBoxTriState extends JCheckBox {

	private static final long serialVersionUID = 1L;

	public enum State { DESMARCADO, MARCADO, INDETERMINADO }

	private State io_state = State.DESMARCADO;

	public State nextState() {
		return State.values()[(io_state.ordinal() + 1) % State.values().length];
	}

	public void setState(State ao_state) {
		io_state = ao_state;
		setSelected(ao_state == State.MARCADO);
		getModel().setArmed(ao_state == State.INDETERMINADO);
		getModel().setPressed(ao_state == State.INDETERMINADO);
	}
}
