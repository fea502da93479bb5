/*
 * Drives a Bixolon printer through the library's ServiceManager. Discovery and connection calls
 * are passed straight through. Print and setting methods either build a byte command from Command
 * constants and hand it to executeCommand with the caller's mode flag, or pass a PROCESS_ id with
 * an argument. Errors and results go to the application Handler, with this instance's hashCode as
 * obj; that is the same id the ServiceManager was created with. The one piece of per-instance
 * state, mIsPageMode, is set by setPageMode and cleared by setStandardMode and formFeed, and it
 * changes what text, 1D barcodes, QR codes and page-layout commands send. Images are converted to
 * mono data by BitmapManager and sent either run-length encoded or as raster slices.
 */
package com.soltenix.ameendistribution.printing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bixolon.printer.print.BarCodeManager;
import com.bixolon.printer.print.BitmapManager;
import com.bixolon.printer.print.RunLengthEncoding;
import com.bixolon.printer.property.CodePageManager;
import com.bixolon.printer.service.ServiceManager;
import com.bixolon.printer.utility.Command;
import com.bixolon.printer.utility.Utility;

import java.nio.ByteBuffer;
import java.util.Locale;

public class BixolonPrinter {
    /**
     * printRasterBitImage sends images in slices of at most this many dot lines.
     */
    private static final int MAX_BITMAP_HEIGHT = 80;
    /**
     * Alignment values for the print methods; any value other than ALIGNMENT_CENTER or
     * ALIGNMENT_RIGHT falls back to the left-alignment command.
     */
    public static final int ALIGNMENT_LEFT = 0;
    public static final int ALIGNMENT_CENTER = 1;
    public static final int ALIGNMENT_RIGHT = 2;
    /**
     * Width selectors for the bitmap methods: BITMAP_WIDTH_FULL uses the ServiceManager's
     * getMaxWidth, BITMAP_WIDTH_NONE or any other negative value keeps the bitmap's own width, and
     * a positive value is taken as the width in dots.
     */
    public static final int BITMAP_WIDTH_FULL = -1;
    public static final int BITMAP_WIDTH_NONE = 0;
    /**
     * Horizontal sizes step by 16 and vertical sizes by 1, so one of each can be ORed into a
     * single byte. printText writes that byte unchanged after CHARACTER_SIZE, e.g.
     * TEXT_SIZE_HORIZONTAL2 | TEXT_SIZE_VERTICAL2 = 17.
     */
    public static final int TEXT_SIZE_HORIZONTAL1 = 0;
    public static final int TEXT_SIZE_HORIZONTAL2 = 16;
    public static final int TEXT_SIZE_HORIZONTAL3 = 32;
    public static final int TEXT_SIZE_HORIZONTAL4 = 48;
    public static final int TEXT_SIZE_HORIZONTAL5 = 64;
    public static final int TEXT_SIZE_HORIZONTAL6 = 80;
    public static final int TEXT_SIZE_HORIZONTAL7 = 96;
    public static final int TEXT_SIZE_HORIZONTAL8 = 112;
    public static final int TEXT_SIZE_VERTICAL1 = 0;
    public static final int TEXT_SIZE_VERTICAL2 = 1;
    public static final int TEXT_SIZE_VERTICAL3 = 2;
    public static final int TEXT_SIZE_VERTICAL4 = 3;
    public static final int TEXT_SIZE_VERTICAL5 = 4;
    public static final int TEXT_SIZE_VERTICAL6 = 5;
    public static final int TEXT_SIZE_VERTICAL7 = 6;
    public static final int TEXT_SIZE_VERTICAL8 = 7;
    /**
     * Attribute flags are ORed together. FONT_A is 0, so it is what remains when neither the
     * FONT_B bit (1) nor the FONT_C bit (2) is set. With both bits set, the text methods pick font
     * B.
     */
    public static final int TEXT_ATTRIBUTE_FONT_A = 0;
    public static final int TEXT_ATTRIBUTE_FONT_B = 1;
    public static final int TEXT_ATTRIBUTE_FONT_C = 2;
    public static final int TEXT_ATTRIBUTE_UNDERLINE1 = 4;
    public static final int TEXT_ATTRIBUTE_UNDERLINE2 = 8;
    public static final int TEXT_ATTRIBUTE_EMPHASIZED = 16;
    public static final int TEXT_ATTRIBUTE_REVERSE = 32;
    public static final int TEXT_ATTRIBUTE_REVERSE_ORDER = 64;
    /**
     * Symbology values accepted by print1dBarcode; any other value makes it return without sending
     * anything and without posting an error.
     */
    public static final int BAR_CODE_UPC_A = 65;
    public static final int BAR_CODE_UPC_E = 66;
    public static final int BAR_CODE_EAN13 = 67;
    public static final int BAR_CODE_EAN8 = 68;
    public static final int BAR_CODE_CODE39 = 69;
    public static final int BAR_CODE_ITF = 70;
    public static final int BAR_CODE_CODABAR = 71;
    public static final int BAR_CODE_CODE93 = 72;
    public static final int BAR_CODE_CODE128 = 73;
    /**
     * Model, size and error-correction values go to BarCodeManager.getQrCode unchanged; a
     * combination that makes it return null ends in MESSAGE_ERROR_INVALID_ARGUMENT.
     */
    public static final int MAXI_CODE_MODE2 = 50;
    public static final int MAXI_CODE_MODE3 = 51;
    public static final int MAXI_CODE_MODE4 = 52;
    public static final int QR_CODE_MODEL1 = 49;
    public static final int QR_CODE_MODEL2 = 50;
    public static final int QR_CODE_ERROR_CORRECTION_LEVEL_L = 48;
    public static final int QR_CODE_ERROR_CORRECTION_LEVEL_M = 49;
    public static final int QR_CODE_ERROR_CORRECTION_LEVEL_Q = 50;
    public static final int QR_CODE_ERROR_CORRECTION_LEVEL_H = 51;
    public static final int HRI_CHARACTER_NOT_PRINTED = 0;
    public static final int HRI_CHARACTERS_ABOVE_BAR_CODE = 1;
    public static final int HRI_CHARACTERS_BELOW_BAR_CODE = 2;
    public static final int HRI_CHARACTERS_ABOVE_AND_BELOW_BAR_CODE = 3;
    public static final int DRAWER_CONNECTOR_PIN2 = 0;
    public static final int DRAWER_CONNECTOR_PIN5 = 1;
    public static final int PRINT_DENSITY_LIGHT = 0;
    public static final int PRINT_DENSITY_DEFAULT = 1;
    public static final int PRINT_DENSITY_DARK = 2;
    public static final int PRINT_SPEED_LOW = 0;
    public static final int PRINT_SPEED_MEDIUM = 1;
    public static final int PRINT_SPEED_HIGH = 2;
    public static final int COLOR_BLACK = 0;
    public static final int COLOR_RED = 1;
    public static final int DIRECTION_0_DEGREE_ROTATION = 0;
    public static final int DIRECTION_90_DEGREE_ROTATION = 1;
    public static final int DIRECTION_180_DEGREE_ROTATION = 2;
    public static final int DIRECTION_270_DEGREE_ROTATION = 3;
    public static final int MSR_MODE_TRACK123_COMMAND = 65;
    public static final int MSR_MODE_TRACK1_AUTO = 66;
    public static final int MSR_MODE_TRACK2_AUTO = 67;
    public static final int MSR_MODE_TRACK3_AUTO = 68;
    public static final int MSR_MODE_TRACK12_AUTO = 69;
    public static final int MSR_MODE_TRACK23_AUTO = 70;
    public static final int MSR_MODE_TRACK123_AUTO = 71;
    public static final int MSR_MODE_NOT_USED = 72;
    /**
     * What codes of messages posted to the application Handler. Error messages sent from this
     * class carry Integer hashCode() as obj. MESSAGE_COMPLETE_PROCESS_BITMAP also carries the
     * width and height in arg1 and arg2.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_LOG = 6;
    public static final int MESSAGE_BLUETOOTH_DEVICE_SET = 7;
    public static final int MESSAGE_PRINT_COMPLETE = 8;
    public static final int MESSAGE_COMPLETE_PROCESS_BITMAP = 9;
    public static final int MESSAGE_USB_DEVICE_SET = 10;
    public static final int MESSAGE_USB_SERIAL_SET = 11;
    public static final int MESSAGE_NETWORK_DEVICE_SET = 12;
    public static final int MESSAGE_ERROR_INVALID_ARGUMENT = 13;
    public static final int MESSAGE_ERROR_OUT_OF_MEMORY = 14;
    public static final int MESSAGE_ERROR_NV_MEMORY_CAPACITY = 15;
    public static final int MESSAGE_ERROR_CLASSES_NOT_FOUND = 16;
    /**
     * Bundle keys; of these, only KEY_STRING_MONO_PIXELS is written in this class, by
     * getMonoPixels.
     */
    public static final String KEY_STRING_MSR_TRACK1 = "msr_track1";
    public static final String KEY_STRING_MSR_TRACK2 = "msr_track2";
    public static final String KEY_STRING_MSR_TRACK3 = "msr_track3";
    public static final String KEY_STRING_CODE_PAGE = "code_page";
    public static final String KEY_STRING_DEVICE_NAME = "device_name";
    public static final String KEY_STRING_MONO_PIXELS = "mono_pixels";
    public static final String KEY_STRING_TOAST = "toast";
    public static final String KEY_STRING_DIRECT_IO = "direct_io";
    public static final String KEY_STRING_PRINTER_ID = "printer_id";
    /**
     * printBitmap(byte[], ...) refuses a larger mono array.
     */
    private static final int MAX_BITMAP_SIZE = 196480;
    private static final int MAX_NV_GRAPHIC_SIZE = 65535;
    /**
     * Tracks page mode only as far as this class's own calls go: setPageMode sets it, and
     * setStandardMode and formFeed clear it. Bytes sent through executeDirectIo never change it,
     * so the flag and the printer can disagree after raw mode commands.
     */
    private boolean mIsPageMode;
    /**
     * Ids for getPrinterId, forwarded as the argument of PROCESS_GET_PRINTER_ID.
     */
    public static final int PRINTER_ID_MODEL_ID = 1;
    public static final int PRINTER_ID_TYPE_ID = 2;
    public static final int PRINTER_ID_FEATURE_ID = 3;
    public static final int PRINTER_ID_FIRMWARE_VERSION = 65;
    public static final int PRINTER_ID_MANUFACTURER = 66;
    public static final int PRINTER_ID_PRINTER_MODEL = 67;
    public static final int PRINTER_ID_PRODUCT_SERIAL = 68;
    public static final int PRINTER_ID_CODE_PAGE = 69;
    public static final String NV_IMAGE_KEY_CODES = "nv_image_key_codes";
    public static final String EXECUTE_DIRECT_IO = "EXECUTE_DIRECT_IO";
    /**
     * Code page bytes. The values are not in numeric order, and CODE_PAGE_TCVN3 is negative as a
     * Java byte. setBsCodePage takes its code page as an int.
     */
    public static final byte CODE_PAGE_437_USA = 0;
    public static final byte CODE_PAGE_KATAKANA = 1;
    public static final byte CODE_PAGE_850_MULTILINGUAL = 2;
    public static final byte CODE_PAGE_860_PORTUGUESE = 3;
    public static final byte CODE_PAGE_863_CANADIAN_FRENCH = 4;
    public static final byte CODE_PAGE_865_NORDIC = 5;
    public static final byte CODE_PAGE_1251_CYRILLIC = 28;
    public static final byte CODE_PAGE_1253_GREEK = 24;
    public static final byte CODE_PAGE_1254_TURKISH = 25;
    public static final byte CODE_PAGE_1257_BALTIC = 26;
    public static final byte CODE_PAGE_1258_VIETNAM = 41;
    public static final byte CODE_PAGE_737_GREEK = 29;
    public static final byte CODE_PAGE_775_BALTIC = 30;
    public static final byte CODE_PAGE_THAI11 = 34;
    public static final byte CODE_PAGE_THAI18 = 35;
    public static final byte CODE_PAGE_866_CYRILLIC2 = 17;
    public static final byte CODE_PAGE_1252_LATIN1 = 16;
    public static final byte CODE_PAGE_852_LATIN2 = 18;
    public static final byte CODE_PAGE_858_EURO = 19;
    public static final byte CODE_PAGE_862_HEBREW_DOS_CODE = 21;
    public static final byte CODE_PAGE_864_ARABIC = 22;
    public static final byte CODE_PAGE_THAI14 = 31;
    public static final byte CODE_PAGE_FARSI = 27;
    public static final byte CODE_PAGE_855_CYRILLIC = 36;
    public static final byte CODE_PAGE_857_TURKISH = 37;
    public static final byte CODE_PAGE_928_GREEK = 38;
    public static final byte CODE_PAGE_THAI16 = 39;
    public static final byte CODE_PAGE_1256_ARABIC = 40;
    public static final byte CODE_PAGE_KHMER_CAMBODIA = 42;
    public static final byte CODE_PAGE_TCVN3 = -2;
    public static final byte CODE_PAGE_THAI42 = 23;
    public static final byte CODE_PAGE_1255_HEBREW_NEW_CODE = 33;
    public static final byte CODE_PAGE_1250_CZECH = 47;
    /**
     * changeOperatingMode compares only against SMART_CARD_MODE_TPDU, so SMART_CARD_MODE_APDU is
     * in effect the fallback.
     */
    public static final int SMART_CARD_MODE_APDU = 0;
    public static final int SMART_CARD_MODE_TPDU = 1;
    /**
     * selectSmartCard sends a command only for these three values.
     */
    public static final int SMART_CARD_SELECT_SMART_CARD = 48;
    public static final int SMART_CARD_SELECT_SAM1 = 49;
    public static final int SMART_CARD_SELECT_SAM2 = 50;
    public static final int SMART_CARD_STATUS_CODE_COMMAND_SUCCESSFUL = 0;
    public static final int SMART_CARD_STATUS_CODE_WRONG_COMMAND_LENGTH = 1;
    public static final int SMART_CARD_STATUS_CODE_EXCESSIVE_CURRENT = 2;
    public static final int SMART_CARD_STATUS_CODE_DEFECTIVE_VOLTAGE = 3;
    public static final int SMART_CARD_STATUS_CODE_SHORT_CIRCUITING = 162;
    public static final int SMART_CARD_STATUS_CODE_ATR_TOO_LONG = 163;
    public static final int SMART_CARD_STATUS_CODE_CARD_TOO_LONG = 176;
    public static final int SMART_CARD_STATUS_CODE_CARD_PROTOCOL_ERROR = 189;
    public static final int SMART_CARD_STATUS_CODE_EMV_PROTOCOL_ERROR = 187;
    public static final int SMART_CARD_STATUS_CODE_APDU_COMMAND_LENGTH_WRONG = 190;
    public static final int SMART_CARD_STATUS_CODE_CARD_NOT_PRESENT = 254;
    public static final int SMART_CARD_STATUS_CODE_PARITY_ERROR = 253;
    public static final int SMART_CARD_STATUS_CODE_ATR_TS_INVALID = 248;
    public static final int SMART_CARD_STATUS_CODE_ATR_TCK_INAVALID = 247;
    public static final byte SMART_CARD_STATUS_BIT_INSERTED = 8;
    public static final byte SMART_CARD_STATUS_BIT_POWERED = 4;
    public static final byte SMART_CARD_STATUS_BIT_POWER_18V = 3;
    public static final byte SMART_CARD_STATUS_BIT_POWER_3V = 2;
    public static final byte SMART_CARD_STATUS_BIT_POWER_5V = 1;
    public static final int[] SMART_CARD_STATUS_CODE_INVALID_BYTE = { 7, 8, 9, 10, 21 };
    public static final byte DOUBLE_BYTE_FONT_KS5601 = 124;
    public static final byte DOUBLE_BYTE_FONT_BIG5 = 125;
    public static final byte DOUBLE_BYTE_FONT_GB2312 = 126;
    public static final byte DOUBLE_BYTE_FONT_SHIFT_JIS = Byte.MAX_VALUE;

