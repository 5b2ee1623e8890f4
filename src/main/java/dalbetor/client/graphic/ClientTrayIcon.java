/*
 * Builds the client's system tray icon and its popup menu, wiring each menu item to actions on the
 * DalbeTorClient passed in. The constructor runs CreateTrayIcon once. The menu items that
 * CreateTrayIcon creates are kept in fields, so enableMenu, isMenuVisible and configureAlwaysOnTop
 * can change their state later. The tray icon is stored in a static field, so getTrayIcon returns
 * the icon of the most recently built instance. If building fails, the error is logged and any
 * field not yet assigned stays null.
 */
package dalbetor.client.graphic;

import image.VBIImage;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

import lib.graphic.VBITrayIcon;
import lib.graphic.window.VBIWindow;
import lib.version.VBIVersion;
import lib.version.VBIVersionDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * <b>ClientTrayIcon</b>
 * 
 * <p>
 * System tray icon of the client, with its popup menu.
 * </p>
 */
public class ClientTrayIcon {
	/**
	 * Static, so it is shared by every instance and overwritten by each construction; it is null
	 * until a construction reaches the assignment.
	 */
	private static VBITrayIcon vbiTrayIcon;

	private CheckboxMenuItem checkboxMenuItem;
	private CheckboxMenuItem checkboxMenuItemTopo;
	private Menu toolbarOrientationMenu;

	private static final Logger LOGGER = LoggerFactory.getLogger(ClientTrayIcon.class);

	public ClientTrayIcon(DalbeTorClient dalbeTorClient) {
		CreateTrayIcon(dalbeTorClient);
	}

