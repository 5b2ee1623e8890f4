/*
 * Text field for the identification of the technician in network maintenance. The value is stored
 * in, and read back from, the administration part of the transaction parameters. The field is
 * collected only for the network maintenance transaction type.
 */
package dalbetor.client.graphic.transacao.administracao.manutencao.rede;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Identificação do técnico que atendeu a ordem de serviço, na manutenção da rede.
 */
@SuppressWarnings("serial")
public final class DalbeTorCampoAdministracaoTecnicoIdentificacao extends DalbeTorCampoBaseTextoGenerico
{
	public DalbeTorCampoAdministracaoTecnicoIdentificacao()
	{
		super(150, 1, 30, TIPO_TEXTO, ALINHAMENTO_ESQUERDA, "Técnico");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		// This writes the same is_tecnico_identificacao that FixedValueGet reads, so changing one
		// alone would split the stored and the read-back value.
		ParametersGet().TransacaoAdministracaoGet().is_tecnico_identificacao = as_dado;
	}

	@Override
	protected String FixedValueGet()
	{
		return ParametersGet().TransacaoAdministracaoGet().is_tecnico_identificacao;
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
