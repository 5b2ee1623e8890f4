/*
 * Numeric field for the branch code in network maintenance. The value is written to the
 * administration part of the transaction parameters and read back from there. The field is
 * collected only when the transaction type is network maintenance.
 */
package dalbetor.client.graphic.transacao.administracao.manutencao.rede;

import lib.type.VeSInteger;

import dalbetor.client.graphic.DalbeTorCampoBaseNumericoGenerico;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Código da agência do estabelecimento, na manutenção da rede.
 */
@SuppressWarnings("serial")
public final class DalbeTorCampoAdministracaoAgenciaCodigo extends DalbeTorCampoBaseNumericoGenerico
{
	public DalbeTorCampoAdministracaoAgenciaCodigo()
	{
		super(45, 5, "Agência", "");
	}

	@Override
	protected void DadoSet(VeSInteger an_dado)
	{
		// FixedValueGet returns the same in_agencia_codigo that this stores, so both must name one
		// field; otherwise what is collected and what is read back would differ.
		ParametersGet().TransacaoAdministracaoGet().in_agencia_codigo = an_dado;
	}

	@Override
	protected VeSInteger FixedValueGet()
	{
		return ParametersGet().TransacaoAdministracaoGet().in_agencia_codigo;
	}

	@Override
	public boolean isCollect()
	{
		return DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_REDE.equals(ParametersGet().is_tipo);
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer(null);
	}
}
