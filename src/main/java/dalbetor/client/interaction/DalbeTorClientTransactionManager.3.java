package dalbetor.client.interaction;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import lib.VBI;
import lib.VeSUtil;
import lib.file.VBIFile;
import lib.type.VeSException;
import lib.type.VeSInteger;
import lib.type.VeSMethod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import dalbetor.automation.DalbeTorClientToAutomation;
import dalbetor.client.configuration.ConfigurationManager;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.transacao.DalbeTorWindowProcessar;
import dalbetor.client.lib.graphic.window.ServerWindowProcess;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.ClientMensagem;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.exception.DalbeTorClientException;
import dalbetor.exception.DalbeTorException;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.VBIMensagem;
import dalbetor.structure.DalbeTorConfiguracaoClient;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.parameter.ParameterTable;

public final class DalbeTorClientTransactionManager {

	/**
	 * logger.
	 */
	private static final Logger LOGGER = LoggerFactory
			.getLogger(DalbeTorClientTransactionManager.class);

	public static class DalbeTorClientTransactionManagerException extends
			VeSException {

		protected DalbeTorClientTransactionManagerException(
				final String as_message) {

			super(as_message);
		}

		protected DalbeTorClientTransactionManagerException(
				final Throwable ao_th_cause) {

			super(ao_th_cause);
		}

		/**
		 * Constructs an instance with the specified detail message and cause.
		 */
		protected DalbeTorClientTransactionManagerException(
				final String as_message, final Throwable ao_th_cause) {

			super(as_message, ao_th_cause);
		}
	}

	public static class DalbeTorClientTransactionManagerConnectionException
			extends DalbeTorClientTransactionManagerException {

		protected DalbeTorClientTransactionManagerConnectionException(
				final String as_detail_message) {
			super(as_detail_message);
		}

		protected DalbeTorClientTransactionManagerConnectionException(
				final Throwable ao_cause) {
			super(ao_cause);
		}

		protected DalbeTorClientTransactionManagerConnectionException(
				final String as_detail_message, final Throwable ao_th_cause) {
			super(new StringBuilder().append(
					DalbeTorMessageOld.MessageGet(40).toString()).append(
					as_detail_message != null ? ": " + as_detail_message : "")
					.append(".").toString(), ao_th_cause);
		}
	}

	public final DalbeTorClient io_client;

	/**
	 * io_client_to_server.
	 */
	public DalbeTorClientToServer io_client_to_server;

	/**
	 * <code>String</code> DalbeTorTransacao#is_tipo -&gt;
	 * <code>Runnable</code> Transação
	 */
	private final HashMap<String, Runnable> io_group_transaction_type = new HashMap<String, Runnable>();

	/**
	 * io_wn_processar.
	 */
	public DalbeTorWindowProcessar io_wn_processar;

	private DalbeTorTransacao io_transaction;

	private DalbeTorTransactionInteraction io_interaction_application;

	/**
	 * in_state. Values: 0 -> requestWait, 1 -> requestStart.
	 */
	private byte in_state;

	public DalbeTorConfiguracaoClient io_datastore;

	/**
	 * io_wn_progress.
	 */
	public ServerWindowProcess io_wn_progress;

	/**
	 * io_th_process.
	 */
	private Thread io_th_process = null;

	/**
	 * Thread that disconnects this client from the server on shutdown.
	 */
	private Thread io_thd_shutdown_hook;

	/**
	 * in_transacao_processar. When not set, a transaction takes the
	 * non-zero <code>in_timer_aprovada</code> of the terminal configuration.
	 */
	private VeSInteger in_transacao_processar = null;

	private boolean checkConfigurationError = true;

	private void configurationToServerStart() throws DalbeTorClientException {

		try {
			io_client_to_server.starConfigurationToServer(this);

		} catch (Throwable ex) {

			LOGGER.error("{}: {}", io_client.getClientId(),
					VeSException.MessageGet(ex));
		}
	}

