/*
 * Drives a card transaction through its cardholder steps on the PIN-pad and the operator screen,
 * as a processing button. Before sending, TransactionToServerSendAndReceive runs chip and PIN
 * collection, the configured cardholder confirmation, positive-confirmation prompts and loyalty
 * collection, then hands off to the base send. After the reply, TransactionResultOnVideoShow asks
 * the currency-conversion questions, finishes the chip when ib_finish_chip was set during sending,
 * and sends offline replies to offline checking. Inherited flags (ib_transaction_send,
 * ib_transaction_wait, ib_transacao_aprovada) and this class's ib_finish_chip and
 * ib_terminou_transacao carry decisions between these phases, so the order of calls matters. Most
 * cardholder-facing steps branch on DalbeTorClient.VISIBLE: with a window they use dialogs and
 * exceptions, and without one they talk to the automation channel and clear the processing window.
 */
package dalbetor.client.graphic.transacao.cartao;

import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

import lib.VeSUtil;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.graphic.window.VeSWindowProgress;
import lib.type.VeSInteger;

import dalbetor.automation.VSPagueClientAutomationInteractionDriver;
import dalbetor.automation.DalbeTorClientToAutomation;
import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.transacao.DalbeTorBotaoBaseProcessarGenerico;
import dalbetor.client.graphic.transacao.DalbeTorWindowTransacaoProcessar;
import dalbetor.client.lib.graphic.window.ClientWindowProgress;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.VSPagueTipoDesfazimentoClient;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.exception.DalbeTorClientException;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.exception.DalbeTorServerRedeException;
import dalbetor.structure.DalbeTorConfiguracaoClient;
import dalbetor.structure.DalbeTorConfiguracaoData;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorConfirmacaoPositiva;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.DalbeTorValorLojaRedeConfiguracao;

public class DalbeTorBotaoCartaoProcessar extends DalbeTorBotaoBaseProcessarGenerico {

  /**
   * Set to the thread that is blocked in PIN or chip processing on the PIN-pad, and set back to
   * null afterwards. Being public static, it can be reached from outside this instance while that
   * thread waits.
   */
  public static Thread io_th_password = null;
  /**
   * Decided at the end of the pre-send phase and consumed once by TransactionResultOnVideoShow,
   * which clears it before PP_FinishChip. It is reset to false at the start of each send, so a
   * value from an earlier send cannot trigger a chip finish.
   */
  private boolean ib_finish_chip;

  /**
   * Starts disabled, as the titled constructor does.
   */
  public DalbeTorBotaoCartaoProcessar() {
    super();
    setEnabled(false);
  }

  public DalbeTorBotaoCartaoProcessar(
    String as_title) {
    super(as_title);
    setEnabled(false);
  }

  /**
   * Collects the PIN on the PIN-pad until it is confirmed or the operator agrees to cancel.
   * Returns true only when it was confirmed and the PIN-pad holds
   * ih_transacao_informacao_criptografada. Each unconfirmed round runs the ask-cancel action, and
   * declining the cancel repeats PIN entry. Example: the client cancels with a window shown and
   * the operator declines, so the loop runs again; if the operator accepts, lb_cancelar becomes
   * true and the method returns false.
   */
  private final boolean PinPadConfirmacaoComSenha() throws DalbeTorProcessamentoException {

    boolean lb_cancelar = false;
    boolean lb_confirmado = false;

    do {

      try {

        // Without a window, the automation side is told to show the waiting-for-PIN text before
        // the PIN-pad blocks.
        if (!DalbeTorClient.VISIBLE) {
          DadoColetar(DalbeTorBotaoCartaoProcessar.MENSAGEM_SENHA_COLETAR);
        }

        // Published before the blocking call so the waiting thread can be reached through
        // io_th_password.
        io_th_password = Thread.currentThread();
        io_transaction_manager.io_client.PinpadGet().TransactionWithPasswordConfirm();
        lb_confirmado = true;
        io_th_password = null;
      } catch (VeSPinpadCompartilhado.
      VeSPinpadCompartilhadoCanceledException ex) {
        LOGGER.error("DalbeTorBotaoCartaoProcessar.PinPadConfirmacaoComSenha()", ex);
        // With a window, a client cancel only shows the error and leaves the round unconfirmed, so
        // the cancel question follows. Without a window it counts as confirmed and ends the loop;
        // the result then depends only on whether encrypted data was captured.
        if (ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByClientException) {
          if (DalbeTorClient.VISIBLE) {
            io_transaction_manager.io_client.new V$PagueClientWindowException(
              ex);
            lb_confirmado = false;
          } else {
            lb_confirmado = true;
            io_transaction_manager.io_client.new V$PagueClientWindowException("Transação cancelada", ex);
            io_transaction_manager.io_wn_processar.TodosComponentesRemover();
          }
        } else {
          // Any other kind of cancel aborts the whole processing step.
          throw new DalbeTorProcessamentoException(ex);
        }
      } catch (Exception ex) {
        LOGGER.error("DalbeTorBotaoCartaoProcessar.PinPadConfirmacaoComSenha()", ex);
        // With a window, any other failure aborts. Without one, the error is shown, the processing
        // window is cleared and the round stays unconfirmed, so the cancel question follows.
        if (DalbeTorClient.VISIBLE) {
          throw new DalbeTorProcessamentoException(ex);
        } else {
          io_transaction_manager.io_client.new V$PagueClientWindowException(null,
            "Transação cancelada", false, ex);
          io_transaction_manager.io_wn_processar.TodosComponentesRemover();
        }
      }

      if (!lb_confirmado) {
        // The ask-cancel action is taken from this button's action map, invoked directly with a
        // null event, and then queried for the operator's answer.
        DalbeTorWindowTransacaoProcessar.ActionAskCancel lo_action_cancel = (DalbeTorWindowTransacaoProcessar.ActionAskCancel) getActionMap().get(DalbeTorWindowTransacaoProcessar.COMMAND_ASK_CANCEL);

        lo_action_cancel.actionPerformed(null);
        lb_cancelar = lo_action_cancel.StatusCanceladoGet();

        // The transaction keeps waiting only while the operator has not cancelled.
        ib_transaction_wait = !lb_cancelar;
      }

    } while (!lb_confirmado && !lb_cancelar);

    // Example: PIN confirmed but ih_transacao_informacao_criptografada is null, so the result is
    // false, which the caller turns into a processing exception with message 18.
    if (lb_confirmado
      && io_transaction_manager.io_client.PinpadGet().ih_transacao_informacao_criptografada != null) {
      return true;
    } else {
      return false;
    }
  }
  /**
   * Sent through DadoColetar, when no window is shown, before each cardholder confirmation step.
   */
  private final static String MENSAGEM_PORTADOR_CONFIRMAR = "Aguardando confirmação do portador...";
  /**
   * Used in place of the PIN text when the datastore does not require PIN collection on chip.
   */
  private final static String MENSAGEM_CHIP_PROCESSAR = "Processando o cartão com CHIP";

  /**
   * After a reply, handles only response "077" that carries a PIN-pad positive-confirmation
   * request while a PIN-pad is present. The cardholder is asked on the PIN-pad, the NSU just
   * received becomes the original NSU, and ib_transaction_send is raised. Any other reply, a
   * missing request or a missing PIN-pad leaves all state unchanged.
   */
  @Override
  protected final void TransactionReceivedVerify() throws Exception {

    DalbeTorTransacao lo_transaction = io_transaction_manager.TransactionGet();

    if ("077".equals(lo_transaction.is_resposta)
      && lo_transaction.io_transacao_confirmacao_positiva_pinpad != null
      && io_transaction_manager.io_client.PinpadGet() != null) {

      if (!DalbeTorClient.VISIBLE) {
        DadoColetar(DalbeTorBotaoCartaoProcessar.MENSAGEM_PORTADOR_CONFIRMAR);
      }

      io_transaction_manager.io_client.PinpadGet().ConfirmacaoPositivaPerguntar();
      // Copied after the cardholder answers, so the follow-up message refers to the NSU of this
      // reply.
      lo_transaction.in_nsu_original = lo_transaction.in_nsu;
      ib_transaction_send = true;
    }
  }

