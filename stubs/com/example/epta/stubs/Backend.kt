// Stand-in for the app's backend, which can't be had here. It connects to the MQTT broker with its
// own client id, answers every request of the app on the request topic + "/rep", and keeps its
// data in memory, per site, in the shapes of Helper_val's data classes.
package com.example.epta.stubs

import com.example.epta.helper.Helper_val.Companion.cabinetClass
import com.example.epta.helper.Helper_val.Companion.extenderClass
import com.example.epta.helper.Helper_val.Companion.pairingClass
import com.example.epta.helper.Helper_val.Companion.sensorClass
import com.example.epta.helper.List_user_test
import com.google.gson.Gson
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import java.util.concurrent.Executors

class Backend(brokerUrl: String = System.getProperty("broker.url", "tcp://127.0.0.1:1883")) : MqttCallback {

    private class Site {
        val cabinets = mutableListOf<cabinetClass>()
        val sensors = mutableListOf<sensorClass>()
        val extenders = mutableListOf<extenderClass>()
        val pairings = mutableListOf<pairingClass>()
    }

    private val sites = HashMap<Int, Site>()
    private var nextId = 1
    private val client = MqttClient(brokerUrl, "BackendStandIn", MemoryPersistence())
    private val sender = Executors.newSingleThreadExecutor()

    fun start(): Backend {
        client.setCallback(this)
        client.connect(MqttConnectOptions().apply {
            userName = "example_user"
            password = "BROKER_PASSWORD".toCharArray()
            isCleanSession = true
        })
        client.subscribe(TOPICS)
        return this
    }

    fun stop() {
        sender.shutdown()
        client.disconnect()
        client.close()
    }

    override fun messageArrived(topic: String, message: MqttMessage) {
        // A publish waits for its completion, which Paho reports on this callback thread: send it from another.
        val reply = answer(topic, message.toString())
        sender.execute { client.publish("$topic/rep", reply.toByteArray(), 0, false) }
    }

    override fun connectionLost(cause: Throwable?) {}

    override fun deliveryComplete(token: IMqttDeliveryToken?) {}

    /** The reply to one request, computed from the message and the data held. */
    @Synchronized
    fun answer(topic: String, message: String): String {
        val f = message.split("#")
        return when (topic) {
            "android/login" -> {
                val user = List_user_test.users.indexOf(f[0])
                if (f.size != 2 || user < 0) "nOK_user" else if (List_user_test.pwds[user] != f[1]) "nOK_pwd" else "OK"
            }
            "android/site" -> {
                val site = sites[message.toIntOrNull()] ?: Site()
                Gson().toJson(listOf(site.cabinets, site.sensors, site.extenders, site.pairings))
            }
            "android/new/cabinet" -> {
                val site = f.getOrNull(3)?.toIntOrNull()
                if (f.size != 4 || site == null || f.any { it.isEmpty() } || sites.values.any { s -> s.cabinets.any { it.cabinet_sn == f[0] } }) "nOK"
                else "OK".also { site(site).cabinets.add(cabinetClass(nextId++, f[0], f[1], f[2], site)) }
            }
            "android/del/cabinet" ->
                if (message.isEmpty() || f.size != 1) "nOK"
                else if (sites.values.any { s -> s.cabinets.removeIf { it.cabinet_sn == message } }) "OK" else "aOK"
            "android/new/sensor" -> {
                val cabinet = f.getOrNull(3)?.toIntOrNull()
                val site = f.getOrNull(4)?.toIntOrNull()
                if (f.size != 5 || site == null || f.any { it.isEmpty() } || sites[site]?.cabinets?.any { it.id == cabinet } != true
                    || sites.values.any { s -> s.sensors.any { it.sensor_sn == f[0] } }) "sensor_nOK"
                else "sensor_OK".also { site(site).sensors.add(sensorClass(nextId++, f[0], f[1], f[2], cabinet, site)) }
            }
            "android/del/sensor" ->
                if (sites.values.any { s -> s.sensors.removeIf { it.sensor_sn == message } }) "sensor_OK" else "sensor_nOK"
            "android/new/extender" -> {
                val site = f.getOrNull(3)?.toIntOrNull()
                if (f.size != 4 || site == null || f.any { it.isEmpty() } || sites.values.any { s -> s.extenders.any { it.extender_sn == f[0] } }) "extender_nOK"
                else "extender_OK".also { site(site).extenders.add(extenderClass(nextId++, f[0], f[1], f[2], site)) }
            }
            "android/del/extender" ->
                if (sites.values.any { s -> s.extenders.removeIf { it.extender_sn == message } }) "extender_OK" else "extender_nOK"
            "android/pairing" -> {
                val extender = sites.values.flatMap { it.extenders }.find { it.extender_sn == f[0] }
                val sensor = sites.values.flatMap { it.sensors }.find { it.sensor_sn == f.getOrNull(1) }
                if (f.size != 2 || extender == null || sensor == null || extender.site != sensor.site) "nOK"
                else "OK".also { site(extender.site).pairings.add(pairingClass(nextId++, extender.site, extender.id, sensor.id)) }
            }
            else -> "nOK"
        }
    }

    private fun site(number: Int) = sites.getOrPut(number) { Site() }

    companion object {
        val TOPICS = arrayOf(
            "android/login", "android/site", "android/new/cabinet", "android/del/cabinet", "android/new/sensor",
            "android/del/sensor", "android/new/extender", "android/del/extender", "android/pairing"
        )
    }
}
