/*
 * A response window that hands component placement to a VeSComponentMovement and, when built as
 * dynamic, resizes itself after each add or remove so its height ends just below the last content
 * component, optionally recentering on screen.
 */
package dalbetor.client.lib.graphic.window;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;

import lib.graphic.VeSComponentMovement;

public abstract class VeSWindowDynamic extends VeSWindowResponse
{
	protected VeSComponentMovement		 io_components;
	private final boolean				 ib_dynamic;
	protected final boolean				 ib_always_centered;


	/**
	 * Constructors that omit a size pass 0 for width and height, and each builds its
	 * VeSComponentMovement with the same dynamic flag.
	 */
	public VeSWindowDynamic(String as_title, boolean ab_dynamic) {
		this(new VeSComponentMovement(ab_dynamic), as_title, ab_dynamic, false, 0, 0);
	}

	public VeSWindowDynamic(String as_title, boolean ab_dynamic, boolean ab_always_centered) {
		this(new VeSComponentMovement(ab_dynamic), as_title, ab_dynamic, ab_always_centered, 0, 0);
	}


	public VeSWindowDynamic(String as_title, boolean ab_dynamic, int an_width, int an_height) {
		this(new VeSComponentMovement(ab_dynamic), as_title, ab_dynamic, false, an_width, an_height);
	}

	public VeSWindowDynamic(VeSComponentMovement veSComponentMovement, String as_title, boolean ab_dynamic, boolean ab_always_centered, int an_width, int an_heigth) {
		super(as_title, an_width, an_heigth);

		ib_dynamic         = ab_dynamic;
		ib_always_centered = ab_always_centered;
		io_components      = veSComponentMovement;
	}


	public final boolean ComponentAdd(Component ao_gh, int an_x, int an_y, String[] as_title, int[] an_title_position) {
		return ComponentAdd(this.getContentPane(), ao_gh, an_x, an_y, as_title, an_title_position);
	}

	/**
	 * Adjusts the window after every add, then reports success as the helper's is_erro being null.
	 */
	public final boolean ComponentAdd(Container ao_container, Component ao_gh, int an_x, int an_y, String[] as_title, int[] an_title_position) {
		io_components.ComponentAdd(ao_container, ao_gh, an_x, an_y, as_title, an_title_position);
		WindowAdjustment();		
		return io_components.is_erro == null;
	}

	public final boolean ComponentRemove() {
		io_components.ComponentRemove(this.getContentPane());
		WindowAdjustment();
		return io_components.is_erro == null;
	}

	
	/**
	 * Height is the bottom of the last content component plus the helper's spacing, e.g. y 100 +
	 * height 30 + spacing 10 = 140; the non-centered branch sets 140 + 25 = 165. With no
	 * components or a non-dynamic window, nothing changes.
	 */
	protected void WindowAdjustment() {
		if (ib_dynamic) {
			int ln_element_at = this.getContentPane().getComponentCount() - 1;
			if (ln_element_at >= 0) {
				int ln_width  = this.getWidth(),
				    ln_height = this.getContentPane().getComponent(ln_element_at).getY() + this.getContentPane().getComponent(ln_element_at).getHeight() + io_components.getWindowSpacing();
				if (ib_always_centered) {
					Dimension io_dm_screen_size = Toolkit.getDefaultToolkit().getScreenSize();
					// On a 1920x1080 screen, a width of 500 and a height of 140 give x = 710 and y
					// = (1080 - 165) / 2 = 457, with a size of 510x190.
					this.reshape((io_dm_screen_size.width - ln_width) / 2, (io_dm_screen_size.height - (ln_height+25)) / 2, ln_width + 10, ln_height + 50);
				}
				else {
					this.reshape(this.getX(), this.getY(), ln_width, ln_height+25);
				}
				this.validate();
			}
		}
	}
	public boolean isDynamic() {
		return ib_dynamic;
	}
}
