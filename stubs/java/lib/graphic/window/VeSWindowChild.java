/*
 * Stand-in for the maker's framework class lib.graphic.window.VeSWindowChild, written from its
 * callers: a secondary window at given bounds whose content pane (io_ctn) places its components by
 * their bounds. The flags read as: resizable, closable, maximizable, iconifiable and, when given,
 * modal. A dialog offers no maximize or iconify switch of its own, so those two are not applied.
 */
package lib.graphic.window;

import java.awt.Container;
import java.awt.Frame;

import javax.swing.JDialog;

import lib.graphic.VeSGui;

public class VeSWindowChild extends JDialog implements VeSGui {

	private static final long serialVersionUID = 1L;

	protected final Container io_ctn;

	public VeSWindowChild(String as_title, int an_x, int an_y, int an_width, int an_height, boolean ab_resizable, boolean ab_closable, boolean ab_maximizable, boolean ab_iconifiable) {
		this(as_title, an_x, an_y, an_width, an_height, ab_resizable, ab_closable, ab_maximizable, ab_iconifiable, false);
	}

	public VeSWindowChild(String as_title, int an_x, int an_y, int an_width, int an_height, boolean ab_resizable, boolean ab_closable, boolean ab_maximizable, boolean ab_iconifiable, boolean ab_modal) {
		super((Frame) null, as_title, ab_modal);
		io_ctn = getContentPane();
		io_ctn.setLayout(null);
		setBounds(an_x, an_y, an_width, an_height);
		setResizable(ab_resizable);
		setDefaultCloseOperation(ab_closable ? DISPOSE_ON_CLOSE : DO_NOTHING_ON_CLOSE);
		setAlwaysOnTop(VBIWindow.AlwaysOnTopGet());
	}

	@Override
	public int CloseOperationGet() {
		return getDefaultCloseOperation();
	}
}
