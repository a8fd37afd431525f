/*
 * Binds coredll through JNA with WMAPI Unicode options, on top of the calls it shares with
 * Kernel32 through CommonAPI. It covers event signalling, TAPI line and phone control,
 * notification LEDs, power notifications, message queues, the input panel and the registry. The
 * TAPI calls follow a fixed order: initialize an app handle, open a line or phone with it, work on
 * calls and messages, then close and shut down. Inlined adds two helpers written in Java on top of
 * this binding.
 */
package org.selralio.azahar.jna.wince;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.wince.WMAPI;

import org.selralio.azahar.jna.win.CommonAPI;
import org.selralio.azahar.jna.win.Windef;

/**
 * CoreDLL.
 *
 */
public interface Coredll extends CommonAPI {
	Coredll INSTANCE = Native.loadLibrary("coredll", Coredll.class,
			WMAPI.UNICODE_OPTIONS);

	/**
	 * Values for EventModify's dwFunc argument. SetEvent below passes EVENT_SET.
	 */
	int EVENT_PULSE = 1;
	int EVENT_RESET = 2;
	int EVENT_SET = 3;

	boolean EventModify(Windef.HANDLE handle, int dwFunc);

	/**
	 * Writes the app handle to lphLineApp and the device count to lpdwNumDevs. lpdwAPIVersion
	 * carries in the highest version the caller supports and carries out the negotiated one.
	 * Device IDs from 0 to the count minus one are then valid for lineOpen and lineGetDevCaps.
	 */
	int lineInitializeEx(
			IntByReference lphLineApp,
			Windef.HINSTANCE hInstance,
			Tapi.LINECALLBACK lpfnCallback,
			String lpszFriendlyAppName,
			IntByReference lpdwNumDevs,
			IntByReference lpdwAPIVersion,
			Tapi.LINEINITIALIZEEXPARAMS lpLineInitializeExParams
	);

	int lineShutdown(Tapi.HLINEAPP hLineApp);

	int lineOpen(
			Tapi.HLINEAPP hLineApp,
			int dwDeviceID,
			IntByReference lphLine,
			int dwAPIVersion,
			int dwExtVersion,
			int dwCallbackInstance,
			int dwPriviledges,
			int dwMediaModes,
			Tapi.LINECALLPARAMS lpCallParams
	);

	int lineClose(Tapi.HLINE hLine);

	int lineAnswer(
			Tapi.HCALL hCall,
			String lpsUserUserInfo,
			int dwSize
	);

	int lineDrop(
			Tapi.HCALL hCall,
			String lpsUserUserInfo,
			int dwSize
	);

	int lineSetStatusMessages(
			Tapi.HLINE hLine,
			int dwLineStates,
			int dwAddressStates
	);

	/**
	 * Takes the next queued event for the app handle, waiting at most dwTimeout milliseconds.
	 */
	int lineGetMessage(
			Tapi.HLINEAPP hLineApp,
			Tapi.LINEMESSAGE lpMessage,
			int dwTimeout
	);

	int lineMakeCall(
			Tapi.HLINE hLine,
			IntByReference lphCall,
			String lpszDestAddress,
			int dwCountryCode,
			Tapi.LINECALLPARAMS lpCallParams
	);

	int lineGetCallInfo(
			Tapi.HCALL hCall,
			Tapi.LINECALLINFO lpCallInfo
	);

	int lineGetDevCaps(
			Tapi.HLINEAPP hLineApp,
			int dwDeviceID,
			int dwAPIVersion,
			int dwExtVersion,
			Tapi.LINEDEVCAPS lpLineDevCaps
	);

	int lineSetTerminal(
			Tapi.HLINE hLine,
			int dwAddressID,
			Tapi.HCALL hCall,
			int dwSelect,
			int dwTerminalModes,
			int dwTerminalID,
			int bEnable
	);

	/**
	 * Frees the call handle after the call ends. lineDrop alone leaves the handle allocated.
	 */
	int lineDeallocateCall(Tapi.HCALL hCall);

	int lineTranslateAddress(
			Tapi.HLINEAPP hLineApp,
			int dwDeviceID,
			int dwAPIVersion,
			String lpszAddressIn,
			int dwCard,
			int dwTranslateOptions,
			Tapi.LINETRANSLATEOUTPUT lpTranslateOutput
	);

	int lineGetLineDevStatus(
			Tapi.HLINE hLine,
			Tapi.LINEDEVSTATUS lpLineDevStatus
	);

	int lineGetTranslateCaps(
			Tapi.HLINEAPP hLineApp,
			int dwAPIVersion,
			Tapi.LINETRANSLATECAPS lpTranslateCaps
	);


	/**
	 * Phone counterpart of lineInitializeEx, with the same in/out handling of the handle, device
	 * count and API version.
	 */
	int phoneInitializeEx(
			IntByReference lphPhoneApp,
			Windef.HINSTANCE hInstance,
			Tapi.PHONECALLBACK lpfnCallback,
			String lpszFriendlyAppName,
			IntByReference lpdwNumDevs,
			IntByReference lpdwAPIVersion,
			Tapi.PHONEINITIALIZEEXPARAMS lpPhoneInitializeExParams
	);

	int phoneShutdown(
			Tapi.HPHONEAPP hPhoneApp
	);

	int phoneGetMessage(
			Tapi.HPHONEAPP hPhoneApp,
			Tapi.PHONEMESSAGE lpMessage,
			int dwTimeout
	);


