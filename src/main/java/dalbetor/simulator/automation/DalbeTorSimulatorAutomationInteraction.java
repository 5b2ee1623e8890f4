package dalbetor.simulator.automation;

import java.awt.Color;
import java.awt.Font;
import java.util.LinkedHashMap;

import javax.swing.SwingConstants;

import lib.comm.VeSComm;
import lib.type.VBIDatetime;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;
import lib.type.VeSString;

import dalbetor.automation.DalbeTorClientToAutomation;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.DalbeTorClientUtil;

/**
 * Define um objeto que representa uma interação no formato Automation.
 */
public abstract class DalbeTorSimulatorAutomationInteraction {
	/**
	 * Sequenciais pendentes.
	 */
	public static LinkedHashMap<VeSInteger, VeSInteger> io_hm_sequencial_pendente = new LinkedHashMap<VeSInteger, VeSInteger>();
	
	/**
	 * Define informações para comunicação local do <code>AUTOMATION</code>.
	 */	
	protected static DalbeTorClientToAutomation io_automation = new DalbeTorClientToAutomation("");

	/**
	 * Objeto que envia remotamente os comandos para o <code>AUTOMATION</code>.
	 */
	protected static VeSComm io_comm;
	
	/**
	 * <p>Thread que recebe as informações do <code>SIMULATOR</code> automation.</p>
	 */
	protected static Thread io_th_receive = null;

	/**
	 * Define o buffer para leitura.
	 */
	protected StringBuilder is_buffer_receive = new StringBuilder();

	/**
	 * Static and shared by all interactions; MensagensApresentar assumes it is set before it is
	 * called.
	 */
	protected static DalbeTorSimulatorWindowAutomation io_window_automation;

	/**
	 * Sequencial inicial, derivado da hora atual.
	 */
	protected int in_sequencial = new VeSDecimal(new VBIDatetime().toString("hmmssSS")).intValue();
	
	/**
	 * Envia a requisição.
	 */
	public abstract void Send();
	
	/**
	 * Retorna uma thread de recebimento.
	 * @return
	 */
	public abstract Thread ThreadReceive();

	/**
	 * Set by subclasses; nothing here reads or resets it.
	 */
	protected String is_servico_enviado = null;

	/**
	 * Retorna qual a transação será efetuada.
	 * @return
	 */
	protected static String TipoTransacaoGet() {
		// Maps the last menu text to a transaction type; the two "Pagar" entries are told apart by
		// the entry's type. An unknown text gives an empty string, and this throws if no menu
		// entry has been chosen yet.
		return(VeSString.AcentoTirar(DalbeTorSimulatorAutomation.is_tranaction.equals("Pagar") && !DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR.equals(DalbeTorSimulatorAutomation.is_tranaction_tipo) ? DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR : DalbeTorSimulatorAutomation.is_tranaction.equals("Vender") ? DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_VENDER : DalbeTorSimulatorAutomation.is_tranaction.equals("Sacar") ? DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SACAR : DalbeTorSimulatorAutomation.is_tranaction.equals("Rede") ? DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO : DalbeTorSimulatorAutomation.is_tranaction.equals("Reimprimir") ? DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR : DalbeTorSimulatorAutomation.is_tranaction.equals("Cartão") ? DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR : DalbeTorSimulatorAutomation.is_tranaction.equals("Solicitar") ? DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR : DalbeTorSimulatorAutomation.is_tranaction.equals("Capturar") ? DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR : DalbeTorSimulatorAutomation.is_tranaction.equals("Financiado") ? DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO : DalbeTorSimulatorAutomation.is_tranaction.equals("Endereço") ? DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_ENDERECO : DalbeTorSimulatorAutomation.is_tranaction.equals("Pagar") ? DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_BOLETO_PAGAR : DalbeTorSimulatorAutomation.is_tranaction.equals("Recarregar") ? DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR : DalbeTorSimulatorAutomation.is_tranaction.equals("Consultar") ? DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_CONSULTAR : DalbeTorSimulatorAutomation.is_tranaction.equals("Pendente") ? DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE : DalbeTorSimulatorAutomation.is_tranaction.equals("Manutenção") ? DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_CARTAO : DalbeTorSimulatorAutomation.is_tranaction.equals("Promoção") ? DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_CONSULTAR : DalbeTorSimulatorAutomation.is_tranaction.equals("Transação") ? DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL : DalbeTorSimulatorAutomation.is_tranaction.equals("Boleto") ? DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR : DalbeTorSimulatorAutomation.is_tranaction.equals("Acumular") ? DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ACUMULAR : DalbeTorSimulatorAutomation.is_tranaction.equals("Resgatar") ? DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_RESGATAR : DalbeTorSimulatorAutomation.is_tranaction.equals("Cadastrar") ? DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_CADASTRAR : DalbeTorSimulatorAutomation.is_tranaction.equals("Fidelidade") ? DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ESTORNAR : DalbeTorSimulatorAutomation.is_tranaction.equals("Pagamento Digital") ? DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR : ""));

	}

