/*
 * Declares, for JNA, the telephony (TAPI) message codes, state bits and error codes, typed handle
 * wrappers, the native structures passed to and filled by line and phone calls, and the two
 * callback signatures. Most structures follow one pattern: a fixed block of 32-bit fields with a
 * SIZEOF constant, then a Java byte array sized by the constructor and laid out right after that
 * block, so the native side can write variable-length data there. Size/offset field pairs point
 * into that data, and offsets count from the start of the structure, so readers subtract SIZEOF to
 * index the array. The message structures and the callbacks carry the same six values in the same
 * order, and the toString helpers turn the numeric codes declared here back into names for
 * logging.
 */
package org.selralio.azahar.jna.wince;

import com.sun.jna.Callback;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Union;
import com.sun.jna.ptr.IntByReference;

import org.selralio.azahar.jna.win.Utils;
import org.selralio.azahar.jna.win.Windef;

public abstract interface Tapi extends WinBase
{
  /**
   * Message identifiers carried in the dwMessageID field of LINEMESSAGE and in the second callback
   * argument. LINEMESSAGE.toString has one case per LINE_ value, so every value in this group must
   * stay distinct or that switch stops compiling.
   */
  public final static int LINE_APPNEWCALL = 0x17;
  public final static int LINE_REPLY      = 0x0C;
  public final static int LINE_LINEDEVSTATE              = 0x08;
  public final static int LINE_CALLINFO                  = 0x01;
  public final static int LINE_CALLSTATE                 = 0x02;
  public final static int LINE_ADDRESSSTATE              = 0x00;
  public final static int LINE_CREATE                    = 0x13;
  public final static int LINE_DEVSPECIFIC               = 0x04;
  public final static int LINE_CLOSE                     = 0x03;
  public final static int LINE_GATHERDIGITS              = 0x06;
  public final static int LINE_GENERATE                  = 0x07;
  public final static int LINE_MONITORDIGITS             = 0x09;
  public final static int LINE_MONITORMEDIA              = 0x0A;
  public final static int LINE_REMOVE                    = 0x19;
  /**
   * Phone message identifiers, matched one for one by the cases in PHONEMESSAGE.toString. As with
   * the line group, two constants with the same value would break that switch at compile time.
   */
  public final static int PHONE_CLOSE       = 0xF;
  public final static int PHONE_BUTTON      = 0xE;
  public final static int PHONE_DEVSPECIFIC = 0x10;
  public final static int PHONE_REPLY       = 0x11;
  public final static int PHONE_STATE       = 0x12;
  public final static int PHONE_CREATE      = 0x14;
  public final static int PHONE_REMOVE      = 0x1A;
	/**
	 * Single-bit privilege masks, so they can be tested with & against a privilege field.
	 */
	public final static int LINECALLPRIVILEGE_OWNER = 0x00000004;
	public final static int PHONEPRIVILEGE_OWNER    = 0x00000002;
	/**
	 * Each phone error is a base plus an index: 0x90000000 + 28 is 0x9000001C and 0x90000000 + 7
	 * is 0x90000007. The base already has its top bit set, so both codes are negative as Java ints
	 * and have to be matched with == against a return value, not by testing for a positive result.
	 */
	public final static int PHONEERR_OPERATIONFAILED =0x90000000 + 28;
	public final static int PHONEERR_INVALAPPHANDLE  =0x90000000 + 7;
	/**
	 * 0x80000000 is Integer.MIN_VALUE, so 0x80000000 + 72 is 0x80000048 and 0x80000000 + 20 is
	 * 0x80000014. Line error codes are therefore negative ints, and a negative return from a line
	 * call can be compared to them directly.
	 */
	public final static int LINEERR_OPERATIONFAILED = 0x80000000 + 72 ;
	public final static int LINEERR_INVALAPPHANDLE  = 0x80000000 + 20 ;
	/**
	 * Values for the dwOptions field of LINEINITIALIZEEXPARAMS and PHONEINITIALIZEEXPARAMS, the
	 * two structures that carry the handle union.
	 */
	public final static int LINEINITIALIZEEXOPTION_USEEVENT = 2;
	/**
	 * The version is packed as 2 in the upper 16 bits and 0 in the lower 16 bits.
	 */
	public final static int TAPI_CURRENT_VERSION    = 0x00020000;
	public final static int PHONEINITIALIZEEXOPTION_USEEVENT = 2;
	public final static int LINECALLPARAMFLAGS_IDLE = 0x00000002;
	public final static int LINEADDRESSMODE_DIALABLEADDR = 0x00000002;
	/**
	 * Each call state is one bit, so several states can be OR-ed into a mask such as
	 * LINECALLINFO.dwCallStates. getCallStateString only names a value that is exactly one of
	 * these bits.
	 */
	public final static int LINECALLSTATE_IDLE             = 0x00000001;
	public final static int LINECALLSTATE_OFFERING          =0x00000002;
	public final static int LINECALLSTATE_ACCEPTED          =0x00000004;
	public final static int LINECALLSTATE_DIALTONE          =0x00000008;
	public final static int LINECALLSTATE_DIALING           =0x00000010;
	public final static int LINECALLSTATE_RINGBACK          =0x00000020;
	public final static int LINECALLSTATE_BUSY              =0x00000040;
	public final static int LINECALLSTATE_SPECIALINFO       =0x00000080;
	public final static int LINECALLSTATE_CONNECTED         =0x00000100;
	public final static int LINECALLSTATE_PROCEEDING        =0x00000200;
	public final static int LINECALLSTATE_ONHOLD            =0x00000400;
	public final static int LINECALLSTATE_CONFERENCED       =0x00000800;
	public final static int LINECALLSTATE_ONHOLDPENDCONF    =0x00001000;
	public final static int LINECALLSTATE_ONHOLDPENDTRANSFER=0x00002000;
	public final static int LINECALLSTATE_DISCONNECTED      =0x00004000;
	public final static int LINECALLSTATE_UNKNOWN           =0x00008000;
	/**
	 * Device-state bits, one bit each; LINEMESSAGE.getDevStateString maps exactly one of them to
	 * its name and reports any mix of bits as unknown.
	 */
	public final static int LINEDEVSTATE_OTHER        =       0x00000001;
	public final static int LINEDEVSTATE_RINGING        =     0x00000002;
	public final static int LINEDEVSTATE_CONNECTED        =   0x00000004;
	public final static int LINEDEVSTATE_DISCONNECTED       = 0x00000008;
	public final static int LINEDEVSTATE_MSGWAITON          = 0x00000010;
	public final static int LINEDEVSTATE_MSGWAITOFF          =0x00000020;
	public final static int LINEDEVSTATE_INSERVICE            =0x00000040;
	public final static int LINEDEVSTATE_OUTOFSERVICE         =0x00000080;
	public final static int LINEDEVSTATE_MAINTENANCE          =0x00000100;
	public final static int LINEDEVSTATE_OPEN                 =0x00000200;
	public final static int LINEDEVSTATE_CLOSE                =0x00000400;
	public final static int LINEDEVSTATE_NUMCALLS             =0x00000800;
	public final static int LINEDEVSTATE_NUMCOMPLETIONS       =0x00001000;
	public final static int LINEDEVSTATE_TERMINALS            =0x00002000;
	public final static int LINEDEVSTATE_ROAMMODE             =0x00004000;
	public final static int LINEDEVSTATE_BATTERY     =        0x00008000;
	public final static int LINEDEVSTATE_SIGNAL       =       0x00010000;
	public final static int LINEDEVSTATE_DEVSPECIFIC         =0x00020000;
	public final static int LINEDEVSTATE_REINIT               =0x00040000;
	public final static int LINEDEVSTATE_LOCK                 =0x00080000;
	public final static int LINEDEVSTATE_CAPSCHANGE           =0x00100000;
	public final static int LINEDEVSTATE_CONFIGCHANGE         =0x00200000;
	public final static int LINEDEVSTATE_TRANSLATECHANGE      =0x00400000;
	public final static int LINEDEVSTATE_COMPLCANCEL          =0x00800000;
	public final static int LINEDEVSTATE_REMOVED              =0x01000000;
	/**
	 * 0x80000000 + 77 is 0x8000004D, again negative as an int. The variable-size structures below
	 * take their buffer length in the constructor, so a larger one can be built from the
	 * dwNeededSize read back and the call made again.
	 */
	public final static int LINEERR_STRUCTURETOOSMALL         =0x80000000 + 77 ;
	/**
	 * Single-bit flags for call selection, terminal mode, call origin, changed call-info items,
	 * media mode and disconnect reason; being one bit each, they can be combined with | and tested
	 * with &.
	 */
	public final static int LINECALLSELECT_LINE               =0x00000001;
	public final static int LINETERMMODE_MEDIABIDIRECT        =0x00000080;
	public final static int LINECALLORIGIN_INBOUND            =0x00000080;
	public final static int LINECALLORIGIN_EXTERNAL           =0x00000004;
	public final static int LINECALLINFOSTATE_ORIGIN          =0x00000100;
	public final static int LINECALLINFOSTATE_CALLERID        =0x00008000;
	public final static int LINEMEDIAMODE_INTERACTIVEVOICE =    0x00000004;
	public final static int LINEDISCONNECTMODE_NORMAL           =   0x00000001;
	public final static int LINEDISCONNECTMODE_NOANSWER         =   0x00000040;
	public final static int LINEDISCONNECTMODE_BUSY              =  0x00000020;
	public final static int LINEDISCONNECTMODE_REJECT            =  0x00000004;
	public final static int LINEDISCONNECTMODE_CANCELLED          = 0x00080000;
	/**
	 * Phone-state bits for the three hookswitch devices, each with a hookswitch-mode, volume and
	 * gain bit.
	 */
	public final static int PHONESTATE_HANDSETHOOKSWITCH            = 0x00000200;
	public final static int PHONESTATE_HANDSETVOLUME                =0x00000400;
	public final static int PHONESTATE_HANDSETGAIN                  =0x00000800;
	public final static int PHONESTATE_SPEAKERHOOKSWITCH           = 0x00001000;
	public final static int PHONESTATE_SPEAKERVOLUME                =0x00002000;
	public final static int PHONESTATE_SPEAKERGAIN                  =0x00004000;
	public final static int PHONESTATE_HEADSETHOOKSWITCH           = 0x00008000;
	public final static int PHONESTATE_HEADSETVOLUME                =0x00010000;
	public final static int PHONESTATE_HEADSETGAIN                  =0x00020000;
	/**
	 * Hookswitch mode bits, the values held in PHONESTATUS.dwHandsetHookSwitchMode and its speaker
	 * and headset counterparts.
	 */
	public final static int PHONEHOOKSWITCHMODE_ONHOOK              =0x00000001;
	public final static int PHONEHOOKSWITCHMODE_MIC                 =0x00000002;
	public final static int PHONEHOOKSWITCHMODE_SPEAKER             =0x00000004;
	public final static int PHONEHOOKSWITCHMODE_MICSPEAKER          =0x00000008;
	public final static int PHONEHOOKSWITCHMODE_UNKNOWN= 0x00000010;
	/**
	 * Hookswitch device bits for handset, speaker and headset; as single bits they can be OR-ed to
	 * name more than one device.
	 */
	public final static int PHONEHOOKSWITCHDEV_HANDSET    =         0x00000001;
	public final static int PHONEHOOKSWITCHDEV_SPEAKER   =         0x00000002;
	public final static int PHONEHOOKSWITCHDEV_HEADSET  =          0x00000004;
	
