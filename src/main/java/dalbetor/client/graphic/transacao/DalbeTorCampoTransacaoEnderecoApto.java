/*
 * Text field kept in is_endereco_apto, which DadoSet writes and FixedValueGet returns, so a value
 * already present there is treated as fixed.
 */
package dalbetor.client.graphic.transacao;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Apartamento do endereço do portador, coletado na consulta de endereço.
 */
public final class DalbeTorCampoTransacaoEnderecoApto extends DalbeTorCampoBaseTextoGenerico
{
	public DalbeTorCampoTransacaoEnderecoApto()
	{
		super(60, 0, 6, TIPO_TEXTO, ALINHAMENTO_ESQUERDA, "Apartamento");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		ParametersGet().is_endereco_apto = as_dado;
	}

	@Override
	protected String FixedValueGet()
	{
		return ParametersGet().is_endereco_apto;
	}

	@Override
	public boolean isCollect()
	{
		// Collected only for the address-query type; for any other type, including a null is_tipo,
		// the constant-first equals yields false.
		return DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_ENDERECO.equals(ParametersGet().is_tipo);
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer("transacao_endereco_apartamento");
	}
}
