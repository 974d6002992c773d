/*
 * Serves one WebSocket client of the signing app: Jetty calls onOpen, onMessage, onError and
 * onClose, and each text message is a JSON object whose "type" picks a handler. parseMessage waits
 * until the GUI is ready and, for most types, takes the crypto-provider semaphore before
 * dispatching. It always clears the pending request type and returns the semaphore in its finally
 * block. Handlers read their keys, call the SecurityFactory and send a {type, function, message}
 * JSON reply through sendResponse. In desktop mode replies are appended to a buffer instead of
 * being sent. A static client counter decides when the UI shows CONNECTED or DISCONNECTED.
 */
package pl.com.dorlalor.secapp.websocket;

import com.talronor.security.eclo.commons.SwingUtils;
import com.talronor.security.eclo.commons.translation.Translations;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javafx.util.Pair;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.codec.binary.Hex;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.StatusCode;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketClose;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketConnect;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketError;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketMessage;
import org.eclipse.jetty.websocket.api.annotations.WebSocket;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.eclo.sopel.types.document.MemoryDocument;
import pl.com.dorlalor.eclo.sopel.types.document.MimeType;
import pl.com.dorlalor.secapp.gui.AppConsole;
import pl.com.dorlalor.secapp.security.SecurityFactory;
import pl.com.dorlalor.secapp.utils.CommonUtils;
import pl.com.dorlalor.utils.ComponentUtils;

/**
 * WebSocket class - it contains all methods for websocket handling
 *
 */
@WebSocket(maxIdleTime = 3600000)
public class WebSocketObject
{
	private static final Logger log = LoggerFactory.getLogger(WebSocketObject.class);
	
	/**
	 * Compared with the document string's char count in sign, so a document of 5,000,001
	 * characters is signed with showXML forced off whatever the request asked.
	 */
	private final int MAX_VIEWXML_FILESIZE = 5000000; // 5 MB
	/**
	 * Created lazily by iniSecurityService, which runs from the desktop-mode constructor and from
	 * onOpen; every signing, verifying and proxy handler dereferences it, so one of those must
	 * have run first.
	 */
	private SecurityFactory securityService = null;
	/**
	 * Loaded once per instance; supplies the localized text for the file-dialog error and the
	 * title of the signing error dialog.
	 */
	private ResourceBundle bundle = ResourceBundle.getBundle("serverstatusform"); 
	
	/**
	 * Stored by onOpen. onMessage calls isOpen() on it without a null check, so messages need a
	 * prior onOpen; sendResponse does check it for null.
	 */
	protected Session session;
	/**
	 * Reset by onMessage and set by parseMessage, which nulls it again when the message has no
	 * "type" key.
	 */
	protected JsonObject lastReceiveMessage = null;		// received JSON message
	/**
	 * Lowercased request type; its value is also the function name in error replies built by
	 * parseMessage.
	 */
	protected String lastTypeMessage;					// 'type' of last received JSON message

	/**
	 * Created only by the no-argument constructor; the desktop-mode constructor leaves it null.
	 */
	private ScheduledExecutorService executor;
	
	/**
	 * Static, so it counts connections across every instance: onOpen increments it and onClose
	 * decrements it.
	 */
	private static final AtomicInteger clientsConnected = new AtomicInteger(0);


    /**
     * When true, sendResponse buffers replies instead of sending them and onMessage skips its
     * logging; only the second constructor replaces it.
     */
    private AtomicBoolean desktopModeMock = new AtomicBoolean(false);
    /**
     * Null unless the desktop-mode constructor ran; every reply's JSON is appended with no
     * separator and nothing here clears it.
     */
    private StringBuilder recentDesktopModeResponse = null;

    /**
     * Returns the whole buffer, so two replies read back as two JSON objects run together; outside
     * desktop mode a fixed notice comes back instead.
     */
    public String readRecentDesktopModeResponse(){
        if(!desktopModeMock.get()){
            return "Not in desktop mode";
        }else{
            return recentDesktopModeResponse.toString();
        }

    }
	
	/**
	 * desktopModeMock still holds its initial false here, so this branch always runs;
	 * securityService stays null until onOpen.
	 */
	public WebSocketObject()
	{
	    if(!desktopModeMock.get()) {
            log.info("WebSocketObject created");

            executor = Executors.newScheduledThreadPool(1);
        }
	}

    /**
     * Builds the security service at once, since no onOpen is needed to use this instance; the
     * buffer is created even when false is passed.
     */
    public WebSocketObject(boolean desktopModeMock){
        this.desktopModeMock = new AtomicBoolean(desktopModeMock);
        this.recentDesktopModeResponse = new StringBuilder();
        this.iniSecurityService();
    }

