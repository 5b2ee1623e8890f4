/*
 * Loads the version, groupId and artifactId of the project from a Maven pom.xml when constructed
 * and keeps them with the application name and title passed in. getTagXml looks for the pom first
 * as a classpath resource and then as a file in the working directory, and returns the text of
 * each requested top-level tag. toDalbeTorVersao later combines these values, deriving a short
 * version by dropping everything from the first hyphen on.
 */
package dalbetor.structure;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.common.VSPagueVersion;
import dalbetor.common.DalbeTorVersao;

/**
 * Contem informacao sobre a versao do DalbeTor
 *
 */
public class VSPagueMavenConfiguration implements VSPagueVersion {
    private static final Logger LOGGER = LoggerFactory.getLogger(VSPagueMavenConfiguration.class);

    private final String version;
    private final String groupId;
    private final String artifactId;
    private final String applicationName;
    private final String applicationTitle;

    public VSPagueMavenConfiguration(String applicationName, String applicationTitle) throws Exception {
        // A tag absent from the pom gets no map entry, so the matching field becomes null; any
        // parse or I/O failure leaves the constructor with an exception.
        var pomProperties = getTagXml("version", "groupId", "artifactId");
        this.version = pomProperties.get("version");
        this.groupId = pomProperties.get("groupId");
        this.artifactId = pomProperties.get("artifactId");
        this.applicationName = applicationName;
        this.applicationTitle = applicationTitle;
    }

    @Override
    public String getVersion() {
        return version;
    }
    @Override
    public String getGroupId() {
        return groupId;
    }
    @Override
    public String getArtifactId() {
        return artifactId;
    }

    private Hashtable<String, String> getTagXml(String... tags) throws Exception {
        var pomPath = "META-INF/maven/br.com.dtx/vspague-client/pom.xml";
        var inputStream = DalbeTorClient.class.getClassLoader().getResourceAsStream(pomPath);

        // With no such resource on the classpath, pom.xml is opened relative to the working
        // directory, and Files.newInputStream throws if it is not there.
        if (inputStream == null) {
            pomPath = "pom.xml";
            inputStream = Files.newInputStream(Paths.get(pomPath));
        }

        LOGGER.debug("Carregando informacao da versao do diretorio: {}", pomPath);

        var builderFactory = DocumentBuilderFactory.newInstance();
        // With DOCTYPE declarations disallowed, parse throws on any pom that declares one, so no
        // DTD or external entity is read.
        builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        builderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);

        var builder = builderFactory.newDocumentBuilder();

        var document = builder.parse(inputStream);

        var stringMap = new Hashtable<String, String>();

        var element = document.getDocumentElement();
        for (var tag : tags) {
            // This looks only at direct children of the project element, so a parent or
            // dependency element with the same tag is never taken.
            var children = element.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                var child = children.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE && tag.equals(child.getNodeName())) {
                    stringMap.put(tag, child.getTextContent());
                    break;
                }
            }
        }

        return stringMap;
    }

    @Override
    public DalbeTorVersao toDalbeTorVersao() {
        var applicationVersion = getVersion();
        var vbiVersion = applicationVersion;
        // For "1.4.2-SNAPSHOT" the hyphen is at index 5, giving "1.4.2"; a version without a
        // hyphen, or one starting with it, is kept whole.
        var indexVbiVersion = applicationVersion.indexOf("-");
        if (indexVbiVersion > 0) {
            vbiVersion = applicationVersion.substring(0, indexVbiVersion);
        }

        return new DalbeTorVersao(applicationName, applicationTitle, vbiVersion, applicationVersion);
    }
}
