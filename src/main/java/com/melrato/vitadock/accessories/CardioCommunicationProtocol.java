/*
 * Reads one blood-pressure transfer from a device over a pair of streams and answers it with an
 * acknowledgement that carries the phone's clock. The constructor starts a CardioReader AsyncTask
 * at once. In the background it reads a 4-byte header, then a 7-byte data index that gives the
 * current and history measurement counts, then 7-byte measurement blocks, each decoded into a map
 * keyed by the string constants. When the task finishes on the main thread, it sends the
 * acknowledgement, stamps the first current measurement with that time, calls the success or
 * failure listener, and then closes every stream, so one instance serves a single transfer.
 */
package com.melrato.vitadock.accessories;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Communication implementation for Blood Pressure device.
 */
public class CardioCommunicationProtocol {

    public final static int E_MODE = -1;
    public final static int E_WEAK_SIGNAL = 1;
    private final static String TAG = "CardioCommunicationProtocol";
    /**
     * Frame markers. An incoming header must start with HEADER_BYTE then DEVICE_BYTE, and the
     * outgoing acknowledgement starts with HEADER_BYTE then ACK_DEVICE_BYTE.
     */
    private final static byte HEADER_BYTE = 0x4D;
    private final static byte DEVICE_BYTE = 0x30;
    private final static byte MODE_BYTE = 0x00;
    private final static byte ACK_DEVICE_BYTE = (byte) 0xFF;
    private final static byte NORMAL_MODE_BYTE = 0x01;
    private final static byte MAM_MODE_BYTE = 0x03;
    public final static int E_NOISE = 2;
    public final static int OK_RESULT = 0;
    public final static int E_NO_PRESSURE = 3;
    public final static int E_ABNORMAL_RESULT = 5;
    public final static int E_LOW_BATTERY = 0x42;
    public final static int E_SYS = 0x45;
    public final static int E_DIA = 0x72;
    /**
     * Keys of each measurement map. MAM and ARR hold the masked flag bits (0 or 128, and 0 or 64),
     * not 0 or 1.
     */
    public final static String SYS = "systolic";
    public final static String DIA = "diastolic";
    public final static String HR = "heart_rate";
    public final static String YEAR = "year";
    public final static String MONTH = "month";
    public final static String DAY = "day";
    public final static String HOUR = "hour";
    public final static String MIN = "minutes";
    public final static String MAM = "mam_mode";
    public final static String ARR = "arrhythmia";
    private OutputStream os;
    private InputStream is;
    private BufferedInputStream bis;
    private OnResponseListener rListener;
    private OnResponseFailedListener eListener;
    private CardioReader reader;
    private byte command;
    /**
     * Set by readDataIndex. numMeasurement is 1 or 3 and sizes the measurements array; the history
     * count is read as unsigned, so it ranges from 0 to 255.
     */
    private byte numMeasurement;
    private byte numHistoryMeasurement;

    /**
     * Reading starts before the listeners can be set, and they are only read when the task
     * finishes, so they must be attached before the device's data arrives.
     */
    public CardioCommunicationProtocol(InputStream aIS, OutputStream aOS) {
        Log.d(TAG, "Creating CardioCommunicationProtocol...");
        this.os = aOS;
        this.is = aIS;
        this.bis = new BufferedInputStream(aIS);
        reader = new CardioReader();
        reader.execute();
    }

    public void setOnResponseListener(OnResponseListener aListener) {
        this.rListener = aListener;
    }

    public void setOnResponseFailedListener(OnResponseFailedListener aListener) {
        this.eListener = aListener;
    }

    /**
     * Renders a byte as two uppercase hex digits, for example -1 becomes "0xFF".
     */
    private String b2s(byte aByte) {
        return "0x" + String.format("%02x", aByte).toUpperCase();
    }

    /**
     * Unsigned value of the byte, for example (byte) 0xFF gives 255 instead of -1.
     */
    private int b2i(byte aByte) {
        return aByte & 0xFF;
    }

    /**
     * measurements has 1 or 3 entries, depending on the mode byte. history has as many entries as
     * the data index announced. The date of measurements[0] is replaced by the acknowledgement
     * time.
     */
    public interface OnResponseListener {
        void onResponse(HashMap<String, Integer>[] measurements, HashMap<String, Integer>[] history);
    }

    public interface OnResponseFailedListener {
        void onResponseFailed();
    }

    /**
     * One-shot task: it parses in doInBackground, then replies and closes the streams in
     * onPostExecute on the main thread. The two arrays are filled by readData.
     */
    private class CardioReader extends AsyncTask<Void, Void, Boolean> {
        HashMap[] measurements;
        HashMap[] historyMeasurements;

