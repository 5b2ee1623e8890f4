/*
 * Immutable pair of an establishment identifier and a subscription code for a subscription lookup.
 * It is built only through the from factory and read back through its two getters.
 */
package dalbetor.client.active;

/**
 * Consulta da assinatura: documento do estabelecimento e código de assinatura.
 */
public class GetActive {
	private final String identifier, subscriptionCode;

	private GetActive(String identifier, String subscriptionCode) {
		this.identifier = identifier;
		this.subscriptionCode = subscriptionCode;
	}

	public static GetActive from(String identifier, String subscriptionCode) {
		return new GetActive(identifier, subscriptionCode);
	}

	public String getIdentifier() { return identifier; }

	public String getSubscriptionCode() { return subscriptionCode; }
}
