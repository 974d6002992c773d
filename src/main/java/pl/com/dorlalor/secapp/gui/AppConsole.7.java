package pl.com.dorlalor.secapp.gui;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy;
import ch.qos.logback.core.util.FileSize;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultCaret;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import pl.com.dorlalor.provider.gui.impl.ChangeFontSizeButton;
import pl.com.dorlalor.secapp.utils.LoggerException;
import pl.com.dorlalor.secapp.utils.LoggerNameFilter;
import pl.com.dorlalor.secapp.websocket.commandArgs.AppConfigType;
import pl.com.dorlalor.secapp.websocket.commandArgs.RunArguments;
import pl.com.dorlalor.utils.ChangeFontUtils;
import pl.com.dorlalor.utils.ComponentUtils;
import pl.com.dorlalor.utils.OsUtils;
import pl.com.dorlalor.utils.StringUtils;

public class AppConsole extends JPanel {

	static Logger dialogLog = LoggerFactory.getLogger(AppConsole.class.getName());
	
	private Boolean hideSignCertTab = false;
	private Boolean hideEncCertTab = false;
	private Boolean hideVerifCertTab = false;

	private ResourceBundle bundle;

	private static JTextAreaAppender textAreaAppender;

	private List<ChangeFontSizeButton> fontSizeButtonList = null;
	private JPanel titlePanel;
	private JPanel connectionStatusPanel;
	private JPanel panel5;
	private ChangeFontSizeButton buttonChangeFontSizeStandard;
	private ChangeFontSizeButton buttonChangeFontSizeLarge;
	private ChangeFontSizeButton buttonChangeFontSizeLargest;
	private JComboBox languageComboBox;
	private JTabbedPane controlTabPanel;
	private JPanel configPanel;
	private JTabbedPane userCertsTabsPanel;
	private JPanel signCertTab;
	private JPanel encCertTab;
	private JPanel logLevePanel;
	private JRadioButton logLevelSimpleRadioButton;
	private JRadioButton logLevelFullRadioButton;
	private JCheckBox checkBoxScaling;
	private JRadioButton radioButtonScaling;
	private JButton autodiagnoseButton;
	private JTextArea logTextArea;

	private JScrollPane signScrollTab;

	private JPanel signParamsPanel;
	private JCheckBox checkBoxUseSuggestedSignFormats;
	private JPanel verifTab;
	private JScrollPane encryptScrollTab;
	private JScrollPane decryptScrollTab;

	AppConfigType type;

	private String servletPath;
	private int plainPort;
	private int securePort;

	/**
	 * Expects the static textAreaAppender to be assigned already. The context is started only
	 * after both appenders are attached.
	 */
	public static void registerLogger(ch.qos.logback.classic.Logger logger) {
		LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
		createAndConfigureMainLoggerAppender(logger, lc);
		createAndConfigureJettyLoggerAppender(logger, lc);
		lc.start();
	}

	private static void createAndConfigureMainLoggerAppender(ch.qos.logback.classic.Logger logger, LoggerContext lc) {
		textAreaAppender.setContext(lc);
		try {
			// Both appenders use a LoggerNameFilter on "jetty" with opposite flags: false here,
			// true on the file appender. If the filter cannot be built, the stack trace is printed
			// and the appender still starts without it.
			LoggerNameFilter mainLoggerFilter = new LoggerNameFilter("jetty", false);
			textAreaAppender.addFilter(mainLoggerFilter);
		} catch (LoggerException e) {
			e.printStackTrace();
		}
		textAreaAppender.start();

		logger.addAppender(textAreaAppender);
	}

