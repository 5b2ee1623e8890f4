package dalbetor.structure;

import java.io.Serializable;

/**
 * Configuracao de uma rede no terminal: a rede, seus parametros por faixa de cartoes e seus mapas
 * de bits.
 */
public class DalbeTorConfiguracaoParametro implements Serializable
{
	private static final long serialVersionUID = 1L;

	public DalbeTorValorLojaRedeConfiguracao io_valor_loja_rede;
	/**
	 * Search indices point into these arrays by position, so reordering them invalidates indices
	 * already saved.
	 */
	public DalbeTorValorLojaParametroConfiguracao[] io_valor_loja_parametro;
	public DalbeTorValorLojaBitsConfiguracao[] io_valor_loja_bits;
	public byte[] ih_inicializacao;
}
