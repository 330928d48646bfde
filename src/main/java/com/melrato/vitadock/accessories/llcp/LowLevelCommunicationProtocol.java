/*
 * Runs a framed, checksummed request/acknowledge protocol with an accessory over a pair of byte
 * channels, using one reader thread and one writer thread. The reader syncs on a start byte,
 * checks the checksum and turns the frame into a command object. Acknowledgements are matched to
 * pending requests by transaction ID; incoming requests are passed on as new requests. Callers
 * queue requests and responses, and the writer thread sends them, giving each request a fresh
 * transaction ID and waiting for its acknowledgement. Both threads post results, timeouts and I/O
 * failures to a Handler, so listener callbacks run on the handler's thread, and an I/O failure
 * stops both loops.
 */
package com.melrato.vitadock.accessories.llcp;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melrato.vitadock.accessories.TargetHexUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

/**
 * Implementation of the low level communication protocol used with accessories.
 *
 */
public class LowLevelCommunicationProtocol
{

    /**
     * The handler message codes below are told apart only by value inside handleMessage, so each
     * must differ from the others; arg1 of these messages carries the transaction ID.
     */
    protected static final int READER_THREAD_WHAT_REQUEST_FRAME_RECIEVED = 695541;

    protected static final int READER_THREAD_WHAT_RESPONSE_FRAME_RECIEVED = 694517;

    protected static final String READER_THREAD_NAME = "LLCP reader thread";

    protected static final int READER_THREAD_WHAT_IO_EXCEPTION = 692494;

    protected static final String WRITER_THREAD_NAME = "LLCP writer thread";

    protected static final int WRITER_THREAD_WHAT_IO_EXCEPTION = 909582;

    protected static final int WRITER_THREAD_WHAT_REQUEST_TIMEOUT = 911128;

    private static final String TAG = "LLCP";

    private static final String TAG_READER = "LLCP reader";

    private static final String TAG_WRITER = "LLCP writer";

    /**
     * These log tags mark the direction and kind of each raw frame: A for acknowledgements, Q for
     * requests.
     */
    private static final String TAG_RAW_A_RECEIVED = "DEVICE ---A--> ANDROID";

    private static final String TAG_RAW_A_SENDED = "DEVICE <--A--- ANDROID";

    private static final String TAG_RAW_Q_RECEIVED = "DEVICE ---Q--> ANDROID";

    private static final String TAG_RAW_Q_SENDED = "DEVICE <--Q--- ANDROID";

    /**
     * Every frame starts with this byte. The reader drops any other byte it finds where a frame
     * should start, until this value shows up again.
     */
    private static final byte FRAME_START = 0x55;

    private static final byte FRAME_GENERAL_LINGO = 0x00;

    /**
     * A zero length byte cannot be a real short length, so it marks the long form, where a
     * two-byte big-endian length follows. Because the marker is zero, counting it in the checksum
     * sum changes nothing.
     */
    private static final byte FRAME_BIG_PACKAGE_MARKER = 0x00;

    /**
     * Payloads up to this many bytes use the single length byte; longer ones use the marker plus
     * two length bytes, e.g. 300 is sent as 0x00 0x01 0x2C.
     */
    private static final int FRAME_MAX_SINGLE_BYTE_LENGTH = 252;

    /**
     * Size of buffers used for reading and writing frames.
     */
    private static final int BUFFER_SIZE = 0xffff;

    /**
     * Keeps the reader loop going; cleared by the reader itself on interrupt or end of stream, and
     * by the handler when it cleans up after an I/O failure.
     */
    private boolean mReaderRunning;

    private Thread mReaderThread;

    /**
     * Transaction ID of the last request accepted from the accessory; set to -1 when the reader
     * starts.
     */
    private short mAccessoryLastSentTransactionID;

    private ByteBuffer mReaderBuffer;

    private ReadableByteChannel mReaderChannel;

    /**
     * Every thread posts here, so listener callbacks and connection state changes all run on the
     * one thread the handler belongs to.
     */
    private Handler mHandler;

    /* WRITER SPECJALISTYCZNE */
    private boolean mWriterRunning;

    /**
     * Counter for outgoing request IDs. It starts at 0, so the first request goes out as 1, and it
     * wraps within 16 bits.
     */
    private short mDeviceLastSentTransactionID;

    private Thread mWriterThread;

    /**
     * Plain LinkedLists shared by callers and the writer thread; every access is wrapped in
     * synchronized on the queue itself.
     */
    private Queue<LowLevelCommandPackage<ILowLevelRequest>> mDeviceRequestsQueue;

    private Queue<LowLevelCommandPackage<ILowLevelResponse>> mDeviceResponsesQueue;

    /**
     * Requests sent with a non-zero timeout, keyed by transaction ID, until an acknowledgement
     * arrives or they time out. The reader, the writer and the timeout sweep all remove from it,
     * and only the call whose remove returns the entry acts on it.
     */
    private ConcurrentHashMap<Short, LowLevelCommandPackage<ILowLevelRequest>> mDeviceNotAcknowledgeRequests;

    private ByteBuffer mWriterBuffer;

    private WritableByteChannel mWriterChannel;

    private ILowLevelCommunicationProtocolListener mLowLevelCommunicationProtocolListener;

    /**
     * Set only when the accessory asks to start authentication, and cleared when either thread
     * hits an I/O failure.
     */
    private boolean mAuthenticated = false;

    /**
     * Monitor that the writer waits on between frames. Enqueueing, received acknowledgements and
     * the I/O cleanup all call notifyAll on it so the writer wakes early.
     */
    protected final Object mWriterSleeper;

    /**
     * Posts a matched acknowledgement to the handler. The transaction ID is masked to 0..65535
     * because arg1 is an int and a negative short would otherwise sign-extend.
     */
    protected void notifyAboutNewResponse(LowLevelCommandPackage<ILowLevelRequest> aCommandPackage)
    {
        Message m = mHandler.obtainMessage(READER_THREAD_WHAT_RESPONSE_FRAME_RECIEVED, aCommandPackage);
        m.arg1 = aCommandPackage.getTransactionID() & 0xffff;
        mHandler.sendMessage(m);
    }

    /**
     * Posts a request that came from the accessory to the handler, carrying its transaction ID the
     * same unsigned way.
     */
    protected void notifyAboutNewRequest(LowLevelCommandPackage<ILowLevelRequest> aCommandPackage)
    {
        Message m = mHandler.obtainMessage(READER_THREAD_WHAT_REQUEST_FRAME_RECIEVED, aCommandPackage);
        m.arg1 = aCommandPackage.getTransactionID() & 0xffff;
        mHandler.sendMessage(m);
    }

