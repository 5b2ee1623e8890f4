/*
 * Reads the packaged POM through VSPagueMavenConfiguration for its artifact id and full version
 * "2.3.1-SNAPSHOT". It then checks that the framework's application version keeps only "2.3.1".
 */
package dalbetor.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import dalbetor.common.DalbeTorVersao;
import lib.VBIMain;

class VSPagueMavenConfigurationTest {

	@Test
	void thePackagedPomGivesTheVersionAndTheFrameworkKeepsItsNumericPart() throws Exception {
		VSPagueMavenConfiguration lo_configuracao = new VSPagueMavenConfiguration("Aplicacao", "Titulo");
		assertEquals("vspague-client", lo_configuracao.getArtifactId());
		DalbeTorVersao lo_versao = lo_configuracao.toDalbeTorVersao();
		assertEquals("2.3.1-SNAPSHOT", lo_versao.getVersion());
		assertEquals("2.3.1", VBIMain.ApplicationVersionGet().toString());
	}
}
