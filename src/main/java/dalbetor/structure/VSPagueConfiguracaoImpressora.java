package dalbetor.structure;

import java.math.BigDecimal;

import lib.xml.VBIXmlException;

/**
 * Impressora do comprovante, lida do XML de comunicacao do terminal.
 */
public class VSPagueConfiguracaoImpressora
{
	public String is_impressora_nome;
	public BigDecimal in_tamanho_fonte_impressao;
	public Boolean ib_cabecalho_impressao;

	public VSPagueConfiguracaoImpressora(String as_xml) throws VBIXmlException
	{
		// Filled from as_xml by DalbeTorXml.Ler; a VBIXmlException from it ends construction.
		DalbeTorXml.Ler(this, as_xml);
	}
}
