/*
 * Decodes and encodes a target-scale reply that carries one user's profile: a user ID followed by
 * a counted list of length-type-value fields. createFromByteBuffer reads the fields into locals
 * that start at the UNKNOWN sentinels, then passes them to the constructor. toByteBuffer writes a
 * header, then only the fields that differ from those sentinels, and patches the field count once
 * it is known. Each field's length byte counts its type byte plus its value bytes, so a 2-byte
 * height has length 3.
 */
package com.melrato.vitadock.accessories.mcp.lingo.targetscale;

import android.util.Log;

import com.melrato.vitadock.accessories.TargetHexUtils;
import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolUtils;

import java.nio.ByteBuffer;

public class TSResponseUserInformations
        implements ITSResponse {

    private static final String TAG = "TSCommandResponseUserInformations";

    public static final TSCommandID COMMAND_ID = TSCommandID.RESPONSE_USER_INFO;
    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.TARGET_SCALE;

    /**
     * The request this reply answers, as reported by getCorrespondingCommandID.
     */
    public static final TSCommandID RESPONSE_TO_COMMAND_ID = TSCommandID.REQUEST_GET_USER_INFO;

    /**
     * Sentinel values that mean a field was absent; parsing starts from them and toByteBuffer
     * omits any field still equal to one of them.
     */
    public static final String UNKOWN_NAME = "";
    public static final short UNKNOWN_HEIGHT = 0;
    public static final short UNKNOWN_AGE = 0;
    public static final byte UNKOWN_SEX = -1;
    public static final int UNKNOWN_TARGET_WEIGHT = 0;

    public static final byte MALE = 0;
    public static final byte FEMALE = 1;

    private short mUserID;
    private String mName;
    private short mAge;
    private byte mSex;
    private short mHeight;
    private boolean mAthletics;
    private int mTargetWeight;

    /**
     * Expects the buffer to be positioned at the user ID, past the lingo and command bytes that
     * toByteBuffer writes first; a null buffer gives null.
     */
    public static final TSResponseUserInformations createFromByteBuffer(ByteBuffer aBuffer)
            throws LowLevelException {

        TSResponseUserInformations xInformations;
        if (aBuffer != null) {
            // Two or fewer bytes cannot hold the 2-byte user ID plus the field count byte.
            if (aBuffer.remaining() <= 2) {
                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }

            short mUserID = aBuffer.getShort();

            // The field count is read unsigned, so 0x80 means 128 fields rather than a negative
            // number that would skip the loop.
            int number = (aBuffer.get() & 0xFF);
            String mUserName = UNKOWN_NAME;
            short mUserHeight = UNKNOWN_HEIGHT;
            short mUserAge = UNKNOWN_AGE;
            byte mUserSex = UNKOWN_SEX;
            boolean mIsAthlete = false;
            int mUserTargetWeight = UNKNOWN_TARGET_WEIGHT;
            for (int i = 0; i < number; ++i) {
                // Known types read a fixed-size value and ignore the length; only the name and
                // unknown types use it to decide how many bytes to consume.
                byte length = aBuffer.get();
                byte type = aBuffer.get();
                switch (type) {
                    // String name
                    case 0x00:
                        // The length includes the type byte, so a length of 4 means a 3-byte name;
                        // a length of 1 or less leaves the name empty.
                        if (length > 1) {
                            --length;
                            mUserName = MelratoCommunicationProtocolUtils.readStringFromByteBuffer(aBuffer, length);
                        }
                        break;
                    // one byte age
                    case 0x01:
                        mUserAge = (short) (aBuffer.get() & 0xFF);
                        break;
                    // one byte sex
                    case 0x02:
                        // Any non-zero byte maps to FEMALE, so UNKOWN_SEX can only come from an
                        // absent field.
                        byte xWrittenSex = aBuffer.get();
                        if (xWrittenSex != 0x00) {
                            mUserSex = FEMALE;
                        } else {
                            mUserSex = MALE;
                        }
                        break;
                    // short (2byte) height
                    case 0x03:
                        mUserHeight = aBuffer.getShort();
                        break;
                    // int (4byte) target weight
                    case 0x04:
                        mUserTargetWeight = aBuffer.getInt();
                        break;
                    // sport activity yes/no
                    case 0x05:
                        byte xIsAthletic = aBuffer.get();
                        if (xIsAthletic != 0x00) {
                            mIsAthlete = true;
                        } else {
                            mIsAthlete = false;
                        }
                        break;

                    default:
                        Log.e(TAG, "Unknown field type : 0x" + TargetHexUtils.toHex(type));
                        // Skips the value bytes of an unrecognised type (the length minus the type
                        // byte) so that later fields stay aligned.
                        --length;
                        if (length > 0) {
                            byte[] tmp = new byte[length];
                            aBuffer.get(tmp);
                        }
                }
            }
            xInformations = new TSResponseUserInformations(
                    mUserID,
                    mUserName,
                    mUserAge,
                    mUserHeight,
                    mUserTargetWeight,
                    mUserSex,
                    mIsAthlete);
        } else {
            xInformations = null;
        }
        return xInformations;
    }

    public TSResponseUserInformations(short aUserID, String aName, short aAge, short aHeight, int aWeight, byte aSex,
                                      boolean aIsAthletics) {
        mUserID = aUserID;
        mName = aName;
        mAge = aAge;
        mHeight = aHeight;
        mTargetWeight = aWeight;
        mSex = aSex;
        mAthletics = aIsAthletics;
    }

    public short getAge() {
        return mAge;
    }

    public short getHeight() {
        return mHeight;
    }

    public String getName() {
        return mName;
    }

    public short getUserID() {
        return mUserID;
    }

    public int getTargetWeight() {
        return mTargetWeight;
    }

    public byte getSex() {
        return mSex;
    }

    public boolean isAthletics() {
        return mAthletics;
    }

    @Override
    public MelratoCommunicationProtocolLingo getLingo() {
        return LINGO;
    }

    @Override
    public TSCommandID getCommandID() {
        return COMMAND_ID;
    }

    @Override
    public TSCommandID getCorrespondingCommandID() {
        return RESPONSE_TO_COMMAND_ID;
    }

    @Override
    public void toByteBuffer(ByteBuffer aBuffer) {
        // Writes the lingo and command bytes that createFromByteBuffer does not read, followed by
        // the user ID.
        aBuffer.put(getLingo().asByte());
        aBuffer.put(getCommandID().asByte());
        aBuffer.putShort(getUserID());

        // Starts at one because the athletics field is always written; the byte at xPreOffset is a
        // placeholder that is overwritten at the end.
        byte xNumOfFiels = 1;
        int xPreOffset = aBuffer.position();
        aBuffer.put(xNumOfFiels);

        String name = getName();
        if(name != null && !name.equals(UNKOWN_NAME)) {
            int xNameSizeOffset = aBuffer.position();
            // Length 2 is a placeholder, because the real length is only known after the string is
            // written.
            aBuffer.put((byte) 2);
            aBuffer.put((byte) 0);
            int xSize = MelratoCommunicationProtocolUtils.writeStringToByteBuffer(aBuffer, name, 63);
            // An absolute put patches the length to the reported string size plus the type byte
            // without moving the position; a reported size of 3 gives 4.
            aBuffer.put(xNameSizeOffset, (byte)((xSize + 1) & 0xFF));
            xNumOfFiels += 1;
        }

        final short age = getAge();
        if(age != UNKNOWN_AGE) {
            // Age goes out as one byte, so values above 255 keep only their low eight bits,
            // matching the unsigned single-byte read in createFromByteBuffer.
            aBuffer.put((byte) 2);
            aBuffer.put((byte) 1);
            aBuffer.put((byte) (age & 0xFF));
            xNumOfFiels += 1;
        }
        final byte sex = getSex();
        // Sex is written as stored, whereas parsing turns any non-zero byte into FEMALE.
        if(sex != UNKOWN_SEX) {
            aBuffer.put((byte) 2);
            aBuffer.put((byte) 2);
            aBuffer.put(sex);
            xNumOfFiels += 1;
        }
        final short height = getHeight();
        if(height != UNKNOWN_HEIGHT) {
            aBuffer.put((byte) 3);
            aBuffer.put((byte) 3);
            aBuffer.putShort(height);
            xNumOfFiels += 1;
        }
        final int weight = getTargetWeight();
        if(weight != UNKNOWN_TARGET_WEIGHT) {
            aBuffer.put((byte) 5);
            aBuffer.put((byte) 4);
            aBuffer.putInt(weight);
            xNumOfFiels += 1;
        }
        // Athletics has no unknown sentinel, so every reply carries it as 1 or 0.
        aBuffer.put((byte) 2);
        aBuffer.put((byte) 5);
        aBuffer.put(isAthletics() ? (byte) 1 : (byte) 0);

        // Fills in the count reserved earlier; for example, with name and height set the count is
        // 1 + 1 + 1 = 3.
        aBuffer.put(xPreOffset, xNumOfFiels);
    }

    @Override
    public String toString() {
        StringBuilder xResult = new StringBuilder();
        xResult.append("  |- MCP LINGO : ").append(getLingo());
        xResult.append("\n  |- MCP COMMAND : ").append(getCommandID());
        xResult.append("\n  |- MCP ACKNOWLADGED COMMAND: ").append(getCorrespondingCommandID());
        xResult.append("\n  |- MCP USER ID : 0x").append(TargetHexUtils.toHex(getUserID()));
        xResult.append("\n  |- MCP USER NAME : ").append(getName());
        xResult.append("\n  |- MCP USER AGE : ").append(getAge());
        // Any non-zero value, including UNKOWN_SEX, prints as Female.
        xResult.append("\n  |- MCP USER SEX : ").append(getSex() != 0 ? "Female" : "Male");
        xResult.append("\n  |- MCP USER HEIGHT : ").append(getHeight());
        xResult.append("\n  |- MCP USER TARGET WEIGHT : ").append(getTargetWeight());
        xResult.append("\n  |- MCP USER IS ATHLET : ").append(isAthletics());
        return xResult.toString();
    }

    @Override
    public int sinceProtocolVersion() {
        return 0x1_0A00;
    }
}
