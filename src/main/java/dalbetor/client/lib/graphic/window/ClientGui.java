/*
 * Holds shared Swing defaults: public static Dimension and Font values that windows read while
 * laying out components, and two Metal themes. Each theme subclasses DefaultMetalTheme and returns
 * fixed ColorUIResource values from its palette getters. When Metal builds its defaults after a
 * theme is installed, the theme also writes button colors and the button font into the global
 * UIManager defaults. The fields are non-final and Dimension is mutable, so reassigning a field or
 * changing a width affects every window built afterward.
 */
package dalbetor.client.lib.graphic.window;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalTheme;

/**
 * set the fonts and object size by default
 * */
public class ClientGui {

  /**
   * Shared instance: code that changes its width or height in place changes it for every later
   * reader, not only for its own component.
   */
  public static Dimension dimensionComponentTextDefault = new Dimension(280, 43);

  public static Dimension dimensionComponentWindowProcessarDefault = new Dimension(300, 43);

  public static Font fontWindowProcessarComponentTextDefault = new Font(Font.DIALOG, Font.PLAIN, 22);

  public static Font fontComponentLabelDefault = new Font(Font.DIALOG, Font.BOLD, 24);

  public static Font fontComponentListDefault = new Font(Font.DIALOG, Font.BOLD, 30);

  public static Font fontWindowProcessar1LabelDefault = new Font(Font.DIALOG, Font.PLAIN, 20);

  public static Font fontWindowProcessar2LabelDefault = new Font(Font.DIALOG, Font.PLAIN, 17);

  public static Font fontClientWindowProgress1tTextDefaul = new Font(Font.DIALOG, Font.PLAIN, 20);

  public static Font fontClientWindowProgress2TextDefault = new Font(Font.DIALOG, Font.PLAIN, 26);

  public static Font fontClientWindowProgress3TextDefault = new Font(Font.DIALOG, Font.PLAIN, 33);

  public static Font fontServerWindowProgress1tTextDefaul = new Font(Font.DIALOG, Font.PLAIN, 20);

  public static Font fontServerWindowProgress2TextDefault = new Font(Font.DIALOG, Font.PLAIN, 34);

  public static Font fontWindowChangePasswordDefault = new Font(Font.DIALOG, Font.PLAIN, 20);

  /**
   * "Consolas" is a physical family name; where it is not installed, the Font falls back to the
   * Dialog logical font with the requested style and size.
   */
  public static Font fontWindowMessageDefault = new Font("Consolas", Font.PLAIN, 25);

  public static Font fontButtonDefault = new Font(Font.DIALOG, Font.BOLD, 22);

  /**
   * "Monospaced" is a Java logical font name, so it resolves on every platform.
   */
  public static Font fontWindowCupomDefault = new Font("Monospaced", Font.PLAIN, 20);

  public static Font fontComponentTabelaGenerica = new Font("Dialog", Font.PLAIN, 16);

  public static Font fontComponentTabelaGenericaCabecalho = new Font("Dialog", Font.BOLD, 18);

  public static Dimension buttonDimensionDefault = new Dimension(190, 40);

  /**
   * The progress window in ClientWindowProgress passes this width and height to its base
   * constructor, then places its labels, bar and cancel button from the resulting window size.
   */
  public static Dimension dimensionClientWindowProgressDefault = new Dimension(980, 230);

  public static Dimension dimensionClientWindowQrcodeProgressDefault = new Dimension(700, 880);

  public static Dimension dimensionServerWindowProgressDefault = new Dimension(800, 230);

  public static Dimension dimensionWindowMessageDefault = new Dimension(750, 300);

  public static Dimension dimensionWindowProcessarDefault = new Dimension(900, 100);

  public static Dimension dimensionWindowCupomDefault = new Dimension(595, 840);

  public static Dimension dimensionWindow4UltimoDefault = new Dimension(300, 200);

  // WindowActive DEFAULT
  public static Font fontComponentWindow4UltimoTextDefault = new Font(Font.DIALOG, Font.BOLD, 40);

  public static Font fontComponentWindowPdvActiveLabelDefault =
      new Font(Font.DIALOG, Font.PLAIN, 24);

  public static Font fontComponentWindowPdvActiveTextDefault =
      new Font(Font.DIALOG, Font.PLAIN, 28);

  public static Dimension dimensionWindowPdvActiveMessageDefault = new Dimension(750, 350);

