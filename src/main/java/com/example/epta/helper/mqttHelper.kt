/*
 * Wraps one Paho MQTT client for request and reply exchanges. send connects when needed,
 * subscribes to the answer topic and publishes. The shared callback then passes each incoming
 * message to a Helper handler chosen by the Helper_val flags and closes the connection. All broker
 * calls run on Dispatchers.IO coroutines, so sub and send return at once and failures are only
 * printed. The flags are read when a message arrives, so they must already hold the right state by
 * then.
 */
package com.example.epta.helper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import java.util.UUID

class mqttHelper {

    /**
     * The broker.url system property overrides the address; without it the literal default is
     * used.
     */
    private val brokerUrl = System.getProperty("broker.url", "tcp://203.0.113.10:1883")
    // One id per helper: the broker drops the older of two connections that share an id.
    private val clientId = "KotlinMQTTClient-" + UUID.randomUUID()
    private val broker_userName = "example_user"
    private val broker_password = "BROKER_PASSWORD".toCharArray()

    /**
     * MemoryPersistence keeps in-flight delivery state in memory only, so nothing survives a
     * process restart.
     */
    private val client = MqttClient(brokerUrl, clientId, MemoryPersistence())
    private var nbRep = 0

    private val connOpts = MqttConnectOptions().apply {
        userName = broker_userName
        password = broker_password
        // With a clean session the broker drops subscriptions on disconnect, so every reconnect in
        // send must subscribe again.
        isCleanSession = true
    }

    init {
        client.setCallback(object : MqttCallback {
            // Flags are checked in a fixed order. log false wins; otherwise add comes before pair,
            // then del, and the site handler runs when none is set. For example, log=true,
            // add=false, pair=true goes to mqttReceivedPairing.
            override fun messageArrived(topic: String?, message: MqttMessage?) {
                println("Message reçu : $message")
                // Hand the reply to the handler matching the current state, then drop the connection
                if (!Helper_val.log) {
                    Helper.mqttReceivedUpdate(message.toString())
                    if (client.isConnected) {
                        disconnectLater()
                    }
                } else {
                    if (Helper_val.add) {
                        Helper.mqttAddUpdate(message.toString())
                        if (client.isConnected) {
                            disconnectLater()
                        }
                    } else {
                        if (Helper_val.pair) {
                            Helper.mqttReceivedPairing(message.toString())
                            if (client.isConnected) {
                                disconnectLater()
                            }
                        } else {
                            if (Helper_val.del) {
                                Helper.mqttReceivedDel(message.toString())
                                if (client.isConnected) {
                                    disconnectLater()
                                }
                            } else {
                                Helper.mqttReceivedUpdateSite(message.toString())
                                if (client.isConnected) {
                                    disconnectLater()
                                }
                            }
                        }
                    }
                }
            }

            override fun connectionLost(cause: Throwable?) {
                // Nothing reconnects here; the next sub or send finds the client disconnected and
                // connects again.
                println("Connexion perdue : ${cause?.message}")
            }

            override fun deliveryComplete(token: IMqttDeliveryToken?) {
                println("Livraison complète")
            }
        })
    }

    // Paho refuses a disconnect made on its own callback thread, so it is made from another one.
    private fun disconnectLater() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                client.disconnect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Connects if needed and subscribes without publishing; unlike send, it subscribes even when a
     * connection already exists.
     */
    fun sub(topic: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                if (!client.isConnected) {
                    client.connect(connOpts)
                }
                client.subscribe(topic)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun send(msg: String, topic: String, answerTopic: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // answerTopic is subscribed only on a fresh connection; an open connection keeps
                // whatever subscriptions it already has.
                if (!client.isConnected) {
                    client.connect(connOpts)
                    client.subscribe(answerTopic) // subscribed before publishing, so the reply cannot come first
                }

                // The payload is msg encoded as UTF-8, sent with MqttMessage's default QoS 1.
                val message = MqttMessage(msg.toByteArray())
                client.publish(topic, message)
                println("Message publié")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
