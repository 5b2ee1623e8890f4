/*
 * Text field stored in is_endereco_complemento, which DadoSet writes and FixedValueGet returns, so
 * a previously set value is treated as fixed.
 */
package dalbetor.client.graphic.transacao;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Complemento do endereço do portador, coletado na consulta de endereço.
 */
public final class DalbeTorCampoTransacaoEnderecoComplemento extends DalbeTorCampoBaseTextoGenerico
{
	public DalbeTorCampoTransacaoEnderecoComplemento()
	{
		super(200, 0, 30, TIPO_TEXTO, ALINHAMENTO_ESQUERDA, "Complemento");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		ParametersGet().is_endereco_complemento = as_dado;
	}

	@Override
	protected String FixedValueGet()
	{
		return ParametersGet().is_endereco_complemento;
	}

	@Override
	public boolean isCollect()
	{
		// True only when is_tipo is the address-query type; equals on the constant makes null or
		// any other type give false.
		return DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_ENDERECO.equals(ParametersGet().is_tipo);
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer("transacao_endereco_complemento");
	}
}
