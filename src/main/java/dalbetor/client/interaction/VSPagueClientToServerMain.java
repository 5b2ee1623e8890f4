/*
 * Specializes the client-to-server connection for the main client. Its parameter-update and log
 * threads do nothing, status updates are ignored and configuration is loaded only once. Its
 * receive thread polls for executed services while connected and hands each one to the queue
 * registered under that service name in io_received. A connection failure during an open
 * transaction goes to the transaction service's send queue; otherwise it raises a window
 * exception. Activation is forced when the loaded layout differs from the default layout.
 */
package dalbetor.client.interaction;

import java.util.concurrent.LinkedBlockingQueue;

import lib.comm.VeSComm;
import lib.comm.structure.VeSCommServiceExecuted;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.client.VSPagueClientMainInstance;
import dalbetor.client.active.ActiveDataIntegration;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorClientException;

public class VSPagueClientToServerMain extends DalbeTorClientToServer {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(VSPagueClientToServerMain.class);
	
	/**
	 * Queued in place of a service object when a service arrives without executed content, or when
	 * a failure must wake a waiter and no service is at hand.
	 */
	private static final byte SYN = 22;
	
	public VSPagueClientToServerMain(ActiveDataIntegration ao_active_client, String as_identifier, String[] as_xml) {
		super(ao_active_client, as_identifier, as_xml);
	}

	@Override
	public long getTimeoutThreadReceive() {
		// Wait in milliseconds for each ServiceExecuted call in the receive loop, so Connected()
		// is retested about once a second.
		return 1000;
	}

	@Override
	public void StatusUpdate(Boolean ab_active)
			throws DalbeTorClientException {
		;
	}

	@Override
	Thread ThreadParametrosAtualizar() {
		return new Thread(new Runnable() {
			@Override
			public void run() {
				;
			}
		});
	}

	@Override
	Thread ThreadGetLog() {
		return new Thread(new Runnable() {
			@Override
			public void run() {
				;
			}
		});
	}
	
	@Override
	public void loadConfiguracaoData()
			throws Exception {
		// Skips the reload once a configuration is held, so later calls keep the first loaded
		// data.
		if (io_cfg_data == null)
			super.loadConfiguracaoData();
	}
	
	@Override
	public boolean isAtivacaoProcessar() {
		// A loaded layout that differs from the default forces activation; with a default layout
		// of 1 or less, the terminal parameter version is cleared first.
		if (io_cfg_data != null && io_cfg_data.getLayout() != VSPagueClientMainInstance.getDefaultLayoutConf()) {
			if (VSPagueClientMainInstance.getDefaultLayoutConf() <= 1)
				io_cfg_data.io_cfg_terminal.is_parametros_versao = null;
			return Boolean.TRUE;
		}
		return super.isAtivacaoProcessar();
	}
	
	@Override
	Thread ThreadReceive() {
		return new Thread(io_thd_group, new Runnable() {
			@Override
			public void run() {
				VeSCommServiceExecuted lo_service = null;
				while (Connected()) {
					LinkedBlockingQueue lo_arl_service = null;
					try {
						try {
							// A null result means the wait timed out, and the loop goes back to
							// test Connected().
							if ((lo_service = ServiceExecuted(getTimeoutThreadReceive())) != null)
								if ((lo_arl_service = VSPagueClientToServerMain.super.io_received.get(lo_service.io_service.is_service)) != null) {
									// A service with no executed part still wakes its waiter, but
									// with SYN instead of the service.
									lo_arl_service.add(lo_service.io_executed != null ? lo_service : SYN);
									LOGGER.error("{}: Serviço recebido ({})", ManagerGet().getTransactionId(), lo_service.io_service.is_service);
								} else
									LOGGER.error("{}: {}", ManagerGet().getTransactionId(), new StringBuilder("Serviço recebido (").append(lo_service.io_service.is_service).append(") inexistente"));
						} catch (VeSComm.VeSCommException ex) {
							// Rethrown as a plain Throwable so it reaches the shared failure
							// handling below.
							throw new Throwable("Conexão com o V$PagueServer interrompida. Verifique suas conexões de rede e se o V$PagueServer está em execução.", ex);
						}
					} catch(InterruptedException e) {
						// An interrupt only restarts the loop, which ends once Connected() turns
						// false.
						;
					} catch (Throwable e) {
						// During an open transaction the failure is passed to whoever waits on the
						// transaction service queue (possibly the last service, or SYN) instead
						// of raising a window error.
						if (ManagerGet().TransactionGet() != null && io_sended.containsKey(DalbeTorClientUtil.SERVICE_DALBETOR_TRANSACAO.is_service)) {
							LinkedBlockingQueue lo_service_executed = null;
							if ((lo_service_executed = io_sended.get(DalbeTorClientUtil.SERVICE_DALBETOR_TRANSACAO.is_service)) != null)
								lo_service_executed.add(lo_service != null ? lo_service : SYN);
						} else
							ManagerGet().io_client.new V$PagueClientWindowException(e);
					}
				}
				LOGGER.info(new StringBuilder(".ThreadReceive finalizada (").append(is_address).append(")").toString());
			}
		}, new StringBuilder(CLASS_NAME).append(".ThreadReceive-").append(ManagerGet().io_client.getClientId()).toString());
	}

}