    /**
     * Sets the static D flag, so logging switches on or off for every instance at once. The
     * constructor's build dump is written only if this was called with true before construction.
     */
    public static void printLog(boolean print) {
        D = print;
    }

    /**
     * Read by every method before it logs.
     */
    public static boolean D;
    /**
     * Several status values share numbers: STATUS_ERROR_OCCURRED and STATUS_SMPS_MODE are both 64,
     * STATUS_COVER_OPEN and STATUS_TPH_OVER_HEATING are both 4, and STATUS_PAPER_NEAR_END (12)
     * contains STATUS_PAPER_FED's bit 8. A value can only be read against the request that
     * produced it.
     */
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_ERROR_OCCURRED = 64;
    public static final int STATUS_PAPER_NOT_PRESENT = 96;
    public static final int STATUS_PAPER_NEAR_END = 12;
    public static final int STATUS_COVER_OPEN = 4;
    public static final int STATUS_PAPER_FED = 8;
    public static final int STATUS_SMPS_MODE = 64;
    public static final int STATUS_PRINTING_STOPPED = 32;
    public static final int STATUS_TPH_OVER_HEATING = 4;
    public static final int STATUS_BATTERY_HIGH = 49;
    public static final int STATUS_BATTERY_MIDDLE = 50;
    public static final int STATUS_BATTERY_LOW = 51;
    public static final int STATUS_BATTERY_FULL = 48;
    public static final int STATUS_BATTERY_LOW_VOLTAGE = 32;
    /**
     * AUTO_STATUS_NO_PAPER (12) has the same bits as AUTO_STATUS_OFF_LINE |
     * AUTO_STATUS_AUTO_RECOVERABLE_ERROR (8 | 4), so a test for it must check both bits.
     */
    public static final int AUTO_STATUS_UNRECOVERABLE_ERROR = 2;
    public static final int AUTO_STATUS_AUTO_RECOVERABLE_ERROR = 4;
    public static final int AUTO_STATUS_OFF_LINE = 8;
    public static final int AUTO_STATUS_NO_PAPER = 12;
    public static final int AUTO_STATUS_COVER_OPEN = 32;
    public static final int AUTO_STATUS_PAPER_FED = 64;
    public static boolean RemoveModelCheck = false;
    /**
     * Every connection, query and print command goes through this object. shutDown sets it to
     * null, and after that any further call on this instance throws NullPointerException.
     */
    private ServiceManager mServiceManager;
    /**
     * Receives the error and result messages built in this class; it is the same Handler passed to
     * the ServiceManager.
     */
    private Handler mApplicationHandler;
    /**
     * The process ids passed as the first argument to executeCommand.
     */
    public static final int PROCESS_NONE = 0;
    public static final int PROCESS_RESPONSE = 1;
    public static final int PROCESS_GET_STATUS = 2;
    public static final int PROCESS_GET_STATUS1 = 3;
    public static final int PROCESS_GET_STATUS2 = 4;
    public static final int PROCESS_GET_PRINTER_ID = 5;
    public static final int PROCESS_AUTO_STATUS_BACK = 6;
    public static final int PROCESS_GET_TPH_THEMISTOR_STATUS = 7;
    public static final int PROCESS_GET_POWER_MODE = 8;
    public static final int PROCESS_EXECUTE_DIRECT_IO = 9;
    public static final int PROCESS_SET_SINGLE_BYTE_FONT = 10;
    public static final int PROCESS_SET_DOUBLE_BYTE_FONT = 11;
    public static final int PROCESS_GET_DOUBLE_BYTE_FONT = 13;
    public static final int PROCESS_GET_PRINT_SPEED = 14;
    public static final int PROCESS_SET_PRINT_SPEED = 15;
    public static final int PROCESS_GET_PRINT_DENSITY = 16;
    public static final int PROCESS_SET_PRINT_DENSITY = 17;
    public static final int PROCESS_GET_NV_IMAGE_KEY_CODES = 18;
    public static final int PROCESS_DEFINE_NV_IMAGE = 19;
    public static final int PROCESS_REMOVE_NV_IMAGE = 20;
    public static final int PROCESS_UPDATE_FIRMWARE = 21;
    public static final int PROCESS_GET_POWER_SAVING_MODE = 24;
    public static final int PROCESS_GET_BATTERY_VOLTAGE_STATUS = 25;
    public static final int PROCESS_GET_BS_CODE_PAGE = 26;
    public static final int PROCESS_SET_BS_CODE_PAGE_START = 27;
    public static final int PROCESS_SET_BS_CODE_PAGE = 28;
    public static final int PROCESS_GET_BATTERY_STATUS = 29;
    public static final int PROCESS_GET_MSR_MODE = 30;
    public static final int PROCESS_GET_RECEIVE_BUFFER_DATA_SIZE = 31;
    public static final int PROCESS_KICK_OUT_CASH_DRAWER = 32;
    public static final int PROCESS_SMART_CARD_POWER_DOWN = 33;
    public static final int PROCESS_SMART_CARD_POWER_UP = 34;
    public static final int PROCESS_SMART_CARD_EXCHANGE_APDU = 35;
    public static final int PROCESS_SMART_CARD_CHANGE_MODE = 36;
    public static final int PROCESS_SMART_CARD_STATUS = 37;
    public static final int PROCESS_SMART_CARD_SELECT = 38;
    public static final int PROCESS_CONNECTED = 22;
    public static final int PROCESS_MSR_TRACK = 23;

