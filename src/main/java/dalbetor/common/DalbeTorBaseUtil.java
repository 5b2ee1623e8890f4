package dalbetor.common;

import dalbetor.structure.DalbeTorValorLojaBitsConfiguracao;

/**
 * Constantes de rede e de forma de pagamento comuns a client e servidor. Os nomes de rede seguem
 * a forma em que chegam da configuracao: inicial maiuscula e o restante minusculo.
 */
public class DalbeTorBaseUtil {

	/**
	 * Lookups go by value, not by constant name: TRANSACAO_REDE_USEREDE is "Rede". Case must match
	 * exactly.
	 */
	public static final String
		TRANSACAO_REDE_AMEX = "Amex", TRANSACAO_REDE_BANESECARD = "Banesecard", TRANSACAO_REDE_BANRISUL = "Banrisul",
		TRANSACAO_REDE_BIN = "Bin", TRANSACAO_REDE_BRADESCO = "Bradesco", TRANSACAO_REDE_CIELO = "Cielo",
		TRANSACAO_REDE_DMCARD = "Dmcard", TRANSACAO_REDE_EDENRED = "Edenred", TRANSACAO_REDE_ELAVON = "Elavon",
		TRANSACAO_REDE_EXTRACARD = "Extracard", TRANSACAO_REDE_FIRSTDATA = "Firstdata", TRANSACAO_REDE_FIRSTDATA_SIPAG = "Firstdata-sipag",
		TRANSACAO_REDE_GETNET = "Getnet", TRANSACAO_REDE_GETNETLAC = "Getnetlac", TRANSACAO_REDE_GLOBALPAY = "Globalpay",
		TRANSACAO_REDE_HIPERCARD = "Hipercard", TRANSACAO_REDE_PAGBANK = "Pagbank", TRANSACAO_REDE_PAGSEGURO = "Pagseguro",
		TRANSACAO_REDE_PICPAY = "Picpay", TRANSACAO_REDE_REDECARD = "Redecard", TRANSACAO_REDE_SANTANDER = "Santander",
		TRANSACAO_REDE_SERASA = "Serasa", TRANSACAO_REDE_SHIPAY = "Shipay", TRANSACAO_REDE_SIPAG = "Sipag",
		TRANSACAO_REDE_TRICARD = "Tricard", TRANSACAO_REDE_USEREDE = "Rede", TRANSACAO_REDE_VALECARD = "Valecard",
		TRANSACAO_REDE_VERO = "Vero";

	/**
	 * These values carry accented characters written directly, so they depend on the encoding used
	 * to compile the source.
	 */
	public static final String TRANSACAO_VALOR_TIPO_CARTAO = "Cartão", TRANSACAO_VALOR_TIPO_CHEQUE = "Cheque", TRANSACAO_VALOR_TIPO_DINHEIRO = "Dinheiro";

	/**
	 * Protected so that subclasses can extend this holder of constants.
	 */
	protected DalbeTorBaseUtil() {
	}

	/** Produto atendido por um mapa de bits da configuracao. */
	public static String ProdutoGet(DalbeTorValorLojaBitsConfiguracao ao_bits) {
		// Null bits give a null product.
		return ao_bits == null ? null : ao_bits.is_produto;
	}
}
