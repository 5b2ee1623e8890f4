package dalbetor.client.graphic.transacao.telefone;

import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.client.graphic.transacao.DalbeTorBotaoBaseProcessarGenerico;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.VBIMensagem;

/**
 * Processa a janela de telefone. Na recarga, completa a recarga com a faixa de valor configurada
 * (operadora, bonus, chave), mostra a mensagem da faixa e passa ao pagamento com cartao ou em
 * dinheiro; na consulta, envia a transacao e mostra a resposta.
 */
@SuppressWarnings("serial")
public final class DalbeTorBotaoTelefoneRecarregarProcessar extends DalbeTorBotaoBaseProcessarGenerico
{
	@Override
	public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign
	{
		DalbeTorTransacao lo_transaction = ParametersGet();
		// Anything other than a top-up, such as a query, takes the base path unchanged.
		if (!DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR.equals(lo_transaction.is_tipo))
		{
			super.DadoConsistir();
			return;
		}
		try
		{
			// The configured value band is applied first, before its message is read and the
			// payment starts.
			io_transaction_manager.io_datastore.TelefoneTransacaoSet();
			String ls_mensagem = io_transaction_manager.io_datastore.TelefoneMensagemGet();
			// If the band has no configured message, nothing is shown.
			if (ls_mensagem != null)
			{
				VBIMensagem lo_mensagem = new VBIMensagem(VBIWindowMessage.INFORMATION, new Object[] {VBIWindowMessage.OK_OPTION});
				lo_mensagem.setMensagem(ls_mensagem);
				mensagemOperador(lo_mensagem);
			}
			// Continues to payment by card or in cash.
			io_transaction_manager.TelefoneRecarregarProcessar(lo_transaction.TransacaoTelefoneGet());
		}
		catch (Exception ex)
		{
			// Any failure in band lookup, message or payment cancels the transaction. The method
			// then returns normally.
			TransactionCancel(ex);
		}
	}

	@Override
	protected void TransactionToServerSendAndReceive() throws Exception
	{
		// Set before calling the base send and receive, so the base runs with the wait flag
		// already on.
		ib_transaction_wait = true;
		super.TransactionToServerSendAndReceive();
	}

	@Override
	protected void TransactionReceivedVerify() throws Exception
	{
	}

	@Override
	public boolean isCollect()
	{
		return true;
	}
}
