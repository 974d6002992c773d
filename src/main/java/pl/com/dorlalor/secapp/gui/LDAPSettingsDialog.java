/*
 * Shows a modal form for the LDAP connection settings and fills it from ConfigurationUtils.appCfg
 * once, when it is built. On Save it validates the port and the limit, copies the current
 * configuration, overwrites the LDAP fields and hands the copy to
 * ConfigurationUtils.writeLdapConfig. Construction order matters: initComponents creates every
 * field before setConfig writes into them. Save hides the dialog only when the write succeeds, and
 * Cancel hides it without touching the configuration. Neither button disposes the dialog, so the
 * caller decides its lifetime.
 */
package pl.com.dorlalor.secapp.gui;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import org.apache.commons.lang3.SerializationUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.secapp.beans.AppSettingsBean;
import pl.com.dorlalor.secapp.utils.ConfigurationUtils;
import pl.com.dorlalor.utils.ChangeFontUtils;

/**
 * Modal dialog that edits the LDAP connection used to find the recipients' certificates: host,
 * port, login, password, base DN, result limit and the secured (LDAPS) flag held in
 * ConfigurationUtils.appCfg.
 */
public class LDAPSettingsDialog extends JDialog {

    private static final Logger log = LoggerFactory.getLogger(LDAPSettingsDialog.class);
    /**
     * Initialized before the constructor body runs, so the texts are ready when initComponents
     * reads them.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle("serverstatusform");

    public LDAPSettingsDialog(Frame owner) {
        super(owner);
        // Must come before setConfig, which writes into the fields created here.
        initComponents();
        setConfig();
        // Runs last so the scaling covers every component and the texts set above.
        ChangeFontUtils.scaleWindowFontsToSpecificSize(this, true, true);
    }

    /**
     * With no loaded configuration, every field stays empty. A limit of 0 or less means no limit
     * and is shown as an empty field.
     */
    private void setConfig() {
        AppSettingsBean appCfg = ConfigurationUtils.appCfg;
        if (appCfg != null) {
            hostTextField.setText(appCfg.ldapHost);
            // A null port leaves the field empty, which matches how an empty port field is saved
            // back as null.
            portTextField.setText(appCfg.ldapPort != null ? appCfg.ldapPort.toString() : "");
            loginTextField.setText(appCfg.ldapLogin);
            // The stored password is put back into the field, so saving without editing it writes
            // the same value.
            passwordField.setText(appCfg.ldapPass);
            baseDNTextField.setText(appCfg.ldapbaseDN);
            limitTextField.setText(appCfg.ldapLimit > 0 ? String.valueOf(appCfg.ldapLimit) : "");
            // Boolean.TRUE.equals treats a null flag as unchecked.
            securedCheckBox.setSelected(Boolean.TRUE.equals(appCfg.isSecured));
        }
    }

