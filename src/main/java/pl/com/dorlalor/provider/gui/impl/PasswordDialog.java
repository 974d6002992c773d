/*
 * Modal prompt for a PIN or password in four variants chosen by PswdDlgType: entering a PIN or a
 * file password, or setting a new one with a confirmation field. The constructor builds the layout
 * in initComponents, then initControls hides or relabels fields for the variant. Callers may fill
 * the description block with setTokenInfo or setFileDescription, then call showDialog, and read
 * the entry with getPassword. showDialog blocks and returns RET_OK only when the OK handler
 * accepted the input. m_retValue starts as RET_CANCEL, so any close other than an accepted OK
 * reports cancel.
 */
package pl.com.dorlalor.provider.gui.impl;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import pl.com.dorlalor.pkcs11.PKCSTokenData;
import pl.com.dorlalor.type.ReturnValue;
import pl.com.dorlalor.utils.ChangeFontUtils;
import pl.com.dorlalor.utils.ComponentUtils;

public class PasswordDialog extends JDialog
{
	/**
	 * Pin and Password ask for one entry. SetPin and SetPassword also show the repeat field and
	 * require both entries to match.
	 */
	public enum PswdDlgType
	{
		Pin,
		Password,
		SetPin,
		SetPassword
	}

	/**
	 * Shared by all instances and reloaded in every constructor, so labels follow the default
	 * locale at construction time.
	 */
	static ResourceBundle resourceBundle = ResourceBundle
			.getBundle("Locale.lang");

	private PswdDlgType m_dlgtype;
	/**
	 * Result returned by showDialog; only the OK handler sets it to RET_OK.
	 */
	private ReturnValue m_retValue;

	public PasswordDialog(Window owner, PswdDlgType type, String title)
	{
		super(owner);
		resourceBundle = ResourceBundle.getBundle("Locale.lang");
		this.initComponents();
		this.setTitle(title);
		// The type must be stored before initControls, which reads it to decide what to hide and
		// relabel.
		this.m_dlgtype = type;
		this.initControls();
		// Pressing Enter in either field triggers OK and its validation.
		this.getRootPane().setDefaultButton(this.btnOk);
		// Closing from the title bar disposes the window and leaves m_retValue at the RET_CANCEL
		// set below.
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.m_retValue = ReturnValue.RET_CANCEL;
		if ((m_dlgtype == PswdDlgType.SetPassword)
				|| (m_dlgtype == PswdDlgType.SetPin))
		{
			this.setSize(new Dimension(this.getWidth(), this.getHeight() + 50));
		}
		// Fonts are scaled after all text is set, and pack then resizes the dialog to the scaled
		// preferred sizes.
		ChangeFontUtils.scaleWindowFontsToSpecificSize(this, true, true);
		this.pack();
	}

	private void initControls()
	{
		// Clear label
		this.labelInfo3Value.setText("");
		this.labelInfo2Value.setText("");
		this.labelInfo1Value.setText("");
		// Unvisible not used control
		if ((m_dlgtype == PswdDlgType.Password)
				|| (m_dlgtype == PswdDlgType.SetPassword))
		{
			// File variants hide the token-name and reader rows and reuse the middle row for the
			// path that setFileDescription fills.
			this.labelInfo1.setVisible(false);
			this.labelInfo3.setVisible(false);
			this.labelInfo2.setText(resourceBundle
					.getString("PasswordDialog.File.Label"));

			this.pswdLabel.setText(resourceBundle
					.getString("PasswordDialog.Password.Label"));
			TitledBorder titled = new TitledBorder(resourceBundle
					.getString("PasswordDialog.Parameters.Label"));
			panelPasswordDescription.setBorder(titled);

			if (m_dlgtype == PswdDlgType.SetPassword)
			{
				this.pswdRepeatLabel.setText(resourceBundle
						.getString("PasswordDialog.ConfirmPassword.Label"));
				this.labelDialogTitle.setText(resourceBundle
						.getString("PasswordDialog.NewPswdToFile.Label"));
			} else
			{
				this.labelDialogTitle.setText(resourceBundle
						.getString("PasswordDialog.EneterPswdToFile.Label"));
				this.pswdRepeatLabel.setVisible(false);
				this.passwordRepeatField.setVisible(false);
			}
		} else if (m_dlgtype == PswdDlgType.Pin)
		{
			// Pin hides only the confirmation pair. SetPin keeps every field and the default
			// labels from initComponents.
			this.pswdRepeatLabel.setVisible(false);
			this.passwordRepeatField.setVisible(false);
		}
	}

	/**
	 * Reads only the main field; the confirmation field is compared in the OK handler but never
	 * returned.
	 */
	public char[] getPassword()
	{
		return this.pinValue.getPassword();
	}