  /**
   * Runs every cardholder step that must come before sending, then calls the base send. The steps
   * are skipped when in_transacao_valor_dinheiro is set. Any step can clear ib_transaction_send,
   * which skips the prompts, the chip-finish decision and loyalty collection, but the base send is
   * still called. The negated-offline message check in the finally block runs whatever the
   * outcome.
   */
  @Override
  protected void TransactionToServerSendAndReceive() throws Exception {
    // Both flags are reset on each send; the chip, PIN and cancel paths below can clear
    // ib_transaction_wait.
    ib_finish_chip = false;
    ib_transaction_wait = true;

    DalbeTorTransacao.TransacaoCartao lo_transacao_cartao = io_transaction_manager.TransactionGet().TransacaoCartaoGet();
    int ln_quantidade_perguntas = 0;

    // The whole PIN, chip and cardholder-confirmation block applies only when no cash value is set
    // on the transaction.
    if (io_transaction_manager.TransactionGet().in_transacao_valor_dinheiro == null) {
      // Chip collection runs when all three hold. First, entry is "Circuito Integrado", or
      // "Contactless" with a card type other than the simulator constant. Second, none of the five
      // listed acquirers is configured, or the type is not pre-authorization capture. Third, the
      // type is not a network status query. Because && binds tighter than ||, the simulator test
      // applies only to contactless. Example: contactless, REDECARD configured, type is a sale, so
      // collection runs because the type is not pre-authorization capture.
      if ((("Circuito Integrado".equals(lo_transacao_cartao.is_entrada))
        || (("Contactless".equals(lo_transacao_cartao.is_entrada)))
          && (io_transaction_manager.io_client.PinpadGet().in_cartao_tipo.compareTo(VeSPinpadCompartilhado.CARTAO_TIPO_CHIP_CONTACTLESS_MAGNETIC_SIMULATOR) != 0))
        && (!io_transaction_manager.io_datastore.ContainsAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_REDECARD)
        && !io_transaction_manager.io_datastore.ContainsAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_USEREDE)
        && !io_transaction_manager.io_datastore.ContainsAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_BIN)
        && !io_transaction_manager.io_datastore.ContainsAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_FIRSTDATA)
        && !io_transaction_manager.io_datastore.ContainsAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_SIPAG)
        || !DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR.equalsIgnoreCase(io_transaction_manager.TransactionGet().is_tipo))
        && !DalbeTorClientUtil.TRANSACAO_TIPO_REDE_STATUS_CONSULTAR.equalsIgnoreCase(io_transaction_manager.TransactionGet().is_tipo)) {
        SenhaPortadorColetar();
      }

      // SenhaPortadorColetar sets ib_aborted_by_goonchip when a chip error switched the card to
      // fallback; in that case no cardholder confirmation is asked.
      if (!ib_aborted_by_goonchip) {
        // The datastore gives the confirmation mode for the current PIN-pad. Simple, with-PIN and
        // impossible modes each have a branch, and any other value only aborts the PIN-pad.
        Byte ln_confirmacao_portador =
          io_transaction_manager.io_datastore.
          StatusConfirmacaoPortadorGet(
          io_transaction_manager.io_client.PinpadGet());
        boolean ib_confirmar = true;

        if (ln_confirmacao_portador == DalbeTorConfiguracaoPesquisar.STATUS_CONFIRMACAO_PORTADOR_SIMPLES) {
          if (!DalbeTorClient.VISIBLE) {
            DadoColetar(DalbeTorBotaoCartaoProcessar.MENSAGEM_PORTADOR_CONFIRMAR);
          }

          // The default option is "Não" (index 1), so pressing Enter without moving focus never
          // confirms.
          final String[] ls_options = {"Sim", "Não"};
          // Lets Enter activate whichever button has focus while these dialogs are open; set back
          // to false after the loop.
          UIManager.put("Button.defaultButtonFollowsFocus", true);
          while (ib_confirmar) {
            try {
              // When ConfirmMessageDisplay returns true, the loop ends and sending is left
              // untouched. A false return asks the operator. With no PIN-pad the loop ends at
              // once.
              if (io_transaction_manager.io_client.PinpadGet() != null && !io_transaction_manager.io_client.PinpadGet().ConfirmMessageDisplay()) {
                if (DalbeTorClient.VISIBLE) {
                  final int ln_resposta = JOptionPane.showOptionDialog(null, io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(14), false),
                    "",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    ls_options,
                    ls_options[1]);

                  // Answer 0 is "Sim", which stops sending. "Não" or closing the dialog
                  // (JOptionPane returns -1) repeats the PIN-pad question.
                  if (ln_resposta == 0) {
                    ib_transaction_send = false;
                  } else {
                    // Skips the loop exit below, so the PIN-pad is asked again.
                    continue;
                  }
                } else {
                  // Without a window a refusal ends the transaction: the error is shown, the
                  // processing window is cleared and sending stops.
                  io_transaction_manager.io_client.new V$PagueClientWindowException("Transação cancelada", null);
                  io_transaction_manager.io_wn_processar.TodosComponentesRemover();
                  ib_transaction_send = false;
                }
              }
              ib_confirmar = false;
            } catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByClientException ao_ex_canceled_by_client) {
              // If the client cancels on the PIN-pad and the operator answers anything but "Sim",
              // the loop keeps asking. With no visible window, the error is reported and sending
              // stops.
              if (DalbeTorClient.VISIBLE) {
                final int ln_resposta = JOptionPane.showOptionDialog(null, io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(14), false),
                  "",
                  JOptionPane.YES_NO_OPTION,
                  JOptionPane.QUESTION_MESSAGE,
                  null,
                  ls_options,
                  ls_options[1]);

                if (ln_resposta == 0) {
                  ib_transaction_send = false;
                  ib_confirmar = false;
                }
              } else {
                io_transaction_manager.io_client.new V$PagueClientWindowException(DalbeTorBotaoCartaoProcessar.MENSAGEM_TRANSACAO_CANCELADA_PORTADOR, ao_ex_canceled_by_client);
                io_transaction_manager.io_wn_processar.TodosComponentesRemover();
                ib_transaction_send = false;
                ib_confirmar = false;
              }
            }
          }

          UIManager.put("Button.defaultButtonFollowsFocus", false);
        } else if (ln_confirmacao_portador == DalbeTorConfiguracaoPesquisar.STATUS_CONFIRMACAO_PORTADOR_COM_SENHA) {
          // Before PIN confirmation, any pending PIN-pad command is aborted with a 1 * 1000
          // timeout, unless the automation interaction is the driver kind. A failed abort or an
          // exception drops the PIN-pad reference, and the next test then treats that as no
          // PIN-pad.
          try {
            if (!(io_transaction_manager.io_client_to_server.io_client_automation_interaction instanceof VSPagueClientAutomationInteractionDriver)
              && io_transaction_manager.io_client.PinpadGet() != null
              && !io_transaction_manager.io_client.PinpadGet().PP_Abort(1 * 1000)) {
              LOGGER.warn("Identificou que nao existe mais PIN-Pad na porta COM..");
              io_transaction_manager.io_client.PinpadSet(null);
            }
          } catch (Exception ex) {
            LOGGER.error("DalbeTorBotaoCartaoProcessar.PinPadConfirmacaoComSenha()", ex);
            io_transaction_manager.io_client.PinpadSet(null);
          }
          // Without a connected PIN-pad the transaction fails only when the datastore makes the
          // PIN-pad mandatory; otherwise it goes on with no PIN confirmation.
          if (io_transaction_manager.io_client.PinpadGet() == null || !io_transaction_manager.io_client.PinpadGet().Connected()) {
            if (io_transaction_manager.DatastoreGet().TransacaoPinpadObrigatorioVerificar()) {
              ib_transaction_send = false;
              throw new DalbeTorProcessamentoException(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(70), true));
            }
          } else if (("Circuito Integrado".equals(lo_transacao_cartao.is_entrada)
            || "Contactless".equals(lo_transacao_cartao.is_entrada))
            && (io_transaction_manager.io_client.PinpadGet().ib_transacao_senha_offline_verificada
            || io_transaction_manager.io_client.PinpadGet().ib_transacao_senha_online_verificar)) {
            // senha já verificada pelo chip
          } else if (!PinPadConfirmacaoComSenha()) {
            // PIN confirmation failed or was cancelled, so sending stops and the datastore's
            // network text for message 18 is raised.
            ib_transaction_send = false;
            throw new DalbeTorProcessamentoException(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(18), false));
          }

        } else if (ln_confirmacao_portador == DalbeTorConfiguracaoPesquisar.STATUS_CONFIRMACAO_PORTADOR_IMPOSSIBILITADA) {
          // Confirmation is impossible. With a window this aborts by exception. Without one it is
          // reported and sending stops, and the method still goes on to the base send.
          if (DalbeTorClient.VISIBLE) {
            throw new DalbeTorProcessamentoException(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(20), false));
          } else {
            io_transaction_manager.io_client.new V$PagueClientWindowException(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(20), false), null);
            io_transaction_manager.io_wn_processar.TodosComponentesRemover();
            ib_transaction_send = false;
          }
        } else {
          try {
            // For any other mode the PIN-pad is aborted in the same way and its reference dropped
            // on failure, with no confirmation asked.
            if (!(io_transaction_manager.io_client_to_server.io_client_automation_interaction instanceof VSPagueClientAutomationInteractionDriver)
              && io_transaction_manager.io_client.PinpadGet() != null
              && !io_transaction_manager.io_client.PinpadGet().PP_Abort(1 * 1000)) {
              LOGGER.warn("Identificou que nao existe mais PIN-Pad na porta COM..");
              io_transaction_manager.io_client.PinpadSet(null);
            }
          } catch (Exception ex) {
            LOGGER.warn(ex.getMessage(),ex);
            io_transaction_manager.io_client.PinpadSet(null);
          }
        }
      }
    }

    if (ib_transaction_send) {
      // Positive-confirmation prompts configured in the datastore for the cardholder.
      DalbeTorConfirmacaoPositiva[] lo_perguntas = io_transaction_manager.io_datastore.
        PromptClienteGet();

      try {
        // Prompts are skipped when the chip step ended with goonchip response 1. A null PIN-pad or
        // prompt array raises NullPointerException, which is caught as zero prompts.
        ln_quantidade_perguntas = (io_transaction_manager.io_client.PinpadGet().in_transacao_resposta_goonchip != 1) ? lo_perguntas.length : 0;
      } catch (NullPointerException ex) {
        ln_quantidade_perguntas = 0;
      }

      // Financed consultations never show these prompts, even when some are configured.
      if (ln_quantidade_perguntas > 0 && !DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO.equalsIgnoreCase(io_transaction_manager.TransactionGet().is_tipo)) {
        if (!DalbeTorClient.VISIBLE) {
          DadoColetar(DalbeTorBotaoCartaoProcessar.MENSAGEM_PORTADOR_CONFIRMAR);
        }

        io_transaction_manager.io_client.PinpadGet().ConfirmacaoPositivaPerguntar(lo_perguntas);
      }

      // Logs whether entry is chip or contactless, and whether the card counts as offline; a null
      // flag is logged as offline.
      LOGGER.debug("IS_ENTRADA: " + ((lo_transacao_cartao != null)
        && ("Circuito Integrado".equals(lo_transacao_cartao.is_entrada)
        || "Contactless".equals(lo_transacao_cartao.is_entrada)))
        + " OFF_LINE: " + ((lo_transacao_cartao.ib_status_off_line == null)
        || lo_transacao_cartao.ib_status_off_line));

      // The chip finish is scheduled when all of these hold. Entry is "Circuito Integrado", or
      // contactless with an EMV contactless card. The offline flag is null, or the issuer-script
      // check passes for the card's acquirer and record index. None of six acquirers is
      // configured, or the type is not pre-authorization capture. The type is none of the
      // currency, balance, financed or network status queries. Example: chip entry, null offline
      // flag, no listed acquirer, a sale, so the result is true.
      ib_finish_chip = (lo_transacao_cartao != null)
        && (("Circuito Integrado".equals(lo_transacao_cartao.is_entrada)
          || "Contactless".equals(lo_transacao_cartao.is_entrada) && (io_transaction_manager.io_client.PinpadGet().in_cartao_tipo == VeSPinpadCompartilhado.CARTAO_TIPO_EMV_CONTACTLESS))
          && (lo_transacao_cartao.ib_status_off_line == null
          || (lo_transacao_cartao.ib_status_off_line != null) && io_transaction_manager.DatastoreGet().TransactionIssuerScriptVerify(io_transaction_manager.io_client.PinpadGet().in_cartao_rede_adquirente.intValue(), io_transaction_manager.io_client.PinpadGet().in_cartao_registro_indice.intValue()))
          && (!io_transaction_manager.io_datastore.ContainsAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_REDECARD)
          && !io_transaction_manager.io_datastore.ContainsAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_USEREDE)
          && !io_transaction_manager.io_datastore.ContainsAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_GLOBALPAY)
          && !io_transaction_manager.io_datastore.ContainsAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_BIN)
          && !io_transaction_manager.io_datastore.ContainsAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_FIRSTDATA)
          && !io_transaction_manager.io_datastore.ContainsAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_SIPAG)
          || !DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR.equalsIgnoreCase(io_transaction_manager.TransactionGet().is_tipo))
          && !DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_MOEDA_CONSULTAR.equalsIgnoreCase(io_transaction_manager.TransactionGet().is_tipo)
          && !DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO.equalsIgnoreCase(io_transaction_manager.TransactionGet().is_tipo)
          && !(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO.equalsIgnoreCase(io_transaction_manager.TransactionGet().is_tipo))
          && !DalbeTorClientUtil.TRANSACAO_TIPO_REDE_STATUS_CONSULTAR.equalsIgnoreCase(io_transaction_manager.TransactionGet().is_tipo));

       // Loyalty collection runs last, after the prompts, and can clear ib_transaction_send or
       // throw.
       transacaoCartaoColetaFidelidade();
    }

    try {
      // A DalbeTorClientException with code 30001 from the base send ends this method without
      // error; every other exception propagates. In both cases the finally block still runs.
      super.TransactionToServerSendAndReceive();
    } catch (DalbeTorClientException ex) {
      LOGGER.warn("Erro durante o envio da mensagem ao server.", ex);
      if (ex.in_code == 30001) {
        return;
      } else {
        throw ex;
      }

    } finally {
      // Shows the not-authorized-by-card message when the chip step ended with goonchip response 1
      // on an EMV or EMV contactless card.
      transacaoMensagemNegadaOffMostrar();
    }
  }

  /**
   * Shown when the cardholder cancels on the PIN-pad during simple confirmation with no window.
   */
  private final static String MENSAGEM_TRANSACAO_CANCELADA_PORTADOR = "Transação cancelada pelo portador do cartão";
  /**
   * Runs PP_GoOnChip while io_th_password points to the current thread. PIN-pad exceptions are
   * sorted by kind. A goonchip response of 1 is absorbed and resets sequencing fields. Chip-level
   * errors on a network configured for chip entry switch the card to fallback when a window
   * exists. Anything else propagates. io_th_password is cleared on every exit.
   */
  protected void SenhaPortadorColetar() throws Exception {
    try {
      io_th_password = Thread.currentThread();

      // The automation side gets "AGUARDE A SENHA" when the datastore requires PIN on chip, and
      // the chip processing text otherwise.
      if (!DalbeTorClient.VISIBLE) {
        DadoColetar((io_transaction_manager.io_datastore.TransacaoChipObrigatorioColetarSenha())
          ? DalbeTorBotaoCartaoProcessar.MENSAGEM_SENHA_COLETAR
          : DalbeTorBotaoCartaoProcessar.MENSAGEM_CHIP_PROCESSAR);
      }

      io_transaction_manager.io_client.PinpadGet().PP_GoOnChip();
    } catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoException ex) {
      // Goonchip response 1 clears the wait flag, the sequential and the original NSU. Only
      // financed consultations also stop sending; other types still go through the base send.
      if (io_transaction_manager.io_client.PinpadGet().in_transacao_resposta_goonchip == 1) {
        if (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO.equals(io_transaction_manager.TransactionGet().is_tipo)) {
          ib_transaction_send = false;
        }
        ib_transaction_wait = false;
        io_transaction_manager.TransactionGet().in_sequencial = null;
        io_transaction_manager.TransactionGet().in_nsu_original = null;
        return;
      } else if (ConfiguracaoChipVerificar()
        && (ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardErrorException
        || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardDumbException
        || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoSamErrorException
        || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoErrorFallBackException
        || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardApplicationUnavailableException
        || ex instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoCardProblemException)) {
        // erro para a tela
        if (DalbeTorClient.VISIBLE) {
          // With a window, the six chip, SAM, fallback, application and card-problem errors are
          // shown and the card is switched to fallback. Sending and waiting stop, and
          // ib_aborted_by_goonchip makes the caller skip cardholder confirmation. Without a window
          // the exception propagates.
          io_transaction_manager.io_client.new V$PagueClientWindowException(
            ex);
          io_transaction_manager.TransactionGet().TransacaoCartaoGet().FallbackSet();

          ib_transaction_send = false;
          ib_transaction_wait = false;
          ib_aborted_by_goonchip = true;
          return;
        } else {
          throw ex;
        }
      } else {
        // Errors on a network without chip entry, or of any other kind, propagate unchanged.
        throw ex;
      }
    } finally {
      // Runs on every exit path, the early returns included.
      io_th_password = null;
    }
  }

  /**
   * Raised or shown when loyalty collection is cancelled.
   */
  private final static String MENSAGEM_TRANSACAO_CANCELADA_OPERADOR = "Transação cancelada pelo operador";
  /**
   * Finishes the reply phase in a fixed order. Currency conversion runs first and can resend. Then
   * comes an early display for some Cielo cases, then the chip finish, then a choice among offline
   * checking, no display, or the base display. Example: chip sale, approved reply, ib_finish_chip
   * true, so PP_FinishChip runs, approval is recomputed, and the base display follows.
   */
  @Override
  protected void TransactionResultOnVideoShow() {

    // Runs first because it can reset reply fields and send again through the base class before
    // the rest of this method reads them.
    PinPadInformacaoMoedaConsultarColetar();

    DalbeTorTransacao lo_transaction = io_transaction_manager.TransactionGet();

    // Cielo card-maintenance "Atualiza Chip" replies, and Cielo AMEX replies that carry a problem,
    // are displayed now. io_problem is then cleared, so the chip-finish conditions below treat the
    // transaction as having no problem.
    if (DalbeTorClientUtil.TRANSACAO_REDE_CIELO.equals(io_transaction_manager.TransactionGet().is_rede)
      && (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_CARTAO.equals(io_transaction_manager.TransactionGet().is_tipo)
        && "Atualiza Chip".equals(io_transaction_manager.TransactionGet().is_transacao_produto)
        || (io_transaction_manager.TransactionGet().TransacaoCartaoGet() != null
        && io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_administradora != null
        && io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_administradora.toUpperCase().contains("AMEX"))
        && lo_transaction.io_problem != null)) {

      super.TransactionResultOnVideoShow();
      lo_transaction.io_problem = null;
    }

    // Captured before PP_FinishChip, so the leg-3 test below judges the network reply as it stood
    // before the chip finish.
    final boolean lb_transacao_resposta_rede_ok = DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(lo_transaction.is_resposta);
    // The chip is finished when it is scheduled and a card number was read. The problem must not
    // be a network exception with code 20306. A problem on leg 1 must come with a reply. Example:
    // a problem is set, is_resposta is null and in_perna is 1, so the finish is skipped.
    if (ib_finish_chip
      && (io_transaction_manager.io_client.PinpadGet().is_cartao_numero != null)
      && (lo_transaction.io_problem == null || !(lo_transaction.io_problem instanceof DalbeTorServerRedeException) || (((DalbeTorServerRedeException) lo_transaction.io_problem).in_code != 20306))
      && (lo_transaction.io_problem == null || lo_transaction.is_resposta != null || lo_transaction.in_perna.compareTo(1L) != 0)) {
      // Cleared before the finish so the chip is finished at most once per send, even when the
      // finish throws.
      ib_finish_chip = false;

      try {
        // Keeps the reply as it was before the chip finish; approval is then recomputed from
        // is_resposta.
        lo_transaction.is_resposta_original = lo_transaction.is_resposta;
        io_transaction_manager.io_client.PinpadGet().PP_FinishChip();
        ib_transacao_aprovada = DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(lo_transaction.is_resposta);

        // On leg 3, with a null offline flag, a reply outside the OK group is finalized with
        // TransacaoFinalizar(false) when the network is Cielo, Redecard or Userede. The network is
        // taken from the transaction or from the capture network, and the capture network may also
        // be Edenred.
        if ((lo_transaction.in_perna.compareTo(3L) == 0
          && lo_transaction.TransacaoCartaoGet().ib_status_off_line == null
          && !lb_transacao_resposta_rede_ok
          ) && ((
          (lo_transaction.is_rede != null && (
            DalbeTorClientUtil.TRANSACAO_REDE_CIELO.equalsIgnoreCase(lo_transaction.is_rede)
            || DalbeTorClientUtil.TRANSACAO_REDE_REDECARD.equalsIgnoreCase(lo_transaction.is_rede)
            || DalbeTorClientUtil.TRANSACAO_REDE_USEREDE.equalsIgnoreCase(lo_transaction.is_rede)
            )))
          || (DalbeTorClientUtil.TRANSACAO_REDE_CIELO.equalsIgnoreCase(io_transaction_manager.io_datastore.RedeNomeCapturar())
            || DalbeTorClientUtil.TRANSACAO_REDE_REDECARD.equalsIgnoreCase(io_transaction_manager.io_datastore.RedeNomeCapturar())
            || DalbeTorClientUtil.TRANSACAO_REDE_USEREDE.equalsIgnoreCase(io_transaction_manager.io_datastore.RedeNomeCapturar())
          || DalbeTorClientUtil.TRANSACAO_REDE_EDENRED.equalsIgnoreCase(io_transaction_manager.io_datastore.RedeNomeCapturar())
          ))) {

          io_transaction_manager.TransacaoFinalizar(false);
        }

      } catch (Throwable ex) {
        // A contactless EMV card that fails to finish is treated as online with reply "000", and
        // no error is shown.
        if (("Contactless".equals(lo_transaction.TransacaoCartaoGet().is_entrada))
          && (io_transaction_manager.io_client.PinpadGet().in_cartao_tipo == VeSPinpadCompartilhado.CARTAO_TIPO_EMV_CONTACTLESS)) {
          LOGGER.error("Erro ao finalizar o chip. Erro: " + ex);
          lo_transaction.TransacaoCartaoGet().ib_status_off_line = null;
          lo_transaction.is_resposta = "000";
        } else {
          // Both branches show the error; only the one without a window also clears the processing
          // window.
          if (DalbeTorClient.VISIBLE) {
            io_transaction_manager.io_client.new V$PagueClientWindowException(
              ex);
          } else {
            io_transaction_manager.io_client.new V$PagueClientWindowException(
              ex);
            io_transaction_manager.io_wn_processar.TodosComponentesRemover();
          }

          // An approved reply whose chip finish failed becomes "078", with undo type DCX and the
          // error text as the reply message. Replies that were not approved are left as they are.
          if (DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(lo_transaction.is_resposta)) {
            lo_transaction.is_resposta = "078";
            lo_transaction.setTipoDesfazimento(VSPagueTipoDesfazimentoClient.DCX.name());
            lo_transaction.is_resposta_mensagem = ex.getMessage();
          }
        }
      }
    }

    // Offline responses Y3/Z3, or an empty response on GlobalPay, go to offline checking instead
    // of the normal result display. Financing queries are excluded. A null is_resposta is not
    // treated as empty.
    if (lo_transaction.TransacaoCartaoGet() != null
      && lo_transaction.TransacaoCartaoGet().ib_status_off_line != null
      && ("Y3".equals(lo_transaction.is_resposta) || "Z3".equals(lo_transaction.is_resposta)
        || (("".equals(lo_transaction.is_resposta)) && (DalbeTorClientUtil.TRANSACAO_REDE_GLOBALPAY.equals(io_transaction_manager.TransactionGet().is_rede))))
      && !DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO.equals(lo_transaction.is_tipo)) {
      // Offline checking takes the place of the base display for these replies.
      TransacaoOffLineChecar();
    }
    else if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_CARTAO.equals(io_transaction_manager.TransactionGet().is_tipo)
      && DalbeTorClientUtil.TRANSACAO_REDE_CIELO.equals(io_transaction_manager.TransactionGet().is_rede)
      && "Atualiza Chip".equals(io_transaction_manager.TransactionGet().is_transacao_produto)
      && "Z3".equalsIgnoreCase(io_transaction_manager.TransactionGet().is_resposta)) {
      // Atualização de chip com resposta Z3: nada a mostrar
    } else {
      // Every reply not caught by the two tests above goes to the base display.
      super.TransactionResultOnVideoShow();
    }
  }

  /*
   * Verifica se alguma rede selecionada, igual à rede da transação, tem entrada por chip configurada.
   */
  public final boolean ConfiguracaoChipVerificar() {
    boolean lb_chip = false;
    DalbeTorConfiguracaoData lo_cfg_data = io_transaction_manager.io_datastore.ConfiguracaoDataGet();

    int[] ln_rede_index = io_transaction_manager.io_datastore.RedeIndexGet();

    // Scans the selected network indices and stops at the first one whose network equals the
    // transaction's and whose ib_entrada_chip is TRUE; a null flag counts as no chip. Example:
    // indices [4, 7], entry 4 is another network, entry 7 is the same network with chip TRUE, so
    // the result is true after two steps.
    for (int ln_indice = 0; !lb_chip && ln_indice < ln_rede_index.length; ln_indice++) {
      lb_chip = lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_indice]].io_valor_loja_rede.is_rede.equals(io_transaction_manager.TransactionGet().is_rede)
        && (lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_indice]].io_valor_loja_rede.io_configuracao.ib_entrada_chip != null
        && lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_indice]].io_valor_loja_rede.io_configuracao.ib_entrada_chip);
    }

    return lb_chip;
  }

  /**
   * Sends a message-only collection to the automation with the success-confirmation code, then
   * checks the answer against the sequential that Send left in the same object. Failures do not
   * propagate: they are shown as an error window and the processing window is cleared, so callers
   * go on.
   */
  public final void DadoColetar(String as_message) {
    final DalbeTorClientToAutomation lo_automation_send = new DalbeTorClientToAutomation("");
    lo_automation_send.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
    lo_automation_send.automacao_coleta_mensagem = new String[]{as_message};
    try {
      io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send(lo_automation_send, 0, true, null);
      io_transaction_manager.io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir(lo_automation_send.automacao_coleta_sequencial, DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);
    } catch (Exception ex) {
      io_transaction_manager.io_client.new V$PagueClientWindowException(ex);
      io_transaction_manager.io_wn_processar.TodosComponentesRemover();
    }
  }

  @Override
  public boolean isCollect() {
    // Card processing always reports itself as collecting.
    return true;
  }

  /**
   * Returns the first selected network configuration whose EMV identification equals the acquirer
   * network read from the card. Returns null when there is no PIN-pad, either value is null, or
   * nothing matches.
   */
  private final DalbeTorValorLojaRedeConfiguracao ConfiguracaoAdquirenteGet() {
    DalbeTorValorLojaRedeConfiguracao lo_loja_rede = null;

    int[] ln_rede_idex = io_transaction_manager.DatastoreGet().RedeIndexGet();

    for (int ln_rede = 0;
      ln_rede < ln_rede_idex.length && lo_loja_rede == null;
      ln_rede++) {
      if (io_transaction_manager.io_client.PinpadGet() != null
        && io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_parametro[ln_rede_idex[ln_rede]].io_valor_loja_rede.io_configuracao.in_emv_identificacao != null
        && io_transaction_manager.io_client.PinpadGet().in_cartao_rede_adquirente != null
        && io_transaction_manager.io_client.PinpadGet().in_cartao_rede_adquirente.compareTo(io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_parametro[ln_rede_idex[ln_rede]].io_valor_loja_rede.io_configuracao.in_emv_identificacao) == 0) {

        lo_loja_rede = io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_parametro[ln_rede_idex[ln_rede]].io_valor_loja_rede;
      }
    }

    return lo_loja_rede;
  }

  /**
   * Datastore state that TransacaoOriginalAlterar saves before it resets the datastore; null until
   * that runs.
   */
  private DalbeTorConfiguracaoClient io_configuracao_original = null;

  protected final DalbeTorConfiguracaoClient TransacaoConfiguracaoOriginalGet() {
    return io_configuracao_original;
  }

  /**
   * Rebuilds the datastore selection for another transaction type on the same parameters. The
   * current state is saved, the leg is cleared, and the old type is kept in is_tipo_original.
   * Reset runs before the new type is set, so the filters below start from the reset data. The
   * filters narrow by type, network, card number and entry, product, payment form and financer,
   * each only when its value is present. The datastore's TransacaoFinalizar then closes the
   * selection.
   */
  protected final void TransacaoOriginalAlterar(final String as_tipo_transacao, final String as_produto) throws Exception {

    io_configuracao_original = io_transaction_manager.DatastoreGet().getState();
    io_transaction_manager.DatastoreGet().TransacaoGet().in_perna = null;
    ParametersGet().is_tipo_original = ParametersGet().is_tipo;
    io_transaction_manager.DatastoreGet().Reset(ParametersGet());

    ParametersGet().is_tipo = as_tipo_transacao;
    // Layouts above 1 need the client-to-server side reconfigured for the new type before
    // filtering.
    if (io_transaction_manager.io_client_to_server.ParameterInformationGet().getLayout() > 1) {
      io_transaction_manager.io_client_to_server.configuraTransacao();
    }
    io_transaction_manager.DatastoreGet().TransacaoTipoFiltrar(ParametersGet().is_tipo);
    // obter somente rede
    if (ParametersGet().is_rede != null) {
      TransacaoProdutoRedeFiltrar(ParametersGet().is_rede);
      // Runs after TransacaoProdutoRedeFiltrar, which may have replaced the network index list.
      io_transaction_manager.DatastoreGet().IndexOrganizar();
    }

    if (ParametersGet().TransacaoCartaoGet() != null) {
      io_transaction_manager.DatastoreGet().CartaoNumeroFiltrar(ParametersGet().TransacaoCartaoGet().is_cartao_numero, true);
      // Entry-type filtering receives the PIN-pad's statistical data and the PIN-pad itself, or
      // nulls when there is no PIN-pad.
      io_transaction_manager.DatastoreGet().CartaoEntradaTipoFiltrar(ParametersGet().TransacaoCartaoGet().is_entrada, io_transaction_manager.io_client.PinpadGet() != null ? io_transaction_manager.io_client.PinpadGet().StatisticalDataGet() : null, false, io_transaction_manager.io_client.PinpadGet());
    }

    if (as_produto != null) {
      io_transaction_manager.DatastoreGet().ProdutoFiltrar(as_produto);
    }

    if (ParametersGet().is_pagamento != null) {
      // The payment form is translated by TipoPagamentoGet before filtering.
      io_transaction_manager.DatastoreGet().TransacaoPagamentoFormaFiltrar(TipoPagamentoGet());
    }

    if (ParametersGet().is_financiado != null) {
      io_transaction_manager.DatastoreGet().TransacaoFinanciadorFiltrar(ParametersGet().is_financiado);
    }

    io_transaction_manager.DatastoreGet().TransacaoFinalizar(io_transaction_manager.io_client, io_transaction_manager.io_client.PinpadGet());
  }

  /**
   * Translates is_pagamento into the Cielo-specific payment constants when Cielo is the capture
   * network; for other networks, or a null value, the value passes through. Example: Cielo,
   * parcelado, administrator financer and debit card type give PARCELADO_VISANET. On Cielo, an
   * unlisted payment form, or parcelado with another financer, gives null.
   */
  private final Object TipoPagamentoGet() {
    String lo_fixed_value = ParametersGet().is_pagamento;
    String lo_return_fixed_value = null;

    if ((DalbeTorClientUtil.TRANSACAO_REDE_CIELO.equals(io_transaction_manager.io_datastore.RedeNomeCapturar()))
      && (lo_fixed_value != null)) {
      if (lo_fixed_value.equals(DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA)) {
        lo_return_fixed_value = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA_VISANET;
      } else if (lo_fixed_value.equals(DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO)) {
        if (DalbeTorClientUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO.
          equals(io_transaction_manager.TransactionGet().is_financiado)) {
          lo_return_fixed_value = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO_LOJA_VISANET;
        } else if (DalbeTorClientUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA.
          equals(io_transaction_manager.TransactionGet().is_financiado)) {

          if (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO.
            equals(io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_tipo)) {
            lo_return_fixed_value = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO_VISANET;
          } else {
            lo_return_fixed_value = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO_ADM_VISANET;
          }
        }
      } else if (lo_fixed_value.equals(DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PRE_DATADO)) {
        lo_return_fixed_value = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PRE_DATADO_VISANET;
      } else if (lo_fixed_value.equals(DalbeTorClientUtil.TRANSACAO_PAGAMENTO_CREDIARIO)) {
        lo_return_fixed_value = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_CREDIARIO_VISANET;
      }
    } else {
      lo_return_fixed_value = lo_fixed_value;
    }

    return lo_return_fixed_value;
  }

  /**
   * Rejects an amount whose string form is longer than 13 characters before the base checks run.
   * Example: "12345678901234" has 14 characters and throws; a 13-character value goes on to super.
   */
  @Override
  public void PreConsistenciaFazer()
    throws DalbeTorProcessamentoException {

    if (io_transaction_manager.TransactionGet().ValorTotalGet() != null
      && io_transaction_manager.TransactionGet().ValorTotalGet().length() > 13) {
      throw new DalbeTorProcessamentoException("Valor total da transação excedeu o limite de 12 digitos");
    }

    super.PreConsistenciaFazer();
  }

  private static final String MENSAGEM_VALOR_EXCEDIDO = "Valor total da transação excedeu o limite de 12 digitos";

  /**
   * Sent through DadoColetar while the PIN is collected with no window.
   */
  private static final String MENSAGEM_SENHA_COLETAR = "AGUARDE A SENHA";
  private final static String MENSAGEM_LIGUE_EMISSOR = "TRANSAÇÃO NEGADA\nLIGUE EMISSOR";
  /**
   * Shown on the PIN-pad and, with no window, in the error window when the card declined offline.
   */
  private final static String MENSAGEM_NAO_AUTORIZADA = "TRANSACAO NÃO\nAUT. PELO CARTÃO";

  // Marca o fim da interação com o portador
  protected boolean ib_terminou_transacao = false;

  /**
   * Counts down an_timeout_mensagem seconds, one per second, showing "[n]Aguardando.." in the
   * window. It stops early when the parameters hold a problem, ib_terminou_transacao is set, or
   * the window is cancelled. An interrupted sleep is logged and skips that second's decrement, so
   * the count carries on. Example: 3 shows [2], [1], [0] over about 3 s; a value of 0 or less
   * returns at once.
   */
  protected final void TimerStart(final VeSWindowProgress ao_window, final int an_timeout_mensagem, final byte[] ah_resposta) {
    for (int ln_time = an_timeout_mensagem;
      (ln_time > 0) && (ParametersGet().io_problem == null) && (ib_terminou_transacao == false) && (ao_window.Canceled() == false);) {
      try {
        Thread.sleep(1000);
        ao_window.ProgressMessageSet((" [" + (--ln_time) + "]" + "Aguardando.. "));
        LOGGER.debug(" [" + ln_time + "]");
      } catch (InterruptedException e) {
        LOGGER.warn("Fluxo cancelado: ", e);
      }
    }
  }

  /**
   * Asks the operator and returns the cancel answer.
   */
  protected boolean TransacaoFluxoFinalizar() {
    return TransacaoFluxoFinalizar(true, true);
  }

  protected final boolean TransacaoFluxoFinalizar(
    final boolean ab_questionar) {
    return TransacaoFluxoFinalizar(ab_questionar, true);
  }

  /**
   * With ab_questionar, the ask-cancel action runs and its cancelled status is returned, ignoring
   * ab_finalizar. Without it, ab_finalizar is returned as given. Example: (false, false) returns
   * false without any dialog.
   */
  protected final boolean TransacaoFluxoFinalizar(
    final boolean ab_questionar,
    final boolean ab_finalizar) {

    boolean lb_finalizar_transacao = ab_finalizar;

    if (ab_questionar) {
      final DalbeTorWindowTransacaoProcessar.ActionAskCancel lo_action_cancel =
        (DalbeTorWindowTransacaoProcessar.ActionAskCancel) getActionMap().get(DalbeTorWindowTransacaoProcessar.COMMAND_ASK_CANCEL);

      lo_action_cancel.actionPerformed(null);
      lb_finalizar_transacao = lo_action_cancel.StatusCanceladoGet();

    }

    return lb_finalizar_transacao;
  }

  /**
   * Recomputes approval from the current reply and finalizes the processing window's components;
   * each step is skipped when its object is null.
   */
  protected final void TransacaoFluxoColetaFinalizar() {
    if (ParametersGet() != null) {
      ib_transacao_aprovada = DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(ParametersGet().is_resposta);
    }
    if (io_transaction_manager.io_wn_processar != null) {
      io_transaction_manager.io_wn_processar.TransacaoComponentesFinalizar();
    }
  }

  /**
   * Reads PIN-pad keys until one of ah_key is pressed, the PIN-pad disconnects, the parameters are
   * null, or ib_terminou_transacao is set. Returns the last key read, or 0xFF when none was read.
   * ESC (27) counts as a cancel request when ah_key has one entry, or two entries that do not
   * include 27. If the operator confirms, the transaction is marked as cancelled by the client,
   * with reply "078" and undo type DCP, and the PIN-pad shows "OPERACAO CANCELADA".
   */
  protected final byte PinPadKeyPressWait(final VeSWindowProgress ao_window_progress,
    final DalbeTorPinpad ao_pinpad,
    final byte[] ah_key) throws VeSWindowProgress.VeSWindowProgressException, Exception {
    // A one-element array starting at 0xFF, which is returned when no key is read and can be
    // searched with ArrayIndexOf.
    final byte[] lh_tecla_pressionada = new byte[]{(byte) 0xFF};

    while (ParametersGet() != null && VeSUtil.ArrayIndexOf(ah_key, lh_tecla_pressionada) < 0 && ao_pinpad.Connected() && !ib_terminou_transacao) {
      try {
        lh_tecla_pressionada[0] = ao_pinpad.PP_GetKeyPress();

        LOGGER.debug(VeSUtil.ByteToHexa(lh_tecla_pressionada));

        if ((ah_key.length == 2 && lh_tecla_pressionada[0] == 27 && VeSUtil.ArrayIndexOf(ah_key, new byte[]{27}) < 0 || ah_key.length == 1 && lh_tecla_pressionada[0] == 27)) {
          // The cancel question is asked without default finalization. Declining keeps the loop
          // running, since ESC is not an accepted key here.
          if (TransacaoFluxoFinalizar(true, false)) {
            ib_terminou_transacao = true;

            ParametersGet().is_resposta = "078";
            ParametersGet().setTipoDesfazimento(VSPagueTipoDesfazimentoClient.DCP.name());
            ParametersGet().io_problem = new VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByClientException("Operação cancelada pelo Cliente");
            ao_pinpad.PP_Display(ao_pinpad.DisplayFormatar("OPERACAO CANCELADA"));
          }
        }
      } catch (Exception ex) {
        // A failed key read ends the wait by setting ib_terminou_transacao, which also stops
        // TimerStart.
        LOGGER.debug("PP_GetKeyPress cancelado " + ex.getMessage());
        ib_terminou_transacao = true;
      }
    }
    return lh_tecla_pressionada[0];
  }

  /**
   * Marks the current transaction as undone and finalizes it: receipts are cleared, the reply is
   * set to "078", and TransacaoFinalizar(true) is called. On leg 1 the sequence is set to 3, with
   * the current NSU copied to the original NSU, when an original NSU exists; otherwise it is set
   * to 1. Example: leg 1, nsu 55, nsu_original 40 gives sequence 3 and nsu_original 55. Errors are
   * only logged.
   */
  protected final void TransacaoDesfazer() {
    LOGGER.debug("TransacaoDesfazer 1");
    try {
      ParametersGet().is_comprovante_resumido = ParametersGet().is_comprovante_primeira_via = ParametersGet().is_comprovante_segunda_via = null;
      if (ParametersGet().in_perna != null && VeSInteger.ONE.compareTo(ParametersGet().in_perna) == 0) {
        if (ParametersGet().in_nsu_original != null) {
          ParametersGet().in_sequencia = new VeSInteger(3L);
          ParametersGet().in_nsu_original = ParametersGet().in_nsu;
        } else {
          ParametersGet().in_sequencia = VeSInteger.ONE;
        }
      }
      ParametersGet().is_resposta = "078";
      io_transaction_manager.TransacaoFinalizar(true);
    } catch (Exception ex) {
      LOGGER.error("Problema no processamento de desfazimento: ", ex);
    }
    LOGGER.debug("TransacaoDesfazer 2");
  }

  /**
   * Apresenta ao portador as perguntas de conversão de moeda e registra se ele
   * aceitou a troca. Numa venda DCC aprovada com resposta do portador, reenvia
   * a transação ao servidor; sem resposta, marca a transação para desfazimento.
   */
  protected final void PinPadInformacaoMoedaConsultarColetar() {
    // Skipped once an acceptance value is stored. A one-key refusal stores null, so it does not
    // block a later run.
    if (ParametersGet().TransacaoConversaoMoedaGet() != null
      && ParametersGet().TransacaoConversaoMoedaGet().io_mensagem_pinpad != null
      && ParametersGet().TransacaoConversaoMoedaGet().is_cliente_aceitou_troca_moeda == null) {
      DalbeTorTransacao.TransacaoConversaoMoeda.MensagemConversao[] lo_pinpad_pergunta = ParametersGet().TransacaoConversaoMoedaGet().io_mensagem_pinpad;
      int ln_pergunta = 0;

      LOGGER.debug("Vai fazer " + lo_pinpad_pergunta.length + " perguntas");
      // Holds only the answer to the most recent question; the DCC step below reads it.
      byte[] opcaoSelecionada = new byte[0];
      // Stops early once a problem is recorded, for example by a confirmed ESC in
      // PinPadKeyPressWait.
      while (ln_pergunta < lo_pinpad_pergunta.length &&
        ParametersGet().io_problem == null) {

        if (lo_pinpad_pergunta[ln_pergunta] != null) {
          try {
            LOGGER.debug("Vai fazer a pergunta..", ln_pergunta);
            // Reset for each question so the flag left by the previous collection does not stop
            // the new timer or key wait.
            ib_terminou_transacao = false;
            ParametersGet().io_problem = null;
            // Typed-in cards collect the answer on the screen or through the automation; other
            // cards collect it on the PIN-pad.
            if ("Digitado".equals(ParametersGet().TransacaoCartaoGet().is_entrada)) {
              opcaoSelecionada = coletaOpcaoMoedaTela(lo_pinpad_pergunta[ln_pergunta]);
            } else {
              opcaoSelecionada = coletaOpcaoMoedaPinpad(lo_pinpad_pergunta[ln_pergunta]);
            }

            final DalbeTorTransacao.TransacaoConversaoMoeda lo_conversao_moeda = ParametersGet().TransacaoConversaoMoedaGet();
            // A problem recorded during collection is thrown so the catch logs it; the loop then
            // ends at its next check.
            if (ParametersGet().io_problem != null) {
              throw (Exception) ParametersGet().io_problem;
            }

            if (lo_pinpad_pergunta[ln_pergunta].ih_teclas_resposta != null) {
              // With two keys, the first accepts, and the second or 0xFF refuses; any other byte
              // leaves the answer unset. Accepting replaces in_moeda and in_valor with the
              // converted currency and amount.
              if (lo_pinpad_pergunta[ln_pergunta].ih_teclas_resposta.length > 1) {
                if (opcaoSelecionada[0] == lo_pinpad_pergunta[ln_pergunta].ih_teclas_resposta[0]) { //SIM
                  lo_conversao_moeda.is_cliente_aceitou_troca_moeda = DalbeTorClientUtil.MOEDA_OPCAO_CLIENTE_ACEITOU;
                  ParametersGet().in_moeda = lo_conversao_moeda.in_codigo_moeda;
                  ParametersGet().in_valor = lo_conversao_moeda.in_valor_convertido;

                  LOGGER.debug("O portador do cartao alterou a moeda da transacao para: " + ParametersGet().in_moeda + " o novo valor e: " + ParametersGet().in_valor);

                } else if (opcaoSelecionada[0] == lo_pinpad_pergunta[ln_pergunta].ih_teclas_resposta[1]
                  || opcaoSelecionada[0] == (byte) 0xFF) {
                  lo_conversao_moeda.is_cliente_aceitou_troca_moeda = DalbeTorClientUtil.MOEDA_OPCAO_CLIENTE_NAO_ACEITOU;
                  LOGGER.debug("O portador do cartao NAO alterou a moeda da transacao: " + ParametersGet().in_moeda + " o novo valor e: " + ParametersGet().in_valor);
                }
              } else {

                // With one key, that key accepts and anything else sets the answer back to null.
                if (opcaoSelecionada[0] == lo_pinpad_pergunta[ln_pergunta].ih_teclas_resposta[0]) { //SIM
                  lo_conversao_moeda.is_cliente_aceitou_troca_moeda = DalbeTorClientUtil.MOEDA_OPCAO_CLIENTE_ACEITOU;
                  ParametersGet().in_moeda = lo_conversao_moeda.in_codigo_moeda;
                  ParametersGet().in_valor = lo_conversao_moeda.in_valor_convertido;

                  LOGGER.debug("O portador do cartao alterou a moeda da transacao para: " + ParametersGet().in_moeda + " o novo valor e: " + ParametersGet().in_valor);
                } else { //NÃO ou abortado
                  lo_conversao_moeda.is_cliente_aceitou_troca_moeda = null;
                }
              }
            }
          } catch (Exception ex) {
            LOGGER.error("Operacao cancelada", ex);
          } finally {
            LOGGER.debug("Vai para a proxima pergunta..");
            ln_pergunta++;
          }
        } else {
          ln_pergunta++;
        }
      }
      DalbeTorTransacao.TransacaoConversaoMoeda conversaoMoeda = ParametersGet().TransacaoConversaoMoedaGet();
      // An approved DCC sale goes on here; a non-DCC or unapproved transaction only has its
      // approval recomputed.
      if (ib_transacao_aprovada
        && conversaoMoeda != null
        && conversaoMoeda.ib_cartao_vender_dcc != null
        && conversaoMoeda.ib_cartao_vender_dcc) {

        // If the processing text cannot be shown on the PIN-pad, the transaction is marked as not
        // approved.
        try {
          if (io_transaction_manager.io_client.PinpadGet() != null) {
            io_transaction_manager.io_client.PinpadGet().PP_DisplayEx("Processando ...");
          }
        } catch (Exception ex) {
          ib_transacao_aprovada = false;
          LOGGER.error("Excecao ocorrida na transacao de moeda", ex);
        }

        // A recorded answer plus a collected key lead to a new send. Otherwise the transaction is
        // marked for undo with reply "078", video text "OPERACAO CANCELADA" and type DCP.
        if ((opcaoSelecionada.length > 0) && (conversaoMoeda.is_cliente_aceitou_troca_moeda != null))
        {
          // 0xFF means no key was chosen, which is treated as a refusal.
          if (opcaoSelecionada[0] == (byte) 0xFF) {
            LOGGER.debug("cliente descidiu seguir sem escolher opcao, seguindo sem troca.");
            conversaoMoeda.is_cliente_aceitou_troca_moeda = DalbeTorClientUtil.MOEDA_OPCAO_CLIENTE_NAO_ACEITOU;
          } else {
            if (conversaoMoeda.is_cliente_aceitou_troca_moeda != null) {
              LOGGER.debug("cliente descidiu uma opcao para escolha da moeda {}", conversaoMoeda.is_cliente_aceitou_troca_moeda);
            }
          }

          // Leg, NSU, sequential, reply texts and timeout are cleared so the resend starts again
          // from leg 1; both the send and received flags are raised for the base send.
          ParametersGet().in_perna = VeSInteger.ONE;
          ParametersGet().in_nsu = null;
          ParametersGet().in_sequencial = null;
          ParametersGet().is_resposta_mensagem = null;
          ParametersGet().is_resposta_video = null;
          ParametersGet().is_resposta_original = null;
          ParametersGet().in_timeout = null;

          ib_transaction_send = true;
          ib_transaction_received = true;

          try {
            super.TransactionToServerSendAndReceive();
          } catch (Exception e) {
            // Checked failures from the resend are wrapped in RuntimeException, since this method
            // declares no checked exceptions.
            throw new RuntimeException(e);
          }
        } else {

          ParametersGet().is_resposta = "078";
          ParametersGet().is_resposta_video = "OPERACAO CANCELADA";
          ParametersGet().setTipoDesfazimento(VSPagueTipoDesfazimentoClient.DCP.name());
        }
      }

      // Approval follows the final reply only when no problem is recorded.
      if (ParametersGet() != null && ParametersGet().io_problem == null) {
        ib_transacao_aprovada = DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(ParametersGet().is_resposta);
      }
    }
  }

  //Coleta de Opcao com Clientes que possuem Pinpad
  private byte[] coletaOpcaoMoedaPinpad(final DalbeTorTransacao.TransacaoConversaoMoeda.MensagemConversao ao_coleta)
    throws VeSWindowProgress.VeSWindowProgressException, Exception
  {
    // The timer cancels this progress window when the time runs out.
    final VeSWindowProgress janelaProcessamento =
      new ClientWindowProgress(ParametersGet().is_tipo, null, "Coletando informações", false, DalbeTorClient.VISIBLE);
    final DalbeTorPinpad dalbeTorPinpad = io_transaction_manager.io_client.PinpadGet();
    final boolean pinpadConectado = (dalbeTorPinpad != null && dalbeTorPinpad.Connected());
    // 0xFF means no key was chosen; it is returned unchanged when there is no card transaction.
    byte[] opcaoSelecionada = new byte[]{(byte) 0xFF};

    // The operator text falls back to the reply message, and the window timeout to VeSInteger.ONE.
    final String mensagemDisplay =
      (ao_coleta.is_operador_display != null) ? ao_coleta.is_operador_display : ParametersGet().is_resposta_mensagem;
    final VeSInteger timeOut =
      (ao_coleta.in_timeout != null) ? ao_coleta.in_timeout : VeSInteger.ONE;

    //Mensagem operador
    Runnable runnableMensagem = null;

    //Mensagem para a janela de mensagem
    final VBIWindowMessage[] messageWindow = new VBIWindowMessage[1];

    // The operator message is built only when is_operador_display is set. Otherwise the thread
    // below gets a null target and does nothing when run.
    if (ao_coleta.is_operador_display != null) {
      runnableMensagem = new Runnable() {
        @Override
        public void run() {
          if (DalbeTorClient.VISIBLE) {
            messageWindow[0] = VBIWindowMessage.CreateWindowMessage(ParametersGet().is_tipo, mensagemDisplay, 1, VBIWindowMessage.OK_OPTIONS, null, timeOut);
            messageWindow[0].setVisible(true);
          } else {
            final DalbeTorClientToAutomation automationSend = new DalbeTorClientToAutomation("");
            automationSend.automacao_coleta_mensagem = new String[]{mensagemDisplay};
            automationSend.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
            io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send(automationSend, 15000, true, null);
          }
        }
      };
    }
    final Thread threadMensagemPortador = new Thread(runnableMensagem);
    threadMensagemPortador.setDaemon(true);

    // With a window the message runs alongside the key wait. Without one, the automation Send
    // (timeout 15000) completes before the PIN-pad is used.
    if (DalbeTorClient.VISIBLE) {
      threadMensagemPortador.start();
    } else {
      threadMensagemPortador.run();
    }

    // Nothing is collected unless a card transaction exists.
    if (ParametersGet().TransacaoCartaoGet() != null) {
      try {

        // The timer counts down the question's timeout (default 1), then cancels the progress
        // window. It also aborts the PIN-pad when keys were expected, the flow has not finished,
        // and the PIN-pad was connected at the start.
        Runnable runnableTimer =
          new Runnable() {
            @Override
            public void run() {
              try {
                int ln_time = (ao_coleta.in_timeout != null) ? ao_coleta.in_timeout.intValue() : 1;
                TimerStart(janelaProcessamento, ln_time, ao_coleta.ih_teclas_resposta);
                janelaProcessamento.Cancel();
                if (ao_coleta.ih_teclas_resposta != null
                  && ib_terminou_transacao == false
                  && pinpadConectado) {
                  dalbeTorPinpad.PP_Abort();
                }
              } catch (Exception ex) {
                LOGGER.error("Erro na execucao do processo: ", ex);
              }
            }
          };

        final Thread threadTimer = new Thread(runnableTimer);
        threadTimer.setDaemon(true);

        // Shows the cardholder text on the PIN-pad, using PP_DisplayEx for text with line breaks.
        // Then it either waits for a key while the timer runs on its own thread, or only runs the
        // timer inline. Nothing is displayed or awaited when there is no cardholder text or no
        // connected PIN-pad.
        Runnable runnable =
          new Runnable() {
            @Override
            public void run() {
              try {
                if (ao_coleta.is_portador_display != null && pinpadConectado) {
                  LOGGER.debug("Mostra display PIN-pad: {}", ao_coleta.is_portador_display);
                  if (!ao_coleta.is_portador_display.contains("\n")
                    && !ao_coleta.is_portador_display.contains("\r")) {
                    dalbeTorPinpad.PP_Display(ao_coleta.is_portador_display);
                  } else {
                    dalbeTorPinpad.PP_DisplayEx(ao_coleta.is_portador_display);
                  }

                  if (ao_coleta.ih_teclas_resposta != null) {
                    LOGGER.debug("Startando timer..");
                    threadTimer.start();

                    LOGGER.debug("Aguarda tecla pressionada");
                    opcaoSelecionada[0] = PinPadKeyPressWait(janelaProcessamento, dalbeTorPinpad, ao_coleta.ih_teclas_resposta);

                    LOGGER.debug("Tecla pressionada: {}", opcaoSelecionada[0]);

                    // A wait that ended without a key is reported as 0x1B, the same value as ESC
                    // (27).
                    if (opcaoSelecionada[0] == (byte) 0xFF) {
                      opcaoSelecionada[0] = (byte) 0x1B;
                    }
                  } else {
                    LOGGER.debug("Startando somente o timer..");
                    runnableTimer.run();
                  }
                }

                // Stops the operator message thread once the cardholder step ends.
                threadMensagemPortador.interrupt();

              } catch (Exception ex) {
                LOGGER.error("Erro durante a excucao do processo:", ex);
              }
            }
          };

        // Runs the collection under the progress window; afterwards the timer thread is
        // interrupted and the operator window disposed.
        janelaProcessamento.ThreadExecute(runnable);
        threadTimer.interrupt();

        if (messageWindow[0] != null) {
          messageWindow[0].dispose();
        }

      } catch (VeSWindowProgress.VeSWindowProgressException ex) {
        LOGGER.error("Erro durante a excucao do processo:", ex);
      } finally {
        // After a key wait has produced a byte, the PIN-pad is aborted with timeout 1000. The flag
        // is then set so any timer loop still running stops.
        if (ao_coleta.ih_teclas_resposta != null
          && opcaoSelecionada[0] != (byte) 0xFF
          && dalbeTorPinpad != null) {
          dalbeTorPinpad.PP_Abort(1000);
        }
        ib_terminou_transacao = true;
      }
    }

    return opcaoSelecionada;
  }

  //Coleta de Opcao pela tela, para entrada digitada
  private byte[] coletaOpcaoMoedaTela(final DalbeTorTransacao.TransacaoConversaoMoeda.MensagemConversao ao_coleta)
    throws VeSWindowProgress.VeSWindowProgressException, Exception {

    // Follows the PIN-pad version, but the answer comes from a window or the automation, and the
    // timer only limits how long the progress window stays open.
    final VeSWindowProgress janelaProcessamento =
      new ClientWindowProgress(ParametersGet().is_tipo,
        null,
        "Coletando informações",
        false,
        DalbeTorClient.VISIBLE);
    byte[] opcaoSelecionada = new byte[]{(byte) 0xFF};

    final String mensagemDisplay =
      (ao_coleta.is_operador_display != null) ? ao_coleta.is_operador_display : ParametersGet().is_resposta_mensagem;
    final VeSInteger timeOut =
      (ao_coleta.in_timeout != null) ? ao_coleta.in_timeout : VeSInteger.ONE;

    //Mensagem operador
    Runnable runnableMensagem = null;

    //Mensagem para a janela de mensagem
    final VBIWindowMessage[] messageWindow = new VBIWindowMessage[1];

    // The operator-only message is used when no keys are expected; otherwise the cardholder
    // question is asked.
    if (ao_coleta.is_operador_display != null && ao_coleta.ih_teclas_resposta == null) {
      runnableMensagem = new Runnable() {
        @Override
        public void run() {
          if (DalbeTorClient.VISIBLE) {
            messageWindow[0] = VBIWindowMessage.CreateWindowMessage(ParametersGet().is_tipo, mensagemDisplay, 1, VBIWindowMessage.OK_OPTIONS, null, timeOut);
            messageWindow[0].setVisible(true);
          } else {
            final DalbeTorClientToAutomation automationSend = new DalbeTorClientToAutomation("");
            automationSend.automacao_coleta_mensagem = new String[]{mensagemDisplay};
            automationSend.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
            io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send(automationSend, 15000, true, null);
          }
        }
      };
    } else if (ao_coleta.is_portador_display != null) {
      runnableMensagem = new Runnable() {
        @Override
        public void run() {
          if (DalbeTorClient.VISIBLE) {
            String imput = null;

            // Two or more keys: the text field must hold the single character whose code is the
            // first or second key byte. Any other text is cleared and the window shown again,
            // until a key is chosen or the flow ends.
            if (ao_coleta.ih_teclas_resposta.length > 1) {
              final JTextField textField = new JTextField();

              messageWindow[0] =
                VBIWindowMessage.CreateWindowMessage(ParametersGet().is_tipo,
                  ao_coleta.is_portador_display.replace("\r", "\r\n"),
                  1,
                  VBIWindowMessage.OK_OPTIONS,
                  textField,
                  ao_coleta.in_timeout);

              do {
                messageWindow[0].setVisible(true);

                imput = textField.getText();

                if (imput.isEmpty()) {
                  // sem resposta: assume a segunda opcao
                  if (ao_coleta.ih_teclas_resposta != null && ao_coleta.ih_teclas_resposta.length > 1) {
                    opcaoSelecionada[0] = ao_coleta.ih_teclas_resposta[1];
                  } else {
                    opcaoSelecionada[0] = 'N';
                  }
                  break;
                } else if (String.valueOf((char) ao_coleta.ih_teclas_resposta[0]).equals(imput)) {
                  opcaoSelecionada[0] = ao_coleta.ih_teclas_resposta[0];
                } else if (String.valueOf((char) ao_coleta.ih_teclas_resposta[1]).equals(imput)) {
                  opcaoSelecionada[0] = ao_coleta.ih_teclas_resposta[1];
                } else {
                  imput = "";
                  textField.setText("");
                }

              } while ((opcaoSelecionada[0] == (byte) 0xFF)
                && ib_terminou_transacao == false);
            } else {
              // One key: a Yes/No window, where Yes gives that key and anything else gives 'N'.
              messageWindow[0] =
                VBIWindowMessage.CreateWindowMessage(ParametersGet().is_tipo,
                  ao_coleta.is_portador_display.replace("\r", "\r\n"),
                  1,
                  VBIWindowMessage.YES_NO_OPTIONS, null);
              messageWindow[0].setVisible(true);

              if (messageWindow[0].ChoiceGet() == VBIWindowMessage.YES_OPTION) {
                opcaoSelecionada[0] = ao_coleta.ih_teclas_resposta[0];
              } else {
                opcaoSelecionada[0] = 'N';
              }
            }
          } else {
            // Without a window the question goes to the automation with each key as its decimal
            // text. Example: keys {1, 2} give options "1" and "2", and a reply "1" parses to byte
            // 1. No reply or no data gives 'N'. A reply that is not a byte number makes
            // Byte.parseByte throw.
            final String ls_message =
              (ao_coleta.is_portador_display != null) ? ao_coleta.is_portador_display
              : ParametersGet().is_resposta_mensagem;
            String[] opcoes = null;
            if (ao_coleta.ih_teclas_resposta != null) {
              if (ao_coleta.ih_teclas_resposta.length > 1) {
                opcoes = new String[]{String.valueOf(ao_coleta.ih_teclas_resposta[0]), String.valueOf(ao_coleta.ih_teclas_resposta[1])};
              } else {
                opcoes = new String[]{String.valueOf(ao_coleta.ih_teclas_resposta[0])};
              }
            }

            final DalbeTorClientToAutomation respostaAutomation = dadoColetarConsultaMoeda(ls_message, opcoes);

            if (respostaAutomation != null && respostaAutomation.automacao_coleta_informacao != null) {
              opcaoSelecionada[0] = Byte.parseByte(respostaAutomation.automacao_coleta_informacao);
            } else {
              opcaoSelecionada[0] = 'N';
            }
          }
          // Hides the window and cancels the progress window, which TimerStart sees through
          // Canceled() and stops.
          if (DalbeTorClient.VISIBLE) {
            messageWindow[0].setVisible(false);
          }
          janelaProcessamento.Cancel();
        }
      };
    }

    // This thread is always started here; when no message was built it has a null target.
    final Thread threadMensagemPortador = new Thread(runnableMensagem);
    threadMensagemPortador.setDaemon(true);
    threadMensagemPortador.start();

    if (ParametersGet().TransacaoCartaoGet() != null) {
      try {

        Runnable runnableTimer =
          new Runnable() {
            @Override
            public void run() {
              try {
                int ln_time = (ao_coleta.in_timeout != null) ? ao_coleta.in_timeout.intValue() : 1;
                TimerStart(janelaProcessamento,
                  ln_time,
                  ao_coleta.ih_teclas_resposta);
                janelaProcessamento.Cancel();
              } catch (Exception ex) {
                LOGGER.error("Erro na execucao do processo: ", ex);
              }
            }
          };

        // The progress window only runs the timer, so the answer thread has up to the question's
        // timeout in seconds (default 1) before the window closes.
        Runnable runnable =
          new Runnable() {
            @Override
            public void run() {
              try {
                runnableTimer.run();

                if (DalbeTorClient.VISIBLE) {
                  messageWindow[0].setVisible(false);
                }
              } catch (Exception ex) {
                LOGGER.error("Erro durante a excucao do processo:", ex);
              }
            }
          };

        // The message window is disposed once the progress window returns.
        janelaProcessamento.ThreadExecute(runnable);
        if (DalbeTorClient.VISIBLE) {
          messageWindow[0].dispose();
        }

      } catch (VeSWindowProgress.VeSWindowProgressException ex) {
        LOGGER.error("Erro durante a excucao do processo:", ex);
      } finally {
        // Set in all cases so the answer loop and any timer stop.
        ib_terminou_transacao = true;
      }
    }

    return opcaoSelecionada;
  }

  /**
   * Works like DadoColetar, but offers resposta as options and returns the automation's answer. On
   * failure the error is shown, the processing window is cleared and null is returned.
   */
  public final DalbeTorClientToAutomation dadoColetarConsultaMoeda(String mensagem, String[] resposta) {
    final DalbeTorClientToAutomation lo_automation_send = new DalbeTorClientToAutomation("");
    lo_automation_send.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
    lo_automation_send.automacao_coleta_mensagem = new String[]{mensagem};
    lo_automation_send.automacao_coleta_opcao = resposta;
    try {
      io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send(lo_automation_send, 0, true, null);
      return io_transaction_manager.io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir(lo_automation_send.automacao_coleta_sequencial, DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);
    } catch (Exception ex) {
      io_transaction_manager.io_client.new V$PagueClientWindowException(ex);
      io_transaction_manager.io_wn_processar.TodosComponentesRemover();
    }
    return null;
  }

  /**
   * Narrows the selected networks to those named as_rede_selecionada, ignoring case. Example:
   * indices [0, 3, 5] naming A, B and b, with filter "B", give the list [3, 5] and return true.
   * With no match the index list is left as it was and false is returned.
   */
  public final boolean TransacaoProdutoRedeFiltrar(String as_rede_selecionada) throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
    final int[] ln_rede_index = io_transaction_manager.DatastoreGet().RedeIndexGet();
    final DalbeTorConfiguracaoData lo_cfg_data = io_transaction_manager.DatastoreGet().ConfiguracaoDataGet();
    final ArrayList lo_arl_rede = new ArrayList();
    boolean lb_ocorreu_filtro = false;

    for (int ln_index = 0; ln_index < ln_rede_index.length; ln_index++) {

      if ((lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_index]].io_valor_loja_rede.is_rede != null)
        && lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_index]].io_valor_loja_rede.is_rede.equalsIgnoreCase(as_rede_selecionada)) {
        lo_arl_rede.add(Integer.valueOf(ln_rede_index[ln_index]));
      }

    }

    if (!lo_arl_rede.isEmpty()) {
      // Turns false into true; this runs at most once.
      lb_ocorreu_filtro = !lb_ocorreu_filtro;
      io_transaction_manager.DatastoreGet().RedeIndexSet(lo_arl_rede);
    }

    return lb_ocorreu_filtro;
  }

  private void transacaoMensagemNegadaOffMostrar() throws VeSPinpadCompartilhado.VeSPinpadCompartilhadoException {
    // Requires a PIN-pad with goonchip response 1 and an EMV or EMV contactless card type. The
    // PIN-pad shows the not-authorized text, then an error window follows: message 72 with a
    // window, or the fixed text without one, which also clears the processing window.
    if ((io_transaction_manager.io_client.PinpadGet() != null)
      && (io_transaction_manager.io_client.PinpadGet().in_transacao_resposta_goonchip == 1)
      && (io_transaction_manager.io_client.PinpadGet().in_cartao_tipo != null)
      && (io_transaction_manager.io_client.PinpadGet().in_cartao_tipo == VeSPinpadCompartilhado.CARTAO_TIPO_EMV_CONTACTLESS
        || io_transaction_manager.io_client.PinpadGet().in_cartao_tipo == VeSPinpadCompartilhado.CARTAO_TIPO_EMV)) {
      LOGGER.warn("NEGADAOFFMOSTRAR");
      io_transaction_manager.io_client.PinpadGet().PP_Display(io_transaction_manager.io_client.PinpadGet().DisplayFormatar(MENSAGEM_NAO_AUTORIZADA));
      if (DalbeTorClient.VISIBLE) {
        io_transaction_manager.io_client.new V$PagueClientWindowException(new DalbeTorProcessamentoException(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(72), true)));
      } else {
        io_transaction_manager.io_client.new V$PagueClientWindowException(MENSAGEM_NAO_AUTORIZADA, new Throwable(MENSAGEM_NAO_AUTORIZADA));
        io_transaction_manager.io_wn_processar.TodosComponentesRemover();
      }
    }
  }

  /**
   * When the promotional platform is enabled, opens the loyalty collection window and acts on its
   * final state. A cancel aborts with a window; without one, it shows the operator-cancel message
   * and stops sending. A processing error always throws. Other states go on.
   */
  private void transacaoCartaoColetaFidelidade() throws DalbeTorProcessamentoException {
    if (io_transaction_manager.DatastoreGet().isPlataformaPromocionalHabilitar())
    {
      final VSPagueWindowCartaoFidelidadeColetar processar =
        new VSPagueWindowCartaoFidelidadeColetar("Coleta Prêmio", 600, 100, 180, 10, io_transaction_manager, ParametersGet());
      processar.InternalShow();

      // 3: coleta cancelada; 4: erro na coleta
      if (processar.EstadoAtualGet() == VSPagueWindowCartaoFidelidadeColetar.ESTADO_CANCELADO) {
        if (DalbeTorClient.VISIBLE) {
          throw new DalbeTorProcessamentoException(DalbeTorBotaoCartaoProcessar.MENSAGEM_TRANSACAO_CANCELADA_OPERADOR);
        } else {
          io_transaction_manager.io_client.new V$PagueClientWindowException(DalbeTorBotaoCartaoProcessar.MENSAGEM_TRANSACAO_CANCELADA_OPERADOR, null);
          io_transaction_manager.io_wn_processar.TodosComponentesRemover();
          ib_transaction_send = false;
        }

      } else if (processar.EstadoAtualGet() == VSPagueWindowCartaoFidelidadeColetar.ESTADO_ERRO_DE_PROCESSAMENTO) {
        throw new DalbeTorProcessamentoException("Erro ao processar a coleta de acumulo de pontos");
      }
    }
  }
}
