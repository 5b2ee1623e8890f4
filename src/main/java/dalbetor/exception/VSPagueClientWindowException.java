package dalbetor.exception;

import lib.VBIMain;
import lib.type.VeSInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;

/**
 * Define um exception para ser apresentado em uma <code>WINDOW</code>.
 */
public abstract class VSPagueClientWindowException {

	/**
	 * Logging happens in the constructor, so merely creating an instance records the error even in
	 * non-graphic runs.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(VSPagueClientWindowException.class);

	/**
	 * Construtor que cria um exception passando uma throwable
	 * 
	 * @param ao_throwable
	 */
	public VSPagueClientWindowException(Throwable ao_throwable) {
		// A null message makes the window text fall back to the throwable's details in
		// getMessageOperator.
		this(null, ao_throwable);
	}
	
	/**
	 * consctrutor que cria um exception passando uma message e throwable
	 * 
	 * @param as_message
	 * @param ao_throwable
	 */
	public VSPagueClientWindowException(String as_message, Throwable ao_throwable) {
		// Visibility defaults to DalbeTorClient.VISIBLE, so callers of the shorter constructors
		// cannot suppress the window.
		this(as_message, Boolean.valueOf(DalbeTorClient.VISIBLE), ao_throwable);
	}
	
	/**
	 * Consctrutor que cria um exception para apresentar um erro
	 * 
	 * @param as_message
	 * @param ab_visivel
	 * @param ao_throwable
	 */
	public VSPagueClientWindowException(String as_message, Boolean ab_visivel, Throwable ao_throwable) {
		// No title and a zero timer are passed on; what zero means for the timer is decided by
		// VBIWindowMessage.Show.
		this(null, as_message, ab_visivel, ao_throwable, VeSInteger.ZERO);
	}

	/**
	 * Consctrutor que cria um exception para apresentar um erro
	 * 
	 * @param as_message
	 * @param ab_visivel
	 * @param ao_throwable
	 */
	public VSPagueClientWindowException(String as_title, String as_message, Boolean ab_visivel, Throwable ao_throwable, VeSInteger an_timer_message) {

		// Logs before any window is shown, so the error is recorded even when no graphic
		// environment exists.
		LOGGER.error(as_message == null ? "erro durante o processamento" : as_message, ao_throwable);

		//
		//---------------------------------------------------------------------------------------------------
		//
		// Caso seja uma aplicação de graphic
		//
		if (VBIMain.Graphic()) {
			// Define campos locais
			Boolean lb_visible = ab_visivel;
			// Only built in graphic mode; the lb_visible test below unboxes the Boolean, so a null
			// ab_visivel throws there.
			String mensagem;

			// Monta mensagem
			mensagem = getMessageOperator(as_message, ao_throwable);

			//
			//-----------------------------------------------------------------------------------------
			//
			// Apresenta a WINDOW
			//
			if (lb_visible) VBIWindowMessage.Show(as_title, mensagem, VBIWindowMessage.ERROR, VBIWindowMessage.OK_OPTIONS, an_timer_message);
		}

	}
	
	/**
	 * Formata mensagem para apresentação
	 * 
	 * @param as_message
	 * @param ao_throwable
	 * @return Mensagem ao operador
	 */
	protected String getMessageOperator(String as_message, Throwable ao_throwable) {

		// With no message: no throwable gives a fixed text, a throwable with a cause gives the
		// cause's message, otherwise its own message or toString. With a message, the throwable's
		// message is appended on a new line, which may read "null".
		return(as_message == null || as_message.isEmpty() ? ao_throwable == null ? "Exceção durante o processamento da transação" : ao_throwable.getCause() == null ? ao_throwable.getMessage() == null ? ao_throwable.toString() : ao_throwable.getMessage() : ao_throwable.getCause().getMessage() : ao_throwable == null ? as_message : as_message + "\n" + ao_throwable.getMessage());

	}
	
}