    /**
     * The ServiceManager is created with hashCode() as its id, together with the same Handler and
     * the given Looper. Error messages from this class carry that id as obj, so a Handler shared
     * by several printers can tell them apart.
     */
    public BixolonPrinter(Context context, Handler Handler, Looper looper) {
        if (D) {
            Log.i(TAG, "+++ BIXOLON PRINTER +++");
            Log.d(TAG, "Build.VERSION.CODENAME: " + Build.VERSION.CODENAME
                    + "\nBuild.VERSION.INCREMENTAL: "
                    + Build.VERSION.INCREMENTAL + "\nBuild.VERSION.RELEASE: "
                    + Build.VERSION.RELEASE + "\nBuild.VERSION.SDK_INT: "
                    + Build.VERSION.SDK_INT + "\nBuild.BOARD: " + Build.BOARD
                    + "\nBuild.BOOTLOADER: " + Build.BOOTLOADER
                    + "\nBuild.BRAND: " + Build.BRAND + "\nBuild.CPU_ABI: "
                    + Build.CPU_ABI + "\nBuild.CPU_ABI2: " + Build.CPU_ABI2
                    + "\nBuild.DEVICE: " + Build.DEVICE + "\nBuild.DISPLAY: "
                    + Build.DISPLAY + "\nBuild.FINGERPRINT: "
                    + Build.FINGERPRINT + "\nBuild.HARDWARE: " + Build.HARDWARE
                    + "\nBuild.HOST: " + Build.HOST + "\nBuild.ID: " + Build.ID
                    + "\nBuild.MANUFACTURER: " + Build.MANUFACTURER
                    + "\nBuild.MODEL: " + Build.MODEL + "\nBuild.PRODUCT: "
                    + Build.PRODUCT + "\nBuild.SERIAL: " + Build.SERIAL
                    + "\nBuild.TAGS: " + Build.TAGS + "\nBuild.TIME: "
                    + Build.TIME + "\nBuild.TYPE: " + Build.TYPE
                    + "\nBuild.USER: " + Build.USER);
        }
        this.mApplicationHandler = Handler;
        this.mServiceManager = new ServiceManager(hashCode(), context,
                Handler, looper);
    }

    /**
     * Discovery and connection calls only forward to the ServiceManager; this class keeps no state
     * of its own for them.
     */
    public void findBluetoothPrinters() {
        if (D)
            Log.i(TAG, "++ findBluetoothPrinters() ++");
        this.mServiceManager.findBluetoothPrinters();
    }

    /**
     * Same as connect(address, false).
     */
    public void connect(String address) {
        if (D)
            Log.i(TAG, "++ connect(" + address + ") ++");
        this.mServiceManager.connect(address, false);
    }

    public void connect(String address, boolean secure) {
        if (D)
            Log.i(TAG, "++ connect(" + address + ", " + secure + ") ++");
        this.mServiceManager.connect(address, secure);
    }
    /**
     * Forwards address, port and timeout unchanged.
     */
    public void connect(String address, int port, int timeout) {
        if (D)
            Log.i(TAG, "++ connect(" + address + ", " + port + ", " + timeout + ") ++");
        this.mServiceManager.connect(address, port, timeout);
    }
    public void connect() {
        if (D)
            Log.i(TAG, "++ connect() ++");
        this.mServiceManager.connect();
    }
    public void findUsbPrinters() {
        if (D)
            Log.d(TAG, "++ findUsbPrinters() ++");
        this.mServiceManager.findUsbPrinters();
    }

    public void connect(UsbDevice device) {
        if (D)
            Log.i(TAG, "++ connect(" + device + ") ++");
        this.mServiceManager.connect(device);
    }

    public void findUsbPrintersBySerial() {
        if (D)
            Log.d(TAG, "++ findUsbPrintersBySerial() ++");
        this.mServiceManager.findUsbPrintersBySerial();
    }

    public void connectUsb(String serial) {
        if (D)
            Log.i(TAG, "++ connect(" + serial + ") ++");
        this.mServiceManager.connectUsb(serial);
    }

    public void findNetworkPrinters(int timeout) {
        this.mServiceManager.findNetworkPrinters(timeout);
    }
    /**
     * Automatic status back is disabled first, so the DISABLE_ASB command is queued on the
     * connection before the ServiceManager closes it.
     */
    public void disconnect() {
        if (D)
            Log.i(TAG, "++ disconnect() ++");
        automateStatusBack(false);
        this.mServiceManager.disconnect();
    }
    /**
     * Disconnects, then shuts the ServiceManager down and drops it. The instance cannot be used
     * afterwards; a second shutDown throws NullPointerException inside disconnect, when
     * automateStatusBack reaches the null manager.
     */
    public void shutDown() {
        if (D)
            Log.i(TAG, "++ shutDown() ++");
        disconnect();
        this.mServiceManager.shutDown();
        this.mServiceManager = null;
    }
    public static final String TAG = "BixolonPrinter";

    /**
     * Requests PROCESS_GET_STATUS1, not PROCESS_GET_STATUS. Like the other void getters it only
     * queues a process id with argument 0, and any result is handled through the ServiceManager
     * rather than returned here.
     */
    public void getStatus() {
        if (D)
            Log.i(TAG, "++ getStatus() ++");
        this.mServiceManager.executeCommand(PROCESS_GET_STATUS1, 0);
    }

    /**
     * Unlike the void getters, this and getMacAddress return a value straight from the
     * ServiceManager.
     */
    public String getUsbSerial() {
        if (D)
            Log.i(TAG, "++ getUsbSerial() ++");
        return this.mServiceManager.getUsbSerial();
    }

    public String getMacAddress() {
        if (D)
            Log.i(TAG, "++ getMacAddress() ++");
        return this.mServiceManager.getMacAddress();
    }

    /**
     * Each of these getters queues its PROCESS_ id with argument 0 and returns at once.
     */
    public void getBatteryStatus() {
        if (D)
            Log.i(TAG, "++ getBatteryStatus() ++");
        this.mServiceManager.executeCommand(PROCESS_GET_BATTERY_STATUS, 0);
    }
    public void getTphThermistorStatus() {
        if (D)
            Log.i(TAG, "++ getTphThermistorStatus() ++");
        this.mServiceManager.executeCommand(PROCESS_GET_TPH_THEMISTOR_STATUS, 0);
    }
    public void getPowerMode() {
        if (D)
            Log.i(TAG, "++ getPowerMode() ++");
        this.mServiceManager.executeCommand(PROCESS_GET_POWER_MODE, 0);
    }
    public void getBatteryVoltageStatus() {
        if (D)
            Log.i(TAG, "++ getBatteryVoltageStatus() ++");
        this.mServiceManager.executeCommand(PROCESS_GET_BATTERY_VOLTAGE_STATUS, 0);
    }
    public void getReceiveBufferDataSize() {
        if (D)
            Log.i(TAG, "++ getReceiveBufferDataSize ++");
        this.mServiceManager.executeCommand(PROCESS_GET_RECEIVE_BUFFER_DATA_SIZE, 0);
    }
    /**
     * Sends the initialization command with mode false, whatever page mode is set.
     */
    public void initialize() {
        if (D)
            Log.i(TAG, "++ initialize() ++");
        this.mServiceManager.executeCommand(Command.INITIALIZATION, false);
    }

    public void executeDirectIo(byte[] data, boolean response) {
        if (D)
            Log.i(TAG, "++ directIo(" + data + ", " + response + ") ++");
        // Null or empty data is dropped without any message.
        if ((data == null) || (data.length == 0)) {
            return;
        }
        // With response set, the bytes run as PROCESS_EXECUTE_DIRECT_IO so the reply is
        // processed. Otherwise they are written with mode false.
        if (response) {
            this.mServiceManager.executeCommand(PROCESS_EXECUTE_DIRECT_IO, data);
        } else {
            this.mServiceManager.executeCommand(data, false);
        }
    }
    /**
     * Encodes with the default locale.
     */
    public void printText(String text, int alignment, int attribute, int textSize, boolean mode) {
        if (D)
            Log.i(TAG, "++ printText(" + text + ", " + alignment + ", "
                    + attribute + ", " + textSize + ", " + mode + ") ++");
        printText(text, alignment, attribute, textSize, Locale.getDefault(), mode);
    }