	/**
	 * HLINEAPP, HPHONEAPP, HLINE, HPHONE and HCALL all extend the same DWORD type, but as separate
	 * final classes they keep one kind of handle from being passed where another kind is declared,
	 * while sharing the same four-byte native form.
	 */
	public static final class HLINEAPP extends Windef.DWORD
	{
		private static final long serialVersionUID = 7329089440403341923L;
		/**
		 * The no-argument constructor lets JNA create the value itself, for example when it reads
		 * LINECALLINFO.hLine back from native memory.
		 */
		public HLINEAPP() { }
		public HLINEAPP(int value) { super(value); }
	}
	public static final class HPHONEAPP extends Windef.DWORD
	{
		private static final long serialVersionUID = -2279162909863736371L;
		public HPHONEAPP() { }
		public HPHONEAPP(int value) { super(value); }
	}
	public static final class HLINE extends Windef.DWORD
	{
		private static final long serialVersionUID = -5677110204743902681L;
		public HLINE() { }
		public HLINE(int value) { super(value); }
	}
	public static final class HPHONE extends Windef.DWORD
	{
		private static final long serialVersionUID = 4171235197039539903L;
		public HPHONE() { }
		public HPHONE(int value) { super(value); }
	}
	
	
	public static final class HCALL extends Windef.DWORD
	{
		private static final long serialVersionUID = -7413224167781914097L;
		public HCALL() { }
		public HCALL(int value) { super(value); }
	}
	
	
	/**
	 * Four dial timing values. JNA lays a nested Structure field out by value, so LINECALLPARAMS
	 * and LINECALLINFO hold these four words inline and count them as four words in their own
	 * SIZEOF.
	 */
	@Structure.FieldOrder({ "dwDialPause", "dwDialSpeed", "dwDigitDuration", "dwWaitForDialtone" })
	public static final class LINEDIALPARAMS extends Structure
	{
		// Four 32-bit fields, 16 bytes.
		public static final int SIZEOF = 4*4;
		public int dwDialPause; 
		public int dwDialSpeed; 
		public int dwDigitDuration; 
		public int dwWaitForDialtone;
		
		// Comma-separated form, also used by LINECALLINFO.toString for its DialParams line.
		public String toString()
		{
			StringBuffer buf = new StringBuffer();
			
			buf.append("dwDialPause: ").append(dwDialPause);
			buf.append(", dwDialSpeed: ").append(dwDialSpeed);
			buf.append(", dwDigitDuration: ").append(dwDigitDuration);
			buf.append(", dwWaitForDialtone: ").append(dwWaitForDialtone);
			
			return(buf.toString());
		}
	}
	
	/**
	 * Result of address translation: the dialable and displayable strings are written into
	 * variableAdditionalBuffer and found through the matching size/offset pairs, read back with
	 * getExtraString.
	 */
	@Structure.FieldOrder({ "dwTotalSize", "dwNeededSize", "dwUsedSize", "dwDialableStringSize",
			"dwDialableStringOffset", "dwDisplayableStringSize", "dwDisplayableStringOffset", "dwCurrentCountry",
			"dwDestCountry", "dwTranslateResults", "variableAdditionalBuffer" })
	public static final class LINETRANSLATEOUTPUT extends Structure
	{
		// Ten fixed 32-bit fields, 40 bytes. variableAdditionalBuffer begins at this byte, so an
		// offset field holding 40 refers to index 0 of the array.
		public static final int SIZEOF = 10*4;
		// None of the constructors here set dwTotalSize, so it stays 0 until the caller writes it.
		// For LINETRANSLATEOUTPUT(100) the whole native block is 40 + 100 = 140 bytes.
		public int dwTotalSize;
		public int dwNeededSize;
		public int dwUsedSize;
		public int	dwDialableStringSize;
		public int dwDialableStringOffset;
		public int dwDisplayableStringSize;
		public int dwDisplayableStringOffset;
		public int dwCurrentCountry;
		public int dwDestCountry;
		public int dwTranslateResults;
		public byte[] variableAdditionalBuffer;

		// The array has to exist before allocateMemory, because JNA sizes the native block from
		// the fields as they are at that moment: fixed fields plus additionalBufferSize bytes.
		public LINETRANSLATEOUTPUT(int additionalBufferSize)
		{
			super();
			variableAdditionalBuffer = new byte[additionalBufferSize];
			allocateMemory();
		}

		// Turns a structure-relative offset into an array index by subtracting SIZEOF, then gives
		// Utils.getString that index and size minus 2, so the last two bytes of the field are left
		// out. An offset below SIZEOF, such as 0 for a field that is absent, gives null. Example:
		// offset 52 and size 12 read from index 12 with length 10.
		public String getExtraString(int offset, int size)
		{
			String res = null;
			if( (variableAdditionalBuffer != null) && (offset >= SIZEOF) )
			{
				res = Utils.getString(variableAdditionalBuffer, offset - SIZEOF, size - 2);
			}
			return(res);
		}
	}
	
