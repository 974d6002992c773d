package pl.com.dorlalor.secapp.gui;

import ch.qos.logback.classic.Level;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.font.TextAttribute;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.util.XMLResourceDescriptor;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.svg.SVGDocument;
import pl.com.dorlalor.eclo.sopel.types.SopelExtensionType;
import pl.com.dorlalor.ksp.KspKeyStoreProvider;
import pl.com.dorlalor.provider.gui.impl.ChangeFontSizeButton;
import pl.com.dorlalor.provider.impl.UserConfiguration;
import pl.com.dorlalor.secapp.security.WaitFormManager;
import pl.com.dorlalor.secapp.utils.ConfigurationUtils;
import pl.com.dorlalor.secapp.utils.ExistingFileChooser;
import pl.com.dorlalor.secapp.utils.KeystoreHelper;
import pl.com.dorlalor.secapp.websocket.WebSocketServerInstance;
import pl.com.dorlalor.secapp.websocket.commandArgs.AppConfigType;
import pl.com.dorlalor.utils.ChangeFontUtils;
import pl.com.dorlalor.utils.OsUtils;

public class AppConsole extends javax.swing.JPanel {

    private DefaultListModel<String> fileToSignListModel;

    private javax.swing.JPanel panel8;
    private javax.swing.JTextArea connectionStatusTextArea;
    private javax.swing.JButton helpLinkButton;
    private javax.swing.JLabel applicationNameLabel;
    private javax.swing.JComboBox languageComboBox;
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
    private javax.swing.JList fileToSignList;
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
    private javax.swing.JComboBox levelSignComboBox;
    private javax.swing.JCheckBox checkBoxUseSuggestedSignFormats;
    private javax.swing.JComboBox extendTypeComboBox;
    private javax.swing.JRadioButton aes128RadioButton;
    AppConfigType type;
    static Logger dialogLog = LoggerFactory.getLogger(AppConsole.class.getName());
    String[] lang = {"EN", "PL"};
    public static String helpURI = "http://www.vendor.example";
    private WaitFormManager waitForm;

    public interface OnChangeLanguageListener {

        void actionClose();
    }

    public interface OnCloseListener {

        void actionClose();
    }

    public enum ConnectionStatus {
        CONNECTED,
        DISCONNECTED,
        DESKTOP,
        UNKNOWN
    }

    private boolean isSignFormatConfigurationChangeExpectedFlag = true;

    /**
     * Runs after every change to the file list. While the suggested-formats box is selected,
     * nothing is changed and the flag is left as it is, so a pending skip carries over to the
     * first change after the box is cleared. Otherwise, clearing the flag skips exactly one
     * recomputation, because it is always set back to true afterwards.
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
     * getBounds is relative to the parent, so its origin is moved to the screen position before
     * comparing it with the pointer's screen coordinates. getLocationOnScreen throws if the
     * component is not showing.
     */
    public static boolean isMouseWithinComponent(Component c) {
        Point mousePos = MouseInfo.getPointerInfo().getLocation();

        Rectangle bounds = c.getBounds();
        bounds.setLocation(c.getLocationOnScreen());

        return bounds.contains(mousePos);
    }

    private String currentDirectoryPath = null;
    private Boolean hideSignCertTab = false;
    private Boolean hideEncCertTab = false;
    private Boolean hideVerifCertTab = false;
    private ResourceBundle bundle;
    private Boolean enableActionChangeLanguage = false;
    private OnCloseListener onCloseListener;
    private OnChangeLanguageListener onChangeLanguage;
    private ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
    private static JTextAreaAppender textAreaAppender;
    private String AutoFillsignedFileTextField;
    LDAPSettingsDialog ldapDlg = null;
    private List<ChangeFontSizeButton> fontSizeButtonList = null;

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public void setOnChangeLanguage(OnChangeLanguageListener onChangeLanguage) {
        this.onChangeLanguage = onChangeLanguage;
    }

