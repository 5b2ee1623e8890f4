/*
 * Text field for the accredited service company (EPS) in network maintenance. The value is stored
 * in, and read back from, the administration part of the transaction parameters. The field is
 * collected only when the transaction type is network maintenance.
 */
package dalbetor.client.graphic.transacao.administracao.manutencao.rede;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Empresa prestadora de serviço (EPS) credenciada que atendeu a ordem de serviço, na manutenção da rede.
 */
@SuppressWarnings("serial")
public final class DalbeTorCampoAdministracaoEPSCredenciada extends DalbeTorCampoBaseTextoGenerico
{
	public DalbeTorCampoAdministracaoEPSCredenciada()
	{
		super(150, 0, 30, TIPO_TEXTO, ALINHAMENTO_ESQUERDA, "EPS credenciada");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		// This writes the same is_eps_credenciada that FixedValueGet reads, so changing one
		// without the other would split the stored and the read-back value.
		ParametersGet().TransacaoAdministracaoGet().is_eps_credenciada = as_dado;
	}

	@Override
	protected String FixedValueGet()
	{
		return ParametersGet().TransacaoAdministracaoGet().is_eps_credenciada;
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
