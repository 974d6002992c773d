/*
 * A Swing window that shows an HTML verification report inside an embedded JavaFX WebView and
 * saves related files. It can save a PDF report requested through SecurityFactory, the original
 * file and an extended signature file. The caller constructs the window and then calls
 * displayVerificationReport. That call stores every input in fields, which the button handlers
 * read later, so each handler works on the values of the most recent call. The JavaFX panel is
 * created only when the operating system is not macOS, and the HTML is loaded on the JavaFX thread
 * through Platform.runLater.
 */
package pl.com.dorlalor.secapp.gui;

import com.talronor.security.eclo.ws.wersigncrypt.ws.EnhancedVerificationResultWithCertInfo;
import com.talronor.security.eclo.ws.wersigncrypt.ws.ReportData;
import com.talronor.security.eclo.ws.wersigncrypt.ws.SopelFile;
import com.talronor.security.eclo.ws.wersigncrypt.ws.SopelStatus;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.secapp.security.SecurityFactory;
import pl.com.dorlalor.secapp.types.VerificationReportType;
import pl.com.dorlalor.secapp.utils.CommonUtils;
import pl.com.dorlalor.secapp.utils.ConfigurationUtils;
import pl.com.dorlalor.secapp.utils.OverwriteFileChooser;
import pl.com.dorlalor.secapp.utils.SignerHelper;
import pl.com.dorlalor.utils.ChangeFontUtils;
import pl.com.dorlalor.utils.ComponentUtils;
import pl.com.dorlalor.utils.OsUtils;

/**
 * 
 * Okno dialogowe służące do wyświetlania raportu weryfikacji oraz zapisywania pliku z pełną ścieżką.
 *
 */
public class ReportForm extends JFrame {

	private static final Logger log = LoggerFactory.getLogger(ReportForm.class);
	
	/**
	 * Supplies every label and message text; getBundle throws MissingResourceException during
	 * construction if the bundle cannot be found.
	 */
	private ResourceBundle bundle = ResourceBundle.getBundle("serverstatusform");
	
	/**
	 * The fields up to sigFileHash are filled only by displayVerificationReport and stay null
	 * before it is called; the save handlers read them at click time.
	 */
	private EnhancedVerificationResultWithCertInfo verifResult ;
	private ReportData reportData;
	private String sigFileContent;
	private String orgFileContent;
	private String sigFileName;
	private String orgFileName;
	/**
	 * Default location for every save dialog; the handlers treat null as "".
	 */
	private String dir;
	private String orgFileHash;
	private String sigFileHash;
	private JFXPanel fxPanel;
	private final OsUtils.OSType os = OsUtils.getOperatingSystmeType();

	

	/**
	 * 
	 * Metoda służąca do wstępnej konfiguracji GUI
	 */
	private void setControls() {
		try {

			// Creating a JFXPanel also starts the JavaFX runtime, which Platform.runLater in
			// displayVerificationReport needs. A failure is only logged and leaves fxPanel null.
			this.fxPanel = new JFXPanel();
			// Goes into the single growing fill cell that initComponents gives browsePanel, so
			// initComponents must run before this.
			this.browsePanel.add(fxPanel, CC.xy(1, 1));

		} catch (Exception e1) {
			CommonUtils.logStackTrace(e1);
		}

	}

	/**
	 * Konstruktor
	 */
	public ReportForm() {
		// Must come first because setControls adds the JavaFX panel to browsePanel, which is
		// created here.
		initComponents();
		
		if(this.os != OsUtils.OSType.MacOs)
		{
			setControls();
		}
		
		
		// Scaling runs after all components, including the JavaFX panel, have been added, so it
		// reaches every one of them.
		ChangeFontUtils.scaleWindowFontsToSpecificSize(this, false, true);

	}

	/**
	 * Metoda do wyświetlania raportu z weryfikacji na GUI.
	 */
	