	/**
	 * Call parameters with a fixed part of 44 words and strings such as the called party or
	 * comment placed in variableAdditionalBuffer. There are no read helpers here, so filling the
	 * buffer and setting each size/offset pair, counted from the start of the structure, is left
	 * to the caller.
	 */
	@Structure.FieldOrder({ "dwTotalSize", "dwBearerMode", "dwMinRate", "dwMaxRate", "dwMediaMode",
			"dwCallParamFlags", "dwAddressMode", "dwAddressID", "DialParams", "dwOrigAddressSize",
			"dwOrigAddressOffset", "dwDisplayableAddressSize", "dwDisplayableAddressOffset", "dwCalledPartySize",
			"dwCalledPartyOffset", "dwCommentSize", "dwCommentOffset", "dwUserUserInfoSize", "dwUserUserInfoOffset",
			"dwHighLevelCompSize", "dwHighLevelCompOffset", "dwLowLevelCompSize", "dwLowLevelCompOffset",
			"dwDevSpecificSize", "dwDevSpecificOffset", "dwPredictiveAutoTransferStates", "dwTargetAddressSize",
			"dwTargetAddressOffset", "dwSendingFlowspecSize", "dwSendingFlowspecOffset", "dwReceivingFlowspecSize",
			"dwReceivingFlowspecOffset", "dwDeviceClassSize", "dwDeviceClassOffset", "dwDeviceConfigSize",
			"dwDeviceConfigOffset", "dwCallDataSize", "dwCallDataOffset", "dwNoAnswerTimeout",
			"dwCallingPartyIDSize", "dwCallingPartyIDOffset", "variableAdditionalBuffer" })
	public static final class LINECALLPARAMS extends Structure
	{
		// 8 words, then DialParams as 4, then 32 more: 44 words, 176 bytes. An offset field set to
		// 176 points at index 0 of variableAdditionalBuffer, 180 at index 4.
		public static final int SIZEOF = 44*4;
		public int dwTotalSize; 
		public int dwBearerMode; 
		public int dwMinRate; 
		public int dwMaxRate; 
		public int dwMediaMode; 
		public int dwCallParamFlags; 
		public int dwAddressMode; 
		public int dwAddressID; 
		public LINEDIALPARAMS DialParams; 
		public int dwOrigAddressSize; 
		public int dwOrigAddressOffset; 
		public int dwDisplayableAddressSize; 
		public int dwDisplayableAddressOffset; 
		public int dwCalledPartySize; 
		public int dwCalledPartyOffset; 
		public int dwCommentSize; 
		public int dwCommentOffset; 
		public int dwUserUserInfoSize; 
		public int dwUserUserInfoOffset; 
		public int dwHighLevelCompSize; 
		public int dwHighLevelCompOffset; 
		public int dwLowLevelCompSize; 
		public int dwLowLevelCompOffset; 
		public int dwDevSpecificSize; 
		public int dwDevSpecificOffset; 
		public int dwPredictiveAutoTransferStates; 
		public int dwTargetAddressSize; 
		public int dwTargetAddressOffset; 
		public int dwSendingFlowspecSize; 
		public int dwSendingFlowspecOffset; 
		public int dwReceivingFlowspecSize; 
		public int dwReceivingFlowspecOffset; 
		public int dwDeviceClassSize; 
		public int dwDeviceClassOffset; 
		public int dwDeviceConfigSize; 
		public int dwDeviceConfigOffset; 
		public int dwCallDataSize; 
		public int dwCallDataOffset; 
		public int dwNoAnswerTimeout; 
		public int dwCallingPartyIDSize; 
		public int dwCallingPartyIDOffset; 
		public byte[] variableAdditionalBuffer;

		// The implicit super() runs before the array exists, so allocateMemory is called once it
		// does, giving a native block of 176 + additionalBufferSize bytes.
		public LINECALLPARAMS(int additionalBufferSize)
		{
			variableAdditionalBuffer = new byte[additionalBufferSize];
			allocateMemory();
		}
	}
	
	/**
	 * Six 32-bit values in the same order as the PHONECALLBACK arguments; dwMessageID tells which
	 * PHONE_ event it is and so how dwParam1 to dwParam3 are to be read.
	 */
	@Structure.FieldOrder({ "hDevice", "dwMessageID", "dwCallbackInstance", "dwParam1", "dwParam2", "dwParam3" })
	public static final class PHONEMESSAGE extends Structure
	{
		public int hDevice; 
		public int dwMessageID; 
		public int dwCallbackInstance; 
		public int dwParam1; 
		public int dwParam2; 
		public int dwParam3; 
    @Override
		public String toString()
		{
			String msgString = "phoneMessage:"; 
			
			// An unrecognized ID is labelled PHONE_UNKNOWN, but its raw value is still printed in
			// hex below, so nothing is lost from the log line.
			switch(dwMessageID)
			{
				case PHONE_BUTTON: msgString += "PHONE_BUTTON"; break;
				case PHONE_CLOSE: msgString += "PHONE_CLOSE"; break;
				case PHONE_DEVSPECIFIC: msgString += "PHONE_DEVSPECIFIC"; break;
				case PHONE_REPLY: msgString += "PHONE_REPLY"; break;
				case PHONE_STATE: msgString += "PHONE_STATE"; break;
				case PHONE_CREATE: msgString += "PHONE_CREATE"; break;
				case PHONE_REMOVE: msgString += "PHONE_REMOVE"; break;

				default: msgString += "PHONE_UNKNOWN"; break;
			}
			
			// Integer.toHexString shows negative values as their unsigned bit pattern, for example
			// -1 as ffffffff, which keeps handles and error-like values readable.
			msgString += ": hDevice="+Integer.toHexString(hDevice) +", dwMessageID="+Integer.toHexString(dwMessageID);
			msgString += ", dwParam1="+Integer.toHexString(dwParam1)+", dwParam2="+Integer.toHexString(dwParam2);
			msgString += ", dwParam3="+Integer.toHexString(dwParam3)+", callBack="+Integer.toHexString(dwCallbackInstance);
			return(msgString);
		}
	}
	
	/**
	 * Same six-value layout as PHONEMESSAGE and as the LINECALLBACK arguments, with helpers that
	 * name dwParam1 for call-state and device-state messages.
	 */
	@Structure.FieldOrder({ "hDevice", "dwMessageID", "dwCallbackInstance", "dwParam1", "dwParam2", "dwParam3" })
	public static final class LINEMESSAGE extends Structure
	{
		public int hDevice; 
		public int dwMessageID; 
		public int dwCallbackInstance; 
		public int dwParam1; 
		public int dwParam2; 
		public int dwParam3; 
    @Override
		public String toString()
		{
			StringBuffer msgString = new StringBuffer();
			
			msgString.append("lineMessage:");
			// One case per LINE_ constant; an ID outside them becomes LINE_UNKNOWN and is still
			// printed in hex afterwards.
			switch(dwMessageID)
			{
				case LINE_ADDRESSSTATE: msgString.append("LINE_ADDRESSSTATE"); break;
				case LINE_CALLINFO: msgString.append("LINE_CALLINFO"); break;
				case LINE_CALLSTATE: msgString.append("LINE_CALLSTATE"); break;
				case LINE_CLOSE: msgString.append("LINE_CLOSE"); break;
				case LINE_DEVSPECIFIC: msgString.append("LINE_DEVSPECIFIC"); break;
				case LINE_GATHERDIGITS: msgString.append("LINE_GATHERDIGITS"); break;
				case LINE_GENERATE: msgString.append("LINE_GENERATE"); break;
				case LINE_LINEDEVSTATE: msgString.append("LINE_LINEDEVSTATE"); break;
				case LINE_MONITORDIGITS: msgString.append("LINE_MONITORDIGITS"); break;
				case LINE_MONITORMEDIA: msgString.append("LINE_MONITORMEDIA"); break;
				case LINE_REPLY: msgString.append("LINE_REPLY"); break;
				case LINE_CREATE: msgString.append("LINE_CREATE"); break;
				case LINE_APPNEWCALL: msgString.append("LINE_APPNEWCALL"); break;
				case LINE_REMOVE: msgString.append("LINE_REMOVE"); break;

				default: msgString.append("LINE_UNKNOWN"); break;
			}
			
			msgString.append(": hDevice=").append(Integer.toHexString(hDevice));
			msgString.append(", dwMessageID=").append(Integer.toHexString(dwMessageID));
			msgString.append(", dwParam1=").append(Integer.toHexString(dwParam1));
			msgString.append(", dwParam2=").append(Integer.toHexString(dwParam2));
			msgString.append(", dwParam3=").append(Integer.toHexString(dwParam3));
			msgString.append(", callBack=").append(Integer.toHexString(dwCallbackInstance));
			
			return(msgString.toString());
		}
		
