/*
 * Part of the payment-server stand-in (PaymentServerStandIn): the answers of the card promotions
 * (consult and redeem), the card maintenance and the network maintenance (the closing of a
 * service order, and the list of those still open), computed from the request, the settings (promocao.N.*, os.N.*) and the server's
 * records of the terminal.
 */
package standin;

import java.util.Map;
import java.util.function.Function;

import dalbetor.common.DalbeTorClientUtil;
import dalbetor.structure.DalbeTorTransacao;
import lib.type.VeSInteger;

final class ServidorManutencao {

	private ServidorManutencao() {
	}

	/** For an approved transaction of these types, sets what it asks for; returns the message to show. */
	static String Responder(DalbeTorTransacao ao_transacao, String as_terminal, Map<Long, PaymentServerStandIn.Registro> ao_registros, Function<String, String> ao_setting, String as_mensagem) {
		if (!"00".equals(ao_transacao.is_resposta))
			return as_mensagem;
		String ls_cartao = PaymentServerStandIn.CardNumberGet(ao_transacao);
		if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_CONSULTAR.equals(ao_transacao.is_tipo)) {
			StringBuilder ls_lista = new StringBuilder("PROMOCOES DO CARTAO\r\n");
			java.util.List<String> lo_opcoes = new java.util.ArrayList<String>();
			java.util.List<VeSInteger> lo_quantidades = new java.util.ArrayList<VeSInteger>();
			for (int ln_1 = 1; ao_setting.apply("promocao." + ln_1 + ".nome") != null; ln_1++) {
				int ln_disponivel = Disponivel(ao_registros, ao_setting, as_terminal, ls_cartao, ln_1);
				if (ln_disponivel > 0) {
					lo_opcoes.add(ao_setting.apply("promocao." + ln_1 + ".nome"));
					ls_lista.append(ao_setting.apply("promocao." + ln_1 + ".nome")).append(": ").append(ln_disponivel).append(" DISPONIVEL(IS)\r\n");
					lo_quantidades.add(new VeSInteger(ln_disponivel));
				}
			}
			if (lo_opcoes.isEmpty())
				return Recusar(ao_transacao, "NENHUMA PROMOCAO PARA O CARTAO");
			ao_transacao.is_transacao_opcao = lo_opcoes.toArray(new String[0]);
			ao_transacao.io_promocao = new DalbeTorTransacao.Promocao();
			ao_transacao.io_promocao.in_quantidade_opcao = lo_quantidades.toArray(new VeSInteger[0]);
			ao_transacao.is_comprovante_primeira_via = ls_lista.toString();
			ao_transacao.is_comprovante_segunda_via = ao_transacao.is_comprovante_resumido = null;
			return lo_opcoes.size() + " PROMOCAO(OES) DISPONIVEL(IS)";
		}
		if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_RESGATAR.equals(ao_transacao.is_tipo)) {
			String ls_opcao = ao_transacao.is_transacao_opcao == null || ao_transacao.is_transacao_opcao.length != 1 ? null : ao_transacao.is_transacao_opcao[0];
			int ln_quantidade = ao_transacao.io_promocao == null || ao_transacao.io_promocao.in_quantidade == null ? 0 : ao_transacao.io_promocao.in_quantidade.intValue();
			for (int ln_1 = 1; ao_setting.apply("promocao." + ln_1 + ".nome") != null; ln_1++)
				if (ao_setting.apply("promocao." + ln_1 + ".nome").equals(ls_opcao)) {
					int ln_disponivel = Disponivel(ao_registros, ao_setting, as_terminal, ls_cartao, ln_1);
					if (ln_quantidade < 1 || ln_quantidade > ln_disponivel)
						return Recusar(ao_transacao, "QUANTIDADE INDISPONIVEL: " + ln_disponivel + " DISPONIVEL(IS)");
					return Comprovante(ao_transacao, "RESGATE " + ls_opcao + " QTD " + ln_quantidade + "\r\nRESTAM " + (ln_disponivel - ln_quantidade), "RESGATE EFETUADO");
				}
			return Recusar(ao_transacao, "PROMOCAO NAO ENCONTRADA");
		}
		if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_CARTAO.equals(ao_transacao.is_tipo)) {
			if (!CpfValido(ao_transacao.is_cpf))
				return Recusar(ao_transacao, "CPF INVALIDO");
			return Comprovante(ao_transacao, "MANUTENCAO DO CARTAO\r\nCPF ***" + ao_transacao.is_cpf.substring(3, 9) + "**" + (ao_transacao.ih_nova_senha == null ? "" : "\r\nSENHA ALTERADA"), "CARTAO ATUALIZADO");
		}
		if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_REDE.equals(ao_transacao.is_tipo)) {
			String ls_os = ao_transacao.TransacaoAdministracaoGet() == null ? null : ao_transacao.TransacaoAdministracaoGet().is_os_numero;
			for (int ln_1 = 1; ao_setting.apply("os." + ln_1 + ".numero") != null; ln_1++)
				if (ao_setting.apply("os." + ln_1 + ".numero").equals(ls_os) && as_terminal.equals(ao_setting.apply("os." + ln_1 + ".terminal")) && !Baixada(ao_registros, ls_os))
					return Comprovante(ao_transacao, "BAIXA TECNICA OS " + ls_os + "\r\nTECNICO " + ao_transacao.TransacaoAdministracaoGet().is_tecnico_identificacao, "OS " + ls_os + " BAIXADA");
			return Recusar(ao_transacao, "OS " + ls_os + " NAO ENCONTRADA OU JA BAIXADA");
		}
		if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_REDE_CONSULTAR.equals(ao_transacao.is_tipo)) {
			StringBuilder ls_lista = new StringBuilder("ORDENS DE SERVICO ABERTAS");
			for (int ln_1 = 1; ao_setting.apply("os." + ln_1 + ".numero") != null; ln_1++)
				if (as_terminal.equals(ao_setting.apply("os." + ln_1 + ".terminal")) && !Baixada(ao_registros, ao_setting.apply("os." + ln_1 + ".numero")))
					ls_lista.append("\r\nOS ").append(ao_setting.apply("os." + ln_1 + ".numero")).append(" ").append(ao_setting.apply("os." + ln_1 + ".ocorrencia"));
			if (ls_lista.indexOf("\r\n") < 0)
				return Recusar(ao_transacao, "NENHUMA ORDEM DE SERVICO ABERTA");
			return Comprovante(ao_transacao, ls_lista.toString(), "ORDENS DE SERVICO CONSULTADAS");
		}
		return as_mensagem;
	}

	/** Whether an approved network maintenance not undone closed the service order. */
	static boolean Baixada(Map<Long, PaymentServerStandIn.Registro> ao_registros, String as_os) {
		for (PaymentServerStandIn.Registro lo_registro : ao_registros.values())
			if (Valida(lo_registro, DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_REDE) && lo_registro.io_transacao.TransacaoAdministracaoGet() != null && String.valueOf(as_os).equals(lo_registro.io_transacao.TransacaoAdministracaoGet().is_os_numero))
				return true;
		return false;
	}

	private static boolean Valida(PaymentServerStandIn.Registro ao_registro, String as_tipo) {
		return as_tipo.equals(ao_registro.io_transacao.is_tipo) && "00".equals(ao_registro.io_transacao.is_resposta) && !"DESFEITA".equals(ao_registro.is_estado) && !"NEGADA".equals(ao_registro.is_estado);
	}

	/** The quantity of promotion an_promocao the card may still redeem: its setting less the redemptions recorded. */
	private static int Disponivel(Map<Long, PaymentServerStandIn.Registro> ao_registros, Function<String, String> ao_setting, String as_terminal, String as_cartao, int an_promocao) {
		String ls_prefixo = ao_setting.apply("promocao." + an_promocao + ".prefixo");
		if (as_cartao == null || ls_prefixo != null && !as_cartao.startsWith(ls_prefixo))
			return 0;
		int ln_disponivel = Integer.parseInt(ao_setting.apply("promocao." + an_promocao + ".quantidade"));
		for (PaymentServerStandIn.Registro lo_registro : ao_registros.values()) {
			DalbeTorTransacao lo_transacao = lo_registro.io_transacao;
			if (Valida(lo_registro, DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_RESGATAR) && as_cartao.equals(PaymentServerStandIn.CardNumberGet(lo_transacao)) && lo_transacao.is_transacao_opcao != null
					&& lo_transacao.is_transacao_opcao[0].equals(ao_setting.apply("promocao." + an_promocao + ".nome")) && lo_transacao.io_promocao != null && lo_transacao.io_promocao.in_quantidade != null)
				ln_disponivel -= lo_transacao.io_promocao.in_quantidade.intValue();
		}
		return ln_disponivel;
	}

	private static boolean CpfValido(String as_cpf) {
		if (as_cpf == null || !as_cpf.matches("\\d{11}") || as_cpf.chars().distinct().count() == 1)
			return false;
		for (int ln_digito = 9; ln_digito < 11; ln_digito++) {
			int ln_soma = 0;
			for (int ln_1 = 0; ln_1 < ln_digito; ln_1++)
				ln_soma += (as_cpf.charAt(ln_1) - '0') * (ln_digito + 1 - ln_1);
			if ((ln_soma * 10 % 11) % 10 != as_cpf.charAt(ln_digito) - '0')
				return false;
		}
		return true;
	}

	/** The receipt: the terminal, the NSU and the lines given. */
	private static String Comprovante(DalbeTorTransacao ao_transacao, String as_linhas, String as_mensagem) {
		String ls_texto = new StringBuilder("ESTAB ").append(ao_transacao.is_estabelecimento).append(" LOJA ").append(ao_transacao.is_loja).append(" TERM ").append(ao_transacao.is_terminal).append("\r\n")
				.append(as_linhas).append("\r\nNSU ").append(ao_transacao.in_nsu).append("\r\n").toString();
		ao_transacao.is_comprovante_primeira_via = "VIA CLIENTE\r\n" + ls_texto;
		ao_transacao.is_comprovante_segunda_via = "VIA ESTABELECIMENTO\r\n" + ls_texto;
		ao_transacao.is_comprovante_resumido = null;
		return as_mensagem;
	}

	/** Declined: no NSU, no receipts. */
	private static String Recusar(DalbeTorTransacao ao_transacao, String as_mensagem) {
		ao_transacao.is_resposta = "05";
		ao_transacao.in_nsu = ao_transacao.in_nsu_rede = null;
		ao_transacao.is_autorizacao = ao_transacao.is_comprovante_primeira_via = ao_transacao.is_comprovante_segunda_via = ao_transacao.is_comprovante_resumido = null;
		return as_mensagem;
	}
}
