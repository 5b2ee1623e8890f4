package dalbetor.structure;

import lib.xml.VBIXmlException;

/**
 * Configuracao de comunicacao do terminal com a automacao comercial, lida do XML do servidor.
 */
public class DalbeTorParametroComunicacao
{
	/**
	 * Initialized before the constructor body runs, so DalbeTorXml.Ler finds it ready to fill.
	 */
	public AutomationConfiguracao DalbeTorAutomationConfiguracao = new AutomationConfiguracao();

	public DalbeTorParametroComunicacao(String as_xml) throws VBIXmlException
	{
		// If the XML cannot be read, the exception leaves the caller with no instance.
		DalbeTorXml.Ler(this, as_xml);
	}

	public String XmlGet()
	{
		return DalbeTorXml.Escrever(this);
	}

	public static class AutomationConfiguracao
	{
		/** Modo de interface: 0/1 janela, 3 automacao sem tela, 5 e 6 arquivos. */
		public Integer in_interface, in_port;
		public String is_host, is_comprovante_separador, is_path_request, is_path_response, is_impressao_via;
		public Boolean ib_websocket, ib_secure_socket_layer, ib_always_on_top, ib_comprovante_nulo, ib_tags_validar, ib_tag_proprietaria, ib_solicitar_confirmacao_desfazimento;
		public boolean ib_trace;
	}
}
