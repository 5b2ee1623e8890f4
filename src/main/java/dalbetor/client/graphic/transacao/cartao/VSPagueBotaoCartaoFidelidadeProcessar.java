package dalbetor.client.graphic.transacao.cartao;

import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.client.graphic.transacao.DalbeTorBotaoBaseProcessarGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Conclui a coleta dos dados de fidelidade (código do funcionário e CPF) pedidos durante a transação com cartão:
 * nada envia ao servidor, pois os dados seguem na própria transação do cartão.
 */
@SuppressWarnings("serial")
public final class VSPagueBotaoCartaoFidelidadeProcessar extends DalbeTorBotaoBaseProcessarGenerico
{
	public VSPagueBotaoCartaoFidelidadeProcessar(String as_title)
	{
		super(as_title);
	}

	/**
	 * Empty: the button only closes the collection. There is nothing of its own to check, and no
	 * reply to verify.
	 */
	@Override
	public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign
	{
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
