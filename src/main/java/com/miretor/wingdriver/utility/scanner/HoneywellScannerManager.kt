package com.miretor.wingdriver.utility.scanner

import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.honeywell.aidc.AidcManager
import com.honeywell.aidc.BarcodeFailureEvent
import com.honeywell.aidc.BarcodeReadEvent
import com.honeywell.aidc.BarcodeReader
import com.honeywell.aidc.ScannerUnavailableException
import com.miretor.wingdriver.App
import com.miretor.wingdriver.ui.batch.v2.BarcodeHolder
import com.thabit.driver.R
import org.greenrobot.eventbus.EventBus

/**
 * The built-in scanner of Honeywell devices, through the Honeywell AIDC SDK. The SDK connects
 * once; a screen claims the scanner while it is shown (resume) and gives it back (pause). Each
 * read is published as a ScanEvent and, for the batch scan screen, as a BarcodeHolder event.
 */
object HoneywellScannerManager : BarcodeReader.BarcodeListener {

    sealed class ScanEvent {
        class BarcodeRead(val event: BarcodeReadEvent) : ScanEvent()
        class Failure(val message: String?) : ScanEvent()
    }

    private val scanEvents = MutableLiveData<ScanEvent>()
    private var aidcManager: AidcManager? = null
    private var reader: BarcodeReader? = null
    private var connecting = false
    private var wanted = false

    /**
     * True on Honeywell devices, which carry the scanner service.
     */
    @JvmStatic
    fun isAvailable(): Boolean = Build.MANUFACTURER.equals("Honeywell", ignoreCase = true)

    /**
     * Connects to the scanner service once; the reader is made when the service answers.
     */
    @JvmStatic
    fun initialize() {
        if (aidcManager != null || connecting) return
        connecting = true
        AidcManager.create(App.getAppContext()) { manager ->
            connecting = false
            aidcManager = manager
            reader = manager.createBarcodeReader().also { it.addBarcodeListener(this) }
            if (wanted) claim()
        }
    }

    /**
     * Connects if needed and takes reads from now on.
     */
    @JvmStatic
    fun start() {
        initialize()
        resume()
    }

    @JvmStatic
    fun resume() {
        wanted = true
        claim()
    }

    @JvmStatic
    fun pause() {
        wanted = false
        reader?.release()
    }

    /**
     * Gives the scanner back and closes the connection; initialize connects again.
     */
    @JvmStatic
    fun release() {
        wanted = false
        reader?.let {
            it.removeBarcodeListener(this)
            it.release()
            it.close()
        }
        reader = null
        aidcManager?.close()
        aidcManager = null
    }

    @JvmStatic
    fun getScanEvents(): LiveData<ScanEvent> = scanEvents

    private fun claim() {
        try {
            reader?.claim()
        } catch (e: ScannerUnavailableException) {
            scanEvents.postValue(ScanEvent.Failure(e.message))
        }
    }

    // The SDK calls these on its own thread.
    override fun onBarcodeEvent(event: BarcodeReadEvent) {
        scanEvents.postValue(ScanEvent.BarcodeRead(event))
        EventBus.getDefault().post(BarcodeHolder(event.barcodeData))
    }

    override fun onFailureEvent(event: BarcodeFailureEvent) {
        scanEvents.postValue(ScanEvent.Failure(App.getAppContext().getString(R.string.scanner_read_failed)))
    }
}
