/*
 * Shows the subject, issuer, serial number and expiry of one X.509 certificate under a title, next
 * to a button whose clicks go to one registered listener. Details arrive either as a certificate,
 * which is reduced to four strings, or as those strings directly, and both paths end in the same
 * label updates. A null certificate or empty subject falls back to clear. A successful fill sets
 * certLoaded and clear resets it, so isCertLoaded tells callers whether details are shown.
 */
package pl.com.dorlalor.secapp.gui;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class X509CertDetailsPanel extends JPanel {
    private static final Logger log = LoggerFactory.getLogger(X509CertDetailsPanel.class);
    private ResourceBundle bundle = ResourceBundle.getBundle("serverstatusform");
    private boolean certLoaded = false;
    private OnChangeCertClickListener onChangeCertClickListener;

    public boolean isCertLoaded() {
        return certLoaded;
    }

    /**
     * Only one listener is held: setting another replaces it, and with null, clicks do nothing.
     */
    public void setOnChangeCertClickListener(OnChangeCertClickListener onChangeCertClickListener) {
        this.onChangeCertClickListener = onChangeCertClickListener;
    }

    public X509CertDetailsPanel() {
        initComponents();

        // setCertificateDetails(null) calls clear, which replaces this empty title with the
        // not-selected message, so a new panel starts cleared with certLoaded false.
        setText("");
        setCertificateDetails(null);

        changeCertButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (onChangeCertClickListener != null)
                    onChangeCertClickListener.action();
            }
        });
    }

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        certTitle.setText(text);
    }

    /**
     * BigInteger.toString(16) gives the serial in lowercase hex; for example, 255 becomes ff.
     * notAfter is formatted as dd/MM/yyyy HH:mm:ss in the default time zone.
     */
    public void setCertificateDetails(X509Certificate crt) {
        if (crt == null)
            clear();
        else
            setCertificateDetails(crt.getSubjectDN().getName(), crt.getIssuerDN().getName(),
                    crt.getSerialNumber().toString(16), new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(crt.getNotAfter()));
    }

    /**
     * Wraps a DN into HTML so that a JLabel shows it on several lines. Parts split on ", " are
     * appended while the running length stays within lineSize; separators are not counted, and no
     * comma is written at a break. Example with lineSize 8 and parts CN=A, O=B, C=PL (lengths 4,
     * 3, 4): 4 fits, 4+3=7 fits after a comma, and 7+4=11 exceeds 8, so the result is
     * <html><body>CN=A, O=B<br>C=PL</body></html>.
     */
    private String splitDnLines(String input, int lineSize) {
        String[] lines = input.split(", ");
        int lineLen = 0;
        String result = "";
        result += "<html><body>";

        for (String line : lines) {
            // result is never empty here because it starts with the HTML prefix. The comma is
            // skipped only while result still equals that prefix, that is, before the first part.
            if (!result.isEmpty() && lineLen + line.length() > lineSize) {
                result += "<br>";
                lineLen = 0;
            }
            else if (!result.isEmpty() && !result.equals("<html><body>"))
                result += ", ";

            result += line;
            lineLen += line.length();
        }

        result += "</body></html>";

        return result;
    }

    /**
     * A null or empty subject means no certificate, so the panel is cleared. issuer must be
     * non-null, since splitDnLines calls split on it; both DNs wrap at 80 characters.
     */
    public void setCertificateDetails(String subject, String issuer, String sn, String validTo) {
        if (subject == null || subject.length() == 0) {
            clear();
            return;
        }
        setText(bundle.getString("ServerStatusForm.signCertDetailsTitle"));
        issuerValueLabel.setText(splitDnLines(issuer, 80));
        // The accessible name holds the raw DN, without the HTML markup and line breaks that the
        // visible text carries.
        issuerValueLabel.getAccessibleContext().setAccessibleName(issuer);

        subjectValueLabel.setText(splitDnLines(subject, 80));
        subjectValueLabel.getAccessibleContext().setAccessibleName(subject);

        periodOfValidityValueLabel.setText(validTo);
        snValueLabel.setText(sn);
        certLoaded = true;
    }

    public void clear() {
        issuerValueLabel.setText("");
        issuerValueLabel.getAccessibleContext().setAccessibleName(null);
        subjectValueLabel.setText("");
        subjectValueLabel.getAccessibleContext().setAccessibleName(null);
        periodOfValidityValueLabel.setText("");
        snValueLabel.setText("");
        setText(bundle.getString("GuiCertsDialog.certWasNotSelected"));
        certLoaded = false;
    }

    public interface OnChangeCertClickListener {
        public void action();
    }

    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        iconLabel = new JLabel();
        titlePanel = new JPanel();
        certTitle = new JLabel();
        changeCertButton = new JButton();
        separator1 = new JSeparator();
        detailsPanel = new JPanel();
        subjectLabel = new JLabel();
        subjectValueLabel = new JLabel();
        issuerLabel = new JLabel();
        issuerValueLabel = new JLabel();
        periodOfValidityLabel = new JLabel();
        periodOfValidityValueLabel = new JLabel();
        snLabel = new JLabel();
        snValueLabel = new JLabel();

        //======== this ========
        setBackground(Color.white);
        // Gaps fill columns 1, 2, 4 and 6. The icon is in column 3, the title in the growing
        // column 5 and the right-aligned button in column 7. Row 3 is a 3dlu strip for the
        // separator; the separator and the details panel span columns 3 to 7.
        setLayout(new FormLayout(
                "$rgap, $lcgap, default, $lcgap, default:grow, $lcgap, right:default",
                "default, $lgap, 3dlu, fill:default"));

        //---- iconLabel ----
        iconLabel.setIcon(new ImageIcon(getClass().getResource("/cert.png")));
        add(iconLabel, CC.xy(3, 1));

        //======== titlePanel ========
        {
            titlePanel.setBackground(Color.white);
            titlePanel.setOpaque(false);
            titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));

            //---- certTitle ----
            certTitle.setText("<title>");
            certTitle.setFont(new Font("Tahoma", Font.BOLD, 12));
            certTitle.setForeground(new Color(215, 15, 49));
            titlePanel.add(certTitle);
        }
        add(titlePanel, CC.xy(5, 1, CC.FILL, CC.FILL));

        //---- changeCertButton ----
        changeCertButton.setText(bundle.getString("ServerStatusForm.changeCertButton.text"));
        // Nulling the three size hints makes the button use sizes computed from its text and look
        // and feel.
        changeCertButton.setPreferredSize(null);
        changeCertButton.setMinimumSize(null);
        changeCertButton.setMaximumSize(null);
        changeCertButton.setToolTipText(bundle.getString("ServerStatusForm.changeCertButton.tooltip"));
        add(changeCertButton, CC.xy(7, 1, CC.FILL, CC.FILL));
        add(separator1, CC.xywh(3, 3, 5, 1, CC.FILL, CC.FILL));

        //======== detailsPanel ========
        {
            detailsPanel.setForeground(Color.white);
            detailsPanel.setBackground(Color.white);
            // Label and value columns, both left-aligned. The row spec expands to seven rows, with
            // content in rows 1, 3, 5 and 7.
            detailsPanel.setLayout(new FormLayout(
                    "left:default, $lcgap, left:default",
                    "3*(default, $lgap), default"));

            //---- subjectLabel ----
            subjectLabel.setText(bundle.getString("X509CertDetailsPanel.subjectLabel.text"));
            subjectLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
            detailsPanel.add(subjectLabel, CC.xy(1, 1, CC.LEFT, CC.FILL));
            detailsPanel.add(subjectValueLabel, CC.xy(3, 1, CC.FILL, CC.FILL));

            //---- issuerLabel ----
            issuerLabel.setText(bundle.getString("X509CertDetailsPanel.issuerLabel.text"));
            issuerLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
            detailsPanel.add(issuerLabel, CC.xy(1, 3, CC.LEFT, CC.FILL));
            detailsPanel.add(issuerValueLabel, CC.xy(3, 3, CC.FILL, CC.FILL));

            //---- periodOfValidityLabel ----
            periodOfValidityLabel.setText(bundle.getString("X509CertDetailsPanel.label2.text"));
            periodOfValidityLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
            detailsPanel.add(periodOfValidityLabel, CC.xy(1, 5, CC.LEFT, CC.FILL));
            detailsPanel.add(periodOfValidityValueLabel, CC.xy(3, 5, CC.FILL, CC.DEFAULT));

            //---- snLabel ----
            snLabel.setText(bundle.getString("X509CertDetailsPanel.snLabel.text"));
            snLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
            detailsPanel.add(snLabel, CC.xy(1, 7, CC.LEFT, CC.FILL));
            detailsPanel.add(snValueLabel, CC.xy(3, 7, CC.FILL, CC.DEFAULT));
        }
        add(detailsPanel, CC.xywh(3, 4, 5, 1, CC.FILL, CC.FILL));
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JLabel iconLabel;
    private JPanel titlePanel;
    private JLabel certTitle;
    private JButton changeCertButton;
    private JSeparator separator1;
    private JPanel detailsPanel;
    private JLabel subjectLabel;
    private JLabel subjectValueLabel;
    private JLabel issuerLabel;
    private JLabel issuerValueLabel;
    private JLabel periodOfValidityLabel;
    private JLabel periodOfValidityValueLabel;
    private JLabel snLabel;
    private JLabel snValueLabel;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