    /**
     * Returns true here and is protected; when it returns false, parseMessage neither takes the
     * semaphore nor answers unknown types.
     */
    protected boolean isSecApp(){
	    return true;
    }

	
	/**
	 * Send response to sign application
	 * @param type : type of response ('error' or 'result')
	 * @param function
	 * @param message
	 */
	protected void sendResponse(String type, String function, String message)
	{
		logDebug("WebSocketObject::sendResponse() start");
		// For example sendResponse("result", "getVersion", "x") builds
		// {"type":"result","function":"getVersion","message":"x"}.
		JsonObject response = new JsonObject();
		response.addProperty("type", type);
		response.addProperty("function", function);
		response.addProperty("message", message);
		try
		{
            if(desktopModeMock.get()){
                // The return inside the try skips the closing debug log in desktop mode.
                recentDesktopModeResponse.append(response);
                return;
            }else {
                // With no session the reply is only logged, not sent.
                if (session != null)
                    this.session.getRemote().sendString(response.toString());
                log.info("Send response: " + response);
            }

		}
		catch (IOException e)
		{
			// A send failure is logged and swallowed, so the calling handler carries on as if the
			// reply went out.
			logError("Problem with sending response " + e.getMessage());
		}
		logDebug("WebSocketObject::sendResponse() end");
	}

	/**
	 * This method is invoked automatically when a message was received from GUI.
	 * This method logs it and then calls method for parsing message.
	 * @param message
	 */
	@OnWebSocketMessage
	public void onMessage(String message)
	{
	    if(!desktopModeMock.get()) {
            logDebug("Received: " + message);
            // getBytes uses the platform default charset, so the hex dump shows the bytes in that
            // encoding.
            byte[] b = message.getBytes();
            logDebug(Hex.encodeHexString(b));
        }
		// Cleared before parsing so values from the previous message never survive into this one.
		this.lastReceiveMessage = null;
		this.lastTypeMessage = "";
		// A message arriving on a closed session is dropped without any reply.
		if (this.session.isOpen())
		{
			parseMessage(message);
		}
	}
	
    private void awaitForGUIReady() {
        // Blocks the calling thread until the latch reaches zero; the count check only decides
        // whether to log the wait. On interrupt the flag is restored and the request proceeds
        // without the GUI being ready.
        CountDownLatch latch = WebSocketServerInstance.getUiReadyLatch();
        try {
            if (latch.getCount() == 1)
                log.info("Message received before main window being ready. Awaiting...");
            latch.await();
            log.info("GUI notified itself as ready. Proceeding with request.");
        } catch (InterruptedException e) {
            log.error("Awaiting thread interrupted", e);
            Thread.currentThread().interrupt();
        }
    }

