package dalbetor.client.graphic;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import dalbetor.client.VSPagueClientCommandLine;
import dalbetor.client.interaction.DalbeTorClientToServer;

/**
 * Starts the client as VSPagueClient.main does and works it as the operator, one command a line on
 * standard input: "botao F2" clicks the button whose text holds F2; "clicar Valor"
 * clicks the field of that name; "menu Cartão|Sacar" clicks that entry of the main window's menu bar; "teclas 12,34{ENTER}" types on the keyboard ({ENTER}, {TAB},
 * {DOWN}, {BACK_SPACE}, {HOME}, {PAGE_UP}, {PAGE_DOWN}, {END}, {ESCAPE}); "tela" prints the texts of the windows shown, a line "TELA|..." each, line breaks as "|";
 * "digitar" types as "teclas" through key events posted to the focused component;
 * "bandeja Modo|Vertical" works the tray icon's menu; "janelas" prints the windows shown, a line "JANELA|..." each;
 * "fechar Title" clicks the close box of the dialog whose title holds that text;
 * "tabelas" prints the rows of the tables shown, a line "TABELA|..." each.
 */
public class VSPagueClientOperador {

	private static final Map<String, Integer> TECLAS = Map.of("ENTER", KeyEvent.VK_ENTER, "TAB", KeyEvent.VK_TAB, "DOWN", KeyEvent.VK_DOWN, "BACK_SPACE", KeyEvent.VK_BACK_SPACE, "HOME", KeyEvent.VK_HOME,
			"PAGE_UP", KeyEvent.VK_PAGE_UP, "PAGE_DOWN", KeyEvent.VK_PAGE_DOWN, "END", KeyEvent.VK_END, "ESCAPE", KeyEvent.VK_ESCAPE);

