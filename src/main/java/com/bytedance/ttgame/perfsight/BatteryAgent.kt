/*
 * Samples battery current and voltage over a measurement session, turns each sample into a power
 * figure, and at the end reports totals, charge state, capacity drop, power-save and doze flags,
 * ambient temperature and refresh rate. Construction probes the sysfs current files, and onStart
 * registers the broadcast receivers, the optional temperature listener and the starting capacity.
 * After that, each sampleData or getCacheData call adds to two running totals and the shared
 * sample count. onStop unregisters and stores the session cost, and getDataBeforeEnd builds the
 * JSON from that state. Two current series run side by side: one always from the BatteryManager
 * property, and one that prefers the sysfs file found at construction.
 */
package com.bytedance.ttgame.perfsight

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.util.ArrayMap
import com.bytedance.ttgame.perfsight.adapter.IAgent
import com.bytedance.ttgame.perfsight.core.ContextProvider
import com.bytedance.ttgame.perfsight.core.Logger
import com.bytedance.ttgame.perfsight.core.twoDigit
import com.bytedance.ttgame.perfsight.status.Display
import perfsight.power.PowerStatus
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import org.json.JSONObject

/**
 * Also implements SensorEventListener, so the agent itself is the listener passed to the
 * SensorManager for the one-off temperature reading.
 */
class BatteryAgent : SensorEventListener, IAgent {
    private val TAG = "BatteryAgent"
    private var batteryReceiver: ChargeReceiver? = null
    private var powerReceiver: PowerSaveReceiver? = null

    /**
     * Volatile so the double-checked lazy initialisation in getBatterManager publishes the service
     * reference to other threads.
     */
    @Volatile
    private var batteryManager: BatteryManager? = null
    private var sensorManager: SensorManager? = null
    /**
     * One-shot guards. compareAndSet lets only the first caller unregister, so ChargeReceiver and
     * onStop can both call unregister without a second unregisterReceiver.
     */
    private var unregistered = AtomicBoolean(false)
    private var unregisteredSensor = AtomicBoolean(false)

    /**
     * Running sums of current × voltage per sample. totalConsumption uses the service current and
     * totalConsumption2 the file-preferred current, so one sample of 350.0 and 3.85 adds 1347.5.
     */
    private var totalConsumption = 0.0
    private var totalConsumption2 = 0.0
    /**
     * Set when any sample in either series has a non-positive current or voltage, and never reset
     * afterwards.
     */
    private var dataInvalid = false
    /**
     * Stored by onStop; getDataBeforeEnd divides it by 1000 and then by 3600.
     */
    private var cost: Long = 0
    /**
     * Incremented by both sampleData and getCacheData, and used to average the totals.
     */
    private var sampleCount = 0

    /**
     * Remaining capacity percentage read at onStart, or -1 when it is unavailable.
     */
    private var startCapacity: Long = -1L

    // result.
    private var temperature: Float? = null
    private var isPowerSave = false
    private var isDozeMode = false
    private var isCharged = false

    // current file
    private var batteryFile: File? = null
    /**
     * True when no candidate path gave a nonzero reading; getCurrentV2 then reads only the
     * service.
     */
    private var cannotFindFileFromSys = false

    /**
     * Candidate sysfs current files, tried in this order; the first one whose first line parses to
     * a nonzero number is kept.
     */
    private val batteryTempPaths: List<String> = listOf(
        "/sys/class/power_supply/battery/batt_current",
        "/sys/class/power_supply/battery/current_now",
        "/sys/class/power_supply/battery/batt_current_now",
        "/sys/class/power_supply/battery/batt_power_meter"
    )

    /**
     * Switched on only by the system property checked in init, and it gates verbose logging alone.
     */
    private var log = false

    private var sensorTemperature: Sensor? = null

