package org.selralio.azahar.services.telephony;

/**
 * Esta interface es un gestor de audio <BR>
 * Se encarga de modificar en volumen y la ganancia del micrófono de los
 * diferentes mecanismos de entrada (microfono) o de salida (altavoz,
 * auriculares, etc.)
 */
public interface AudioManager {

    /**
     * Mecanismos de entrada y salida tipo auricular, el usuario escucha y habla
     * 'a través del auricular' del teléfono
     */
    public static final int HOOKSWITCH_HANDSET = 0;

    /**
     * Mecanismos de entrada y salida tipo altavoz, el microfono y altavoz se
     * encuentran integrados en el proprio dispositivo.
     */
    public static final int HOOKSWITCH_SPEAKER = 1;

    /**
     * Interface para la notificación de eventos sobre los hookswitch
     */
    public interface PhoneAudioListener {
        /**
         * Events are single-bit flags, so one notification can carry several of them, e.g.
         * EVENT_SPEAKER_VOLUME | EVENT_MIC_MUTE = 0x12.
         */
        public static final int   EVENT_ACTIVE      = 0x01;
        /**
         * Este evento indica cambio en el volumen del speaker
         */
        public static final int   EVENT_SPEAKER_VOLUME  = 0x02;

        public static final int   EVENT_SPEAKER_MUTE    = 0x04;

        public static final int   EVENT_MIC_GAIN        = 0x08;

        public static final int   EVENT_MIC_MUTE        = 0x10;

        /**
         * hookSwitch is HOOKSWITCH_HANDSET or HOOKSWITCH_SPEAKER. eventMask is an OR of the
         * EVENT_* bits, so test each bit instead of comparing for equality.
         */
        void hookSwitchModeChanged(int hookSwitch, int eventMask);
    }

    public void addPhoneAudioListener(PhoneAudioListener listener);

    public void removePhoneAudioListener(PhoneAudioListener listener);


    /**
     * @return el identificador del hookswitch que está en uso
     */
    public int getActiveHookswitch();

    /**
     * Habilita el hookswitch pasado por argumento
     */
    public void useHookswitch(int hookSwitch);

    /**
     * Cambia el valor del volumen del hookSwitch pasado como argumento sobre el
     * altavoz
     *
     * @param value
     *            el nuevo valor del volumen
     */
    public void setSpeakerVolume(int hookSwitch, int value);

    public int getSpeakerVolume(int hookSwitch);

    /**
     * Silencia el altavoz sobre el hookswitch pasado con argumento
     */
    public void muteSpeaker(int hookSwitch, boolean mute);

    public boolean isSpeakerMuted(int hookSwitch);

    /**
     * Cambia el valor del volúmen del hookSwitch pasado como argumento sobre el
     * microfono
     */
    public void setMicVolume(int hookSwitch, int dwVolume);

    public int getMicVolume(int hookSwitch);

    /**
     * Silencia el microfono sobre el hookswitch pasado con argumento
     */
    public void muteMic(int hookSwitch, boolean value);

    public boolean isMicMuted(int hookSwitch);


}
