/*
 * Part of the payment-server stand-in (standin.PaymentServerStandIn): the cancellation. A cancel
 * still without the original's type is the client's consult of the original (by its document
 * number, date and amount) and gets back the original's data; the cancel itself is approved only
 * while its original is in the records and not cancelled.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorClientException;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.DalbeTorTransacaoKeyword;

final class ServidorCancelamento {

	private static final Logger LOGGER = LoggerFactory.getLogger(ServidorCancelamento.class);

	private ServidorCancelamento() {
	}

	static boolean Cancelamento(DalbeTorTransacao ao_transacao) {
		return DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(ao_transacao.is_tipo);
	}

	static boolean Consulta(DalbeTorTransacao ao_transacao) {
		return Cancelamento(ao_transacao) && ao_transacao.is_tipo_original == null;
	}

	/** The approved original of the cancel on the same terminal, or null. */
	static PaymentServerStandIn.Registro OriginalGet(DalbeTorTransacao ao_transacao, Map<Long, PaymentServerStandIn.Registro> ao_registros, String as_terminal) {
		for (PaymentServerStandIn.Registro lo_registro : ao_registros.values()) {
			DalbeTorTransacao lo_original = lo_registro.io_transacao;
			if (lo_registro.is_terminal.equals(as_terminal) && "CONFIRMADA".equals(lo_registro.is_estado) && !Cancelamento(lo_original) && lo_original.in_nsu != null
					&& ao_transacao.in_nsu_original != null && (ao_transacao.in_nsu_original.equals(lo_original.in_nsu) || ao_transacao.in_nsu_original.equals(lo_original.in_nsu_rede))
					&& (ao_transacao.id_transacao_original == null || ao_transacao.id_transacao_original.toString("yyyyMMdd").equals(lo_original.id_periodo_online.toString("yyyyMMdd")))
					&& (ao_transacao.in_valor_original == null || ao_transacao.in_valor_original.compareTo(lo_original.ValorTotalGet()) == 0))
				return lo_registro;
		}
		return null;
	}

	/** Whether a confirmed cancel of the original is in the records. */
	static boolean Cancelada(PaymentServerStandIn.Registro ao_original, Map<Long, PaymentServerStandIn.Registro> ao_registros) {
		for (PaymentServerStandIn.Registro lo_registro : ao_registros.values())
			if (Cancelamento(lo_registro.io_transacao) && "CONFIRMADA".equals(lo_registro.is_estado) && lo_registro.is_terminal.equals(ao_original.is_terminal)
					&& ao_original.io_transacao.in_nsu.equals(lo_registro.io_transacao.in_nsu_original))
				return true;
		return false;
	}

	/** The consult's answer: the original's data, or the problem of the original not found (13) or already cancelled (17). */
	static String Consultar(DalbeTorTransacao ao_transacao, Map<Long, PaymentServerStandIn.Registro> ao_registros, String as_terminal) {
		PaymentServerStandIn.Registro lo_registro = OriginalGet(ao_transacao, ao_registros, as_terminal);
		ao_transacao.ib_tem_resposta = lo_registro != null;
		if (lo_registro == null)
			ao_transacao.io_problem = new DalbeTorClientException("Transação original não encontrada", 13);
		else if (Cancelada(lo_registro, ao_registros)) {
			ao_transacao.ib_tem_resposta = false;
			ao_transacao.io_problem = new DalbeTorClientException("Transação já cancelada", 17);
		}
		else {
			DalbeTorTransacao lo_original = lo_registro.io_transacao;
			PaymentServerStandIn.OriginalCopiar(ao_transacao, lo_original);
			ao_transacao.is_rede_versao = lo_original.is_rede_versao;
			ao_transacao.is_transacao_produto = lo_original.is_transacao_produto;
			ao_transacao.is_pagamento = lo_original.is_pagamento;
			ao_transacao.is_financiado = lo_original.is_financiado;
			ao_transacao.in_nsu_original = lo_original.in_nsu;
			DalbeTorTransacao.TransacaoCartao lo_cartao = lo_original.TransacaoCartaoGet();
			if (lo_cartao != null) {
				String ls_cartao = PaymentServerStandIn.CardNumberGet(lo_original);
				DalbeTorTransacao.TransacaoCartao lo_resposta = ao_transacao.TransacaoCartaoGet() != null ? ao_transacao.TransacaoCartaoGet() : ao_transacao.TransacaoCartaoInstanciar();
				lo_resposta.is_tipo = lo_cartao.is_tipo;
				lo_resposta.is_administradora = lo_cartao.is_administradora;
				lo_resposta.is_entrada_original = lo_cartao.is_entrada;
				lo_resposta.ih_cartao_numero = ls_cartao == null ? null : (ls_cartao.substring(0, 6) + ls_cartao.substring(ls_cartao.length() - 4)).getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		LOGGER.info("{} consulta do cancelamento, documento {} de {}: {}", as_terminal, ao_transacao.in_nsu_original,
				ao_transacao.id_transacao_original == null ? null : ao_transacao.id_transacao_original.toString("dd/MM/yyyy"), ao_transacao.io_problem != null ? ao_transacao.io_problem.getMessage() : "sequencial " + lo_registro.io_transacao.in_sequencial);
		DalbeTorClientUtil.TransactionEncript(ao_transacao);
		return new DalbeTorTransacaoKeyword(ao_transacao).toString();
	}
}
