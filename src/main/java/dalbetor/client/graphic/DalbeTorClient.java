/*
 * Serves as the base main window of a payment terminal client. Its constructor logs the
 * environment once, loads or runs the terminal activation, builds the menu when graphical, then
 * builds the client-to-server object by reflection and wraps it in the transaction manager. Menu
 * clicks go through the inner interaction class, which keeps one waiting transaction in a slot
 * that the manager takes with Receive and answers through Send. Errors go through the inner
 * exception class, which reports to automation or the batch collector when the window is hidden.
 * Static state such as VISIBLE and the external name is shared by every instance.
 */
package dalbetor.client.graphic;

import image.VBIImage;

import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.ImageIcon;

import lib.VBIApplication;
import lib.VBIMain;
import lib.VeSUtil;
import lib.comm.VeSComm;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.file.VBIFile;
import lib.graphic.VeSGui;
import lib.graphic.menu.VBIMenuAbstract;
import lib.graphic.menu.VeSMenuAction;
import lib.graphic.menu.VeSMenuItem;
import lib.graphic.menu.VeSMenuSeparator;
import lib.graphic.window.VBIWindowMain;
import lib.graphic.window.VeSWindowProgress;
import lib.type.VBIDatetime;
import lib.type.VeSException;
import lib.type.VeSInteger;
import lib.xml.VBIXmlException;

import dalbetor.automation.DalbeTorClientToAutomation;
import dalbetor.client.active.ActivationEnvironment;
import dalbetor.client.active.ActiveClientIntegration;
import dalbetor.client.active.ActiveDataIntegration;
import dalbetor.client.active.ActiveDataIntegrationUtil;
import dalbetor.client.configuration.Configuration;
import dalbetor.client.configuration.ConfigurationManager;
import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.client.graphic.transacao.DalbeTorWindowProcessar;
import dalbetor.client.graphic.transacao.cartao.DalbeTorCampoCartaoNumero;
import dalbetor.client.graphic.transacao.lote.DalbeTorWindowLoteColetar;
import dalbetor.client.interaction.DalbeTorClientToServer;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.interaction.DalbeTorTransactionInteraction;
import dalbetor.client.lib.graphic.window.ClientGui;
import dalbetor.client.lib.graphic.window.ClientWindowProgress;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.client.status.ClientStatusPdv;
import dalbetor.client.util.ArchivesClientUtil;
import dalbetor.common.VSPagueTipoDesfazimentoClient;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.DalbeTorUtil;
import dalbetor.common.DalbeTorVersao;
import dalbetor.common.graphic.DalbeTorWindowPrintTextShow;
import dalbetor.exception.VSPagueClientWindowException;
import dalbetor.structure.VBIMensagem;
import dalbetor.structure.VSPagueConfiguracaoImpressora;
import dalbetor.structure.VSPagueMavenConfiguration;
import dalbetor.structure.DalbeTorConfiguracaoEstabelecimento;
import dalbetor.structure.DalbeTorConfiguracaoTerminal;
import dalbetor.structure.DalbeTorTransacao;

/**
 * <p>
 * Versão base do V$Pague Client.
 * </p>
 */

public abstract class DalbeTorClient extends VBIWindowMain implements IVSPagueClient {
	/**
	 * Stays null until the activation block in the four-argument constructor stores its result,
	 * and stays null when that block is skipped for server activation or background mode.
	 */
	public ActiveDataIntegration getActiveDataIntegration() {
		return this.activeDataIntegration;
	}

	/**
	 * Static, so the environment report is built and logged only by the first constructor that
	 * finds it null; later instances in the same JVM skip the report.
	 */
	private static String APPLICATION_INFO;

	/**
	 * Kept only for ConnectionMainSet and ConnectionMainGet; no other method here reads it.
	 */
	private VeSComm io_comm;

	/**
	 * Shared by all instances and left null until ApplicationNameExternalSet finds the display
	 * flag turned on in the establishment configuration.
	 */
	private static String APPLICATION_NAME_EXTERNAL;

	static {
		DalbeTorClient.APPLICATION_NAME_EXTERNAL = null;
	}

	/**
	 * Null until PinpadSet; Send, PinpadConfiguracaoLimpar and TransactionStatisticRecorder each
	 * check it before use.
	 */
	private DalbeTorPinpad io_pinpad;

	/**
	 * Static flag read by the exception class: when false and an automation channel exists, errors
	 * go to automation or the batch collector instead of only the superclass handling.
	 */
	public static boolean VISIBLE;
	public static boolean ALWAYS_ON_TOP;
	/**
	 * Set to true by the base constructor; no method in this class reads it afterwards.
	 */
	public boolean ib_servico_consultar;

	public static String COMPROVANTE_SEPARADOR;
	public static Boolean COMPROVANTE_NULO;
	public static final String VIDEO_TECLADO = "VideoTeclado.exe";
	/**
	 * The state constants are distinct powers of two (1, 2, 4, 8, 128), so several can share one
	 * int through OR and be tested with AND; for example 1 | 4 = 5 holds the first and third
	 * flags.
	 */
	public static final int ESTADO_SERVER_CONECTADO = 1;
	public static final int ESTADO_PINPAD_ESPECIFICADO = 2;
	public static final int ESTADO_PINPAD_ENCONTRADO = 4;
	public static final int ESTADO_NOVA_CONFIGURACAO = 8;
	public static final int ESTADO_VSPAGUECLIENTDRIVER = 128;

	static {
		DalbeTorClient.APPLICATION_INFO = null;
		DalbeTorClient.VISIBLE = false;
		DalbeTorClient.ALWAYS_ON_TOP = false;
		DalbeTorClient.COMPROVANTE_SEPARADOR = "";
		DalbeTorClient.COMPROVANTE_NULO = null;
	}

	/**
	 * Created as the last step of the four-argument constructor, so Action, Send,
	 * validateActiveDataIntegration and the exception class all rely on construction having
	 * finished.
	 */
	public DalbeTorClientTransactionManager io_transaction_manager;
	/**
	 * Created only when the window is graphical, so it stays null in non-graphical runs and every
	 * menu listener comes from this one instance.
	 */
	private DalbeTorTransactionInteractionGUI io_interaction_gui;
	/**
	 * Starts at 0; getProcessingMode maps 1 to STANDALONE, 2 to FOREGROUND, 3 to BACKGROUND, 4 to
	 * FILE and 6 to DRIVER, and the exception class treats 2 and 3 specially.
	 */
	public int in_mode;
	private VSPagueClientShortCut io_client_shortcut;
	private VSPagueClientToolBar io_client_toolbar;
	private VSPagueClientLog io_client_log;
	private VSPagueClientArguments io_client_arguments;

	/**
	 * One-way flag: clientIdentificado() sets it to true and nothing in this class resets it.
	 */
	private boolean clientIdentificado;

	/**
	 * Static, so only the first graphical client started in the JVM launches the decorating thread
	 * and creates a tray icon.
	 */
	private static Thread io_th_color;
	/**
	 * The four key arrays are stored as given by configureWorkingKeys and returned by their
	 * getters without copying.
	 */
	private byte[] ih_pin_workingkey;
	private byte[] ih_pin_d_workingkey;
	private byte[] ih_workingkey;
	private byte[] ih_workingkey_crypt;
	/**
	 * Filled from the activation result in the constructor and used to build file names, remote
	 * configuration identifiers and the terminal checks.
	 */
	private String is_estabelecimento;
	private String is_loja;
	private String is_terminal;

	/**
	 * Public and not read by this class; Send reads the flag of the same name from the terminal
	 * configuration in the datastore instead.
	 */
	public String ib_pinpad_impressora;

	/**
	 * Assigned only by the four-argument constructor, after the delegated constructor has run, so
	 * it is null during the superclass construction.
	 */
	private String clientId;

	private ActiveDataIntegration activeDataIntegration;

	/**
	 * Created only on the same condition that starts the decorating thread, so a second client in
	 * the same JVM keeps a null tray icon.
	 */
	ClientTrayIcon clientTrayIcon;

	/**
	 * With a null hostMac it returns a fixed-size list view over the host hardware addresses;
	 * otherwise it takes the physical MAC list and appends hostMac when absent, so physical [A, B]
	 * with hostMac C gives [A, B, C] and with hostMac A gives [A, B].
	 */
	public static List<String> getMacAdressList(final String hostMac) {
		List<String> macAdressList = Arrays.asList(VBIMain.HOST_HARDWARE_ADDRESS);
		if (hostMac != null) {
			macAdressList = DalbeTorUtil.getPhysicalMacAddresses();
			if (!macAdressList.contains(hostMac)) {
				macAdressList.add(hostMac);
			}
		}
		return macAdressList;
	}

	/**
	 * Cria o objeto versão com base na configuração do projeto maven.
	 *
	 * @param applicationName Nome da aplicação.
	 * @param applicationTitle Título da aplicação.
	 * @return objeto versão, com base no pom configuration do projeto maven.
	 * @throws Exception
	 */
	public static VBIApplication createVSPagueVersao(final String applicationName, final String applicationTitle) throws Exception {
		final VSPagueMavenConfiguration vsPagueMavenConfiguration = new VSPagueMavenConfiguration(applicationName,
				applicationTitle);
		return vsPagueMavenConfiguration.toDalbeTorVersao();
	}