	/**
	 * Adds the icon to the tray before filling the popup menu. Items then appear in the order they
	 * are added: Verificar, Modo, Opções, a separator, Sobre, a separator, Sair. The menus are
	 * anonymous subclasses filled in instance initializer blocks, hence the serial warning
	 * suppression.
	 */
	@SuppressWarnings("serial")
	public void CreateTrayIcon(DalbeTorClient dalbeTorClient) {
		try {
			// Create main popup menu
			final PopupMenu lo_mn_tray = new PopupMenu();

			// If the resource is missing, url is null and the ImageIcon constructor fails, which
			// jumps to the catch below before any tray icon exists.
			URL url = getClass().getResource("/images/destaxa_icone.png");
			ImageIcon icon = new ImageIcon(url);

			// The tooltip built next appends the application port in parentheses when one is set,
			// for example "(8080)" for port 8080, and nothing when the port is null.
			VBIImage destaxa = new VBIImage(icon.getImage());

			// Create an instance of TrayIcon with icon and a popup menu
			vbiTrayIcon = new VBITrayIcon(destaxa,
					"Destaxa"
							+ (dalbeTorClient.ArgumentsClientGet().ApplicationPortGet() != null
									? "(" + dalbeTorClient.ArgumentsClientGet().ApplicationPortGet() + ")"
									: ""),
					lo_mn_tray);

			// Initialize system tray, add icon and component
			vbiTrayIcon.AddTray();

			Menu ao_mn_verificar = new Menu("Verificar") {
				{
					add(new MenuItem("PIN-Pad") {
						{
							addActionListener((ao_evt) -> {
								try {
									// Does nothing when there is no transaction manager. Otherwise
									// it starts communication, fails if no pinpad object was
									// obtained, disconnects at once and clears the pinpad-failure
									// flag, so the check only tests that a connection can be made.
									if (dalbeTorClient.io_transaction_manager != null) {
										dalbeTorClient.io_transaction_manager.PinpadComunicacaoIniciar();

										if (dalbeTorClient.io_transaction_manager.io_client.PinpadGet() == null) {
											throw new Exception("Não foi possível conectar no PIN-Pad");
										}

										dalbeTorClient.io_transaction_manager.io_client.PinpadGet().Disconnect();

										dalbeTorClient.io_transaction_manager.ib_falha_pinpad = false;
									}
								} catch (Exception ex1) {
									// Any failure, including the missing pinpad, is passed to the
									// client's inner exception window class, which is constructed
									// only for its side effect.
									dalbeTorClient.new V$PagueClientWindowException(ex1);
								}

							});
						}
					});
				}
			};

			lo_mn_tray.add(ao_mn_verificar);

			toolbarOrientationMenu = new Menu("Modo") {
				{
					add(new MenuItem("Horizontal") {
						{
							addActionListener(new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent ao_evt) {
									// Both orientation items redraw the toolbar with the current
									// shortcut buttons, show it and uncheck "Visivel". setState on
									// an AWT CheckboxMenuItem does not fire its item listener, so
									// the client window is not toggled.
									if (dalbeTorClient.ToolbarGet() != null) {
										dalbeTorClient.ToolbarGet().ToolBarDimension(
												dalbeTorClient.ToolbarGet().HORIZONTAL,
												dalbeTorClient.ShortCutGet().ShortCutButtonsGet());

										dalbeTorClient.ToolbarGet().VisibleSet(true);
										
										checkboxMenuItem.setState(false);
									}
								}
							});
						}
					});

					add(new MenuItem("Vertical") {
						{
							addActionListener(new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent ao_evt) {
									if (dalbeTorClient.ToolbarGet() != null) {
										dalbeTorClient.ToolbarGet().ToolBarDimension(
												dalbeTorClient.ToolbarGet().VERTICAL,
												dalbeTorClient.ShortCutGet().ShortCutButtonsGet());

										dalbeTorClient.ToolbarGet().VisibleSet(true);
										
										checkboxMenuItem.setState(false);										
									}
								}
							});
						}
					});
				}
			};

			lo_mn_tray.add(toolbarOrientationMenu);

			Menu ao_mn_opcoes = new Menu("Opções") {
				{
					checkboxMenuItemTopo = new CheckboxMenuItem("No topo");
					checkboxMenuItemTopo.addItemListener(new ItemListener() {
						public void itemStateChanged(ItemEvent evt) {
							checkboxMenuItemTopo.setState(checkboxMenuItemTopo.getState());

							// Applies the checkbox's new state to the always-on-top setting.
							VBIWindow.AlwaysOnTopSet(checkboxMenuItemTopo.getState());
						}
					});
					add(checkboxMenuItemTopo);

					checkboxMenuItem = new CheckboxMenuItem("Visivel");
					// Runs on every check and uncheck. It rebuilds and enables the shortcut
					// components, then flips the client's visibility from its current value rather
					// than from the checkbox state, and hides the toolbar.
					checkboxMenuItem.addItemListener((evt) -> {
						dalbeTorClient.ShortCutGet().CreateComponents();

						dalbeTorClient.ShortCutGet().EnableSet(true);

						dalbeTorClient.Visible(!dalbeTorClient.Visible());

						dalbeTorClient.ToolbarGet().VisibleSet(false);
					});
					add(checkboxMenuItem);

				}
			};

			lo_mn_tray.add(ao_mn_opcoes);

			lo_mn_tray.addSeparator();

			MenuItem lo_mn_item_sobre = new MenuItem("Sobre");
			lo_mn_item_sobre.addActionListener(new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The about dialog opens only while the client is visible; otherwise the click
					// is ignored.
					if (dalbeTorClient.Visible()) {

						VBIVersion vbiVersion = DalbeTorClient.ApplicationVersionGet();

						VBIVersionDialog vbiVersionDialog = new VBIVersionDialog(vbiVersion);

						vbiVersionDialog.AboutShow();

					}
				}
			});
			lo_mn_tray.add(lo_mn_item_sobre);

			lo_mn_tray.addSeparator();

			MenuItem lo_mn_item_sair = new MenuItem("Sair");
			lo_mn_item_sair.addActionListener((e) -> {
				// Releases the application lock before ending the JVM with status 0.
				dalbeTorClient.ApplicationUnlock();
				System.exit(0);
			});
			lo_mn_tray.add(lo_mn_item_sair);
		} catch (Exception ex) {
			LOGGER.error("erro ao carregar tryIcon", ex);
		}
	}// CreateTrayIcon

	public static VBITrayIcon getTrayIcon() {
		return vbiTrayIcon;
	}

	/**
	 * Needs the items built by CreateTrayIcon, which isMenuVisible can confirm. Enables or
	 * disables the "Visivel" item and the Modo menu together, and sets the item's check to the
	 * same value without firing its listener.
	 */
	public void enableMenu(boolean visible) {
		checkboxMenuItem.setEnabled(visible);

		checkboxMenuItem.setState(visible);

		toolbarOrientationMenu.setEnabled(visible);

	}// enableMenu

	/**
	 * Returns true once the "Visivel" item has been created, whatever its checked or enabled
	 * state.
	 */
	public boolean isMenuVisible() {
		if (checkboxMenuItem != null) {
			return true;
		}

		return false;

	}// isMenuVisible

	/**
	 * Syncs the "No topo" check with an always-on-top state set elsewhere; being a programmatic
	 * setState, it does not trigger the listener.
	 */
	public void configureAlwaysOnTop(boolean alwaysOnTop) {
		checkboxMenuItemTopo.setState(alwaysOnTop);
	}
}// ClientTrayIcon