		// Reads dwParam1 as one call-state bit without looking at dwMessageID, so the caller
		// decides when dwParam1 holds a call state. The switch needs an exact match: 0x100 gives
		// LINECALLSTATE_CONNECTED, while 0x102 or 0 gives unknown.
		public String getCallStateString()
		{
			StringBuffer msgString = new StringBuffer();
			
			msgString.append("    callState: ");
			switch(dwParam1)
			{
				case LINECALLSTATE_IDLE:                msgString.append("LINECALLSTATE_IDLE"); break;
				case LINECALLSTATE_OFFERING:            msgString.append("LINECALLSTATE_OFFERING"); break;
				case LINECALLSTATE_ACCEPTED:            msgString.append("LINECALLSTATE_ACCEPTED"); break;
				case LINECALLSTATE_DIALTONE:            msgString.append("LINECALLSTATE_DIALTONE"); break;
				case LINECALLSTATE_DIALING:             msgString.append("LINECALLSTATE_DIALING"); break;
				case LINECALLSTATE_RINGBACK:            msgString.append("LINECALLSTATE_RINGBACK"); break;
				case LINECALLSTATE_BUSY:                msgString.append("LINECALLSTATE_BUSY"); break;
				case LINECALLSTATE_SPECIALINFO:         msgString.append("LINECALLSTATE_SPECIALINFO"); break;
				case LINECALLSTATE_CONNECTED:           msgString.append("LINECALLSTATE_CONNECTED"); break;
				case LINECALLSTATE_PROCEEDING:          msgString.append("LINECALLSTATE_PROCEEDING"); break;
				case LINECALLSTATE_ONHOLD:              msgString.append("LINECALLSTATE_ONHOLD"); break;
				case LINECALLSTATE_CONFERENCED:         msgString.append("LINECALLSTATE_CONFERENCED"); break;
				case LINECALLSTATE_ONHOLDPENDCONF:      msgString.append("LINECALLSTATE_ONHOLDPENDCONF"); break;
				case LINECALLSTATE_ONHOLDPENDTRANSFER:  msgString.append("LINECALLSTATE_ONHOLDPENDTRANSFER"); break;
				case LINECALLSTATE_DISCONNECTED:        msgString.append("LINECALLSTATE_DISCONNECTED"); break;
				case LINECALLSTATE_UNKNOWN:             msgString.append("LINECALLSTATE_UNKNOWN"); break;

				default: msgString.append("unknown"); break;
			}
			
			return(msgString.toString());
		}
		
		// Same approach for device states: dwParam1 must equal one LINEDEVSTATE_ bit. 0x40 gives
		// LINEDEVSTATE_INSERVICE, but 0x40 | 0x80 gives unknown state.
		public String getDevStateString()
		{
			String msgString = "    devState: ";
			switch(dwParam1) 
			{
				case LINEDEVSTATE_OTHER:	     	msgString += "LINEDEVSTATE_OTHER"; break;
				case LINEDEVSTATE_RINGING:	        msgString += "LINEDEVSTATE_RINGING"; break;
				case LINEDEVSTATE_CONNECTED:	    msgString += "LINEDEVSTATE_CONNECTED"; break;
				case LINEDEVSTATE_DISCONNECTED:	    msgString += "LINEDEVSTATE_DISCONNECTED"; break;
				case LINEDEVSTATE_MSGWAITON:	    msgString += "LINEDEVSTATE_MSGWAITON"; break;
				case LINEDEVSTATE_MSGWAITOFF:	    msgString += "LINEDEVSTATE_MSGWAITOFF"; break;
				case LINEDEVSTATE_INSERVICE:	    msgString += "LINEDEVSTATE_INSERVICE"; break;
				case LINEDEVSTATE_OUTOFSERVICE:	    msgString += "LINEDEVSTATE_OUTOFSERVICE"; break;
				case LINEDEVSTATE_MAINTENANCE:	    msgString += "LINEDEVSTATE_MAINTENANCE"; break;
				case LINEDEVSTATE_OPEN:				msgString += "LINEDEVSTATE_OPEN";  break;
				case LINEDEVSTATE_CLOSE:			msgString += "LINEDEVSTATE_CLOSE"; break;
				case LINEDEVSTATE_NUMCALLS:			msgString += "LINEDEVSTATE_NUMCALLS";  break;
				case LINEDEVSTATE_NUMCOMPLETIONS:	msgString += "LINEDEVSTATE_NUMCOMPLETIONS";  break;
				case LINEDEVSTATE_TERMINALS:		msgString += "LINEDEVSTATE_TERMINALS";  break;
				case LINEDEVSTATE_ROAMMODE:			msgString += "LINEDEVSTATE_ROAMMODE"; break;
				case LINEDEVSTATE_BATTERY:			msgString += "LINEDEVSTATE_BATTERY"; break;
				case LINEDEVSTATE_SIGNAL:			msgString += "LINEDEVSTATE_SIGNAL";  break;
				case LINEDEVSTATE_DEVSPECIFIC:		msgString += "LINEDEVSTATE_DEVSPECIFIC";  break;
				case LINEDEVSTATE_REINIT:			msgString += "LINEDEVSTATE_REINIT";  break;
				case LINEDEVSTATE_LOCK:				msgString += "LINEDEVSTATE_LOCK";  break;
				case LINEDEVSTATE_CAPSCHANGE:		msgString += "LINEDEVSTATE_CAPSCHANGE";  break;
				case LINEDEVSTATE_CONFIGCHANGE:		msgString += "LINEDEVSTATE_CONFIGCHANGE";  break;
				case LINEDEVSTATE_TRANSLATECHANGE:	msgString += "LINEDEVSTATE_TRANSLATECHANGE";  break;
				case LINEDEVSTATE_COMPLCANCEL:	    msgString += "LINEDEVSTATE_COMPLCANCEL"; break;
				case LINEDEVSTATE_REMOVED:			msgString += "LINEDEVSTATE_REMOVED"; break;
					
				default: msgString += "unknown state"; break;
			}
			
			return(msgString);
		}
	}
	
	
	/**
	 * Four 32-bit fields, a union of two handles sharing one slot, then a completion key. sizeof
	 * counts five ints plus one pointer: with four-byte pointers that is 20 + 4 = 24 bytes.
	 */
	@Structure.FieldOrder({ "dwTotalSize", "dwNeededSize", "dwUsedSize", "dwOptions", "Handles", "dwCompletionKey" })
	public static final class LINEINITIALIZEEXPARAMS extends Structure
	{
		public static final int sizeof = (5*4)+1*Native.POINTER_SIZE;
		public int dwTotalSize; 
		public int dwNeededSize; 
		public int dwUsedSize; 
		public int dwOptions; 
		public HandlesUnion Handles;
		public int dwCompletionKey;
		
		// hEvent and hCompletionPort share the same storage. JNA writes only the member chosen by
		// setType when the union goes to native memory, so the constructor picks the HANDLE type
		// up front.
		public static class HandlesUnion extends Union
		{
			public Windef.HANDLE hEvent;
			public Windef.HANDLE hCompletionPort;
			public HandlesUnion()
			{
				Class c;
				try
				{
					// The class is looked up by name, so renaming or moving Windef.HANDLE only
					// shows up at run time, as the NoClassDefFoundError thrown below.
					c = Class.forName("org.selralio.azahar.jna.win.Windef$HANDLE");
				}
				catch(ClassNotFoundException e)
				{
					// Turns the checked exception into an unchecked Error, so the constructor
					// needs no throws clause, and keeps the message naming the class that was not
					// found.
					throw new NoClassDefFoundError(e.getMessage());
				}
				setType(c);
			}
		}
	}
	
	/**
	 * Fixed size structure, memory allocated
	 */
	@Structure.FieldOrder({ "dwTotalSize", "dwNeededSize", "dwUsedSize", "dwOptions", "Handles", "dwCompletionKey" })
	public static final class PHONEINITIALIZEEXPARAMS extends Structure
	{
		// Same layout and size as LINEINITIALIZEEXPARAMS: five ints plus one pointer, 24 bytes
		// with four-byte pointers.
		public static final int sizeof = (5*4)+1*Native.POINTER_SIZE;
		public int dwTotalSize; 
		public int dwNeededSize; 
		public int dwUsedSize; 
		public int dwOptions; 
		public HandlesUnion Handles;
		public int dwCompletionKey;
		
		// Its own copy of the handle union with the same HANDLE selection, so this structure does
		// not depend on the line class.
		public static class HandlesUnion extends Union
		{
			public Windef.HANDLE hEvent;
			public Windef.HANDLE hCompletionPort;
			public HandlesUnion()
			{
				Class c;
				try
				{
					c = Class.forName("org.selralio.azahar.jna.win.Windef$HANDLE");
				}
				catch(ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
				setType(c);
			}
		}
	}
	
