/*
 * Provides a Swing text field for typing a date, with an optional time, one digit at a time
 * against a pattern such as "dd/MM/yyyy". The constructor turns the pattern into a '#' mask, and
 * createDefaultModel installs Consistir as the document. Each single typed character goes through
 * Consistir.replace, which dispatches on its offset to the day, month, year, hour, minute or
 * second checks. Those checks share the outer fields: a first digit waits in a *_digito_1 char
 * until the second one completes the two-digit string, and later parts are checked against earlier
 * ones. Completing the full date sets ib_data_valida, which DataConsistir reads.
 */
package dalbetor.client.lib.graphic.field;

import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import lib.graphic.VeSFormattedTextField;
import lib.graphic.VeSGui;
import lib.type.VBIDatetime;
import lib.type.VeSString;

import dalbetor.client.lib.graphic.window.VBIWindowMessage;

public class VeSFieldDate extends VeSFormattedTextField {

  /**
   * Two-digit strings built when the second digit of each part is accepted (is_ano has two or four
   * digits); the time parts go back to null when out of range or when the text is cleared, the
   * date parts are never reset.
   */
  private String is_dia;
  private String is_mes;
  private String is_ano;
  private String is_hora;
  private String is_minuto = null;
  private String is_segundo = null;
  /**
   * One of "/", ".", "-", " " or "?", used to rebuild "day sep month sep year" strings for
   * VBIDatetime checks.
   */
  private String is_separador = null;

  /**
   * is_mascara is the pattern with each letter replaced by '#'; with '#' replaced by spaces it
   * gives the blank text that marks an empty field.
   */
  private final String is_formato_data;
  private final String is_mascara;

  /**
   * First digits of each part, kept until the second digit arrives; is_ano_digito_3 is also the
   * first digit of a two-digit year, because those positions are dispatched as year digits 3 and
   * 4.
   */
  private char is_dia_digito_1;
  private char is_mes_digito_1;
  private char is_ano_digito_1;
  private char is_ano_digito_2;
  private char is_ano_digito_3;
  private char is_hora_digito_1;
  private char is_minuto_digito_1;
  private char is_segundo_digito_1;

  /**
   * False until mask setup in the constructor is done; while false DigitoConsistir accepts every
   * character.
   */
  private boolean ib_inicializado;
  /**
   * Set only when the last digit completes a date that VBIDatetime accepts; cleared when the text
   * is emptied.
   */
  private boolean ib_data_valida;

  /**
   * Index is month minus one; February holds 29, but February days in year-first formats are
   * checked with VBIDatetime instead.
   */
  private final int[] in_dias_do_mes = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

  public VeSFieldDate(int an_x, int an_y, int an_width, int an_height) {

    this(an_x, an_y, an_width, an_height, null, "dd/MM/yyyy");

  }

  public VeSFieldDate(int an_x, int an_y, int an_width, int an_height, String as_formato) {

    this(an_x, an_y, an_width, an_height, null, as_formato);

  }

  /**
   * The initial text is applied only when VBIDatetime.Datetime accepts it for the given pattern.
   */
  public VeSFieldDate(int an_x, int an_y, int an_width, int an_height, String as_texto, String as_formato) {

    super(an_x, an_y, an_width, an_height);

    // For example "dd/MM/yyyy hh:mm" becomes "##/##/#### ##:##".
    is_mascara = as_formato.replace('y', '#').replace('M', '#').replace('d', '#')
        .replace('h', '#').replace('m', '#').replace('s', '#').replace('S', '#');

    setMaskFormatter(is_mascara);
    setOverwriteMode(true);

    SeparadorCapturar(as_formato);
    is_formato_data = as_formato;

    // Set only after the mask is installed, so anything written while setting up the mask is not
    // digit-checked.
    ib_inicializado = true;

    setFont(VeSGui.FONTE_FIXA);
    setHorizontalAlignment(SwingConstants.CENTER);

    if (VBIDatetime.Datetime(as_texto, as_formato)) {
      setText(as_texto);
    }

  }

