/*
 * Stand-in for the maker's framework class lib.graphic.window.VeSWindowProgress, written from its
 * callers: runs a method or a task on a worker thread (io_thread) while its window, made by the
 * subclass's createWindow when first needed, shows modally. The caller waits until the work ends or
 * is cancelled (Cancel, or the window's cancel path setting ib_cancel); a cancelled run comes out as
 * VeSWindowProgressException, and an exception of the work comes out as itself. When the window is
 * hidden (VisibleSet(false)) or there is no display, the work runs without it.
 */
package lib.graphic.window;

import java.awt.Component;
import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.util.concurrent.CountDownLatch;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import lib.device.DeviceProgressCallback;
import lib.graphic.VeSLabel;
import lib.type.VeSMethod;

public abstract class VeSWindowProgress {

	protected volatile boolean ib_cancel;
	protected volatile Thread io_thread;

	private IWindowProgress io_window;
	private final String is_title, is_progress;
	private String is_process, is_close_question;
	private final int in_bar_maximum;
	private boolean ib_cancel_allow;
	private volatile boolean ib_visible;
	private volatile CountDownLatch io_end;

	public VeSWindowProgress(String as_title, String as_process) {
		this(as_title, as_process, null, true, true, -1);
	}

	public VeSWindowProgress(String as_title, String as_process, boolean ab_cancel_allow) {
		this(as_title, as_process, null, ab_cancel_allow, true, -1);
	}

	public VeSWindowProgress(String as_title, String as_process, boolean ab_cancel_allow, boolean ab_visible) {
		this(as_title, as_process, null, ab_cancel_allow, ab_visible, -1);
	}

	public VeSWindowProgress(String as_title, String as_process, String as_progress) {
		this(as_title, as_process, as_progress, true, true, -1);
	}

	public VeSWindowProgress(String as_title, String as_process, String as_progress, int an_bar_maximum) {
		this(as_title, as_process, as_progress, true, true, an_bar_maximum);
	}

	public VeSWindowProgress(String as_title, String as_process, String as_progress, boolean ab_cancel_allow) {
		this(as_title, as_process, as_progress, ab_cancel_allow, true, -1);
	}

	public VeSWindowProgress(String as_title, String as_process, String as_progress, boolean ab_cancel_allow, int an_bar_maximum) {
		this(as_title, as_process, as_progress, ab_cancel_allow, true, an_bar_maximum);
	}

	public VeSWindowProgress(String as_title, String as_process, String as_progress, boolean ab_cancel_allow, boolean ab_visible) {
		this(as_title, as_process, as_progress, ab_cancel_allow, ab_visible, -1);
	}

	/** an_bar_maximum: -1 no progress bar, 0 an undetermined one, above 0 its maximum. */
	public VeSWindowProgress(String as_title, String as_process, String as_progress, boolean ab_cancel_allow, boolean ab_visible, int an_bar_maximum) {
		is_title = as_title;
		is_process = as_process;
		is_progress = as_progress;
		ib_cancel_allow = ab_cancel_allow;
		ib_visible = ab_visible;
		in_bar_maximum = an_bar_maximum;
	}

	/** Builds the window; the cancel permission is then applied by this class. */
	protected abstract IWindowProgress createWindow(String as_title, String as_process, String as_progress, boolean ab_cancel_allow, boolean ab_visible, int an_bar_maximum);

	public synchronized IWindowProgress getWindow() {
		if (io_window == null && !GraphicsEnvironment.isHeadless())
			setWindow(createWindow(is_title, is_process, is_progress, ib_cancel_allow, ib_visible, in_bar_maximum));
		return io_window;
	}

	public synchronized void setWindow(IWindowProgress ao_window) {
		io_window = ao_window;
		if (ao_window != null)
			ao_window.CancelAllowSet(ib_cancel_allow);
	}

	public Object MethodExecute(VeSMethod ao_method) throws VeSWindowProgressException, Exception {
		return MethodExecute(ao_method, null);
	}

	public Object MethodExecute(VeSMethod ao_method, boolean ab_cancel_allow) throws VeSWindowProgressException, Exception {
		return MethodExecute(ao_method, null, ab_cancel_allow);
	}

	public Object MethodExecute(VeSMethod ao_method, Object[] ao_arguments, boolean ab_cancel_allow) throws VeSWindowProgressException, Exception {
		ib_cancel_allow = ab_cancel_allow;
		if (getWindow() != null)
			getWindow().CancelAllowSet(ab_cancel_allow);
		return MethodExecute(ao_method, ao_arguments);
	}

	/** Runs the method on the worker thread and gives back its result. */
	public Object MethodExecute(VeSMethod ao_method, Object[] ao_arguments) throws VeSWindowProgressException, Exception {
		Object[] lo_result = new Object[1];
		Exception[] lo_error = new Exception[1];
		ThreadExecute(() -> {
			try {
				lo_result[0] = ao_method.Invoke(ao_arguments);
			} catch (Exception ex) {
				lo_error[0] = ex;
			}
		});
		if (lo_error[0] != null)
			throw lo_error[0];
		return lo_result[0];
	}