        @Override
        protected Boolean doInBackground(Void... aVoid) {
            // Seven bytes is the size of the largest block. The header uses only the first 4, and
            // the same buffer is overwritten for each block.
            byte[] buffer = new byte[7];

            if (!readHeader(buffer)) {
                Log.e(TAG, "Wrong header!");
                return false;
            }
            if (!readDataIndex(buffer)) {
                Log.e(TAG, "Wrong data index!");
                return false;
            }
            if (!readData(buffer)) {
                Log.e(TAG, "Wrong data or measurement error!");
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aResult) {
            super.onPostExecute(aResult);
            // The acknowledgement is sent first, so that its timestamp can be written into the
            // first measurement before the listener sees it.
            if (aResult && rListener != null) {
                long time = sendResponse(false);
                setDate(time, measurements);
                rListener.onResponse(measurements, historyMeasurements);
            }
            // A failed read is still acknowledged with the current time before the failure
            // listener runs.
            if (!aResult && eListener != null) {
                sendResponse(false);
                eListener.onResponseFailed();
            }
            // The streams are closed whatever the result was, and any IOException while closing is
            // discarded.
            try {
                os.flush();
                os.close();
                bis.close();
                is.close();
            }
            catch (IOException e) {
            }
        }

        private void setDate(long aTime, HashMap<String, Integer>[] aResults) {
            Calendar c = GregorianCalendar.getInstance();
            c.setTimeInMillis(aTime);
            aResults[0].put(YEAR, c.get(Calendar.YEAR));
            // Calendar months are zero-based, so 1 is added to match the 1–12 range decoded from
            // the device.
            aResults[0].put(MONTH, c.get(Calendar.MONTH) + 1);
            aResults[0].put(DAY, c.get(Calendar.DAY_OF_MONTH));
            aResults[0].put(HOUR, c.get(Calendar.HOUR_OF_DAY));
            aResults[0].put(MIN, c.get(Calendar.MINUTE));
        }

        /**
         * Builds an 11-byte frame: header, ack device byte, a length of 8, a command (0x03 or
         * 0x04), the year minus 2000, month, day, hour, minute, second, and a checksum. Write
         * errors are printed and otherwise ignored.
         */
        private long sendResponse(boolean aMatchMode) {
            byte[] buffer = new byte[11];
            Calendar c = GregorianCalendar.getInstance();
            buffer[0] = HEADER_BYTE;
            buffer[1] = ACK_DEVICE_BYTE;
            buffer[2] = 6 + 2;
            buffer[3] = (byte) (aMatchMode ? 0x03 : 0x04);
            buffer[4] = (byte) (c.get(Calendar.YEAR) - 2000);
            buffer[5] = (byte) (c.get(Calendar.MONTH) + 1);
            buffer[6] = (byte) (c.get(Calendar.DAY_OF_MONTH));
            buffer[7] = (byte) (c.get(Calendar.HOUR_OF_DAY));
            buffer[8] = (byte) (c.get(Calendar.MINUTE));
            buffer[9] = (byte) (c.get(Calendar.SECOND));
            // The checksum is the low byte of the sum of the ten signed bytes. Because cs % 256
            // differs from cs by a multiple of 256, the byte cast keeps the same low 8 bits even
            // when the sum is negative.
            int cs = 0;
            for (int i = 0; i < 10; i++) {
                cs = cs + buffer[i];
            }
            buffer[10] = (byte) (cs % 256);
            try {
                os.write(buffer);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "response: " + Arrays.toString(buffer));
            // Returns the exact instant that was encoded, so that setDate writes the same time
            // that was sent to the device.
            return c.getTimeInMillis();
        }

        private boolean readHeader(byte[] aBuffer) {
            try {
                // All 4 bytes must arrive from this one read call, otherwise the header counts as
                // failed. Byte 2 is not checked.
                int length = bis.read(aBuffer, 0, 4);
                if (length != 4) return false;
                for (int i = 0; i < length; i++) {
                    switch (i) {
                        case 0:
                            if (aBuffer[i] != HEADER_BYTE) {
                                return false;
                            }
                            break;
                        case 1:
                            if (aBuffer[i] != DEVICE_BYTE) {
                                return false;
                            }
                            break;
                        case 3:
                            // Only the low nibble of byte 3 is kept, and within this class it is
                            // only logged.
                            command = (byte) (aBuffer[i] & 0x0F);
                            break;
                        default:
                            break;
                    }
                }
                Log.i(TAG, "HEADER header: " + b2s(aBuffer[0]));
                Log.i(TAG, "HEADER device: " + b2s(aBuffer[1]));
                Log.i(TAG, "HEADER command: " + b2s(command));
                return true;
            }
            catch (IOException e) {
                Log.e(TAG, "Reading header failed!", e);
                return false;
            }
        }

        private boolean readDataIndex(byte[] aBuffer) {
            try {
                // The index block must also arrive from one read. Byte 0 must be 0x00 and byte 1
                // selects the mode; bytes 3 to 6 are ignored.
                int lenght = bis.read(aBuffer, 0, 7);
                if (lenght != 7) return false;
                for (int i = 0; i < lenght; i++) {
                    switch (i) {
                        case 0:
                            if (aBuffer[i] != MODE_BYTE) {
                                return false;
                            }
                            break;
                        case 1:
                            if (aBuffer[i] != NORMAL_MODE_BYTE && aBuffer[i] != MAM_MODE_BYTE) {
                                return false;
                            }
                            // The mode value doubles as the count of current measurements: 1 in
                            // normal mode, 3 in MAM mode.
                            numMeasurement = aBuffer[i];
                            break;
                        case 2:
                            numHistoryMeasurement = aBuffer[i];
                            break;
                        default:
                            break;
                    }
                }
                Log.i(TAG, "DATA INDEX mode: " + b2s(aBuffer[0]));
                Log.i(TAG, "DATA INDEX curr. measurements: " + b2s(numMeasurement));
                Log.i(TAG, "DATA INDEX hist. measurements: " + b2s(numHistoryMeasurement));
                return true;
            }
            catch (IOException e) {
                Log.e(TAG, "Reading data index failed!", e);
                return false;
            }
        }

        private boolean readData(byte[] aBuffer) {
            // The count is read as unsigned, so a byte of 0x80 means 128 history entries rather
            // than -128.
            int historyCount = b2i(numHistoryMeasurement);
            measurements = new HashMap[numMeasurement];
            historyMeasurements = new HashMap[historyCount];
            try {
                // Three current blocks are always read, followed by the history blocks. For
                // example, a history count of 2 gives 5 reads: i = 0 to 2 are current, and i = 3
                // and 4 fill history[0] and history[1].
                for (int i = 0; i < historyCount + 3; i++) {

                    int length = bis.read(aBuffer, 0, 7);

                    if (length != 7 && length != 1) { //TODO replace magic number 7
                        Log.e(TAG, "Hmmm... seems that data block size is incorrect.");
                        return false;
                    }
                    // A 1-byte read is accepted only as the final block; anywhere earlier, it
                    // aborts the transfer.
                    if (length == 1 && i + 1 != historyCount + 3) {
                        Log.e(TAG, "Unexpected end of data!");
                        return false;
                    }
                    if (i == 0 || i == 1 || i == 2) {
                        // In normal mode, the blocks at i = 1 and 2 are read, which consumes their
                        // bytes, and then dropped, because the array has only one slot.
                        if (!(numMeasurement == 1 && i != 0)) {
                            measurements[i] = interpretData(aBuffer);
                        }
                    }
                    else {
                        historyMeasurements[i - 3] = interpretData(aBuffer);
                    }
                }
                return true;
            }
            catch (IOException e) {
                Log.e(TAG, "Reading data failed!", e);
                return false;
            }
        }

        /**
         * Layout of a 7-byte block. Bytes 0–2 are systolic, diastolic and pulse. Byte 3 holds day
         * in its low 6 bits, and byte 4 holds hour in its low 6 bits. The top 2 bits of bytes 3
         * and 4 form the month. Byte 5 is minutes. Byte 6 holds the year offset in its low 6 bits,
         * plus the two flags.
         */
        private HashMap<String, Integer> interpretData(byte[] aData) {
            HashMap<String, Integer> result = new HashMap<String, Integer>();
            result.put(SYS, b2i(aData[0]));
            result.put(DIA, b2i(aData[1]));
            result.put(HR, b2i(aData[2]));
            // The top bits of byte 3 are the low half of the month, and the top bits of byte 4 are
            // the high half. For example, byte 3 = 0x8F and byte 4 = 0x4A give month 2 + (1 << 2)
            // = 6, day 15 and hour 10.
            result.put(MONTH, ((aData[3] & 0xC0) >> 6) + (((aData[4] & 0xC0) >> 6) << 2));
            result.put(DAY, aData[3] & 0x3F);
            result.put(HOUR, aData[4] & 0x3F);
            result.put(MIN, b2i(aData[5]));
            result.put(YEAR, (aData[6] & 0x3F) + 2000);
            // The flags are stored as the masked bits, not shifted down, so callers should test
            // for a nonzero value.
            result.put(MAM, (aData[6] & 0x80));
            result.put(ARR, (aData[6] & 0x40));
            Log.i(TAG, "DATA result: " + result.toString());
            return result;
        }

    }
}
