/*
 * Builds and drives a Swing console panel whose tabs cover status and certificate settings, file
 * signing, signature verification, LDAP-based encryption and decryption, and a self-test run.
 * Button handlers check their inputs with dialogs, disable their controls, then run the slow call
 * to SecurityFactory or the test classes on a SwingWorker and re-enable the controls when it ends.
 * The file list model, the bundle field and a flag that suppresses one automatic format change are
 * shared between handlers and workers. The constructor must run before registerLogger, which
 * attaches the static appender the constructor creates, and translateJavaWindow loads the bundle
 * that later handlers read.
 */
package pl.com.dorlalor.secapp.gui;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy;
import ch.qos.logback.core.util.FileSize;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.talronor.security.eclo.ws.wersigncrypt.ws.EnhancedVerificationResultWithCertInfo;
import com.talronor.security.eclo.ws.wersigncrypt.ws.ReportData;
import com.talronor.security.eclo.ws.wersigncrypt.ws.SopelStatus;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.TextAttribute;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import javafx.util.Pair;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.DefaultCaret;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.util.XMLResourceDescriptor;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.svg.SVGDocument;
import pl.com.dorlalor.eclo.sopel.types.DigestType;
import pl.com.dorlalor.eclo.sopel.types.SignatureType;
import pl.com.dorlalor.eclo.sopel.types.SopelEncType;
import pl.com.dorlalor.eclo.sopel.types.SopelExtensionType;
import pl.com.dorlalor.eclo.sopel.types.document.DocumentType;
import pl.com.dorlalor.eclo.sopel.types.document.FileDocument;
import pl.com.dorlalor.ksp.KspKeyStoreProvider;
import pl.com.dorlalor.pkcs11.exception.PKCS11OperationException;
import pl.com.dorlalor.provider.gui.impl.ChangeFontSizeButton;
import pl.com.dorlalor.provider.impl.UserConfiguration;
import pl.com.dorlalor.secapp.autodiagnose.ConnectionTests;
import pl.com.dorlalor.secapp.autodiagnose.CryptoTests;
import pl.com.dorlalor.secapp.autodiagnose.helpers.AutodiagnosisException;
import pl.com.dorlalor.secapp.security.SecurityFactory;
import pl.com.dorlalor.secapp.security.WaitFormManager;
import pl.com.dorlalor.secapp.types.VerificationReportType;
import pl.com.dorlalor.secapp.utils.CommonUtils;
import pl.com.dorlalor.secapp.utils.ConfigurationUtils;
import pl.com.dorlalor.secapp.utils.ExistingFileChooser;
import pl.com.dorlalor.secapp.utils.FileChooserFilter;
import pl.com.dorlalor.secapp.utils.KeyStoreHelperException;
import pl.com.dorlalor.secapp.utils.KeystoreHelper;
import pl.com.dorlalor.secapp.utils.LoggerException;
import pl.com.dorlalor.secapp.utils.LoggerNameFilter;
import pl.com.dorlalor.secapp.utils.ResultUtils;
import pl.com.dorlalor.secapp.utils.SignerHelper;
import pl.com.dorlalor.secapp.utils.VerificationUtils;
import pl.com.dorlalor.secapp.websocket.WebSocketServerInstance;
import pl.com.dorlalor.secapp.websocket.commandArgs.AppConfigType;
import pl.com.dorlalor.secapp.websocket.commandArgs.RunArguments;
import pl.com.dorlalor.utils.ChangeFontUtils;
import pl.com.dorlalor.utils.ComponentUtils;
import pl.com.dorlalor.utils.OsUtils;
import pl.com.dorlalor.utils.StringUtils;

/**
 * Main console panel. The window uses BorderLayout: the title strip goes NORTH, the footer goes
 * SOUTH, and the tabbed work area goes CENTER. All child components are private fields that are
 * filled in by initComponents.
 * <p>
 * Settings panel holding the signature format, extension, encryption key and language choices, and
 * the start and cancel controls for autodiagnosis.
 * <p>
 * Panel handling signature verification and LDAP-based file encryption and decryption. Each long
 * operation runs in a SwingWorker while its controls are disabled.
 */
@SuppressWarnings("serial")
public class AppConsole extends javax.swing.JPanel {

    /**
     * Holds the absolute paths queued for signing. It is created in initCustomListAndComponents
     * after initComponents, and every add, remove or content change fires
     * changeSignFormatConfigurationIfExpected. Drops skip paths that are already present, so
     * dropping the same file twice queues it once.
     */
    private DefaultListModel<String> fileToSignListModel;

    private javax.swing.JPanel logoPanel;
    private javax.swing.JTextArea connectionStatusTextArea;
    private javax.swing.JButton helpLinkButton;
    private javax.swing.JLabel applicationNameLabel;
    private javax.swing.JButton closeButton;
    private javax.swing.JLabel keyDeviceValueLabel;
    private javax.swing.JLabel keyMediaLocationLabel;
    private javax.swing.JLabel keyMediaLocationValueLabel;
    private javax.swing.JTabbedPane userCertsTabsPanel;
    private pl.com.dorlalor.secapp.gui.X509CertDetailsPanel signCertDetailsPanel;
    private pl.com.dorlalor.secapp.gui.X509CertDetailsPanel encCertDetailsPanel;
    private javax.swing.JRadioButton logLevelSimpleRadioButton;
    private javax.swing.JRadioButton logLevelFullRadioButton;
    private javax.swing.JButton autodiagnoseButton;
    private javax.swing.JButton saveLogButton;
    private javax.swing.JTextArea logTextArea;
    private javax.swing.JButton removeFileToSignButton;
    private javax.swing.JRadioButton xadesRadioButton;
    private javax.swing.JRadioButton cadesRadioButton;
    private javax.swing.JRadioButton padesRadioButton;
    private javax.swing.JRadioButton asicERadioButton;
    private javax.swing.JRadioButton xadesAsicRadioButton;
    private javax.swing.JRadioButton cadesAsicRadioButton;
    private javax.swing.JRadioButton envelopingRadioButton;
    private javax.swing.JRadioButton envelopedRadioButton;
    private javax.swing.JRadioButton detachedRadioButton;
    /**
     * Filled in the constructor with "BES" and "T"; getSignatureLevel turns the selection into the
     * level string passed to signing, and "T" additionally requires a configured TSA address
     * before signing starts.
     */
    private javax.swing.JComboBox levelSignComboBox;
    /**
     * Selected by default in initComponents. While it is selected the signature parameter panel
     * stays disabled, list changes skip the automatic format choice, and separate signing picks
     * each file's format from its own extension.
     */
    private javax.swing.JCheckBox checkBoxUseSuggestedSignFormats;
    /**
     * Offers the T and A extension types. It is enabled only while extendSignCheckBox is ticked,
     * and getExtendedForm reads it only then, otherwise falling back to the BES name.
     */
    private javax.swing.JComboBox extendTypeComboBox;
    private javax.swing.JRadioButton aes128RadioButton;
    /**
     * Parsed by setApplicationType before any component exists; it stays null when the given name
     * is not an AppConfigType constant. DESKTOP disables the autodiagnose button at the end of the
     * constructor.
     */
    AppConfigType type;
    /**
     * Codes added to languageComboBox in this order, so index 0 is EN and index 1 is PL, which is
     * what setLanguage relies on when it selects by index.
     */
    String[] lang = {"EN", "PL"};
    /**
     * Static, so setHelpLink on any console changes the address that every console's help button
     * opens.
     */
    public static String helpURI = "http://www.vendor.example";
    /**
     * Created in the constructor on the application window and passed to KeystoreHelper calls
     * during certificate lookup and selection.
     */
    private WaitFormManager waitForm;

    /**
     * Callback run after languageComboBoxItemStateChanged has stored the new language in the
     * configuration, changed the default locale and saved.
     */
    public interface OnChangeLanguageListener {

        void actionChangeLanguage();
    }

    /**
     * Called by the close button; when no listener is set the button does nothing.
     */
    public interface OnCloseListener {

        void actionClose();
    }

    /**
     * Each value maps in upadateConnectionStatusTextArea to a bundle text and a colour; UNKNOWN
     * shares the default branch.
     */
    public enum ConnectionStatus {
        CONNECTED,
        DISCONNECTED,
        DESKTOP,
        UNKNOWN
    }

    /**
     * Signing workers set this to false right before removing signed files from the list, so the
     * list listener's next call skips one automatic format change and resets it to true.
     */
    private boolean isSignFormatConfigurationChangeExpectedFlag = true;

    /**
     * Runs for every list model event. It returns early while suggested formats are on, and that
     * early return skips the reset, so a false flag stays false until an event arrives with
     * suggested formats off. Otherwise it reselects the format from the queued extensions unless a
     * signing run asked to skip this event, and then sets the flag back to true, so one false
     * skips exactly one event.
     */
    private void changeSignFormatConfigurationIfExpected() {
        if (checkBoxUseSuggestedSignFormats.isSelected()) {
            return;
        }
        if (isSignFormatConfigurationChangeExpectedFlag) {
            changeDefaultSignatureAlgorithmAndReturnIfMixedExtensions();
        }
        isSignFormatConfigurationChangeExpectedFlag = true;
    }

    /**
     * Compares the pointer's screen position with the component's bounds placed at its screen
     * location. getLocationOnScreen throws IllegalComponentStateException when the component is
     * not showing.
     */
    public static boolean isMouseWithinComponent(Component c) {
        Point mousePos = MouseInfo.getPointerInfo().getLocation();

        Rectangle bounds = c.getBounds();
        // getBounds is relative to the parent, so its origin is replaced with the on-screen
        // position to match the pointer's screen coordinates.
        bounds.setLocation(c.getLocationOnScreen());

        return bounds.contains(mousePos);
    }

    /**
     * Remembered between browse dialogs for files to sign; starts null and is replaced by whatever
     * existingMultipleFilesChoose returns each time.
     */
    private String currentDirectoryPath = null;
    /**
     * Set by hideSignCertSelectTab; loadCertificateDataAndRefreshUI skips reading the signing
     * certificate while it is true.
     */
    private Boolean hideSignCertTab = false;
    /**
     * Set by hideEncCertSelectTab; loadCertificateDataAndRefreshUI skips reading the encryption
     * certificate while it is true.
     */
    private Boolean hideEncCertTab = false;
    /**
     * Set by hideVerifTabs and passed to both settings dialogs when they are opened.
     */
    private Boolean hideVerifCertTab = false;
    /**
     * Stays false until the constructor has filled and preset the language box, so the item events
     * fired during that setup neither store nor switch a language.
     */
    private Boolean enableActionChangeLanguage = false;
    private OnCloseListener onCloseListener;
    private OnChangeLanguageListener onChangeLanguage;
    /**
     * Starts DISCONNECTED and changes only through setConnectionStatus, which also repaints the
     * status text.
     */
    private ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
    /**
     * Static so the static registerLogger can attach it. Each constructor replaces it with a new
     * appender bound to that console's log area, so registerLogger attaches whichever appender the
     * latest constructor created.
     */
    private static JTextAreaAppender textAreaAppender;
    /**
     * Kept so that clicking the LDAP settings button while its dialog is still visible does not
     * open a second one.
     */
    LDAPSettingsDialog ldapDlg = null;
    /**
     * Built in setFontButtonsListenersAndParameters from the three font size buttons; null before
     * that runs.
     */
    private List<ChangeFontSizeButton> fontSizeButtonList = null;

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public void setOnChangeLanguage(OnChangeLanguageListener onChangeLanguage) {
        this.onChangeLanguage = onChangeLanguage;
    }

    /**
     * Shows the configured key store kind and, for PKCS#11 and JKS, the library path or file path.
     * It reads the bundle field, so translateJavaWindow must have run first. For CSP it clears the
     * path labels and makes sure the KSP key store provider is registered before any certificate
     * is read.
     */
    public void refreshDeviceCrtInfo() {
        UserConfiguration cfg = UserConfiguration.getInstance();

        // A null selected type would make this enum switch throw NullPointerException.
        switch (cfg.getSelectedType()) {
            case PROVIDER_TYPE_CSP:
                keyDeviceValueLabel.setText("CSP/KSP");
                keyMediaLocationLabel.setText("");
                keyMediaLocationValueLabel.setText("");
                // Runs before readCrtData when called from loadCertificateDataAndRefreshUI, so the
                // provider is registered before a CSP certificate lookup.
                KspKeyStoreProvider.ensureRegistered();
                break;
            case PROVIDER_TYPE_PKCS11:
                keyDeviceValueLabel.setText("PKCS#11");
                keyMediaLocationLabel.setText(bundle.getString("ServerStatusForm.PKCS11DLLPath"));
                keyMediaLocationValueLabel.setText(cfg.getPkcs11Path());
                break;
            case PROVIDER_TYPE_JKS:
                keyDeviceValueLabel.setText("JKS");
                keyMediaLocationLabel.setText(bundle.getString("ServerStatusForm.JKSFileLabel"));
                keyMediaLocationValueLabel.setText(cfg.getJksFilePath());
                break;
            default:
                keyDeviceValueLabel.setText(bundle.getString("ServerStatusForm.KeyLocationNOtSelected"));
                keyMediaLocationLabel.setText("");
                keyMediaLocationValueLabel.setText("");
                break;
        }
    }

