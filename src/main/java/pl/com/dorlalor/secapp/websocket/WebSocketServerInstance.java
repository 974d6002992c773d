package pl.com.dorlalor.secapp.websocket;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import com.talronor.security.eclo.commons.translation.Translations;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.eclipse.jetty.http.HttpVersion;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.MultiException;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.util.thread.ScheduledExecutorScheduler;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.csp.CspNative;
import pl.com.dorlalor.ksp.KspNative;
import pl.com.dorlalor.provider.EnigmaProvider;
import pl.com.dorlalor.provider.gui.impl.ChangeFontSizeButton;
import pl.com.dorlalor.provider.impl.KeyManager;
import pl.com.dorlalor.provider.impl.UserConfiguration;
import pl.com.dorlalor.secapp.gui.AppConsole;
import pl.com.dorlalor.secapp.gui.FlatLafClassLoader;
import pl.com.dorlalor.secapp.utils.CommonUtils;
import pl.com.dorlalor.secapp.utils.ConfigurationUtils;
import pl.com.dorlalor.secapp.utils.Dependency;
import pl.com.dorlalor.secapp.websocket.commandArgs.RunArguments;
import pl.com.dorlalor.utils.ComponentUtils;
import pl.com.dorlalor.utils.OsUtils;

/**
 * WebSocket server instance 
 */
public class WebSocketServerInstance {

	/**
	 * Logger for this class's own messages, kept apart from the root logger below, whose level the
	 * window setup changes.
	 */
	private static final org.slf4j.Logger log = LoggerFactory.getLogger(WebSocketServerInstance.class);

	/**
	 * Loaded with the default locale at construction; setLanguage reloads it after changing the
	 * default Locale, so texts read later, such as the window title and the bind error, follow the
	 * configured language.
	 */
	private ResourceBundle bundle = ResourceBundle.getBundle("serverstatusform");

	private static final Logger logger;
	static {
		// The cast gives access to logback's setLevel (used in initMainWindow) and lets AppConsole
		// register this logger; it needs logback to be the SLF4J binding, otherwise class loading
		// fails with ClassCastException.
		logger = (Logger) LoggerFactory.getLogger("ROOT");
	}

	// Counted down once the main window has been built
	protected static volatile CountDownLatch uiReadyLatch = new CountDownLatch(1);

	/**
	 * Replaces the latch with a fresh one of count 1, so threads that fetch it after a restart
	 * wait for the new window instead of passing the old, already counted-down latch; both methods
	 * lock the class so callers get a consistent reference.
	 */
	public static synchronized void resetUiLatch() {
		uiReadyLatch = new CountDownLatch(1);
	}

	public static synchronized CountDownLatch getUiReadyLatch() { 
		return uiReadyLatch; 
	}


	// Semaphore for refreshing native cryptoproviders
	protected static final Semaphore cryptoProviderRefreshSemaphore = new Semaphore(1);

	/**
	 * A single permit lets only one native provider refresh run at a time; the permit check only
	 * chooses a log line and can race with another thread, while acquire is what actually blocks
	 * until the permit is free.
	 */
	public static void acquireCryptoProviderRefreshSemaphore(String acquireMessage) throws InterruptedException {
		log.info(acquireMessage);

		if (cryptoProviderRefreshSemaphore.availablePermits() == 0) {
			log.info("Already locked. Will acquire on release...");
		}
		cryptoProviderRefreshSemaphore.acquire();
		log.info("Lock acquired");
	}

	/**
	 * Must pair with one earlier acquire: Semaphore does not cap permits, so an extra release
	 * would let two refreshes run at once.
	 */
	public static void releaseCryptoProviderRefreshSemaphore(String acquireMessage) {
		log.info(acquireMessage);
		cryptoProviderRefreshSemaphore.release();
	}


	// Type of the websocket request currently pending
	protected static volatile String pendingWsRequestType = "";


