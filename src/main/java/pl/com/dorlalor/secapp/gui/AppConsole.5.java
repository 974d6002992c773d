package pl.com.dorlalor.secapp.gui;

import com.talronor.security.eclo.ws.wersigncrypt.ws.EnhancedVerificationResultWithCertInfo;
import com.talronor.security.eclo.ws.wersigncrypt.ws.ReportData;
import com.talronor.security.eclo.ws.wersigncrypt.ws.SopelStatus;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.eclo.sopel.types.DigestType;
import pl.com.dorlalor.secapp.security.SecurityFactory;
import pl.com.dorlalor.secapp.types.VerificationReportType;
import pl.com.dorlalor.secapp.utils.CommonUtils;
import pl.com.dorlalor.secapp.utils.ConfigurationUtils;
import pl.com.dorlalor.secapp.utils.ResultUtils;
import pl.com.dorlalor.secapp.utils.SignerHelper;
import pl.com.dorlalor.secapp.utils.VerificationUtils;
import pl.com.dorlalor.secapp.websocket.WebSocketServerInstance;
import pl.com.dorlalor.utils.ComponentUtils;
import pl.com.dorlalor.utils.OsUtils;

/**
 * Panel handling signature verification and LDAP-based file encryption and decryption. Each long
 * operation runs in a SwingWorker while its controls are disabled.
 */
@SuppressWarnings("serial")
public class AppConsole extends javax.swing.JPanel {
	static Logger dialogLog = LoggerFactory.getLogger(AppConsole.class.getName());
	private Boolean hideVerifCertTab = false;
	private ResourceBundle bundle;
	LDAPSettingsDialog ldapDlg = null;
	private javax.swing.JTextField targetSingleFileTextField;
	private javax.swing.JPanel verifControlPanel;
	private javax.swing.JTextField fileToVerifTextField;
	private javax.swing.JButton browseFileToVerifButton;
	private javax.swing.JLabel docTypeToVerifLabel;
	private javax.swing.JTextField oryginalFileTextField;
	private javax.swing.JCheckBox extendSignRadioButton;
	private javax.swing.JComboBox extendTypeComboBox;
	private javax.swing.JRadioButton invisibleRadioButton;
	private javax.swing.JPanel encryptFileGrupPanel;
	private javax.swing.JTextField fileToEncryptTextField;
	private javax.swing.JButton browseFileToEncryptButton;
	private javax.swing.JTextField encryptResultFileTextField;
	private javax.swing.JButton browseResultEncryptFileButton;
	private javax.swing.JRadioButton aes128RadioButton;
	private javax.swing.JPanel recipientsPanel;
	private javax.swing.JTextField surnameTextField;
	private javax.swing.JTextField firstNameTextField;
	private javax.swing.JTextField firstAndLastNameTextField;
	private javax.swing.JTextField idTextField;
	private javax.swing.JTextField loginTextField;
	private javax.swing.JTextField emailTextField;
	private javax.swing.JPanel encryptBtnPanel;
	private javax.swing.JCheckBox sopelFormatCheckBox;
	private javax.swing.JButton ldaptSettingsButton;
	private javax.swing.JPanel decryptFileGrupPanel;
	private javax.swing.JTextField fileToDecryptTextField;
	private javax.swing.JButton browseFileToDecryptButton;
	private javax.swing.JTextField decryptResultFileTextField;
	private javax.swing.JButton browseResultDecryptFileButton;
	private javax.swing.JPanel decryptBtnPanel;