    /**
     * Builds one buffer and sends it in a single executeCommand, so the settings and the text
     * travel together. The buffer holds a security prefix (outside page mode only), then
     * alignment, font, underline, emphasis, reverse, the size byte and the encoded text.
     */
    public void printText(String text, int alignment, int attribute, int textSize, Locale locale, boolean mode) {
        if (D)
            Log.i(TAG, "++ printText(" + text + ", " + alignment + ", "
                    + attribute + ", " + textSize + ", " + locale + ", " + mode + ") ++");
        if (text == null) return;
        // Reverse order flips the Java string before encoding, so "ABC" is sent as "CBA".
        // StringBuffer.reverse keeps surrogate pairs together.
        if ((attribute & TEXT_ATTRIBUTE_REVERSE_ORDER) == TEXT_ATTRIBUTE_REVERSE_ORDER) {
            text = new StringBuffer(text).reverse().toString();
            if (D) Log.d(TAG, "reverse order: " + text);
        }
        // Encoding uses the ServiceManager's current code page, so the same text can give
        // different bytes after a code page change.
        byte[] b = CodePageManager.getBytes(text, locale, this.mServiceManager.getCodePage());
        byte[] securityCode = null;
        // The size counts the LEFT, FONT_A and OFF variants of each setting. Every alternative put
        // below must have the same length as the one counted, or the buffer overflows. The extra 1
        // is the text size byte.
        int byteLength = Command.ALIGNMENT_LEFT.length
                + Command.DEVICE_FONT_A.length + Command.UNDERLINE_OFF.length
                + Command.EMPHASIZED_OFF.length + Command.REVERSE_OFF.length
                + Command.CHARACTER_SIZE.length + 1 + b.length;
        // The security code is fetched and prepended only outside page mode.
        if (!this.mIsPageMode) {
            securityCode = com.bixolon.printer.property.SecurityManager.getSecurityCode();
            byteLength += securityCode.length;
        }
        ByteBuffer buffer = ByteBuffer.allocate(byteLength);
        if (!this.mIsPageMode) {
            buffer.put(securityCode);
        }
        if (alignment == ALIGNMENT_CENTER) {
            buffer.put(Command.ALIGNMENT_CENTER);
        } else if (alignment == ALIGNMENT_RIGHT) {
            buffer.put(Command.ALIGNMENT_RIGHT);
        } else {
            buffer.put(Command.ALIGNMENT_LEFT);
        }
        // B is tested before C, so attribute 3 selects font B.
        if ((attribute & TEXT_ATTRIBUTE_FONT_B) == TEXT_ATTRIBUTE_FONT_B) {
            buffer.put(Command.DEVICE_FONT_B);
        } else if ((attribute & TEXT_ATTRIBUTE_FONT_C) == TEXT_ATTRIBUTE_FONT_C) {
            buffer.put(Command.DEVICE_FONT_C);
        } else {
            buffer.put(Command.DEVICE_FONT_A);
        }
        // UNDERLINE1 is tested first, so 4 | 8 gives the one-dot underline.
        if ((attribute & TEXT_ATTRIBUTE_UNDERLINE1) == TEXT_ATTRIBUTE_UNDERLINE1) {
            buffer.put(Command.UNDERLINE_1DOT_THICK);
        } else if ((attribute & TEXT_ATTRIBUTE_UNDERLINE2) == TEXT_ATTRIBUTE_UNDERLINE2) {
            buffer.put(Command.UNDERLINE_2DOT_THICK);
        } else {
            buffer.put(Command.UNDERLINE_OFF);
        }
        if ((attribute & TEXT_ATTRIBUTE_EMPHASIZED) == TEXT_ATTRIBUTE_EMPHASIZED) {
            buffer.put(Command.EMPHASIZED_ON);
        } else {
            buffer.put(Command.EMPHASIZED_OFF);
        }
        if ((attribute & TEXT_ATTRIBUTE_REVERSE) == TEXT_ATTRIBUTE_REVERSE) {
            buffer.put(Command.REVERSE_ON);
        } else {
            buffer.put(Command.REVERSE_OFF);
        }
        buffer.put(Command.CHARACTER_SIZE);
        // textSize is cast to one byte, so only 0 to 255 pass unchanged; e.g.
        // TEXT_SIZE_HORIZONTAL2 | TEXT_SIZE_VERTICAL2 is sent as 17.
        buffer.put((byte) textSize);

        buffer.put(b);
        this.mServiceManager.executeCommand(buffer.array(), mode);
    }

    /**
     * Unlike printText, this sends no security prefix, ignores TEXT_ATTRIBUTE_REVERSE and
     * REVERSE_ORDER, always uses the default locale, and folds font, emphasis and size into one
     * PRINT_MODE byte.
     */
    public void printDotMatrixText(String text, int alignment, int attribute,
                                   int textSize, boolean mode) {
        if (D)
            Log.i(TAG, "++ printDotMatrixText(" + text + ", " + alignment
                    + ", " + attribute + ", " + textSize + ", " + mode + ") ++");
        if (text == null) return;
        byte[] b = CodePageManager.getBytes(text, Locale.getDefault(), this.mServiceManager.getCodePage());
        // Sized from ALIGNMENT_LEFT and UNDERLINE_OFF, so the CENTER, RIGHT and underline variants
        // must match those lengths. The 1 is the PRINT_MODE argument n.
        ByteBuffer buffer = ByteBuffer.allocate(Command.ALIGNMENT_LEFT.length
                + Command.PRINT_MODE.length + 1 + Command.UNDERLINE_OFF.length
                + b.length);
        if (alignment == ALIGNMENT_CENTER) {
            buffer.put(Command.ALIGNMENT_CENTER);
        } else if (alignment == ALIGNMENT_RIGHT) {
            buffer.put(Command.ALIGNMENT_RIGHT);
        } else {
            buffer.put(Command.ALIGNMENT_LEFT);
        }
        // n collects flags: 0x01 for font B, 0x08 for emphasis, 0x20 when textSize has the 16 bit,
        // and 0x10 when it has the 1 bit. Example: attribute 17 with textSize 17 gives 1 | 8 |
        // 0x20 | 0x10 = 0x39. Only those two bits of textSize are read, so TEXT_SIZE_HORIZONTAL3
        // (32) sets nothing and TEXT_SIZE_HORIZONTAL4 (48) sets 0x20. FONT_C is ignored.
        byte n = 0;
        if ((attribute & TEXT_ATTRIBUTE_FONT_B) == TEXT_ATTRIBUTE_FONT_B) {
            n = (byte) (n + 1);
        }
        if ((attribute & TEXT_ATTRIBUTE_EMPHASIZED) == TEXT_ATTRIBUTE_EMPHASIZED) {
            n = (byte) (n | 0x8);
        }
        if ((textSize & TEXT_SIZE_HORIZONTAL2) == TEXT_SIZE_HORIZONTAL2) {
            n = (byte) (n | 0x20);
        }
        if ((textSize & TEXT_SIZE_VERTICAL2) == TEXT_SIZE_VERTICAL2) {
            n = (byte) (n | 0x10);
        }
        buffer.put(Command.PRINT_MODE);
        buffer.put(n);
        // As above, the first one wins.
        if ((attribute & TEXT_ATTRIBUTE_UNDERLINE1) == TEXT_ATTRIBUTE_UNDERLINE1) {
            buffer.put(Command.UNDERLINE_1DOT_THICK);
        } else if ((attribute & TEXT_ATTRIBUTE_UNDERLINE2) == TEXT_ATTRIBUTE_UNDERLINE2) {
            buffer.put(Command.UNDERLINE_2DOT_THICK);
        } else {
            buffer.put(Command.UNDERLINE_OFF);
        }
        buffer.put(b);
        this.mServiceManager.executeCommand(buffer.array(), mode);
    }

    /**
     * The barcode text is encoded with the platform default charset. BarCodeManager turns it into
     * a complete command, using width, height, alignment and textSize. A null result posts
     * MESSAGE_ERROR_INVALID_ARGUMENT and sends nothing.
     */
    public void print1dBarcode(String barCode, int symbology, int width,
                               int height, int alignment, int textSize, boolean mode) {
        if (D) {
            Log.i(TAG, "++ print1dBarcode(" + barCode + ", " + symbology
                    + ", " + width + ", " + height + ", " + alignment + ", "
                    + textSize + ", " + mode + ") ++");
        }
        // Null or empty input returns silently, without an error message.
        if ((barCode == null) || (barCode.length() == 0)) return;
        switch (symbology) {
            case BAR_CODE_UPC_A:
            case BAR_CODE_UPC_E:
            case BAR_CODE_EAN13:
            case BAR_CODE_EAN8:
            case BAR_CODE_CODE39:
            case BAR_CODE_ITF:
            case BAR_CODE_CODABAR:
            case BAR_CODE_CODE93:
            case BAR_CODE_CODE128:
                byte[] barcode = BarCodeManager.get1DBarCode(barCode.getBytes(), symbology, width, height, alignment, textSize);
                if (barcode == null) {
                    // The obj is this instance's hashCode,
                    // the same id handed to the ServiceManager, so the application can tell
                    // printers apart.
                    this.mApplicationHandler.obtainMessage(MESSAGE_ERROR_INVALID_ARGUMENT, Integer.valueOf(hashCode())).sendToTarget();
                    return;
                }
                int byteLength = barcode.length;
                byte[] securityCode = null;
                // As in printText, the security prefix is added only outside page mode.
                if (!this.mIsPageMode) {
                    securityCode = com.bixolon.printer.property.SecurityManager.getSecurityCode();
                    byteLength += securityCode.length;
                }
                ByteBuffer buffer = ByteBuffer.allocate(byteLength);
                if (!this.mIsPageMode) {
                    buffer.put(securityCode);
                }
                buffer.put(barcode);

                this.mServiceManager.executeCommand(buffer.array(), mode);
                break;
        }
    }
    /**
     * Alignment is always written before the symbol, and no security prefix is added, whatever the
     * page mode. data must be non-null; it is encoded with the platform default charset.
     */
    public void printPdf417(String data, int alignment, int width, int height, boolean mode) {
        if (D)
            Log.i(TAG, "++ printPdf417(" + data + ", " + alignment + ", "
                    + width + ", " + height + ") ++");
        byte[] barcode = BarCodeManager.getPdf417(data.getBytes(), width, height);
        ByteBuffer buffer = ByteBuffer.allocate(Command.ALIGNMENT_LEFT.length
                + barcode.length);
        switch (alignment) {
            case ALIGNMENT_CENTER:
                buffer.put(Command.ALIGNMENT_CENTER);
                break;
            case ALIGNMENT_RIGHT:
                buffer.put(Command.ALIGNMENT_RIGHT);
                break;
            case ALIGNMENT_LEFT:
            default:
                buffer.put(Command.ALIGNMENT_LEFT);
        }
        buffer.put(barcode);
        this.mServiceManager.executeCommand(buffer.array(), mode);
    }
    public void printQrCode(String qrCode, int alignment, int model, int size, boolean mode) {
        if (D)
            Log.i(TAG, "++ printQrCode(" + qrCode + ", " + alignment + ", "
                    + model + ", " + size + ", " + mode + ") ++");
        // Defaults error correction to QR_CODE_ERROR_CORRECTION_LEVEL_L.
        printQrCode(qrCode, alignment, model, size, QR_CODE_ERROR_CORRECTION_LEVEL_L, mode);
    }

