/*
 * Builds the cash payment window from three components: configuration, a cash amount field and the
 * card processing button. Initialization first makes sure both the window's parameters and the
 * managed transaction carry card data. It then registers the window as the manager's processing
 * window when the client is not visible or isTefOculto is true, and only then runs the base
 * initialization. The cash field takes its limits from the datastore, narrows the datastore
 * configuration by the entered amount and stores it on the transaction.
 */
package dalbetor.client.graphic.transacao.dinheiro;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.client.graphic.DalbeTorTransacaoComponenteManipular;
import dalbetor.client.graphic.transacao.DalbeTorWindowTransacaoProcessar;
import dalbetor.client.graphic.transacao.VSPagueConfiguraTransacao;
import dalbetor.client.graphic.transacao.cartao.DalbeTorBotaoCartaoProcessar;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Pagamento em dinheiro de uma conta ou de uma recarga: confirma o valor em dinheiro e processa.
 * O botao de cartao, com valor em dinheiro informado, nao pede cartao nem senha.
 */
@SuppressWarnings("serial")
public final class DalbeTorWindowTransacaoDinheiroProcessar extends DalbeTorWindowTransacaoProcessar
{
	public DalbeTorWindowTransacaoDinheiroProcessar(String as_title, DalbeTorClientTransactionManager ao_transaction_manager, DalbeTorTransacao ao_transaction)
	{
		super(as_title, 600, 50, 180, 10, ao_transaction_manager, ao_transaction, new DalbeTorTransacaoComponenteManipular[] {
			new VSPagueConfiguraTransacao(),
			new CampoValorDinheiro(),
			new DalbeTorBotaoCartaoProcessar()
		});
	}

	@Override
	protected void Inicializar(DalbeTorTransacaoComponenteManipular[] ao_component_list) throws IllegalStateException
	{
		// O botao de processamento le os dados de cartao da transacao, mesmo vazios.
		if (io_parameters.TransacaoCartaoGet() == null)
			io_parameters.TransacaoCartaoInstanciar();
		if (io_transaction_manager.TransactionGet() != null && io_transaction_manager.TransactionGet().TransacaoCartaoGet() == null)
			io_transaction_manager.TransactionGet().TransacaoCartaoInstanciar();
		if (!DalbeTorClient.VISIBLE || io_transaction_manager.isTefOculto())
			io_transaction_manager.io_wn_processar = this;
		super.Inicializar(ao_component_list);
	}

	/** Valor pago em dinheiro, dentro dos limites configurados para a rede. */
	private static final class CampoValorDinheiro extends DalbeTorCampoBaseDinheiroGenerico
	{
		CampoValorDinheiro()
		{
			super(null, "Valor em dinheiro");
		}

		@Override
		public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
		{
			// Limits come from the datastore, not from the transaction parameters as in the bill
			// amount field.
			ValorMinimoSet(io_transaction_manager.io_datastore.TransacaoDinheiroValorMinimoGet());
			ValorMaximoSet(io_transaction_manager.io_datastore.TransacaoDinheiroValorMaximoGet());
			ColetaPadraoFazer("transacao_valor_dinheiro");
		}

		@Override
		public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign
		{
			if (getVeSDecimal() == null || getVeSDecimal().signum() <= 0)
				throw new DalbeTorProcessamentoException("Campo <" + getName() + "> não pode ser zero.", 30101);
			super.DadoConsistir();
			try
			{
				// Filtering happens during validation, after the range check, so the configuration
				// matches the amount before anything is saved. A search failure becomes a
				// processing error and rejects the entry.
				io_transaction_manager.io_datastore.TransacaoDinheiroValorFiltrar(getVeSDecimal());
			}
			catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex)
			{
				throw new DalbeTorProcessamentoException(ex);
			}
		}

		@Override
		public void DadoGravar()
		{
			// Saving writes the current field value directly through DadoSet, without the base
			// save.
			DadoSet(getVeSDecimal());
		}

		@Override
		protected void DadoSet(VeSDecimal an_dado)
		{
			io_transaction_manager.TransactionGet().in_transacao_valor_dinheiro = an_dado;
		}

		@Override
		protected VeSDecimal FixedValueGet()
		{
			// This reads the parameters' cash amount, while DadoSet writes the managed
			// transaction's. A preset value on the parameters is offered as fixed.
			return ParametersGet().in_transacao_valor_dinheiro;
		}

		@Override
		public boolean isCollect()
		{
			try
			{
				// A configuration search failure hides the field instead of propagating.
				return io_transaction_manager.io_datastore.TransacaoDinheiroValorColetaVerificar();
			}
			catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex)
			{
				return false;
			}
		}
	}
}
