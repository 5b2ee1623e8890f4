/*
 * Text field for the street, stored in is_endereco_completo; FixedValueGet returns that same
 * field, so a value already there is treated as fixed.
 */
package dalbetor.client.graphic.transacao;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Logradouro do portador, coletado na consulta de endereço.
 */
public final class DalbeTorCampoTransacaoEnderecoCompleto extends DalbeTorCampoBaseTextoGenerico
{
	public DalbeTorCampoTransacaoEnderecoCompleto()
	{
		super(300, 1, 60, TIPO_TEXTO, ALINHAMENTO_ESQUERDA, "Endereço");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		ParametersGet().is_endereco_completo = as_dado;
	}

	@Override
	protected String FixedValueGet()
	{
		return ParametersGet().is_endereco_completo;
	}

	@Override
	public boolean isCollect()
	{
		// Only the address-query type collects it; equals is invoked on the constant, so a null
		// is_tipo yields false.
		return DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_ENDERECO.equals(ParametersGet().is_tipo);
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer("transacao_endereco_completo");
	}
}