	private void btnOkActionPerformed(ActionEvent e)
	{
		char[] pin = getPassword();
		// An empty entry is rejected only for Pin. Password and the Set types accept an empty main
		// field, and for the Set types an empty pair still counts as matching.
		if (((pin == null) || (pin.length == 0))
				&& (m_dlgtype == PswdDlgType.Pin))
		{
			JOptionPane.showMessageDialog(this, ComponentUtils.wrapTextToMainWindowWidth(resourceBundle.getString("PasswordDialog.EmptyPswd.Message")), resourceBundle.getString("PasswordDialog.PinToCard.Title"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		if ((m_dlgtype == PswdDlgType.SetPin)
				|| (m_dlgtype == PswdDlgType.SetPassword))
		{
			// Both entries are compared as strings. For example, 1234 against 1243 shows the PIN
			// or password mismatch warning and keeps the dialog open.
			String pswd = new String(getPassword());
			String repeatPswd = new String(passwordRepeatField.getPassword());
			if (pswd.compareTo(repeatPswd) != 0)
			{
				if (m_dlgtype == PswdDlgType.SetPin)
				{
					JOptionPane.showMessageDialog(this, ComponentUtils.wrapTextToMainWindowWidth(resourceBundle.getString("PasswordDialog.WrongConfirmPIN.Message")), resourceBundle.getString("PasswordDialog.PinToCard.Title"), JOptionPane.WARNING_MESSAGE);
				} else
				{
					JOptionPane.showMessageDialog(this, ComponentUtils.wrapTextToMainWindowWidth(resourceBundle.getString("PasswordDialog.WrongConfirmPswd.Message")), resourceBundle.getString("PasswordDialog.Pswd.Title"), JOptionPane.WARNING_MESSAGE);
				}
				return;
			}
		}
		// Hiding ends the modal wait inside showDialog, which then returns RET_OK.
		this.m_retValue = ReturnValue.RET_OK;
		setVisible(false);
	}

	public void setTokenInfo(PKCSTokenData tokenData)
	{
		// A null token clears all three values instead of leaving placeholder or earlier text.
		if (tokenData != null)
		{
			labelInfo3Value.setText(tokenData.getReaderName());
			labelInfo2Value.setText(tokenData.getSN());
			labelInfo1Value.setText(tokenData.getLabel());
		} else
		{
			this.labelInfo3Value.setText("");
			this.labelInfo2Value.setText("");
			this.labelInfo1Value.setText("");
		}
		// Repacks only when the window is displayable, so an existing window resizes to fit the
		// new text.
		if (this.isDisplayable())
		{
			this.revalidate();
			this.pack();
			this.repaint();
		}
	}

	/**
	 * Labels do not wrap on their own, so paths of 40 or more characters are split into
	 * 40-character HTML lines. A 95-character path gives chunks 0-40 and 40-80, each followed by
	 * <br/>. The loop stops when endindex reaches 120, and the remainder 80-95 is appended. An
	 * 80-character path ends right after the second <br/>, with no remainder. A null path throws
	 * NullPointerException.
	 */
	public void setFileDescription(String filePath)
	{
		final int lineSize = 40;
		if (filePath.length() < lineSize)
		{
			labelInfo2Value.setText(filePath);
		} else
		{
			String out = "<html>";
			int endindex = lineSize;
			for (; endindex <= filePath.length(); endindex += lineSize)
			{
				out += filePath.substring(endindex - lineSize, endindex);
				out += "<br/>";
			}
			if (endindex - lineSize < filePath.length())
			{
				out += filePath.substring(endindex - lineSize);
			}
			out += "</html>";
			labelInfo2Value.setText(out);
		}
		if (this.isDisplayable())
		{
			this.revalidate();
			this.pack();
			this.repaint();
		}
	}

	/**
	 * Disposes instead of hiding; the modal setVisible in showDialog still returns, and it reports
	 * RET_CANCEL.
	 */
	private void btnCancelActionPerformed(ActionEvent e)
	{
		m_retValue = ReturnValue.RET_CANCEL;
		this.dispose();
	}

	/**
	 * Repacks first so text set after construction fits. setModal before setVisible makes
	 * setVisible block until OK hides the dialog, or Cancel or the close button disposes it.
	 */
	public ReturnValue showDialog()
	{
		this.revalidate();
		this.pack();
		this.repaint();
		this.setAlwaysOnTop(true);
		this.setModal(true);
		setVisible(true);
		return m_retValue;
	}

    private void initComponents()
	{
		ResourceBundle bundle
                = ResourceBundle.getBundle("Locale.lang");
		mainPanel = new JPanel();
		titlePanel = new JPanel();
		label2 = new JLabel();
		hSpacer1 = new JPanel(null);
		panel2 = new JPanel();
		labelDialogTitle = new JLabel();
		panelPasswordDescription = new JPanel();
		labelInfo1 = new JLabel();
		hSpacer3 = new JPanel(null);
		labelInfo1Value = new JLabel();
		labelInfo2 = new JLabel();
		labelInfo3 = new JLabel();
		labelInfo2Value = new JLabel();
		labelInfo3Value = new JLabel();
		panel1 = new JPanel();
		pswdLabel = new JLabel();
		pinValue = new JPasswordField();
		pswdRepeatLabel = new JLabel();
		passwordRepeatField = new JPasswordField();
		btnPanel = new JPanel();
		btnOk = new JButton();
		btnCancel = new JButton();
		hSpacer2 = new JPanel(null);

		//======== this ========
		setTitle(bundle.getString("PasswordDialog.this.title"));
		setAlwaysOnTop(true);
		setModal(true);
		Container contentPane = this.getContentPane();
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.X_AXIS));

		//======== mainPanel ========
		{
			mainPanel.setOpaque(false);
			// Five columns (spacer, growing content, spacer) and two rows separated by a line gap.
			// The logo header spans all columns in row 1, and the content sits in column 3 of row
			// 3.
			mainPanel.setLayout(new FormLayout(
					"default, $lcgap, default:grow, $lcgap, default",
					"default, $lgap, default"));

			//======== titlePanel ========
			{
				titlePanel.setBorder(new EtchedBorder());
				titlePanel.setBackground(Color.white);
				titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));

				//---- label2 ----
				label2.setIcon(new ImageIcon(getClass().getResource("/sc-logo.png")));
				titlePanel.add(label2);
			}
			mainPanel.add(titlePanel, CC.xywh(1, 1, 5, 1, CC.FILL, CC.FILL));

			//---- hSpacer1 ----
			hSpacer1.setPreferredSize(new Dimension(20, 10));
			mainPanel.add(hSpacer1, CC.xy(1, 3));

			//======== panel2 ========
			{
				// One column with four rows at 1, 3, 5 and 7, holding the title, description
				// block, entry fields and buttons.
				panel2.setLayout(new FormLayout(
						"default:grow",
						"3*(default, $lgap), default"));

				//---- labelDialogTitle ----
				labelDialogTitle.setText(bundle.getString("PasswordDialog.labelDialogTitle.text"));
				labelDialogTitle.setFont(new Font("Tahoma", Font.BOLD, 14));
				labelDialogTitle.setForeground(new Color(215, 15, 49));
				panel2.add(labelDialogTitle, CC.xy(1, 1));

				//======== panelPasswordDescription ========
				{
					panelPasswordDescription.setBorder(new TitledBorder(bundle.getString("PasswordDialog.panelPasswordDescription.border")));
					// A label column 1, a spacer column 3 and a growing value column 5, laid over
					// rows 1, 3 and 5.
					panelPasswordDescription.setLayout(new FormLayout(
							"2*(default, $lcgap), default:grow",
							"2*(fill:default, $lgap), fill:default"));

					//---- labelInfo1 ----
					labelInfo1.setText(bundle.getString("PasswordDialog.labelInfo1.text"));
					labelInfo1.setHorizontalAlignment(SwingConstants.LEFT);
					labelInfo1.setFont(new Font("Tahoma", Font.BOLD, 10));
					panelPasswordDescription.add(labelInfo1, CC.xy(1, 1));
					panelPasswordDescription.add(hSpacer3, CC.xy(3, 1));

					//---- labelInfo1Value ----
					labelInfo1Value.setText("<nazwa tokenu>");
					labelInfo1Value.setFont(new Font("Tahoma", Font.PLAIN, 10));
					panelPasswordDescription.add(labelInfo1Value, CC.xy(5, 1));

					//---- labelInfo2 ----
					labelInfo2.setText(bundle.getString("PasswordDialog.labelInfo2.text"));
					labelInfo2.setHorizontalAlignment(SwingConstants.LEFT);
					labelInfo2.setFont(new Font("Tahoma", Font.BOLD, 10));
					panelPasswordDescription.add(labelInfo2, CC.xy(1, 3));

					//---- labelInfo3 ----
					labelInfo3.setText(bundle.getString("PasswordDialog.labelInfo3.text"));
					labelInfo3.setHorizontalAlignment(SwingConstants.LEFT);
					labelInfo3.setFont(new Font("Tahoma", Font.BOLD, 10));
					panelPasswordDescription.add(labelInfo3, CC.xy(1, 5));

					//---- labelInfo2Value ----
					labelInfo2Value.setText("<numer seryjny karty>");
					labelInfo2Value.setFont(new Font("Tahoma", Font.PLAIN, 10));
					panelPasswordDescription.add(labelInfo2Value, CC.xy(5, 3));

					//---- labelInfo3Value ----
					labelInfo3Value.setText("<nazwa czytnika>");
					labelInfo3Value.setHorizontalAlignment(SwingConstants.LEFT);
					labelInfo3Value.setFont(new Font("Tahoma", Font.PLAIN, 10));
					panelPasswordDescription.add(labelInfo3Value, CC.xy(5, 5));
				}
				panel2.add(panelPasswordDescription, CC.xy(1, 3));

				//======== panel1 ========
				{
					// Labels sit in column 1 and fields stretch across the growing column 3. The
					// confirmation pair in row 3 is hidden for Pin and Password.
					panel1.setLayout(new FormLayout(
							"default, $lcgap, default:grow",
							"default, $lgap, default"));

					//---- pswdLabel ----
					pswdLabel.setText(bundle.getString("PasswordDialog.pswdLabel.text"));
					pswdLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
					pswdLabel.setHorizontalAlignment(SwingConstants.LEFT);
					panel1.add(pswdLabel, new CellConstraints(1, 1, 1, 1, CC.DEFAULT, CC.DEFAULT, new Insets(0, 0, 3, 0)));
					panel1.add(pinValue, CC.xy(3, 1, CC.FILL, CC.DEFAULT));

					//---- pswdRepeatLabel ----
					pswdRepeatLabel.setText(bundle.getString("PasswordDialog.pswdRepeatLabel.text"));
					pswdRepeatLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
					pswdRepeatLabel.setHorizontalAlignment(SwingConstants.LEFT);
					panel1.add(pswdRepeatLabel, CC.xy(1, 3));
					panel1.add(passwordRepeatField, CC.xy(3, 3, CC.FILL, CC.DEFAULT));
				}
				panel2.add(panel1, CC.xy(1, 5));

				//======== btnPanel ========
				{
					btnPanel.setBackground(Color.white);
					btnPanel.setBorder(new EtchedBorder());
					btnPanel.setOpaque(false);
					btnPanel.setLayout(new FormLayout(
							"default, $lcgap, default",
							"fill:default"));

					//---- btnOk ----
					btnOk.setText(bundle.getString("PasswordDialog.btnOk.text"));
					btnOk.setOpaque(false);
					// OK validates before closing, while Cancel closes without validation.
					btnOk.addActionListener(this::btnOkActionPerformed);
					btnPanel.add(btnOk, CC.xy(1, 1));

					//---- btnCancel ----
					btnCancel.setText(bundle.getString("PasswordDialog.btnCancel.text"));
					btnCancel.addActionListener(this::btnCancelActionPerformed);
					btnPanel.add(btnCancel, CC.xy(3, 1));
				}
				panel2.add(btnPanel, CC.xy(1, 7, CC.CENTER, CC.FILL));
			}
			mainPanel.add(panel2, CC.xy(3, 3));

			//---- hSpacer2 ----
			hSpacer2.setPreferredSize(new Dimension(20, 10));
			mainPanel.add(hSpacer2, CC.xy(5, 3));
		}
		contentPane.add(mainPanel);
		this.pack();
		this.setLocationRelativeTo(this.getOwner());
	}

	/**
	 * Manual preview of the SetPin variant. The 20-character path stays on one line because it is
	 * shorter than 40 characters.
	 */
	public static void main(String[] options)
	{
		ResourceBundle bundle = ResourceBundle
				.getBundle("Locale.lang");
		PasswordDialog dlg = new PasswordDialog(null,
				PswdDlgType.SetPin,
				bundle.getString("PasswordDialog.jks.password"));
		dlg.setFileDescription("C:\\temp\\user_key.jks");
		dlg.showDialog();
	}

	private JPanel mainPanel;
	private JPanel titlePanel;
	private JLabel label2;
	private JPanel hSpacer1;
	private JPanel panel2;
	private JLabel labelDialogTitle;
	private JPanel panelPasswordDescription;
	private JLabel labelInfo1;
	private JPanel hSpacer3;
	private JLabel labelInfo1Value;
	private JLabel labelInfo2;
	private JLabel labelInfo3;
	private JLabel labelInfo2Value;
	private JLabel labelInfo3Value;
	private JPanel panel1;
	private JLabel pswdLabel;
	/**
	 * Main entry field, read by getPassword for every variant.
	 */
	private JPasswordField pinValue;
	private JLabel pswdRepeatLabel;
	private JPasswordField passwordRepeatField;
	private JPanel btnPanel;
	private JButton btnOk;
	private JButton btnCancel;
	private JPanel hSpacer2;
}
