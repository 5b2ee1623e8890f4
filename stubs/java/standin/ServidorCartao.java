/*
 * Part of the payment-server stand-in (standin.PaymentServerStandIn): the card jobs other than the
 * sale. A pre-authorisation is found in the records by its card and authorisation code: an
 * addition raises it, a capture (up to the amount authorised) closes it, a search tells where it
 * stands. The balance is the card's limit (cartao.N.limite, else valor_maximo) less what the
 * records hold against it; the financed plan comes from the amount, the instalments and the rate
 * financiado.taxa (% a month); the address is checked against portador.N.prefixo, .cep, .numero.
 * A confirmation (Cartão Confirmar) is the client's consult of a pending transaction by its
 * document number, date and amount, answered with its data.
 */
package standin;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import lib.type.VBIDatetime;
import lib.type.VBIPeriod;
import lib.type.VeSDecimal;

import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorClientException;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.DalbeTorTransacaoKeyword;

final class ServidorCartao {

	private static final Logger LOGGER = LoggerFactory.getLogger(ServidorCartao.class);

	private ServidorCartao() {
	}

	private static boolean Tipo(DalbeTorTransacao ao_transacao, String... as_tipos) {
		for (String ls_tipo : as_tipos)
			if (ls_tipo.equals(ao_transacao.is_tipo))
				return true;
		return false;
	}

	private static boolean Aprovada(PaymentServerStandIn.Registro ao_registro) {
		return "PENDENTE".equals(ao_registro.is_estado) || "CONFIRMADA".equals(ao_registro.is_estado);
	}

	/** The approved pre-authorisation of the card with the authorisation code of the request, or null. */
	private static PaymentServerStandIn.Registro PreAutorizacaoGet(DalbeTorTransacao ao_transacao, Map<Long, PaymentServerStandIn.Registro> ao_registros, String as_terminal) {
		String ls_cartao = PaymentServerStandIn.CardNumberGet(ao_transacao);
		for (PaymentServerStandIn.Registro lo_registro : ao_registros.values())
			if (lo_registro.is_terminal.equals(as_terminal) && Aprovada(lo_registro) && Tipo(lo_registro.io_transacao, DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR)
					&& ls_cartao != null && ls_cartao.equals(PaymentServerStandIn.CardNumberGet(lo_registro.io_transacao)) && ao_transacao.is_autorizacao != null
					&& ao_transacao.is_autorizacao.trim().equals(lo_registro.io_transacao.is_autorizacao))
				return lo_registro;
		return null;
	}

	/** The approved records of the type that refer to the pre-authorisation (by its NSU). */
	private static BigDecimal Vinculadas(PaymentServerStandIn.Registro ao_pre, String as_tipo, Map<Long, PaymentServerStandIn.Registro> ao_registros, boolean[] ab_achada) {
		BigDecimal ln_total = BigDecimal.ZERO;
		for (PaymentServerStandIn.Registro lo_registro : ao_registros.values())
			if (lo_registro.is_terminal.equals(ao_pre.is_terminal) && Aprovada(lo_registro) && Tipo(lo_registro.io_transacao, as_tipo) && ao_pre.io_transacao.in_nsu.equals(lo_registro.io_transacao.in_nsu_original)) {
				ab_achada[0] = true;
				ln_total = ln_total.add(lo_registro.io_transacao.ValorTotalGet());
			}
		return ln_total;
	}

	/** Amount authorised: the request plus its approved additions. */
	private static BigDecimal Autorizado(PaymentServerStandIn.Registro ao_pre, Map<Long, PaymentServerStandIn.Registro> ao_registros) {
		return ao_pre.io_transacao.ValorTotalGet().add(Vinculadas(ao_pre, DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_ADICIONAR, ao_registros, new boolean[1]));
	}

