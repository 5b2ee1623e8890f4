/*
 * Holds terminal settings as public fields: store and terminal identifiers, device model and
 * version strings, per-network string arrays, and timeouts, timers and display or printer sizes as
 * VeSInteger. The communication XML and the hidden-PDV flag are private and are read only through
 * their two getters.
 */
package dalbetor.structure;

import java.io.Serializable;

import lib.type.VeSInteger;

/**
 * Configuracao do terminal: identificacao, PIN-pad, visor, impressora e tempos.
 */
public class DalbeTorConfiguracaoTerminal implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String is_estabelecimento, is_loja, is_terminal, is_parametros_versao;
	public String is_modelo, is_fabricante, is_numero_serie, is_memoria, is_firmware_versao, is_especificacao_versao, is_aplicacao_versao;
	public String[] is_rede_nome, is_rede_aplicacao_versao, is_rede_kernel_versao, is_rede_adquirente_informacao_proprietaria;
	public VeSInteger in_timeout, in_timer_aprovada, in_timer_negada, in_visor_colunas, in_visor_linhas, in_impressora_colunas, timerException;
	public Boolean ib_biblioteca_abecs, ib_pinpad_impressora;
	public boolean ib_leitor_contactless, ib_toolbar_habilitar;
	private String is_xml_comunicacao;
	private Boolean ib_tef_pdv_oculto;

	/** XML de comunicacao do terminal (automacao, portas, impressora). */
	public String XmlComunicacaoGet() { return is_xml_comunicacao; }
	/**
	 * Returns the Boolean wrapper itself, so callers get null when the flag was never filled.
	 */
	public Boolean isTefPdvOculto() { return ib_tef_pdv_oculto; }
}
