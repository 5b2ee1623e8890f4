/*
 * Part of the payment-server stand-in (PaymentServerStandIn): the answers of the administrative
 * transactions, computed from the server's records of the terminal — the receipt reprint and its
 * navigation (first, previous, next, last, or the NSU typed), the network statement and the
 * terminal's general statement for a date; and the pending transactions its settings start with.
 */
package standin;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import dalbetor.common.DalbeTorClientUtil;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.DalbeTorTransacaoKeyword;
import lib.type.VBIDatetime;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;

final class ServidorAdministracao {

	private static final List<String> TIPOS = Arrays.asList(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR, DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO, DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL);

	private ServidorAdministracao() {
	}

	/**
	 * The approved transactions that the settings say are pending on the server when it starts
	 * (pendente.N.terminal, tipo, rede, valor, cartao): recorded as the server answers them, with
	 * their numbers and receipts, waiting for a confirmation or an undo.
	 */
	static void PendentesCarregar(Properties ao_settings, Map<Long, PaymentServerStandIn.Registro> ao_registros, AtomicLong an_sequencial, AtomicLong an_nsu) {
		for (int ln_1 = 1; ao_settings.getProperty("pendente." + ln_1 + ".terminal") != null; ln_1++) {
			String[] ls_terminal = ao_settings.getProperty("pendente." + ln_1 + ".terminal").split("/");
			DalbeTorTransacao lo_transacao = new DalbeTorTransacao(ao_settings.getProperty("pendente." + ln_1 + ".tipo", DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_VENDER));
			lo_transacao.is_estabelecimento = ls_terminal[0];
			lo_transacao.is_loja = ls_terminal[1];
			lo_transacao.is_terminal = ls_terminal[2];
			lo_transacao.is_rede = ao_settings.getProperty("pendente." + ln_1 + ".rede");
			lo_transacao.in_valor = new VeSDecimal(ao_settings.getProperty("pendente." + ln_1 + ".valor", "0"));
			lo_transacao.TransacaoCartaoSet(new DalbeTorTransacao.TransacaoCartao());
			lo_transacao.TransacaoCartaoGet().is_cartao_numero = ao_settings.getProperty("pendente." + ln_1 + ".cartao");
			lo_transacao.in_perna = new VeSInteger(2);
			lo_transacao.in_sequencial = new VeSInteger(an_sequencial.incrementAndGet());
			lo_transacao.in_nsu = new VeSInteger(an_nsu.incrementAndGet());
			lo_transacao.in_nsu_rede = new VeSInteger(lo_transacao.in_sequencial.longValue() * 10 + lo_transacao.in_nsu.longValue() % 10);
			lo_transacao.is_autorizacao = String.format("%06d", lo_transacao.in_nsu.longValue() * 7919 % 1000000);
			lo_transacao.id_transacao_inicio = lo_transacao.id_periodo_online = new VBIDatetime();
			lo_transacao.is_resposta = "00";
			lo_transacao.is_comprovante_primeira_via = PaymentServerStandIn.Comprovante(lo_transacao, "VIA CLIENTE");
			lo_transacao.is_comprovante_segunda_via = PaymentServerStandIn.Comprovante(lo_transacao, "VIA ESTABELECIMENTO");
			ao_registros.put(lo_transacao.in_sequencial.longValue(), new PaymentServerStandIn.Registro(ao_settings.getProperty("pendente." + ln_1 + ".terminal"), lo_transacao));
		}
	}

