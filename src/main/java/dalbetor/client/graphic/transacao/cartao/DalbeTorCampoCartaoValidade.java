package dalbetor.client.graphic.transacao.cartao;

import lib.type.VBIDatetime;

import dalbetor.client.graphic.DalbeTorCampoBaseDataGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Validade do cartão (mês/ano), quando a rede a pede e ela não foi lida do cartão.
 */
@SuppressWarnings("serial")
public final class DalbeTorCampoCartaoValidade extends DalbeTorCampoBaseDataGenerico
{
	public DalbeTorCampoCartaoValidade()
	{
		super(50, "MM/yy", "Validade");
	}

	@Override
	protected void DadoSet(VBIDatetime ad_dado)
	{
		ParametersGet().TransacaoCartaoGet().id_validade = ad_dado;
	}

	@Override
	protected VBIDatetime FixedValueGet()
	{
		return ParametersGet().TransacaoCartaoGet() != null ? ParametersGet().TransacaoCartaoGet().id_validade : null;
	}

	@Override
	public boolean isCollect()
	{
		if (ParametersGet().TransacaoCartaoGet() == null) return false;
		for (int[] ln_index : io_transaction_manager.io_datastore.BitIndexGet())
			if (io_transaction_manager.io_datastore.ConfiguracaoDataGet().io_cfg_parametro[ln_index[0]].io_valor_loja_bits[ln_index[1]].io_fluxos[ln_index[2]].cartao_validade.ib_collect)
				return true;
		return false;
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer("transacao_cartao_validade");
	}

	/**
	 * Grava a validade depois de consistida pela configuração, que deixa na pesquisa só os fluxos com ou sem validade.
	 */
	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
		try
		{
			DadoSet(io_transaction_manager.io_datastore.CartaoDataValidadeFiltrar(getDate()));
		}
		catch (Exception ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
	}
}
