package pl.com.dorlalor.secapp.gui;

import java.io.File;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.stream.IntStream;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import pl.com.dorlalor.eclo.sopel.types.SignatureType;
import pl.com.dorlalor.eclo.sopel.types.document.DocumentType;
import pl.com.dorlalor.eclo.sopel.types.document.FileDocument;
import pl.com.dorlalor.secapp.security.SecurityFactory;
import pl.com.dorlalor.secapp.utils.CommonUtils;
import pl.com.dorlalor.secapp.utils.ConfigurationUtils;
import pl.com.dorlalor.secapp.utils.FileChooserFilter;
import pl.com.dorlalor.secapp.utils.ResultUtils;
import pl.com.dorlalor.secapp.utils.SignerHelper;
import pl.com.dorlalor.secapp.websocket.WebSocketServerInstance;
import pl.com.dorlalor.utils.ComponentUtils;

public class AppConsole extends javax.swing.JPanel {

    static Logger dialogLog = LoggerFactory.getLogger(AppConsole.class.getName());
    private boolean isSignFormatConfigurationChangeExpectedFlag = true;

    private String currentDirectoryPath = null;
    private Boolean hideVerifCertTab = false;

    // BUNDLE
    private ResourceBundle bundle;

    // AUTOFILLS
    private String AutoFillsignedFileTextField;

    private DefaultListModel<String> fileToSignListModel;
    private JPanel signControlsPanel;
    private JList fileToSignList;
    private JTextField signedFilesDirectoryTextField;
    private JTextField targetSingleFileTextField;
    private JRadioButton asicERadioButton;
    private JCheckBox base64EnodingCheckBox;
    private JCheckBox signAllFilesAtOnce;
    private JCheckBox checkBoxUseSuggestedSignFormats;
    private JTextField fileToVerifTextField;
    private JLabel docTypeToVerifLabel;
    private JTextField oryginalFileTextField;