	public static void main(String[] as_arguments) throws Throwable {
		new VSPagueClient(null, "V$PagueClient", as_arguments, new VSPagueClientCommandLine(as_arguments), DalbeTorClientToServer.class, false).AplicacaoInstanciar();
		Robot lo_robot = new Robot();
		BufferedReader lo_reader = new BufferedReader(new InputStreamReader(System.in));
		for (String ls_linha; (ls_linha = lo_reader.readLine()) != null;) {
			String ls_comando = ls_linha.trim(), ls_argumento = ls_comando.contains(" ") ? ls_comando.substring(ls_comando.indexOf(' ') + 1) : "";
			if (ls_comando.startsWith("botao ") || ls_comando.startsWith("clicar ")) {
				Component[] lo_achado = new Component[1];
				SwingUtilities.invokeAndWait(() -> {
					for (Window lo_window : Window.getWindows())
						if (lo_window.isShowing() && lo_achado[0] == null)
							lo_achado[0] = Achar(lo_window, ls_comando.startsWith("botao ") ? ls_argumento : null, ls_argumento);
				});
				if (lo_achado[0] instanceof AbstractButton && ls_comando.startsWith("botao "))
					SwingUtilities.invokeLater(((AbstractButton) lo_achado[0])::doClick);
				else if (lo_achado[0] != null) {
					Point lo_ponto = lo_achado[0].getLocationOnScreen();
					lo_robot.mouseMove(lo_ponto.x + lo_achado[0].getWidth() / 2, lo_ponto.y + lo_achado[0].getHeight() / 2);
					Thread.sleep(100);
					lo_robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
					lo_robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
				}
				System.out.println("OPERADOR|" + ls_comando + (lo_achado[0] == null ? " não encontrado" : ""));
			} else if (ls_comando.startsWith("menu ")) {
				boolean[] lb_achado = new boolean[1];
				SwingUtilities.invokeAndWait(() -> {
					for (Window lo_window : Window.getWindows())
						if (lo_window.isShowing() && lo_window instanceof JFrame && ((JFrame) lo_window).getJMenuBar() != null && !lb_achado[0]) {
							MenuElement lo_menu = ((JFrame) lo_window).getJMenuBar();
							for (String ls_item : ls_argumento.split("\\|")) {
								MenuElement lo_pai = lo_menu;
								lo_menu = null;
								for (MenuElement lo_filho : lo_pai == null ? new MenuElement[0] : lo_pai instanceof JMenu ? ((JMenu) lo_pai).getPopupMenu().getSubElements() : lo_pai.getSubElements())
									if (lo_filho instanceof JMenuItem && ls_item.equals(((JMenuItem) lo_filho).getText()))
										lo_menu = lo_filho;
							}
							if (lo_menu instanceof JMenuItem && !(lo_menu instanceof JMenu)) {
								lb_achado[0] = true;
								SwingUtilities.invokeLater(((JMenuItem) lo_menu)::doClick);
							}
						}
				});
				System.out.println("OPERADOR|" + ls_comando + (lb_achado[0] ? "" : " não encontrado"));
			} else if (ls_comando.startsWith("bandeja ")) {
				// the tray icon's menu, "bandeja Opções|No topo": its listeners get the event the tray gives them
				java.awt.MenuItem lo_item = null;
				java.awt.Menu lo_menu = ClientTrayIcon.getTrayIcon() == null ? null : ClientTrayIcon.getTrayIcon().PopupMenuGet();
				for (String ls_item : ls_argumento.split("\\|")) {
					java.awt.Menu lo_pai = lo_menu;
					lo_item = lo_menu = null;
					for (int ln_1 = 0; lo_pai != null && ln_1 < lo_pai.getItemCount(); ln_1++)
						if (ls_item.equals(lo_pai.getItem(ln_1).getLabel()))
							lo_menu = (lo_item = lo_pai.getItem(ln_1)) instanceof java.awt.Menu ? (java.awt.Menu) lo_item : null;
				}
				java.awt.MenuItem lo_achado = lo_item;
				if (lo_achado instanceof java.awt.CheckboxMenuItem)
					SwingUtilities.invokeLater(() -> {
						java.awt.CheckboxMenuItem lo_check = (java.awt.CheckboxMenuItem) lo_achado;
						lo_check.setState(!lo_check.getState());
						for (java.awt.event.ItemListener lo_listener : lo_check.getItemListeners())
							lo_listener.itemStateChanged(new java.awt.event.ItemEvent(lo_check, java.awt.event.ItemEvent.ITEM_STATE_CHANGED, lo_check.getLabel(), lo_check.getState() ? java.awt.event.ItemEvent.SELECTED : java.awt.event.ItemEvent.DESELECTED));
					});
				else if (lo_achado != null)
					SwingUtilities.invokeLater(() -> {
						for (java.awt.event.ActionListener lo_listener : lo_achado.getActionListeners())
							lo_listener.actionPerformed(new java.awt.event.ActionEvent(lo_achado, java.awt.event.ActionEvent.ACTION_PERFORMED, lo_achado.getActionCommand()));
					});
				System.out.println("OPERADOR|" + ls_comando + (lo_achado == null ? " não encontrado" : ""));
			} else if (ls_comando.equals("tabelas")) {
				// the rows of the tables shown: "TABELA|cell|cell|..." a row each
				SwingUtilities.invokeAndWait(() -> {
					for (Window lo_window : Window.getWindows())
						if (lo_window.isShowing())
							Tabelas(lo_window);
				});
				System.out.println("OPERADOR|tabelas");
			} else if (ls_comando.startsWith("fechar ")) {
				// the close box of the window with the title given: it gets the event of a click on it
				boolean[] lb_achado = new boolean[1];
				SwingUtilities.invokeAndWait(() -> {
					for (Window lo_window : Window.getWindows())
						if (lo_window.isShowing() && lo_window instanceof java.awt.Dialog && ((java.awt.Dialog) lo_window).getTitle().contains(ls_argumento) && !lb_achado[0]) {
							lb_achado[0] = true;
							SwingUtilities.invokeLater(() -> lo_window.dispatchEvent(new java.awt.event.WindowEvent(lo_window, java.awt.event.WindowEvent.WINDOW_CLOSING)));
						}
				});
				System.out.println("OPERADOR|" + ls_comando + (lb_achado[0] ? "" : " não encontrado"));
			} else if (ls_comando.equals("janelas")) {
				// the windows shown: "JANELA|class|title|width x height|on top"
				SwingUtilities.invokeAndWait(() -> {
					for (Window lo_window : Window.getWindows())
						if (lo_window.isShowing())
							System.out.println("JANELA|" + lo_window.getClass().getSimpleName() + "|" + (lo_window instanceof java.awt.Frame ? ((java.awt.Frame) lo_window).getTitle() : lo_window instanceof java.awt.Dialog ? ((java.awt.Dialog) lo_window).getTitle() : "") + "|" + lo_window.getWidth() + "x" + lo_window.getHeight() + "|" + (lo_window.isAlwaysOnTop() ? "topo" : ""));
				});
				System.out.println("OPERADOR|janelas");
			} else if (ls_comando.equals("foco")) {
				// the name of the component holding the keyboard focus (or of its nearest named container): "OPERADOR|foco Validade"
				String[] ls_foco = new String[1];
				SwingUtilities.invokeAndWait(() -> {
					for (Component lo_foco = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner(); lo_foco != null && ls_foco[0] == null; lo_foco = lo_foco.getParent())
						ls_foco[0] = lo_foco.getName();
				});
				System.out.println("OPERADOR|foco " + ls_foco[0]);
			} else if (ls_comando.startsWith("teclas ")) {
				for (int ln_1 = 0; ln_1 < ls_argumento.length(); ln_1++) {
					int ln_fim = ls_argumento.indexOf('}', ln_1);
					int ln_tecla = ls_argumento.charAt(ln_1) == '{' ? TECLAS.get(ls_argumento.substring(ln_1 + 1, ln_fim)) : KeyEvent.getExtendedKeyCodeForChar(ls_argumento.charAt(ln_1));
					if (ls_argumento.charAt(ln_1) == '{')
						ln_1 = ln_fim;
					lo_robot.keyPress(ln_tecla);
					lo_robot.keyRelease(ln_tecla);
					Thread.sleep(60);
				}
				System.out.println("OPERADOR|" + ls_comando);
			} else if (ls_comando.startsWith("digitar ")) {
				// as "teclas", posted as key events to the component with the focus: the display's auto-repeat of a held key cannot add keys under load
				for (int ln_1 = 0; ln_1 < ls_argumento.length(); ln_1++) {
					boolean lb_tecla = ls_argumento.charAt(ln_1) == '{';
					int ln_fim = ls_argumento.indexOf('}', ln_1), ln_tecla = lb_tecla ? TECLAS.get(ls_argumento.substring(ln_1 + 1, ln_fim)) : KeyEvent.getExtendedKeyCodeForChar(ls_argumento.charAt(ln_1));
					char lc_tecla = lb_tecla ? (ln_tecla == KeyEvent.VK_ENTER ? '\n' : KeyEvent.CHAR_UNDEFINED) : ls_argumento.charAt(ln_1);
					ln_1 = lb_tecla ? ln_fim : ln_1;
					Component lo_foco = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
					java.awt.EventQueue lo_fila = java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue();
					if (lo_foco != null) {
						lo_fila.postEvent(new KeyEvent(lo_foco, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, ln_tecla, lc_tecla));
						if (lc_tecla != KeyEvent.CHAR_UNDEFINED)
							lo_fila.postEvent(new KeyEvent(lo_foco, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, lc_tecla));
						lo_fila.postEvent(new KeyEvent(lo_foco, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, ln_tecla, lc_tecla));
					}
					Thread.sleep(60);
				}
				System.out.println("OPERADOR|" + ls_comando);
			} else if (ls_comando.equals("tela")) {
				SwingUtilities.invokeAndWait(() -> {
					for (Window lo_window : Window.getWindows())
						if (lo_window.isShowing())
							Imprimir(lo_window);
				});
				System.out.println("OPERADOR|tela");
			}
		}
	}

