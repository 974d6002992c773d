package pl.com.dorlalor.provider.impl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import pl.com.dorlalor.provider.gui.impl.CertificateSelectDialog;
import pl.com.dorlalor.provider.gui.impl.PasswordDialog;

/**
 * Plays the user: finds the program's open dialogs and fills or clicks their components, from a
 * thread of its own while the test thread waits in the program.
 */
public final class Dialogs {

    public interface Script {
        void run() throws Exception;
    }

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("Locale.lang");

    private Dialogs() {
    }

    public static CompletableFuture<Void> play(Script script) {
        return CompletableFuture.runAsync(() -> {
            try {
                script.run();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static void finish(CompletableFuture<Void> user) throws Exception {
        user.get(30, TimeUnit.SECONDS);
    }

    public static <T extends Window> T await(Class<T> type, Predicate<T> condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing() && modalLoopsEntered() && condition.test(type.cast(w))) {
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        throw new IllegalStateException("no " + type.getSimpleName() + " shown");
    }

    /**
     * No thread is between showing a modal dialog and entering its event loop: a dialog closed
     * then is not seen by its caller, which stays blocked, and an option pane answered before its
     * COMPONENT_SHOWN event (posted by the show, so dispatched before a click posted after this)
     * resets its value and reads as closed.
     */
    public static boolean modalLoopsEntered() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            long shows = Arrays.stream(stack).filter(f -> f.getClassName().equals("java.awt.Dialog") && f.getMethodName().equals("show")).count();
            long loops = Arrays.stream(stack).filter(f -> f.getClassName().equals("java.awt.WaitDispatchSupport") && f.getMethodName().equals("enter")).count();
            if (shows != loops) {
                return false;
            }
        }
        return true;
    }

    /** Types the password (and its confirmation when the dialog asks one) and clicks the button. */
    public static PasswordDialog password(String password, boolean ok) throws Exception {
        PasswordDialog dialog = await(PasswordDialog.class, d -> true);
        onEdt(() -> {
            for (JPasswordField field : find(dialog, JPasswordField.class)) {
                field.setText(password);
            }
            button(dialog, BUNDLE.getString(ok ? "PasswordDialog.btnOk.text" : "PasswordDialog.btnCancel.text")).doClick();
        });
        awaitHidden(dialog);
        return dialog;
    }

    /** Checks the certificate whose subject column contains the text and clicks OK; returns the listed subjects. */
    static List<String> selectCertificate(String subjectPart) throws Exception {
        CertificateSelectDialog dialog = await(CertificateSelectDialog.class, d -> true);
        List<String> subjects = new ArrayList<>();
        onEdt(() -> {
            JTable table = find(dialog, JTable.class).get(0);
            for (int row = 0; row < table.getModel().getRowCount(); row++) {
                String subject = String.valueOf(table.getModel().getValueAt(row, 1));
                subjects.add(subject);
                if (subject.contains(subjectPart)) {
                    table.getModel().setValueAt(true, row, 0);
                }
            }
            button(dialog, BUNDLE.getString("CertificateSelectDialog.okButton.text")).doClick();
        });
        awaitHidden(dialog);
        return subjects;
    }

    /** Clicks the button, named by its text's key, of the shown dialog of the type. */
    static void click(Class<? extends Window> type, String buttonKey) throws Exception {
        Window dialog = await(type, d -> true);
        onEdt(() -> button(dialog, BUNDLE.getString(buttonKey)).doClick());
        awaitHidden(dialog);
    }

    /** Answers an option pane with its button at the index (0 = Yes, 1 = No). */
    public static void answer(int buttonIndex) throws Exception {
        JDialog dialog = await(JDialog.class, d -> !find(d, JOptionPane.class).isEmpty());
        onEdt(() -> find(find(dialog, JOptionPane.class).get(0), JButton.class).get(buttonIndex).doClick());
        awaitHidden(dialog);
    }

    /** Answers the next option pane with its last button (OK, or No) and returns its message type. */
    public static int answerLast() throws Exception {
        JDialog dialog = await(JDialog.class, d -> !find(d, JOptionPane.class).isEmpty());
        JOptionPane pane = find(dialog, JOptionPane.class).get(0);
        List<JButton> buttons = find(pane, JButton.class);
        onEdt(() -> buttons.get(buttons.size() - 1).doClick());
        awaitHidden(dialog);
        return pane.getMessageType();
    }

    static boolean hasText(Container container, String text) {
        return find(container, javax.swing.JLabel.class).stream().anyMatch(l -> text.equals(l.getText()));
    }

    private static void awaitHidden(Window window) throws InterruptedException {
        for (int i = 0; i < 200 && window.isShowing(); i++) {
            Thread.sleep(50);
        }
    }

    private static JButton button(Container container, String text) {
        return find(container, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst()
                .orElseThrow(() -> new IllegalStateException("no button " + text));
    }

    static <T> List<T> find(Component root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    private static void onEdt(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }
}