  /**
   * Shows an error only for a partly filled field (some but not all blanks typed); an empty field
   * or a validated date raises nothing, and a validated date gets missing time parts padded.
   */
  public void DataConsistir() {
    if (!ib_data_valida) {
      if (!getText().equals(is_mascara.replace('#', ' '))) {
        if (getText().indexOf(" ") > -1) {
          // The message is shown only if the field could take focus, then focus is asked for again
          // so the user stays in the field.
          if (requestFocusInWindow()) {
            VBIWindowMessage.ErrorShow("Data inválida (" + getText() + ") para a máscara (" + is_formato_data + ")");
            requestFocusInWindow();
          }
        }
      }
    } else {
      HoraCompletar();
    }
  }

  /**
   * Checks run in this order, so "dd/MM/yyyy hh:mm" yields "/" even though it also contains a
   * space.
   */
  private final void SeparadorCapturar(String as_formato) {
    is_separador = as_formato.indexOf("/") > -1 ? "/"
        : as_formato.indexOf(".") > -1 ? "."
          : as_formato.indexOf("-") > -1 ? "-"
            : as_formato.indexOf(" ") > -1 ? " " : "?";
  }

  /**
   * Offsets 11, 14 and 17 match the "dd/MM/yyyy hh:mm:ss" layout; the "00" is written with the
   * document's insertString, which the replace override in Consistir does not handle, and any
   * failure is ignored.
   */
  private final void HoraCompletar() {
    if (this.is_formato_data.indexOf("hh") == 11 && this.is_hora == null) {
      try {
        getDocument().insertString(11, "00", null);
      } catch (Exception e) {

      }
    }
    if (this.is_formato_data.indexOf("mm") == 14 && this.is_minuto == null) {
      try {
        getDocument().insertString(14, "00", null);
      } catch (Exception e) {

      }
    }
    if (this.is_formato_data.indexOf("ss") == 17 && this.is_segundo == null) {
      try {
        getDocument().insertString(17, "00", null);
      } catch (Exception e) {

      }
    }
  }

  public VBIDatetime getDate() {

    VBIDatetime lo_date;

    try {
      // A two-digit year is widened to a century-20 four-digit year: "05/24" becomes "05/2024" and
      // is parsed as "MM/yyyy".
      if (this.is_formato_data.equals("MM/yy")) {
        lo_date = new VBIDatetime(VeSString.Replace(getText(), "/", "/20"), "MM/yyyy");
      } else {
        lo_date = new VBIDatetime(getText(), this.is_formato_data);
      }
    } catch (Exception ex) {
      // Any parse failure, including a blank or partly filled field, yields null.
      lo_date = null;
    }

    return lo_date;

  }

  public final void setDate(VBIDatetime ad_date) {
    // A null date clears the field.
    this.setText(ad_date != null ? ad_date.toString(is_formato_data) : null);
  }

  public final String getString() {
    String ls_data = getText();
    // Returns null only for the untouched blank mask; a partly filled text is returned as it
    // stands.
    if (ls_data.equals(is_mascara.replace('#', ' '))) {
      ls_data = null;
    }
    return ls_data;
  }

  protected final Document createDefaultModel() {
    // Makes the text component use Consistir, so typed characters pass the digit rules.
    return new Consistir();
  }

  /**
   * Document that applies the digit rules. Single characters are checked by DigitoConsistir, text
   * longer than one character replaces the given range without checks, and an empty string removes
   * the whole mask length.
   */
  private final class Consistir extends PlainDocument {

    public final void replace(int offs, int length, String str,
        AttributeSet attributes)
        throws BadLocationException {

      try {
        if (str.length() > 1) {
          super.replace(offs, length, str, attributes);
        } else if (str.length() == 0) {
          // Clearing resets the validity flag and time parts so the next complete entry must be
          // validated again.
          ib_data_valida = false;
          is_hora = null;
          is_minuto = null;
          is_segundo = null;
          super.remove(0, is_mascara.length());
        } else {
          if (DigitoConsistir(offs, str)) {
            // The character is inserted at offs; the length of the replaced range is not used
            // here.
            super.insertString(offs, new String(str), attributes);
          }
        }
      } catch (NullPointerException ex) {
        // A null str fails at str.length(); setText("") then comes back through the empty-string
        // branch above and clears the field.
        setText("");
      }

    }

