/*
 * Keeps a Bluetooth LE link to a tuning chip through the Brsp library. It scans for a device by
 * saved MAC address or by advertised name, connects on the main looper, and for binary chips first
 * exchanges an encryption key before it queues the default reads. writeValue and readValue put
 * commands into a blocking queue. A background run loop takes each command, turns it into a text
 * line or a hex frame (encrypted when flagged) and writes it under a one-permit semaphore that the
 * Brsp sending-state callback gives back. Replies arrive in onDataReceived, are decoded and
 * matched to the shared value fields, then pushed to the response listeners. disconnect resets the
 * atomic flags that the scan callback, Brsp callback, run loop and DiscoverTimeout task share, and
 * it also stops the loop and replaces the Brsp instance.
 */
package com.tortevex.app.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.annimon.stream.Stream;
import com.blueradios.Brsp;
import com.blueradios.BrspCallback;
import com.blueradios.UnstableException;
import com.tortevex.app.BuildVariant;
import com.tortevex.app.RCApplication;
import com.tortevex.app.bluetooth.mapper.CommandMapper;
import com.tortevex.app.model.CarData;
import com.tortevex.app.model.TorteVexType;
import com.tortevex.app.model.TorteVexValue;
import com.tortevex.app.tools.BluetoothTools;
import com.tortevex.app.tools.EncryptionTools;
import com.tortevex.app.tools.HexTools;
import com.tortevex.app.tools.rx.DefaultSubscriber;
import com.tortevex.chiptuning.R;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

import static com.tortevex.app.bluetooth.BluetoothBinaryCommunication.ENCRYPTED_COMMAND_LENGTH;
import static com.tortevex.app.bluetooth.BluetoothBinaryCommunication.ENCRYPTED_COMMAND_START_END;
import static com.tortevex.app.bluetooth.BluetoothBinaryCommunication.ENCRYPTED_COMMAND_START_END_STRING;
import static com.tortevex.app.bluetooth.BluetoothBinaryCommunication.ENCRYPTED_COMMAND_STRING_LENGTH;
import static com.tortevex.app.tools.EncryptionTools.bytesToHexString;
import static com.tortevex.app.tools.HexTools.hexStringToByteArray;
import static com.tortevex.app.tools.ResourceTools.showToast;
import static com.tortevex.chiptuning.BuildConfig.CHECK_ENGINE_ON;
import static com.tortevex.chiptuning.BuildConfig.LOG_VERBOSE_BT_COMMS;
import static com.zenravik.core.android.DevUtils.crashIfConditionMet;
import static com.zenravik.core.android.DevUtils.crashInDebug;

/**
 * Base class for bluetooth clients
 */
public class BluetoothClient
{
	/**
	 * Log tag of bluetooth communication
	 */
	private static final String TAG_BLUETOOTH = "TAG_BLUETOOTH";
	
	/**
	 * Action called when discovery fails
	 */
	@Nullable private Runnable onDiscoverFailureAction;
	
	/**
	 * Maximum count of discover attempts
	 */
	private static final int MAX_NUMBER_OF_DISCOVER_RETRIES = 3;
	/**
	 * Limit used by two counters: errorCount in onDataReceived and the empty-queue counter in run.
	 * Going past 100 in either one calls onError, and onError ends the connection through
	 * terminateConnection.
	 */
	public static final int MAX_ERRORS = 100;
	/**
	 * The two messages below become the text of the exceptions passed to onError, and
	 * terminateConnection forwards that text to the cannot-connect listeners.
	 */
	private static final String ERROR_MESSAGE_RESPONSE_ERROR = "Too many errors reading data";
	private static final String ERROR_MESSAGE_QUERY_EMPTY = "Queue was empty too many times";
	/**
	 * Used as seconds for the semaphore wait in tryWrite and in the btcp step of run. Times 1000
	 * it is also the 10 s discovery and key-exchange timeout in milliseconds; an unknown MAC gets
	 * three times that, 30 s.
	 */
	private static final int COMMAND_SENDING_TIMEOUT_SECONDS = 10;
	/**
	 * Number of semaphore timeouts in a row that tryWrite accepts before it terminates the
	 * connection. One successful write sets the count back to zero.
	 */
	private static final int MAX_SUBSEQUENT_WRITE_ERRORS = 5;
	/**
	 * Error message
	 */
	private static final String ERROR_MESSAGE = "Error: Undefined Command!";
	/**
	 * Sleep step of the discover timeout in ms
	 */
	private static final int DISCOVERY_WAIT = 100;
	/**
	 * Used to make bluetooth functionality nonblocking
	 */
	private Thread bluetoothThread;
	
	protected ThreadWarmupCountDown _threadWarmupCountDown;

	//region chip values
	
	public final TorteVexValue SoftwareVersion = new TorteVexValue(null, null, null, "ver");
	/**
	 * These value fields are the shared instances that replies are written into.
	 * getAssociatedValue maps a reply's command string to one of them, handleResponse stores the
	 * parsed numbers into it, and response listeners are matched by the same command string.
	 */
	public final TorteVexValue JumperSwitchOnPoint = new TorteVexValue(null, "hwtll", null);
	public final TorteVexValue JumperSwitchOffPoint = new TorteVexValue(null, "hwtlh", null);
	public final TorteVexValue JumperPerformanceValue = new TorteVexValue(null, "hwslp", null);
	
	public final TorteVexValue SwitchOnPoint = new TorteVexValue(null, null, null, "bttll");
	public final TorteVexValue SwitchOffPoint = new TorteVexValue(null, null, null, "bttlh");
	public final TorteVexValue PerformanceValue = new TorteVexValue(null, null, null, "btslp");
	public final TorteVexValue WarmupTimeValue = new TorteVexValue(null, "wti", null);
	public final TorteVexValue WarmupCountDownBreak = new TorteVexValue(null, "wsk", null);
	/**
	 * EngineStatus gates writeValue when CHECK_ENGINE_ON is set. handleResponse also reads it to
	 * clear awaitingFirstEngineStatus.
	 */
	public final TorteVexValue EngineStatus = new TorteVexValue(null, "stat", null, 16);
	public final TorteVexValue TuningEnabled = new TorteVexValue(null, "ten", null);
	public final TorteVexValue PinCode = new TorteVexValue(null, "btp", null);
	public final TorteVexValue Sav = new TorteVexValue(null, null, null, "sav");
	/**
	 * When the run loop sends this command, it waits for the send to finish, then disconnects and
	 * reports the command to its listeners.
	 */
	public final TorteVexValue RemoveBluetoothPairedDevices = new TorteVexValue(null, "btcp", null);
	public final TorteVexValue WarmupCountDown = new TorteVexValue(null, "wst", null); //Wait warmup countdown
	public final TorteVexValue WarmupCountDownActivation = new TorteVexValue(null, "btwup", null);
	/**
	 * ConfigSent is a queue marker that is never written to the chip. It is left out of
	 * createCommandMappings. The run loop reacts to it by sleeping the type's cooldown, notifying
	 * listeners and clearing the config-upload flag.
	 */
	public final TorteVexValue ConfigSent = new TorteVexValue(null, "ConfigSent", null);
	//endregion

	/**
	 * All commands defined and listed by command string<TorteVexValue>
	 */
	private final Map<String, TorteVexValue> commandMappings = createCommandMappings();
	/**
	 * Patterns for printing values to check connection states
	 */
	private static final Map<Integer, String> CONNECTION_STATE_MAPPINGS = new HashMap<>();

	/**
	 * Names used only in the connection-state log lines of onConnectionStateChanged.
	 */
	static
	{
		CONNECTION_STATE_MAPPINGS.put(BluetoothProfile.STATE_DISCONNECTED, "STATE_DISCONNECTED");
		CONNECTION_STATE_MAPPINGS.put(BluetoothProfile.STATE_CONNECTING, "STATE_CONNECTING");
		CONNECTION_STATE_MAPPINGS.put(BluetoothProfile.STATE_CONNECTED, "STATE_CONNECTED");
		CONNECTION_STATE_MAPPINGS.put(BluetoothProfile.STATE_DISCONNECTING, "STATE_DISCONNECTING");
	}
	
	//MAC adress of the bluetooth device
	private String _macAddress;
	//Bluetooth OS _brsp
	Brsp _brsp;
	//Checks if any device is connected
	protected final AtomicBoolean _isConnected = new AtomicBoolean(false);
	//Bluetooth adapter(interface) of the mobile device
	public static final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	//Bluetooth response listeners
	private final ArrayList<BluetoothResponseListenerPair> bluetoothResponseListeners = new ArrayList<>();
	//Bluetooth cannot connect listeners
	private final ArrayList<BluetoothCannotConnectListener> bluetoothCannotConnectListeners = new ArrayList<>();
	//Bluetooth connection status listeners
	private final ArrayList<BluetoothStatusListener> bluetoothStatusListeners = new ArrayList<>();
	//Used to inform that config upload is in progress
	private final AtomicBoolean configUploadInProgress = new AtomicBoolean(false);
	//Used to inform that user is disconnecting
	private final AtomicBoolean disconnecting = new AtomicBoolean(false);
	//Used to inform that user is connecting
	private final AtomicBoolean connecting = new AtomicBoolean(false);
	//Sets when first communication has started
	private final AtomicBoolean communicationStarted = new AtomicBoolean(false);
	//Used to keep track if module is receiving data
	private final AtomicBoolean recived = new AtomicBoolean(false);
	//Used to keep track of the first engine status response
	private final AtomicBoolean awaitingFirstEngineStatus = new AtomicBoolean(true);
	//Messages queue
	protected final BlockingQueue<BluetoothQueueElement> bQueue;
	//Store bluetooth devices that were detected
	BluetoothDevice _bluetoothDevice;
	//Application context in which will used
	final Context context;
	//Write semaphore - used to control data send to Bluetooth
	private final Semaphore queueSemaphore = new Semaphore(1, true);
	//Used when transmitting data through Bluetooth
	final AtomicBoolean highPriorityTransmissionEnabled = new AtomicBoolean(false);
	//Is animation playing
	public boolean animating = false;
	//Holds last value of state
	private int lastReceivedState;
	/**
	 * Counts tryWrite semaphore timeouts in a row. Every write that acquires the semaphore sets it
	 * back to 0.
	 */
	private int writeErrors;

