/*
 * Builds the automation simulator's main window with a menu tree of payment, card, fidelity and
 * administration transactions, then opens a transaction window when an entry is chosen. Each menu
 * entry is bound to an Action listener from MenuVerificar, which carries one transaction type
 * constant. On a click the listener writes the entry's text and type into the public static fields
 * is_tranaction and is_tranaction_tipo, which TipoTransacaoGet in
 * DalbeTorSimulatorAutomationInteraction later reads to pick the transaction type. Every click
 * overwrites both fields, so whatever reads them afterwards sees only the latest choice.
 */
package dalbetor.simulator.automation;

import image.VBIImage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToolBar;

import lib.VBIMain;
import lib.graphic.menu.VBIMenuAbstract;
import lib.graphic.menu.VeSMenuAction;
import lib.graphic.menu.VeSMenuItem;
import lib.graphic.menu.VeSMenuSeparator;
import lib.graphic.window.VBIWindowMain;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.common.DalbeTorClientUtil;

/**
 * Define vários menus Verificar.
 */
public final class DalbeTorSimulatorAutomation extends VBIWindowMain {

	/**
	 * MENU verificar, compõe todos os menus.
	 */
	private MenuVerificar io_menu_action;

	/**
	 * Texto do menu acionado por último.
	 */
	public static String is_tranaction = null;

	/**
	 * Tipo de transacao do menu acionado por ultimo; separa os textos repetidos ("Pagar").
	 */
	public static String is_tranaction_tipo = null;

