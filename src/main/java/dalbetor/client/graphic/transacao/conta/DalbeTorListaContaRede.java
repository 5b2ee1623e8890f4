/*
 * Offers the networks the datastore reports as available for bill payment, and fails before
 * showing anything if there are none. After the base save, the datastore configuration is filtered
 * by the network stored on the parameters. The configuration search exception is rewrapped as a
 * processing error.
 */
package dalbetor.client.graphic.transacao.conta;

import dalbetor.client.graphic.DalbeTorListaBaseGenerica;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;

/**
 * Rede que recebe o pagamento da conta, entre as redes que aceitam o tipo de conta; com uma so
 * rede, ela e escolhida sem perguntar. A escolha filtra a configuracao da transacao.
 */
@SuppressWarnings("serial")
public final class DalbeTorListaContaRede extends DalbeTorListaBaseGenerica
{
	public DalbeTorListaContaRede()
	{
		super("Rede");
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		Object[] lo_redes = io_transaction_manager.io_datastore.ContaRedeDisponivelGet();
		if (lo_redes.length == 0)
			throw new DalbeTorProcessamentoException("Não há rede habilitada para o pagamento de contas.");
		ColetaPadraoFazer("transacao_rede", lo_redes);
	}

	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
		super.DadoGravar();
		try
		{
			io_transaction_manager.io_datastore.TransacaoRedeFiltrar(ParametersGet().is_rede);
		}
		catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
	}

	@Override
	protected Object FixedValueGet()
	{
		// A network already on the parameters is matched case-insensitively against the list text.
		// Without a match, a list of exactly one entry yields that entry; otherwise null leaves
		// the choice open.
		if (ParametersGet().is_rede != null)
			for (int ln = 0; ln < io_lt_list.getModel().getSize(); ln++)
				if (ParametersGet().is_rede.equalsIgnoreCase(String.valueOf(io_lt_list.getModel().getElementAt(ln))))
					return io_lt_list.getModel().getElementAt(ln);
		return io_lt_list.getModel().getSize() == 1 ? io_lt_list.getModel().getElementAt(0) : null;
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		io_transaction_manager.TransactionGet().is_rede = as_dado;
	}
}