	/** Runs the task on the worker thread and waits for it, showing the window meanwhile. */
	public void ThreadExecute(Runnable ao_task) throws VeSWindowProgressException {
		CountDownLatch lo_end = new CountDownLatch(1);
		RuntimeException[] lo_error = new RuntimeException[1];
		ib_cancel = false;
		io_end = lo_end;
		io_thread = new Thread(() -> {
			try {
				ao_task.run();
			} catch (RuntimeException ex) {
				lo_error[0] = ex;
			} finally {
				lo_end.countDown();
				Hide();
			}
		}, "VeSWindowProgress");
		io_thread.setDaemon(true);
		if (ib_visible)
			ShowLater(lo_end);
		io_thread.start();
		Await(lo_end);
		if (ib_cancel)
			throw new VeSWindowProgressException();
		if (lo_error[0] != null)
			throw lo_error[0];
	}

	private void ShowLater(CountDownLatch ao_end) {
		SwingUtilities.invokeLater(() -> {
			IWindowProgress lo_window = getWindow();
			if (lo_window != null && ib_visible && !ib_cancel && ao_end.getCount() > 0) {
				lo_window.toCenter();
				lo_window.setVisible(true);
			}
		});
	}

	private void Hide() {
		IWindowProgress lo_window = io_window;
		if (lo_window != null)
			SwingUtilities.invokeLater(lo_window::dispose);
	}

	/** Waits for the end; on the event thread, events keep being dispatched meanwhile. */
	private static void Await(CountDownLatch ao_end) {
		if (SwingUtilities.isEventDispatchThread()) {
			SecondaryLoop lo_loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
			Thread lo_waiter = new Thread(() -> {
				AwaitUninterruptibly(ao_end);
				SwingUtilities.invokeLater(lo_loop::exit);
			}, "VeSWindowProgress.Await");
			lo_waiter.setDaemon(true);
			lo_waiter.start();
			lo_loop.enter();
		} else
			AwaitUninterruptibly(ao_end);
	}

	private static void AwaitUninterruptibly(CountDownLatch ao_end) {
		boolean lb_interrupted = false;
		while (ao_end.getCount() > 0) {
			try {
				ao_end.await();
			} catch (InterruptedException ex) {
				lb_interrupted = true;
			}
		}
		if (lb_interrupted)
			Thread.currentThread().interrupt();
	}

	/** Closes the window; when the run was cancelled, the waiting caller is released too. */
	public void WindowClose() {
		Hide();
		CountDownLatch lo_end = io_end;
		if (ib_cancel && lo_end != null)
			lo_end.countDown();
	}

	/** Cancels the run: closes the window and interrupts the worker. True when a run was going on. */
	public boolean Cancel() {
		Thread lo_thread = io_thread;
		boolean lb_running = lo_thread != null && lo_thread.isAlive();
		ib_cancel = true;
		WindowClose();
		if (lo_thread != null)
			lo_thread.interrupt();
		return lb_running;
	}

	public boolean Canceled() {
		return ib_cancel;
	}

	public void VisibleSet(boolean ab_visible) {
		ib_visible = ab_visible;
		CountDownLatch lo_end = io_end;
		if (!ab_visible)
			Hide();
		else if (lo_end != null && lo_end.getCount() > 0)
			ShowLater(lo_end);
	}

	public boolean getVisible() {
		return ib_visible;
	}

	public void CloseQuestionSet(String as_question) {
		is_close_question = as_question;
	}

	/** The question put to the operator before cancelling, or null to cancel without asking. */
	public String getMessageCloseOperator() {
		return is_close_question;
	}

	public void CloseOperationSet(int an_operation) {
		if (getWindow() != null)
			getWindow().setDefaultCloseOperation(an_operation);
	}

	public void ProcessMessageSet(String as_process) {
		is_process = as_process;
		IWindowProgress lo_window = getWindow();
		if (lo_window == null)
			return;
		for (Component lo_component : lo_window.getContainer().getComponents())
			if (lo_component instanceof VeSLabel && lo_component != lo_window.getLabelMessageProgress()) {
				((VeSLabel) lo_component).setText(as_process);
				return;
			}
	}

	public void ProgressMessageSet(String as_progress) {
		ProgressMessageSet(as_progress, false);
	}

	/** An error message shows in red. */
	public void ProgressMessageSet(String as_progress, boolean ab_error) {
		if (getWindow() == null)
			return;
		VeSLabel lo_label = getWindow().getLabelMessageProgress();
		lo_label.setForeground(ab_error ? Color.RED : UIManager.getColor("Label.foreground"));
		lo_label.setText(as_progress);
	}

	public void ProgressValueSet(int an_value) {
		if (getWindow() != null)
			getWindow().getProgressBar().setValue(an_value);
	}

	public void ProgressValueIncrement() {
		if (getWindow() != null) {
			JProgressBar lo_bar = getWindow().getProgressBar();
			lo_bar.setValue(lo_bar.getValue() + 1);
		}
	}

	/** Adds a component to the window's content. */
	public void ComponentAdd(Component ao_component) {
		if (getWindow() != null)
			getWindow().getContainer().add(ao_component);
	}

	/** The work was cancelled. */
	public static class VeSWindowProgressException extends DeviceProgressCallback.ProgressException {

		private static final long serialVersionUID = 1L;

		public VeSWindowProgressException() {
			super("Processo cancelado pelo operador");
		}

		public VeSWindowProgressException(String as_message) {
			super(as_message);
		}
	}
}
