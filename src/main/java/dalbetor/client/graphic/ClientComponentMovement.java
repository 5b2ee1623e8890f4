/*
 * Lays out form components at absolute positions in a container, with optional labels at the left
 * margin or to the right of each component. ComponentAdd sizes the component, works out its x and
 * y from the arguments and the children already present, and creates the labels;
 * finalizeComponentAddition then places the component and pushes the group, component first and
 * labels after, onto io_vt_components. ComponentRemove pops the last group by removing that many
 * trailing children from the container, so adds and removes pair in stack order. In dynamic mode
 * the container grows on each add and is resized after each remove.
 */
package dalbetor.client.graphic;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingConstants;

import lib.graphic.VeSCheckBox;
import lib.graphic.VeSCheckBoxTriState;
import lib.graphic.VeSComponentMovement;
import lib.graphic.VeSLabel;

import dalbetor.client.lib.graphic.window.ClientGui;

public class ClientComponentMovement extends VeSComponentMovement
{
	int containerWidth = 0;
	/**
	 * Width for labels at the left margin or in the default position; right-hand labels start from
	 * LABEL_RIGHT_WIDTH but shrink to the space left.
	 */
	private static final int LABEL_LEFT_WIDTH = 280;
  private static final int LABEL_RIGHT_WIDTH = 280;
  private static final int MARGIN = 20;
  private static final int MARGIN_RIGTH = 45;
  public ClientComponentMovement(boolean ab_dynamic)
	{
		super(ab_dynamic);

        // Gap between stacked fields, gap between a component and its right label, and the border
        // used for the first row and for dynamic growth.
        in_field_espacamento       = 5;
        in_title_espacamento       = 5;
        in_window_espacamento_bordas = 20;

		return;
	}
	
	
	@Override
	public boolean ComponentAdd(Container ao_container
										,Component ao_component
										,int an_x
										,int an_y
										,String[] as_title
										,int[] an_title_position)
	{
		containerWidth = ao_container.getWidth();

		io_components = new Component[1];
        
		// Index of the container's last child before this add, -1 when empty;
		// calculateVerticalPosition reads it for rows placed relative to earlier children.
		in_element_at =(ao_container.getComponentCount()) - 1;


		if(ao_component != null)
		{
			//fonte component
            Component component = ((DalbeTorTransacaoComponenteManipular)ao_component).ComponenteUsuarioInteracaoGet()[0];

            // The font goes on the first user-interaction element, so the component must be a
            // DalbeTorTransacaoComponenteManipular or the cast above throws ClassCastException.
            component.setFont(ClientGui.fontWindowProcessarComponentTextDefault);
            
            //dimensao component
            int componentWidth  = ClientGui.dimensionComponentWindowProcessarDefault.width;
            // A component wider than the default, with no second title, takes the container width
            // minus its own width plus MARGIN_RIGTH: container 800, component 300, default 200
            // gives 545.
            if(ao_component.getWidth() > componentWidth && (as_title == null || as_title.length <= 1 || as_title[1] == null))
            	componentWidth = ao_container.getWidth() - ao_component.getWidth() + MARGIN_RIGTH;
            
            int componentHeight = ClientGui.dimensionComponentWindowProcessarDefault.height;
            // Height never drops below the default or the component's own height.
            if(ao_component.getHeight() > componentHeight)
            	componentHeight = ao_component.getHeight();
            
            ao_component.setSize(componentWidth, componentHeight);
            
            // X
			if(in_element_at < 0) in_field_x = an_x;

			// Y
			calculateVerticalPosition(ao_container, an_y, ao_component);

			// Processar labels e adicionar componente
			if(as_title != null && as_title.length > 0)
			{
				return processComponentWithFixedLabels(ao_container, ao_component, as_title, an_title_position);
			}
            
			return finalizeComponentAddition(ao_container, ao_component, in_field_x, in_field_y);
		}
		else
		{
			is_erro = "Component é nulo.";
		}
        
		return false;
	}
	private void calculateVerticalPosition(Container ao_container, int an_y, Component ao_component)
	{
		// Negative y counts back from the last child: with 5 children, -1 picks child 4 and -2
		// child 3, and the new row starts in_field_espacamento (5) below it. The index is clamped
		// into range; an empty container starts at the top border.
		if (an_y < 0)
		{
			in_element_at = (ao_container.getComponentCount() - (-an_y));

			if (in_element_at < 0) in_element_at = 0;
			if (in_element_at >= ao_container.getComponentCount()) in_element_at = ao_container.getComponentCount() - 1;
			if (ao_container.getComponentCount() == 0)
			{
				in_field_y = in_window_espacamento_bordas;
			}
			else
			{
				Component lastComponent = ao_container.getComponent(in_element_at);
				in_field_y = (lastComponent.getY() + lastComponent.getHeight()) + in_field_espacamento;
			}
		}
		else if (an_y == 0)
		{
			// Zero puts the component on the same row as the last child; with no children it is
			// centred vertically, e.g. container 400 high and component 40 gives 180.
			if (ao_container.getComponentCount() > 0 && 
				in_element_at >= 0 && 
				in_element_at < ao_container.getComponentCount())
			{
				in_field_y = ao_container.getComponent(in_element_at).getY();
			}
			else
			{
				in_field_y = (ao_container.getHeight() - ao_component.getHeight()) / 2;
			}
		}
		else
		{
			in_field_y = an_y;
		}
	}