	/**
	 * This method parsing input message and execute particular method,
	 * depending from the kind of request
	 * @param message
	 */
	public void parseMessage(String message)
	{
		this.lastTypeMessage = "";
		// This line sits outside the try, so malformed JSON or a non-object value throws out of
		// parseMessage with no error reply and without touching the semaphore.
		this.lastReceiveMessage = new JsonParser().parse(message).getAsJsonObject();
		// A message without "type" is ignored and gets no reply.
		if (!this.lastReceiveMessage.has("type"))
		{
			this.lastReceiveMessage = null;
			return;
		}
		// Lowercased so "SIGN" and "sign" reach the same case; a non-string "type" also throws
		// here, before the try.
		this.lastTypeMessage = this.lastReceiveMessage.get("type").getAsString().toLowerCase();
		// Records whether this request holds the semaphore, so the finally block releases only
		// what was taken.
		boolean locked = false;
		try
		{			
			// "close" and "getversion" skip both the GUI wait and the lock, so they are served
			// even while the window is building or another request holds the lock. Other types
			// publish their name in pendingWsRequestType until the finally block clears it.
			if (!this.lastTypeMessage.equals("close") && !this.lastTypeMessage.equals("getversion")) {
				WebSocketServerInstance.pendingWsRequestType = this.lastTypeMessage;
				awaitForGUIReady();
				if(isSecApp()){
					// Blocks until a permit is free, so certificate-handling requests run one at a
					// time against the crypto provider.
					WebSocketServerInstance.acquireCryptoProviderRefreshSemaphore("Acquiring lock for certificate controls on message...");
					locked = true;
				}
			}
			switch (lastTypeMessage)
			{
			case "close":
				// as the Close button, on the event thread: an exit on this thread waits for Jetty's
				// shutdown, which waits for this thread
				java.awt.Window window = WebSocketServerInstance.getAppWindow();
				// Without a window there is nothing to close through, so the process exits
				// directly.
				if (window == null)
					System.exit(0);
				// Dispatching WINDOW_CLOSING runs the window's own close handling, the same path
				// as its close button.
				SwingUtilities.invokeLater(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
				break;
			case "setlanguage":
				setLanguauage(lastReceiveMessage);
				break;
			case "getloadpath":
				getFile(lastReceiveMessage);
				break;
			case "getversion":
				getversion(lastReceiveMessage);
				break;
			case "sign":
				sign(lastReceiveMessage);
				break;
            case "signmultiple":
                signMultiple(lastReceiveMessage);
                break;
			default:
                if(isSecApp()) {
                    sendResponse("error", this.lastTypeMessage, "Unknown method");
                    break;
                }
                // unknown type is kept in lastTypeMessage
				return;
			}
		}
		catch (Exception ex)
		{
			// Any handler exception, including a bad status string or a failed invokeAndWait, ends
			// here. The error reply carries the exception's toString under the request type.
			log.error("onMessage exception", ex);
			sendResponse("error", this.lastTypeMessage, "Błąd wywołania funkcji: " + ex.toString());
		} finally {
			// The finally block also runs on the default branch's early return, so the pending
			// type is always cleared there too.
			WebSocketServerInstance.pendingWsRequestType = "";
			// only a request that took the lock gives it back: a release without it adds a permit
			if(locked) {
				WebSocketServerInstance.releaseCryptoProviderRefreshSemaphore("Certificate controls lock released after handling request");
			}
		}
		// Reached after a break or the catch; the non-SecApp default return skips it, which is how
		// the unknown type stays set.
		this.lastTypeMessage = "";
	}
	
	/**
	 * Method invoked when client is successfully connected to server
	 */
	@OnWebSocketConnect
	public void onOpen(Session session)
	{		
		// a page may connect while the window is still being built; the status is shown in it
		awaitForGUIReady();
		// The session is stored only after the GUI wait, so nothing can reply on this connection
		// until the window is ready.
		this.session = session;
		clientsConnected.incrementAndGet();

		// The first connection creates the security service; later connections on the same
		// instance reuse it.
		iniSecurityService();
		
		// update UI
		WebSocketServerInstance.setConnectionStatus(AppConsole.ConnectionStatus.CONNECTED);
		logTrace("Client connected.");


	}
	
	/**
	 * On WebSocket error
	 * @param error
	 */
	@OnWebSocketError
	public void onError(Throwable error)
	{
		// Only logs; the session, the counter and the UI status are left alone.
		logError("WebSocket error:");
		CommonUtils.logStackTrace(error);
	}
	
	/**
	 * On WebSocket close connection
	 * @param statusCode : close status code of websocket connection
	 * @param reason : reason of connection close
	 */
	@OnWebSocketClose
	public void onClose(int statusCode, String reason)
	{
		logTrace("Connection closed.");
		// Any other code, for example 1006 for a dropped connection, is logged as an error
		// together with its reason.
		if (statusCode != StatusCode.NORMAL && statusCode != StatusCode.SHUTDOWN) // normal closure, going away (not returning)
		{			
			log.error("Connection has not been closed correctly. Status code: " + statusCode + ", reason: " + reason);
		}
		// With two clients, the first close leaves 1 and the status stays CONNECTED; the second
		// brings it to 0 and sets DISCONNECTED. Using <= also covers a close arriving without a
		// matching open.
		if (clientsConnected.decrementAndGet() <= 0)
		{
			// update UI
			WebSocketServerInstance.setConnectionStatus(AppConsole.ConnectionStatus.DISCONNECTED);
		}
	}
	
	/**
	 * Open file dialog where user can choose file from the disk.
	 * Primary purpose of this method is obtain file path.
	 * @param jsonObject
	 */
	protected void getFile(final JsonObject jsonObject)
	{
		// "filterType" is optional; without it all files are shown and only one can be picked.
		String filterParam = null;
        boolean multiSelection = false;
		if (jsonObject.has("filterType"))
		{
			filterParam = jsonObject.get("filterType").getAsString();
		}
		
		String response = "";
		try
		{
			Translations.initInstance("serverstatusform");
            // The dialog is made modal and always on top, so it stays above other windows while
            // this thread waits for the choice.
            JFileChooser fileChooser = new JFileChooser() {
                @Override
                protected JDialog createDialog(Component parent) throws HeadlessException {
                    JDialog dialog = super.createDialog(parent);
                    dialog.setModal(true);
                    dialog.setAlwaysOnTop(true);
                    return dialog;
                }
            };

			if (filterParam != null)
			{
				// Matched case-insensitively; an unknown value only logs a warning and leaves the
				// chooser unfiltered.
				switch (filterParam.toLowerCase())
				{
				case "sign":
					fileChooser.setFileFilter(new FileNameExtensionFilter("files to sign (*.xml,*.pdf)", "xml", "pdf"));
					break;

                case "signmultiple":
                    fileChooser.setFileFilter(new FileNameExtensionFilter("files to sign (*.xml,*.pdf)", "xml", "pdf"));
                    // Only the "signmultiple" filter turns on multiple selection.
                    multiSelection = true;
                    break;

				case "verif":
					fileChooser.setFileFilter(new FileNameExtensionFilter("files to verification (*.xades, *.pades, *cades)", "xades", "pades", "cades"));
					break;
				default:
					log.warn("Unknown file filter type: " + filterParam);
					break;
				}
			}

			SwingUtils.setFileChooserTexts(fileChooser);
			fileChooser.setMultiSelectionEnabled(multiSelection);
			
			// Blocks this thread until the user closes the dialog; the app window is the parent.
			int result = fileChooser.showOpenDialog(WebSocketServerInstance.getAppWindow());
			if (result == JFileChooser.APPROVE_OPTION)
			{
			    // Each outcome is sent twice, under "getFile" and "getLoadPath", with the same
			    // payload.
			    if (!fileChooser.isMultiSelectionEnabled()) {
                    sendResponse("result", "getFile", fileChooser.getSelectedFile().getAbsolutePath());
                    sendResponse("result", "getLoadPath", fileChooser.getSelectedFile().getAbsolutePath());
                } else {
                    // Several picks are joined by newlines, for example "C:\a.xml\nC:\b.pdf".
                    sendResponse("result", "getFile", Arrays.stream(fileChooser.getSelectedFiles()).map(File::getAbsolutePath).collect(Collectors.joining("\n")));
                    sendResponse("result", "getLoadPath", Arrays.stream(fileChooser.getSelectedFiles()).map(File::getAbsolutePath).collect(Collectors.joining("\n")));
                }
			}else
			{
			    // Cancelling is a "result" with an empty path, not an "error".
			    sendResponse("result", "getFile", "");
                sendResponse("result", "getLoadPath", "");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure while building or showing the chooser sends the localized error text
			// under both function names.
			response = bundle.getString("WebSocketObject.errorGetFilePath");
			sendResponse("error", "getFile", response);
			sendResponse("error", "getLoadPath", response);

		}
	}
	
	/**
	 * These protected log wrappers let a subclass redirect the class's own trace, error and debug
	 * output.
	 */
	protected void logTrace(final String message)
	{
		log.trace(message);
	}
	
	protected void logError(final String message)
	{
		log.error(message);
	}
	
	protected void logDebug(final String message)
	{
		log.debug(message);
	}
	
	/**
	 * Setup access to log file
	 * @param jsonObject
	 */
	public void logconfig(JsonObject jsonObject)
	{
		// Replies only when at least one of "logpath" or "loglevel" is present; with neither it
		// returns without a reply.
		if (!jsonObject.has("logpath") && !jsonObject.has("loglevel"))
		{
			return;
		}

		sendResponse("result", "setLogfile", "OK");
	}
	
	/**
	 * Set help URI to manual
	 * @param jsonObject
	 */
	private void setHelpURI(JsonObject jsonObject)
	{
		if (!jsonObject.has("uri"))
		{
			logError("There was not all parameters in received JSON to set help URI");
			sendResponse("error", "setHelp", "error");
			return;
		}
		
		String uri = jsonObject.get("uri").getAsString();
		// A present but empty "uri" gets the same error reply as a missing key.
		if (uri == null || uri.length() <= 0)
		{
			logError("uri is empty");
			sendResponse("error", "setHelp", "error");
			return;
		}
		// Stored in a static field of AppConsole; success sends no reply.
		AppConsole.helpURI = uri;
	}

	/**
	 * Get version of application
	 * @param jsonObject
	 */
	private void getversion(JsonObject jsonObject)
	{
		// The version comes from CommonUtils.getVersion(this) and goes back under the name
		// "getVersion".
		String version = CommonUtils.getVersion(this);
		sendResponse("result", "getVersion", version);
	}

	/**
	 * Sets language on the application
	 * @param jsonObject
	 */
	private void setLanguauage(JsonObject jsonObject) throws Exception
	{
		if (!jsonObject.has("language"))
		{
			logError("There was not all parameters in received JSON to set proxy");
			sendResponse("error", "setLanguauage", "error");
			return;
		}
		// Uppercased, so "pl" and "en" are accepted; any other code gets an error reply.
		String language = jsonObject.get("language").getAsString().toUpperCase();
		if(!language.equals("PL") && !language.equals("EN")) {
			sendResponse("error", "setLanguage", "Unsupported Language");
		} else {
			// the combo box rebuilds the window in the new language: on the event thread, not this one
			SwingUtilities.invokeAndWait(() -> WebSocketServerInstance.getAppForm().setLanguage(language));
			sendResponse("result", "setLanguage", language);
		}
	}


    /**
     * Signs specified file
     *
     * @param jsonObject
     */
	private void sign(JsonObject jsonObject)
	{		
		// "document" carries the content to sign and "file" its name; both are required.
		if (!jsonObject.has("file") || !jsonObject.has("document"))
		{
			logError("There was NO file sent to sign");
			sendResponse("error","sign","Error");
			return;
		}

		String unsignedFile = jsonObject.get("document").getAsString();
		String fileName = jsonObject.get("file").getAsString();
		if (!jsonObject.has("signType") || !jsonObject.has("signExtensions") || !jsonObject.has("packaging") ||
				!jsonObject.has("tsaAddress") || !jsonObject.has("showXML"))
		{
			logError("There was NO 'signType', 'signExtensions', 'packaging', 'tsaAddress'," +
					"OR 'showXML' key sent in JSON");
			sendResponse("error","sign","Error");
			return;
		}

		String signType = jsonObject.get("signType").getAsString();
		String signExtensions = jsonObject.get("signExtensions").getAsString();
        String packaging = jsonObject.get("packaging").getAsString();
		String tsaAddress = jsonObject.get("tsaAddress").getAsString();
		boolean showXML = jsonObject.get("showXML").getAsBoolean();
		boolean autodiagnoseMode = jsonObject.has("autodiagnoseMode") && jsonObject.get("autodiagnoseMode").getAsBoolean();

		boolean encodeB64 = false;
		if (unsignedFile.length() > MAX_VIEWXML_FILESIZE)
		{
			showXML = false;
		}
		if (jsonObject.has("encodeB64XadesEnveloping"))
		{
			encodeB64 = jsonObject.get("encodeB64XadesEnveloping").getAsBoolean();
		}
		// The name goes in a one-element array, the directory is empty and two further arguments
		// are null.
		String signStatus = securityService.sign(unsignedFile, new String[]{fileName}, null,
				signType, signExtensions,
                packaging,
                tsaAddress, showXML, "", null,
				autodiagnoseMode,
				encodeB64
		);

		// The status is "code|message", and the quote is needed because a bare "|" is regex
		// alternation and would split between every character. For example "0|done" sends a result
		// of "done" and "2|failed" sends an error of "failed". A status without "|" throws when
		// index 1 is read, and parseMessage's catch answers instead.
		String[] statusArr = signStatus.split(java.util.regex.Pattern.quote("|"));

		// inform JS about the result
		sendResponse(statusArr[0].equals("0") ? "result" : "error", "sign", statusArr[1]);
		// the request may have had the user choose the signing certificate
		if (statusArr[0].equals("0"))
			WebSocketServerInstance.reloadCertInfo();

		// showMessageDialog blocks this thread until dismissed, and parseMessage keeps the
		// semaphore held until then; autodiagnose mode skips the dialog.
		if(!autodiagnoseMode && !statusArr[0].equals("0")) {
			// If error then show error message
			JOptionPane.showMessageDialog(null, statusArr[1],
					ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("ServerStatusForm.error")), JOptionPane.ERROR_MESSAGE);
		}
	}

    /**
     * Signs multiple i/o objects in one go.
     *
     * @param jsonObject
     */
    private void signMultiple(JsonObject jsonObject)
    {
        if (!jsonObject.has("files") || !jsonObject.has("documents"))
        {
            logError("There was NO files sent to sign");
            sendResponse("error","sign","Error");
            return;
        }

        // "documents" and "files" are lists separated by " | "; either may be empty as long as the
        // key is present.
        String unsignedFiles = jsonObject.get("documents").getAsString();
        String fileNames = jsonObject.get("files").getAsString();
        if (!jsonObject.has("signType") || !jsonObject.has("signExtensions") || !jsonObject.has("packaging") ||
                !jsonObject.has("tsaAddress") || !jsonObject.has("showXML"))
        {
            logError("There was NO 'signType', 'signExtensions', 'packaging', 'tsaAddress'," +
                    "OR 'showXML' key sent in JSON");
            sendResponse("error","sign","Error");
            return;
        }

        String signType = jsonObject.get("signType").getAsString();
        String signExtensions = jsonObject.get("signExtensions").getAsString();
        String packaging = jsonObject.get("packaging").getAsString();
        String tsaAddress = jsonObject.get("tsaAddress").getAsString();
        boolean showXML = jsonObject.get("showXML").getAsBoolean();
        boolean autodiagnoseMode = jsonObject.has("autodiagnoseMode") && jsonObject.get("autodiagnoseMode").getAsBoolean();
        boolean encodeB64 = false;
        if (jsonObject.has("encodeB64XadesEnveloping"))
        {
            encodeB64 = jsonObject.get("encodeB64XadesEnveloping").getAsBoolean();
        }

        // Passes an empty directory, as sign does.
        String signStatus = signAndProcessMultiple(unsignedFiles, fileNames, signType, signExtensions, packaging, tsaAddress, showXML, "", autodiagnoseMode, encodeB64);

        // Splits on the literal "{|}" that signAndProcessMultiple puts between the overall code
        // and the per-item lines.
        String[] statusArr = signStatus.split(java.util.regex.Pattern.quote("{|}"));

        // Replies under "signmultiple", while the key-check errors above use "sign".
        sendResponse(statusArr[0].equals("0") ? "result" : "error", "signmultiple", statusArr[1]);
        if (statusArr[0].equals("0"))
            WebSocketServerInstance.reloadCertInfo();
    }

	// used for merging memory objects and file objects
    private enum SignObjectType{
		FILE,
		MEMORY
	}

	/**
	 * Returns the value only for the requested kind, so a MEMORY item is signed as (content, [""])
	 * and a FILE item as ("", [path]).
	 */
	private String getFileObject(Pair<SignObjectType, String> p, SignObjectType t) {
		return p.getKey() == t ? p.getValue() : "";
	}


    private String signAndProcessMultiple(String unsignedFiles, String fileNames, String signType, String signExtensions, String packaging, String tsaAddress, boolean showXML, String directory, boolean autodiagnoseMode, boolean encodeB64) {
		ArrayList<Pair<SignObjectType, String>> objectsToSign = new ArrayList<>();
		// Splits on " | " with both spaces, so "a.xml | b.xml" gives two items but "a.xml|b.xml"
		// gives one. Empty pieces are dropped, so an empty list adds nothing.
		Arrays.stream(unsignedFiles.split(" \\| ")).filter(s -> !s.isEmpty()).forEachOrdered(s -> {
			Pair<SignObjectType, String> p = new Pair<>(SignObjectType.MEMORY, s);
			objectsToSign.add(p);
		});
		// File items follow all memory items, each group keeping its given order.
		Arrays.stream(fileNames.split(" \\| ")).filter(s -> !s.isEmpty()).forEachOrdered(s -> {
			Pair<SignObjectType, String> p = new Pair<>(SignObjectType.FILE, s);
			objectsToSign.add(p);
		});

		if(objectsToSign.isEmpty()) {
			// The same "{|}" format with code 1, so signMultiple sends it as an error.
			return "1{|}Nie wybrano elementow do podpisu.";
		}

        StringBuilder statuses = new StringBuilder();
        // An AtomicInteger because the lambda cannot reassign a local; once any item fails it
        // stays 1.
        AtomicInteger resultCode = new AtomicInteger(0);
        objectsToSign.forEach(p -> {
            String result = securityService.sign(getFileObject(p, SignObjectType.MEMORY), new String[]{getFileObject(p, SignObjectType.FILE)}, null,
                    signType, signExtensions, packaging, tsaAddress, showXML, directory, null, autodiagnoseMode, encodeB64
            );
            String[] statusArr = result.split(java.util.regex.Pattern.quote("|"));
            // A non-numeric code throws NumberFormatException, which ends the loop and is answered
            // by parseMessage's catch.
            if (Integer.parseInt(statusArr[0]) != 0)
                resultCode.set(1);
            // The full status of each item, code included, becomes one line.
            statuses.append(result).append("\n");
        });

        // For items returning "0|ok" and "3|bad" this yields "1{|}0|ok\n3|bad\n".
        return resultCode.toString() + "{|}" + statuses.toString();
    }

	/**
	 * Method which verifies signature certificate, timestamps and content.
	 * This method is used by JS to get all crucial data from signed file.
	 * @param jsonObject
	 */
	private void verifyFull(JsonObject jsonObject)
	{
		if (!jsonObject.has("signFile") || !jsonObject.has("signFilename"))
		{
			logError("There was NO file sent to verify");
			sendResponse("error","verifyFull","Error");
			return;
		}
		
		String signatureFile = jsonObject.get("signFile").getAsString();
		String signatureFileName = jsonObject.get("signFilename").getAsString();
		if (!jsonObject.has("originalFilename") || !jsonObject.has("originalFile") || !jsonObject.has("wsdlURL"))
		{
			logError("There was NO 'originalFilename', 'originalFile' OR 'wsdlURL' key sent in JSON");
			sendResponse("error","verifyFull","Error");
			return;
		}
		
		String originalFilename = jsonObject.get("originalFilename").getAsString();
		String originalFile = jsonObject.get("originalFile").getAsString();
		String wsdlURL = jsonObject.get("wsdlURL").getAsString();
		
		// verifyFile takes the signature name before its content, then the original name before
		// its content, then the WSDL address.
		String verifyStatus = securityService.verifyFile(signatureFileName,
				signatureFile,
				originalFilename,
				originalFile,
				wsdlURL);
		String[] statusArr = verifyStatus.split(java.util.regex.Pattern.quote("|"));
		// On success all fields after the code are rejoined, so "0|a|b" sends "a|b"; on failure
		// only the second field goes back.
		if (statusArr[0].equals("0"))
		{
			// if there was no error send to JS rest of status Array (without first cell)
			String[] verResult = Arrays.copyOfRange(statusArr, 1, statusArr.length);
			sendResponse("result","verifyFull", String.join("|", verResult));
		}
		else
		{
			sendResponse("error","verifyFull", statusArr[1]);
		}
	}

    /**
     *
     * Simple verification of signed files and timestamps.
     *
     *
     * @param jsonObject
     */
	public void verifySimple(JsonObject jsonObject)
	{
		if (!jsonObject.has("signFile") || !jsonObject.has("signFilename"))
		{
			logError("There was NO file sent to verify");
			sendResponse("error","verifySimple","Error");
			return;
		}
		
		String signatureFile = jsonObject.get("signFile").getAsString();
		String signatureFileName = jsonObject.get("signFilename").getAsString();
		if (!jsonObject.has("originalFilename") || !jsonObject.has("originalFile"))
		{
			logError("There was NO 'originalFilename' OR 'originalFile' key sent in JSON");
			sendResponse("error","verifySimple","Error");
			return;
		}
		
		String originalFilename = jsonObject.get("originalFilename").getAsString();
		String originalFile = jsonObject.get("originalFile").getAsString();
		
		// The original content is wrapped as one MemoryDocument of its UTF-8 bytes, typed BINARY.
		String verifyStatus = securityService
                .simpleVerify(signatureFileName,
                        signatureFile,
                        new MemoryDocument[]{new MemoryDocument(originalFile.getBytes(StandardCharsets.UTF_8), originalFilename, MimeType.BINARY)},
                        null);
		String[] statusArr = verifyStatus.split(java.util.regex.Pattern.quote("|"));
		// Codes 0 and 1 both count as a result; only other codes send the second field as an
		// error.
		if (statusArr[0].equals("0") || statusArr[0].equals("1"))
		{
			// if there was no error send to JS rest of status Array (without first cell)
			String[] verResult = Arrays.copyOfRange(statusArr, 1, statusArr.length);
			sendResponse("result","verifySimple", String.join("|", verResult));
		}
		else
		{
			sendResponse("error","verifySimple", statusArr[1]);
		}
	}
	
	private void decryptFile(JsonObject jsonObject)
	{
		if (!jsonObject.has("contentFile"))
		{
			logError("There was NO file sent to verify");
			sendResponse("error","decryptFile","Error");
			return;
		}
		
		String contentFile = jsonObject.get("contentFile").getAsString();
		
		String decryptStatus = securityService
				.decryptFile(contentFile);
		// Same "code|message" reply convention as sign.
		String[] statusArr = decryptStatus.split(java.util.regex.Pattern.quote("|"));
		sendResponse(statusArr[0].equals("0") ? "result" : "error","decryptFile", statusArr[1]);
	}
	
	private void encryptFile(JsonObject jsonObject)
	{
		if (!jsonObject.has("contentFile") || !jsonObject.has("fileName"))
		{
			logError("There was NO file sent to verify");
			sendResponse("error","encryptFile","Error");
			return;
		}
		
		String contentFile = jsonObject.get("contentFile").getAsString();
		String fileName = jsonObject.get("fileName").getAsString();
		
		if (!jsonObject.has("userID") || !jsonObject.has("userSN")
				|| !jsonObject.has("encType") || !jsonObject.has("userMail")
				|| !jsonObject.has("userCN") || !jsonObject.has("userL")
				|| !jsonObject.has("userGN"))
		{
			logError("There was NO 'userID', 'userSN', 'userCN', 'userL', "
					+ "'userGN', 'userMail' OR 'encType' key sent in JSON");
			sendResponse("error","encryptFile","Error");
			return;
		}
		
		// getStringOrNull turns "" into null, so a key that is present but empty passes the check
		// above yet reaches encryptFile as null.
		String userID = getStringOrNull(jsonObject, "userID");
		String userSN = getStringOrNull(jsonObject, "userSN");
		String userCN = getStringOrNull(jsonObject, "userCN");
		String userL = getStringOrNull(jsonObject, "userL");
		String userGN = getStringOrNull(jsonObject, "userGN");
		String encType = getStringOrNull(jsonObject, "encType");
		String userMail = getStringOrNull(jsonObject, "userMail");
		
		String encryptStatus = securityService.encryptFile(userID,
				userSN, userCN, userL, userGN, userMail, encType,
				fileName, contentFile);
		
		String[] statusArr = encryptStatus.split(java.util.regex.Pattern.quote("|"));
		sendResponse(statusArr[0].equals("0") ? "result" : "error","encryptFile", statusArr[1]);
	}
	
	private void ldapInit(JsonObject jsonObject)
	{
		if (!jsonObject.has("ldapHost") || !jsonObject.has("ldapSSLPort")
				|| !jsonObject.has("ldapLoginDN")
				|| !jsonObject.has("ldapPass") || !jsonObject.has("ldapBaseDN")
				|| !jsonObject.has("ldapSecuredConn"))
		{
			logError("There was NO 'ldapHost', 'ldapSSLPort', 'ldapLoginDN'," +
					" 'ldapPass', 'ldapBaseDN' OR 'ldapSecuredConn' key sent in JSON");
			sendResponse("error","ldapInit","Error");
			return;
		}
		
		String ldapHost = jsonObject.get("ldapHost").getAsString();
		// getAsInt throws NumberFormatException for a non-numeric port or flag, and parseMessage's
		// catch answers it.
		int ldapSSLPort = jsonObject.get("ldapSSLPort").getAsInt();
		String ldapLoginDN = jsonObject.get("ldapLoginDN").getAsString();
		String ldapPass = jsonObject.get("ldapPass").getAsString();
		String ldapBaseDN = jsonObject.get("ldapBaseDN").getAsString();
		int ldapSecuredConn = jsonObject.get("ldapSecuredConn").getAsInt();
		
		String ldapInitStatus = securityService.ldapInit(ldapHost,
				ldapSSLPort, ldapLoginDN, ldapPass, ldapBaseDN, ldapSecuredConn);
		String[] statusArr = ldapInitStatus.split(java.util.regex.Pattern.quote("|"));
		sendResponse(statusArr[0].equals("0") ? "result" : "error","ldapInit", statusArr[1]);
	}
	
	private void setProxy(JsonObject jsonObject)
	{
		if (!jsonObject.has("host") || !jsonObject.has("port")
				|| !jsonObject.has("username")
				|| !jsonObject.has("password"))
		{
			logError("There was not all parameters in received JSON to set proxy");
			sendResponse("error", "setProxy", "error");
			return;
		}
		
		String host = jsonObject.get("host").getAsString();
		// The port is passed on as a string, unparsed.
		String port = jsonObject.get("port").getAsString();
		String username = jsonObject.get("username").getAsString();
		String password = jsonObject.get("password").getAsString();
		
		securityService.setProxy(host, port, username,password);
		// OK is sent once setProxy returns without throwing.
		sendResponse("result", "setProxy", "OK");
	}


    /**
     *
     * Create and initialise default security service instance.
     *
     */
	void iniSecurityService() {
	    // Creates the service once per instance with the app window as it is at that moment; later
	    // calls keep the first instance.
	    if (securityService == null) {
            securityService = new SecurityFactory(WebSocketServerInstance.getAppWindow());
        }


    }

	/**
	 * Gets string value from JSON object with given name and if it is not exists then returns <b>null</b>
	 * @param jsonObject
	 * @param name
	 * @return
	 */
	private String getStringOrNull(JsonObject jsonObject, String name)
	{
		// A null name, a missing key or an empty value all yield null; for example "userMail":""
		// gives null.
		if (name == null)
			return null;
		else if (jsonObject.has(name))
		{
			String tmp = jsonObject.get(name).getAsString();
			if (tmp.length() > 0)
				return tmp;
		}
		return null;
	}

}