	/**
	 * Retries the connection with the server until it is connected.
	 */
	private final void ConnectionStart() throws DalbeTorClientException {

		if (!io_client_to_server.Connected()) {

			// Seconds to wait between connection attempts.
			final int ln_proxima_tentativa = 10;

			// Loops with no limit until connected. Each attempt stops the previous link first, so
			// a half-open link is never reused.
			do {
				io_client_to_server.Stop();

				try {
					io_client_to_server.Start(this);

					if (io_client.ArgumentsClientGet().isAtivacaoServer()) {
						io_client_to_server.ServicoIdentificarEnviar();
					}

					io_client_to_server.StatusUpdate(null);

				} catch (Throwable ex) {

					LOGGER.error("{}: {}", io_client.getClientId(),
							VeSException.MessageGet(ex));

					try {

						// The configuration check runs at most once per manager, on the first
						// failed attempt.
						if (checkConfigurationError
								&& ConfigurationManager.getInstance() != null) {

							ConfigurationManager.getInstance()
									.checkConfigurationNow();

							checkConfigurationError = false;
						}

						// An interrupt only ends the current wait; the loop still retries.
						Thread.sleep(ln_proxima_tentativa * 1000);

					} catch (InterruptedException ex1) {

						LOGGER.error("falha na conexao com o servidor", ex1);
					}

					try {
						// Offline interaction is loaded after every failed attempt, so the client
						// can keep working while the server is down.
						io_client_to_server.loadInteractionOffline();

					} catch (Exception e) {

						LOGGER.error("{}: {}", io_client.getClientId(),
								VeSException.MessageGet(e));
					}
				}

			} while (!io_client_to_server.Connected());
		}
	}

	public final void TransacaoProcessarSet(final VeSInteger an_transacao_processar) {

		in_transacao_processar = an_transacao_processar;
	}

	public final VeSInteger TransacaoProcessarGet() {

		return in_transacao_processar;
	}

	/**
	 * Registers a shutdown hook that disconnects this client from the server.
	 */
	private final void ShutdownHook() {

		io_thd_shutdown_hook = new Thread(
				"V$PagueClientTransactionManager: Disconnect from Server") {

			public void run() {

				VBI.Trace(String.format("%s: %s", getTransactionId(),//
						"V$PagueClient: Fechando..."));

				try {

					if (io_client_to_server != null
							&& io_client_to_server.Connected()) {

						VBI.Trace(String.format("%s: %s", getTransactionId(),//
								"V$PagueServer: Desconectando..."));
						io_client_to_server.Stop();
						VBI.Trace(String.format("%s: %s", getTransactionId(),//
								"V$PagueServer: Desconectado!"));
					}

				} catch (Exception ex) {

					LOGGER.error(
							"erro no processo de stop da aplicacao VSPagueClient",
							ex);

				} finally {

					// Sized from activeCount, which is an estimate; threads beyond the array
					// length are not listed.
					final Thread[] lo_threads = new Thread[Thread.activeCount()];
					Thread.enumerate(lo_threads);

					LOGGER.info(
							"{}: {}",
							io_client.getClientId(),
							new StringBuilder(
									"Threads em processamento ao finalizar o V$PagueClient: ")
									.append(lo_threads.length).append("\r\n")
									.append(VeSUtil.ArrayToString(lo_threads, "\r\n"))
									.toString());

				}

				VBI.Trace(String.format("%s: %s", getTransactionId(),//
						"V$PagueClient: Fechado!"));
			}
		};

		Runtime.getRuntime().addShutdownHook(io_thd_shutdown_hook);
	}

	/**
	 * 
	 * @return V$Pague Client Datastore.
	 */
	public final DalbeTorConfiguracaoClient DatastoreGet() {

		return io_datastore;
	}

	private void WindowProcessarExecute(DalbeTorWindowProcessar ao_wn_processar) {

		try {

			this.io_wn_processar = ao_wn_processar;

			// States 3 and 4 count as undone by the operator and keep the window hidden. The
			// finally block always closes it and clears the field, even when it was never shown.
			final boolean lb_transacao_desfeita_operador = ao_wn_processar
					.EstadoAtualGet() == 4
					|| ao_wn_processar.EstadoAtualGet() == 3;

			if (!lb_transacao_desfeita_operador
					&& io_client.in_mode != 3
					&& (DalbeTorClient.VISIBLE && !isTefOculto())) {

				ao_wn_processar.InternalShow();
			}

		} finally {

			if (this.io_wn_processar != null) {

				this.io_wn_processar.AbortAndClose();
			}

			this.io_wn_processar = null;
		}
	}