	/**
	 * Call details filled by the native side. Besides the fixed fields, caller, called, connected,
	 * redirection and other IDs and names sit in variableAdditionalBuffer as size/offset pairs,
	 * read back through the getExtra helpers.
	 */
	@Structure.FieldOrder({ "dwTotalSize", "dwNeededSize", "dwUsedSize", "hLine", "dwLineDeviceID", "dwAddressID",
			"dwBearerMode", "dwRate", "dwMediaMode", "dwAppSpecific", "dwCallID", "dwRelatedCallID",
			"dwCallParamFlags", "dwCallStates", "dwMonitorDigitModes", "dwMonitorMediaModes", "DialParams",
			"dwOrigin", "dwReason", "dwCompletionID", "dwNumOwners", "dwNumMonitors", "dwCountryCode", "dwTrunk",
			"dwCallerIDFlags", "dwCallerIDSize", "dwCallerIDOffset", "dwCallerIDNameSize", "dwCallerIDNameOffset",
			"dwCalledIDFlags", "dwCalledIDSize", "dwCalledIDOffset", "dwCalledIDNameSize", "dwCalledIDNameOffset",
			"dwConnectedIDFlags", "dwConnectedIDSize", "dwConnectedIDOffset", "dwConnectedIDNameSize",
			"dwConnectedIDNameOffset", "dwRedirectionIDFlags", "dwRedirectionIDSize", "dwRedirectionIDOffset",
			"dwRedirectionIDNameSize", "dwRedirectionIDNameOffset", "dwRedirectingIDFlags", "dwRedirectingIDSize",
			"dwRedirectingIDOffset", "dwRedirectingIDNameSize", "dwRedirectingIDNameOffset", "dwAppNameSize",
			"dwAppNameOffset", "dwDisplayableAddressSize", "dwDisplayableAddressOffset", "dwCalledPartySize",
			"dwCalledPartyOffset", "dwCommentSize", "dwCommentOffset", "dwDisplaySize", "dwDisplayOffset",
			"dwUserUserInfoSize", "dwUserUserInfoOffset", "dwHighLevelCompSize", "dwHighLevelCompOffset",
			"dwLowLevelCompSize", "dwLowLevelCompOffset", "dwChargingInfoSize", "dwChargingInfoOffset",
			"dwTerminalModesSize", "dwTerminalModesOffset", "dwDevSpecificSize", "dwDevSpecificOffset",
			"dwCallTreatment", "dwCallDataSize", "dwCallDataOffset", "dwSendingFlowspecSize",
			"dwSendingFlowspecOffset", "dwReceivingFlowspecSize", "dwReceivingFlowspecOffset",
			"variableAdditionalBuffer" })
	public static final class LINECALLINFO extends Structure
	{
		// 81 four-byte words: 3 size fields, hLine, 12 values, DialParams as 4, then 61 more. The
		// buffer therefore begins at byte 324 of the structure.
		public static final int SIZEOF = 81*4;
		public int dwTotalSize;
		// If dwNeededSize comes back larger than dwTotalSize the data did not fit; a new
		// LINECALLINFO built with dwNeededSize - SIZEOF buffer bytes has room for it, for example
		// 500 - 324 = 176.
		public int dwNeededSize;
		public int dwUsedSize;
		// Typed handle whose four bytes count as one word in SIZEOF.
		public HLINE hLine;
		public int dwLineDeviceID; 
		public int dwAddressID; 
		public int dwBearerMode; 
		public int dwRate;
		public int dwMediaMode;
		public int dwAppSpecific;
		public int dwCallID;
		public int dwRelatedCallID;
		public int dwCallParamFlags;
		public int dwCallStates;
		public int	dwMonitorDigitModes;
		public int dwMonitorMediaModes;
		public LINEDIALPARAMS DialParams;
		public int dwOrigin;
		public int dwReason;
		public int dwCompletionID;
		public int dwNumOwners;
		public int dwNumMonitors;
		public int	dwCountryCode;//DWORD
		public int dwTrunk;
		public int dwCallerIDFlags;
		public int dwCallerIDSize;
		public int dwCallerIDOffset;
		public int dwCallerIDNameSize;
		public int dwCallerIDNameOffset;
		public int dwCalledIDFlags;
		public int dwCalledIDSize;
		public int dwCalledIDOffset;
		public int dwCalledIDNameSize;
		public int dwCalledIDNameOffset;
		public int dwConnectedIDFlags;
		public int dwConnectedIDSize;
		public int dwConnectedIDOffset;
		public int dwConnectedIDNameSize;
		public int dwConnectedIDNameOffset;
		public int dwRedirectionIDFlags;
		public int dwRedirectionIDSize;
		public int dwRedirectionIDOffset;
		public int dwRedirectionIDNameSize;
		public int dwRedirectionIDNameOffset;
		public int dwRedirectingIDFlags;
		public int dwRedirectingIDSize;
		public int dwRedirectingIDOffset;
		public int dwRedirectingIDNameSize;
		public int dwRedirectingIDNameOffset;
		public int dwAppNameSize;
		public int dwAppNameOffset;
		public int dwDisplayableAddressSize;
		public int dwDisplayableAddressOffset;
		public int dwCalledPartySize;
		public int dwCalledPartyOffset;
		public int dwCommentSize;
		public int dwCommentOffset;
		public int dwDisplaySize;
		public int dwDisplayOffset;
		public int dwUserUserInfoSize;
		public int dwUserUserInfoOffset;
		public int dwHighLevelCompSize;
		public int dwHighLevelCompOffset;
		public int dwLowLevelCompSize;
		public int dwLowLevelCompOffset;
		public int dwChargingInfoSize;
		public int dwChargingInfoOffset;
		public int dwTerminalModesSize;
		public int dwTerminalModesOffset;
		public int dwDevSpecificSize;
		public int dwDevSpecificOffset;
		public int dwCallTreatment;
		public int dwCallDataSize;
		public int dwCallDataOffset;
		public int dwSendingFlowspecSize;
		public int dwSendingFlowspecOffset;
		public int dwReceivingFlowspecSize;
		public int dwReceivingFlowspecOffset;
		
		public byte[] variableAdditionalBuffer;
		
		// The array is created before allocateMemory so the native block is 324 +
		// additionalBufferSize bytes; dwTotalSize is left for the caller to set.
		public LINECALLINFO(int additionalBufferSize)
		{
			super();
			variableAdditionalBuffer = new byte[additionalBufferSize];
			allocateMemory();
		}
		
    // Same mapping as LINETRANSLATEOUTPUT.getExtraString but with 324: a caller ID at offset 340
    // with size 22 is read from index 16 with length 20. Offsets below 324, including 0 for an
    // empty field, give null.
    public String getExtraString(int offset, int size)
		{
			String res = null;
			if( (variableAdditionalBuffer != null) && (offset >= SIZEOF) )
			{
				res = Utils.getString(variableAdditionalBuffer, offset - SIZEOF, size - 2);
			}
			return(res);
		}
		
    // Copies size raw bytes from index offset - SIZEOF, with no minus-2 trimming. An offset below
    // SIZEOF gives null; a range running past the end of the array makes System.arraycopy throw
    // IndexOutOfBoundsException, and a negative size makes the array allocation throw
    // NegativeArraySizeException.
    public byte[] getExtraByteArray(int offset, int size)
		{
			byte[] buffer = null;
			if( (variableAdditionalBuffer != null) && (offset >= SIZEOF) )
			{
				buffer = new byte[size];
				
				System.arraycopy(variableAdditionalBuffer, offset - SIZEOF, buffer, 0, size);
			}
			return(buffer);
		}
		
    // Reads one 32-bit value at index offset - SIZEOF through Utils.getInt, so the offset must be
    // at least 324 to land inside the array. Only a null buffer makes it return 0 without reading.
    public int getExtraDWORD(int offset)
		{
			int dw = 0;
			if( variableAdditionalBuffer != null )
			{
				dw = Utils.getInt(variableAdditionalBuffer, offset - SIZEOF);
			}
			return(dw);
		}
		