	private boolean processComponentWithFixedLabels(Container ao_container, Component ao_component, String[] as_title, int[] an_title_position)
	{
    
		// Slot 0 holds the component and slot i+1 the label for title i; null titles leave null
		// slots that ComponentRemove skips.
		io_components = new Component[as_title.length + 1];

		// Placed now so its right edge is known for right-hand labels; finalizeComponentAddition
		// sets the same location again.
		ao_component.setLocation(in_field_x, in_field_y);
		int componentRightEdge = ao_component.getX() + ao_component.getWidth();
		int availableRightSpace = ao_container.getWidth() - componentRightEdge - (MARGIN * 2);
		
		// Right labels get between 100 and 280 pixels: container 800 and right edge 600 leave 160,
		// while a negative remainder still gives 100.
		int actualRightLabelWidth = Math.min(LABEL_RIGHT_WIDTH, Math.max(availableRightSpace, 100));

    for (int i = 0; i < as_title.length; i++)
    {
		 if (as_title[i] != null)
			{
				VeSLabel label = new VeSLabel(as_title[i]);
				
				if (i == 0)
				{
						label.setFont(ClientGui.fontWindowProcessar1LabelDefault);
				}
				else
				{
						label.setFont(ClientGui.fontWindowProcessar2LabelDefault);
				}
				
				int labelWidth, labelX, labelY;
				// Same height as the component so centred label text lines up with it.
				int labelHeight = ao_component.getHeight();
				
				// an_title_position needs an entry for every title index. 0x0008 puts the label at
				// the left margin, 0x000B just right of the component; any other value uses the
				// left margin with centred text.
				switch (an_title_position[i])
				{
					 case 0x0008: // posição fixa à esquerda
							labelWidth = LABEL_LEFT_WIDTH;
							labelX = MARGIN;
							labelY = ao_component.getY();
							label.setHorizontalAlignment(SwingConstants.LEFT);
							label.setVerticalAlignment(SwingConstants.CENTER);
							break;

					 case 0x000B: 
							labelWidth = actualRightLabelWidth;
							labelX = componentRightEdge + in_title_espacamento;
							labelY = ao_component.getY();
							label.setHorizontalAlignment(SwingConstants.LEFT);
							label.setVerticalAlignment(SwingConstants.CENTER);
							break;
					default:
							// valor default - alinhamento centralizado com largura fixa
							labelWidth = LABEL_LEFT_WIDTH;
							labelX = MARGIN;
							labelY = ao_component.getY();
							label.setHorizontalAlignment(SwingConstants.CENTER);
							label.setVerticalAlignment(SwingConstants.CENTER);
				}

				label.setSize(labelWidth, labelHeight);
				label.setLocation(labelX, labelY);
				// Labels are added before the component, so the component ends up as the
				// container's last child, which ComponentRemove relies on.
				ao_container.add(label);

				io_components[i + 1] = label;

				addCheckboxEvents(ao_component, label);
			}
		}

		return finalizeComponentAddition(ao_container, ao_component, in_field_x, in_field_y);
	}