	/**
	 * CRE chips only
	 */
	private String creMessageBuffer = "";

	/**
	 * Discovery timeout task
	 */
	private DiscoverTimeout timeout = null;

	/**
	 * Count how many times we had an bluetooth exception or no result
	 */
	private int errorCount = 0;
	/**
	 * Used for counting how many times the queue was empty. If we have no response from the device for certain time we
	 * really want to cancel the connection
	 */
	private int bQueueErrorCounter = 0;

	/**
	 * Decides between text and binary protocol, which device names are accepted in a scan, and
	 * whether a key exchange runs. It starts as unknown until checkBluetoothDevice or the scan
	 * callback sets a type from a car.
	 */
	@NonNull private TorteVexType torteVexType = TorteVexType.RCT_UNKNOWN;

	// Binary
	private boolean isEncryptionEstablished = false;

	/**
	 * Created again by generateKeyExchangeCommand for every key exchange, so a new connection
	 * never reuses the previous key. It stays null until the first exchange starts.
	 */
	private EncryptionTools encryptionTools = null;

	/**
	 * Controls the run loop. startBluetoothThread sets it to true. disconnect and the loop's own
	 * catch block set it to false, and the loop exits after its current pass.
	 */
	private boolean shouldRunloopRun = true;
	
	/**
	 * Every Brsp event enters through this callback. Other methods also call its onError directly
	 * as the common failure path, which disconnects.
	 */
	BrspCallback _brspCallback = new BrspCallback()
	{
		@Override
		public void onSendingStateChanged(Brsp brsp)
		{
			Timber.tag(TAG_BLUETOOTH).i("Sending state changed `%b`", brsp.isSending());
			
			// When Brsp stops sending, the permit count is drained and set to exactly one.
			// Releasing without draining could let repeated callbacks push the count above 1, and
			// that would allow overlapping writes in tryWrite.
			if(!brsp.isSending())
			{
				queueSemaphore.drainPermits();
				queueSemaphore.release(1);
				
				validateQueueSemaphore();
			}
		}
		
		@Override
		public void onRssiUpdate(Brsp brsp)
		{
			Timber.tag(TAG_BLUETOOTH).i("Actual connection RSSI: `%d`", brsp.getLastRssi());

			super.onRssiUpdate(brsp);
		}

		@Override
		public void onConnectionStateChanged(Brsp brsp)
		{
			int connectionState = brsp.getConnectionState();
			
			// lastReceivedState starts at 0, which is STATE_DISCONNECTED, and disconnect sets it
			// back to that value. So a disconnected report right after construction or after
			// disconnect is ignored here.
			if(lastReceivedState == connectionState)
			{
				Timber.tag(TAG_BLUETOOTH).i("Connection state changed: `%s`, but this is already received state, skipping", CONNECTION_STATE_MAPPINGS.get(connectionState));
				return;
			}
			
			Timber.tag(TAG_BLUETOOTH).i("Connection state changed: `%s`", CONNECTION_STATE_MAPPINGS.get(connectionState));
			
			lastReceivedState = connectionState;

			// Every real state change drops commands queued for the previous state and gives back
			// the write permit.
			clear();
			
			// 0 = disconnected, 3 = disconnecting
			boolean shouldBeDisconnected = brsp.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED || brsp.getConnectionState() == BluetoothProfile.STATE_DISCONNECTING;
			
			// 2 = connected
			if(!shouldBeDisconnected && brsp.getConnectionState() == BluetoothProfile.STATE_CONNECTED && connecting.get())
			{ // connected
				// This branch runs only when connect() has set connecting, so a CONNECTED report
				// without our own connect attempt does not mark the client as connected.
				connecting.set(false);
				_isConnected.set(true);
				// Encryption is marked as not established first. Ultimate binary chips then send
				// the key request, and the chip's answer is the first packet handled in
				// onDataReceived. Other chips count as established at once, and keyExchangeSuccess
				// queues the default reads.
				setEncryptionEstablished(false);
				
				if(getTorteVexType().isUltimateModule() && getTorteVexType().hasBinaryTransmission())
				{
					keyExchangeStart();
				}
				else
				{
					setEncryptionEstablished(true);
					keyExchangeSuccess();
				}
				
				disconnecting.set(false);
				connecting.set(false);
			}
			
			if(shouldBeDisconnected)
			{
				// Clearing _continue makes the running DiscoverTimeout leave its wait loop without
				// the retry or error branch.
				if(timeout != null)
				{
					timeout._continue = false;
					timeout = null;
				}
				
				// Cannot-connect listeners are told only when this client did not start the
				// disconnect itself and no config upload is running. An upload can cause the link
				// to drop, and that drop is not reported as an error.
				if(!disconnecting.get() && !isConfigUploadInProgress())
				{
					Timber.tag(TAG_BLUETOOTH).i("Client will disconnect");
					
					sendOnBluetoothCannotConnectListener("BrspCallback.OnConnectionStateChanged = " + brsp.getConnectionState());
					
					if(LOG_VERBOSE_BT_COMMS)
					{
						Timber.i("BrspCallback.OnConnectionStateChanged = " + brsp.getConnectionState());
					}
					
					disconnect();
				}
				else
				{
					Timber.tag(TAG_BLUETOOTH).i("Disconnecting in progress");
				}
			}
			else
			{
				Timber.tag(TAG_BLUETOOTH).i("Client will not disconnect");
			}
			
			// A disconnect started by this client ends its own transition here, so the next
			// connect attempt starts from cleared flags.
			if(disconnecting.get())
			{
				connecting.set(false);
				disconnecting.set(false);
			}
		}
		
		@Override
		public void onDataReceived(Brsp brsp)
		{
			byte[] data = brsp.readBytes();
			
			Timber.tag(TAG_BLUETOOTH).i("Data received: %s", bytesToHexString(data));
			
			// Past 100 accumulated parse or mismatch errors the connection is terminated through
			// onError. Decoding of the current packet still goes on below.
			if(errorCount > MAX_ERRORS)
			{
				Exception exc = new Exception("Reading data: " + ERROR_MESSAGE_RESPONSE_ERROR);
				Timber.tag(TAG_BLUETOOTH).e(exc, "Reading data error");
				_brspCallback.onError(brsp, exc);
			}
			
			if(LOG_VERBOSE_BT_COMMS)
			{
				// Reading the RSSI only triggers the onRssiUpdate log line, so it is done only in
				// verbose builds.
				_brsp.readRssi();
			}
			
			if(data != null)
			{
				TorteVexValue lastCommand = null;
				
				try
				{
					String chipSpecificResponse;
					String printResponse;
					
					if (isChipWithBinaryCommunication())
					{
						// Before encryption is established, a binary chip's first packet is its
						// key reply. decodeKey stores the key, and keyExchangeSuccess cancels the
						// key timeout, reports connected and queues the default reads. The return
						// skips the normal response handling for this packet.
						if(!isEncryptionEstablished())
						{
							encryptionTools.decodeKey(data);
							Timber.tag(TAG_BLUETOOTH).i("Key exchange with encryption key established");
							
							setEncryptionEstablished(true);
							keyExchangeSuccess();
							return;
						}
						else if (data.length > ENCRYPTED_COMMAND_LENGTH && !getTorteVexType().isResponseControl())
						{
							// Packets longer than a plain frame are decrypted with the negotiated
							// key. Short packets and ResponseControl types are passed on as plain
							// hex.
							byte[] decryptedData = encryptionTools.decrypt(data, encryptionTools.getEncryptionKey());
							
							if(LOG_VERBOSE_BT_COMMS)
							{
								Timber.i("Decrypted response: " + decryptedData);
							}
							
							printResponse = chipSpecificResponse = bytesToHexString(decryptedData);
						}
						else
						{
							printResponse = chipSpecificResponse = bytesToHexString(data);
						}
					}
					else
					{
						// Text chips decode the bytes with the platform charset and turn newlines
						// into spaces, so fragments from several packets can be joined in
						// creMessageBuffer.
						printResponse = chipSpecificResponse = new String(data).replaceAll("\\n", " ");
					}

					Timber.tag(TAG_BLUETOOTH).i("Reading data: Raw response: `%s`", printResponse);
					
					// DiscoverTimeout checks this flag to tell a slow but answering device from
					// one that never replied.
					recived.set(true);
					
					Timber.tag(TAG_BLUETOOTH).i("Reading data: message before handle: `%s`", chipSpecificResponse);
					
					if(isEncryptionEstablished() && isChipWithBinaryCommunication())
					{
						// A frame is accepted when its hex string starts and ends with the frame
						// marker and has exactly the encrypted frame length. A string starting
						// with the literal prefix below is also accepted. Anything else is only
						// logged.
						if((chipSpecificResponse.startsWith(ENCRYPTED_COMMAND_START_END_STRING) && chipSpecificResponse.endsWith(ENCRYPTED_COMMAND_START_END_STRING) && chipSpecificResponse.length() == ENCRYPTED_COMMAND_STRING_LENGTH)
							|| chipSpecificResponse.startsWith("AA06FF")) //Ok
						{
							// The queue element is mapped from the frame, the decrypted one for
							// encrypted packets.
							lastCommand = getAssociatedValue(BluetoothQueueElementMapper.map(getTorteVexType(), hexStringToByteArray(chipSpecificResponse, true)));
							// handleResponse checks the markers again and stores the frame's two
							// value bytes into the mapped value.
							handleResponse(lastCommand, chipSpecificResponse);
						}
						else
						{
							//wrong packet
							Timber.tag(TAG_BLUETOOTH).e("Wrong packet structure: %s", chipSpecificResponse);
						}
					}
					else
					{
						// Text replies end with "Ready.". The buffer is split there, and an
						// unfinished tail is kept for the next packet. Example: "ver SW-Version:
						// 1.2Ready.stat 0" splits into two parts. It does not end with the
						// terminator, so one message is handled and "stat 0" stays buffered.
						creMessageBuffer = creMessageBuffer + chipSpecificResponse;
						
						if(creMessageBuffer.contains("Ready."))
						{
							String[] messages = creMessageBuffer.split("Ready.");
							int evaluateMessages;
							
							if(creMessageBuffer.endsWith("Ready."))
							{
								// split drops trailing empty strings, so "aReady.bReady." gives
								// two messages and all of them are handled.
								evaluateMessages = messages.length; //read all messages
								creMessageBuffer = "";
							}
							else
							{
								evaluateMessages = messages.length - 1; //read all except the last one
								creMessageBuffer = messages[messages.length - 1];
							}
							
							for(int i = 0; i < evaluateMessages; i++)
							{
								String currMessage = messages[i];
								
								// The message is mapped to a queue element, and that element's
								// command is looked up among the shared value fields.
								lastCommand = getAssociatedValue(BluetoothQueueElementMapper.map(currMessage));
								
								// Only messages that pass shouldBeHandled and contain the
								// looked-up command text are parsed. A mismatch only counts as an
								// error.
								if(shouldBeHandled(lastCommand, currMessage))
								{
									if(currMessage.contains(lastCommand.getCommand()))
									{
										handleResponse(lastCommand, currMessage);
									}
									else
									{// look like device receive wrong answer
										Timber.tag(TAG_BLUETOOTH).w("Reading data: Thats not the answer for request! Asking once more for: %s", lastCommand);
										// This counts toward the MAX_ERRORS limit checked at the
										// start of onDataReceived.
										errorCount++;
									}
								}
							}
							
							Timber.tag(TAG_BLUETOOTH).i("Reading data: message after handle: `%s`", creMessageBuffer);
						}
					}
				}
				catch(NumberFormatException e)
				{
					// A parse failure is counted. The command is queued again only on binary
					// chips, and only when its value still equals DefaultValue, which means no
					// answer for it was stored yet.
					errorCount++;
					
					if(lastCommand != null && TorteVexValue.DefaultValue.equals(lastCommand.getValue()) && isChipWithBinaryCommunication())
					{
						try
						{
							Timber.tag(TAG_BLUETOOTH).w(e, "Reading data: Error parsing response! Sending request once more");
							enqueueCommand(lastCommand);
						}
						catch(InterruptedException ex)
						{
							Timber.tag(TAG_BLUETOOTH).w(ex);
						}
					}
					else
					{
						Timber.tag(TAG_BLUETOOTH).w(e, "Reading data: Error parsing response!");
					}
				}
			}
			else
			{
				Timber.tag(TAG_BLUETOOTH).i("Received data contains no actual bytes");
			}
			
			super.onDataReceived(brsp);
		}
		
		@Override
		public void onError(Brsp brsp, Exception ex)
		{
			// Every failure path ends here. terminateConnection disconnects and informs the
			// cannot-connect listeners unless the exception is an UnstableException.
			terminateConnection(ex);
			
			super.onError(brsp, ex);
		}
		
		private boolean shouldBeHandled(TorteVexValue lastCommand, String message)
		{
			boolean handled = true;
			
			// Error texts, empty messages and the save, default, btcp and wsk commands produce no
			// parsed value here. The second check also skips any message that contains sav or def.
			if(message.contains(ERROR_MESSAGE) || lastCommand.getCommand().contains("sav") || lastCommand.getCommand().contains("def") || lastCommand.getCommand().contains("btcp")
				|| lastCommand.getCommand().contains("wsk") || message.trim().isEmpty())
			{
				handled = false;
			}
			
			if(message.contains("sav") || message.contains("def"))
			{
				handled = false;
			}
			
			Timber.tag(TAG_BLUETOOTH).i("Should be handled: command %s, to handle `%s` -> %b", lastCommand, message, handled);
			
			return handled;
		}
		
		private void handleResponse(TorteVexValue lastCommand, String toHandle)
		{
			Timber.tag(TAG_BLUETOOTH).i("Handling response: command %s, to handle: `%s`", lastCommand, toHandle);
			
			if(lastCommand.getCommand() == null)
			{
				Timber.tag(TAG_BLUETOOTH).i("Received response has null command, handling skipped");
				//answer is incorrect
				return;
			}
			
			if(lastCommand.getCommand() == null)
			{
				Timber.tag(TAG_BLUETOOTH).d("Received response has null command, handling skipped");
				//answer is incorrect
				return;
			}
			
			toHandle = toHandle.trim();
			
			// extractAnswer removes the command text and any sav or def text, and for ver it
			// reduces the version to digits. A result that is null or empty is logged as a wrong
			// answer and stores nothing.
			String addedAnswer = extractAnswer(lastCommand.getCommand(), toHandle);
			
			if(addedAnswer != null && !addedAnswer.isEmpty())
			{
				if(isChipWithBinaryCommunication())
				{
					if(!addedAnswer.startsWith(ENCRYPTED_COMMAND_START_END_STRING) || !addedAnswer.endsWith(ENCRYPTED_COMMAND_START_END_STRING))
					{
						Timber.tag(TAG_BLUETOOTH).w("Response is wrong!: command %s, to handle: `%s`", lastCommand, toHandle);
						return;
					}
					
					byte[] byteArray = hexStringToByteArray(addedAnswer, true);
					
					if(byteArray == null)
					{
						Timber.tag(TAG_BLUETOOTH).e("Response is wrong!: answer %s couldn't be converted", addedAnswer);
						return;
					}
					
					// With engine checking off, engine status is forced to 0. writeValue's
					// engine-on guard is also off in that build, so this value never blocks
					// writes.
					if(!CHECK_ENGINE_ON && EngineStatus.getCommand().equals(lastCommand.getCommand()))
					{
						lastCommand.setValue(0);
						lastCommand.setValue1(0);
						lastCommand.setValue2(0);
						lastCommand.setValue3(0);
					}
					else
					{
						// The value is the 16-bit little-endian number in bytes 2 and 3. For the
						// bytes [marker, cmd, 0x34, 0x12, chk, marker] the value is 0x34 | 0x12 <<
						// 8 = 0x1234 = 4660.
						lastCommand.setValue((byteArray[2] & 0xFF) | ((byteArray[3] & 0xFF) << 8));
						lastCommand.setValue1(0);
						lastCommand.setValue2(0);
						lastCommand.setValue3(0);
					}
				}
				else
				{
					//extract values from response
					int[] addedAnswers = extractValues(addedAnswer, lastCommand.getRadix());
					
					//set values to last command
					lastCommand.setValue(addedAnswers[0]);
					// extractValues returns ten slots with unfilled ones left at 0. So "12 +5"
					// becomes value 12, value1 5, and value2 and value3 become 0.
					lastCommand.setValue1(addedAnswers[1]);
					lastCommand.setValue2(addedAnswers[2]);
					lastCommand.setValue3(addedAnswers[3]);
				}
				
				//broadcast response
				Timber.tag(TAG_BLUETOOTH).i("Handling response: %s", lastCommand);
				
				// An engine status of 0 while the GPS helper is connected is sent to listeners as
				// the shared EngineStatus field. Other statuses send lastCommand.
				if(lastCommand.getCommand().equals(EngineStatus.getCommand()))
				{
					if(lastCommand.getValue().equals(0) && RCApplication.getGPSHelper().isConnected())
					{
						sendOnResponseReceived(EngineStatus);
					}
					else
					{
						sendOnResponseReceived(lastCommand);
					}
				}
				else
				{
					sendOnResponseReceived(lastCommand);
				}
				
				// Only a stored answer resets errorCount and sets communicationStarted, and
				// communicationStarted ends the DiscoverTimeout wait.
				errorCount = 0;
				communicationStarted.set(true);
			}
			else
			{
				Timber.tag(TAG_BLUETOOTH).w("Wrong answer!");
			}
			
			// For text chips, and for binary chips before encryption, convertCommand returns
			// "stat" unchanged. For binary chips with encryption it returns a hex frame.
			String engineStat = convertCommand("stat", TorteVexValue.CommandType.GET, 0, false);
			
			// The flag is cleared only once per connection, on the first engine-status answer with
			// the engine off or engine checks disabled. disconnect() sets it back to true.
			if(awaitingFirstEngineStatus.get() && lastCommand.getCommand().equals(engineStat) && (!CHECK_ENGINE_ON || EngineStatus.getValue() == 0))
			{
				Timber.tag(TAG_BLUETOOTH).i("Reading data: Warmup countdown activation message added to queue");
				awaitingFirstEngineStatus.set(false);
			}
		}
	};