	int phoneOpen(
			Tapi.HPHONEAPP hPhoneApp,
			int dwDeviceID,
			IntByReference lphPhone,
			int dwAPIVersion,
			int dwExtVersion,
			int dwCallbackInstance,
			int dwPrivilege
	);

	int phoneClose(Tapi.HPHONE hPhone);

	int phoneSetStatusMessages(
			Tapi.HPHONE hPhone,
			int dwPhoneStates,
			int dwButtonModes,
			int dwButtonStates
	);

	int phoneGetStatus(Tapi.HPHONE hPhone, Tapi.PHONESTATUS lpPhoneStatus);

	int phoneGetVolume(
			Tapi.HPHONE hPhone,
			int dwHookSwitchDev,
			IntByReference lpdwVolume
	);

	int phoneGetGain(
			Tapi.HPHONE hPhone,
			int dwHookSwitchDev,
			IntByReference lpdwGain
	);

	int phoneSetVolume(
			Tapi.HPHONE hPhone,
			int dwHookSwitchDev,
			int lpVolume
	);

	int phoneSetGain(
			Tapi.HPHONE hPhone,
			int dwHookSwitchDev,
			int lpGain
	);

	int phoneSetHookSwitch(
			Tapi.HPHONE hPhone,
			int dwHookSwitchDevs,
			int dwHookSwitchMode
	);

	boolean NLedGetDeviceInfo(int nID, Pointer psinfo);

	boolean NLedSetDevice(int nID, Pointer pInput);

	/**
	 * Power events are posted to the message queue hMsgQ, such as one from CreateMsgQueue. The
	 * returned handle is what StopPowerNotifications takes.
	 */
	Windef.HANDLE RequestPowerNotifications(Windef.HANDLE hMsgQ, int Flags);

	int StopPowerNotifications(Windef.HANDLE hNotify);

	boolean GetSystemPowerStatusEx(WinBase.SYSTEM_POWER_STATUS_EX lpSystemPowerStatusEx, boolean fUpdate);

	Windef.HANDLE CreateMsgQueue(String lpName, MsgQueue.MSGQUEUEOPTIONS lpOptions);

	Windef.HANDLE OpenMsgQueue(Windef.HANDLE hSrc, Windef.HANDLE hMsgQ, MsgQueue.MSGQUEUEOPTIONS lpOptions);

	boolean CloseMsgQueue(Windef.HANDLE hMsgQ);

	/**
	 * Copies one message into pBuffer, which must hold cbBuffer bytes, waiting up to dwTimeout
	 * milliseconds. lpNumberOfBytesRead receives the message length.
	 */
	boolean ReadMsgQueue(
			Windef.HANDLE hMsgQ,
			Pointer pBuffer,
			int cbBuffer,
			IntByReference lpNumberOfBytesRead,
			int dwTimeout,
			IntByReference pdwFlags
	);

	boolean SipSetCurrentIM(Windef.CLSID guid);

	boolean SipGetInfo(SipApi.SIPINFO pSipInfo);

	boolean SipSetInfo(SipApi.SIPINFO pSipInfo);

	boolean SipShowIM(int dwFlag);

	int AllKeys(int value);

	boolean UnregisterFunc1(int key, int Modifiers);


	/**
	 * WinBase is fully qualified here because the unqualified name in this package resolves to the
	 * wince WinBase that GetSystemPowerStatusEx uses.
	 */
	Windef.LONG RegCreateKeyEx(
			Windef.HKEY hKey,
			String lpSubKey,
			int Reserved,
			String lpClass,
			int dwOptions,
			int samDesired,
			org.selralio.azahar.jna.win.WinBase.SECURITY_ATTRIBUTES lpSecurityAttributes,
			Windef.HKEYByReference phkResult,
			IntByReference lpdwDisposition
	);

	Windef.LONG RegSetValueEx(
			Windef.HKEY hKey,
			String lpValueName,
			int Reserved,
			int dwType,
			byte[] lpData,
			int cbData
	);

	Windef.LONG RegDeleteKey(Windef.HKEY hKey, String lpSubKey);

	Windef.LONG RegDeleteValue(Windef.HKEY hKey, String lpValueName);

	Windef.LONG RegOpenKeyEx(Windef.HKEY hKey, String lpSubKey, int ulOptions, int samDesired, Windef.HKEYByReference phkResult);

	Windef.LONG RegQueryValueEx(
			Windef.HKEY hKey,
			String lpValueName,
			IntByReference reserved,
			IntByReference lpType,
			byte[] lpData,
			IntByReference lpcbData
	);

	Windef.LONG RegCloseKey(Windef.HKEY hKey);

	class Inlined {
		private static int PUserKData = 0xFFFFC800;
		private static int SYSHANDLE_OFFSET = 4;

		private static int SH_CURPROC = 2;

		/**
		 * Reads an int directly from memory at PUserKData + SYSHANDLE_OFFSET + POINTER_SIZE *
		 * SH_CURPROC, with no native call. With 4-byte pointers, that is the base plus 4 + 8 = 12
		 * bytes.
		 */
		public static int GetCurrentProcessId() {
			Pointer p = new Pointer(PUserKData + SYSHANDLE_OFFSET + (Native.POINTER_SIZE * SH_CURPROC));
			return p.getInt(0);
		}

		/**
		 * Returns EventModify's result unchanged, so false means the event was not set.
		 */
		public static boolean SetEvent(Windef.HANDLE hEvent) {
			return Coredll.INSTANCE.EventModify(hEvent, Coredll.EVENT_SET);
		}
	}
}
