/*
 * An abstract navigator window whose size and font always come from ClientGui's default window
 * settings. On its first show it rearranges its own content pane. Components that are not JPanels,
 * and any VeSTextAreaAutoScroll, go into a padded main panel that keeps the pane's original
 * layout. The children of every other JPanel are lifted into a padded button strip at the bottom,
 * and a flag stops this from happening again on later shows.
 */
package dalbetor.common.graphic;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import lib.graphic.VeSTextAreaAutoScroll;
import lib.graphic.window.VBIWindowNavigator;
import lib.type.VeSInteger;

import dalbetor.client.lib.graphic.window.ClientGui;

abstract public class DalbeTorWindowNavigator extends VBIWindowNavigator {

//  Origem dos eventos
	public static VeSInteger NAVIGATOR_UNKNOWN = new VeSInteger( 0L );

	/**
	 * Event-origin codes 1 to 4 name the navigation action behind an event; NAVIGATOR_UNKNOWN uses
	 * 0.
	 */
	public static final VeSInteger NAVIGATOR_LAST = new VeSInteger( 1L );

	public static final VeSInteger NAVIGATOR_PREVIOUS = new VeSInteger( 2L );

	public static final VeSInteger NAVIGATOR_NEXT = new VeSInteger( 3L );

	public static final VeSInteger NAVIGATOR_FIRST = new VeSInteger( 4L );

	/**
	 * Set after the first rearrangement, so hiding and showing the window again does not rebuild
	 * the layout.
	 */
	private boolean ib_layout_built = false;

	public DalbeTorWindowNavigator( String as_title ) {
		this( as_title, 0, 0 );
	}// [F.I] - DalbeTorWindowNavigator


	public DalbeTorWindowNavigator( String as_title, boolean ab_navigation ) {
		this( as_title, 0, 0, null, ab_navigation, true );
	}// [F.I] - DalbeTorWindowNavigator


	public DalbeTorWindowNavigator( String as_title, int an_width, int an_heigth ) {
		this( as_title, an_width, an_heigth, null, true, true );
	}// [F.I] - DalbeTorWindowNavigator

	public DalbeTorWindowNavigator( String as_title, int an_width, int an_heigth, String as_text, boolean ab_navigation, boolean ab_dynamic ) {
		// The size passed to the parent is always ClientGui.dimensionWindowCupomDefault, and the
		// parent always gets false in the fifth position.
		super( as_title, ClientGui.dimensionWindowCupomDefault.width, ClientGui.dimensionWindowCupomDefault.height, as_text, false, ab_dynamic );
		setFont(ClientGui.fontWindowCupomDefault);
	}// [F.I] - DalbeTorWindowNavigator

	/**
	 * Reorganiza os componentes da janela, movendo os botões para um painel inferior, antes de exibi-la.
	 */
	@Override
	protected void SetVisible( boolean ab_visible ) {

		// Runs on the first show only, so the layout is built once when the window becomes visible.
		if( ab_visible && io_ctn != null && !ib_layout_built ) {

			// The main panel reuses the content pane's original layout so the moved components
			// keep their arrangement; BorderLayout is the fallback when the pane has no layout.
			final LayoutManager lo_layout_original = io_ctn.getLayout();

			final JPanel lo_pn_principal = new JPanel();
			lo_pn_principal.setBorder( BorderFactory.createEmptyBorder( 20, 20, 10, 20 ) );
			lo_pn_principal.setLayout( lo_layout_original != null ? lo_layout_original : new BorderLayout() );

			// The components are copied into an array first, so removing them from io_ctn does not
			// disturb the loop.
			final Component[] la_componentes = io_ctn.getComponents();

			final List<Component> buttons = new ArrayList<Component>();
			for( final Component lo_comp : la_componentes ) {
				io_ctn.remove( lo_comp );

				// Each JPanel is treated as a button holder and only its children are moved; a
				// VeSTextAreaAutoScroll stays whole in the main panel.
				if( lo_comp instanceof JPanel && !( lo_comp instanceof VeSTextAreaAutoScroll ) ) {
					Collections.addAll( buttons, ( ( JPanel ) lo_comp ).getComponents() );
				}
				else {
					lo_pn_principal.add( lo_comp );
				}
			}


			// The pane becomes a BorderLayout with 20-pixel gaps: content in the centre, buttons
			// to the south.
			io_ctn.setLayout( new BorderLayout( 20, 20 ) );
			io_ctn.add( lo_pn_principal, BorderLayout.CENTER );

			final JPanel lo_pn_buttons = new JPanel();
			lo_pn_buttons.setBorder( BorderFactory.createEmptyBorder( 10, 20, 20, 20 ) );
			io_ctn.add( lo_pn_buttons, BorderLayout.SOUTH );
			// Adding each button to the new panel takes it out of its old Swing parent, which has
			// already been removed from the pane.
			buttons.forEach( lo_pn_buttons::add );
			ib_layout_built = true;

		}

		// The parent is called on every call, so visibility changes apply whether or not the
		// layout was rebuilt.
		super.SetVisible( ab_visible );
	}// [F.F] - SetVisible

}// [F.F] - DalbeTorWindowNavigator