	/**
	 * Rethrows the throwable, wrapping checked exceptions.
	 */
	private static final void Throw(final Throwable ao_throwable)
			throws DalbeTorClientTransactionManagerException, RuntimeException,
			Error {

		if (ao_throwable instanceof DalbeTorClientTransactionManagerException) {

			throw (DalbeTorClientTransactionManagerException) ao_throwable;
		}

		if (ao_throwable instanceof RuntimeException) {

			throw (RuntimeException) ao_throwable;
		}

		if (ao_throwable instanceof Error) {

			throw (Error) ao_throwable;
		}

		throw new DalbeTorClientTransactionManagerException(null, ao_throwable);
	}

	public final Thread ThreadProcessingGet() {

		return io_th_process;
	}

	public final void ThreadProcessingSet() {

		this.io_th_process = null;
	}

	public Object ProcessAdd(final VeSMethod ao_method,//
			final Object[] ao_arguments, final Boolean ab_cancel,//
			final String as_process_message,//
			final String as_progress_messagem)

	throws ServerWindowProcess.VeSWindowProgressException, Exception {

		if (as_process_message != null) {

			io_wn_progress.ProcessMessageSet(as_process_message);
		}

		if (as_progress_messagem != null) {

			io_wn_progress.ProgressMessageSet(as_progress_messagem);
		}

		// Without a visible UI, the process message goes to the automation interface and the call
		// proceeds as if the application had confirmed.
		if (!DalbeTorClient.VISIBLE) {

			final DalbeTorClientToAutomation lo_automation_send = new DalbeTorClientToAutomation(
					"");

			lo_automation_send.automacao_coleta_mensagem = new String[] { as_process_message };
			lo_automation_send.automacao_coleta_retorno = new VeSInteger(0L);

			io_client_to_server.io_client_automation_interaction
					.Send(lo_automation_send, 0, true, null);

			io_client_to_server.io_client_automation_interaction
					.RespostaAplicacaoComercialConsistir(
							lo_automation_send.automacao_coleta_sequencial,//
							DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);
		}

		// Picks the MethodExecute overload from which optional arguments are non-null. With no
		// method it returns null, after the messages above have already been sent.
		return ao_method != null ? (ao_arguments != null ? (ab_cancel != null ? io_wn_progress
				.MethodExecute(ao_method, ao_arguments, ab_cancel.booleanValue())
				: io_wn_progress.MethodExecute(ao_method, ao_arguments))
				: (ab_cancel != null ? io_wn_progress.MethodExecute(ao_method,
						ab_cancel.booleanValue())
						: io_wn_progress.MethodExecute(ao_method)))
				: null;
	}

	/**
	 * Pending transactions keyed by client sequential number. A request without a response that
	 * finds its sequential number here removes the entry and fails; a response with a matching
	 * entry completes that pending transaction.
	 */
	private final HashMap io_mp_pending_transaction = new HashMap();

	/**
	 * Entry point for a transaction from the application. It is synchronized on the manager, so
	 * only one request is handled at a time. The transaction itself runs on a new thread that
	 * reacquires this monitor in its finally block to send feedback and return to the wait state.
	 */
	public synchronized void TransactionRequest(
			final DalbeTorTransactionInteraction ao_interaction)