	private void addCheckboxEvents(Component ao_component, VeSLabel label)
	{
		// Clicking the label of an enabled checkbox flips it; for a tri-state box it advances to
		// the next state.
		if (ao_component instanceof VeSCheckBox)
		{
			label.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					VeSCheckBox checkbox = (VeSCheckBox) ao_component;
					if (checkbox.isEnabled())
					{
						checkbox.setSelected(!checkbox.isSelected());
					}
				}
			});
		}
		else if (ao_component instanceof VeSCheckBoxTriState)
		{
			label.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					VeSCheckBoxTriState checkbox = (VeSCheckBoxTriState) ao_component;
					if (checkbox.isEnabled())
					{
						checkbox.setState(checkbox.nextState());
					}
				}
			});
		}
	}

	private boolean finalizeComponentAddition(Container ao_container, Component ao_component, int x, int y)
	{
		ao_component.setLocation(x, y);
		ao_container.add(ao_component);
		io_components[0] = ao_component;
		// Each add pushes one group, keeping io_vt_components in step with the container's
		// children.
		io_vt_components.add(io_components);

		if(ib_dynamic)
		{
			int originalWidth = ao_container.getWidth();
			// The container only grows here: y 100, height 40 and border 20 need 160.
			int newHeight = y + ao_component.getHeight() + in_window_espacamento_bordas;
        
			if(newHeight > ao_container.getHeight())
			{
				ao_container.setSize(originalWidth, newHeight);
			}
		}
		is_erro = null;
		return true;
	}

	@Override 
	public boolean ComponentRemove(Container ao_container)
	{
		// Pegar em qual elemento esta excluindo.
		in_element_at =(ao_container.getComponentCount()) - 1;
		// Nothing is removed when the container is empty.
		if(in_element_at >= 0)
		{
			// Pegar o ultimo elemento
			io_components = (Component[])io_vt_components.lastElement();

			Component[] lo_component = io_components;
			int ln_removed = 0;

			for(int ln_1 = 0; ln_1 < lo_component.length; ln_1++)
			{
				if(lo_component[ln_1] != null)
				{
					// Removes one trailing child per non-null slot, counting down from the last
					// index, so the group must be the last children added.
					ao_container.remove((in_element_at - ln_removed++));
				}
			}

			io_vt_components.remove(lo_component);

			if(ib_dynamic)
			{
				int originalWidth = ao_container.getWidth();
				// Shrinks to the removed component's top plus the border, e.g. a component at y
				// 100 leaves the container 120 high.
				int newHeight = io_components[0].getY() + in_window_espacamento_bordas;
				
				ao_container.setBounds(ao_container.getX(), ao_container.getY(), originalWidth, newHeight);
			}
		}

		// Removal never sets is_erro, so the result reflects what the last add left: false after
		// adding a null component.
		if(is_erro == null)
			return true;
		return false;		
	}
	
	@Override
	public Component[] getComponents()
	{
		// Returns only the main component of each group, in add order, without labels.
		Component[] component = new Component[io_vt_components.size()];
		for(int i=0; i < component.length; i++)
		{
			Component[] components = (Component[])io_vt_components.elementAt(i);
			component[i] = components[0];
		}
		return component;
	}

}
