/*
 * Activates a terminal against an HTTP service. getTerminalSubscription queries the subscription
 * with a GET that carries its parameters in the query string, and postActiveTerminal registers the
 * terminal with a JSON POST to the same base URL. Both send the environment's token as a Bearer
 * header, wait up to 3 seconds to connect and 15 seconds to read, and parse the reply body into an
 * ActiveResponse with Gson. A failure after connecting yields a message response, but an
 * IOException while opening or connecting yields null.
 */
package dalbetor.client.active;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveClientIntegration implements IActiveTerminalIntegration{
  	
	private static final Logger LOGGER = LoggerFactory.getLogger(ActiveClientIntegration.class);
	
	/**
	 * Supplies the base URL and token read on every request, and is fixed at construction.
	 */
	final ActivationEnvironment environment;
	
	public ActiveClientIntegration(final ActivationEnvironment environment) {
		this.environment=environment;
	}
	
	private ActiveResponse getActive(GetActive getActive)  {
		HttpURLConnection urlConnection = null;
		ActiveResponse activeRespose = null ;
		try {
			urlConnection = (HttpURLConnection) new URL(ActiveClientIntegration.getActiveUrl(environment.getUrl(), getActive.getIdentifier(),getActive.getSubscriptionCode())).openConnection();
			urlConnection.setDoOutput(false);
		    urlConnection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(3));
		    urlConnection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(15));
			urlConnection.setRequestMethod("GET");
			urlConnection.addRequestProperty("Content-Type", "application/json");
			urlConnection.addRequestProperty("Authorization", new StringBuilder("Bearer ").append(environment.getToken()).toString());
		    urlConnection.connect();
			Gson gson = new GsonBuilder().create();

		    StringBuilder response = new StringBuilder();
		    BufferedReader reader;
		    try {
			    // Only 200 counts as success; any other status reads the error stream, whose body
			    // is still parsed as an ActiveResponse. If that stream is null, the reader
			    // constructor throws and the catch below returns a message response.
			    if(urlConnection.getResponseCode()==200) {
			    	reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8));
			    }else {
			    	reader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream(), StandardCharsets.UTF_8));
			    }
			    String line;
	            while ((line = reader.readLine()) != null) {
	            	response.append(line);
	            }
	            activeRespose = gson.fromJson(response.toString(),ActiveResponse.class);
		    }catch(Throwable e) {
		    	String message = "erro ao obter dados para ativacao de terminal";
		    	LOGGER.error(message,e);
		    	activeRespose = new ActiveResponse(message);
		    }finally {
		    	urlConnection.disconnect();
		    }
		} catch (	IOException e) {
			LOGGER.error("nao foi possivel obter informacoes de ativacao",e);
        }
		return activeRespose;
	}
	
	/**
	 * Values are joined without URL encoding: base "B", identifier "12" and code "X9" give
	 * "B?identifier=12&subscription_code=X9", and a null value appears as the text "null".
	 */
	public static String getActiveUrl(String baseURL, String identifier, String subscriptionCode) {
		return new StringBuilder(String.valueOf(baseURL))
				   .append("?identifier=")
				   .append(identifier)
				   .append("&subscription_code=")
				   .append(subscriptionCode)
				   .toString();
	}
	
	private ActiveResponse postActive(PostActive postActive)  {
		HttpURLConnection urlConnection = null;
		ActiveResponse activeRespose = null;
		try {
			urlConnection = (HttpURLConnection) new URL(environment.getUrl()).openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(3));
			urlConnection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(15));
		    urlConnection.setRequestMethod("POST");
			urlConnection.addRequestProperty("Content-Type", "application/json");
			urlConnection.addRequestProperty("Authorization", new StringBuilder("Bearer ").append(environment.getToken()).toString());
		    urlConnection.connect();
		    Gson gson = new GsonBuilder().create();
		    String body = gson.toJson(postActive);
		    // The body must be written before getResponseCode is called, because asking for the
		    // status sends the request; getBytes() uses the platform default charset while the
		    // reply is read as UTF-8.
		    urlConnection.getOutputStream().write(body.getBytes());
		    
		    StringBuilder response = new StringBuilder();
		    BufferedReader reader;
		    try {
			    // Registration succeeds only on 201, so even a 200 reply is read from the error
			    // stream.
			    if(urlConnection.getResponseCode()==201) {
			    	reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8));
			    }else {
			    	reader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream(), StandardCharsets.UTF_8));
			    }
			    String line;
	            while ((line = reader.readLine()) != null) {
	            	response.append(line);
	            }
	            activeRespose = gson.fromJson(response.toString(),ActiveResponse.class);
		    }catch(Throwable e) {
		    	LOGGER.error("erro ao realizar registro de terminal",e);
		    	activeRespose = new ActiveResponse("Operação falhou, clique no OK e tente novamente");
		    }finally {
		    	urlConnection.disconnect();
		    }
		} catch (IOException e) {
			LOGGER.error("nao foi possivel obter informacoes de registro do terminal",e);
		}
		return activeRespose;
	}

	@Override
	public ActiveResponse getTerminalSubscription(String documento, String codigoAssinatura) {
		GetActive getActive = GetActive.from(documento,codigoAssinatura);
		LOGGER.debug("obtendo os dados para ativacao: {} / {}",documento,codigoAssinatura);
		return this.getActive(getActive);
	}

	@Override
	public ActiveResponse postActiveTerminal(String documento, String codigoAssinatura, String hostName, String hostMac,
			String osName, String tipoTerminal, String modoProcessamento, String clientVersion) {
		// tipoTerminal is not used: the type sent and logged is always the literal "PDV".
		// clientVersion is sent but not logged.
		PostActive postActive = PostActive.from(documento, codigoAssinatura, hostName, hostMac, osName, "PDV",modoProcessamento,clientVersion);
		LOGGER.debug("enviado dados para ativacao: {}-{}-{}-{}-{}-{}-{}",documento,codigoAssinatura,hostName,hostMac,osName,"PDV",modoProcessamento);
		return this.postActive(postActive);
	}
	
}
