/*
 * A money field for a free recharge amount, collected under the key transacao_valor only when the
 * datastore check allows it. DadoConsistir accepts only positive values, and DadoSet copies a
 * value into both the telephone data and the transaction amount.
 */
package dalbetor.client.graphic.transacao.telefone;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;

/**
 * Valor da recarga, quando nao escolhido entre os valores fixos; passa a ser o valor da transacao.
 */
@SuppressWarnings("serial")
public final class DalbeTorCampoTelefoneValorRecarregar extends DalbeTorCampoBaseDinheiroGenerico
{
	public DalbeTorCampoTelefoneValorRecarregar()
	{
		super(null, "Valor da recarga");
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer("transacao_valor");
	}

	@Override
	public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign
	{
		// Null, zero and negative values all fail here (the signum of -5 is -1), so the message
		// about zero covers all three cases; only a positive value reaches the base check.
		if (getVeSDecimal() == null || getVeSDecimal().signum() <= 0)
			throw new DalbeTorProcessamentoException("Campo <" + getName() + "> não pode ser zero.", 30101);
		super.DadoConsistir();
	}

	@Override
	protected void DadoSet(VeSDecimal an_dado)
	{
		io_transaction_manager.TransactionGet().TransacaoTelefoneGet().in_telefone_valor_recarga = an_dado;
		// A null clears only the telephone field; the transaction amount keeps whatever value it
		// already had.
		if (an_dado != null)
			io_transaction_manager.TransactionGet().in_valor = an_dado;
	}

	@Override
	protected VeSDecimal FixedValueGet()
	{
		return ParametersGet().TransacaoTelefoneGet().in_telefone_valor_recarga;
	}

	@Override
	public boolean isCollect()
	{
		try
		{
			return io_transaction_manager.io_datastore.TransacaoTelefoneValorColetaVerificar();
		}
		catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex)
		{
			LOGGER.error("coleta do valor da recarga", ex);
			return false;
		}
	}
}
