/*
 * Text field backed by is_endereco_bloco, which is written by DadoSet and returned by
 * FixedValueGet, so an existing value counts as fixed.
 */
package dalbetor.client.graphic.transacao;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Bloco do endereço do portador, coletado na consulta de endereço.
 */
public final class DalbeTorCampoTransacaoEnderecoBloco extends DalbeTorCampoBaseTextoGenerico
{
	public DalbeTorCampoTransacaoEnderecoBloco()
	{
		super(60, 0, 6, TIPO_TEXTO, ALINHAMENTO_ESQUERDA, "Bloco");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		ParametersGet().is_endereco_bloco = as_dado;
	}

	@Override
	protected String FixedValueGet()
	{
		return ParametersGet().is_endereco_bloco;
	}

	@Override
	public boolean isCollect()
	{
		// Only the address-query type collects this field; calling equals on the constant makes a
		// null is_tipo give false.
		return DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_ENDERECO.equals(ParametersGet().is_tipo);
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer("transacao_endereco_bloco");
	}
}
