package dalbetor.client.graphic.transacao.cartao;

import lib.type.VBIDatetime;

import dalbetor.client.graphic.DalbeTorCampoBaseDataGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Validade do cartão (mês/ano), quando a rede a pede: digitada, ou a lida do cartão, que ocupa o campo.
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

	/**
	 * A validade da transação ou, de cartão lido (não digitado), a que o PIN-pad leu.
	 */
	@Override
	protected VBIDatetime FixedValueGet()
	{
		DalbeTorTransacao.TransacaoCartao lo_cartao = ParametersGet().TransacaoCartaoGet();
		if (lo_cartao == null) return null;
		// Only for a card that was read (not "Digitado") with no expiry in the transaction yet and
		// a PIN-pad present. In that case the PIN-pad's date fills the field. Otherwise the
		// transaction's own value is used.
		if (lo_cartao.id_validade == null && lo_cartao.is_entrada != null && !"Digitado".equals(lo_cartao.is_entrada) && io_transaction_manager.io_client.PinpadGet() != null)
			return io_transaction_manager.io_client.PinpadGet().id_cartao_validade;
		return lo_cartao.id_validade;
	}

	@Override
	public boolean isCollect()
	{
		if (ParametersGet().TransacaoCartaoGet() == null) return false;
		// Each index gives the parameter, store-bit and flow positions. The field is collected if
		// any of the selected flows asks for the expiry.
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
			// What is stored is the date returned by the filter, not the typed one.
			DadoSet(io_transaction_manager.io_datastore.CartaoDataValidadeFiltrar(getDate()));
		}
		catch (Exception ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
	}
}