    /**
     * Stores the status and repaints the text area at once; the constructor sets DISCONNECTED so
     * the area has text from the start.
     */
    public void setConnectionStatus(ConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
        upadateConnectionStatusTextArea(connectionStatus);
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    /**
     * Maps the status to a bundle text and a colour: CONNECTED in dark green, DISCONNECTED in red,
     * DESKTOP in orange, and anything else in blue with the unknown text.
     */
    private void upadateConnectionStatusTextArea(ConnectionStatus connectionStatus) {
        String connectionStatusTxt;
        Color foregroundColor;
        switch (connectionStatus) {
            case CONNECTED:
                connectionStatusTxt = bundle.getString("ServerStatusForm.connectionStatus.connected");
                foregroundColor = new Color(0, 95, 27);
                break;
            case DISCONNECTED:
                connectionStatusTxt = bundle.getString("ServerStatusForm.connectionStatus.disconnected");
                foregroundColor = new Color(227, 24, 55);
                break;
            case DESKTOP:
                connectionStatusTxt = bundle.getString("ServerStatusForm.connectionStatus.desktop");
                foregroundColor = new Color(255, 128, 0);
                break;
            default:
                connectionStatusTxt = bundle.getString("ServerStatusForm.connectionStatus.unknown");
                foregroundColor = Color.blue;
                break;
        }
        connectionStatusTextArea.setText(connectionStatusTxt);
        connectionStatusTextArea.setForeground(foregroundColor);
    }

    public void setApplicationNameVersion(String nameVersion) {
        applicationNameLabel.setText(nameVersion);
    }

    public void setLanguage(String language) {

        // Matching is exact and case-sensitive. Any value other than "PL" or "EN" (NOTSET) selects
        // the language of the default locale, in which the window is shown.
        switch (language) {
            case "PL":
                languageComboBox.setSelectedIndex(1);
                break;
            case "EN":
                languageComboBox.setSelectedIndex(0);
                break;
            default:
                // Index 1 is PL and index 0 is EN because of the order of lang. The constructor
                // passes a full locale string such as "pl_PL", which matches neither case and
                // lands here, where its language "pl" selects index 1.
                languageComboBox.setSelectedIndex(Locale.getDefault().getLanguage().equals("pl") ? 1 : 0);
                break;
        }
    }

    /**
     * Selects XAdES for .xml, PAdES for .pdf and CAdES for anything else, ignoring case:
     * "Report.PDF" gives PAdES, while "a.txt" or a name without extension gives CAdES. Selecting
     * the radio fires docTypeRadioButtonItemStateChanged, which adjusts the packaging options.
     */
    private void suggestFileFormatForSpecificFile(String filepath) {
        String fileExtension = FilenameUtils.getExtension(filepath);
        switch (fileExtension.toLowerCase()) {
            case "xml":
                xadesRadioButton.setSelected(true);
                break;
            case "pdf":
                padesRadioButton.setSelected(true);
                break;
            default:
                cadesRadioButton.setSelected(true);
                break;
        }
    }

    /**
     * Scans the queued extensions and picks XAdES when every file is XML, PAdES when every file is
     * PDF, and otherwise ASiC-E or CAdES according to the multiple-signature default. Returns true
     * only in that last case and false for an empty list, which changes no selection.
     */
    private boolean changeDefaultSignatureAlgorithmAndReturnIfMixedExtensions() {
        if (fileToSignListModel.isEmpty()) {
            return false;
        }

        AtomicBoolean pdfFileFound = new AtomicBoolean(false);
        AtomicBoolean xmlFileFound = new AtomicBoolean(false);
        AtomicBoolean otherFileFound = new AtomicBoolean(false);

        // The flags are AtomicBoolean holders because the lambda cannot assign to local variables.
        IntStream.range(0, fileToSignListModel.size()).forEachOrdered((i) -> {
            String fileExtension = FilenameUtils.getExtension(fileToSignListModel.getElementAt(i));

            switch (fileExtension.toLowerCase()) {
                case "xml":
                    xmlFileFound.set(true);
                    break;
                case "pdf":
                    pdfFileFound.set(true);
                    break;
                default:
                    otherFileFound.set(true);
                    break;
            }
        });

        // Example: ["a.xml", "b.XML"] sets only the XML flag and selects XAdES.
        if (xmlFileFound.get() && !pdfFileFound.get() && !otherFileFound.get()) {
            xadesRadioButton.setSelected(true);
        } else if (xmlFileFound.get() || !pdfFileFound.get() || otherFileFound.get()) {
            (ConfigurationUtils.isMultipleSignatureDefault() ? asicERadioButton : cadesRadioButton).setSelected(true);
            // Reached whenever kinds are mixed or a non-XML, non-PDF file is queued, e.g.
            // ["a.pdf", "b.txt"] sets the PDF and other flags and lands here.
            return true;
        } else {
            // Reached only when every queued file is a PDF, e.g. ["a.pdf", "B.PDF"].
            padesRadioButton.setSelected(true);
        }
        return false;
    }

    /**
     * Builds the widgets, then wires the list model, drag and drop, the certificate tab listener
     * and the font and document type listeners. initComponents must run first because every
     * listener here is attached to components it creates; the list model is created here rather
     * than there.
     */
    private void initCustomListAndComponents() {
        initComponents();

        // Switching to a certificate tab whose panel has no certificate loaded starts a background
        // refresh, so each tab's certificate is read the first time the tab is shown.
        userCertsTabsPanel.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                JPanel selectedPane = (JPanel) userCertsTabsPanel.getSelectedComponent();
                // Removing the last tab leaves none selected.
                if (selectedPane == null) return;
                // Relies on each certificate tab holding its X509CertDetailsPanel as child 0, as
                // initComponents adds them.
                X509CertDetailsPanel selectedCertPanel = (X509CertDetailsPanel) selectedPane.getComponent(0);
                if (!selectedCertPanel.isCertLoaded()) {
                    refreshSelectedCertsControls();
                }
            }

        });

        fileToSignListModel = new DefaultListModel<>();
        // All three list events go to the same check, so adding, removing or clearing files can
        // reselect the signature format.
        fileToSignListModel.addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
                changeSignFormatConfigurationIfExpected();
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
                changeSignFormatConfigurationIfExpected();
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
                changeSignFormatConfigurationIfExpected();
            }
        });
        // The JList created in initComponents gets this model, so it shows exactly the queued
        // paths.
        fileToSignList.setModel(fileToSignListModel);
        // INSERT mode draws an insertion line while dragging; importData still appends new paths
        // at the end whatever the drop position.
        fileToSignList.setDropMode(DropMode.INSERT);
        fileToSignList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Remove stays enabled only while at least one row is selected.
                removeFileToSignButton.setEnabled(!fileToSignList.isSelectionEmpty());
            }
        });
        fileToSignList.setTransferHandler(new TransferHandler() {
            @Override
            public boolean canImport(TransferHandler.TransferSupport support) {
                // Only transfers carrying javaFileListFlavor are accepted; text and other flavours
                // are refused.
                if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    return false;
                }
                return true;
            }

            @Override
            public boolean importData(TransferHandler.TransferSupport support) {
                try {
                    // Unchecked cast: data in javaFileListFlavor is a List of File.
                    List<File> droppedFiles = (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                    for (File file : droppedFiles) {
                        // Absolute paths are compared, so a file already queued is not added
                        // again; each addElement fires the list listener and may reselect the
                        // format.
                        if (!fileToSignListModel.contains(file.getAbsolutePath())) {
                            fileToSignListModel.addElement(file.getAbsolutePath());
                        }
                    }
                } catch (UnsupportedFlavorException | IOException e) {
                    // A read failure rejects the drop as a whole; nothing is added because the
                    // failure happens before the loop.
                    return false;
                }
                return true;
            }

        });

        // Gives the font buttons their sizes and listeners and builds fontSizeButtonList, which
        // addBorderToCurrentFontSizeButton later needs.
        setFontButtonsListenersAndParameters();
        // Gives the packaging and ASiC-type radios a route into
        // docTypeRadioButtonItemStateChanged; the format radios got theirs in initComponents.
        addDocTypeListenersToPackagingAndAsicTypeRadios();
    }

    /**
     * Order matters: the type is parsed, the components are built, disabled colours are applied,
     * the bundle is loaded by translateJavaWindow, and only then are defaults and listeners set
     * and the language box filled, with language events enabled last so setup does not save a
     * language.
     */
    public AppConsole(String appletType) {
        this.setApplicationType(appletType);
        initCustomListAndComponents();

        // Collects UIManager keys naming a disabled state so their colours can be greyed below.
        List<String> keys = Collections.list(UIManager.getDefaults().keys())
                .stream().map(Object::toString).filter((s) -> s.contains("disabled")).collect(Collectors.toList());

        for (String k : keys) {
            // By precedence this is (Text and not TextField) or Foreground: "Label.disabledText"
            // and "Button.disabledForeground" match, while "TextField.disabledBackground" does
            // not.
            if (k.contains("Text") && !k.contains("TextField") || k.contains("Foreground")) {
                UIManager.put(k, new Color(90, 90, 90));
            }
        }
        // TextField keys are skipped above, so the inactive text field foreground is set
        // separately to the same grey.
        UIManager.put("TextField.inactiveForeground", new Color(90, 90, 90));

        // Reapplies UI delegates so the components already built pick up the new UIManager
        // colours.
        SwingUtilities.updateComponentTreeUI(this);

        // Created on the application window; its moveFront is scheduled at the end of the
        // constructor.
        waitForm = new WaitFormManager(WebSocketServerInstance.getAppWindow(), true);

        JSVGCanvas svg = new JSVGCanvas();
        // The logo is read from icon.svg on the class path; any exception, including one from a
        // missing resource, leaves the canvas without a document instead of stopping construction.
        try (InputStream resource = getClass().getClassLoader().getResourceAsStream("icon.svg")) {
            String parser = XMLResourceDescriptor.getXMLParserClassName();
            SAXSVGDocumentFactory f = new SAXSVGDocumentFactory(parser);
            // The URI only serves as the document's base; the content is read from the stream.
            SVGDocument svgDocument = f.createSVGDocument("file://svg", resource);
            svg.setSVGDocument(svgDocument);
        } catch (Exception ex) {
        }

        svg.setVisible(true);
        // The canvas is given 250x60, while initComponents fixes the logo panel holding it at
        // 200x60.
        svg.setSize(new Dimension(250, 60));
        svg.setFocusable(false);
        // Interactions are off so the logo cannot be zoomed, panned or rotated.
        svg.setDisableInteractions(true);
        logoPanel.add(svg);
        logoPanel.setFocusable(false);
        logoPanel.setVisible(true);

        new ExistingFileChooser();

        // Loads the bundle field; setToolTip and every later bundle lookup in this class depend on
        // it.
        translateJavaWindow();
        setToolTip();
        // Replaces the static appender with one writing into this console's log area;
        // registerLogger has to be called after this to attach it to a logger.
        textAreaAppender = new JTextAreaAppender();
        textAreaAppender.setTextArea(logTextArea);

        Font logFont = new Font("Segoe UI", Font.PLAIN, 12);
        logTextArea.setFont(logFont);

        try {
            URI uriInstance = new URI("http://vendor.example");

        } catch (URISyntaxException ex) {
            ex.printStackTrace();
        }

        // Styles the help button as a link: dark blue text, underlined, left aligned, with no
        // border and no filled background.
        helpLinkButton.setForeground(new Color(0, 0, 153));
        Font helpLinkButtonFont = helpLinkButton.getFont();
        // The font's attribute map gets UNDERLINE_ON and a new font is derived from it, keeping
        // the bold and enlarged size set in initComponents.
        Map helpLinkButtonAttributes = helpLinkButtonFont.getAttributes();
        helpLinkButtonAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        helpLinkButton.setFont(helpLinkButtonFont.deriveFont(helpLinkButtonAttributes));
        helpLinkButton.setHorizontalAlignment(SwingConstants.LEFT);
        helpLinkButton.setBorderPainted(false);
        helpLinkButton.setOpaque(false);
        helpLinkButton.setContentAreaFilled(false);

        // Defaults: enveloped packaging, XAdES inside ASiC, AES-128 and the XAdES format. Each
        // setSelected fires the item listeners already attached, so the format and packaging
        // handlers run here.
        envelopedRadioButton.setSelected(true);
        xadesAsicRadioButton.setSelected(true);
        aes128RadioButton.setSelected(true);
        xadesRadioButton.setSelected(true);

        // Extension types offered when extending a signature during verification.
        extendTypeComboBox.setModel(new DefaultComboBoxModel<>(new SopelExtensionType[]{SopelExtensionType.T, SopelExtensionType.A}));
        // Signature levels offered for signing; the first entry, BES, becomes the initial
        // selection.
        levelSignComboBox.setModel(new DefaultComboBoxModel<>(new String[]{"BES", "T"}));

        // Adding the first item selects it and fires an item event, which is ignored because
        // enableActionChangeLanguage is still false.
        for (String l : lang) {
            languageComboBox.addItem(l);
        }
        // Passes a string such as "pl_PL" or "en_US", which matches neither case in setLanguage
        // and falls to its default-locale branch.
        setLanguage(Locale.getDefault().toString());

        // From here on, a change in the language box is stored, saved and passed to the change
        // language listener.
        enableActionChangeLanguage = true;

        //Sets proper action when change certificate button is clicked
        this.signCertDetailsPanel.setOnChangeCertClickListener(onSignClickListener);
        this.encCertDetailsPanel.setOnChangeCertClickListener(onEncryptClickListener);
        // Opens helpURI in the system browser when Desktop is supported; otherwise the click does
        // nothing. Failures are only printed.
        this.helpLinkButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (Desktop.isDesktopSupported()) {
                    try {
                        Desktop.getDesktop().browse(new URI(helpURI));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    } catch (URISyntaxException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        // Delegates closing to the registered listener; without one the click is ignored.
        this.closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (onCloseListener != null) {
                    onCloseListener.actionClose();
                }
            }
        });

        logLevelSimpleRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Deselection events are ignored, so only the newly
                // selected button sets the level.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    //selected
                    textAreaAppender.setLevel(Level.INFO);
                }
            }
        });
        // TRACE lets the appender pass every level, where the simple mode keeps INFO and above.
        logLevelFullRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    //selected
                    textAreaAppender.setLevel(Level.TRACE);
                }
            }
        });
        // Proposes log<timestamp> in the user's home folder, with the timestamp formatted as
        // yyyy_MM_dd-HH_mm_ss, and writes the log area there if the user approves.
        saveLogButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                JFileChooser fc = new JFileChooser();
                String date = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss").format(new Date());
                String defaultSaveName = System.getProperty("user.home") + "/log" + date;
                fc.setSelectedFile(new File(defaultSaveName));

                FileNameExtensionFilter filter = new FileNameExtensionFilter("xml files (*.log)", "log");
                fc.setFileFilter(filter);

                int returnVal = fc.showSaveDialog(AppConsole.this);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = fc.getSelectedFile();
                    // Appends .log only when the chosen name has no extension; a name like
                    // "trace.txt" is written as given.
                    if (FilenameUtils.getExtension(file.getName()).isEmpty()) {
                        file = new File(file.toString() + ".log");
                    }
                    writeLogToFile(file);
                }
            }
        });

        logLevelSimpleRadioButton.setSelected(true);
        setLogAutoScroll();
        setConnectionStatus(ConnectionStatus.DISCONNECTED);
        // signParamsPanel starts enabled, so this toggle disables it and reselects XAdES, matching
        // the suggested-formats checkbox that starts selected.
        changeLockStateOfSignFormatConfiguration();

        // On Windows, Space opens the language drop-down.
        if (OsUtils.getOperatingSystmeType() == OsUtils.OSType.Windows) {
            languageComboBox.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                        languageComboBox.showPopup();
                    }
                }
            });
        }

        setAccessibleTooltips();

        // type stays null when setApplicationType could not parse the name, and the button then
        // stays enabled.
        if (type == AppConfigType.DESKTOP) {
            autodiagnoseButton.setEnabled(false);
        }

        // Runs after construction on the event thread, once the panel is built, to bring the wait
        // form to the front.
        SwingUtilities.invokeLater(() -> {
            waitForm.moveFront();
        });
    }

    /**
     * Packaging and ASiC-type radios match none of the source branches in
     * docTypeRadioButtonItemStateChanged, so for them it only refreshes the sign-all-at-once
     * controls.
     */
    private void addDocTypeListenersToPackagingAndAsicTypeRadios() {
        envelopedRadioButton.addItemListener(this::docTypeRadioButtonItemStateChanged);
        envelopingRadioButton.addItemListener(this::docTypeRadioButtonItemStateChanged);
        detachedRadioButton.addItemListener(this::docTypeRadioButtonItemStateChanged);

        xadesAsicRadioButton.addItemListener(this::docTypeRadioButtonItemStateChanged);
        cadesAsicRadioButton.addItemListener(this::docTypeRadioButtonItemStateChanged);
    }

    /**
     * Marks the button of the current font size; it needs fontSizeButtonList, which exists only
     * after construction.
     */
    public void addBorderToCurrentFontSizeButton() {
        ChangeFontUtils.changeCurrentlySelectedButtonBorder(fontSizeButtonList, ChangeFontSizeButton.getCurrentlyChosenFontSize());
    }


    /**
     * Writes the static address, so it applies to every console's help button from the next click
     * on.
     */
    public void setHelpLink(String link) {
        helpURI = link;
    }

    /**
     * With a null certificate, the selected visible tab reads its certificate by the alias saved
     * in the configuration.
     */
    public void loadCertificateDataAndRefreshUI() {
        loadCertificateDataAndRefreshUI(null);
    }

    /**
     * Refreshes the key device labels, then reads only the certificate of the currently selected
     * tab: the one passed in or the one found by alias. It is called by
     * refreshSelectedCertsControls on a worker thread while that holds the crypto provider refresh
     * semaphore.
     */
    public void loadCertificateDataAndRefreshUI(X509Certificate certificate) {
        UserConfiguration cfg = UserConfiguration.getInstance();

        refreshDeviceCrtInfo();

        // Only the certificate shown on the selected tab is read. Hidden tabs are skipped.
        if (!hideSignCertTab && userCertsTabsPanel.getSelectedComponent() == signCertTab) {
            readCrtData(KeystoreHelper.CrtType.SIGNING, cfg.getCertSignAlias(), signCertDetailsPanel, certificate);
        }

        if (!hideEncCertTab && userCertsTabsPanel.getSelectedComponent() == encCertTab) {
            String signEncryptDetailsTitle = bundle.getString("ServerStatusForm.signEncryptDetailsTitle");
            readCrtData(KeystoreHelper.CrtType.ENCRYPT, cfg.getCertEncAlias(), encCertDetailsPanel, certificate);
            // The encryption panel's title is set again only when a certificate ended up loaded.
            if (encCertDetailsPanel.isCertLoaded()) encCertDetailsPanel.setText(signEncryptDetailsTitle);
        }
    }

    public void refreshSelectedCertsControls() {
        refreshSelectedCertsControls(null);
    }

    /**
     * Runs the load on a SwingWorker so keystore access stays off the event thread. It acquires
     * the crypto provider refresh semaphore around the load and releases it in finally, even when
     * loading throws.
     */
    public void refreshSelectedCertsControls(X509Certificate certificate) {
        SwingWorker<Void, Void> swingWorker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                try {
                    WebSocketServerInstance.acquireCryptoProviderRefreshSemaphore("Acquiring lock for certificate controls while refreshing...");
                    loadCertificateDataAndRefreshUI(certificate);
                } finally {
                    WebSocketServerInstance.releaseCryptoProviderRefreshSemaphore("Certificate controls lock released after refresh.");
                }
                return null;
            }
        };

        swingWorker.execute();
    }

    /** Logger for dialog messages */
    static Logger dialogLog = LoggerFactory.getLogger(AppConsole.class.getName());

    /** Shows the given certificate (or the one found by alias) in the panel and stores its info in the configuration. */
    private void readCrtData(KeystoreHelper.CrtType crtType, String crtAlias, X509CertDetailsPanel crtPanel, X509Certificate certificate) {
        // Uses the passed certificate when there is one; only without it is the keystore searched
        // by alias.
        try {
            X509Certificate crt = certificate;
            // Without a passed certificate and with a null or empty alias, crt stays null and is
            // handed to the panel as is.
            if ((certificate == null) && ((crtAlias != null) && (!crtAlias.isEmpty()))) {
                crt = KeystoreHelper.getCertificate(crtAlias, waitForm);
                // When the alias finds nothing, the user may pick one; false stops
                // selectCertificate from starting another refresh from inside this one.
                if ((crt == null) && (JOptionPane.showConfirmDialog(null, ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("AppConsole.certinfoarea.loadCertFromFileError.text")), bundle.getString("AppConsole.certinfoarea.loadCertFromFileError.title"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)) {
                    crt = selectCertificate(crtType, false);
                }
            }
            crtPanel.setCertificateDetails(crt);
            if (crt != null) {
                // Only a found certificate is saved to the configuration, so a failed lookup keeps
                // the previously saved certificate info.
                KeystoreHelper.saveSelectedCertInfoInConfig(crtType, crt);
            }
        } catch (Exception e) {
            // Extracts a PKCS#11 error from e, if there is one; only a missing card gets the
            // special dialog.
            PKCS11OperationException ex = KeystoreHelper.getPKCS11Exception(e);
            if ((ex != null) && (ex.getCode() == PKCS11OperationException.PKCS11ErrorCode.E_NO_CARD)) {
                // Yes fills the signing panel with the subject, issuer, serial and expiry saved in
                // the configuration, provided a subject is saved; No opens the certificate
                // chooser; closing the dialog clears the panel.
                int ret = JOptionPane.showConfirmDialog(null, ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("AppConsole.certinfoarea.loadCertFromFileNoCardError.text")), bundle.getString("AppConsole.certinfoarea.loadCertFromFileNoCardError.title"), JOptionPane.YES_NO_OPTION);
                if  (ret == JOptionPane.YES_OPTION) {
                    UserConfiguration cfg = UserConfiguration.getInstance();
                    if ((cfg.getCertSignSubject() != null) && (!cfg.getCertSignSubject().isEmpty())) {
                        signCertDetailsPanel.setCertificateDetails(cfg.getCertSignSubject(), cfg.getCertSignIssuer(), cfg.getCertSignSN(), cfg.getCertSignValidTo());
                    }
                } else if (ret == JOptionPane.NO_OPTION) {
                    // This overload passes true, so a chosen certificate starts a fresh refresh
                    // worker.
                    selectCertificate(crtType);
                } else
                    crtPanel.clear();
            } else {
                // Any other failure is logged according to the certificate type and the panel is
                // cleared.
                if (crtType == KeystoreHelper.CrtType.ENCRYPT) {
                    dialogLog.error("Exception search encrypt certificate: " + e.getMessage());
                } else {
                    dialogLog.error("Exception search signature certificate: " + e.getMessage());
                }
                crtPanel.clear();
            }
        }
    }

    /**
     * Certificate choice can block on the keystore, so it runs on a worker; a chosen certificate
     * then triggers refreshSelectedCertsControls through selectCertificate.
     */
    private X509CertDetailsPanel.OnChangeCertClickListener onSignClickListener = new X509CertDetailsPanel.OnChangeCertClickListener() {
        @Override
        public void action() {
            new SwingWorker<Void, Void>() {
                @Override
                protected Void doInBackground() throws Exception {
                    selectCertificate(KeystoreHelper.CrtType.SIGNING);
                    return null;
                }
            }.execute();
        }
    };

    /**
     * Same as the signing listener, but for the encryption certificate.
     */
    private X509CertDetailsPanel.OnChangeCertClickListener onEncryptClickListener = new X509CertDetailsPanel.OnChangeCertClickListener() {
        @Override
        public void action() {
            new SwingWorker<Void, Void>() {
                @Override
                protected Void doInBackground() throws Exception {
                    selectCertificate(KeystoreHelper.CrtType.ENCRYPT);
                    return null;
                }
            }.execute();
        }
    };
    private JPanel connectionStatusPanel;
    private JPanel hSpacer21;
    private JPanel hSpacer11;
    private JLabel connectionStatusLabel;
    private JSeparator separator6;
    private JPanel hSpacer22;
    private JLabel waitingLabel;
    private JPanel footerPanel;
    private JPanel footerRightPanel;
    private JPanel fontSizeButtonsPanel;
    private ChangeFontSizeButton buttonChangeFontSizeStandard;
    private ChangeFontSizeButton buttonChangeFontSizeLarge;
    private ChangeFontSizeButton buttonChangeFontSizeLargest;
    private JPanel tabPanel;
    private JTabbedPane controlTabPanel;
    private JPanel serverTab;
    private JPanel dataPanel;
    private JScrollPane panel1;
    private JPanel configPanel;
    private JPanel vSpacer6;
    private JPanel keyTypePanel;
    private JLabel keyDeviceLabel;
    private JPanel signCertTab;
    private JPanel encCertTab;
    private JSeparator separator3;
    private JPanel logLevePanel;
    private JLabel logLevelLabel;
    private JPanel panel4;
    private JPanel hSpacer9;
    private JCheckBox checkBoxScaling;
    private JRadioButton radioButtonScaling;
    private JButton cancelAutodiagnosisButton;
    /** The running self-test's listener on the cancel button, removed when the run ends. */
    private MouseListener cancelAutodiagnosisListener;
    private JPanel hSpacer1;
    private JScrollPane logScrollPanel;
    private JPanel hSpacer2;
    private JPanel vSpacer3;
    private JScrollPane signScrollTab;
    private JPanel signTab;
    private JPanel signControlsPanel;
    private JPanel hSpacer3;
    private JPanel vSpacer1;
    private JPanel hSpacer4;
    private JPanel signFileGrupPanel;
    private JPanel signFilePanel;
    private JLabel signOfflineLabel2;
    private JScrollPane scrollPane1;
    private JPanel panel7;
    private JPanel vSpacer11;
    private JButton browseFileToSignButton;
    private JPanel vSpacer7;
    private JPanel vSpacer10;
    private JButton browseSignedFileButton;
    private JLabel resultFileLabel;
    private JTextField signedFilesDirectoryTextField;
    private JLabel targetSingleFileLabel;
    private JTextField targetSingleFileTextField;
    private JButton targetSingleFileButton;
    private JPanel signParamsGroup;
    private JPanel signParamsPanel;
    private JLabel SignFormatLabel;
    private JPanel signTypePanel;
    private JRadioButton asicSRadioButton;
    private JLabel asicFormatLabel;
    private JPanel asicSignTypePanel;
    private JLabel hashAlgorithmLabel;
    private JPanel panel3;
    private JRadioButton sha256RadioButton;
    private JRadioButton sha512RadioButton;
    private JLabel packagingLabel;
    private JPanel packagingPanel;
    private JPanel hSpacer10;
    private JCheckBox base64EnodingCheckBox;
    private JCheckBox signAllFilesAtOnce;
    private JLabel levelLabel;
    private JPanel vSpacer8;
    private JButton signingButton;
    private JPanel signButtonPanel;
    private JButton clearButton;
    private JButton settingsWSTSAButton;
    private JPanel verifTab;
    private JScrollPane panel6;
    private JPanel verifControlPanel;
    private JPanel hSpacer6;
    private JPanel vSpacer2;
    private JPanel hSpacer7;
    private JPanel verifParamGroupPanel;
    private JPanel verifFilesCotrolsPanel;
    private JLabel signFileLabel;
    private JPanel hSpacer16;
    private JTextField fileToVerifTextField;
    private JPanel hSpacer17;
    private JButton browseFileToVerifButton;
    private JPanel detectSIgnatureControlsPanelpanel;
    private JLabel detectedSignTypeLabel;
    private JLabel docTypeToVerifLabel;
    private JLabel oryginalFileLabel;
    private JTextField oryginalFileTextField;
    private JButton browseOryginalFileButton2;
    private JPanel extendedGroup;
    private JPanel extendsControlsPanel;
    private JCheckBox extendSignCheckBox;
    private JRadioButton invisibleRadioButton;
    private JButton verifButton;
    private JPanel verifBtnPanel;
    private JButton clearVerifButton;
    private JButton settingsButton;
    private JScrollPane encryptScrollTab;
    private JPanel encryptTab;
    private JPanel hSpacer5;
    private JPanel vSpacer4;
    private JPanel hSpacer8;
    private JPanel encryptFileGrupPanel;
    private JPanel encryptFilePanel;
    private JLabel encryptInFileLabel;
    private JPanel hSpacer12;
    private JTextField fileToEncryptTextField;
    private JButton browseFileToEncryptButton;
    private JLabel encryptResultFileLabel;
    private JTextField encryptResultFileTextField;
    private JButton browseResultEncryptFileButton;
    private JLabel encAlgoLabel;
    private JPanel encAlgoControlsPanel;
    private JRadioButton aes192RadioButton;
    private JRadioButton aes256RadioButton;
    private JPanel recipientsPanel;
    private JPanel panel2;
    private JLabel surNameLabel;
    private JPanel hSpacer13;
    private JTextField surnameTextField;
    private JLabel firstNameLabel;
    private JTextField firstNameTextField;
    private JLabel firstAndLastNameLabel;
    private JTextField firstAndLastNameTextField;
    private JLabel idLabel;
    private JTextField idTextField;
    private JLabel loginLabel;
    private JTextField loginTextField;
    private JLabel emailLabel;
    private JTextField emailTextField;
    private JPanel panel9;
    private JButton encryptButton;
    private JPanel hSpacer20;
    private JPanel vSpacer9;
    private JPanel encryptBtnPanel;
    private JCheckBox sopelFormatCheckBox;
    private JButton clearEncryptButton;
    private JButton ldaptSettingsButton;
    private JScrollPane decryptScrollTab;
    private JPanel decryptTab;
    private JPanel hSpacer14;
    private JPanel vSpacer5;
    private JPanel hSpacer15;
    private JPanel decryptFileGrupPanel;
    private JPanel decryptFilePanel;
    private JLabel decryptFileLabel;
    private JPanel hSpacer18;
    private JTextField fileToDecryptTextField;
    private JPanel hSpacer19;
    private JButton browseFileToDecryptButton;
    private JLabel decryptResultFileLabel;
    private JTextField decryptResultFileTextField;
    private JButton browseResultDecryptFileButton;
    private JPanel decryptBtnPanel;
    private JButton decryptButton;
    private JButton clearDecryptButton;

    /**
     * Shorthand that refreshes the certificate controls after a successful choice.
     */
    private X509Certificate selectCertificate(KeystoreHelper.CrtType crtType) {
        return selectCertificate(crtType, true);
    }

    /**
     * Shows the keystore chooser for the given type and returns the chosen certificate, or null
     * after a cancel or an error; errors are reported here, not thrown. CRT_NOT_FOUND shows an
     * empty-store message, a user cancel is only logged at debug, and any other code is logged and
     * shown with the exception message or, when that is null or empty, the code's name.
     */
    private X509Certificate selectCertificate(KeystoreHelper.CrtType crtType, boolean refreshCertsControls) {
        try {
            X509Certificate selCert = KeystoreHelper.selectCertificate(WebSocketServerInstance.getAppWindow(), crtType, waitForm);
            // Refresh is skipped when refreshCertsControls is false, as readCrtData asks while it
            // is already refreshing.
            if ((selCert != null) && refreshCertsControls) {
                refreshSelectedCertsControls(selCert);
            }
            return selCert;
        } catch (KeyStoreHelperException e) {
            if (e.getErrCode() == KeystoreHelper.KeyStoreErrCode.CRT_NOT_FOUND) {
                MessageDialog dialog = new MessageDialog(getParent(), ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("MainApp.enptystorage")), "");
                dialog.setVisible(true);
            } else {
                KeystoreHelper.KeyStoreErrCode errCode = e.getErrCode();
                if (errCode != KeystoreHelper.KeyStoreErrCode.CANCELED_BY_USER) {
                    String errorInfo = ((e.getMessage() != null) && (!e.getMessage().isEmpty())) ? e.getMessage() : errCode.name();
                    dialogLog.error("exception while changing cert: " + errorInfo);
                    showErrorDialog(bundle.getString("KeyStoreHelper.errorSearchCertificate"), errorInfo);
                } else {
                    dialogLog.debug("Certificate selection canceled by user.");
                }
            }
        }
        return null;
    }

    /** Sets tooltips and accessible descriptions of the controls. */
    private void setToolTip() {
        // Setting tooltips from resource bundle
        connectionStatusLabel.setToolTipText(bundle.getString("AppConsole.toolTip.connectionStatus"));
        // The label and the status area share the same tooltip text.
        connectionStatusTextArea.setToolTipText(bundle.getString("AppConsole.toolTip.connectionStatus"));
        saveLogButton.setToolTipText(bundle.getString("AppConsole.toolTip.saveLogButton"));
        logTextArea.setToolTipText(bundle.getString("AppConsole.toolTip.logTextArea"));
        closeButton.setToolTipText(bundle.getString("AppConsole.toolTip.closeButton"));
        languageComboBox.setToolTipText(bundle.getString("AppConsole.toolTip.languageComboBox"));
        helpLinkButton.setToolTipText(bundle.getString("AppConsole.toolTip.helpLinkButton"));

        // The recipient fields get the EncryptForm.LegendDataCtrlNoHtml text as accessible
        // description, while initComponents gives them EncryptForm.LegendDataCtrl as tooltip.
        firstNameTextField.getAccessibleContext().setAccessibleDescription(bundle.getString("EncryptForm.LegendDataCtrlNoHtml"));
        surnameTextField.getAccessibleContext().setAccessibleDescription(bundle.getString("EncryptForm.LegendDataCtrlNoHtml"));
        firstAndLastNameTextField.getAccessibleContext().setAccessibleDescription(bundle.getString("EncryptForm.LegendDataCtrlNoHtml"));
        emailTextField.getAccessibleContext().setAccessibleDescription(bundle.getString("EncryptForm.LegendDataCtrlNoHtml"));
        idTextField.getAccessibleContext().setAccessibleDescription(bundle.getString("EncryptForm.LegendDataCtrlNoHtml"));
        loginTextField.getAccessibleContext().setAccessibleDescription(bundle.getString("EncryptForm.LegendDataCtrlNoHtml"));

        checkBoxUseSuggestedSignFormats.getAccessibleContext().setAccessibleDescription(bundle.getString("ServerStatusForm.checkBoxUseSuggestedSignFormat.toolTip.noHtml"));
    }

    /** Loads the resource bundle and sets the translated option pane button texts. */
    private void translateJavaWindow() {
        bundle = ResourceBundle.getBundle("serverstatusform");
        new ExistingFileChooser();
        // Puts the translated Yes, No and Cancel texts into UIManager, so option panes created
        // afterwards use them.
        UIManager.put("OptionPane.cancelButtonText", bundle.getString("OptionPane.cancelButtonText"));
        UIManager.put("OptionPane.noButtonText", bundle.getString("OptionPane.noButtonText"));
        UIManager.put("OptionPane.yesButtonText", bundle.getString("OptionPane.yesButtonText"));
    }

    /**
     * Overwrites the file with the whole log area text and reports success or failure in a dialog.
     * The writer is closed quietly in finally, so a failure while closing is not reported.
     */
    private void writeLogToFile(File file) {
        PrintWriter writer = null;
        try {
            // PrintWriter does not throw on write failures; it only sets its error flag, which
            // checkError reads after flushing the text, so a failed write reaches the catch below.
            writer = new PrintWriter(new FileWriter(file, false));

            String logs = logTextArea.getText();
            writer.write(logs);
            if (writer.checkError()) {
                throw new IOException("Writing the log to " + file + " failed");
            }
            JOptionPane.showMessageDialog(this, ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("ServerStatusForm.logSaveSuccess")));
        } catch (IOException e) {
            MessageDialog dialog = new MessageDialog(this, ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("ServerStatusForm.logSaveError")), bundle.getString("ServerStatusForm.error"));
            dialog.setVisible(true);
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    /**
     * Shows or hides the inner XAdES/CAdES choice for ASiC. Showing it forces detached packaging
     * and, unless suggested formats are on, leaves only detached enabled; hiding it re-enables all
     * three packaging radios.
     */
    private void showASiCFormatControls(Boolean visible) {
        asicFormatLabel.setVisible(visible);
        asicSignTypePanel.setVisible(visible);
        if (visible) {
            detachedRadioButton.setSelected(true);
        }

        if (!checkBoxUseSuggestedSignFormats.isSelected()) {
            detachedRadioButton.setEnabled(true);
            envelopingRadioButton.setEnabled(!visible);
            envelopedRadioButton.setEnabled(!visible);
        }
    }

    /**
     * Maps the selected format radio to a DocumentType, combining ASiC-S or ASiC-E with the inner
     * XAdES/CAdES choice. Returns null when no visible format is selected, which happens after
     * clearVerifButtonActionPerformed selects the hidden radio of the same group, or when neither
     * inner radio is selected.
     */
    private DocumentType getDocumentTypeFormat() {
        if (xadesRadioButton.isSelected()) {
            return DocumentType.XadES;
        }
        if (cadesRadioButton.isSelected()) {
            return DocumentType.CAdES;
        }
        if (padesRadioButton.isSelected()) {
            return DocumentType.PAdEs;
        }
        if (asicSRadioButton.isSelected()) {
            if (xadesAsicRadioButton.isSelected()) {
                return DocumentType.ASiC_XadES;
            } else if (cadesAsicRadioButton.isSelected()) {
                return DocumentType.ASiC_CAdES;
            }
        } else if (asicERadioButton.isSelected()) {
            if (xadesAsicRadioButton.isSelected()) {
                return DocumentType.ASiC_E_XadES;
            } else if (cadesAsicRadioButton.isSelected()) {
                return DocumentType.ASiC_E_CAdES;
            }
        }
        return null;
    }

    /**
     * Returns null only when no packaging radio is selected; the constructor preselects enveloped.
     */
    private SignatureType getSignatureType() {
        if (detachedRadioButton.isSelected()) {
            return SignatureType.DETACHED;
        }
        if (envelopingRadioButton.isSelected()) {
            return SignatureType.ENVELOPING;
        }
        if (envelopedRadioButton.isSelected()) {
            return SignatureType.ENVELOPED;
        }
        return null;
    }

    /**
     * SHA256 is preselected in initComponents and grouped with SHA512.
     */
    private DigestType getDigestType() {
        if (sha256RadioButton.isSelected()) {
            return DigestType.SHA256;
        }
        if (sha512RadioButton.isSelected()) {
            return DigestType.SHA512;
        }
        return null;
    }

    /**
     * requireNonNull turns an empty combo selection into NullPointerException rather than a null
     * level; the constructor fills the combo with BES and T.
     */
    private String getSignatureLevel() {
        return Objects.requireNonNull(levelSignComboBox.getSelectedItem()).toString();
    }

    /**
     * Acts on the event source and ignores whether the radio was selected or deselected, so a
     * radio losing selection also runs its branch. Each format branch sets which packaging radios
     * are usable and whether base64 shows, and every call ends by refreshing the sign-all-at-once
     * controls.
     */
    private void docTypeRadioButtonItemStateChanged(ItemEvent e) {
        if (e == null) {
            return;
        }
        // XAdES allows all three packagings; base64 is shown again only when enveloping is already
        // selected.
        if (e.getSource() == xadesRadioButton) {
            showASiCFormatControls(false);
            if (!checkBoxUseSuggestedSignFormats.isSelected()) {
                envelopingRadioButton.setEnabled(true);
                detachedRadioButton.setEnabled(true);
                envelopedRadioButton.setEnabled(true);
            }
            if (envelopingRadioButton.isSelected()) {
                base64EnodingCheckBox.setVisible(true);
            }
        } else if (e.getSource() == cadesRadioButton) {
            // CAdES has no enveloped form, so that radio is disabled and a selected enveloped is
            // switched to enveloping.
            showASiCFormatControls(false);
            if (!checkBoxUseSuggestedSignFormats.isSelected()) {
                envelopingRadioButton.setEnabled(true);
                detachedRadioButton.setEnabled(true);
                envelopedRadioButton.setEnabled(false);
                base64EnodingCheckBox.setVisible(false);
            }
            if (envelopedRadioButton.isSelected()) {
                envelopingRadioButton.setSelected(true);
            }
        } else if (e.getSource() == padesRadioButton) {
            // PAdES is always enveloped; the selection is forced even while suggested formats keep
            // the radios disabled.
            showASiCFormatControls(false);
            if (!checkBoxUseSuggestedSignFormats.isSelected()) {
                envelopedRadioButton.setEnabled(true);
                envelopingRadioButton.setEnabled(false);
                detachedRadioButton.setEnabled(false);
                base64EnodingCheckBox.setVisible(false);
            }
            envelopedRadioButton.setSelected(true);
        } else if ((e.getSource() == asicSRadioButton) || (e.getSource() == asicERadioButton)) {
            // Both ASiC kinds show the inner-format choice and hide base64.
            showASiCFormatControls(true);
            base64EnodingCheckBox.setVisible(false);
        }
        // Called with null, so a format change reloads the sign-all checkbox from the configured
        // default.
        showSignAllFilesAtOnceCheckboxIfPossible(null);
    }

    /**
     * Shows the sign-all-at-once checkbox only for ASiC-E and swaps the output controls: ticked
     * means one target file, unticked means a result directory. A null event means a format change
     * and resets the checkbox to the configured multiple-signature default; a real change event
     * keeps the user's choice. Leaving ASiC-E unticks and hides it.
     */
    private void showSignAllFilesAtOnceCheckboxIfPossible(ChangeEvent e) {
        Supplier<Boolean> isAsicSelected = () -> asicERadioButton.isSelected();
        boolean isCalledByChangeCheckboxValue = (e != null);

        if (isAsicSelected.get()) {
            signAllFilesAtOnce.setVisible(true);
            if (!isCalledByChangeCheckboxValue) {
                // setSelected here fires the checkbox's change listener, which re-enters with a
                // non-null event, so the re-entry does not reset it again.
                signAllFilesAtOnce.setSelected(ConfigurationUtils.isMultipleSignatureDefault());
            }
        } else {
            signAllFilesAtOnce.setVisible(false);
            signAllFilesAtOnce.setSelected(false);
        }

        // Exactly one output row is visible at a time, chosen by the checkbox state.
        targetSingleFileLabel.setVisible(signAllFilesAtOnce.isSelected());
        targetSingleFileButton.setVisible(signAllFilesAtOnce.isSelected());
        targetSingleFileTextField.setVisible(signAllFilesAtOnce.isSelected());

        resultFileLabel.setVisible(!signAllFilesAtOnce.isSelected());
        browseSignedFileButton.setVisible(!signAllFilesAtOnce.isSelected());
        signedFilesDirectoryTextField.setVisible(!signAllFilesAtOnce.isSelected());
    }

    private void formSignStateChanged(ChangeEvent e) {
    }
    /**
     * Set through setServletPath and passed to both test classes when autodiagnose builds its
     * worker.
     */
    private String servletPath;
    /**
     * Set through setPlainPort; stays 0 until then.
     */
    private int plainPort;
    /**
     * Set through setSecurePort; stays 0 until then.
     */
    private int securePort;

    private void createUIComponents() {

    }

    /**
     * Reverse of getDocumentTypeFormat: both ASiC-S types map to asicSRadioButton and both ASiC-E
     * types to asicERadioButton; any other type gives null. A null type makes the switch throw
     * NullPointerException.
     */
    private JRadioButton getSelectedRadioButton(DocumentType documentType) {
        JRadioButton selectedRadioButton;
        switch (documentType) {
            case XadES: {
                selectedRadioButton = xadesRadioButton;
                break;
            }
            case PAdEs: {
                selectedRadioButton = padesRadioButton;
                break;
            }
            case CAdES: {
                selectedRadioButton = cadesRadioButton;
                break;
            }
            case ASiC_XadES:
            case ASiC_CAdES: {
                selectedRadioButton = asicSRadioButton;
                break;
            }
            case ASiC_E_XadES:
            case ASiC_E_CAdES: {
                selectedRadioButton = asicERadioButton;
                break;
            }
            default: {
                selectedRadioButton = null;
            }
        }
        return selectedRadioButton;
    }

    /**
     * Reapplies the enable rules of the current format by sending
     * docTypeRadioButtonItemStateChanged a SELECTED event from that format's radio, since
     * setPanelEnabled turns everything back on. Skipped while suggested formats are on. A null
     * format makes getSelectedRadioButton throw, and requireNonNull throws for a type with no
     * radio.
     */
    private void updateRadioButtonsLocks() {
        if (checkBoxUseSuggestedSignFormats.isSelected()) return;
        JRadioButton selectedRadioButton = Objects.requireNonNull(getSelectedRadioButton(getDocumentTypeFormat()));
        selectedRadioButton.getUIClassID();
        ItemEvent itemEvent = new ItemEvent(
                selectedRadioButton,
                ItemEvent.ITEM_STATE_CHANGED,
                null,
                ItemEvent.SELECTED
        );
        docTypeRadioButtonItemStateChanged(itemEvent);
    }

    /**
     * The extension type can only be picked while extension is ticked.
     */
    private void extendSignCheckBoxItemStateChanged(ItemEvent e) {
        extendTypeComboBox.setEnabled(extendSignCheckBox.isSelected());
    }

    /**
     * Builds a worker that cancels the given self-test worker with interruption, then shows and
     * enables the cancel button and installs a mouse listener that starts that worker. The
     * listener is kept in cancelAutodiagnosisListener so both workers' done methods can remove it.
     * Given null, the worker throws AutodiagnosisException, which its done logs through
     * ExecutionException.
     */
    private SwingWorker<Void, Void> createCancelAutodiagnosisThread(SwingWorker<Void, Void> autodiagnosisThreadPtr) {
        SwingWorker<Void, Void> cancelAutodiagnosisThread = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws AutodiagnosisException {

                if (autodiagnosisThreadPtr == null) {
                    throw new AutodiagnosisException("autodiagnosisThreadPtr is null, can not cancel the autodiagnosis.");
                }
                dialogLog.info("Cancelling the autodiagnosis thread...");
                // cancel(true) interrupts the test thread; the test worker's own done then
                // restores the buttons.
                autodiagnosisThreadPtr.cancel(true);
                return null;
            }

            @Override
            protected void done() {
                // get rethrows any exception from doInBackground wrapped in ExecutionException, so
                // the listener is removed only after a successful cancel.
                try {
                    get();
                    // Once the cancellation has run, the run's mouse listener is no longer needed;
                    // the look and feel's own listeners stay
                    cancelAutodiagnosisButton.removeMouseListener(cancelAutodiagnosisListener);
                } catch (InterruptedException | ExecutionException e) {
                    dialogLog.error("Could not remove mouse listener from cancelAutodiagnosisButton. Exception: " + e.getMessage());
                    CommonUtils.logStackTrace(e);
                }
            }
        };

        // Both a click and a mouse release on the cancel button start the cancellation
        cancelAutodiagnosisButton.setVisible(true);
        cancelAutodiagnosisButton.setEnabled(true);
        // A SwingWorker runs doInBackground at most once, so the second execute from the click and
        // release pair has no effect.
        cancelAutodiagnosisListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                cancelAutodiagnosisThread.execute();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                cancelAutodiagnosisThread.execute();
            }
        };
        cancelAutodiagnosisButton.addMouseListener(cancelAutodiagnosisListener);

        return cancelAutodiagnosisThread;
    }

    /**
     * Asks for confirmation, then runs connection and crypto tests on a worker, logs the results
     * and shows them in a result window, restoring the buttons when the worker ends. Returns true
     * when the user declines or setup throws, and false once the worker has been started.
     */
    private boolean autodiagnose() {
        int userChoice = JOptionPane.showConfirmDialog(null,
                ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("ServerStatusForm.autodiagnose.warning.text")),
                bundle.getString("ServerStatusForm.autodiagnose.warning.title"),
                JOptionPane.YES_NO_OPTION);
        // No, or closing the dialog (CLOSED_OPTION), leaves without
        // running the tests.
        if (userChoice != JOptionPane.YES_OPTION) {
            // No, or closing the dialog, ends here without touching the buttons.
            return true;
        }
        // Disabled and greyed at once so the button cannot start a second run; the worker's done
        // re-enables it.
        autodiagnoseButton.setEnabled(false);
        autodiagnoseButton.setBackground(new Color(215, 215, 215, 187));
        autodiagnoseButton.setForeground(new Color(50, 50, 50));
        AtomicBoolean readyToFinish = new AtomicBoolean(false);
        try {
            dialogLog.info("Beggining of application autodiagnosis: ports' availability and signature correctness are going to be checked.");
            SwingWorker<Void, Void> autodiagnoseThread = new SwingWorker<Void, Void>() {
                // Built when the worker is created, so the servlet path and ports must be set
                // before the button is pressed.
                ConnectionTests connectionTests = new ConnectionTests(servletPath, plainPort, securePort);
                CryptoTests cryptoTests = new CryptoTests(servletPath, plainPort, securePort);

                @Override
                protected Void doInBackground() throws Exception {
                    // A failure outside the AutodiagnosisException catch reaches done through get
                    // as ExecutionException.
                    try {
                        AtomicBoolean isEveryTestPassedSuccessfully = new AtomicBoolean(true);
                        UserConfiguration.Language language = UserConfiguration.getInstance().getLastLanguage();

                        // Tests run in this order: connection positives, crypto negatives, crypto
                        // positives; the crypto tests also receive this worker.
                        List<Pair<String, Boolean>> connectionPositiveResults = connectionTests.positiveTests(language);
                        List<Pair<String, Boolean>> cryptoNegativeResults = cryptoTests.negativeTests(language, this);
                        List<Pair<String, Boolean>> cryptoPositiveResults = cryptoTests.positiveTests(language, this);

                        // The call with false gives the text that is logged, and the call with
                        // true below gives the text shown in the result window; both update the
                        // all-passed flag.
                        String resultsString = CommonUtils.getAllTestsResults(
                                connectionPositiveResults,
                                cryptoNegativeResults,
                                cryptoPositiveResults,
                                isEveryTestPassedSuccessfully,
                                false,
                                bundle
                        );

                        // Stops before logging or showing results once cancel has been requested;
                        // done then sees the cancellation through get.
                        if (isCancelled()) throw new CancellationException();

                        dialogLog.info(bundle.getString("AutodiagnoseResult.title") + ":" + resultsString);
                        dialogLog.info(isEveryTestPassedSuccessfully.get() ? "All autodiagnostic tests passed successfully." : "There were autodiagnostic tests that failed.");

                        // The result window is built on the event thread and handed back to this
                        // worker, owned by the frame around this panel's parent.
                        AutodiagnoseResult autodiagnoseResult = onEventThread(() -> new AutodiagnoseResult((JFrame) SwingUtilities.getWindowAncestor(AppConsole.this.getParent())));

                        String resultsStringHtml = CommonUtils.getAllTestsResults(
                                connectionPositiveResults,
                                cryptoNegativeResults,
                                cryptoPositiveResults,
                                isEveryTestPassedSuccessfully,
                                true,
                                bundle
                        );

                        if (isCancelled()) throw new CancellationException();

                        // The window is filled and shown on the event thread; onEventThread waits
                        // until that has finished.
                        onEventThread(() -> {
                            autodiagnoseResult.setText(resultsStringHtml);
                            autodiagnoseResult.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
                            autodiagnoseResult.setVisible(true);
                        });

                        if (isCancelled()) throw new CancellationException();
                    } catch (AutodiagnosisException e) {
                        dialogLog.error(e.getMessage());
                        onEventThread(() -> showErrorDialog(bundle.getString("AutodiagnoseResult.title"), e.getMessage()));
                    }
                    return null;
                }

                @Override
                protected void done() {
                    try {
                        get();
                    } catch (InterruptedException | ExecutionException e) {
                        // Worker failures arrive here wrapped in ExecutionException;
                        // CancellationException is unchecked and has its own branch below.
                        dialogLog.error(e.getClass() + ": " + e.getMessage());
                    } catch (CancellationException e) {
                        dialogLog.info(e.getClass() + ": Autodiagnosis thread has been cancelled properly.");
                    } finally {
                        // Runs after completion, cancellation or failure
                        cancelAutodiagnosisButton.removeMouseListener(cancelAutodiagnosisListener);
                        // Runs after completion, cancellation or failure, so the autodiagnose
                        // button is re-enabled and the cancel button hidden in every case.
                        autodiagnoseButton.setEnabled(true);
                        cancelAutodiagnosisButton.setEnabled(false);
                        cancelAutodiagnosisButton.setVisible(false);
                    }
                }
            };
            // The cancel worker and its listener are set up before the test worker starts, so the
            // listener exists when done removes it.
            createCancelAutodiagnosisThread(autodiagnoseThread);

            autodiagnoseThread.execute();
        } catch (Exception e) {
            dialogLog.error(e.getMessage() != null && !e.getMessage().isEmpty() ? e.getMessage() : "There was an error while performing autodiagnostic tests.");
            CommonUtils.logStackTrace(e);
            // Setup failures re-enable nothing here; the button stays disabled because done never
            // runs for a worker that did not start.
            return true;
        }
        return readyToFinish.get();
    }

    /**
     * Returns the chosen extension type's string, such as "T" or "A", when extension is ticked,
     * else the BES constant's string; verification passes it to extVerifyFile.
     */
    public String getExtendedForm() {
        return extendSignCheckBox.isSelected()
                ? Objects.requireNonNull(extendTypeComboBox.getSelectedItem()).toString()
                : SopelExtensionType.BES.toString();
    }

    /**
     * Runs Swing work of a background worker on the event thread, waits for it and returns its
     * result; its exception is thrown wrapped in an ExecutionException.
     */
    private static <T> T onEventThread(Callable<T> swingWork) throws Exception {
        // Wrapping the callable lets its result or exception be collected the same way whichever
        // thread calls this.
        FutureTask<T> task = new FutureTask<>(swingWork);
        // Running directly on the event thread avoids invokeAndWait, which throws Error when
        // called from that thread.
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeAndWait(task);
        }
        // The task has completed by now, so get returns at once, throwing ExecutionException if
        // the callable threw.
        return task.get();
    }

    /**
     * Adapts a Runnable into a Callable returning null so the same wait-and-rethrow path applies.
     */
    private static void onEventThread(Runnable swingWork) throws Exception {
        onEventThread(Executors.callable(swingWork));
    }

    /**
     * Shows an ErrorForm owned by the window around this panel's parent; the cast to JFrame throws
     * ClassCastException if that window is another kind.
     */
    private void showErrorDialog(String msg, String details) {
        ErrorForm errFrm = new ErrorForm((JFrame) SwingUtilities.getWindowAncestor(getParent()), msg, details);
        errFrm.setVisible(true);
    }

    /**
     * AES-256 is the fallback when neither 128 nor 192 is selected.
     */
    private SopelEncType getEncKey() {
        if (aes128RadioButton.isSelected()) {
            return SopelEncType.AES128;
        }
        if (aes192RadioButton.isSelected()) {
            return SopelEncType.AES192;
        }
        return SopelEncType.AES256;
    }

    /**
     * Applies a language picked in the box: ignored during construction, and ignored when it
     * equals the saved language. "EN" maps to English, "PL" or "NOTSET" to Polish, and any other
     * item returns without change; otherwise the language is stored, the default locale set, the
     * configuration saved, and the listener notified.
     */
    private void languageComboBoxItemStateChanged(ItemEvent e) {
        if (!enableActionChangeLanguage) return;
        UserConfiguration config = UserConfiguration.getInstance();
        String lang = languageComboBox.getSelectedItem().toString();
        dialogLog.trace("selected language: " + (lang != null ? lang : "null"));
        if (lang == null) return;
        // The saved language is compared with the upper-cased item, e.g. saved EN and item "EN"
        // return here without change.
        if (config.getLastLanguage().toString().equals(lang.toUpperCase())) return;
        if (lang.compareToIgnoreCase("EN") == 0) {
            config.setLanguage(UserConfiguration.Language.EN);
            Locale.setDefault(Locale.ENGLISH);
        } else {
            if (lang.compareToIgnoreCase("PL") != 0 && lang.compareToIgnoreCase("NOTSET") != 0) return;
            config.setLanguage(UserConfiguration.Language.PL);
            // Later ResourceBundle.getBundle calls that use the default locale pick this language.
            Locale.setDefault(Locale.forLanguageTag("pl-PL"));
        }
        // The choice is saved before the language change listener runs.
        config.save();
        if (onChangeLanguage != null) {
            onChangeLanguage.actionChangeLanguage();
        }
    }

    private void packingRadioButtonItemStateChanged(ItemEvent e) {
        // Base64 encoding is offered only for enveloping XAdES signatures
        if (envelopingRadioButton.isSelected() && xadesRadioButton.isSelected()) {
            base64EnodingCheckBox.setVisible(true);
        } else {
            base64EnodingCheckBox.setVisible(false);
        }
    }

    /**
     * The return value of autodiagnose is not used by the button.
     */
    private void autodiagnoseButtonActionPerformed(ActionEvent e) {
        autodiagnose();
    }

    /**
     * Walks the component tree setting the enabled state. When disabling, components whose class
     * is exactly JLabel or the Windows combo box renderer are left enabled; labels are greyed when
     * disabling and turned black when enabling. Class names are compared exactly, so a JLabel
     * subclass is treated like any other component.
     */
    private void recursiveSetEnabled(Component component, boolean enabled) {
        // Example: disabling a JLabel keeps it enabled but greys its text; disabling a JButton
        // sets enabled to false.
        if (enabled ||
                !(component.getClass().toString().equals("class javax.swing.JLabel") ||
                component.getClass().toString().equals("class com.sun.java.swing.plaf.windows.WindowsComboBoxUI$WindowsComboBoxRenderer"))) {
            component.setEnabled(enabled);
        }
        if (component.getClass().toString().equals("class javax.swing.JLabel")) {
            if (!enabled) {
                component.setForeground(new Color(90, 90, 90));
            } else {
                component.setForeground(java.awt.Color.black);
            }
            component.repaint();
        }
        // Every container is descended, including scroll panes and the combo box's own children.
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents())
                recursiveSetEnabled(child, enabled);
        }
    }

    /**
     * Toggles the signature parameter panel by reading the panel's own state, not the checkbox, so
     * the two stay in step only because the constructor calls it once to lock and each checkbox
     * click toggles it. Locking also selects XAdES.
     */
    private void changeLockStateOfSignFormatConfiguration() {
        boolean isSignParamsPanelEnabled = signParamsPanel.isEnabled();
        recursiveSetEnabled(signParamsPanel, !isSignParamsPanelEnabled);
        if (isSignParamsPanelEnabled) {
            xadesRadioButton.setSelected(true);
        }
    }

    /**
     * Each click of the suggested-formats checkbox flips the lock on the signature parameters.
     */
    private void checkBoxUseSuggestedSignFormatsActionPerformed(ActionEvent e) {
        changeLockStateOfSignFormatConfiguration();
    }

    // BUNDLE
    private ResourceBundle bundle;

    // AUTOFILLS
    private String AutoFillsignedFileTextField;

    /**
     * Validates the queue and the level on the event thread, then signs on a worker, either all
     * files into one ASiC-E package or each file separately. Signed files are removed from the
     * list, errors are gathered into errorSummary and shown together at the end, and the sign
     * controls are disabled for the run and re-enabled in finally.
     */
    private void signingButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (fileToSignListModel.size() == 0) {
            MessageDialog dialog = new MessageDialog(this.getParent(),
                    ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("SignForm.filesRequired")), bundle.getString("SecurityForm.BadParameter"));
            dialog.setVisible(true);
            return; // method cannot be invoked without filenames
        }

        // Created on the event thread and then used from the worker.
        SecurityFactory sgn = new SecurityFactory(WebSocketServerInstance.getAppWindow());


        String level = getSignatureLevel();
        if (level == null || level.isEmpty())
            return; // handler cannot be invoked in this state

        // Level T requires a TSA address from the configuration; BES does not.
        if (ConfigurationUtils.getTSAAddress() == null && level.compareToIgnoreCase("T") == 0) {
            MessageDialog dialog = new MessageDialog(this.getParent(),
                    ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("SignForm.badTSAAddress")), bundle.getString("SecurityForm.BadParameter"));
            dialog.setVisible(true);
            return;
        }

        // Shared with the worker, which is the only code that appends to it.
        StringBuilder errorSummary = new StringBuilder();
        new SwingWorker<Void, Void>(){
            @Override
            protected Void doInBackground() throws Exception {
                try {
                    AtomicInteger resultSummary = new AtomicInteger(0);
                    // Swing work from the worker goes through onEventThread, which waits until it
                    // is done.
                    onEventThread(() -> setPanelEnabled(signControlsPanel, false));

                    // Takes a copy of the queue as a String array, so removing signed files from
                    // the model does not disturb the loops below.
                    String[] originalFilepaths = Arrays.copyOf(fileToSignListModel.toArray(), fileToSignListModel.size(), String[].class);
                    // A null packaging or format throws NullPointerException here, which the outer
                    // catch shows as a signing error.
                    String packing = getSignatureType().toString();
                    String docType = getDocumentTypeFormat().toString();
                    boolean showXml = getDocumentTypeFormat() == DocumentType.XadES;

                    try {
                        // Because of &&, isSignAllFilesAtOnce is only evaluated for two or more
                        // files, so its side effects, selecting ASiC-E and asking for a target,
                        // happen only then; a single file is signed separately.
                        if (fileToSignListModel.size() > 1 && isSignAllFilesAtOnce(docType, packing)) { // all files signed together at single package
                            // Read again because isSignAllFilesAtOnce may have switched the format
                            // to ASiC-E.
                            packing = getSignatureType().toString();
                            docType = getDocumentTypeFormat().toString();
                            String targetFilePathString = targetSingleFileTextField.getText();

                            // Target rules: the path must be non-empty; an existing path must be a
                            // writable file, not a directory; a new path needs an existing
                            // writable parent directory. Each failure shows an error and returns,
                            // and finally re-enables the controls.
                            if (targetFilePathString.isEmpty()) {
                                onEventThread(() -> showErrorDialog(bundle.getString("SignForm.SignError"), "Ścieżka docelowa nie może być pusta" ));
                                return null;
                            }
                            File targetFile = Paths.get(targetFilePathString).toFile();

                            if (targetFile.exists()) {
                                if (targetFile.isFile()) {
                                    if (!targetFile.canWrite()) {
                                        onEventThread(() -> showErrorDialog(bundle.getString("SignForm.SignError"), "Wskazany plik jest nieosiągalny" ));
                                        return null;
                                    }
                                } else if (targetFile.isDirectory()) {
                                    onEventThread(() -> showErrorDialog(bundle.getString("SignForm.SignError"), "Ścieżka docelowa musi wskazywać na plik" ));
                                    return null;
                                }
                            } else {
                                File targetParent = targetFile.getParentFile();
                                if (targetParent != null && targetParent.exists()) {
                                    if (!targetParent.isDirectory() || !targetParent.canWrite()) {
                                        onEventThread(() -> showErrorDialog(bundle.getString("SignForm.SignError"), "Pplik nie jest poprzedzony właściwym katalogiem lub katalog nie jest dostępny do zapisu" ));
                                        return null;
                                    }
                                } else {
                                    onEventThread(() -> showErrorDialog(bundle.getString("SignForm.SignError"), "Nie znaleziono katalogu docelowego pliku" ));
                                    return null;
                                }
                            }

                            // The overwrite prompt runs on the event thread; declining re-enables
                            // the controls and reapplies the radio locks.
                            if (!onEventThread(() -> CommonUtils.checkOverwriteFile(getParent(), targetFilePathString, bundle))) { // no overwrite
                                onEventThread(() -> setPanelEnabled(signControlsPanel, true));
                                onEventThread(() -> updateRadioButtonsLocks());
                                dialogLog.info("This file already exists: " + targetFilePathString);
                                return null;
                            }

                            // One call signs every path into the target file. The result is split
                            // by ResultUtils: part 0 is a numeric code where 0 means success, and
                            // part 1 holds the error text otherwise.
                            String result = sgn.signFile(originalFilepaths, targetFilePathString, docType, level, packing, ConfigurationUtils.getTSAAddress(), showXml, signedFilesDirectoryTextField.getText(), getDigestType(), base64EnodingCheckBox.isSelected());
                            int res = Integer.parseInt(ResultUtils.getResultPart(result, 0));
                            if (res != 0) {
                                resultSummary.set(res);
                                errorSummary.append(ResultUtils.getResultPart(result, 1)).append("\n");
                            } else {
                                // With suggested formats off, only the first removal event skips
                                // the format check: removing three files skips the first and runs
                                // the check for the next two, since the listener resets the flag
                                // each time.
                                isSignFormatConfigurationChangeExpectedFlag = false;
                                for (String originalFilepath : originalFilepaths) {
                                    // removeElement returns false when the path is no longer in
                                    // the model.
                                    if (!onEventThread(() -> fileToSignListModel.removeElement(originalFilepath))) {
                                        dialogLog.error("Following file cannot be removed from list: " + originalFilepath);
                                    }
                                }
                            }
                        } else { // all files signed separately
                            for (String originalFilepath : originalFilepaths) {
                                // With suggested formats on, each file gets a format from its own
                                // extension before its output name is computed.
                                if (checkBoxUseSuggestedSignFormats.isSelected()) {
                                    onEventThread(() -> suggestFileFormatForSpecificFile(originalFilepath));

                                    packing = getSignatureType().toString();
                                    docType = getDocumentTypeFormat().toString();
                                }
                                // The output path comes from the file, the result directory and
                                // the current format and packaging; an existing file triggers an
                                // overwrite prompt.
                                String filenameAfterSigning = sgn.createSaveFilepath(originalFilepath, signedFilesDirectoryTextField.getText(), getDocumentTypeFormat(), getSignatureType(), false);
                                if (!onEventThread(() -> CommonUtils.checkOverwriteFile(getParent(), filenameAfterSigning, bundle))) { // no overwrite
                                    onEventThread(() -> setPanelEnabled(signControlsPanel, true));
                                    onEventThread(() -> updateRadioButtonsLocks());
                                    dialogLog.info("This file already exists: " + filenameAfterSigning + ". User cancelled signing process.");

                                    // Declining to overwrite ends the loop; files signed before it
                                    // stay signed and removed from the list, and the run is
                                    // reported as cancelled.
                                    resultSummary.set(-1);
                                    errorSummary.append(bundle.getString("MsignApplet.sign.operationCanceled"));
                                    break;
                                }
                                String result;
                                // A null target means each file gets its own output derived from
                                // its path.
                                result = sgn.signFile(new String[]{originalFilepath}, null, docType, level, packing, ConfigurationUtils.getTSAAddress(), showXml, signedFilesDirectoryTextField.getText(), getDigestType(), base64EnodingCheckBox.isSelected());
                                int res = Integer.parseInt(ResultUtils.getResultPart(result, 0));

                                // A failing file does not stop the loop: its error is added and
                                // the next file is tried, and the last nonzero code is kept.
                                if (res != 0) {
                                    resultSummary.set(res);
                                    errorSummary.append(ResultUtils.getResultPart(result, 1)).append("\n");
                                } else {
                                    isSignFormatConfigurationChangeExpectedFlag = false;

                                    if (!onEventThread(() -> fileToSignListModel.removeElement(originalFilepath))) {
                                        dialogLog.error("Following file cannot be removed from list: " + originalFilepath);
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Any exception in the signing branches marks the run failed and adds its
                        // cause, or the exception itself when there is no cause.
                        resultSummary.set(-1);
                        errorSummary.append(ex.getCause() == null ? ex.toString() : ex.getCause().toString()).append("\n");
                    }

                    // Success clears the sign form and shows a message; failure shows every
                    // collected error in one dialog.
                    if (resultSummary.get() == 0) {
                        AutoFillsignedFileTextField = "";
                        onEventThread(() -> clearButtonActionPerformed(null));
                        onEventThread(() -> JOptionPane.showMessageDialog(getParent(), ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("SignForm.SignSuccessMsg")), bundle.getString("Forms.SuccessTitle"), JOptionPane.INFORMATION_MESSAGE));
                    } else {
                        onEventThread(() -> showErrorDialog(bundle.getString("SignForm.SignError"), errorSummary.toString()));
                    }
                    // Re-enabled here and again in finally; the second call covers early returns
                    // and exceptions.
                    onEventThread(() -> setPanelEnabled(signControlsPanel, true));
                    onEventThread(() -> updateRadioButtonsLocks());

                } catch (Exception ex)  {
                    // Failures outside the inner try, such as in the result dialogs, are shown
                    // with the errors gathered so far.
                    onEventThread(() -> showErrorDialog(bundle.getString("SignForm.SignError"), ex.toString() + "\n" + errorSummary.toString()));
                } finally {
                    onEventThread(() -> setPanelEnabled(signControlsPanel, true));
                }

                return null;
            }

        }.execute();
    }

    /**
     * True when suggested formats are on with the configured multiple-signature default, or when
     * the user ticked the visible sign-all checkbox with an ASiC-E format. The configured case
     * also selects ASiC-E and opens the target file chooser on the event thread, so the target is
     * filled before signing reads it.
     */
    private boolean isSignAllFilesAtOnce(String docType, String packaging) throws Exception {
        // Matches docType against the names of the two ASiC-E constants.
        Predicate<String> isASiC_ESelected = docTypeString -> docTypeString.equals(DocumentType.ASiC_E_XadES.name()) || docTypeString.equals(DocumentType.ASiC_E_CAdES.name());

        boolean multiSignSuggestedByConfig = checkBoxUseSuggestedSignFormats.isSelected() && ConfigurationUtils.isMultipleSignatureDefault();
        boolean multiSignChosenManually = signAllFilesAtOnce.isVisible() && signAllFilesAtOnce.isSelected() && isASiC_ESelected.test(docType);

        if (multiSignSuggestedByConfig) {
            onEventThread(() -> asicERadioButton.setSelected(true));
            onEventThread(() -> targetSingleFileActionPerformed(null));
        }

        return  multiSignSuggestedByConfig || multiSignChosenManually;
    }


    /**
     * Clears the result directory, the queue and the single target; clearing a non-empty model
     * fires one removal event.
     */
    private void clearButtonActionPerformed(java.awt.event.ActionEvent evt) {
        signedFilesDirectoryTextField.setText("");

        fileToSignListModel.clear();

        targetSingleFileTextField.setText("");
    }

    /**
     * After the settings dialog closes, the sign-all checkbox is refreshed with a null event,
     * which reloads its configured default.
     */
    private void settingsWSTSAButtonActionPerformed(java.awt.event.ActionEvent evt) {
        SignVerifSettingsDialog confDialog = new SignVerifSettingsDialog((JFrame) SwingUtilities.getWindowAncestor(this.getParent()), hideVerifCertTab);

        confDialog.setVisible(true);

        showSignAllFilesAtOnceCheckboxIfPossible(null);
    }



    /**
     * Adds the chosen files to the queue and keeps the directory returned by the chooser for the
     * next browse.
     */
    private void browseFileToSignButtonActionPerformed(java.awt.event.ActionEvent evt) {
        currentDirectoryPath = CommonUtils.existingMultipleFilesChoose(this, fileToSignListModel, new FileFilter[] {
                new FileNameExtensionFilter(bundle.getString("SignForm.fileFilter") + " (*.xml,*.pdf)", "xml", "pdf")
        }, currentDirectoryPath);
    }

    /**
     * Removes selected rows from the highest index down so earlier removals do not shift indices
     * still to be removed: selection [1, 3] removes 3, then 1.
     */
    private void removeFileToSignButtonActionPerformed(java.awt.event.ActionEvent evt) {
        IntStream.of(fileToSignList.getSelectedIndices()).boxed().sorted(Comparator.reverseOrder()).forEachOrdered(i -> {
            fileToSignListModel.remove(i);
        });
    }

    /**
     * Picks the directory for separate signed outputs; a cancelled chooser leaves the field
     * unchanged.
     */
    private void browseSignedFileButtonActionPerformed(java.awt.event.ActionEvent evt) {
        String selectedFile = CommonUtils.overwriteFileChooser(this, null, false, JFileChooser.DIRECTORIES_ONLY);
        if (selectedFile != null)
            signedFilesDirectoryTextField.setText(selectedFile);
    }


    /**
     * After a file is picked, the detected signature type is shown, or "unknown"; verification
     * later sends this label's text as the document type.
     */
    private void browseFileToVerifButtonActionPerformed(java.awt.event.ActionEvent evt) {
        String selectedFile = CommonUtils.existingFileChoose(this, fileToVerifTextField.getText(), new FileFilter[] {
                new FileChooserFilter(bundle.getString("VerifForm.fileFilter.detached") + " (*.xsig,*.csig,*.asic)", "xsig", "csig", "asic"),
                new FileChooserFilter(bundle.getString("VerifForm.fileFilter.enveloping") + " (*.xades,*.cades,*.pades)", "xades", "cades", "pades")
        });
        if (selectedFile != null) {
            fileToVerifTextField.setText(selectedFile);
            DocumentType docType = CommonUtils.getSuggestedVerifyDocType(new FileDocument(selectedFile));
            docTypeToVerifLabel.setText(docType == null ? "unknown" : docType.toString());
        }
    }

    /**
     * Start path: the original file field when filled, else the original path SignerHelper derives
     * from the signed file, else that file's directory, else empty.
     */
    private void browseOryginalFileButton2ActionPerformed(java.awt.event.ActionEvent evt) {
        String startPath = "";
        if (oryginalFileTextField.getText().length() > 0) {
            startPath = oryginalFileTextField.getText();
        } else if(fileToVerifTextField.getText().length() > 0) {
            startPath = SignerHelper.getOrgFilePath(fileToVerifTextField.getText());
            if (startPath == null) {
                startPath = CommonUtils.getDirectory(fileToVerifTextField.getText());
            }
        }
        String selectedFile = CommonUtils.existingFileChoose(this, startPath, null);
        if (selectedFile != null)
            oryginalFileTextField.setText(selectedFile);
    }

	/**
	 * Checks the file and the verification service address on the event thread, then verifies on a
	 * worker, sending both files as base64. A returned result is handled by status: missing
	 * original, another operation error, or success, which fetches a report and opens it in a
	 * ReportForm.
	 */
	private void verifButtonActionPerformed(ActionEvent e) {
		final SecurityFactory verificator = new SecurityFactory(WebSocketServerInstance.getAppWindow());
		if (fileToVerifTextField.getText().isEmpty()) {
			MessageDialog dialog = new MessageDialog(this.getParent(), ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("VerifForm.requiredFileToVerif")),
					bundle.getString("SecurityForm.BadParameter"));
			dialog.setVisible(true);
			// An empty path opens the chooser once; if it is still empty afterwards, nothing
			// happens.
			browseFileToVerifButton.doClick();
			if (fileToVerifTextField.getText().isEmpty()) {
				return;
			}
		}
		final String werAddress = ConfigurationUtils.getWSWERAddress();
		if (werAddress == null) {
			MessageDialog dialog = new MessageDialog(this.getParent(), ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("VerifForm.wrongWSWERAddress")),
					bundle.getString("SecurityForm.BadParameter"));
			dialog.setVisible(true);
			return;
		}

		// Only the verification panel is disabled; the worker re-enables it in finally before the
		// result is handled.
		setPanelEnabled(verifControlPanel, false);
		SwingWorker<Void, Void> sw = new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				String orgFile = null;
				String orgFileName = null;
				EnhancedVerificationResultWithCertInfo result = null;
				String inFile = null;
				String inFileName = null;
				try {
					String filePath = fileToVerifTextField.getText();
					// The size check comes first; a rejected file ends the worker with no result
					// and no dialog from here.
					if (!CommonUtils.checkFileToVerifySize((JFrame) SwingUtilities.getWindowAncestor(AppConsole.this.getParent()), filePath, bundle)) {
						return null;
					}
					inFile = CommonUtils.getFileContentB64(fileToVerifTextField.getText());
					inFileName = CommonUtils.getFileName(fileToVerifTextField.getText());

					// The original file is optional; without it orgFile and orgFileName stay null.
					if (!oryginalFileTextField.getText().isEmpty()) {
						orgFile = CommonUtils.getFileContentB64(oryginalFileTextField.getText());
						orgFileName = CommonUtils.getFileName(oryginalFileTextField.getText());
					}
					result = verificator.extVerifyFile(getExtendedForm(), inFileName, inFile, orgFileName, orgFile, werAddress, docTypeToVerifLabel.getText());
				}
				catch (Exception ex) {
					// A message containing WSDL is shown as service unavailable plus the message;
					// otherwise the cause's message, or the exception text when there is no cause.
					dialogLog.error("An error occurred while verifying the signature");
					dialogLog.debug("", ex);
					String msg = "";
					if (ex.getMessage() != null && ex.getMessage().contains("WSDL")) {
						msg = bundle.getString("ServerStatusForm.werServiceUnavailableError") + "\n" + ex.getMessage();
					}
					else {
						if (ex.getCause() == null) {
							msg = ex.toString();
						}
						else {
							msg = ex.getCause().getMessage();
						}
					}
					showErrorDialog(bundle.getString("VerifForm.VerifError"), msg);
				}
				finally {
					setPanelEnabled(verifControlPanel, true);
					// setPanelEnabled also re-enables the extension combo, so it is disabled again
					// when extension is not ticked.
					if (!extendSignCheckBox.isSelected()) {
						extendTypeComboBox.setEnabled(false);
					}
				}
				if (result != null) { // kontrolowany error
					if (result.getSopelStatus() == SopelStatus.ORIGINAL_FILE_MISSING) { // brak pliku
						// orginalnego;
						MessageDialog dialog = new MessageDialog(AppConsole.this.getParent(),
								ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("VerificationError.misingOrgFileMsg")),
								bundle.getString("VerificationError.misingOrgFileTitle"));
						dialog.setVisible(true);
					}
					else if (result.getSopelStatus() != SopelStatus.OPERATION_SUCCESS) { // inna
																							// niz
																							// blad
																							// weryfikacji
																							// -
																							// wyswietl
																							// operation
																							// status
																							// i
																							// verification
																							// status
						String errMsg = bundle.getString("VerificationError.VerificationError") + ": "
								+ VerificationUtils.getVerificationOperationErrorMsg(result.getSopelStatus());
						showErrorDialog(errMsg, result.getErrorText());
					}
					else {
						// Both files are hashed with SHA-1 for the report; the original only when
						// one was given.
						String hashAlgo = DigestType.SHA1.toString();
						String inFileHash = CommonUtils.getFileHash(fileToVerifTextField.getText(), hashAlgo);
						String orgFileHash = null;
						if (orgFileName != null && !orgFileName.isEmpty()) {
							orgFileHash = CommonUtils.getFileHash(oryginalFileTextField.getText(), hashAlgo);
						}
						ReportData report = null;
						try {
							// The report is requested as PDF on macOS and HTML elsewhere, with the
							// current default locale.
							report = verificator.getVerificationReport(result,
									(OsUtils.getOperatingSystmeType() == OsUtils.OSType.MacOs) ? VerificationReportType.PDF : VerificationReportType.HTML, inFileName, inFileHash,
									orgFileName, orgFileHash, Locale.getDefault().toString(), werAddress);
						}
						catch (Exception e) {
							dialogLog.error("An error occurred while generating verification report");
							dialogLog.debug("", e);
							showErrorDialog(e.getMessage(), e.toString());
						}
						// Only a successful report clears the form and is shown; a report with
						// another status shows its operation error instead.
						if (report != null && report.getSopelStatus() == SopelStatus.OPERATION_SUCCESS) {
							final File f = new File(fileToVerifTextField.getText());
							clearVerifButtonActionPerformed(null);
							// Effectively final copies for the anonymous Runnable below.
							final String orgFile1 = orgFile;
							final String orgFileName1 = orgFileName;
							final EnhancedVerificationResultWithCertInfo result1 = result;
							final String inFile1 = inFile;
							final String inFileName1 = inFileName;
							final ReportData report1 = report;
							final String orgFileHash1 = orgFileHash;
							try {
								// invokeLater only queues the form, so this catch sees nothing
								// thrown while the form is built or shown.
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										ReportForm frm = new ReportForm();
										// The form is shown only when displayVerificationReport
										// returns true.
										if (frm.displayVerificationReport(result1, report1, f.getAbsolutePath(), inFileName1, inFile1, orgFileName1, orgFile1, orgFileHash1, inFileHash)) {
											frm.setVisible(true);
										}
									}
								});
							}
							catch (Exception e) {
								dialogLog.error("An error occurred while showing verification report");
								dialogLog.debug("", e);
							}
						}
						else if (report != null) {
							showErrorDialog(bundle.getString("SecurityFactory.getReport.error"), report.getOperationError());
						}
					}
				}
				return null;
			}
		};
		sw.execute();
	}

	/**
	 * Also selects the hidden radio in the format group, which deselects every visible signature
	 * format radio.
	 */
	private void clearVerifButtonActionPerformed(ActionEvent e) {
		fileToVerifTextField.setText("");
		oryginalFileTextField.setText("");
		invisibleRadioButton.setSelected(true);
	}

	private void settingsButtonActionPerformed(ActionEvent e) {
		SignVerifSettingsDialog confDialog = new SignVerifSettingsDialog((JFrame) SwingUtilities.getWindowAncestor(AppConsole.this.getParent()), hideVerifCertTab);
		confDialog.setVisible(true);
	}

	/**
	 * Picking a file also proposes the same path with .enc appended as output, e.g. a.pdf gives
	 * a.pdf.enc.
	 */
	private void browseFileToEncryptButtonActionPerformed(ActionEvent e) {
		String selectedFile = CommonUtils.existingFileChoose(this, fileToEncryptTextField.getText(), null);
		if (selectedFile != null) {
			fileToEncryptTextField.setText(selectedFile);
			encryptResultFileTextField.setText(selectedFile + ".enc");
		}
	}

	/**
	 * Start path: the current output when set, else the input plus .enc, else empty.
	 */
	private void browseResultEncryptFileButtonActionPerformed(ActionEvent e) {
		String startPath = "";
		if (encryptResultFileTextField.getText().length() > 0) {
			startPath = encryptResultFileTextField.getText();
		}
		else {
			if (fileToEncryptTextField.getText().length() > 0) {
				startPath = fileToEncryptTextField.getText() + ".enc";
			}
		}

		String selectedFile = CommonUtils.overwriteFileChooser(this, startPath, false, JFileChooser.DIRECTORIES_ONLY);
		if (selectedFile != null) {
			encryptResultFileTextField.setText(selectedFile);
		}
	}

	/**
	 * Checks the LDAP configuration, the input, the output and the surname; each of the first
	 * three, when missing, shows a dialog and opens its setting or chooser once. After an
	 * overwrite prompt, a worker initialises LDAP and encrypts for the recipients matching the
	 * filled fields, passing empty fields as null.
	 */
	private void encryptButtonActionPerformed(ActionEvent e) {
		if (!ConfigurationUtils.isCorrectLDAPConfiguration()) {
			MessageDialog dialog = new MessageDialog(this.getParent(), ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("EncryptForm.wrongLDAPConfiguration")),
					bundle.getString("SecurityForm.BadParameter"));
			dialog.setVisible(true);
			ldaptSettingsButton.doClick();
			if (!ConfigurationUtils.isCorrectLDAPConfiguration()) {
				return;
			}
		}
		if (fileToEncryptTextField.getText().isEmpty()) {
			MessageDialog dialog = new MessageDialog(this.getParent(), ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("EncryptForm.requiredFileToEncrypt")),
					bundle.getString("SecurityForm.BadParameter"));
			dialog.setVisible(true);
			browseFileToEncryptButton.doClick();
			if (fileToEncryptTextField.getText().isEmpty()) {
				return;
			}
		}
		if (encryptResultFileTextField.getText().isEmpty()) {
			MessageDialog dialog = new MessageDialog(this.getParent(), ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("EncryptForm.requiredEncryptResultFile")),
					bundle.getString("SecurityForm.BadParameter"));
			dialog.setVisible(true);
			browseResultEncryptFileButton.doClick();
			if (encryptResultFileTextField.getText().isEmpty()) {
				return;
			}
		}
		// Surname is the only required recipient field.
		if (surnameTextField.getText().isEmpty()) {
			MessageDialog dialog = new MessageDialog(this.getParent(), ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("EncryptForm.requireSurnameParam")),
					bundle.getString("SecurityForm.BadParameter"));
			dialog.setVisible(true);
			return;
		}
		if (!CommonUtils.checkOverwriteFile(this.getParent(), encryptResultFileTextField.getText(), bundle)) {
			return;
		}
		final SecurityFactory secFactory = new SecurityFactory(WebSocketServerInstance.getAppWindow());
		setPanelEnabled(encryptFileGrupPanel, false);
		// Three panels are disabled and all three are re-enabled in the worker's finally.
		setPanelEnabled(recipientsPanel, false);
		setPanelEnabled(encryptBtnPanel, false);
		SwingWorker<Void, Void> sw = new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				try {
					String inFile = CommonUtils.getFileContentB64(fileToEncryptTextField.getText());
					String userId = (idTextField.getText().length() == 0) ? null : idTextField.getText();
					String userSN = (surnameTextField.getText().length() == 0) ? null : surnameTextField.getText();
					String userCN = (firstAndLastNameTextField.getText().length() == 0) ? null : firstAndLastNameTextField.getText();
					String userLogin = (loginTextField.getText().length() == 0) ? null : loginTextField.getText();
					String userGN = (firstNameTextField.getText().length() == 0) ? null : firstNameTextField.getText();
					String userMail = (emailTextField.getText().length() == 0) ? null : emailTextField.getText();
					// A limit of zero or less is passed as null.
					Integer limitResult = (ConfigurationUtils.appCfg.ldapLimit <= 0) ? null : ConfigurationUtils.appCfg.ldapLimit;
					String encKey = getEncKey().toString();
					String result = secFactory.ldapInit(ConfigurationUtils.appCfg.ldapHost, ConfigurationUtils.appCfg.ldapPort, ConfigurationUtils.appCfg.ldapLogin,
							ConfigurationUtils.appCfg.ldapPass, ConfigurationUtils.appCfg.ldapbaseDN, (ConfigurationUtils.appCfg.isSecured ? 1 : 0));
					// Encryption runs only when LDAP init returned code 0; otherwise the init
					// result's error is shown below.
					if (result.startsWith("0")) {
						result = secFactory.encryptFile(userId, userSN, userCN, userLogin, userGN, userMail, limitResult, encKey, fileToEncryptTextField.getText(), inFile,
								sopelFormatCheckBox.isSelected());
					}

					if (!result.startsWith("0")) {
						showErrorDialog(bundle.getString("EncryptForm.EncryptError"), ResultUtils.getResultPart(result, 1));
					}
					else {
						String resultB64 = ResultUtils.getResultPart(result, 1);
						// Part 1 of a successful result is written to the output path, then the
						// form is cleared.
						CommonUtils.writeToFile(encryptResultFileTextField.getText(), resultB64);
						clearEncryptButtonActionPerformed(null);
						MessageDialog dialog = new MessageDialog(AppConsole.this.getParent(), ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("EncryptForm.EncryptSuccessMsg")),
								bundle.getString("Forms.SuccessTitle"));
						dialog.setVisible(true);
					}
				}
				catch (Exception ex) {
					// Any exception shows its message; finally still re-enables the panels.
					showErrorDialog(bundle.getString("EncryptForm.EncryptError"), ex.getMessage());
					return null;
				}
				finally {
					setPanelEnabled(encryptFileGrupPanel, true);
					setPanelEnabled(recipientsPanel, true);
					setPanelEnabled(encryptBtnPanel, true);
				}
				return null;
			}
		};
		sw.execute();
	}

	/**
	 * Also resets the key length to AES-128.
	 */
	private void clearEncryptButtonActionPerformed(ActionEvent e) {
		encryptResultFileTextField.setText("");
		fileToEncryptTextField.setText("");
		surnameTextField.setText("");
		firstNameTextField.setText("");
		firstAndLastNameTextField.setText("");
		idTextField.setText("");
		loginTextField.setText("");
		emailTextField.setText("");
		aes128RadioButton.setSelected(true);
	}

	/**
	 * A new dialog is created only when none is showing; an open one is left as it is.
	 */
	private void ldaptSettingsButtonActionPerformed(ActionEvent e) {
		if (ldapDlg == null || !ldapDlg.isVisible()) {
			ldapDlg = new LDAPSettingsDialog((JFrame) SwingUtilities.getWindowAncestor(AppConsole.this.getParent()));
			ldapDlg.setVisible(true);
		}
	}

	/**
	 * Picking a .enc file also fills the output with the path getDecFilePath derives from it.
	 */
	private void browseFileToDecryptButtonActionPerformed(ActionEvent e) {
		String selectedFile = CommonUtils.existingFileChoose(this, fileToDecryptTextField.getText(), new FileFilter[] { new FileNameExtensionFilter(bundle.getString("DecryptForm.fileFilter")
				+ " (*.enc)", "enc") });
		if (selectedFile != null) {
			fileToDecryptTextField.setText(selectedFile);
			decryptResultFileTextField.setText(CommonUtils.getDecFilePath(selectedFile));
		}
	}

	/**
	 * Start path: the current output when set, else the path derived from the input, else empty.
	 */
	private void browseResultDecryptFileButtonActionPerformed(ActionEvent e) {
		String startPath = "";
		if (decryptResultFileTextField.getText().length() > 0) {
			startPath = decryptResultFileTextField.getText();
		}
		else {
			if (fileToDecryptTextField.getText().length() > 0) {
				startPath = CommonUtils.getDecFilePath(fileToDecryptTextField.getText());
			}
		}

		String selectedFile = CommonUtils.overwriteFileChooser(this, startPath, false, JFileChooser.DIRECTORIES_ONLY);
		if (selectedFile != null) {
			decryptResultFileTextField.setText(selectedFile);
		}
	}

	/**
	 * Checks the input and output, asks before overwriting, then decrypts on a worker and writes
	 * part 1 of a code-0 result to the output. An error whose text ends in encryption.nokey is
	 * replaced by a translated message.
	 */
	private void decryptButtonActionPerformed(ActionEvent e) {
		if (fileToDecryptTextField.getText().isEmpty()) {
			MessageDialog dialog = new MessageDialog(this.getParent(), ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("DecryptForm.requiredFileToDecryp")),
					bundle.getString("SecurityForm.BadParameter"));
			dialog.setVisible(true);
			browseFileToDecryptButton.doClick();
			if (fileToDecryptTextField.getText().isEmpty()) {
				return;
			}
			else {
				// After picking, the output is refilled from the new input.
				decryptResultFileTextField.setText(CommonUtils.getDecFilePath(fileToDecryptTextField.getText()));
			}
		}
		if (decryptResultFileTextField.getText().isEmpty()) {
			MessageDialog dialog = new MessageDialog(this.getParent(), ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("DecryptForm.requiredDecryptResultFile")),
					bundle.getString("SecurityForm.BadParameter"));
			dialog.setVisible(true);
			browseResultDecryptFileButton.doClick();
			if (decryptResultFileTextField.getText().isEmpty()) {
				return;
			}
		}
		if (!CommonUtils.checkOverwriteFile(this.getParent(), decryptResultFileTextField.getText(), bundle)) {
			return;
		}
		final SecurityFactory secFactory = new SecurityFactory(WebSocketServerInstance.getAppWindow());
		setPanelEnabled(decryptFileGrupPanel, false);
		setPanelEnabled(decryptBtnPanel, false);
		SwingWorker<Void, Void> sw = new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				try {
					String result = secFactory.decryptFile(fileToDecryptTextField.getText());

					if (!result.startsWith("0")) {
						String errorString = ResultUtils.getResultPart(result, 1);
						if (errorString.endsWith("encryption.nokey")) {
							errorString = bundle.getString("DecryptForm.Error.EncryptionNoKey");
						}
						showErrorDialog(bundle.getString("DecryptForm.DecryptError"), errorString);
					}
					else {
						String resultB64 = ResultUtils.getResultPart(result, 1);
						// The output is written before the form is cleared, so the field still
						// holds its path here.
						CommonUtils.writeToFile(decryptResultFileTextField.getText(), resultB64);
						clearDecryptButtonActionPerformed(null);
						MessageDialog dialog = new MessageDialog(AppConsole.this.getParent(), ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("DecryptForm.DecryptSuccessMsg")),
								bundle.getString("Forms.SuccessTitle"));
						dialog.setVisible(true);
					}
				}
				catch (Exception ex) {
					showErrorDialog(bundle.getString("DecryptForm.DecryptError"), ex.getMessage());
					return null;
				}
				finally {
					setPanelEnabled(decryptFileGrupPanel, true);
					setPanelEnabled(decryptBtnPanel, true);
				}
				return null;
			}
		};
		sw.execute();
	}

	private void clearDecryptButtonActionPerformed(ActionEvent e) {
		fileToDecryptTextField.setText("");
		decryptResultFileTextField.setText("");
	}

	private void logoPanelComponentShown(ComponentEvent e) {
	}

	/**
	 * Retitles the save dialog for the ASiC-E target and proposes a name derived from
	 * signature.xml and the current format and packaging; finally restores the normal title even
	 * if the chooser throws.
	 */
	private void targetSingleFileActionPerformed(ActionEvent e) {
		try {
			UIManager.put("FileChooser.saveDialogTitleText", bundle.getString("FileChooser.saveDialogTitleTextASiC_E"));
			String selectedFile = CommonUtils.overwriteFileChooser(this, SignerHelper.getSignedFilePath(getDocumentTypeFormat(), getSignatureType(), "signature.xml"), false,
					JFileChooser.FILES_ONLY);
			if (selectedFile != null) {
				targetSingleFileTextField.setText(selectedFile);
			}
		}
		finally {
			UIManager.put("FileChooser.saveDialogTitleText", bundle.getString("FileChooser.saveDialogTitleText"));
		}
	}

	/**
	 * Real change events pass through, so the user's tick is kept rather than reset to the
	 * default.
	 */
	private void signAllFilesAtOnceStateChanged(ChangeEvent e) {
		showSignAllFilesAtOnceCheckboxIfPossible(e);
	}

	private void signAllFilesAtOnceActionEvent(ActionEvent e) {

	}

