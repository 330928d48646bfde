package com.melrato.vitadock.accessories.mcp.lingo.targetscale;

import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolUtils;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.utils.ObjectHolder;

import java.nio.ByteBuffer;
import java.util.Date;

/**
 * Encodes and decodes scale measurement events. Each field is a record of length, type and value,
 * where the length counts the type byte plus the value.
 */
public final class TargetScaleLingoUtils {

    /**
     * Only events of type 3 that have a measurement are encoded. Anything else writes a single
     * zero field count, so the reader sees an empty record.
     */
    public static final void writeEventDataToByteBuffer(ByteBuffer aBuffer, EventData aEventData) {
        if (aEventData != null && aEventData.getMeasurment() != null && aEventData.getType() == CommonConstants.TYPE_TARGET) {
            TargetData td = (TargetData) aEventData.getMeasurment();

            // The count position is saved so the count can be overwritten once it is known which
            // optional fields were present.
            int nrofElementsPosition = aBuffer.position();
            short nrofElements = 1; // starts with one element, the date.
            // field count, patched at the end
            aBuffer.put((byte) 0x01);
            Date evDate = new Date(aEventData.getDate());
            aBuffer.put((byte) 8); // length
            aBuffer.put((byte) 0); // type: date
            MelratoCommunicationProtocolUtils.writeTimestampToByteBuffer(aBuffer, evDate);

            double measurementValue;
            // weight
            if (td.isWeightSet()) {
                measurementValue = td.getWeightInUnits(0);
                aBuffer.put((byte) 0x05); // length
                aBuffer.put((byte) 1); // type: weight
                // Weights are sent as integer thousandths, and the cast truncates: 72.5 becomes
                // 72500, and 72.5004 also becomes 72500.
                aBuffer.putInt((int) (measurementValue * 1000)); // scaled by 1000
                nrofElements++;
            }

            // bfa
            if (td.isBodyFatPercentageSet()) {
                measurementValue = td.getBodyFatPercentage();
                aBuffer.put((byte) 0x03); // length
                aBuffer.put((byte) 2); // type: body fat [0.1%]
                // Percentages are sent in tenths and truncated, so 22.25 becomes 222, which reads
                // back as 22.2.
                aBuffer.putShort((short) (((int) (measurementValue * 10)) & 0xFFFF));
                nrofElements++;
            }

            // bwa
            if (td.isBodyWaterPercentageSet()) {
                measurementValue = td.getBodyWaterPercentage();
                aBuffer.put((byte) 0x03); // length
                aBuffer.put((byte) 3); // type: body water [0.1%]
                aBuffer.putShort((short) (((int) (measurementValue * 10)) & 0xFFFF));
                nrofElements++;
            }

            // bone weight
            if (td.isBonesWeightSet()) {
                measurementValue = td.getBonesWeightInUnits(0);
                aBuffer.put((byte) 0x05); // length
                aBuffer.put((byte) 4); // type: bone weight
                aBuffer.putInt((int) (measurementValue * 1000)); // scaled by 1000
                nrofElements++;
            }

            // bmi
            if (td.isBmiSet()) {
                measurementValue = td.getBmi();
                aBuffer.put((byte) 0x03); // length
                aBuffer.put((byte) 5); // type: bmi [0.1]
                aBuffer.putShort((short) (((int) (measurementValue * 10)) & 0xFFFF));
                nrofElements++;
            }

            // muscular mass percent
            if (td.isMuscleWeightPercentageSet()) {
                measurementValue = td.getMuscleWeightPercentage();
                aBuffer.put((byte) 0x03); // length
                aBuffer.put((byte) 7); // type: muscle mass [0.1%]
                aBuffer.putShort((short) (((int) (measurementValue * 10)) & 0xFFFF));
                nrofElements++;
            }

            // write field count
            aBuffer.put(nrofElementsPosition, (byte) (nrofElements & 0xFF));
        } else {
            aBuffer.put((byte) 0x00); // nothing to write, zero fields
        }
    }