    public void refreshDeviceCrtInfo() {
        UserConfiguration cfg = UserConfiguration.getInstance();

        switch (cfg.getSelectedType()) {
            case PROVIDER_TYPE_CSP:
                keyDeviceValueLabel.setText("CSP/KSP");
                keyMediaLocationLabel.setText("");
                keyMediaLocationValueLabel.setText("");
                // Only the CSP/KSP choice registers the KSP provider. Choices without a file path
                // clear both location labels.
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

    public void setConnectionStatus(ConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
        upadateConnectionStatusTextArea(connectionStatus);
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    private void upadateConnectionStatusTextArea(ConnectionStatus connectionStatus) {
        String connectionStatusTxt;
        Color foregroundColor;
        // UNKNOWN and any other value share the default branch.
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

        // Matching is exact and case-sensitive. Any value other than "PL" or "EN" selects index 1,
        // the same as "PL".
        switch (language) {
            case "PL":
                languageComboBox.setSelectedIndex(1);
                break;
            case "EN":
                languageComboBox.setSelectedIndex(0);
                break;
            default:
                languageComboBox.setSelectedIndex(1);
                break;
        }
    }

    private void suggestFileFormatForSpecificFile(String filepath) {
        String fileExtension = FilenameUtils.getExtension(filepath);
        // This applies the same XML/PDF/other split as the whole-list check, but for a single
        // path.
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
     * Returns true only when the list is non-empty and not made up solely of XML files or solely
     * of PDF files. Examples: {a.xml, b.XML} selects XAdES and returns false; {a.pdf} selects
     * PAdES and returns false; {a.pdf, b.xml} or a single c.txt takes the middle branch and
     * returns true; an empty list changes nothing and returns false.
     */
    private boolean changeDefaultSignatureAlgorithmAndReturnIfMixedExtensions() {
        if (fileToSignListModel.isEmpty()) {
            return false;
        }

        // Each flag is set to true when at least one file of that kind is found. Extensions are
        // compared case-insensitively, and a file with no extension counts as "other".
        AtomicBoolean pdfFileAbsent = new AtomicBoolean(false);
        AtomicBoolean xmlFileAbsent = new AtomicBoolean(false);
        AtomicBoolean otherFileAbsent = new AtomicBoolean(false);

        IntStream.range(0, fileToSignListModel.size()).forEachOrdered((i) -> {
            String fileExtension = FilenameUtils.getExtension(fileToSignListModel.getElementAt(i));

            switch (fileExtension.toLowerCase()) {
                case "xml":
                    xmlFileAbsent.set(true);
                    break;
                case "pdf":
                    pdfFileAbsent.set(true);
                    break;
                default:
                    otherFileAbsent.set(true);
                    break;
            }
        });

        if (xmlFileAbsent.get() && !pdfFileAbsent.get() && !otherFileAbsent.get()) {
            xadesRadioButton.setSelected(true);
        } else if (xmlFileAbsent.get() || !pdfFileAbsent.get() || otherFileAbsent.get()) {
            (ConfigurationUtils.isMultipleSignatureDefault() ? asicERadioButton : cadesRadioButton).setSelected(true);
            return true;
        } else {
            padesRadioButton.setSelected(true);
        }
        return false;
    }

    private void initCustomListAndComponents() {
        initComponents();

        userCertsTabsPanel.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                JPanel selectedPane = (JPanel) userCertsTabsPanel.getSelectedComponent();
                // Every tab must be a JPanel whose first child is an X509CertDetailsPanel, or
                // these casts fail. A reload happens only when the panel has no certificate yet,
                // so returning to a tab does not read it again.
                X509CertDetailsPanel selectedCertPanel = (X509CertDetailsPanel) selectedPane.getComponent(0);
                if (!selectedCertPanel.isCertLoaded()) {
                    refreshSelectedCertsControls();
                }
            }

        });

        fileToSignListModel = new DefaultListModel<>();
        // Any addition, removal or change in the list recomputes the suggested signature format.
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
        fileToSignList.setModel(fileToSignListModel);
        fileToSignList.setDropMode(DropMode.INSERT);
        fileToSignList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Remove is enabled only while at least one entry is selected.
                removeFileToSignButton.setEnabled(!fileToSignList.isSelectionEmpty());
            }
        });
        fileToSignList.setTransferHandler(new TransferHandler() {
            @Override
            public boolean canImport(TransferHandler.TransferSupport support) {
                // Only file-list drops are accepted; text or other data is refused.
                if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    return false;
                }
                return true;
            }

            @Override
            public boolean importData(TransferHandler.TransferSupport support) {
                try {
                    List<File> droppedFiles = (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                    for (File file : droppedFiles) {
                        // Duplicates are detected by absolute path. Each addElement fires
                        // intervalAdded, so the format suggestion runs again once per added file.
                        if (!fileToSignListModel.contains(file.getAbsolutePath())) {
                            fileToSignListModel.addElement(file.getAbsolutePath());
                        }
                    }
                } catch (UnsupportedFlavorException | IOException e) {
                    return false;
                }
                return true;
            }

        });

        setFontButtonsListenersAndParameters();
        addDocTypeListenersToPackagingAndAsicTypeRadios();
    }

    public AppConsole(String appletType) {
        this.setApplicationType(appletType);
        initCustomListAndComponents();

        List<String> keys = Collections.list(UIManager.getDefaults().keys())
                .stream().map(Object::toString).filter((s) -> s.contains("disabled")).collect(Collectors.toList());

        for (String k : keys) {
            // && binds tighter than ||: a key matches if it contains "Text" but not "TextField",
            // or if it contains "Foreground". For example, "Button.disabledText" matches, while
            // "TextField.disabledBackground" does not. These are global UIManager defaults, so
            // they affect every component created afterwards, not only this panel.
            if (k.contains("Text") && !k.contains("TextField") || k.contains("Foreground")) {
                UIManager.put(k, new Color(90, 90, 90));
            }
        }
        UIManager.put("TextField.inactiveForeground", new Color(90, 90, 90));

        // Reapplies the look and feel so this panel picks up the colours set above.
        SwingUtilities.updateComponentTreeUI(this);

        waitForm = new WaitFormManager(WebSocketServerInstance.getAppWindow(), true);

        JSVGCanvas svg = new JSVGCanvas();
        try {
            InputStream resource = getClass().getClassLoader().getResourceAsStream("icon.svg");
            String parser = XMLResourceDescriptor.getXMLParserClassName();
            SAXSVGDocumentFactory f = new SAXSVGDocumentFactory(parser);
            // If the resource is missing or cannot be parsed, the exception is ignored and the
            // canvas is still added, just empty.
            SVGDocument svgDocument = f.createSVGDocument("file://svg", resource);
            svg.setSVGDocument(svgDocument);
        } catch (Exception ex) {
        }

        svg.setVisible(true);
        svg.setSize(new Dimension(250, 60));
        svg.setFocusable(false);
        svg.setDisableInteractions(true);
        panel8.add(svg);
        panel8.setFocusable(false);
        panel8.setVisible(true);

        ExistingFileChooser efc = new ExistingFileChooser();

        translateJavaWindow();
        setToolTip();
        // textAreaAppender is static, so each new AppConsole replaces it. The log-level listeners
        // read the field when an event arrives, so an older instance's radio buttons act on the
        // newest appender.
        textAreaAppender = new JTextAreaAppender();
        textAreaAppender.setTextArea(logTextArea);

        Font logFont = new Font("Segoe UI", Font.PLAIN, 12);
        logTextArea.setFont(logFont);

        try {
            URI uriInstance = new URI("http://vendor.example");

        } catch (URISyntaxException ex) {
            ex.printStackTrace();
        }

        helpLinkButton.setForeground(new Color(0, 0, 153));
        Font helpLinkButtonFont = helpLinkButton.getFont();
        Map helpLinkButtonAttributes = helpLinkButtonFont.getAttributes();
        helpLinkButtonAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        helpLinkButton.setFont(helpLinkButtonFont.deriveFont(helpLinkButtonAttributes));
        helpLinkButton.setHorizontalAlignment(SwingConstants.LEFT);
        helpLinkButton.setBorderPainted(false);
        helpLinkButton.setOpaque(false);
        helpLinkButton.setContentAreaFilled(false);

        envelopedRadioButton.setSelected(true);
        xadesAsicRadioButton.setSelected(true);
        aes128RadioButton.setSelected(true);
        // These defaults are applied after the listeners are attached in
        // initCustomListAndComponents, so they fire the item listeners.
        xadesRadioButton.setSelected(true);

        extendTypeComboBox.setModel(new DefaultComboBoxModel<>(new SopelExtensionType[]{SopelExtensionType.T, SopelExtensionType.A}));
        levelSignComboBox.setModel(new DefaultComboBoxModel<>(new String[]{"BES", "T"}));

        for (String l : lang) {
            languageComboBox.addItem(l);
        }
        // Must run after the items are added: setSelectedIndex throws for an index outside the
        // combo's current size. Index 0 is "EN" and index 1 is "PL", matching the order of lang.
        setLanguage(Locale.getDefault().toString());

        // Set only after the initial selection, so anything that checks this flag sees false while
        // that first selection is being made.
        enableActionChangeLanguage = true;

        //Sets proper action when change certificate button is clicked
        this.signCertDetailsPanel.setOnChangeCertClickListener(onSignClickListener);
        this.encCertDetailsPanel.setOnChangeCertClickListener(onEncryptClickListener);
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
        this.closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (onCloseListener != null) {
                    onCloseListener.actionClose();
                }
            }
        });

        logLevelSimpleRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // 1 is ItemEvent.SELECTED. Deselection events are ignored, so only the newly
                // selected button sets the level.
                if (e.getStateChange() == 1) {
                    //selected
                    textAreaAppender.setLevel(Level.INFO);
                }
            }
        });
        logLevelFullRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == 1) {
                    //selected
                    textAreaAppender.setLevel(Level.TRACE);
                }
            }
        });
        saveLogButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                JFileChooser fc = new JFileChooser();
                // This pattern has no colons, so the default name, for example
                // log<year>_<month>_<day>-<hour>_<minute>_<second>, is a valid file name on
                // Windows too.
                String date = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss").format(new Date());
                String defaultSaveName = System.getProperty("user.home") + "/log" + date;
                fc.setSelectedFile(new File(defaultSaveName));

                FileNameExtensionFilter filter = new FileNameExtensionFilter("xml files (*.log)", "log");
                fc.setFileFilter(filter);

                int returnVal = fc.showSaveDialog(AppConsole.this);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = fc.getSelectedFile();
                    // ".log" is appended only when the name has no extension; a name such as
                    // report.txt is kept as it is.
                    if (FilenameUtils.getExtension(file.getName()).isEmpty()) {
                        file = new File(file.toString() + ".log");
                    }
                    writeLogToFile(file);
                }
            }
        });

        // Called after the item listener is registered, so the appender starts at INFO.
        logLevelSimpleRadioButton.setSelected(true);
        setLogAutoScroll();
        setConnectionStatus(ConnectionStatus.DISCONNECTED);
        changeLockStateOfSignFormatConfiguration();

        if (OsUtils.getOperatingSystmeType() == OsUtils.OSType.Windows) {
            languageComboBox.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                        // On Windows, the space key opens the language list.
                        languageComboBox.showPopup();
                    }
                }
            });
        }

        setAccessibleTooltips();

        // The autodiagnose button is disabled when the configuration type is DESKTOP.
        if (type == AppConfigType.DESKTOP) {
            autodiagnoseButton.setEnabled(false);
        }

        // Deferred until the current event has been processed, so the wait form is brought to the
        // front after this panel has been built.
        SwingUtilities.invokeLater(() -> {
            waitForm.moveFront();
        });
    }

    private void addDocTypeListenersToPackagingAndAsicTypeRadios() {
        // The packaging radios and the two ASiC radios share one handler.
        envelopedRadioButton.addItemListener(this::docTypeRadioButtonItemStateChanged);
        envelopingRadioButton.addItemListener(this::docTypeRadioButtonItemStateChanged);
        detachedRadioButton.addItemListener(this::docTypeRadioButtonItemStateChanged);

        xadesAsicRadioButton.addItemListener(this::docTypeRadioButtonItemStateChanged);
        cadesAsicRadioButton.addItemListener(this::docTypeRadioButtonItemStateChanged);
    }

    public void addBorderToCurrentFontSizeButton() {
        ChangeFontUtils.changeCurrentlySelectedButtonBorder(fontSizeButtonList, ChangeFontSizeButton.getCurrentlyChosenFontSize());
    }


    public void setHelpLink(String link) {
        // helpURI is static and read at click time, so this affects every instance from the next
        // click onward.
        helpURI = link;
    }

    public void loadCertificateDataAndRefreshUI() {
        // A null certificate is passed on to readCrtData for both tabs.
        loadCertificateDataAndRefreshUI(null);
    }

    public void loadCertificateDataAndRefreshUI(X509Certificate certificate) {
        UserConfiguration cfg = UserConfiguration.getInstance();

        refreshDeviceCrtInfo();

        // Only the certificate shown on the selected tab is read: index 0 is signing and index 1
        // is encryption. Hidden tabs are skipped.
        if (!hideSignCertTab && userCertsTabsPanel.getSelectedIndex() == 0) {
            String signCertDetailsTitle = bundle.getString("ServerStatusForm.signCertDetailsTitle");
            readCrtData(KeystoreHelper.CrtType.SIGNING, cfg.getCertSignAlias(), signCertDetailsPanel, certificate);
        }

        if (!hideEncCertTab && userCertsTabsPanel.getSelectedIndex() == 1) {
            String signEncryptDetailsTitle = bundle.getString("ServerStatusForm.signEncryptDetailsTitle");
            readCrtData(KeystoreHelper.CrtType.ENCRYPT, cfg.getCertEncAlias(), encCertDetailsPanel, certificate);
        }
    }

    public void refreshSelectedCertsControls() {
        refreshSelectedCertsControls(null);
    }

    public void refreshSelectedCertsControls(X509Certificate certificate) {
        // Loads the data on a worker thread while holding the crypto-provider refresh semaphore.
        // The finally block releases it even if loading throws. Such an exception stays inside the
        // worker, because get() is never called.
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
}