    /**
     * Mask is fixed at 0 here. A null result from BarCodeManager posts
     * MESSAGE_ERROR_INVALID_ARGUMENT and sends nothing.
     */
    public void printQrCode(String qrCode, int alignment, int model, int size, int errorCorrection, boolean mode) {
        if (D)
            Log.i(TAG, "++ printQrCode(" + qrCode + ", " + alignment + ", "
                    + model + ", " + size + ", " + errorCorrection + ", " + mode + ") ++");
        byte[] qrcode = BarCodeManager.getQrCode(qrCode.getBytes(), model, size, errorCorrection, 0);
        if (qrcode == null) {
            this.mApplicationHandler.obtainMessage(MESSAGE_ERROR_INVALID_ARGUMENT, Integer.valueOf(hashCode())).sendToTarget();
            return;
        }
        int byteLength = qrcode.length;
        // In page mode the buffer holds only the QR bytes and alignment is skipped; outside page
        // mode the alignment command comes first. No security prefix is added in either mode.
        ByteBuffer buffer = ByteBuffer.allocate(!this.mIsPageMode ? byteLength
                + Command.ALIGNMENT_LEFT.length : byteLength);
        if (!this.mIsPageMode) {
            switch (alignment) {
                case ALIGNMENT_CENTER:
                    buffer.put(Command.ALIGNMENT_CENTER);
                    break;
                case ALIGNMENT_RIGHT:
                    buffer.put(Command.ALIGNMENT_RIGHT);
                    break;
                case ALIGNMENT_LEFT:
                default:
                    buffer.put(Command.ALIGNMENT_LEFT);
            }
        }
        buffer.put(qrcode);
        this.mServiceManager.executeCommand(buffer.array(), mode);
    }

    /**
     * Works like the six-argument form but takes an explicit mask, and it checks for overflow
     * after sending.
     */
    public void printQrCode(String qrCode, int alignment, int model, int size, int errorCorrection, int mask, boolean mode) {
        if (D)
            Log.i(TAG, "++ printQrCode(" + qrCode + ", " + alignment + ", "
                    + model + ", " + size + ", " + errorCorrection + ", " + mask
                    + ", " + mode + ") ++");
        byte[] qrcode = BarCodeManager.getQrCode(qrCode.getBytes(), model, size, errorCorrection, mask);
        if (qrcode == null) {
            this.mApplicationHandler.obtainMessage(MESSAGE_ERROR_INVALID_ARGUMENT, Integer.valueOf(hashCode())).sendToTarget();
            return;
        }
        int byteLength = qrcode.length;
        ByteBuffer buffer = ByteBuffer.allocate(!this.mIsPageMode ? byteLength
                + Command.ALIGNMENT_LEFT.length : byteLength);
        if (!this.mIsPageMode) {
            switch (alignment) {
                case ALIGNMENT_CENTER:
                    buffer.put(Command.ALIGNMENT_CENTER);
                    break;
                case ALIGNMENT_RIGHT:
                    buffer.put(Command.ALIGNMENT_RIGHT);
                    break;
                case ALIGNMENT_LEFT:
                default:
                    buffer.put(Command.ALIGNMENT_LEFT);
            }
        }
        buffer.put(qrcode);

        this.mServiceManager.executeCommand(buffer.array(), mode);
        // The overflow check runs after executeCommand, so the QR bytes have already been handed
        // on by the time the error message is posted.
        if (BarCodeManager.isOverFlow()) {
            this.mApplicationHandler.obtainMessage(MESSAGE_ERROR_INVALID_ARGUMENT, Integer.valueOf(hashCode())).sendToTarget();
        }
    }

    /**
     * dataMode goes to BarCodeManager.getMaxiCode unchanged. As with PDF417, alignment is always
     * sent and no prefix is added.
     */
    public void printMaxiCode(String data, int alignment, int dataMode, boolean mode) {
        if (D)
            Log.i(TAG, "++ printMaxiCode(" + data + ", " + alignment + ", "
                    + dataMode + ") ++");
        byte[] barcode = BarCodeManager.getMaxiCode(data.getBytes(), dataMode);
        ByteBuffer buffer = ByteBuffer.allocate(Command.ALIGNMENT_LEFT.length
                + barcode.length);
        switch (alignment) {
            case ALIGNMENT_CENTER:
                buffer.put(Command.ALIGNMENT_CENTER);
                break;
            case ALIGNMENT_RIGHT:
                buffer.put(Command.ALIGNMENT_RIGHT);
                break;
            case ALIGNMENT_LEFT:
            default:
                buffer.put(Command.ALIGNMENT_LEFT);
        }
        buffer.put(barcode);
        this.mServiceManager.executeCommand(buffer.array(), mode);
    }
    /**
     * format goes straight to BarCodeManager.getDataMatrix, and alignment always precedes the
     * symbol.
     */
    public void printDataMatrix(String data, int alignment, int format, boolean mode) {
        if (D)
            Log.i(TAG, "++ printDataMatrix(" + data + ", " + alignment + ", "
                    + format + ") ++");
        byte[] barcode = BarCodeManager.getDataMatrix(data.getBytes(), format);
        ByteBuffer buffer = ByteBuffer.allocate(Command.ALIGNMENT_LEFT.length
                + barcode.length);
        switch (alignment) {
            case ALIGNMENT_CENTER:
                buffer.put(Command.ALIGNMENT_CENTER);
                break;
            case ALIGNMENT_RIGHT:
                buffer.put(Command.ALIGNMENT_RIGHT);
                break;
            case ALIGNMENT_LEFT:
            default:
                buffer.put(Command.ALIGNMENT_LEFT);
        }
        buffer.put(barcode);
        this.mServiceManager.executeCommand(buffer.array(), mode);
    }
    /**
     * Sends n copies of LINE_FEED in one command. n = 0 sends an empty array, and a negative n
     * makes ByteBuffer.allocate throw IllegalArgumentException.
     */
    public void lineFeed(int n, boolean mode) {
        if (D) {
            Log.i(TAG, "++ lineFeed(" + n + ", " + mode + ") ++");
        }
        ByteBuffer buffer = ByteBuffer.allocate(n);
        for (int i = 0; i < n; i++) {
            buffer.put(Command.LINE_FEED);
        }
        this.mServiceManager.executeCommand(buffer.array(), mode);
    }
    public void cutPaper(int feeds, boolean mode) {
        if (D) {
            Log.i(TAG, "++ cutPaper(" + feeds + ", " + mode + ") ++");
        }
        // PARTIAL_CUT takes one feed byte, and values outside 0 to 255 become 0, so 300 or -1 send
        // 0. A value of 200 is sent as the byte 200 (-56 as a signed Java byte).
        ByteBuffer buffer = ByteBuffer.allocate(Command.PARTIAL_CUT.length + 1);
        buffer.put(Command.PARTIAL_CUT);
        buffer.put((byte) ((feeds < 0) || (feeds > 255) ? 0 : feeds));
        this.mServiceManager.executeCommand(buffer.array(), mode);
    }
    /**
     * Uses PARTIAL_CUT_NO_FEED, which takes no feed argument.
     */
    public void cutPaper(boolean mode) {
        if (D) {
            Log.i(TAG, "++ cutPaper(" + mode + ") ++");
        }
        this.mServiceManager.executeCommand(Command.PARTIAL_CUT_NO_FEED, mode);
    }
    /**
     * Decodes at full size as RGB_565 and discards the Boolean result, so a file that fails to
     * decode passes null on and nothing prints. OutOfMemoryError is not caught here, unlike in the
     * five-argument file overload.
     */
    public void printBitmap(String filename, int alignment, int width,
                            int saturation, boolean dither, boolean compression, boolean mode) {
        if (D)
            Log.i(TAG, "++ printBitmap(" + filename + ", " + alignment + ", "
                    + width + ", " + mode + ") ++");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(filename, options);
        printBitmap(bitmap, alignment, width, saturation, dither, compression, mode);
    }

    /**
     * With dither set, the work goes to the five-argument overload, which converts with its last
     * flag true, slices the image and reports conversion failures. Otherwise the image is
     * converted with that flag false and sent either run-length encoded or sliced. Returns false
     * only for a null bitmap on the non-dither path; the dither path returns true even when
     * nothing prints.
     */
    public Boolean printBitmap(Bitmap bitmap, int alignment, int width, int saturation,
                               boolean dither, boolean compression, boolean mode) {
        if (D)
            Log.i(TAG, "++ printBitmap(" + bitmap + ", " + alignment + ", "
                    + width + ", " + mode + ") ++");
        if (dither) {
            printBitmap(bitmap, alignment, width, saturation, mode);
        } else {
            if (bitmap == null) return false;
            // Width resolution: BITMAP_WIDTH_FULL (-1) keeps getMaxWidth, while 0 or another
            // negative uses the bitmap's width. A positive value is used as is and is not capped
            // at getMaxWidth. E.g. width 0 on a 300-dot-wide bitmap gives 300.
            int realWidth = this.mServiceManager.getMaxWidth();
            if (width != BITMAP_WIDTH_FULL) {
                if ((width == BITMAP_WIDTH_NONE) || (width < 0)) {
                    realWidth = bitmap.getWidth();
                } else
                    realWidth = width;
            }
            int realHeight = BitmapManager.getBitmapHeight(bitmap, realWidth);
            if (D) {
                Log.d(TAG, "bitmap width: " + realWidth + ", bitmap height: "
                        + realHeight);
            }
            // Conversion errors are not caught on this path, unlike the dithered overload.
            byte[] data = BitmapManager.bitmap2printerData(bitmap, realWidth, saturation, 0, false);
            // The compressed path sends the alignment command on its own with mode false, then the
            // run-length-encoded image in one command with the caller's mode. Nothing is sliced
            // here.
            if (compression) {
                switch (alignment) {
                    case ALIGNMENT_CENTER:
                        this.mServiceManager.executeCommand(Command.ALIGNMENT_CENTER, false);
                        break;
                    case ALIGNMENT_RIGHT:
                        this.mServiceManager.executeCommand(Command.ALIGNMENT_RIGHT, false);
                        break;
                    default:
                        this.mServiceManager.executeCommand(Command.ALIGNMENT_LEFT, false);
                        break;
                }
                byte[] encodedData = RunLengthEncoding.encode(data, realWidth, realHeight);
                this.mServiceManager.executeCommand(encodedData, mode);
            } else {
                printRasterBitImage(data, realWidth, realHeight, alignment, mode);
            }
        }
        return true;
    }

