package dalbetor.client.interaction;

import image.VBIImage;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import lib.VBIMain;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.graphic.VeSButton;
import lib.graphic.VeSGui;
import lib.graphic.VeSPrint;
import lib.graphic.window.VeSWindowAuthenticate;
import lib.type.VeSException;
import lib.type.VeSInteger;
import lib.type.VeSMethod;
import lib.type.VeSString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.lib.graphic.window.ClientGui;
import dalbetor.client.lib.graphic.window.ServerWindowProcess;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.graphic.DalbeTorWindowNavigator;
import dalbetor.common.graphic.DalbeTorWindowPrintTextShow;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.exception.DalbeTorClientException;
import dalbetor.structure.VBIMensagem;
import dalbetor.structure.VSPagueCartaoBandeiraAid;
import dalbetor.structure.VSPagueConfiguracaoImpressora;
import dalbetor.structure.DalbeTorConfiguracaoClient;
import dalbetor.structure.DalbeTorConfiguracaoData;
import dalbetor.structure.DalbeTorTransacao;

public final class DalbeTorClientTransactionManager
{
	private static final Logger LOGGER = LoggerFactory.getLogger(DalbeTorClientTransactionManager.class);
	
	/**
	 * Aplicacao containing this transaction manager.
	 */
	public final DalbeTorClient io_client;

	/**
	 * Object to handle communication between this transaction manager and VeS Servidor.
	 */
	public DalbeTorClientToServer io_client_to_server;
	/**
	 * Transaction being managed.
	 */
	private DalbeTorTransacao io_transaction;
	/**
	 * DatastoreBase where data is saved.
	 */
	public DalbeTorConfiguracaoClient io_datastore;