	/**
	 * Cria a janela do simulador e monta os menus.
	 * 
	 * @throws Throwable
	 */
	public DalbeTorSimulatorAutomation() throws Throwable {
		// The window is placed at 100,50 and sized from the screen, so a 1920x1080 screen gives
		// 1520x890; the title comes from createVSPagueVersao with the same application name that
		// main uses.
		super(100, 50, TOOLKIT.getScreenSize().width - 400, TOOLKIT.getScreenSize().height - 190, DalbeTorClient.createVSPagueVersao("V$PagueAutomationSimulator", "Simulador de Aplicação Comercial"),  null, true, true, true, true, VBIImage.v$pague_red_16x16, new JToolBar(JToolBar.HORIZONTAL));

		// Must run before MenuInsert, because the menu array reads this object's listener fields,
		// and they would be null without it.
		io_menu_action = new MenuVerificar();

		// Each int array is the entry's position in the tree, so {1, 0, 1} is Administração,
		// Cancelar, Cartão; VeSMenuItem entries are given null listeners and group the
		// VeSMenuAction entries under them.
		MenuInsert(new VBIMenuAbstract[]{
				// Administração
				new VeSMenuItem(new int[]{1}, "Administração", 'd', null), new VeSMenuItem(new int[]{1, 0},"Cancelar", 'a', null), new VeSMenuAction(new int[]{1, 0, 1},"Cartão",'r', null,io_menu_action.io_al_administration_cancel_request),
				new VeSMenuAction(new int[]{1, 0, 2}, "Boleto", 'o', null,io_menu_action.io_al_administration_bill_cancel_request),	new VeSMenuAction(new int[]{1, 0, 3},"Fidelidade", 'i', null,io_menu_action.io_al_administration_fidelity_cancel_request), new VeSMenuSeparator(new int[]{1, 1}),
				new VeSMenuAction(new int[]{1, 2}, "Reimprimir", 'R', null,io_menu_action.io_al_administration_voucher_reprint), new VeSMenuAction(new int[]{1, 3},"Pendente", 'P', null,io_menu_action.io_al_administration_pendente_request), new VeSMenuItem(new int[]{1, 4}, "Extrato", 'E', null),
				new VeSMenuAction(new int[]{1, 4, 0},"Rede", 'R', null,io_menu_action.io_al_administration_extract_request), new VeSMenuAction(new int[]{1, 4, 1},"Transação", 'T', null,io_menu_action.io_al_administration_extract_geral), new VeSMenuItem(new int[]{1, 5},"Cartão", 'C', null),
				new VeSMenuItem(new int[]{1, 5, 0}, "Consultar", 'C', null), new VeSMenuAction(new int[]{1, 5, 0, 0},"Promoção", 'P', null, io_menu_action.io_al_administration_consult_promotional_card),
				new VeSMenuAction(new int[]{1, 5, 1},"Manutenção", 'M', null, io_menu_action.io_al_administration_card_maintenance),

				// Cartão
				new VeSMenuItem(new int[]{2}, "Cartão",'C', null), new VeSMenuAction(new int[]{2, 0},"Vender", 'V', null,io_menu_action.io_al_card_sell_request), new VeSMenuAction(new int[]{2, 1},"Sacar", 'S', null,io_menu_action.io_al_card_cash_request),
				new VeSMenuAction(new int[]{2, 2}, "Pagar", 'S', null,io_menu_action.io_al_card_pag_request), new VeSMenuSeparator(new int[]{2, 3}),
				new VeSMenuItem(new int[]{2, 4}, "Pré-autorização", 'P', null),new VeSMenuAction(new int[]{2, 4, 0},"Solicitar", 'S', null,io_menu_action.io_al_card_pre_authorize_request),
				new VeSMenuAction(new int[]{2, 4, 1},"Capturar", 'C', null,io_menu_action.io_al_card_capture_pre_authorize_request), new VeSMenuItem(new int[]{2, 5}, "Consultar", 'C', null),
				new VeSMenuAction(new int[]{2, 5, 0},"Financiado", 'F', null,io_menu_action.io_al_card_financed_consult_request), new VeSMenuAction(new int[]{2, 5, 1},"Endereço", 'E', null,io_menu_action.io_al_card_address_consult_request),

				// Cheque
				new VeSMenuItem(new int[]{3}, "Cheque",'h', null), new VeSMenuAction(new int[]{3, 1},"Consultar", 'C', null,io_menu_action.io_al_cheque_consultar),

				// Conta
				new VeSMenuItem(new int[]{4}, "Conta", 't', null), new VeSMenuAction(new int[]{4, 0},"Pagar", 'g',null, io_menu_action.io_al_bill_pay_request),

				// Fidelidade
				new VeSMenuItem(new int[]{5}, "Fidelidade", 'i', null), new VeSMenuAction(new int[]{5, 0},"Cadastrar", 'a', null,io_menu_action.io_al_fidelity_register_request),
				new VeSMenuAction(new int[]{5, 1},"Acumular", 'u', null,io_menu_action.io_al_fidelity_points_request), new VeSMenuAction(new int[]{5, 2},"Resgatar", 's', null,io_menu_action.io_al_fidelity_request),

				//  Telefone
				new VeSMenuItem(new int[]{6}, "Telefone", 'f', null), new VeSMenuAction(new int[]{6, 0},"Recarregar", 'g', null, io_menu_action.io_al_phone_request),

				// Gerenciador Padrão
				new VeSMenuItem(new int[]{7}, "Gerenciador Padrão", 't', null), new VeSMenuAction(new int[]{7, 0},"Iniciar", 'i', null, io_menu_action.io_al_phone_request),
	
				//
				// Pagamentos
				//
				new VeSMenuItem(new int[] {8}, "Pagamentos", 'x', null),
				new VeSMenuAction(new int[] {8, 0}, "Pagamento Digital", 'i', null, io_menu_action.digitalPagarRequest)
				
		});

	}

	/**
	 * Holds one listener per transaction type, created with this inner instance; as a non-static
	 * inner class it needs the window instance, which the constructor provides.
	 */
	public final class MenuVerificar {

		public final ActionListener io_al_administration_voucher_reprint = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR);