	private static boolean Capturada(PaymentServerStandIn.Registro ao_pre, Map<Long, PaymentServerStandIn.Registro> ao_registros) {
		boolean[] lb_capturada = new boolean[1];
		Vinculadas(ao_pre, DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR, ao_registros, lb_capturada);
		return lb_capturada[0];
	}

	/**
	 * The refusal of a pre-authorisation job whose pre-authorisation is not in the records (or is
	 * closed, or a capture above its amount), or of an address that does not match; null otherwise.
	 * The pre-authorisation found is named in the request by its NSU (in_nsu_original).
	 */
	static String[] Decidir(DalbeTorTransacao ao_transacao, Map<Long, PaymentServerStandIn.Registro> ao_registros, String as_terminal, Properties ao_settings) {
		if (Tipo(ao_transacao, DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_ADICIONAR, DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR, DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_PESQUISAR)) {
			PaymentServerStandIn.Registro lo_pre = PreAutorizacaoGet(ao_transacao, ao_registros, as_terminal);
			if (lo_pre == null)
				return new String[]{"76", "PRE-AUTORIZACAO NAO ENCONTRADA"};
			ao_transacao.in_nsu_original = lo_pre.io_transacao.in_nsu;
			if (!Tipo(ao_transacao, DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_PESQUISAR) && Capturada(lo_pre, ao_registros))
				return new String[]{"76", "PRE-AUTORIZACAO JA CAPTURADA"};
			if (Tipo(ao_transacao, DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR) && ao_transacao.ValorTotalGet().compareTo(Autorizado(lo_pre, ao_registros)) > 0)
				return new String[]{"13", "VALOR ACIMA DO PRE-AUTORIZADO"};
		}
		if (Tipo(ao_transacao, DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_ENDERECO)) {
			String ls_cartao = PaymentServerStandIn.CardNumberGet(ao_transacao);
			for (int ln_1 = 1; ls_cartao != null && ao_settings.getProperty("portador." + ln_1 + ".prefixo") != null; ln_1++)
				if (ls_cartao.startsWith(ao_settings.getProperty("portador." + ln_1 + ".prefixo")))
					return ao_settings.getProperty("portador." + ln_1 + ".cep", "").equals(ao_transacao.is_endereco_cep) && ao_settings.getProperty("portador." + ln_1 + ".numero", "").equals(ao_transacao.is_endereco_numero) ? null
							: new String[]{"05", "ENDERECO NAO CONFERE"};
			return new String[]{"05", "ENDERECO NAO CADASTRADO PARA O CARTAO"};
		}
		return null;
	}

	/** What the records hold against the card: approved sales, withdrawals and captures not cancelled, and the open pre-authorisations. */
	private static BigDecimal Utilizado(String as_cartao, Map<Long, PaymentServerStandIn.Registro> ao_registros) {
		BigDecimal ln_total = BigDecimal.ZERO;
		for (PaymentServerStandIn.Registro lo_registro : ao_registros.values())
			if (Aprovada(lo_registro) && as_cartao.equals(PaymentServerStandIn.CardNumberGet(lo_registro.io_transacao)))
				if (Tipo(lo_registro.io_transacao, DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_VENDER, DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SACAR, DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR)
						&& !ServidorCancelamento.Cancelada(lo_registro, ao_registros))
					ln_total = ln_total.add(lo_registro.io_transacao.ValorTotalGet());
				else if (Tipo(lo_registro.io_transacao, DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR) && !Capturada(lo_registro, ao_registros))
					ln_total = ln_total.add(Autorizado(lo_registro, ao_registros));
		return ln_total;
	}

	private static String Moeda(BigDecimal an_valor) {
		return "R$ " + an_valor.setScale(2, RoundingMode.HALF_UP).toPlainString().replace('.', ',');
	}

	/** Adds the lines to both receipts of the reply. */
	private static void Comprovante(DalbeTorTransacao ao_resposta, String as_linhas) {
		ao_resposta.is_comprovante_primeira_via = (ao_resposta.is_comprovante_primeira_via == null ? "" : ao_resposta.is_comprovante_primeira_via) + as_linhas;
		ao_resposta.is_comprovante_segunda_via = (ao_resposta.is_comprovante_segunda_via == null ? "" : ao_resposta.is_comprovante_segunda_via) + as_linhas;
	}