  /**
   * Light palette: Metal draws control and panel backgrounds from getSecondary3, here (246, 246,
   * 246), and uses the primary colors for focus, selection and highlighted controls.
   */
  public static MetalTheme DESTAXA_THEME = new DefaultMetalTheme() {

    private final ColorUIResource primary1 = new ColorUIResource(224, 240, 240);

    private final ColorUIResource primary2 = new ColorUIResource(153, 227, 221);

    private final ColorUIResource primary3 = new ColorUIResource(0, 184, 180);

    private final ColorUIResource secondary1 = new ColorUIResource(75, 202, 199);

    private final ColorUIResource secondary2 = new ColorUIResource(189, 151, 186);

    private final ColorUIResource secondary3 = new ColorUIResource(246, 246, 246);

    private final ColorUIResource black = new ColorUIResource(Color.black);

    private final ColorUIResource white = new ColorUIResource(Color.white);

    public void addCustomEntriesToTable(UIDefaults table) {

      // Adds the DefaultMetalTheme entries to the table passed in; the button values below go
      // instead into UIManager's global defaults, which take precedence over look-and-feel
      // defaults.
      super.addCustomEntriesToTable(table);

      // Botões
      UIManager.put("Button.background", new ColorUIResource(16, 163, 158));
      UIManager.put("Button.foreground", new ColorUIResource(246, 246, 246));
      // fontButtonDefault is read when these entries are built, so reassigning it before the theme
      // is installed changes the font of every button created afterward.
      UIManager.put("Button.font", fontButtonDefault);
      UIManager.put("Button.disabledText", new ColorUIResource(216, 210, 210));
    }


    public String getName() {
      return "Destaxa";
    }

    // Metal reads the palette only through these overrides, so a color changed in a field above
    // takes effect through its getter.
    protected ColorUIResource getPrimary1() {
      return primary1;
    }

    protected ColorUIResource getPrimary2() {
      return primary2;
    }

    protected ColorUIResource getPrimary3() {
      return primary3;
    }

    protected ColorUIResource getSecondary1() {
      return secondary1;
    }

    protected ColorUIResource getSecondary2() {
      return secondary2;
    }

    protected ColorUIResource getSecondary3() {
      return secondary3;
    }

    protected ColorUIResource getBlack() {
      return black;
    }

    protected ColorUIResource getWhite() {
      return white;
    }
  };

  public static MetalTheme DESTAXA_DARK_THEME = new DefaultMetalTheme() {

    // Tom geral: fundo escuro-azulado (#282C34)
    private final ColorUIResource primary1 = new ColorUIResource(40, 44, 52);   // #282C34 - fundo da janela
    private final ColorUIResource primary2 = new ColorUIResource(60, 64, 72);   // variação para inputs
    private final ColorUIResource primary3 = new ColorUIResource(80, 84, 92);   // borders/accent
    private final ColorUIResource secondary1 = new ColorUIResource(35, 39, 46);  // fundo escuro
    private final ColorUIResource secondary2 = new ColorUIResource(55, 59, 66);
    // Metal paints control and panel backgrounds with secondary3, here (45, 49, 56), and control
    // shadows with secondary1 and secondary2.
    private final ColorUIResource secondary3 = new ColorUIResource(45, 49, 56);
    // Metal uses getBlack for user and control text and getWhite for text-field and window
    // backgrounds, so swapping them gives light grey (220) text on near-black (25, 29, 36) inputs.
    private final ColorUIResource black = new ColorUIResource(220, 220, 220);
    private final ColorUIResource white = new ColorUIResource(25, 29, 36);       // fundo dos inputs

    public void addCustomEntriesToTable(UIDefaults table) {

      super.addCustomEntriesToTable(table);

      // Botões: teal escuro #016A55, texto claro
      UIManager.put("Button.background", new ColorUIResource(1, 106, 85));
      // Both themes put the same four button keys, so installing one after the other overwrites
      // all of them; they stay in UIManager if a theme that sets none of them is installed later.
      UIManager.put("Button.foreground", new ColorUIResource(175, 165, 165));
      UIManager.put("Button.disabledText", new ColorUIResource(100, 100, 100));
      UIManager.put("Button.font", fontButtonDefault);

    }

    public String getName() {
      return "Destaxa Dark";
    }

    protected ColorUIResource getPrimary1() {
      return primary1;
    }

    protected ColorUIResource getPrimary2() {
      return primary2;
    }

    protected ColorUIResource getPrimary3() {
      return primary3;
    }

    protected ColorUIResource getSecondary1() {
      return secondary1;
    }

    protected ColorUIResource getSecondary2() {
      return secondary2;
    }

    protected ColorUIResource getSecondary3() {
      return secondary3;
    }

    protected ColorUIResource getBlack() {
      return black;
    }

    protected ColorUIResource getWhite() {
      // Metal also derives control highlights from getWhite, so in this theme those highlights are
      // dark as well.
      return white;
    }
  };

}
