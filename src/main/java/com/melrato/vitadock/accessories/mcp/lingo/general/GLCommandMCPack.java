package com.melrato.vitadock.accessories.mcp.lingo.general;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;
import com.melrato.vitadock.accessories.mcp.lingo.bootloader.BLCommandID;
import com.melrato.vitadock.accessories.mcp.lingo.targetscale.TSCommandID;

import java.nio.ByteBuffer;

/**
 * The pack command for a single command.
 *
 */
public class GLCommandMCPack implements IGLResponse
{
    /** The command ID */
    public static final GLCommandID COMMAND_ID = GLCommandID.MC_PACK;
    
    /** The lingo */
    public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.GENERAL;
    
    /**
     * Creates a <code>GLCommandMCPack</code> from <code>aBuffer</code>.
     * 
     * @param aBuffer The {@link ByteBuffer}
     * @return The newly created <code>GLCommandMCPack</code>
     * @throws LowLevelException Invalid input
     */
    public static final GLCommandMCPack createFromByteBuffer(ByteBuffer aBuffer) throws LowLevelException
    {
        // Stays null only when aBuffer is null.
        GLCommandMCPack sRet = null;
        
        if (null != aBuffer)
        {
            // Accepts 3 or 4 remaining bytes: a status byte, a lingo byte and a two-byte command
            // ID. With only 3 bytes, the getShort below throws BufferUnderflowException instead of
            // LowLevelException.
            if ((aBuffer.remaining() > 2) && (aBuffer.remaining() < 5))
            {
                // The status is read before the lingo; fromByte turns an unknown status into
                // UNKNOWN_STATUS rather than failing.
                GLMCPackStatusID tStatus = GLMCPackStatusID.fromByte(aBuffer.get());
                MelratoCommunicationProtocolLingo tLingo = MelratoCommunicationProtocolLingo.fromByte(aBuffer.get());
                
                if (MelratoCommunicationProtocolLingo.GENERAL.equals(tLingo))
                {
                    // An unknown general command ID yields null, and the GLCommandID constructor
                    // then throws NullPointerException rather than LowLevelException.
                    GLCommandID tCommand = GLCommandID.fromShort(aBuffer.getShort());
                    sRet = new GLCommandMCPack(tStatus, tCommand);
                }
                else if (MelratoCommunicationProtocolLingo.TARGET_SCALE.equals(tLingo))
                {
                    // The command is always two bytes on the wire, but for this lingo only the low
                    // byte is kept by the cast.
                    TSCommandID tCommand = TSCommandID.fromByte((byte)aBuffer.getShort());
                    sRet = new GLCommandMCPack(tStatus, tCommand);
                }
                else if (MelratoCommunicationProtocolLingo.BOOT_LOADER.equals(tLingo))
                {
                    // As with the target scale lingo, only the low byte of the two-byte field
                    // identifies the command.
                    BLCommandID tCommand = BLCommandID.fromByte((byte)aBuffer.getShort());
                    sRet = new GLCommandMCPack(tStatus, tCommand);
                }
                else
                {
                    // Any lingo other than the three handled ones is rejected, which also covers a
                    // lingo byte that fromByte cannot map.
                    throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
                }
            }
            else
            {
                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
            }
        }
        
        return (sRet);
    }
    
    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------
    // Members
    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------
    
    /** The status */
    private GLMCPackStatusID mStatus;
    
    /** The command id of <code>this</code> response. */
    private Object mAcknowledgedCommand;
    
    /** The corresponding lingo */
    private MelratoCommunicationProtocolLingo mAcknowledgedLingo;
    
    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------
    // Construction / Destruction / Clone
    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------
    
