package dalbetor.common.graphic;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import lib.graphic.VeSComponentMovement;
import lib.graphic.VeSPanel;

import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.exception.DalbeTorException;

/**
Panel for inserting several type items (check, promissory note, card, etc).
*/
public abstract class VeSPanelItens extends VeSPanelScroll
{
	/** Constant indicating that no component is currently in focus. */
	public static final int NO_COMPONENT_IN_FOCUS = -1;

	/** <code>Set</code> to keep the saved items. */
	protected final HashSet io_hs_itens_salvos = new HashSet( 15 );

	/**
	Class constructor.

	@param an_x	X axis component.
	@param an_y	Y-coordinate component.
	@param an_width	Width component.
	@param an_height	Height component.

	@throws DalbeTorException	Can be thrown by the implementation of the method that returns the item to be inserted.
	*/
	public VeSPanelItens( int an_x, int an_y, int an_width, int an_height )throws DalbeTorException
	{
		// ConfigSet runs inside the constructor, so subclass fields assigned in their own
		// constructors are not yet set when it is called.
		super( true );
		setBounds( an_x, an_y,an_width,an_height);
		ConfigSet();
		// Inserts the first item to fill the panel.
		NewItemInsert();
		// Each scroll change moves the bar to its maximum, so the view stays pinned to the bottom
		// where the newest item appears.
		getVerticalScrollBar().addAdjustmentListener( new AdjustmentListener()
		{
			public void adjustmentValueChanged( AdjustmentEvent ao_event )
			{
				// Places the "scroll" in the final vertical position.
				ao_event.getAdjustable().setValue( ao_event.getAdjustable().getMaximum() );
			}
		} );
	}

	/**
	Sets the configuration of this <code>Panel</code>.

	Called by the constructor before the first item is inserted.
	For simplicity of implementation, this method does not have arguments.
	*/
	protected abstract void ConfigSet();

	/**
	Method implementation should return an instance of the class that extends the <code>VeSPanelItens.VeSPanelItem</code> panel for inserting an item.

	@return	<code>VeSPanelItens.VeSPanelItem</code>  enabling the insertion of an item in this <code>Panel</code>, for example, the promissory note entry.
	*/
	protected abstract VeSPanelItem ItemInstanceGet();

	/**
	Performs a <i>pre-test</i> call to the insertion of a new item.

	The main function of this method is to inform in advance that a new item will not be included.
	*/
	protected abstract void ColetaMultiplaVerificar()throws DalbeTorException;

	/**
	Enables the inclusion of new items.

	@return	<code>true</code> se um novo item foi inserido, caso contrário, <code>false</code>.

	@exception	DalbeTorException	Can be thrown by the implementation of the methods
						what makes the returns and <i>pre-test</i> of the insertion of a new item.
	*/
	public final boolean NewItemInsert()throws DalbeTorException
	{
		boolean lb_item_inserido = false;
		// Gets the instance of the item to be inserted.
		VeSPanelItem lo_painel_item = ItemInstanceGet();
		// If the pre-test throws, the item already obtained is dropped and never added to the
		// panel.
		ColetaMultiplaVerificar();
		addVeSComponent( lo_painel_item );
		// Any refusal arrives as an exception, so reaching this line always means true.
		lb_item_inserido = true;
		// Request focus in the first field of the inserted item.
		lo_painel_item.FirstFieldFocusSet();
		return lb_item_inserido;
	}

	/**
	Removes the item from the panel.

	@param	ao_painel_item	Instance of a class extending <code>VeSPanelItens.VeSPanelItem</code>,
				that contains user input space on item yet inserted into the panel.

	@exception	VeSPanelItensException	In case of any problem in the removal process.
	*/
	public void ItemRemove( VeSPanelItem ao_painel_item )throws VeSPanelItensException
	{
		try
		{
			removeVeSComponent( ao_painel_item );
			// Status must be read after removal: a removed component no longer owns focus, so a
			// saved item reports STATUS_SALVO here, never STATUS_SALVO_EM_ALTERACAO.
			if( ao_painel_item.StatusGet() == VeSPanelItem.STATUS_NOVO )
				// A new item was removed: insert a blank one in its place.
				NewItemInsert();
			else
			{
				// A saved item leaves the saved set too; a blank one is added only when the panel
				// is left empty, so at least one item always remains.
				io_hs_itens_salvos.remove( ao_painel_item );
				if( isEmpty() )
					// Add a new blank item to keep the panel filled.
					NewItemInsert();
			}
		}
		catch( Exception ex )
		{
			// Errors from the insertion pre-test are also wrapped here, so callers see only
			// VeSPanelItensException.
			throw new VeSPanelItensException( ex );
		}
	}

