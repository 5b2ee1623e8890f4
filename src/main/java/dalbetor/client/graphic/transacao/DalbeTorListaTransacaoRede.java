package dalbetor.client.graphic.transacao;

import dalbetor.client.graphic.DalbeTorListaBaseGenerica;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Rede (adquirente) da transação, entre as redes habilitadas para o tipo de transação.
 */
public final class DalbeTorListaTransacaoRede extends DalbeTorListaBaseGenerica
{
	public DalbeTorListaTransacaoRede()
	{
		super("Rede");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		ParametersGet().is_rede = as_dado;
	}

	@Override
	protected Object FixedValueGet()
	{
		return ParametersGet().is_rede;
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		// The available networks go to the collection as returned, with no exception wrapping
		// here.
		ColetaPadraoFazer("transacao_rede", io_transaction_manager.io_datastore.TransacaoRedeDisponivelGet());
	}

	/**
	 * Grava a rede e deixa na pesquisa só as configurações dela.
	 */
	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
		super.DadoGravar();
		// With no network chosen, the search is left unfiltered.
		if (ParametersGet().is_rede == null) return;
		try
		{
			io_transaction_manager.io_datastore.TransacaoRedeFiltrar(ParametersGet().is_rede);
		}
		catch (Exception ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
	}
}