    /**
     * Creates an instance of <code>GLCommandMCPack</code> with
     * corresponding status and command id of the command which shall be handled as an Object.
     * 
     * @param aStatus The {@link GLMCPackStatusID}
     * @param aAcknowledgedCommandID The corresponding command as an Object.
     */
    public GLCommandMCPack(GLMCPackStatusID aStatus, Object aAcknowledgedCommandID)
    {
        // Both values are required; rejecting null here keeps the getters and toByteBuffer from
        // ever seeing null from this constructor.
        if ((null == aStatus) || (null == aAcknowledgedCommandID))
        {
            throw new NullPointerException("Status and/or command id cannot by null!");
        }
        
        mStatus = aStatus;
        mAcknowledgedCommand = aAcknowledgedCommandID;
        
        // The lingo is picked from the runtime type, because a caller of this overload only has
        // the command as an Object.
        if (aAcknowledgedCommandID instanceof GLCommandID)
        {
            mAcknowledgedLingo = MelratoCommunicationProtocolLingo.GENERAL;
        }
        else if (aAcknowledgedCommandID instanceof TSCommandID)
        {
            mAcknowledgedLingo = MelratoCommunicationProtocolLingo.TARGET_SCALE;
        }
        else if (aAcknowledgedCommandID instanceof BLCommandID)
        {
            mAcknowledgedLingo = MelratoCommunicationProtocolLingo.BOOT_LOADER;
        }
        else
        {
            // Unknown error ...
            mAcknowledgedLingo = MelratoCommunicationProtocolLingo.GENERAL;
            // An unsupported command type is not rejected; the pack is turned into a BAD_COMMAND
            // acknowledgement of MC_PACK itself.
            mAcknowledgedCommand = GLCommandID.MC_PACK;
            mStatus = GLMCPackStatusID.BAD_COMMAND;
        }
    }
    
    /**
     * Creates an instance of <code>GLCommandMCPack</code> with corresponding status and
     * command id of the command which shall be handled.
     * 
     * @param aStatus The {@link GLMCPackStatusID}
     * @param aAcknowledgedCommandID The corresponding command
     */
    public GLCommandMCPack(GLMCPackStatusID aStatus, GLCommandID aAcknowledgedCommandID)
    {
        // The typed constructors repeat the same null check, so every constructor keeps the fields
        // non-null.
        if ((null == aStatus) || (null == aAcknowledgedCommandID))
        {
            throw new NullPointerException("Status and/or command id cannot by null!");
        }
        
        mStatus = aStatus;
        mAcknowledgedLingo = MelratoCommunicationProtocolLingo.GENERAL;
        mAcknowledgedCommand = aAcknowledgedCommandID;
    }
    
    /**
     * Creates an instance of <code>GLCommandMCPack</code> with corresponding status and
     * command id of the command which shall be handled.
     * 
     * @param aStatus The {@link GLMCPackStatusID}
     * @param aAcknowledgedCommandID The corresponding command
     */
    public GLCommandMCPack(GLMCPackStatusID aStatus, TSCommandID aAcknowledgedCommandID)
    {
        if ((null == aStatus) || (null == aAcknowledgedCommandID))
        {
            throw new NullPointerException("Status and/or command id cannot by null!");
        }
        
        mStatus = aStatus;
        mAcknowledgedLingo = MelratoCommunicationProtocolLingo.TARGET_SCALE;
        mAcknowledgedCommand = aAcknowledgedCommandID;
    }
    
    /**
     * Creates an instance of <code>GLCommandMCPack</code> with corresponding status and
     * command id of the command which shall be handled.
     * 
     * @param aStatus The {@link GLMCPackStatusID}
     * @param aAcknowledgedCommandID The corresponding command
     */
    public GLCommandMCPack(GLMCPackStatusID aStatus, BLCommandID aAcknowledgedCommandID)
    {
        if ((null == aStatus) || (null == aAcknowledgedCommandID))
        {
            throw new NullPointerException("Status and/or command id cannot by null!");
        }
        
        mStatus = aStatus;
        mAcknowledgedLingo = MelratoCommunicationProtocolLingo.BOOT_LOADER;
        mAcknowledgedCommand = aAcknowledgedCommandID;
    }
    
    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------
    // Methods
    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------
    
    /**
     * The status of <code>this</code> Pack.
     * 
     * @return The {@link GLMCPackStatusID}
     */
    public GLMCPackStatusID getStatusID()
    {
        return (mStatus);
    }
    
    /**
     * The lingo of the command which has been acknowledged by <code>this</code> Pack.
     * 
     * @return The {@link MelratoCommunicationProtocolLingo}
     */
    public MelratoCommunicationProtocolLingo getAcknowledgedCommandLingo()
    {
        return (mAcknowledgedLingo);
    }
    
