/*
 * Text field for the service order number in network maintenance. The value is stored in, and read
 * back from, the administration part of the transaction parameters. The field is collected only
 * for the network maintenance transaction type.
 */
package dalbetor.client.graphic.transacao.administracao.manutencao.rede;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Número da ordem de serviço, na manutenção da rede.
 */
@SuppressWarnings("serial")
public final class DalbeTorCampoAdministracaoOSNumero extends DalbeTorCampoBaseTextoGenerico
{
	public DalbeTorCampoAdministracaoOSNumero()
	{
		super(117, 1, 20, TIPO_TEXTO, ALINHAMENTO_ESQUERDA, "Número da OS");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		// This writes the same is_os_numero that FixedValueGet reads, so the two must stay paired
		// to the same field.
		ParametersGet().TransacaoAdministracaoGet().is_os_numero = as_dado;
	}

	@Override
	protected String FixedValueGet()
	{
		return ParametersGet().TransacaoAdministracaoGet().is_os_numero;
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