		public final ActionListener io_al_administration_extract_geral = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL);

		public final ActionListener io_al_administration_pendente_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE);

		public final ActionListener io_al_administration_extract_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO);

		public final ActionListener io_al_card_sell_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_VENDER);

		/**
		 * Shares the text "Pagar" with the Conta entry; only this listener's type lets
		 * TipoTransacaoGet map it to TRANSACAO_TIPO_CARTAO_PAGAR.
		 */
		public final ActionListener io_al_card_pag_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR);

		/**
		 * With this type, TipoTransacaoGet skips its first "Pagar" test and reaches the later one,
		 * giving TRANSACAO_TIPO_CONTA_BOLETO_PAGAR.
		 */
		public final ActionListener io_al_bill_pay_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR);

		public final ActionListener io_al_cheque_consultar = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_CONSULTAR);

		/**
		 * Also bound to Gerenciador Padrão, Iniciar, where the text "Iniciar" makes
		 * actionPerformed open the file window instead.
		 */
		public final ActionListener io_al_phone_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR);

		public final ActionListener io_al_fidelity_register_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_CADASTRAR);

		public final ActionListener io_al_fidelity_points_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ACUMULAR);

		public final ActionListener io_al_fidelity_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_RESGATAR);

		public final ActionListener io_al_card_pre_authorize_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR);

		public final ActionListener io_al_card_capture_pre_authorize_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR);

		public final ActionListener io_al_card_extract_consult_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_EXTRATO);

		public final ActionListener io_al_card_balance_consult_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO);

		public final ActionListener io_al_card_financed_consult_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO);

		public final ActionListener io_al_card_address_consult_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_ENDERECO);

		/**
		 * The card and bill cancel listeners carry the same type; TipoTransacaoGet tells them
		 * apart by the texts "Cartão" and "Boleto", and both map to
		 * TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.
		 */
		public final ActionListener io_al_administration_cancel_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR);

		public final ActionListener io_al_administration_bill_cancel_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR);

		public final ActionListener io_al_administration_fidelity_cancel_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ESTORNAR);

		public final ActionListener io_al_administration_consult_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CONSULTAR);

		public final ActionListener io_al_card_cash_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SACAR);

		public final ActionListener io_al_administration_card_maintenance = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_CARTAO);

		public final ActionListener io_al_administration_consult_promotional_card = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_CONSULTAR);
		
		/**
		 * Its text "Pagamento Digital" maps to TRANSACAO_TIPO_DIGITAL_PAGAR in TipoTransacaoGet.
		 */
		public final ActionListener digitalPagarRequest = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR);

		/**
		 * The type tells apart the entries whose texts repeat; the text still decides the rest.
		 */
		private class Action implements ActionListener {

			/**
			 * Fixed at construction; it is copied to the shared static field on each click.
			 */
			private final String is_transaction_type;

			private Action(String as_transaction_type) {
				is_transaction_type = as_transaction_type;
			}

			/**
			 * Records the chosen entry and opens a new window on each click, so repeated clicks
			 * open separate windows.
			 */
			@Override
			public void actionPerformed(ActionEvent ao_ae) {

				// Both static fields are written before any window is created, so a
				// TipoTransacaoGet call made after this click reads this entry's text and type
				// rather than those of an earlier one.
				is_tranaction = ao_ae.getActionCommand();
				is_tranaction_tipo = is_transaction_type;
				// The action command is compared with "Iniciar" ignoring case; any other command
				// opens a DalbeTorSimulatorWindowAutomation.
				if (is_tranaction.equalsIgnoreCase("Iniciar")) new DalbeTorSimulatorWindowAutomationFile().setVisible(true);
				else new DalbeTorSimulatorWindowAutomation().setVisible(true);

			}

		}

	}


	/**
	 * Builds the main window; any Throwable raised while building it, including from menu setup,
	 * goes to VBIMain.ApplicationExecutionError with the application name.
	 */
	public static final void main(String[] as_arguments) {

		String ls_application_name = "V$PagueAutomationSimulator";

		//
		//---------------------------------------------------------------------------------------------------
		//
		// Executa a aplicação
		//
		try { new DalbeTorSimulatorAutomation(); } catch (Throwable ex) { VBIMain.ApplicationExecutionError(ls_application_name, ex); }

	}



}
