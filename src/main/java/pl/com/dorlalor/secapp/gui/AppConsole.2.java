package pl.com.dorlalor.secapp.gui;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.cert.X509Certificate;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.function.Supplier;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.eclo.sopel.types.DigestType;
import pl.com.dorlalor.eclo.sopel.types.SignatureType;
import pl.com.dorlalor.eclo.sopel.types.document.DocumentType;
import pl.com.dorlalor.pkcs11.exception.PKCS11OperationException;
import pl.com.dorlalor.provider.gui.impl.ChangeFontSizeButton;
import pl.com.dorlalor.provider.impl.UserConfiguration;
import pl.com.dorlalor.secapp.security.WaitFormManager;
import pl.com.dorlalor.secapp.utils.ConfigurationUtils;
import pl.com.dorlalor.secapp.utils.ExistingFileChooser;
import pl.com.dorlalor.secapp.utils.KeyStoreHelperException;
import pl.com.dorlalor.secapp.utils.KeystoreHelper;
import pl.com.dorlalor.secapp.websocket.WebSocketServerInstance;
import pl.com.dorlalor.secapp.websocket.commandArgs.AppConfigType;
import pl.com.dorlalor.utils.ComponentUtils;

public class AppConsole extends javax.swing.JPanel {

    /** Logger for dialog messages */
    static Logger dialogLog = LoggerFactory.getLogger(AppConsole.class.getName());

    private WaitFormManager waitForm;
    private ResourceBundle bundle;

    /** Shows the given certificate (or the one found by alias) in the panel and stores its info in the configuration. */
    private void readCrtData(KeystoreHelper.CrtType crtType, String crtAlias, X509CertDetailsPanel crtPanel, X509Certificate certificate) {
        try {
            X509Certificate crt = certificate;
            if ((certificate == null) && ((crtAlias != null) && (!crtAlias.isEmpty()))) {
                crt = KeystoreHelper.getCertificate(crtAlias, waitForm);
                // The lookup found nothing for the alias, so the user is asked whether to pick a
                // certificate instead. Controls are not refreshed by that selection because the
                // panel is set just below.
                if ((crt == null) && (JOptionPane.showConfirmDialog(null, ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("AppConsole.certinfoarea.loadCertFromFileError.text")), bundle.getString("AppConsole.certinfoarea.loadCertFromFileError.title"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)) {
                    crt = selectCertificate(crtType, false);
                }
            }
            crtPanel.setCertificateDetails(crt);
            // Only a certificate that was actually found or picked is written to the
            // configuration, so a failed lookup keeps the previously stored info.
            if (crt != null) {
                KeystoreHelper.saveSelectedCertInfoInConfig(crtType, crt);
            }
        } catch (Exception e) {
            PKCS11OperationException ex = KeystoreHelper.getPKCS11Exception(e);
            // A missing card gets its own three-way dialog. Every other failure is only logged and
            // the panel is cleared.
            if ((ex != null) && (ex.getCode() == PKCS11OperationException.PKCS11ErrorCode.E_NO_CARD)) {
                int ret = JOptionPane.showConfirmDialog(null, ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("AppConsole.certinfoarea.loadCertFromFileNoCardError.text")), bundle.getString("AppConsole.certinfoarea.loadCertFromFileNoCardError.title"), JOptionPane.YES_NO_OPTION);
                // YES shows the signing certificate data stored in the configuration, without a
                // card, and only if a subject was stored.
                if  (ret == JOptionPane.YES_OPTION) {
                    UserConfiguration cfg = UserConfiguration.getInstance();
                    if ((cfg.getCertSignSubject() != null) && (!cfg.getCertSignSubject().isEmpty())) {
                        signCertDetailsPanel.setCertificateDetails(cfg.getCertSignSubject(), cfg.getCertSignIssuer(), cfg.getCertSignSN(), cfg.getCertSignValidTo());
                    }
                } else if (ret == JOptionPane.NO_OPTION) {
                    // NO opens the certificate selection, which refreshes the certificate controls
                    // itself when a certificate is chosen.
                    selectCertificate(crtType);
                } else
                    crtPanel.clear();
            } else {
                if (crtType == KeystoreHelper.CrtType.ENCRYPT) {
                    dialogLog.error("Exception search encrypt certificate: " + e.getMessage());
                } else {
                    dialogLog.error("Exception search signature certificate: " + e.getMessage());
                }
                crtPanel.clear();
            }
        }
    }