	/**
	 * Stays null in desktop mode, which close uses to skip stopping a server.
	 */
	private Server server = null;

	protected int MAX_THREADS = 128;

	/**
	 * Defaults, overwritten in runServer only by non-null arguments.
	 */
	protected int port = 22311;
	protected int SSLport = 22443;

	protected String servletPath = "secApp";
	protected String appName = "SecApp";

	public int getWebsocketPort() {
		return port;
	}

	public int getWebsocketSSLport() {
		return SSLport;
	}

	public String getServletPath() {
		return servletPath;
	}

	/**
	 * Also serves as the monitor for wait/notify: a waiter should synchronize on it and wait while
	 * it holds false.
	 */
	private AtomicBoolean isServerInitialized = new AtomicBoolean();

	public AtomicBoolean getIsServerInitialized() {
		return isServerInitialized;
	}


	/**
	 * Static so the static accessors and other classes reach the current window; each
	 * initMainWindow call replaces both.
	 */
	private static AppConsole appForm = null;
	private static JFrame mainDialog = null;

	/**
	 * Class handed to the WebSocket factory in SecAppSocketServlet.configure; being protected and
	 * static, a subclass can swap it before the server starts.
	 */
	protected static Class<?> webSocketRegisteredClass = WebSocketObject.class;

	/**
	 * Returns the class name of the first installed look and feel whose display name contains the
	 * snippet (case-sensitive match), falling back to the system look and feel when none matches.
	 */
	public static String getLookAndFeelClassName(String nameSnippet) {
		UIManager.LookAndFeelInfo[] plafs = UIManager.getInstalledLookAndFeels();
		for (UIManager.LookAndFeelInfo info : plafs) {
			if (info.getName().contains(nameSnippet)) {
				return info.getClassName();
			}
		}
		return UIManager.getSystemLookAndFeelClassName();
	}

