/*
 * Holds the shared string constants for transaction types, payment forms, financing parties, card
 * types, products and client types. It also provides four static helpers: one maps a configured
 * track-pattern name to a canonical string, one checks a card number against a fixed set of BIN
 * prefixes, one fills an array (primitive or not) from a list by reflection, and one lists the MAC
 * addresses of physical network interfaces. TransactionResolve is a serializable holder of
 * terminal transaction state: reply maps, per-day keys, pinpad statistics and a few flags read and
 * written through accessors.
 */
package dalbetor.common;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.net.NetworkInterface;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.type.VBIDatetime;

import dalbetor.structure.DalbeTorPinpadStatistical;

/**
 * Tipos de transacao, formas de pagamento, tipos de cartao e produtos. Os tipos de transacao sao
 * tambem os nomes que a automacao comercial envia (sem acentos) e os titulos das janelas.
 */
public class DalbeTorUtil extends DalbeTorBaseUtil {

	public static final String
		TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR = "Administra\u00e7\u00e3o Cancelar",
		TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_CONSULTAR = "Administra\u00e7\u00e3o Cart\u00e3o Consultar",
		TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_RESGATAR = "Administra\u00e7\u00e3o Cart\u00e3o Resgatar",
		TRANSACAO_TIPO_ADMINISTRACAO_CONSULTAR = "Administra\u00e7\u00e3o Consultar",
		TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO = "Administra\u00e7\u00e3o Extrato",
		TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL = "Administra\u00e7\u00e3o Extrato Transa\u00e7\u00e3o",
		TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_CARTAO = "Administra\u00e7\u00e3o Manuten\u00e7\u00e3o Cart\u00e3o",
		TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_REDE = "Administra\u00e7\u00e3o Manuten\u00e7\u00e3o Rede",
		TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_REDE_CONSULTAR = "Administra\u00e7\u00e3o Manuten\u00e7\u00e3o Rede Consultar",
		TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE = "Administra\u00e7\u00e3o Pendente",
		TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR = "Administra\u00e7\u00e3o Reimprimir",
		TRANSACAO_TIPO_CARTAO_CONFIRMAR = "Cart\u00e3o Confirmar",
		TRANSACAO_TIPO_CARTAO_CONSULTAR_ENDERECO = "Cart\u00e3o Consultar Endere\u00e7o",
		TRANSACAO_TIPO_CARTAO_CONSULTAR_EXTRATO = "Cart\u00e3o Consultar Extrato",
		TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO = "Cart\u00e3o Consultar Financiado",
		TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO = "Cart\u00e3o Consultar Saldo",
		TRANSACAO_TIPO_CARTAO_FATURA_PAGAR = "Cart\u00e3o Fatura Pagar",
		TRANSACAO_TIPO_CARTAO_MOEDA_CONSULTAR = "Cart\u00e3o Moeda Consultar",
		TRANSACAO_TIPO_CARTAO_PAGAR = "Cart\u00e3o Pagar",
		TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_ADICIONAR = "Cart\u00e3o Pr\u00e9-autoriza\u00e7\u00e3o Adicionar",
		TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR = "Cart\u00e3o Pr\u00e9-autoriza\u00e7\u00e3o Capturar",
		TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_PESQUISAR = "Cart\u00e3o Pr\u00e9-autoriza\u00e7\u00e3o Pesquisar",
		TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR = "Cart\u00e3o Pr\u00e9-autoriza\u00e7\u00e3o Solicitar",
		TRANSACAO_TIPO_CARTAO_RECARREGAR = "Cart\u00e3o Recarregar",
		TRANSACAO_TIPO_CARTAO_SACAR = "Cart\u00e3o Sacar",
		TRANSACAO_TIPO_CARTAO_SENHA_TROCAR = "Cart\u00e3o Senha Trocar",
		TRANSACAO_TIPO_CARTAO_VENDER = "Cart\u00e3o Vender",
		TRANSACAO_TIPO_CHEQUE_BLOQUEAR = "Cheque Bloquear",
		TRANSACAO_TIPO_CHEQUE_CONSULTAR = "Cheque Consultar",
		TRANSACAO_TIPO_COMUNICACAO_TESTAR = "Comunica\u00e7\u00e3o Testar",
		TRANSACAO_TIPO_CONFIRMACAO = "Confirma\u00e7\u00e3o",
		TRANSACAO_TIPO_CONTA_BOLETO_GERAR = "Conta Boleto Gerar",
		TRANSACAO_TIPO_CONTA_CARNE_PAGAR = "Conta Carn\u00ea Pagar",
		TRANSACAO_TIPO_CONTA_CARTAO_CONSULTAR = "Conta Cart\u00e3o Consultar",
		TRANSACAO_TIPO_CONTA_CONSULTAR = "Conta Consultar",
		TRANSACAO_TIPO_CONTA_PAGAR = "Conta Pagar",
		TRANSACAO_TIPO_DESFAZ = "Desfazimento",
		TRANSACAO_TIPO_DIGITAL_CONSULTAR = "Digital Consultar",
		TRANSACAO_TIPO_DIGITAL_PAGAR = "Digital Pagar",
		TRANSACAO_TIPO_FIDELIDADE_CADASTRAR = "Fidelidade Cadastrar",
		TRANSACAO_TIPO_FIDELIDADE_PONTOS_ACUMULAR = "Fidelidade Pontos Acumular",
		TRANSACAO_TIPO_FIDELIDADE_PONTOS_ESTORNAR = "Fidelidade Pontos Estornar",
		TRANSACAO_TIPO_FIDELIDADE_PONTOS_RESGATAR = "Fidelidade Pontos Resgatar",
		TRANSACAO_TIPO_FIDELIDADE_PRODUTO_CONSULTAR = "Fidelidade Produto Consultar",
		TRANSACAO_TIPO_INICIALIZACAO = "Inicializa\u00e7\u00e3o",
		TRANSACAO_TIPO_LOGOFF = "Logoff",
		TRANSACAO_TIPO_LOGON = "Logon",
		TRANSACAO_TIPO_REDE_STATUS_CONSULTAR = "Rede Status Consultar",
		TRANSACAO_TIPO_SONDA = "Sonda",
		TRANSACAO_TIPO_TELEFONE_CONFIRMAR = "Telefone Confirmar",
		TRANSACAO_TIPO_TELEFONE_CONSULTAR = "Telefone Consultar",
		TRANSACAO_TIPO_TELEFONE_RECARREGAR = "Telefone Recarregar";

