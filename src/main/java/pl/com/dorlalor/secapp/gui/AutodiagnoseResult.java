/*
 * Builds a non-editable HTML viewer owned by the given frame, with a close button. Callers fill it
 * through setText after construction and then show it.
 */
package pl.com.dorlalor.secapp.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * Modeless window showing the HTML summary of the autodiagnostic tests.
 */
public class AutodiagnoseResult extends JDialog {
    private final JEditorPane resultPane;

    public AutodiagnoseResult(JFrame owner) {
        super(owner);
        // Uses the default-locale bundle with normal fallback, unlike the language-selected bundle
        // in the test classes.
        ResourceBundle bundle = ResourceBundle.getBundle("serverstatusform");
        setTitle(bundle.getString("AutodiagnoseResult.title"));
        getContentPane().setLayout(new BorderLayout());

        resultPane = new JEditorPane("text/html", "");
        resultPane.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(resultPane);
        // The preferred size is set on the scroll pane, so pack gives a 640x420 viewport whatever
        // the length of the HTML, and long reports scroll.
        scrollPane.setPreferredSize(new Dimension(640, 420));
        scrollPane.setBorder(new EmptyBorder(10, 10, 0, 10));
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        JButton closeButton = new JButton(bundle.getString("AutodiagnoseResult.closeButton"));
        // Closing disposes the window and releases its native resources instead of only hiding it.
        closeButton.addActionListener(e -> dispose());
        JPanel buttonBar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonBar.setBorder(new EmptyBorder(10, 10, 10, 10));
        buttonBar.add(closeButton);
        getContentPane().add(buttonBar, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    public void setText(String html) {
        resultPane.setText(html);
        // Moves the caret back to the start, so the view opens at the top of the report.
        resultPane.setCaretPosition(0);
    }
}
