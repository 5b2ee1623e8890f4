package dalbetor.client.device.criptograph.picpay;

/**
 * Dados do cartão (número, trilhas, código de segurança) serializados em JSON para cifrar no PIN-pad.
 */
public class EncData {
	/**
	 * No getters; fields never set stay null.
	 */
	private String pan, track1, track2, cvv;

	public void setPan(String pan) { this.pan = pan; }

	public void setTrack1(String track1) { this.track1 = track1; }

	public void setTrack2(String track2) { this.track2 = track2; }

	public void setCvv(String cvv) { this.cvv = cvv; }
}
