package pl.com.dorlalor.secapp.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.util.Pair;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import pl.com.dorlalor.eclo.sopel.types.SopelEncType;
import pl.com.dorlalor.eclo.sopel.types.SopelExtensionType;
import pl.com.dorlalor.eclo.sopel.types.document.DocumentType;
import pl.com.dorlalor.provider.impl.UserConfiguration;
import pl.com.dorlalor.secapp.autodiagnose.ConnectionTests;
import pl.com.dorlalor.secapp.autodiagnose.CryptoTests;
import pl.com.dorlalor.secapp.autodiagnose.helpers.AutodiagnosisException;
import pl.com.dorlalor.secapp.utils.CommonUtils;
import pl.com.dorlalor.utils.ComponentUtils;

/**
 * Settings panel holding the signature format, extension, encryption key and language choices, and
 * the start and cancel controls for autodiagnosis.
 */
public class AppConsole extends JPanel {
    static Logger dialogLog = LoggerFactory.getLogger(AppConsole.class.getName());
    private ResourceBundle bundle;
    private Boolean enableActionChangeLanguage = false;
    private OnChangeLanguageListener onChangeLanguage;
    private JComboBox languageComboBox;
    private JButton autodiagnoseButton;
    private JButton cancelAutodiagnosisButton;
    private JPanel signParamsPanel;
    private JRadioButton xadesRadioButton;
    private JRadioButton cadesRadioButton;
    private JRadioButton padesRadioButton;
    private JRadioButton asicSRadioButton;
    private JRadioButton asicERadioButton;
    private JRadioButton envelopingRadioButton;
    private JCheckBox base64EnodingCheckBox;
    private JCheckBox checkBoxUseSuggestedSignFormats;
    private JCheckBox extendSignRadioButton;
    private JComboBox extendTypeComboBox;
    private JRadioButton aes128RadioButton;
    private JRadioButton aes192RadioButton2;
    private String servletPath;
    private int plainPort;
    private int securePort;

    private void createUIComponents() {

    }

    /**
     * Both ASiC-S variants share one button, as do both ASiC-E variants; any other document type
     * gives null.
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
     * With suggested formats on, the format buttons stay as they are. Otherwise the current
     * format's button is passed through the item handler as if it had just been selected. A
     * document type with no button throws NullPointerException here.
     */
    private void updateRadioButtonsLocks() {
        if (checkBoxUseSuggestedSignFormats.isSelected()) return;
        JRadioButton selectedRadioButton = Objects.requireNonNull(getSelectedRadioButton(getDocumentTypeFormat()));
        selectedRadioButton.getUIClassID();
        // The item is null, so the handler must not rely on getItem().
        ItemEvent itemEvent = new ItemEvent(
                selectedRadioButton,
                ItemEvent.ITEM_STATE_CHANGED,
                null,
                ItemEvent.SELECTED
        );
        docTypeRadioButtonItemStateChanged(itemEvent);
    }

    private void extendSignRadioButtonItemStateChanged(ItemEvent e) {
        extendTypeComboBox.setEnabled(extendSignRadioButton.isSelected());
    }

    /**
     * Shows and enables the cancel button and attaches a listener that runs the cancel worker. The
     * returned worker is also held by that listener.
     */
    private SwingWorker<Void, Void> createCancelAutodiagnosisThread(SwingWorker<Void, Void> autodiagnosisThreadPtr) {
        SwingWorker<Void, Void> cancelAutodiagnosisThread = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws AutodiagnosisException {

                // Thrown here, this reaches done() wrapped in an ExecutionException and is only
                // logged.
                if (autodiagnosisThreadPtr == null) {
                    throw new AutodiagnosisException("autodiagnosisThreadPtr is null, can not cancel the autodiagnosis.");
                }
                dialogLog.info("Cancelling the autodiagnosis thread...");
                // Passing true also interrupts the autodiagnosis thread if it is running.
                autodiagnosisThreadPtr.cancel(true);
                return null;
            }

            @Override
            protected void done() {
                try {
                    get();
                    // Once the cancellation has run, the button's mouse listeners are no longer needed
                    MouseListener[] mouseListeners = cancelAutodiagnosisButton.getMouseListeners();
                    for (MouseListener mouseListener : mouseListeners) {
                        cancelAutodiagnosisButton.removeMouseListener(mouseListener);
                    }
                } catch (InterruptedException | ExecutionException e) {
                    dialogLog.error("Could not remove mouse listener from cancelAutodiagnosisButton. Exception: " + e.getMessage());
                    CommonUtils.logStackTrace(e);
                }
            }
        };

