package dalbetor.client.graphic.transacao;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.transacao.cartao.VSPagueWindowValorTransacao;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Valor da transação pedido antes da leitura do cartão, pois a aproximação (contactless) precisa dele: com a
 * janela visível, a tela {@link VSPagueWindowValorTransacao} pede o valor, o tipo do cartão e o saque; sem ela, o
 * valor vem da automação.
 */
@SuppressWarnings("serial")
public final class VSPagueCampoTransacaoValorContactless extends DalbeTorCampoBaseDinheiroGenerico
{
	public VSPagueCampoTransacaoValorContactless()
	{
		super(null, "Valor");
	}

	@Override
	protected void DadoSet(VeSDecimal an_dado)
	{
		ParametersGet().in_valor = an_dado;
	}

	@Override
	protected VeSDecimal FixedValueGet()
	{
		return ParametersGet().in_valor;
	}

	/**
	 * Coleta quando ainda não há valor, há PIN-pad e a aproximação é uma das entradas do cartão aceitas.
	 */
	@Override
	public boolean isCollect()
	{
		try
		{
			// Collects only while no value is set; once in_valor is filled, the field is skipped.
			return ParametersGet().in_valor == null && io_transaction_manager.io_client.PinpadGet() != null
					&& io_transaction_manager.io_datastore.CartaoEntradaTipoDisponivel().contains("Contactless");
		}
		catch (Exception ex)
		{
			LOGGER.warn("falha ao verificar as entradas do cartão", ex);
			return false;
		}
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		// The minimum is set before the window opens.
		ValorMinimoSet(new VeSDecimal("0.01"));
		// With the window hidden, the value comes only through the standard collection.
		if (DalbeTorClient.VISIBLE && isCollect())
		{
			VSPagueWindowValorTransacao lo_wn_valor = new VSPagueWindowValorTransacao(io_transaction_manager);
			lo_wn_valor.InternalShow();
			// Closing the window without confirming aborts the whole transaction with a processing
			// exception.
			if (!lo_wn_valor.WasConfirmed()) throw new DalbeTorProcessamentoException("Transação cancelada pelo operador.");
		}
		ColetaPadraoFazer("transacao_valor");
	}
}