	/**
	 * The first four are generic payment forms; the _VISANET-suffixed ones use different wording
	 * for the same forms, and nothing in this class maps one set onto the other.
	 */
	public static final String
		TRANSACAO_PAGAMENTO_A_VISTA = "A vista", TRANSACAO_PAGAMENTO_PARCELADO = "Parcelado",
		TRANSACAO_PAGAMENTO_PRE_DATADO = "Pr\u00e9-datado", TRANSACAO_PAGAMENTO_CREDIARIO = "Credi\u00e1rio",
		TRANSACAO_PAGAMENTO_A_VISTA_VISANET = "Pagamento \u00e0 vista", TRANSACAO_PAGAMENTO_PARCELADO_VISANET = "Parcelado CDC",
		TRANSACAO_PAGAMENTO_PARCELADO_ADM_VISANET = "Parcelado administradora", TRANSACAO_PAGAMENTO_PARCELADO_LOJA_VISANET = "Parcelado loja",
		TRANSACAO_PAGAMENTO_PRE_DATADO_VISANET = "D\u00e9bito pr\u00e9-datado", TRANSACAO_PAGAMENTO_CREDIARIO_VISANET = "Credi\u00e1rio parcelado";

	public static final String TRANSACAO_FINANCIADO_ADMINISTRADORA = "Administradora", TRANSACAO_FINANCIADO_ESTABELECIMENTO = "Estabelecimento";

	public static final String TRANSACAO_CARTAO_TIPO_CREDITO = "Cr\u00e9dito", TRANSACAO_CARTAO_TIPO_DEBITO = "D\u00e9bito";

