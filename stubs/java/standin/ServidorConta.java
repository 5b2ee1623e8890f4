/*
 * Part of the payment-server stand-in (PaymentServerStandIn): the answers to cheque consults and to
 * bill payments (bar code, carnê, bill paid by card), decided from the request and from the records
 * in the settings file (cheque.N.*, conta.N.*) and the bills already paid.
 */
package standin;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import dalbetor.common.DalbeTorClientUtil;
import dalbetor.structure.DalbeTorTransacao;

final class ServidorConta {

	private static final Set<String> IO_ST_PAGAS = ConcurrentHashMap.newKeySet();

	private ServidorConta() {
	}

	/**
	 * Code and message for a cheque consult, a card invoice consult or a bill payment (a bill paid
	 * with the card as_cartao that may be paid is left to the card rules: null), or null for any
	 * other transaction.
	 */
	static String[] Decidir(DalbeTorTransacao ao_transacao, Function<String, String> ao_setting, String as_cartao) {
		if (DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_CONSULTAR.equals(ao_transacao.is_tipo) && ao_transacao.TransacaoChequeGet() != null)
			return Cheque(ao_transacao.TransacaoChequeGet(), ao_setting);
		if (DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_CARTAO_CONSULTAR.equals(ao_transacao.is_tipo))
			return Fatura(ao_transacao.TransacaoContaUltimoGet(), ao_setting, as_cartao);
		DalbeTorTransacao.TransacaoConta[] lo_contas = ao_transacao.TransacaoContaRelacaoGet();
		if (lo_contas == null || lo_contas.length == 0 || lo_contas[0] == null || lo_contas[0].is_codigo_barra == null)
			return null;
		for (DalbeTorTransacao.TransacaoConta lo_conta : lo_contas) {
			String[] ls_recusa = Conta(lo_conta, ao_setting);
			if (ls_recusa != null)
				return ls_recusa;
		}
		for (DalbeTorTransacao.TransacaoConta lo_conta : lo_contas)
			IO_ST_PAGAS.add(lo_conta.is_codigo_barra);
		return as_cartao != null ? null : new String[]{"00", "PAGAMENTO APROVADO " + ao_setting.apply("conta.cedente." + lo_contas[0].is_codigo_barra.substring(0, 3))};
	}

	/** The invoice of a card in the records (fatura.N.cartao, valor, minimo); the bar code typed must carry its amount. */
	private static String[] Fatura(DalbeTorTransacao.TransacaoConta ao_conta, Function<String, String> ao_setting, String as_cartao) {
		for (int ln_1 = 1; as_cartao != null && ao_setting.apply("fatura." + ln_1 + ".cartao") != null; ln_1++)
			if (as_cartao.equals(ao_setting.apply("fatura." + ln_1 + ".cartao"))) {
				BigDecimal ln_valor = new BigDecimal(ao_setting.apply("fatura." + ln_1 + ".valor"));
				if (ao_conta != null && ao_conta.in_valor != null && ln_valor.compareTo(ao_conta.in_valor) != 0)
					return new String[]{"13", "VALOR DIFERE DA FATURA"};
				return new String[]{"00", "FATURA CARTAO FINAL " + as_cartao.substring(as_cartao.length() - 4) + " VALOR R$ " + ln_valor.setScale(2).toPlainString().replace('.', ',') + " MINIMO R$ "
						+ new BigDecimal(ao_setting.apply("fatura." + ln_1 + ".minimo")).setScale(2).toPlainString().replace('.', ',')};
			}
		return new String[]{"14", "CARTAO SEM FATURA"};
	}

	/** A cheque whose bank, branch and account are in the records with a restriction is refused with it. */
	private static String[] Cheque(DalbeTorTransacao.TransacaoCheque ao_cheque, Function<String, String> ao_setting) {
		for (int ln_1 = 1; ao_setting.apply("cheque." + ln_1 + ".conta") != null; ln_1++)
			if (Igual(ao_setting.apply("cheque." + ln_1 + ".banco"), ao_cheque.in_cheque_banco) && Igual(ao_setting.apply("cheque." + ln_1 + ".agencia"), ao_cheque.in_cheque_agencia)
					&& Igual(ao_setting.apply("cheque." + ln_1 + ".conta"), ao_cheque.in_cheque_conta))
				return new String[]{"05", "CHEQUE COM RESTRICAO: " + ao_setting.apply("cheque." + ln_1 + ".restricao")};
		return new String[]{"00", "CHEQUE SEM RESTRICAO"};
	}

	private static boolean Igual(String as_registro, Number an_valor) {
		return as_registro != null && an_valor != null && Long.parseLong(as_registro) == an_valor.longValue();
	}