	/**
	 * Entry point of the program. Parse arguments calls main windows construction
	 * @param args program arguments
	 * @throws Exception exception
	 */
	@SuppressWarnings("squid:S2696")
	public static void main(String[] args) throws Exception {

		// Any startup exception, including one rethrown by runServer, ends in a modal error dialog
		// and main then returns normally; paths inside runServer that call System.exit never reach
		// this handler.
		try {
			WebSocketServerInstance wsServer = new WebSocketServerInstance();
			wsServer.runServer(args);

		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,
					ComponentUtils.wrapTextToMainWindowWidth("Błąd uruchamiania aplikacji: " + e.getMessage()),
					"Błąd", JOptionPane.ERROR_MESSAGE);
		}		           
	}


	/**
	 * Uses the app name from the arguments when given, else the appName field.
	 */
	public void runServer(String[] args) throws Exception {

		RunArguments runParams = RunArguments.getInstance();
		runParams.parseArguments(args);

		String appTitle = null;
		if (runParams.isSetAppName()) {
			appTitle = runParams.getAppName();
		}
		else {
			appTitle = appName;
		}

		// Main call to runServer
		runServer(runParams.getHttpPort(), runParams.getHttpsPort(), runParams.getServletPath(), appTitle,
				runParams.getLanguage(), runParams.getAppType(), runParams.getHelpLink(), runParams.getHideSignAndVerifTabs(),
				runParams.getHideEncAndDecTabs(), runParams.getHideSelSignCrtTabs(), runParams.getHideSelEncCrtTabs(),
				runParams.getHideVerifTab());
	}


	public void runServer(Integer httpPort, Integer httpsPort, String servPath, String appTitle,
			UserConfiguration.Language language, final String appTypeStr, String helpLink, Boolean hideSignVerifTabs,
			Boolean hideEncDecTabs, Boolean hideSelSignCrtTab, Boolean hideSelEncCrtTab, Boolean hideVerifTab) throws Exception {

		if (httpPort != null) {
			this.port = httpPort;
		}
		if (httpsPort != null) {
			this.SSLport = httpsPort;
		}
		if (servPath != null) {
			this.servletPath = servPath;
		}

		// Mode reconciliation, traced: requested "DESKTOP" with stored SERVER sets upgradeToServer
		// and ends as "SERVER"; "DESKTOP" with any other stored type stays "DESKTOP"; any other
		// non-CERTSIGN request ends as "SERVER"; CERTSIGN passes through only when nothing or
		// CERTSIGN is stored.
		String appType = appTypeStr;
		boolean upgradeToServer = false;
		// Loaded before the mode check because the stored applet type decides the mode; the file
		// name depends on the requested type and the test flag.
		UserConfiguration userConfiguration = UserConfiguration.getInstance(getPropertiesFileName(appType),
				false, false);

		if (!appType.equalsIgnoreCase("CERTSIGN")) {
			if (userConfiguration.getAppletType() == UserConfiguration.AppletType.CERTSIGN) {
				throw new Exception("Nie można otworzyć aplikacji SecApp w trybie CERTSIGN.");
			}
			else if (userConfiguration.getAppletType() == UserConfiguration.AppletType.SERVER) {
				upgradeToServer = true;
				logger.info("SERVER mode found in properties - DESKTOP mode will be upgraded to SERVER.");
			}
			if (appType.equalsIgnoreCase("DESKTOP") && !upgradeToServer) {
				appType = "DESKTOP";
			}
			else {
				appType = "SERVER";
			}
		}
		else {		// CERTSIGN
			if (userConfiguration.getAppletType() != null && userConfiguration.getAppletType() != UserConfiguration.AppletType.CERTSIGN) {
				throw new Exception("Nie można otworzyć aplikacji CertSign w innym trybie niż CERTSIGN");
			}
		}

		// valueOf matches constant names case-sensitively; the non-CERTSIGN branches always give
		// upper-case strings, while a CERTSIGN request is passed on unchanged. Saving lets the
		// next start see the chosen mode.
		userConfiguration.setAppletType(UserConfiguration.AppletType.valueOf(appType));
		userConfiguration.save();

		// The argument only fills in a language when none is stored (NOTSET), so a stored choice
		// wins over the command line.
		if (language != null) {
			if (userConfiguration.getLastLanguage() == UserConfiguration.Language.NOTSET) {
				userConfiguration.setLanguage(language);
				logger.info("Language : " + language);
			}
		}

		// Sets the default Locale and reloads the bundle before any window or message is built
		// from it.
		if (userConfiguration.getLastLanguage() != null) {
			setLanguage(userConfiguration.getLastLanguage().toString());
		}

		if (OsUtils.getOperatingSystmeType() == OsUtils.OSType.Windows) {
			logger.info("Loading KSPNative ...");
			KspNative.loadNativeDll();
			CspNative.loadNativeDll();
		}

		logger.info("Registering EnigmaProvider ...");
		EnigmaProvider.register();


		logger.debug("App type: " + appType);

		// On Windows the system look and feel is set here on the starting thread; other systems
		// set theirs inside initMainWindow on the event thread.
		if (OsUtils.getOperatingSystmeType() == OsUtils.OSType.Windows) {
			initializeNativeInterfaceAndLookAndFeel();
		}
		// Desktop mode builds no server, so server stays null and runServer returns as soon as the
		// window is queued.
		if (appType.equalsIgnoreCase("DESKTOP") && !upgradeToServer) {
			try {
				logger.info("SecApp in Desktop mode starting ...");
				// This try only covers scheduling; exceptions thrown inside the lambda surface
				// later on the event thread, not in this catch.
				SwingUtilities.invokeLater(() -> {
					try {
						initMainWindow(appTitle, "DESKTOP", helpLink, hideSignVerifTabs, hideEncDecTabs,
								hideSelSignCrtTab, hideSelEncCrtTab, hideVerifTab);
					}
					finally {
						// In finally so the status is set even if building the window throws; the
						// nested invokeLater queues the certificate refresh behind the current
						// event, after the window exists.
						setConnectionStatus(AppConsole.ConnectionStatus.DESKTOP);

						SwingUtilities.invokeLater(
								() -> appForm.refreshSelectedCertsControls());
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
				logger.error(e.getMessage());
				this.close();
			}
			return;
		}
		else {
			logger.info("Starting WebSocket server ...");

			final QueuedThreadPool threadPool = new QueuedThreadPool();
			logger.info("MAX_THREADS = " + this.MAX_THREADS);
			threadPool.setMaxThreads(this.MAX_THREADS);

			this.server = new Server(threadPool);

			// Scheduler bean added so the server has a timer service for timed tasks.
			this.server.addBean(new ScheduledExecutorScheduler());

			logger.info("HTTP Configuration");
			// The secure scheme and port tell Jetty where the TLS connector lives; initSSLContext
			// copies this configuration, so these settings apply to both connectors.
			final HttpConfiguration http_config = new HttpConfiguration();
			http_config.setSecureScheme("https");
			http_config.setSecurePort(this.SSLport);
			http_config.setSendServerVersion(true);
			http_config.setSendDateHeader(false);

			// initSSLContext later calls setHandler with the servlet context, which takes the
			// place of this collection on the server.
			final HandlerCollection handlers = new HandlerCollection();
			final ContextHandlerCollection contexts = new ContextHandlerCollection();
			handlers.setHandlers(new Handler[] { contexts, new DefaultHandler() });
			this.server.setHandler(handlers);

			this.server.setDumpAfterStart(false);
			this.server.setDumpBeforeStop(false);
			// Stop-at-shutdown registers a JVM shutdown hook, so the System.exit calls in close
			// and initSSLContext also stop Jetty.
			this.server.setStopAtShutdown(true);

			// HTTP connector configuration
			final ServerConnector http = new ServerConnector(this.server, new HttpConnectionFactory(http_config));

			http.setPort(this.port);
			http.setHost("127.0.0.1");
			http.setIdleTimeout(1800000);

			this.server.addConnector(http);
			
			// Must run after the server and http_config exist, because it adds the TLS connector
			// and the servlet context to this server.
			this.initSSLContext(http_config);

			try {
				logger.info("WebSocket starting ...");
				// The window is queued before start, so it is built on the event thread while the
				// server starts; the "started" log lines mean the window is ready, not that the
				// bind succeeded.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						initMainWindow(appTitle, "SERVER", helpLink, hideSignVerifTabs, hideEncDecTabs,
								hideSelSignCrtTab, hideSelEncCrtTab, hideVerifTab);
						logger.info("Path: " + servletPath);
						logger.info("HTTP port: " + port);
						logger.info("HTTPS port: " + SSLport);
						logger.info("WebSocket server started");

						// Queued behind the window build; skipped while a certificate request or
						// binding is pending so the selected device and settings are not
						// overwritten.
						SwingUtilities.invokeLater(() -> {
							if (!WebSocketServerInstance.pendingWsRequestType.equalsIgnoreCase("generateCertReq")
									&& !WebSocketServerInstance.pendingWsRequestType.equalsIgnoreCase("bindCert")) {
								// Avoid overwriting device and TS during CSR or certificate generation
								WebSocketServerInstance.appForm.refreshSelectedCertsControls();
							}
						});
					}
				});
				// start binds both connectors and reports bind failures as MultiException; only
				// after success is the flag set and waiters notified, then join blocks this thread
				// until the server stops.
				this.server.start();
				markServerAsInitializedAndNotifyObject();

				this.server.join();
			}
			catch (MultiException e) {

				e.printStackTrace();
				// A BindException cause usually means a port is already taken; the user sees the
				// bundle message and the JVM exits with status 1.
				if (e.getCause() instanceof BindException) {
					logger.error("bind exception: " + e.getCause().getMessage());
					JOptionPane.showMessageDialog(mainDialog,
							ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("MainApp.bindexception")),
							"Application", JOptionPane.ERROR_MESSAGE);
					System.exit(1);
				}
				else {
					List<Throwable> exList = e.getThrowables();
					for (Throwable t : exList) {
						logger.error(t.getMessage());
					}
					this.close();
					throw e;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				logger.error("error runing application: " + ex.toString());
				this.close();
				throw ex;
			}
		}			
	}

	/**
	 * Setting and notifying under the flag's own monitor keeps a waiter from missing the change;
	 * notify wakes only one waiting thread.
	 */
	private void markServerAsInitializedAndNotifyObject() {
		synchronized (isServerInitialized) {
			isServerInitialized.set(true);
			isServerInitialized.notify();
		}
	}

	/**
	 * Ends the JVM if no SSL context factory is returned. The TLS connector chains an SSL factory
	 * that negotiates HTTP/1.1 with an HTTP factory whose configuration adds
	 * SecureRequestCustomizer.
	 */
	public void initSSLContext(final HttpConfiguration http_config) {
		
		final SslContextFactory sslContextFactory = this.createSslContext();
		if(sslContextFactory==null) {
			logger.error("sslContextFactory is null");
			System.exit(1);
		}

		logger.info("SSL HTTP Configuration");
		final HttpConfiguration https_config = new HttpConfiguration(http_config);
		https_config.addCustomizer(new SecureRequestCustomizer());

		final ServerConnector sslConnector = new ServerConnector(this.server,
				new ConnectionFactory[] {
						new SslConnectionFactory(
								sslContextFactory, HttpVersion.HTTP_1_1.asString()),
						new HttpConnectionFactory(https_config) });
		sslConnector.setPort(this.SSLport);
		sslConnector.setHost("127.0.0.1");
		this.server.addConnector(sslConnector);

		final ServletContextHandler ctx = new ServletContextHandler();
		ctx.setContextPath("/");
		logger.info("Servlet path: /" + this.servletPath);

		ctx.addServlet(SecAppSocketServlet.class, "/" + this.servletPath);

		this.server.setHandler(ctx);
	}

	public static Window getAppWindow() {
		return WebSocketServerInstance.mainDialog;
	}

	public static AppConsole getAppForm() {
		return WebSocketServerInstance.appForm;
	}

	public void restartWindow() {

		// Reset first so any thread fetching the latch during the rebuild waits for the new
		// window.
		resetUiLatch();
		RunArguments runParams = RunArguments.getInstance();

		// Status and font size are read from the old form before the frame is disposed, then
		// restored onto the new form built by initMainWindow.
		final AppConsole.ConnectionStatus actualStatus = WebSocketServerInstance.appForm.getConnectionStatus();
		final ChangeFontSizeButton.FontSize previousFontSize = appForm.bringFontSizeBackToStandardGetPreviousFontSize();

		WebSocketServerInstance.mainDialog.dispose();
		KeyManager.getInstance().reloadResourceBundle();
		// The title argument is evaluated from the disposed frame before initMainWindow replaces
		// mainDialog, so the old title carries over.
		initMainWindow(WebSocketServerInstance.mainDialog.getTitle(),
				UserConfiguration.getInstance().getAppletType().toString(), runParams.getHelpLink(),
				runParams.getHideSignAndVerifTabs(), runParams.getHideEncAndDecTabs(), runParams.getHideSelSignCrtTabs(),
				runParams.getHideSelEncCrtTabs(), runParams.getHideVerifTab());

		appForm.reloadPreviousFontSizeIfNeeded(previousFontSize);

		appForm.setConnectionStatus(actualStatus);

		SwingUtilities.invokeLater(() -> {

			// A status other than DESKTOP is taken to mean server mode; only then can a pending
			// certificate request suppress the refresh.
			final boolean isWebSocketServerInitialized = actualStatus != AppConsole.ConnectionStatus.DESKTOP;

			final Supplier<Boolean> isCertificationPending =
					() -> pendingWsRequestType.equalsIgnoreCase("generateCertReq") ||
							pendingWsRequestType.equalsIgnoreCase("bindCert");

			if (isWebSocketServerInitialized && isCertificationPending.get()) {
				// Avoid overwriting device and TS during CSR or certificate generation
				return;
			}

			appForm.refreshSelectedCertsControls();
		});
	}

	/**
	 * Windows gets the system look and feel; other systems load the FlatLaf light theme. Called
	 * from runServer on Windows and from each initMainWindow call elsewhere, restarts included.
	 */
	private void initializeNativeInterfaceAndLookAndFeel() {
		final OsUtils.OSType osType = OsUtils.getOperatingSystmeType();

		if (osType != OsUtils.OSType.Windows) {
			FlatLafClassLoader.loadFlatLightLaf();

			if (osType != OsUtils.OSType.MacOs) {
			}
		}
		else {
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (Exception e) {
				log.error("An error occurred while initializing look and feel", e);
			}
		}
	}


	/**
	 * Builds a new frame and console and stores them in the static fields; it touches Swing
	 * components, so callers run it on the event thread. The hide flags are unboxed, so each must
	 * be non-null.
	 */
	public void initMainWindow(String title, String appType, String helpLink, Boolean hideSignVerifTabs,
			Boolean hideEncDecTabs, Boolean hideSelSignCrtTab, Boolean hideSelEncCrtTab, Boolean hideVerifTab) {

		// The root logger goes to TRACE before AppConsole registers it, so the console receives
		// every log level.
		logger.setLevel(Level.TRACE);

		if (OsUtils.getOperatingSystmeType() != OsUtils.OSType.Windows) {
			initializeNativeInterfaceAndLookAndFeel();
		}

		Translations.initInstance("serverstatusform");

		// A null or empty title falls back to the localized default.
		mainDialog = new JFrame(
				title != null && title.length() > 0 ? title : bundle.getString("MainApp.windowTitle"));

		ConfigurationUtils.readAppCfg(mainDialog);

        URL url = null;
        url = WebSocketServerInstance.class.getResource("/icon.png");

        Toolkit kit = Toolkit.getDefaultToolkit();

        if (url!= null) {
            Image icon = kit.getImage(url);
            mainDialog.setIconImage(icon);
        } else {
        	log.error("Could not load icon.png");
        }
		
		KeyManager.setParentWindow(mainDialog);

		appForm = new AppConsole(appType);
		AppConsole.registerLogger(logger);
		appForm.setServletPath(this.servletPath);
		appForm.setPlainPort(this.port);
		appForm.setSecurePort(this.SSLport);
		appForm.setLanguage(UserConfiguration.getInstance().getLastLanguage().toString());

		String version = CommonUtils.getVersion(this);
		logger.info("Version: " + version);

		// When the provider version equals the app's own version, it is asked again with the extra
		// true flag; a null result is shown as "unknown".
		String provVersion = CommonUtils.getVersion(KeyManager.getInstance(), Dependency.ENIGMAPROVIDER);
		if (Objects.equals(provVersion, version)) {
			provVersion = CommonUtils.getVersion(KeyManager.getInstance(), Dependency.ENIGMAPROVIDER, true);
		}
		if (provVersion == null) {
			provVersion = "unknown";
		}

		logger.info("EnigmaProvider version: " + provVersion);

		logger.info("Default Charset=" + Charset.defaultCharset());

		appForm.setApplicationNameVersion("    Version " + version + ", EnigmaProvider " + provVersion);

		// Both this listener and the window-closing handler below call close, which stops the
		// server and exits.
		appForm.setOnCloseListener(new AppConsole.OnCloseListener() {
			@Override
			public void actionClose() {
				WebSocketServerInstance.this.close();
			}
		});

		appForm.setOnChangeLanguage(new AppConsole.OnChangeLanguageListener() {
			@Override
			public void actionChangeLanguage() {
				WebSocketServerInstance.this.restartWindow();
			}
		});

		if (hideSignVerifTabs) {
			appForm.hideSignVerifTabs();
		}
		if (hideVerifTab) {
			appForm.hideVerifTabs();
		}
		
		if (hideEncDecTabs) {
			appForm.hideEncDecTabs();
		}

		if (hideSelSignCrtTab) {
			appForm.hideSignCertSelectTab();
		}
		if (hideSelEncCrtTab) {
			appForm.hideEncCertSelectTab();
		}

		// The help link comes from RunArguments: the Polish link for PL, the English one for any
		// other language.
		appForm.setHelpLink(UserConfiguration.getInstance().getLastLanguage() == UserConfiguration.Language.PL
				? RunArguments.getInstance().getHelpLink() : RunArguments.getInstance().getHelpLinkEn());

		mainDialog.setContentPane(appForm);

		// Subclass hook, run after the content pane is set and before sizing and showing.
		extendInitMainWindow();

		mainDialog.setMinimumSize(new Dimension(940, 400));
		mainDialog.setPreferredSize(new Dimension(940, 720));
		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		final int desktopHeight = (int) screenSize.getHeight();
		// Height is 720 unless the screen is shorter, e.g. a 700-pixel-high screen gives 700 - 100
		// = 600.
		mainDialog.setSize(new Dimension(940, desktopHeight < 720 ? desktopHeight - 100 : 720));
		mainDialog.setLocationRelativeTo(null);
		mainDialog.setVisible(true);

		mainDialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				WebSocketServerInstance.this.close();
			}
		});

		// The UI defaults change after the frame is shown, so updateComponentTreeUI is needed to
		// apply them to the existing components.
		setUIDefaultFocusColorProperties();
		UIManager.put("ComboBox.disabledForeground", new Color(50,50,50));
		UIManager.put("ComboBox.disabledBackground", new Color(215,215,215,187));
		UIManager.put("Button.disabledText", new Color(50,50,50));
		SwingUtilities.updateComponentTreeUI(mainDialog);


		logger.info(RunArguments.getInstance().toString());
		// A stored screen scale of -1 is logged as 100.
		logger.info(MessageFormat.format(bundle.getString("EnigmaProvider.propertiesPath"), UserConfiguration.getInstance().getEnigmaPropertiesPath(), UserConfiguration.getInstance().getScreenScale()==-1? 100 : UserConfiguration.getInstance().getScreenScale()));

		if (UserConfiguration.getInstance().wasScreenScaleNull() || UserConfiguration.getInstance().wasScaleMultiplierNull()) {
			// save the properties when the scale values were missing
			UserConfiguration.getInstance().save();
		}
		appForm.addBorderToCurrentFontSizeButton();

		appForm.refreshDeviceCrtInfo();
		mainDialog.pack();

		// Counted down last so waiters see a finished window; if any step above throws, the latch
		// is never released.
		uiReadyLatch.countDown();
	}

	public void extendInitMainWindow() {
		// default does nothing
	}

	/**
	 * Loads a JKS keystore from the classpath, picking the test or production resource by the
	 * test-version flag, and uses the same char array as both load and keystore password. On a
	 * keystore or IO error the error is logged and the factory is returned without a keystore.
	 */
	public SslContextFactory createSslContext() {

		SslContextFactory sslContextFactory=null;
		try {
			sslContextFactory = new SslContextFactory();
			final char[] storePass = {'C','H','A','N','G','E','M','E'};
			KeyStore ks = null;
			ks = KeyStore.getInstance("JKS");
			final String keystoreStreamName;
			if(RunArguments.getInstance().isTestVersion()) { 
				keystoreStreamName = ConfigurationUtils.TEST_JKS;
			}
			else {
				keystoreStreamName = ConfigurationUtils.PROD_JKS;
			}
			final InputStream keystoreStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(keystoreStreamName);
			ks.load(keystoreStream, storePass);
			sslContextFactory.setKeyStore(ks);
			sslContextFactory.setKeyStorePassword(String.valueOf(storePass));

		} catch (KeyStoreException |CertificateException |IOException |NoSuchAlgorithmException e) {
			logger.error(e.getMessage());

		}

		return sslContextFactory;
	}

	public static class SecAppSocketServlet extends WebSocketServlet {

		/**
		 * Caps incoming text messages at 15,000,000 characters; the factory creates an instance of
		 * webSocketRegisteredClass for the connections it accepts.
		 */
		private static final int MAX_MESSAGE_SIZE = 15000000;

		@Override
		public void configure(final WebSocketServletFactory factory) {

			factory.getPolicy().setMaxTextMessageSize(MAX_MESSAGE_SIZE);
			factory.register(webSocketRegisteredClass);
		}
	}

	/**
	 * These static helpers delegate to the current console, so they need initMainWindow to have
	 * assigned appForm first.
	 */
	public static void setConnectionStatus(AppConsole.ConnectionStatus status) {
		appForm.setConnectionStatus(status);
	}

	public static AppConsole.ConnectionStatus getConnectionStatus() {
		return appForm.getConnectionStatus();
	}
	
	public static void reloadCertInfo() {
		appForm.refreshSelectedCertsControls();
	}

	/**
	 * "EN" and "PL" (case-insensitive) set the default Locale; any other value leaves it
	 * unchanged, but the bundle is reloaded either way.
	 */
	private void setLanguage(String lang) {

		if (lang.compareToIgnoreCase("EN") == 0) {
			Locale.setDefault(Locale.ENGLISH);
		} else if (lang.compareToIgnoreCase("PL") == 0) {
			Locale.setDefault(Locale.forLanguageTag("pl-PL"));
		}
		bundle = ResourceBundle.getBundle("serverstatusform");

	}

	/**
	 * Guards against recursion: close dispatches WINDOW_CLOSING, whose listener calls close again,
	 * and the flag stops a second dispatch.
	 */
	private boolean closeEventDispatched = false;

	/**
	 * Stops the server if there is one, then always ends the JVM with status 1, so nothing after a
	 * call to close runs.
	 */
	public void close() {
		if (this.server != null) {
			try {
				this.server.stop();
				if (mainDialog != null && !closeEventDispatched) {
					closeEventDispatched = true;
					mainDialog.dispatchEvent(new WindowEvent(mainDialog, WindowEvent.WINDOW_CLOSING));
				}
			} catch (Exception e) {
				log.error("exception while stopping server:" + e.getMessage());
			}
		}

		System.exit(1);
	}

	/**
	 * Built as "enigmaProvider" plus "CertSign" or "SecApp", an optional "Test", then
	 * ".properties"; e.g. CERTSIGN in a test build gives enigmaProviderCertSignTest.properties.
	 */
	protected String getPropertiesFileName(String appType) {
		StringBuilder propertiesFileName = new StringBuilder("enigmaProvider");
		propertiesFileName.append(appType.equalsIgnoreCase("CERTSIGN") ? "CertSign" : "SecApp");
		if(RunArguments.getInstance().isTestVersion()) {
			propertiesFileName.append("Test");
		}
		propertiesFileName.append(".properties");
		return propertiesFileName.toString();
	}

	/**
	 * Only Windows is affected; runs on every window build, after the frame is shown.
	 */
	private static void setUIDefaultFocusColorProperties() {

		if (OsUtils.getOperatingSystmeType() == OsUtils.OSType.Windows) {
			// Set every focus colour in the UI defaults to red

			Collections.list(UIManager.getDefaults().keys()).stream().map(Object::toString)
			.filter(k -> k.contains(".focus") && UIManager.get(k) instanceof Color)
			.forEachOrdered(f -> UIManager.put(f, Color.RED));

		}
	}
}
