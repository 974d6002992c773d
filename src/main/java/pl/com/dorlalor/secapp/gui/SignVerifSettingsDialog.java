/*
 * Builds a modal settings dialog that edits three values of the shared settings in
 * ConfigurationUtils.appCfg: a web service address, a TSA address and whether multiple signatures
 * are the default. The constructor lays out the components, optionally hides the web service row
 * and retitles the dialog, copies the current settings into the fields, then scales the fonts.
 * Save copies appCfg, overwrites those three values from the fields and passes the copy to
 * ConfigurationUtils.writeLdapConfig, closing only when that call returns true. Cancel only hides
 * the dialog, and nothing here calls setVisible(true), so showing it is left to the caller.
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
import javax.swing.JSeparator;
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

public class SignVerifSettingsDialog extends JDialog {

    private static final Logger log = LoggerFactory.getLogger(SignVerifSettingsDialog.class);
    /**
     * Instance initializers run after super(owner) and before the constructor body, so the bundle
     * is ready when initComponents reads titles and labels. getBundle throws
     * MissingResourceException if no serverstatusform bundle is found, and each getString below
     * throws the same for a missing key.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle("serverstatusform");

    /**
     * Order matters: initComponents must create the fields before hideWsdlConf and setConfig touch
     * them. hideWsdlConf must also follow it so that its certsign title replaces the default title
     * set there. Font scaling runs last, once all components and texts are in place.
     */
    public SignVerifSettingsDialog(Frame owner, boolean hideWsdlSettings) {
        super(owner);
        initComponents();
        if (hideWsdlSettings)
            hideWsdlConf();
        setConfig();
        ChangeFontUtils.scaleWindowFontsToSpecificSize(this, true, true);
    }

    /**
     * Reads the shared settings directly. When appCfg is null nothing is copied, so both fields
     * stay empty and the checkbox stays unchecked.
     */
    private void setConfig() {
        AppSettingsBean appCfg = ConfigurationUtils.appCfg;
        if (appCfg != null) {
            wsTextField.setText(appCfg.sopelWSAddress);
            tsaTextField.setText(appCfg.TSAAddress);
            multipleSignatureDefaultCheckBox.setSelected(appCfg.isMultipleSignatureDefault);
        }
    }

    /**
     * Only the label and text field are hidden; setConfig still fills the field. Save still writes
     * wsTextField's text back, so the stored address is kept as loaded, or becomes empty if appCfg
     * was null.
     */
    private void hideWsdlConf() {
        wsLabel.setVisible(false);
        wsTextField.setVisible(false);
        setTitle(bundle.getString("SignVerifSettingsDialog.DialogTitle.certsign"));
        titleLabel.setText(bundle.getString("SignVerifSettingsDialog.DialogTitle.certsign"));
    }

    /**
     * Works on a deep copy made through serialization, so this method never modifies the shared
     * appCfg object, even when writing fails. Without existing settings a fresh AppSettingsBean is
     * used, and its other fields keep whatever the bean's construction gives them.
     */
    private void saveButtonActionPerformed(ActionEvent e) {
        AppSettingsBean config = null;
        if (ConfigurationUtils.appCfg != null)
            config = SerializationUtils.clone(ConfigurationUtils.appCfg);
        else
            config = new AppSettingsBean();
        config.sopelWSAddress = wsTextField.getText();
        config.TSAAddress = tsaTextField.getText();
        config.isMultipleSignatureDefault = multipleSignatureDefaultCheckBox.isSelected();

        // On false the method returns early and leaves the dialog open with the user's input, so
        // it can be corrected or cancelled.
        if (!ConfigurationUtils.writeLdapConfig(getContentPane(), config))
            return;

        setVisible(false);
    }

    /**
     * Nothing is written, and the dialog is only hidden. setConfig runs only in the constructor,
     * so if this instance is shown again, its fields still hold the unsaved edits.
     */
    private void cancelButtonActionPerformed(ActionEvent e) {
        setVisible(false);
    }

    private void initComponents() {
        dialogPane = new JPanel();
        titlePanel = new JPanel();
        logoLabel = new JLabel();
        titleLabel = new JLabel();
        titleSeparator = new JSeparator();
        waitingLabel = new JLabel();
        contentPanel = new JPanel();
        hSpacer2 = new JPanel(null);
        vSpacer1 = new JPanel(null);
        hSpacer1 = new JPanel(null);
        wsLabel = new JLabel();
        wsTextField = new JTextField();
        vSpacer2 = new JPanel(null);
        tsaLabel = new JLabel();
        tsaTextField = new JTextField();
        vSpacer3 = new JPanel(null);
        multipleSignaturePanel = new JPanel();
        hSpacer3 = new JPanel(null);
        hSpacer4 = new JPanel(null);
        multipleSignatureDefaultCheckBox = new JCheckBox();
        vSpacer4 = new JPanel(null);
        buttonBar = new JPanel();
        settingsIconLabel = new JLabel();
        saveButton = new JButton();
        cancelButton = new JButton();

        //======== this ========
        setTitle(bundle.getString("SignVerifSettingsDialog.DialogTitle"));
        // While the dialog is shown, APPLICATION_MODAL blocks input to the application's other
        // windows. setVisible(true) then returns only once the dialog is hidden again.
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setMinimumSize(new Dimension(600, 37));
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(new EmptyBorder(0, 0, 10, 0));
            dialogPane.setRequestFocusEnabled(false);
            dialogPane.setMinimumSize(new Dimension(700, 265));
            // A single growing column. Rows 1, 2, 4 and 6 hold the title panel, the address
            // fields, the checkbox panel and the button bar, and rows 3 and 5 are gaps.
            dialogPane.setLayout(new FormLayout(
                    "default:grow",
                    "fill:default, fill:min, $lgap, fill:default, $lgap, default"));

            //======== titlePanel ========
            {
                titlePanel.setBackground(Color.white);
                titlePanel.setBorder(new EtchedBorder());
                titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));

                //---- logoLabel ----
                logoLabel.setIcon(new ImageIcon(getClass().getResource("/logo.png")));
                logoLabel.setBackground(Color.white);
                logoLabel.setHorizontalAlignment(SwingConstants.LEFT);
                titlePanel.add(logoLabel);

                //---- titleLabel ----
                titleLabel.setText(bundle.getString("SignVerifSettingsDialog.DialogTitle"));
                titleLabel.setFont(new Font("Tahoma", Font.BOLD, 20));
                titleLabel.setForeground(Color.darkGray);
                titlePanel.add(titleLabel);

                //---- titleSeparator ----
                titleSeparator.setForeground(Color.white);
                titlePanel.add(titleSeparator);

                //---- waitingLabel ----
                waitingLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                waitingLabel.setIcon(new ImageIcon(getClass().getResource("/spinner.gif")));
                waitingLabel.setText("ABC");
                waitingLabel.setHorizontalTextPosition(SwingConstants.LEFT);
                waitingLabel.setMaximumSize(new Dimension(500, 66));
                waitingLabel.setMinimumSize(new Dimension(117, 66));
                waitingLabel.setAutoscrolls(true);
                waitingLabel.setPreferredSize(new Dimension(300, 66));
                waitingLabel.setVisible(false);
                titlePanel.add(waitingLabel);
            }
            dialogPane.add(titlePanel, CC.xy(1, 1));

            //======== contentPanel ========
            {
                // Columns 1 and 7 hold fixed spacers, column 3 the left-aligned labels and column
                // 5 the text fields, which take all spare width. The row spec expands to ten rows:
                // the address in row 2, a spacer in row 4, TSA in row 6 and a spacer in row 8,
                // with gaps between and a zero-height last row.
                contentPanel.setLayout(new FormLayout(
                        "default, $lcgap, left:default, $rgap, default:grow, $lcgap, default",
                        "2*(default), $rgap, fill:default, 2*($lgap, default), $lgap, 0dlu"));

                //---- hSpacer2 ----
                hSpacer2.setFocusable(false);
                hSpacer2.setMinimumSize(new Dimension(20, 12));
                hSpacer2.setPreferredSize(new Dimension(20, 10));
                contentPanel.add(hSpacer2, CC.xy(1, 1));

                //---- vSpacer1 ----
                vSpacer1.setPreferredSize(new Dimension(30, 40));
                contentPanel.add(vSpacer1, CC.xy(3, 1, CC.FILL, CC.FILL));

                //---- hSpacer1 ----
                hSpacer1.setMinimumSize(new Dimension(20, 20));
                hSpacer1.setPreferredSize(new Dimension(20, 40));
                hSpacer1.setFocusable(false);
                contentPanel.add(hSpacer1, CC.xy(7, 1, CC.FILL, CC.FILL));

                //---- wsLabel ----
                wsLabel.setText(bundle.getString("SignVerifSettingsDialog.werAddressLabel"));
                contentPanel.add(wsLabel, CC.xy(3, 2));
                contentPanel.add(wsTextField, CC.xy(5, 2));

                //---- vSpacer2 ----
                vSpacer2.setPreferredSize(new Dimension(20, 20));
                contentPanel.add(vSpacer2, CC.xy(3, 4));

                //---- tsaLabel ----
                tsaLabel.setText(bundle.getString("SignVerifSettingsDialog.tsaAddressLabel"));
                contentPanel.add(tsaLabel, CC.xy(3, 6));
                contentPanel.add(tsaTextField, CC.xy(5, 6));
                contentPanel.add(vSpacer3, CC.xy(3, 8));
            }
            dialogPane.add(contentPanel, CC.xy(1, 2));

            //======== multipleSignaturePanel ========
            {
                // Expands to four columns and five rows. Spacers in columns 1 and 4 indent the
                // checkbox, which sits in the growing column 2 at row 3, with a spacer below it in
                // row 5.
                multipleSignaturePanel.setLayout(new FormLayout(
                        "default, default:grow, $lcgap, default",
                        "2*(default, $lgap), default"));

                //---- hSpacer3 ----
                hSpacer3.setMinimumSize(new Dimension(20, 12));
                hSpacer3.setPreferredSize(new Dimension(20, 10));
                multipleSignaturePanel.add(hSpacer3, CC.xy(1, 1));

                //---- hSpacer4 ----
                hSpacer4.setPreferredSize(new Dimension(20, 10));
                hSpacer4.setMinimumSize(new Dimension(20, 12));
                multipleSignaturePanel.add(hSpacer4, CC.xy(4, 1));

                //---- multipleSignatureDefaultCheckBox ----
                multipleSignatureDefaultCheckBox.setText(bundle.getString("SignVerifSettingsDialog.isMultipleSignatureDefault.checkbox.text"));
                multipleSignatureDefaultCheckBox.setToolTipText(bundle.getString("SignVerifSettingsDialog.isMultipleSignatureDefault.checkbox.tooltip"));
                multipleSignaturePanel.add(multipleSignatureDefaultCheckBox, CC.xy(2, 3));
                multipleSignaturePanel.add(vSpacer4, CC.xy(2, 5));
            }
            dialogPane.add(multipleSignaturePanel, CC.xy(1, 4));

            //======== buttonBar ========
            {
                buttonBar.setBorder(new EmptyBorder(12, 0, 0, 0));
                // Only column 0 has weight, so it absorbs all spare width. The Save and Cancel
                // buttons stay at the right edge, each column at least 80 pixels wide.
                buttonBar.setLayout(new GridBagLayout());
                ((GridBagLayout) buttonBar.getLayout()).columnWidths = new int[]{0, 80, 80};
                ((GridBagLayout) buttonBar.getLayout()).columnWeights = new double[]{1.0, 0.0, 0.0};

                //---- settingsIconLabel ----
                settingsIconLabel.setIcon(new ImageIcon(getClass().getResource("/ldap_settings.png")));
                buttonBar.add(settingsIconLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 20, 0, 0), 0, 0));

                //---- saveButton ----
                saveButton.setText(bundle.getString("SignVerifSettingsDialog.SaveButton"));
                saveButton.addActionListener(e -> saveButtonActionPerformed(e));
                buttonBar.add(saveButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0));

                //---- cancelButton ----
                cancelButton.setText(bundle.getString("SignVerifSettingsDialog.cancelButton.text"));
                cancelButton.addActionListener(e -> cancelButtonActionPerformed(e));
                buttonBar.add(cancelButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 10), 0, 0));
            }
            dialogPane.add(buttonBar, CC.xy(1, 6));
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // pack sizes the dialog to its preferred size, enlarged to the 600-pixel minimum width if
        // needed. Centring must come after pack so that it uses the final size; with a null owner
        // the dialog is centred on the screen.
        pack();
        setLocationRelativeTo(getOwner());
    }

    private JPanel dialogPane;
    private JPanel titlePanel;
    private JLabel logoLabel;
    private JLabel titleLabel;
    private JSeparator titleSeparator;
    private JLabel waitingLabel;
    private JPanel contentPanel;
    private JPanel hSpacer2;
    private JPanel vSpacer1;
    private JPanel hSpacer1;
    private JLabel wsLabel;
    private JTextField wsTextField;
    private JPanel vSpacer2;
    private JLabel tsaLabel;
    private JTextField tsaTextField;
    private JPanel vSpacer3;
    private JPanel multipleSignaturePanel;
    private JPanel hSpacer3;
    private JPanel hSpacer4;
    private JCheckBox multipleSignatureDefaultCheckBox;
    private JPanel vSpacer4;
    private JPanel buttonBar;
    private JLabel settingsIconLabel;
    private JButton saveButton;
    private JButton cancelButton;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