    /**
     * Maps an offset to the pattern part and digit it belongs to; for "dd/MM/yyyy" offsets 0,1 are
     * day digits 1,2, offsets 3,4 month digits 1,2 and offsets 6 to 9 year digits 1 to 4.
     */
    private final boolean DigitoConsistir(int offs, String str) {

      boolean lb_consistir = false;

      if (ib_inicializado) {

        // Any exception here, such as parseInt on a non-digit or is_mes still null, leaves
        // lb_consistir false and rejects the key.
        try {

          if (str != null) {

            if (offs == 0) {
              if (is_formato_data.charAt(offs) == 'd') {
                lb_consistir = DiaConsistir(str, 1);
              } else if (is_formato_data.charAt(offs) == 'y') {
                // A four-digit year at 0 starts at digit 1; a two-digit year ("yy/MM/dd") starts
                // at digit 3 so digit 4 closes it.
                if (is_formato_data.indexOf("yyyy") == 0) {
                  lb_consistir = AnoConsistir(str, 1);
                } else if (is_formato_data.indexOf("yy") == 0) {
                  lb_consistir = AnoConsistir(str, 3);
                }
              } else if (is_formato_data.charAt(offs) == 'M') {
                lb_consistir = MesConsistir(str, 1);
              }
            } else if (offs == 1) {
              if (is_formato_data.charAt(offs) == 'd') {
                lb_consistir = DiaConsistir(str, 2);
              } else if (is_formato_data.charAt(offs) == 'y') {
                if (is_formato_data.indexOf("yyyy") == 0) {
                  lb_consistir = AnoConsistir(str, 2);
                } else if (is_formato_data.indexOf("yy") == 0) {
                  lb_consistir = AnoConsistir(str, 4);
                }
              } else if (is_formato_data.charAt(offs) == 'M') {
                lb_consistir = MesConsistir(str, 2);
              }
            } else if (offs == 2) {
              // Only the third digit of a year starting at 0, as in "yyyy/MM/dd".
              if (is_formato_data.charAt(offs) == 'y') {
                lb_consistir = AnoConsistir(str, 3);
              }
            } else if (offs == 3) {
              if (is_formato_data.charAt(offs) == 'M') {
                lb_consistir = MesConsistir(str, 1);
              } else if (is_formato_data.charAt(offs) == 'y') {
                // Offset 3 is the last digit of "yyyy/..." or the first of a year after the month,
                // as in "MM/yyyy" or "MM/yy".
                if (is_formato_data.indexOf("yyyy") == 0) {
                  lb_consistir = AnoConsistir(str, 4);
                } else if (is_formato_data.indexOf("yyyy") == 3) {
                  lb_consistir = AnoConsistir(str, 1);
                } else if (is_formato_data.indexOf("yy") == 3) {
                  lb_consistir = AnoConsistir(str, 3);
                }
              } else if (is_formato_data.charAt(offs) == 'd') {
                lb_consistir = DiaConsistir(str, 1);
              }
            } else if (offs == 4) {
              if (is_formato_data.charAt(offs) == 'M') {
                lb_consistir = MesConsistir(str, 2);
              } else if (is_formato_data.charAt(offs) == 'y') {
                if (is_formato_data.indexOf("yyyy") == 3) {
                  lb_consistir = AnoConsistir(str, 2);
                } else if (is_formato_data.indexOf("yy") == 3) {
                  lb_consistir = AnoConsistir(str, 4);
                }
              } else if (is_formato_data.charAt(offs) == 'd') {
                lb_consistir = DiaConsistir(str, 2);
              }
            } else if (offs == 5) {
              // Two separate checks: 'M' here is the first month digit of "yyyy/MM/dd", 'y' the
              // third year digit of "MM/yyyy".
              if (is_formato_data.charAt(offs) == 'M') {
                lb_consistir = MesConsistir(str, 1);
              }
              if (is_formato_data.charAt(offs) == 'y') {
                lb_consistir = AnoConsistir(str, 3);
              }
            } else if (offs == 6) {
              // In "MM/yyyy" offset 6 is the fourth year digit, reached through the last check.
              if (is_formato_data.charAt(offs) == 'y') {
                if (is_formato_data.indexOf("yyyy") == 6) {
                  lb_consistir = AnoConsistir(str, 1);
                } else if (is_formato_data.indexOf("yy") == 6) {
                  lb_consistir = AnoConsistir(str, 3);
                } else if (is_formato_data.indexOf("yyyy") == 3) {
                  lb_consistir = AnoConsistir(str, 4);
                }
              } else if (is_formato_data.charAt(offs) == 'M') {
                lb_consistir = MesConsistir(str, 2);
              } else if (is_formato_data.charAt(offs) == 'd') {
                lb_consistir = DiaConsistir(str, 1);
              }
            } else if (offs == 7) {
              if (is_formato_data.charAt(offs) == 'y') {
                if (is_formato_data.indexOf("yyyy") == 6) {
                  lb_consistir = AnoConsistir(str, 2);
                } else if (is_formato_data.indexOf("yy") == 6) {
                  lb_consistir = AnoConsistir(str, 4);
                }
              } else if (is_formato_data.charAt(offs) == 'd') {
                lb_consistir = DiaConsistir(str, 2);
              }
            } else if (offs == 8) {
              if (is_formato_data.charAt(offs) == 'y') {
                lb_consistir = AnoConsistir(str, 3);
              } else if (is_formato_data.charAt(offs) == 'd') {
                lb_consistir = DiaConsistir(str, 1);
              }
            } else if (offs == 9) {
              if (is_formato_data.charAt(offs) == 'y') {
                lb_consistir = AnoConsistir(str, 4);
              } else if (is_formato_data.charAt(offs) == 'd') {
                lb_consistir = DiaConsistir(str, 2);
              }
            } else if ( offs == 11 ) {
              lb_consistir = HoraConsistir(str,1);
            } else if ( offs == 12 ) {
              lb_consistir = HoraConsistir(str,2);
            } else if ( offs == 14 ) {
              lb_consistir = MinutoConsistir(str,1);
            } else if ( offs == 15 ) {
              lb_consistir = MinutoConsistir(str,2);
            } else if ( offs == 17 ) {
              lb_consistir = SegundoConsistir(str,1);
            } else if ( offs == 18 ) {
              if (SegundoConsistir(str,2)) {
                lb_consistir = true;
              }
            }

          }

        } catch (Exception e) {
        }

      } else {

        // During construction every character is accepted.
        lb_consistir = true;

      }

      return lb_consistir;

    }

