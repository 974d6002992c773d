/*
 * Shows a help window. The constructor finds the directory holding Help.html near the running code
 * and reads the localized help file there as UTF-8. It then injects a scaled font size into the
 * body style and shows the HTML in a read-only text pane. Finally it loads an SVG icon from the
 * classpath into the header. initComponents runs first because the later steps fill the panels it
 * creates, and showDialog then blocks the caller until OK hides the window.
 */
package pl.com.dorlalor.provider.gui.impl;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.EtchedBorder;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.util.XMLResourceDescriptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.svg.SVGDocument;

import pl.com.dorlalor.utils.ChangeFontUtils;

public class HelpToConfigDialog extends JDialog {

    private static final Logger log = LoggerFactory.getLogger(HelpToConfigDialog.class);

    private JPanel dialogPane;
    private JPanel buttonBar;
    private JButton okButton;
    public JTextPane helpTextPanel;
    private JPanel titlePanel;
    private JPanel iconPanel;
    private JLabel titleLabel;

    /**
     * Checks the code source's directory and then its parent for a file named Help.html, returning
     * the first one that has it. For code at /a/b/c/app.jar it tries /a/b/c, then /a/b, and
     * otherwise returns /a without checking it. A directory that cannot be listed makes
     * requireNonNull throw NullPointerException. A location that is not a valid URI yields the
     * current directory.
     */
    private String getInstallDirectoryPath() {
        try {
            final File file = new File(HelpToConfigDialog.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath());
            File dir = new File(file.getParent());
            for (int i = 0; i < 2; i++) {
                if (Arrays.stream(Objects.requireNonNull(new File(dir.getPath()).listFiles(File::isFile)))
                        .filter(f -> f.getName().equals("Help.html")).count() == 1) {
                    return dir.getPath();
                } else {
                    dir = new File(dir.getParent());
                }
            }
            return dir.getPath();
        } catch (final URISyntaxException e) {
            e.printStackTrace();
            return ".";
        }
    }

    /**
     * Prepends a font-size to the first body style attribute, scaled from a base of 10 and
     * truncated to whole pixels, so a result of 12.7 gives font-size:12px;. The pattern has no
     * regex metacharacters, so replaceFirst matches it literally. Body tags written any other way
     * leave the text unchanged.
     */
    private String scaleHelpText(String helpText) {
        String bodyTagStyle = "<body style=\"";
        if (helpText.contains(bodyTagStyle)) {
            String fontSizeStyleProperty = "font-size:" + (int) ChangeFontUtils.calculateNewSizeBasedOnCurrentSizeLevel(10) + "px;";
            return helpText.replaceFirst(bodyTagStyle, bodyTagStyle + fontSizeStyleProperty);
        }
        log.debug("<body style=[...] has not been found, help window will not be scaled.");
        return helpText;
    }

    public HelpToConfigDialog(Window owner) {
        super(owner);
        initComponents();
        String helpText = "";
        try {
            // The file name comes from the localized bundle. If reading fails, helpText stays
            // empty and the dialog opens blank.
            String resource = getInstallDirectoryPath() + "/" + ResourceBundle.getBundle("Locale.lang").getString("ProviderConfigDialog.helpButton.link");
            helpText = new String(Files.readAllBytes(Paths.get(resource)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            log.error("An error occurred while reading help text", e);
        }
        // Non-greedy removal of every tag gives screen readers plain text, so <b>Hi</b> becomes
        // Hi.
        String helpTextRead = helpText.replaceAll("\\<.*?\\>", "");
        // This must come before setText, since changing the content type swaps in a new document
        // and would drop any text already set.
        helpTextPanel.setContentType("text/html;charset=UTF-8");
        helpTextPanel.getAccessibleContext().setAccessibleDescription(helpTextRead);
        helpTextPanel.getAccessibleContext().setAccessibleName(helpTextRead);
        helpTextPanel.setText(scaleHelpText(helpText));


        JSVGCanvas svg = new JSVGCanvas();
        // A missing icon.svg or a parse error is only logged, and the canvas is still added below
        // without a document.
        try (InputStream resource = getClass().getClassLoader().getResourceAsStream("icon.svg")) {
            String parser = XMLResourceDescriptor.getXMLParserClassName();
            SAXSVGDocumentFactory f = new SAXSVGDocumentFactory(parser);
            SVGDocument svgDocument = f.createSVGDocument("file://svg", resource);
            svg.setSVGDocument(svgDocument);
        } catch (Exception e) {
            log.error("An error occurred while reading the icon", e);
        }

        svg.setVisible(true);
        svg.setSize(new Dimension(250, 30));
        // The icon is decorative, so it takes no mouse interaction and no keyboard focus.
        svg.setDisableInteractions(true);
        svg.setFocusable(false);
        iconPanel.add(svg);
        iconPanel.setVisible(true);
        iconPanel.setFocusable(false);
    }

    /**
     * Fonts are scaled just before showing. setModal precedes setVisible so that setVisible blocks
     * until the OK handler hides the dialog.
     */
    public void showDialog() {
        ChangeFontUtils.scaleWindowFontsToSpecificSize(this, true, true);
        setAlwaysOnTop(true);
        setModal(true);
        setVisible(true);
    }

    private void okButtonActionPerformed(ActionEvent e) {
        setVisible(false);
    }

    private void initComponents() {
        dialogPane = new JPanel();
        buttonBar = new JPanel();
        okButton = new JButton();
        helpTextPanel = new JTextPane();
        titlePanel = new JPanel();
        iconPanel = new JPanel();
        titleLabel = new JLabel();

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        dialogPane.setLayout(new BorderLayout());

        buttonBar.setLayout(new FlowLayout());

        okButton.setText("OK");
        okButton.addActionListener(e -> okButtonActionPerformed(e));
        buttonBar.add(okButton);

        dialogPane.add(buttonBar, BorderLayout.SOUTH);

        helpTextPanel.setMaximumSize(null);
        helpTextPanel.setMinimumSize(null);
        helpTextPanel.setPreferredSize(new Dimension(650, 450));
        helpTextPanel.setEditable(false);
        dialogPane.add(helpTextPanel, BorderLayout.CENTER);

        titlePanel.setBackground(Color.white);
        titlePanel.setBorder(new EtchedBorder());
        titlePanel.setPreferredSize(new Dimension(270, 60));
        // Four preferred-width columns share one growing row, with the icon in column 1 and the
        // title label in column 2.
        titlePanel.setLayout(new FormLayout(
                "4*(pref)",
                "top:pref:grow"));

        iconPanel.setBackground(Color.white);
        iconPanel.setPreferredSize(new Dimension(200, 10));
        iconPanel.setLayout(new GridLayout());
        titlePanel.add(iconPanel, CC.xy(1, 1, CC.DEFAULT, CC.FILL));

        titleLabel.setFont(new Font("Tahoma", Font.BOLD, 20));
        titleLabel.setForeground(Color.gray);
        titlePanel.add(titleLabel, CC.xy(2, 1));
        dialogPane.add(titlePanel, BorderLayout.NORTH);
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // Centers the dialog on the owner, or on the screen when the owner is null.
        pack();
        setLocationRelativeTo(getOwner());

    }
}
