/*
 * Vibrates a Windows CE device by switching on the LED that findVibratorLed picks as the vibrator,
 * sleeping, then switching it off. start must run first: it fetches the Log service and resolves
 * the LED index, throwing if none is found. stop resets the index to -1, so later vibrate calls do
 * nothing.
 */
package org.selralio.azahar.services.vibrator.wince;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.jna.wince.Coredll;
import org.selralio.azahar.jna.wince.NLed;
import org.selralio.azahar.services.IService;
import org.selralio.azahar.services.IServiceContext;
import org.selralio.azahar.services.log.Log;
import org.selralio.azahar.services.vibrator.Vibrator;

/**
 * El método vibrate bloquea el hilo llamante durante todo el tiempo de
 * vibración indicado.
 * En caso de necesitar un tiempo muy elevado, es recomendable lanzar la
 * vibración en otro hilo.
 */
public class WinMobileVibrator implements Vibrator, IService {

	/**
	 * Index del vibrador.
	 * -1 indica que no se ha establecido todavia.
	 */
	private int vibratorLedIndex = -1;
	private Log log;

	static Class logClass;
	/**
	 * Resolves the Log class name once and caches it; log must be set before findVibratorLed runs,
	 * since that method logs through it.
	 */
	public void start(IServiceContext context, Config config) throws Exception {
		Class c = logClass;
		if (c == null){
			try { c = logClass = Class.forName("org.selralio.azahar.services.log.Log"); }
			catch (ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); }
		}
		log = (Log) context.getService(
				c.getName());
		vibratorLedIndex = findVibratorLed();
		if (vibratorLedIndex < 0){
			throw new Exception("Vibration not supported");
		}
	}

	public void stop() throws Exception {
		vibratorLedIndex = -1;
	}

	static Class vibratorClass;
	public String getServiceInterface(){
		Class c = vibratorClass;
		if (c == null){
			try { c = vibratorClass =
				Class.forName("org.selralio.azahar.services.vibrator.Vibrator"); }
			catch (ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); }
		}
		return c.getName();
	}

	public void vibrate(long msec) {
			// Reads the field once, so a concurrent stop cannot change the index between the check
			// and the two setLed calls.
			int ledIndex = vibratorLedIndex;
			if (ledIndex >= 0){
				setLed(ledIndex, 1);
				try {
					Thread.sleep(msec);
				}
				catch (InterruptedException ex){
					// Restores the interrupt flag and falls through, so the LED is still switched
					// off even when the sleep is cut short.
					Thread.currentThread().interrupt();
				}
				setLed(ledIndex, 0);
			}
	}

	/**
	 * Busca el led de vibración.
	 * @return -1 si no se ha encontrado el led de la vibración.
	 */
	private int findVibratorLed(){
		// Asks the driver for the LED count, then queries each LED by number and takes the first
		// whose lCycleAdjust reads -1. Driver failures are only logged and leave the result at -1.
		int vibratorLedIndex = -1;
		NLed.NLED_COUNT_INFO countInfo = new NLed.NLED_COUNT_INFO();
		if (Coredll.INSTANCE.NLedGetDeviceInfo(0,
                                       countInfo.getPointer())){
			countInfo.autoRead();
			int numLeds = countInfo.cLeds;
			log.logDebug("Number of leds="+numLeds);
			NLed.NLED_SUPPORTS_INFO ledInfo = new NLed.NLED_SUPPORTS_INFO();
			for (int i = 0; i < numLeds; i++){
				ledInfo.LedNum = i;
				ledInfo.autoWrite();
				if (Coredll.INSTANCE.NLedGetDeviceInfo(1,
                                       ledInfo.getPointer())){
					ledInfo.autoRead();
					log.logDebug("Led info: "+ledInfo);
					if (ledInfo.lCycleAdjust == -1){
						log.logDebug("Vibrator found at index="+i);
						vibratorLedIndex = i;
						break;
					}
				}
				else {
					log.logDebug("Cannot retrieve led info, i="+i);
				}
			}
		}
		else {
			log.logDebug("Cannot retrieve led count");
		}
		return vibratorLedIndex;
	}

	private void setLed(int ledIndex, int status){
		// vibrate passes 1 before sleeping and 0 after; a failed driver call is only logged, not
		// thrown.
		NLed.NLED_SETTINGS_INFO settingsInfo = new NLed.NLED_SETTINGS_INFO();
		settingsInfo.OffOnBlink = status;
		settingsInfo.LedNum = ledIndex;
		settingsInfo.autoWrite();
		if (!Coredll.INSTANCE.NLedSetDevice(2,
						settingsInfo.getPointer())){
			log.logDebug("Cannot set led device, index="+ledIndex+", status="+status);
		}
	}


}