    /**
     * Re-reads each flag from PowerStatus whenever its broadcast arrives; any other action is
     * ignored.
     */
    inner class PowerSaveReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.action?.let {
                when (it) {
                    PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED -> {
                        isDozeMode = PowerStatus.isDeviceIdleMode(ContextProvider.get())
                    }
                    PowerManager.ACTION_POWER_SAVE_MODE_CHANGED -> {
                        isPowerSave = PowerStatus.isPowerSaveMode(ContextProvider.get())
                    }
                }
            }
        }
    }

    inner class ChargeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Latches on the first charging-and-plugged broadcast and then unregisters itself, so
            // a later unplug never clears isCharged.
            if (ifCharged(intent)) {
                isCharged = true
                unregister(context)
            }
            Logger.d(TAG, "isCharged: ${isCharged}")
        }
    }

    /**
     * Runs before onStart. The probe result fixes how getCurrentV2 reads current for the whole
     * session, and any failure is only printed.
     */
    init {
        try {
            if (SystemProperties.get("log.tag.perfsight.battery.log", "0") == "1") {
                log = true
                Logger.v("log on")
            }
            tryFindCurrentFile()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun getName() = "battery"

    /**
     * The power-save receiver needs API 21+ and the doze action API 23+; on API 33+ the overload
     * with an export flag is used.
     */
    override fun onStart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val powerFilter = IntentFilter()
            powerReceiver = PowerSaveReceiver()
            powerFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                powerFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ContextProvider.get()
                    ?.registerReceiver(powerReceiver, powerFilter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                ContextProvider.get()?.registerReceiver(powerReceiver, powerFilter)
            }
        }

        batteryReceiver = ChargeReceiver()
        // When ContextProvider returns null, neither the charge receiver nor the sensor is
        // registered, but startCapacity is still read below.
        ContextProvider.get()?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.registerReceiver(
                    batteryReceiver,
                    IntentFilter(Intent.ACTION_BATTERY_CHANGED),
                    Context.RECEIVER_NOT_EXPORTED
                )
            } else {
                it.registerReceiver(
                    batteryReceiver,
                    IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                )
            }
            sensorManager = it.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            sensorTemperature = sensorManager?.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE)
            // The listener is registered only if the device has an ambient temperature sensor.
            if (sensorTemperature != null) {
                registerSensorTemp()
            }
        }
        startCapacity = getCapacity()
    }

    /**
     * unregister does nothing if ChargeReceiver already unregistered itself.
     */
    override fun onStop(cost: Long) {
        unregister(ContextProvider.get())
        powerReceiver?.let { ContextProvider.get()?.unregisterReceiver(powerReceiver) }
        this.cost = cost
        unregisterSensorTemp()
    }

    /**
     * Keeps only the first value of the first event, which for an ambient temperature sensor is
     * degrees Celsius, then removes the listener.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        temperature = event?.values?.get(0)
        unregisterSensorTemp()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // NO OP.
    }

    private fun unregister(context: Context?) {
        if (unregistered.compareAndSet(false, true)) {
            context?.unregisterReceiver(batteryReceiver)
            batteryReceiver = null
        }
    }

    private fun unregisterSensorTemp() {
        if (unregisteredSensor.compareAndSet(false, true)) {
            if (sensorTemperature != null) {
                sensorManager?.unregisterListener(this)
                sensorTemperature = null
            }
        }
    }

    private fun registerSensorTemp() {
        sensorManager?.registerListener(
            this, sensorTemperature, SensorManager.SENSOR_DELAY_NORMAL
        )
    }

    /**
     * Closes the previous readers before opening the next path. A missing file or an unparsable
     * line throws into the inner catch and moves on, so "-235000" is accepted while "0" is
     * skipped.
     */
    private fun tryFindCurrentFile() {
        var fileReader: FileReader? = null
        var bufferReader: BufferedReader? = null
        try {
            var success = false
            for (path in batteryTempPaths) {
                try {
                    val f = File(path)
                    bufferReader?.close()
                    fileReader?.close()
                    fileReader = FileReader(f)
                    bufferReader = BufferedReader(fileReader)
                    val current = bufferReader.readLine()
                    val cur = current.toDouble()
                    if (!current.isNullOrBlank() && abs(cur) > 0) {
                        if (log) Logger.v("find current file $path")
                        batteryFile = f
                        success = true
                        break
                    }
                } catch (e: Throwable) {
                    // unreadable path, try the next one
                }
            }
            if (!success) {
                cannotFindFileFromSys = true
                if (log) Logger.v("can not find current file")
            }
        } catch (e: Throwable) {
            Logger.e(TAG, "find battery file error")
            e.printStackTrace()
        } finally {
            fileReader?.close()
            bufferReader?.close()
        }
    }

    // 电流可能都是负值.
    private fun formatCurrent(current: Long): Double {
        // Magnitudes above 10,000,000 return -1.0. Otherwise the brand or model lists from
        // PowerStatus choose the sign, and magnitudes above 10000 are divided by 1000.
        if (current < -10000000 || current > 10000000) {
            return -1.0
        }
        // 这些机型是负值.
        if (PowerStatus.isNegativeCurrentModel() || PowerStatus.isNegativeCurrentBrand()) {
            // Negative-current devices have the sign flipped, so -350000 becomes -350, which
            // returns 350.0.
            return (if (current < -10000) (current / 1000) else current).let { -it.toDouble() }
        } else if (PowerStatus.isPositiveCurrentModel()) {
            // Positive-current devices keep the sign, so 350000 gives 350.0 and -350000 stays
            // -350000.0.
            return (if (current > 10000) (current / 1000) else current).toDouble()
        } else {
            // default is '+'
            if (current < -10000) {
                // Default branch: -350000 gives 350.0 and 250000 gives 250.0, but -500 reaches the
                // last return unchanged as -500.0, which sampleData counts as invalid.
                return abs(current).let {
                    if (it > 10000) it / 1000 else it
                }.toDouble()
            } else {
                return (if (current > 10000) current / 1000 else current).toDouble()
            }
        }
    }

    // 电流可能都是负值.
    private fun formatCurrent2(current: Long): Double {
        // Same as formatCurrent except in the last branch, where abs is applied: -500 gives 500.0
        // and 0 gives 0.0.
        if (current < -10000000 || current > 10000000) {
            return -1.0
        }
        // 这些机型是负值.
        if (PowerStatus.isNegativeCurrentModel() || PowerStatus.isNegativeCurrentBrand()) {
            return (if (current < -10000) (current / 1000) else current).let { -it.toDouble() }
        } else if (PowerStatus.isPositiveCurrentModel()) {
            return (if (current > 10000) (current / 1000) else current).toDouble()
        } else {
            // default is '+'
            if (current < -10000) {
                return abs(current).let {
                    if (it > 10000) it / 1000 else it
                }.toDouble()
            } else {
                return (if (current > 10000) current / 1000 else current).toDouble().let {
                    abs(it)
                }
            }
        }
    }

    /**
     * Double-checked lazy fetch of the battery service; returns null while ContextProvider has no
     * context.
     */
    private fun getBatterManager(): BatteryManager? {
        var manager = batteryManager
        if (manager == null) {
            synchronized(this) {
                if (batteryManager == null) {
                    batteryManager = ContextProvider.get()
                        ?.getSystemService(Context.BATTERY_SERVICE) as BatteryManager?
                }
            }
            manager = batteryManager
        }
        return manager
    }

    /**
     * Re-reads the file on every call and needs batteryFile to be non-null, which the caller
     * checks. Any failure, including a non-integer line such as "12.5", returns -1.
     */
    private fun getCurrentFromFile(): Long {
        var fileReader: FileReader? = null
        var bufferReader: BufferedReader? = null
        try {
            fileReader = FileReader(batteryFile!!)
            bufferReader = BufferedReader(fileReader)
            val current = bufferReader.readLine()
            if (!current.isBlank()) {
                return current.toLong()
            }
        } catch (e: Throwable) {
            Logger.e(TAG, "getCurrentFromFile failed $e")
        } finally {
            fileReader?.close()
            bufferReader?.close()
        }
        return -1L
    }

    // return the formatted current; -1.0 if the service or sdk level is not available.
    private fun getCurrent(): Double {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return -1.0
        }
        // The raw property value goes straight into formatCurrent; a missing service gives -1.0.
        val result = getBatterManager()?.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)
            ?: return -1.0
        if (log) Logger.v("raw current(service) $result")
        return formatCurrent(result)
    }

    private fun getCapacity(): Long {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return -1
        }
        // Remaining battery capacity as a percentage, or -1 below API 21 or without the service.
        return getBatterManager()?.getLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            ?: return -1
    }

    /**
     * Source order: service only if the probe failed; 0.0 if no file was recorded; otherwise the
     * file, falling back to the service when the file read returns -1.
     */
    private fun getCurrentV2(): Double {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return -1.0
        }
        if (cannotFindFileFromSys) {
            val result =
                getBatterManager()?.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)
            return formatCurrent2(result ?: -1)
        }

        // read battery file first.
        if (batteryFile == null) {
            return formatCurrent2(0)
        } else {
            return formatCurrent2(getCurrentFromFile().let {
                if (log) Logger.v("raw current(file) $it")
                if (it != -1L) {
                    it
                } else {
                    getBatterManager()?.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)
                        ?: -1
                }
            })
        }
    }


    /**
     * registerReceiver with a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
     * without registering anything.
     */
    private fun getVoltage(context: Context?): Double {
        if (context == null) return -1.0
        val batteryInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(
                null,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED),
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            context.registerReceiver(
                null,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            )
        } ?: return -1.0
        val voltage = batteryInfo.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1).toDouble()

        // in mV.
        return if (voltage < 220) {
            voltage
        } else {
            voltage / 1000
        }
    }

    /**
     * Needs both conditions: status CHARGING or FULL, and plugged into AC, USB or wireless. A null
     * intent gives false.
     */
    private fun ifCharged(intent: Intent?): Boolean {
        var isCharged = false
        intent?.let {
            val status = it.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            val plugged = it.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
            val isPlugged =
                plugged == BatteryManager.BATTERY_PLUGGED_AC ||
                        plugged == BatteryManager.BATTERY_PLUGGED_USB ||
                        plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS
            isCharged =
                (status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL) && isPlugged
        }
        return isCharged
    }

    /**
     * Returns null below API 21 without counting a sample. Otherwise each series gives energy =
     * twoDigit(current × voltage), and a non-positive value records 0.0 and marks the session
     * invalid.
     */
    override fun sampleData(interval: Int): ArrayMap<String, Double>? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null
        }
        val result = ArrayMap<String, Double>()
        sampleCount++
        val current = getCurrent()
        val voltage = getVoltage(ContextProvider.get())
        result["current"] = current
        result["voltage"] = voltage

        val current2 = getCurrentV2()
        result["current2"] = current2
        if (log) Logger.v("format current $current, current2 $current2, voltage $voltage")

        if (current > 0 && voltage > 0) {
            val consumption = twoDigit(current * voltage)
            result["energy"] = consumption
            totalConsumption += consumption
        } else {
            result["energy"] = 0.0
            dataInvalid = true
        }

        if (current2 > 0 && voltage > 0) {
            val consumption = twoDigit(current2 * voltage)
            result["energy2"] = consumption
            totalConsumption2 += consumption
        } else {
            result["energy2"] = 0.0
            dataInvalid = true
        }
        return result
    }

    /**
     * Replays a stored sample map. It counts a sample and adds the unrounded current × voltage,
     * and a missing key reads as 0.0, which marks the session invalid.
     */
    override fun getCacheData(data: ArrayMap<String, Double>?) {
        data?.let { it ->
            sampleCount++
            val current = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                it["current"] ?: 0.0
            } else {
                0.0
            }
            val current2 = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                it["current2"] ?: 0.0
            } else {
                0.0
            }

            val voltage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                it["voltage"] ?: 0.0
            } else {
                0.0
            }
            if (current > 0 && voltage > 0) {
                totalConsumption += current * voltage
            } else {
                dataInvalid = true
            }

            if (current2 > 0 && voltage > 0) {
                totalConsumption2 += current2 * voltage
            } else {
                dataInvalid = true
            }
        }
    }

    /**
     * Totals appear only when onStop stored a positive cost and at least one sample was counted.
     */
    override fun getDataBeforeEnd(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("isCharged", isCharged)
        // mA * v * h
        if (cost > 0 && sampleCount > 0) {
            // cost is divided by 1000 in integer math, so 90500 becomes 90 and the fraction is
            // dropped. The result is then 90 × (total / sample count) / 3600.
            jsonObject.put("totalEnergy", twoDigit((cost / 1000).toDouble() * (totalConsumption / sampleCount) / 3600))
            jsonObject.put("totalEnergy2", twoDigit((cost / 1000).toDouble() * (totalConsumption2 / sampleCount) / 3600))
        }
        // Reports the capacity drop since onStart, so 80 then 77 gives 3; omitted when the current
        // reading is not positive.
        getCapacity().let {
            if (it > 0) {
                jsonObject.put("capacity", (startCapacity - it))
            }
        }
        jsonObject.put("invalid", dataInvalid)
        jsonObject.put("lowPower", isPowerSave)
        jsonObject.put("dozeMode", isDozeMode)
        temperature?.let {
            jsonObject.put("temperature", it)
        }
        // The refresh rate is truncated to an Int.
        jsonObject.put("refreshRate", Display.getRefreshRate().toInt())
        if (log) Logger.v(jsonObject.toString())
        return jsonObject
    }
}
