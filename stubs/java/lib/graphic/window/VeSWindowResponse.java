/*
 * Stand-in for the maker's framework class lib.graphic.window.VeSWindowResponse, written from its
 * callers: a modal dialog of a given size whose content pane (io_ctn) places its components by
 * their bounds, unless a content pane is given. Closing it runs Close(), which applies the close
 * operation set; showing and hiding go through SetVisible, which subclasses may extend.
 */
package lib.graphic.window;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CountDownLatch;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import lib.graphic.VeSGui;

public class VeSWindowResponse extends JDialog implements VeSGui {

	private static final long serialVersionUID = 1L;

	protected Container io_ctn;
	private int in_close_operation = DISPOSE_ON_CLOSE;

	public VeSWindowResponse(String as_title, int an_width, int an_height) {
		this(as_title, an_width, an_height, null);
	}

	public VeSWindowResponse(String as_title, int an_width, int an_height, Container ao_container) {
		// no owner: a dialog of Swing's shared frame is disposed again whenever all of them are closed
		super((java.awt.Window) null, ModalityType.APPLICATION_MODAL);
		super.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		if (ao_container != null)
			setContentPane(ao_container);
		io_ctn = getContentPane();
		if (ao_container == null)
			io_ctn.setLayout(null);
		setTitle(TitleFormat(as_title));
		setSize(an_width, an_height);
		setAlwaysOnTop(VBIWindow.AlwaysOnTopGet());
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent ao_event) {
				Close();
			}
		});
	}

	/** The title shown for the one given. */
	protected String TitleFormat(String as_title) {
		return as_title;
	}

	/** What closing the window does: the close operation set (DISPOSE_ON_CLOSE unless changed). */
	protected void Close() {
		if (in_close_operation == HIDE_ON_CLOSE)
			setVisible(false);
		else if (in_close_operation == DISPOSE_ON_CLOSE)
			dispose();
	}

	/**
	 * Unlike JDialog, which rejects an unknown operation and fires a property change, this only
	 * stores the value; Close() acts on HIDE_ON_CLOSE and DISPOSE_ON_CLOSE alone.
	 */
	@Override
	public void setDefaultCloseOperation(int an_operation) {
		in_close_operation = an_operation;
	}

	@Override
	public int getDefaultCloseOperation() {
		return in_close_operation;
	}

	public void CloseOperationSet(int an_operation) {
		setDefaultCloseOperation(an_operation);
	}

	@Override
	public int CloseOperationGet() {
		return in_close_operation;
	}

	@Override
	public void setVisible(boolean ab_visible) {
		SetVisible(ab_visible);
	}

	protected void SetVisible(boolean ab_visible) {
		if (ab_visible && isModal() && !SwingUtilities.isEventDispatchThread()) {
			// Shown from the event thread, so that the window's own events (opening included) run
			// inside its modal loop; the calling thread waits until it is hidden.
			CountDownLatch lo_fim = new CountDownLatch(1);
			SwingUtilities.invokeLater(() -> {
				try {
					super.setVisible(true);
				} finally {
					lo_fim.countDown();
				}
			});
			boolean lb_interrompido = false;
			while (lo_fim.getCount() > 0)
				try {
					lo_fim.await();
				} catch (InterruptedException ex) {
					lb_interrompido = true;
				}
			if (lb_interrompido)
				Thread.currentThread().interrupt();
			return;
		}
		super.setVisible(ab_visible);
	}

	public void ToCenter() {
		setLocationRelativeTo(null);
	}
}