    public static final EventData readEventDataFromByteBuffer(ByteBuffer aBuffer) {
        // The field count is unsigned, and records may arrive in any order.
        short nrofFields = (short) (aBuffer.get() & 0xFF);

        Date evDate = null;
        // A value of -1.0 marks a field absent from the record. It is passed to TargetData
        // unchanged.
        double weight = -1.0;
        double boneWeight = -1.0;
        double bfa = -1.0; // bfa
        double bwa = -1.0; // bwa
        double bmi = -1.0; // bmi
        double bnmp = -1.0; // bnmp

        int len;
        int tmp;
        byte type;
        // start reading data
        short i;
        for (i = 0; i < nrofFields; ++i) {
            len = aBuffer.get() & 0xFF; // length
            type = aBuffer.get(); // type
            switch (type) {
                case 0x00: // date
                    evDate = MelratoCommunicationProtocolUtils.readTimestampFromByteBuffer(aBuffer);
                    break;

                case 0x01: // weight, scaled by 1000
                    tmp = aBuffer.getInt();
                    weight = ((double) tmp) / 1000.0;
                    break;

                case 0x02: // bfa [0.1%]
                    tmp = (short) (aBuffer.getShort() & 0xFFFF);
                    bfa = ((double) tmp) / 10.0; // 222 / 10 = 22.2%
                    break;

                case 0x03: // bwa [0.1%]
                    tmp = (short) (aBuffer.getShort() & 0xFFFF);
                    bwa = ((double) tmp) / 10.0; // 222 / 10 = 22.2%
                    break;

                case 0x04: // bone weight, scaled by 1000
                    tmp = aBuffer.getInt();
                    boneWeight = ((double) tmp) / 1000.0;
                    break;

                case 0x05: // bmi
                    // The BMI width is chosen by the length byte. A length of 2 carries a
                    // whole-number byte, and a length of 3 carries tenths, so 237 becomes 23.7.
                    if (len == 2) { // buffer length is 1 byte for bmi value encoded
                        tmp = (short) (aBuffer.get() & 0xFFFF);
                        bmi = tmp;
                    } else if (len == 3) { // bmi [0.1]
                        tmp = (short) (aBuffer.getShort() & 0xFFFF);
                        bmi = ((double) tmp) / 10.0;
                    }
                    break;

                case 0x06: // value read and ignored
                    tmp = aBuffer.getShort();
                    break;

                case 0x07: // bnmp [0.1%]
                    tmp = (short) (aBuffer.getShort() & 0xFFFF);
                    bnmp = ((double) tmp) / 10.0; // 222 / 10 = 22.2%
                    break;
            }
        }
        // data read, read complete
        TargetData tData = new TargetData(weight, bnmp, boneWeight, bfa, bwa, bmi, 0, -1.0, -1.0, false);

        // scale event data has been read, create EventData object
        return new EventData(evDate.getTime(), CommonConstants.TYPE_TARGET, tData);
    }

    public static final void writeLiveEventDataToByteBuffer(ByteBuffer aBuffer, EventData aEventData, boolean aIsLastLiveMeasurment) {
        if (aEventData != null && aEventData.getMeasurment() != null && aEventData.getType() == CommonConstants.TYPE_TARGET) {
            TargetData td = (TargetData) aEventData.getMeasurment();

            int nrofElementsPosition = aBuffer.position();
            // Live records always carry the date and the last-measurement flag, so the count
            // starts at 2.
            short nrofElements = 2; // starts with two elements, the date and the last flag.
            // field count, patched at the end
            aBuffer.put((byte) 0x02);
            Date evDate = new Date(aEventData.getDate());
            aBuffer.put((byte) 8); // length
            aBuffer.put((byte) 0); // type: date
            MelratoCommunicationProtocolUtils.writeTimestampToByteBuffer(aBuffer, evDate);

            aBuffer.put((byte) 0x02); // length
            aBuffer.put((byte) 8); // type: last live event flag
            // Any nonzero byte is read back as last, so 0x7F and 1 both mean true.
            aBuffer.put(aIsLastLiveMeasurment ? (byte) 0x7F : (byte) 0x00); // last live event data boolean flag data byte

            double measurementValue;
            // weight
            if (td.isWeightSet()) {
                measurementValue = td.getWeightInUnits(0);
                aBuffer.put((byte) 0x05); // length
                aBuffer.put((byte) 1); // type: weight
                aBuffer.putInt((int) (measurementValue * 1000)); // scaled by 1000
                nrofElements++;
            }

            // bfa
            if (td.isBodyFatPercentageSet()) {
                measurementValue = td.getBodyFatPercentage();
                aBuffer.put((byte) 0x03); // length
                aBuffer.put((byte) 2); // type: body fat [0.1%]
                aBuffer.putShort((short) (((int) (measurementValue * 10)) & 0xFFFF));
                nrofElements++;
            }

            // bwa
            if (td.isBodyWaterPercentageSet()) {
                measurementValue = td.getBodyWaterPercentage();
                aBuffer.put((byte) 0x03); // length
                aBuffer.put((byte) 3); // type: body water [0.1%]
                aBuffer.putShort((short) (((int) (measurementValue * 10)) & 0xFFFF));
                nrofElements++;
            }

            // bone weight
            if (td.isBonesWeightSet()) {
                measurementValue = td.getBonesWeightInUnits(0);
                aBuffer.put((byte) 0x05); // length
                aBuffer.put((byte) 4); // type: bone weight
                aBuffer.putInt((int) (measurementValue * 1000)); // scaled by 1000
                nrofElements++;
            }

            // bmi
            if (td.isBmiSet()) {
                measurementValue = td.getBmi();
                aBuffer.put((byte) 0x02); // length
                aBuffer.put((byte) 5); // type: bmi, 8-bit unsigned
                // The BMI is written twice, as a whole number under type 5 and in tenths under
                // type 9. For example, 23.76 gives 23 and 237, and the pair adds 2 to the count.
                aBuffer.put((byte) (((int) (measurementValue)) & 0xFF));

                aBuffer.put((byte) 0x03); // length
                aBuffer.put((byte) 9); // type: extended bmi [0.1]
                aBuffer.putShort((short) (((int) (measurementValue * 10)) & 0xFFFF));
                nrofElements += 2;
            }

            // muscular mass percent
            if (td.isMuscleWeightPercentageSet()) {
                measurementValue = td.getMuscleWeightPercentage();
                aBuffer.put((byte) 0x03); // length
                aBuffer.put((byte) 7); // type: muscle mass [0.1%]
                aBuffer.putShort((short) (((int) (measurementValue * 10)) & 0xFFFF));
                nrofElements++;
            }

            // write field count
            aBuffer.put(nrofElementsPosition, (byte) (nrofElements & 0xFF));
        } else {
            aBuffer.put((byte) 0x00); // nothing to write, zero fields
        }
    }

