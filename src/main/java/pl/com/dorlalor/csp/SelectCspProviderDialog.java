/*
 * Modal dialog that lets the user pick a KSP or CSP provider from a list the caller supplies, and
 * reports OK or Cancel. The type box's index (0 for KSP, 1 for CSP) is compared with each
 * provider's type number. Each type change rebuilds the name list from cachedProviders. The caller
 * constructs the dialog and calls showDialog, which blocks until a button hides it. On OK, the
 * caller then reads getProviderName.
 */
package pl.com.dorlalor.csp;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import pl.com.dorlalor.ms.MSProvider;
import pl.com.dorlalor.type.ReturnValue;
import pl.com.dorlalor.utils.ChangeFontUtils;

public class SelectCspProviderDialog extends JDialog {

    private boolean automaticUpdateBlockadeToggle = false;
    /**
     * Full list of both types from the caller; it is filtered on every rebuild and never modified
     * here.
     */
    private List<MSProvider> cachedProviders;
    /**
     * Providers with these exact names are never offered under either type.
     */
    private static final List<String> disabledProviders =
            Arrays.asList("Microsoft Passport Key Storage Provider", "Microsoft Base Cryptographic Provider v1.0");
    /**
     * Always placed first and selected when CSP is chosen, even if it is absent from
     * cachedProviders.
     */
    private static final String defaultCspProvider = "Microsoft Enhanced Cryptographic Provider v1.0";

    private ReturnValue m_retValue;

    public SelectCspProviderDialog(Window owner, String title, List<MSProvider> cspProviders) {
        super(owner);
        // Must be set before the first addItem: adding the first type item selects it and fires
        // the type listener, which rebuilds from this list.
        this.cachedProviders = cspProviders;
        // Closing the window without OK or Cancel counts as cancel.
        m_retValue = ReturnValue.RET_CANCEL;
        initComponents();
        // Item order fixes the meaning of the index, 0 for KSP and 1 for CSP, which is compared
        // directly with getProviderType.
        providerTypeCbox.addItem("KSP");
        providerTypeCbox.addItem("CSP");
        providerTypeCbox.setSelectedIndex(0);
        // Rebuilds again for the selected KSP type; since each rebuild clears the box first,
        // running it after the listener's rebuild adds no duplicates.
        setCspKspProviderCombobox();
        setTitle(title);
        ChangeFontUtils.scaleWindowFontsToSpecificSize(this, true, true);
    }

    private void setCspKspProviderCombobox() {
        providerNameCbox.removeAllItems();
        for (MSProvider cspKspProvider : cachedProviders) {
            if (disabledProviders.contains(cspKspProvider.getProviderName())) {
                continue;
            }
            // Example: with KSP selected (index 0) only type-0 providers are added, and a type-1
            // provider appears only after switching to CSP.
            if (cspKspProvider.getProviderType() == providerTypeCbox.getSelectedIndex()) {
                providerNameCbox.addItem(cspKspProvider.getProviderName());
            }
        }
        // For CSP, removeItem drops any listed copy of the default (a no-op if absent), so
        // inserting at 0 leaves exactly one copy, which is selected. For KSP, the default combo
        // box model selects the first name added, if any.
        if (providerTypeCbox.getSelectedIndex() == 1) {
            providerNameCbox.removeItem(defaultCspProvider);
            providerNameCbox.insertItemAt(defaultCspProvider, 0);
            providerNameCbox.setSelectedIndex(0);
        }
    }

    /**
     * With an empty name list there is no selection, so a checked exception with a user-facing
     * message is thrown instead of returning null.
     */
    public String getProviderName() throws Exception {
        if (providerNameCbox.getSelectedItem() != null) {
            return providerNameCbox.getSelectedItem().toString();
        } else {
            throw new Exception("Nie wybrano żadnego dostawcy kryptograficznego lokalnego schowka systemu Windows.");
        }
    }

    /**
     * Builds the layout only: cachedProviders and m_retValue stay null and the type box has no
     * items.
     */
    public SelectCspProviderDialog(Dialog owner) {
        super(owner);
        initComponents();
    }

    /**
     * Modality must be set before setVisible, which then blocks until OK or Cancel hides the
     * dialog. Closing by the window frame leaves m_retValue unchanged: cancel on first show, or the
     * previous result.
     */
    public ReturnValue showDialog() {
        setAlwaysOnTop(true);
        setModal(true);
        setVisible(true);
        return m_retValue;
    }

    /**
     * Hiding the dialog ends the blocking setVisible call inside showDialog, which then returns
     * this value.
     */
    private void okButtonActionPerformed(ActionEvent e) {
        m_retValue = ReturnValue.RET_OK;
        setVisible(false);
    }

