/*
 * Serializable holder of the working keys the server sends with the transaction configuration,
 * readable only through getters.
 */
package dalbetor.structure;

import java.io.Serializable;

/**
 * Chaves de trabalho enviadas pelo servidor com a configuracao da transacao.
 */
public class VSPagueConfiguracaoChavesCriptograficas implements Serializable
{
	private static final long serialVersionUID = 1L;

	private byte[] ih_pin_working_key, ih_pin_des_working_key, ih_working_key, ih_working_key_crypt;

	/**
	 * Each getter returns the stored array itself, so a caller that writes into it changes this
	 * object.
	 */
	public byte[] getPinWorkingKey() { return ih_pin_working_key; }
	public byte[] getPinDesWorkingKey() { return ih_pin_des_working_key; }
	public byte[] getWorkingKey() { return ih_working_key; }
	public byte[] getWorkingKeyCrypt() { return ih_working_key_crypt; }
}
