/*
 * Checks that a marked configuration table is kept only for the current update cycle, from
 * REQUEST_CONF through PROCESSING_CONF, until the status returns to NONE.
 */
package dalbetor.client.interaction;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StatusUpdateControlerTest {

	@Test
	void aNewCycleForgetsTheTablesMarkedInTheLastOne() {
		IUpdateConfiguration lo_controler = new StatusUpdateControler();
		lo_controler.statusUpdate(StatusUpdate.REQUEST_CONF);
		// The mark is added after the request status is set, and the processing status must still
		// report it.
		lo_controler.addConfiguration(StatusUpdateConfiguration.CARGA_TABELA);
		lo_controler.statusUpdate(StatusUpdate.PROCESSING_CONF);
		assertTrue(lo_controler.contains(StatusUpdateConfiguration.CARGA_TABELA));
		lo_controler.statusUpdate(StatusUpdate.NONE);
		assertFalse(lo_controler.contains(StatusUpdateConfiguration.CARGA_TABELA));
	}
}