	/**
	 * Static, so the value is shared by every interaction instance.
	 */
	protected static int in_guarda_sequencial = 0;


	/**
	 * Apresenta uma mensagem no painel da janela de automação.
	 * 
	 * @param as_mensagem
	 * @param ac_foreground
	 * @param ac_backgroud
	 */
	protected void MensagensApresentar(String as_mensagem, Color ac_foreground, Color ac_backgroud) {
		// Coloca todo o texto em negrito
		io_window_automation.io_lbl_mensagens.setHorizontalAlignment(SwingConstants.CENTER);
		// Colours and font are applied each time, so the latest call decides how the panel looks.
		io_window_automation.io_lbl_mensagens.setForeground(ac_foreground); 
		io_window_automation.io_lbl_mensagens.setFont(new Font("Serif", Font.BOLD, 22));
		io_window_automation.io_pnl_mensagens.setBackground(ac_backgroud);
		
		//
		//--------------------------------------------------------------------------------------------------------
		//
		// Apresenta a mensagem no display
		//
		if (!as_mensagem.contains("\r\n") && !as_mensagem.contains("\n")) {
			// Single-line text fits the label directly, so no extra dialog is opened.
			io_window_automation.io_lbl_mensagens.setText(as_mensagem);
			// Adds the same label again on every call; the panel keeps one instance of it.
			io_window_automation.io_pnl_mensagens.add(io_window_automation.io_lbl_mensagens);
			io_window_automation.io_pnl_mensagens.revalidate();
		} else {
			// The label cannot show line breaks, so each break becomes "-", for example "A\r\nB"
			// shows as "A-B", and the full text is shown in a dialog below.
			io_window_automation.io_lbl_mensagens.setText(as_mensagem.replaceAll("\r\n", "-").replaceAll("\n", "-"));
			io_window_automation.io_pnl_mensagens.add(io_window_automation.io_lbl_mensagens);
			io_window_automation.io_pnl_mensagens.revalidate();
			// Apresenta a mensagem completa
			VBIWindowMessage.InformationShow(as_mensagem);

		}																						
	}
	

	/**
	 * Guarda o sequencial em um HashMap
	 * @param an_sequencial
	 */
	protected void SequencialSet(VeSInteger an_sequencial) {

		// The sequential is used as both key and value, so putting the same number twice keeps one
		// entry in its first insertion place.
		io_hm_sequencial_pendente.put(an_sequencial, an_sequencial);

	}

	/**
	 * Retorna os sequenciais guardados em memória
	 * @return
	 */
	protected static LinkedHashMap<VeSInteger, VeSInteger> SequencialGet() {

		// Returns the live static map, so callers' changes affect every interaction.
		return(io_hm_sequencial_pendente);

	}


}