	/** Null when the bill may be paid; else code and reason. */
	private static String[] Conta(DalbeTorTransacao.TransacaoConta ao_conta, Function<String, String> ao_setting) {
		String ls_codigo = ao_conta.is_codigo_barra;
		// A bar code starting with 8 (a collection bill) gets no check-digit test here, while in
		// the FEBRABAN layout its fourth digit is a mod-10 or mod-11 check digit, chosen by its
		// third digit.
		if (!ls_codigo.matches("\\d{44}") || ls_codigo.charAt(0) != '8' && Modulo11(ls_codigo.substring(0, 4) + ls_codigo.substring(5)) != ls_codigo.charAt(4) - '0')
			return new String[]{"30", "CODIGO DE BARRAS INVALIDO"};
		if (IO_ST_PAGAS.contains(ls_codigo))
			return new String[]{"94", "CONTA JA PAGA"};
		if (ls_codigo.charAt(0) != '8') {
			int ln_fator = Integer.parseInt(ls_codigo.substring(5, 9));
			if (ln_fator > 0 && LocalDate.of(2025, 2, 22).plusDays(ln_fator - 1000L).isBefore(LocalDate.now()))
				return new String[]{"54", "CONTA VENCIDA"};
			BigDecimal ln_valor = new BigDecimal(ls_codigo.substring(9, 19)).movePointLeft(2);
			if (ln_valor.signum() > 0 && ao_conta.in_valor != null && ln_valor.compareTo(ao_conta.in_valor) != 0)
				return new String[]{"13", "VALOR DIFERE DO CODIGO DE BARRAS"};
		}
		if (ao_setting.apply("conta.cedente." + ls_codigo.substring(0, 3)) == null)
			return new String[]{"14", "CEDENTE NAO CONVENIADO"};
		return null;
	}

	/**
	 * The boleto generated for the payer, amount and due date asked (bank 001, the NSU in the free
	 * field), as the HTML the client shows and prints; the server then knows it as a bill to be paid.
	 */
	static String Boleto(DalbeTorTransacao ao_transacao, Function<String, String> ao_setting) {
		DalbeTorTransacao.TransacaoConta lo_conta = ao_transacao.TransacaoContaUltimoGet();
		LocalDate ld_vencimento = lo_conta.id_vencimento_data.getDate().toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate();
		String ls = String.format("0019%04d%010d%025d", ChronoUnit.DAYS.between(LocalDate.of(2025, 2, 22), ld_vencimento) + 1000, ao_transacao.ValorTotalGet().movePointRight(2).longValue(), ao_transacao.in_nsu.longValue());
		String ls_codigo = ls.substring(0, 4) + Modulo11(ls) + ls.substring(4);
		StringBuilder ls_linha = new StringBuilder();
		// Each field of the typed line is written without the dot that printed boletos show after
		// the field's fifth digit.
		for (String ls_campo : new String[]{ls_codigo.substring(0, 4) + ls_codigo.substring(19, 24), ls_codigo.substring(24, 34), ls_codigo.substring(34, 44)})
			ls_linha.append(ls_campo).append(Modulo10(ls_campo)).append(' ');
		ls_linha.append(ls_codigo.charAt(4)).append(' ').append(ls_codigo, 5, 19);
		lo_conta.is_codigo_barra = ls_codigo;
		return new StringBuilder("<html><body><h3>").append(ao_setting.apply("conta.cedente.001")).append("</h3><p>Pagador: ").append(lo_conta.is_cpf_cnpj_pagador == null ? "" : lo_conta.is_cpf_cnpj_pagador)
				.append("</p><p>Vencimento: ").append(ld_vencimento.format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"))).append("</p><p>Valor: R$ ").append(ao_transacao.ValorTotalGet().setScale(2).toPlainString().replace('.', ','))
				.append("</p><p>Linha digit&aacute;vel: ").append(ls_linha).append("</p><p>C&oacute;digo de barras: ").append(ls_codigo).append("</p></body></html>").toString();
	}

	private static int Modulo10(String as_numero) {
		int ln_soma = 0;
		for (int ln = as_numero.length() - 1, ln_peso = 2; ln >= 0; ln--, ln_peso = 3 - ln_peso)
			ln_soma += (as_numero.charAt(ln) - '0') * ln_peso / 10 + (as_numero.charAt(ln) - '0') * ln_peso % 10;
		return (10 - ln_soma % 10) % 10;
	}

	private static int Modulo11(String as_numero) {
		int ln_soma = 0;
		for (int ln = as_numero.length() - 1, ln_peso = 2; ln >= 0; ln--, ln_peso = ln_peso == 9 ? 2 : ln_peso + 1)
			ln_soma += (as_numero.charAt(ln) - '0') * ln_peso;
		int ln_dv = 11 - ln_soma % 11;
		return ln_dv >= 10 ? 1 : ln_dv;
	}
}
