package pl.com.dorlalor.secapp.utils;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.spi.FilterReply;

/**
 * Splits log events by logger name: with onlyMatching true only events whose logger name contains
 * the fragment pass, with false exactly those are dropped.
 */
public class LoggerNameFilter extends Filter<ILoggingEvent> {

    private final String loggerNameFragment;
    private final boolean onlyMatching;

    public LoggerNameFilter(String loggerNameFragment, boolean onlyMatching) throws LoggerException {
        if (loggerNameFragment == null || loggerNameFragment.isEmpty()) {
            throw new LoggerException("Logger name fragment must not be empty");
        }
        this.loggerNameFragment = loggerNameFragment;
        this.onlyMatching = onlyMatching;
    }

    @Override
    public FilterReply decide(ILoggingEvent event) {
        String name = event.getLoggerName();
        boolean matches = name != null && name.contains(loggerNameFragment);
        // NEUTRAL rather than ACCEPT, so further filters of the appender still have their say.
        return matches == onlyMatching ? FilterReply.NEUTRAL : FilterReply.DENY;
    }
}