/**
 * Creates and lays out every widget with FormLayout, BoxLayout and GroupLayout, reading texts from
 * its own copy of the serverstatusform bundle, and wires most action and item listeners by lambda.
 * Radio buttons are grouped at the end; the format group also holds the hidden
 * invisibleRadioButton.
 */
private void initComponents()
{
		// The local bundle shadows the field, so this method works before translateJavaWindow has
		// loaded the field.
		ResourceBundle bundle = ResourceBundle.getBundle("serverstatusform");
		titlePanel = new JPanel();
		connectionStatusPanel = new JPanel();
		logoPanel = new JPanel();
		// Empty panels with a null layout serve as spacers sized by their preferred, minimum and
		// maximum sizes.
		hSpacer21 = new JPanel(null);
		hSpacer11 = new JPanel(null);
		connectionStatusLabel = new JLabel();
		connectionStatusTextArea = new JTextArea();
		separator6 = new JSeparator();
		helpLinkButton = new JButton();
		hSpacer22 = new JPanel(null);
		waitingLabel = new JLabel();
		footerPanel = new JPanel();
		applicationNameLabel = new JLabel();
		footerRightPanel = new JPanel();
		fontSizeButtonsPanel = new JPanel();
		buttonChangeFontSizeStandard = new ChangeFontSizeButton();
		buttonChangeFontSizeLarge = new ChangeFontSizeButton();
		buttonChangeFontSizeLargest = new ChangeFontSizeButton();
		languageComboBox = new JComboBox<>();
		closeButton = new JButton();
		tabPanel = new JPanel();
		controlTabPanel = new JTabbedPane();
		serverTab = new JPanel();
		dataPanel = new JPanel();
		panel1 = new JScrollPane();
		configPanel = new JPanel();
		vSpacer6 = new JPanel(null);
		keyTypePanel = new JPanel();
		keyDeviceLabel = new JLabel();
		keyDeviceValueLabel = new JLabel();
		keyMediaLocationLabel = new JLabel();
		keyMediaLocationValueLabel = new JLabel();
		userCertsTabsPanel = new JTabbedPane();
		signCertTab = new JPanel();
		signCertDetailsPanel = new X509CertDetailsPanel();
		encCertTab = new JPanel();
		encCertDetailsPanel = new X509CertDetailsPanel();
		separator3 = new JSeparator();
		logLevePanel = new JPanel();
		logLevelLabel = new JLabel();
		panel4 = new JPanel();
		logLevelSimpleRadioButton = new JRadioButton();
		logLevelFullRadioButton = new JRadioButton();
		hSpacer9 = new JPanel(null);
		checkBoxScaling = new JCheckBox();
		radioButtonScaling = new JRadioButton();
		autodiagnoseButton = new JButton();
		saveLogButton = new JButton();
		cancelAutodiagnosisButton = new JButton();
		hSpacer1 = new JPanel(null);
		logScrollPanel = new JScrollPane();
		logTextArea = new JTextArea();
		hSpacer2 = new JPanel(null);
		vSpacer3 = new JPanel(null);
		signScrollTab = new JScrollPane();
		signTab = new JPanel();
		signControlsPanel = new JPanel();
		hSpacer3 = new JPanel(null);
		vSpacer1 = new JPanel(null);
		hSpacer4 = new JPanel(null);
		signFileGrupPanel = new JPanel();
		signFilePanel = new JPanel();
		signOfflineLabel2 = new JLabel();
		scrollPane1 = new JScrollPane();
		fileToSignList = new JList<>();
		panel7 = new JPanel();
		vSpacer11 = new JPanel(null);
		browseFileToSignButton = new JButton();
		vSpacer7 = new JPanel(null);
		removeFileToSignButton = new JButton();
		vSpacer10 = new JPanel(null);
		browseSignedFileButton = new JButton();
		resultFileLabel = new JLabel();
		signedFilesDirectoryTextField = new JTextField();
		targetSingleFileLabel = new JLabel();
		targetSingleFileTextField = new JTextField();
		targetSingleFileButton = new JButton();
		signParamsGroup = new JPanel();
		signParamsPanel = new JPanel();
		SignFormatLabel = new JLabel();
		signTypePanel = new JPanel();
		xadesRadioButton = new JRadioButton();
		cadesRadioButton = new JRadioButton();
		padesRadioButton = new JRadioButton();
		asicSRadioButton = new JRadioButton();
		asicERadioButton = new JRadioButton();
		asicFormatLabel = new JLabel();
		asicSignTypePanel = new JPanel();
		xadesAsicRadioButton = new JRadioButton();
		cadesAsicRadioButton = new JRadioButton();
		hashAlgorithmLabel = new JLabel();
		panel3 = new JPanel();
		sha256RadioButton = new JRadioButton();
		sha512RadioButton = new JRadioButton();
		packagingLabel = new JLabel();
		packagingPanel = new JPanel();
		envelopingRadioButton = new JRadioButton();
		envelopedRadioButton = new JRadioButton();
		detachedRadioButton = new JRadioButton();
		hSpacer10 = new JPanel(null);
		base64EnodingCheckBox = new JCheckBox();
		signAllFilesAtOnce = new JCheckBox();
		levelLabel = new JLabel();
		levelSignComboBox = new JComboBox<>();
		vSpacer8 = new JPanel(null);
		signingButton = new JButton();
		signButtonPanel = new JPanel();
		checkBoxUseSuggestedSignFormats = new JCheckBox();
		clearButton = new JButton();
		settingsWSTSAButton = new JButton();
		verifTab = new JPanel();
		panel6 = new JScrollPane();
		verifControlPanel = new JPanel();
		hSpacer6 = new JPanel(null);
		vSpacer2 = new JPanel(null);
		hSpacer7 = new JPanel(null);
		verifParamGroupPanel = new JPanel();
		verifFilesCotrolsPanel = new JPanel();
		signFileLabel = new JLabel();
		hSpacer16 = new JPanel(null);
		fileToVerifTextField = new JTextField();
		hSpacer17 = new JPanel(null);
		browseFileToVerifButton = new JButton();
		detectSIgnatureControlsPanelpanel = new JPanel();
		detectedSignTypeLabel = new JLabel();
		docTypeToVerifLabel = new JLabel();
		oryginalFileLabel = new JLabel();
		oryginalFileTextField = new JTextField();
		browseOryginalFileButton2 = new JButton();
		extendedGroup = new JPanel();
		extendsControlsPanel = new JPanel();
		extendSignCheckBox = new JCheckBox();
		extendTypeComboBox = new JComboBox<>();
		invisibleRadioButton = new JRadioButton();
		verifButton = new JButton();
		verifBtnPanel = new JPanel();
		clearVerifButton = new JButton();
		settingsButton = new JButton();
		encryptScrollTab = new JScrollPane();
		encryptTab = new JPanel();
		hSpacer5 = new JPanel(null);
		vSpacer4 = new JPanel(null);
		hSpacer8 = new JPanel(null);
		encryptFileGrupPanel = new JPanel();
		encryptFilePanel = new JPanel();
		encryptInFileLabel = new JLabel();
		hSpacer12 = new JPanel(null);
		fileToEncryptTextField = new JTextField();
		browseFileToEncryptButton = new JButton();
		encryptResultFileLabel = new JLabel();
		encryptResultFileTextField = new JTextField();
		browseResultEncryptFileButton = new JButton();
		encAlgoLabel = new JLabel();
		encAlgoControlsPanel = new JPanel();
		aes128RadioButton = new JRadioButton();
		aes192RadioButton = new JRadioButton();
		aes256RadioButton = new JRadioButton();
		recipientsPanel = new JPanel();
		panel2 = new JPanel();
		surNameLabel = new JLabel();
		hSpacer13 = new JPanel(null);
		surnameTextField = new JTextField();
		firstNameLabel = new JLabel();
		firstNameTextField = new JTextField();
		firstAndLastNameLabel = new JLabel();
		firstAndLastNameTextField = new JTextField();
		idLabel = new JLabel();
		idTextField = new JTextField();
		loginLabel = new JLabel();
		loginTextField = new JTextField();
		emailLabel = new JLabel();
		emailTextField = new JTextField();
		panel9 = new JPanel();
		encryptButton = new JButton();
		hSpacer20 = new JPanel(null);
		vSpacer9 = new JPanel(null);
		encryptBtnPanel = new JPanel();
		sopelFormatCheckBox = new JCheckBox();
		clearEncryptButton = new JButton();
		ldaptSettingsButton = new JButton();
		decryptScrollTab = new JScrollPane();
		decryptTab = new JPanel();
		hSpacer14 = new JPanel(null);
		vSpacer5 = new JPanel(null);
		hSpacer15 = new JPanel(null);
		decryptFileGrupPanel = new JPanel();
		decryptFilePanel = new JPanel();
		decryptFileLabel = new JLabel();
		hSpacer18 = new JPanel(null);
		fileToDecryptTextField = new JTextField();
		hSpacer19 = new JPanel(null);
		browseFileToDecryptButton = new JButton();
		decryptResultFileLabel = new JLabel();
		decryptResultFileTextField = new JTextField();
		browseResultDecryptFileButton = new JButton();
		decryptBtnPanel = new JPanel();
		decryptButton = new JButton();
		clearDecryptButton = new JButton();

		//======== this ========
		setBackground(new Color(240, 240, 240));
		setName("this");
		setLayout(new BorderLayout());

		//======== titlePanel ========
		{
			titlePanel.setBackground(Color.white);
			titlePanel.setBorder(new EtchedBorder());
			titlePanel.setName("titlePanel");
			// Five columns: a growing status block, a separator, the help link, a gap of at least
			// 7dlu, and the wait label.
			titlePanel.setLayout(new FormLayout(
				"default:grow, default, right:default, [7dlu,default], default",
				"fill:default"));

			//======== connectionStatusPanel ========
			{
				connectionStatusPanel.setForeground(Color.white);
				connectionStatusPanel.setBackground(Color.white);
				connectionStatusPanel.setBorder(null);
				connectionStatusPanel.setFont(connectionStatusPanel.getFont().deriveFont(connectionStatusPanel.getFont().getSize() + 2f));
				connectionStatusPanel.setName("connectionStatusPanel");
				connectionStatusPanel.setLayout(new FormLayout(
					"left:default, $lcgap, [10dlu,default], 2*($lcgap, default)",
					"top:default"));

				//======== logoPanel ========
				{
					// The logo area is fixed at 200x60 for preferred, minimum and maximum size.
					logoPanel.setPreferredSize(new Dimension(200, 60));
					logoPanel.setMinimumSize(new Dimension(200, 60));
					logoPanel.setMaximumSize(new Dimension(200, 60));
					logoPanel.setName("logoPanel");
					logoPanel.setLayout(new BoxLayout(logoPanel, BoxLayout.X_AXIS));
				}
				connectionStatusPanel.add(logoPanel, CC.xy(1, 1));

				//---- hSpacer21 ----
				hSpacer21.setOpaque(false);
				hSpacer21.setName("hSpacer21");
				connectionStatusPanel.add(hSpacer21, CC.xy(3, 1));

				//---- hSpacer11 ----
				hSpacer11.setOpaque(false);
				hSpacer11.setName("hSpacer11");
				connectionStatusPanel.add(hSpacer11, CC.xy(5, 1));

				//---- connectionStatusLabel ----
				connectionStatusLabel.setText(bundle.getString("ServerStatusForm.connectionStatusLabel.text"));
				connectionStatusLabel.setFont(new Font("Tahoma", connectionStatusLabel.getFont().getStyle() | Font.BOLD, connectionStatusLabel.getFont().getSize() + 2));
				connectionStatusLabel.setForeground(Color.darkGray);
				connectionStatusLabel.setName("connectionStatusLabel");
				connectionStatusPanel.add(connectionStatusLabel, CC.xy(5, 1, CC.DEFAULT, CC.CENTER));

				//---- connectionStatusTextArea ----
				connectionStatusTextArea.setBackground(Color.white);
				connectionStatusTextArea.setEditable(false);
				connectionStatusTextArea.setFont(new Font("Tahoma", connectionStatusTextArea.getFont().getStyle() | Font.BOLD, 14));
				connectionStatusTextArea.setName("connectionStatusTextArea");
				connectionStatusPanel.add(connectionStatusTextArea, CC.xy(7, 1, CC.DEFAULT, CC.CENTER));
			}
			titlePanel.add(connectionStatusPanel, CC.xy(1, 1));

			//---- separator6 ----
			separator6.setForeground(Color.white);
			separator6.setName("separator6");
			titlePanel.add(separator6, CC.xy(2, 1));

			//---- helpLinkButton ----
			helpLinkButton.setText(bundle.getString("ServerStatusForm.helpLinkButton.text"));
			helpLinkButton.setHorizontalTextPosition(SwingConstants.CENTER);
			helpLinkButton.setFont(helpLinkButton.getFont().deriveFont(helpLinkButton.getFont().getStyle() | Font.BOLD, helpLinkButton.getFont().getSize() + 2f));
			helpLinkButton.setToolTipText(bundle.getString("AppConsole.toolTip.helpLinkButton"));
			helpLinkButton.setContentAreaFilled(false);
			helpLinkButton.setOpaque(false);
			helpLinkButton.setBorder(null);
			helpLinkButton.setBorderPainted(false);
			helpLinkButton.setName("helpLinkButton");
			titlePanel.add(helpLinkButton, CC.xy(3, 1, CC.RIGHT, CC.FILL));

			//---- hSpacer22 ----
			hSpacer22.setOpaque(false);
			hSpacer22.setName("hSpacer22");
			titlePanel.add(hSpacer22, CC.xy(4, 1));

			//---- waitingLabel ----
			waitingLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			// ImageIcon needs a non-null URL, so a missing /spinner.gif stops construction; the
			// other icons below load the same way.
			waitingLabel.setIcon(new ImageIcon(getClass().getResource("/spinner.gif")));
			waitingLabel.setText("ABC");
			waitingLabel.setHorizontalTextPosition(SwingConstants.LEFT);
			waitingLabel.setMaximumSize(new Dimension(500, 66));
			waitingLabel.setMinimumSize(new Dimension(117, 66));
			waitingLabel.setAutoscrolls(true);
			waitingLabel.setPreferredSize(new Dimension(300, 66));
			waitingLabel.setVisible(false);
			waitingLabel.setName("waitingLabel");
			titlePanel.add(waitingLabel, CC.xy(5, 1));
		}
		add(titlePanel, BorderLayout.NORTH);

		//======== footerPanel ========
		{
			// Seven pixels of right padding keep the footer buttons off the window edge.
			footerPanel.setBorder(new EmptyBorder(0, 0, 0, 7));
			footerPanel.setName("footerPanel");
			footerPanel.setLayout(new FormLayout(
				"left:default, $lcgap, right:default:grow",
				"fill:default:grow"));

			//---- applicationNameLabel ----
			applicationNameLabel.setText("text");
			applicationNameLabel.setName("applicationNameLabel");
			footerPanel.add(applicationNameLabel, CC.xy(1, 1));

			//======== footerRightPanel ========
			{
				footerRightPanel.setName("footerRightPanel");
				footerRightPanel.setLayout(new FormLayout(
					"default:grow, 2*($lcgap, default)",
					"default"));

				//======== fontSizeButtonsPanel ========
				{
					fontSizeButtonsPanel.setName("fontSizeButtonsPanel");
					// Three equal growing columns of at least 30dlu, one per font size button.
					fontSizeButtonsPanel.setLayout(new FormLayout(
						"3*(30dlu:grow)",
						"fill:30dlu:grow"));

					//---- buttonChangeFontSizeStandard ----
					buttonChangeFontSizeStandard.setBorderPainted(false);
					buttonChangeFontSizeStandard.setBorder(null);
					buttonChangeFontSizeStandard.setText("A");
					buttonChangeFontSizeStandard.setToolTipText(bundle.getString("ChangeFontSizeButton.Standard.toolTip"));
					// Alpha 0 makes the button background transparent; off Windows the focus
					// listener switches it opaque while focused.
					buttonChangeFontSizeStandard.setBackground(new Color(60, 63, 65, 0));
					buttonChangeFontSizeStandard.setName("buttonChangeFontSizeStandard");
					fontSizeButtonsPanel.add(buttonChangeFontSizeStandard, CC.xy(1, 1, CC.FILL, CC.FILL));

					//---- buttonChangeFontSizeLarge ----
					buttonChangeFontSizeLarge.setBorderPainted(false);
					buttonChangeFontSizeLarge.setBorder(null);
					buttonChangeFontSizeLarge.setText("A");
					// The larger buttons show their size with glyphs 5 and 10 points bigger than
					// the standard one.
					buttonChangeFontSizeLarge.setFont(buttonChangeFontSizeLarge.getFont().deriveFont(buttonChangeFontSizeLarge.getFont().getSize() + 5f));
					buttonChangeFontSizeLarge.setToolTipText(bundle.getString("ChangeFontSizeButton.Large.toolTip"));
					buttonChangeFontSizeLarge.setBackground(new Color(60, 63, 65, 0));
					buttonChangeFontSizeLarge.setName("buttonChangeFontSizeLarge");
					fontSizeButtonsPanel.add(buttonChangeFontSizeLarge, CC.xy(2, 1, CC.FILL, CC.FILL));

					//---- buttonChangeFontSizeLargest ----
					buttonChangeFontSizeLargest.setBorderPainted(false);
					buttonChangeFontSizeLargest.setBorder(null);
					buttonChangeFontSizeLargest.setText("A");
					buttonChangeFontSizeLargest.setFont(buttonChangeFontSizeLargest.getFont().deriveFont(buttonChangeFontSizeLargest.getFont().getSize() + 10f));
					buttonChangeFontSizeLargest.setToolTipText(bundle.getString("ChangeFontSizeButton.Largest.toolTip"));
					buttonChangeFontSizeLargest.setBackground(new Color(60, 63, 65, 0));
					buttonChangeFontSizeLargest.setName("buttonChangeFontSizeLargest");
					fontSizeButtonsPanel.add(buttonChangeFontSizeLargest, CC.xy(3, 1, CC.FILL, CC.FILL));
				}
				footerRightPanel.add(fontSizeButtonsPanel, CC.xy(1, 1));

				//---- languageComboBox ----
				languageComboBox.setName("languageComboBox");
				// Language changes go through languageComboBoxItemStateChanged, which ignores them
				// until construction enables it.
				languageComboBox.addItemListener(e -> languageComboBoxItemStateChanged(e));
				footerRightPanel.add(languageComboBox, CC.xy(3, 1));

				//---- closeButton ----
				closeButton.setText(bundle.getString("ReportForm.cancelButton.text"));
				closeButton.setIcon(new ImageIcon(getClass().getResource("/close.png")));
				closeButton.setName("closeButton");
				footerRightPanel.add(closeButton, CC.xy(5, 1));
			}
			footerPanel.add(footerRightPanel, CC.xy(3, 1, CC.RIGHT, CC.DEFAULT));
		}
		add(footerPanel, BorderLayout.SOUTH);

		//======== tabPanel ========
		{
			tabPanel.setName("tabPanel");
			tabPanel.setLayout(new FormLayout(
				"default:grow",
				"default:grow"));

			//======== controlTabPanel ========
			{
				controlTabPanel.setFont(new Font("Tahoma", controlTabPanel.getFont().getStyle() | Font.BOLD, controlTabPanel.getFont().getSize() + 2));
				controlTabPanel.setForeground(new Color(51, 51, 51));
				controlTabPanel.setName("controlTabPanel");

				//======== serverTab ========
				{
					serverTab.setName("serverTab");
					serverTab.setLayout(new BoxLayout(serverTab, BoxLayout.X_AXIS));

					//======== dataPanel ========
					{
						dataPanel.setName("dataPanel");
						dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.Y_AXIS));

						//======== panel1 ========
						{
							panel1.setName("panel1");

							//======== configPanel ========
							{
								configPanel.setName("configPanel");
								configPanel.setLayout(new FormLayout(
									"2*(default, $lcgap), default:grow, $lcgap, left:default, $lcgap, default",
									"pref, fill:default, $ugap, top:default, $lgap, 9dlu, $lgap, fill:default, $lgap, fill:pref:grow, $lgap, default"));

								//---- vSpacer6 ----
								vSpacer6.setPreferredSize(new Dimension(10, 15));
								vSpacer6.setName("vSpacer6");
								configPanel.add(vSpacer6, CC.xy(3, 1));

								//======== keyTypePanel ========
								{
									keyTypePanel.setName("keyTypePanel");
									keyTypePanel.setLayout(new FormLayout(
										"left:default, $lcgap, left:default",
										"fill:default, $lgap, fill:default"));

									//---- keyDeviceLabel ----
									keyDeviceLabel.setText(bundle.getString("ServerStatusForm.KeyDeviceLabelText"));
									keyDeviceLabel.setFont(new Font("Tahoma", keyDeviceLabel.getFont().getStyle() | Font.BOLD, keyDeviceLabel.getFont().getSize() + 2));
									keyDeviceLabel.setForeground(new Color(215, 15, 49));
									keyDeviceLabel.setName("keyDeviceLabel");
									keyTypePanel.add(keyDeviceLabel, CC.xy(1, 1, CC.LEFT, CC.FILL));

									//---- keyDeviceValueLabel ----
									keyDeviceValueLabel.setText("text");
									keyDeviceValueLabel.setFont(new Font("Tahoma", keyDeviceValueLabel.getFont().getStyle(), keyDeviceValueLabel.getFont().getSize() + 2));
									keyDeviceValueLabel.setToolTipText(bundle.getString("ServerStatusForm.keyDeviceValueLabel.tooltip"));
									keyDeviceValueLabel.setName("keyDeviceValueLabel");
									keyTypePanel.add(keyDeviceValueLabel, CC.xy(3, 1, CC.DEFAULT, CC.FILL));

									//---- keyMediaLocationLabel ----
									keyMediaLocationLabel.setText("<media location>");
									keyMediaLocationLabel.setForeground(new Color(215, 15, 49));
									keyMediaLocationLabel.setFont(new Font("Tahoma", keyMediaLocationLabel.getFont().getStyle() | Font.BOLD, keyMediaLocationLabel.getFont().getSize() + 2));
									keyMediaLocationLabel.setName("keyMediaLocationLabel");
									keyTypePanel.add(keyMediaLocationLabel, CC.xy(1, 3, CC.LEFT, CC.FILL));

									//---- keyMediaLocationValueLabel ----
									keyMediaLocationValueLabel.setText("text");
									keyMediaLocationValueLabel.setToolTipText(bundle.getString("ServerStatusForm.keyMediaLocationValueLabel.tooltip"));
									keyMediaLocationValueLabel.setFont(new Font("Tahoma", keyMediaLocationValueLabel.getFont().getStyle(), keyMediaLocationValueLabel.getFont().getSize() + 2));
									keyMediaLocationValueLabel.setName("keyMediaLocationValueLabel");
									keyTypePanel.add(keyMediaLocationValueLabel, CC.xy(3, 3, CC.DEFAULT, CC.FILL));
								}
								// The key device block spans columns 5 to 7 of row 2.
								configPanel.add(keyTypePanel, CC.xywh(5, 2, 3, 1, CC.DEFAULT, CC.FILL));

								//======== userCertsTabsPanel ========
								{
									userCertsTabsPanel.setBackground(Color.white);
									userCertsTabsPanel.setFont(userCertsTabsPanel.getFont().deriveFont(userCertsTabsPanel.getFont().getStyle() | Font.BOLD));
									userCertsTabsPanel.setForeground(new Color(51, 51, 51));
									userCertsTabsPanel.setName("userCertsTabsPanel");

									//======== signCertTab ========
									{
										signCertTab.setBackground(Color.white);
										signCertTab.setName("signCertTab");
										signCertTab.setLayout(new BoxLayout(signCertTab, BoxLayout.X_AXIS));

										//---- signCertDetailsPanel ----
										signCertDetailsPanel.setText(bundle.getString("ServerStatusForm.signCertDetailsTitle"));
										signCertDetailsPanel.setToolTipText(bundle.getString("ServerStatusForm.signCertDetailsPanel.tooltip"));
										signCertDetailsPanel.setAutoscrolls(true);
										signCertDetailsPanel.setName("signCertDetailsPanel");
										signCertTab.add(signCertDetailsPanel);
									}
									// The hide methods remove these tabs by component, so the
									// order here only affects display.
									userCertsTabsPanel.addTab(bundle.getString("ServerStatusForm.tabSignCertTitle"), new ImageIcon(getClass().getResource("/cert_16.png")), signCertTab);

									//======== encCertTab ========
									{
										encCertTab.setBackground(Color.white);
										encCertTab.setName("encCertTab");
										encCertTab.setLayout(new BoxLayout(encCertTab, BoxLayout.X_AXIS));

										//---- encCertDetailsPanel ----
										encCertDetailsPanel.setText(bundle.getString("ServerStatusForm.signEncryptDetailsTitle"));
										encCertDetailsPanel.setToolTipText(bundle.getString("ServerStatusForm.encCertDetailsPanel.tooltip"));
										encCertDetailsPanel.setName("encCertDetailsPanel");
										encCertTab.add(encCertDetailsPanel);
									}
									userCertsTabsPanel.addTab(bundle.getString("ServerStatusForm.tabEncryptCertTitle"), new ImageIcon(getClass().getResource("/cert_16.png")), encCertTab);
								}
								configPanel.add(userCertsTabsPanel, CC.xywh(3, 4, 4, 1));

								//---- separator3 ----
								separator3.setMaximumSize(new Dimension(32767, 1));
								separator3.setPreferredSize(new Dimension(0, 1));
								separator3.setName("separator3");
								configPanel.add(separator3, CC.xywh(3, 6, 4, 1));

								//======== logLevePanel ========
								{
									logLevePanel.setName("logLevePanel");
									logLevePanel.setLayout(new FormLayout(
										"2*(default, $lcgap), default:grow, 6*($lcgap, default)",
										"default"));

									//---- logLevelLabel ----
									logLevelLabel.setText(bundle.getString("ServerStatusForm.logLevelLabel.text"));
									logLevelLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
									logLevelLabel.setForeground(new Color(215, 15, 49));
									logLevelLabel.setName("logLevelLabel");
									logLevePanel.add(logLevelLabel, CC.xy(1, 1));

									//======== panel4 ========
									{
										panel4.setName("panel4");
										panel4.setLayout(new GridLayout());

										//---- logLevelSimpleRadioButton ----
										logLevelSimpleRadioButton.setText(bundle.getString("ServerStatusForm.logLevelSimpleRadioButton.text"));
										logLevelSimpleRadioButton.setToolTipText(bundle.getString("ServerStatusForm.logLevelSimpleRadioButton.tooltip"));
										logLevelSimpleRadioButton.setSelected(true);
										logLevelSimpleRadioButton.setName("logLevelSimpleRadioButton");
										panel4.add(logLevelSimpleRadioButton);

										//---- logLevelFullRadioButton ----
										logLevelFullRadioButton.setText(bundle.getString("ServerStatusForm.logLevelFullRadioButton.text"));
										logLevelFullRadioButton.setToolTipText(bundle.getString("ServerStatusForm.logLevelFullRadioButton.tooltip"));
										logLevelFullRadioButton.setName("logLevelFullRadioButton");
										panel4.add(logLevelFullRadioButton);
									}
									logLevePanel.add(panel4, CC.xy(3, 1));

									//---- hSpacer9 ----
									hSpacer9.setName("hSpacer9");
									logLevePanel.add(hSpacer9, CC.xy(5, 1, CC.FILL, CC.DEFAULT));

									//---- checkBoxScaling ----
									checkBoxScaling.setText("text");
									// The hidden scaling controls exist to be passed to
									// ChangeFontUtils.initializeClassToAbstractButtonMap.
									checkBoxScaling.setVisible(false);
									checkBoxScaling.setName("checkBoxScaling");
									logLevePanel.add(checkBoxScaling, CC.xy(7, 1));

									//---- radioButtonScaling ----
									radioButtonScaling.setText("text");
									radioButtonScaling.setVisible(false);
									radioButtonScaling.setName("radioButtonScaling");
									logLevePanel.add(radioButtonScaling, CC.xy(9, 1));

									//---- autodiagnoseButton ----
									autodiagnoseButton.setText(bundle.getString("Autodiagnose.autodiagnoseButton.text"));
									autodiagnoseButton.setToolTipText(bundle.getString("ServerStatusForm.autodiagnosisButton.tooltip"));
									autodiagnoseButton.setName("autodiagnoseButton");
									autodiagnoseButton.addActionListener(e -> autodiagnoseButtonActionPerformed(e));
									logLevePanel.add(autodiagnoseButton, CC.xy(11, 1, CC.DEFAULT, CC.CENTER));

									//---- saveLogButton ----
									saveLogButton.setText(bundle.getString("ServerStatusForm.saveLogButton.text"));
									saveLogButton.setActionCommand(bundle.getString("ServerStatusForm.saveLogButton.actionCommand"));
									saveLogButton.setToolTipText(bundle.getString("ServerStatusForm.saveLogButton.tooltip"));
									saveLogButton.setName("saveLogButton");
									logLevePanel.add(saveLogButton, CC.xy(13, 1, CC.FILL, CC.CENTER));

									//---- cancelAutodiagnosisButton ----
									cancelAutodiagnosisButton.setText(bundle.getString("ServerStatusForm.cancelAutodiagnosisButton"));
									// Starts hidden and disabled; createCancelAutodiagnosisThread
									// shows it for a run and the test worker's done hides it
									// again.
									cancelAutodiagnosisButton.setVisible(false);
									cancelAutodiagnosisButton.setEnabled(false);
									cancelAutodiagnosisButton.setToolTipText(bundle.getString("ServerStatusForm.cancelAutodiagnosisButton.toolTip"));
									cancelAutodiagnosisButton.setName("cancelAutodiagnosisButton");
									logLevePanel.add(cancelAutodiagnosisButton, CC.xy(15, 1));
								}
								configPanel.add(logLevePanel, CC.xywh(3, 8, 3, 1, CC.FILL, CC.FILL));

								//---- hSpacer1 ----
								hSpacer1.setMaximumSize(new Dimension(32767, 20));
								hSpacer1.setMinimumSize(new Dimension(10, 20));
								hSpacer1.setPreferredSize(new Dimension(20, 20));
								hSpacer1.setName("hSpacer1");
								configPanel.add(hSpacer1, CC.xy(1, 10));

								//======== logScrollPanel ========
								{
									// The log area gets a preferred height of 200 pixels and can
									// grow only in width.
									logScrollPanel.setMaximumSize(new Dimension(32767, 200));
									logScrollPanel.setPreferredSize(new Dimension(3, 200));
									logScrollPanel.setName("logScrollPanel");

									//---- logTextArea ----
									logTextArea.setEditable(false);
									logTextArea.setName("logTextArea");
									logScrollPanel.setViewportView(logTextArea);
								}
								configPanel.add(logScrollPanel, CC.xywh(5, 10, 4, 1));

								//---- hSpacer2 ----
								hSpacer2.setMaximumSize(new Dimension(20, 32767));
								hSpacer2.setMinimumSize(new Dimension(20, 12));
								hSpacer2.setPreferredSize(new Dimension(20, 10));
								hSpacer2.setName("hSpacer2");
								configPanel.add(hSpacer2, CC.xy(7, 10));

								//---- vSpacer3 ----
								vSpacer3.setMinimumSize(new Dimension(20, 20));
								vSpacer3.setPreferredSize(new Dimension(10, 20));
								vSpacer3.setName("vSpacer3");
								configPanel.add(vSpacer3, CC.xy(3, 12));
							}
							panel1.setViewportView(configPanel);
						}
						dataPanel.add(panel1);
					}
					serverTab.add(dataPanel);
				}
				controlTabPanel.addTab(bundle.getString("ServerStatusForm.Status"), new ImageIcon(getClass().getResource("/server_green.png")), serverTab);

				//======== signScrollTab ========
				{
					signScrollTab.setName("signScrollTab");

					//======== signTab ========
					{
						signTab.setName("signTab");
						signTab.setLayout(new BoxLayout(signTab, BoxLayout.Y_AXIS));

						//======== signControlsPanel ========
						{
							signControlsPanel.setName("signControlsPanel");
							signControlsPanel.setLayout(new FormLayout(
								"left:default, left:76dlu, default:grow, 86dlu:grow, right:default",
								"10dlu, default, $ugap, fill:default, 0dlu, $lgap, fill:default:grow, $ugap, default"));

							//---- hSpacer3 ----
							hSpacer3.setMaximumSize(new Dimension(32767, 20));
							hSpacer3.setMinimumSize(new Dimension(10, 20));
							hSpacer3.setPreferredSize(new Dimension(20, 20));
							hSpacer3.setName("hSpacer3");
							signControlsPanel.add(hSpacer3, CC.xy(1, 1));

							//---- vSpacer1 ----
							vSpacer1.setName("vSpacer1");
							signControlsPanel.add(vSpacer1, CC.xy(3, 1, CC.FILL, CC.FILL));

							//---- hSpacer4 ----
							hSpacer4.setMaximumSize(new Dimension(20, 32767));
							hSpacer4.setMinimumSize(new Dimension(20, 12));
							hSpacer4.setPreferredSize(new Dimension(20, 10));
							hSpacer4.setName("hSpacer4");
							signControlsPanel.add(hSpacer4, CC.xy(5, 1));

							//======== signFileGrupPanel ========
							{
								signFileGrupPanel.setBorder(new TitledBorder(null, bundle.getString("SignForm.FileGroupTitle"), TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, null, new Color(215, 15, 49)));
								signFileGrupPanel.setName("signFileGrupPanel");

								//======== signFilePanel ========
								{
									signFilePanel.setName("signFilePanel");
									signFilePanel.setLayout(new FormLayout(
										"left:default, $lcgap, left:5dlu, $lcgap, default:grow, $lcgap, right:7dlu, $lcgap, default",
										"2*(default, $lgap), default"));

									//---- signOfflineLabel2 ----
									signOfflineLabel2.setText(bundle.getString("ServerStatusForm.signOfflineLabel2.text"));
									signOfflineLabel2.setMaximumSize(null);
									signOfflineLabel2.setMinimumSize(null);
									signOfflineLabel2.setPreferredSize(null);
									signOfflineLabel2.setName("signOfflineLabel2");
									signFilePanel.add(signOfflineLabel2, CC.xy(1, 1, CC.LEFT, CC.DEFAULT));

									//======== scrollPane1 ========
									{
										scrollPane1.setName("scrollPane1");

										//---- fileToSignList ----
										fileToSignList.setToolTipText(bundle.getString("ServerStatusForm.filesToSignList.tooltip"));
										fileToSignList.setPreferredSize(null);
										fileToSignList.setMaximumSize(null);
										fileToSignList.setMinimumSize(null);
										fileToSignList.setName("fileToSignList");
										scrollPane1.setViewportView(fileToSignList);
									}
									// One pixel of top and bottom inset around the file list.
									signFilePanel.add(scrollPane1, new CellConstraints(5, 1, 1, 1, CC.FILL, CC.FILL, new Insets(1, 0, 1, 0)));

									//======== panel7 ========
									{
										panel7.setName("panel7");
										panel7.setLayout(new FormLayout(
											"default",
											"default:grow(0.19999999999999998), $lgap, fill:default, $lgap, default:grow(0.5), $lgap, fill:default, $lgap, default:grow, $lgap, fill:default"));

										//---- vSpacer11 ----
										vSpacer11.setName("vSpacer11");
										panel7.add(vSpacer11, CC.xy(1, 1));

										//---- browseFileToSignButton ----
										browseFileToSignButton.setText(bundle.getString("ServerStatusForm.browseFileToSignButton.text"));
										browseFileToSignButton.setIcon(null);
										browseFileToSignButton.setToolTipText(bundle.getString("ServerStatusForm.browseFileToSignButton.tooltip"));
										browseFileToSignButton.setName("browseFileToSignButton");
										browseFileToSignButton.addActionListener(e -> browseFileToSignButtonActionPerformed(e));
										panel7.add(browseFileToSignButton, CC.xy(1, 3, CC.FILL, CC.DEFAULT));

										//---- vSpacer7 ----
										vSpacer7.setPreferredSize(new Dimension(10, 15));
										vSpacer7.setName("vSpacer7");
										panel7.add(vSpacer7, CC.xy(1, 5));

										//---- removeFileToSignButton ----
										removeFileToSignButton.setIcon(null);
										removeFileToSignButton.setText(bundle.getString("ServerStatusForm.removeFilesToSign"));
										removeFileToSignButton.setToolTipText(bundle.getString("ServerStatusForm.removeFilesToSign.tooltip"));
										removeFileToSignButton.setName("removeFileToSignButton");
										removeFileToSignButton.addActionListener(e -> removeFileToSignButtonActionPerformed(e));
										panel7.add(removeFileToSignButton, CC.xy(1, 7, CC.FILL, CC.DEFAULT));

										//---- vSpacer10 ----
										vSpacer10.setName("vSpacer10");
										panel7.add(vSpacer10, CC.xy(1, 9));

										//---- browseSignedFileButton ----
										browseSignedFileButton.setText(bundle.getString("ServerStatusForm.browseDirectory"));
										browseSignedFileButton.setToolTipText(bundle.getString("ServerStatusForm.browseDirectory.tooltip"));
										browseSignedFileButton.setName("browseSignedFileButton");
										browseSignedFileButton.addActionListener(e -> browseSignedFileButtonActionPerformed(e));
										panel7.add(browseSignedFileButton, CC.xy(1, 11, CC.FILL, CC.DEFAULT));
									}
									signFilePanel.add(panel7, CC.xywh(9, 1, 1, 3, CC.RIGHT, CC.DEFAULT));

									//---- resultFileLabel ----
									resultFileLabel.setText(bundle.getString("SignForm.ResultSignFile"));
									resultFileLabel.setMaximumSize(null);
									resultFileLabel.setMinimumSize(null);
									resultFileLabel.setPreferredSize(null);
									resultFileLabel.setName("resultFileLabel");
									signFilePanel.add(resultFileLabel, CC.xy(1, 3, CC.LEFT, CC.DEFAULT));

									//---- signedFilesDirectoryTextField ----
									signedFilesDirectoryTextField.setToolTipText(bundle.getString("ServerStatusForm.signedFilesDirectoryTextField.tooltip"));
									signedFilesDirectoryTextField.setPreferredSize(new Dimension(0, 30));
									signedFilesDirectoryTextField.setMaximumSize(null);
									signedFilesDirectoryTextField.setMinimumSize(null);
									signedFilesDirectoryTextField.setName("signedFilesDirectoryTextField");
									signFilePanel.add(signedFilesDirectoryTextField, new CellConstraints(5, 3, 1, 1, CC.FILL, CC.FILL, new Insets(1, 0, 1, 0)));

									//---- targetSingleFileLabel ----
									targetSingleFileLabel.setText(bundle.getString("ServerStatusForm.SignForm.targetSingleFile.label.text"));
									targetSingleFileLabel.setToolTipText(bundle.getString("ServerStatusForm.SignForm.targetSingleFile.label.tooltip"));
									targetSingleFileLabel.setName("targetSingleFileLabel");
									signFilePanel.add(targetSingleFileLabel, CC.xy(1, 5));

									//---- targetSingleFileTextField ----
									targetSingleFileTextField.setToolTipText(bundle.getString("ServerStatusForm.SignForm.targetSingleFile.pathTextArea.tooltip"));
									targetSingleFileTextField.setMinimumSize(null);
									targetSingleFileTextField.setMaximumSize(null);
									targetSingleFileTextField.setPreferredSize(new Dimension(0, 30));
									targetSingleFileTextField.setName("targetSingleFileTextField");
									signFilePanel.add(targetSingleFileTextField, CC.xy(5, 5));

									//---- targetSingleFileButton ----
									targetSingleFileButton.setText(bundle.getString("ServerStatusForm.SignForm.targetSingleFile.button.text"));
									targetSingleFileButton.setToolTipText(bundle.getString("ServerStatusForm.SignForm.targetSingleFile.button.tooltip"));
									targetSingleFileButton.setName("targetSingleFileButton");
									targetSingleFileButton.addActionListener(e -> targetSingleFileActionPerformed(e));
									signFilePanel.add(targetSingleFileButton, CC.xy(9, 5));
								}

								// GroupLayout adds fixed 21 and 26 pixel side gaps around the
								// inner form.
								GroupLayout signFileGrupPanelLayout = new GroupLayout(signFileGrupPanel);
								signFileGrupPanel.setLayout(signFileGrupPanelLayout);
								signFileGrupPanelLayout.setHorizontalGroup(
									signFileGrupPanelLayout.createParallelGroup()
										.addGroup(signFileGrupPanelLayout.createSequentialGroup()
											.addGap(21, 21, 21)
											.addComponent(signFilePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
											.addGap(26, 26, 26))
								);
								signFileGrupPanelLayout.setVerticalGroup(
									signFileGrupPanelLayout.createParallelGroup()
										.addComponent(signFilePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								);
							}
							signControlsPanel.add(signFileGrupPanel, CC.xywh(2, 2, 3, 1, CC.FILL, CC.FILL));

							//======== signParamsGroup ========
							{
								signParamsGroup.setBorder(new TitledBorder(null, bundle.getString("SignForm.DetailsSignatureGroupTitle"), TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, null, new Color(215, 15, 49)));
								signParamsGroup.setName("signParamsGroup");

								//======== signParamsPanel ========
								{
									signParamsPanel.setName("signParamsPanel");
									signParamsPanel.setLayout(new FormLayout(
										"left:default:grow(0.1), $lcgap, default, $lcgap, default:grow, 2*($lcgap, default)",
										"4*(fill:default, $lgap), fill:default"));

									//---- SignFormatLabel ----
									SignFormatLabel.setText(bundle.getString("SignForm.SignatureFormat"));
									SignFormatLabel.setName("SignFormatLabel");
									signParamsPanel.add(SignFormatLabel, CC.xy(1, 1, CC.DEFAULT, CC.FILL));

									//======== signTypePanel ========
									{
										signTypePanel.setName("signTypePanel");
										signTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT));

										//---- xadesRadioButton ----
										xadesRadioButton.setText("XadES");
										xadesRadioButton.setToolTipText(bundle.getString("ServerStatusForm.xadesRadioButton.tooltip"));
										xadesRadioButton.setName("xadesRadioButton");
										xadesRadioButton.addChangeListener(e -> formSignStateChanged(e));
										// Each format radio reports its item events to
										// docTypeRadioButtonItemStateChanged.
										xadesRadioButton.addItemListener(e -> docTypeRadioButtonItemStateChanged(e));
										signTypePanel.add(xadesRadioButton);

										//---- cadesRadioButton ----
										cadesRadioButton.setText("CadES");
										cadesRadioButton.setToolTipText(bundle.getString("ServerStatusForm.cadesRadioButton.tooltip"));
										cadesRadioButton.setName("cadesRadioButton");
										cadesRadioButton.addChangeListener(e -> formSignStateChanged(e));
										cadesRadioButton.addItemListener(e -> docTypeRadioButtonItemStateChanged(e));
										signTypePanel.add(cadesRadioButton);

										//---- padesRadioButton ----
										padesRadioButton.setText("PadES");
										padesRadioButton.setToolTipText(bundle.getString("ServerStatusForm.padesRadioButton.tooltip"));
										padesRadioButton.setName("padesRadioButton");
										padesRadioButton.addChangeListener(e -> formSignStateChanged(e));
										padesRadioButton.addItemListener(e -> docTypeRadioButtonItemStateChanged(e));
										signTypePanel.add(padesRadioButton);

										//---- asicSRadioButton ----
										asicSRadioButton.setText("ASiC-S");
										asicSRadioButton.setToolTipText(bundle.getString("ServerStatusForm.asicSRadioButton.tooltip"));
										asicSRadioButton.setName("asicSRadioButton");
										asicSRadioButton.addChangeListener(e -> formSignStateChanged(e));
										asicSRadioButton.addItemListener(e -> docTypeRadioButtonItemStateChanged(e));
										signTypePanel.add(asicSRadioButton);

										//---- asicERadioButton ----
										asicERadioButton.setText("ASiC-E");
										asicERadioButton.setToolTipText(bundle.getString("ServerStatusForm.asicERadioButton.toolTipText"));
										asicERadioButton.setName("asicERadioButton");
										asicERadioButton.addChangeListener(e -> formSignStateChanged(e));
										asicERadioButton.addItemListener(e -> docTypeRadioButtonItemStateChanged(e));
										signTypePanel.add(asicERadioButton);
									}
									signParamsPanel.add(signTypePanel, CC.xy(5, 1, CC.DEFAULT, CC.FILL));

									//---- asicFormatLabel ----
									asicFormatLabel.setText(bundle.getString("SignForm.AsicFormat"));
									asicFormatLabel.setName("asicFormatLabel");
									signParamsPanel.add(asicFormatLabel, CC.xy(1, 3, CC.DEFAULT, CC.FILL));

									//======== asicSignTypePanel ========
									{
										asicSignTypePanel.setName("asicSignTypePanel");
										asicSignTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT));

										//---- xadesAsicRadioButton ----
										xadesAsicRadioButton.setText(bundle.getString("ServerStatusForm.xadesAsicRadioButton.text"));
										xadesAsicRadioButton.setToolTipText(bundle.getString("ServerStatusForm.xadesAsicRadioButton.tooltip"));
										xadesAsicRadioButton.setName("xadesAsicRadioButton");
										// The inner ASiC radios get their item listener later, in
										// addDocTypeListenersToPackagingAndAsicTypeRadios.
										asicSignTypePanel.add(xadesAsicRadioButton);

										//---- cadesAsicRadioButton ----
										cadesAsicRadioButton.setText(bundle.getString("ServerStatusForm.cadesAsicRadioButton.text"));
										cadesAsicRadioButton.setToolTipText(bundle.getString("ServerStatusForm.cadesAsicRadioButton.tooltip"));
										cadesAsicRadioButton.setName("cadesAsicRadioButton");
										asicSignTypePanel.add(cadesAsicRadioButton);
									}
									signParamsPanel.add(asicSignTypePanel, CC.xy(5, 3, CC.DEFAULT, CC.FILL));

									//---- hashAlgorithmLabel ----
									hashAlgorithmLabel.setText(bundle.getString("ServerStatusForm.hashAlgorithm"));
									hashAlgorithmLabel.setName("hashAlgorithmLabel");
									signParamsPanel.add(hashAlgorithmLabel, CC.xy(1, 5, CC.DEFAULT, CC.FILL));

									//======== panel3 ========
									{
										panel3.setName("panel3");
										panel3.setLayout(new FlowLayout(FlowLayout.LEFT));

										//---- sha256RadioButton ----
										sha256RadioButton.setText("SHA256");
										// Preselected, so the hash group has a selection from the
										// start.
										sha256RadioButton.setSelected(true);
										sha256RadioButton.setToolTipText(bundle.getString("ServerStatusForm.hashAlgorithm.sha256.tooltip"));
										sha256RadioButton.setPreferredSize(null);
										sha256RadioButton.setMaximumSize(null);
										sha256RadioButton.setMinimumSize(null);
										sha256RadioButton.setName("sha256RadioButton");
										panel3.add(sha256RadioButton);

										//---- sha512RadioButton ----
										sha512RadioButton.setText("SHA512");
										sha512RadioButton.setPreferredSize(null);
										sha512RadioButton.setToolTipText(bundle.getString("ServerStatusForm.hashAlgorithm.sha512.tooltip"));
										sha512RadioButton.setMaximumSize(null);
										sha512RadioButton.setMinimumSize(null);
										sha512RadioButton.setName("sha512RadioButton");
										panel3.add(sha512RadioButton);
									}
									signParamsPanel.add(panel3, CC.xy(5, 5, CC.DEFAULT, CC.FILL));

									//---- packagingLabel ----
									packagingLabel.setText(bundle.getString("SignForm.Packaging"));
									packagingLabel.setName("packagingLabel");
									signParamsPanel.add(packagingLabel, CC.xy(1, 7, CC.DEFAULT, CC.FILL));

									//======== packagingPanel ========
									{
										packagingPanel.setName("packagingPanel");
										packagingPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

										//---- envelopingRadioButton ----
										envelopingRadioButton.setText(bundle.getString("SignForm.EnvelopingPacking"));
										envelopingRadioButton.setToolTipText(bundle.getString("ServerStatusForm.envelopingRadioButton.tooltip"));
										envelopingRadioButton.setName("envelopingRadioButton");
										// Packaging radios update base64 visibility here and also
										// reach docTypeRadioButtonItemStateChanged through the
										// listener added later.
										envelopingRadioButton.addItemListener(e -> packingRadioButtonItemStateChanged(e));
										packagingPanel.add(envelopingRadioButton);

										//---- envelopedRadioButton ----
										envelopedRadioButton.setText(bundle.getString("SignForm.EnvelpedPacking"));
										envelopedRadioButton.setToolTipText(bundle.getString("ServerStatusForm.envelopedRadioButton.tooltip"));
										envelopedRadioButton.setName("envelopedRadioButton");
										envelopedRadioButton.addItemListener(e -> packingRadioButtonItemStateChanged(e));
										packagingPanel.add(envelopedRadioButton);

										//---- detachedRadioButton ----
										detachedRadioButton.setText(bundle.getString("SignForm.DetachedPacking"));
										detachedRadioButton.setToolTipText(bundle.getString("ServerStatusForm.detachedRadioButton.tooltip"));
										detachedRadioButton.setName("detachedRadioButton");
										detachedRadioButton.addItemListener(e -> packingRadioButtonItemStateChanged(e));
										packagingPanel.add(detachedRadioButton);

										//---- hSpacer10 ----
										hSpacer10.setName("hSpacer10");
										packagingPanel.add(hSpacer10);

										//---- base64EnodingCheckBox ----
										base64EnodingCheckBox.setText(bundle.getString("SignForm.EncodeBase64"));
										base64EnodingCheckBox.setActionCommand("Encode base64");
										base64EnodingCheckBox.setToolTipText(bundle.getString("ServerStatusForm.EncodeBase64.tooltip"));
										base64EnodingCheckBox.setName("base64EnodingCheckBox");
										packagingPanel.add(base64EnodingCheckBox);

										//---- signAllFilesAtOnce ----
										signAllFilesAtOnce.setText(bundle.getString("ServerStatusForm.SignForm.multipleSignature.checkbox.text"));
										signAllFilesAtOnce.setToolTipText(bundle.getString("ServerStatusForm.SignForm.multipleSignature.checkbox.tooltip"));
										signAllFilesAtOnce.setName("signAllFilesAtOnce");
										signAllFilesAtOnce.addActionListener(e -> signAllFilesAtOnceActionEvent(e));
										// A change listener fires on every model change, including
										// rollover and press, so the visibility update runs often,
										// each time with a non-null event that keeps the user's
										// choice.
										signAllFilesAtOnce.addChangeListener(e -> signAllFilesAtOnceStateChanged(e));
										packagingPanel.add(signAllFilesAtOnce);
									}
									signParamsPanel.add(packagingPanel, CC.xywh(5, 7, 5, 1, CC.FILL, CC.FILL));

									//---- levelLabel ----
									levelLabel.setText(bundle.getString("SignForm.Level"));
									levelLabel.setName("levelLabel");
									signParamsPanel.add(levelLabel, CC.xy(1, 9, CC.DEFAULT, CC.FILL));

									//---- levelSignComboBox ----
									levelSignComboBox.setName("levelSignComboBox");
									// Its model is set in the constructor to BES and T.
									signParamsPanel.add(levelSignComboBox, CC.xy(5, 9, CC.LEFT, CC.CENTER));
								}

								GroupLayout signParamsGroupLayout = new GroupLayout(signParamsGroup);
								signParamsGroup.setLayout(signParamsGroupLayout);
								signParamsGroupLayout.setHorizontalGroup(
									signParamsGroupLayout.createParallelGroup()
										.addGroup(signParamsGroupLayout.createSequentialGroup()
											.addGap(21, 21, 21)
											.addComponent(signParamsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
											.addGap(43, 43, 43))
								);
								signParamsGroupLayout.setVerticalGroup(
									signParamsGroupLayout.createParallelGroup()
										.addGroup(signParamsGroupLayout.createSequentialGroup()
											.addContainerGap()
											.addComponent(signParamsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
											.addContainerGap())
								);
							}
							signControlsPanel.add(signParamsGroup, CC.xywh(2, 4, 3, 1, CC.FILL, CC.FILL));

							//---- vSpacer8 ----
							vSpacer8.setName("vSpacer8");
							signControlsPanel.add(vSpacer8, CC.xy(3, 7, CC.DEFAULT, CC.FILL));

							//---- signingButton ----
							signingButton.setText(bundle.getString("ServerStatusForm.SignButton.text"));
							signingButton.setToolTipText(bundle.getString("ServerStatusForm.signingButton.tooltip"));
							signingButton.setFont(signingButton.getFont().deriveFont(signingButton.getFont().getStyle() | Font.BOLD));
							signingButton.setName("signingButton");
							signingButton.addActionListener(e -> signingButtonActionPerformed(e));
							signControlsPanel.add(signingButton, CC.xy(4, 7, CC.RIGHT, CC.TOP));

							//======== signButtonPanel ========
							{
								signButtonPanel.setName("signButtonPanel");
								signButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

								//---- checkBoxUseSuggestedSignFormats ----
								checkBoxUseSuggestedSignFormats.setText(bundle.getString("ServerStatusForm.checkBoxUseSuggestedSignFormats.Text"));
								// Starts selected, matching the constructor's first toggle that
								// locks signParamsPanel.
								checkBoxUseSuggestedSignFormats.setSelected(true);
								checkBoxUseSuggestedSignFormats.setToolTipText(bundle.getString("ServerStatusForm.checkBoxUseSuggestedSignFormat.toolTip"));
								checkBoxUseSuggestedSignFormats.setName("checkBoxUseSuggestedSignFormats");
								checkBoxUseSuggestedSignFormats.addActionListener(e -> checkBoxUseSuggestedSignFormatsActionPerformed(e));
								signButtonPanel.add(checkBoxUseSuggestedSignFormats);

								//---- clearButton ----
								clearButton.setText(bundle.getString("SignForm.ClearButton"));
								clearButton.setToolTipText(bundle.getString("ServerStatusForm.clearButton.tooltip"));
								clearButton.setName("clearButton");
								clearButton.addActionListener(e -> clearButtonActionPerformed(e));
								signButtonPanel.add(clearButton);

								//---- settingsWSTSAButton ----
								settingsWSTSAButton.setIcon(new ImageIcon(getClass().getResource("/settings.png")));
								settingsWSTSAButton.setText(bundle.getString("ServerStatusForm.settingsWSTSAButton.text"));
								settingsWSTSAButton.setToolTipText(bundle.getString("ServerStatusForm.settingsWSTSAButton.tooltip"));
								settingsWSTSAButton.setName("settingsWSTSAButton");
								settingsWSTSAButton.addActionListener(e -> settingsWSTSAButtonActionPerformed(e));
								signButtonPanel.add(settingsWSTSAButton);
							}
							signControlsPanel.add(signButtonPanel, CC.xywh(3, 9, 2, 1, CC.RIGHT, CC.DEFAULT));
						}
						signTab.add(signControlsPanel);
					}
					signScrollTab.setViewportView(signTab);
				}
				controlTabPanel.addTab(bundle.getString("ServerStatusForm.SignTab"), new ImageIcon(getClass().getResource("/sign.png")), signScrollTab);

				//======== verifTab ========
				{
					verifTab.setName("verifTab");
					verifTab.setLayout(new BoxLayout(verifTab, BoxLayout.X_AXIS));

					//======== panel6 ========
					{
						panel6.setName("panel6");

						//======== verifControlPanel ========
						{
							verifControlPanel.setName("verifControlPanel");
							verifControlPanel.setLayout(new FormLayout(
								"default, left:87dlu, default:grow, 2*(default)",
								"15dlu, 3*(default), fill:default:grow, default"));

							//---- hSpacer6 ----
							hSpacer6.setPreferredSize(new Dimension(20, 10));
							hSpacer6.setName("hSpacer6");
							verifControlPanel.add(hSpacer6, CC.xy(1, 1, CC.FILL, CC.FILL));

							//---- vSpacer2 ----
							vSpacer2.setName("vSpacer2");
							verifControlPanel.add(vSpacer2, CC.xy(3, 1, CC.DEFAULT, CC.FILL));

							//---- hSpacer7 ----
							hSpacer7.setPreferredSize(new Dimension(20, 10));
							hSpacer7.setName("hSpacer7");
							verifControlPanel.add(hSpacer7, CC.xy(5, 1, CC.FILL, CC.FILL));

							//======== verifParamGroupPanel ========
							{
								verifParamGroupPanel.setBorder(new TitledBorder(null, bundle.getString("VerifForm.FileGroupTitle"), TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, null, new Color(215, 15, 49)));
								verifParamGroupPanel.setName("verifParamGroupPanel");

								//======== verifFilesCotrolsPanel ========
								{
									verifFilesCotrolsPanel.setName("verifFilesCotrolsPanel");
									verifFilesCotrolsPanel.setLayout(new FormLayout(
										"2*(default, $lcgap), default:grow, 2*($lcgap, default)",
										"2*(default, $lgap), default"));

									//---- signFileLabel ----
									signFileLabel.setText(bundle.getString("VerifForm.SignFile"));
									signFileLabel.setName("signFileLabel");
									verifFilesCotrolsPanel.add(signFileLabel, CC.xy(1, 1, CC.LEFT, CC.CENTER));

									//---- hSpacer16 ----
									hSpacer16.setMinimumSize(new Dimension(20, 12));
									hSpacer16.setPreferredSize(new Dimension(20, 10));
									hSpacer16.setName("hSpacer16");
									verifFilesCotrolsPanel.add(hSpacer16, CC.xy(3, 1));

									//---- fileToVerifTextField ----
									fileToVerifTextField.setToolTipText(bundle.getString("ServerStatusForm.fileToVerifTextField.tooltip"));
									fileToVerifTextField.setName("fileToVerifTextField");
									verifFilesCotrolsPanel.add(fileToVerifTextField, new CellConstraints(5, 1, 1, 1, CC.FILL, CC.CENTER, new Insets(1, 0, 1, 0)));

									//---- hSpacer17 ----
									hSpacer17.setMinimumSize(new Dimension(20, 12));
									hSpacer17.setPreferredSize(new Dimension(20, 10));
									hSpacer17.setName("hSpacer17");
									verifFilesCotrolsPanel.add(hSpacer17, CC.xy(7, 1));

									//---- browseFileToVerifButton ----
									browseFileToVerifButton.setText(bundle.getString("ServerStatusForm.browseFileToVerifButton.text"));
									browseFileToVerifButton.setToolTipText(bundle.getString("ServerStatusForm.browseFileToVerifButton.tooltip"));
									browseFileToVerifButton.setName("browseFileToVerifButton");
									browseFileToVerifButton.addActionListener(e -> browseFileToVerifButtonActionPerformed(e));
									verifFilesCotrolsPanel.add(browseFileToVerifButton, CC.xy(9, 1, CC.FILL, CC.CENTER));

									//======== detectSIgnatureControlsPanelpanel ========
									{
										detectSIgnatureControlsPanelpanel.setName("detectSIgnatureControlsPanelpanel");
										detectSIgnatureControlsPanelpanel.setLayout(new FlowLayout());

										//---- detectedSignTypeLabel ----
										detectedSignTypeLabel.setText(bundle.getString("VerifForm.DetectedSignType"));
										detectedSignTypeLabel.setName("detectedSignTypeLabel");
										detectSIgnatureControlsPanelpanel.add(detectedSignTypeLabel);

										//---- docTypeToVerifLabel ----
										docTypeToVerifLabel.setForeground(new Color(215, 15, 49));
										docTypeToVerifLabel.setToolTipText(bundle.getString("ServerStatusForm.docTypeToVerifLabel.tooltip"));
										docTypeToVerifLabel.setName("docTypeToVerifLabel");
										detectSIgnatureControlsPanelpanel.add(docTypeToVerifLabel);
									}
									verifFilesCotrolsPanel.add(detectSIgnatureControlsPanelpanel, CC.xy(5, 3, CC.LEFT, CC.CENTER));

									//---- oryginalFileLabel ----
									oryginalFileLabel.setText(bundle.getString("VerifForm.OrginalFile"));
									oryginalFileLabel.setName("oryginalFileLabel");
									verifFilesCotrolsPanel.add(oryginalFileLabel, CC.xy(1, 5, CC.LEFT, CC.CENTER));

									//---- oryginalFileTextField ----
									oryginalFileTextField.setToolTipText(bundle.getString("ServerStatusForm.oryginalFileTextField.tooltip"));
									oryginalFileTextField.setName("oryginalFileTextField");
									verifFilesCotrolsPanel.add(oryginalFileTextField, new CellConstraints(5, 5, 1, 1, CC.FILL, CC.CENTER, new Insets(1, 0, 1, 0)));

									//---- browseOryginalFileButton2 ----
									browseOryginalFileButton2.setText(bundle.getString("ServerStatusForm.browseOryginalFileButton2.text"));
									browseOryginalFileButton2.setMinimumSize(new Dimension(100, 26));
									browseOryginalFileButton2.setMaximumSize(new Dimension(100, 26));
									browseOryginalFileButton2.setToolTipText(bundle.getString("ServerStatusForm.browseOryginalFileButton2.tooltip"));
									browseOryginalFileButton2.setName("browseOryginalFileButton2");
									browseOryginalFileButton2.addActionListener(e -> browseOryginalFileButton2ActionPerformed(e));
									verifFilesCotrolsPanel.add(browseOryginalFileButton2, CC.xy(9, 5, CC.FILL, CC.CENTER));
								}

								GroupLayout verifParamGroupPanelLayout = new GroupLayout(verifParamGroupPanel);
								verifParamGroupPanel.setLayout(verifParamGroupPanelLayout);
								verifParamGroupPanelLayout.setHorizontalGroup(
									verifParamGroupPanelLayout.createParallelGroup()
										.addGroup(verifParamGroupPanelLayout.createSequentialGroup()
											.addContainerGap()
											.addComponent(verifFilesCotrolsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
											.addContainerGap())
								);
								verifParamGroupPanelLayout.setVerticalGroup(
									verifParamGroupPanelLayout.createParallelGroup()
										.addGroup(verifParamGroupPanelLayout.createSequentialGroup()
											.addContainerGap()
											.addComponent(verifFilesCotrolsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
											.addContainerGap())
								);
							}
							verifControlPanel.add(verifParamGroupPanel, CC.xywh(2, 2, 3, 1, CC.FILL, CC.FILL));

							//======== extendedGroup ========
							{
								extendedGroup.setBorder(new TitledBorder(null, bundle.getString("VerifForm.ExtendedFileCtrlsGroup"), TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, null, new Color(215, 15, 49)));
								extendedGroup.setName("extendedGroup");

								//======== extendsControlsPanel ========
								{
									extendsControlsPanel.setName("extendsControlsPanel");
									extendsControlsPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

									//---- extendSignCheckBox ----
									extendSignCheckBox.setText(bundle.getString("ServerStatusForm.extendSignRadioButton.text"));
									extendSignCheckBox.setRolloverEnabled(false);
									extendSignCheckBox.setName("extendSignCheckBox");
									extendSignCheckBox.addItemListener(e -> extendSignCheckBoxItemStateChanged(e));
									extendsControlsPanel.add(extendSignCheckBox);

									//---- extendTypeComboBox ----
									extendTypeComboBox.setInheritsPopupMenu(true);
									// Starts disabled until extension is ticked.
									extendTypeComboBox.setEnabled(false);
									extendTypeComboBox.setName("extendTypeComboBox");
									extendsControlsPanel.add(extendTypeComboBox);

									//---- invisibleRadioButton ----
									invisibleRadioButton.setText("text");
									// Selected and hidden, and added to the format group, so the
									// group can hold a selection with no visible format chosen.
									invisibleRadioButton.setSelected(true);
									invisibleRadioButton.setVisible(false);
									invisibleRadioButton.setName("invisibleRadioButton");
									extendsControlsPanel.add(invisibleRadioButton);
								}

								GroupLayout extendedGroupLayout = new GroupLayout(extendedGroup);
								extendedGroup.setLayout(extendedGroupLayout);
								extendedGroupLayout.setHorizontalGroup(
									extendedGroupLayout.createParallelGroup()
										.addGroup(extendedGroupLayout.createSequentialGroup()
											.addGap(31, 31, 31)
											.addComponent(extendsControlsPanel, GroupLayout.PREFERRED_SIZE, 583, GroupLayout.PREFERRED_SIZE)
											.addContainerGap(226, Short.MAX_VALUE))
								);
								extendedGroupLayout.setVerticalGroup(
									extendedGroupLayout.createParallelGroup()
										.addGroup(extendedGroupLayout.createSequentialGroup()
											.addContainerGap()
											.addComponent(extendsControlsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
											.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								);
							}
							verifControlPanel.add(extendedGroup, CC.xywh(2, 4, 3, 1, CC.FILL, CC.FILL));

							//---- verifButton ----
							verifButton.setText(bundle.getString("VerifForm.VerificationButtonText"));
							verifButton.setToolTipText(bundle.getString("ServerStatusForm.verifButton.tooltip"));
							verifButton.setFont(verifButton.getFont().deriveFont(verifButton.getFont().getStyle() | Font.BOLD));
							verifButton.setName("verifButton");
							verifButton.addActionListener(e -> verifButtonActionPerformed(e));
							verifControlPanel.add(verifButton, CC.xy(4, 5, CC.RIGHT, CC.TOP));

							//======== verifBtnPanel ========
							{
								verifBtnPanel.setName("verifBtnPanel");
								verifBtnPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

								//---- clearVerifButton ----
								clearVerifButton.setText(bundle.getString("ServerStatusForm.clearVerifButton.text"));
								clearVerifButton.setToolTipText(bundle.getString("ServerStatusForm.clearVerifButton.tooltip"));
								clearVerifButton.setName("clearVerifButton");
								clearVerifButton.addActionListener(e -> clearVerifButtonActionPerformed(e));
								verifBtnPanel.add(clearVerifButton);

								//---- settingsButton ----
								settingsButton.setIcon(new ImageIcon(getClass().getResource("/settings.png")));
								settingsButton.setText(bundle.getString("VerifForm.SettingsButton"));
								settingsButton.setToolTipText(bundle.getString("ServerStatusForm.settingsButton.tooltip"));
								settingsButton.setName("settingsButton");
								settingsButton.addActionListener(e -> settingsButtonActionPerformed(e));
								verifBtnPanel.add(settingsButton);
							}
							verifControlPanel.add(verifBtnPanel, CC.xywh(3, 6, 2, 1, CC.RIGHT, CC.BOTTOM));
						}
						panel6.setViewportView(verifControlPanel);
					}
					verifTab.add(panel6);
				}
				controlTabPanel.addTab(bundle.getString("ServerStatusForm.VerifTab"), new ImageIcon(getClass().getResource("/verify.png")), verifTab);

				//======== encryptScrollTab ========
				{
					encryptScrollTab.setName("encryptScrollTab");

					//======== encryptTab ========
					{
						encryptTab.setName("encryptTab");
						encryptTab.setLayout(new FormLayout(
							"default, default:grow, default",
							"13dlu, top:default, 5dlu, 3*(default), default:grow, default"));

						//---- hSpacer5 ----
						hSpacer5.setPreferredSize(new Dimension(20, 10));
						hSpacer5.setName("hSpacer5");
						encryptTab.add(hSpacer5, CC.xy(1, 1, CC.FILL, CC.FILL));

						//---- vSpacer4 ----
						vSpacer4.setName("vSpacer4");
						encryptTab.add(vSpacer4, CC.xy(2, 1, CC.DEFAULT, CC.FILL));

						//---- hSpacer8 ----
						hSpacer8.setPreferredSize(new Dimension(20, 10));
						hSpacer8.setName("hSpacer8");
						encryptTab.add(hSpacer8, CC.xy(3, 1, CC.FILL, CC.FILL));

						//======== encryptFileGrupPanel ========
						{
							encryptFileGrupPanel.setBorder(new TitledBorder(null, bundle.getString("EncryptForm.EcnryptParameters"), TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, null, new Color(215, 15, 49)));
							encryptFileGrupPanel.setName("encryptFileGrupPanel");

							//======== encryptFilePanel ========
							{
								encryptFilePanel.setName("encryptFilePanel");
								encryptFilePanel.setLayout(new FormLayout(
									"right:default, $lcgap, default, $lcgap, default:grow, 2*($lcgap, default)",
									"2*(default, $ugap), default"));

								//---- encryptInFileLabel ----
								encryptInFileLabel.setText(bundle.getString("EncryptForm.EncryptFileLabel"));
								encryptInFileLabel.setName("encryptInFileLabel");
								encryptFilePanel.add(encryptInFileLabel, CC.xy(1, 1, CC.LEFT, CC.DEFAULT));

								//---- hSpacer12 ----
								hSpacer12.setMinimumSize(new Dimension(20, 12));
								hSpacer12.setPreferredSize(new Dimension(20, 10));
								hSpacer12.setName("hSpacer12");
								encryptFilePanel.add(hSpacer12, CC.xy(3, 1, CC.FILL, CC.FILL));

								//---- fileToEncryptTextField ----
								fileToEncryptTextField.setToolTipText(bundle.getString("ServerStatusForm.fileToEncryptTextField.tooltip"));
								fileToEncryptTextField.setName("fileToEncryptTextField");
								encryptFilePanel.add(fileToEncryptTextField, new CellConstraints(5, 1, 1, 1, CC.FILL, CC.CENTER, new Insets(1, 0, 1, 0)));

								//---- browseFileToEncryptButton ----
								browseFileToEncryptButton.setText(bundle.getString("ServerStatusForm.browseFileToEncryptButton.text"));
								browseFileToEncryptButton.setToolTipText(bundle.getString("ServerStatusForm.browseFileToEncryptButton.tooltip"));
								browseFileToEncryptButton.setName("browseFileToEncryptButton");
								browseFileToEncryptButton.addActionListener(e -> browseFileToEncryptButtonActionPerformed(e));
								encryptFilePanel.add(browseFileToEncryptButton, CC.xy(9, 1, CC.FILL, CC.DEFAULT));

								//---- encryptResultFileLabel ----
								encryptResultFileLabel.setText(bundle.getString("EncryptForm.EncryptResultFileLabel"));
								encryptResultFileLabel.setName("encryptResultFileLabel");
								encryptFilePanel.add(encryptResultFileLabel, CC.xy(1, 3, CC.LEFT, CC.DEFAULT));

								//---- encryptResultFileTextField ----
								encryptResultFileTextField.setToolTipText(bundle.getString("ServerStatusForm.encryptResultFileTextField.tooltip"));
								encryptResultFileTextField.setName("encryptResultFileTextField");
								encryptFilePanel.add(encryptResultFileTextField, new CellConstraints(5, 3, 1, 1, CC.FILL, CC.CENTER, new Insets(1, 0, 1, 0)));

								//---- browseResultEncryptFileButton ----
								browseResultEncryptFileButton.setText(bundle.getString("ServerStatusForm.browseResultEncryptFileButton.text"));
								browseResultEncryptFileButton.setToolTipText(bundle.getString("ServerStatusForm.browseResultEncryptFileButton.tooltip"));
								browseResultEncryptFileButton.setName("browseResultEncryptFileButton");
								browseResultEncryptFileButton.addActionListener(e -> browseResultEncryptFileButtonActionPerformed(e));
								encryptFilePanel.add(browseResultEncryptFileButton, CC.xy(9, 3, CC.FILL, CC.DEFAULT));

								//---- encAlgoLabel ----
								encAlgoLabel.setText(bundle.getString("EncryptForm.AlgoEncryptGorupTitle"));
								encAlgoLabel.setName("encAlgoLabel");
								encryptFilePanel.add(encAlgoLabel, CC.xy(1, 5, CC.LEFT, CC.DEFAULT));

								//======== encAlgoControlsPanel ========
								{
									encAlgoControlsPanel.setName("encAlgoControlsPanel");
									encAlgoControlsPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

									//---- aes128RadioButton ----
									aes128RadioButton.setText(bundle.getString("ServerStatusForm.aes128RadioButton.text"));
									aes128RadioButton.setRolloverEnabled(false);
									aes128RadioButton.setToolTipText(bundle.getString("ServerStatusForm.aes128RadioButton.tooltip"));
									aes128RadioButton.setName("aes128RadioButton");
									encAlgoControlsPanel.add(aes128RadioButton);

									//---- aes192RadioButton ----
									aes192RadioButton.setText(bundle.getString("ServerStatusForm.aes192RadioButton2.text"));
									aes192RadioButton.setRolloverEnabled(false);
									aes192RadioButton.setToolTipText(bundle.getString("ServerStatusForm.aes192RadioButton.tooltip"));
									aes192RadioButton.setName("aes192RadioButton");
									encAlgoControlsPanel.add(aes192RadioButton);

									//---- aes256RadioButton ----
									aes256RadioButton.setText(bundle.getString("ServerStatusForm.aes256RadioButton.text"));
									aes256RadioButton.setRolloverEnabled(false);
									aes256RadioButton.setToolTipText(bundle.getString("ServerStatusForm.aes256RadioButton.tooltip"));
									aes256RadioButton.setName("aes256RadioButton");
									encAlgoControlsPanel.add(aes256RadioButton);
								}
								encryptFilePanel.add(encAlgoControlsPanel, CC.xy(5, 5));
							}

							GroupLayout encryptFileGrupPanelLayout = new GroupLayout(encryptFileGrupPanel);
							encryptFileGrupPanel.setLayout(encryptFileGrupPanelLayout);
							encryptFileGrupPanelLayout.setHorizontalGroup(
								encryptFileGrupPanelLayout.createParallelGroup()
									.addGroup(GroupLayout.Alignment.TRAILING, encryptFileGrupPanelLayout.createSequentialGroup()
										.addContainerGap()
										.addComponent(encryptFilePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addContainerGap())
							);
							encryptFileGrupPanelLayout.setVerticalGroup(
								encryptFileGrupPanelLayout.createParallelGroup()
									.addGroup(encryptFileGrupPanelLayout.createSequentialGroup()
										.addComponent(encryptFilePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addContainerGap())
							);
						}
						encryptTab.add(encryptFileGrupPanel, CC.xy(2, 2, CC.FILL, CC.FILL));

						//======== recipientsPanel ========
						{
							recipientsPanel.setBorder(new TitledBorder(null, bundle.getString("EncryptForm.RecipientsGroupTitle"), TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, null, new Color(215, 15, 49)));
							recipientsPanel.setName("recipientsPanel");

							//======== panel2 ========
							{
								panel2.setName("panel2");
								panel2.setLayout(new FormLayout(
									"2*(default), default:grow, $ugap, 1dlu",
									"5*(default, $lgap), default"));

								//---- surNameLabel ----
								surNameLabel.setText(bundle.getString("EncryptForm.Surname"));
								surNameLabel.setName("surNameLabel");
								panel2.add(surNameLabel, CC.xy(1, 1, CC.LEFT, CC.DEFAULT));

								//---- hSpacer13 ----
								hSpacer13.setMinimumSize(new Dimension(20, 12));
								hSpacer13.setPreferredSize(new Dimension(20, 10));
								hSpacer13.setName("hSpacer13");
								panel2.add(hSpacer13, CC.xy(2, 1, CC.FILL, CC.FILL));

								//---- surnameTextField ----
								surnameTextField.setToolTipText(bundle.getString("EncryptForm.LegendDataCtrl"));
								surnameTextField.setName("surnameTextField");
								panel2.add(surnameTextField, new CellConstraints(3, 1, 1, 1, CC.FILL, CC.CENTER, new Insets(0, 0, 0, 1)));

								//---- firstNameLabel ----
								firstNameLabel.setText(bundle.getString("EncryptForm.FirstNameLabel"));
								firstNameLabel.setName("firstNameLabel");
								panel2.add(firstNameLabel, CC.xy(1, 3, CC.LEFT, CC.DEFAULT));

								//---- firstNameTextField ----
								firstNameTextField.setToolTipText(bundle.getString("EncryptForm.LegendDataCtrl"));
								firstNameTextField.setName("firstNameTextField");
								panel2.add(firstNameTextField, new CellConstraints(3, 3, 1, 1, CC.FILL, CC.CENTER, new Insets(0, 0, 0, 1)));

								//---- firstAndLastNameLabel ----
								firstAndLastNameLabel.setText(bundle.getString("EncryptForm.FirstAndLastNameLabel"));
								firstAndLastNameLabel.setName("firstAndLastNameLabel");
								panel2.add(firstAndLastNameLabel, CC.xy(1, 5, CC.LEFT, CC.DEFAULT));

								//---- firstAndLastNameTextField ----
								firstAndLastNameTextField.setToolTipText(bundle.getString("EncryptForm.LegendDataCtrl"));
								firstAndLastNameTextField.setName("firstAndLastNameTextField");
								panel2.add(firstAndLastNameTextField, new CellConstraints(3, 5, 1, 1, CC.FILL, CC.CENTER, new Insets(0, 0, 0, 1)));

								//---- idLabel ----
								idLabel.setText(bundle.getString("EncryptForm.IdLabel"));
								idLabel.setName("idLabel");
								panel2.add(idLabel, CC.xy(1, 7, CC.LEFT, CC.DEFAULT));

								//---- idTextField ----
								idTextField.setToolTipText(bundle.getString("EncryptForm.LegendDataCtrl"));
								idTextField.setName("idTextField");
								panel2.add(idTextField, new CellConstraints(3, 7, 1, 1, CC.FILL, CC.CENTER, new Insets(0, 0, 0, 1)));

								//---- loginLabel ----
								loginLabel.setText(bundle.getString("EncryptForm.LoginLabel"));
								loginLabel.setName("loginLabel");
								panel2.add(loginLabel, CC.xy(1, 9, CC.LEFT, CC.DEFAULT));

								//---- loginTextField ----
								loginTextField.setToolTipText(bundle.getString("EncryptForm.LegendDataCtrl"));
								loginTextField.setName("loginTextField");
								panel2.add(loginTextField, new CellConstraints(3, 9, 1, 1, CC.FILL, CC.CENTER, new Insets(0, 0, 0, 1)));

								//---- emailLabel ----
								emailLabel.setText(bundle.getString("EncryptForm.EmailLabel"));
								emailLabel.setName("emailLabel");
								panel2.add(emailLabel, CC.xy(1, 11, CC.LEFT, CC.DEFAULT));

								//---- emailTextField ----
								emailTextField.setToolTipText(bundle.getString("EncryptForm.LegendDataCtrl"));
								emailTextField.setName("emailTextField");
								panel2.add(emailTextField, new CellConstraints(3, 11, 1, 1, CC.FILL, CC.CENTER, new Insets(0, 0, 0, 1)));
							}

							GroupLayout recipientsPanelLayout = new GroupLayout(recipientsPanel);
							recipientsPanel.setLayout(recipientsPanelLayout);
							recipientsPanelLayout.setHorizontalGroup(
								recipientsPanelLayout.createParallelGroup()
									.addGroup(recipientsPanelLayout.createSequentialGroup()
										.addContainerGap()
										.addComponent(panel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addContainerGap())
							);
							recipientsPanelLayout.setVerticalGroup(
								recipientsPanelLayout.createParallelGroup()
									.addGroup(recipientsPanelLayout.createSequentialGroup()
										.addComponent(panel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addContainerGap())
							);
						}
						encryptTab.add(recipientsPanel, CC.xy(2, 4, CC.FILL, CC.FILL));

						//======== panel9 ========
						{
							panel9.setName("panel9");
							// 59 columns, with the encrypt button at column 57 and a spacer at 59,
							// push the button towards the right.
							panel9.setLayout(new FormLayout(
								"29*(default, $lcgap), default",
								"default"));

							//---- encryptButton ----
							encryptButton.setText(bundle.getString("EncryptForm.EncryptButton"));
							encryptButton.setToolTipText(bundle.getString("EncryptForm.EncryptButton.tooltip"));
							encryptButton.setFont(encryptButton.getFont().deriveFont(encryptButton.getFont().getStyle() | Font.BOLD));
							encryptButton.setName("encryptButton");
							encryptButton.addActionListener(e -> encryptButtonActionPerformed(e));
							panel9.add(encryptButton, CC.xy(57, 1, CC.RIGHT, CC.TOP));

							//---- hSpacer20 ----
							hSpacer20.setName("hSpacer20");
							panel9.add(hSpacer20, CC.xy(59, 1));
						}
						encryptTab.add(panel9, CC.xy(2, 5, CC.RIGHT, CC.DEFAULT));

						//---- vSpacer9 ----
						vSpacer9.setName("vSpacer9");
						encryptTab.add(vSpacer9, CC.xy(2, 7, CC.DEFAULT, CC.FILL));

						//======== encryptBtnPanel ========
						{
							encryptBtnPanel.setName("encryptBtnPanel");
							encryptBtnPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

							//---- sopelFormatCheckBox ----
							sopelFormatCheckBox.setText(bundle.getString("ServerStatusForm.encodePanel.sopelFileCheckBoxText"));
							sopelFormatCheckBox.setToolTipText(bundle.getString("ServerStatusForm.sopelFomatCheckBox.tooltipText"));
							sopelFormatCheckBox.setName("sopelFormatCheckBox");
							encryptBtnPanel.add(sopelFormatCheckBox);

							//---- clearEncryptButton ----
							clearEncryptButton.setText(bundle.getString("EncryptForm.ClearButton"));
							clearEncryptButton.setToolTipText(bundle.getString("ServerStatusForm.clearEncryptButton.tooltip"));
							clearEncryptButton.setName("clearEncryptButton");
							clearEncryptButton.addActionListener(e -> clearEncryptButtonActionPerformed(e));
							encryptBtnPanel.add(clearEncryptButton);

							//---- ldaptSettingsButton ----
							ldaptSettingsButton.setIcon(new ImageIcon(getClass().getResource("/settings.png")));
							ldaptSettingsButton.setText(bundle.getString("EncryptForm.SettingsLDAPButton"));
							ldaptSettingsButton.setToolTipText(bundle.getString("ServerStatusForm.ldapSettingsButton.tooltip"));
							ldaptSettingsButton.setName("ldaptSettingsButton");
							ldaptSettingsButton.addActionListener(e -> ldaptSettingsButtonActionPerformed(e));
							encryptBtnPanel.add(ldaptSettingsButton);
						}
						encryptTab.add(encryptBtnPanel, CC.xy(2, 8, CC.RIGHT, CC.DEFAULT));
					}
					encryptScrollTab.setViewportView(encryptTab);
				}
				controlTabPanel.addTab(bundle.getString("ServerStatusForm.EncryptTab"), new ImageIcon(getClass().getResource("/encrypt.png")), encryptScrollTab);

				//======== decryptScrollTab ========
				{
					decryptScrollTab.setName("decryptScrollTab");

					//======== decryptTab ========
					{
						decryptTab.setName("decryptTab");
						decryptTab.setLayout(new FormLayout(
							"default, default:grow, default",
							"21dlu, fill:default, 10dlu, fill:default, $lgap, default"));

						//---- hSpacer14 ----
						hSpacer14.setPreferredSize(new Dimension(20, 20));
						hSpacer14.setMinimumSize(new Dimension(20, 12));
						hSpacer14.setName("hSpacer14");
						decryptTab.add(hSpacer14, CC.xy(1, 1));

						//---- vSpacer5 ----
						vSpacer5.setName("vSpacer5");
						decryptTab.add(vSpacer5, CC.xy(2, 1, CC.FILL, CC.FILL));

						//---- hSpacer15 ----
						hSpacer15.setPreferredSize(new Dimension(20, 20));
						hSpacer15.setMinimumSize(new Dimension(20, 12));
						hSpacer15.setName("hSpacer15");
						decryptTab.add(hSpacer15, CC.xy(3, 1));

						//======== decryptFileGrupPanel ========
						{
							decryptFileGrupPanel.setBorder(new TitledBorder(null, bundle.getString("ServerStatusForm.decryptFileGrupPanel.border"), TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, null, new Color(215, 15, 49)));
							decryptFileGrupPanel.setName("decryptFileGrupPanel");

							//======== decryptFilePanel ========
							{
								decryptFilePanel.setName("decryptFilePanel");
								decryptFilePanel.setLayout(new FormLayout(
									"right:default, $lcgap, default, $lcgap, default:grow, 2*($lcgap, default)",
									"fill:default, $lgap, 4dlu, $lgap, fill:default"));

								//---- decryptFileLabel ----
								decryptFileLabel.setText(bundle.getString("ServerStatusForm.decryptFileLabel.text"));
								decryptFileLabel.setName("decryptFileLabel");
								decryptFilePanel.add(decryptFileLabel, CC.xy(1, 1, CC.LEFT, CC.DEFAULT));

								//---- hSpacer18 ----
								hSpacer18.setMinimumSize(new Dimension(20, 12));
								hSpacer18.setPreferredSize(new Dimension(20, 10));
								hSpacer18.setName("hSpacer18");
								decryptFilePanel.add(hSpacer18, CC.xy(3, 1));

								//---- fileToDecryptTextField ----
								fileToDecryptTextField.setToolTipText(bundle.getString("ServerStatusForm.fileToDecryptTextField.tooltip"));
								fileToDecryptTextField.setName("fileToDecryptTextField");
								decryptFilePanel.add(fileToDecryptTextField, new CellConstraints(5, 1, 1, 1, CC.FILL, CC.CENTER, new Insets(1, 0, 1, 0)));

								//---- hSpacer19 ----
								hSpacer19.setMinimumSize(new Dimension(20, 12));
								hSpacer19.setPreferredSize(new Dimension(20, 10));
								hSpacer19.setName("hSpacer19");
								decryptFilePanel.add(hSpacer19, CC.xy(7, 1));

								//---- browseFileToDecryptButton ----
								browseFileToDecryptButton.setText(bundle.getString("ServerStatusForm.browseFileToDecryptButton.text"));
								browseFileToDecryptButton.setIcon(null);
								browseFileToDecryptButton.setToolTipText(bundle.getString("ServerStatusForm.browseFileToDecryptButton.tooltip"));
								browseFileToDecryptButton.setName("browseFileToDecryptButton");
								browseFileToDecryptButton.addActionListener(e -> browseFileToDecryptButtonActionPerformed(e));
								decryptFilePanel.add(browseFileToDecryptButton, CC.xy(9, 1, CC.FILL, CC.FILL));

								//---- decryptResultFileLabel ----
								decryptResultFileLabel.setText(bundle.getString("ServerStatusForm.decryptResultFileLabel.text"));
								decryptResultFileLabel.setName("decryptResultFileLabel");
								decryptFilePanel.add(decryptResultFileLabel, CC.xy(1, 5, CC.LEFT, CC.DEFAULT));

								//---- decryptResultFileTextField ----
								decryptResultFileTextField.setToolTipText(bundle.getString("ServerStatusForm.decryptResultFileTextField.tooltip"));
								decryptResultFileTextField.setName("decryptResultFileTextField");
								decryptFilePanel.add(decryptResultFileTextField, new CellConstraints(5, 5, 1, 1, CC.FILL, CC.CENTER, new Insets(1, 0, 1, 0)));

								//---- browseResultDecryptFileButton ----
								browseResultDecryptFileButton.setText(bundle.getString("ServerStatusForm.browseResultDecryptFileButton.text"));
								browseResultDecryptFileButton.setToolTipText(bundle.getString("ServerStatusForm.browseResultDecryptFileButton.tooltip"));
								browseResultDecryptFileButton.setName("browseResultDecryptFileButton");
								browseResultDecryptFileButton.addActionListener(e -> browseResultDecryptFileButtonActionPerformed(e));
								decryptFilePanel.add(browseResultDecryptFileButton, CC.xy(9, 5, CC.FILL, CC.FILL));
							}

							GroupLayout decryptFileGrupPanelLayout = new GroupLayout(decryptFileGrupPanel);
							decryptFileGrupPanel.setLayout(decryptFileGrupPanelLayout);
							decryptFileGrupPanelLayout.setHorizontalGroup(
								decryptFileGrupPanelLayout.createParallelGroup()
									.addGroup(GroupLayout.Alignment.TRAILING, decryptFileGrupPanelLayout.createSequentialGroup()
										.addContainerGap()
										.addComponent(decryptFilePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addContainerGap())
							);
							decryptFileGrupPanelLayout.setVerticalGroup(
								decryptFileGrupPanelLayout.createParallelGroup()
									.addComponent(decryptFilePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							);
						}
						decryptTab.add(decryptFileGrupPanel, CC.xy(2, 2, CC.FILL, CC.FILL));

						//======== decryptBtnPanel ========
						{
							decryptBtnPanel.setName("decryptBtnPanel");
							decryptBtnPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

							//---- decryptButton ----
							decryptButton.setText(bundle.getString("DecryptForm.dectyprButton"));
							decryptButton.setToolTipText(bundle.getString("ServerStatusForm.decryptButton.tooltip"));
							decryptButton.setFont(decryptButton.getFont().deriveFont(decryptButton.getFont().getStyle() | Font.BOLD));
							decryptButton.setName("decryptButton");
							decryptButton.addActionListener(e -> decryptButtonActionPerformed(e));
							decryptBtnPanel.add(decryptButton);

							//---- clearDecryptButton ----
							clearDecryptButton.setText(bundle.getString("DecryptForm.ClearButton"));
							clearDecryptButton.setToolTipText(bundle.getString("ServerStatusForm.clearDecryptButton.tooltip"));
							clearDecryptButton.setName("clearDecryptButton");
							clearDecryptButton.addActionListener(e -> clearDecryptButtonActionPerformed(e));
							decryptBtnPanel.add(clearDecryptButton);
						}
						decryptTab.add(decryptBtnPanel, CC.xy(2, 4, CC.FILL, CC.DEFAULT));
					}
					decryptScrollTab.setViewportView(decryptTab);
				}
				controlTabPanel.addTab(bundle.getString("ServerStatusForm.DecryptTab"), new ImageIcon(getClass().getResource("/decrypt.png")), decryptScrollTab);
			}
			// Ten pixels of inset on the top, left and right of the tab pane.
			tabPanel.add(controlTabPanel, new CellConstraints(1, 1, 1, 1, CC.FILL, CC.FILL, new Insets(10, 10, 0, 10)));
		}
		add(tabPanel, BorderLayout.CENTER);

		//======== logLevelGroup ========
		{
			// Each group makes its radios mutually exclusive; the groups are not kept in fields.
			ButtonGroup logLevelGroup = new ButtonGroup();
			logLevelGroup.add(logLevelSimpleRadioButton);
			logLevelGroup.add(logLevelFullRadioButton);
		}

		//======== signFormGroup ========
		{
			ButtonGroup signFormGroup = new ButtonGroup();
			signFormGroup.add(xadesRadioButton);
			signFormGroup.add(cadesRadioButton);
			signFormGroup.add(padesRadioButton);
			signFormGroup.add(asicSRadioButton);
			signFormGroup.add(asicERadioButton);
			// The hidden radio lets clearVerifButtonActionPerformed clear the visible format
			// selection.
			signFormGroup.add(invisibleRadioButton);
		}

		//======== asicFormGroup ========
		{
			ButtonGroup asicFormGroup = new ButtonGroup();
			asicFormGroup.add(xadesAsicRadioButton);
			asicFormGroup.add(cadesAsicRadioButton);
		}

		//======== hashAlgorithmGroup ========
		{
			// SHA256 is pre-selected above, so this group always has exactly one hash chosen from
			// the start.
			ButtonGroup hashAlgorithmGroup = new ButtonGroup();
			hashAlgorithmGroup.add(sha256RadioButton);
			hashAlgorithmGroup.add(sha512RadioButton);
		}

		//======== packagingGroup ========
		{
			// Enveloped is preselected by the constructor, not here.
			ButtonGroup packagingGroup = new ButtonGroup();
			packagingGroup.add(envelopingRadioButton);
			packagingGroup.add(envelopedRadioButton);
			packagingGroup.add(detachedRadioButton);
		}

		//======== encryptionKeyGroup ========
		{
			// AES-128 is preselected by the constructor and again by
			// clearEncryptButtonActionPerformed.
			ButtonGroup encryptionKeyGroup = new ButtonGroup();
			encryptionKeyGroup.add(aes128RadioButton);
			encryptionKeyGroup.add(aes192RadioButton);
			encryptionKeyGroup.add(aes256RadioButton);
		}
	}

	// Variables declaration - do not modify
	private JPanel titlePanel;
	/**
	 * Holds the codes from lang, so its indices match those setLanguage uses.
	 */
	private JComboBox languageComboBox;
	/**
	 * Shows fileToSignListModel once initCustomListAndComponents sets the model.
	 */
	private JList fileToSignList;

	/**
	 * Attaches the static text area appender and a rolling file appender to the given logger, then
	 * starts the logger context. A console must be constructed first, because the text area
	 * appender is created in the constructor.
	 */
	public static void registerLogger(ch.qos.logback.classic.Logger logger) {
		LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
		createAndConfigureMainLoggerAppender(logger, lc);
		createAndConfigureJettyLoggerAppender(logger, lc);
		lc.start();
	}

	/**
	 * Binds the text area appender to the context, filters it by logger name and starts it before
	 * adding it to the logger.
	 */
	private static void createAndConfigureMainLoggerAppender(ch.qos.logback.classic.Logger logger, LoggerContext lc) {
		textAreaAppender.setContext(lc);
		try {
			// The text area filter is built with "jetty" and false and the file filter with
			// "jetty" and true; LoggerNameFilter decides from these which events each appender
			// takes.
			LoggerNameFilter mainLoggerFilter = new LoggerNameFilter("jetty", false);
			textAreaAppender.addFilter(mainLoggerFilter);
		} catch (LoggerException e) {
			e.printStackTrace();
		}
		textAreaAppender.start();

		logger.addAppender(textAreaAppender);
	}

	/**
	 * Builds a file appender writing logs/jetty-icb.log, rolled by day and size, with a pattern
	 * encoder and a name filter.
	 */
	private static void createAndConfigureJettyLoggerAppender(ch.qos.logback.classic.Logger logger, LoggerContext lc) {
		RollingFileAppender<ILoggingEvent> fileAppender = new RollingFileAppender<>();
		SizeAndTimeBasedRollingPolicy<ILoggingEvent> sizeAndTimeBasedRollingPolicy = new SizeAndTimeBasedRollingPolicy<>();
		// Rolls at 10 MB (10 * 1024 * 1024 bytes) per file, keeps 50 periods of history and caps
		// all archives at 750 MB.
		sizeAndTimeBasedRollingPolicy.setMaxFileSize(new FileSize(10 * 1024 * 1024));
		sizeAndTimeBasedRollingPolicy.setContext(lc);
		// %d gives a daily date and %i an index, so a day over 10 MB produces files numbered .0,
		// .1 and so on.
		sizeAndTimeBasedRollingPolicy.setFileNamePattern("logs/jetty_icb-%d{yyyy-MM-dd}.%i.log");
		sizeAndTimeBasedRollingPolicy.setMaxHistory(50);
		sizeAndTimeBasedRollingPolicy.setTotalSizeCap(new FileSize(750 * 1024 * 1024));
		// The policy is tied to its appender and started before the appender is.
		sizeAndTimeBasedRollingPolicy.setParent(fileAppender);
		sizeAndTimeBasedRollingPolicy.start();

		fileAppender.setRollingPolicy(sizeAndTimeBasedRollingPolicy);

		PatternLayoutEncoder ple = new PatternLayoutEncoder();
		// Each line holds date, level, thread, abbreviated logger name, source file and line, and
		// the message.
		ple.setPattern("%date %level [%thread] %logger{10} [%file:%line] %msg%n");
		ple.setContext(lc);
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
		// Started only after the encoder, policy and filter are set.
		fileAppender.start();
		logger.addAppender(fileAppender);
	}

	private void setLogAutoScroll() {
		DefaultCaret caret = (DefaultCaret)logTextArea.getCaret();
		// ALWAYS_UPDATE moves the caret with every insertion, so the log area scrolls to new lines
		// even when not focused.
		caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
	}

	/**
	 * Read when autodiagnose builds its test classes.
	 */
	public void setPlainPort(int plainPort) {
		this.plainPort = plainPort;
	}

	public void setSecurePort(int securePort) {
		this.securePort = securePort;
	}

	/**
	 * Read when autodiagnose builds its test classes.
	 */
	public void setServletPath(String servletPath) {
		this.servletPath = servletPath;
	}

	/**
	 * Removes the status block from the title strip; nothing here adds it back.
	 */
	public void hideConnectionPanel() {
		titlePanel.remove(connectionStatusPanel);
	}

	/**
	 * Parses the name as an AppConfigType constant; an unknown or wrongly cased name logs an error
	 * and leaves type unchanged, which is null on the constructor's call. A null name throws
	 * NullPointerException, which is not caught.
	 */
	public void setApplicationType(String apptype) {
		try {
			type = AppConfigType.valueOf(apptype);
		} catch (IllegalArgumentException e) {
            e.printStackTrace();
            dialogLog.error("setApplicationType exception: unknown AppConfigType");
		}
	}

	/**
	 * Removes the signing tab and the autodiagnose button, then the verification tab.
	 */
	public void hideSignVerifTabs() {
		controlTabPanel.remove(signScrollTab);
		logLevePanel.remove(autodiagnoseButton);
		hideVerifTabs();
	}

	/**
	 * Also marks verification hidden for the settings dialogs.
	 */
	public void hideVerifTabs() {
		controlTabPanel.remove(verifTab);
		hideVerifCertTab = true;
	}

	/**
	 * Removes both the encryption and decryption tabs.
	 */
	public void hideEncDecTabs() {
		controlTabPanel.remove(encryptScrollTab);
		controlTabPanel.remove(decryptScrollTab);
	}

	/**
	 * When the last certificate tab goes, the tab pane itself is removed from the config panel.
	 * Removing a tab can change the selection and trigger a certificate refresh through the pane's
	 * change listener.
	 */
	public void hideSignCertSelectTab() {
		userCertsTabsPanel.remove(signCertTab);
		if (userCertsTabsPanel.getTabCount() == 0){
			configPanel.remove(userCertsTabsPanel);
		}
		hideSignCertTab = true;
	}

	/**
	 * Same as hideSignCertSelectTab, for the encryption certificate.
	 */
	public void hideEncCertSelectTab() {
		userCertsTabsPanel.remove(encCertTab);
		if (userCertsTabsPanel.getTabCount() == 0){
			configPanel.remove(userCertsTabsPanel);
		}
		hideEncCertTab = true;
	}

	/**
	 * Sets enabled on the panel and on each direct child, recursing into children that pass the
	 * JPanel class-name check. It then disables the sign parameters again whenever suggested
	 * formats are on, whatever panel was passed.
	 */
	private void setPanelEnabled(JPanel panel, Boolean isEnabled) {
		panel.setEnabled(isEnabled);
		Component[] components = panel.getComponents();
		for (int i=0; i < components.length; i++) {
			if (components[i].getClass().getName() == "javax.swing.JPanel"){
				setPanelEnabled((JPanel) components[i], isEnabled);
			}
			components[i].setEnabled(isEnabled);
		}
		
		// sign parameters stay disabled while suggested sign formats are used
		if(this.checkBoxUseSuggestedSignFormats.isSelected()){
			// Keeps the sign parameters locked when a run re-enables the sign panel.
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

	/**
	 * The largest button is checked only when the large one fits; otherwise it is disabled as
	 * well.
	 */
	public void disableButtonsIfScaleTooBigForCurrentResolution() {
		buttonChangeFontSizeLarge.disableButtonIfScaleTooBigForCurrentResolution(this);
		if (buttonChangeFontSizeLarge.isEnabled()) {
			buttonChangeFontSizeLargest.disableButtonIfScaleTooBigForCurrentResolution(this);
		} else {
			buttonChangeFontSizeLargest.setEnabled(false);
		}
	}

	/**
	 * Collects the three font buttons, gives each its size, and wires mouse and key listeners,
	 * plus focus listeners off Windows, that resize the frame off Windows, change the fonts of the
	 * whole console and then fix the buttons panel. Ends by disabling sizes too big for the
	 * screen.
	 */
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
							// The frame is resized before the fonts change, then the buttons panel
							// layout and borders are fixed.
							resizeMainDialogIfNotWindows(button);
							button.changeFonts(rootComponent);
							resizeChangeFontSizeButtonsAndFixBorder();
						}
					}
				}));

		Consumer<ChangeFontSizeButton> addKeyListenersToFontSizeButtons =
				(button -> button.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Enter and Space apply the size here without the pointer test that the action
				// listener makes.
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

		// Off Windows, focus switches the background between opaque and transparent; on Windows
		// the content area is simply not filled.
		if (OsUtils.getOperatingSystmeType() != OsUtils.OSType.Windows) {
			addFocusListenerToFontSizeButton.accept(buttonChangeFontSizeStandard);
			addFocusListenerToFontSizeButton.accept(buttonChangeFontSizeLarge);
			addFocusListenerToFontSizeButton.accept(buttonChangeFontSizeLargest);
		} else {
			buttonChangeFontSizeStandard.setContentAreaFilled(false);
			buttonChangeFontSizeLarge.setContentAreaFilled(false);
			buttonChangeFontSizeLargest.setContentAreaFilled(false);
		}

		disableButtonsIfScaleTooBigForCurrentResolution();
	}

	/**
	 * Switches to standard size when another size is active and returns the size that was active,
	 * so reloadPreviousFontSizeIfNeeded can restore it.
	 */
	public ChangeFontSizeButton.FontSize bringFontSizeBackToStandardGetPreviousFontSize() {
		ChangeFontSizeButton.FontSize fontSize = ChangeFontSizeButton.getCurrentlyChosenFontSize();
		if (fontSize != ChangeFontSizeButton.FontSize.STANDARD) {
			buttonChangeFontSizeStandard.changeFonts(this);
		}
		return fontSize;
	}

	/**
	 * Reapplies LARGE or LARGEST, resizing the frame off Windows; STANDARD needs nothing. A null
	 * size makes the switch throw NullPointerException.
	 */
	public void reloadPreviousFontSizeIfNeeded(ChangeFontSizeButton.FontSize previousFontSize) {
		switch (previousFontSize) {
			case STANDARD:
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

	/**
	 * Recomputes the font buttons panel layout and marks the button of the current size.
	 */
	public void resizeChangeFontSizeButtonsAndFixBorder() {
		ChangeFontUtils.setCorrectChangeFontSizeButtonsPanelLayoutSpecs(fontSizeButtonsPanel);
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
		// An app type of CERTSIGN in any case selects the certSign texts, anything else secApp,
		// e.g. "certsign" gives key Accessibility.tabGroup.mainWindowTabs.certSign.
		final String appType = (RunArguments.getInstance().getAppType().equalsIgnoreCase("CERTSIGN")) ? "certSign" : "secApp";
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