	throws DalbeTorException, IllegalStateException,
			DalbeTorClientTransactionManagerException, InterruptedException {

		DalbeTorTransacao lo_transacao_pendente = null;

		try {

			try {

				ConfigurationVerify();

				if (DatastoreGet().ConfiguracaoDataGet().getLayout() > 1) {

					initDataStoreTransaction();
				}

				// se deve fazer ativação do terminal
				if (io_client.ArgumentsClientGet().isAtivacaoServer()
						&& !io_client.isClientIdentificado()) {

					final ServerWindowProcess windowProgress = new ServerWindowProcess(
							"Serviço de identificação do terminal", null,
							ClientMensagem.verificandoTerminal.mensagem(),
							false, DalbeTorClient.VISIBLE && !isTefOculto());

					try {

						windowProgress.ThreadExecute(() -> {

							try {

								io_client_to_server.ServicoIdentificarEnviar();

							} catch (Exception e) {

								throw new RuntimeException(e);

							} finally {
								windowProgress.WindowClose();
							}
						});

					} finally {

						windowProgress.WindowClose();
					}
				}
			} catch (final Exception ex) {

				throw new DalbeTorClientTransactionManagerException(ex);
			}

			io_interaction_application = ao_interaction;

			try {

				this.io_transaction = ao_interaction.Receive();

			} catch (final VBIFile.VBIFileInputOutputException ex) {

				throw new DalbeTorClientTransactionManagerConnectionException(ex);
			}

			if (io_transaction == null) {

				throw new DalbeTorClientTransactionManagerException(
						"Transação não pode ser null");
			}

			if (io_client_to_server.isAtivacaoProcessar()) {

				// Waits at most tempoAguardo seconds for the server configuration, and only for
				// new requests when there is no main connection. The wait ends early if activation
				// stops or the configuration request fails.
				if (io_transaction.is_resposta == null
						&& io_client.ConnectionMainGet() == null) {

					final int tempoAguardo = 10;

					// aguarda a atualização de configuração do server por até
					// tempoAguardo segundos
					final ServerWindowProcess windowProgress = new ServerWindowProcess(
							"Atualização de configuração",
							"Aguarde, atualizando configurações...",
							"Atualizando...", false,
							DalbeTorClient.VISIBLE && !isTefOculto(),
							tempoAguardo);

					final Runnable runnable = new Runnable() {

						@Override
						public void run() {

							try {
								io_client_to_server.StatusUpdate(true);

								int tempo = 1;

								windowProgress.ProgressValueSet(tempo);

								// The progress value starts at 1, so with tempoAguardo 10 the loop
								// runs at most 9 one-second steps.
								while (tempoAguardo > tempo
										&& io_client_to_server
												.isAtivacaoProcessar()
										&& io_client_to_server
                                                .getStatusUpdateControler()
												.getStatusUpdate() != StatusUpdate.ERROR_REQUEST_CONF) {

									windowProgress.ProgressValueIncrement();

									Thread.currentThread().sleep(
											TimeUnit.SECONDS.toMillis(1));

									tempo++;
								}
							} catch (Exception e) {
								LOGGER .error("problema no processamento ta ativação.", e);
							}
						}

					};

					final Thread runnThread = new Thread(runnable);

					try {
						windowProgress.ThreadExecute(runnThread);

					} finally {
						windowProgress.WindowClose();
					}
				}
			}

			if (io_transaction.in_sequencial_client == null) {
				throw new DalbeTorClientTransactionManagerException(
						"Sequencial da transação não pode ser null");
			}

			// A new transaction is accepted only in state 0 (waiting). State 1 marks one as
			// started; a request arriving in state 1 does nothing past the checks above.
			if (this.in_state == 0) {

				if (io_wn_processar != null) {

					synchronized (this) {

						io_wn_processar.Unblock();
					}
				}

				// Set before any work that can throw, so every failure path below must return the
				// state through ForRequestWait or a retry is ignored.
				this.in_state = 1;

				try {

					if (io_transaction.is_resposta == null) {

						setContraSenha(io_transaction);

						if (io_mp_pending_transaction
								.get(io_transaction.in_sequencial_client) != null) {

							lo_transacao_pendente = (DalbeTorTransacao) io_mp_pending_transaction
									.remove(io_transaction.in_sequencial_client);

							// Duplicate sequential number: the state goes back to waiting before
							// throwing, so the next request can start.
							in_state = 0;

							throw new DalbeTorProcessamentoException(
                                    io_datastore.RedeMensagemEspecificaGet(//
											DalbeTorMessageOld
													.MessageGet(96),
											new Object[] {
													io_transaction.is_resposta,
													(lo_transacao_pendente != null ? lo_transacao_pendente.in_sequencial_client
															: io_transaction.in_sequencial_client) },
											false));
						}

						// The terminal's non-zero in_timer_aprovada is used only when no timer is
						// set yet. Once set, the value stays in place for later transactions until
						// TransacaoProcessarSet changes it.
						io_datastore.Back(0);

						// Configura tempo da transação
						TransacaoProcessarSet(TransacaoProcessarGet() != null ? TransacaoProcessarGet()
								: (DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal != null
										&& DatastoreGet()
												.ConfiguracaoDataGet().io_cfg_terminal.in_timer_aprovada != null && DatastoreGet()
										.ConfiguracaoDataGet().io_cfg_terminal.in_timer_aprovada
										.compareTo(VeSInteger.ZERO) != 0 ? DatastoreGet()
										.ConfiguracaoDataGet().io_cfg_terminal.in_timer_aprovada
										: null));

						Runnable lo_transaction_type = io_group_transaction_type
								.get(io_transaction.is_tipo);

						// Tipo sem tratamento próprio usa a transação genérica
						if (lo_transaction_type == null) {

							lo_transaction_type = this.io_ra_transaction_type_generic;
						}

						TransactionSet(io_transaction);

						// The thread name joins type and client id, for example type "CRT" and
						// client "12" give "CRT-12". Passing the Runnable to the Thread
						// constructor makes super.run() execute the selected transaction type.
						new Thread(
								lo_transaction_type,
								new StringBuilder(//
								).append(io_transaction.is_tipo).append("-")
										.append(this.io_client.getClientId())
										.toString()) {

							@Override
							public void run() {

								try {
									LOGGER.info("transacao iniciada");

									try {
										transacaoPinpadComunicacaoIniciar();

									} catch(Throwable ex) {
										ParameterTable param = DatastoreGet().ConfiguracaoDataGet().getParameterTable();

										// A PIN-pad failure aborts the transaction only for types
										// that allow a PIN-pad error and when the parameter is
										// "S", the default when it is absent. Otherwise the
										// transaction continues without the PIN-pad.
										if (isTransacaoPermitidaComErroNoPinpad(io_transaction)
												&& param.getOrDefault("pinpad.abortar-transacao-apos-erro", "S").toString().equals("S")) {
											throw ex;

										}
										LOGGER.warn(String.format("%s: %s",
												getTransactionId(), "Problema ao instanciar PIN-Pad. Continuando sem PIN-Pad: " + VeSException.MessageGet(ex)));
									}

									// Published only after the PIN-pad starts, so
									// ThreadProcessingGet returns null during PIN-pad startup.
									io_th_process = this;
									io_datastore.Back(0);

									RamoAtividadeGet().clear();
									ProdutosGet().clear();
									InformacoesAdicionaisGet().clear();

									if (io_client.PinpadGet() != null) {
										io_client.PinpadGet()
												.MensagensInformativasGet()
												.clear();
									}

									RamoAtividadeGet().clear();
									ProdutosGet().clear();
									InformacoesAdicionaisGet().clear();

									if (io_client.PinpadGet() != null) {
										io_client.PinpadGet()
												.MensagensInformativasGet()
												.clear();
									}
									super.run();

								} catch (Throwable ex) {
									LOGGER .error("erro durante o processamento da transacao", ex);

									// Only the cause is inspected. Code 30006 and
									// configuration-search errors are shown to the operator;
									// anything else is only logged. The return still passes
									// through the finally block below.
									if (ex.getCause() instanceof DalbeTorException) {

										DalbeTorException dalbeTorException = (DalbeTorException) ex.getCause(); 
										
										if (dalbeTorException.in_code == 30006 ){
											VBIMensagem mensagemOperador = new VBIMensagem(
													3,
													VBIWindowMessage.OK_OPTIONS);

											mensagemOperador.setOpcaoPadrao(VBIWindowMessage.OK_OPTION);
											
											mensagemOperador.setThrowable(ex);

											mensagemOperador.setMensagem(ClientMensagem.erroConexaoVSPagueServer.mensagem());
											
											io_client_to_server.getAutomationInteraction()
													.mensagemOperador(mensagemOperador);
										
										} else if (ex.getCause() instanceof DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException) {
											final VBIMensagem mensagemOperador = new VBIMensagem(
													2,
													VBIWindowMessage.OK_OPTIONS);

											mensagemOperador.setOpcaoPadrao(VBIWindowMessage.OK_OPTION);
											mensagemOperador.setMensagem(ex	.getCause().getMessage());
											mensagemOperador.setThrowable(ex);
											mensagemOperador.setTitulo("Erro");

                                            io_client_to_server.getAutomationInteraction()
													.mensagemOperador(	mensagemOperador);

											// Fim do Processamento
											return;
										}
									}
								} finally {
									// Runs on every exit, including the early return above.
									// Feedback is skipped for client deactivation, and in mode 1
									// the transaction and state are kept after it ends.
									breakConnectionWithServer();

									synchronized (DalbeTorClientTransactionManager.this) {

										try {

											if (TransactionGet() != null
													&& !DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CLIENT_DESATIVAR
															.equals(TransactionGet().is_tipo)) {
												TransactionFeedback();
											}


										} catch (final Throwable ex) {
											io_client .new V$PagueClientWindowException(
													ex);

										} finally {

											// In mode 1 the manager does not return to waiting
											// here, so the next request is ignored until the state
											// is reset elsewhere.
											if (io_client.in_mode != 1) {
												ForRequestWait();
												TransactionSet(null);
											}
										}
									}

									// Errors from resetting the layout-specific datastore are
									// swallowed, so the final log line is always reached.
									if (DatastoreGet().ConfiguracaoDataGet().getLayout() > 1) {
										try {
											resetDataStore();

										} catch (Exception e) {
										}
									}
									LOGGER.info("transacao finalizada");
								}
							}
						}.start();

					} else {

						// Resposta recebida para uma transação pendente
						lo_transacao_pendente = (DalbeTorTransacao) io_mp_pending_transaction
								.get(io_transaction.in_sequencial_client);

						if (lo_transacao_pendente != null) {

							io_transaction.is_resposta = DalbeTorClientUtil .TransacaoRespostaVerificar(io_transaction.is_resposta);

							setContraSenha(lo_transacao_pendente);

							lo_transacao_pendente.is_resposta_mensagem = io_transaction.is_resposta_mensagem;
							lo_transacao_pendente.setTipoDesfazimento(io_transaction .getTipoDesfazimento());

							// Reference comparison with a literal: it matches only when
							// TransacaoRespostaVerificar returns the same interned string
							// instance.
							if (io_transaction.is_resposta == "078") {

								lo_transacao_pendente.is_resposta = "078";
								lo_transacao_pendente.is_resposta_mensagem = "TRANSAÇÃO CANCELADA";
								lo_transacao_pendente.is_resposta_video = null;

							} else if (!DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO
									.contains(io_transaction.is_resposta)) {

								throw new DalbeTorClientTransactionManagerException(
                                        io_datastore.RedeMensagemEspecificaGet(//
												DalbeTorMessageOld
														.MessageGet(96),
										false));
							}

							TransactionSet(lo_transacao_pendente);

							TransacaoFinalizar();
							ForRequestWait();

						} else {

							VBI.Trace(String.format("%s: %s", getTransactionId(),//
									"Transação recebida não é a resposta de uma transação pendente"));
						}
					}

				} catch (Throwable ex) {
					// Returns the state to waiting before rethrowing, so one failed request does
					// not block later ones.
					ForRequestWait();
					throw (ex);
				}
			}
		} catch (Throwable ex) {

			// Processing errors are rewrapped and rethrown before the cleanup below, so they skip
			// it.
			if (ex instanceof DalbeTorProcessamentoException) {
				throw new DalbeTorProcessamentoException(ex);
			}

			io_client.new V$PagueClientWindowException(ex);

			try {
				if (this.TransactionGet() != null) {
					ForRequestWait();
					TransactionSet(null);

					if (DatastoreGet().ConfiguracaoDataGet().getLayout() > 1) {
						resetDataStore();
					}
				}
			} catch (Exception e) {
			}

			// Gera exception de retorno para aplicação Client
			Throw(ex);

		}
	}

}