	/**
	 * TRANSACAO_PRODUTO_TIPO_CREDITO reuses the card-type constant, so both names refer to one
	 * string instance, "Crédito".
	 */
	public static final String
		TRANSACAO_PRODUTO_TIPO_CDC = "CDC", TRANSACAO_PRODUTO_TIPO_CHEQUE = "Cheque", TRANSACAO_PRODUTO_TIPO_CONSULTA_AVS = "Consulta AVS",
		TRANSACAO_PRODUTO_TIPO_CONSULTA_CHEQUE = "Consulta Cheque", TRANSACAO_PRODUTO_TIPO_CONSULTA_PARCELAS = "Consulta Parcelas",
		TRANSACAO_PRODUTO_TIPO_CREDIARIO = "Credi\u00e1rio", TRANSACAO_PRODUTO_TIPO_CREDITO = TRANSACAO_CARTAO_TIPO_CREDITO,
		TRANSACAO_PRODUTO_TIPO_DINHEIRO = "Dinheiro", TRANSACAO_PRODUTO_TIPO_PRIVATE_LABEL_VENDA = "Private Label Venda",
		TRANSACAO_PRODUTO_TIPO_TELEFONE = "Telefone", TRANSACAO_PRODUTO_TIPO_VOUCHER = "Voucher";

	/**
	 * CLIENTE_TIPO_TELEFONE has the same value as TRANSACAO_PRODUTO_TIPO_TELEFONE, so a plain
	 * string comparison cannot tell a client type from a product type.
	 */
	public static final String CLIENTE_TIPO_INTERNET = "Internet", CLIENTE_TIPO_TELEFONE = "Telefone";

	/** Padrao de trilha devolvido quando a configuracao nao informa nenhum. */
	public static final String CARTAO_TRILHA_PADRAO_INDEFINIDO = "Indefinido";

	/** Aplicacoes das chaves de criptografia do pinpad, pelo indice usado no mapa de chaves. */
	public static final Map<Integer, String> APPLICATION_CRYPTOGRAPH_GRUPO = Map.of(0, "Senha", 1, "Dados");

	// Os padroes sao comparados por referencia pelos leitores de trilha: devolver sempre estas instancias.
	private static final String[] CARTAO_TRILHA_PADROES = { TRANSACAO_REDE_AMEX, "Convcard", TRANSACAO_REDE_EXTRACARD, "Goodcard", "Plenocard",
		"Simcred", "Sorocred", "TecBan", TRANSACAO_REDE_VALECARD, "Valeconcard", "Verdecard", "Visa", "19 Digitos" };
	/**
	 * Returned for any non-blank name that is neither "Indefinido" nor in CARTAO_TRILHA_PADROES;
	 * being private, callers can only recognise it by its value.
	 */
	private static final String CARTAO_TRILHA_PADRAO_INVALIDO = "Inv\u00e1lido";

	/**
	 * Each entry is a six-digit prefix tested against the start of the trimmed card number.
	 */
	private static final String[] BIN_DEBITO_ESPECIAL = { "506722", "506725", "650487" };

	/**
	 * Protected so subclasses can still extend the class, while code outside the package and its
	 * subclasses cannot create instances of it.
	 */
	protected DalbeTorUtil() {
	}

	/** Identifica o padrao de trilha pelo nome configurado, sem diferenciar maiusculas. */
	public static String CartaoTrilhaPadraoVerificar(String as_formato) {
		// Null, blank, and "indefinido" in any case with surrounding spaces all map to the public
		// INDEFINIDO constant. For example, "  INDEFINIDO " returns
		// CARTAO_TRILHA_PADRAO_INDEFINIDO.
		if (as_formato == null || as_formato.trim().isEmpty() || CARTAO_TRILHA_PADRAO_INDEFINIDO.equalsIgnoreCase(as_formato.trim()))
			return CARTAO_TRILHA_PADRAO_INDEFINIDO;
		// The comparison ignores case and uses the trimmed input, and the first match in array
		// order wins. For example, " visa " returns the array's own "Visa" instance rather than
		// the caller's string.
		for (String ls_padrao : CARTAO_TRILHA_PADROES)
			if (ls_padrao.equalsIgnoreCase(as_formato.trim()))
				return ls_padrao;
		// Any unrecognised name, such as "Outro", falls through to this value.
		return CARTAO_TRILHA_PADRAO_INVALIDO;
	}