    // Multi-line dump for logging. Only the ID fields whose size is above zero are decoded through
    // getExtraString, so an absent field never reaches it with offset 0.
    @Override
		public String toString()
		{
			int i;
			StringBuffer msgString = new StringBuffer("LineCallInfo: ");
			msgString.append("\n\tvariableAdditionalBuffer.length: ").append((variableAdditionalBuffer == null) ? 0: variableAdditionalBuffer.length);
			msgString.append("\n\tSIZEOF: ").append(SIZEOF);
			msgString.append("\n\tdwTotalSize: ").append(dwTotalSize);
			msgString.append("\n\tdwNeededSize: ").append(dwNeededSize);
			msgString.append("\n\tdwUsedSize: ").append(dwUsedSize);
			msgString.append("\n\thLine: ").append(hLine);
			msgString.append("\n\tdwLineDeviceID: ").append(Integer.toHexString(dwLineDeviceID));
			msgString.append("\n\tdwAddressID: ").append(dwAddressID);
			msgString.append("\n\tdwBearerMode: ").append(Integer.toHexString(dwBearerMode));
			msgString.append("\n\tdwRate: ").append(dwRate);
			msgString.append("\n\tdwMediaMode: ").append(Integer.toHexString(dwMediaMode));
			msgString.append("\n\tdwAppSpecific: ").append(dwAppSpecific);
			msgString.append("\n\tdwCallID: ").append(dwCallID);
			msgString.append("\n\tdwRelatedCallID: ").append(dwRelatedCallID);
			msgString.append("\n\tdwCallParamFlags: ").append(Integer.toHexString(dwCallParamFlags));
			msgString.append("\n\tdwCallStates: ").append(Integer.toHexString(dwCallStates));
			msgString.append("\n\tdwMonitorDigitModes: ").append(Integer.toHexString(dwMonitorDigitModes));
			msgString.append("\n\tdwMonitorMediaModes: ").append(Integer.toHexString(dwMonitorMediaModes));
			msgString.append("\n\tDialParams: ").append((DialParams == null) ? "" : DialParams.toString());
			msgString.append("\n\tdwOrigin: ").append(Integer.toHexString(dwOrigin));
			msgString.append("\n\tdwReason: ").append(Integer.toHexString(dwReason));
			msgString.append("\n\tdwCompletionID: ").append(dwCompletionID);
			msgString.append("\n\tdwNumOwners: ").append(dwNumOwners);
			msgString.append("\n\tdwNumMonitors: ").append(dwNumMonitors);
			msgString.append("\n\tdwCountryCode: ").append(Integer.toHexString(dwCountryCode));
			msgString.append("\n\tdwCallerIDFlags: ").append(Integer.toHexString(dwCallerIDFlags));
			msgString.append("\n\tdwCallerIDSize: ").append(dwCallerIDSize);
			msgString.append("\n\tdwCallerIDOffset: ").append(dwCallerIDOffset);
			// The caller ID is shown twice: as text and then as its raw bytes, each preceded by ",
			// ". Bytes print as signed values, so 0xFF shows as -1.
			if( dwCallerIDSize > 0 )
				{
					msgString.append("\n\tCallerID: ").append(getExtraString(dwCallerIDOffset, dwCallerIDSize));
					
					byte[] cID = getExtraByteArray(dwCallerIDOffset, dwCallerIDSize);
					msgString.append("\n\tCallerID: ");
					for(i=0; i<cID.length; i++){
						msgString.append(", ").append(cID[i]);
					};
				};
			msgString.append("\n\tdwCallerIDNameSize: ").append(dwCallerIDNameSize);
			msgString.append("\n\tdwCallerIDNameOffset: ").append(dwCallerIDNameOffset);
			if( dwCallerIDNameSize > 0 )
			{
				msgString.append("\n\tCallerIDName: ").append(getExtraString(dwCallerIDNameOffset, dwCallerIDNameSize));
			};
			msgString.append("\n\tdwCalledIDFlags: ").append(Integer.toHexString(dwCalledIDFlags));
			msgString.append("\n\tdwCalledIDSize: ").append(dwCalledIDSize);
			msgString.append("\n\tdwCalledIDOffset: ").append(dwCalledIDOffset);
			if( dwCalledIDSize > 0 )
			{
				msgString.append("\n\tCalledID: ").append(getExtraString(dwCalledIDOffset, dwCalledIDSize));
			};			
			msgString.append("\n\tdwCalledIDNameSize: ").append(dwCalledIDNameSize);
			msgString.append("\n\tdwCalledIDNameOffset: ").append(dwCalledIDNameOffset);
			if( dwCalledIDNameSize > 0 )
			{
				msgString.append("\n\tCalledIDName: ").append(getExtraString(dwCalledIDNameOffset, dwCalledIDNameSize));
			};			
						
			msgString.append("\n\tdwConnectedIDFlags: ").append(Integer.toHexString(dwConnectedIDFlags));
			msgString.append("\n\tdwConnectedIDSize: ").append(dwConnectedIDSize);
			msgString.append("\n\tdwConnectedIDOffset: ").append(dwConnectedIDOffset);
			if( dwConnectedIDSize > 0 )
			{
				msgString.append("\n\tConnectedID: ").append(getExtraString(dwConnectedIDOffset, dwConnectedIDSize));
			};						
			msgString.append("\n\tdwConnectedIDNameSize: ").append(dwConnectedIDNameSize);
			msgString.append("\n\tdwConnectedIDNameOffset: ").append(dwConnectedIDNameOffset);
			if( dwConnectedIDNameSize > 0 )
			{
				msgString.append("\n\tConnectedIDName: ").append(getExtraString(dwConnectedIDNameOffset, dwConnectedIDNameSize));
			};						
			
			// Redirection and redirecting IDs, and the later size/offset pairs up to the
			// flowspecs, are printed as numbers only; their buffer contents are not read, except
			// the app name and terminal modes.
			msgString.append("\n\tdwRedirectionIDFlags: ").append(Integer.toHexString(dwRedirectionIDFlags));
			msgString.append("\n\tdwRedirectionIDSize: ").append(dwRedirectionIDSize);
			msgString.append("\n\tdwRedirectionIDOffset: ").append(dwRedirectionIDOffset);
			msgString.append("\n\tdwRedirectionIDNameSize: ").append(dwRedirectionIDNameSize);
			msgString.append("\n\tdwRedirectionIDNameOffset: ").append(dwRedirectionIDNameOffset);
			
			msgString.append("\n\tdwRedirectingIDFlags: ").append(Integer.toHexString(dwRedirectingIDFlags));
			msgString.append("\n\tdwRedirectingIDSize: ").append(dwRedirectingIDSize);
			msgString.append("\n\tdwRedirectingIDOffset: ").append(dwRedirectingIDOffset);
			msgString.append("\n\tdwRedirectingIDNameSize: ").append(dwRedirectingIDNameSize);
			msgString.append("\n\tdwRedirectingIDNameOffset: ").append(dwRedirectingIDNameOffset);
			
			msgString.append("\n\tdwAppNameSize: ").append(dwAppNameSize);
			msgString.append("\n\tdwAppNameOffset: ").append(dwAppNameOffset);
			if( dwAppNameSize > 0 )
			{
				msgString.append("\n\tAppName: ").append(getExtraString(dwAppNameOffset, dwAppNameSize));
			}
			
			msgString.append("\n\tdwDisplayableAddressSize: ").append(dwDisplayableAddressSize);
			msgString.append("\n\tdwDisplayableAddressOffset: ").append(dwDisplayableAddressOffset);
			
			msgString.append("\n\tdwCalledPartySize: ").append(dwCalledPartySize);
			msgString.append("\n\tdwCalledPartyOffset: ").append(dwCalledPartyOffset);
			
			msgString.append("\n\tdwCommentSize: ").append(dwCommentSize);
			msgString.append("\n\tdwCommentOffset: ").append(dwCommentOffset);
			
			msgString.append("\n\tdwDisplaySize: ").append(dwDisplaySize);
			msgString.append("\n\tdwDisplayOffset: ").append(dwDisplayOffset);
			
			msgString.append("\n\tdwUserUserInfoSize: ").append(dwUserUserInfoSize);
			msgString.append("\n\tdwUserUserInfoOffset: ").append(dwUserUserInfoOffset);
			
			msgString.append("\n\tdwHighLevelCompSize: ").append(dwHighLevelCompSize);
			msgString.append("\n\tdwHighLevelCompOffset: ").append(dwHighLevelCompOffset);
			
			msgString.append("\n\tdwLowLevelCompSize: ").append(dwLowLevelCompSize);
			msgString.append("\n\tdwLowLevelCompOffset: ").append(dwLowLevelCompOffset);
			
			msgString.append("\n\tdwChargingInfoSize: ").append(dwChargingInfoSize);
			msgString.append("\n\tdwChargingInfoOffset: ").append(dwChargingInfoOffset);
			
			msgString.append("\n\tdwTerminalModesSize: ").append(dwTerminalModesSize);
			msgString.append("\n\tdwTerminalModesOffset: ").append(dwTerminalModesOffset);
			// Terminal modes are read as consecutive 32-bit values. With dwTerminalModesSize 8 and
			// offset 400, i takes 0 and 4, reading offsets 400 and 404; i>>2 turns the byte step
			// into the printed index, TerminalMode[0] and TerminalMode[1].
			for(i=0; i<dwTerminalModesSize; i+=4)
			{
				int dw = getExtraDWORD(dwTerminalModesOffset + i);
				msgString.append("\n\tTerminalMode[").append(i>>2).append("]: ").append(dw);
			}						
			
			msgString.append("\n\tdwDevSpecificSize: ").append(dwDevSpecificSize);
			msgString.append("\n\tdwDevSpecificOffset: ").append(dwDevSpecificOffset);
			
			msgString.append("\n\tdwCallTreatment: ").append(dwCallTreatment);
			
			msgString.append("\n\tdwCallDataSize: ").append(dwCallDataSize);
			msgString.append("\n\tdwCallDataOffset: ").append(dwCallDataOffset);
			
			msgString.append("\n\tdwSendingFlowspecSize: ").append(dwSendingFlowspecSize);
			msgString.append("\n\tdwSendingFlowspecOffset: ").append(dwSendingFlowspecOffset);
			
			msgString.append("\n\tdwReceivingFlowspecSize: ").append(dwReceivingFlowspecSize);
			msgString.append("\n\tdwReceivingFlowspecOffset: ").append(dwReceivingFlowspecOffset);
			
			return(msgString.toString());
		}
	}
	