    /**
     * Parses a whole number in [min, max]; an empty field gives emptyValue. Null means the text
     * is not such a number.
     */
    static Integer parseNumber(String text, int min, int max, Integer emptyValue) {
        // Surrounding spaces are ignored; for example, " 389 " parses as 389.
        String t = text.trim();
        if (t.isEmpty())
            return emptyValue;
        try {
            int value = Integer.parseInt(t);
            // With the range [1, 65535], both "0" and "70000" give null, and so does text beyond
            // the int range, which parseInt rejects.
            return value >= min && value <= max ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void saveButtonActionPerformed(ActionEvent e) {
        String portText = portTextField.getText();
        Integer port = parseNumber(portText, 1, 65535, null);
        // An empty port is allowed and saved as null; only non-empty text that fails the parse is
        // rejected.
        if (port == null && !portText.trim().isEmpty()) {
            showWrongValue("LDAPSettingsDialog.wrongPort", portTextField);
            return;
        }
        // An empty limit becomes 0, which setConfig shows back as empty; a negative number gives
        // null and is rejected.
        Integer limit = parseNumber(limitTextField.getText(), 0, Integer.MAX_VALUE, 0);
        if (limit == null) {
            showWrongValue("LDAPSettingsDialog.wrongLimit", limitTextField);
            return;
        }

        // Works on a deep copy, so ConfigurationUtils.appCfg is only replaced by a successful
        // write, and settings this dialog does not show carry over from the copy.
        AppSettingsBean config = ConfigurationUtils.appCfg != null
                ? SerializationUtils.clone(ConfigurationUtils.appCfg)
                : new AppSettingsBean();
        // Text fields are trimmed, but the password is taken exactly as typed.
        config.ldapHost = hostTextField.getText().trim();
        config.ldapPort = port;
        config.ldapLogin = loginTextField.getText().trim();
        config.ldapPass = new String(passwordField.getPassword());
        config.ldapbaseDN = baseDNTextField.getText().trim();
        config.ldapLimit = limit;
        config.isSecured = securedCheckBox.isSelected();

        // When the write reports failure, the dialog stays open with the entered values.
        if (!ConfigurationUtils.writeLdapConfig(getContentPane(), config)) {
            log.warn("LDAP settings were not saved");
            return;
        }
        // Hiding returns control to the caller that is blocked in setVisible(true) on this modal
        // dialog.
        setVisible(false);
    }

    private void showWrongValue(String key, JTextField field) {
        // The message dialog is modal and owned by this dialog, so focus goes back to the wrong
        // field only after the message is closed.
        new MessageDialog(this, bundle.getString(key), bundle.getString("SecurityForm.BadParameter")).setVisible(true);
        field.requestFocusInWindow();
    }

    /**
     * Hides without writing anything.
     */
    private void cancelButtonActionPerformed(ActionEvent e) {
        setVisible(false);
    }

    private void initComponents() {
        dialogPane = new JPanel();
        titlePanel = new JPanel();
        logoLabel = new JLabel();
        titleLabel = new JLabel();
        contentPanel = new JPanel();
        hostTextField = new JTextField();
        portTextField = new JTextField();
        loginTextField = new JTextField();
        passwordField = new JPasswordField();
        baseDNTextField = new JTextField();
        limitTextField = new JTextField();
        securedCheckBox = new JCheckBox();
        buttonBar = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();

        //======== this ========
        setTitle(bundle.getString("LDAPSettingsDialog.DialogTitle"));
        // Modal: the caller checks the configuration again right after the dialog closes.
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        // The height of 37 is only a floor that pack exceeds, while the 600-pixel width stays as
        // the minimum.
        setMinimumSize(new Dimension(600, 37));
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(new EmptyBorder(0, 0, 10, 0));
            // Rows: 1 title, 3 fields, 5 buttons; rows 2 and 4 are gaps.
            dialogPane.setLayout(new FormLayout(
                    "default:grow",
                    "fill:default, $lgap, fill:default, $lgap, default"));

            //======== titlePanel ========
            {
                titlePanel.setBackground(Color.white);
                titlePanel.setBorder(new EtchedBorder());
                titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));

                //---- logoLabel ----
                logoLabel.setIcon(new ImageIcon(getClass().getResource("/logo.png")));
                logoLabel.setHorizontalAlignment(SwingConstants.LEFT);
                titlePanel.add(logoLabel);

                //---- titleLabel ----
                titleLabel.setText(bundle.getString("LDAPSettingsDialog.DialogTitle"));
                titleLabel.setFont(new Font("Tahoma", Font.BOLD, 20));
                titleLabel.setForeground(Color.darkGray);
                titlePanel.add(titleLabel);
            }
            // The title fills row 1 of dialogPane, the form fills row 3 and the buttons fill row
            // 5.
            dialogPane.add(titlePanel, CC.xy(1, 1));

            //======== contentPanel ========
            {
                // Columns: 2 holds the labels, 4 the fields and takes the extra width; 1 and 5
                // are margins. Rows 1, 3, ... 13 hold the fields, the rest are gaps.
                contentPanel.setLayout(new FormLayout(
                        "20px, left:default, $lcgap, default:grow, 20px",
                        "default, 6*($lgap, default)"));
                // Each call puts the label in column 2 and the field in column 4. The password
                // field fits too, because JPasswordField is a JTextField.
                addRow("LDAPSettingsDialog.hostLabel", hostTextField, 1);
                addRow("LDAPSettingsDialog.portLabel", portTextField, 3);
                addRow("LDAPSettingsDialog.loginLabel", loginTextField, 5);
                addRow("LDAPSettingsDialog.passwordLabel", passwordField, 7);
                addRow("LDAPSettingsDialog.baseDNLabel", baseDNTextField, 9);
                addRow("LDAPSettingsDialog.limitLabel", limitTextField, 11);

                //---- securedCheckBox ----
                securedCheckBox.setText(bundle.getString("LDAPSettingsDialog.securedCheckBox.text"));
                securedCheckBox.setToolTipText(bundle.getString("LDAPSettingsDialog.securedCheckBox.tooltip"));
                // The checkbox has no label in column 2; its own text sits in the field column
                // below the last field.
                contentPanel.add(securedCheckBox, CC.xy(4, 13));
            }
            dialogPane.add(contentPanel, CC.xy(1, 3));

            //======== buttonBar ========
            {
                buttonBar.setBorder(new EmptyBorder(12, 0, 0, 0));
                // Column 0 takes all extra width, which pushes both buttons to the right edge.
                buttonBar.setLayout(new GridBagLayout());
                ((GridBagLayout) buttonBar.getLayout()).columnWidths = new int[]{0, 80, 80};
                ((GridBagLayout) buttonBar.getLayout()).columnWeights = new double[]{1.0, 0.0, 0.0};

                //---- saveButton ----
                saveButton.setText(bundle.getString("LDAPSettingsDialog.SaveButton"));
                saveButton.addActionListener(e -> saveButtonActionPerformed(e));
                buttonBar.add(saveButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0));

                //---- cancelButton ----
                cancelButton.setText(bundle.getString("LDAPSettingsDialog.cancelButton.text"));
                cancelButton.addActionListener(e -> cancelButtonActionPerformed(e));
                // The right inset of 10 keeps Cancel off the dialog edge; Save needs none because
                // it sits against Cancel.
                buttonBar.add(cancelButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 10), 0, 0));
            }
            dialogPane.add(buttonBar, CC.xy(1, 5));
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // Enter in any field triggers Save, so validation and writing run the same way as on a
        // click.
        getRootPane().setDefaultButton(saveButton);
        // pack runs before setLocationRelativeTo, so the centring uses the final size.
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * Shared by the six text rows; the label text comes from the bundle by key, and the row must
     * be one of the odd field rows.
     */
    private void addRow(String labelKey, JTextField field, int row) {
        contentPanel.add(new JLabel(bundle.getString(labelKey)), CC.xy(2, row));
        contentPanel.add(field, CC.xy(4, row));
    }

    private JPanel dialogPane;
    private JPanel titlePanel;
    private JLabel logoLabel;
    private JLabel titleLabel;
    private JPanel contentPanel;
    private JTextField hostTextField;
    private JTextField portTextField;
    private JTextField loginTextField;
    private JPasswordField passwordField;
    private JTextField baseDNTextField;
    private JTextField limitTextField;
    private JCheckBox securedCheckBox;
    private JPanel buttonBar;
    private JButton saveButton;
    private JButton cancelButton;
}
