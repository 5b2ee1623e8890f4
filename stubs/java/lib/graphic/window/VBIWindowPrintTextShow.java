/*
 * Stand-in for the maker's framework class lib.graphic.window.VBIWindowPrintTextShow, written from
 * its callers: shows a text in a modal window, with buttons to print it (VeSPrint) and to save it to
 * a file when asked, and to close it.
 */
package lib.graphic.window;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JOptionPane;

import lib.file.VBIFileDialog;
import lib.graphic.VeSButton;
import lib.graphic.VeSPrint;

public class VBIWindowPrintTextShow extends VBIWindowNavigator {

	private static final long serialVersionUID = 1L;

	public VBIWindowPrintTextShow(String as_text, boolean ab_printer_enabled, boolean ab_save_enabled) {
		super("Visualização de Impressão", 500, 600, as_text, false, true);
		if (ab_printer_enabled)
			ButtonAdd(new VeSButton(0, 0, 100, 30, "Imprimir", null, ao_event -> new Thread(() -> {
				try {
					new VeSPrint(TextGet());
				} catch (RuntimeException ex) {
					JOptionPane.showMessageDialog(this, ex.getMessage(), "Falha na impressão", JOptionPane.ERROR_MESSAGE);
				}
			}, "VBIWindowPrintTextShow.Print").start()));
		if (ab_save_enabled)
			ButtonAdd(new VeSButton(0, 0, 100, 30, "Salvar", null, ao_event -> {
				String ls_file = VBIFileDialog.FileToSave();
				try {
					if (ls_file != null) {
						Files.write(Paths.get(ls_file), TextGet().getBytes(StandardCharsets.UTF_8));
						dispose();
					}
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(this, "Problemas ao gravar arquivo: " + ex.getMessage(), "Salvar", JOptionPane.ERROR_MESSAGE);
				}
			}));
		ButtonAdd(new VeSButton(0, 0, 100, 30, "Fechar", null, ao_event -> dispose()));
		setVisible(true);
	}
}
