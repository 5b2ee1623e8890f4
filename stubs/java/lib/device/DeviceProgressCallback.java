/*
 * Stand-in for the maker's framework interface lib.device.DeviceProgressCallback, written from its
 * callers: how a device reports its progress to whoever shows it.
 */
package lib.device;

public interface DeviceProgressCallback {

	void onProgressMessage(String as_mensagem);

	void onVisible(boolean ab_visivel);

	/** Raised when the process shown is cancelled. */
	class ProgressException extends Exception {

		private static final long serialVersionUID = 1L;

		public ProgressException(String as_mensagem) {
			super(as_mensagem);
		}
	}
}