    public static final EventData readLiveEventDataFromByteBuffer(ByteBuffer aBuffer, ObjectHolder<Boolean> aIsLast) {
        short nrofFields = (short) (aBuffer.get() & 0xFF);

        Date evDate = null;
        double weight = -1.0;
        // This flag lets the type 9 tenths value win over type 5, whichever of the two records
        // arrives first.
        boolean readExtendedBMI = false;
        double boneWeight = -1.0;
        double bfa = -1.0; // bfa
        double bwa = -1.0; // bwa
        double bmi = -1.0; // bmi
        double bnmp = -1.0; // bnmp
        // isLast value
        boolean mIsLast = false;

        int len;
        int tmp;
        byte type;
        // start reading data
        short i;
        for (i = 0; i < nrofFields; ++i) {
            len = aBuffer.get() & 0xFF; // length
            type = aBuffer.get(); // type
            switch (type) {
                case 0x00: // date
                    evDate = MelratoCommunicationProtocolUtils.readTimestampFromByteBuffer(aBuffer);
                    break;

                case 0x01: // weight, scaled by 1000
                    tmp = aBuffer.getInt();
                    // In live data a zero value means no change, so the field keeps its -1.0
                    // "absent" value instead of becoming 0.
                    if (tmp != 0) // weight changed
                        weight = ((double) tmp) / 1000.0;
                    break;

                case 0x02: // bfa [0.1%]
                    tmp = (short) (aBuffer.getShort() & 0xFFFF);
                    if (tmp != 0) // bfa changed
                        bfa = ((double) tmp) / 10.0; // 222 / 10 = 22.2%
                    break;

                case 0x03: // bwa [0.1%]
                    tmp = (short) (aBuffer.getShort() & 0xFFFF);
                    if (tmp != 0) // bwa changed
                        bwa = ((double) tmp) / 10.0; // 222 / 10 = 22.2%
                    break;

                case 0x04: // bone weight, scaled by 1000
                    tmp = aBuffer.getInt();
                    if (tmp != 0) // bone weight changed
                        boneWeight = ((double) tmp) / 1000.0;
                    break;

                case 0x05: // bmi, 8-bit unsigned
                    int tmpBmi = aBuffer.get() & 0xFF;
                    // A type 5 value only fills the BMI while no type 9 record has been seen. A
                    // later type 9 record overwrites it.
                    if (!readExtendedBMI) // only update bmi value if no extended bmi value received
                        bmi = (short) tmpBmi;
                    break;

                case 0x06: // value read and ignored
                    short tmpCO = (short) (0xFFFF & aBuffer.getShort());
                    if (tmpCO != 0)
                        ;
                    break;

                case 0x07: // bnmp [0.1%]
                    tmp = (short) (aBuffer.getShort() & 0xFFFF);
                    if (tmp != 0) // bnmp changed
                        bnmp = ((double) tmp) / 10.0; // 222 / 10 = 22.2%
                    break;

                case 0x08: // last live event data boolean flag data
                    byte isLastTmp = aBuffer.get();
                    mIsLast = isLastTmp != 0;
                    break;

                case 0x09: // extended bmi [0.1]
                    tmp = (short) (aBuffer.getShort() & 0xFFFF);
                    bmi = ((double) tmp) / 10.0;
                    readExtendedBMI = true;
                    break;
            }
        }
        // data read, read complete
        TargetData tData = new TargetData(weight, bnmp, boneWeight, bfa, bwa, bmi, 0, -1.0, -1.0, false);

        // The last-measurement flag is returned through the holder. It is set to false when no
        // type 8 record was present.
        aIsLast.set(mIsLast);

        // scale event data has been read, create EventData object
        return new EventData(evDate.getTime(), CommonConstants.TYPE_TARGET, tData);
    }
}