    /**
     * Posts a request the writer gave up on to the handler as a timeout message; handleMessage
     * then reports the exception stored in the package.
     */
    protected void notifyAboutRequestException(LowLevelCommandPackage<ILowLevelRequest> aCommand)
    {
        Message m = mHandler.obtainMessage(WRITER_THREAD_WHAT_REQUEST_TIMEOUT, aCommand);
        m.arg1 = aCommand.getTransactionID() & 0xffff;
        mHandler.sendMessage(m);
    }

    /**
     * Runs on the handler's thread and turns posted messages into acknowledgement frames, listener
     * calls and connection cleanup. Any Throwable is caught and logged, so a failing listener
     * cannot break the handler.
     */
    public void handleMessage(Message aMessage)
    {
        try
        {
            switch (aMessage.what)
            {

                case LowLevelCommunicationProtocol.READER_THREAD_WHAT_REQUEST_FRAME_RECIEVED:

                    if (aMessage.obj != null && aMessage.obj instanceof LowLevelCommandPackage)
                    {
                        ILowLevelRequest llc = ((LowLevelCommandPackage<ILowLevelRequest>) aMessage.obj)
                                .getLowLevelCommand();

                        // A start-authentication request is answered with a SKIP_AUTHENTICATION
                        // acknowledgement, and the session counts as authenticated at once; no
                        // further exchange is needed.
                        if (LowLevelCommandID.REQUEST_START_AUTHENTICATION.equals(llc.getID()))
                        {
                            // The transaction ID comes back from arg1 as an unsigned int and is
                            // narrowed to short again, e.g. arg1 65534 becomes -2, the same 16
                            // bits the accessory sent.
                            enqueueResponseCommand(new DeviceResponseAcknowledge(llc.getID(),
                                    LowLevelStatus.SKIP_AUTHENTICATION), (short) (aMessage.arg1 & 0xffff));
                            mAuthenticated = true;
                            mLowLevelCommunicationProtocolListener.onConnectionAvailable();
                        }
                        else if (LowLevelCommandID.REQUEST_ACCESSORY_DATA_TRANSFER.equals(llc.getID()))
                        {
                            // The data transfer is acknowledged with SUCCESS before the listener
                            // runs, so a failure inside the listener cannot hold back or change
                            // that acknowledgement.
                            AbstractAccessoryDataTransferRequest acdt = (AbstractAccessoryDataTransferRequest) llc;
                            enqueueResponseCommand(new DeviceResponseAcknowledge(llc.getID(), LowLevelStatus.SUCCESS),
                                    (short) (aMessage.arg1 & 0xffff));
                            try // to get rid of bad behaving listeners
                            {
                                mLowLevelCommunicationProtocolListener.onAccessoryTransferData(acdt);
                            }
                            catch (Throwable t)
                            {
                                Log.e(TAG, "Exception thrown by listener!", t);
                            }
                        }
                        else
                        {
                            Log.e(TAG, "Unknown request!");
                        }

                    }

                    break;

                case LowLevelCommunicationProtocol.READER_THREAD_WHAT_RESPONSE_FRAME_RECIEVED:

                    // An acknowledgement matched by the reader. The package carries the caller's
                    // listener from enqueueRequestCommand, and requests queued with a null
                    // listener get an EmptyListener instead.
                    if (aMessage.obj instanceof LowLevelCommandPackage)
                    {
                        LowLevelCommandPackage<ILowLevelRequest> pce = (LowLevelCommandPackage<ILowLevelRequest>) aMessage.obj;
                        ILowLevelResponseListener<ILowLevelRequest> listener = pce.getResponseListener();

                        if (listener != null)
                        {
                            // If the package holds a result, the stored exception or response is
                            // delivered; otherwise the caller hears of a timeout. The same check
                            // in the timeout case keeps one outcome from being reported twice.
                            if (pce.isSetAndInvalidate())
                            {
                                if (pce.getException() != null)
                                {
                                    listener.onResponseFailure(pce.getException(), pce.getLowLevelCommand());
                                }
                                else
                                {
                                    // success / failure response
                                    // pce.getLowLevelCommand != null due to response addition
                                    ILowLevelResponse r = pce.getResponse();
                                    // The acknowledgement arrived, but only a success status
                                    // counts as success; any other status reaches the listener as
                                    // a LowLevelCommunicationProtocolException holding that
                                    // status.
                                    if (LowLevelStatus.isSuccess(r.getStatus()))
                                    {
                                        listener.onResponseSuccess(pce.getLowLevelCommand(), pce.getResponse());
                                    }
                                    else
                                    {
                                        listener.onResponseFailure(
                                                new LowLevelCommunicationProtocolException(r.getStatus()),
                                                pce.getLowLevelCommand());
                                    }
                                }
                            }
                            else
                            {
                                // No result is stored, so the request is reported as timed out.
                                listener.onResponseFailure(
                                        new TimeoutException("Timeout reached on command:\n    "
                                                + pce.getLowLevelCommand().toString()),
                                        pce.getLowLevelCommand());
                            }
                        }

                        // Wakes the writer if it is waiting on this request, so it can see the
                        // entry is gone from the pending map and move to the next request before
                        // the timeout runs out.
                        synchronized (mWriterSleeper)
                        {
                            mWriterSleeper.notifyAll();
                        }
                    }

                    break;

                // Posted by the writer when a pending request expired; the result delivery is the
                // same as for acknowledgements, except the writer is not woken, since it posted
                // this itself.
                case WRITER_THREAD_WHAT_REQUEST_TIMEOUT:

                    if (aMessage.obj instanceof LowLevelCommandPackage)
                    {
                        LowLevelCommandPackage<ILowLevelRequest> pce = (LowLevelCommandPackage<ILowLevelRequest>) aMessage.obj;
                        ILowLevelResponseListener<ILowLevelRequest> listener = pce.getResponseListener();

                        if (listener != null)
                        {
                            if (pce.isSetAndInvalidate())
                            {
                                if (pce.getException() != null)
                                {
                                    listener.onResponseFailure(pce.getException(), pce.getLowLevelCommand());
                                }
                                else
                                {
                                    // success / failure response
                                    // pce.getLowLevelCommand != null due to response addition
                                    ILowLevelResponse r = pce.getResponse();
                                    if (LowLevelStatus.isSuccess(r.getStatus()))
                                    {
                                        listener.onResponseSuccess(pce.getLowLevelCommand(), pce.getResponse());
                                    }
                                    else
                                    {
                                        listener.onResponseFailure(
                                                new LowLevelCommunicationProtocolException(r.getStatus()),
                                                pce.getLowLevelCommand());
                                    }
                                }
                            }
                            else
                            {
                                listener.onResponseFailure(
                                        new TimeoutException("Timeout reached on command:\n    "
                                                + pce.getLowLevelCommand().toString()),
                                        pce.getLowLevelCommand());
                            }
                        }
                    }

                    break;

                // READER THREAD EXCEPTIONS :

                case LowLevelCommunicationProtocol.READER_THREAD_WHAT_IO_EXCEPTION:

                    Log.v(TAG, "Cleaning after IOException");

                    // Cleanup after a failed read: both loop flags are cleared and the writer is
                    // woken so it can see its flag.
                    mAuthenticated = false;

                    mWriterRunning = false;
                    mReaderRunning = false;

                    synchronized (mWriterSleeper)
                    {

                        mWriterSleeper.notifyAll();
                    }

                    // Interrupting stops blocking reads and waits. Both thread references are then
                    // dropped, so this protocol instance cannot send or receive again.
                    mReaderThread.interrupt();
                    mWriterThread.interrupt();

                    mReaderThread = null;
                    mWriterThread = null;

                    // Listener is told the connection is gone only after both loops have been told
                    // to stop.
                    mLowLevelCommunicationProtocolListener.onConnectionUnavailable();

                    break;

                // WRITER THREAD EXCEPTIONS :

                case LowLevelCommunicationProtocol.WRITER_THREAD_WHAT_IO_EXCEPTION:

                    // Same cleanup as for a reader failure: whichever thread fails first ends the
                    // whole connection.
                    Log.v(TAG, "Cleaning after IOException");

                    mAuthenticated = false;

                    mWriterRunning = false;
                    mReaderRunning = false;

                    synchronized (mWriterSleeper)
                    {

                        mWriterSleeper.notifyAll();
                    }

                    mReaderThread.interrupt();
                    mWriterThread.interrupt();

                    mReaderThread = null;
                    mWriterThread = null;

                    mLowLevelCommunicationProtocolListener.onConnectionUnavailable();

                    break;

                // Only the message codes declared here are expected; anything else is just logged
                // with all its fields.
                default:

                    Log.e(TAG, "Unknown message!\n\twhat: " + aMessage.what + "\n\targ1: " + aMessage.arg1
                            + "\n\targ2: " + aMessage.arg2 + "\n\tobj: " + aMessage.obj);

                    break;

            }
        }
        catch (Throwable t)
        {
            // Keeps an exception from a listener or a cast from reaching the handler's Looper.
            Log.e(TAG, "Exception while handling message!", t);
        }
    }