	/**
	 * Metodo responsavel por realizar a troca do kernel ELO.
	 * @param ao_pinpad Objeto de controle para comunicacao com o PINpad.
	 * @param as_rede_parametro_aid Parametros de rede/AID.
	 * @return Parametros do aid tratados.
	 */
	private final String[][] RedeParametroAIDTratar(DalbeTorPinpad ao_pinpad, String[][] as_rede_parametro_aid)
	{
		// This is the same array reference as the argument, not a copy, so kernel switches are
		// written into the caller's array as well as returned.
		String[][] lo_rede_parametro_aid = as_rede_parametro_aid;
		try
		{
			/* configuracoes do cliente */
			DalbeTorConfiguracaoData lo_configuracao = DatastoreGet().ConfiguracaoDataGet() ;
			/* aplicacao de identificacao da bandeira */
			VSPagueCartaoBandeiraAid[] lo_lst_aid = lo_configuracao.io_cfg_application_identifier;
			/* aid da bandeira elo carregados */
			List<String> lo_lst_aid_elo = new ArrayList<String>();
			/* pesquisar application identifier da bandeira elo */
			for (int ln_indice_aid=0;ln_indice_aid<lo_lst_aid.length;ln_indice_aid++)
			{
				if (lo_lst_aid[ln_indice_aid].BandeiraGet().equalsIgnoreCase("ELO"))
					lo_lst_aid_elo.add(lo_lst_aid[ln_indice_aid].ApplicationIdentifierGet().toUpperCase());
			}
			/* efetuar processo de troca do kernel (caso necessario) */
			for (int ln_emv_identificacao=0;ln_emv_identificacao<lo_rede_parametro_aid.length;ln_emv_identificacao++)
			{
				// Rows without parameters are skipped, so a sparse array is allowed.
				if (lo_rede_parametro_aid[ln_emv_identificacao] == null)
					continue;

				/* posicao da rede que contem os parametros de identificacao do emv */
				int ln_parametro;
				for (ln_parametro=0;ln_parametro<lo_configuracao.io_cfg_parametro.length;ln_parametro++)
				{
					// Scans the network parameter list for the entry whose EMV identification
					// equals this row index; a null identification is treated as -1 so it never
					// matches. If no entry matches, ln_parametro ends equal to the array length,
					// and the later lookups test for that before indexing.
					if (ln_emv_identificacao == (lo_configuracao.io_cfg_parametro[ln_parametro].io_valor_loja_rede.io_configuracao.in_emv_identificacao == null ? -1 : lo_configuracao.io_cfg_parametro[ln_parametro].io_valor_loja_rede.io_configuracao.in_emv_identificacao.intValue()))
						break;
				}
				/* determinar o tipo de contactless da elo */
				VeSInteger ln_contactless_type_elo = ln_parametro < lo_configuracao.io_cfg_parametro.length ? lo_configuracao.io_cfg_parametro[ln_parametro].io_valor_loja_rede.io_configuracao.in_contactless_type_elo : null;
				/* mostrar debug */
				LOGGER.debug(String.format("%s: Rede=%s, contactless_type_elo=%s", getTransactionId(), ln_parametro < lo_configuracao.io_cfg_parametro.length ? lo_configuracao.io_cfg_parametro[ln_parametro].io_valor_loja_rede.is_rede : null, ln_contactless_type_elo == null ? "null" : ln_contactless_type_elo.toString()));
				// With no ELO contactless type configured for this network, the AID parameters of
				// the row are sent unchanged.
				if (ln_contactless_type_elo == null)
				{
					LOGGER.debug(String.format("%s: Rede=%s, manter parâmetros AID", getTransactionId(), ln_parametro < lo_configuracao.io_cfg_parametro.length ? lo_configuracao.io_cfg_parametro[ln_parametro].io_valor_loja_rede.is_rede : null));
					continue;
				}
				/* tratar parametros da rede elo */
				for (int ln_parametro_rede=0;ln_contactless_type_elo != null && ln_parametro_rede<lo_rede_parametro_aid[ln_emv_identificacao].length;ln_parametro_rede++)
				{
					/** <b>offset</b> do <b>tablen</b> */
					final int OFF_TABLEN = 0;
					/** <b>length</b> do <b>tablen</b> */
					final int LEN_TABLEN = 3;
					/** <b>offset</b> do <b>t1_aidlen</b> */
					final int OFF_T1_AIDLEN = 8;
					/** <b>length</b> do <b>t1_aidlen</b> */
					final int LEN_T1_AIDLEN = 2;
					/** <b>offset</b> do <b>t1_aid</b> */
					final int OFF_T1_AID = 10;
					
					/* tamanho do aid deste kernel */
					int ln_aid_length = Integer.parseInt(lo_rede_parametro_aid[ln_emv_identificacao][ln_parametro_rede].substring(OFF_T1_AIDLEN, OFF_T1_AIDLEN+LEN_T1_AIDLEN)) * 2;
					/* tamanho da tag table deste kernel */
					int ln_tablen = Integer.parseInt(lo_rede_parametro_aid[ln_emv_identificacao][ln_parametro_rede].substring(OFF_TABLEN, OFF_TABLEN+LEN_TABLEN));
					/* aid deste kernel */
					String ls_aid = lo_rede_parametro_aid[ln_emv_identificacao][ln_parametro_rede].substring(OFF_T1_AID, OFF_T1_AID+ln_aid_length).toUpperCase();

					/* verificar se o kernel a ser tratado é ELO */
					if (ln_tablen >= 314 && lo_lst_aid_elo.contains(ls_aid))
					{
						/* trocar kernel */
						lo_rede_parametro_aid[ln_emv_identificacao][ln_parametro_rede] = EloKernelCtlsTrocar(ls_aid, ao_pinpad, lo_rede_parametro_aid[ln_emv_identificacao][ln_parametro_rede], ln_contactless_type_elo);
					}
				}
			}
		}
		catch (Throwable ex)
		{
			// Any failure, such as a short row, non-numeric length fields or null configuration,
			// is only logged. The method then returns the array as it stands, so rows changed
			// before the failure stay changed.
			LOGGER.error("erro na execucao do processo de troca de kernel ELO",ex);
		}
		return lo_rede_parametro_aid;
	}

