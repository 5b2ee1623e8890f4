package dalbetor.client.interaction;
import java.util.ArrayList;
import java.util.HashMap;
import lib.graphic.window.VeSWindowAuthenticate;
import lib.type.VeSMethod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.transacao.administracao.DalbeTorWindowAdministracaoCancelamentoProcessar;
import dalbetor.client.graphic.transacao.administracao.DalbeTorWindowAdministracaoCartaoConsultar;
import dalbetor.client.graphic.transacao.administracao.DalbeTorWindowAdministracaoExtratoTransacao;
import dalbetor.client.graphic.transacao.administracao.DalbeTorWindowAdministracaoPendenteProcessar;
import dalbetor.client.graphic.transacao.administracao.DalbeTorWindowAdministracaoReimpressaoProcessar;
import dalbetor.client.graphic.transacao.administracao.manutencao.cartao.DalbeTorWindowAdministracaoCartaoManutencao;
import dalbetor.client.graphic.transacao.administracao.manutencao.rede.DalbeTorWindowAdministracaoProcessar;
import dalbetor.client.graphic.transacao.cartao.V$PagueWindowTransacaoCartaoTrocarSenha;
import dalbetor.client.graphic.transacao.cartao.DalbeTorWindowCartaoConfirmacaoProcessar;
import dalbetor.client.graphic.transacao.cartao.DalbeTorWindowContaCartaoProcessar;
import dalbetor.client.graphic.transacao.cartao.DalbeTorWindowRecarregarCartaoProcessar;
import dalbetor.client.graphic.transacao.cartao.DalbeTorWindowTransacaoCartaoConsultarSaldo;
import dalbetor.client.graphic.transacao.cheque.DalbeTorWindowTransacaoChequeProcessar;
import dalbetor.client.graphic.transacao.conta.boleto.VSPagueWindowBoletoGerarProcessar;
import dalbetor.client.graphic.transacao.conta.boleto.DalbeTorWindowBoletoPagarProcessar;
import dalbetor.client.graphic.transacao.conta.carne.DalbeTorWindowContaCarneProcessar;
import dalbetor.client.graphic.transacao.conta.cartao.DalbeTorWindowContaCartaoConsultar;
import dalbetor.client.graphic.transacao.digital.VSPagueWindowTransacaoDigitalPagar;
import dalbetor.client.graphic.transacao.fidelidade.V$PagueWindowFidelidadeCadastrar;
import dalbetor.client.graphic.transacao.fidelidade.pontos.acumular.V$PagueWindowFidelidadeAcumular;
import dalbetor.client.graphic.transacao.fidelidade.pontos.estornar.V$PagueWindowFidelidadeEstornar;
import dalbetor.client.graphic.transacao.fidelidade.pontos.resgatar.V$PagueWindowFidelidadeResgatar;
import dalbetor.client.graphic.transacao.lote.DalbeTorWindowLoteColetar;
import dalbetor.client.graphic.transacao.telefone.DalbeTorWindowTransacaoTelefoneProcessar;
import dalbetor.client.lib.graphic.window.ServerWindowProcess;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.client.lib.graphic.window.VeSWindowPasswordChange;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.graphic.DalbeTorWindowNavigator;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.exception.DalbeTorException;
import dalbetor.structure.VBIMensagem;
import dalbetor.structure.DalbeTorConfiguracaoClient;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.DalbeTorTransactionConsult;

/**
 * Client-side dispatcher from a transaction type code to the flow that handles it. Each entry in
 * io_group_transaction_type is a Runnable keyed by a DalbeTorClientUtil.TRANSACAO_TIPO_* constant.
 * Because the table is a HashMap, registering the same key twice keeps only the last Runnable.
 */
final public class DalbeTorClientTransactionManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(DalbeTorClientTransactionManager.class);

    public DalbeTorConfiguracaoClient io_datastore = null; // armazena dados do cliente
    public ServerWindowProcess io_wn_progress = null; // janela de processamento
    public final DalbeTorClient io_client;
    public DalbeTorClientToServer io_client_to_server = null;

    private final HashMap<String, Runnable> io_group_transaction_type = new HashMap<>();

    private DalbeTorTransacao io_transaction;

    // janelas para processamento em lote
    private DalbeTorWindowLoteColetar io_wn_lote_processar = null; // captura os itens para a transacaoo em lote

    // tabela de tipos de transacoes
    private final void TipoTransacaoAdicionar() {

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR, new Runnable() {

            @Override
            public void run() {

                try {

                    WindowProcessarExecute(new VSPagueWindowTransacaoDigitalPagar(DalbeTorClientTransactionManager.this));

                } catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex) {

                    // A configuration lookup failure while building the window is shown through
                    // the client's exception window, and nothing is run.
                    io_client.new V$PagueClientWindowException(ex);

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR, new Runnable() {

            @Override
            public void run() {

                try {

                    WindowProcessarExecute(new DalbeTorWindowBoletoPagarProcessar(DalbeTorClientTransactionManager.this));

                } catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex) {

                    io_client.new V$PagueClientWindowException(ex);

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_BOLETO_GERAR, new Runnable() {

            @Override
            public void run() {

                try {

                    WindowProcessarExecute(new VSPagueWindowBoletoGerarProcessar(DalbeTorClientTransactionManager.this));

                } catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex) {

                    io_client.new V$PagueClientWindowException(ex);

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_CARNE_PAGAR, new Runnable() {

            @Override
            public void run() {

                try {

                    WindowProcessarExecute(new DalbeTorWindowContaCarneProcessar(DalbeTorClientTransactionManager.this));

                } catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex) {

                    io_client.new V$PagueClientWindowException(ex);

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR, new Runnable() {

            @Override
            public void run() {

                try {

                    WindowProcessarExecute(new DalbeTorWindowContaCartaoProcessar(DalbeTorClientTransactionManager.this));

                } catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex) {

                    io_client.new V$PagueClientWindowException(ex);

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_CARTAO_CONSULTAR, new Runnable() {

            @Override
            public void run() {

                try {

                    WindowProcessarExecute(new DalbeTorWindowContaCartaoConsultar(DalbeTorClientTransactionManager.this));

                } catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex) {

                    io_client.new V$PagueClientWindowException(ex);

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_LOTE_PROCESSAR, new Runnable() {

            @Override
            public void run() {

                try {

                    // The on-screen keyboard is started before UserAuthenticate, presumably so
                    // credentials can be typed on a touch terminal. Authentication has to succeed
                    // before the batch collection window is created.
                    RuntimeKeyBoard("VideoTeclado.exe");

                    UserAuthenticate();

                    // The batch window is kept in a field, so a later batch run replaces the
                    // previous reference.
                    io_wn_lote_processar = new DalbeTorWindowLoteColetar(DalbeTorClientTransactionManager.this);

                    io_wn_lote_processar.setVisible(true);

                } catch (VeSWindowAuthenticate.VeSWindowAuthenticateException ex) {

                    // Authentication code 8 shows no error window. Every other authentication
                    // failure is shown to the user, and the batch window is then never opened.
                    if (ex.in_code != 8) {

                        io_client.new V$PagueClientWindowException(ex);

                    }

                } catch (Exception ex) {

                    // Any other failure in the batch flow is only logged. No error window is shown
                    // and io_wn_lote_processar may remain unset.
                    LOGGER.error("erro no processo de transacao em lote", ex);

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_CONSULTAR, new Runnable() {

            @Override
            public void run() {

                // Cheque, loyalty, card balance, password, confirmation, maintenance, reprint and
                // telephone flows catch nothing here. Any exception from building or running their
                // window goes to whoever called run().
                WindowProcessarExecute(new DalbeTorWindowTransacaoChequeProcessar(io_transaction.is_tipo, DalbeTorClientTransactionManager.this));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_CADASTRAR, new Runnable() {

            @Override
            public void run() {

                // Flows that receive io_transaction read the transaction current at the time run()
                // executes, not the one current when the table was built.
                WindowProcessarExecute(new V$PagueWindowFidelidadeCadastrar(DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ACUMULAR, new Runnable() {

            @Override
            public void run() {

                WindowProcessarExecute(new V$PagueWindowFidelidadeAcumular(DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ESTORNAR, new Runnable() {

            @Override
            public void run() {

                WindowProcessarExecute(new V$PagueWindowFidelidadeEstornar(DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_RESGATAR, new Runnable() {

            @Override
            public void run() {

                WindowProcessarExecute(new V$PagueWindowFidelidadeResgatar(DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_RECARREGAR, new Runnable() {

            @Override
            public void run() {

                try {

                    WindowProcessarExecute(new DalbeTorWindowRecarregarCartaoProcessar(DalbeTorClientTransactionManager.this, io_transaction));

                } catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex) {

                    io_client.new V$PagueClientWindowException(ex);

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO, new Runnable() {

            @Override
            public void run() {

                WindowProcessarExecute(new DalbeTorWindowTransacaoCartaoConsultarSaldo(DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SENHA_TROCAR, new Runnable() {

            @Override
            public void run() {

                WindowProcessarExecute(new V$PagueWindowTransacaoCartaoTrocarSenha(DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONFIRMAR, new Runnable() {

            @Override
            public void run() {

                WindowProcessarExecute(new DalbeTorWindowCartaoConfirmacaoProcessar(DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR, new Runnable() {

            @Override
            public void run() {

                WindowProcessarExecute(new DalbeTorWindowAdministracaoCancelamentoProcessar(DalbeTorClientTransactionManager.this));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_CONSULTAR, new Runnable() {

            @Override
            public void run() {

                // Card consultation needs a pinpad. Without one the stored transaction gets
                // response "178" and the configured network message is shown, so no window is
                // opened.
                if (io_client.PinpadGet() != null) {

                    WindowProcessarExecute(new DalbeTorWindowAdministracaoCartaoConsultar(DalbeTorClientTransactionManager.this, io_transaction));

                } else {

                    io_datastore.TransacaoGet().is_resposta = "178";

                    io_client.new V$PagueClientWindowException(null, io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(70), true), DalbeTorClient.VISIBLE, null);

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_CARTAO, new Runnable() {

            @Override
            public void run() {

                WindowProcessarExecute(new DalbeTorWindowAdministracaoCartaoManutencao(DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO, new Runnable() {

            @Override
            public void run() {

                // Statement, network maintenance, network consultation and general consultation
                // all open the same DalbeTorWindowAdministracaoProcessar. Any difference between
                // them has to come from io_transaction.
                WindowProcessarExecute(new DalbeTorWindowAdministracaoProcessar(DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL, new Runnable() {

            @Override
            public void run() {

                try {

                    UserAuthenticate();

                    WindowProcessarExecute(new DalbeTorWindowAdministracaoExtratoTransacao(DalbeTorClientTransactionManager.this, io_transaction));

                } catch (VeSWindowAuthenticate.VeSWindowAuthenticateException ex) {

                    // The same rule applies here: code 8 shows no error window. On any
                    // authentication failure the general statement window is not opened.
                    if (ex.in_code != 8) {

                        io_client.new V$PagueClientWindowException(ex);

                    }

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR, new Runnable() {

            @Override
            public void run() {

                WindowProcessarExecute(new DalbeTorWindowAdministracaoReimpressaoProcessar(DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE, new Runnable() {

            @Override
            public void run() {

                // Declared outside the try so the DalbeTorException handler can tell whether the
                // consult had already returned a pending transaction when the failure happened.
                DalbeTorTransactionConsult lo_pending = null;

                try {

                    DalbeTorTransactionConsult lo_consult = new DalbeTorTransactionConsult();

                    lo_consult.in_transacao_nsu = io_transaction.in_nsu_original;

                    // With no original NSU the consult asks for the last transaction
                    // (NAVIGATOR_LAST). With an NSU it looks up that specific one and leaves
                    // navigation as NAVIGATOR_UNKNOWN.
                    lo_consult.in_navegacao_opcao = (lo_consult.in_transacao_nsu != null) ? DalbeTorWindowNavigator.NAVIGATOR_UNKNOWN : DalbeTorWindowNavigator.NAVIGATOR_LAST;

                    if ((lo_pending = TransactionConsult(lo_consult)) != null) {

                        // A pending transaction is only handled when it carries a second-copy
                        // receipt. Without one the operator is told there is nothing pending and
                        // the transaction is answered with RETURN_CODE_SUCESS_NOT_CONFIRMATION.
                        if (lo_pending.is_transacao_comprovante_via2 != null) {

                            RuntimeKeyBoard("VideoTeclado.exe");

                            UserAuthenticate();

                            new DalbeTorWindowAdministracaoPendenteProcessar(DalbeTorClientTransactionManager.this, lo_pending);

                        } else {

                            io_transaction.is_resposta = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION.toString();
                            io_transaction.is_resposta_video = "Não há transações pendentes para este terminal.";

                            VBIMensagem vbiMensagem = new VBIMensagem(1,  VBIWindowMessage.OK_OPTIONS);
                            vbiMensagem.setMensagem(io_transaction.is_resposta_video);
                            vbiMensagem.setOpcaoPadrao(VBIWindowMessage.OK_OPTION);

                            io_client_to_server.getAutomationInteraction().mensagemOperador(vbiMensagem);

                        }

                    } else {

                        // A null result from TransactionConsult is reported as a server connection
                        // problem rather than as "nothing pending".
                        io_client.new V$PagueClientWindowException(null, "Problemas de conexão com o servidor, tente novamente.", DalbeTorClient.VISIBLE, null);

                    }

                } catch (VeSWindowAuthenticate.VeSWindowAuthenticateException ex) {

                    // Authentication failure code 8 shows no error window here either. In every
                    // case the pending-transaction window is not created.
                    if (ex.in_code != 8) {

                        io_client.new V$PagueClientWindowException(ex);

                    }

                } catch (DalbeTorException ex) {

                    // não tem transação, mas tem algo de erro, então não tem que confirmar e não tem comprovante de via2
                    if (lo_pending == null) {

                        // The error code is set only while lo_pending is still null. A failure
                        // after a pending transaction was found (during authentication or the
                        // pending window) leaves io_transaction.is_resposta unchanged and shows no
                        // window.
                        io_transaction.is_resposta = DalbeTorClientUtil.RETURN_CODE_ERROR_CLIENT_TO_SERVER.toString();

                        io_client.new V$PagueClientWindowException(ex);

                    }

                } catch (Exception ex) {

                    LOGGER.error("erro no processamento do tratamento de pendencia", ex);

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_SENHA_ALTERAR, new Runnable() {

            @Override
            public void run() {

                try {

                    new VeSWindowPasswordChange("Alteração de Senha") {

                        @Override
                        protected void LoginAuthenticate(String as_user, String as_password, String as_password_new, String as_password_confirm_new) throws VeSWindowPasswordChange.VeSWindowPasswordChangeException {

                            io_wn_progress.ProcessMessageSet(io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(83), true));

                            Object[] lo_arguments = {as_user, as_password};

                            try {

                                // autentica o usuário junto ao servidor
                                if (!((Boolean) io_wn_progress.MethodExecute(new VeSMethod(io_client_to_server, "EmployeeAuthentication", lo_arguments), lo_arguments)).booleanValue()) {

                                    throw new VeSWindowPasswordChange.VeSWindowPasswordChangeException(io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(55), false), 2);

                                }

                                if (!as_password_new.equals(as_password_confirm_new)) {

                                    throw new VeSWindowPasswordChange.VeSWindowPasswordChangeException("Confirmação de senha incorreta", 3);

                                } else {

                                    ArrayList<String> lo_update = new ArrayList<>();

                                    // The order of these four entries is the argument order
                                    // PasswordChange receives: user, user type, establishment, new
                                    // password.
                                    lo_update.add(as_user);
                                    lo_update.add(DalbeTorClientUtil.USUARIO_LOJISTA);
                                    lo_update.add(io_client.getEstabelecimento());
                                    lo_update.add(as_password_confirm_new);

                                    // altera a senha no servidor
                                    ArrayList lo_status = io_client_to_server.PasswordChange(lo_update);

                                    // PasswordChange returns a list whose element 0 is the success
                                    // flag and element 1 the failure text shown to the user.
                                    if (!(Boolean) lo_status.get(0)) {

                                        throw new VeSWindowPasswordChange.VeSWindowPasswordChangeException(lo_status.get(1).toString(), 3);

                                    }

                                    VBIWindowMessage.InformationShow("Senha alterada com sucesso");

                                }

                            } catch (Exception ex) {

                                // Every failure inside this block, including the explicit code 2
                                // and 3 exceptions above, surfaces as code 3 with the original
                                // message and cause.
                                throw new VeSWindowPasswordChange.VeSWindowPasswordChangeException(ex.getMessage(), ex, 3);

                            }

                        }

                    };

                } catch (VeSWindowPasswordChange.VeSWindowPasswordChangeException ex) {

                    // Code 1 shows no error window. Every other failure of the password change
                    // window is reported with message 37.
                    if (ex.in_code != 1) {

                        io_client.new V$PagueClientWindowException(DalbeTorMessageOld.MessageGet(37).toString(new Object[]{"V&SPagueServer"}), ex);

                    }

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_REDE, new Runnable() {

            @Override
            public void run() {

                WindowProcessarExecute(new DalbeTorWindowAdministracaoProcessar(DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_REDE_CONSULTAR, new Runnable() {

            @Override
            public void run() {

                WindowProcessarExecute(new DalbeTorWindowAdministracaoProcessar(DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CONSULTAR, new Runnable() {

            @Override
            public void run() {

                WindowProcessarExecute(new DalbeTorWindowAdministracaoProcessar(DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_ATUALIZAR, new Runnable() {

            @Override
            public void run() {

                try {

                    // Update, StatusUpdate(true) and StatusUpdate(false) all run through
                    // io_wn_progress after showing their own message. Success sets response "000".
                    // Any Throwable, including errors, is stored in io_transaction.io_problem
                    // instead of being shown, so the caller has to inspect it.
                    io_wn_progress.ProcessMessageSet(io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(80), true));

                    io_wn_progress.MethodExecute(new VeSMethod(io_client_to_server, "Update", new Class[0]));

                    io_transaction.is_resposta = "000";

                } catch (Throwable ex) {

                    io_transaction.io_problem = ex;

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CLIENT_ATIVAR, new Runnable() {

            @Override
            public void run() {

                // The progress message is set before the try, so a failure here is not recorded in
                // io_problem and goes straight to the Runnable's caller.
                io_wn_progress.ProcessMessageSet(io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(81), true));

                // StatusUpdate is passed Boolean.TRUE for activation and Boolean.FALSE for
                // deactivation, and is otherwise the same call.
                Object[] ARGUMENTS = {Boolean.TRUE};

                try {

                    io_wn_progress.MethodExecute(new VeSMethod(io_client_to_server, "StatusUpdate", ARGUMENTS), ARGUMENTS);

                    io_transaction.is_resposta = "000";

                } catch (Throwable ex) {

                    io_transaction.io_problem = ex;

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CLIENT_DESATIVAR, new Runnable() {

            @Override
            public void run() {

                io_wn_progress.ProcessMessageSet(io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(82), true));

                Object[] ARGUMENTS = {Boolean.FALSE};

                try {

                    io_wn_progress.MethodExecute(new VeSMethod(io_client_to_server, "StatusUpdate", ARGUMENTS), ARGUMENTS);

                    io_transaction.is_resposta = "000";

                } catch (Throwable ex) {

                    io_transaction.io_problem = ex;

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR, new Runnable() {

            @Override
            public void run() {

                // Both telephone entries share one window class and differ only in the title
                // passed to it.
                WindowProcessarExecute(new DalbeTorWindowTransacaoTelefoneProcessar("Recarga Telefone", DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_CONSULTAR, new Runnable() {

            @Override
            public void run() {

                WindowProcessarExecute(new DalbeTorWindowTransacaoTelefoneProcessar("Consulta recarga", DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

    }

}