    private final boolean DiaConsistir(String str, int an_digito) {

      boolean lb_consistir = false;

      // First day digit: up to 3, or up to 2 in February when the month is already known; in
      // month-first or year-first patterns is_mes must be set, otherwise the key is rejected.
      if (an_digito == 1) {

        if (is_formato_data.indexOf("dd") == 0) {

          if (Integer.parseInt(str) <= 3) {
            is_dia_digito_1 = str.charAt(0);
            lb_consistir = true;
          }

        } else if (is_formato_data.indexOf("dd") == 8 || is_formato_data.indexOf("dd") == 6 || is_formato_data.indexOf("dd") == 3) {

          if (is_mes.equals("02")) {
            if (Integer.parseInt(str) <= 2) {
              is_dia_digito_1 = str.charAt(0);
              lb_consistir = true;
            }
          } else {
            if (Integer.parseInt(str) <= 3) {
              is_dia_digito_1 = str.charAt(0);
              lb_consistir = true;
            }
          }

        }

      } else if (an_digito == 2) {

        // For example '3' then '1' gives "31"; "00" is rejected by the check below.
        is_dia = is_dia_digito_1 + str;

        if (Integer.parseInt(is_dia) > 0) {

          // Para "dd/MM/yy" ou "dd/MM/yyyy"
          if (is_formato_data.indexOf("dd") == 0) {

            // With the day first the month is unknown, so only 31 is enforced here; MesConsistir
            // checks the day against the month later.
            lb_consistir = Integer.parseInt(is_dia) <= 31;

            // Para "yyyy/MM/dd" ou "yy/MM/dd"
          } else if (is_formato_data.indexOf("dd") == 8 || is_formato_data.indexOf("dd") == 6) {

            if (is_mes.equals("02")) {

              // The date is tried as "dd sep MM sep yyyy" and as the current text plus this digit,
              // so leap years are left to VBIDatetime.
              if (VBIDatetime.Datetime(is_dia + is_separador + is_mes + is_separador + is_ano)
                  || VBIDatetime.Datetime(getString().trim() + str)) {

                lb_consistir = true;
                ib_data_valida = true;

              }

            } else {

            // For example month "04" reads index 3, so day 31 fails against 30.
            lb_consistir = Integer.parseInt(is_dia) <= in_dias_do_mes[Integer.parseInt(is_mes) - 1];

            }

            // Dia na posição 3, como em "MM/dd/yyyy"
          } else if (is_formato_data.indexOf("dd") == 3) {

            lb_consistir = Integer.parseInt(is_dia) <= in_dias_do_mes[Integer.parseInt(is_mes) - 1];

          }

        }

      }

      return lb_consistir;

    }

