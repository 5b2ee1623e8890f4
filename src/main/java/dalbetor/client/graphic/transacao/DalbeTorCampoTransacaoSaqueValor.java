/*
 * Cash-withdrawal amount input. Whether it is collected is decided by scanning the configuration
 * flows. The maximum is loaded only when the field is collected, and saving narrows the datastore
 * search by the withdrawal amount.
 */
package dalbetor.client.graphic.transacao;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Valor do saque junto à compra, até o máximo configurado; zero dispensa o saque.
 */
public final class DalbeTorCampoTransacaoSaqueValor extends DalbeTorCampoBaseDinheiroGenerico
{
	public DalbeTorCampoTransacaoSaqueValor()
	{
		super(null, "Valor do saque");
	}

	@Override
	protected void DadoSet(VeSDecimal an_dado)
	{
		// Zero or negative amounts are stored as null, so 0.00 means no withdrawal and the filter
		// below gets null.
		ParametersGet().in_valor_saque = an_dado != null && an_dado.compareTo(0L) > 0 ? an_dado : null;
	}

	@Override
	protected VeSDecimal FixedValueGet()
	{
		return ParametersGet().in_valor_saque;
	}

	@Override
	public boolean isCollect()
	{
		// Each index triple selects a parameter, a store-bits entry and a flow. The field is
		// collected as soon as any flow marks valor_saque for collection, and an empty index list
		// gives false.
		for (int[] ln_index : io_transaction_manager.io_datastore.BitIndexGet())
			if (io_transaction_manager.io_datastore.ConfiguracaoDataGet().io_cfg_parametro[ln_index[0]].io_valor_loja_bits[ln_index[1]].io_fluxos[ln_index[2]].valor_saque.ib_collect)
				return true;
		return false;
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		if (isCollect())
		{
			try
			{
				// Skipped when the field is not collected, so the maximum is only fetched when a
				// withdrawal can be entered.
				ValorMaximoSet(io_transaction_manager.io_datastore.TransacaoSaqueMaximoGet());
			}
			catch (Exception ex)
			{
				throw new DalbeTorProcessamentoException(ex);
			}
		}
		ColetaPadraoFazer("transacao_valor_saque");
	}

	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
		super.DadoGravar();
		try
		{
			io_transaction_manager.io_datastore.TransacaoSaqueFiltrar(ParametersGet().in_valor_saque);
		}
		catch (Exception ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
	}
}
