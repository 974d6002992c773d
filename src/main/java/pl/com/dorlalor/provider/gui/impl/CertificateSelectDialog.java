/*
 * Shows a modal Swing dialog that lists certificates in a table, with a checkbox in the first
 * column and one row per entry in the order of the given list. Highlighting a row fills a details
 * panel with that entry's serial number, subject, issuer, validity and key usage. When every entry
 * is a KspCertEntry, two extra provider columns are added and the dialog is made wider. Pressing
 * OK copies the ticked checkboxes into each entry's selected flag and hides the dialog. showDialog
 * blocks until the dialog is hidden, then returns OK or CANCEL.
 */
package pl.com.dorlalor.provider.gui.impl;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.type.ReturnValue;
import pl.com.dorlalor.utils.ChangeFontUtils;
import pl.com.dorlalor.utils.ComponentUtils;
import pl.com.dorlalor.utils.KeyUsageUtils;
import pl.com.dorlalor.utils.StringUtils;

/**
 * Dialog do wybierania certyfikatu
 *
 */
public class CertificateSelectDialog extends JDialog {
    /**
     * Used only in the OK handler, to log which key provider protects a chosen KSP certificate.
     */
    private static final Logger log = LoggerFactory.getLogger(CertificateSelectDialog.class);
    /**
     * When true, ticking a checkbox in the model clears all the others, so at most one row stays
     * ticked.
     */
    private boolean m_singleSelect;
    /**
     * Holds the result that showDialog returns after the modal dialog is hidden; only the OK and
     * Cancel handlers change it after construction.
     */
    private ReturnValue m_retValue;
    /**
     * Kept by reference: row i of the table model always stands for element i of this list, and
     * the OK handler depends on that.
     */
    private List<CertEntry> m_crtList;
    /**
     * Model column that holds the checkbox Boolean; the key, mouse, model and OK code all read or
     * write this column.
     */
    private static int checkIndex = 0;
    /**
     * Decides between the 5-column and 7-column layouts and the dialog width, so it must be set
     * before initComponents and setTableModel run.
     */
    private boolean isCspKsp;
    /**
     * Static, so every instance shares it; it is loaded in the Window constructor and read by
     * setTableModel, the OK handler and setAccessibleDescription.
     */
    static ResourceBundle resourceBundle;

    /**
     * Konstruktor
     * @param parent Okno nadrzędne
     * @param title Tytuł okna
     * @param crtList Lista certyfikatów
     * @param singleSelect Informacja czy można wybrać tylko jeden certyfikat
     */
    public CertificateSelectDialog(Window parent, String title, List<CertEntry> crtList, boolean singleSelect){
        // Construction order matters: initComponents creates the table, setTableModel swaps in the
        // real model, fillCertTable adds the rows, and showCertInfo(0) then fills the details
        // panel.
        super(parent);
        // allMatch is true for an empty list, so an empty list takes the KSP layout.
        isCspKsp = crtList.stream().allMatch(crt -> crt instanceof KspCertEntry);
        resourceBundle = ResourceBundle.getBundle("Locale.lang" );
        m_singleSelect = singleSelect;
        // Closing the window without OK or Cancel counts as cancel.
        m_retValue = ReturnValue.RET_CANCEL;
        // initComponents reads isCspKsp for the dialog width, so that field has to be set first.
        initComponents();
        setTableModel();
        fillCertTable(crtList);
        // Reads element 0 of the list, so the list must hold at least one certificate.
        showCertInfo(0);
        setTitle(title);
        setAccessibleDescription();
    }