	public Boolean displayVerificationReport(EnhancedVerificationResultWithCertInfo verificationResult, ReportData report,
											String signatureDirectory, String signatureFileName, String signFileB64,
											String originalFileName, String orgFileB64, String orgFileHash, String sigFileHash)
	{

		// Always returns true; the inputs are only stored here and used later by the button
		// handlers.
		verifResult= verificationResult;
		reportData = report;
		dir = signatureDirectory;
		sigFileContent = signFileB64;
		orgFileContent = orgFileB64;
		sigFileName = signatureFileName;
		orgFileName = originalFileName;
		this.orgFileHash = orgFileHash;
		this.sigFileHash = sigFileHash;

		if (verificationResult != null) {
			// Visibility, not the enabled state, is switched here. In the null branch below the
			// button is only disabled, so it stays hidden or visible as before.
			saveExtendedSignButton.setVisible(verificationResult.getExtendedSopelFile() != null);
			List<SopelFile> orgFiles = verificationResult.getOriginalFiles();
			// Enabled when the result lists at least one original file; orgFileContent is not
			// considered here, even though the save handler prefers it.
			saveOrgFileButton.setEnabled(orgFiles != null && orgFiles.size() > 0);
		}
		else {
			saveExtendedSignButton.setEnabled(false);
			saveOrgFileButton.setEnabled(false);
		}

		if (report!= null)
		{				
					String htmlContent;
					String htmlReportB64 = report.getData();
					// The report data is Base64 text decoded as UTF-8 HTML. Null or empty data is
					// replaced by a page holding the localized error message.
					if(htmlReportB64 != null && htmlReportB64.length() > 0) {
						byte[]html = Base64.decodeBase64(htmlReportB64);
						htmlContent = new String(html, StandardCharsets.UTF_8);
					} else {
						htmlContent =   "<html><body>"+ bundle.getString("VerificationReportDialog.WrongDataReport") +"</body></html>";
					}
					
					// JavaFX nodes must be created and changed on the JavaFX thread. The lambda
					// captures htmlContent, which is assigned exactly once on each branch and so
					// is effectively final.
					Platform.runLater(() -> {
						final WebView webView = new WebView();
						// The Swing resize event arrives on the event dispatch thread, so the new
						// size is handed to the JavaFX thread before resizing the WebView. A new
						// listener is added on every call.
						fxPanel.addComponentListener(new ComponentAdapter() {
							@Override
							public void componentResized(ComponentEvent e) {
								Platform.runLater(() -> {
									webView.setPrefSize(fxPanel.getWidth(), fxPanel.getHeight());
								});
							}
						});
						WebEngine engine = webView.getEngine();
						engine.loadContent(htmlContent);
						// A new Scene replaces whatever an earlier call displayed.
						fxPanel.setScene(new Scene(webView));
					});	
		
		}

		
		// Only the directory is shown; a null directory becomes an empty path, whose text is "".
		final Path filePath = FileSystems.getDefault().getPath(dir != null ? dir: "");
		filePathLabel.setText(filePath.toString());

		return true;
		
	}
	
/**
 * Wyświetla okno errora.
 * @param msg tytuł błędu
 * @param details szczegóły
 */
	private void showErrorDialog(String msg, String details)
	{
		// The report window itself owns the error window.
		ErrorForm errFrm = new ErrorForm (this, msg, details);
		errFrm.setVisible(true);
	}
	
	
	/**
	 * Asks the verification service for a PDF of the stored result, using the default locale and
	 * the configured service address. Any exception from that request is shown in an error dialog
	 * and ends the handler. For a signature file named doc.xml, the suggested name is
	 * raport_<dd-MM-yyyy>_doc.xml.pdf, placed in dir.
	 */
	private void savePDFButtonActionPerformed(ActionEvent e) {

		SecurityFactory verificator = new SecurityFactory(this);
		ReportData report = null;

		try {
			report = verificator.getVerificationReport(verifResult, VerificationReportType.PDF, sigFileName, sigFileHash, orgFileName, orgFileHash, Locale.getDefault().toString(), ConfigurationUtils.getWSWERAddress());
		} catch (Exception ex) {
			showErrorDialog(ex.getMessage(), ex.toString());
			return;
		}
			
		String name = "raport_";
		name += new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + "_" + sigFileName + ".pdf";

			// A null report or any status other than OPERATION_SUCCESS shows the localized error,
			// with the operation error as details when a report exists.
			if (report != null && report.getSopelStatus() == SopelStatus.OPERATION_SUCCESS) {
			
				final Path reportPath = FileSystems.getDefault()
						.getPath(dir != null ? dir : "", name);
				final OverwriteFileChooser fc = new OverwriteFileChooser(reportPath.toString());
				int state = fc.showSaveDialog(this.getParent()); // Open the save dialog
				
				if (state == JFileChooser.APPROVE_OPTION) {
					File file = fc.getSelectedFile();
					try {
						// The report's data string is written through the same
						// CommonUtils.writeToFile used for the other saved contents here.
						CommonUtils.writeToFile(file.getAbsolutePath(), report.getData());
						JOptionPane.showMessageDialog(this, ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("VerificationReportDialog.fileSaved")));
					} catch (IOException ex) {
						ex.printStackTrace();
						log.error("Error while writing content to file :", ex);
						showErrorDialog(bundle.getString("VerificationReportDialog.ErrorWritingFile"), ex.toString());
					}
				}
			} else {

				showErrorDialog(bundle.getString("SecurityFactory.getReport.error"), report != null ? report.getOperationError() : null);
			}
		
	}

	/**
	 * The original-file content passed to displayVerificationReport is preferred. Otherwise the
	 * first original file from the verification result is written, and if neither exists a failure
	 * message is shown. Any exception, including one from the chooser, ends in the error dialog.
	 */
	private void saveOrgFileButtonActionPerformed(ActionEvent e) {

		//Ścieżka domyślna, gdy wczytana plik weryfikowany i plik z podpisem.
		String orgFilePath ="";
		if (dir != null && !dir.isEmpty())
			orgFilePath= SignerHelper.getOrgFilePath(dir);

			// A default path is derived only when dir is non-empty; otherwise the chooser starts
			// from "".
			try {

				String writeFilePath = CommonUtils.overwriteFileChooser(this.getParent(), orgFilePath, true, JFileChooser.FILES_ONLY);

				// A null return from the chooser ends the handler without writing anything.
				if (writeFilePath == null) {
					return;
				}

				//Jeżeli udało się wczytać plik weryfikowany.
				if (orgFileContent != null) {
					CommonUtils.writeToFile(writeFilePath, orgFileContent);

					JOptionPane.showMessageDialog(this, ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("VerificationReportDialog.originalFileSaved")));
					return;
				}
				//Plik oryginalny z wyniku weryfikacji.
				if (verifResult.getOriginalFiles().size() > 0) {
					CommonUtils.writeToFile(writeFilePath, verifResult.getOriginalFiles().get(0).getContent());
					JOptionPane.showMessageDialog(this, ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("VerificationReportDialog.originalFileSaved")));
					return;
				}
				
				JOptionPane.showMessageDialog(this, ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("VerificationReportDialog.originalFileSaveFailed")));

			} catch (Exception ex) {
				ex.printStackTrace();
				log.error("Error while writing content to file :", ex);
				showErrorDialog(bundle.getString("VerificationReportDialog.ErrorWritingFile"), ex.toString());
				return;
			}
		

	}

	private void cancelButtonActionPerformed(ActionEvent e) {
		// Hides the window without disposing it, so its components and stored fields remain.
		this.setVisible(false);
	}
	
	private void saveExtendedSignButtonActionPerformed(ActionEvent e) {

		// The chooser starts at dir without a suggested file name, unlike the PDF save. The button
		// is made visible when displayVerificationReport receives a result with an extended file.
		final OverwriteFileChooser fc = new OverwriteFileChooser(dir);
		int state = fc.showSaveDialog(this.getParent()); // Open the save dialog
		if (state == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			try {
				CommonUtils.writeToFile(file.getAbsolutePath(), verifResult.getExtendedSopelFile().getContent());
			} catch (IOException ex) {
				ex.printStackTrace();
				log.error("Error while writing content to file :", ex);
				showErrorDialog(bundle.getString("VerificationReportDialog.ErrorWritingFile"), ex.toString());
			}
		}
	}

	/**
	 * Creates every component before configuring any of them, so later steps can add panels to one
	 * another in any order.
	 */
	private void initComponents() {
		dialogPane = new JPanel();
		titlePanel = new JPanel();
		logoLabel = new JLabel();
		titleTextPanel = new JPanel();
		titleLabel = new JLabel();
		verifiedFileLabel = new JLabel();
		filePathLabel = new JLabel();
		titleSeparator = new JSeparator();
		contentPanel = new JPanel();
		browsePanel = new JPanel();
		buttonBar = new JPanel();
		savePDFButton = new JButton();
		saveOrgFileButton = new JButton();
		saveExtendedSignButton = new JButton();
		cancelButton = new JButton();

		// ======== this ========
		setTitle(bundle.getString("ReportForm.windowTitle"));
		// Icons are loaded from the classpath root; a missing resource makes getResource return
		// null and construction fail.
		setIconImage(new ImageIcon(getClass().getResource("/icon.png")).getImage());
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		// ======== dialogPane ========
		dialogPane.setBorder(new EmptyBorder(10, 10, 10, 10));
		dialogPane.setPreferredSize(new Dimension(950, 690));
		dialogPane.setLayout(new BorderLayout());

		// ======== titlePanel ========
		titlePanel.setBackground(Color.white);
		titlePanel.setBorder(new EtchedBorder());
		titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));

		// ---- logoLabel ----
		logoLabel.setIcon(new ImageIcon(getClass().getResource("/logo.png")));
		logoLabel.setBackground(Color.white);
		logoLabel.setHorizontalAlignment(SwingConstants.LEFT);
		titlePanel.add(logoLabel);

		// ======== titleTextPanel ========
		titleTextPanel.setBackground(Color.white);
		// The column spec gives a label column, a gap and a growing column. The row spec expands
		// to a related gap, a line gap, content, a line gap and content, so rows 3 and 5 hold the
		// labels.
		titleTextPanel.setLayout(new FormLayout("default, $lcgap, default:grow", "$rgap, 2*($lgap, default)"));

		// ---- titleLabel ----
		titleLabel.setText(bundle.getString("ReportForm.titleLabel.text"));
		titleLabel.setFont(new Font("Tahoma", Font.BOLD, 19));
		titleLabel.setAutoscrolls(true);
		titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
		titleLabel.setForeground(Color.darkGray);
		// Spans all three columns on row 3, so the title is not squeezed into the label column.
		titleTextPanel.add(titleLabel, CC.xywh(1, 3, 3, 1));

		// ---- verifiedFileLabel ----
		verifiedFileLabel.setText(bundle.getString("ReportForm.verifiedFileLabel.text"));
		verifiedFileLabel.setForeground(new Color(215, 15, 49));
		verifiedFileLabel.setHorizontalAlignment(SwingConstants.LEFT);
		titleTextPanel.add(verifiedFileLabel, CC.xy(1, 5));

		// ---- filePathLabel ----
		filePathLabel.setText("<FilePath>");
		filePathLabel.setHorizontalAlignment(SwingConstants.LEFT);
		// Sits in the growing column 3 beside the verified-file caption on row 5, so long paths
		// get the spare width.
		titleTextPanel.add(filePathLabel, CC.xy(3, 5));
		titlePanel.add(titleTextPanel);

		// ---- titleSeparator ----
		titleSeparator.setForeground(Color.white);
		titlePanel.add(titleSeparator);

		dialogPane.add(titlePanel, BorderLayout.NORTH);

		// ======== contentPanel ========
		contentPanel.setLayout(new FormLayout("default:grow", "fill:default:grow"));

		// ======== browsePanel ========
		browsePanel.setBorder(new LineBorder(Color.lightGray));
		// One growing fill cell, so the JavaFX panel added in setControls takes all the space
		// inside the border.
		browsePanel.setLayout(new FormLayout("default:grow", "fill:default:grow"));
		contentPanel.add(browsePanel,
				new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(10, 0, 0, 0)));
		dialogPane.add(contentPanel, BorderLayout.CENTER);

		// ======== buttonBar ========
		buttonBar.setBorder(new EmptyBorder(12, 0, 0, 0));
		buttonBar.setLayout(new GridBagLayout());
		((GridBagLayout) buttonBar.getLayout()).columnWidths = new int[] { 0, 85, 0, 0, 80 };
		((GridBagLayout) buttonBar.getLayout()).columnWeights = new double[] { 1.0, 0.0, 0.0, 0.0, 0.0 };
		// ---- savePDFButton ----
		savePDFButton.setText(bundle.getString("ReportForm.savePDFButton.text"));
		savePDFButton.addActionListener(e -> savePDFButtonActionPerformed(e));
		buttonBar.add(savePDFButton,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 5), 0, 0));

		// ---- saveOrgFileButton ----
		saveOrgFileButton.setText(bundle.getString("ReportForm.saveOrgFileButton.text"));
		saveOrgFileButton.addActionListener(e -> saveOrgFileButtonActionPerformed(e));
		buttonBar.add(saveOrgFileButton,
				new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 5), 0, 0));
				
		// ---- saveExtendedSignButton ----
		saveExtendedSignButton.setText(bundle.getString("ReportForm.saveExtendedSignButton.text"));
		// Hidden until displayVerificationReport finds an extended signature file in the result.
		saveExtendedSignButton.setVisible(false);
		saveExtendedSignButton.addActionListener(e ->  saveExtendedSignButtonActionPerformed(e));
		buttonBar.add(saveExtendedSignButton,
				new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 5), 0, 0));

		
		// ---- cancelButton ----
		cancelButton.setText(bundle.getString("ReportForm.cancelButton.text"));
		cancelButton.setIcon(new ImageIcon(getClass().getResource("/close.png")));
		cancelButton.addActionListener(e -> cancelButtonActionPerformed(e));
		buttonBar.add(cancelButton,
				new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));

		dialogPane.add(buttonBar, BorderLayout.SOUTH);

		contentPane.add(dialogPane, BorderLayout.CENTER);
		// pack sizes the frame from the dialog pane's preferred 950 by 690 plus its borders. A
		// JFrame has no owner, so setLocationRelativeTo(getOwner()) centers it on the screen.
		pack();
		setLocationRelativeTo(getOwner());
	}

	
	/**
	 * These component fields are assigned only in initComponents, which the constructor calls
	 * before anything else uses them.
	 */
	private JPanel dialogPane;
	private JPanel titlePanel;
	private JLabel logoLabel;
	private JPanel titleTextPanel;
	private JLabel titleLabel;
	private JLabel verifiedFileLabel;
	private JLabel filePathLabel;
	private JSeparator titleSeparator;
	private JPanel contentPanel;
	private JPanel browsePanel;
	private JPanel buttonBar;
	private JButton savePDFButton;
	private JButton saveOrgFileButton;
	private JButton saveExtendedSignButton;
	private JButton cancelButton;
	
}
