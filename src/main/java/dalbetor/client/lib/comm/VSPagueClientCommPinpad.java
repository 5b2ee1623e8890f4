/*
 * Adapts the generic client communication to a pin pad by supplying message framing, a disconnect
 * step and decoded logging. PointerSearch returns the length of the first complete message at the
 * start of a receive buffer, or -1 while none is complete. DisconnectAll queues a NAK reply before
 * the base disconnect runs.
 */
package dalbetor.client.lib.comm;

import java.math.BigInteger;

import lib.VeSUtil;
import lib.comm.VeSComm;
import lib.comm.structure.VeSCommConfiguration;
import lib.type.VBIDatetime;
import lib.xml.VBIXmlException;

public class VSPagueClientCommPinpad extends VSPagueClientComm {

  public VSPagueClientCommPinpad(String identifier, VeSCommConfiguration ao_configuration) throws VBIXmlException {
    // Public constructors fix the type to PIN_PAD.
    this(identifier, TYPE.PIN_PAD, ao_configuration);
  }

  private VSPagueClientCommPinpad(String identifier, TYPE ae_type, VeSCommConfiguration ao_configuration) throws VBIXmlException {
    super(identifier, ae_type, ao_configuration);
  }

  public VSPagueClientCommPinpad(String identifier, VeSComm ao_comm) throws VeSComm.VeSCommException {
    super(identifier, TYPE.PIN_PAD, ao_comm);
  }

  @Override
  protected final int PointerSearch(byte[] ah_receive) {
    // Stays -1 when the buffer starts with another byte or the frame is still incomplete.
    int ln_pointer = -1;

    // SYN-framed message: ends after ETB and the two bytes following it
    if (ah_receive[0] == 0x16) {
      int ln_founded_etb = VeSUtil.IndexOf(ah_receive, new byte[]{(byte) 0x17}, 0);

      if (ln_founded_etb >= 0) {
        // Example: ETB at index 5 needs a buffer of at least 8 bytes, giving pointer 8; a 7-byte
        // buffer keeps waiting.
        if (ln_founded_etb + 3 <= ah_receive.length) {
          ln_pointer = ln_founded_etb + 3;
        }
      }
    // single-byte control replies: EOT, ACK, NAK, CAN
    } else if (ah_receive[0] == 0x04 || ah_receive[0] == 0x06 || ah_receive[0] == 0x15 || ah_receive[0] == 0x18) {
      ln_pointer = 1;
    }

    return ln_pointer;
  }

  @Override
  public void DisconnectAll() {
    VeSComm.VeSCommReceive lo_receive = new VeSComm.VeSCommReceive(null, new VBIDatetime(), new byte[]{0x15});
    io_lbq_received.add(lo_receive);
    super.DisconnectAll();
  }

  @Override
  protected void Log(char direction, String heading, String logHex) {
    try {
      if (direction == 'R' && logHex.startsWith("16") && logHex.length() >= 14) {
        // Each two hex digits are one byte, so characters 2 to 8 are the three bytes after SYN and
        // 8 to 14 the next three.
        String command = logHex.substring(2, 8);
        String response = logHex.substring(8, 14);

        final BigInteger bigInteger = new BigInteger(command + response, 16);
        // The hex digits are turned back into bytes and decoded as text in the platform default
        // charset.
        final String resultString = new String(bigInteger.toByteArray());

        LOGGER.debug("{}{}", heading, resultString);
      } else if (direction == 'S' && logHex.length() >= 8) {
        String command = logHex.substring(2, 8);

        final BigInteger bigInteger = new BigInteger(command, 16);
        final String resultString = new String(bigInteger.toByteArray());

        LOGGER.debug("{}{}", heading, resultString);
      }
    } catch (Exception e) {
      LOGGER.error("erro log pinpad: {}", e.getMessage());
    }
  }
}