	//Bluetooth device discovery listener
	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback()
	{
		/**
		 * Fired when bluetooth scan finds devices
		 *
		 * @param device - found device object
		 * @param rssi - rssi of found device
		 * @param scanRecord - advertisement record of found device
		 */
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord)
		{
			if(device != null)
			{
				Timber.tag(TAG_BLUETOOTH).i("LeScan detected device: " + device.getName() + " " + device.getAddress() + " " + device.getBondState());
			}
			else
			{
				Timber.tag(TAG_BLUETOOTH).w("LeScan detected device but no info about is was given");
			}
			
			boolean connectToDevice = false;
			
			// Matching order: with a known MAC only that address is accepted. Without one, a
			// device name from the current type's list (lowercased) is accepted. An unknown type
			// with an ultimate device name is accepted only if a saved car has that address, and
			// then that car becomes active and sets the type.
			if(_macAddress != null && !_macAddress.isEmpty() && device != null && device.getAddress().equals(_macAddress))
			{
				connectToDevice = true;
				Timber.tag(TAG_BLUETOOTH).i("MAC equals `%s`, device will connect", _macAddress);
			}
			else if((_macAddress == null || _macAddress.isEmpty()) && device != null && device.getName() != null)
			{
				if(getTorteVexType().getDiscoverableDeviceNames().contains(device.getName().toLowerCase()))
				{
					connectToDevice = true;
					Timber.tag(TAG_BLUETOOTH).i("Device name `%s` is correct for type %s, device will connect", device.getName(), getTorteVexType());
				}
				else if(getTorteVexType().equals(TorteVexType.RCT_UNKNOWN) && TorteVexType.getDiscoverableUltimateDeviceNames().contains(device.getName().toLowerCase()))
				{
					//We have received ultimate device with unknown race chip type, let's check if we have a car for its address
					CarData carData = RCApplication.getCarManager().findCarData(device.getAddress());
					
					if(carData != null)
					{
						RCApplication.getCarManager().setActualCarData(context, carData);
						setTorteVexType(carData.getTorteVexType()); //This will override received TorteVexType from that specific car
						connectToDevice = true;
						Timber.tag(TAG_BLUETOOTH).i("Device name `%s` matches the car, connecting", device.getName());
					}
					else
					{
						Timber.tag(TAG_BLUETOOTH).i("Device name `%s` but no car for it is available, skipping", device.getName());
					}
				}
				else
				{
					Timber.tag(TAG_BLUETOOTH).i("Device name `%s` will be ignored", device.getName());
				}
			}
			
			if(connectToDevice)
			{
				// The scan stops before connect() so later scan results cannot start a second
				// connection. connect() also refuses while connecting or connected.
				_bluetoothDevice = device;
				mBluetoothAdapter.stopLeScan(this);
				
				Timber.tag(TAG_BLUETOOTH).i("Connecting to: " + device.getName() + " " + device.getAddress() + " " + device.getBondState());
				connect();
			}
			else
			{
				Timber.tag(TAG_BLUETOOTH).w("Connecting to device failed");
			}
		}
	};

	public BluetoothClient(Context context)
	{
		// The unbounded LinkedBlockingDeque means put in enqueueCommand never waits. The run
		// thread is not started here; checkBluetoothDevice starts it.
		Timber.tag(TAG_BLUETOOTH).i("BluetoothClient created, sending state changed %d", queueSemaphore.availablePermits());
		
		this.context = context;
		_isConnected.set(false);
		_brsp = new Brsp(_brspCallback);
		_brsp.clearInputBuffer();
		_brsp.clearOutputBuffer();
		bQueue = new LinkedBlockingDeque<>();
		recived.set(false);
		awaitingFirstEngineStatus.set(true);
	}

	/**
	 * Sends the config commands to the chip followed by save and the ConfigSent marker. If the config is empty only the
	 * ConfigSent marker is queued, logging an error for chips which are not ResponseControl.
	 *
	 * @param configCommands list of config commands
	 */
	public void uploadConfig(@Nullable List<TorteVexValue> configCommands)
	{
		// While this flag is set, onConnectionStateChanged does not treat a link drop as an error.
		// Only the run loop clears it, when it dequeues the ConfigSent marker queued after the
		// config commands and Sav.
		setConfigUploadInProgress(true);

		if(configCommands == null || configCommands.isEmpty())
		{
			if(!getTorteVexType().isResponseControl())
			{
				Timber.tag(TAG_BLUETOOTH).e("No config available, even if the chip is not ResponseControl");
			}

			readValue(ConfigSent);
		}
		else
		{
			Stream.of(configCommands).forEach(torteVexValue ->
			{
				Timber.tag(TAG_BLUETOOTH).v("Sending config command `%s`", torteVexValue);

				writeValue(torteVexValue);
			});

			writeValue(Sav);
			readValue(ConfigSent);
		}
	}
	
	/**
	 * These accessors are synchronized because the type is read by the scan callback, the Brsp
	 * callback and the run loop, and replaced from checkBluetoothDevice and the scan callback.
	 */
	public synchronized TorteVexType getTorteVexType()
	{
		return torteVexType;
	}
	
	public synchronized void setTorteVexType(TorteVexType torteVexType)
	{
		this.torteVexType = torteVexType;
	}
	
	public synchronized boolean isChipWithBinaryCommunication()
	{
		return getTorteVexType().hasBinaryTransmission();
	}

	public synchronized boolean isEncryptionEstablished()
	{
		return isEncryptionEstablished;
	}

	public synchronized void setEncryptionEstablished(boolean encryptionEstablished)
	{
		isEncryptionEstablished = encryptionEstablished;
	}
	
	//region class methods
	//get size of queue with items to write
	public int getQueueSize()
	{
		if(LOG_VERBOSE_BT_COMMS)
		{
			Timber.i("getQueueSize()");
		}
		
		return bQueue.size();
	}
	
	//add to queue to be written
	public void writeValue(TorteVexValue command)
	{
		Timber.tag(TAG_BLUETOOTH).i("Writing command %s", command);
		
		// On binary chips, writes of the two switch points and Sav are dropped without being
		// queued.
		if(isChipWithBinaryCommunication())
		{
			if(command == SwitchOffPoint || command == SwitchOnPoint || command == Sav)
			{
				return;
			}
		}
		
		try
		{
			
			// For chips that are not ResponseControl and when engine checking is on, a write is
			// allowed only after an engine status of exactly 0 was stored. A null or nonzero
			// status reaches onError, which disconnects.
			if(!getTorteVexType().isResponseControl() && CHECK_ENGINE_ON && (EngineStatus.getValue() == null || EngineStatus.getValue() != 0))
			{
				IllegalStateException ex = new IllegalStateException("Cannot write command `" + command + "` if engine is on!");
				Timber.tag(TAG_BLUETOOTH).wtf(ex);
				_brspCallback.onError(_brsp, new Exception("Cannot set value if engine is on!"));
			}
			else
			{
				
				//if value is equals DefaultValue then CommandType must be changed to GET
				if(command.getValue() != null && command.getValue().equals(TorteVexValue.DefaultValue))
				{
					// A DefaultValue in value, value1 or value2 marks the command as a read (GET).
					// Only when none of them has it does the command become a SET. value3 is not
					// checked.
					command.setType(TorteVexValue.CommandType.GET);
				}
				else if(command.getValue1() != null && command.getValue1().equals(TorteVexValue.DefaultValue))
				{
					command.setType(TorteVexValue.CommandType.GET);
				}
				else if(command.getValue2() != null && command.getValue2().equals(TorteVexValue.DefaultValue))
				{
					command.setType(TorteVexValue.CommandType.GET);
				}
				else
				{
					command.setType(TorteVexValue.CommandType.SET);
				}
				
				enqueueCommand(command);
				
				Timber.tag(TAG_BLUETOOTH).i("Command wrote: %s", command);
			}
		}
		catch(InterruptedException e)
		{
			Timber.tag(TAG_BLUETOOTH).e(e, "Writing command failed: `%s`", command);
		}
	}
	
	//add to queue to be read
	public void readValue(TorteVexValue command)
	{
		Timber.tag(TAG_BLUETOOTH).i("Reading command %s", command);
		
		try
		{
			// Binary chips queue reads only after the key exchange, so before that this call does
			// nothing. Text chips always queue the read as GET.
			if(isChipWithBinaryCommunication())
			{
				if(isEncryptionEstablished)
				{
					readValueBinary(command);
				}
			}
			else
			{
				readValueString(command);
			}
			
			Timber.tag(TAG_BLUETOOTH).i("Command read: %s", command);
		}
		catch(InterruptedException e)
		{
			Timber.tag(TAG_BLUETOOTH).e(e, "Command read failed: %s", command);
		}
	}
	
	/**
	 * These lifecycle hooks only log in verbose builds and leave the connection untouched.
	 */
	public void onPause()
	{
		if(LOG_VERBOSE_BT_COMMS)
		{
			Timber.i("onPause()");
		}
	}
	
	public void onResume()
	{
		if(LOG_VERBOSE_BT_COMMS)
		{
			Timber.i("onResume()");
		}
	}
	
	/**
	 * Request permissions for bluetooth
	 *
	 * @param activity - to reuqest in (target activity)
	 * @param listener - listener for result
	 */
	public void requestPermission(@NonNull final Activity activity, @NonNull final OnRequestPermissionGrantedListener listener)
	{
		if(activity == null)
		{
			return;
		}
		
		// RxPermissions emits one boolean for all four permissions, true only if each one is
		// granted. An error and a refusal both show the same toast, but only a refusal calls the
		// listener.
		RxPermissions.getInstance(activity).request(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
					 .subscribe(new DefaultSubscriber<Boolean>()
					 {
						 @Override
						 public void onErrorReceived(Throwable ex)
						 {
							 Timber.e(ex, "Error while requesting bluetooth permission");
							 
							 showToast(R.string.general_bt_connected_no_data_received, activity);
						 }
						 
						 @Override
						 public void onNext(Boolean result)
						 {
							 if(result)
							 {//Granted
								 listener.permissionGranted();
							 }
							 else
							 {
								 Timber.i("Bluetooth permission not granted");
								 
								 showToast(R.string.general_bt_connected_no_data_received, activity);
								 
								 listener.permissionNotGranted();
							 }
						 }
					 });
	}

	/**
	 * Sets the MAC address of the chip from the adding or active car (or the given address), starts the bluetooth
	 * thread and starts discovering if no device is connected
	 *
	 * @param macAddress current mac address
	 * @param onFailureAction action to be called on failure
	 */
	public void checkBluetoothDevice(@Nullable String macAddress, @Nullable Runnable onFailureAction)
	{
		// The MAC address comes from the car being added, else from the active car, else from the
		// parameter. When a car is found its chip type is applied as well.
		CarData addingCar = RCApplication.getCarManager().getAdding();
		if(addingCar == null)
		{ // car is not in adding mode so it has to be active car
			addingCar = RCApplication.getCarManager().getActiveCarData();
		}

		if(addingCar != null)
		{
			RCApplication.getTorteVexBluetoothClient().setTorteVexType(addingCar.getTorteVexType());
			_macAddress = addingCar.getMacAddress();
		}
		else
		{
			_macAddress = macAddress;
		}

		Timber.tag(TAG_BLUETOOTH).i("Setting MAC address of chip to `%s`", macAddress);

		// The run thread starts before discovery so the loop is already running when the module
		// becomes ready.
		disconnecting.set(false);
		communicationStarted.set(false);
		
		startBluetoothThread();

		// Discovery only starts when not connected. Commands still queued from earlier are dropped
		// first.
		if(!_isConnected.get())
		{
			clear();

			discoverDevices(onFailureAction);
		}
	}

	/**
	 * Disconnects from bluetooth device
	 */
	public void disconnect()
	{
		Timber.tag(TAG_BLUETOOTH).i("Disconnecting device");
		
		// The LE scan is stopped only while the adapter is not in classic discovery.
		if(mBluetoothAdapter != null && !mBluetoothAdapter.isDiscovering())
		{
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		
		recived.set(false);
		communicationStarted.set(false);
		disconnecting.set(true);
		_isConnected.set(false);
		connecting.set(false);
		
		clear();
		awaitingFirstEngineStatus.set(true);
		animating = false;
		errorCount = 0;
		bQueueErrorCounter = 0;
		// With the run flag cleared, the loop exits after its current pass. startBluetoothThread
		// sets it again on the next check.
		shouldRunloopRun = false;
		
		if(timeout != null)
		{
			timeout._continue = false;
			timeout = null;
		}
		
		if(_brsp != null)
		{
			_brsp.disconnect();
			
			// This blocks the calling thread in 100 ms steps while the Brsp state is 1, the ready
			// state tested by isModuleReadyForCommunication. An interrupt is logged and the wait
			// goes on.
			while(_brsp.getBrspState() == 1)
			{
				try
				{
					Thread.sleep(100);
					Timber.tag(TAG_BLUETOOTH).i("Waiting for device to disconnect");
				}
				catch(InterruptedException e)
				{
					Timber.tag(TAG_BLUETOOTH).w(e, "Disconnection interrupted");
				}
			}
			
			_brsp = null;
		}

		// Setting the state back to disconnected makes the first disconnected report from the new
		// Brsp count as a duplicate, and onConnectionStateChanged skips it.
		lastReceivedState = BluetoothProfile.STATE_DISCONNECTED;

		highPriorityTransmissionEnabled.set(false);
		// A new Brsp with the same callback is created so the next connect() starts on a fresh
		// instance. Status listeners are told false afterwards.
		_brsp = new Brsp(_brspCallback);
		
		Timber.tag(TAG_BLUETOOTH).i("Device disconnected");
		
		disconnecting.set(false);
		
		sendBluetoothStatusChanged(false);
	}
	
	//region listeners
	//add _bluetoothCannotConnectListener instance
	public void registerBluetoothCannotConnectListener(BluetoothCannotConnectListener l)
	{
		bluetoothCannotConnectListeners.add(l);
	}
	
	//remove _bluetoothCannotConnectListener instance
	public void unregisterBluetoothCannotConnectListener(BluetoothCannotConnectListener l)
	{
		bluetoothCannotConnectListeners.remove(l);
	}
	
	//add BluetoothStatusListener instance
	public void registerBluetoothStatusListener(BluetoothStatusListener l)
	{
		bluetoothStatusListeners.add(l);
	}
	
	//remove BluetoothStatusListener instance
	public void unregisterBluetoothStatusListener(BluetoothStatusListener l)
	{
		bluetoothStatusListeners.remove(l);
	}
	
	public void sendBluetoothStatusChanged(final boolean bluetoothStatus)
	{
		
		synchronized(bluetoothStatusListeners)
		{
			// Listeners are called while holding the list's lock, so a listener must not block on
			// another thread that registers listeners.
			Stream.of(bluetoothStatusListeners).forEach(l -> l.onConnectionStatusChanged(bluetoothStatus));
		}
	}
	
	//add bluetoothResponseListener instance
	public void registerResponseReceivedListener(BluetoothResponseListener l, TorteVexValue torteVexValue)
	{
		synchronized(bluetoothResponseListeners)
		{
			bluetoothResponseListeners.add(new BluetoothResponseListenerPair(l, torteVexValue));
		}
	}
	
	//remove bluetoothResponseListener instance
	public void unregisterResponseReceivedListener(BluetoothResponseListener l)
	{
		synchronized(bluetoothResponseListeners)
		{
			// Only the first pair holding this listener is removed. The break also leaves the
			// for-each before the removal could disturb the iteration.
			for(BluetoothResponseListenerPair pair: bluetoothResponseListeners)
			{
				if(pair._bluetoothResponseListener == l)
				{
					bluetoothResponseListeners.remove(pair);
					break;
				}
			}
		}
	}
	//endregion
	
	//region convencience methods
	
	//run onResponseReceived
	public void sendOnResponseReceived(TorteVexValue valueToSend)
	{
		synchronized(bluetoothResponseListeners)
		{
			for(BluetoothResponseListenerPair pair: bluetoothResponseListeners)
			{
				// Pairs are matched by equal command strings, not by object identity. Listeners
				// receive value, value1 and value2; value3 is not passed.
				if(pair._torteVexValue.getCommand().equals(valueToSend.getCommand()))
				{
					pair._bluetoothResponseListener.onResponseReceived(valueToSend.getValue(), valueToSend.getValue1(), valueToSend.getValue2());
				}
			}
		}
	}
	
	public boolean getIsBluetoothEnabled()
	{
		// Returns true only when a default adapter exists and is turned on.
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		if(bluetoothAdapter == null)
		{
			return false;
		}
		else
		{
			if(!bluetoothAdapter.isEnabled())
			{
				return false;
				
			}
			else
			{
				return true;
			}
		}
	}
	
	//get detected device
	public BluetoothDevice getBluetoothDevice()
	{
		return _bluetoothDevice;
	}
	
	//checks if a device is connected
	public boolean getIsConnected()
	{
		return _isConnected.get();
	}
	
	//get current performance value
	public Integer getPerformanceValue()
	{
		return PerformanceValue.getValue();
	}

	/**
	 * connect() reads this flag when it posts the Brsp connect, and applies it only if the chip
	 * type supports high-priority transmission. disconnect resets it to false.
	 */
	public void enableHighPriorityTransmission(boolean enabled)
	{
		highPriorityTransmissionEnabled.set(enabled);
	}
	
	//endregion
	
	//endregion
	
	public boolean isDisconnectInProgress()
	{
		return disconnecting.get();
	}

	void startBluetoothThread()
	{
		try
		{
			// A Thread object cannot be started twice, so a new one is created when none exists or
			// the old one has terminated.
			if(bluetoothThread == null || bluetoothThread.getState() == Thread.State.TERMINATED)
			{
				bluetoothThread = new Thread(this::run);
			}

			// The flag is set before the alive check. A loop that disconnect told to stop, but
			// that has not exited yet, keeps running instead of a second thread being started.
			shouldRunloopRun = true;

			if(!bluetoothThread.isAlive())
			{
				bluetoothThread.start();
			}

			//if is still not alive, call .start() again, in case previous system failed to create a thread
			if(bluetoothThread.getState() == Thread.State.NEW)
			{
				bluetoothThread.start();
			}
		}
		catch(IllegalThreadStateException e)
		{
			// If start fails with IllegalThreadStateException, debug builds rethrow it as
			// IllegalStateException and release builds only log it.
			if(BuildVariant.isDebug())
			{//In debug crash, to get it solved
				throw new IllegalStateException("Bluetooth failed to start");
			}
			else
			{//Still log it
				Timber.tag(TAG_BLUETOOTH).w(e, "Bluetooth failed to start");
			}
		}
	}

	//region private methods
	protected synchronized boolean isConfigUploadInProgress()
	{
		return configUploadInProgress.get();
	}

	protected synchronized void setConfigUploadInProgress(boolean configUploadInProgress)
	{
		this.configUploadInProgress.set(configUploadInProgress);
	}

	protected boolean isModuleReadyForCommunication()
	{
		// connection state 2 = connected, brsp state 1 = ready
		return _brsp != null && _brsp.getConnectionState() == BluetoothProfile.STATE_CONNECTED && _brsp.getBrspState() == 1;
	}
	
	protected void runCheckingWarmupTimeCountDown()
	{
		if(LOG_VERBOSE_BT_COMMS)
		{
			Timber.i("runCheckingWarmupTimeCountDown");
		}
	}
	
	protected void stopCheckingWarmupTimeCountDown()
	{
		if(LOG_VERBOSE_BT_COMMS)
		{
			Timber.i("stopCheckingWarmupTimeCountDown");
		}
	}
	
	protected void readDefaultValue()
	{
		if(LOG_VERBOSE_BT_COMMS)
		{
			Timber.i("readDefaultValue");
		}
		
		// These reads are queued in this order after the key exchange succeeds. On binary chips
		// the two switch points are not queued; readValueBinary sets them to 0 instead.
		readValue(SoftwareVersion);
		readValue(WarmupCountDown);
		readValue(WarmupTimeValue);
		readValue(TuningEnabled);
		readValue(EngineStatus);
		readValue(SwitchOffPoint);
		readValue(SwitchOnPoint);
		readValue(PerformanceValue);
		readValue(PinCode);
	}
	
	//messages loop
	final void run()
	{
		Timber.tag(TAG_BLUETOOTH).i("Starting Runloop");

		while(shouldRunloopRun)
		{
			try
			{
				// Commands are taken from the queue only while Brsp reports a connected and ready
				// module. Otherwise the loop runs the waiting branch below.
				if(isModuleReadyForCommunication())
				{
					if(!bQueue.isEmpty())
					{
						String command;
						BluetoothQueueElement queueElement = bQueue.take(); //take next element
						
						Timber.tag(TAG_BLUETOOTH).i("Dequeued command %s, commands in queue %d", queueElement, bQueue.size());
						
						// A taken element resets the empty-poll counter, so only consecutive empty
						// polls count toward the limit.
						bQueueErrorCounter = 0;
						
						if(queueElement != null && queueElement.getCommand() != null && !queueElement.getCommand().isEmpty())
						{
							if(ConfigSent.getCommand().equals(queueElement.getCommand()))
							{
								// give the chip time to apply the config before reporting it as sent
								Timber.tag(TAG_BLUETOOTH).i("Config sent, starting cooldown %dms", getTorteVexType().getConfigCooldownMillis());
								
								// This sleep runs on the run thread, so no other queued command is
								// written during the cooldown.
								Thread.sleep(getTorteVexType().getConfigCooldownMillis());
								
								Timber.tag(TAG_BLUETOOTH).i("Cooldown after config being sent done");

								sendOnResponseReceived(ConfigSent);

								setConfigUploadInProgress(false);
							}
							else
							{
								command = convertCommand(queueElement);
								
								// For binary chips the converted command is a hex string that is
								// turned into bytes. A null means CommandMapper has no id for this
								// command.
								if(isChipWithBinaryCommunication())
								{
									if(command != null)
									{
										tryWrite(queueElement, hexStringToByteArray(command, true));
									}
									else
									{
										Timber.tag(TAG_BLUETOOTH).w("Writing data failed: cannot send command %s", queueElement);
										
										// A ResponseControl chip has no id for the pin code. Its
										// reply is built locally from the queued value and sent to
										// the listeners as if it came from the chip.
										if(PinCode.getCommand().equals(queueElement.getCommand()) && getTorteVexType().isResponseControl())
										{
											TorteVexValue associatedValue = getAssociatedValue(queueElement.getCommand());
											
											if(associatedValue != null)
											{
												associatedValue.setValue(queueElement.getValue());
												sendOnResponseReceived(associatedValue);
											}
										}
									}
								}
								else
								{
									if(queueElement.getType() == TorteVexValue.CommandType.GET)
									{
										//command already prepared
										tryWrite(queueElement, insertReturnSign(command).getBytes());
									}
									else if(queueElement.getType() == TorteVexValue.CommandType.SET)
									{
										// A SET line adds the values separated by spaces and stops
										// at the first null or default value. Example: "bttll"
										// with value 1500 and value1 null becomes "bttll 1500\r".
										Integer value = queueElement.getValue();
										Integer value1 = queueElement.getValue1();
										Integer value2 = queueElement.getValue2();
										Integer value3 = queueElement.getValue3();
										
										//prepare command with parameter
										if(value != null && value != TorteVexValue.DefaultValue)
										{
											if(value1 != null && value1 != TorteVexValue.DefaultValue)
											{
												if(value2 != null && value2 != TorteVexValue.DefaultValue)
												{
													if(value3 != null && value3 != TorteVexValue.DefaultValue)
													{
														command += " " + value + " " + value1 + " " + value2 + " " + value3;
													}
													else
													{
														command += " " + value + " " + value1 + " " + value2;
													}
												}
												else
												{
													command += " " + value + " " + value1;
												}
											}
											else
											{
												command += " " + value;
											}
										}
										
										//command with parameters was prepared
										tryWrite(queueElement, insertReturnSign(command).getBytes());
									}
								}
								
								// After btcp has been sent the client disconnects and reports btcp to
								// its listeners. It waits for the send to finish first, so the
								// disconnect does not drop the command.
								if(queueElement.getCommand().equals(RemoveBluetoothPairedDevices.getCommand()))
								{
									// This waits up to 10 s for the permit that
									// onSendingStateChanged gives back when the btcp send is done.
									// The result is not checked. disconnect's clear() resets the
									// semaphore to one permit afterwards.
									queueSemaphore.tryAcquire(1, COMMAND_SENDING_TIMEOUT_SECONDS, TimeUnit.SECONDS);
									disconnect();
									sendOnResponseReceived(RemoveBluetoothPairedDevices);
								}
							}
						}
					}
					else
					{
						bQueueErrorCounter++;
						
						Timber.tag(TAG_BLUETOOTH).i("Writing data failed, queue is empty, counter %d", bQueueErrorCounter);
						
						// Each empty poll sleeps 200 ms, so about 101 polls in a row, roughly 20 s
						// of silence while ready, end the connection through onError.
						if(bQueueErrorCounter > MAX_ERRORS)
						{
							_brspCallback.onError(_brsp, new Exception("Reading data: " + ERROR_MESSAGE_QUERY_EMPTY));
						}
						
						Thread.sleep(200);
					}
				}
				else
				{
					if(LOG_VERBOSE_BT_COMMS)
					{
						Timber.tag(TAG_BLUETOOTH).i("Writing data: Sending thread is waiting");
					}
					
					//Special for CRE, wait for value to be available
					if(!isChipWithBinaryCommunication() && _isConnected.get() && PinCode.getValue() == null)
					{
						readValue(PinCode);
						Thread.sleep(1000); //don't spam the uC just wait since first request is running
					}
				}
			}
			catch(Exception e)
			{
				Timber.tag(TAG_BLUETOOTH).w(e, "Runloop got error");
				// Any exception in a pass disconnects through onError and stops the loop.
				_brspCallback.onError(_brsp, e);
				
				shouldRunloopRun = false;
			}
		}
		
		Timber.tag(TAG_BLUETOOTH).i("Runloop finished");
	}

	/**
	 * Disconnects from the chip and informs the cannot connect listeners about the error
	 */
	private void terminateConnection(@NonNull Exception ex)
	{
		Timber.tag(TAG_BLUETOOTH).w(ex, "Terminating connection");
		
		disconnect();
		
		recived.set(false);

		// UnstableException disconnects without informing the listeners
		if(!(ex instanceof UnstableException))
		{
			// The exception message becomes the text passed to the cannot-connect listeners.
			sendOnBluetoothCannotConnectListener(ex.getMessage());
		}
		
		recived.set(false);
		_isConnected.set(false);
	}
	
	private void validateQueueSemaphore()
	{
		// The semaphore stands for one write in flight, so its permit count has to stay at 0 or 1
		// after each reset.
		crashIfConditionMet(queueSemaphore.availablePermits() < 0, "Available permits cannot go under 0, current = " + queueSemaphore.availablePermits());
		crashIfConditionMet(queueSemaphore.availablePermits() > 1, "Available permits cannot go above 1, current = " + queueSemaphore.availablePermits());
	}
	private void tryWrite(BluetoothQueueElement command, byte[] bytes)
	{
		// Null byte arrays are skipped without counting a write error.
		if(bytes != null)
		{
			Timber.tag(TAG_BLUETOOTH).i("Trying to obtain semaphore to write data: %s -> %s", command, HexTools.bytesToHex(bytes));
			
			try
			{
				// The permit is taken before a write and given back by onSendingStateChanged when
				// Brsp stops sending, or by clear(). If the wait times out, the element is
				// dropped; five timeouts in a row, about 50 s, terminate the connection.
				if(queueSemaphore.tryAcquire(1, COMMAND_SENDING_TIMEOUT_SECONDS, TimeUnit.SECONDS))
				{
					Timber.tag(TAG_BLUETOOTH).i("Semaphore acquired, writing data: %s -> %s", command, HexTools.bytesToHex(bytes));
					
					_brsp.writeBytes(bytes);
					writeErrors = 0;
				}
				else
				{
					writeErrors++;
					
					if(writeErrors >= MAX_SUBSEQUENT_WRITE_ERRORS)
					{
						crashInDebug("Got subsequent " + MAX_SUBSEQUENT_WRITE_ERRORS + " write errors");
						terminateConnection(new IllegalStateException("Amount of write errors exceeded max value : " + MAX_SUBSEQUENT_WRITE_ERRORS));
					}
				}
			}
			catch(InterruptedException ex)
			{
				Timber.tag(TAG_BLUETOOTH).w(ex);
			}
		}
	}
	
	//clear queues
	private void clear()
	{
		Timber.tag(TAG_BLUETOOTH).i("Clearing queue");
		
		// clear runs on every real connection-state change, before discovery and during
		// disconnect. Commands that were queued but not sent are lost in each case.
		bQueue.clear();
		creMessageBuffer = "";
		
		if(_brsp != null)
		{
			_brsp.clearInputBuffer();
			_brsp.clearOutputBuffer();
		}
		
		queueSemaphore.drainPermits();
		queueSemaphore.release(1);
		
		validateQueueSemaphore();
	}
	
	private TorteVexValue getAssociatedValue(TorteVexValue value)
	{
		// This falls back to the given instance when its command is not in the map.
		TorteVexValue returnValue = getAssociatedValue(value.getCommand());
		
		if(returnValue != null)
		{
			return returnValue;
		}
		
		return value;
	}
	
	@Nullable
	private TorteVexValue getAssociatedValue(BluetoothQueueElement bluetoothQueueElement)
	{
		return getAssociatedValue(bluetoothQueueElement.getCommand());
	}
	
	@Nullable
	private TorteVexValue getAssociatedValue(String command)
	{
		
		// The lookup uses the exact command string. The ConfigSent marker and key exchange
		// commands are not in the map, so they return null.
		if(!commandMappings.containsKey(command))
		{
			Timber.tag(TAG_BLUETOOTH).i("No associated value for %s, returning null", command);
			return null;
		}
		
		TorteVexValue brspCommand = commandMappings.get(command);
		
		Timber.tag(TAG_BLUETOOTH).i("Associated with %s => %s", command, brspCommand);
		
		return brspCommand;
	}
	
	private Map<String, TorteVexValue> createCommandMappings()
	{
		// This runs as a field initializer declared after the value fields, so those fields
		// already exist. If two values share a command string, the one put later wins.
		Map<String, TorteVexValue> result = new HashMap<>();
		
		result.put(SoftwareVersion.getCommand(), SoftwareVersion);
		result.put(JumperSwitchOnPoint.getCommand(), JumperSwitchOnPoint);
		result.put(JumperSwitchOffPoint.getCommand(), JumperSwitchOffPoint);
		result.put(JumperPerformanceValue.getCommand(), JumperPerformanceValue);
		result.put(SwitchOnPoint.getCommand(), SwitchOnPoint);
		result.put(SwitchOffPoint.getCommand(), SwitchOffPoint);
		result.put(PerformanceValue.getCommand(), PerformanceValue);
		result.put(WarmupTimeValue.getCommand(), WarmupTimeValue);
		result.put(WarmupCountDownBreak.getCommand(), WarmupCountDownBreak);
		result.put(EngineStatus.getCommand(), EngineStatus);
		result.put(TuningEnabled.getCommand(), TuningEnabled);
		result.put(PinCode.getCommand(), PinCode);
		result.put(Sav.getCommand(), Sav);
		result.put(RemoveBluetoothPairedDevices.getCommand(), RemoveBluetoothPairedDevices);
		result.put(WarmupCountDown.getCommand(), WarmupCountDown);
		result.put(WarmupCountDownActivation.getCommand(), WarmupCountDownActivation);
		
		return Collections.unmodifiableMap(result);
	}
	
	private TorteVexValue generateKeyExchangeCommand()
	{
		encryptionTools = new EncryptionTools();
		// The command string is the hex of the initial key message. Before encryption exists,
		// convertCommand returns it unchanged, so the run loop sends these bytes as they are.
		TorteVexValue keyExchangeCommand = new TorteVexValue(0, 0, 0, bytesToHexString(encryptionTools.generateInitialMessage()));
		keyExchangeCommand.setType(TorteVexValue.CommandType.SET);
		
		return keyExchangeCommand;
	}
	
	// Key
	private void keyExchangeStart()
	{
		TorteVexValue keyExchangeCommand = generateKeyExchangeCommand();
		
		try
		{
			enqueueCommand(keyExchangeCommand);
			
			if(timeout != null)
			{
				timeout._continue = false;
				timeout = null;
			}
			
			// The key reply must arrive within 10 s. On failure, the discovery failure action
			// stored by discoverDevices runs if there is one, otherwise onError. execute() uses
			// AsyncTask's serial executor, so an earlier DiscoverTimeout has to finish before this
			// one starts counting.
			timeout = new DiscoverTimeout(COMMAND_SENDING_TIMEOUT_SECONDS * 1000, onDiscoverFailureAction != null ? onDiscoverFailureAction : () ->
			{
				_brspCallback.onError(_brsp, new Exception("key exchange failed!"));
			});
			timeout.execute();
		}
		catch(InterruptedException ex)
		{
			Timber.tag(TAG_BLUETOOTH).w(ex, "Sending key exchange command failed");
		}
	}
	
	private void keyExchangeSuccess()
	{
		Timber.tag(TAG_BLUETOOTH).i("Sending key exchange command success");
		
		if(timeout != null)
		{
			timeout._continue = false;
		}
		
		timeout = null;
		// Clearing the stored action makes later key timeouts fall back to onError. Status
		// listeners hear about the connection only once the key exchange is complete.
		onDiscoverFailureAction = null;
		sendBluetoothStatusChanged(true);
		
		readDefaultValue();
	}
	
	private void readValueString(TorteVexValue command) throws InterruptedException
	{
		command.setType(TorteVexValue.CommandType.GET);
		enqueueCommand(command);
	}
	
	private void readValueBinary(TorteVexValue command) throws InterruptedException
	{
		// On binary chips the switch points are not requested from the chip; they are set to 0
		// locally.
		if(command == SwitchOffPoint)
		{
			command.setValue(0);
		}
		else if(command == SwitchOnPoint)
		{
			command.setValue(0);
		}
		else
		{
			command.setType(TorteVexValue.CommandType.GET);
			enqueueCommand(command);
		}
	}
	
	private void enqueueCommand(TorteVexValue command) throws InterruptedException
	{
		// put on the unbounded deque does not wait, so the InterruptedException is only part of
		// the signature.
		BluetoothQueueElement element = BluetoothQueueElementMapper.map(command);
		Timber.tag(TAG_BLUETOOTH).i("Enqueueing %s", element);
		bQueue.put(element);
	}
	
	//checks local bluetooth devices
	final void discoverDevices(@Nullable Runnable onDiscoverFailureAction)
	{
		if(mBluetoothAdapter != null)
		{
			if(!mBluetoothAdapter.isEnabled())
			{
				// enable() returns before the adapter is actually on, and the scan below is
				// started right away.
				mBluetoothAdapter.enable();
			}
			
			//Appears that we have to add another stopLeScan in case it was called without successful call to startLeScan before
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			
			//enable discover timeout if we connected to that device before, otherwise discover timeout can be longer
			if(_macAddress != null && !_macAddress.isEmpty())
			{
				timeout = new DiscoverTimeout(COMMAND_SENDING_TIMEOUT_SECONDS * 1000, onDiscoverFailureAction);
				Timber.tag(TAG_BLUETOOTH).i("Device with known mac. Discovery timeout set to: " + COMMAND_SENDING_TIMEOUT_SECONDS + " seconds");
			}
			else
			{
				timeout = new DiscoverTimeout(COMMAND_SENDING_TIMEOUT_SECONDS * 3 * 1000, onDiscoverFailureAction);
				Timber.tag(TAG_BLUETOOTH).i("Device with unknown mac. Discovery timeout set to: " + COMMAND_SENDING_TIMEOUT_SECONDS * 3 + " seconds");
			}
			
			timeout.execute();
			
			// The action is kept so a later key exchange timeout can reuse it.
			this.onDiscoverFailureAction = onDiscoverFailureAction;
			
			Boolean scanStarted = mBluetoothAdapter.startLeScan(mLeScanCallback);
			
			// If the scan fails to start, the adapter is switched off and on again and the failure
			// goes through onError, which disconnects.
			if(!scanStarted)
			{
				Timber.tag(TAG_BLUETOOTH).w("Scan was not started successfully!");
				mBluetoothAdapter.disable();
				mBluetoothAdapter.enable();
				
				_brspCallback.onError(_brsp, new Exception("mBluetoothAdapter.startLeScan reurns null"));
			}
			else
			{
				Timber.tag(TAG_BLUETOOTH).i("Scan started");
			}
		}
		else
		{
			Timber.tag(TAG_BLUETOOTH).w("Bluetooth adapter is null!");
			_brspCallback.onError(_brsp, new Exception("mBluetoothAdapter is null"));
		}
	}
	
	//connect to device
	private void connect()
	{
		// This guard stops a second connect while a previous attempt is still pending.
		if(connecting.get() || _isConnected.get())
		{
			Timber.tag(TAG_BLUETOOTH).i("Will not connect to device, as one of those is true: connecting %b, connected %b", connecting.get(), _isConnected.get());
			return;
		}
		
		connecting.set(true);
		
		Timber.tag(TAG_BLUETOOTH).i("Connecting device");
		
		if(LOG_VERBOSE_BT_COMMS)
		{// log extended information about device
			// Only verbose builds check pairing and bonding, and they stretch the running timeout
			// to 30 s for an unpaired or unbonded device.
			if(!BluetoothTools.isPaired(_bluetoothDevice))
			{
				timeout.DISCOVERY_TIMEOUT = COMMAND_SENDING_TIMEOUT_SECONDS * 3 * 1000;
				Timber.tag(TAG_BLUETOOTH).i("Device is not paired. Timeout changed to " + COMMAND_SENDING_TIMEOUT_SECONDS * 3 + " seconds");
			}
			else
			{
				Timber.tag(TAG_BLUETOOTH).i("Device is paired");
			}
			
			if(_bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED)
			{
				timeout.DISCOVERY_TIMEOUT = COMMAND_SENDING_TIMEOUT_SECONDS * 3 * 1000;
				Timber.tag(TAG_BLUETOOTH).i("Device is not bonded. Timeout changed to " + COMMAND_SENDING_TIMEOUT_SECONDS * 3 + " seconds");
			}
			else
			{
				Timber.tag(TAG_BLUETOOTH).i("Device is bonded");
			}
		}
		
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				// Brsp setup and connect run on the main looper. connect() is called from the scan
				// callback, so it posts the work there instead of running it directly.
				_brsp.enableBluetoothHighPriority(highPriorityTransmissionEnabled.get() && getTorteVexType().supportsHighPriorityTransmission());
				
				//Brsp connect
				if(!_brsp.connect(context, _bluetoothDevice))
				{
					// When Brsp refuses to connect, the client disconnects, waits 200 ms on the
					// main thread and scans again. If that scan times out, onError is called.
					disconnect();
					
					//wait for it to disconnect, and start discovering again
					try
					{
						Thread.sleep(200);
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}

					discoverDevices(() ->
					{
						Timber.e("Discover failure!");
						_brspCallback.onError(_brsp, new Exception("mBluetoothAdapter.startLeScan reurns null"));
					});
				}
			}
		});
	}
	
	/**
	 * Converts some bytes to TorteVex-specific binary command
	 *
	 * @param commandType one-octet short command signature
	 * @param value TorteVex value
	 * @return packed frame
	 * Frame is 6 bytes: 0x0D, command, value low byte, value high byte, XOR checksum, 0x0D
	 */
	private byte[] rawCommand(byte commandType, short value)
	{
		// Example: commandType 0x05 and value 0x1234 give valueLo 0x34 and valueHi 0x12. The
		// checksum is 0x05 ^ 0x34 ^ 0x12 = 0x23, so the frame is [SOF, 0x05, 0x34, 0x12, 0x23,
		// SOF].
		byte valueHi = (byte) ((value >> 8) & 0xFF);
		byte valueLo = (byte) (value & 0xFF);
		byte chk = 0;
		
		chk ^= commandType;
		chk ^= valueLo;
		chk ^= valueHi;
		
		byte SOF = ENCRYPTED_COMMAND_START_END;
		
		return new byte[] {SOF, commandType, valueLo, valueHi, chk, SOF};
	}
	
	private String convertCommand(BluetoothQueueElement queueElement)
	{
		// The element's encrypted flag chooses between encrypting a prepared hex frame and
		// building one from a command id.
		return convertCommand(queueElement.getCommand(), queueElement.getType(), queueElement.getValue(), queueElement.isEncrypted());
	}
	
	private String convertCommand(String command, TorteVexValue.CommandType type, Integer value, boolean encrypted)
	{
		// Text chips and binary chips before the key exchange get the command string unchanged.
		// After the key exchange, an encrypted element is encrypted, and any other element becomes
		// a rawCommand frame.
		if(isChipWithBinaryCommunication())
		{
			if(isEncryptionEstablished())
			{
				if(encrypted)
				{
					// For encrypted elements the command string already holds the plain frame as
					// hex. It is encrypted with the negotiated key and returned as hex.
					byte[] commandBytes = hexStringToByteArray(command, true);
					byte[] outputBytes = encryptionTools.encrypt(commandBytes, encryptionTools.getEncryptionKey());
					
					return HexTools.bytesToHex(outputBytes);
				}
				else
				{
					byte commandByte = CommandMapper.getCommandId(getTorteVexType(), command, type);
					
					// A command id of 0 means the command has no binary form for this chip type.
					// The run loop then logs the failure and skips the write.
					if(commandByte == 0)
					{
						return null;
					}
					
					short commandValue = 0;
					
					if(type == TorteVexValue.CommandType.SET && value != null)
					{
						// Only a SET sends its value. shortValue() keeps the low 16 bits, so 40000
						// is sent as the bytes 0x40 and 0x9C.
						commandValue = value.shortValue();
					}
					
					byte[] output = rawCommand(commandByte, commandValue);
					
					return bytesToHexString(output);
				}
			}
			else
			{
				return command;
			}
		}
		else
		{
			return command;
		}
	}
	
	//sends all registered _bluetoothCannotConnectListeners _onBluetoothCannotConnectReceived
	private void sendOnBluetoothCannotConnectListener(String errorMessage)
	{
		for(BluetoothCannotConnectListener l: bluetoothCannotConnectListeners)
		{
			l.onBluetoothCannotConnectReceived(errorMessage);
		}
	}
	
	private String insertReturnSign(String command)
	{
		// Text chips need a carriage return at the end of each command line.
		return command + "\r";
	}
	
	private String removePlusSign(String int2Parse)
	{
		
		// "+12" becomes "12" so a leading plus sign parses on every radix path.
		if(int2Parse.startsWith("+"))
		{
			return int2Parse.substring(1, int2Parse.length());
		}
		else return int2Parse;
	}
	
	private String extractAnswer(String command, String receivedString)
	{
		// Example for ver: "ver SW-Version: 1.2.3" loses "ver" and is trimmed to "SW-Version:
		// 1.2.3". The split leaves "1.2.3", the dots are removed, and the result is "123". A
		// version that is not numeric throws NumberFormatException, which onDataReceived catches.
		String message = receivedString.replaceAll(command, "");
		message = message.replaceAll("sav", "");
		message = message.replaceAll("def", "");
		message = message.trim(); //remove whitespaces
		
		if(command.equals("ver"))
		{
			String[] splited = message.split("SW-Version: ");
			
			if(splited.length >= 2)
			{
				message = String.valueOf(Integer.parseInt(splited[1].replaceAll("\\.", "")));
			}
		}
		
		return message;
	}
	
	//extract values from @param - receivedInt should look like "v1 v2 v3" or "v1 v2" or "v1"
	private int[] extractValues(String receivedIntegers, int radix) throws NumberFormatException
	{
		int[] answers = new int[10]; //room for up to 10 values
		// The string is split on single whitespace characters, so double spaces give empty tokens.
		// Those tokens fail to parse and are skipped. A radix of 0 means decimal. Example: "+10 20
		// x" gives 10 and 20, and the other slots stay 0.
		String[] splited = receivedIntegers.split("\\s");
		
		int validInputs = 0;
		StringBuilder parsedValues = new StringBuilder("[");
		
		for(int i = 0; i < splited.length; i++)
		{
			try
			{
				int parsed;
				
				if(radix != 0)
				{
					parsed = Integer.parseInt(removePlusSign(splited[i]).trim(), radix);
				}
				else
				{
					parsed = Integer.parseInt(removePlusSign(splited[i]).trim());
				}
				
				validInputs++;
				answers[validInputs - 1] = parsed;
				parsedValues.append(parsed);
				
				if(i < splited.length - 1)
				{
					parsedValues.append(", ");
				}
			}
			catch(NumberFormatException ignored)
			{
				//Values that cannot be parsed are skipped
			}
		}
		
		parsedValues.append("]");
		
		Timber.tag(TAG_BLUETOOTH).d("Values extracted from %s = %s", receivedIntegers, parsedValues.toString());
		
		return answers;
	}
	//endregion
	//endregion
	
	//region local classes
	/**
	 * Holding information about command sent and listener for reacting for bluetooth response
	 */
	public class BluetoothResponseListenerPair
	{
		/**
		 * Pairs one listener with the value whose command string selects the replies it receives.
		 */
		public BluetoothResponseListener _bluetoothResponseListener;
		public TorteVexValue _torteVexValue;
		
		public BluetoothResponseListenerPair(BluetoothResponseListener bluetoothResponseListener, TorteVexValue torteVexValue)
		{
			_bluetoothResponseListener = bluetoothResponseListener;
			_torteVexValue = torteVexValue;
		}
	}
	
	public class ThreadWarmupCountDown extends Thread
	{
	}
	
	//private thread for discovery timeout
	private class DiscoverTimeout extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Time limit in milliseconds. It is public so connect() can stretch a running timeout.
		 */
		public int DISCOVERY_TIMEOUT;
		/**
		 * Other code sets this to false to cancel the timeout. The cancelled task then ends
		 * without retrying or reporting an error.
		 */
		public boolean _continue = true;
		@Nullable private final Runnable onDiscoverFailureAction;
		private int discoverRetryCounter = 0;
		private int count = 0;
		
		public DiscoverTimeout(int discoveryTimeout, @Nullable Runnable onDiscoverFailureAction)
		{
			this.DISCOVERY_TIMEOUT = discoveryTimeout;
			this.onDiscoverFailureAction = onDiscoverFailureAction;
		}
		
		@Override
		protected Void doInBackground(Void... parms)
		{
			if(LOG_VERBOSE_BT_COMMS)
			{
				Timber.tag(TAG_BLUETOOTH).i("DiscoverTimeout.doInBackground()");
			}
			
			// count grows by 100 for every 100 ms sleep, so a 10000 ms timeout takes 100 steps. An
			// interrupted sleep does not add to count. The loop also stops early once
			// communicationStarted is set.
			while(count < DISCOVERY_TIMEOUT)
			{
				try
				{
					if(communicationStarted.get())
					{
						Timber.tag(TAG_BLUETOOTH).i("Timeout break: communicationStarted");
						break;
					}
					
					if(_continue)
					{
						count += DISCOVERY_WAIT;
						Thread.sleep(DISCOVERY_WAIT);
					}
					else
					{
						Timber.tag(TAG_BLUETOOTH).i("Timeout break: !_continue");
						break;
					}
				}
				catch(InterruptedException e)
				{
					Timber.tag(TAG_BLUETOOTH).w(e, "Discovery loot interrupted");
				}
			}
			
			if(_continue) // timeout was not stopped
			{
				// Once recived is set, a device that answered is not disconnected even if full
				// communication has not started.
				if(recived.get())
				{
					Timber.tag(TAG_BLUETOOTH).i("Timeout, but device is connected");
				}
				else
				{
					Timber.tag(TAG_BLUETOOTH).w("Timeout, device is not connected");

					connecting.set(false);

					disconnect();
					
					// A task instance runs only once, so the counter is still 0 here. The failure
					// action runs if one was given, and onError otherwise.
					if(discoverRetryCounter < MAX_NUMBER_OF_DISCOVER_RETRIES)
					{
						Timber.tag(TAG_BLUETOOTH).i("Trying to discover attempt number: %d", discoverRetryCounter);
						discoverRetryCounter++;
						
						if(onDiscoverFailureAction != null)
						{
							onDiscoverFailureAction.run();
						}
						else
						{
							Timber.tag(TAG_BLUETOOTH).i("onDiscoverFailureAction is null");
							_brspCallback.onError(_brsp, new Exception("Discovery timeout!"));
						}
					}
					else
					{
						_brspCallback.onError(_brsp, new Exception("Discovery timeout!"));
					}
				}
			}
			
			return null;
		}
	}
	
	public interface BluetoothActivationRequestListener
	{
		void onBluetoothActivationRequest();
	}
	
	public interface OnRequestPermissionGrantedListener
	{
		void permissionGranted();
		
		void permissionNotGranted();
	}
	
	public interface BluetootNoPairedDeviceListener
	{
		void onResponseReceived();
	}
	
	public interface BluetoothResponseListener
	{
		/**
		 * The values arrive in the order value, value1, value2, as passed by
		 * sendOnResponseReceived.
		 */
		void onResponseReceived(Integer... values);
	}
	
	public interface BluetoothCannotConnectListener
	{
		void onBluetoothCannotConnectReceived(String errorMessage);
	}
	
	public interface BluetoothStatusListener
	{
		void onConnectionStatusChanged(boolean connected);
	}
	
	public static class NewValueRunnable<Type> implements Runnable
	{
		public Type _value;
		public Type _value2;
		public Type _value3;
		
		@SuppressWarnings("unchecked")
		public NewValueRunnable(Type... value)
		{
			// Only the first three arguments are stored. Fewer arguments leave the remaining
			// fields null, and run does nothing here.
			if(value.length >= 1)
				_value = value[0];
			if(value.length >= 2)
				_value2 = value[1];
			if(value.length >= 3)
				_value3 = value[2];
		}
		
		@Override
		public void run()
		{
		
		}
	}
	//endregion
}
