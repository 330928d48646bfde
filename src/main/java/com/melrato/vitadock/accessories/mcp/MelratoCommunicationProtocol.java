/*
 * Adds a message layer with lingo-keyed modules on top of the low-level protocol that runs over a
 * pair of byte channels. Callers queue requests through enqueueRequestCommand. The writer hook
 * sends them one at a time and keeps the one in flight in a pending holder. The reader parses
 * incoming transfers, matches replies against that pending request by lingo and command ID, and
 * posts the results to a Handler, which calls the listeners. Device-initiated requests reach the
 * outer listener, and its reply goes into a response queue that the writer drains first on each
 * pass. A pending request times out after 1500 ms.
 */
package com.melrato.vitadock.accessories.mcp;

import android.os.Message;
import android.util.Log;

import com.melrato.vitadock.accessories.llcp.AbstractAccessoryDataTransferRequest;
import com.melrato.vitadock.accessories.llcp.DeviceRequestCloseSession;
import com.melrato.vitadock.accessories.llcp.DeviceRequestOpenSession;
import com.melrato.vitadock.accessories.llcp.DeviceResponseAcknowledge;
import com.melrato.vitadock.accessories.llcp.ILowLevelCommunicationProtocolListener;
import com.melrato.vitadock.accessories.llcp.ILowLevelRequest;
import com.melrato.vitadock.accessories.llcp.ILowLevelResponse;
import com.melrato.vitadock.accessories.llcp.ILowLevelResponseListener;
import com.melrato.vitadock.accessories.llcp.LowLevelCommandID;
import com.melrato.vitadock.accessories.llcp.LowLevelCommandPackage;
import com.melrato.vitadock.accessories.llcp.LowLevelCommunicationProtocol;
import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelSession;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.lingo.bootloader.BootloaderModule;
import com.melrato.vitadock.accessories.mcp.lingo.general.GLCommandEventMessage;
import com.melrato.vitadock.accessories.mcp.lingo.general.GLCommandMCPack;
import com.melrato.vitadock.accessories.mcp.lingo.general.GLEventID;
import com.melrato.vitadock.accessories.mcp.lingo.general.GLMCPackStatusID;
import com.melrato.vitadock.accessories.mcp.lingo.general.GeneralModule;
import com.melrato.vitadock.accessories.mcp.lingo.targetscale.TSRequestLiveBalanceData;
import com.melrato.vitadock.accessories.mcp.lingo.targetscale.TargetScaleModule;
import com.melrato.vitadock.utils.BlockingObjectHolder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

/**
 * Owns the module map, the outgoing request and response queues and the single pending slot, and
 * serves as the enqueuer that each module is built with.
 */