	/** The component showing whose text holds as_texto, or else whose name is as_nome. */
	private static Component Achar(Component ao_component, String as_texto, String as_nome) {
		if (ao_component.isShowing() && (as_texto != null ? ao_component instanceof AbstractButton && ((AbstractButton) ao_component).getText() != null && ((AbstractButton) ao_component).getText().contains(as_texto) : as_nome.equals(String.valueOf(ao_component.getName()).trim())))
			return ao_component;
		if (ao_component instanceof Container)
			for (Component lo_filho : ((Container) ao_component).getComponents()) {
				Component lo_achado = Achar(lo_filho, as_texto, as_nome);
				if (lo_achado != null)
					return lo_achado;
			}
		return null;
	}

	private static void Tabelas(Component ao_component) {
		if (ao_component instanceof javax.swing.JTable && ao_component.isShowing())
			for (int ln_linha = 0; ln_linha < ((javax.swing.JTable) ao_component).getRowCount(); ln_linha++) {
				StringBuilder ls_linha = new StringBuilder("TABELA");
				for (int ln_coluna = 0; ln_coluna < ((javax.swing.JTable) ao_component).getColumnCount(); ln_coluna++)
					ls_linha.append('|').append(((javax.swing.JTable) ao_component).getValueAt(ln_linha, ln_coluna));
				System.out.println(ls_linha);
			}
		if (ao_component instanceof Container)
			for (Component lo_filho : ((Container) ao_component).getComponents())
				Tabelas(lo_filho);
	}

	private static void Imprimir(Component ao_component) {
		String ls_texto = ao_component instanceof JTextComponent ? ((JTextComponent) ao_component).getText() : ao_component instanceof JLabel ? ((JLabel) ao_component).getText() : null;
		if (ao_component.isShowing() && ls_texto != null && !ls_texto.isEmpty())
			System.out.println("TELA|" + ao_component.getName() + "|" + ls_texto.replace("\r", "").replace("\n", "|"));
		if (ao_component instanceof Container)
			for (Component lo_filho : ((Container) ao_component).getComponents())
				Imprimir(lo_filho);
	}
}
