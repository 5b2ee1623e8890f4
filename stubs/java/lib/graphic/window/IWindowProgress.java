/*
 * Stand-in for the maker's framework interface lib.graphic.window.IWindowProgress, written from its
 * callers: the window a VeSWindowProgress shows while its process runs (a VeSWindowResponse made by
 * createWindow).
 */
package lib.graphic.window;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JProgressBar;

import lib.graphic.VeSLabel;

public interface IWindowProgress {

	void CancelAllowSet(boolean ab_cancel_allow);

	VeSLabel getLabelMessageProgress();

	JProgressBar getProgressBar();

	/** The content pane; its first VeSLabel other than the progress label holds the process text. */
	Container getContainer();

	void setWidth(int an_width);

	void setHeigth(int an_height);

	/** The size of the screen. */
	Dimension getDimention();

	void toCenter();

	int getWidth();

	void setBounds(int an_x, int an_y, int an_width, int an_height);

	void setVisible(boolean ab_visible);

	void dispose();

	void setDefaultCloseOperation(int an_operation);
}