	/** Indica se o BIN do cartao pertence ao produto de debito especial. */
	public static boolean BinProdutoEspecialVerificar(String as_cartao_numero) {
		// A null number is simply not special; an empty or blank one fails every startsWith and
		// also returns false.
		if (as_cartao_numero == null)
			return false;
		// For example, "5067221234567890" matches the first prefix and returns true, while
		// "650486..." matches none.
		for (String ls_bin : BIN_DEBITO_ESPECIAL)
			if (as_cartao_numero.trim().startsWith(ls_bin))
				return true;
		return false;
	}

	/** Copia os elementos da lista para o array informado (primitivo ou nao) e o devolve. */
	public static Object ListToArray(List<?> ao_lista, Object ao_array) {
		// The array must be non-null and at least as long as the list, or Array.set throws. For a
		// primitive array, each wrapper is unwrapped (an Integer into an int[]), and a null
		// element throws IllegalArgumentException. Slots past the list's size are left untouched.
		for (int ln = 0; ln < ao_lista.size(); ln++)
			Array.set(ao_array, ln, ao_lista.get(ln));
		// The same array object passed in is returned, so the caller casts it back to its own
		// array type.
		return ao_array;
	}

	/** Enderecos MAC das interfaces fisicas (nao loopback, nao virtuais), no formato XX-XX-XX-XX-XX-XX. */
	public static List<String> getPhysicalMacAddresses() {
		List<String> lo_macs = new ArrayList<String>();
		try {
			// If getNetworkInterfaces fails or returns null, the catch below yields an empty list;
			// addresses collected before a later failure are kept.
			for (NetworkInterface lo_interface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				// Loopback and virtual interfaces are skipped without reading their hardware
				// address.
				byte[] lh_mac = lo_interface.isLoopback() || lo_interface.isVirtual() ? null : lo_interface.getHardwareAddress();
				// Interfaces with no hardware address (null or zero bytes) contribute nothing.
				if (lh_mac == null || lh_mac.length == 0)
					continue;
				StringBuilder ls_mac = new StringBuilder();
				for (byte lh : lh_mac)
					ls_mac.append(ls_mac.length() == 0 ? "" : "-").append(String.format("%02X", lh));
				// The same address seen on several interfaces is listed once, in the order it was
				// first found.
				if (!lo_macs.contains(ls_mac.toString()))
					lo_macs.add(ls_mac.toString());
			}
		} catch (Exception ex) {
			// sem acesso as interfaces: lista vazia
		}
		return lo_macs;
	}

	/** Estado das transacoes do terminal gravado no arquivo de log: respostas por perna, datas e estatisticas. */
	public static class TransactionResolve implements Serializable {

		/**
		 * A fixed serialVersionUID keeps earlier serialized instances readable as long as field
		 * changes stay compatible.
		 */
		private static final long serialVersionUID = 1L;

		/** "perna;sequencial client" -> "data;sequencial;tipo;nsu;valor;resposta;rede;nsu rede" */
		public HashMap<String, String> io_respostas = new HashMap<String, String>();
		/** "yyyyMMdd" -> chaves gravadas no dia */
		public HashMap<String, ArrayList<String>> io_datas = new HashMap<String, ArrayList<String>>();
		public HashMap<Integer, DalbeTorPinpadStatistical> io_estatistica = new HashMap<Integer, DalbeTorPinpadStatistical>();
		public HashMap<Object, String> io_estatistica_data = new HashMap<Object, String>();
		public VBIDatetime id_periodo_online;
		/**
		 * The flag, the counter and the instant below start at false, 0 and null until their
		 * setters are called.
		 */
		private boolean ib_baixar_conf;
		private int in_contra_senha;
		private Instant io_ultima_transacao;

		public boolean getBaixarConf() {
			return ib_baixar_conf;
		}

		public void setBaixarConf(boolean ab_baixar_conf) {
			ib_baixar_conf = ab_baixar_conf;
		}

		public int getContraSenha() {
			return in_contra_senha;
		}

		public void setContraSenha(int an_contra_senha) {
			in_contra_senha = an_contra_senha;
		}

		/**
		 * Returns null until setUltimaTransacaoRealizada has been called on this instance.
		 */
		public Instant getUltimaTransacaoRealizada() {
			return io_ultima_transacao;
		}

		public void setUltimaTransacaoRealizada(Instant ao_instante) {
			io_ultima_transacao = ao_instante;
		}
	}
}