    /**
     * The command of the command which has been acknowledged by <code>this</code> Pack.
     * 
     * @return The command which has been acknowledged
     */
    public Object getAcknowledgedCommandID()
    {
        return (mAcknowledgedCommand);
    }
    
    /*
     * (non-Javadoc)
     * @see
     * com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolRequest#getLingo()
     */
    @Override
    public MelratoCommunicationProtocolLingo getLingo()
    {
        return (LINGO);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolRequest#getCommandID()
     */
    @Override
    public GLCommandID getCommandID()
    {
        return (COMMAND_ID);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.melrato.vitadock.accessories.mcp.lingo.general.IGLResponse#getCorrespondingCommandID()
     */
    @Override
    public GLCommandID getCorrespondingCommandID()
    {
        // Always null: a pack acknowledges whatever command its payload names, not one fixed
        // request.
        return (null);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return ("  |- MCP LINGO : " + this.getLingo() + //
                "\n  |- MCP COMMAND : " + this.getCommandID() + //
                "\n  |- MCP ACKNOWLADGED COMMAND LINGO : " + this.getAcknowledgedCommandLingo() + //
                "\n  |- MCP ACKNOWLADGED COMMAND : " + this.getAcknowledgedCommandID() + //
                "\n  |- MCP STATUS : " + this.getStatusID());
    }
    
    /*
     * (non-Javadoc)
     * @see com.melrato.vitadock.accessories.IByteBufferSerializable#toByteBuffer(java.nio.ByteBuffer)
     */
    @Override
    public void toByteBuffer(ByteBuffer aBuffer)
    {
        // Fill buffer
        aBuffer.put(this.getLingo().asByte());
        // The acknowledgement payload follows: a status byte, a lingo byte and a two-byte command,
        // giving 7 bytes in total.
        aBuffer.putShort(this.getCommandID().asShort());
        aBuffer.put(this.getStatusID().asByte());
        
        // The lingo is worked out again from the command's type instead of using
        // mAcknowledgedLingo; the constructors keep the two consistent.
        Object tCom = this.getAcknowledgedCommandID();
        if (null != tCom)
        {
            MelratoCommunicationProtocolLingo tLingo = null;
            
            if (tCom instanceof GLCommandID)
            {
                tLingo = MelratoCommunicationProtocolLingo.GENERAL;
            }
            else if (tCom instanceof TSCommandID)
            {
                tLingo = MelratoCommunicationProtocolLingo.TARGET_SCALE;
            }
            else if (tCom instanceof BLCommandID)
            {
                tLingo = MelratoCommunicationProtocolLingo.BOOT_LOADER;
            }
            
            // tLingo stays null only if the acknowledged command is not one of the three handled
            // enum types.
            if (null != tLingo)
            {
                aBuffer.put(tLingo.asByte());
                
                switch (tLingo)
                {
                    case GENERAL:
                        aBuffer.putShort(((GLCommandID)tCom).asShort());
                        break;
                    
                    case TARGET_SCALE:
                        // A one-byte command ID is widened into the two-byte field so the frame
                        // layout matches the general lingo; a negative byte is sign-extended, so
                        // 0x80 becomes 0xFF80.
                        aBuffer.putShort(((TSCommandID)tCom).asByte());
                        break;
                    
                    case BOOT_LOADER:
                        aBuffer.putShort(((BLCommandID)tCom).asByte());
                        break;
                    
                    default:
                    {
                        // N/A
                    }
                }
            }
            else
            {
                // Fallback frame: the general lingo with command 0x0000, so the message keeps its
                // fixed length.
                aBuffer.put(this.getLingo().asByte());
                aBuffer.putShort(GLCommandID.REQUEST_LINGO_PROTOCOL_VERSION.asShort());
            }
        }
        else
        {
            // Error case - just fill up buffer
            aBuffer.put(this.getLingo().asByte());
            aBuffer.putShort(GLCommandID.REQUEST_LINGO_PROTOCOL_VERSION.asShort());
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolMessage#sinceProtocolVersion()
     */
    @Override
    public int sinceProtocolVersion()
    {
        // The same protocol version is used by all of the general lingo messages.
        return (0x00020000);
    }
}