	/**
	 * For an approved administrative transaction, puts in its receipts what it asks for from the
	 * records of as_terminal; with nothing to show it is answered 25. Returns the message to show.
	 */
	static String Responder(DalbeTorTransacao ao_transacao, String as_terminal, Map<Long, PaymentServerStandIn.Registro> ao_registros, String as_mensagem) {
		if (!TIPOS.contains(ao_transacao.is_tipo) || !"00".equals(ao_transacao.is_resposta))
			return as_mensagem;
		TreeMap<Long, DalbeTorTransacao> lo_transacoes = new TreeMap<Long, DalbeTorTransacao>();
		String ls_data = ao_transacao.id_transacao_data == null || ao_transacao.id_transacao_data[0] == null ? null : ao_transacao.id_transacao_data[0].toString("dd/MM/yyyy");
		for (PaymentServerStandIn.Registro lo_registro : ao_registros.values()) {
			DalbeTorTransacao lo_transacao = lo_registro.io_transacao;
			if (lo_registro.is_terminal.equals(as_terminal) && !TIPOS.contains(lo_transacao.is_tipo) && "00".equals(lo_transacao.is_resposta) && !"DESFEITA".equals(lo_registro.is_estado) && lo_transacao.in_nsu != null
					&& (!DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO.equals(ao_transacao.is_tipo) || ao_transacao.is_rede == null || ao_transacao.is_rede.equals(lo_transacao.is_rede))
					&& (!DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL.equals(ao_transacao.is_tipo) || ls_data == null || ls_data.equals(lo_transacao.id_periodo_online.toString("dd/MM/yyyy"))))
				lo_transacoes.put(lo_transacao.in_nsu.longValue(), lo_transacao);
		}
		if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR.equals(ao_transacao.is_tipo))
			return Reimprimir(ao_transacao, lo_transacoes);
		if (lo_transacoes.isEmpty())
			return Nada(ao_transacao, "NAO HA TRANSACOES" + (ls_data == null ? "" : " EM " + ls_data));
		StringBuilder ls_extrato = new StringBuilder(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO.equals(ao_transacao.is_tipo) ? "EXTRATO " + ao_transacao.is_rede : "EXTRATO GERAL " + ls_data).append("\r\n");
		ls_extrato.append("ESTAB ").append(ao_transacao.is_estabelecimento).append(" LOJA ").append(ao_transacao.is_loja).append(" TERM ").append(ao_transacao.is_terminal).append("\r\n");
		java.math.BigDecimal ln_total = java.math.BigDecimal.ZERO;
		for (DalbeTorTransacao lo_transacao : lo_transacoes.values()) {
			java.math.BigDecimal ln_valor = ServidorCancelamento.Cancelamento(lo_transacao) ? lo_transacao.ValorTotalGet().negate() : lo_transacao.ValorTotalGet();
			ln_total = ln_total.add(ln_valor);
			ls_extrato.append(lo_transacao.id_periodo_online.toString("dd/MM HH:mm")).append("\r\n").append(PaymentServerStandIn.Linha("NSU " + lo_transacao.in_nsu, lo_transacao.is_tipo, Valor(ln_valor))).append("\r\n");
		}
		ls_extrato.append("TOTAL ").append(lo_transacoes.size()).append(" TRANSACOES ").append(Valor(ln_total)).append("\r\n");
		ao_transacao.is_comprovante_primeira_via = ls_extrato.toString();
		ao_transacao.is_comprovante_segunda_via = ao_transacao.is_comprovante_resumido = null;
		return "EXTRATO EMITIDO";
	}

	/** A reprint moving in its navigator (sent again on leg 2): the receipt it asks for, as keyword text; null for any other request. */
	static String Navegar(DalbeTorTransacao ao_transacao, String as_terminal, Map<Long, PaymentServerStandIn.Registro> ao_registros) {
		if (!DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR.equals(ao_transacao.is_tipo) || ao_transacao.in_perna == null || ao_transacao.in_perna.intValue() != 2)
			return null;
		ao_transacao.is_resposta = "00";
		ao_transacao.is_resposta_mensagem = ao_transacao.is_resposta_video = ao_transacao.is_resposta_video_cliente = Responder(ao_transacao, as_terminal, ao_registros, null);
		ao_transacao.in_transacao_pendente_dalbetor_codigo = null;
		DalbeTorClientUtil.TransactionEncript(ao_transacao);
		return new DalbeTorTransacaoKeyword(ao_transacao).toString();
	}

	/** The receipt of the transaction that in_navigation_action points at from in_nsu_original (1 last, 2 previous, 3 next, 4 first, otherwise that NSU). */
	private static String Reimprimir(DalbeTorTransacao ao_transacao, TreeMap<Long, DalbeTorTransacao> ao_transacoes) {
		Long ln_atual = ao_transacao.in_nsu_original == null ? null : ao_transacao.in_nsu_original.longValue();
		int ln_acao = ao_transacao.in_navigation_action == null ? 0 : ao_transacao.in_navigation_action.intValue();
		Map.Entry<Long, DalbeTorTransacao> lo_entry;
		if (ao_transacoes.isEmpty() || ln_atual == null && ln_acao != 4)
			lo_entry = ao_transacoes.lastEntry();
		else if (ln_acao == 4)
			lo_entry = ao_transacoes.firstEntry();
		else if (ln_acao == 1)
			lo_entry = ao_transacoes.lastEntry();
		else if (ln_acao == 2)
			lo_entry = ao_transacoes.lowerEntry(ln_atual) != null ? ao_transacoes.lowerEntry(ln_atual) : ao_transacoes.ceilingEntry(ln_atual);
		else if (ln_acao == 3)
			lo_entry = ao_transacoes.higherEntry(ln_atual) != null ? ao_transacoes.higherEntry(ln_atual) : ao_transacoes.floorEntry(ln_atual);
		else
			lo_entry = ao_transacoes.containsKey(ln_atual) ? ao_transacoes.floorEntry(ln_atual) : null;
		if (lo_entry == null)
			return Nada(ao_transacao, "TRANSACAO NAO ENCONTRADA");
		DalbeTorTransacao lo_original = lo_entry.getValue();
		ao_transacao.is_comprovante_primeira_via = lo_original.is_comprovante_primeira_via;
		ao_transacao.is_comprovante_segunda_via = lo_original.is_comprovante_segunda_via;
		ao_transacao.is_comprovante_resumido = lo_original.is_comprovante_resumido;
		ao_transacao.in_nsu_original = new VeSInteger(lo_entry.getKey());
		return "REIMPRESSAO NSU " + lo_entry.getKey();
	}

	private static String Nada(DalbeTorTransacao ao_transacao, String as_mensagem) {
		ao_transacao.is_resposta = "25";
		ao_transacao.is_comprovante_primeira_via = ao_transacao.is_comprovante_segunda_via = ao_transacao.is_comprovante_resumido = null;
		return as_mensagem;
	}

	private static String Valor(java.math.BigDecimal an_valor) {
		return "R$ " + an_valor.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString().replace('.', ',');
	}
}