	private static void createAndConfigureJettyLoggerAppender(ch.qos.logback.classic.Logger logger, LoggerContext lc) {
		RollingFileAppender<ILoggingEvent> fileAppender = new RollingFileAppender<>();
		SizeAndTimeBasedRollingPolicy<ILoggingEvent> sizeAndTimeBasedRollingPolicy = new SizeAndTimeBasedRollingPolicy<>();
		// Each file is capped at 10 * 1024 * 1024 = 10,485,760 bytes before rolling.
		sizeAndTimeBasedRollingPolicy.setMaxFileSize(new FileSize(10 * 1024 * 1024));
		sizeAndTimeBasedRollingPolicy.setContext(lc);
		// %d gives one date per day and %i numbers the files within a day, e.g.
		// jetty_icb-<day>.0.log, then .1.log once the first passes 10 MiB.
		sizeAndTimeBasedRollingPolicy.setFileNamePattern("logs/jetty_icb-%d{yyyy-MM-dd}.%i.log");
		sizeAndTimeBasedRollingPolicy.setMaxHistory(50);
		// 750 * 1024 * 1024 = 786,432,000 bytes in all across the 50 days kept.
		sizeAndTimeBasedRollingPolicy.setTotalSizeCap(new FileSize(750 * 1024 * 1024));
		sizeAndTimeBasedRollingPolicy.setParent(fileAppender);
		// The policy gets its parent and is started before it is handed to the appender, which
		// starts only at the end.
		sizeAndTimeBasedRollingPolicy.start();

		fileAppender.setRollingPolicy(sizeAndTimeBasedRollingPolicy);

		PatternLayoutEncoder ple = new PatternLayoutEncoder();
		ple.setPattern("%date %level [%thread] %logger{10} [%file:%line] %msg%n");
		ple.setContext(lc);
		// The encoder is started before it is attached so that the appender can write.
		ple.start();
		fileAppender.setFile("logs/jetty-icb.log");
		fileAppender.setEncoder(ple);
		fileAppender.setContext(lc);
		LoggerNameFilter jettyFileFilter = null;
		try {
			jettyFileFilter = new LoggerNameFilter("jetty", true);
			fileAppender.addFilter(jettyFileFilter);
		} catch (LoggerException e) {
			e.printStackTrace();
		}
		fileAppender.start();
		logger.addAppender(fileAppender);
	}

	private void setLogAutoScroll() {
		DefaultCaret caret = (DefaultCaret)logTextArea.getCaret();
		// ALWAYS_UPDATE moves the caret to the end on every insert, so the log view follows new
		// lines.
		caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
	}

	public void setPlainPort(int plainPort) {
		this.plainPort = plainPort;
	}

	public void setSecurePort(int securePort) {
		this.securePort = securePort;
	}

	public void setServletPath(String servletPath) {
		this.servletPath = servletPath;
	}

	public void hideConnectionPanel() {
		titlePanel.remove(connectionStatusPanel);
	}

	public void setApplicationType(String apptype) {
		try {
			// An unknown name leaves type at its previous value, which is null until a valid name
			// is set.
			type = AppConfigType.valueOf(apptype);
		} catch (IllegalArgumentException e) {
            e.printStackTrace();
            dialogLog.error("setApplicationType exception: unknown AppConfigType");
		}
	}

	public void hideSignVerifTabs() {
		controlTabPanel.remove(signScrollTab);
		logLevePanel.remove(autodiagnoseButton);
		// Removing the sign tab also removes the verification tab and the autodiagnose button.
		hideVerifTabs();
	}

	public void hideVerifTabs() {
		controlTabPanel.remove(verifTab);
		hideVerifCertTab = true;
	}

	public void hideEncDecTabs() {
		controlTabPanel.remove(encryptScrollTab);
		controlTabPanel.remove(decryptScrollTab);
	}

	public void hideSignCertSelectTab() {
		userCertsTabsPanel.remove(signCertTab);
		// The certificates tab group is removed from the config panel once its last tab is gone.
		if (userCertsTabsPanel.getTabCount() == 0){
			configPanel.remove(userCertsTabsPanel);
		}
		hideSignCertTab = true;
	}

	public void hideEncCertSelectTab() {
		userCertsTabsPanel.remove(encCertTab);
		if (userCertsTabsPanel.getTabCount() == 0){
			configPanel.remove(userCertsTabsPanel);
		}
		hideEncCertTab = true;
	}

	private void setPanelEnabled(JPanel panel, Boolean isEnabled) {
		panel.setEnabled(isEnabled);
		Component[] components = panel.getComponents();
		for (int i=0; i < components.length; i++) {
			if (components[i].getClass().getName() == "javax.swing.JPanel"){
				// Only panels whose class is exactly JPanel are walked recursively.
				setPanelEnabled((JPanel) components[i], isEnabled);
			}
			components[i].setEnabled(isEnabled);
		}
		
		// sign parameters stay disabled while suggested sign formats are used
		if(this.checkBoxUseSuggestedSignFormats.isSelected()){
			recursiveSetEnabled(this.signParamsPanel, false);
		}
	}
	
