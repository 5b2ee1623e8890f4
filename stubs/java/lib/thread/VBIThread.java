/*
 * Stand-in for the maker's framework class lib.thread.VBIThread, written from its callers: a named
 * thread around a Runnable that can be started again once it has ended, and whose interruption is
 * remembered until the next start.
 */
package lib.thread;

import lib.VBI;

public class VBIThread {

	private final String is_nome;
	private final boolean ib_trace, ib_daemon, ib_prioridade_baixa;
	private final Runnable io_runnable;
	private Thread io_thread;
	private volatile boolean ib_interrompido;

	/**
	 * ab_iniciar starts the thread at once; ab_trace traces its start and end; ab_daemon does not
	 * keep the program alive; ab_prioridade_baixa runs it at the lowest priority.
	 */
	public VBIThread(String as_nome, boolean ab_iniciar, boolean ab_trace, boolean ab_daemon, boolean ab_prioridade_baixa, Runnable ao_runnable) {
		is_nome = as_nome;
		ib_trace = ab_trace;
		ib_daemon = ab_daemon;
		ib_prioridade_baixa = ab_prioridade_baixa;
		io_runnable = ao_runnable;
		if (ab_iniciar)
			Start();
	}

	/** Priority for a percentage of the range between the lowest and the highest. */
	public static int ThreadPriorityPercentageGet(double an_percentual) {
		return Thread.MIN_PRIORITY + (int) Math.round((Thread.MAX_PRIORITY - Thread.MIN_PRIORITY) * Math.max(0, Math.min(100, an_percentual)) / 100);
	}

	/** Starts the thread unless it is running. */
	public synchronized void Start() {
		if (Alive())
			return;
		ib_interrompido = false;
		io_thread = new Thread(() -> {
			if (ib_trace)
				VBI.Trace("Thread " + is_nome + " iniciada");
			try {
				io_runnable.run();
			} finally {
				if (ib_trace)
					VBI.Trace("Thread " + is_nome + " finalizada");
			}
		}, is_nome);
		io_thread.setDaemon(ib_daemon);
		if (ib_prioridade_baixa)
			io_thread.setPriority(Thread.MIN_PRIORITY);
		io_thread.start();
	}

	public boolean Alive() {
		Thread lo_thread = io_thread;
		return lo_thread != null && lo_thread.isAlive();
	}

	/** Interrupts the thread; with an_espera (ms) also waits that long for it to end, unless called from the thread itself. */
	public void Interrupt(Long an_espera) {
		ib_interrompido = true;
		Thread lo_thread = io_thread;
		if (lo_thread == null)
			return;
		lo_thread.interrupt();
		if (an_espera != null && lo_thread != Thread.currentThread()) {
			try {
				lo_thread.join(an_espera);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public boolean Interrupted() {
		Thread lo_thread = io_thread;
		return ib_interrompido || (lo_thread != null && lo_thread.isInterrupted());
	}

	@Override
	public String toString() {
		return is_nome;
	}
}