    private void cancelButtonActionPerformed(ActionEvent e) {
        m_retValue = ReturnValue.RET_CANCEL;
        setVisible(false);
    }


    /**
     * Shares the field's name; runs on every type selection, including the first addItem in the
     * constructor.
     */
    private void providerTypeCbox(ActionEvent e) {
        setCspKspProviderCombobox();
    }

    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        ResourceBundle bundle = ResourceBundle.getBundle("Locale.lang");
        // The ResourceBundle lookups throw MissingResourceException if the bundle or a key is
        // absent.
        dialogPane = new JPanel();
        contentPanel = new JPanel();
        labelCSPProvider = new JLabel();
        providerTypeCbox = new JComboBox();
        providerNameCbox = new JComboBox();
        buttonBar = new JPanel();
        label1 = new JLabel();
        okButton = new JButton();
        cancelButton = new JButton();

        //======== this ========
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setResizable(false);
        setMinimumSize(new Dimension(319, 272));
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(Borders.createEmptyBorder("7dlu, 7dlu, 7dlu, 7dlu"));
            dialogPane.setBackground(Color.white);
            // Row 2 grows to take spare height for the content panel, row 3 holds the button bar
            // at the bottom, and row 1 is a fixed 10dlu gap.
            dialogPane.setLayout(new FormLayout(
                "default:grow",
                "10dlu, top:default:grow, bottom:default"));

            //======== contentPanel ========
            {
                contentPanel.setBorder(new TitledBorder(null, bundle.getString("SelectCspProviderDialog.contentPanel.border"), TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.BOLD, 13), new Color(215,15,49)));
                contentPanel.setBackground(Color.white);
                contentPanel.setLayout(new FormLayout(
                    "default, $lcgap, ${growing-button}, $lcgap, [55dlu,pref], $lcgap, default",
                    "8dlu, $lgap, 17dlu, $lgap, 9dlu, $lgap, 20dlu, $lgap, default"));

                //---- labelCSPProvider ----
                labelCSPProvider.setText(bundle.getString("SelectCspProviderDialog.labelProvider.text"));
                contentPanel.add(labelCSPProvider, CC.xy(3, 3));

                //---- providerTypeCbox ----
                providerTypeCbox.setPreferredSize(new Dimension(84, 30));
                providerTypeCbox.addActionListener(e -> providerTypeCbox(e));
                contentPanel.add(providerTypeCbox, CC.xy(5, 3, CC.FILL, CC.DEFAULT));

                //---- providerNameCbox ----
                providerNameCbox.setSelectedIndex(-1);
                // xywh(3, 7, 3, 1) spans three columns starting at 3, so the name box sits under
                // both the label (column 3) and the type box (column 5).
                contentPanel.add(providerNameCbox, CC.xywh(3, 7, 3, 1));
            }
            dialogPane.add(contentPanel, CC.xy(1, 2));

            //======== buttonBar ========
            {
                buttonBar.setBorder(Borders.createEmptyBorder("5dlu, 0dlu, 0dlu, 0dlu"));
                buttonBar.setBackground(Color.white);
                // The $glue column takes leftover width, pushing OK (column 4) and Cancel (column
                // 6) to the right while the logo stays in column 2.
                buttonBar.setLayout(new FormLayout(
                    "$lcgap, default, $glue, [56dlu,pref], $rgap, [53dlu,pref]",
                    "pref"));

                //---- label1 ----
                label1.setIcon(new ImageIcon(getClass().getResource("/sc-logo.png")));
                buttonBar.add(label1, CC.xy(2, 1));

                //---- okButton ----
                okButton.setText(bundle.getString("SelectCspProviderDialog.okButton.text"));
                okButton.addActionListener(e -> okButtonActionPerformed(e));
                buttonBar.add(okButton, CC.xy(4, 1));

                //---- cancelButton ----
                cancelButton.setText(bundle.getString("SelectCspProviderDialog.cancelButton.text"));
                cancelButton.setActionCommand("?SelectCspProviderDialog.cancelButton.text?");
                cancelButton.addActionListener(e -> cancelButtonActionPerformed(e));
                buttonBar.add(cancelButton, CC.xy(6, 1));
            }
            dialogPane.add(buttonBar, CC.xy(1, 3));
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        setSize(455, 270);
        setLocationRelativeTo(getOwner());
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JPanel dialogPane;
    private JPanel contentPanel;
    private JLabel labelCSPProvider;
    private JComboBox providerTypeCbox;
    private JComboBox providerNameCbox;
    private JPanel buttonBar;
    private JLabel label1;
    private JButton okButton;
    private JButton cancelButton;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
