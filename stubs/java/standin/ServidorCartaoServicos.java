/*
 * Part of the payment-server stand-in (PaymentServerStandIn): the card services that are not a
 * sale, answered from the transaction and the records of the server, once the general rules
 * approved it.
 * - Cartão Senha Trocar: the card's PIN block on record must be the current one sent (a card
 *   without record takes the first); the new block is recorded. Otherwise 55 SENHA INVALIDA.
 * - Cartão Recarregar (the card's own top-up, not a payment of another top-up): the amount is added
 *   to the card's prepaid balance, told on the receipt.
 * - Rede Status Consultar: the last transaction of the terminal with that card (and that amount,
 *   when one is given) and where it stands; with none, 56 TRANSACAO NAO ENCONTRADA.
 */
package standin;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lib.VeSUtil;

import dalbetor.common.DalbeTorClientUtil;
import dalbetor.structure.DalbeTorTransacao;

final class ServidorCartaoServicos {

	/** PIN block on record and prepaid balance, by card number. */
	private static final Map<String, String> io_hmp_senha = new ConcurrentHashMap<String, String>();
	private static final Map<String, BigDecimal> io_hmp_saldo = new ConcurrentHashMap<String, BigDecimal>();

	private ServidorCartaoServicos() {
	}

	static void Responder(DalbeTorTransacao ao_resposta, String as_terminal, Map<Long, PaymentServerStandIn.Registro> ao_registros) {
		String ls_cartao = PaymentServerStandIn.CardNumberGet(ao_resposta);
		if (!"00".equals(ao_resposta.is_resposta) || ls_cartao == null)
			return;
		String ls_final = "CARTAO ************" + ls_cartao.substring(Math.max(0, ls_cartao.length() - 4)) + "\r\n", ls_texto;
		if (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SENHA_TROCAR.equals(ao_resposta.is_tipo)) {
			String ls_atual = ao_resposta.ih_senha == null ? null : VeSUtil.ByteToHexa(ao_resposta.ih_senha), ls_registro = io_hmp_senha.get(ls_cartao);
			if (ls_atual == null || ao_resposta.ih_nova_senha == null || ls_registro != null && !ls_registro.equals(ls_atual)) {
				Negar(ao_resposta, "55", "SENHA INVALIDA");
				return;
			}
			io_hmp_senha.put(ls_cartao, VeSUtil.ByteToHexa(ao_resposta.ih_nova_senha));
			ls_texto = "TROCA DE SENHA\r\n" + ls_final + "SENHA ALTERADA\r\n";
			Aprovar(ao_resposta, "SENHA ALTERADA", ls_texto);
		} else if (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_RECARREGAR.equals(ao_resposta.is_tipo) && ao_resposta.is_tipo_original == null) {
			BigDecimal ln_saldo = io_hmp_saldo.merge(ls_cartao, ao_resposta.ValorTotalGet(), BigDecimal::add);
			ls_texto = "RECARGA DE CARTAO\r\n" + ls_final + "VALOR " + Valor(ao_resposta.ValorTotalGet()) + "\r\nSALDO " + Valor(ln_saldo) + "\r\n";
			Aprovar(ao_resposta, "RECARGA EFETUADA", ls_texto);
		} else if (DalbeTorClientUtil.TRANSACAO_TIPO_REDE_STATUS_CONSULTAR.equals(ao_resposta.is_tipo)) {
			BigDecimal ln_valor = ao_resposta.ValorTotalGet().signum() == 0 ? null : ao_resposta.ValorTotalGet();
			Map.Entry<Long, PaymentServerStandIn.Registro> lo_ultimo = null;
			for (Map.Entry<Long, PaymentServerStandIn.Registro> lo_entry : ao_registros.entrySet()) {
				DalbeTorTransacao lo_transacao = lo_entry.getValue().io_transacao;
				if (lo_entry.getValue().is_terminal.equals(as_terminal) && !DalbeTorClientUtil.TRANSACAO_TIPO_REDE_STATUS_CONSULTAR.equals(lo_transacao.is_tipo) && ls_cartao.equals(PaymentServerStandIn.CardNumberGet(lo_transacao))
						&& (ln_valor == null || ln_valor.compareTo(lo_transacao.ValorTotalGet()) == 0) && (lo_ultimo == null || lo_entry.getKey() > lo_ultimo.getKey()))
					lo_ultimo = lo_entry;
			}
			if (lo_ultimo == null) {
				Negar(ao_resposta, "56", "TRANSACAO NAO ENCONTRADA");
				return;
			}
			DalbeTorTransacao lo_original = lo_ultimo.getValue().io_transacao;
			String ls_status = "NSU " + lo_original.in_nsu + " " + lo_ultimo.getValue().is_estado;
			ls_texto = "STATUS DE TRANSACAO\r\n" + ls_final + lo_original.is_tipo + " " + Valor(lo_original.ValorTotalGet()) + "\r\nNSU " + lo_original.in_nsu + " AUT " + lo_original.is_autorizacao + "\r\nSITUACAO " + lo_ultimo.getValue().is_estado + "\r\n";
			Aprovar(ao_resposta, ls_status, ls_texto);
		}
	}

	private static void Negar(DalbeTorTransacao ao_resposta, String as_codigo, String as_mensagem) {
		ao_resposta.is_resposta = as_codigo;
		ao_resposta.is_resposta_mensagem = ao_resposta.is_resposta_video = ao_resposta.is_resposta_video_cliente = as_mensagem;
		ao_resposta.is_comprovante_primeira_via = ao_resposta.is_comprovante_segunda_via = ao_resposta.is_comprovante_resumido = null;
	}

	/** The message and the receipts: the server's own head (via, terminal, date) and tail (NSU), the service's lines between. */
	private static void Aprovar(DalbeTorTransacao ao_resposta, String as_mensagem, String as_texto) {
		ao_resposta.is_resposta_mensagem = ao_resposta.is_resposta_video = ao_resposta.is_resposta_video_cliente = as_mensagem;
		String ls_fim = "NSU " + ao_resposta.in_nsu + " AUT " + ao_resposta.is_autorizacao + "\r\n";
		ao_resposta.is_comprovante_primeira_via = Via(ao_resposta, "VIA CLIENTE") + as_texto + ls_fim;
		ao_resposta.is_comprovante_segunda_via = Via(ao_resposta, "VIA ESTABELECIMENTO") + as_texto + ls_fim;
		ao_resposta.is_comprovante_resumido = as_mensagem + " " + ls_fim;
	}

	private static String Via(DalbeTorTransacao ao_resposta, String as_via) {
		return as_via + "\r\nESTAB " + ao_resposta.is_estabelecimento + " LOJA " + ao_resposta.is_loja + " TERM " + ao_resposta.is_terminal + "\r\n" + ao_resposta.id_periodo_online.toString("dd/MM/yyyy HH:mm:ss") + "\r\n";
	}

	private static String Valor(BigDecimal an_valor) {
		return "R$ " + (an_valor == null ? BigDecimal.ZERO : an_valor).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString().replace('.', ',');
	}
}