	/** For an approved card job, puts its result in the reply and its receipts; returns the message to show. */
	static String Responder(DalbeTorTransacao ao_resposta, String as_terminal, Map<Long, PaymentServerStandIn.Registro> ao_registros, Properties ao_settings, String as_mensagem) {
		if (!"00".equals(ao_resposta.is_resposta))
			return as_mensagem;
		String ls_mensagem = as_mensagem;
		if (Tipo(ao_resposta, DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_ADICIONAR, DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR, DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_PESQUISAR)) {
			PaymentServerStandIn.Registro lo_pre = null;
			for (PaymentServerStandIn.Registro lo_registro : ao_registros.values())
				if (lo_registro.is_terminal.equals(as_terminal) && lo_registro.io_transacao.in_nsu != null && lo_registro.io_transacao.in_nsu.equals(ao_resposta.in_nsu_original)
						&& Tipo(lo_registro.io_transacao, DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR))
					lo_pre = lo_registro;
			if (lo_pre == null)
				return ls_mensagem;
			BigDecimal ln_autorizado = Autorizado(lo_pre, ao_registros).add(Tipo(ao_resposta, DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_ADICIONAR) ? ao_resposta.ValorTotalGet() : BigDecimal.ZERO);
			String ls_situacao = Capturada(lo_pre, ao_registros) || Tipo(ao_resposta, DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR) ? "CAPTURADA" : "ABERTA";
			Comprovante(ao_resposta, "PRE-AUTORIZACAO NSU " + lo_pre.io_transacao.in_nsu + " AUT " + lo_pre.io_transacao.is_autorizacao + "\r\nAUTORIZADO " + Moeda(ln_autorizado) + " " + ls_situacao + "\r\n");
			if (Tipo(ao_resposta, DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_PESQUISAR))
				ls_mensagem = "PRE-AUTORIZACAO " + ls_situacao + " " + Moeda(ln_autorizado);
		}
		else if (Tipo(ao_resposta, DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO)) {
			String ls_cartao = PaymentServerStandIn.CardNumberGet(ao_resposta);
			String ls_limite = ao_settings.getProperty("valor_maximo", "0");
			for (int ln_1 = 1; ls_cartao != null && ao_settings.getProperty("cartao." + ln_1 + ".prefixo") != null; ln_1++)
				if (ls_cartao.startsWith(ao_settings.getProperty("cartao." + ln_1 + ".prefixo"))) {
					ls_limite = ao_settings.getProperty("cartao." + ln_1 + ".limite", "0");
					break;
				}
			BigDecimal ln_saldo = new BigDecimal(ls_limite.trim()).subtract(ls_cartao == null ? BigDecimal.ZERO : Utilizado(ls_cartao, ao_registros)).max(BigDecimal.ZERO);
			ls_mensagem = "SALDO DISPONIVEL " + Moeda(ln_saldo);
			Comprovante(ao_resposta, ls_mensagem + "\r\n");
		}
		else if (Tipo(ao_resposta, DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO)) {
			int ln_parcelas = ao_resposta.in_parcelas == null || ao_resposta.in_parcelas.intValue() < 1 ? 1 : ao_resposta.in_parcelas.intValue();
			BigDecimal ln_taxa = new BigDecimal(ao_settings.getProperty("financiado.taxa", "0").trim()), ln_juros = ln_taxa.movePointLeft(2);
			BigDecimal ln_parcela = ln_juros.signum() == 0 ? ao_resposta.ValorTotalGet().divide(BigDecimal.valueOf(ln_parcelas), 2, RoundingMode.HALF_UP)
					: ao_resposta.ValorTotalGet().multiply(ln_juros).divide(BigDecimal.ONE.subtract(BigDecimal.ONE.divide(BigDecimal.ONE.add(ln_juros).pow(ln_parcelas), MathContext.DECIMAL64)), 2, RoundingMode.HALF_UP);
			ao_resposta.in_transacao_taxa = new VeSDecimal(ln_taxa);
			ao_resposta.in_parcela_valor = new VeSDecimal[ln_parcelas];
			ao_resposta.id_parcela_vencimento = new VBIDatetime[ln_parcelas];
			for (int ln_1 = 0; ln_1 < ln_parcelas; ln_1++) {
				ao_resposta.in_parcela_valor[ln_1] = new VeSDecimal(ln_parcela);
				ao_resposta.id_parcela_vencimento[ln_1] = ao_resposta.id_periodo_online.Add(new VBIPeriod(0, ln_1 + 1, 0));
			}
			ls_mensagem = ln_parcelas + " X " + Moeda(ln_parcela) + " TAXA " + ln_taxa.toPlainString().replace('.', ',') + "% AM";
			Comprovante(ao_resposta, "PLANO " + ls_mensagem + "\r\nTOTAL A PRAZO " + Moeda(ln_parcela.multiply(BigDecimal.valueOf(ln_parcelas))) + "\r\n");
		}
		else if (Tipo(ao_resposta, DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_ENDERECO)) {
			ls_mensagem = "ENDERECO CONFERE";
			Comprovante(ao_resposta, "CEP " + ao_resposta.is_endereco_cep + " NUMERO " + ao_resposta.is_endereco_numero + "\r\n" + ls_mensagem + "\r\n");
		}
		return ls_mensagem;
	}

