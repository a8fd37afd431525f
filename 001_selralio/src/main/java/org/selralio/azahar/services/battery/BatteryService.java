package org.selralio.azahar.services.battery;

public interface BatteryService {

    public static interface BatteryStatusListener {
        /**
         * Status values are bit flags combined with bitwise OR. UNKNOWN is 0, meaning no bit is
         * set, so test each BIT_ constant with & rather than comparing the whole value for
         * equality.
         */
        public final static int BATTERY_STATUS_UNKNOWN = 0x00;

        public final static int BATTERY_STATUS_BIT_NOT_PRESENT = 0x01;

        public final static int BATTERY_STATUS_BIT_LOW = 0x02;

        public final static int BATTERY_STATUS_BIT_FULL = 0x04;

        public final static int BATTERY_STATUS_BIT_CHARGING = 0x08;

        /**
         * This method is called when the battery status changes.
         */
        public void onBatteryStatusChange(int status);
    }
    
    /**
     * Receives only level changes. Status bits arrive through BatteryStatusListener.
     */
    public static interface BatteryLevelListener {
        
        /**
         * This method is called when the power level of the battery goes up or down.
         * 
         * @param percentage One byte representing the percentage of life remaining in the battery, with 
         * values ranging from 0 through 100.
         */
        public void onBatteryLevelChange(int percentage);
    }



    /**
     * Obtains the battery status. One (or several) of this values is possible:
     * @return the battery status, composed of the bit-wise combination of the next values
     * <ul>
     * <li> BATTERY_STATUS_UNKNOWN (0x00)	The state of the battery is unknown. </li>
     * <li> BATTERY_STATUS_BIT_NOT_PRESENT (0x01)		No system battery is present. </li>
     * <li> BATTERY_STATUS_BIT_LOW (0x02)		The battery is low. </li>
     * <li> BATTERY_STATUS_BIT_FULL (0x04)		The battery is full. </li>
     * <li> BATTERY_STATUS_BIT_CHARGING (0x08)		The battery is charging. </li>
     * </ul>
     */
    public int getBatteryStatus();
    
    /**
     * Registers a listener for battery status changes.
     */
    public void addBatteryStatusListener(BatteryStatusListener listener);
    
    /**
     * Unregisters a listener for battery status changes.
     */
    public void removeBatteryStatusListener(BatteryStatusListener listener);
    

    /**
     * Obtains the percentage of life remaining in the battery.
     */
    public int getPowerLevel();
    
    /**
     * Registers a listener for battery level changes.
     */
    public void addBatteryLevelListener(BatteryLevelListener listener);
    
    /**
     * Unregisters a listener for battery level changes.
     */
    public void removeBatteryLevelListener(BatteryLevelListener listener);
    
}