    // ////////////////////////////////////////////////////////// //
    // ////////////////////// CONSTRUCTOR ////////////////////// //
    // ////////////////////////////////////////////////////////// //

    protected LowLevelCommunicationProtocol(ReadableByteChannel aInput, WritableByteChannel aOutput) throws IOException
    {
        // Both channels must exist and be open before any thread starts; otherwise construction
        // fails with an IOException.
        if (aInput == null || aOutput == null || !aInput.isOpen() || !aOutput.isOpen())
        {
            throw new IOException("Channels are closed or null!");
        }

        // Handler is created before the threads, since both post to it. The weak reference lets
        // the handler hold on to this object without keeping it alive.
        mHandler = new LLCPHandler(new WeakReference<LowLevelCommunicationProtocol>(this));

        // The monitor and output channel must be set before initWriterThread, because the writer
        // thread starts at once and uses both.
        mWriterSleeper = new Object();
        mWriterChannel = aOutput;

        initWriterThread();

        mReaderChannel = aInput;

        initReaderThread();

    }

    /**
     * Reader thread initialization.
     */
    private void initReaderThread()
    {
        // The reader's request ID tracking and buffer are reset before its thread starts, so the
        // thread never sees them unset.
        mAccessoryLastSentTransactionID = -1;

        // One buffer is reused for every incoming frame; readerThreadLoop clears it at the start
        // of each frame.
        mReaderBuffer = ByteBuffer.allocate(BUFFER_SIZE);

        // puszczamy wątek czytający:

        mReaderThread = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                mReaderRunning = true;

                while (mReaderRunning)
                {
                    try
                    {
                        // Each call reads at most one frame, or one stray byte while looking for a
                        // frame start.
                        readerThreadLoop();

                        // Thread.interrupted also clears the flag; an interrupt stops the loop
                        // after the current frame.
                        if (Thread.interrupted())
                        {
                            mReaderRunning = false;
                        }

                    }
                    catch (LowLevelException are)
                    {
                        // A frame the command parsers reject is logged and skipped, and reading
                        // goes on with the next frame.
                        Log.e(TAG_READER, "AccessoryRequestException in reader thread loop...", are);
                    }
                    catch (IOException ioe)
                    {
                        Log.e(TAG_READER, "IOException while reading stream...", ioe);

                        // Only an I/O failure ends the reader; it stops its own loop and asks the
                        // handler to tear the connection down.
                        mReaderRunning = false;

                        Message m = mHandler.obtainMessage(READER_THREAD_WHAT_IO_EXCEPTION, ioe);
                        mHandler.sendMessage(m);

                    }
                    catch (Throwable t)
                    {
                        Log.e(TAG_READER, "Exception in reading thread... this can not be good ;/", t);
                    }
                }

            }
        }, READER_THREAD_NAME);

        mReaderThread.start();

    }

    /**
     * Writer thread initialization.
     */
    private void initWriterThread()
    {

        // Shared queues, the pending map and the write buffer are created before the writer thread
        // starts, since enqueue calls and the reader use them.
        mDeviceNotAcknowledgeRequests = new ConcurrentHashMap<Short, LowLevelCommandPackage<ILowLevelRequest>>();

        mDeviceRequestsQueue = new LinkedList<LowLevelCommandPackage<ILowLevelRequest>>();
        mDeviceResponsesQueue = new LinkedList<LowLevelCommandPackage<ILowLevelResponse>>();

        mWriterBuffer = ByteBuffer.allocate(BUFFER_SIZE);

        // puszczamy wątek piszący:
        mWriterThread = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                mWriterRunning = true;

                while (mWriterRunning)
                {
                    try
                    {
                        // One pass sends queued responses and at most one request, then waits; see
                        // writerThreadLoop.
                        writerThreadLoop();

                        if (Thread.interrupted())
                        {
                            mWriterRunning = false;
                        }
                    }
                    catch (IOException ioe)
                    {
                        Log.e(TAG_WRITER, "IOException while reading stream...", ioe);

                        mWriterRunning = false;

                        Message m = mHandler.obtainMessage(WRITER_THREAD_WHAT_IO_EXCEPTION, ioe);
                        mHandler.sendMessage(m);

                    }
                    catch (Throwable t)
                    {
                        Log.e(TAG_WRITER, "Exception in reading thread... this can not be good ;/", t);
                    }
                }
            }
        }, WRITER_THREAD_NAME);

        // Writer starts before the reader, so acknowledgements the reader triggers can already be
        // sent.
        mWriterThread.start();

    }

    /**
     * Main constructor: channels are checked and both threads started by this(...) first, and then
     * the required listener is stored.
     */
    public LowLevelCommunicationProtocol(ReadableByteChannel aInput,
            WritableByteChannel aOutput,
            ILowLevelCommunicationProtocolListener aLLCListener)
            throws IOException
    {
        this(aInput, aOutput);

        if (aLLCListener == null)
        {
            throw new NullPointerException("ILowLevelCommunicationProtocolListener cannot be null!");
        }

        mLowLevelCommunicationProtocolListener = aLLCListener;

    }

    protected Handler getHandler()
    {
        return mHandler;
    }

    /**
     * Checks authentication status of session.
     * 
     * @return Authentication status.
     */
    public boolean isAuthenticated()
    {
        // Stays false until the accessory asks to start authentication, and turns false again
        // after an I/O failure.
        return mAuthenticated;
    }

    /**
     * Opens communication session with accessory.
     * 
     * @param aSession
     *            Session ID to open.
     * @param aOpenSessionListener
     *            Responds listener.
     */
    public void openSession(LowLevelSession aSession,
            ILowLevelResponseListener<DeviceRequestOpenSession> aOpenSessionListener)
    {
        // Queues an open-session request. A null listener is replaced so results are at least
        // logged, and a failure while queueing is reported to the listener, not thrown.
        DeviceRequestOpenSession c = new DeviceRequestOpenSession(aSession);

        if (aOpenSessionListener == null)
        {
            aOpenSessionListener = new EmptyListener<DeviceRequestOpenSession>();
        }

        try
        {
            enqueueRequestCommand(c, aOpenSessionListener);
        }
        catch (Throwable t)
        {
            aOpenSessionListener.onResponseFailure(t, c);
        }

    }

    /**
     * Closes communication session with accessory.
     * 
     * @param aSession
     *            Session ID to close.
     * @param aCloseSessionListener
     *            Responds listener.
     */
    public void closeSession(LowLevelSession aSession,
            ILowLevelResponseListener<DeviceRequestCloseSession> aCloseSessionListener)
    {
        // Same pattern as openSession, for closing a session.
        DeviceRequestCloseSession c = new DeviceRequestCloseSession(aSession);

        if (aCloseSessionListener == null)
        {
            aCloseSessionListener = new EmptyListener<DeviceRequestCloseSession>();
        }

        try
        {
            enqueueRequestCommand(c, aCloseSessionListener);
        }
        catch (Throwable t)
        {
            aCloseSessionListener.onResponseFailure(t, c);
        }

    }

    /**
     * Sends data to accessory.
     * 
     * @param aSession
     *            Session ID to use for communication session with accessory.
     * @param aData
     *            Data to send.
     * @param aDataTransferListener
     *            Responds listener.
     */
    public void sendRawDataViaSession(LowLevelSession aSession,
            byte[] aData,
            ILowLevelResponseListener<AbstractDeviceDataTransferRequest> aDataTransferListener)
    {
        // Unlike the session calls, bad data is rejected by throwing at once, not by calling the
        // listener; a null or empty array is never queued.
        if (aData == null || aData.length <= 0)
        {
            throw new NullPointerException("Data to send cannot be null nor empty!");
        }

        DeviceRequestRawDataTransfer c = new DeviceRequestRawDataTransfer(aSession, aData);

        if (aDataTransferListener == null)
        {
            aDataTransferListener = new EmptyListener<AbstractDeviceDataTransferRequest>();
        }

        try
        {
            enqueueRequestCommand(c, aDataTransferListener);
        }
        catch (Throwable t)
        {
            aDataTransferListener.onResponseFailure(t, c);
        }

    }

    /**
     * Replaces the listener that gets connection and accessory data callbacks from handleMessage.
     */
    protected void setLowLevelCommunicationProtocolListener(ILowLevelCommunicationProtocolListener aLowLevelCommunicationProtocolListener)
    {
        mLowLevelCommunicationProtocolListener = aLowLevelCommunicationProtocolListener;
    }

    // ////////////////////////////////////////////////////////// //
    // ///////////////////// READER PART ////////////////////// //
    // ////////////////////////////////////////////////////////// //

    /**
     * Reads data stream buffer.
     * 
     * @param aBuffer
     *            Buffer to fill with data read from stream.
     * @throws IOException
     *             If could not read more data from stream - eg. readChannel is
     *             closed.
     */
    private void readerFillBuffer(ByteBuffer aBuffer) throws IOException
    {
        // Keeps reading until the buffer reaches its limit, so each header step gets exactly the
        // bytes it asked for. A negative read means end of stream and becomes an IOException,
        // which ends the reader thread.
        while (aBuffer.hasRemaining() && mReaderRunning)
        {
            if (mReaderChannel.read(aBuffer) < 0)
            {
                throw new IOException("End of stream reached!");
            }

            if (Thread.interrupted())
            {
                mReaderRunning = false;
            }
        }
    }

    /**
     * Reading thread loop.
     * 
     * @throws Throwable
     */
    protected void readerThreadLoop() throws Throwable
    {
        mReaderBuffer.clear();

        // Reading frame start byte first:
        mReaderBuffer.limit(1);

        // The limit grows step by step as the header tells how much more to read: 1 byte for the
        // start, 2 for the length byte, 4 for a long header, then payload plus checksum.
        readerFillBuffer(mReaderBuffer);

        // check if frame start match:
        if (mReaderBuffer.get(0) == FRAME_START)
        {
            // read next byte:
            mReaderBuffer.limit(2);
            // Second byte is either a short payload length (1..252) or the zero long-form marker.
            readerFillBuffer(mReaderBuffer);

            // big or small frame?
            int payload;

            boolean shortPayload = true;

            // Masked so lengths above 127 are not negative, e.g. 0xC8 gives 200, not -56.
            payload = mReaderBuffer.get(1) & 0xff;

            if (payload == FRAME_BIG_PACKAGE_MARKER)
            {
                shortPayload = false;

                // read 4 bytes at all:
                // (Frame start, FRAME_BIG_PACKAGE_MARKER, Frame length (2
                // bytes))
                mReaderBuffer.limit(4);
                readerFillBuffer(mReaderBuffer);

                // getShort reads big-endian, ByteBuffer's default, matching how
                // writerPrepareCommand writes the long length.
                payload = mReaderBuffer.getShort(2) & 0xffff;
            }

            // Extends the limit past the header just read, e.g. short length 4 gives limit 2 + 4 +
            // 1 = 7: start, length, four payload bytes, checksum.
            mReaderBuffer.limit(mReaderBuffer.limit() + payload + 1); // +
                                                                      // checksum

            readerFillBuffer(mReaderBuffer);

            // Rewinds to the start byte so the hex log shows the whole frame, header and checksum
            // included.
            mReaderBuffer.rewind();

            String rawDataAsHex = TargetHexUtils.toHex(mReaderBuffer);

            // checking if package checksum is OK:

            byte inputChecksum = mReaderBuffer.get(mReaderBuffer.limit() - 1); // last
                                                                               // byte

            mReaderBuffer.position(1); // remove Frame Start byte from checksum
                                       // counting
            mReaderBuffer.limit(mReaderBuffer.limit() - 1); // remove checksum
                                                            // from checksum
                                                            // counting

            // count checksum
            int checksum = 0;

            // Sums everything between the start byte and the checksum as signed bytes; only the
            // low 8 bits matter, so the sign does not change the result.
            while (mReaderBuffer.remaining() > 0)
            {
                checksum += mReaderBuffer.get();
            }

            // Checksum is the two's complement of the sum, so the summed bytes plus checksum are 0
            // mod 256. Example: bytes 04 00 01 00 02 sum to 7, checksum 0xF9.
            byte countedChecksum = (byte) ((-checksum) & 0xff);

            // A mismatched frame is dropped whole; reading resumes at the next byte, which must
            // again be a start byte.
            if (countedChecksum == inputChecksum)
            {
                if (shortPayload)
                {
                    // Payload begins right after the short header (start plus one length byte).
                    mReaderBuffer.position(2);
                }
                else
                {
                    // Payload begins right after the long header (start, marker, two length
                    // bytes).
                    mReaderBuffer.position(4);
                }

                // Only the general lingo is handled; frames for any other lingo are logged and
                // dropped.
                byte accessoryLingoID = mReaderBuffer.get();

                if (accessoryLingoID == FRAME_GENERAL_LINGO)
                {

                    byte cmdID = mReaderBuffer.get();
                    // Reads two bytes big-endian, mirroring what the frame writes for the
                    // transaction ID.
                    short transactionID = mReaderBuffer.getShort();

                    // The buffer now sits after the transaction ID, with its limit just before the
                    // checksum, so the parser sees only command data.
                    ILowLevelRequest ac = interpretRawCommand(cmdID, mReaderBuffer);

                    if (ac != null)
                    {
                        // Acknowledgements are matched to the request this side sent; every other
                        // command is handled as a new request from the accessory.
                        if (isResponse(ac.getID()))
                        {
                            Log.i(TAG_RAW_A_RECEIVED, rawDataAsHex);
                            Log.v(TAG_RAW_A_RECEIVED, ac.toString());

                            // An acknowledgement for a request sent with timeout 0, or one already
                            // timed out, finds no entry and is only logged.
                            LowLevelCommandPackage<ILowLevelRequest> pce = mDeviceNotAcknowledgeRequests
                                    .get(transactionID);

                            if (pce != null)
                            {
                                // Result is stored before the entry is removed, so whoever handles
                                // this package later finds the response in it.
                                pce.set((ILowLevelResponse) ac, null);

                                // Only when this remove returns the entry is the response posted;
                                // if the timeout logic removed it first, that path owns the
                                // package.
                                if (mDeviceNotAcknowledgeRequests.remove(transactionID) == null)
                                {
                                    Log.w(TAG_READER, "No low level request was removed with given transaction ID ("
                                            + (0xffff & transactionID) + ")!");
                                }
                                else
                                {
                                    // will never happen, due to thread
                                    // synchronization :
                                    if (mDeviceNotAcknowledgeRequests.remove(transactionID) != null)
                                    {
                                        Log.w(TAG_READER, "Remove does NOT work (" + (0xffff & transactionID) + ")!");
                                    }

                                    // The handler delivers the response to the caller's listener
                                    // and then wakes the writer.
                                    notifyAboutNewResponse(pce);
                                }
                            }
                            else
                            {
                                // Acknowledgement with no pending request: logged and dropped.
                                Log.w(TAG_READER, "No low level request with given transaction ID ("
                                        + (0xffff & transactionID) + ")!");
                            }
                        }
                        else
                        {
                            // checking if transaction ID matchs:
                            boolean transactionIDOk = true;

                            if (mAccessoryLastSentTransactionID < transactionID)
                            {
                                transactionIDOk = true;
                            }
                            else if (transactionID < 0 && mAccessoryLastSentTransactionID > 32762)
                            {
                                // przestawienie, ok, wszystko jest dobrze
                                transactionIDOk = true;
                            }

                            if (transactionIDOk)
                            {
                                // Remembers this request's transaction ID; the handler's
                                // acknowledgement sends the same ID back.
                                mAccessoryLastSentTransactionID = transactionID;
                                Log.i(TAG_RAW_Q_RECEIVED, rawDataAsHex);
                                Log.v(TAG_RAW_Q_RECEIVED, ac.toString());

                                LowLevelCommandPackage<ILowLevelRequest> commandPackage = new LowLevelCommandPackage<ILowLevelRequest>(
                                        ac, transactionID);

                                // The request is handled on the handler's thread, which answers it
                                // by queueing an acknowledgement with this transaction ID.
                                notifyAboutNewRequest(commandPackage);

                            }
                            else
                            {
                                Log.v(TAG_RAW_Q_RECEIVED, rawDataAsHex);
                                Log.e(TAG_RAW_Q_RECEIVED,
                                        "Last received frame transaction ID is higher or equal to just received frame transaction ID! Ignored following command:\n"
                                                + ac.toString());

                            }

                        }
                    }
                    else
                    {
                        // interpretRawCommand returns null for IDs it does not know; such a frame
                        // is only logged.
                        Log.e(TAG_READER, "Raw command interpreter returned null for following frame:\t\n "
                                + rawDataAsHex);
                    }
                }
                else
                {
                    Log.e(TAG_READER, "Unsupported accessory lingo ID = " + accessoryLingoID);
                }
            }
            else
            {
                // Nothing is sent back for a corrupt frame; it is only logged.
                Log.e(TAG_READER, "Wrong package checksum - ignoring!");
            }
        }
        else
        {
            // A byte other than the start byte is dropped, so the stream is scanned one byte per
            // call until a frame boundary is found again.
            Log.v(TAG_READER, "Synching...");
        }

    }

    /**
     * Adds request command for execution and sending to accessory.
     * 
     * @param aCommandRequest
     *            Request command to enqueue.
     * @param aListener
     *            Responds listener.
     */
    @SuppressWarnings("unchecked")
    public <T extends ILowLevelRequest> void enqueueRequestCommand(T aCommandRequest,
            ILowLevelResponseListener<T> aListener)
    {
        // Wraps the request with its listener; the transaction ID is assigned only when the writer
        // sends it, so IDs follow send order, not call order.
        LowLevelCommandPackage<T> cp = new LowLevelCommandPackage<T>(aCommandRequest, aListener);

        LowLevelCommandPackage<ILowLevelRequest> llcp = (LowLevelCommandPackage<ILowLevelRequest>) cp;

        synchronized (mDeviceRequestsQueue)
        {
            // Requests go out first in, first out, one per writer pass.
            mDeviceRequestsQueue.offer(llcp);
        }

        synchronized (mWriterSleeper)
        {
            // Wakes an idle writer so it does not sit out its 500 ms wait before sending.
            mWriterSleeper.notifyAll();
        }

    }

    /**
     * Adds command response for execution and sending to accessory.
     * 
     * @param aCommandRequest
     *            Response command to enqueue.
     * @param aTransactionID
     *            Transaction ID to use in response.
     */
    @SuppressWarnings("unchecked")
    public <T extends ILowLevelResponse> void enqueueResponseCommand(T aCommandRequest, short aTransactionID)
    {
        // Queues an acknowledgement with a transaction ID the caller gives, usually the one from
        // the accessory's request. Responses are sent before the next request and also while the
        // writer waits for an acknowledgement.
        LowLevelCommandPackage<T> cp = new LowLevelCommandPackage<T>(aCommandRequest, aTransactionID);

        LowLevelCommandPackage<ILowLevelResponse> llcp = (LowLevelCommandPackage<ILowLevelResponse>) cp;

        synchronized (mDeviceResponsesQueue)
        {
            mDeviceResponsesQueue.offer(llcp);
        }

        synchronized (mWriterSleeper)
        {
            mWriterSleeper.notifyAll();
        }

    }

    /**
     * Builds a full frame in the shared write buffer and returns where it starts. The header is
     * written after the body because the length is known only then, so the header goes right in
     * front of the body at offset 2 (short) or 0 (long).
     */
    private <T extends ILowLevelRequest> int writerPrepareCommand(T aCommand, short aTransactionID) throws IOException
    {
        // Preparing data to send:

        // getting raw bytes :
        LowLevelFrame<T> frame = new LowLevelFrame<T>(aCommand, aTransactionID);

        // Write buffer is normally created in initWriterThread; this covers the case where it is
        // still unset.
        if (mWriterBuffer == null)
        {
            mWriterBuffer = ByteBuffer.allocate(BUFFER_SIZE);
        }

        mWriterBuffer.clear();

        // 4 bytes reserved for frame header (START, big package marker,
        // 2 bytes LENGTH), then 1 byte General Lingo ID
        mWriterBuffer.position(4);
        // General lingo ID, the only lingo the reader accepts.
        mWriterBuffer.put((byte) 0x00);

        // Adds command ID, transaction ID and command data after the lingo byte.
        frame.writeToByteBuffer(mWriterBuffer);

        int endPosition = mWriterBuffer.position();

        // The limit marks the end of the body, so the checksum loop below stops there.
        mWriterBuffer.limit(endPosition);

        int startPosition = 2;

        // Length counts lingo byte plus frame body, everything between the header and the
        // checksum.
        int length = endPosition - 4;

        // Example: a 300-byte payload does not fit one length byte, so the header goes in bytes
        // 0..3 as 55 00 01 2C.
        if (length > FRAME_MAX_SINGLE_BYTE_LENGTH)
        {
            mWriterBuffer.rewind();
            startPosition = 0;
            mWriterBuffer.put(FRAME_START);
            mWriterBuffer.put(FRAME_BIG_PACKAGE_MARKER);

            mWriterBuffer.put((byte) ((length >> 8) & 0xff));
            mWriterBuffer.put((byte) (length & 0xff));

            // Summing from the two length bytes matches the reader, since the zero marker it also
            // counts adds nothing.
            mWriterBuffer.position(2); // checksum counted from length bytes
        }
        else
        {
            // Short header takes bytes 2..3 only, next to the body; bytes 0..1 stay unused and are
            // never written to the channel.
            mWriterBuffer.position(2);

            mWriterBuffer.put(FRAME_START);
            mWriterBuffer.put((byte) (length & 0xff));

            // Sum starts at the length byte, skipping the start byte as the reader does.
            mWriterBuffer.position(3); // checksum counted from length byte
        }

        // counting frame checksum:
        int sum = 0;

        // Leaves position at the limit, so the checksum put below lands right after the body.
        while (mWriterBuffer.remaining() > 0)
        {
            byte data = mWriterBuffer.get();
            sum += data;
        }

        // Chosen so length bytes, body and checksum sum to 0 mod 256, which the reader checks.
        byte checksum = (byte) ((-sum) & 0xff);

        // Grows the limit by one to make room for the checksum; the frame then ends just after it.
        mWriterBuffer.limit(mWriterBuffer.limit() + 1);

        mWriterBuffer.put(checksum);

        // Callers must set the buffer position to this value before writing, so unused header
        // bytes are not sent.
        return startPosition;
    }

    /**
     * Writes accessory response to stream.
     * 
     * @param aResponse
     *            Response to write.
     * @throws IOException
     */
    private void writerSendCommandResponse(LowLevelCommandPackage<ILowLevelResponse> aResponse) throws IOException
    {

        // Sends one queued response frame; only the writer thread calls this, as it owns the
        // shared write buffer.
        int startPosition = writerPrepareCommand(aResponse.getLowLevelCommand(), aResponse.getTransactionID());

        // Frame runs from the returned start to the limit set by writerPrepareCommand.
        mWriterBuffer.position(startPosition);

        mWriterChannel.write(mWriterBuffer);

        aResponse.setSendTimeStamp(Calendar.getInstance().getTimeInMillis());

        // Position is reset after the write so the logged hex is the same bytes that were sent.
        mWriterBuffer.position(startPosition);
        Log.i(TAG_RAW_A_SENDED, TargetHexUtils.toHex(mWriterBuffer));
        Log.v(TAG_RAW_A_SENDED, aResponse.getLowLevelCommand().toString());
    }

    /**
     * Writes accessory request to stream.
     * 
     * @param aRequest
     *            Request to write.
     * @throws IOException
     */
    private void writerSendCommandRequest(LowLevelCommandPackage<ILowLevelRequest> aRequest) throws IOException
    {

        // setting transaction ID:

        mDeviceLastSentTransactionID = (short) ((mDeviceLastSentTransactionID & 0xffff) + 1);

        // Assigns the next ID, e.g. 32767 becomes -32768 and -1 becomes 0 after the unsigned add
        // and narrowing.
        aRequest.setTransactionID(mDeviceLastSentTransactionID);

        // Builds the frame with the ID just assigned, which the acknowledgement has to echo.
        int startPosition = writerPrepareCommand(aRequest.getLowLevelCommand(), aRequest.getTransactionID());

        // Timestamp is taken before sending; the timeout sweep counts from it.
        aRequest.setSendTimeStamp(Calendar.getInstance().getTimeInMillis());

        // check if low level command is waiting for response and add to queue, before it is written:
        // the reader thread may receive the answer before the write call returns

        if (aRequest.getLowLevelCommand().getTimeout() != 0)
        {
            // A timeout of 0 means no acknowledgement is awaited, so such requests are never
            // tracked; -1 is tracked and later uses the 1000 ms default.
            mDeviceNotAcknowledgeRequests.put(aRequest.getTransactionID(), aRequest);
        }

        mWriterBuffer.position(startPosition);

        mWriterChannel.write(mWriterBuffer);

        mWriterBuffer.position(startPosition);
        Log.i(TAG_RAW_Q_SENDED, TargetHexUtils.toHex(mWriterBuffer));
        Log.v(TAG_RAW_Q_SENDED, aRequest.getLowLevelCommand().toString());
    }

    /**
     * Writes all responses enqueued with special method.
     * 
     * @throws IOException
     */
    private void writerCheckResponses() throws IOException
    {
        // Empties the response queue while holding its lock, so responses queued meanwhile wait
        // until this flush ends.
        synchronized (mDeviceResponsesQueue)
        {
            LowLevelCommandPackage<ILowLevelResponse> response = mDeviceResponsesQueue.poll();

            while (response != null)
            {
                writerSendCommandResponse(response);

                response = mDeviceResponsesQueue.poll();
            }
        }
    }

    /**
     * Clears command pending for response frame which execution is timed out.
     */
    private void writerClearNotAcknowladgedCommands()
    {
        // Sweeps the pending map for expired requests. ConcurrentHashMap lets this loop run while
        // the reader removes entries, without ConcurrentModificationException.
        long time = Calendar.getInstance().getTimeInMillis();

        for (Map.Entry<Short, LowLevelCommandPackage<ILowLevelRequest>> entry : mDeviceNotAcknowledgeRequests
                .entrySet())
        {
            LowLevelCommandPackage<ILowLevelRequest> pce = entry.getValue();

            long timeout = pce.getLowLevelCommand().getTimeout();

            // -1 stands for the default wait; e.g. a request sent at 10000 ms with timeout -1
            // expires at 11000 ms or later.
            if (timeout == -1)
            {
                timeout = 1000; // Default
            }

            // Entries with timeout 0 are never in the map, so every entry here has a positive or
            // default wait.
            if ((pce.getSendTimeStamp() + timeout) <= time)
            {

                // ads Listener class and remove from list

                if (mDeviceNotAcknowledgeRequests.remove(entry.getKey()) != null)
                {
                    // A package whose result was already delivered by the handler is dropped
                    // without a second report.
                    if (pce.isInvalidated())
                    {
                        continue;
                    }

                    ILowLevelResponseListener<ILowLevelRequest> listener = entry.getValue().getResponseListener();

                    if (listener != null)
                    {
                        // Stores the timeout with send, wait and current times so the listener's
                        // exception says when and why it expired.
                        pce
                                .set(
                                        null,
                                        new TimeoutException("Timeout reached on command:\n    "
                                                + pce.getLowLevelCommand().toString() + "\n    send at "
                                                + pce.getSendTimeStamp() + "\n    wait time " + timeout
                                                + "\n current time " + time));

                        // Timeout is delivered on the handler's thread like any other result.
                        Message m = mHandler.obtainMessage(WRITER_THREAD_WHAT_REQUEST_TIMEOUT, pce);
                        m.arg1 = pce.getTransactionID() & 0xffff;
                        mHandler.sendMessage(m);
                    }
                    else
                    {
                        Log.e(TAG_WRITER, "Null listener!");
                    }
                }
                else
                {
                    // Reached when the reader or the writer loop took the entry out between
                    // reading the map and this remove.
                    Log.e(TAG_WRITER, "No entry for given key (" + (entry.getKey() & 0xffff) + ")!");
                }

            }
        }
    }

    /**
     * Hook called from the writer thread loop; does nothing by default.
     */
    protected void writerOnThreadInterrupted()
    {
        // Hook called after the response flush in each pass and after each early wake while
        // waiting; protected so a subclass can add work there.
        return;
    }

    /**
     * Executed in writer thread loop, responsible for dequeuing and sending all
     * requests and response frames.
     * 
     * @throws Throwable
     */
    protected void writerThreadLoop() throws Throwable
    {
        // writing responses

        writerCheckResponses();

        // Called after responses are flushed and before the next request is taken.
        writerOnThreadInterrupted();

        LowLevelCommandPackage<ILowLevelRequest> request;

        synchronized (mDeviceRequestsQueue)
        {
            // At most one request is sent per pass, and only after every queued response.
            request = mDeviceRequestsQueue.poll();
        }

        if (request != null)
        {
            // Wait length for this request: -1 becomes 1000 ms, and 0 means send without waiting.
            long timeout = request.getLowLevelCommand().getTimeout();

            if (timeout == -1)
            {
                timeout = 1000; // Default
            }

            // Registers the request as pending before writing, so an early acknowledgement still
            // finds it.
            writerSendCommandRequest(request);

            // Wait loop: sleep up to the remaining time, flush responses on every wake, and stop
            // when the acknowledgement has removed the entry or the time is up.
            if (timeout != 0)
            {
                boolean waitForSend = true;
                while (waitForSend)
                {
                    long sleeperExecutionStart;
                    synchronized (mWriterSleeper)
                    {
                        sleeperExecutionStart = Calendar.getInstance().getTimeInMillis();
                        try
                        {
                            // Wakes early on any notifyAll: a new request or response, an
                            // acknowledgement, or cleanup. The InterruptedException is swallowed,
                            // and the loop checks the time again either way.
                            mWriterSleeper.wait(timeout);
                        }
                        catch (InterruptedException ie)
                        {
                        }
                    }

                    // Elapsed time is measured from the start of this single wait, not from when
                    // the request was sent.
                    long currentTime = Calendar.getInstance().getTimeInMillis();

                    // Sending in frames in wait times

                    writerCheckResponses();

                    // Checking if not timeout. if it is, then exit
                    if (sleeperExecutionStart + timeout <= currentTime)
                    {
                        // Time is up: the writer stops waiting and, if the request is still
                        // pending, reports the timeout itself.
                        waitForSend = false;

                        if (mDeviceNotAcknowledgeRequests.containsKey(request.getTransactionID()))
                        {
                            if (mDeviceNotAcknowledgeRequests.remove(request.getTransactionID()) != null)
                            {
                                // Reported only if the listener exists and no result has been
                                // delivered yet.
                                if (request.getResponseListener() != null && !request.isInvalidated())
                                {
                                    request.set(null, new TimeoutException("Command timeout reached!"));
                                    notifyAboutRequestException(request);
                                }
                            }
                            else
                            {
                                Log.e(TAG_WRITER, "No entry for given key ("
                                        + (request.getTransactionID() & 0xffff) + ")!");
                            }
                        }
                    }
                    else
                    // if not acknowledged, reducing wait time:
                    {
                        if (mDeviceNotAcknowledgeRequests.containsKey(request.getTransactionID()))
                        {
                            // Still waiting: the remainder shrinks by the time slept, e.g. 1000 ms
                            // woken after 300 ms leaves 700. Since elapsed is below the remainder
                            // here, the next wait is always positive.
                            timeout -= currentTime - sleeperExecutionStart;

                            writerOnThreadInterrupted();

                        }
                        else
                        {
                            // Entry is gone, so the reader matched an acknowledgement or the sweep
                            // expired it, and the writer moves on.
                            waitForSend = false;
                        }
                    }
                }
            }
        }
        else
        {
            synchronized (mWriterSleeper)
            {
                try
                {
                    // Idle wait when nothing is queued; enqueue calls and acknowledgements cut it
                    // short.
                    mWriterSleeper.wait(500); // ms
                }
                catch (InterruptedException ie)
                {
                }
            }
        }

        // Runs on every pass, so pending requests also expire while the writer sits idle.
        writerClearNotAcknowladgedCommands();
    }

    // ////////////////////////////////////////////////////////// //
    // //////////////// RAW COMMAND HANDLING /////////////////// //
    // ////////////////////////////////////////////////////////// //

    /**
     * Checks if command id is responses command
     * 
     * @param aCommandID
     *            Command ID to check.
     * @return True, if command id is response to request, otherwise false.
     */
    protected boolean isResponse(LowLevelCommandID aCommandID)
    {
        // Only the accessory's acknowledgement counts as a response; every other decoded command
        // is treated as a request from the accessory.
        return LowLevelCommandID.RESPONSE_ACCESSORY_ACKNOWLEDGED.equals(aCommandID);
    }

    /**
     * Interprets from hex command to java command.
     * 
     * @param aCommandID
     *            Command ID to check.
     * @param aCommandData
     *            Command data stream to decode as command.
     * @return Command decoded from ID and data stream or null, if ID is
     *         unsupported.
     * @throws LowLevelException
     */
    protected ILowLevelRequest interpretRawCommand(byte aCommandID, ByteBuffer aCommandData)
            throws LowLevelException
    {

        // Maps the raw byte to a command ID and hands the remaining buffer to the matching parser,
        // which may throw LowLevelException for bad data.
        LowLevelCommandID llcID = LowLevelCommandID.fromByte(aCommandID);

        if (AccessoryRequestStartAuthentication.COMMAND_ID.equals(llcID))
        {
            return AccessoryRequestStartAuthentication.createFromByteBuffer(aCommandData);
        }
        else if (AccessoryResponseAcknowledge.COMMAND_ID.equals(llcID))
        {
            return AccessoryResponseAcknowledge.createFromByteBuffer(aCommandData);
        }
        else if (AccessoryRequestRawDataTransfer.COMMAND_ID.equals(llcID))
        {
            return AccessoryRequestRawDataTransfer.createFromByteBuffer(aCommandData);
        }
        // or device's:
        else if (DeviceResponseAcknowledge.COMMAND_ID.equals(llcID))
        {
            return DeviceResponseAcknowledge.createFromByteBuffer(aCommandData);
        }
        else if (DeviceRequestCloseSession.COMMAND_ID.equals(llcID))
        {
            return DeviceRequestCloseSession.createFromByteBuffer(aCommandData);
        }
        else if (DeviceRequestRawDataTransfer.COMMAND_ID.equals(llcID))
        {
            return DeviceRequestRawDataTransfer.createFromByteBuffer(aCommandData);
        }
        else if (DeviceRequestOpenSession.COMMAND_ID.equals(llcID))
        {
            return DeviceRequestOpenSession.createFromByteBuffer(aCommandData);
        }
        else
        // default:
        {
            // Unknown IDs give null, and the reader logs the frame and skips it.
            return null;
        }

    }

    /**
     * Empty implementation of command listener. Useful for null parameters in
     * command calls.
     * 
     */
    private static final class EmptyListener<T extends ILowLevelRequest> implements ILowLevelResponseListener<T>
    {
        public EmptyListener()
        {
        }

        @Override
        public void onResponseSuccess(T aCommand, ILowLevelResponse aCommandResponse)
        {
            return;
        }

        @Override
        public void onResponseFailure(Throwable aException, T aCommand)
        {
            // Default listener: success is ignored, and failures are only logged with the command
            // and its ID.
            Log.e("LLCP.EmptyListener.onResponseFailure", aCommand.toString() + " (" + aCommand.getID() + ") failed!",
                    aException);
        }
    }

    /**
     * Handler to perform communication handling in accessory manager thread.
     * 
     */
    private static class LLCPHandler extends Handler
    {
        /**
         * Weak so a pending message does not keep the protocol alive after it is dropped.
         */
        final WeakReference<LowLevelCommunicationProtocol> mLowLevelCommunicationProtocol;

        public LLCPHandler(WeakReference<LowLevelCommunicationProtocol> aLLCP)
        {
            mLowLevelCommunicationProtocol = aLLCP;
        }

        @Override
        public void handleMessage(Message aMessage)
        {

            // If the protocol has already been collected, the message is not handled.
            LowLevelCommunicationProtocol llcp = mLowLevelCommunicationProtocol.get();

            if (llcp != null)
            {
                llcp.handleMessage(aMessage);
            }
            // Handler's own handleMessage is still called after the protocol has handled the
            // message.
            super.handleMessage(aMessage);
        }

    }

}
