/*
 * Money field for the loyalty operation amount, which also becomes the transaction amount. A
 * preset value comes from the parameters, and the datastore decides whether the field is asked.
 */
package dalbetor.client.graphic.transacao.fidelidade.pontos;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Valor da operacao de pontos (compra que acumula, estorno ou resgate); e tambem o valor da
 * transacao. No resgate, vem do produto escolhido.
 */
@SuppressWarnings("serial")
public final class V$PagueCampoFidelidadeValor extends DalbeTorCampoBaseDinheiroGenerico
{
	public V$PagueCampoFidelidadeValor()
	{
		super(null, "Valor");
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer("transacao_valor");
	}

	@Override
	public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign
	{
		// This check runs before the base rules. A null value, or one of zero or less such as 0,00
		// or -5, fails with code 30101.
		if (getVeSDecimal() == null || getVeSDecimal().signum() <= 0)
			throw new DalbeTorProcessamentoException("Campo <" + getName() + "> não pode ser zero.", 30101);
		super.DadoConsistir();
	}

	@Override
	protected void DadoSet(VeSDecimal an_dado)
	{
		io_transaction_manager.TransactionGet().TransacaoFidelidadeGet().in_valor_operacao = an_dado;
		// Both amounts are set, so the operation and the transaction carry the same figure.
		io_transaction_manager.TransactionGet().in_valor = an_dado;
	}

	@Override
	protected VeSDecimal FixedValueGet()
	{
		VeSDecimal ln_valor = ParametersGet().TransacaoFidelidadeGet().in_valor_operacao;
		// When the loyalty operation has no amount, the transaction amount from the parameters is
		// used instead.
		return ln_valor != null ? ln_valor : ParametersGet().in_valor;
	}

	@Override
	public boolean isCollect()
	{
		return io_transaction_manager.io_datastore.TransacaoValorColetaVerificar();
	}
}