	// on systems other than Windows the main frame is resized to fit the new font size
	private void resizeMainDialogIfNotWindows(ChangeFontSizeButton button) {
		if (OsUtils.getOperatingSystmeType() != OsUtils.OSType.Windows) {
			JFrame rootWindow = (JFrame) SwingUtilities.getWindowAncestor(this);
			button.resizeJFrame(rootWindow);
		}
	}

	public void disableButtonsIfScaleTooBigForCurrentResolution() {
		buttonChangeFontSizeLarge.disableButtonIfScaleTooBigForCurrentResolution(this);
		// Checked in this order so that Largest is never enabled while Large is disabled.
		if (buttonChangeFontSizeLarge.isEnabled()) {
			buttonChangeFontSizeLargest.disableButtonIfScaleTooBigForCurrentResolution(this);
		} else {
			buttonChangeFontSizeLargest.setEnabled(false);
		}
	}

	private void setFontButtonsListenersAndParameters() {
		Component rootComponent = this;

		fontSizeButtonList = Stream.of(buttonChangeFontSizeStandard, buttonChangeFontSizeLarge, buttonChangeFontSizeLargest)
				.collect(Collectors.toList());

		ChangeFontUtils.initializeClassToAbstractButtonMap(checkBoxScaling, radioButtonScaling);

		Consumer<ChangeFontSizeButton> addActionListenerToFontSizeButtons =
				(button -> button.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// react only when the mouse is over this button
						if (isMouseWithinComponent(button)) {
							resizeMainDialogIfNotWindows(button);
							button.changeFonts(rootComponent);
							// Runs after changeFonts so the selected border matches the size just
							// chosen.
							resizeChangeFontSizeButtonsAndFixBorder();
						}
					}
				}));

		Consumer<ChangeFontSizeButton> addKeyListenersToFontSizeButtons =
				(button -> button.addKeyListener(new KeyAdapter() {
			// Enter and Space are handled here as well, because the action listener above ignores
			// activations without the mouse over the button.
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
					resizeMainDialogIfNotWindows(button);
					button.changeFonts(rootComponent);
					resizeChangeFontSizeButtonsAndFixBorder();
				}
			}
		}));

		Consumer<ChangeFontSizeButton> addFocusListenerToFontSizeButton =
				(button -> button.addFocusListener(new FocusAdapter() {

					@Override
					public void focusGained(FocusEvent e) {
						ComponentUtils.setComponentBackgroundNonTransparent(button);
					}

					@Override
					public void focusLost(FocusEvent e) {
						ComponentUtils.setComponentBackgroundTransparent(button);
					}
		}));

		buttonChangeFontSizeStandard.setComponentParameters(ChangeFontSizeButton.FontSize.STANDARD);
		buttonChangeFontSizeLarge.setComponentParameters(ChangeFontSizeButton.FontSize.LARGE);
		buttonChangeFontSizeLargest.setComponentParameters(ChangeFontSizeButton.FontSize.LARGEST);

		addActionListenerToFontSizeButtons.accept(buttonChangeFontSizeStandard);
		addActionListenerToFontSizeButtons.accept(buttonChangeFontSizeLarge);
		addActionListenerToFontSizeButtons.accept(buttonChangeFontSizeLargest);

		addKeyListenersToFontSizeButtons.accept(buttonChangeFontSizeStandard);
		addKeyListenersToFontSizeButtons.accept(buttonChangeFontSizeLarge);
		addKeyListenersToFontSizeButtons.accept(buttonChangeFontSizeLargest);

		// Only non-Windows systems toggle the background on focus. On Windows the content area is
		// left unfilled instead.
		if (OsUtils.getOperatingSystmeType() != OsUtils.OSType.Windows) {
			addFocusListenerToFontSizeButton.accept(buttonChangeFontSizeStandard);
			addFocusListenerToFontSizeButton.accept(buttonChangeFontSizeLarge);
			addFocusListenerToFontSizeButton.accept(buttonChangeFontSizeLargest);
		} else {
			buttonChangeFontSizeStandard.setContentAreaFilled(false);
			buttonChangeFontSizeLarge.setContentAreaFilled(false);
			buttonChangeFontSizeLargest.setContentAreaFilled(false);
		}

		// Runs last, after every button has its font size parameters.
		disableButtonsIfScaleTooBigForCurrentResolution();
	}

	/**
	 * Returns the size in use before the reset, to be passed back to
	 * reloadPreviousFontSizeIfNeeded. The frame is not resized and the button borders are not
	 * refreshed here.
	 */
	public ChangeFontSizeButton.FontSize bringFontSizeBackToStandardGetPreviousFontSize() {
		ChangeFontSizeButton.FontSize fontSize = ChangeFontSizeButton.getCurrentlyChosenFontSize();
		if (fontSize != ChangeFontSizeButton.FontSize.STANDARD) {
			buttonChangeFontSizeStandard.changeFonts(this);
		}
		return fontSize;
	}

	public void reloadPreviousFontSizeIfNeeded(ChangeFontSizeButton.FontSize previousFontSize) {
		// A null argument throws NullPointerException on the switch.
		switch (previousFontSize) {
			case STANDARD:
				// Nothing to restore, so the button layout and border are left as they are.
				return;
			case LARGE:
				resizeMainDialogIfNotWindows(buttonChangeFontSizeLarge);
				buttonChangeFontSizeLarge.changeFonts(this);
				break;
			case LARGEST:
				resizeMainDialogIfNotWindows(buttonChangeFontSizeLargest);
				buttonChangeFontSizeLargest.changeFonts(this);
				break;
			default:
				dialogLog.error("Unknown font size: " + previousFontSize);
				return;
		}
		resizeChangeFontSizeButtonsAndFixBorder();
	}

	public void resizeChangeFontSizeButtonsAndFixBorder() {
		ChangeFontUtils.setCorrectChangeFontSizeButtonsPanelLayoutSpecs(panel5);
		ChangeFontUtils.changeCurrentlySelectedButtonBorder(fontSizeButtonList,
				ChangeFontSizeButton.getCurrentlyChosenFontSize());
	}

	/**
	 * Sets accessible descriptions in tooltips of the logging level radio buttons,
	 * the tab groups and the language combo box.
	 */
	public void setAccessibleTooltips() {
		Consumer<JRadioButton> modifyRadioButton = (radio) -> StringUtils.extendTooltipWithAccessibleDescription(radio,
				MessageFormat.format(bundle.getString("Accessibility.radioButton.loggingLevel"),
						radio.getText(),
						StringUtils.getProperOSVersionResourceBundleString("Accessibility.radioButton.keyBinding",
								bundle))
		);
		modifyRadioButton.accept(logLevelSimpleRadioButton);
		modifyRadioButton.accept(logLevelFullRadioButton);
		// Any app type other than CERTSIGN, in any letter case, selects the "secApp" resource
		// keys. A null app type throws NullPointerException.
		final String appType = (RunArguments.getInstance().getAppType().equalsIgnoreCase("CERTSIGN")) ? "certSign" : "secApp";
		// Each bundle text is a MessageFormat pattern whose {0} and {1} take the forward and
		// backward key bindings. A missing key throws MissingResourceException.
		StringUtils.extendTooltipWithAccessibleDescription(controlTabPanel,
				MessageFormat.format(bundle.getString("Accessibility.tabGroup.mainWindowTabs." + appType),
						bundle.getString("Accessibility.tabGroup.keyBindingForward"),
						bundle.getString("Accessibility.tabGroup.keyBindingBackwards"))
		);
		StringUtils.extendTooltipWithAccessibleDescription(userCertsTabsPanel,
				MessageFormat.format(bundle.getString("Accessibility.tabGroup.certificatesTab." + appType),
						bundle.getString("Accessibility.tabGroup.keyBindingForward"),
						bundle.getString("Accessibility.tabGroup.keyBindingBackwards"))
		);
		StringUtils.extendTooltipWithAccessibleDescription(languageComboBox,
				MessageFormat.format(bundle.getString("Accessibility.comboBox.language"),
						bundle.getString("Accessibility.comboBox.keyBinding.showPopup"),
						StringUtils.getProperOSVersionResourceBundleString("Accessibility.comboBox.keyBinding.switch",
								bundle))
		);
	}
}
