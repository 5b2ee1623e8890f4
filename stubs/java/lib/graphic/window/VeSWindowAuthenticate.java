/*
 * Stand-in for the maker's framework class lib.graphic.window.VeSWindowAuthenticate, written from
 * its callers: a modal window asking for user and password. Once confirmed, the constructor hands
 * them to LoginAuthenticate, whose refusal comes out of the constructor; giving up comes out as a
 * VeSWindowAuthenticateException with code 8.
 */
package lib.graphic.window;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import lib.graphic.VeSButton;
import lib.type.VeSException;

public abstract class VeSWindowAuthenticate extends VeSWindowResponse {

	private static final long serialVersionUID = 1L;

	private static final int CODIGO_CANCELADO = 8;

	private final JTextField io_user = new JTextField();
	private final JPasswordField io_password = new JPasswordField();
	private boolean ib_confirmed;

	public VeSWindowAuthenticate(String as_title) throws VeSWindowAuthenticateException {
		super(as_title, 360, 170, new JPanel(new GridLayout(3, 2, 10, 10)));
		VeSButton lo_confirm = new VeSButton(0, 0, 100, 30, "Confirmar", null, ao_event -> {
			ib_confirmed = true;
			dispose();
		});
		io_ctn.add(new JLabel("Usuário:"));
		io_ctn.add(io_user);
		io_ctn.add(new JLabel("Senha:"));
		io_ctn.add(io_password);
		io_ctn.add(lo_confirm);
		io_ctn.add(new VeSButton(0, 0, 100, 30, "Cancelar", null, ao_event -> dispose()));
		((JPanel) io_ctn).setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		io_password.addActionListener(ao_event -> lo_confirm.doClick());
		io_user.addActionListener(ao_event -> io_password.requestFocusInWindow());
		getRootPane().setDefaultButton(lo_confirm);
		ToCenter();
		setVisible(true);
		if (!ib_confirmed)
			throw new VeSWindowAuthenticateException("Autenticação cancelada pelo operador", CODIGO_CANCELADO);
		LoginAuthenticate(io_user.getText(), new String(io_password.getPassword()));
	}

	/** Checks user and password; a refusal is thrown. */
	protected abstract void LoginAuthenticate(String as_user, String as_password) throws VeSWindowAuthenticateException;

	public static class VeSWindowAuthenticateException extends VeSException {

		private static final long serialVersionUID = 1L;

		public VeSWindowAuthenticateException(String as_message, Number an_code) {
			super(as_message, an_code.intValue());
		}

		/** Keeps the code of the cause when it has one. */
		public VeSWindowAuthenticateException(String as_message, Throwable ao_cause) {
			super(as_message, ao_cause, ao_cause instanceof VeSException ? ((VeSException) ao_cause).in_code : 0);
		}
	}
}
