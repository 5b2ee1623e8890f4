/*
 * Gets answers for positive confirmation questions that have neither an answer nor a list of
 * choices; isCollect and DadoConsistir pick the same questions. With windows visible, each
 * question is asked in a dialog, checked by RespostaConsistir and confirmed in a second window,
 * and it repeats until confirmed or cancelled. Without windows, the answer comes from automation
 * under transacao_informacao and goes through the same checks. Answers are stored as bytes in each
 * question, so DadoGravar has nothing to write.
 */
package dalbetor.client.graphic.transacao.cartao.produto;

import javax.swing.JTextField;

import dalbetor.client.graphic.DalbeTorBotaoBaseGenerico;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.client.graphic.DalbeTorTransactionFieldUtil;
import dalbetor.client.graphic.transacao.DalbeTorWindowInformacaoAdicionalConfirmar;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorConfirmacaoPositiva;

/**
 * Coleta as informações adicionais pedidas na tela (perguntas sem resposta da confirmação positiva): o operador
 * digita cada resposta e a confirma redigitando; sem janela, as respostas vêm da automação.
 */
@SuppressWarnings("serial")
public final class VSPagueBotaoProdutoInformacaoAdicional extends DalbeTorBotaoBaseGenerico
{
	/**
	 * Passed to the confirmation window together with each answer.
	 */
	private static final int LARGURA_RESPOSTA = 200;

	public VSPagueBotaoProdutoInformacaoAdicional()
	{
		super("Informações");
		is_hint = "Informações adicionais do produto";
	}

	@Override
	public boolean isCollect()
	{
		// A null array or null entries count as nothing to ask. A single open question makes the
		// result true.
		DalbeTorConfirmacaoPositiva[] lo_perguntas = ParametersGet().io_transacao_confirmacao_positiva_tela;
		if (lo_perguntas != null)
			for (DalbeTorConfirmacaoPositiva lo_pergunta : lo_perguntas)
				if (lo_pergunta != null && lo_pergunta.ih_resposta == null && lo_pergunta.is_pergunta_lista == null) return true;
		return false;
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		// The button is shown and enabled only when there is something to ask and windows are
		// visible.
		setVisible(isCollect() && DalbeTorClient.VISIBLE);
		setEnabled(isVisible());
	}

	@Override
	public void DadoConsistir() throws Exception, DalbeTorNoFocusChangeSign
	{
		for (DalbeTorConfirmacaoPositiva lo_pergunta : ParametersGet().io_transacao_confirmacao_positiva_tela)
		{
			// This is the same filter as isCollect, so questions answered earlier or offered as a
			// list are left alone.
			if (lo_pergunta == null || lo_pergunta.ih_resposta != null || lo_pergunta.is_pergunta_lista != null) continue;
			if (DalbeTorClient.VISIBLE) RespostaDigitar(lo_pergunta);
			else DalbeTorTransactionFieldUtil.AutomacaoColetar(io_transaction_manager, this, "transacao_informacao", "X", null, null,
					as_resposta -> lo_pergunta.ih_resposta = RespostaConsistir(lo_pergunta, as_resposta).getBytes());
		}
	}

	/**
	 * O operador digita a resposta e a confirma redigitando; cancelar cancela a transação.
	 */
	private void RespostaDigitar(DalbeTorConfirmacaoPositiva ao_pergunta) throws DalbeTorProcessamentoException
	{
		// The loop ends only when an answer is stored. An invalid answer shows the error and asks
		// again, and an unconfirmed answer also repeats the question.
		while (ao_pergunta.ih_resposta == null)
		{
			JTextField lo_tf_resposta = new JTextField();
			// Any result other than OK, such as cancel, throws and cancels the transaction.
			if (VBIWindowMessage.Show(ao_pergunta.is_pergunta, ao_pergunta.is_pergunta, VBIWindowMessage.QUESTION, VBIWindowMessage.OK_CANCEL_OPTIONS, lo_tf_resposta,
					VBIWindowMessage.OK_OPTION) != VBIWindowMessage.OK_OPTION)
				throw new DalbeTorProcessamentoException("Transação cancelada: informação adicional não informada.");
			String ls_resposta;
			try
			{
				ls_resposta = RespostaConsistir(ao_pergunta, lo_tf_resposta.getText());
			}
			catch (DalbeTorProcessamentoException ex)
			{
				// The error goes to the client's exception window, and continue skips confirmation
				// so the question is asked again.
				io_transaction_manager.io_client.new V$PagueClientWindowException(ex);
				continue;
			}
			DalbeTorWindowInformacaoAdicionalConfirmar lo_wn_confirmar = new DalbeTorWindowInformacaoAdicionalConfirmar(ao_pergunta, ls_resposta, io_transaction_manager, LARGURA_RESPOSTA);
			lo_wn_confirmar.InternalShow();
			// The answer is stored only once the second window reports it confirmed. getBytes uses
			// the platform default charset.
			if (lo_wn_confirmar.WasConfirmed()) ao_pergunta.ih_resposta = ls_resposta.getBytes();
		}
	}

	/**
	 * A resposta sem espaços nas pontas, entre os tamanhos mínimo e máximo da pergunta.
	 */
	private static String RespostaConsistir(DalbeTorConfirmacaoPositiva ao_pergunta, String as_resposta) throws DalbeTorProcessamentoException
	{
		// Null becomes empty before trimming. For example, with minimum 3 and maximum 5, "  ab "
		// trims to "ab" (length 2) and is refused, while "abcd" passes. A null or zero maximum
		// sets no upper bound.
		String ls_resposta = as_resposta == null ? "" : as_resposta.trim();
		if ((ao_pergunta.ib_campo_obrigatorio && ls_resposta.isEmpty())
				|| (ao_pergunta.in_tamanho_minimo != null && ls_resposta.length() < ao_pergunta.in_tamanho_minimo.intValue())
				|| (ao_pergunta.in_tamanho_maximo != null && ao_pergunta.in_tamanho_maximo.intValue() > 0 && ls_resposta.length() > ao_pergunta.in_tamanho_maximo.intValue()))
			throw new DalbeTorProcessamentoException("Resposta inválida para \"" + ao_pergunta.is_pergunta + "\".");
		return ls_resposta;
	}

	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
	}
}