	/**
	 * Metodo responsavel pela troca do kernel ELO.
	 * @param as_aid AID sendo tratado.
	 * @param ao_pinpad Objeto de controle para comunicacao com o PINpad.
	 * @param as_buffer Informacao deste AID.
	 * @param as_contactless_type_elo Tipo de contactless da ELO.
	 * @return Parametros do aid tratados.
	 */
	private final String EloKernelCtlsTrocar(String as_aid, DalbeTorPinpad ao_pinpad, String as_buffer, VeSInteger as_contactless_type_elo)
	{
		/* posicao do T1_CTLSMODE deste kernel */
		final int OFF_T1_CTLSMODE = 166;
		// A '0' at T1_CTLSMODE means the AID has no contactless support, so it is left alone.
		if (as_buffer.charAt(OFF_T1_CTLSMODE) != '0')
		{
			/* clessmode a ser trocado */
			char ls_ctlsmode = (as_contactless_type_elo.intValue() != 99 ? (char)('0' + as_contactless_type_elo.intValue()) : ( (ao_pinpad.is_pinpad_especificacao_versao.compareTo("2.12") >= 0 ) ? '8' : '2' ));
			/* mostrar log */
			LOGGER.debug(String.format("%s: AID=%s, Versão PP=%s, %s T1_CTLSMODE (posição: %d) de '%c' para '%c'", getTransactionId(), as_aid, ao_pinpad.is_pinpad_especificacao_versao, as_contactless_type_elo.intValue() != 99 ? "forçando" : "trocando", OFF_T1_CTLSMODE+1, as_buffer.charAt(OFF_T1_CTLSMODE), ls_ctlsmode));
			/* exibir buffer antigo */
			LOGGER.debug(String.format("Buffer in.: %s", as_buffer));
			/* atualizar o ctlsmode (internamente) */
			as_buffer = as_buffer.substring(0, OFF_T1_CTLSMODE)+ls_ctlsmode+as_buffer.substring(OFF_T1_CTLSMODE+1);
			/* exibir buffer novo */
			LOGGER.debug(String.format("Buffer out: %s", as_buffer));
		}
		else
			LOGGER.debug(String.format("%s: AID=%s, Versão PP=%s, T1_CTLSMODE (posição: %d) = '%c'. Sem suporte a Contact-less, manter", getTransactionId(), as_aid, ao_pinpad.is_pinpad_especificacao_versao, OFF_T1_CTLSMODE+1, as_buffer.charAt(OFF_T1_CTLSMODE)));

		// Strings are immutable, so the caller must store the returned value; the original array
		// element is not touched here.
		return as_buffer;
	}