    private final boolean MesConsistir(String str, int an_digito) {

      boolean lb_consistir = false;

      if (an_digito == 1) {

        // Months start with 0 or 1, so "2" as first digit is rejected.
        if (Integer.parseInt(str) <= 1) {
          is_mes_digito_1 = str.charAt(0);
          lb_consistir = true;
        }

      } else if (an_digito == 2) {

        is_mes = is_mes_digito_1 + str;

        // Only 01 to 12 pass; for day-first patterns the typed day must fit the month.
        if (Integer.parseInt(is_mes) >= 1 && Integer.parseInt(is_mes) <= 12) {

          // Para "dd/MM/yy" ou "dd/MM/yyyy"
          if (is_formato_data.indexOf("MM") == 3) {

            /*  Ano antes do mês: ainda não há dia a conferir.  */
            if (is_formato_data.indexOf("yy") == 0) {
              lb_consistir = true;
            } else {
              // For example day "31" then month "04" is rejected because April's entry is 30.
              lb_consistir = Integer.parseInt(is_dia) <= in_dias_do_mes[Integer.parseInt(is_mes) - 1];
            }

            // Para "yyyy/MM/dd" ou formatos iniciados pelo mês
          } else if (is_formato_data.indexOf("MM") == 5 || is_formato_data.indexOf("MM") == 0) {

            // The day is not typed yet in these layouts, so DiaConsistir checks it against this
            // month later.
            lb_consistir = true;

          }

        }

      }

      return lb_consistir;

    }

