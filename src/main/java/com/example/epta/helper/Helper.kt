package com.example.epta.helper

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.text.InputFilter
import android.text.Spanned
import androidx.core.app.ActivityCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class Helper {
	companion object {
		//MQTT livedata
		private val mqttReceived = MutableLiveData<String>()
		private val mqttReceivedAdd = MutableLiveData<String>()
		private val mqttReceivedSite = MutableLiveData<String>()
		private val mqttReceivedPair = MutableLiveData<String>()
		private val mqttDel = MutableLiveData<String>()

		//methods to set and get mqttReceived
		fun getMqttRep() : LiveData<String>{
			return mqttReceived
		}

		fun mqttReceivedUpdate(value: String) {
			mqttReceived.update(value)
		}

		// A value set on the main thread (a page clearing a channel in onCreate) takes effect at
		// once, before the page's observers first run. Replies come from Paho's thread and are
		// posted; if several are posted before the main thread dispatches, observers see only the
		// latest.
		private fun MutableLiveData<String>.update(value: String) {
			if (Looper.myLooper() == Looper.getMainLooper()) this.value = value else postValue(value)
		}

		//methods to set and get mqttReceivedAdd
		val mqttAdd : LiveData<String> get(){
			return mqttReceivedAdd
		}

		fun mqttAddUpdate(value: String) {
			mqttReceivedAdd.update(value)
		}


		//methods to set and get mqttReceivedSite
		val mqttRepSite : LiveData<String> get(){
			return mqttReceivedSite
		}

		fun mqttReceivedUpdateSite(value: String) {
			mqttReceivedSite.update(value)
		}

		//methods to set and get mqttReceivedPair
		val mqttRepPair : LiveData<String> get(){
			return mqttReceivedPair
		}

		fun mqttReceivedPairing(value: String) {
			mqttReceivedPair.update(value)
		}

		//methods to set and get MqttRepDel
		val mqttRepDel : LiveData<String> get(){
			return mqttDel
		}

		fun mqttReceivedDel(value: String) {
			mqttDel.update(value)
		}

		//camera permission checking
		val PERM_REQUEST = 1409
		var permissions = arrayOf<String>()

		//ask permission
		fun askPerm(context: Context){
			permissions = arrayOf(Manifest.permission.INTERNET, Manifest.permission.CAMERA)
			if(!hasPermissions(permissions, context = context)) {
				// The context must be an Activity or the cast throws; the result comes back under
				// PERM_REQUEST.
				ActivityCompat.requestPermissions(context as Activity, permissions, PERM_REQUEST)
			}
		}

		//check if permissions are granted
		fun hasPermissions(permissions: Array<String>, context: Context):Boolean{
			for(permission in permissions) {
				if (ActivityCompat.checkSelfPermission(
						context,
						permission
					) != PackageManager.PERMISSION_GRANTED
				) {
					return false
				}
			}
			return true
		}

		//check the internet connectivity
		fun isInternetAvailable(context: Context): Boolean {
			val connectivityManager =
				context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
			val network = connectivityManager.activeNetwork ?: return false
			val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false

			// This reports only that the network claims internet access, not that it was reached.
			return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
		}

		//convert a byte array to a hex string
		fun ByteArray.toHexString():String {
			// Each byte becomes two lowercase digits, with negative bytes taken as unsigned, so
			// bytes 0x0A and -1 give "0aff".
			return joinToString("", transform = { "%02x".format(it) })
		}

		fun save(){}

		class HexadecimalInputFilter(private val maxLength: Int = 8) : InputFilter {
			override fun filter(
				source: CharSequence?,
				start: Int,
				end: Int,
				dest: Spanned?,
				dstart: Int,
				dend: Int
			): CharSequence? {
				// Returning null accepts the change unaltered, so deletions, which arrive with an
				// empty source, always go through.
				if (source.isNullOrEmpty()) {
					return null
				}

				val inputLength = end - start
				val destLength = dest?.length ?: 0
				val maxInputLength = destLength + inputLength - (dend - dstart)
				val filtered = StringBuilder()

				// Only as many hex characters are kept as the text left in the field leaves room
				// for, so pasting "0123456789" into an empty field keeps only "01234567".
				for (i in start until end) {
					if (isHexadecimalChar(source[i]) && filtered.length < maxLength - (maxInputLength - inputLength)) {
						filtered.append(source[i])
					}
				}

				// Non-hex characters are dropped and the rest kept; an empty result rejects the
				// whole input.
				return if (filtered.isNotEmpty()) filtered.toString() else ""
			}

			private fun isHexadecimalChar(c: Char): Boolean {
				return (c in '0'..'9') || (c in 'A'..'F') || (c in 'a'..'f')
			}
		}
	}
}