	/**
	 * Format XML for VeS PINPad. The structure found between header and trailer is placed as
	 * <code>&lt;XMLRoot&gt;&lt;<b>XML_NAME</b>&gt;...&lt;/<b>XML_NAME</b>&gt;&lt;/XMLRoot&gt;</code>.
	 * @param as_xml_name Nome do XML a ser pesquisado.
	 * @param as_xml_header Cabecalho do XML a ser pesquisado.
	 * @param as_xml_trailer Trailer do XML a ser pesquisado.
	 * @param as_xml XML a ser verificado.
	 * @return XML formatted.
	 */
	private String PINPadXmlFormatter(String as_xml_name,String as_xml_header,String as_xml_trailer,String as_xml)
	{
		// When the name equals the tag inside the header (its text without the first and last
		// characters), the found content is wrapped directly. Otherwise the header and trailer are
		// kept inside the new named element.
		String ls_xml_nome = as_xml_name;
		String ls_xml_informacao_header = as_xml_header;
		String ls_xml_informacao_trailer = as_xml_trailer;
		/* parametros fixos para saber se o xml foi/deve ser formatado */
		String ls_xml_header = "<"+"XMLRoot"+">";
		// This fixed root marks where the wrapper is inserted. The code assumes the root occurs in
		// as_xml once the header/trailer structure is found; otherwise indexOf returns -1 and
		// substring throws.
		String ls_xml_trailer = "</"+"XMLRoot"+">";
		/* pesquisar estrutura entre header e trailer */
		String ls_xml_estrutura = VeSString.Substring(as_xml, ls_xml_informacao_header , 1 , ls_xml_informacao_trailer , 1);
		/* verificar se o XML foi localizado */
		if (ls_xml_estrutura == null)
			return as_xml;
		/* montar o novo XML para o metodo retornar */
		return ""+
				as_xml.substring(0,as_xml.indexOf(ls_xml_header))+
				(ls_xml_nome.equals(ls_xml_informacao_header.substring(1,ls_xml_informacao_header.length()-1)) ? ls_xml_header+"<"+ls_xml_nome+">"+ls_xml_estrutura+"</"+ls_xml_nome+">"+ls_xml_trailer : ls_xml_header+"<"+ls_xml_nome+">"+ls_xml_informacao_header+ls_xml_estrutura+ls_xml_informacao_trailer+"</"+ls_xml_nome+">"+ls_xml_trailer)
		;
	}

	/**
	 * Verificar se a configuracao de data está completa.<br><br>
	 * Processo:
	 * <ul>
	 * 	<li>Verificar se existe uma estrutura de dados pesquisada (salva=pesquisada).</li>
	 * 	<li>Verificar se estrutura de dados é valida.</li>
	 * </ul>
	 * @throws DalbeTorClientException Caso configuracao de data do cliente seja invalida.
	 */
	public final void ConfigurationVerify() throws DalbeTorClientException
	{
		// A missing datastore and a failed consistency check are both reported with error code
		// 30002.
		if (io_datastore == null || io_datastore.ConfiguracaoConsistir() != true)
			throw new DalbeTorClientException(DalbeTorMessageOld.MessageGet(54).toString(),30002);
	}

	/**
	 * Metodo para exibicao do nome e versao no display do PINPad, para identificar o client em uso.
	 * @param ao_pinpad Objeto de controle para comunicacao com o PINpad.
	 * @param as_aplicacao Nome Canonico da Aplicacao.
	 * @param as_versao Versao da aplicacao.
	 * @throws VeSPinpadCompartilhado.VeSPinpadCompartilhadoException Caso deseje-se divulgar problema de comunicacao.
	 */
	private final void AplicacaoNomePINPadExibir(DalbeTorPinpad ao_pinpad, String as_aplicacao, String as_versao) throws VeSPinpadCompartilhado.VeSPinpadCompartilhadoException
	{		
		// The idle message is two 16-character lines: the title on the first and "v"+version on
		// the second. This is the fallback when no external name or application name is given.
		String ls_nome_exibir = VeSString.Align(VBIMain.ApplicationTitleGet(), 16, 3) + VeSString.Align("v" + VBIMain.ApplicationVersionGet(), 16, 3);
		
		String ls_exibir_pinpad = DalbeTorClient.ApplicationNameExternalGet();
		
		// The external name takes priority over the as_aplicacao and as_versao arguments.
		if (ls_exibir_pinpad != null)
		{
			// An external name longer than 16 characters wraps onto the second line. The remainder
			// is passed to Align, which is assumed to fit it to 16 characters.
			if (ls_exibir_pinpad.length() > 16)
				ls_nome_exibir = VeSString.Align(ls_exibir_pinpad.substring(0, 16), 16, 3) + VeSString.Align(ls_exibir_pinpad.substring(16), 16, 3);
			else
				ls_nome_exibir = VeSString.Align(ls_exibir_pinpad, 16, 3) + VeSString.Align("", 16, 3);
		}
		else if (as_aplicacao != null && as_aplicacao.trim().length() > 0)
			ls_nome_exibir = VeSString.Align(as_aplicacao, 16, 3) + VeSString.Align( (as_versao != null ? as_versao : ""), 16, 3);
		
		/* exibir mensagem no pinpad */
		ao_pinpad.IdleMessageSet(ls_nome_exibir);
	}