	/**
	Checks if the panel is empty of items.

	@return <code>true</code> case o panel não possua item(s), otherwise
		<code>false</code>.
	*/
	protected final boolean isEmpty()
	{
		if( io_componentes.getComponentsSize() == 0 )
			return true;
		return false;
	}

	/**
	Registers the data entered by the user as validated.

	@param ao_item	Instance from the class that implements <code>VeSPanelItens.VeSPanelItem</code>,
			which allows internal access to the input data of the item on the panel.

	@exception	VeSPanelItensException	If an item has already been saved before.
	*/
	public void ItemSave( VeSPanelItem ao_item )throws VeSPanelItensException
	{
		// Saving the same item twice is rejected rather than ignored.
		if( !io_hs_itens_salvos.contains( ao_item ) )
			io_hs_itens_salvos.add( ao_item );
		else
			throw new VeSPanelItensException( "Ítem '+"+ao_item+"+' já foi salvo anteriormente." );
	}

	/**
	Gets the index of the component that is in focus.

	@return Índice on the set of components of the panel ou <code>NO_COMPONENT_IN_FOCUS</code> (<code>-1</code>). indicando
		there is no component in focus.
	*/
	public final int IndexComponentInFocusGet()
	{
		// Number of items in the panel.
		int ln_componentes = io_pn_panel.getComponentCount();
		int ln_index = 0;
		// Linear search; stops at the first component that owns focus.
		while( ln_index < ln_componentes && !io_pn_panel.getComponent( ln_index ).isFocusOwner() )
			ln_index++;
		// Running past the end means no component had focus.
		if( ln_index == ln_componentes )
			ln_index = NO_COMPONENT_IN_FOCUS;
		return ln_index;
	}

	/**
	Moves the focus of the panel to the item above the item in focus; with no item in focus, to the last item.

	In consequência disso, a view sofrerá a devida "rolagem".
	*/
	public final void PreviousItemGo()
	{
		Component[] lo_componentes = io_componentes.getComponents();
		int ln_index = IndexComponentInFocusGet();
		// At index 0 there is no item above, so nothing happens.
		if( ln_index != 0 )
		{
			// With nothing in focus the last item is chosen, e.g. with 3 items, index 2.
			if( ln_index == NO_COMPONENT_IN_FOCUS )
				ln_index = lo_componentes.length - 1;
			else
				ln_index--;
			((VeSPanelItem)lo_componentes[ ln_index ]).FirstFieldFocusSet();
		}
	}

	/**
	Moves the focus of the panel to the item below the item in focus; with no item in focus, to the last item.

	In consequência disso, a view sofrerá a devida "rolagem".
	*/
	public final void NextItemGo()
	{
		Component[] lo_componentes = io_pn_panel.getComponents();
		int ln_index = IndexComponentInFocusGet();
		// At the last index there is no item below; with nothing in focus it also jumps to the
		// last item.
		if( ln_index != lo_componentes.length - 1 )
		{
			if( ln_index == NO_COMPONENT_IN_FOCUS )
				ln_index = lo_componentes.length - 1;
			else
				ln_index++;
			((VeSPanelItem)lo_componentes[ ln_index ]).FirstFieldFocusSet();
		}
	}

	/**
	Requests focus on the first field of the item last inserted into the panel.

	@see #NextItemGo()
	*/
	public final void LastItemFocusSet()
	{
		// The panel inside this panel contains all insert items.
		Component[] lo_componentes = ((JPanel)getViewport().getComponents()[ 0 ]).getComponents();
		((VeSPanelItem)lo_componentes[ lo_componentes.length - 1 ]).FirstFieldFocusSet();
	}

	/** "Definition" of <code>JPanel</code> con item(es) on <code>VeSPanelItens</code>.*/
	public abstract class VeSPanelItem extends VeSPanel
	{
		/** Constant that indicates that this item has not yet been validated for recording. */
		public static final int STATUS_NOVO				= 0;
		/** Constant that indicates that this item has been validated for recording. */
		public static final int STATUS_SALVO			= 1;
		/** Constant that indicates an item that must be displayed as "saved" but the user intends to change it. */
		public static final int STATUS_SALVO_EM_ALTERACAO	= 2;

		/**
		Provides a means of moving the element focus on this panel.

		@see VeSPanelItens.VeSPanelItem#FirstFieldFocusSet()
		*/
		protected final VeSComponentMovement io_components = new VeSComponentMovement( false );