public class MelratoCommunicationProtocol implements
		IMelratoCommunicationProtocolRequestEnqueuer {
	private static final String TAG = "MCP";

	private static final String TAG_RECIEVE = "MCP receiver";
	private static final String TAG_WRITER = "MCP writer";

	private static final String TAG_READER = "MCP reader";

	/**
	 * No-op listener attached to the low-level transfer requests that carry queued packages. The
	 * outcome of a message is reported through the MelratoCommandPackage listener instead, so the
	 * low-level result is ignored.
	 */
	protected static class EmptyListener implements
			ILowLevelResponseListener<LowLevelDeviceDataTransferRequest> {

		@Override
		public void onResponseSuccess(
				LowLevelDeviceDataTransferRequest aCommand,
				ILowLevelResponse aCommandResponse) {

		}

		@Override
		public void onResponseFailure(Throwable aException,
				LowLevelDeviceDataTransferRequest aCommand) {

		}
	}

	/**
	 * Message codes that handleMessage routes itself. Any other code goes to the superclass
	 * handler.
	 */
	private static final int WRITER_THREAD_COMMAND_TIMEOUT = 911336;
	private static final int READER_THREAD_REQUEST = 694096;
	private static final int READER_THREAD_RESPONSE = 694106;

	/**
	 * Name that initWriter passes to LowLevelSession.getSession to obtain the default session.
	 */
	public static final String DEFAULT_SESSION_NAME = "default";

	private MelratoLowLevelExtension mLLProtocol;

	private IMelratoCommunicationProtocolListener mMCPListener;

	/**
	 * Requests that arrived while no outer listener was set.
	 * setMelratoCommunicationProtocolListener replays and clears them.
	 */
	private Queue<IMelratoCommunicationProtocolRequest> mAccessoryNotHandledRequests;

	/**
	 * One module per lingo, filled by initModules. interpretRawCommand and onReceiveData use it to
	 * find the parser and reply rules for a lingo byte.
	 */
	private ConcurrentHashMap<MelratoCommunicationProtocolLingo, AbstractMelratoCommunicationProtocolModule> mModules;
	private LowLevelSession mDefaultSession;
	/**
	 * Requests waiting to be sent. Every access synchronizes on the queue itself. An entry leaves
	 * the queue when the writer promotes it into mDevicePendingObject or takes it as a
	 * live-balance stopper.
	 */
	private Queue<MelratoCommandPackage<IMelratoCommunicationProtocolRequest, IMelratoCommunicationProtocolResponse>> mDeviceRequestsQueue;
	/**
	 * Holds at most one in-flight request. The writer and the reader change it only through
	 * setIfNull, setIfEqual and setToNullIfEqual, and each caller checks the boolean they return
	 * before acting.
	 */
	private BlockingObjectHolder<MelratoCommandPackage<IMelratoCommunicationProtocolRequest, IMelratoCommunicationProtocolResponse>> mDevicePendingObject;

	/**
	 * Replies to device-initiated requests and MCPack confirmations. The command field holds the
	 * response and the listener is null. The writer sends all of these before it considers the
	 * request queue.
	 */
	private Queue<MelratoCommandPackage<IMelratoCommunicationProtocolResponse, IMelratoCommunicationProtocolResponse>> mDeviceResponsesQueue;

	/**
	 * A non-static inner class, so its hooks read the outer queues, pending holder and modules
	 * directly.
	 */
	class MelratoLowLevelExtension extends LowLevelCommunicationProtocol {
		private IMelratoCommunicationProtocolListener mMelratoCommunicationProtocolListener;

		/**
		 * Runs on the thread of getHandler(), so listener callbacks never run inside the reader or
		 * writer hooks that post these messages.
		 */
		@Override
		public void handleMessage(Message aMessage) {
			boolean callSuper = false;
			try {
				switch (aMessage.what) {
				// Timeout path. It is gated by mcpPack.isSetAndInvalidate(), the same check the
				// response path uses, so both outcomes of a package pass through one gate.
				case WRITER_THREAD_COMMAND_TIMEOUT:

					if (aMessage.obj != null
							&& aMessage.obj instanceof MelratoCommandPackage<?, ?>) {
						MelratoCommandPackage<IMelratoCommunicationProtocolRequest, IMelratoCommunicationProtocolResponse> mcpPack = (MelratoCommandPackage<IMelratoCommunicationProtocolRequest, IMelratoCommunicationProtocolResponse>) aMessage.obj;
						if (mcpPack.isSetAndInvalidate()) {
							if (mcpPack.getListener() != null) {

								mcpPack.getListener().onException(
										mcpPack.getCommand(),
										mcpPack.getException());
							}

						}

					}

					break;
				// Device-initiated request. The listener builds a reply, which is queued on the
				// request's session and wakes the writer. Without a listener the writer is only
				// woken.
				case READER_THREAD_REQUEST:

					if (aMessage.obj != null
							&& aMessage.obj instanceof MelratoCommandPackage<?, ?>) {
						MelratoCommandPackage<IMelratoCommunicationProtocolRequest, IMelratoCommunicationProtocolResponse> mcpPack = (MelratoCommandPackage<IMelratoCommunicationProtocolRequest, IMelratoCommunicationProtocolResponse>) aMessage.obj;
						if (mMelratoCommunicationProtocolListener != null) {
							IMelratoCommunicationProtocolResponse cr = mMelratoCommunicationProtocolListener
									.onRequestReceived(mcpPack.getCommand());
							MelratoLowLevelExtension.this.enqueueResponseCommand(
									mcpPack.getSession(), cr);
						} else {
							synchronized (mWriterSleeper) {
								mWriterSleeper.notifyAll();
							}
						}
					}

					break;
				// arg2 carries the module's confirmation flag from notifyAboutNewResponse. If it
				// is set, a GLCommandMCPack with SUCCESS and the command's ID is queued back, and
				// enqueueResponseCommand wakes the writer. Otherwise the writer is woken directly,
				// so the next queued request can be considered.
				case READER_THREAD_RESPONSE:
					if (aMessage.obj != null
							&& aMessage.obj instanceof MelratoCommandPackage<?, ?>) {
						MelratoCommandPackage<IMelratoCommunicationProtocolRequest, IMelratoCommunicationProtocolResponse> mcpPack = (MelratoCommandPackage<IMelratoCommunicationProtocolRequest, IMelratoCommunicationProtocolResponse>) aMessage.obj;
						if (mcpPack.isSetAndInvalidate()) {
							if (mcpPack.getListener() != null) {
								if (mcpPack.getCommandResponse() != null) {
									mcpPack.getListener().onResponse(
											mcpPack.getCommand(),
											mcpPack.getCommandResponse());
								} else {
									mcpPack.getListener().onException(
											mcpPack.getCommand(),
											mcpPack.getException());
								}
							}
							if (aMessage.arg2 != 0) {
								MelratoLowLevelExtension.this.enqueueResponseCommand(
										mcpPack.getSession(),
										new GLCommandMCPack(
												GLMCPackStatusID.SUCCESS,
												mcpPack.getCommand()
														.getCommandID()));
							} else {
								synchronized (mWriterSleeper) {
									mWriterSleeper.notifyAll();
								}
							}
						}
					}
					break;
				default:
					callSuper = true;
				}

			} catch (Throwable t) {
				Log.e(TAG, "Exception while handling message!", t);
				callSuper = true;
			}
			if (callSuper) {
				super.handleMessage(aMessage);
			}
		}

		/**
		 * Forwards connection availability to the protocol listener. Accessory transfers that
		 * interpretRawCommand parses are consumed in notifyAboutNewRequest without calling super,
		 * so this callback only logs what remains.
		 */
		public MelratoLowLevelExtension(ReadableByteChannel aReader,
				WritableByteChannel aWriter) throws IOException {
			super(aReader, aWriter);
			setLowLevelCommunicationProtocolListener(new ILowLevelCommunicationProtocolListener() {

				@Override
				public void onConnectionUnavailable() {
					if (mMelratoCommunicationProtocolListener != null) {
						mMelratoCommunicationProtocolListener
								.onConnectionUnavailable();
					}
				}

				@Override
				public void onConnectionAvailable() {
					if (mMelratoCommunicationProtocolListener != null) {
						mMelratoCommunicationProtocolListener
								.onConnectionAvailable();
					}

				}

				@Override
				public void onAccessoryTransferData(
						AbstractAccessoryDataTransferRequest aDataTransferCommand) {
					Log.e(TAG_RECIEVE,
							"Could not interprete transfered data command!\n"
									+ aDataTransferCommand.toString());

				}

			});
		}

		/**
		 * The listener is assigned after this(...) returns. Until then the forwarding callbacks
		 * see null and drop events.
		 */
		public MelratoLowLevelExtension(ReadableByteChannel aReader,
				WritableByteChannel aWriter,
				IMelratoCommunicationProtocolListener aListener)
				throws IOException {
			this(aReader, aWriter);
			mMelratoCommunicationProtocolListener = aListener;

		}

		public void setMelratoCommunicationProtocolListener(
				IMelratoCommunicationProtocolListener aMelratoCommunicationProtocolListener) {
			mMelratoCommunicationProtocolListener = aMelratoCommunicationProtocolListener;
		}

		/**
		 * After the command ID, the data holds a two-byte session ID and a one-byte lingo, and
		 * then the module payload. Accessory and device transfer IDs are parsed the same way. They
		 * differ in the wrapper type, and only device-side parse errors are logged. An unknown
		 * lingo, a missing module or a null parse leaves command null, and the superclass handles
		 * the raw data.
		 */
		@Override
		public ILowLevelRequest interpretRawCommand(byte aCommandID,
				ByteBuffer aCommandData) throws LowLevelException {
			ILowLevelRequest command = null;

			int position = aCommandData.position();
			if (aCommandID == LowLevelCommandID.REQUEST_ACCESSORY_DATA_TRANSFER
					.asByte()) {
				short sessionID = aCommandData.getShort();
				MelratoCommunicationProtocolLingo commandLingo = MelratoCommunicationProtocolLingo
						.fromByte(aCommandData.get());

				if (commandLingo != null) {
					AbstractMelratoCommunicationProtocolModule module = mModules
							.get(commandLingo);
					// The module must report the same lingo it is registered under.
					if (module != null
							&& commandLingo.equals(module.getModuleLingo())) {

						// position + 3 is the offset just past the session short and the lingo
						// byte, where the module payload starts.
						aCommandData.position(position + 3);
						IMelratoCommunicationProtocolRequest mcpCommand = null;
						try {
							mcpCommand = module.parseRawCommand(aCommandData);
						} catch (Throwable t) {
						}

						if (mcpCommand != null) {
							command = new LowLevelAccessoryDataTransferRequest(
									LowLevelSession
											.lookForSessionWithID(sessionID),
									mcpCommand);

						}
					}
				}

			} else if (aCommandID == LowLevelCommandID.REQUEST_DEVICE_DATA_TRANSFER
					.asByte()) {
				short sessionID = aCommandData.getShort();
				MelratoCommunicationProtocolLingo commandLingo = MelratoCommunicationProtocolLingo
						.fromByte(aCommandData.get());

				if (commandLingo != null) {
					AbstractMelratoCommunicationProtocolModule module = mModules
							.get(commandLingo);
					if (module != null
							&& commandLingo.equals(module.getModuleLingo())) {

						aCommandData.position(position + 3);
						IMelratoCommunicationProtocolRequest mcpCommand = null;
						try {
							mcpCommand = module.parseRawCommand(aCommandData);
						} catch (Throwable t) {

							Log.e(TAG_RECIEVE, "Could not interpret command!",
									t);
						}

						if (mcpCommand != null) {
							command = new LowLevelDeviceDataTransferRequest(
									LowLevelSession
											.lookForSessionWithID(sessionID),
									mcpCommand);

						}
					}
				}

			}

			// Rewinds the buffer, because the superclass expects it at the start of the command
			// data.
			if (command == null) {

				aCommandData.position(position);
				command = super.interpretRawCommand(aCommandID, aCommandData);
			}

			return command;
		}

		/**
		 * Posts the failed package to the handler so that onException runs on the handler thread
		 * rather than the writer.
		 */
		public void notifyAboutRequestException(
				MelratoCommandPackage<IMelratoCommunicationProtocolRequest, IMelratoCommunicationProtocolResponse> aCommandPack) {
			Message m = this.getHandler().obtainMessage(
					WRITER_THREAD_COMMAND_TIMEOUT, aCommandPack);
			this.getHandler().sendMessage(m);

		}

		/**
		 * Nothing is sent here. The package is appended and the writer is woken, and the actual
		 * send happens in writerOnThreadInterrupted. The double cast through a wildcard lets
		 * packages of any request/response types share one queue.
		 */
		public <Q extends IMelratoCommunicationProtocolRequest, A extends IMelratoCommunicationProtocolResponse> void enqueueRequestCommand(
				LowLevelSession aSession, Q aCommandRequest,
				IMelratoCommunicationProtocolResponseListener<Q, A> aResponseListener) {

			MelratoCommandPackage<Q, A> commandPackage = new MelratoCommandPackage<Q, A>(
					aSession, aCommandRequest, aResponseListener);
			synchronized (mDeviceRequestsQueue) {

				mDeviceRequestsQueue
						.offer((MelratoCommandPackage<IMelratoCommunicationProtocolRequest, IMelratoCommunicationProtocolResponse>) (MelratoCommandPackage<?, ?>) commandPackage);
			}

			synchronized (mWriterSleeper) {
				mWriterSleeper.notifyAll();
			}

		}

		/**
		 * No listener is attached, because the device does not answer a response.
		 */
		public <Q extends IMelratoCommunicationProtocolResponse> void enqueueResponseCommand(
				LowLevelSession aSession, Q aCommandResponse) {

			MelratoCommandPackage<IMelratoCommunicationProtocolResponse, IMelratoCommunicationProtocolResponse> commandPackage = new MelratoCommandPackage<IMelratoCommunicationProtocolResponse, IMelratoCommunicationProtocolResponse>(
					aSession, aCommandResponse, null);

			synchronized (mDeviceResponsesQueue) {
				mDeviceResponsesQueue.offer(commandPackage);
			}

			synchronized (mWriterSleeper) {
				mWriterSleeper.notifyAll();
			}

		}

		/**
		 * Each pass calls super first. It then sends every queued response, and then either
		 * promotes the head request when nothing is pending, or checks the pending request for a
		 * live-balance stopper or a timeout. The outer loop repeats only after a timeout has
		 * cleared the slot, so the next request can go out in the same call.
		 */
		@Override
		protected void writerOnThreadInterrupted() {

			super.writerOnThreadInterrupted();
			boolean rerun = true;
			while (rerun) {
				rerun = false;
				MelratoCommandPackage<IMelratoCommunicationProtocolResponse, IMelratoCommunicationProtocolResponse> response;
				synchronized (mDeviceResponsesQueue) {
					response = mDeviceResponsesQueue.poll();
				}
				while (response != null) {

					this.enqueueRequestCommand(new LowLevelDeviceDataTransferRequest(
							response.getSession(), response.getCommand()),
							new EmptyListener());

					synchronized (mDeviceResponsesQueue) {
						response = mDeviceResponsesQueue.poll();
					}

				}

				MelratoCommandPackage<IMelratoCommunicationProtocolRequest, IMelratoCommunicationProtocolResponse> pendingCommand = mDevicePendingObject
						.get();

				if (pendingCommand == null) {
					MelratoCommandPackage<IMelratoCommunicationProtocolRequest, IMelratoCommunicationProtocolResponse> request;

					synchronized (mDeviceRequestsQueue) {
						// The request is peeked first and claims the pending slot with setIfNull
						// before it is polled, so it is never out of both the queue and the slot.
						// The equals check confirms that the polled head is the one that claimed
						// the slot.
						request = mDeviceRequestsQueue.peek();
					}

					if (request != null
							&& mDevicePendingObject.setIfNull(request)) {
						MelratoCommandPackage<IMelratoCommunicationProtocolRequest, IMelratoCommunicationProtocolResponse> req2;
						synchronized (mDeviceRequestsQueue) {
							req2 = mDeviceRequestsQueue.poll();
						}

						if (request.equals(req2)) {
							// Starts the 1500 ms timeout window that is checked below.
							request.setSendTimeStamp(Calendar.getInstance()
									.getTimeInMillis());
							this.enqueueRequestCommand(
									new LowLevelDeviceDataTransferRequest(request
											.getSession(), request
											.getCommand()),
									new EmptyListener());
						} else {
							Log.e(TAG_WRITER,
									"Something went terribly wrong - unexpected race condition found on checking requests queue!");
						}
					}

				} else {
					// A pending continuous live-balance request is exempt from the timeout branch
					// below. It stays in flight until a non-continuous one shows up in the queue.
					if (pendingCommand.getCommand() instanceof TSRequestLiveBalanceData
							&& ((TSRequestLiveBalanceData) pendingCommand
									.getCommand()).isContinous()) {
						TSRequestLiveBalanceData rlbd = (TSRequestLiveBalanceData) pendingCommand
								.getCommand();
						if (rlbd.isContinous()) {
							// a queued non-continuous live balance request replaces the pending continuous one
							MelratoCommandPackage<IMelratoCommunicationProtocolRequest, IMelratoCommunicationProtocolResponse> stopper = null;
							// Holding the queue lock keeps the scan and the removal atomic with
							// respect to enqueueRequestCommand.
							synchronized (mDeviceRequestsQueue) {
								loop: for (MelratoCommandPackage<IMelratoCommunicationProtocolRequest, IMelratoCommunicationProtocolResponse> cmd : mDeviceRequestsQueue) {
									if (cmd.getCommand() instanceof TSRequestLiveBalanceData) {

										TSRequestLiveBalanceData qrlbd = (TSRequestLiveBalanceData) cmd
												.getCommand();
										if (!qrlbd.isContinous()) {
											stopper = cmd;
											break loop;
										}
									}
								}
								if (stopper != null) {
									mDeviceRequestsQueue.remove(stopper);
									// The stopper takes the slot only if the continuous request is
									// still the one pending.
									if (mDevicePendingObject.setIfEqual(
											stopper, pendingCommand)) {
										stopper.setSendTimeStamp(Calendar
												.getInstance()
												.getTimeInMillis());
										this.enqueueRequestCommand(
												new LowLevelDeviceDataTransferRequest(
														stopper.getSession(),
														stopper.getCommand()),
												new EmptyListener());
									}

								}
							}
						}
					} else if (pendingCommand.getSendTimeStamp() != null
							&& pendingCommand.getSendTimeStamp() + 1500L < Calendar
									.getInstance().getTimeInMillis()) {

						// The slot is cleared only if it still holds this request. The exception
						// is recorded and posted, and rerun lets the next queued request be
						// promoted immediately.
						if (mDevicePendingObject
								.setToNullIfEqual(pendingCommand)) {
							rerun = true;
							pendingCommand.set(
									null,
									new TimeoutException(
											"Command reached 1 second timeout!"));
							notifyAboutRequestException(pendingCommand);
						}

					}
				}
			}

		}

		/**
		 * A parsed accessory transfer is acknowledged at the low level with SUCCESS under its
		 * transaction ID before it is processed. Every other request goes to the superclass.
		 */
		@Override
		protected void notifyAboutNewRequest(
				LowLevelCommandPackage<ILowLevelRequest> aCommandPackage) {
			boolean callSuper = true;
			ILowLevelRequest command = aCommandPackage.getLowLevelCommand();

			if (command != null
					&& LowLevelCommandID.REQUEST_ACCESSORY_DATA_TRANSFER
							.equals(command.getID())) {

				if (command instanceof LowLevelAccessoryDataTransferRequest) {
					LowLevelAccessoryDataTransferRequest lladtr = (LowLevelAccessoryDataTransferRequest) command;
					callSuper = false;

					this.enqueueResponseCommand(new DeviceResponseAcknowledge(
							lladtr.getID(), LowLevelStatus.SUCCESS),
							(short) (aCommandPackage.getTransactionID()
									.shortValue() & 0xffff));

					onReceiveData(lladtr);
				}

			}
			if (callSuper) {
				super.notifyAboutNewRequest(aCommandPackage);
			}

		}

		/**
		 * Posts a package with a response or an exception. arg2 tells handleMessage whether an
		 * MCPack confirmation must be sent back.
		 */
		protected void notifyAboutNewResponse(
				MelratoCommandPackage<IMelratoCommunicationProtocolRequest, IMelratoCommunicationProtocolResponse> aResponse,
				boolean aRequiresMCPackConfirmation) {
			Message m = this.getHandler().obtainMessage(
					READER_THREAD_RESPONSE, aResponse);
			m.arg2 = (aRequiresMCPackConfirmation ? 1 : 0);
			this.getHandler().sendMessage(m);

		}

		/**
		 * Posts a device-initiated request. handleMessage queues the listener's reply for it.
		 */
		protected void notifyAboutNewRequest(
				MelratoCommandPackage<IMelratoCommunicationProtocolRequest, IMelratoCommunicationProtocolResponse> aRequest) {
			Message m = this.getHandler().obtainMessage(READER_THREAD_REQUEST,
					aRequest);
			this.getHandler().sendMessage(m);

		}

		/**
		 * An MCPack acknowledges the pending request. Any other message is either a response to
		 * the pending request or a new request, as the module's isResponse decides. A final
		 * response clears the slot. A non-final one swaps in a fresh package with the same
		 * session, command and listener and a new timestamp. A fresh package is needed because the
		 * delivered one has been handed to the handler, and the timeout window restarts with it.
		 */
		protected void onReceiveData(
				LowLevelAccessoryDataTransferRequest aDataTransferCommand) {

			try {
				IMelratoCommunicationProtocolRequest readCommand = aDataTransferCommand
						.getMCPCommand();

				if (readCommand instanceof GLCommandMCPack) {
					GLCommandMCPack mcpack = (GLCommandMCPack) readCommand;
					mcpack.getAcknowledgedCommandLingo();
					MelratoCommunicationProtocolLingo lingo = mcpack
							.getAcknowledgedCommandLingo();
					MelratoCommandPackage<IMelratoCommunicationProtocolRequest, IMelratoCommunicationProtocolResponse> pendingCommand = mDevicePendingObject
							.get();
					if (pendingCommand != null) {
						if (pendingCommand.getCommand().getLingo()
								.equals(mcpack.getAcknowledgedCommandLingo())
								&& pendingCommand.getCommand()
										.getCommandID()
										.equals(mcpack
												.getAcknowledgedCommandID())) {
							// Records the acknowledgement as the response with no exception. The
							// false flag means an MCPack is never itself confirmed.
							pendingCommand.set(mcpack, null);
							this.notifyAboutNewResponse(pendingCommand, false);
							AbstractMelratoCommunicationProtocolModule module = mModules
									.get(lingo);
							if (module != null) {
								boolean fin = module.isFinalResponse(
										pendingCommand.getCommand(), mcpack);
								if (fin) {
									if (!mDevicePendingObject
											.setToNullIfEqual(pendingCommand)) {
										Log.w(TAG_READER,
												"Did not reset command!");
									}
								} else {
									MelratoCommandPackage<IMelratoCommunicationProtocolRequest, IMelratoCommunicationProtocolResponse> n = new MelratoCommandPackage<IMelratoCommunicationProtocolRequest, IMelratoCommunicationProtocolResponse>(
											pendingCommand.getSession(),
											pendingCommand.getCommand(),
											pendingCommand.getListener());
									n.setSendTimeStamp(Calendar.getInstance()
											.getTimeInMillis());
									if (!mDevicePendingObject.setIfEqual(n,
											pendingCommand)) {
										Log.w(TAG_READER,
												"Did not reset command!");
									}

								}

							}

						}
					}

				} else {
					// Any other message is routed by its own lingo. An unknown lingo is only
					// logged.
					MelratoCommunicationProtocolLingo lingo = readCommand
							.getLingo();
					AbstractMelratoCommunicationProtocolModule module = mModules
							.get(lingo);

					if (module != null) {
						if (module.isResponse(readCommand)) {
							IMelratoCommunicationProtocolResponse response = (IMelratoCommunicationProtocolResponse) readCommand;
							MelratoCommandPackage<IMelratoCommunicationProtocolRequest, IMelratoCommunicationProtocolResponse> pendingCommand = mDevicePendingObject
									.get();
							if (pendingCommand != null) {
								// A response counts only if its lingo and corresponding command ID
								// match the pending request. Otherwise it is logged and the slot
								// is left unchanged.
								if (pendingCommand.getCommand().getLingo()
										.equals(response.getLingo())
										&& pendingCommand
												.getCommand()
												.getCommandID()
												.equals(response
														.getCorrespondingCommandID())) {
									pendingCommand.set(response, null);
									this.notifyAboutNewResponse(
											pendingCommand,
											module.doesRequireMCPCommandConfirmation(response));

									boolean fin = module.isFinalResponse(
											pendingCommand.getCommand(),
											response);
									if (fin) {
										if (!mDevicePendingObject
												.setToNullIfEqual(pendingCommand)) {
											Log.w(TAG_READER,
													"Did not reset command!");
										}
									} else {
										MelratoCommandPackage<IMelratoCommunicationProtocolRequest, IMelratoCommunicationProtocolResponse> n = new MelratoCommandPackage<IMelratoCommunicationProtocolRequest, IMelratoCommunicationProtocolResponse>(
												pendingCommand.getSession(),
												pendingCommand.getCommand(),
												pendingCommand.getListener());
										n.setSendTimeStamp(Calendar
												.getInstance()
												.getTimeInMillis());
										if (!mDevicePendingObject.setIfEqual(n,
												pendingCommand)) {
											Log.w(TAG_READER,
													"Did not reset command!");
										}

									}

								} else {
									Log.e(TAG_READER,
											"Not anticipeted command response!\n"
													+ response);
								}
							}

						} else {
							// A non-response is a device-initiated request. Its package has no
							// listener, because the reply is built and queued in handleMessage.
							MelratoCommandPackage<IMelratoCommunicationProtocolRequest, IMelratoCommunicationProtocolResponse> req = new MelratoCommandPackage<IMelratoCommunicationProtocolRequest, IMelratoCommunicationProtocolResponse>(
									aDataTransferCommand.getSession(),
									aDataTransferCommand.getMCPCommand(), null);
							this.notifyAboutNewRequest(req);
						}
					} else {
						Log.e(TAG_READER, "Module for " + lingo + " not found!");
					}
				}

			} catch (Throwable t) {
				// Any failure while parsing or matching is logged and does not leave this hook.
				Log.e(TAG_READER, "Unexpected error!", t);
			}

		}
	}

	/**
	 * Keeps the state of BasicMCPListener, which isConnectionAvailable and
	 * hasUserSteppedOnAccessory read, and forwards events to mMCPListener. When no outer listener
	 * is set, a request is buffered in mAccessoryNotHandledRequests and the super response is
	 * returned.
	 */
	private BasicMCPListener mBasicListener = new BasicMCPListener() {
		@Override
		public void onConnectionAvailable() {
			super.onConnectionAvailable();
			if (mMCPListener != null) {
				mMCPListener.onConnectionAvailable();
			}
		}

		@Override
		public void onConnectionUnavailable() {
			super.onConnectionUnavailable();
			if (mMCPListener != null) {
				mMCPListener.onConnectionUnavailable();
			}
		}

		@Override
		public IMelratoCommunicationProtocolResponse onRequestReceived(
				IMelratoCommunicationProtocolRequest aRequest)
				throws LowLevelException {
			IMelratoCommunicationProtocolResponse response = super
					.onRequestReceived(aRequest);
			if (mMCPListener != null) {
				response = mMCPListener.onRequestReceived(aRequest);

			} else {
				mAccessoryNotHandledRequests.add(aRequest);
			}
			return response;
		}

	};

	/**
	 * All three init methods run before mLLProtocol is created, so the queues, the pending holder
	 * and the module map exist before any extension hook reads them.
	 */
	private void initWriter() {
		mDefaultSession = LowLevelSession
				.getSession(DEFAULT_SESSION_NAME);
		mDeviceRequestsQueue = new LinkedList<MelratoCommandPackage<IMelratoCommunicationProtocolRequest, IMelratoCommunicationProtocolResponse>>();
		mDeviceResponsesQueue = new LinkedList<MelratoCommandPackage<IMelratoCommunicationProtocolResponse, IMelratoCommunicationProtocolResponse>>();
		mDevicePendingObject = new BlockingObjectHolder<MelratoCommandPackage<IMelratoCommunicationProtocolRequest, IMelratoCommunicationProtocolResponse>>();

	}

	private void initReader() {
		mAccessoryNotHandledRequests = new LinkedList<IMelratoCommunicationProtocolRequest>();
	}

	/**
	 * Each module receives this object as its enqueuer and is keyed by the lingo it reports. A
	 * module that reported a lingo already present would replace the earlier entry.
	 */
	private void initModules() {
		mModules = new ConcurrentHashMap<MelratoCommunicationProtocolLingo, AbstractMelratoCommunicationProtocolModule>();

		GeneralModule glm = new GeneralModule(this);
		mModules.put(glm.getModuleLingo(), glm);

		BootloaderModule blm = new BootloaderModule(this);
		mModules.put(blm.getModuleLingo(), blm);

		TargetScaleModule tsm = new TargetScaleModule(this);
		mModules.put(tsm.getModuleLingo(), tsm);

	}

	public MelratoCommunicationProtocol(ReadableByteChannel aReader,
			WritableByteChannel aWriter) throws IOException {
		initModules();
		initWriter();
		initReader();

		mLLProtocol = new MelratoLowLevelExtension(aReader, aWriter,
				mBasicListener);
	}

	/**
	 * Sets mMCPListener before mLLProtocol exists, so callbacks forwarded through mBasicListener
	 * reach it from the start.
	 */
	public MelratoCommunicationProtocol(ReadableByteChannel aReader,
			WritableByteChannel aWriter,
			IMelratoCommunicationProtocolListener aListener) throws IOException {

		initModules();
		initWriter();
		initReader();
		mMCPListener = aListener;
		mLLProtocol = new MelratoLowLevelExtension(aReader, aWriter,
				mBasicListener);

	}

	/**
	 * Connection and stepped-on state come from mBasicListener, which tracks the low-level events.
	 */
	public synchronized boolean isConnectionAvailable() {
		return mBasicListener.isConnectionAvailable();
	}

	public synchronized boolean hasUserSteppedOnAccessory() {
		return mBasicListener.hasUserSteppedOnAccessory();
	}

	/**
	 * Returns null for a lingo with no registered module. The typed getters below cast the entries
	 * registered by initModules.
	 */
	public AbstractMelratoCommunicationProtocolModule getModule(
			MelratoCommunicationProtocolLingo aForLingo) {
		return mModules.get(aForLingo);
	}

	public GeneralModule getGeneralModule() {
		return (GeneralModule) mModules
				.get(MelratoCommunicationProtocolLingo.GENERAL);
	}

	public BootloaderModule getBootloaderModule() {
		return (BootloaderModule) mModules
				.get(MelratoCommunicationProtocolLingo.BOOT_LOADER);
	}

	public TargetScaleModule getTargetScaleModule() {
		return (TargetScaleModule) mModules
				.get(MelratoCommunicationProtocolLingo.TARGET_SCALE);
	}

	@Override
	public LowLevelSession getDefaultSession() {
		return mDefaultSession;
	}

	/**
	 * Session management is delegated to mLLProtocol. The one-argument overloads use
	 * mDefaultSession.
	 */
	public void openSession(
			ILowLevelResponseListener<DeviceRequestOpenSession> aOpenSessionListener) {

		mLLProtocol.openSession(this.getDefaultSession(), aOpenSessionListener);
	}

	public void openSession(
			LowLevelSession aSession,
			ILowLevelResponseListener<DeviceRequestOpenSession> aOpenSessionListener) {
		mLLProtocol.openSession(aSession, aOpenSessionListener);
	}

	public void closeSession(
			ILowLevelResponseListener<DeviceRequestCloseSession> aCloseSessionListener) {
		mLLProtocol.closeSession(this.getDefaultSession(),
				aCloseSessionListener);
	}

	public void closeSession(
			LowLevelSession aSession,
			ILowLevelResponseListener<DeviceRequestCloseSession> aCloseSessionListener) {
		mLLProtocol.closeSession(aSession, aCloseSessionListener);
	}

	/**
	 * Only queues the request. The writer sends it once the pending slot is free.
	 */
	@Override
	public <Q extends IMelratoCommunicationProtocolRequest, A extends IMelratoCommunicationProtocolResponse> void enqueueRequestCommand(
			LowLevelSession aSession, Q aCommandRequest,
			IMelratoCommunicationProtocolResponseListener<Q, A> aResponseListener) {

		mLLProtocol.enqueueRequestCommand(aSession, aCommandRequest,
				aResponseListener);

	}

	/**
	 * The current state is replayed only if the protocol is authenticated. That means
	 * onConnectionAvailable, a synthetic USER_STEPPED_ON event if the user is on the accessory,
	 * and then the buffered requests. Of the buffered event messages only stepped-on and
	 * stepped-off are replayed, while other request types are all replayed. Each listener
	 * exception is swallowed so the replay continues. The buffer is cleared in both the available
	 * and unavailable branches.
	 */
	public void setMelratoCommunicationProtocolListener(
			IMelratoCommunicationProtocolListener aMelratoCommunicationProtocolListener) {

		this.mMCPListener = aMelratoCommunicationProtocolListener;

		if (mMCPListener != null && mLLProtocol.isAuthenticated()) {
			if (this.isConnectionAvailable()) {
				mMCPListener.onConnectionAvailable();

				try {
					if (this.hasUserSteppedOnAccessory()) {
						mMCPListener
								.onRequestReceived(new GLCommandEventMessage(
										GLEventID.USER_STEPPED_ON));
					}
				} catch (Throwable t) {

				}

				for (final IMelratoCommunicationProtocolRequest request : mAccessoryNotHandledRequests) {
					if (request instanceof GLCommandEventMessage) {
						GLCommandEventMessage em = (GLCommandEventMessage) request;

						if (!em.getEventID().equals(GLEventID.USER_STEPPED_ON)
								&& !em.getEventID().equals(
										GLEventID.USER_STEPPED_OFF)) {
							continue;

						}
					}
					try {
						mMCPListener.onRequestReceived(request);

					} catch (Throwable t) {

					}

				}

			} else {
				mMCPListener.onConnectionUnavailable();
			}

			mAccessoryNotHandledRequests.clear();
		}

	}

}
