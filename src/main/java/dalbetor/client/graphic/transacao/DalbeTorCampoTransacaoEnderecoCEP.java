/*
 * Numeric text field stored in is_endereco_cep; the same field is read back by FixedValueGet, so a
 * value set beforehand counts as fixed.
 */
package dalbetor.client.graphic.transacao;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * CEP do endereço do portador, só dígitos, coletado na consulta de endereço.
 */
public final class DalbeTorCampoTransacaoEnderecoCEP extends DalbeTorCampoBaseTextoGenerico
{
	public DalbeTorCampoTransacaoEnderecoCEP()
	{
		super(80, 8, 8, TIPO_NUMERICO, ALINHAMENTO_ESQUERDA, "CEP");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		ParametersGet().is_endereco_cep = as_dado;
	}

	@Override
	protected String FixedValueGet()
	{
		return ParametersGet().is_endereco_cep;
	}

	@Override
	public boolean isCollect()
	{
		// Collected only for the address-query type; for every other type, and for a null is_tipo,
		// equals on the constant returns false.
		return DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_ENDERECO.equals(ParametersGet().is_tipo);
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer("transacao_endereco_cep");
	}
}