    private void signingButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Signing needs at least one file in the list.
        if (fileToSignListModel.size() == 0) {
            MessageDialog dialog = new MessageDialog(this.getParent(),
                    ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("SignForm.filesRequired")), bundle.getString("SecurityForm.BadParameter"));
            dialog.setVisible(true);
            return; // method cannot be invoked without filenames
        }

        SecurityFactory sgn = new SecurityFactory(WebSocketServerInstance.getAppWindow());


        String level = getSignatureLevel();
        // Returns silently, with no dialog.
        if (level == null || level.isEmpty())
            return; // handler cannot be invoked in this state

        // A "T" level (compared case-insensitively) needs a configured TSA address.
        if (ConfigurationUtils.getTSAAddress() == null && level.compareToIgnoreCase("T") == 0) {
            MessageDialog dialog = new MessageDialog(this.getParent(),
                    ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("SignForm.badTSAAddress")), bundle.getString("SecurityForm.BadParameter"));
            dialog.setVisible(true);
            return;
        }

        // Declared outside the worker so the outer catch can still report messages gathered before
        // the failure.
        StringBuilder errorSummary = new StringBuilder();
        // Signing runs in a SwingWorker so the event thread is not blocked during long operations.
        new SwingWorker<Void, Void>(){
            @Override
            protected Void doInBackground() throws Exception {
                try {
                    // 0 means all succeeded. Any nonzero value marks a failure.
                    AtomicInteger resultSummary = new AtomicInteger(0);
                    setPanelEnabled(signControlsPanel, false);

                    // Snapshot of the list taken once, because successful files are removed from
                    // the model inside the loops below. Iterating the live model would skip
                    // entries.
                    String[] originalFilepaths = Arrays.copyOf(fileToSignListModel.toArray(), fileToSignListModel.size(), String[].class);
                    String packing = getSignatureType().toString();
                    String docType = getDocumentTypeFormat().toString();
                    // XML display is requested only for plain XAdES.
                    boolean showXml = getDocumentTypeFormat() == DocumentType.XadES;

                    try {
                        // Besides testing, isSignAllFilesAtOnce may select the ASiC-E radio button
                        // and refresh the target field. Because size() > 1 is checked first, that
                        // only happens with two or more files.
                        if (fileToSignListModel.size() > 1 && isSignAllFilesAtOnce(docType, packing)) { // all files signed together at single package
                            // Re-read after isSignAllFilesAtOnce, which may have switched the
                            // selection to ASiC-E, so the packing and type computed above can be
                            // stale.
                            packing = getSignatureType().toString();
                            docType = getDocumentTypeFormat().toString();
                            String targetFilePathString = targetSingleFileTextField.getText();

                            if (targetFilePathString.isEmpty()) {
                                showErrorDialog(bundle.getString("SignForm.SignError"), "Ścieżka docelowa nie może być pusta" );
                                return null;
                            }
                            File targetFile = Paths.get(targetFilePathString).toFile();

                            // An existing target must be a writable file, and an existing
                            // directory is rejected. A new target needs an existing writable
                            // parent directory.
                            if (targetFile.exists()) {
                                if (targetFile.isFile()) {
                                    if (!targetFile.canWrite()) {
                                        showErrorDialog(bundle.getString("SignForm.SignError"), "Wskazany plik jest nieosiągalny" );
                                        return null;
                                    }
                                } else if (targetFile.isDirectory()) {
                                    showErrorDialog(bundle.getString("SignForm.SignError"), "Ścieżka docelowa musi wskazywać na plik" );
                                    return null;
                                }
                            } else {
                                File targetParent = targetFile.getParentFile();
                                // getParentFile is null for a bare file name, which is treated as
                                // a missing directory.
                                if (targetParent != null && targetParent.exists()) {
                                    if (!targetParent.isDirectory() || !targetParent.canWrite()) {
                                        showErrorDialog(bundle.getString("SignForm.SignError"), "Pplik nie jest poprzedzony właściwym katalogiem lub katalog nie jest dostępny do zapisu" );
                                        return null;
                                    }
                                } else {
                                    showErrorDialog(bundle.getString("SignForm.SignError"), "Nie znaleziono katalogu docelowego pliku" );
                                    return null;
                                }
                            }

                            // False means the user refused to overwrite an existing file.
                            if (!CommonUtils.checkOverwriteFile(getParent(), targetFilePathString, bundle)) { // no overwrite
                                setPanelEnabled(signControlsPanel, true);
                                updateRadioButtonsLocks();
                                dialogLog.info("This file already exists: " + targetFilePathString);
                                return null;
                            }

                            String result = sgn.signFile(originalFilepaths, targetFilePathString, docType, level, packing, ConfigurationUtils.getTSAAddress(), showXml, signedFilesDirectoryTextField.getText(), getDigestType(), base64EnodingCheckBox.isSelected());
                            // Part 0 of the result is a numeric code where 0 means success. A
                            // non-numeric part throws, and the catch below records it as -1.
                            int res = Integer.parseInt(ResultUtils.getResultPart(result, 0));
                            if (res != 0) {
                                resultSummary.set(res);
                                errorSummary.append(ResultUtils.getResultPart(result, 1)).append("\n");
                            } else {
                                // Cleared after any successful signing, even if later files fail.
                                isSignFormatConfigurationChangeExpectedFlag = false;
                                for (String originalFilepath : originalFilepaths) {
                                    if (!fileToSignListModel.removeElement(originalFilepath)) {
                                        dialogLog.error("Following file cannot be removed from list: " + originalFilepath);
                                    }
                                }
                            }
                        } else { // all files signed separately
                            for (String originalFilepath : originalFilepaths) {
                                // Suggestion changes the radio selection per file, so packing and
                                // docType are re-read on each pass instead of reused.
                                if (checkBoxUseSuggestedSignFormats.isSelected()) {
                                    suggestFileFormatForSpecificFile(originalFilepath);

                                    packing = getSignatureType().toString();
                                    docType = getDocumentTypeFormat().toString();
                                }
                                // This path only drives the overwrite prompt. signFile below gets
                                // a null target.
                                String filenameAfterSigning = sgn.createSaveFilepath(originalFilepath, signedFilesDirectoryTextField.getText(), getDocumentTypeFormat(), getSignatureType(), false);
                                if (!CommonUtils.checkOverwriteFile(getParent(), filenameAfterSigning, bundle)) { // no overwrite
                                    setPanelEnabled(signControlsPanel, true);
                                    updateRadioButtonsLocks();
                                    dialogLog.info("This file already exists: " + filenameAfterSigning + ". User cancelled signing process.");

                                    // Declining an overwrite stops the remaining files. Files
                                    // already signed stay removed from the list, and -1 makes the
                                    // error dialog show instead of the success one.
                                    resultSummary.set(-1);
                                    errorSummary.append(bundle.getString("MsignApplet.sign.operationCanceled"));
                                    break;
                                }
                                String result;
                                result = sgn.signFile(new String[]{originalFilepath}, null, docType, level, packing, ConfigurationUtils.getTSAAddress(), showXml, signedFilesDirectoryTextField.getText(), getDigestType(), base64EnodingCheckBox.isSelected());
                                int res = Integer.parseInt(ResultUtils.getResultPart(result, 0));

                                if (res != 0) {
                                    // Only the last failing code is kept, but every failure
                                    // message is appended.
                                    resultSummary.set(res);
                                    errorSummary.append(ResultUtils.getResultPart(result, 1)).append("\n");
                                } else {
                                    isSignFormatConfigurationChangeExpectedFlag = false;

                                    if (!fileToSignListModel.removeElement(originalFilepath)) {
                                        dialogLog.error("Following file cannot be removed from list: " + originalFilepath);
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        resultSummary.set(-1);
                        // The cause is preferred because it usually holds the underlying error
                        // rather than a wrapper.
                        errorSummary.append(ex.getCause() == null ? ex.toString() : ex.getCause().toString()).append("\n");
                    }

                    // Success only when no file failed. The form is then cleared, which empties
                    // the list and both path fields.
                    if (resultSummary.get() == 0) {
                        AutoFillsignedFileTextField = "";
                        clearButtonActionPerformed(null);
                        JOptionPane.showMessageDialog(getParent(), ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("SignForm.SignSuccessMsg")), bundle.getString("Forms.SuccessTitle"), JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        showErrorDialog(bundle.getString("SignForm.SignError"), errorSummary.toString());
                    }
                    setPanelEnabled(signControlsPanel, true);
                    updateRadioButtonsLocks();

                } catch (Exception ex)  {
                    showErrorDialog(bundle.getString("SignForm.SignError"), ex.toString() + "\n" + errorSummary.toString());
                } finally {
                    // Runs on every path, including the early validation returns above, so the
                    // controls never stay disabled.
                    setPanelEnabled(signControlsPanel, true);
                }

                return null;
            }

        }.execute();
    }

    /**
     * True when suggested formats are on and config defaults to multiple signatures, or when the
     * user ticked the visible checkbox with an ASiC-E type. The first case also forces the ASiC-E
     * radio button on.
     */
    private boolean isSignAllFilesAtOnce(String docType, String packaging) {
        Predicate<String> isASiC_ESelected = docTypeString -> docTypeString.equals(DocumentType.ASiC_E_XadES.name()) || docTypeString.equals(DocumentType.ASiC_E_CAdES.name());
        BiFunction<String, String, Boolean> isXAdESDetachedSelected = ( docTypeString, packagingString) -> docTypeString.equals(DocumentType.XadES.name()) && packagingString.equals(SignatureType.DETACHED.name());

        boolean multiSignSuggestedByConfig = checkBoxUseSuggestedSignFormats.isSelected() && ConfigurationUtils.isMultipleSignatureDefault();
        // docType is compared with the enum name(), so callers must pass a string in that form.
        boolean multiSignChosenManually = signAllFilesAtOnce.isVisible() && signAllFilesAtOnce.isSelected() && isASiC_ESelected.test(docType);

        if (multiSignSuggestedByConfig) {
            asicERadioButton.setSelected(true);
            targetSingleFileActionPerformed(null);
        }

        return  multiSignSuggestedByConfig || multiSignChosenManually;
    }


    private void clearButtonActionPerformed(java.awt.event.ActionEvent evt) {
        signedFilesDirectoryTextField.setText("");

        fileToSignListModel.clear();

        targetSingleFileTextField.setText("");
    }

    private void settingsWSTSAButtonActionPerformed(java.awt.event.ActionEvent evt) {
        SignVerifSettingsDialog confDialog = new SignVerifSettingsDialog((JFrame) SwingUtilities.getWindowAncestor(this.getParent()), hideVerifCertTab);

        confDialog.setVisible(true);

        // The settings dialog can change configuration, so the checkbox visibility is re-evaluated
        // after it closes.
        showSignAllFilesAtOnceCheckboxIfPossible(null);
    }



    private void browseFileToSignButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The returned directory becomes the start folder for the next chooser.
        currentDirectoryPath = CommonUtils.existingMultipleFilesChoose(this, fileToSignListModel, new FileFilter[] {
                new FileNameExtensionFilter(bundle.getString("SignForm.fileFilter") + " (*.xml,*.pdf)", "xml", "pdf")
        }, currentDirectoryPath);
    }

    private void removeFileToSignButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Indices are removed highest first so earlier removals don't shift later ones. With [1,
        // 3] selected, removing 1 first would move item 3 to index 2.
        IntStream.of(fileToSignList.getSelectedIndices()).boxed().sorted(Comparator.reverseOrder()).forEachOrdered(i -> {
            String s = fileToSignListModel.remove(i);
        });
    }

    private void browseSignedFileButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Only directories can be picked as the output location.
        String selectedFile = CommonUtils.overwriteFileChooser(this, (String) null, false, JFileChooser.DIRECTORIES_ONLY);
        if (selectedFile != null)
            signedFilesDirectoryTextField.setText(selectedFile);
    }


    private void browseFileToVerifButtonActionPerformed(java.awt.event.ActionEvent evt) {
        String selectedFile = CommonUtils.existingFileChoose(this, fileToVerifTextField.getText(), new FileFilter[] {
                new FileChooserFilter(bundle.getString("VerifForm.fileFilter.detached") + " (*.xsig,*.csig,*.asic)", "xsig", "csig", "asic"),
                new FileChooserFilter(bundle.getString("VerifForm.fileFilter.enveloping") + " (*.xades,*.cades,*.pades)", "xades", "cades", "pades")
        });
        if (selectedFile != null) {
            fileToVerifTextField.setText(selectedFile);
            DocumentType docType = CommonUtils.getSuggestedVerifyDocType(new FileDocument(selectedFile));
            // A type that cannot be suggested is shown as "unknown".
            docTypeToVerifLabel.setText(docType == null ? "unknown" : docType.toString());
        }
    }

    private void browseOryginalFileButton2ActionPerformed(java.awt.event.ActionEvent evt) {
        // Precedence: the current original-file path, then one derived from the file to verify,
        // then that file's directory. The start path stays empty when both fields are empty.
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

}
