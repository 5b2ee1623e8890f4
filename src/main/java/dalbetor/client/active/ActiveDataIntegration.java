/*
 * Serializable record of a terminal's activation result that ActiveDataIntegrationUtil writes to
 * disk and reads back. The constructor sets every field except hostMac, which is set afterwards
 * through hostMac(String).
 */
package dalbetor.client.active;

import java.io.Serializable;

public class ActiveDataIntegration implements Serializable{
	
	/**
	 * Fixed so that a saved active.dat still deserializes after this class is rebuilt; changing
	 * it, or changing the fields incompatibly, makes stored files unreadable.
	 */
	private static final long serialVersionUID = -1574059396642312256L;
	private String identificador;
	private String estabelecimento;
	private String loja;
	private String terminal;
	private String modoProcessamento;
	private boolean requerAtivacao;
	private String mensagem;
	private boolean sucess;
	private String hostMac;
	
	public ActiveDataIntegration(final String identificador,final String estabelecimento,final String loja,final String terminal,final String modoProcessamento,final boolean requerAtivacao,final String mensagem,final boolean sucess) {
		this.identificador=identificador;
		this.estabelecimento=estabelecimento;
		this.loja=loja;
		this.terminal=terminal;
		this.modoProcessamento=modoProcessamento;
		this.requerAtivacao=requerAtivacao;
		this.mensagem=mensagem;
		this.sucess=sucess;
	}
	
	/**
	 * Setter without a get prefix; until it is called, getHostMac returns null.
	 */
	public void hostMac(final String macaddress) {
		this.hostMac = macaddress;
	}

	public String getIdentificador() {
		return identificador;
	}
	public String getEstabelecimento() {
		return estabelecimento;
	}
	public String getLoja() {
		return loja;
	}
	public String getTerminal() {
		return terminal;
	}
	public String getModoProcessamento() {
		return modoProcessamento;
	}
	public boolean isRequerAtivacao() {
		return requerAtivacao;
	}
	public String getMensagem() {
		return mensagem;
	}

	public boolean isSucess() {
		return sucess;
	}

	public String getHostMac() {
		return hostMac;
	}
}
