// Stand-in for the vendor's printer SDK (Bixolon), a device SDK no registry serves.
// Generic ESC/POS commands; the vendor-only ones are stand-in bytes the stand-in printer keeps as sent.
package com.bixolon.printer.utility;

/**
 * Holds ESC/POS commands as byte arrays; CHARACTER_SIZE, PRINT_MODE, PRINT_AREA, PARTIAL_CUT,
 * RASTER_BIT_IMAGE_NORMAL and the two position commands end before their parameter bytes, so a
 * caller appends those itself.
 */
public class Command {

    public static final byte[] INITIALIZATION = {0x1B, 0x40};
    public static final byte[] LINE_FEED = {0x0A};
    public static final byte[] FORM_FEED = {0x0C};

    public static final byte[] ALIGNMENT_LEFT = {0x1B, 0x61, 0x00};
    public static final byte[] ALIGNMENT_CENTER = {0x1B, 0x61, 0x01};
    public static final byte[] ALIGNMENT_RIGHT = {0x1B, 0x61, 0x02};

    public static final byte[] DEVICE_FONT_A = {0x1B, 0x4D, 0x00};
    public static final byte[] DEVICE_FONT_B = {0x1B, 0x4D, 0x01};
    public static final byte[] DEVICE_FONT_C = {0x1B, 0x4D, 0x02};
    public static final byte[] UNDERLINE_OFF = {0x1B, 0x2D, 0x00};
    public static final byte[] UNDERLINE_1DOT_THICK = {0x1B, 0x2D, 0x01};
    public static final byte[] UNDERLINE_2DOT_THICK = {0x1B, 0x2D, 0x02};
    public static final byte[] EMPHASIZED_OFF = {0x1B, 0x45, 0x00};
    public static final byte[] EMPHASIZED_ON = {0x1B, 0x45, 0x01};
    public static final byte[] REVERSE_OFF = {0x1D, 0x42, 0x00};
    public static final byte[] REVERSE_ON = {0x1D, 0x42, 0x01};
    public static final byte[] CHARACTER_SIZE = {0x1D, 0x21};
    public static final byte[] PRINT_MODE = {0x1B, 0x21};

    public static final byte[] PARTIAL_CUT = {0x1D, 0x56, 0x42};
    public static final byte[] PARTIAL_CUT_NO_FEED = {0x1D, 0x56, 0x01};
    public static final byte[] RASTER_BIT_IMAGE_NORMAL = {0x1D, 0x76, 0x30, 0x00};

    public static final byte[] PAGE_MODE = {0x1B, 0x4C};
    public static final byte[] STANDARD_MODE = {0x1B, 0x53};
    public static final byte[] PRINT_AREA = {0x1B, 0x57};
    public static final byte[] PRINT_DIRECION_LEFT_TO_RIGHT = {0x1B, 0x54, 0x00};
    public static final byte[] PRINT_DIRECION_BOTTOM_TO_TOP = {0x1B, 0x54, 0x01};
    public static final byte[] PRINT_DIRECION_RIGHT_TO_LEFT = {0x1B, 0x54, 0x02};
    public static final byte[] PRINT_DIRECION_TOP_TO_BOTTOM = {0x1B, 0x54, 0x03};
    public static final byte[] ABSOLUTE_POSITION = {0x1B, 0x24};
    public static final byte[] ABSOLUTE_VERTICAL_POSITION = {0x1D, 0x24};

    public static final byte[] ENABLE_ASB = {0x1D, 0x61, (byte) 0xFF};
    public static final byte[] DISABLE_ASB = {0x1D, 0x61, 0x00};
    public static final byte[] PRINT_COLOR_BLACK = {0x1B, 0x72, 0x00};
    public static final byte[] PRINT_COLOR_RED = {0x1B, 0x72, 0x01};

    public static final byte[] NV_IMAGE_PRINT = {0x1D, 0x28, 0x4C, 0x06, 0x00, 0x30, 0x45};
    public static final byte[] NV_IMAGE_PRINT_FOOTER = {0x01, 0x01};
    public static final byte[] NV_IMAGE_REMOVAL = {0x1D, 0x28, 0x4C, 0x04, 0x00, 0x30, 0x42};
    public static final byte[] NV_IMAGE_ALL_REMOVAL = {0x1D, 0x28, 0x4C, 0x05, 0x00, 0x30, 0x41, 0x43, 0x4C, 0x52};
    public static final byte[] PRINT_LINE = {0x1D, 0x28, 0x51, 0x30};
    public static final byte[] PRINT_BOX = {0x1D, 0x28, 0x51, 0x31};
    public static final byte[] ENABLE_POWER_SAVING_TIME = {0x1D, 0x28, 0x44, 0x01};
    public static final byte[] DISABLE_POWER_SAVING_TIME = {0x1D, 0x28, 0x44, 0x00};
    public static final byte[] AUTOMATIC_CALIBRATION = {0x1D, 0x28, 0x47, 0x30};
    public static final byte[] LABEL_MODE = {0x1D, 0x28, 0x47, 0x31};
    public static final byte[] RECEIPT_MODE = {0x1D, 0x28, 0x47, 0x32};
    public static final byte[] SELF_TEST = {0x1D, 0x28, 0x41, 0x02, 0x00, 0x00, 0x02};
    public static final byte[] MSR_SET_123TRACK_READER_MODE = {0x1C, 0x4D, 0x07};
    public static final byte[] MSR_CANCEL_READER_MODE = {0x1C, 0x4D, 0x00};
    public static final byte[] SMART_CARD_POWER_UP = {0x1C, 0x28, 0x53, 0x01};
    public static final byte[] SMART_CARD_POWER_DOWN = {0x1C, 0x28, 0x53, 0x02};
    public static final byte[] SMART_CARD_EXCHANGE_APDU = {0x1C, 0x28, 0x53, 0x03};
    public static final byte[] SMART_CARD_STATUS = {0x1C, 0x28, 0x53, 0x04};
    public static final byte[] SMART_CARD_SET_APDU_MODE = {0x1C, 0x28, 0x53, 0x05};
    public static final byte[] SMART_CARD_SET_TPDU_MODE = {0x1C, 0x28, 0x53, 0x06};
    public static final byte[] SMART_CARD_SELECT_SMART_CARD = {0x1C, 0x28, 0x53, 0x07};
    public static final byte[] SMART_CARD_SELECT_SAM1 = {0x1C, 0x28, 0x53, 0x08};
    public static final byte[] SMART_CARD_SELECT_SAM2 = {0x1C, 0x28, 0x53, 0x09};
}