    /**
     * The try covers both decoding and printing, so an OutOfMemoryError from either posts
     * MESSAGE_ERROR_OUT_OF_MEMORY instead of propagating. A file that fails to decode reaches the
     * Bitmap overload as null and returns silently.
     */
    public void printBitmap(String filename, int alignment, int width,
                            int saturation, boolean mode) {
        if (D)
            Log.i(TAG, "++ printBitmap(" + filename + ", " + alignment + ", "
                    + width + ", " + saturation + ") ++");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(filename, options);
            printBitmap(bitmap, alignment, width, saturation, mode);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            this.mApplicationHandler.obtainMessage(MESSAGE_ERROR_OUT_OF_MEMORY, Integer.valueOf(hashCode())).sendToTarget();
        }
    }

    /**
     * A null bitmap returns silently. Any RuntimeException from conversion is reported as
     * MESSAGE_ERROR_OUT_OF_MEMORY, whatever its cause, and nothing is sent.
     */
    public void printBitmap(Bitmap bitmap, int alignment, int width,
                            int saturation, boolean mode) {
        if (D)
            Log.i(TAG, "++ printBitmap(" + bitmap + ", " + alignment + ", "
                    + width + ", " + saturation + ") ++");
        if (bitmap == null) return;

        int realWidth = this.mServiceManager.getMaxWidth();
        if (width != BITMAP_WIDTH_FULL) {
            if ((width == BITMAP_WIDTH_NONE) || (width < 0)) {
                realWidth = bitmap.getWidth();
            } else
                realWidth = width;
        }
        byte[] data;
        try {
            data = BitmapManager.bitmap2printerData(bitmap, realWidth, saturation, 0, true);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
            this.mApplicationHandler.obtainMessage(MESSAGE_ERROR_OUT_OF_MEMORY, Integer.valueOf(hashCode())).sendToTarget();
            return;
        }
        printRasterBitImage(data, realWidth,
                BitmapManager.getBitmapHeight(bitmap, realWidth), alignment, mode);
    }

    // Sends the image in slices of at most 80 dot lines each.
    private void printRasterBitImage(byte[] data, int width, int height,
                                     int alignment, boolean mode) {
        // The slice count is the ceiling of height / 80. Height 200 gives (200 + 79) / 80 = 3
        // slices of 80, 80 and 40 lines; a height of 80 or less gives one slice.
        int numOfSelection = 1;
        if (height > MAX_BITMAP_HEIGHT) {
            numOfSelection = (height + MAX_BITMAP_HEIGHT - 1) / MAX_BITMAP_HEIGHT;
        }
        // realWidth here is bytes per row from bytesOfWidth, not dots. It is both the stride for
        // slicing and the width field in each raster header.
        int realWidth = BitmapManager.bytesOfWidth(width);
        for (int i = 0; i < numOfSelection; i++) {
            int partialHeight = MAX_BITMAP_HEIGHT;
            // Only the last slice can be shorter: for height 200 and i = 2, 200 <= 240, so
            // partialHeight = 200 - 160 = 40. Height 0 yields one empty slice.
            if (height <= MAX_BITMAP_HEIGHT * (i + 1)) {
                partialHeight = height - MAX_BITMAP_HEIGHT * i;
            }
            byte[] partialData = new byte[realWidth * partialHeight];
            // Slice i starts at row 80 * i, which is byte realWidth * 80 * i. data must hold
            // realWidth * height bytes, or arraycopy throws IndexOutOfBoundsException.
            System.arraycopy(data, realWidth * MAX_BITMAP_HEIGHT * i, partialData, 0, partialData.length);

            // Each slice carries its own alignment and raster header, so every slice is a complete
            // command. The 4 bytes are width and height, each written low byte first.
            ByteBuffer buffer = ByteBuffer.allocate(Command.ALIGNMENT_LEFT.length
                    + Command.RASTER_BIT_IMAGE_NORMAL.length + 4 + partialData.length);
            switch (alignment) {
                case ALIGNMENT_CENTER:
                    buffer.put(Command.ALIGNMENT_CENTER);
                    break;
                case ALIGNMENT_RIGHT:
                    buffer.put(Command.ALIGNMENT_RIGHT);
                    break;
                case ALIGNMENT_LEFT:
                default:
                    buffer.put(Command.ALIGNMENT_LEFT);
            }
            buffer.put(Command.RASTER_BIT_IMAGE_NORMAL);
            // Little-endian 16-bit fields: a width of 300 bytes is sent as 44 then 1 (300 = 1 *
            // 256 + 44). Values above 65535 do not fit.
            buffer.put((byte) (realWidth % 256));
            buffer.put((byte) (realWidth / 256));
            buffer.put((byte) (partialHeight % 256));
            buffer.put((byte) (partialHeight / 256));
            buffer.put(partialData);

            // Earlier slices go with mode false and only the last one with the caller's mode, so
            // the flag applies once per image.
            this.mServiceManager.executeCommand(buffer.array(), i < (numOfSelection - 1) ? false : mode);
        }
        // Once every slice has been queued, a message with what 99999 and obj Integer 1 goes to
        // the application handler. Unlike the error messages, it does not carry hashCode().
        Message msg = this.mApplicationHandler.obtainMessage(99999, Integer.valueOf(1));
        msg.sendToTarget();
    }
    /**
     * A null filename returns at once. A file that fails to decode reaches the Bitmap overload as
     * null and also returns without a message.
     */
    public void getMonoPixels(String filename, int materialWidth, int saturation) {
        if (D)
            Log.i(TAG, "++ getMonoPixels(" + filename + ", "
                    + materialWidth + ", " + saturation + ") ++");
        if (filename == null) return;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(filename, options);
        getMonoPixels(bitmap, materialWidth, saturation);
    }
    /**
     * Converts like the dithered printBitmap but sends nothing to the printer. The posted mono
     * data can later go to printBitmap(byte[], ...), with arg1 as width and arg2 as totalHeight.
     */
    public void getMonoPixels(Bitmap image, int materialWidth, int saturation) {
        if (D)
            Log.i(TAG, "++ getMonoPixels(" + image + ", "
                    + materialWidth + ", " + saturation + ") ++");
        if (image == null) return;
        int maxWidth = this.mServiceManager.getMaxWidth();
        int realWidth = materialWidth;
        if ((realWidth == BITMAP_WIDTH_FULL)) {
            realWidth = maxWidth;
        } else {
            if ((realWidth == BITMAP_WIDTH_NONE) || (realWidth < 0)) {
                realWidth = image.getWidth();
            }
        }
        // Unlike the printBitmap overloads, the width is capped at getMaxWidth; e.g. 1000 with a
        // max width of 576 becomes 576.
        if (realWidth > maxWidth) realWidth = maxWidth;
        byte[] data;
        try {
            data = BitmapManager.bitmap2printerData(image, realWidth, saturation, 0, true);
        } catch (RuntimeException e) {
            e.printStackTrace();
            this.mApplicationHandler.obtainMessage(MESSAGE_ERROR_OUT_OF_MEMORY, Integer.valueOf(hashCode())).sendToTarget();
            return;
        }

        int realHeight = BitmapManager.getBitmapHeight(image, realWidth);
        // Nothing is printed here. The result goes to the application handler as
        // MESSAGE_COMPLETE_PROCESS_BITMAP: arg1 is the width in dots, arg2 the height, and obj
        // this instance's hashCode.
        Message msg = this.mApplicationHandler.obtainMessage(MESSAGE_COMPLETE_PROCESS_BITMAP,
                realWidth, realHeight, Integer.valueOf(hashCode()));
        Bundle mBundle = new Bundle();
        mBundle.putByteArray(KEY_STRING_MONO_PIXELS, data);
        msg.setData(mBundle);
        this.mApplicationHandler.sendMessage(msg);
    }

    /**
     * Sends pre-converted mono data, such as the array posted by getMonoPixels, in one raster
     * command with no slicing. width is given in dots; totalHeight is written unchanged.
     */
    public void printBitmap(byte[] mono, int alignment, int width,
                            int totalHeight, boolean mode) {
        if (D)
            Log.i(TAG, "++ printBitmap(" + mono + ", " + alignment + ", "
                    + width + ", " + totalHeight + ", " + mode + ") ++");
        // A null array returns silently.
        if (mono == null) return;
        // An array over MAX_BITMAP_SIZE posts MESSAGE_ERROR_NV_MEMORY_CAPACITY,
        // and sends nothing.
        if (mono.length > MAX_BITMAP_SIZE) {
            this.mApplicationHandler.obtainMessage(MESSAGE_ERROR_NV_MEMORY_CAPACITY, Integer.valueOf(hashCode())).sendToTarget();
        } else {
            ByteBuffer buffer = ByteBuffer.allocate(Command.ALIGNMENT_LEFT.length
                    + Command.RASTER_BIT_IMAGE_NORMAL.length + 4 + mono.length);
            switch (alignment) {
                case ALIGNMENT_CENTER:
                    buffer.put(Command.ALIGNMENT_CENTER);
                    break;
                case ALIGNMENT_RIGHT:
                    buffer.put(Command.ALIGNMENT_RIGHT);
                    break;
                case ALIGNMENT_LEFT:
                default:
                    buffer.put(Command.ALIGNMENT_LEFT);
            }
            buffer.put(Command.RASTER_BIT_IMAGE_NORMAL);
            // The width parameter is overwritten with bytes per row before the header is written,
            // so the header field is in bytes, as in printRasterBitImage.
            width = BitmapManager.bytesOfWidth(width);

            int realWidth = width;
            buffer.put((byte) (realWidth % 256));
            buffer.put((byte) (realWidth / 256));
            // Heights above 65535 do not fit the two header bytes.
            buffer.put((byte) (totalHeight % 256));
            buffer.put((byte) (totalHeight / 256));
            buffer.put(mono);
            this.mServiceManager.executeCommand(buffer.array(), mode);
        }
    }

    /**
     * Decoding here has no OutOfMemoryError handling, unlike the five-argument printBitmap file
     * overload.
     */
    public void printDotMatrixBitmap(String filename, int alignment, int width, int saturation, boolean mode) {
        if (D)
            Log.i(TAG, "++ printDotMatrixBitmap(" + filename + ", " + alignment + ", " + width + ", " + saturation + ") ++");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(filename, options);
        printDotMatrixBitmap(bitmap, alignment, width, saturation, mode);
    }
    /**
     * Conversion uses the ServiceManager's getBitmapMode as the mode argument, with the last flag
     * true. The result is sent whole after an alignment command, without the raster header or
     * slicing that printBitmap uses.
     */
    public void printDotMatrixBitmap(Bitmap bitmap, int alignment, int width, int saturation, boolean mode) {
        if (D)
            Log.i(TAG, "++ printDotMatrixBitmap(" + bitmap + ", " + alignment + ", " + width + ", " + saturation + ") ++");
        if (bitmap == null) return;

        int maxWidth = this.mServiceManager.getMaxWidth();
        int realWidth2 = width;
        if ((width == BITMAP_WIDTH_FULL)) {
            realWidth2 = maxWidth;
        } else {
            if ((width == BITMAP_WIDTH_NONE) || (width < 0)) {
                realWidth2 = bitmap.getWidth();
            }
        }
        // Capped at getMaxWidth, as in getMonoPixels.
        if (realWidth2 > maxWidth) realWidth2 = maxWidth;
        byte[] data2;
        try {
            data2 = BitmapManager.bitmap2printerData(bitmap, realWidth2, saturation,
                    this.mServiceManager.getBitmapMode(), true);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
            this.mApplicationHandler.obtainMessage(MESSAGE_ERROR_OUT_OF_MEMORY, Integer.valueOf(hashCode())).sendToTarget();
            return;
        }

        ByteBuffer buffer = ByteBuffer.allocate(Command.ALIGNMENT_LEFT.length
                + data2.length);
        switch (alignment) {
            case ALIGNMENT_CENTER:
                buffer.put(Command.ALIGNMENT_CENTER);
                break;
            case ALIGNMENT_RIGHT:
                buffer.put(Command.ALIGNMENT_RIGHT);
                break;
            case ALIGNMENT_LEFT:
            default:
                buffer.put(Command.ALIGNMENT_LEFT);
        }
        buffer.put(data2);
        this.mServiceManager.executeCommand(buffer.array(), mode);
    }

    /**
     * Sends four 16-bit fields, each low byte first, then align as one byte; x = 300 is sent as
     * 44, 1. The size PRINT_LINE.length + 4 * 2 + 1 counts exactly these nine bytes.
     */
    public void printLine(int x, int y, int length, int width, int align, boolean mode) {
        if (D)
            Log.i(TAG, "++ printLine(" + x + ", " + y + ", " + length + ", "
                    + width + ", " + align + ", " + mode + ") ++");
        ByteBuffer buffer = ByteBuffer.allocate(Command.PRINT_LINE.length + 4 * 2 + 1);
        buffer.put(Command.PRINT_LINE);
        buffer.put((byte) (x % 256));
        buffer.put((byte) (x / 256));
        buffer.put((byte) (y % 256));
        buffer.put((byte) (y / 256));
        buffer.put((byte) (length % 256));
        buffer.put((byte) (length / 256));
        buffer.put((byte) (width % 256));
        buffer.put((byte) (width / 256));
        buffer.put((byte) align);
        this.mServiceManager.executeCommand(buffer.array(), mode);
    }

    /**
     * Same layout as printLine, with the PRINT_BOX command in front.
     */
    public void printBox(int x, int y, int length, int width, int align, boolean mode) {
        if (D)
            Log.i(TAG, "++ printBox(" + x + ", " + y + ", " + length + ", "
                    + width + ", " + align + ", " + mode + ") ++");
        ByteBuffer buffer = ByteBuffer.allocate(Command.PRINT_BOX.length + 4
                * 2 + 1);
        buffer.put(Command.PRINT_BOX);
        buffer.put((byte) (x % 256));
        buffer.put((byte) (x / 256));
        buffer.put((byte) (y % 256));
        buffer.put((byte) (y / 256));
        buffer.put((byte) (length % 256));
        buffer.put((byte) (length / 256));
        buffer.put((byte) (width % 256));
        buffer.put((byte) (width / 256));
        buffer.put((byte) align);
        this.mServiceManager.executeCommand(buffer.array(), mode);
    }

    public void kickOutDrawer(int pin) {
        if (D)
            Log.i(TAG, "++ kickOutDrawer(" + pin + ") ++");
        // Pin 0 is DRAWER_CONNECTOR_PIN2 and 1 is
        // DRAWER_CONNECTOR_PIN5.
        this.mServiceManager.executeCommand(PROCESS_KICK_OUT_CASH_DRAWER, pin);
    }

    /**
     * The key code is written as two ASCII digits: 7 becomes 48, 55 ('0', '7') and 42 becomes '4',
     * '2'. Only 0 to 99 give two digit characters; 123 gives 60 then 51.
     */
    public void printNvImage(int keyCode, boolean mode) {
        if (D)
            Log.i(TAG, "++ printNvImage(" + keyCode + ", " + mode + ") ++");
        ByteBuffer buffer = ByteBuffer.allocate(Command.NV_IMAGE_PRINT.length
                + 2 + Command.NV_IMAGE_PRINT_FOOTER.length);
        buffer.put(Command.NV_IMAGE_PRINT);
        buffer.put((byte) (keyCode / 10 + 48));
        buffer.put((byte) (keyCode % 10 + 48));
        buffer.put(Command.NV_IMAGE_PRINT_FOOTER);
        this.mServiceManager.executeCommand(buffer.array(), mode);
    }

    /**
     * Uses the same two-digit key encoding as printNvImage, so key codes are limited to 0 to 99 in
     * the same way.
     */
    public void removeNvImage(int keyCode) {
        if (D)
            Log.i(TAG, "++ removeNvImage(" + keyCode + ") ++");
        ByteBuffer buffer = ByteBuffer.allocate(Command.NV_IMAGE_REMOVAL.length
                + 2);
        buffer.put(Command.NV_IMAGE_REMOVAL);
        buffer.put((byte) (keyCode / 10 + 48));
        buffer.put((byte) (keyCode % 10 + 48));
        // This goes through process handling rather than a plain write.
        this.mServiceManager.executeCommand(PROCESS_REMOVE_NV_IMAGE, buffer.array());
    }

    /**
     * Shares PROCESS_REMOVE_NV_IMAGE with removeNvImage; only the command bytes differ.
     */
    public void removeAllNvImage() {
        if (D)
            Log.i(TAG, "++ removeAllNvImage() ++");
        this.mServiceManager.executeCommand(PROCESS_REMOVE_NV_IMAGE,
                Command.NV_IMAGE_ALL_REMOVAL);
    }
    public void getDefinedNvImageKeyCodes() {
        if (D)
            Log.i(TAG, "++ getDefinedNvImageKeyCodes() ++");
        this.mServiceManager.executeCommand(PROCESS_GET_NV_IMAGE_KEY_CODES, 0);
    }

    public void setSingleByteFont(int charset) {
        if (D)
            Log.i(TAG, "++ setSingleByteFont(" + charset + ") ++");
        this.mServiceManager.executeCommand(PROCESS_SET_SINGLE_BYTE_FONT, charset);
    }
    /**
     * The DOUBLE_BYTE_FONT_ constants are bytes 124 to 127; the int argument is forwarded
     * unchanged.
     */
    public void setDoubleByteFont(int charset) {
        if (D)
            Log.i(TAG, "++ setDoubleByteFont(" + charset + ") ++");
        this.mServiceManager.executeCommand(PROCESS_SET_DOUBLE_BYTE_FONT, charset);
    }

    public void getBsCodePage() {
        if (D)
            Log.i(TAG, "++ getBsCodePage() ++");
        this.mServiceManager.executeCommand(PROCESS_GET_BS_CODE_PAGE, 0);
    }

    public void setBsCodePage(int codePage) {
        if (D)
            Log.i(TAG, "++ setBsCodePage(" + codePage + ") ++");
        // Runs as PROCESS_SET_BS_CODE_PAGE_START, not PROCESS_SET_BS_CODE_PAGE.
        this.mServiceManager.executeCommand(PROCESS_SET_BS_CODE_PAGE_START, codePage);
    }
    public void getPrintSpeed() {
        if (D)
            Log.i(TAG, "++ getPrintSpeed() ++");
        this.mServiceManager.executeCommand(PROCESS_GET_PRINT_SPEED, 0);
    }
    public void setPrintSpeed(int speed) {
        if (D)
            Log.i(TAG, "++ setPrintSpeed(" + speed + ") ++");
        // Speeds are the PRINT_SPEED_ constants.
        this.mServiceManager.executeCommand(PROCESS_SET_PRINT_SPEED, speed);
    }

    public void getPrintDensity() {
        if (D)
            Log.i(TAG, "++ getPrintDensity() ++");
        this.mServiceManager.executeCommand(PROCESS_GET_PRINT_DENSITY, 0);
    }
    public void setPrintDensity(int density) {
        if (D)
            Log.i(TAG, "++ setPrintDensity(" + density + ") ++");
        // Densities are the PRINT_DENSITY_ constants.
        this.mServiceManager.executeCommand(PROCESS_SET_PRINT_DENSITY, density);
    }

    public void getPowerSavingMode() {
        if (D)
            Log.i(TAG, "++ getPowerSavingModeStatus() ++");
        this.mServiceManager.executeCommand(PROCESS_GET_POWER_SAVING_MODE, 0);
    }
    /**
     * When enabling, intervals up to 5 (negatives included) are replaced by 20, and intervals
     * above 255 send nothing at all: 3 becomes 20, 60 stays 60, 300 is dropped. Disabling ignores
     * interval.
     */
    public void setPowerSavingMode(boolean mode, int interval) {
        if (D)
            Log.i(TAG, "++ setPowerSavingMode(" + mode + ", " + interval + ") ++");
        if (mode) {
            if (interval <= 255) {
                if (interval <= 5) interval = 20;
                ByteBuffer buffer = ByteBuffer.allocate(Command.ENABLE_POWER_SAVING_TIME.length + 1);
                buffer.put(Command.ENABLE_POWER_SAVING_TIME);
                buffer.put((byte) interval);
                this.mServiceManager.executeCommand(buffer.array(), false);
            }
        } else {
            this.mServiceManager.executeCommand(Command.DISABLE_POWER_SAVING_TIME, false);
        }
    }
    public void getPrinterId(int id) {
        if (D)
            Log.i(TAG, "++ getPrinterId(" + id + ") ++");
        // id is one of the PRINTER_ID_ constants.
        this.mServiceManager.executeCommand(PROCESS_GET_PRINTER_ID, id);
    }

    /**
     * Both directions are sent with mode false. disconnect calls this with false before closing
     * the connection.
     */
    public void automateStatusBack(boolean mode) {
        if (D)
            Log.i(TAG, "++ automateStatusBack(" + mode + ") ++");
        if (mode) {
            this.mServiceManager.executeCommand(Command.ENABLE_ASB, false);
        } else {
            this.mServiceManager.executeCommand(Command.DISABLE_ASB, false);
        }
    }
    /**
     * The flag is cleared before FORM_FEED is sent, so later text and 1D barcodes get the security
     * prefix again, and the page-only setters stop sending.
     */
    public void formFeed(boolean mode) {
        if (D)
            Log.i(TAG, "++ formFeed(" + mode + ") ++");
        if (this.mIsPageMode) {
            this.mIsPageMode = false;
        }
        this.mServiceManager.executeCommand(Command.FORM_FEED, mode);
    }
    /**
     * Values other than COLOR_BLACK and COLOR_RED send nothing.
     */
    public void setPrintColor(int color) {
        if (D)
            Log.i(TAG, "++ setPrintColor(" + color + ") ++");
        switch (color) {
            case COLOR_BLACK:
                this.mServiceManager.executeCommand(Command.PRINT_COLOR_BLACK, false);
                break;
            case COLOR_RED:
                this.mServiceManager.executeCommand(Command.PRINT_COLOR_RED, false);
                break;
        }
    }
    /**
     * Sets the flag before sending PAGE_MODE. From then on, printText and print1dBarcode omit the
     * security prefix, printQrCode omits alignment, and setPrintArea, setPrintDirection and
     * setAbsoluteVerticalPrintPosition start sending.
     */
    public void setPageMode() {
        if (D)
            Log.i(TAG, "++ setPageMode() ++");
        this.mIsPageMode = true;
        this.mServiceManager.executeCommand(Command.PAGE_MODE, false);
    }

    public void setStandardMode() {
        if (D)
            Log.i(TAG, "++ setStandardMode() ++");
        this.mIsPageMode = false;
        this.mServiceManager.executeCommand(Command.STANDARD_MODE, false);
    }

    /**
     * Ignored outside page mode, so setPageMode must come first. Sends four 16-bit little-endian
     * fields, x, y, width and height; e.g. width 512 is sent as 0, 2.
     */
    public void setPrintArea(int x, int y, int width, int height) {
        if (D)
            Log.i(TAG, "++ setPrintArea(" + x + ", " + y + ", " + width + ", "
                    + height + ") ++");
        if (this.mIsPageMode) {
            ByteBuffer buffer = ByteBuffer.allocate(Command.PRINT_AREA.length + 4 * 2);
            buffer.put(Command.PRINT_AREA);
            buffer.put((byte) (x % 256));
            buffer.put((byte) (x / 256));
            buffer.put((byte) (y % 256));
            buffer.put((byte) (y / 256));
            buffer.put((byte) (width % 256));
            buffer.put((byte) (width / 256));
            buffer.put((byte) (height % 256));
            buffer.put((byte) (height / 256));
            this.mServiceManager.executeCommand(buffer.array(), false);
        }
    }

    /**
     * Only sent in page mode. 90 maps to BOTTOM_TO_TOP, 180 to RIGHT_TO_LEFT, 270 to
     * TOP_TO_BOTTOM, and 0 or any unknown value to LEFT_TO_RIGHT.
     */
    public void setPrintDirection(int direction) {
        if (D)
            Log.i(TAG, "++ setPrintDirection(" + direction + ") ++");
        if (this.mIsPageMode) {
            switch (direction) {
                case DIRECTION_90_DEGREE_ROTATION:
                    this.mServiceManager.executeCommand(Command.PRINT_DIRECION_BOTTOM_TO_TOP, false);
                    break;
                case DIRECTION_180_DEGREE_ROTATION:
                    this.mServiceManager.executeCommand(Command.PRINT_DIRECION_RIGHT_TO_LEFT, false);
                    break;
                case DIRECTION_270_DEGREE_ROTATION:
                    this.mServiceManager.executeCommand(Command.PRINT_DIRECION_TOP_TO_BOTTOM, false);
                    break;
                case DIRECTION_0_DEGREE_ROTATION:
                default:
                    this.mServiceManager.executeCommand(Command.PRINT_DIRECION_LEFT_TO_RIGHT, false);
            }
        }
    }
    /**
     * Sent in either mode, unlike the vertical variant below; position goes out as low byte then
     * high byte.
     */
    public void setAbsolutePrintPosition(int position) {
        if (D)
            Log.i(TAG, "++ setAbsolutePrintPosition(" + position + ") ++");
        ByteBuffer buffer = ByteBuffer.allocate(Command.ABSOLUTE_POSITION.length + 2);
        buffer.put(Command.ABSOLUTE_POSITION);
        buffer.put((byte) (position % 256));
        buffer.put((byte) (position / 256));
        this.mServiceManager.executeCommand(buffer.array(), false);
    }
    /**
     * Only sent in page mode, with the same two-byte position encoding.
     */
    public void setAbsoluteVerticalPrintPosition(int position) {
        if (D)
            Log.i(TAG, "++ setAbsoluteVerticalPrintPosition(" + position + ") ++");
        if (this.mIsPageMode) {
            ByteBuffer buffer = ByteBuffer.allocate(Command.ABSOLUTE_VERTICAL_POSITION.length + 2);
            buffer.put(Command.ABSOLUTE_VERTICAL_POSITION);
            buffer.put((byte) (position % 256));
            buffer.put((byte) (position / 256));
            this.mServiceManager.executeCommand(buffer.array(), false);
        }
    }

    /**
     * Reader mode is set with the fixed track 1-2-3 command; the MSR_MODE_ values are not taken as
     * a parameter here.
     */
    public void setMsrReaderMode() {
        if (D)
            Log.i(TAG, "++ setMsrReaderMode() ++");
        this.mServiceManager.executeCommand(Command.MSR_SET_123TRACK_READER_MODE, false);
    }
    public void cancelMsrReaderMode() {
        if (D)
            Log.i(TAG, "++ cancelMsrReaderMode() ++");
        this.mServiceManager.executeCommand(Command.MSR_CANCEL_READER_MODE, false);
    }
    public void getMsrMode() {
        if (D)
            Log.i(TAG, "++ getMsrMode() ++");
        this.mServiceManager.executeCommand(PROCESS_GET_MSR_MODE, 0);
    }
    /**
     * Label and receipt mode switches are sent with mode false and change no state in this class.
     */
    public void setLabelMode() {
        if (D)
            Log.i(TAG, "++ setLabelMode() ++");
        this.mServiceManager.executeCommand(Command.LABEL_MODE, false);
    }

    public void setReceiptMode() {
        if (D)
            Log.i(TAG, "++ setReceiptMode() ++");
        this.mServiceManager.executeCommand(Command.RECEIPT_MODE, false);
    }

    public void executeAutomaticCalibration() {
        if (D)
            Log.i(TAG, "++ executeAutoCalibration() ++");
        this.mServiceManager.executeCommand(Command.AUTOMATIC_CALIBRATION, false);
    }

    public void updateFirmware(String path) {
        if (D)
            Log.i(TAG, "++ updateFirmware(" + path + ") ++");
        // path must be non-null. It is passed as default-charset bytes.
        this.mServiceManager.executeCommand(PROCESS_UPDATE_FIRMWARE, path.getBytes());
    }
    public void printSelfTest(boolean mode) {
        if (D)
            Log.i(TAG, "++ printSelfTest ++");
        this.mServiceManager.executeCommand(Command.SELF_TEST, mode);
    }
    /**
     * The smart card calls pass both a PROCESS_ id and the command bytes to executeCommand,
     * instead of a mode flag.
     */
    public void powerDownSmartCard() {
        if (D)
            Log.i(TAG, "++ powerDownSmartCard() ++");
        this.mServiceManager.executeCommand(PROCESS_SMART_CARD_POWER_DOWN, Command.SMART_CARD_POWER_DOWN);
    }

    public void powerUpSmartCard() {
        if (D)
            Log.i(TAG, "++ powerUpSmartCard() ++");
        this.mServiceManager.executeCommand(PROCESS_SMART_CARD_POWER_UP, Command.SMART_CARD_POWER_UP);
    }
    /**
     * The frame is SMART_CARD_EXCHANGE_APDU, one length byte, then the APDU. The length is
     * apdu.length cast to byte, so it is exact only up to 255; a 300-byte APDU would be announced
     * as 44. apdu must be non-null.
     */
    public void exchangeApdu(byte[] apdu) {
        if (D)
            Log.i(TAG, "++ exchangeApdu(" + Utility.toHexString(apdu) + ") ++");
        ByteBuffer buffer = ByteBuffer.allocate(Command.SMART_CARD_EXCHANGE_APDU.length
                + 1 + apdu.length);
        buffer.put(Command.SMART_CARD_EXCHANGE_APDU);
        buffer.put((byte) apdu.length);
        buffer.put(apdu);
        this.mServiceManager.executeCommand(PROCESS_SMART_CARD_EXCHANGE_APDU, buffer.array());
    }
    public void changeOperatingMode(int mode) {
        if (D)
            Log.i(TAG, "++ changeOperatingMode(" + mode + ") ++");
        // Any other value than SMART_CARD_MODE_TPDU selects APDU mode.
        if (mode == SMART_CARD_MODE_TPDU) {
            this.mServiceManager.executeCommand(PROCESS_SMART_CARD_CHANGE_MODE, Command.SMART_CARD_SET_TPDU_MODE);
        } else {
            this.mServiceManager.executeCommand(PROCESS_SMART_CARD_CHANGE_MODE, Command.SMART_CARD_SET_APDU_MODE);
        }
    }

    public void getSmartCardStatus() {
        if (D)
            Log.i(TAG, "++ getSmartCardStatus() ++");
        this.mServiceManager.executeCommand(PROCESS_SMART_CARD_STATUS, Command.SMART_CARD_STATUS);
    }

    public void selectSmartCard(int selection) {
        if (D)
            Log.i(TAG, "++ setSmartCard(" + selection + ") ++");
        // Only 48 to 50, the SMART_CARD_SELECT_ constants, send anything.
        switch (selection) {
            case SMART_CARD_SELECT_SMART_CARD:
                this.mServiceManager.executeCommand(PROCESS_SMART_CARD_SELECT, Command.SMART_CARD_SELECT_SMART_CARD);
                break;
            case SMART_CARD_SELECT_SAM1:
                this.mServiceManager.executeCommand(PROCESS_SMART_CARD_SELECT, Command.SMART_CARD_SELECT_SAM1);
                break;
            case SMART_CARD_SELECT_SAM2:
                this.mServiceManager.executeCommand(PROCESS_SMART_CARD_SELECT, Command.SMART_CARD_SELECT_SAM2);
        }
    }
}