    private final boolean AnoConsistir(String str, int an_digito) {

      boolean lb_consistir = false;
      boolean lb_data_consistir = false;

      // Digits 1 to 3 are only stored; the year is checked once the last digit arrives.
      if (an_digito == 1) {

        is_ano_digito_1 = str.charAt(0);
        lb_consistir = true;

      } else if (an_digito == 2) {

        is_ano_digito_2 = str.charAt(0);
        lb_consistir = true;

      } else if (an_digito == 3) {

        is_ano_digito_3 = str.charAt(0);
        lb_consistir = true;

      } else if (an_digito == 4) {

        // Para "dd/MM/yyyy"
        if (is_formato_data.indexOf("yyyy") == 6) {

          // Year at the end of the pattern: "2", "0", "2" then "3" give "2023", and the whole date
          // is then checked below.
          is_ano = new String(new char[]{is_ano_digito_1, is_ano_digito_2, is_ano_digito_3}) + str;
          lb_data_consistir = true;

          // Para "dd/MM/yy"
        } else if (is_formato_data.indexOf("yy") == 6) {

          is_ano = new String(new char[]{is_ano_digito_3}) + str;
          lb_data_consistir = true;

          // Para "yyyy/MM/dd"
        } else if (is_formato_data.indexOf("yyyy") == 0) {

          // Year at the start or after the month: the year is only stored, since no day has been
          // typed yet to check against it.
          is_ano = new String(new char[]{is_ano_digito_1, is_ano_digito_2, is_ano_digito_3}) + str;
          lb_consistir = true;

          // Para "yy/MM/dd"
        } else if (is_formato_data.indexOf("yy") == 0) {

          is_ano = new String(new char[]{is_ano_digito_3}) + str;
          lb_consistir = true;

          // Para "MM/yyyy"
        } else if (is_formato_data.indexOf("yyyy") == 3) {

          is_ano = new String(new char[]{is_ano_digito_1, is_ano_digito_2, is_ano_digito_3}) + str;
          lb_consistir = true;

          // Para "MM/yy"
        } else if (is_formato_data.indexOf("yy") == 3) {

          is_ano = new String(new char[]{is_ano_digito_3}) + str;
          lb_consistir = true;

        }

        if (lb_data_consistir) {
          // Three attempts: the pattern itself, "dd/MM/yyyy", and the current text with blanks
          // trimmed plus this digit, e.g. "29/02/202" + "3"; only a pass accepts the digit and
          // marks the date valid.
          if (VBIDatetime.Datetime(is_dia + is_separador + is_mes + is_separador + is_ano, is_formato_data)
              || VBIDatetime.Datetime(is_dia + is_separador + is_mes + is_separador + is_ano, "dd/MM/yyyy")
              || VBIDatetime.Datetime(getString().trim() + str)) {
            lb_consistir = true;
            ib_data_valida = true;
          }
        }
      }

      return lb_consistir;

    }

    /**
     * Hour first digit 0 to 2 and hour at most 23, e.g. "2" then "5" is rejected.
     */
    private final boolean HoraConsistir(String str, int an_digito) {
      boolean lb_consistir = false;
      if (an_digito == 1) {
        if (Integer.parseInt(str) <= 2) {
          is_hora_digito_1 = str.charAt(0);
          lb_consistir = true;
        }
      } else if (an_digito == 2) {
        is_hora = is_hora_digito_1 + str;
        if (Integer.parseInt(is_hora) <= 23) {
          lb_consistir = true;
        } else {
          // Resetting to null lets HoraCompletar pad the hour with "00".
          is_hora = null;
        }
      }
      return lb_consistir;
    }

    /**
     * Minute digits follow the same two-step rule as hours, with first digit up to 5.
     */
    private final boolean MinutoConsistir(String str, int an_digito) {
      boolean lb_consistir = false;
      if (an_digito == 1) {
        if (Integer.parseInt(str) <= 5) {
          is_minuto_digito_1 = str.charAt(0);
          lb_consistir = true;
        }
      } else if (an_digito == 2) {
        is_minuto = is_minuto_digito_1 + str;
        if (Integer.parseInt(is_minuto) <= 59) {
          lb_consistir = true;
        } else {
          is_minuto = null;
        }
      }
      return lb_consistir;
    }

    /**
     * Seconds use the same rule as minutes; a rejected value leaves is_segundo null for
     * HoraCompletar.
     */
    private final boolean SegundoConsistir(String str, int an_digito) {
      boolean lb_consistir = false;
      if (an_digito == 1) {
        if (Integer.parseInt(str) <= 5) {
          is_segundo_digito_1 = str.charAt(0);
          lb_consistir = true;
        }
      } else if (an_digito == 2) {
        is_segundo = is_segundo_digito_1 + str;
        if (Integer.parseInt(is_segundo) <= 59) {
          lb_consistir = true;
        } else {
          is_segundo = null;
        }
      }
      return lb_consistir;
    }

  }

}
