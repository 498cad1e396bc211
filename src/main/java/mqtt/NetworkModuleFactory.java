package mqtt;

import java.net.URI;
import java.util.Set;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

import org.eclipse.paho.client.mqttv3.internal.NetworkModule;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Interface for creating NetworkModules. The implementation is responsible to
 * create a NetworkModule for a specific scheme.
 *
 */
public interface NetworkModuleFactory {

	/**
	 * Returns a set with the scheme names that are supported by the
	 * implementation.
	 */
	public Set<String> getSupportedUriSchemes();

	/**
	 * Creates the NetworkModule for the Socket Facory specified in
	 * schemeAndAddress with the configuration.
	 *
	 * @param schemeAndAddress the scheme and address the SocketFactory is
	 *        created for.
	 * @param clientId
	 */
	public NetworkModule createNetworkModule(URI schemeAndAddress,
			MqttConnectOptions connectionConfig, String clientId)
			throws MqttException;

	/**
	 * Ensures, that the passed URI is valid for the factory.
	 *
	 * @param uri to check
	 */
	public void validateURI(URI uri);


}