	/** A confirmation reaches the server only as the consult of its pending transaction. */
	static boolean Consulta(DalbeTorTransacao ao_transacao) {
		return Tipo(ao_transacao, DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONFIRMAR);
	}

	/** The consult's answer: the data of the pending transaction of the terminal with the document number, date and amount asked, or the problem (13). */
	static String Consultar(DalbeTorTransacao ao_transacao, Map<Long, PaymentServerStandIn.Registro> ao_registros, String as_terminal) {
		PaymentServerStandIn.Registro lo_achado = null;
		for (PaymentServerStandIn.Registro lo_registro : ao_registros.values()) {
			DalbeTorTransacao lo_original = lo_registro.io_transacao;
			if (lo_registro.is_terminal.equals(as_terminal) && "PENDENTE".equals(lo_registro.is_estado) && lo_original.in_nsu != null && lo_original.in_nsu.equals(ao_transacao.in_nsu_original)
					&& (ao_transacao.id_transacao_original == null || ao_transacao.id_transacao_original.toString("yyyyMMdd").equals(lo_original.id_periodo_online.toString("yyyyMMdd")))
					&& (ao_transacao.in_valor_original == null || ao_transacao.in_valor_original.compareTo(lo_original.ValorTotalGet()) == 0))
				lo_achado = lo_registro;
		}
		ao_transacao.ib_tem_resposta = lo_achado != null;
		if (lo_achado == null)
			ao_transacao.io_problem = new DalbeTorClientException("Transação pendente não encontrada", 13);
		else {
			DalbeTorTransacao lo_original = lo_achado.io_transacao;
			PaymentServerStandIn.OriginalCopiar(ao_transacao, lo_original);
			ao_transacao.in_nsu = lo_original.in_nsu;
			ao_transacao.is_comprovante_segunda_via = lo_original.is_comprovante_segunda_via;
		}
		LOGGER.info("{} consulta da confirmação, documento {}: {}", as_terminal, ao_transacao.in_nsu_original, lo_achado == null ? "não encontrada" : "sequencial " + lo_achado.io_transacao.in_sequencial);
		DalbeTorClientUtil.TransactionEncript(ao_transacao);
		return new DalbeTorTransacaoKeyword(ao_transacao).toString();
	}
}