	/**
	 * Cria o objeto versão com base na configuração do projeto maven, usando
	 * "Destaxa" como título.
	 *
	 * @param applicationName Nome da aplicação.
	 * @return objeto versão, com base no pom configuration do projeto maven.
	 * @throws Exception
	 */
	public static VBIApplication createVSPagueVersao(final String applicationName) throws Exception {
		final VSPagueMavenConfiguration vsPagueMavenConfiguration = new VSPagueMavenConfiguration(applicationName,
				"Destaxa");
		return vsPagueMavenConfiguration.toDalbeTorVersao();
	}

	public byte[] getPinWorkingkey() {
		return this.ih_pin_workingkey;
	}

	public byte[] getPinDesWorkingKey() {
		return this.ih_pin_d_workingkey;
	}

	public byte[] getWorkingKey() {
		return this.ih_workingkey;
	}

	public byte[] getWorkingkeyCrypt() {
		return this.ih_workingkey_crypt;
	}

	/**
	 * Sets all four keys in one call, so the stored keys change together; the arrays are kept by
	 * reference.
	 */
	public void configureWorkingKeys(final byte[] pinWorkingKey,
									 final byte[] pinDesWorkingKey,
									 final byte[] workingKey,
									 final byte[] workingKeyCrypt) {
		this.ih_pin_workingkey = pinWorkingKey;
		this.ih_pin_d_workingkey = pinDesWorkingKey;
		this.ih_workingkey = workingKey;
		this.ih_workingkey_crypt = workingKeyCrypt;
	}

	@Override
	public String getEstabelecimento() {
		return this.is_estabelecimento;
	}

	/**
	 * Called by the constructor with the activation result; a null value here later makes the file
	 * name fall back to the bare application name.
	 */
	public void setEstabelecimento(String is_estabelecimento) {
		this.is_estabelecimento = is_estabelecimento;
	}

	@Override
	public String getLoja() {
		return this.is_loja;
	}

	public void setLoja(String is_loja) {
		this.is_loja = is_loja;
	}

	@Override
	public String getTerminal() {
		return this.is_terminal;
	}

	public void setTerminal(String is_terminal) {
		this.is_terminal = is_terminal;
	}

	public boolean isClientIdentificado() {
		return clientIdentificado;
	}

	/**
	 * Marca o cliente como identificado.
	 */
	public void clientIdentificado() {
		this.clientIdentificado = true;
	}

	protected DalbeTorClient(final String clientId, final VBIApplication ao_application,
			final VSPagueClientArguments ao_arguments, final Class<? extends DalbeTorClientToServer> ac_client_to_server)
			throws Throwable {
		// The delegated constructor builds the window first; only then are the id, the arguments
		// and the rest of startup applied.
		this(ao_application, ao_arguments, ac_client_to_server);
		this.clientId = clientId;

		this.io_client_arguments = ao_arguments;
		// The tray icon and the decorating thread need a graphical environment, and the static
		// thread reference stops a second instance from starting another thread.
		if (VBIMain.Graphic() && DalbeTorClient.io_th_color == null) {
			clientTrayIcon = new ClientTrayIcon(this);
			DalbeTorClient.io_th_color = this.ThreadDecorate();
			DalbeTorClient.io_th_color.start();
		}
		// The report is built once per JVM and lists the Java, OS, host network and application
		// paths as label-value lines for the log.
		if (DalbeTorClient.APPLICATION_INFO == null) {
			DalbeTorClient.APPLICATION_INFO = new StringBuilder().append("\n") //$NON-NLS-1$
					.append("/\\/\\/\\/\\/\\/\\/\\/\\") //$NON-NLS-1$
					.append(" ") //$NON-NLS-1$
					.append("V$PagueClient") //$NON-NLS-1$
					.append(" started at ") //$NON-NLS-1$
					.append(new Date()) //$NON-NLS-1$
					.append(" ") //$NON-NLS-1$
					.append("/\\/\\/\\/\\/\\/\\/\\/\\").append("\n") //$NON-NLS-1$ //$NON-NLS-2$
					.append("              JAVA_VERSION: ").append(VBIMain.JAVA_VERSION).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
					.append("       JAVA_VERSION_DETAIL: ").append(VBIMain.JAVA_VERSION_DETAIL) //$NON-NLS-1$
					.append("\n").append("       JAVA_MEMORY_MAXIMUM: ").append(VBIMain.JAVA_MEMORY_MAXIMUM) //$NON-NLS-1$ //$NON-NLS-2$
					.append("MB(Xmx)").append("\n").append("                   OS_NAME: ").append(VBIMain.OS_NAME) //$NON-NLS-1$ //$NON-NLS-2$
					.append("\n").append("           OS_ARCHITECTURE: ").append(VBIMain.OS_ARCHITECTURE) //$NON-NLS-1$ //$NON-NLS-2$
					.append("\n").append("                 HOST_NAME: ").append(VBIMain.HOST_NAME).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
					.append("          HOST_MAC_ADDRESS: ") //$NON-NLS-1$
					.append(VeSUtil.ArrayToString(VBIMain.HOST_HARDWARE_ADDRESS, " | ")).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
					.append("       HostMacAddressGet(): ").append(VBIMain.HostHardwareAddressGet("00:00:00:00:00:00")) //$NON-NLS-1$ //$NON-NLS-2$
					.append("\n").append("           MacAdressFilter: ").append( //$NON-NLS-1$ //$NON-NLS-2$
							String.join(" | ", DalbeTorUtil.getPhysicalMacAddresses())) //$NON-NLS-1$
					.append("\n") //$NON-NLS-1$
					.append("           HOST_IP_ADDRESS: ") //$NON-NLS-1$
					.append(VeSUtil.ArrayToString(VBIMain.HOST_SOFTWARE_ADDRESS, " | ")) //$NON-NLS-1$
					.append("\n").append("        HostIpAddressGet(): ").append(VBIMain.HostSoftwareAddressGet("127.0.0.1")) //$NON-NLS-1$ //$NON-NLS-2$
					.append("\n").append("               APPLICATION: ").append(VBIMain.ApplicationGet()).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
					.append("          APPLICATION_NAME: ").append(VBIMain.ApplicationNameGet()).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
					.append("         APPLICATION_TITLE: ").append(VBIMain.ApplicationTitleGet()).append("\n") //$NON-NLS-1$ //$NON-NLS-2$
					.append("       APPLICATION_VERSION: ").append(VBIMain.ApplicationVersionGet()) //$NON-NLS-1$
					.append("\n").append("          APPLICATION_PATH: ").append(VBIMain.ApplicationPathGet()) //$NON-NLS-1$ //$NON-NLS-2$
					.append("\n").append("    APPLICATION_PATH_CLASS: ").append(VBIMain.ApplicationPathClassGet()) //$NON-NLS-1$ //$NON-NLS-2$
					.append("\n").append("       APPLICATION_JARFILE: ") //$NON-NLS-1$ //$NON-NLS-2$
					.append(VBIMain.ApplicationJarfileGet() == null ? "null" //$NON-NLS-1$ //$NON-NLS-2$
							: VBIMain.ApplicationJarfileGet().getName())
					.append("\n").append("OPTIONAL_PACKAGE_DIRECTORY: ") //$NON-NLS-1$ //$NON-NLS-2$
					.append(VBIMain.OPTIONAL_PACKAGE_DIRECTORY).append("\n") //$NON-NLS-1$
					.append("                   Graphic: ").append(VBIMain.Graphic()).toString(); //$NON-NLS-1$
			DalbeTorClient.LOGGER.info(DalbeTorClient.APPLICATION_INFO);
		}

		// Defaults to the version object's text and is replaced by the full version string when
		// the application object is a DalbeTorVersao; the result is what the status load receives.
		String versionComplet = ao_application.io_version.toString();

		if (ao_application instanceof DalbeTorVersao) {
			versionComplet = ((DalbeTorVersao) ao_application).getVersion();
			DalbeTorClient.LOGGER.info("Inicializando Versao {}", versionComplet);
		}

		// Background runs skip the point-of-sale status load.
		if (!ao_arguments.isBackground()) {
			ClientStatusPdv.loadStatusPdv(this, versionComplet);
		}

		// ativação integrada: usa a ativação salva ou processa uma nova
		if (!ao_arguments.isAtivacaoServer() && !ao_arguments.isBackground()) {
			// A saved activation found by ActiveDataIntegrationUtil.get() skips both the .conf
			// cleanup and the new activation, and goes straight to the outcome checks in the
			// finally block.
			ActiveDataIntegration localActiveDataIntegration = null;
			boolean processouAtivacaoIntegrada = false;

			localActiveDataIntegration = ActiveDataIntegrationUtil.get();

			try {
				if (localActiveDataIntegration == null) {
					try {
						// The filter keeps names ending in .conf that contain the application
						// name; if listFiles returns null the loop throws, the catch logs a
						// warning and activation still goes on.
						final File[] listFiles = new File(System.getProperty("user.dir")).listFiles(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String name) {
								// apenas arquivos .conf da aplicação no diretório atual
								if (name != null && name.endsWith(".conf") && name.contains(ao_application.is_name)) {
									return true;
								}
								return false;
							}
						});

						// remove os arquivos .conf encontrados antes da nova ativação
						for (File listFile : listFiles) {
							listFile.delete();
						}

						// Chooses the singular log text for zero or one file and the plural text
						// only above one, so 0 files still logs the singular wording.
						if (listFiles.length > 1) {
							LOGGER.info("iniciando ativacao, deletando {} arquivos de configuracao .conf",
									listFiles.length);
						} else {
							LOGGER.info("iniciando ativacao, deletando {} arquivo de configuracao .conf",
									listFiles.length);
						}
					} catch (Exception e) {
						LOGGER.warn("nao foi possivel listar os arquivos .conf no diretorio atual.");
					}

					// The success flag is set only for a non-null result whose isSucess is true,
					// and it decides later whether the result message is shown.
					localActiveDataIntegration = processaAtivacaoIntegrada(ao_arguments);

					// se foi sucesso, a mensagem é mostrada após a inicialização.
					if (localActiveDataIntegration != null && localActiveDataIntegration.isSucess()) {
						processouAtivacaoIntegrada = true;
					}
				}
			} finally {
				// nulo: o processo de ativação foi cancelado.
				if (localActiveDataIntegration == null) {
					// The finally block handles three outcomes even when activation throws: a null
					// result shows "cancelled" and exits with 1, a result missing any of the three
					// ids shows its message and exits with 1, and a complete result sets the ids.
					if (!ao_arguments.isAtivacaoSilenciosa()) {
						String message = "Opera\u00e7\u00e3o Cancelada";
						VBIWindowMessage.ErrorShow("Mensagem Ativa\u00e7\u00e3o", message);
					}

					VBIMain.Exit(1);
				} else if (localActiveDataIntegration.getEstabelecimento() == null
						|| localActiveDataIntegration.getLoja() == null
						|| localActiveDataIntegration.getTerminal() == null) {
					// ativação sem terminal: mostra a mensagem retornada e encerra.
					if (!ao_arguments.isAtivacaoSilenciosa()) {
						String message = localActiveDataIntegration.getMensagem();
						VBIWindowMessage.ErrorShow("Mensagem Ativa\u00e7\u00e3o", message);
					}

					VBIMain.Exit(1);
				} else {
					// terminal ativado: assume estabelecimento, loja e terminal da ativação.
					LOGGER.info("terminal cadastrado na configuracao {}-{}-{}",
							localActiveDataIntegration.getEstabelecimento(),
							localActiveDataIntegration.getLoja(),
							localActiveDataIntegration.getTerminal());

					this.setEstabelecimento(localActiveDataIntegration.getEstabelecimento());
					this.setLoja(localActiveDataIntegration.getLoja());
					this.setTerminal(localActiveDataIntegration.getTerminal());
				}
			}

