package dalbetor.client.active;

import java.util.List;

/**
 * Resposta do serviço de ativação (JSON). Uma recusa traz apenas a mensagem e sua etiqueta.
 */
public class ActiveResponse {
	/**
	 * The constructor sets only message. The other fields stay null unless filled from the JSON
	 * response.
	 */
	private String message, tagMessage, identifier, socialReason, merchant, store, terminal, terminalId;
	private List<String> processingTypes;
	private boolean requireActivation;

	public ActiveResponse(String message) {
		this.message = message;
	}

	public String getMessage() { return message; }

	public String getTagMessage() { return tagMessage; }

	public String getIdentifier() { return identifier; }

	public String getSocialReason() { return socialReason; }

	/** Modos de processamento que o terminal pode usar. */
	public List<String> getProcessingTypes() { return processingTypes; }

	public String getMerchant() { return merchant; }

	public String getStore() { return store; }

	public String getTerminal() { return terminal; }

	public String getTerminalId() { return terminalId; }

	/**
	 * False when the response does not set it.
	 */
	public boolean isRequireActivation() { return requireActivation; }
}