    private X509CertDetailsPanel.OnChangeCertClickListener onSignClickListener = new X509CertDetailsPanel.OnChangeCertClickListener() {
        @Override
        public void action() {
            // The selection runs off the event dispatch thread because it may talk to the token.
            // An exception other than KeyStoreHelperException ends up in the worker's result and
            // is never shown, since get() is not called.
            new SwingWorker<Void, Void>() {
                @Override
                protected Void doInBackground() throws Exception {
                    selectCertificate(KeystoreHelper.CrtType.SIGNING);
                    return null;
                }
            }.execute();
        }
    };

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

    private javax.swing.DefaultListModel<String> fileToSignListModel;
    private JPanel titlePanel;
    private JPanel connectionStatusPanel;
    private JPanel panel8;
    private JPanel hSpacer21;
    private JPanel hSpacer11;
    private JLabel connectionStatusLabel;
    private JTextArea connectionStatusTextArea;
    private JSeparator separator6;
    private JButton helpLinkButton;
    private JPanel hSpacer22;
    private JLabel waitingLabel;
    private JPanel footerPanel;
    private JLabel applicationNameLabel;
    private JPanel footerRightPanel;
    private JPanel panel5;
    private ChangeFontSizeButton buttonChangeFontSizeStandard;
    private ChangeFontSizeButton buttonChangeFontSizeLarge;
    private ChangeFontSizeButton buttonChangeFontSizeLargest;
    private JComboBox languageComboBox;
    private JButton closeButton;
    private JPanel tabPanel;
    private JTabbedPane controlTabPanel;
    private JPanel serverTab;
    private JPanel dataPanel;
    private JScrollPane panel1;
    private JPanel configPanel;
    private JPanel vSpacer6;
    private JPanel keyTypePanel;
    private JLabel keyDeviceLabel;
    private JLabel keyDeviceValueLabel;
    private JLabel keyMediaLocationLabel;
    private JLabel keyMediaLocationValueLabel;
    private JTabbedPane userCertsTabsPanel;
    private JPanel signCertTab;
    private X509CertDetailsPanel signCertDetailsPanel;
    private JPanel encCertTab;
    private X509CertDetailsPanel encCertDetailsPanel;
    private JSeparator separator3;
    private JPanel logLevePanel;
    private JLabel logLevelLabel;
    private JPanel panel4;
    private JRadioButton logLevelSimpleRadioButton;
    private JRadioButton logLevelFullRadioButton;
    private JPanel hSpacer9;
    private JCheckBox checkBoxScaling;
    private JRadioButton radioButtonScaling;
    private JButton autodiagnoseButton;
    private JButton saveLogButton;
    private JButton cancelAutodiagnosisButton;
    private JPanel hSpacer1;
    private JScrollPane logScrollPanel;
    private JTextArea logTextArea;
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
    private JList fileToSignList;
    private JPanel panel7;
    private JPanel vSpacer11;
    private JButton browseFileToSignButton;
    private JPanel vSpacer7;
    private JButton removeFileToSignButton;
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
    private JRadioButton xadesRadioButton;
    private JRadioButton cadesRadioButton;
    private JRadioButton padesRadioButton;
    private JRadioButton asicSRadioButton;
    private JRadioButton asicERadioButton;
    private JLabel asicFormatLabel;
    private JPanel asicSignTypePanel;
    private JRadioButton xadesAsicRadioButton;
    private JRadioButton cadesAsicRadioButton;
    private JLabel hashAlgorithmLabel;
    private JPanel panel3;
    private JRadioButton sha256RadioButton;
    private JRadioButton sha512RadioButton;
    private JLabel packagingLabel;
    private JPanel packagingPanel;
    private JRadioButton envelopingRadioButton;
    private JRadioButton envelopedRadioButton;
    private JRadioButton detachedRadioButton;
    private JPanel hSpacer10;
    private JCheckBox base64EnodingCheckBox;
    private JCheckBox signAllFilesAtOnce;
    private JLabel levelLabel;
    private JComboBox levelSignComboBox;
    private JPanel vSpacer8;
    private JButton signingButton;
    private JPanel signButtonPanel;
    private JCheckBox checkBoxUseSuggestedSignFormats;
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
    private JCheckBox extendSignRadioButton;
    private JComboBox extendTypeComboBox;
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
    private JPanel signFilePanel2;
    private JLabel encryptInFileLabel;
    private JPanel hSpacer12;
    private JTextField fileToEncryptTextField;
    private JButton browseFileToEncryptButton;
    private JLabel encryptResultFileLabel;
    private JTextField encryptResultFileTextField;
    private JButton browseResultEncryptFileButton;
    private JLabel label2;
    private JPanel encAlgoControlsPanel;
    private JRadioButton aes128RadioButton;
    private JRadioButton aes192RadioButton2;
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
    private JLabel label7;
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
     * Selects a certificate and refreshes the certificate controls with it.
     */
    private X509Certificate selectCertificate(KeystoreHelper.CrtType crtType) {
        return selectCertificate(crtType, true);
    }

