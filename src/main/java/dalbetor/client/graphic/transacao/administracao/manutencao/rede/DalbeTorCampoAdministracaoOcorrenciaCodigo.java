/*
 * Field for the occurrence code of the service order in network maintenance. It is built as a
 * numeric text type but kept as a String in the administration part of the parameters. The field
 * is collected only for the network maintenance type.
 */
package dalbetor.client.graphic.transacao.administracao.manutencao.rede;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Código da ocorrência da ordem de serviço, na manutenção da rede.
 */
@SuppressWarnings("serial")
public final class DalbeTorCampoAdministracaoOcorrenciaCodigo extends DalbeTorCampoBaseTextoGenerico
{
	public DalbeTorCampoAdministracaoOcorrenciaCodigo()
	{
		super(60, 1, 6, TIPO_NUMERICO, ALINHAMENTO_ESQUERDA, "Ocorrência");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		// This writes the same is_ocorrencia_codigo that FixedValueGet reads, so the two must stay
		// paired to the same field.
		ParametersGet().TransacaoAdministracaoGet().is_ocorrencia_codigo = as_dado;
	}

	@Override
	protected String FixedValueGet()
	{
		return ParametersGet().TransacaoAdministracaoGet().is_ocorrencia_codigo;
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