			// mostra a mensagem da ativação processada agora.
			if (processouAtivacaoIntegrada && !ao_arguments.isAtivacaoSilenciosa()) {
				// Only a freshly processed activation shows its message here; a reused saved
				// activation shows nothing, and silent activation never opens a window.
				String message = localActiveDataIntegration.getMensagem();

				if (localActiveDataIntegration.isSucess()) {
					VBIWindowMessage.InformationShow("Mensagem Ativa\u00e7\u00e3o", message);
				} else {
					VBIWindowMessage.ErrorShow("Mensagem Ativa\u00e7\u00e3o", message);
					VBIMain.Exit(1);
				}
			}

			// guarda as informações da ativação para uso posterior
			this.activeDataIntegration = localActiveDataIntegration;

			// configura o gerenciador da configuração remota com os dados do terminal
			if (ConfigurationManager.getInstance() != null) {
				// The identifier joins establishment and store with a backslash, so "100" and "7"
				// give "100\7"; checkConfigurationNow runs after configure so the first check
				// already uses these ids.
				final String identifier = this.getEstabelecimento() + "\\" + this.getLoja();
				ConfigurationManager.getInstance().configure(this.activeDataIntegration.getIdentificador(),
						identifier, this.getTerminal(), VBIMain.ApplicationVersionGet().toString());
				ConfigurationManager.getInstance().checkConfigurationNow();
			} else {
				LOGGER.warn("gerenciador da configuracao remota nao inicializado.");
			}
		}


		DalbeTorClient.LOGGER.info(new StringBuilder().append(VBIMain.ApplicationGet()).append(" iniciado").toString()); //$NON-NLS-1$
		// A port given in the arguments is passed to ApplicationLockChange; without one the
		// default application lock is kept.
		if (this.io_client_arguments.ApplicationPortGet() != null) {
			this.ApplicationLockChange(this.io_client_arguments.ApplicationPortGet());
		}
		// The menu is built only in graphical mode; each int array is the item's position path, so
		// { 1, 0, 1, 0 } is the first child of the second child of the first child of top menu 1,
		// and each action is bound to one listener of the interaction object.
		if (this.Graphic()) {

			this.io_interaction_gui = new DalbeTorTransactionInteractionGUI();
			this.MenuInsert(new VBIMenuAbstract[] { //
					new VeSMenuItem(new int[] { 1 }, "Administra\u00e7\u00e3o", 'd', null), //
					new VeSMenuItem(new int[] { 1, 0 }, "Manuten\u00e7\u00e3o", 'M', null), //
					new VeSMenuAction(new int[] { 1, 0, 0 }, "Cart\u00e3o", 'C', null,
							this.io_interaction_gui.io_al_administration_card_maintenance), //
					new VeSMenuItem(new int[] { 1, 0, 1 }, "Rede", 'R', null), //
					new VeSMenuAction(new int[] { 1, 0, 1, 0 }, "Executar", 'E', null,
							this.io_interaction_gui.io_al_administration_maintenance_net_request), //
					new VeSMenuAction(new int[] { 1, 0, 1, 1 }, "Consultar", 'C', null,
							this.io_interaction_gui.io_al_administration_maintenance_net_consult_request), //
					new VeSMenuAction(new int[] { 1, 0, 2 }, "Senha", 's', null,
							this.io_interaction_gui.io_al_administration_alter_password), //
					new VeSMenuItem(new int[] { 1, 1 }, "Transa\u00e7\u00e3o", 'T', null), //
					new VeSMenuAction(new int[] { 1, 1, 0 }, "Cancelar", 'C', null,
							this.io_interaction_gui.io_al_administration_cancel_request), //
					new VeSMenuSeparator(new int[] { 1, 1, 1 }), //
					new VeSMenuAction(new int[] { 1, 1, 2 }, "Reimprimir", 'R', null,
							this.io_interaction_gui.io_al_administration_voucher_reprint), //
					new VeSMenuAction(new int[] { 1, 1, 3 }, "Pendente", 'p', null,
							this.io_interaction_gui.io_al_administration_pending_request), //
					new VeSMenuSeparator(new int[] { 1, 1, 4 }), //
					new VeSMenuItem(new int[] { 1, 1, 5 }, "Extrato", 'x', null), //
					new VeSMenuAction(new int[] { 1, 1, 5, 0 }, "Rede", 'r', null,
							this.io_interaction_gui.io_al_administration_extract_request), //
					new VeSMenuAction(new int[] { 1, 1, 5, 1 }, "Transa\u00e7\u00e3o", 'a', null,
							this.io_interaction_gui.io_al_administration_extract_transaction_request), //
					new VeSMenuItem(new int[] { 1, 1, 6 }, "Cart\u00e3o", 'o', null), //
					new VeSMenuAction(new int[] { 1, 1, 6, 0 }, "Consultar", 'n', null, //$NON-NLS-1$
							this.io_interaction_gui.io_al_administration_card_promotion), //
					new VeSMenuAction(new int[] { 1, 1, 7 }, "Lote", 'L', null,
							this.io_interaction_gui.io_al_lote_processar), //
					new VeSMenuSeparator(new int[] { 1, 1, 8 }), //
					new VeSMenuItem(new int[] { 1, 1, 9 }, "Rede", 'e', null), //
					new VeSMenuAction(new int[] { 1, 1, 9, 1 }, "Consulta Status Transa\u00e7\u00e3o", 'C', null, //$NON-NLS-1$
							this.io_interaction_gui.io_al_consulta_status_rede_processar), //
					new VeSMenuItem(new int[] { 2 }, "Digital", 'D', null), //
					new VeSMenuAction(new int[] { 2, 0 }, "Pagar", 'P', null,
							this.io_interaction_gui.io_acl_digital_pagar), //
					new VeSMenuItem(new int[] { 3 }, "Cart\u00e3o", 'C', null), //
					new VeSMenuAction(new int[] { 3, 0 }, "Vender", 'V', null,
							this.io_interaction_gui.io_al_card_sell_request), //
					new VeSMenuAction(new int[] { 3, 1 }, "Sacar", 'S', null,
							this.io_interaction_gui.io_al_card_cash_request), //
					new VeSMenuAction(new int[] { 3, 2 }, "Pagar", 't', null,
							this.io_interaction_gui.io_al_conta_cartao_pagar), //
					new VeSMenuAction(new int[] { 3, 3 }, "Recarregar", 'R', null,
							this.io_interaction_gui.io_al_cartao_recarregar), //
					new VeSMenuSeparator(new int[] { 3, 4 }), //
					new VeSMenuItem(new int[] { 3, 5 }, "Pr\u00e9-autoriza\u00e7\u00e3o", 'P', null), //
					new VeSMenuAction(new int[] { 3, 5, 0 }, "Solicitar", 'S', null,
							this.io_interaction_gui.io_al_card_pre_authorize_request), //
					new VeSMenuAction(new int[] { 3, 5, 1 }, "Adicionar", 'A', null, //
							this.io_interaction_gui.io_al_card_change_pre_authorize_request), //
					new VeSMenuAction(new int[] { 3, 5, 2 }, "Capturar", 'C', null, //
							this.io_interaction_gui.io_al_card_capture_pre_authorize_request), //
					new VeSMenuAction(new int[] { 3, 5, 3 }, "Pesquisar", 'Q', null, //
							this.io_interaction_gui.io_al_card_search_pre_authorize_request), //

					new VeSMenuSeparator(new int[] { 3, 6 }), //
					new VeSMenuItem(new int[] { 3, 5 }, "Consultar", 'C', null), //
					new VeSMenuAction(new int[] { 3, 5, 0 }, "Financiado", 'F', null, //
							this.io_interaction_gui.io_al_card_financed_consult_request), //
					new VeSMenuAction(new int[] { 3, 5, 1 }, "Endere\u00e7o", 'E', null, //
							this.io_interaction_gui.io_al_card_address_consult_request), //
					new VeSMenuAction(new int[] { 3, 6 }, "Trocar Senha", 'T', null, //
							this.io_interaction_gui.io_al_card_password_change_request), //
					new VeSMenuSeparator(new int[] { 3, 5, 2 }), //
					new VeSMenuAction(new int[] { 3, 5, 3 }, "Saldo", 'S', null, //
							this.io_interaction_gui.io_al_card_balance_consult_request), //
					new VeSMenuSeparator(new int[] { 3, 6 }), //
					new VeSMenuAction(new int[] { 3, 8 }, "Confirmar", 'f', null,
							this.io_interaction_gui.io_al_cartao_confirmar), //
					new VeSMenuItem(new int[] { 4 }, "Cheque", 'h', null), //
					new VeSMenuAction(new int[] { 4, 0 }, "Garantir", 'G', null,
							this.io_interaction_gui.io_al_cheque_garantir), //
					new VeSMenuSeparator(new int[] { 4, 1 }), //
					new VeSMenuAction(new int[] { 4, 2 }, "Consultar", 'C', null,
							this.io_interaction_gui.io_al_cheque_consultar), //
					new VeSMenuItem(new int[] { 5 }, "Conta", 't', null), //
					new VeSMenuAction(new int[] { 5, 0 }, "Pagar", 'b', null,
							this.io_interaction_gui.io_al_conta_pagar), //
					new VeSMenuSeparator(new int[] { 5, 1 }), //
					new VeSMenuItem(new int[] { 5, 2 }, "Boleto", 'g', null), //
					new VeSMenuAction(new int[] { 5, 2, 1 }, "Gerar", 'G', null,
							this.io_interaction_gui.io_al_conta_boleto_gerar), //
					new VeSMenuItem(new int[] { 5, 3 }, "Carn\u00ea", 'C', null), //
					new VeSMenuAction(new int[] { 5, 3, 0 }, "Pagar", 'P', null,
							this.io_interaction_gui.io_al_conta_carne_pagar), //
					new VeSMenuItem(new int[] { 5, 4 }, "Cart\u00e3o", 'C', null), //
					new VeSMenuAction(new int[] { 5, 4, 0 }, "Consultar", 't', null,
							this.io_interaction_gui.io_al_conta_cartao_consultar), //
					new VeSMenuItem(new int[] { 6 }, "Telefone", 'f', null), //
					new VeSMenuAction(new int[] { 6, 0 }, "Consultar", 'c', null, //
							this.io_interaction_gui.io_al_phone_consult_request), //
					new VeSMenuAction(new int[] { 6, 1 }, "Recarregar", 'g', null,
							this.io_interaction_gui.io_al_phone_request), //
					new VeSMenuItem(new int[] { 7 }, "Fidelidade", 'F', null), //
					new VeSMenuAction(new int[] { 7, 0 }, "Cadastrar", 'c', null,
							this.io_interaction_gui.io_al_fidelidade_cadastrar), //
					new VeSMenuItem(new int[] { 7, 1 }, "Pontos", 'p', null), //
					new VeSMenuAction(new int[] { 7, 1, 0 }, "Acumular", 'a', null, //
							this.io_interaction_gui.io_al_fidelidade_pontos_acumular), //
					new VeSMenuAction(new int[] { 7, 1, 1 }, "Estornar", 'e', null, //
							this.io_interaction_gui.io_al_fidelidade_pontos_estornar), //
					new VeSMenuAction(new int[] { 7, 1, 2 }, "Resgatar", 'r', null, //
							this.io_interaction_gui.io_al_fidelidade_pontos_resgatar), //
			});
		}
		// Toolbar, shortcut and log helpers are created in every mode; the shortcut component is
		// added to the container only when it exists.
		this.io_client_toolbar = new VSPagueClientToolBar(this);
		this.io_client_shortcut = new VSPagueClientShortCut(this);
		if (this.io_client_shortcut.getComponent() != null) {
			this.io_ctn.add(this.io_client_shortcut.getComponent());
		}
		this.io_client_log = new VSPagueClientLog(this);
		// getConstructors returns only public constructors, so the class must expose exactly one
		// public constructor taking ActiveDataIntegration, String and String[]; it receives the
		// stored activation, the port as text or null, and the XML arguments.
		final Constructor[] io_client_to_server_constructors = Class.forName(
				ac_client_to_server.getCanonicalName()).getConstructors();
		if (io_client_to_server_constructors.length == 1
				&& io_client_to_server_constructors[0].getParameterTypes().length == 3
				&& io_client_to_server_constructors[0].getParameterTypes()[0] == ActiveDataIntegration.class
				&& io_client_to_server_constructors[0].getParameterTypes()[1] == String.class
				&& io_client_to_server_constructors[0].getParameterTypes()[2] == String[].class) {
			final DalbeTorClientToServer lo_client_to_server = (DalbeTorClientToServer) io_client_to_server_constructors[0]
					.newInstance(new Object[] { this.getActiveDataIntegration(),
							ao_arguments.ApplicationPortGet() != null ? ao_arguments.ApplicationPortGet()
									.toString() : null, ao_arguments.XmlGet() });

			// com configuração remota, o host do servidor acompanha as atualizações da configuração
			if (ConfigurationManager.getInstance() != null) {
				this.io_transaction_manager = new DalbeTorClientTransactionManager(this, lo_client_to_server,
						ConfigurationManager.getInstance());
				// Absent Optional values become null and are passed through, so
				// configureHostServer receives null for any host, port or self-signed setting the
				// configuration lacks.
				final Consumer<Configuration> connectionConfig = (configuration) -> {
					final String host = configuration.getTefEndpoint().orElse(null);
					final Integer port = configuration.getTefPort().orElse(null);
					final Boolean certificateSelfSigned = configuration.isTefSelfSigned().orElse(null);
					lo_client_to_server.configureHostServer(host, port,
							certificateSelfSigned);
				};
				ConfigurationManager.getInstance().addUpdatedListener(configuration -> {
					// Null update events are ignored so the host settings are not reset by an
					// empty notification.
					if (configuration != null) {
						connectionConfig.accept(configuration);
					}
				});

				// aplica a configuração já carregada, se houver
				ConfigurationManager.getInstance().getConfiguration().ifPresent(connectionConfig);
			} else {
				this.io_transaction_manager = new DalbeTorClientTransactionManager(this, lo_client_to_server, null);
				lo_client_to_server.setManager(this.io_transaction_manager);
			}
		} else {
			// When the constructor's shape does not match, construction fails with this Throwable
			// and no transaction manager is created.
			throw new Throwable(new StringBuilder() //
					.append("A classe \"") //$NON-NLS-1$
					.append(ac_client_to_server.getCanonicalName()) //
					.append("\" deve ter apenas um construtor e os seus par\u00e2metros devem ser \"") //$NON-NLS-1$
					.append(String.class.getSimpleName()).append("\" e \"") //$NON-NLS-1$
					.append(String[].class.getSimpleName()).append("\"") //$NON-NLS-1$
					.toString());
		}
	}

	protected DalbeTorClient(final VBIApplication ao_application, final VSPagueClientArguments ao_arguments,
			final Class<? extends DalbeTorClientToServer> ac_client_to_server) throws Throwable {
		// Places the window at 100,100 with size 540 by 346; in background mode the three flags
		// driven by isBackground are false and no icon is given.
		super(100, 100, 540, 346, ao_application, ao_arguments.CommandLineGet().ArgumentsGet(),
				!ao_arguments.isBackground(), false, !ao_arguments.isBackground(), !ao_arguments.isBackground(),
				!ao_arguments.isBackground() ? VBIImage.v$pague_red_16x16 : null, null);

		this.io_pinpad = null;
		this.ib_servico_consultar = true;
		this.in_mode = 0;
	}

	/**
	 * The homologation argument picks the environment; silent mode blocks in awaitActive, and an
	 * interruption becomes a RuntimeException that leaves the constructor through its finally
	 * block, which sees a null result and exits with 1.
	 */
	private ActiveDataIntegration processaAtivacaoIntegrada(final VSPagueClientArguments arguments) {
		final ActiveClientIntegration activeClientIntegration = new ActiveClientIntegration(
				arguments.isAmbienteHomologacao() ? ActivationEnvironment.HOMOLOG : ActivationEnvironment.PROD);
		ActiveDataIntegration activeDataIntegration = null;
		if (arguments.isAtivacaoSilenciosa()) {
			final ClientBackgroundActivePdv clientBackgroundActivePdv = new ClientBackgroundActivePdv(
					activeClientIntegration);
			try {
				activeDataIntegration = clientBackgroundActivePdv.awaitActive();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} else {
			// Non-silent activation opens a window owned by the main window and returns its data,
			// which is null when the user cancels.
			final ClientWindowActivePdv clientWindowActivePdv = new ClientWindowActivePdv(
					this.VBIWindowMainGet(), activeClientIntegration);
			activeDataIntegration = clientWindowActivePdv.getActiveData();
		}

		if (activeDataIntegration != null) {
			// Only a successful activation creates the directory structure and saves the data,
			// both keyed by the client's current establishment, store and terminal getters.
			if (activeDataIntegration.isSucess()) {
				// cria a estrutura de diretórios da ativação
				ActiveDataIntegrationUtil.createDir(this.getEstabelecimento(), this.getLoja(), this.getTerminal());
				// salva os dados da ativação
				ActiveDataIntegrationUtil.save(this.getEstabelecimento(), this.getLoja(), this.getTerminal(),
						activeDataIntegration);
			}
		} else {
			DalbeTorClient.LOGGER.info("processo de ativacao cancelado");
		}
		return activeDataIntegration;
	}

	@Override
	protected final void finalize() {
		// Logs the client id and application name before handing over to the superclass finalize.
		DalbeTorClient.LOGGER.info(new StringBuilder().append(this.getClientId()).append("-") //$NON-NLS-1$
				.append(VBIMain.ApplicationGet()).append(" finalizado").toString()); //$NON-NLS-1$
		super.finalize();
	}

	@Override
	public String getClientId() {
		return clientId;
	}

	public final String NomeArquivoCriar() {
		// Builds the base name for the client's files: with application "App", ids "100", "7", "3"
		// and port 5000 it gives "App_100_7_3_5000"; without a port "App_100_7_3"; if any id is
		// null just "App", and then the port is left out too.
		return new StringBuilder().append(this.ApplicationNameGet())
				.append(this.is_estabelecimento == null || this.is_loja == null || this.is_terminal == null ? "" //$NON-NLS-1$
						: new StringBuilder().append("_") //$NON-NLS-1$
								.append(this.is_estabelecimento).append("_").append(this.is_loja) //$NON-NLS-1$
								.append("_").append(this.is_terminal) //$NON-NLS-1$
								.append(this.io_client_arguments.ApplicationPortGet() == null ? "" //$NON-NLS-1$
										: new StringBuilder().append("_") //$NON-NLS-1$
												.append(this.io_client_arguments.ApplicationPortGet()) //
												.toString())
								.toString())
				.toString();
	}

	public final String NomeArquivoConfiguracaoCriar() {
		// Appends ".conf" to the base name and lets ArchivesClientUtil place it in the folder for
		// this establishment, store and terminal.
		return ArchivesClientUtil.getArchive(this.is_estabelecimento, this.is_loja, this.is_terminal,
				new StringBuilder().append(this.NomeArquivoCriar()).append(".conf").toString()); //$NON-NLS-1$
	}

	public final String NomeArquivoLogCriar() {
		return ArchivesClientUtil.getArchive(this.is_estabelecimento, this.is_loja, this.is_terminal,
				new StringBuilder().append(this.NomeArquivoCriar()).append(".log").toString()); //$NON-NLS-1$
	}

	public final String NomeArquivoErroCriar() {
		// Adds an underscore, a 14-digit timestamp in yyyyMMddHHmmss form and ".error", so each
		// call gives a new name down to the second.
		return ArchivesClientUtil.getArchive(this.is_estabelecimento, this.is_loja, this.is_terminal,
				new StringBuilder().append(this.NomeArquivoCriar()).append("_") //$NON-NLS-1$
						.append(new VBIDatetime().toString("yyyyMMddHHmmss")).append(".error") //$NON-NLS-1$
						.toString());
	}

	/**
	 * Valida se estabelecimento, loja e terminal da configuração são os da ativação integrada.
	 * @param estabelecimento
	 * @param loja
	 * @param terminal
	 */
	public void validateActiveDataIntegration(final String estabelecimento, final String loja, final String terminal) {
		// Reads the activation through the transaction manager's client, so it can only run after
		// construction; a null activation skips the check entirely.
		final ActiveDataIntegration activeDataIntegration = this.io_transaction_manager.io_client
				.getActiveDataIntegration();
		if (activeDataIntegration != null) {
			// validar se o terminal no arquivo de configuração é o mesmo que ativou.
			if (!activeDataIntegration.getEstabelecimento().equals(estabelecimento)
					|| !activeDataIntegration.getLoja().equals(loja)
					|| !activeDataIntegration.getTerminal().equals(terminal)) {
				LOGGER.error("terminal da ativacao integrada diverge da configuracao");
				LOGGER.debug("terminal ativacao: {}-{}-{}",
						new Object[] { activeDataIntegration.getEstabelecimento(), activeDataIntegration.getLoja(),
								activeDataIntegration.getTerminal() });
				LOGGER.debug("terminal configuracao: {}-{}-{}", estabelecimento, loja, terminal);

				final VBIMensagem mensagem = new VBIMensagem(VBIWindowMessage.ERROR, VBIWindowMessage.OK_OPTIONS);
				mensagem.setMensagem("Configura\u00e7\u00e3o de terminal inv\u00e1lida.\r\n"
						+ "H\u00e1 um problema de sincronismo de configura\u00e7\u00f5es, contate o suporte!");
				// The operator sees the sync error through the interaction object before the
				// application exits with status 1.
				this.io_interaction_gui.mensagemOperador(mensagem);

				VBIMain.Exit(1);
			}
		}
	}

	/**
	 * Connects menu clicks to the transaction manager: it keeps one waiting transaction in a slot,
	 * hands it over through Receive, and handles the manager's answers in Send.
	 */
	public final class DalbeTorTransactionInteractionGUI implements DalbeTorTransactionInteraction {
		/**
		 * Single-slot handoff: Request fills it, Receive empties it, and Send may refill it to
		 * drive the next request.
		 */
		private transient DalbeTorTransacao io_transaction;

		/**
		 * Each listener is an Action bound to one transaction type; the bill cancel listener
		 * shares the cancel type, and the bill cancel and system update listeners are not placed
		 * in the menu built by the constructor.
		 */
		public final ActionListener io_al_administration_voucher_reprint = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR);

		public final ActionListener io_al_administration_extract_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO);

		public final ActionListener io_al_administration_extract_transaction_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL);

		public final ActionListener io_acl_digital_pagar = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR);

		public final ActionListener io_al_card_sell_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_VENDER);

		public final ActionListener io_al_cartao_confirmar = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONFIRMAR);

		public final ActionListener io_al_conta_pagar = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR);

		public final ActionListener io_al_conta_boleto_gerar = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_BOLETO_GERAR);

		public final ActionListener io_al_conta_carne_pagar = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_CARNE_PAGAR);

		public final ActionListener io_al_conta_cartao_pagar = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR);

		public final ActionListener io_al_cartao_recarregar = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_RECARREGAR);

		public final ActionListener io_al_conta_cartao_consultar = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_CARTAO_CONSULTAR);

		public final ActionListener io_al_cheque_consultar = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_CONSULTAR);

		public final ActionListener io_al_cheque_garantir = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_GARANTIR);

		public final ActionListener io_al_phone_consult_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_CONSULTAR);

		public final ActionListener io_al_phone_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR);

		public final ActionListener io_al_card_pre_authorize_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR);

		public final ActionListener io_al_card_capture_pre_authorize_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR);

		public final ActionListener io_al_card_change_pre_authorize_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_ADICIONAR);

		public final ActionListener io_al_card_search_pre_authorize_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_PESQUISAR);

		public final ActionListener io_al_card_balance_consult_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO);

		public final ActionListener io_al_card_financed_consult_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO);

		public final ActionListener io_al_card_address_consult_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_ENDERECO);

		public final ActionListener io_al_card_password_change_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SENHA_TROCAR);

		public final ActionListener io_al_administration_cancel_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR);

		public final ActionListener io_al_administration_bill_cancel_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR);

		public final ActionListener io_al_administration_maintenance_net_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_REDE);

		public final ActionListener io_al_administration_maintenance_net_consult_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_REDE_CONSULTAR);

		public final ActionListener io_al_system_update_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_ATUALIZAR);

		public final ActionListener io_al_administration_pending_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE);

		public final ActionListener io_al_administration_alter_password = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_SENHA_ALTERAR);

		public final ActionListener io_al_administration_card_promotion = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_CONSULTAR);

		public final ActionListener io_al_administration_card_maintenance = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_CARTAO);

		public final ActionListener io_al_card_cash_request = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SACAR);

		public final ActionListener io_al_lote_processar = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_LOTE_PROCESSAR);
		public ActionListener io_al_fidelidade_cadastrar = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_CADASTRAR);
		public ActionListener io_al_fidelidade_pontos_acumular = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ACUMULAR);
		public ActionListener io_al_fidelidade_pontos_estornar = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ESTORNAR);
		public ActionListener io_al_fidelidade_pontos_resgatar = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_RESGATAR);
		public final ActionListener io_al_consulta_status_rede_processar = new Action(DalbeTorClientUtil.TRANSACAO_TIPO_REDE_STATUS_CONSULTAR);

		/**
		 * Holds a fixed transaction type and starts a transaction of that type when its menu item
		 * fires.
		 */
		private class Action implements ActionListener {
			private final transient String is_transaction_type;

			private Action(final String as_transaction_type) {
				super();
				// The assert runs only when assertions are enabled; otherwise a null type is
				// stored as given.
				assert as_transaction_type != null : "'as_transaction_type' n\u00e3o pode ser null";
				this.is_transaction_type = as_transaction_type;
			}

			@Override
			public void actionPerformed(final ActionEvent ao_ae) {
				// se não existe transação em andamento, cria uma nova transação, senão mostra mensagem de transação em
				// andamento
				if (DalbeTorClient.this.io_transaction_manager.TransactionGet() == null) {
					DalbeTorTransactionInteractionGUI.this
							.Request(new DalbeTorTransacao(this.is_transaction_type, new VeSInteger(
									System.currentTimeMillis())));

				} else {
					VBIWindowMessage.Show(null, new StringBuilder()
							.append("H\u00e1 uma transa\u00e7\u00e3o em andamento (") //
							.append(DalbeTorClient.this.io_transaction_manager.TransactionGet().is_tipo).append(")") //
							.toString(), 2, VBIWindowMessage.OK_OPTIONS);
				}
			}
		}

		@Override
		public final DalbeTorTransacao Receive() {
			// Take-and-clear so the same transaction cannot be handed to the manager twice.
			final DalbeTorTransacao lo_transaction = this.io_transaction;
			this.io_transaction = null;
			return lo_transaction;
		}

		@Override
		public final void Send(final DalbeTorTransacao ao_transaction) {
			// Only responses in the OK group enter this block; other responses and transactions
			// with no further response are finished by the check at the end of the method.
			if (ao_transaction.is_resposta != null
					&& DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(ao_transaction.is_resposta)) {
				// Joins first copy, summary and second copy in that order, treating null parts as
				// empty, so only a summary "S" gives "S" and no parts give "".
				final String ls_comprovantes = new StringBuilder() //
						.append(ao_transaction.is_comprovante_primeira_via != null ? //
								ao_transaction.is_comprovante_primeira_via : "") //
						.append(ao_transaction.is_comprovante_resumido != null ? //
								ao_transaction.is_comprovante_resumido : "") //
						.append(ao_transaction.is_comprovante_segunda_via != null ? //
								ao_transaction.is_comprovante_segunda_via : "") //
						.toString();

				// Built here but started only when the response asks for another request and the
				// transaction is not a batch; it waits for the pending request, clears the current
				// transaction, refills the slot and requests again, logging any failure.
				Runnable runnable = null;
					runnable = new Runnable() {
						@Override
						public void run() {
							try {
								DalbeTorClient.this.io_transaction_manager.ForRequestWait();
								DalbeTorClient.this.io_transaction_manager.TransactionSet(null);
								DalbeTorTransactionInteractionGUI.this.io_transaction = ao_transaction;
								DalbeTorClient.this.io_transaction_manager
										.TransactionRequest(DalbeTorTransactionInteractionGUI.this);
							} catch (final Throwable ex) {
								DalbeTorClient.LOGGER.error("erro na execucao da confirmacao da transacao",ex);
							}
						}
					};
				if (ls_comprovantes.length() > 0) {
					// Receipts are printed only when a current transaction exists and it is not
					// the general extract; otherwise they are shown in a window with printing
					// allowed.
					if (DalbeTorClient.this.io_transaction_manager.TransactionGet() != null
							&& !DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL
							.equalsIgnoreCase(DalbeTorClient.this.io_transaction_manager.TransactionGet().is_tipo)) {
						// imprime a segunda via no pin-pad quando o terminal está configurado para isso.
						if (DalbeTorClient.this.io_pinpad != null
								&& DalbeTorClient.this.io_transaction_manager.io_datastore.ConfiguracaoDataGet().io_cfg_terminal.ib_pinpad_impressora != null
								&& DalbeTorClient.this.io_transaction_manager.io_datastore.ConfiguracaoDataGet().io_cfg_terminal.ib_pinpad_impressora.booleanValue()) {
							try {
								DalbeTorClient.this.io_pinpad.PP_Print(ao_transaction.is_comprovante_segunda_via);
							} catch (final VeSPinpadCompartilhado.VeSPinpadCompartilhadoException ex) {
								DalbeTorClient.LOGGER
										.error("Falhou a impress\u00e3o do comprovante no pin-pad", ex);
							}
						}

						// Batch processing skips receipt printing here; for other types a failed
						// print overwrites the response code with "078" and sets the DCF undo type
						// on the same object the caller passed in.
						if (!DalbeTorClientUtil.TRANSACAO_TIPO_LOTE_PROCESSAR
								.equals(DalbeTorClient.this.io_transaction_manager.TransactionGet().is_tipo)) {
							if (!DalbeTorClient.this.io_transaction_manager.ComprovantePrint(ls_comprovantes)) {
								// falha na impressão: a transação é marcada para desfazimento.
								ao_transaction.is_resposta = "078";
								ao_transaction.setTipoDesfazimento(VSPagueTipoDesfazimentoClient.DCF.name());
							}
						}
					} else {
						// sem transação corrente ou extrato geral: mostra o comprovante na janela, sem imprimir.
						DalbeTorClient.this.ComprovanteMostrar(ls_comprovantes, true);
					}
				} else if (ao_transaction.is_resposta_video != null) {

					// With no receipt text, a video response text is shown to the operator as
					// information with OK as the default option.
					VBIMensagem vbiMensagem = new VBIMensagem(VBIWindowMessage.INFORMATION, VBIWindowMessage.OK_OPTIONS);
					vbiMensagem.setMensagem(ao_transaction.is_resposta_video);
					vbiMensagem.setOpcaoPadrao(VBIWindowMessage.OK_OPTION);
					mensagemOperador(vbiMensagem);
				}
				// A batch that is still being processed makes its next request on this thread.
				// Other types use a new thread that waits for the pending request first.
				if (ao_transaction.ib_tem_resposta) {
					this.io_transaction = ao_transaction;
					// lote em processamento: requisita na mesma thread.
					if (DalbeTorClientUtil.TRANSACAO_TIPO_LOTE_PROCESSAR.equalsIgnoreCase(this.io_transaction.is_tipo_original)) {
						try {
							DalbeTorClient.this.io_transaction_manager.TransactionRequest(this);
						} catch (final Throwable x) {
						}
					} else {
						final Thread thread = new Thread(runnable);
						thread.start();
					}
				}
			}
			// Because && binds tighter than ||, this clears the current transaction when the
			// response is non-null and outside the OK group, or when no further response is
			// expected; an OK response with ib_tem_resposta false is cleared, a null response with
			// ib_tem_resposta true is not.
			if (ao_transaction.is_resposta != null
					&& !DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(ao_transaction.is_resposta)
					|| !ao_transaction.ib_tem_resposta) {
				DalbeTorClient.this.io_transaction_manager.ForRequestWait();
				DalbeTorClient.this.io_transaction_manager.TransactionSet(null);
			}
		}

		@Override
		public final void Request(final DalbeTorTransacao ao_transaction) {
			// The transaction waits in the slot and the manager receives this interaction object,
			// from which Receive hands it over.
			this.io_transaction = ao_transaction;
			this.Request();
		}

		/**
		 * Exceptions from TransactionRequest end here and go no further.
		 */
		private final void Request() {
			try {
				DalbeTorClient.this.io_transaction_manager.TransactionRequest(this);
			} catch (final Exception x) {
			}
		}

		@Override
		public void Finalize() {
			try {
				// Calls Object's finalize from the inner class and logs any Throwable instead of
				// passing it on.
				super.finalize();
			} catch (final Throwable ex) {
				DalbeTorClient.LOGGER.error(
						"Falha na execu\u00e7\u00e3o do m\u00e9todo Finalize(). Detalhes.",
						ex);
			}
		}

		@Override
		public String TransacaoRequisitadaSet() {
			// Needs a current transaction in the manager; it returns that transaction's type text.
			return DalbeTorClient.this.io_transaction_manager.TransactionGet().is_tipo;
		}

		@Override
		public Object mensagemOperador(final VBIMensagem mensagem) {
			// Each message is logged as type and text before its event kind decides what follows.
			DalbeTorClient.LOGGER
					.info(new StringBuilder().append(mensagem.getTipoMensagem()).append(" - ") //$NON-NLS-1$
							.append(mensagem.getMensagem()).toString());
			if (mensagem.getTipoEvento() == VBIMensagem.EVENTO.MENSAGEM) {

				// mensagem de erro que quer apresentar a mensagem de origem do throwable
				if (mensagem.getThrowable() != null
						&& mensagem.getMensagem() == null) {
					mensagem.setMensagem(mensagem.getThrowable().getMessage());
				}

				// mostra janela de mensagem
				final Object respostaMensagem = VBIWindowMessage.Show(mensagem
						.getTitulo(), mensagem.getMensagem(), mensagem
						.getTipoMensagem(), mensagem.getOpcoes(), null, mensagem
						.getOpcaoPadrao(), mensagem.getTimerBotaoOk());
				return respostaMensagem;
			} else if (mensagem.getTipoEvento() == VBIMensagem.EVENTO.PROCESSO) {
				// PROCESSO events run the message's event inside a progress window, wrap any
				// failure in a RuntimeException and return null; other event kinds also return
				// null.
				final VeSWindowProgress veSWindowProgress = new ClientWindowProgress(mensagem.getTitulo(), null,
						String.valueOf(mensagem.getMensagem()), false, true);
				try {
					veSWindowProgress.ThreadExecute(mensagem.getEvento());
				} catch (final Exception e) {
					throw new RuntimeException(e);
				}
			}
			return null;
		}

		@Override
		public void sendRespostaVideo(DalbeTorClientToAutomation dalbeTorClientToAutomation, Integer timeout, Throwable throwable, DalbeTorTransacao dalbeTorTransacao, boolean transacaoStatus) {

		}
	}

	public DalbeTorTransactionInteractionGUI TransactionInteractionGet() {
		return this.io_interaction_gui;
	}

	public VSPagueClientShortCut ShortCutGet() {
		return this.io_client_shortcut;
	}

	public VSPagueClientToolBar ToolbarGet() {
		return this.io_client_toolbar;
	}

	public VSPagueClientLog LogGet() {
		return this.io_client_log;
	}

	public VSPagueClientArguments ArgumentsClientGet() {
		return this.io_client_arguments;
	}

	/**
	 * Returns a new empty list on each call; as a public non-final method it can be overridden by
	 * subclasses.
	 */
	public ArrayList<MenuItem> MenuItemOptionalAdd() {
		return new ArrayList<MenuItem>();
	}

	public void PinpadSet(final DalbeTorPinpad ao_pinpad) {
		this.io_pinpad = ao_pinpad;
	}

	public DalbeTorPinpad PinpadGet() {
		return this.io_pinpad;
	}

	public final void PinpadConfiguracaoLimpar() throws Exception {
		// Disconnects only a pin-pad that is set and connected, so with no pin-pad or a closed
		// connection the call does nothing.
		if (this.PinpadGet() != null && this.PinpadGet().Connected()) {
			this.PinpadGet().Disconnect();
		}
	}

	public final void TransactionStatisticRecorder() {
		try {
			// With a pin-pad, the log file is deleted, the pin-pad's statistical totals are put
			// under key 1 and the resolve object is written back to the same path.
			if (this.io_pinpad != null) {
				VBIFile.FileDelete(this.NomeArquivoLogCriar());
				this.LogGet()
						.TransactionResolveGet().io_estatistica
						.put(1,
								this.io_pinpad
										.StatisticalDataTotalGet());
				VBIFile.ObjectToFile(this.NomeArquivoLogCriar(), this
						.LogGet().TransactionResolveGet(), true);
			}
		} catch (final Exception ex) {
			// On any failure in the write path the totals are put under key 1 again, so the
			// in-memory statistics still hold them.
			this.LogGet().TransactionResolveGet().io_estatistica.put(
					1,
					this.io_pinpad.StatisticalDataTotalGet());
		}
		// The day key uses yyyyMMdd form; when that text is not a key of the date map, the map
		// gets the text under key 1.
		final String ls_date = new VBIDatetime().toString("yyyyMMdd"); //$NON-NLS-1$
		if (!this.LogGet().TransactionResolveGet().io_estatistica_data
				.containsKey(ls_date)) {
			this.LogGet().TransactionResolveGet().io_estatistica_data.put(
					1, ls_date);
		}
	}

	public final void ComprovanteMostrar(final String ls_comprovante, final boolean ab_impressao_permitir) {
		VSPagueConfiguracaoImpressora configuracaoImpressora = null;
		try {
			// Only the printer name is copied from the manager's printer configuration into a
			// fresh object; an XML error while building it shows the receipt without any printer
			// configuration.
			configuracaoImpressora = new VSPagueConfiguracaoImpressora("");
			configuracaoImpressora.is_impressora_nome = this.io_transaction_manager.ConfiguracaoImpressoraGet().is_impressora_nome;

			new DalbeTorWindowPrintTextShow(ls_comprovante, ab_impressao_permitir, false, configuracaoImpressora);
		} catch (final VBIXmlException e) {
			new DalbeTorWindowPrintTextShow(ls_comprovante, ab_impressao_permitir, false, null);
		}
	}

	public static final String ApplicationNameExternalGet() {
		return DalbeTorClient.APPLICATION_NAME_EXTERNAL;
	}

	public final void ApplicationNameExternalSet(final String ax_cfg_estabelecimento, final String as_application_name_external) {
		try {
			// When the establishment XML turns the display flag on, an explicit name wins over the
			// configured one; a missing or false flag sets the static name to null.
			final DalbeTorConfiguracaoEstabelecimento lo_xml_estabelecimento = new DalbeTorConfiguracaoEstabelecimento(
					ax_cfg_estabelecimento);
			if (lo_xml_estabelecimento != null
					&& lo_xml_estabelecimento.ib_pinpad_aplicacao_exibir != null
					&& lo_xml_estabelecimento.ib_pinpad_aplicacao_exibir) {
				DalbeTorClient.APPLICATION_NAME_EXTERNAL = as_application_name_external != null ?
						as_application_name_external :
						lo_xml_estabelecimento.is_pinpad_aplicacao_exibir;
			} else {
				DalbeTorClient.APPLICATION_NAME_EXTERNAL = null;
			}
		} catch (final VeSException ex) {
			// A VeSException while reading the configuration is printed and leaves the previous
			// static name unchanged.
			ex.printStackTrace();
		}
	}

	public final void ConnectionMainSet(final VeSComm ao_comm) {
		this.io_comm = ao_comm;
	}

	public final VeSComm ConnectionMainGet() {
		return this.io_comm;
	}

	/**
	 * Every constructor chains to the five-argument one; creating an instance is what reports the
	 * error, and the clientException methods create instances without throwing them.
	 */
	public class V$PagueClientWindowException extends VSPagueClientWindowException {
		public V$PagueClientWindowException(final Throwable ao_throwable) {
			this(null, ao_throwable);
		}

		public V$PagueClientWindowException(final String as_message, final Throwable ao_throwable) {
			// Uses the static VISIBLE for visibility; the three-argument form passes its
			// transaction-type argument on as the message.
			this(null, as_message, VISIBLE, ao_throwable);
		}

		public V$PagueClientWindowException(final String as_tipo_transacao, final Boolean ab_visivel, final Throwable ao_throwable) {
			this(null, as_tipo_transacao, ab_visivel, ao_throwable);
		}

		public V$PagueClientWindowException(final String as_title, final String as_message,
											final Boolean ab_visivel, final Throwable ao_throwable) {
			this(as_title, as_message, ab_visivel, false, ao_throwable);
		}

		public V$PagueClientWindowException(final String as_title, String as_message,
											final Boolean ab_visivel, final boolean ab_atualizacao,
											final Throwable ao_throwable) {
			// The superclass receives VISIBLE combined with the manager's hidden-TEF flag, plus
			// the terminal's exception timer when a datastore exists, or null without one.
			super(as_title, as_message, VISIBLE && !io_transaction_manager.isTefOculto(), ao_throwable,
					io_transaction_manager.DatastoreGet() != null ? io_transaction_manager.DatastoreGet()
							.ConfiguracaoDataGet().io_cfg_terminal.timerException : null);
			final DalbeTorTransacao transacao = io_transaction_manager.TransactionGet();
			// In hidden-TEF mode the first throwable is kept on the current transaction; later
			// ones do not replace it.
			if (io_transaction_manager.isTefOculto() && transacao != null && transacao.io_problem == null) {
				transacao.io_problem = ao_throwable;
			}
			// The rest runs only when the window is hidden and an automation channel exists;
			// otherwise the superclass handling is all that happens, but a batch's row gets the message.
			if (!DalbeTorClient.VISIBLE && DalbeTorClient.this.io_transaction_manager != null
					&& DalbeTorClient.this.io_transaction_manager.io_client_to_server != null
					&& DalbeTorClient.this.io_transaction_manager.io_client_to_server.io_client_automation_interaction != null) {
				// A blank message is turned into null with a warning, so getMessageOperator builds
				// the text from the throwable.
				if (as_message != null && as_message.trim().length() == 0) {
					as_message = null;
					DalbeTorClient.LOGGER.warn("WARNING: mensagem vazia recebida");
				}
				// obtém e monta a mensagem para ser apresentada ao usuário.
				as_message = getMessageOperator(as_message, ao_throwable);

				// The message is split on newlines so the batch collector can take just the first
				// line.
				final String[] ls_coleta_mensagem = as_message.split("\n"); //$NON-NLS-1$
				// Outside batch collection the automation channel is flagged with an exception,
				// unless the error comes from an update.
				if (DalbeTorWindowLoteColetar.is_tipo_transacao_lote == null) {
					if (!ab_atualizacao) {
						DalbeTorClient.this.io_transaction_manager.io_client_to_server.io_client_automation_interaction
								.setException(true);
					}
					// fora do modo background e do pendente oculto em foreground apenas registra o erro;
					// senão envia a mensagem à automação.
					if (3 != DalbeTorClient.this.in_mode
							&& (2 != DalbeTorClient.this.in_mode || DalbeTorClient.VISIBLE
							|| DalbeTorClient.this.io_transaction_manager.TransactionGet() == null
							|| !DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE
							.equals(DalbeTorClient.this.io_transaction_manager.TransactionGet().is_tipo))) {

						// Example: in_mode 1 only logs here; in_mode 3 sends to automation;
						// in_mode 2 sends only when hidden with a current pending transaction, and
						// otherwise logs.
						DalbeTorClient.LOGGER
								.error(new StringBuilder().append(as_message).append("\r\n").append("\r\n") //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
										.append("Para maiores detalhes, visualizar o arquivo ")
										.append(as_title == null ? "Error" : as_title).append(".txt").toString());
					} else {
						// Sends a fixed undefined-error return code with the message as its only
						// line, plus the keyword when the throwable is a card-number field
						// exception, with a timeout of 10 and the current transaction, then puts
						// the processing window into its error state.
						final DalbeTorClientToAutomation lo_automation_send = new DalbeTorClientToAutomation();
						lo_automation_send.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED;
						lo_automation_send.automacao_coleta_mensagem = new String[] { as_message };
						lo_automation_send.automacao_coleta_palavra_chave = ao_throwable instanceof DalbeTorCampoCartaoNumero.VSPagueCampoCartaoNumeroException ? ((DalbeTorCampoCartaoNumero.VSPagueCampoCartaoNumeroException) ao_throwable)
								.KeywordGet() : null;
						DalbeTorClient.this.io_transaction_manager.io_client_to_server.io_client_automation_interaction
								.Send(lo_automation_send, Integer.valueOf(10), true, DalbeTorClient.this.io_transaction_manager
										.TransactionGet());
						if (DalbeTorClient.this.io_transaction_manager.io_wn_processar != null) {
							DalbeTorClient.this.io_transaction_manager.io_wn_processar
									.EstadoAtualSet(DalbeTorWindowProcessar.ESTADO_ERRO_DE_PROCESSAMENTO);
						}
					}
				} else {
					// During batch collection the first message line becomes the batch row's
					// error.
					DalbeTorWindowLoteColetar.ExcecaoSet(ls_coleta_mensagem[0] != null ? ls_coleta_mensagem[0]
							.toString() : as_message);
				}
			} else if (DalbeTorWindowLoteColetar.is_tipo_transacao_lote != null) {
				// A visible or automation-less client still reports to an active batch, with
				// newlines turned into spaces, so "a\nb" becomes "a b".
				DalbeTorWindowLoteColetar.ExcecaoSet(getMessageOperator(as_message, ao_throwable).replace('\n', ' '));
			}
		}
	}

	public boolean isValidateEstabelecimentoLojaTerminal(final DalbeTorConfiguracaoTerminal dalbeTorConfiguracaoTerminal) {
		// True when the configuration has no ids at all or all three match this client; the match
		// branch needs non-null client ids, and any other mix logs both triples and returns false.
		if ((dalbeTorConfiguracaoTerminal.is_estabelecimento == null &&
				dalbeTorConfiguracaoTerminal.is_loja == null &&
				dalbeTorConfiguracaoTerminal.is_terminal == null) ||
				(this.getEstabelecimento().equals(dalbeTorConfiguracaoTerminal.is_estabelecimento) &&
				this.getLoja().equals(dalbeTorConfiguracaoTerminal.is_loja) &&
				this.getTerminal().equals(dalbeTorConfiguracaoTerminal.is_terminal))) {
			return true;
		} else {
			DalbeTorClient.LOGGER.error("Informacoes AC {}, informacoes .conf {}",
					String.format("%s/%s/%s", this.getEstabelecimento(), this.getLoja(), this.getTerminal()),
					String.format("%s/%s/%s", dalbeTorConfiguracaoTerminal.is_estabelecimento, dalbeTorConfiguracaoTerminal.is_loja,
							dalbeTorConfiguracaoTerminal.is_terminal));
			return false;
		}
	}

	private Thread ThreadDecorate() {
		// The thread is named after the runtime class and the client id, runs as a daemon at
		// minimum priority, and so never blocks JVM exit.
		return new Thread(new StringBuilder().append(this.getClass().getSimpleName())
				.append(".ThreadDecorate-").append(this.getClientId()).toString()) { //$NON-NLS-1$
					{
						this.setDaemon(true);
						this.setPriority(Thread.MIN_PRIORITY);
					}

					@Override
					public void run() {

						try {
							// Loads the icon resource, applies it to the window and the tray icon,
							// then sets the theme; any failure, such as a missing resource, ends
							// the thread with no change.
							final URL url = this.getClass().getResource("/images/destaxa_icone.png");
							final ImageIcon icon = new ImageIcon(url);
							final VBIImage destaxa = new VBIImage(icon.getImage());
							DalbeTorClient.this.ImageSet(destaxa);
							ClientTrayIcon.getTrayIcon().ImageSet(destaxa);
							VeSGui.VeSGuiUtil.ThemeSet(ClientGui.DESTAXA_THEME);

						} catch (final Exception ex) {
						}
					};
				};
	}

	public ClientTrayIcon getTrayIcon() {
		return clientTrayIcon;
	}

	@Override
	public DalbeTorClientTransactionManager getTransactionManager() {
		return this.io_transaction_manager;
	}

	/**
	 * Each clientException form builds the exception object, whose constructor does the reporting;
	 * this one passes the title and message with the static VISIBLE flag.
	 */
	@Override
	public void clientException(final String as_title, final String as_message, final Throwable ao_throwable) {
		new V$PagueClientWindowException(as_title, as_message, VISIBLE, ao_throwable);
	}

	@Override
	public void clientException(final Throwable ao_throwable) {
		new V$PagueClientWindowException(ao_throwable);
	}

	/**
	 * Uses the application name as the title.
	 */
	@Override
	public void clientException(final String as_message, final Throwable ao_throwable) {
		new V$PagueClientWindowException(VBIMain.ApplicationNameGet(), as_message, VISIBLE, ao_throwable);
	}

	@Override
	public void clientException(final String message) {
		new V$PagueClientWindowException(null, message, VISIBLE, null);
	}

	@Override
	public DalbeTorPinpad getPinpad() {
		return this.PinpadGet();
	}

	@Override
	public boolean isVisible() {
		return this.Visible();
	}

	@Override
	public boolean isActive() {
		// True with a stored activation, or when the client was started for server activation,
		// which skips the activation block.
		if (this.activeDataIntegration != null || io_client_arguments.isAtivacaoServer()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isLoadFilesConfigurationOnStart() {
		// Only a stored activation returns true, so server-activation clients do not load
		// configuration files at startup here.
		if (this.activeDataIntegration != null) {
			return true;
		}
		return false;
	}

	@Override
	public String getProcessingMode() {
		// Values 0 and 5, and any other unlisted value, give "NONE".
		switch (this.in_mode) {
			case 1:
				return "STANDALONE";
			case 2:
				return "FOREGROUND";
			case 3:
				return "BACKGROUND";
			case 4:
				return "FILE";
			case 6:
				return "DRIVER";
			default:
				return "NONE";
		}
	}
}