	/**
	 * Exibir um texto e decidir melhor sua impressao.
	 * @param as_text Texto a ser exibido e impresso.
	 * @param as_screen_message_on_print Mensagem a ser exibida em tela durante o processo de impressao.
	 * @param as_question_reprint Pergunta para ser exibida na execução do processo de confirmação da impressão.
	 * @return <code>true</code> caso usuário tenha respondido como "<i>Ok</i>", valor <code>false</code> caso contrário (usuário recusou processo).
	 */
	public final boolean Print(String as_text, String as_screen_message_on_print, String as_question_reprint)
	{
		/* opção de reimprimir */
		final String REPRINT_CHOICE_OPTION = "Reimprimir";
		
		Object lo_resposta = null; /* resposta obtida do usuario sobre a operacao de impressao do recibo */
		try
		{
			/* pergunta de confirmacao da impressao */
			String ls_pergunta = (as_question_reprint == null ? "Impressão correta?" : as_question_reprint);
			/* definir se deve imprimir - se for uma transacao de serasa, sempre imprimir */
			Boolean lb_imprimir = DalbeTorClientUtil.TRANSACAO_REDE_SERASA.equalsIgnoreCase(io_transaction.is_rede) || io_datastore.ImpressaoComprovanteVerificar();
			
			// se nao houver mensagem de status a ser exibida, utilizar a default
			if (as_screen_message_on_print == null)
				as_screen_message_on_print = "Aguarde ! Imprimindo ...";
			
			// The loop repeats on reprint or on failed authentication. It ends only on Yes, on an
			// authenticated No, or when the print step returns false.
			do
			{
				/* janela a ser utilizada para impressao */
				ServerWindowProcess lo_wn_print = new ServerWindowProcess("Impressão de Comprovante",as_screen_message_on_print,false);
				/* argumentos do metodo a ser invocado */
				Object[] lo_arguments = { io_transaction , as_text , lb_imprimir };

				// The private Print overload is invoked reflectively by name, so its name and
				// argument order (transaction, text, Boolean) must match lo_arguments. A false
				// result counts as a refusal and leaves the loop without asking anything.
				if (!(Boolean) lo_wn_print.MethodExecute(new VeSMethod(this,"Print", lo_arguments), lo_arguments))
					lo_resposta = VBIWindowMessage.NO_OPTION;
				else
				{
					lo_resposta = VBIWindowMessage.Show(/* pai */null, /* mensagem a ser exibida */ ls_pergunta, /* style */ 0, /* lista de opcoes */ new Object[] { VBIWindowMessage.YES_OPTION , VBIWindowMessage.NO_OPTION, REPRINT_CHOICE_OPTION }, /* informacao */ null, /* selecao inicial */ VBIWindowMessage.YES_OPTION);
				
					/* caso escolhida opcao de reimprimir, o valor da variavel sera este */
					if (lo_resposta == REPRINT_CHOICE_OPTION)
						continue;
					
					/* caso a resposta seja NO, autenticar o usuario */
					if (lo_resposta == VBIWindowMessage.NO_OPTION)
					{
						try
						{
							// Answering No needs user authentication. If authentication fails, the
							// answer is reset to null, which repeats the print-and-ask loop.
							UserAuthenticate();
						}
						catch (VeSWindowAuthenticate.VeSWindowAuthenticateException ex)
						{
							VBIWindowMessage.ErrorShow(VeSException.MessageGet(ex));
							lo_resposta = null;
						}
					}
				}
			}
			while (lo_resposta == null || lo_resposta == REPRINT_CHOICE_OPTION);
		}
		catch (RuntimeException ex)
		{
			// Runtime exceptions propagate unchanged, while checked exceptions are wrapped so the
			// method signature stays free of checked throws.
			throw ex;
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
		if (lo_resposta == VBIWindowMessage.YES_OPTION)
			return true;
		else
			return false;
	}

	/**
	 * Exibir a Janela de Impressao.
	 * @param ls_comprovante Comprovante a ser exibido.
	 * @param ab_impressao_permitir Estah impressao autorizada ou não?
	 */
	public static final void ComprovanteMostrar(String ls_comprovante, boolean ab_impressao_permitir)
	{
		if (VBIMain.Graphic())
			new DalbeTorWindowPrintTextShow(ls_comprovante, ab_impressao_permitir);
	}

	/**
	 * Imprimir comprovante.
	 * @param as_comprovante Texto com o comprovante a ser impresso.
	 * @return <code>true</code> em caso de sucesso, <code>false</code> caso contrário (ex.: não se obteve autorização do usuário, etc...)
	 */
	public final boolean ComprovantePrint(String as_comprovante)
	{
		/* comprovante a ser impresso */
		return Print(as_comprovante, io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(92) , true), io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(91), false));
	}

	/**
	 * Imprimir comprovante na transaction.
	 * @param ao_transaction Transacao a se ter seu comprovante impresso.
	 * @param as_text Texto a ser impresso.
	 * @param ab_imprimir Caso <code>true</code>, joga o texto para a impressora, caso <code>false</code>, apenas exibe.
	 * @return Sempre <code>true</code>.
	 */
	private final boolean Print(DalbeTorTransacao ao_transaction, String as_text, Boolean ab_imprimir)
	{
		// Reprint transactions open a navigator that fetches other receipts from the server; every
		// other type goes straight to the plain print window.
		if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR.equals(ao_transaction.is_tipo))
		{
			/* retornar tipo que teve comprovante existente e foi exibido */
			final String ls_via_selecionada = (ao_transaction.is_comprovante_primeira_via != null && ao_transaction.is_comprovante_segunda_via == null && ao_transaction.is_comprovante_resumido == null ? "Via Portador" : (ao_transaction.is_comprovante_primeira_via == null && ao_transaction.is_comprovante_segunda_via != null && ao_transaction.is_comprovante_resumido == null ? "Via Lojista" : "Todos"));
			/* janela com os recibos */
			final DalbeTorWindowNavigator lo_print = new DalbeTorWindowNavigator("Visualização de Reimpressão")
			{
				public void Previous()
				{
					try
					{
						/* informar acao a ser tomada pelo servidor de automacao */
						ao_transaction.in_navigation_action = NAVIGATOR_PREVIOUS;
						/* mostrar recibo da transacao */
						Print(ls_via_selecionada, ao_transaction, io_client_to_server.TransactionSendReceive(ao_transaction), this);
					}
					catch (Exception ex)
					{
						LOGGER.error("erro no processo de impressao de cupom",ex);
					}
				}

				public void Next()
				{
					try
					{
						/* informar acao a ser tomada pelo servidor de automacao */
						ao_transaction.in_navigation_action = NAVIGATOR_NEXT;
						/* mostrar recibo da transacao */
						Print(ls_via_selecionada, ao_transaction, io_client_to_server.TransactionSendReceive(ao_transaction), this);
					}
					catch (Exception ex)
					{
						LOGGER.error("erro no processo de impressao de cupom",ex);
					}
				}

				public void Last()
				{
					try
					{
						/* informar acao a ser tomada pelo servidor de automacao */
						ao_transaction.in_navigation_action = NAVIGATOR_LAST;
						/* mostrar recibo da transacao */
						Print(ls_via_selecionada, ao_transaction, io_client_to_server.TransactionSendReceive(ao_transaction), this);
					}
					catch (Exception ex)
					{
						LOGGER.error("erro no processo de impressao de cupom",ex);
					}
				}
				
				public void First()
				{
					try
					{
						/* informar acao a ser tomada pelo servidor de automacao */
						ao_transaction.in_navigation_action = NAVIGATOR_FIRST;
						/* mostrar recibo da transacao */
						Print(ls_via_selecionada, ao_transaction, io_client_to_server.TransactionSendReceive(ao_transaction), this);
					}
					catch (Exception ex)
					{
						LOGGER.error("erro no processo de impressao de cupom",ex);
					}
				}
			};
			
			// ajuste do texto
			lo_print.TextSet(DalbeTorClientUtil.MensagemRemovivelTratar(as_text, true));
			lo_print.ButtonAdd(new VeSButton(new AbstractAction("Imprimir")
			{
				public void actionPerformed(ActionEvent ao_event)
				{
					new Thread("V$PagueClientTransactionManager.Print()")
					{
						public void run()
						{
							// The action is disabled while printing runs so that repeated clicks
							// or Enter do not start several print jobs at once, and it is
							// re-enabled in finally.
							setEnabled(false);
							try
							{
								String as_buffer = lo_print.TextGet()+"\n"+"\n";
								// A configured printer name is opened as a file and the raw text
								// is written to it in the platform default encoding. With no name
								// set, the text goes to graphical printing. If the printer
								// configuration is null, this throws and the operator is shown
								// "Falha na impressão".
								String ls_impressora_nome = ConfiguracaoImpressoraGet().is_impressora_nome;
								if (ls_impressora_nome != null)
								{
									FileOutputStream fs = new FileOutputStream(ls_impressora_nome);
									fs.write(as_buffer.getBytes());
									fs.flush();
									fs.close();									
								}
								else
								{
									/* fonte de impressao */
									Font lo_font_impressao = (ConfiguracaoImpressoraGet().in_tamanho_fonte_impressao == null ? VeSGui.FONTE_FIXA : VeSGui.FONTE_FIXA.deriveFont(ConfiguracaoImpressoraGet().in_tamanho_fonte_impressao.floatValue()));
									/* realizar impressao */
									new VeSPrint(as_buffer, lo_font_impressao);
								}

							}
							catch (Exception ex)
							{
								VBIMensagem vbiMensagem = new VBIMensagem(3, VBIWindowMessage.OK_OPTIONS);
								vbiMensagem.setThrowable(ex);
								vbiMensagem.setMensagem("Falha na impressão");
								io_client_to_server.getAutomationInteraction().mensagemOperador(vbiMensagem);
								return;
							}
							finally
							{
								setEnabled(true);
							}
						}
					}.start();
				}
			})
			{
				{
					/* <b>!</b> necessario para poder executar a acao atraves de ENTER */
					getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),"action");
					/* <b>!</b> idem demais */
					getActionMap().put("action", getAction());
					/* icone do botao */
					setIcon(VBIImage.imprimir_22x22);
					/* dimensao */
					setPreferredSize(ClientGui.buttonDimensionDefault);
					/* fonte */
					setFont(ClientGui.fontButtonDefault);
				}
			});
			// exibicao
			lo_print.setVisible(true);
		}
		else
			new DalbeTorWindowPrintTextShow(DalbeTorClientUtil.MensagemRemovivelTratar(as_text, false), ab_imprimir, ConfiguracaoImpressoraGet());

		return true;
	}

	/**
	 * Recupera os parametros de configuracao da impressora de recibo/lista.
	 */
	public final VSPagueConfiguracaoImpressora ConfiguracaoImpressoraGet()
	{
		VSPagueConfiguracaoImpressora lo_configuracao_impressora = null;
		try
		{
			// The printer section is cut out of the terminal communication XML and rewrapped in a
			// root tag named after the class. Any failure is logged and results in null, so
			// callers must handle a null printer configuration.
			lo_configuracao_impressora = new VSPagueConfiguracaoImpressora("<"+VSPagueConfiguracaoImpressora.class.getSimpleName()+">"+VeSString.Substring(io_datastore.ConfiguracaoDataGet().io_cfg_terminal.XmlComunicacaoGet(), "<"+VSPagueConfiguracaoImpressora.class.getSimpleName()+">", 1, "</"+VSPagueConfiguracaoImpressora.class.getSimpleName()+">", 1)+"</"+VSPagueConfiguracaoImpressora.class.getSimpleName()+">");
		}
		catch (Exception ex)
		{
			lo_configuracao_impressora = null;
			LOGGER.error("erro na configuracao de impressora", ex);
		}
		return lo_configuracao_impressora;
	}

	/**
	 * Metodo usado para exibir o cupom da transacao recebida na navegacao.
	 * @param as_via_selecionada Via selecionada.
	 * @param ao_transaction_old Transacao antiga.
	 * @param ao_transaction_new Transacao nova. 
	 * @param ao_navigator Janela onde o cupom e exibido.
	 */
	private final void Print(String as_via_selecionada, DalbeTorTransacao ao_transaction_old, DalbeTorTransacao ao_transaction_new, DalbeTorWindowNavigator ao_navigator)
	{
		/* texto a ser exibido no momento */
		final String ls_comprovante = 
			(
			 as_via_selecionada.equals("Via Portador") ? 
			 		(ao_transaction_new.is_comprovante_primeira_via != null ? ao_transaction_new.is_comprovante_primeira_via : "") 
			 : 
			 (
			  as_via_selecionada.equals("Via Lojista") ?
			  		(ao_transaction_new.is_comprovante_segunda_via != null ? ao_transaction_new.is_comprovante_segunda_via : "")
			  :
			  ""+(ao_transaction_new.is_comprovante_primeira_via != null ? ao_transaction_new.is_comprovante_primeira_via : "")+ (ao_transaction_new.is_comprovante_segunda_via != null ? ao_transaction_new.is_comprovante_segunda_via : "") + (ao_transaction_new.is_comprovante_resumido != null ? ao_transaction_new.is_comprovante_resumido : "") 
			 )
			);		
		/* caso haja algum comprovante... */
		if (ls_comprovante.length() > 0)
		{			
			/* atualizar valores */
			ao_transaction_old.in_sequencial		= ao_transaction_new.in_sequencial;
			ao_transaction_old.in_nsu_original		= ao_transaction_new.in_nsu_original;
			ao_transaction_old.in_sequencia			= ao_transaction_new.in_sequencia;
			/* exibir */
			ao_navigator.TextSet(DalbeTorClientUtil.MensagemRemovivelTratar(ls_comprovante, true));
		}
	}

	public void configureTransactionDataStore(DalbeTorConfiguracaoClient configuracaoPesquisar)
	{
		this.io_datastore = configuracaoPesquisar;
		// The datastore is bound to the current transaction, so this should be called after
		// io_transaction is set.
		this.io_datastore.TransactionSet(this.io_client,this.io_transaction,false);
	}

	public static  class DalbeTorClientTransactionManagerException extends VeSException
	{
		/**
		 * Create exception object with given message.
		 * @param as_message Message to be associated to exception.
		 */
		protected DalbeTorClientTransactionManagerException(String as_message)
		{
			super(as_message);
		}

		/**
		 * Create exception object and establish original throwable as cause.
		 * @param ao_th_cause Original throwable that origins this exception.
		 */
		protected DalbeTorClientTransactionManagerException(Throwable ao_th_cause)
		{
			super(ao_th_cause);
		}
		/**
		 * Create exception object with given message and establish original throwable as cause,
		 * @param as_message Message to be associated to exception.
		 * @param ao_th_cause Original throwable that origins this exception.
		 */
		protected DalbeTorClientTransactionManagerException(String as_message, Throwable ao_th_cause)
		{
			super(as_message,ao_th_cause);
		}
	}
}