    /**
     * Returns the chosen certificate, or null when nothing was chosen: cancel, an empty store or
     * an error. The caller cannot tell these cases apart from the return value.
     */
    private X509Certificate selectCertificate(KeystoreHelper.CrtType crtType, boolean refreshCertsControls) {
        try {
            X509Certificate selCert = KeystoreHelper.selectCertificate(WebSocketServerInstance.getAppWindow(), crtType, waitForm);
            if ((selCert != null) && refreshCertsControls) {
                refreshSelectedCertsControls(selCert);
            }
            return selCert;
        } catch (KeyStoreHelperException e) {
            if (e.getErrCode() == KeystoreHelper.KeyStoreErrCode.CRT_NOT_FOUND) {
                // No certificate of this type exists, so an empty-storage message is shown instead
                // of an error.
                MessageDialog dialog = new MessageDialog(getParent(), ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("MainApp.enptystorage")), "");
                dialog.setVisible(true);
            } else {
                KeystoreHelper.KeyStoreErrCode errCode = e.getErrCode();
                if (errCode != KeystoreHelper.KeyStoreErrCode.CANCELED_BY_USER) {
                    // The error code name is used as the error text when the exception has no
                    // message, so the dialog and log are never blank.
                    String errorInfo = ((e.getMessage() != null) && (!e.getMessage().isEmpty())) ? e.getMessage() : errCode.name();
                    dialogLog.error("exception while changing cert: " + errorInfo);
                    showErrorDialog(bundle.getString("KeyStoreHelper.errorSearchCertificate"), errorInfo);
                } else {
                    // Cancelling is not an error and only goes to the debug log.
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
        connectionStatusTextArea.setToolTipText(bundle.getString("AppConsole.toolTip.connectionStatus"));
        saveLogButton.setToolTipText(bundle.getString("AppConsole.toolTip.saveLogButton"));
        logTextArea.setToolTipText(bundle.getString("AppConsole.toolTip.logTextArea"));
        closeButton.setToolTipText(bundle.getString("AppConsole.toolTip.closeButton"));
        languageComboBox.setToolTipText(bundle.getString("AppConsole.toolTip.languageComboBox"));
        helpLinkButton.setToolTipText(bundle.getString("AppConsole.toolTip.helpLinkButton"));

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
        // This must run before setToolTip and any other use of the bundle field, which is null
        // until here.
        bundle = ResourceBundle.getBundle("serverstatusform");
        new ExistingFileChooser();
        // UIManager values are global, so these button texts apply to every option pane shown
        // afterwards in the application, not just this panel's.
        UIManager.put("OptionPane.cancelButtonText", bundle.getString("OptionPane.cancelButtonText"));
        UIManager.put("OptionPane.noButtonText", bundle.getString("OptionPane.noButtonText"));
        UIManager.put("OptionPane.yesButtonText", bundle.getString("OptionPane.yesButtonText"));
    }

    /**
     * Overwrites the file with the whole log area content, using the platform default charset of
     * FileWriter.
     */
    private void writeLogToFile(File file) {
        PrintWriter writer = null;
        try {
            // Only opening the file can reach the catch below. PrintWriter does not throw on write
            // failures; it only sets its error flag.
            writer = new PrintWriter(new FileWriter(file, false));

            String logs = logTextArea.getText();
            writer.write(logs);
            // The success dialog appears before the writer is closed, so the text is flushed to
            // disk only after the user dismisses it.
            JOptionPane.showMessageDialog(this, ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("ServerStatusForm.logSaveSuccess")));
        } catch (IOException e) {
            MessageDialog dialog = new MessageDialog(this, ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("ServerStatusForm.logSaveError")), bundle.getString("ServerStatusForm.error"));
            dialog.setVisible(true);
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    /**
     * ASiC containers always use detached packaging here: enveloping and enveloped are disabled
     * while the ASiC controls are visible. Passing null would fail when unboxing.
     */
    private void showASiCFormatControls(Boolean visible) {
        asicFormatLabel.setVisible(visible);
        asicSignTypePanel.setVisible(visible);
        if (visible) {
            detachedRadioButton.setSelected(true);
        }

        // When suggested formats are in use, enabling of the packaging buttons is left alone.
        if (!checkBoxUseSuggestedSignFormats.isSelected()) {
            detachedRadioButton.setEnabled(true);
            envelopingRadioButton.setEnabled(!visible);
            envelopedRadioButton.setEnabled(!visible);
        }
    }

    /**
     * Returns null when no format is selected, or when an ASiC type is selected but neither inner
     * format is.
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
     * Returns null when no packaging button is selected.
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
     * Returns null when neither digest button is selected.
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

    private String getSignatureLevel() {
        // Throws NullPointerException when the combo box has no selection.
        return Objects.requireNonNull(levelSignComboBox.getSelectedItem()).toString();
    }

    /**
     * The state change is not checked, so a button losing its selection also runs its branch. The
     * branch is chosen by source alone.
     */
    private void docTypeRadioButtonItemStateChanged(ItemEvent e) {
        if (e == null) {
            return;
        }
        if (e.getSource() == xadesRadioButton) {
            showASiCFormatControls(false);
            if (!checkBoxUseSuggestedSignFormats.isSelected()) {
                envelopingRadioButton.setEnabled(true);
                detachedRadioButton.setEnabled(true);
                envelopedRadioButton.setEnabled(true);
            }
            // For XAdES, the Base64 option is shown only for enveloping. It is never hidden again
            // in this branch.
            if (envelopingRadioButton.isSelected()) {
                base64EnodingCheckBox.setVisible(true);
            }
        } else if (e.getSource() == cadesRadioButton) {
            showASiCFormatControls(false);
            if (!checkBoxUseSuggestedSignFormats.isSelected()) {
                envelopingRadioButton.setEnabled(true);
                detachedRadioButton.setEnabled(true);
                // CAdES has no enveloped form, so an enveloped choice is switched to enveloping
                // below. This switch happens even when suggested formats are in use.
                envelopedRadioButton.setEnabled(false);
                base64EnodingCheckBox.setVisible(false);
            }
            if (envelopedRadioButton.isSelected()) {
                envelopingRadioButton.setSelected(true);
            }
        } else if (e.getSource() == padesRadioButton) {
            showASiCFormatControls(false);
            if (!checkBoxUseSuggestedSignFormats.isSelected()) {
                envelopedRadioButton.setEnabled(true);
                envelopingRadioButton.setEnabled(false);
                detachedRadioButton.setEnabled(false);
                base64EnodingCheckBox.setVisible(false);
            }
            // PAdES is always enveloped, whatever the suggested-formats setting.
            envelopedRadioButton.setSelected(true);
        } else if ((e.getSource() == asicSRadioButton) || (e.getSource() == asicERadioButton)) {
            showASiCFormatControls(true);
            base64EnodingCheckBox.setVisible(false);
        }
        // Passing null marks a programmatic call, which resets the sign-all-at-once box to its
        // configured default.
        showSignAllFilesAtOnceCheckboxIfPossible(null);
    }

    /**
     * A null event means a format change, and a non-null one means the user toggled the checkbox.
     * Only the format change resets the selection to the default, so the user's choice is kept.
     */
    private void showSignAllFilesAtOnceCheckboxIfPossible(ChangeEvent e) {
        Supplier<Boolean> isAsicSelected = () -> asicERadioButton.isSelected();
        Supplier<Boolean> isXadesDetachedSelected = () -> (xadesRadioButton.isSelected() && detachedRadioButton.isSelected() );
        boolean isCalledByChangeCheckboxValue = (e != null);

        // Signing all files at once is offered only for ASiC-E. For every other format it is
        // hidden and unselected.
        if (isAsicSelected.get()) {
            signAllFilesAtOnce.setVisible(true);
            if (!isCalledByChangeCheckboxValue) {
                signAllFilesAtOnce.setSelected(ConfigurationUtils.isMultipleSignatureDefault());
            }
        } else {
            signAllFilesAtOnce.setVisible(false);
            signAllFilesAtOnce.setSelected(false);
        }

        // A single target file and a target directory are mutually exclusive. Exactly one of the
        // two control sets is visible, depending on the checkbox.
        targetSingleFileLabel.setVisible(signAllFilesAtOnce.isSelected());
        targetSingleFileButton.setVisible(signAllFilesAtOnce.isSelected());
        targetSingleFileTextField.setVisible(signAllFilesAtOnce.isSelected());

        resultFileLabel.setVisible(!signAllFilesAtOnce.isSelected());
        browseSignedFileButton.setVisible(!signAllFilesAtOnce.isSelected());
        signedFilesDirectoryTextField.setVisible(!signAllFilesAtOnce.isSelected());
    }

    private void formSignStateChanged(ChangeEvent e) {
    }

    AppConfigType type;
    private String servletPath;
    private int plainPort;
    private int securePort;

}