	/**
	 * Line device status: 19 fixed words, 76 bytes, then the buffer where the terminal-mode and
	 * device-specific data named by the last two size/offset pairs are placed. There are no read
	 * helpers; subtracting SIZEOF from an offset gives the array index, so offset 80 is index 4.
	 */
	@Structure.FieldOrder({ "dwTotalSize", "dwNeededSize", "dwUsedSize", "dwNumOpens", "dwOpenMediaModes",
			"dwNumActiveCalls", "dwNumOnHoldCalls", "dwNumOnHoldPendCalls", "dwLineFeatures", "dwNumCallCompletions",
			"dwRingMode", "dwSignalLevel", "dwBatteryLevel", "dwRoamMode", "dwDevStatusFlags", "dwTerminalModesSize",
			"dwTerminalModesOffset", "dwDevSpecificSize", "dwDevSpecificOffset", "variableAdditionalBuffer" })
	public static final class LINEDEVSTATUS extends Structure
	{
		public static final int SIZEOF = 19*4;
		public int dwTotalSize;
		public int dwNeededSize;
		public int dwUsedSize;
		public int dwNumOpens;
		public int dwOpenMediaModes;
		public int	dwNumActiveCalls;
		public int dwNumOnHoldCalls;
		public int dwNumOnHoldPendCalls;
		public int	dwLineFeatures;
		public int dwNumCallCompletions;
		public int dwRingMode;
		public int dwSignalLevel;
		public int dwBatteryLevel;
		public int dwRoamMode;
		public int	dwDevStatusFlags;
		public int	dwTerminalModesSize;
		public int dwTerminalModesOffset;
		public int dwDevSpecificSize;
		public int dwDevSpecificOffset;
		
		public byte[] variableAdditionalBuffer;
		
		// Array first, then allocateMemory, giving a native block of 76 + additionalBufferSize
		// bytes.
		public LINEDEVSTATUS(int additionalBufferSize)
		{
			super();
			variableAdditionalBuffer = new byte[additionalBufferSize];
			allocateMemory();
		}
	}
	
	/**
	 * Line device capabilities: fixed fields including three LINEDIALPARAMS held by value, for
	 * minimum, maximum and default, then variableData for the provider, switch, line-name,
	 * terminal and device-class data named by the size/offset pairs.
	 */
	@Structure.FieldOrder({ "dwTotalSize", "dwNeededSize", "dwUsedSize", "dwProviderInfoSize",
			"dwProviderInfoOffset", "dwSwitchInfoSize", "dwSwitchInfoOffset", "dwPermanentLineID", "dwLineNameSize",
			"dwLineNameOffset", "dwStringFormat", "dwAddressModes", "dwNumAddresses", "dwBearerModes", "dwMaxRate",
			"dwMediaModes", "dwGenerateToneModes", "dwGenerateToneMaxNumFreq", "dwGenerateDigitModes",
			"dwMonitorToneMaxNumFreq", "dwMonitorToneMaxNumEntries", "dwMonitorDigitModes",
			"dwGatherDigitsMinTimeout", "dwGatherDigitsMaxTimeout", "dwMedCtlDigitMaxListSize",
			"dwMedCtlMediaMaxListSize", "dwMedCtlToneMaxListSize", "dwMedCtlCallStateMaxListSize", "dwDevCapFlags",
			"dwMaxNumActiveCalls", "dwAnswerMode", "dwRingModes", "dwLineStates", "dwUUIAcceptSize",
			"dwUUIAnswerSize", "dwUUIMakeCallSize", "dwUUIDropSize", "dwUUISendUserUserInfoSize",
			"dwUUICallInfoSize", "MinDialParams", "MaxDialParams", "DefaultDialParams", "dwNumTerminals",
			"dwTerminalCapsSize", "dwTerminalCapsOffset", "dwTerminalTextEntrySize", "dwTerminalTextSize",
			"dwTerminalTextOffset", "dwDevSpecificSize", "dwDevSpecificOffset", "dwLineFeatures",
			"dwSettableDevStatus", "dwDeviceClassesSize", "dwDeviceClassesOffset", "variableData" })
	public static final class LINEDEVCAPS extends Structure
	{
		public static final int SIZEOF = 208;
		public int dwTotalSize; 
		public int dwNeededSize; 
		public int dwUsedSize; 
		public int dwProviderInfoSize; 
		public int dwProviderInfoOffset; 
		public int dwSwitchInfoSize; 
		public int dwSwitchInfoOffset; 
		public int dwPermanentLineID; 
		public int dwLineNameSize; 
		public int dwLineNameOffset; 
		public int dwStringFormat; 
		public int dwAddressModes; 
		public int dwNumAddresses; 
		public int dwBearerModes; 
		public int dwMaxRate; 
		public int dwMediaModes; 
		public int dwGenerateToneModes; 
		public int dwGenerateToneMaxNumFreq; 
		public int dwGenerateDigitModes; 
		public int dwMonitorToneMaxNumFreq; 
		public int dwMonitorToneMaxNumEntries; 
		public int dwMonitorDigitModes; 
		public int dwGatherDigitsMinTimeout; 
		public int dwGatherDigitsMaxTimeout; 
		public int dwMedCtlDigitMaxListSize; 
		public int dwMedCtlMediaMaxListSize; 
		public int dwMedCtlToneMaxListSize; 
		public int dwMedCtlCallStateMaxListSize; 
		public int dwDevCapFlags; 
		public int dwMaxNumActiveCalls; 
		public int dwAnswerMode; 
		public int dwRingModes; 
		public int dwLineStates; 
		public int dwUUIAcceptSize; 
		public int dwUUIAnswerSize; 
		public int dwUUIMakeCallSize; 
		public int dwUUIDropSize; 
		public int dwUUISendUserUserInfoSize; 
		public int dwUUICallInfoSize; 
		public LINEDIALPARAMS MinDialParams; 
		public LINEDIALPARAMS MaxDialParams; 
		public LINEDIALPARAMS DefaultDialParams; 
		public int dwNumTerminals; 
		public int dwTerminalCapsSize; 
		public int dwTerminalCapsOffset; 
		public int dwTerminalTextEntrySize; 
		public int dwTerminalTextSize; 
		public int dwTerminalTextOffset; 
		public int dwDevSpecificSize; 
		public int dwDevSpecificOffset; 
		public int dwLineFeatures; 
		public int dwSettableDevStatus; 
		public int dwDeviceClassesSize; 
		public int dwDeviceClassesOffset;

		public byte[] variableData;

		// As in the other structures, variableData is sized before allocateMemory so the native
		// block includes it; dwTotalSize is not set here.
		public LINEDEVCAPS(int variableDataSize)
		{
			variableData = new byte[variableDataSize];
			allocateMemory();
		}
	}
	
	/**
	 * Translation capabilities: 11 fixed words, 44 bytes, then variableData holding the location
	 * list and card list. getLocationEntry gives typed access to the location list.
	 */
	@Structure.FieldOrder({ "dwTotalSize", "dwNeededSize", "dwUsedSize", "dwNumLocations", "dwLocationListSize",
			"dwLocationListOffset", "dwCurrentLocationID", "dwNumCards", "dwCardListSize", "dwCardListOffset",
			"dwCurrentPreferredCardID", "variableData" })
	public static final class LINETRANSLATECAPS extends Structure
	{
		public static final int SIZEOF = 11*4;
		public int dwTotalSize;
		public int dwNeededSize;
		public int dwUsedSize;
		public int dwNumLocations;
		public int dwLocationListSize;
		public int dwLocationListOffset;
		public int dwCurrentLocationID;
		public int dwNumCards;
		public int dwCardListSize;
		public int dwCardListOffset;
		public int dwCurrentPreferredCardID;
		
		public byte[] variableData;
		
		public LINETRANSLATECAPS(int variableDataSize)
		{
			variableData = new byte[variableDataSize];
			allocateMemory();
		}
		
