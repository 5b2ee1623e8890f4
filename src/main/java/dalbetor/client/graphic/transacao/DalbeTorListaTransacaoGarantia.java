package dalbetor.client.graphic.transacao;

import dalbetor.client.graphic.DalbeTorListaBaseGenerica;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Garantia do pagamento pré-datado ("Com garantia" ou não), entre as opções configuradas.
 */
public final class DalbeTorListaTransacaoGarantia extends DalbeTorListaBaseGenerica
{
	public DalbeTorListaTransacaoGarantia()
	{
		super(200, "Garantia");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		ParametersGet().is_garantia = as_dado;
	}

	@Override
	protected Object FixedValueGet()
	{
		// This list has no fixed value.
		return null;
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		Object[] lo_opcoes;
		try
		{
			lo_opcoes = io_transaction_manager.io_datastore.TransacaoGarantiaGet();
		}
		catch (Exception ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
		// A null option list becomes an empty array.
		ColetaPadraoFazer(null, lo_opcoes != null ? lo_opcoes : new Object[0]);
	}

	/**
	 * Grava o código de garantia que a pesquisa dá para a opção e deixa só as configurações que a aceitam.
	 */
	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
		// Does not call super.DadoGravar; with no selection, is_garantia keeps its previous value.
		Object lo_selecionado = io_lt_list.getSelectedValue();
		if (lo_selecionado == null) return;
		try
		{
			// Stores the code the filter returns, not the selected item.
			DadoSet(io_transaction_manager.io_datastore.TransacaoGarantiaFiltrar(lo_selecionado, true, false));
		}
		catch (Exception ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
	}
}
