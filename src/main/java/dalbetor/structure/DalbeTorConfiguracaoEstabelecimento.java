package dalbetor.structure;

import lib.type.VeSException;

/**
 * Opcoes de exibicao do estabelecimento, lidas do XML do servidor.
 */
public class DalbeTorConfiguracaoEstabelecimento
{
	public Boolean ib_pinpad_aplicacao_exibir, ib_trayicon_exibir;
	public String is_pinpad_aplicacao_exibir;

	public DalbeTorConfiguracaoEstabelecimento(String as_xml) throws VeSException
	{
		try {
			DalbeTorXml.Ler(this, as_xml);
		} catch (lib.xml.VBIXmlException ex) {
			// XML errors are rethrown as VeSException, keeping the original as cause.
			throw new VeSException(ex.getMessage(), ex);
		}
	}
}