    // Here the offset is applied to the structure's own native memory rather than to the Java
    // array, so SIZEOF is not subtracted. Entry i starts at dwLocationListOffset + i * 68: with
    // offset 44, index 2 starts at byte 180. An index outside 0 to dwNumLocations - 1 gives null,
    // and since dwNumLocations is the Java field, every index gives null until the structure has
    // been read from native memory.
    public LINELOCATIONENTRY getLocationEntry(int index)
		{
			LINELOCATIONENTRY res = null;
			if( (index >= 0) && (index < dwNumLocations) )
			{
				// share gives a 68-byte view onto the same memory, not a copy.
				Pointer ptr = getPointer().share(dwLocationListOffset + index * LINELOCATIONENTRY.SIZEOF, LINELOCATIONENTRY.SIZEOF);
				res = new LINELOCATIONENTRY(ptr);
				// autoRead copies those native bytes into the entry's Java fields, which stay 0
				// until then.
				res.autoRead();
			}
			return(res);
		}
		
    // Fixed fields one per line, then the whole of variableData through Utils.appendArray.
    @Override
		public String toString()
		{
			StringBuffer buf = new StringBuffer();
			
			buf.append("dwTotalSize=").append(dwTotalSize).append('\n');
			buf.append("dwNeededSize=").append(dwNeededSize).append('\n');
			buf.append("dwUsedSize=").append(dwUsedSize).append('\n');
			buf.append("dwNumLocations=").append(dwNumLocations).append('\n');
			buf.append("dwLocationListSize=").append(dwLocationListSize).append('\n');
			buf.append("dwLocationListOffset=").append(dwLocationListOffset).append('\n');
			buf.append("dwCurrentLocationID=").append(dwCurrentLocationID).append('\n');
			buf.append("dwNumCards=").append(dwNumCards).append('\n');
			buf.append("dwCardListSize=").append(dwCardListSize).append('\n');
			buf.append("dwCardListOffset=").append(dwCardListOffset).append('\n');
			buf.append("dwCurrentPreferredCardID=").append(dwCurrentPreferredCardID).append('\n');
			
			buf.append("variableData=");
			Utils.appendArray(buf, variableData);
			buf.append('\n');
			
			return(buf.toString());
		}
	}
	
	/**
	 * One 68-byte location record inside LINETRANSLATECAPS. Its only constructor takes a Pointer,
	 * so it always maps onto existing memory rather than allocating its own, and its size/offset
	 * fields are left as stored, with no helpers to decode the strings they point to.
	 */
	@Structure.FieldOrder({ "dwPermanentLocationID", "dwLocationNameSize", "dwLocationNameOffset", "dwCountryCode",
			"dwCityCodeSize", "dwCityCodeOffset", "dwPreferredCardID", "dwLocalAccessCodeSize",
			"dwLocalAccessCodeOffset", "dwLongDistanceAccessCodeSize", "dwLongDistanceAccessCodeOffset",
			"dwTollPrefixListSize", "dwTollPrefixListOffset", "dwCountryID", "dwOptions", "dwCancelCallWaitingSize",
			"dwCancelCallWaitingOffset" })
	public static class LINELOCATIONENTRY extends Structure
	{
		// 17 words, 68 bytes, which is also the stride between entries in getLocationEntry.
		public static final int SIZEOF = 17*4;
		public int dwPermanentLocationID;
		public int dwLocationNameSize;
		public int dwLocationNameOffset;
		public int dwCountryCode;
		public int dwCityCodeSize;
		public int dwCityCodeOffset;
		public int dwPreferredCardID;
		public int dwLocalAccessCodeSize;
		public int dwLocalAccessCodeOffset;
		public int dwLongDistanceAccessCodeSize;
		public int dwLongDistanceAccessCodeOffset;
		public int dwTollPrefixListSize;
		public int dwTollPrefixListOffset;
		public int dwCountryID;
		public int dwOptions;
		public int dwCancelCallWaitingSize;
		public int dwCancelCallWaitingOffset;
		
		// super(ptr) maps the fields onto the given memory; getLocationEntry then fills them
		// through autoRead.
		public LINELOCATIONENTRY(Pointer ptr)
		{
			super(ptr);
		}
		
    @Override
		public String toString()
		{
			StringBuffer buf = new StringBuffer();
			
			buf.append("dwPermanentLocationID=").append(dwPermanentLocationID).append('\n');
			buf.append("dwLocationNameSize=").append(dwLocationNameSize).append('\n');
			buf.append("dwLocationNameOffset=").append(dwLocationNameOffset).append('\n');
			buf.append("dwCountryCode=").append(dwCountryCode).append('\n');
			buf.append("dwCityCodeSize=").append(dwCityCodeSize).append('\n');
			buf.append("dwCityCodeOffset=").append(dwCityCodeOffset).append('\n');
			buf.append("dwPreferredCardID=").append(dwPreferredCardID).append('\n');
			buf.append("dwLocalAccessCodeSize=").append(dwLocalAccessCodeSize).append('\n');
			buf.append("dwLocalAccessCodeOffset=").append(dwLocalAccessCodeOffset).append('\n');
			buf.append("dwLongDistanceAccessCodeSize=").append(dwLongDistanceAccessCodeSize).append('\n');
			buf.append("dwLongDistanceAccessCodeOffset=").append(dwLongDistanceAccessCodeOffset).append('\n');
			buf.append("dwTollPrefixListSize=").append(dwTollPrefixListSize).append('\n');
			buf.append("dwTollPrefixListOffset=").append(dwTollPrefixListOffset).append('\n');
			buf.append("dwCountryID=").append(dwCountryID).append('\n');
			buf.append("dwOptions=").append(dwOptions).append('\n');
			buf.append("dwCancelCallWaitingSize=").append(dwCancelCallWaitingSize).append('\n');
			buf.append("dwCancelCallWaitingOffset=").append(dwCancelCallWaitingOffset).append('\n');
			
			return(buf.toString());
		}
	}
	
	/**
	 * Phone status: 26 fixed words, 104 bytes, covering ring, hookswitch, volume and gain for
	 * handset, speaker and headset, plus size/offset pairs into variableAdditionalBuffer for
	 * display, lamp modes, owner name and device-specific data.
	 */
	@Structure.FieldOrder({ "dwTotalSize", "dwNeededSize", "dwUsedSize", "dwStatusFlags", "dwNumOwners",
			"dwNumMonitors", "dwRingMode", "dwRingVolume", "dwHandsetHookSwitchMode", "dwHandsetVolume",
			"dwHandsetGain", "dwSpeakerHookSwitchMode", "dwSpeakerVolume", "dwSpeakerGain",
			"dwHeadsetHookSwitchMode", "dwHeadsetVolume", "dwHeadsetGain", "dwDisplaySize", "dwDisplayOffset",
			"dwLampModesSize", "dwLampModesOffset", "dwOwnerNameSize", "dwOwnerNameOffset", "dwDevSpecificSize",
			"dwDevSpecificOffset", "dwPhoneFeatures", "variableAdditionalBuffer" })
	public static class PHONESTATUS extends Structure
	{
		public static int SIZEOF = 26*4;
		public int dwTotalSize;
		public int dwNeededSize;
		public int dwUsedSize;
		public int dwStatusFlags;
		public int dwNumOwners;
		public int dwNumMonitors;
		public int dwRingMode;
		public int dwRingVolume;
		// Holds PHONEHOOKSWITCHMODE_ bits; the speaker and headset mode fields below do the same
		// for their devices.
		public int dwHandsetHookSwitchMode;
		public int dwHandsetVolume;
		public int dwHandsetGain;
		public int dwSpeakerHookSwitchMode;
		public int dwSpeakerVolume;
		public int dwSpeakerGain;
		public int dwHeadsetHookSwitchMode;
		public int dwHeadsetVolume;
		public int dwHeadsetGain;
		public int dwDisplaySize;
		public int dwDisplayOffset;
		public int dwLampModesSize;
		public int dwLampModesOffset;
		public int dwOwnerNameSize;
		public int dwOwnerNameOffset;
		public int dwDevSpecificSize;
		public int dwDevSpecificOffset;
		public int dwPhoneFeatures;

		public byte[] variableAdditionalBuffer;
			
		// Array first, then allocateMemory, giving a native block of 104 + additionalBufferSize
		// bytes.
		public PHONESTATUS(int additionalBufferSize)
		{
			super();
			variableAdditionalBuffer = new byte[additionalBufferSize];
			allocateMemory();
		}
	}
	
	/**
	 * JNA callback shape for line events: one method taking the six values in the order
	 * LINEMESSAGE stores them, all passed as 32-bit ints, so a callback can copy them straight
	 * into a LINEMESSAGE for logging.
	 */
	interface LINECALLBACK extends Callback
	{
		void invoke(int hDevice, int dwMessageID, int dwCallbackInstance, int dwParam1, int dwParam2, int dwParam3);
	}
	
	/**
	 * Same six-int shape for phone events, matching the field order of PHONEMESSAGE.
	 */
	interface PHONECALLBACK extends Callback
	{
		void invoke(int hDevice, int dwMessageID, int dwCallbackInstance, int dwParam1, int dwParam2, int dwParam3);
	}
}