        // Both a click and a mouse release on the cancel button start the cancellation
        cancelAutodiagnosisButton.setVisible(true);
        cancelAutodiagnosisButton.setEnabled(true);
        cancelAutodiagnosisButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                cancelAutodiagnosisThread.execute();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                cancelAutodiagnosisThread.execute();
            }
        });

        return cancelAutodiagnosisThread;
    }

    /**
     * Returns true when the user declines or setup fails. Once the worker has started it returns
     * false, because readyToFinish is never set.
     */
    private boolean autodiagnose() {
        int userChoice = JOptionPane.showConfirmDialog(null,
                ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("ServerStatusForm.autodiagnose.warning.text")),
                bundle.getString("ServerStatusForm.autodiagnose.warning.title"),
                JOptionPane.YES_NO_OPTION);
        // showConfirmDialog returns 0 for Yes; No or closing the dialog (-1) leaves without
        // running the tests.
        if (userChoice != 0) {
            return true;
        }
        // The button stays disabled until the worker's done() re-enables it.
        autodiagnoseButton.setEnabled(false);
        autodiagnoseButton.setBackground(new Color(215, 215, 215, 187));
        autodiagnoseButton.setForeground(new Color(50, 50, 50));
        AtomicBoolean readyToFinish = new AtomicBoolean(false);
        try {
            dialogLog.info("Beggining of application autodiagnosis: ports' availability and signature correctness are going to be checked.");
            SwingWorker<Void, Void> autodiagnoseThread = new SwingWorker<Void, Void>() {
                // Built when the worker is created, using the servlet path and ports current at
                // that moment.
                ConnectionTests connectionTests = new ConnectionTests(servletPath, plainPort, securePort);
                CryptoTests cryptoTests = new CryptoTests(servletPath, plainPort, securePort);

                @Override
                protected Void doInBackground() {
                    try {
                        // Starts true and is read after getAllTestsResults has built the summary.
                        AtomicBoolean isEveryTestPassedSuccessfully = new AtomicBoolean(true);
                        UserConfiguration.Language language = UserConfiguration.getInstance().getLastLanguage();

                        List<Pair<String, Boolean>> connectionPositiveResults = connectionTests.positiveTests(language);
                        // The worker itself is passed to the crypto tests. The negative tests run
                        // before the positive ones.
                        List<Pair<String, Boolean>> cryptoNegativeResults = cryptoTests.negativeTests(language, this);
                        List<Pair<String, Boolean>> cryptoPositiveResults = cryptoTests.positiveTests(language, this);

                        // The same results are formatted twice: plain text here for the log, HTML
                        // further down for the dialog.
                        String resultsString = CommonUtils.getAllTestsResults(
                                connectionPositiveResults,
                                cryptoNegativeResults,
                                cryptoPositiveResults,
                                isEveryTestPassedSuccessfully,
                                false,
                                bundle
                        );

                        // Checked between stages so that a cancelled run skips logging and never
                        // opens the result window.
                        if (isCancelled()) throw new CancellationException();

                        dialogLog.info(bundle.getString("AutodiagnoseResult.title") + ":" + resultsString);
                        dialogLog.info(isEveryTestPassedSuccessfully.get() ? "All autodiagnostic tests passed successfully." : "There were autodiagnostic tests that failed.");

                        AutodiagnoseResult autodiagnoseResult = new AutodiagnoseResult((JFrame) SwingUtilities.getWindowAncestor(AppConsole.this.getParent()));

                        String resultsStringHtml = CommonUtils.getAllTestsResults(
                                connectionPositiveResults,
                                cryptoNegativeResults,
                                cryptoPositiveResults,
                                isEveryTestPassedSuccessfully,
                                true,
                                bundle
                        );

                        if (isCancelled()) throw new CancellationException();

                        autodiagnoseResult.setText(resultsStringHtml);
                        autodiagnoseResult.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
                        autodiagnoseResult.setVisible(true);

                        if (isCancelled()) throw new CancellationException();
                    } catch (AutodiagnosisException e) {
                        dialogLog.error(e.getMessage());
                    }
                    return null;
                }

                @Override
                protected void done() {
                    try {
                        get();
                    } catch (InterruptedException | ExecutionException e) {
                        dialogLog.error(e.getClass() + ": " + e.getMessage());
                    } catch (CancellationException e) {
                        dialogLog.info(e.getClass() + ": Autodiagnosis thread has been cancelled properly.");
                    } finally {
                        // Runs after completion, cancellation or failure
                        autodiagnoseButton.setEnabled(true);
                        cancelAutodiagnosisButton.setEnabled(false);
                        cancelAutodiagnosisButton.setVisible(false);
                    }
                }
            };
            // The cancel button is wired up before execute(), so it is usable as soon as the run
            // starts.
            createCancelAutodiagnosisThread(autodiagnoseThread);

            autodiagnoseThread.execute();
        } catch (Exception e) {
            dialogLog.error(e.getMessage() != null && !e.getMessage().isEmpty() ? e.getMessage() : "There was an error while performing autodiagnostic tests.");
            CommonUtils.logStackTrace(e);
            return true;
        }
        return readyToFinish.get();
    }

    public String getExtendedForm() {
        // When extension is ticked, an empty combo selection throws NullPointerException. When it
        // is unticked, BES is returned.
        return extendSignRadioButton.isSelected()
                ? Objects.requireNonNull(extendTypeComboBox.getSelectedItem()).toString()
                : SopelExtensionType.BES.toString();
    }

    private void showErrorDialog(String msg, String details) {
        ErrorForm errFrm = new ErrorForm((JFrame) SwingUtilities.getWindowAncestor(getParent()), msg, details);
        errFrm.setVisible(true);
    }

    /**
     * AES256 is the fallback whenever neither the 128 nor the 192 button is selected.
     */
    private SopelEncType getEncKey() {
        if (aes128RadioButton.isSelected()) {
            return SopelEncType.AES128;
        }
        if (aes192RadioButton2.isSelected()) {
            return SopelEncType.AES192;
        }
        return SopelEncType.AES256;
    }

    private void languageComboBoxItemStateChanged(ItemEvent e) {
        // Selection events are ignored until enableActionChangeLanguage is true.
        if (!enableActionChangeLanguage) return;
        UserConfiguration config = UserConfiguration.getInstance();
        String lang = languageComboBox.getSelectedItem().toString();
        dialogLog.trace("selected language: " + (lang != null ? lang : "null"));
        if (lang == null) return;
        // Comparing upper case means that choosing the language already stored neither saves nor
        // closes.
        if (config.getLastLanguage().toString().equals(lang.toUpperCase())) return;
        if (lang.compareToIgnoreCase("EN") == 0) {
            config.setLanguage(UserConfiguration.Language.EN);
            Locale.setDefault(Locale.ENGLISH);
        } else {
            // NOTSET is treated as PL; any other unknown value is ignored without saving.
            if (lang.compareToIgnoreCase("PL") != 0 && lang.compareToIgnoreCase("NOTSET") != 0) return;
            config.setLanguage(UserConfiguration.Language.PL);
            // This changes the default locale for the whole JVM, not just this panel.
            Locale.setDefault(Locale.forLanguageTag("pl-PL"));
        }
        // The choice is saved before the close listener runs.
        config.save();
        if (onChangeLanguage != null) {
            onChangeLanguage.actionClose();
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

    private void autodiagnoseButtonActionPerformed(ActionEvent e) {
        autodiagnose();
    }

    /**
     * Labels and the Windows combo renderer are never disabled, only re-enabled. Labels are greyed
     * (90, 90, 90) instead and turn black again when enabled. Matching is by exact class name, so
     * subclasses get the normal treatment. Every nested container is walked.
     */
    private void recursiveSetEnabled(Component component, boolean enabled) {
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
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents())
                recursiveSetEnabled(child, enabled);
        }
    }

    /**
     * Toggles by reading the panel's own enabled flag, so that flag must stay in step with the
     * checkbox. Locking the panel also resets the format to XAdES.
     */
    private void changeLockStateOfSignFormatConfiguration() {
        boolean isSignParamsPanelEnabled = signParamsPanel.isEnabled();
        recursiveSetEnabled(signParamsPanel, !isSignParamsPanelEnabled);
        if (isSignParamsPanelEnabled) {
            xadesRadioButton.setSelected(true);
        }
    }

    private void checkBoxUseSuggestedSignFormatsActionPerformed(ActionEvent e) {
        changeLockStateOfSignFormatConfiguration();
    }
}