    /**
     * Wypelnienie listy certyfikatów
     * @param crtList Lista certyfikatów
     */
    private void fillCertTable(List<CertEntry> crtList ){
        // Rows are added in list order and no row sorter is installed, so the row index and the
        // list index stay the same.
        m_crtList = crtList;
        DefaultTableModel table = (DefaultTableModel)certificateTable.getModel();
        for(CertEntry crt: m_crtList){
            // Clears any earlier selection, so after OK only the entries ticked in this dialog are
            // marked selected.
            crt.setSelected(false);
            // Each row array must match the column count and types from setTableModel: a Boolean,
            // then Strings, with the two provider values only in KSP mode.
            if (isCspKsp) {
                table.addRow(new Object[]{
                        Boolean.valueOf(false),
                        getCNorfullDN(crt.getSubject()),
                        getCNorfullDN(crt.getIssuer()),
                        crt.getShortValidToDate(),
                        crt.getSerialNumber(),
                        ((KspCertEntry) crt).getProviderType(),
                        ((KspCertEntry) crt).getProvider()});
            }
            else {
                table.addRow(new Object[]{
                        Boolean.valueOf(false),
                        getCNorfullDN(crt.getSubject()),
                        getCNorfullDN(crt.getIssuer()),
                        crt.getShortValidToDate(),
                        crt.getSerialNumber()
                });
            }
        }

        // Moving the highlighted row, by mouse or keyboard, redraws the details panel for that
        // row.
        certificateTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                int row = certificateTable.getSelectedRow();
                // brak zaznaczonego wiersza (np. odznaczenie Ctrl+klik) - nie ma czego pokazać
                if (row >= 0) {
                    showCertInfo(row);
                }
            }

        });
        certificateTable.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent evt) {
            }
        });

    }

    /**
     * Ustawienie modelu tabeli
     */
    private void setTableModel(){
        // Header texts are left empty here and set from the resource bundle further down; only the
        // number of names matters for the model.
        Vector<String> columnNames = new Vector();

        columnNames.add("");
        columnNames.add("");
        columnNames.add("");
        columnNames.add("");
        columnNames.add("");
        if (isCspKsp) {
            columnNames.add("");
            columnNames.add("");
        }

        // With auto-create on, setModel rebuilds the table columns from the new model, so
        // renderers and widths can only be set after this call.
        certificateTable.setAutoCreateColumnsFromModel(true);
        certificateTable.setModel(
                new DefaultTableModel(columnNames, 0 ) {
                    // Declaring column 0 as Boolean makes JTable draw and edit it as a checkbox;
                    // the other columns are plain text.
                    Class[] columnTypes = isCspKsp
                            ? new Class[]{java.lang.Boolean.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class}
                            : new Class[]{java.lang.Boolean.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class};
                    // Only the checkbox column can be edited; the other cells are read-only.
                    boolean[] columnEditable =  isCspKsp
                            ? new boolean[]{true, false, false, false, false, false, false}
                            : new boolean[]{true, false, false, false, false};

                    @Override
                    public Class<?> getColumnClass(int columnIndex) {
                        return columnTypes[columnIndex];
                    }

                    public boolean isCellEditable(int rowIndex, int columnIndex) {
                        return columnEditable[columnIndex];
                    }
                    // Re-entry guard: while the clearing loop below is running, any nested
                    // setValueAt on the checkbox column does nothing.
                    private boolean ImInLoop = false;

                    /**
                     * Zaznaczanie/odznaczanie wybranego certyfikatu
                     * @param aValue Wskazuje czy checkbox przyjmuje wartość true/false
                     * @param rowIndex Indeks wybranego wiersza
                     * @param columnIndex Indeks wybranej kolumny
                     */
                    @Override
                    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
                    {
                        // Values outside the checkbox column, and all values in multi-select mode,
                        // are stored as they are.
                        if (columnIndex != checkIndex || !m_singleSelect) {
                            super.setValueAt(aValue, rowIndex, columnIndex);
                        } else {
                            if (!ImInLoop) {
                                ImInLoop = true;

                                // Example with three rows in single-select mode: setting row 1 to
                                // true stores true there and false in rows 0 and 2. Setting a row
                                // to false also sets every other row to false.
                                super.setValueAt(aValue, rowIndex, columnIndex);

                                for (int i=0; i < getRowCount(); i++) {
                                    if (i != rowIndex) {
                                        super.setValueAt(false, i, columnIndex);
                                    }
                                }

                                ImInLoop = false;
                            }
                        }
                    }
                });

        // Highlighted rows get a red background with white text; the renderers below copy these
        // colors.
        certificateTable.setSelectionBackground(new Color(215,15,49));
        certificateTable.setSelectionForeground(Color.white);
        //Zawijanie tekstu w komórkach
        certificateTable.getColumnModel().getColumn(1).setCellRenderer(new TextTableRenderer());
        certificateTable.getColumnModel().getColumn(2).setCellRenderer(new TextTableRenderer());
        certificateTable.getColumnModel().getColumn(3).setCellRenderer(new TextTableRenderer());
        certificateTable.getColumnModel().getColumn(4).setCellRenderer(new TextTableRenderer());

        // Each text column gets its own renderer instance, because the renderer resizes itself to
        // its column's width.
        if (isCspKsp) {
            certificateTable.getColumnModel().getColumn(5).setCellRenderer(new TextTableRenderer());
            certificateTable.getColumnModel().getColumn(6).setCellRenderer(new TextTableRenderer());
        }

        // Enter toggles the checkbox of the highlighted row, and Tab moves focus out of the table
        // into the subject text area.
        certificateTable.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                JTable table =(JTable) e.getSource();
                int row = table.getSelectedRow();
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // No row is highlighted, so there is nothing to toggle.
                    if (row == -1) {
                        return;
                    }
                    // The toggle goes through the model's setValueAt, so single-select mode also
                    // clears the other rows.
                    boolean current = (boolean) certificateTable.getModel().getValueAt(row, checkIndex);
                    certificateTable.getModel().setValueAt(!current, row, checkIndex);

                    int rows = certificateTable.getModel().getRowCount();

                    if (rows >= 2) {
                        // floorMod wraps the index: with row 0 and 3 rows, -1 becomes 2. JTable's
                        // own Enter binding, which runs after key listeners, moves the selection
                        // one row down, so the toggled row stays highlighted.
                        int rowToSelect = Math.floorMod(row - 1, rows);
                        certificateTable.setRowSelectionInterval(rowToSelect, rowToSelect);
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_TAB){
                    // Moves focus into the details panel instead of letting Tab step between table
                    // cells.
                    dnLabel.requestFocus();
                }
            }
        });

        //Zaznaczanie/odznaczanie wybranego certyfikatu
        certificateTable.addMouseListener(new MouseAdapter(){
            @Override
            public void mousePressed(MouseEvent me) {
                // Any press on a row, in any column, toggles that row's checkbox through the
                // model, so single-select clearing applies here as well.
                JTable table =(JTable) me.getSource();
                Point p = me.getPoint();
                int row = table.rowAtPoint(p);
                boolean current = (Boolean) certificateTable.getModel().getValueAt(row, checkIndex);
                certificateTable.getModel().setValueAt(!current, row, checkIndex);
            }
        });

        // Ustawienie parametrów nagłówka
        JTableHeader th  = certificateTable.getTableHeader();
        // Column 0 gets an empty title; the next four come from the bundle, and KSP mode adds two
        // provider titles.
        TableColumnModel tcm = th.getColumnModel();

        List<String> titles = new ArrayList<String>(Arrays.asList( "",
                resourceBundle.getString("CertificateSelectDialog.labelSubject.text"),
                resourceBundle.getString("CertificateSelectDialog.labelIssuer.text"),
                resourceBundle.getString("CertificateSelectDialog.labelValidity.text"),
                resourceBundle.getString("ChooseDeviceDialog.labelSN.text")));

        if (isCspKsp) {
            titles.add(resourceBundle.getString("CertificateSelectDialog.msProviderType.text"));
            titles.add(resourceBundle.getString("CertificateSelectDialog.msProvider.text"));
        }

        ChangeFontUtils.scaleWindowFontsToSpecificSize(this, true, true);

        // titles has as many entries as the model has columns (5 or 7), so every column index here
        // exists.
        for (int i = 0; i< titles.size(); i++) {
            TableColumn tc = tcm.getColumn(i);
            tc.setHeaderValue(titles.get(i) );
        }

        // Stała szerokość kolumny z checkboxem
        TableColumnModel cm = certificateTable.getColumnModel();
        // Min, max and preferred widths are all 20, which holds the checkbox column at a fixed
        // width when the table is resized.
        cm.getColumn(0).setMinWidth(20);
        cm.getColumn(0).setMaxWidth(20);
        cm.getColumn(0).setPreferredWidth(20);
        //Odświeżenie headera tabeli
        th.repaint();
    }

    /**
     * Panel ze szczegółami certyfikatu
     * @param i Indeks wybranego wiersza
     */
    private void showCertInfo(int i){
        // Every value comes from list element i, which matches table row i; callers pass the
        // highlighted row, or 0 at construction.
        snLabel.setText(m_crtList.get(i).getSerialNumber());
        // DNs are broken at about 90 characters so they fit the two-line text areas.
        dnLabel.setText(splitDnLines(m_crtList.get(i).getSubject(),90));
        // Puts the caret at 0 so a long DN shows from its first line, not scrolled to the end.
        dnLabel.setCaretPosition(0);

        issuerDNLabel.setText(splitDnLines(m_crtList.get(i).getIssuer(),90));
        issuerDNLabel.setCaretPosition(0);
        dateLabel.setText(m_crtList.get(i).getShortValidityFrom()+ " - "+ m_crtList.get(i).getShortValidToDate());

        List<KeyUsageUtils.KeyUsage> usages = KeyUsageUtils.getKeyUsageString(m_crtList.get(i).getCert());
        String extendedKeyUsageTxt = KeyUsageUtils.getExtendedKeyUsageDescription(m_crtList.get(i).getCert());
        // The ", " joiner is added only when there is extended usage text, so no separator is left
        // dangling after the basic key usages.
        if (extendedKeyUsageTxt.length() > 0) {
            extendedKeyUsageTxt = ", " + extendedKeyUsageTxt;
        }
        usageLabel.setText(KeyUsageUtils.getKeyUsageDescription(usages) + extendedKeyUsageTxt);
    }

    /**
     * Podzial tekstu w RDN na mniejsze na linie o zadanej dlugosci lineSize
     * @param dn RDN do pocięcia na linie
     * @param lineSize dlugosc jednej linii
     * @return RDN podzielony na linie
     */
    private String splitDnLines(String dn, int lineSize){
        // Splits on ", " and joins the parts again. A part goes on a new line when the running
        // length would pass lineSize. Example with lineSize 5 and "CN=A, O=B": "CN=A" gives length
        // 4; then 4+3 is more than 5, so the result is "CN=A\nO=B".
        String []dnLines = dn.split(", ");
        String out = "";
        int lineLen = 0;
        for (String dnLine: dnLines){
            // Only the parts' own lengths are counted, not the ", " joiners, so a line can run a
            // little past lineSize. A single part longer than lineSize still stays on one line.
            if (!out.isEmpty() && lineLen + dnLine.length() > lineSize){
                out += "\n";
                lineLen = 0;
            } else if (!out.isEmpty()){
                out += ", ";
            }
            out += dnLine;
            // After a line break the count restarts from this part's length.
            lineLen += dnLine.length();
        }
        return out;
    }

    /**
     * Pobranie wartości CN z DN, a gdy jej brak - całego DN
     * @param dn Wartość DN
     * @return CN lub cały DN
     */
    private String getCNorfullDN(String dn){
        // Returns the rest of the first part that contains "CN=", after dropping its first three
        // characters. "CN=Test User, O=Org" gives "Test User". A DN with no such part is returned
        // unchanged.
        String []dnLines = dn.split(", ");
        for (String dnLine: dnLines){
            if (dnLine.contains("CN=")){
                return dnLine.substring(3);
            }
        }
        return dn;
    }

    /**
     * Builds only the components, using initComponents' default table model; it does not fill the
     * list or table, load the resource bundle or set isCspKsp.
     */
    public CertificateSelectDialog(Dialog parent) {
        super(parent);
        initComponents();
        setDefaultCloseOperation(JDialog. DISPOSE_ON_CLOSE);
        m_retValue = ReturnValue.RET_CANCEL;
    }
    /**
     * Wyświetlenie dialogu
     * @return Wynik zamknięcia dialogu
     */
    public ReturnValue showDialog(){
        //Wyswietlanie okna
        setAlwaysOnTop( true );
        // Because the dialog is modal, setVisible(true) blocks here until OK or Cancel hides it,
        // or the window is closed.
        setModal( true );
        setVisible( true );
        setFocusable(true);
        // Read after the dialog closes, so it holds the value set by the last button handler, or
        // the constructor's CANCEL.
        return m_retValue;
    }

    //Przyciski: ok i cancel ustawiają flagę wyniku i ukrywają okno
    private void okButtonActionPerformed(ActionEvent e) {
        // Reads the checkbox of each row i and marks list element i as selected; in multi-select
        // mode more than one entry can be marked.
        Boolean wasSelect = false;
        for (int i =0; i < m_crtList.size(); i++) {
            if ((boolean)certificateTable.getModel().getValueAt(i, checkIndex)) {
                m_crtList.get(i).setSelected(true);
                wasSelect = true;
                if (isCspKsp) {
                    KspCertEntry kspCertEntry = (KspCertEntry) m_crtList.get(i);
                    log.info("Private key complementary to selected certificate is protected by " + kspCertEntry.getProvider() +
                            " (" + kspCertEntry.getProviderType() + ")");
                }
            }
        }
        // With nothing ticked, a warning is shown and the dialog stays open with its result
        // unchanged.
        if (!wasSelect) {
            JOptionPane.showMessageDialog(this,
                    ComponentUtils.wrapTextToMainWindowWidth(resourceBundle.getString("CertificateSelectDialog.NoSelectCert.Msg")),
                    resourceBundle.getString("CertificateSelectDialog.NoSelectCrt.Title"),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Hiding the dialog lets the blocked setVisible call in showDialog return with OK.
        m_retValue = ReturnValue.RET_OK;
        setFocusable(false);
        setVisible( false );
    }

    /**
     * Sets CANCEL and hides the dialog, so showDialog returns; entry flags keep the false values
     * set by fillCertTable.
     */
    private void cancelButtonActionPerformed(ActionEvent e) {
        m_retValue = ReturnValue.RET_CANCEL;
        setVisible( false );
    }

    /**
     * Metoda inicjalizująca komponenty
     */
    private void initComponents() {
        // Loads its own copy of the bundle, so this method also works when the static field is
        // still unset.
        ResourceBundle bundle = ResourceBundle.getBundle("Locale.lang" );
        dialogPane = new JPanel();
        CertListPanel = new JPanel();
        scrollPane1 = new JScrollPane();
        certificateTable = new JTable();
        certDetailsPanel = new JPanel();
        labelCrtSerialNumber = new JLabel();
        snLabel = new JLabel();
        separator1 = new JSeparator();
        labelSubject = new JLabel();
        scrollPane2 = new JScrollPane();
        dnLabel = new JTextArea();
        panel2 = new JPanel();
        separator2 = new JSeparator();
        labelIssuer = new JLabel();
        scrollPane3 = new JScrollPane();
        issuerDNLabel = new JTextArea();
        panel3 = new JPanel();
        separator3 = new JSeparator();
        labelValidity = new JLabel();
        dateLabel = new JLabel();
        separator4 = new JSeparator();
        labelKeyUsage = new JLabel();
        usageLabel = new JLabel();
        buttonBar = new JPanel();
        label1 = new JLabel();
        okButton = new JButton();
        cancelButton = new JButton();
        //======== this ========
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        // Application-modal, so the dialog blocks input to the application's other windows while
        // it is open.
        setMinimumSize(new Dimension(200, 100));
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        //======== dialogPane ========
        dialogPane.setBackground(Color.white);
        dialogPane.setFocusCycleRoot(true);
        // The single column is 620 dlu wide in KSP mode and 510 dlu otherwise, to make room for
        // the two provider columns; it grows with the window.
        dialogPane.setLayout(new FormLayout(  (isCspKsp? "620" : "510") + "dlu:grow", "fill:default:grow, $lgap, bottom:42dlu"));
        //======== CertListPanel ========
        {
            CertListPanel.setBackground(Color.white);
            CertListPanel.setBorder(new TitledBorder(null,
                    bundle.getString("CertificateSelectDialog.CertListPanel.border"),
                    TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.BOLD,
                    13), new Color(215, 15, 49)));
            CertListPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
            // The certificate table and the details panel each take a full row here, spanning all
            // three columns.
            CertListPanel.setLayout(new FormLayout(
                    "198dlu, $lcgap, right:249dlu:grow",
                    "fill:96dlu:grow, fill:default:grow"));
            //======== scrollPane1 ========
            {
                scrollPane1.setBackground(Color.white);
                scrollPane1.setOpaque(false);
                //======== certificateTable ========
                {
                    // Placeholder model with five columns; setTableModel replaces it with the real
                    // model and its headers.
                    certificateTable.setModel(new DefaultTableModel(
                            new Object[][]{
                            },
                            new String[]{
                                    "c1", "c2", "c3", "c4", "c5"
                            }
                    ) {
                        Class<?>[] columnTypes = new Class<?>[]{
                                Boolean.class, String.class, String.class, String.class, String.class
                        };
                        boolean[] columnEditable = new boolean[]{
                                false, true, true, true, true
                        };
                        @Override
                        public Class<?> getColumnClass(int columnIndex) {
                            return columnTypes[columnIndex];
                        }
                        @Override
                        public boolean isCellEditable(int rowIndex, int columnIndex) {
                            return columnEditable[columnIndex];
                        }
                    });
                    // Only one row can be highlighted, and that decides which details are shown.
                    // Which certificates are chosen is set by the checkboxes, not by this.
                    certificateTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                    certificateTable.setRowMargin(5);
                    certificateTable.setIntercellSpacing(new Dimension(1, 5));
                    certificateTable.setRowHeight(20);
                }
                scrollPane1.setViewportView(certificateTable);
            }
            // The table spans columns 1 to 3 of row 1, with the given insets around it.
            CertListPanel.add(scrollPane1, new CellConstraints(1, 1, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(5, 7, 5, 5)));
            //======== certDetailsPanel ========
            {
                certDetailsPanel.setBackground(Color.white);
                certDetailsPanel.setBorder(new TitledBorder(null,
                        bundle.getString("CertificateSelectDialog.certDetailsPanel.border"),
                        TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.BOLD,
                        13), new Color(215, 15, 49)));
                certDetailsPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
                // Odd rows hold the content and even rows are $lgap gaps. Labels sit in column 3
                // and values in column 5, which grows to fill the width.
                certDetailsPanel.setLayout(new FormLayout(
                        "6dlu, $lcgap, default, $lcgap, 290dlu:grow, $lcgap, 8dlu",
                        "2dlu, $lgap, default, $lgap, 4dlu, $lgap, default, $lgap, fill:default:grow(0.1), $lgap, 4dlu, $lgap, default, $lgap, fill:default:grow(0.1), $lgap, 5dlu, $lgap, default, $lgap, 4dlu, $lgap, default"));
                //---- labelCrtSerialNumber ----
                labelCrtSerialNumber.setText(bundle.getString("CertificateSelectDialog.labelCrtSerialNumber.text"));
                labelCrtSerialNumber.setFont(new Font("Tahoma", Font.BOLD, 12));
                labelCrtSerialNumber.setForeground(new Color(215, 15, 49));
                // Each field follows the same pattern: a bold red caption in column 3 and its
                // value in column 5 of the same row, aligned right.
                certDetailsPanel.add(labelCrtSerialNumber, CC.xy(3, 3));
                //---- snLabel ----
                snLabel.setText("<sn>");
                snLabel.setAutoscrolls(true);
                snLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
                certDetailsPanel.add(snLabel, CC.xy(5, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));
                //---- separator1 ----
                separator1.setForeground(SystemColor.inactiveCaption);
                // Separators span columns 3 to 5 and split the sections apart.
                certDetailsPanel.add(separator1, CC.xywh(3, 5, 3, 1));
                //---- labelSubject ----
                labelSubject.setText(bundle.getString("CertificateSelectDialog.labelSubject.text"));
                labelSubject.setFont(new Font("Tahoma", Font.BOLD, 12));
                labelSubject.setForeground(new Color(215, 15, 49));
                certDetailsPanel.add(labelSubject, CC.xy(3, 7));
                //======== scrollPane2 ========
                {
                    // A fixed preferred height of 46 leaves room for about two lines of the
                    // wrapped DN; longer DNs scroll.
                    scrollPane2.setPreferredSize(new Dimension(364, 46));
                    scrollPane2.setMinimumSize(new Dimension(100, 46));
                    scrollPane2.setFocusTraversalPolicyProvider(true);
                    scrollPane2.setBorder(null);
                    //---- dnLabel ----
                    dnLabel.setText("<dn>");
                    dnLabel.setAutoscrolls(true);
                    dnLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
                    dnLabel.setLineWrap(true);
                    dnLabel.setEditable(false);
                    dnLabel.setMargin(new Insets(0, 5, 0, 0));
                    scrollPane2.setViewportView(dnLabel);
                }
                certDetailsPanel.add(scrollPane2, CC.xywh(3, 9, 3, 1));
                //======== panel2 ========
                {
                    panel2.setLayout(new BoxLayout(panel2, BoxLayout.X_AXIS));
                }
                certDetailsPanel.add(panel2, CC.xy(5, 9, CellConstraints.FILL, CellConstraints.FILL));
                //---- separator2 ----
                separator2.setForeground(SystemColor.inactiveCaption);
                certDetailsPanel.add(separator2, CC.xywh(3, 11, 3, 1));
                //---- labelIssuer ----
                labelIssuer.setText(bundle.getString("CertificateSelectDialog.labelIssuer.text"));
                labelIssuer.setFont(new Font("Tahoma", Font.BOLD, 12));
                labelIssuer.setForeground(new Color(215, 15, 49));
                certDetailsPanel.add(labelIssuer, CC.xy(3, 13));
                //======== scrollPane3 ========
                {
                    scrollPane3.setOpaque(false);
                    scrollPane3.setPreferredSize(new Dimension(364, 46));
                    scrollPane3.setBorder(null);
                    //---- issuerDNLabel ----
                    issuerDNLabel.setText("<issuerDN>");
                    issuerDNLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
                    issuerDNLabel.setLineWrap(true);
                    issuerDNLabel.setPreferredSize(new Dimension(364, 40));
                    issuerDNLabel.setEditable(false);
                    issuerDNLabel.setCaretPosition(4);
                    issuerDNLabel.setMargin(new Insets(0, 5, 0, 0));
                    issuerDNLabel.setBorder(null);
                    scrollPane3.setViewportView(issuerDNLabel);
                }
                certDetailsPanel.add(scrollPane3, CC.xywh(3, 15, 3, 1));
                //======== panel3 ========
                {
                    panel3.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
                    panel3.setLayout(new BoxLayout(panel3, BoxLayout.X_AXIS));
                }
                certDetailsPanel.add(panel3, CC.xy(5, 15, CellConstraints.FILL, CellConstraints.FILL));
                //---- separator3 ----
                separator3.setForeground(SystemColor.inactiveCaption);
                certDetailsPanel.add(separator3, CC.xywh(3, 17, 3, 1));
                //---- labelValidity ----
                labelValidity.setText(bundle.getString("CertificateSelectDialog.labelValidity.text"));
                labelValidity.setFont(new Font("Tahoma", Font.BOLD, 12));
                labelValidity.setForeground(new Color(215, 15, 49));
                certDetailsPanel.add(labelValidity, CC.xy(3, 19));
                //---- dateLabel ----
                dateLabel.setText("<data>");
                dateLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
                certDetailsPanel.add(dateLabel, CC.xy(5, 19, CellConstraints.RIGHT, CellConstraints.DEFAULT));
                //---- separator4 ----
                separator4.setForeground(SystemColor.inactiveCaption);
                certDetailsPanel.add(separator4, CC.xywh(3, 21, 3, 1));

                //---- labelKeyUsage ----
                labelKeyUsage.setText(bundle.getString("CertificateSelectDialog.labelKeyUsage.text"));
                labelKeyUsage.setFont(new Font("Tahoma", Font.BOLD, 12));
                labelKeyUsage.setForeground(new Color(215, 15, 49));
                certDetailsPanel.add(labelKeyUsage, CC.xy(3, 23));
                //---- usageLabel ----
                usageLabel.setText("<usage>");
                usageLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
                certDetailsPanel.add(usageLabel, CC.xy(5, 23, CellConstraints.RIGHT, CellConstraints.DEFAULT));
            }
            // The details panel takes row 2 of the list panel and fills it in both directions.
            CertListPanel.add(certDetailsPanel,  new CellConstraints(1, 2, 3, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 5, 5, 5)));
        }
        dialogPane.add(CertListPanel, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(5, 10, 0, 10)));
        //======== buttonBar ========
        {
            buttonBar.setBorder(Borders.createEmptyBorder("5dlu, 0dlu, 0dlu, 0dlu"));
            buttonBar.setBackground(Color.white);
            // The spec expands to $lcgap, default, $lcgap, default, $glue, [57dlu,pref], $lcgap,
            // [55dlu,pref]. The logo goes in column 2, OK in column 6 and Cancel in column 8, and
            // the glue pushes both buttons to the right.
            buttonBar.setLayout(new FormLayout(
                    "2*($lcgap, default), $glue, [57dlu,pref], $lcgap, [55dlu,pref]",
                    "38dlu"));
            // Loads the logo from the classpath root.
            label1.setIcon(new ImageIcon(getClass().getResource("/sc-logo.png")));
            buttonBar.add(label1, new CellConstraints(2, 1, 1, 1, CellConstraints.FILL, CellConstraints.CENTER, new Insets(5, 0, 0, 0)));
            //---- okButton ----
            okButton.setText(bundle.getString("CertificateSelectDialog.okButton.text"));
            okButton.addActionListener(e -> okButtonActionPerformed(e));
            buttonBar.add(okButton, CC.xy(6, 1));
            //---- cancelButton ----
            cancelButton.setText(bundle.getString("CertificateSelectDialog.cancelButton.text"));
            cancelButton.addActionListener(e -> cancelButtonActionPerformed(e));
            buttonBar.add(cancelButton, CC.xy(8, 1));
        }
        // A row span of 2 places the button bar across the $lgap row and the 42dlu bottom row.
        dialogPane.add(buttonBar, new CellConstraints(1, 2, 1, 2, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 10)));
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // pack sizes the dialog to its layout before setLocationRelativeTo centers it on the
        // owner.
        pack();
        setLocationRelativeTo(getOwner());
    }

    /*
     * Komórki tekstu RDN
     */
    class TextTableRenderer extends JTextArea implements TableCellRenderer {

        /**
         * Komórki tekstu RDN
         */
        public TextTableRenderer() {
            // Word wrapping lets long subject and issuer names show on several lines in a cell,
            // not cut off.
            setOpaque(true);
            setLineWrap(true);
            setWrapStyleWord(true);
        }

        /**
         * One instance draws every cell of its column. It is recolored, refilled and resized on
         * each call, and it may change the row's height.
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,boolean hasFocus, int row, int column) {
            //Kolor zaznaczenia
            if( isSelected ) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }

            //Ustawienie odpowiedniego wyrazu
            setText( (value ==null) ? "" : value.toString() );

            //Ustawienie nowej szerokości i wysokości komórki
            setSize(table.getColumnModel().getColumn(column).getWidth(), ( getPreferredSize().height+6 ));
            //Ustawienie nowej wysokości wiersza i komórki
            if ((table.getRowHeight(row) < getPreferredSize().height) || (column == 1)) {
                // The text area is first sized to the column width, so its preferred height is the
                // wrapped height. Column 1 always sets the row height to that height plus 6; the
                // other columns only make a row taller when their text needs more room.
                table.setRowHeight(row, getPreferredSize().height+6);
            }

            // The bold font size is scaled from 12 by the current font-size level.
            setFont(new Font("Tahoma", Font.BOLD, (int) ChangeFontUtils.calculateNewSizeBasedOnCurrentSizeLevel(12)));

            // Returns this one shared component for every cell, as Swing renderers usually do.
            return this;
        }
    }

    /**
     * All components below are created and laid out in initComponents; the other methods only
     * change their contents.
     */
    private JPanel dialogPane;
    private JPanel CertListPanel;
    private JScrollPane scrollPane1;
    private JTable certificateTable;
    private JPanel certDetailsPanel;
    private JLabel labelCrtSerialNumber;
    private JLabel snLabel;
    private JSeparator separator1;
    private JLabel labelSubject;
    private JScrollPane scrollPane2;
    private JTextArea dnLabel;
    private JPanel panel2;
    private JSeparator separator2;
    private JLabel labelIssuer;
    private JScrollPane scrollPane3;
    private JTextArea issuerDNLabel;
    private JPanel panel3;
    private JSeparator separator3;
    private JLabel labelValidity;
    private JLabel dateLabel;
    private JSeparator separator4;
    private JLabel labelKeyUsage;
    private JLabel usageLabel;
    private JPanel buttonBar;
    private JLabel label1;
    private JButton okButton;
    private JButton cancelButton;

    /**
     * Adds an accessibility description to the table's tooltip. The bundle pattern gets two
     * values: the key bindings for switching focus (chosen per operating system) and the keys for
     * selecting a row.
     */
    private void setAccessibleDescription() {
        StringUtils.extendTooltipWithAccessibleDescription(certificateTable, MessageFormat.format(
                resourceBundle.getString("Accessibility.tab.certificateSelectionList"
                ), StringUtils.getProperOSVersionResourceBundleString("Accessibility.tab.switchFocus.keyBindings"),
                        resourceBundle.getString("Accessibility.tab.select.keyBindings")));
    }
}
