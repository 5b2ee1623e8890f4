/*
 * Numeric text field for the participant's phone in loyalty transactions. DadoSet stores the typed
 * value in the loyalty part of the current transaction, and FixedValueGet reads a preset one from
 * the parameters.
 */
package dalbetor.client.graphic.transacao.fidelidade;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Telefone do participante (DDD e numero) no cadastro e no acumulo de pontos.
 */
@SuppressWarnings("serial")
public final class V$PagueCampoFidelidadeTelefone extends DalbeTorCampoBaseTextoGenerico
{
	public V$PagueCampoFidelidadeTelefone()
	{
		super(117, 10, 11, TIPO_NUMERICO, ALINHAMENTO_ESQUERDA, "Telefone");
		// The hint tells the operator to type the area code and the number together as one value.
		is_hint = "(DDD e número)";
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer("transacao_fidelidade_telefone");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		io_transaction_manager.TransactionGet().TransacaoFidelidadeGet().is_telefone_portador = as_dado;
	}

	@Override
	protected String FixedValueGet()
	{
		return ParametersGet().TransacaoFidelidadeGet().is_telefone_portador;
	}

	@Override
	public boolean isCollect()
	{
		// Only registration and point accrual ask for the phone. Any other type, such as a
		// reversal or a redemption, skips the field.
		return DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_CADASTRAR.equals(ParametersGet().is_tipo)
				|| DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ACUMULAR.equals(ParametersGet().is_tipo);
	}
}