		/**
		Enables the inheritance from that extends this base class.

		@param an_width	Width component.
		@param an_height	Height component.
		*/
		protected VeSPanelItem( int an_width, int an_height )
		{
			// The focus traversal policy is reset to null on every item.
			setFocusTraversalPolicy( null );
			setSize( an_width, an_height );
		}

		/**
		Adds one component to this panel.

		@param ao_gh	Component.
		@param an_x	X axis component.
		@param an_y	Y-coordinate component.
		@param as_title	Component title array.
		@param an_title_position	Title positions.
		*/
		public final void ComponentAdd( Component ao_gh, int an_x, int an_y, String[] as_title, int[] an_title_position )
		{
			io_components.ComponentAdd( this, ao_gh, an_x, an_y, as_title, an_title_position );
		}

		/**
		Returns the first component of this panel.

		@return The first component of this panel ou <code>null</code> if the panel has no components.

		@see #FirstFieldFocusSet()
		*/
		protected Component FirstFieldGet()
		{
			Component[] lo_components = getComponents();
			return lo_components.length != 0 ? lo_components[ 0 ] : null;
		}

		/**
		Requests focus on the first field of this panel.

		@see #FirstFieldGet()
		*/
		public final void FirstFieldFocusSet()
		{
			// Deferred to the event queue so the request runs after the item added in the same
			// call has been laid out.
			SwingUtilities.invokeLater( new Runnable()
			{
				// Throws NullPointerException if the item has no components, since FirstFieldGet
				// then returns null.
				public void run()	{ FirstFieldGet().requestFocus(); }
			} );
		}

		/**
		Registers this item as saved in the panel.

		@exception	VeSPanelItensException	If you try to save an already saved item.
		@exception	DalbeTorException	Can be thrown by the implementation of the methods
							that make the constraints of the items entered by the user.
		*/
		public void Save()throws VeSPanelItensException, DalbeTorException
		{
			VeSPanelItens.this.ItemSave( this );
		}

		/**
		Removes the item of the context panel.

		@exception	VeSPanelItensException	Occurs when you detect any inconsistency in the removal process.
		*/
		public final void Remove()throws VeSPanelItensException
		{
			VeSPanelItens.this.ItemRemove( this );
		}

		/**
		Obtains the status of this item on the panel of items: ready for saving, saved or saved and with intention of changes.

		@return	The current status of this item, that is, if it is a new item or has been previously saved and with intention of changing.
		*/
		public final int StatusGet()
		{
			int ln_status;
			if( VeSPanelItens.this.io_hs_itens_salvos.contains( this ) )
			{
				// A saved item that currently holds focus counts as being edited.
				if( isFocusOwner() )
					ln_status = STATUS_SALVO_EM_ALTERACAO;
				else
					ln_status = STATUS_SALVO;
			}
			else ln_status = STATUS_NOVO;
			return ln_status;
		}

		/**
		Action that removes this item from the panel.

		This action is generally associated with a <code>JButton</code>.
		*/
		public final class ActionRemove extends AbstractAction
		{
			public void actionPerformed( ActionEvent ao_event )
			{
				try
				{
					VeSPanelItem.this.Remove();
				}
				catch( VeSPanelItensException ex )
				{
					VBIWindowMessage.ErrorShow( null, ex.getMessage() );
				}
			}
		}

		/**
		Action that saves this item in the panel.

		This action is generally associated with a <code>JButton</code>.
		*/
		public final class ActionSalvar extends AbstractAction
		{
			public void actionPerformed( ActionEvent ao_event )
			{
				try
				{
					VeSPanelItem.this.Save();
				}
				catch( VeSPanelItensException ex )
				{
					VBIWindowMessage.ErrorShow( null, ex.getMessage() );
				}
				catch( DalbeTorException ex )
				{
					VBIWindowMessage.ErrorShow( null, ex.getMessage() );
				}
			}
		}
	}

	/**
	Class that represents an application error related to insert items into the panel.
	*/
	public static final class VeSPanelItensException extends Exception
	{
		/** Class constructor with no detailed message. */
		public VeSPanelItensException()																	{ this( null, null ); }
		/** Class constructor.*/
		public VeSPanelItensException( String as_message )										{ this( as_message, null ); }
		/** Class constructor.*/
		public VeSPanelItensException( Throwable ao_th_cause )								{ this( null, ao_th_cause ); }
		/** Class constructor.*/
		public VeSPanelItensException( String as_message, Throwable ao_th_cause )	{ super( as_message == null ? "Problemas na consistência de ítem(s) do painel." : as_message, ao_th_cause ); }
	}
}