	private void verifButtonActionPerformed(ActionEvent e) {
		// Created on the event thread before the worker starts, so the worker uses this instance.
		final SecurityFactory verificator = new SecurityFactory(WebSocketServerInstance.getAppWindow());
		if (fileToVerifTextField.getText().isEmpty()) {
			MessageDialog dialog = new MessageDialog(this.getParent(), ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("VerifForm.requiredFileToVerif")),
					bundle.getString("SecurityForm.BadParameter"));
			dialog.setVisible(true);
			// doClick runs the browse handler at once, so the field is read again afterwards. If
			// the user picked nothing, verification stops.
			browseFileToVerifButton.doClick();
			if (fileToVerifTextField.getText().isEmpty()) {
				return;
			}
		}
		// A missing service address stops verification before the panel is disabled and the worker
		// starts.
		final String werAddress = ConfigurationUtils.getWSWERAddress();
		if (werAddress == null) {
			MessageDialog dialog = new MessageDialog(this.getParent(), ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("VerifForm.wrongWSWERAddress")),
					bundle.getString("SecurityForm.BadParameter"));
			dialog.setVisible(true);
			return;
		}

		// Disabled here and re-enabled in the worker's finally block, so only one verification
		// runs from this panel at a time.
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
					// Files that fail the size check are not read or sent; the finally block still
					// restores the panel.
					if (!CommonUtils.checkFileToVerifySize((JFrame) SwingUtilities.getWindowAncestor(AppConsole.this.getParent()), filePath, bundle)) {
						return null;
					}
					inFile = CommonUtils.getFileContentB64(fileToVerifTextField.getText());
					inFileName = CommonUtils.getFileName(fileToVerifTextField.getText());

					if (!oryginalFileTextField.getText().isEmpty()) {
						orgFile = CommonUtils.getFileContentB64(oryginalFileTextField.getText());
						orgFileName = CommonUtils.getFileName(oryginalFileTextField.getText());
					}
					result = verificator.extVerifyFile(getExtendedForm(), inFileName, inFile, orgFileName, orgFile, werAddress, docTypeToVerifLabel.getText());
				}
				catch (Exception ex) {
					// The error level gets only a fixed message; the stack trace is logged at
					// debug level.
					dialogLog.error("An error occurred while verifying the signature");
					dialogLog.debug("", ex);
					String msg = "";
					// A message mentioning WSDL is reported as the verification service being
					// unavailable, with the raw message appended.
					if (ex.getMessage() != null && ex.getMessage().contains("WSDL")) {
						msg = bundle.getString("ServerStatusForm.werServiceUnavailableError") + "\n" + ex.getMessage();
					}
					else {
						// Otherwise the cause's message is preferred, falling back to the
						// exception's own text when there is no cause.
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
					// Runs on every exit from the try, including the early return after a failed
					// size check and after an exception, so the panel is never left disabled.
					setPanelEnabled(verifControlPanel, true);
					// setPanelEnabled re-enables every control in the panel, so the extension type
					// combo box is disabled again unless extending is selected.
					if (!extendSignRadioButton.isSelected()) {
						extendTypeComboBox.setEnabled(false);
					}
				}
				// Null here means the size check failed or an exception was already reported, so
				// nothing more is shown.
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
						// Both the signed file and the original file are hashed with SHA-1 for the
						// report.
						String hashAlgo = DigestType.SHA1.toString();
						String inFileHash = CommonUtils.getFileHash(fileToVerifTextField.getText(), hashAlgo);
						String orgFileHash = null;
						// An original-file hash exists only when an original file was given, since
						// orgFileName is set only in that case.
						if (orgFileName != null && !orgFileName.isEmpty()) {
							orgFileHash = CommonUtils.getFileHash(oryginalFileTextField.getText(), hashAlgo);
						}
						ReportData report = null;
						try {
							// Mac OS gets a PDF report; every other system gets HTML.
							report = verificator.getVerificationReport(result,
									(OsUtils.getOperatingSystmeType() == OsUtils.OSType.MacOs) ? VerificationReportType.PDF : VerificationReportType.HTML, inFileName, inFileHash,
									orgFileName, orgFileHash, Locale.getDefault().toString(), werAddress);
						}
						catch (Exception e) {
							dialogLog.error("An error occurred while generating verification report");
							dialogLog.debug("", e);
							showErrorDialog(e.getMessage(), e.toString());
						}
						// A null report means the exception above was already shown. A report with
						// a non-success status shows its operation error instead.
						if (report != null && report.getSopelStatus() == SopelStatus.OPERATION_SUCCESS) {
							// The File is built before the form is cleared on the next line,
							// because clearing empties the field this path is read from.
							final File f = new File(fileToVerifTextField.getText());
							clearVerifButtonActionPerformed(null);
							// Copies into final locals, because the anonymous Runnable may only
							// capture effectively final variables and these locals are assigned
							// more than once above.
							final String orgFile1 = orgFile;
							final String orgFileName1 = orgFileName;
							final EnhancedVerificationResultWithCertInfo result1 = result;
							final String inFile1 = inFile;
							final String inFileName1 = inFileName;
							final ReportData report1 = report;
							final String orgFileHash1 = orgFileHash;
							try {
								// The report window is created on the event dispatch thread rather
								// than on this worker thread.
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										ReportForm frm = new ReportForm();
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
	 * Clearing also resets the radio group to its invisible choice.
	 */
	private void clearVerifButtonActionPerformed(ActionEvent e) {
		fileToVerifTextField.setText("");
		oryginalFileTextField.setText("");
		invisibleRadioButton.setSelected(true);
	}

	private void settingsButtonActionPerformed(ActionEvent e) {
		// The flag controls whether the settings dialog hides its verification certificate tab.
		SignVerifSettingsDialog confDialog = new SignVerifSettingsDialog((JFrame) SwingUtilities.getWindowAncestor(AppConsole.this.getParent()), hideVerifCertTab);
		confDialog.setVisible(true);
	}

	private void browseFileToEncryptButtonActionPerformed(ActionEvent e) {
		String selectedFile = CommonUtils.existingFileChoose(this, fileToEncryptTextField.getText(), null);
		if (selectedFile != null) {
			fileToEncryptTextField.setText(selectedFile);
			// Picking an input always overwrites the result path with the input path plus ".enc";
			// for example "a.pdf" gives "a.pdf.enc".
			encryptResultFileTextField.setText(selectedFile + ".enc");
		}
	}

	private void browseResultEncryptFileButtonActionPerformed(ActionEvent e) {
		String startPath = "";
		if (encryptResultFileTextField.getText().length() > 0) {
			startPath = encryptResultFileTextField.getText();
		}
		else {
			if (fileToEncryptTextField.getText().length() > 0) {
				// With no result path set, the suggestion is derived from the input file in the
				// same way as when browsing for it.
				startPath = fileToEncryptTextField.getText() + ".enc";
			}
		}

		String selectedFile = CommonUtils.overwriteFileChooser(this, startPath, false, 1);
		if (selectedFile != null) {
			encryptResultFileTextField.setText(selectedFile);
		}
	}

	private void encryptButtonActionPerformed(ActionEvent e) {
		// An invalid LDAP setup opens the settings dialog, then checks again. If it is still
		// invalid, encryption stops.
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
		// Surname is the only recipient field that is required; the others may stay empty.
		if (surnameTextField.getText().isEmpty()) {
			MessageDialog dialog = new MessageDialog(this.getParent(), ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("EncryptForm.requireSurnameParam")),
					bundle.getString("SecurityForm.BadParameter"));
			dialog.setVisible(true);
			return;
		}
		// Overwrite confirmation happens before the panels are disabled. Declining leaves the form
		// unchanged.
		if (!CommonUtils.checkOverwriteFile(this.getParent(), encryptResultFileTextField.getText(), bundle)) {
			return;
		}
		final SecurityFactory secFactory = new SecurityFactory(WebSocketServerInstance.getAppWindow());
		// All three encryption panels are disabled together and re-enabled together in the
		// worker's finally block.
		setPanelEnabled(encryptFileGrupPanel, false);
		setPanelEnabled(recipientsPanel, false);
		setPanelEnabled(encryptBtnPanel, false);
		SwingWorker<Void, Void> sw = new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				try {
					String inFile = CommonUtils.getFileContentB64(fileToEncryptTextField.getText());
					// Empty recipient fields are sent as null rather than as empty strings.
					String userId = (idTextField.getText().length() == 0) ? null : idTextField.getText();
					String userSN = (surnameTextField.getText().length() == 0) ? null : surnameTextField.getText();
					String userL = (firstAndLastNameTextField.getText().length() == 0) ? null : firstAndLastNameTextField.getText();
					String userLogin = (loginTextField.getText().length() == 0) ? null : loginTextField.getText();
					String userG = (firstNameTextField.getText().length() == 0) ? null : firstNameTextField.getText();
					String userMail = (emailTextField.getText().length() == 0) ? null : emailTextField.getText();
					// A configured limit of zero or less is sent as null; for example 0 becomes
					// null and 50 stays 50.
					Integer limitResult = (ConfigurationUtils.appCfg.ldapLimit <= 0) ? null : ConfigurationUtils.appCfg.ldapLimit;
					String encKey = getEncKey().toString();
					String result = secFactory.ldapInit(ConfigurationUtils.appCfg.ldapHost, ConfigurationUtils.appCfg.ldapPort, ConfigurationUtils.appCfg.ldapLogin,
							ConfigurationUtils.appCfg.ldapPass, ConfigurationUtils.appCfg.ldapbaseDN, (ConfigurationUtils.appCfg.isSecured ? 1 : 0));
					// A result starting with "0" means success. Encryption runs only if the LDAP
					// init succeeded; otherwise the init result itself falls through to the error
					// branch below.
					if (result.startsWith("0")) {
						result = secFactory.encryptFile(userId, userSN, userL, userLogin, userG, userMail, limitResult, encKey, fileToEncryptTextField.getText(), inFile,
								sopelFormatCheckBox.isSelected());
					}

					// On failure, part 1 of the result is shown as the error text. On success, the
					// same part is written as the output file content.
					if (!result.startsWith("0")) {
						showErrorDialog(bundle.getString("EncryptForm.EncryptError"), ResultUtils.getResultPart(result, 1));
					}
					else {
						String resultB64 = ResultUtils.getResultPart(result, 1);
						CommonUtils.writeToFile(encryptResultFileTextField.getText(), resultB64);
						// The form is cleared only after the output file has been written.
						clearEncryptButtonActionPerformed(null);
						MessageDialog dialog = new MessageDialog(AppConsole.this.getParent(), ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("EncryptForm.EncryptSuccessMsg")),
								bundle.getString("Forms.SuccessTitle"));
						dialog.setVisible(true);
					}
				}
				catch (Exception ex) {
					showErrorDialog(bundle.getString("EncryptForm.EncryptError"), ex.getMessage());
					// The finally block still re-enables the panels after this return.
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

	private void clearEncryptButtonActionPerformed(ActionEvent e) {
		encryptResultFileTextField.setText("");
		fileToEncryptTextField.setText("");
		surnameTextField.setText("");
		firstNameTextField.setText("");
		firstAndLastNameTextField.setText("");
		idTextField.setText("");
		loginTextField.setText("");
		emailTextField.setText("");
		// Clearing resets the algorithm choice to AES-128.
		aes128RadioButton.setSelected(true);
	}

	private void ldaptSettingsButtonActionPerformed(ActionEvent e) {
		// At most one LDAP settings dialog is shown at a time. A new one is made only if none
		// exists or the previous one is no longer visible.
		if (ldapDlg == null || !ldapDlg.isVisible()) {
			ldapDlg = new LDAPSettingsDialog((JFrame) SwingUtilities.getWindowAncestor(AppConsole.this.getParent()));
			ldapDlg.setVisible(true);
		}
	}

	private void browseFileToDecryptButtonActionPerformed(ActionEvent e) {
		String selectedFile = CommonUtils.existingFileChoose(this, fileToDecryptTextField.getText(), new FileFilter[] { new FileNameExtensionFilter(bundle.getString("DecryptForm.fileFilter")
				+ " (*.enc)", "enc") });
		if (selectedFile != null) {
			fileToDecryptTextField.setText(selectedFile);
			// Choosing an encrypted file always replaces the result path with one derived from it.
			decryptResultFileTextField.setText(CommonUtils.getDecFilePath(selectedFile));
		}
	}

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

		String selectedFile = CommonUtils.overwriteFileChooser(this, startPath, false, 1);
		if (selectedFile != null) {
			decryptResultFileTextField.setText(selectedFile);
		}
	}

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
				// After browsing, the result path is derived again from the chosen input file.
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
						// A service error ending with "encryption.nokey" is replaced by the
						// localized no-key message; other errors are shown as returned.
						if (errorString.endsWith("encryption.nokey")) {
							errorString = bundle.getString("DecryptForm.Error.EncryptionNoKey");
						}
						showErrorDialog(bundle.getString("DecryptForm.DecryptError"), errorString);
					}
					else {
						String resultB64 = ResultUtils.getResultPart(result, 1);
						CommonUtils.writeToFile(decryptResultFileTextField.getText(), resultB64);
						clearDecryptButtonActionPerformed(null);
						MessageDialog dialog = new MessageDialog(AppConsole.this.getParent(), ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("DecryptForm.DecryptSuccessMsg")),
								bundle.getString("Forms.SuccessTitle"));
						dialog.setVisible(true);
					}
				}
				catch (Exception ex) {
					// Exceptions are reported by message only, and the finally block still
					// re-enables the panels.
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

	private void panel8ComponentShown(ComponentEvent e) {
	}

	private void targetSingleFileActionPerformed(ActionEvent e) {
		try {
			// The save dialog title is changed only for this chooser and restored in finally, so
			// later choosers get the default title even if this one throws.
			UIManager.put("FileChooser.saveDialogTitleText", bundle.getString("FileChooser.saveDialogTitleTextASiC_E"));
			String selectedFile = CommonUtils.overwriteFileChooser(this, SignerHelper.getSignedFilePath(getDocumentTypeFormat(), getSignatureType(), "signature.xml"), false,
					0);
			if (selectedFile != null) {
				targetSingleFileTextField.setText(selectedFile);
			}
		}
		finally {
			UIManager.put("FileChooser.saveDialogTitleText", bundle.getString("FileChooser.saveDialogTitleText"));
		}
	}

	private void signAllFilesAtOnceStateChanged(ChangeEvent e) {
		showSignAllFilesAtOnceCheckboxIfPossible(e);
	}

	private void signAllFilesAtOnceActionEvent(ActionEvent e) {

	}

}
