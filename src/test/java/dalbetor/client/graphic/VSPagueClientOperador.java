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
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import dalbetor.client.VSPagueClientCommandLine;
import dalbetor.client.interaction.DalbeTorClientToServer;

/**
 * Starts the client as VSPagueClient.main does and works it as the operator, one command a line on
 * standard input: "botao F2" clicks the button whose text holds F2; "clicar Valor"
 * clicks the field of that name; "teclas 12,34{ENTER}" types on the keyboard ({ENTER}, {TAB},
 * {DOWN}, {BACK_SPACE}); "tela" prints the texts of the windows shown, a line "TELA|..." each, line breaks as "|".
 */
public class VSPagueClientOperador {

	private static final Map<String, Integer> TECLAS = Map.of("ENTER", KeyEvent.VK_ENTER, "TAB", KeyEvent.VK_TAB, "DOWN", KeyEvent.VK_DOWN, "BACK_SPACE", KeyEvent.VK_BACK_SPACE);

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
		if (ao_component.isShowing() && (as_texto != null ? ao_component instanceof AbstractButton && ((AbstractButton) ao_component).getText() != null && ((AbstractButton) ao_component).getText().contains(as_texto) : as_nome.equals(ao_component.getName())))
			return ao_component;
		if (ao_component instanceof Container)
			for (Component lo_filho : ((Container) ao_component).getComponents()) {
				Component lo_achado = Achar(lo_filho, as_texto, as_nome);
				if (lo_achado != null)
					return lo_achado;
			}
		return null;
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
