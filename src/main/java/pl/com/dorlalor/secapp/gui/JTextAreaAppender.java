/*
 * Logback appender that writes each event at or above a threshold level as a timestamped line into
 * a Swing text area. The line is built on the logging thread, and the text area is updated on the
 * event dispatch thread. Events arriving before setTextArea are dropped. setTextArea resets the
 * level to INFO, so setLevel must be called after it for a different threshold to hold. Before
 * each append it decides whether to keep the view pinned to the bottom, based on the enclosing
 * scroll pane's vertical scrollbar.
 */
package pl.com.dorlalor.secapp.gui;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JTextAreaAppender extends AppenderBase<ILoggingEvent> {

    private static final Logger log = LoggerFactory.getLogger(JTextAreaAppender.class);
    private JTextArea textArea;
    /**
     * SimpleDateFormat is not thread-safe, but Logback's AppenderBase.doAppend is synchronized, so
     * append and therefore format never run concurrently.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");


    /**
     * Lets the view jump to the bottom once, on the first non-zero scrollbar position, after which
     * only the 90% rule applies.
     */
    private enum ScrollbarVisibilityStatus {
        BEFORE_FIRST_ROTATION, AFTER_FIRST_ROTATION, DONE
    }

    private ScrollbarVisibilityStatus scrollbarVisibilityStatus = ScrollbarVisibilityStatus.BEFORE_FIRST_ROTATION;
    Level level;
    protected JTextAreaAppender() {
        super();
    }

    public void setTextArea(JTextArea textArea) {
        this.textArea = textArea;
        // Overwrites any level set earlier through setLevel.
        this.level = Level.INFO;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    protected void append(ILoggingEvent loggingEvent) {
        if (textArea == null) {
            return;
        }

        // With level INFO, INFO, WARN and ERROR events pass and DEBUG and TRACE are dropped.
        if(loggingEvent.getLevel().isGreaterOrEqual(this.level)) {
            Date date = new Date(loggingEvent.getTimeStamp());
            String line = simpleDateFormat.format(date) + " " + loggingEvent.getLevel().toString() + " " + loggingEvent.getFormattedMessage();
            // Events come from any thread; the text area and its scrollbar are read and changed on
            // the event dispatch thread.
            SwingUtilities.invokeLater(() -> {
                // Decided before appending, because the new line raises the scrollbar maximum and
                // would make a view that was at the bottom look higher than it was.
                boolean shouldScrollDownFlag = shallScrollDown();
                textArea.append(line);
                textArea.append("\r\n");
                if (shouldScrollDownFlag) {
                    scrollDown();
                }
            });
        }
    }

    private void scrollDown() {
        // Moving the caret to the end makes the text area scroll so the last line is shown.
        textArea.setCaretPosition(textArea.getText().length());
    }

    /**
     * The first non-zero value moves BEFORE_FIRST_ROTATION to AFTER_FIRST_ROTATION and returns
     * true. A second non-zero value moves it to DONE and returns false. Zero values leave the
     * state unchanged, and DONE always returns false.
     */
    private boolean checkAndChangeStatus(int currentValue) {
        if (scrollbarVisibilityStatus == ScrollbarVisibilityStatus.DONE) {
            return false;
        }

        if (currentValue > 0 && scrollbarVisibilityStatus == ScrollbarVisibilityStatus.BEFORE_FIRST_ROTATION) {
            scrollbarVisibilityStatus = ScrollbarVisibilityStatus.AFTER_FIRST_ROTATION;
            return true;
        } else if (currentValue > 0 && scrollbarVisibilityStatus == ScrollbarVisibilityStatus.AFTER_FIRST_ROTATION) {
            scrollbarVisibilityStatus = ScrollbarVisibilityStatus.DONE;
            return false;
        }
        return false;
    }

    private boolean shallScrollDown() {
        // Requires the text area to sit in a viewport inside a JScrollPane; any other parent chain
        // fails with ClassCastException or NullPointerException here.
        JScrollPane scrollPane = (JScrollPane) textArea.getParent().getParent();
        JScrollBar verticalScrollbar = scrollPane.getVerticalScrollBar();
        // An extent of 10 with maximum 100 are the JScrollBar default model values, and extent
        // equal to maximum means all text fits; in both cases the view follows new lines.
        if ((verticalScrollbar.getVisibleAmount() == 10 && verticalScrollbar.getMaximum() == 100)
                || verticalScrollbar.getVisibleAmount() == verticalScrollbar.getMaximum()) {
            return true;
        }

        // scroll on the first non-zero scrollbar position
        if (checkAndChangeStatus(verticalScrollbar.getValue())) {
            return true;
        }

        float threshold = 0.9f;
        int maxValue = verticalScrollbar.getMaximum() - verticalScrollbar.getVisibleAmount();
        int currentValue = verticalScrollbar.getValue();

        // Example: maximum 1000 and visible 200 give maxValue 800. A value of 760 gives 0.95, so
        // it scrolls; 700 gives 0.875, so it does not.
        float fraction = (float) currentValue / maxValue;
        return fraction > threshold;
    }

    /**
     * The appender holds no resources of its own, so there is nothing to release.
     */
    public void close() {
        //DO NOTHING
    }

    public boolean requiresLayout() {
        return false;
    }
}
