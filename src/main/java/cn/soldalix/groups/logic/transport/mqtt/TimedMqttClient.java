/*
 * Paho's blocking MQTT client with a disconnect that waits on the inner asynchronous client's
 * disconnect token for at most the configured time to wait, logging the start time and the elapsed
 * milliseconds around it.
 */
package cn.soldalix.groups.logic.transport.mqtt;

import cn.soldalix.groups.utils.LogUtils;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttException;

public class TimedMqttClient extends MqttClient {
    public TimedMqttClient(String serverURI, String clientId, MqttClientPersistence persistence) throws MqttException {
        super(serverURI, clientId, persistence);
    }

    @Override
    public void disconnect() throws  MqttException {
        final long disconnectStartTime = System.currentTimeMillis();
        LogUtils.log("MqttEvent", "disconnect_start_time:" + disconnectStartTime + "; " +
                "and time to wait: " + getTimeToWait());
        // This replaces the inherited disconnect. An MqttException from the wait propagates, so
        // the cost line is then not logged.
        aClient.disconnect().waitForCompletion(getTimeToWait());
        final long disconnectFinishTime = System.currentTimeMillis();
        LogUtils.log("MqttEvent", "cost_time" + (disconnectFinishTime - disconnectStartTime));
    }
}
