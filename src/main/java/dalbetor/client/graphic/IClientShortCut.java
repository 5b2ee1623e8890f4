package dalbetor.client.graphic;

import java.util.ArrayList;

import lib.graphic.VeSButton;

/**
 * Painel de atalhos (teclas F1 a F12) da janela principal.
 */
public interface IClientShortCut {
	/** Recria o painel e seus botões. */
	void CreateComponents();

	/**
	 * Turns the whole shortcut panel on or off together.
	 */
	void EnableSet(boolean ab_enable);

	ArrayList<VeSButton> ShortCutButtonsGet();
}
