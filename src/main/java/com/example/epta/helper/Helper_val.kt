/*
 * Keeps shared app state in a companion object, so all callers read and write the same flags, site
 * selection, scanned serial and four record lists. The nested data classes model cabinets,
 * sensors, extenders and pairings, each tied to a site number. The four parse functions use Gson
 * to turn a JSON array string into a read-only list of one of those classes.
 */
package com.example.epta.helper

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class Helper_val {
    companion object {
        var pair:Boolean = false;
        var add:Boolean = false;
        var del:Boolean = false;
        var log:Boolean = false
        var textLoading:String = "Please wait..."

        /**
         * These start empty, and the parse functions return read-only lists, so a parsed result
         * must first be converted, for example with toMutableList(), before it can be stored here.
         */
        var cabinet_site:MutableList<cabinetClass> = mutableListOf();
        var sensors_site:MutableList<sensorClass> = mutableListOf();
        var extenders_site:MutableList<extenderClass> = mutableListOf();
        var pairings_site:MutableList<pairingClass> = mutableListOf();


        /**
         * Nullable, but it starts at 0, so reads see index 0 until something sets it.
         */
        var cabinetIndexAttach:Int? = 0
        var operationSelected:String = ""
        var siteNumber:Int = 0
        var siteSelected:String = ""
        var scannedDevice:String = ""
        var scanCabinet:Boolean = false;
        /**
         * Gson fills these fields by matching JSON keys to property names, so keys such as
         * cabinet_sn must match exactly.
         */
        data class cabinetClass(
            val id:Int?,
            val cabinet_sn :String,
            val label:String,
            val type: String,
            val site:Int
        )
        data class sensorClass(
            val id:Int?,
            val sensor_sn:String,
            val label:String,
            val type: String,
            val cabinet:Int?,
            val site:Int
        )
        data class extenderClass(
            val id:Int?,
            val extender_sn:String,
            val label:String,
            val type: String,
            val site:Int
        )
        data class pairingClass(
            val id:Int?,
            val site_id:Int,
            val extender_id:Int?,
            val sensor_id:Int?
        )
        // Function to parse JSON into List<cabinetClass>
        fun parseCabinetList(json: String): List<cabinetClass> {
            val gson = Gson()
            /**
             * The anonymous TypeToken subclass keeps the element type that erasure would drop, and
             * malformed JSON makes fromJson throw JsonSyntaxException.
             */
            val cabinetListType = object : TypeToken<List<cabinetClass>>() {}.type
            return gson.fromJson(json, cabinetListType)
        }

        fun parseSensorList(json: String): List<sensorClass> {
            val gson = Gson()
            val sensorListType = object : TypeToken<List<sensorClass>>() {}.type
            return gson.fromJson(json, sensorListType)
        }

        fun parseExtenderList(json: String): List<extenderClass> {
            val gson = Gson()
            val extenderListType = object : TypeToken<List<extenderClass>>() {}.type
            return gson.fromJson(json, extenderListType)
        }
        fun parsePairingList(json: String): List<pairingClass> {
            val gson = Gson()
            val pairingListeType = object : TypeToken<List<pairingClass>>() {}.type
            return gson.fromJson(json, pairingListeType)
        }
    }
}
