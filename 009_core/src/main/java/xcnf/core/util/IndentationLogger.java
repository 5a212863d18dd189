/*
 * Wraps an SLF4J Logger and puts "--" in front of each message or format string, repeated
 * indentationLevel times, so nested work shows as indented log lines. Level checks, marker checks
 * and getName go straight to the wrapped logger. Guava's ForwardingObject supplies the delegate
 * hook and a toString that forwards to it. Most log calls use the SLF4J fluent builder with a
 * message supplier, so the prefix is built only when the event is emitted. Varargs calls build the
 * prefix eagerly behind an explicit enabled check. The level is plain mutable state shared by
 * every call on one instance.
 */
package xcnf.core.util;

import com.google.common.base.Strings;
import com.google.common.collect.ForwardingObject;

import org.slf4j.Logger;
import org.slf4j.Marker;

public final class IndentationLogger extends ForwardingObject implements Logger {

    /**
     * The unit is repeated once per level, so at level 3 the message "start" becomes
     * "------start".
     */
    private static final String INDENTION = "--";
    private final Logger        wrappedLogger;
    /**
     * Starts at 0, so messages pass through without a prefix until setIndentationLevel is called.
     */
    private int                 indentationLevel;

    /**
     * The given logger becomes the delegate and receives every call, including the level checks.
     */
    public IndentationLogger(final Logger wrapeedLogger) {
        this.wrappedLogger = wrapeedLogger;
    }

    /**
     * Guava's ForwardingObject requires this hook, and its toString forwards here; every method
     * below reaches the wrapped logger through it.
     */
    @Override
    protected Logger delegate() {
        return this.wrappedLogger;
    }

    /**
     * The new level applies to messages built after this call. A lazily built message uses the
     * level that is current when the builder evaluates its supplier inside the log call.
     */
    public void setIndentationLevel(final int indentationLevel) {
        this.indentationLevel = indentationLevel;
    }

    /**
     * Only a prefix is added, so placeholders stay intact: level 2 and "x={}" give "----x={}".
     * Guava's Strings.repeat rejects a negative count, so a negative level makes logging throw
     * IllegalArgumentException once a message is actually built.
     */
    private String indent(final String msg) {
        return Strings.repeat(IndentationLogger.INDENTION, this.indentationLevel) + msg;
    }

    @Override
    public String getName() {
        // Reports the wrapped logger's name, since the wrapper has no name of its own.
        return delegate().getName();
    }

    @Override
    public boolean isTraceEnabled() {
        // Level checks are forwarded unchanged, so indentation never affects whether an event is
        // enabled.
        return delegate().isTraceEnabled();
    }

    @Override
    public void trace(final String msg) {
        // The builder returned by atTrace evaluates the supplier only when the event is emitted,
        // so no prefix string is built for a disabled level.
        delegate().atTrace().log(() -> indent(msg));
    }

    @Override
    public void trace(final String msg, final Object arg) {
        // The prefixed text stays the format pattern, and the argument fills its placeholders
        // afterwards.
        delegate().atTrace().setMessage(() -> indent(msg)).addArgument(arg).log();
    }

    @Override
    public void trace(final String msg, final Object arg1, final Object arg2) {
        delegate().atTrace().setMessage(() -> indent(msg)).addArgument(arg1).addArgument(arg2).log();
    }

    @Override
    public void trace(final String format, final Object... arguments) {
        // Java chooses the fixed one- and two-argument overloads first, so this path runs only for
        // three or more arguments or an explicit array. Here indent runs eagerly, so this check
        // keeps the prefix from being built when trace is off.
        if (isTraceEnabled()) {
            delegate().trace(indent(format), arguments);
        }
    }

    @Override
    public void trace(final String msg, final Throwable t) {
        // setCause hands the throwable over as the event's cause rather than as a format argument.
        delegate().atTrace().setMessage(() -> indent(msg)).setCause(t).log();
    }

    @Override
    public boolean isTraceEnabled(final Marker marker) {
        // Marker checks are forwarded untouched, like the plain checks.
        return delegate().isTraceEnabled(marker);
    }

    @Override
    public void trace(final Marker marker, final String msg) {
        // The marker travels on the event. Whether the event is built is decided by the builder
        // from atTrace, whereas the varargs overload below asks isTraceEnabled(marker) directly.
        delegate().atTrace().addMarker(marker).log(() -> indent(msg));
    }

    @Override
    public void trace(final Marker marker, final String msg, final Object arg) {
        delegate().atTrace().addMarker(marker).setMessage(() -> indent(msg)).addArgument(arg).log();
    }

    @Override
    public void trace(final Marker marker, final String msg, final Object arg1, final Object arg2) {
        delegate().atTrace().addMarker(marker).setMessage(() -> indent(msg)).addArgument(arg1).addArgument(arg2).log();
    }

    @Override
    public void trace(final Marker marker, final String format, final Object... argArray) {
        if (isTraceEnabled(marker)) {
            // This is the marker form of the eager varargs path: marker, prefixed format and the
            // untouched argument array go on to the delegate.
            delegate().trace(marker, indent(format), argArray);
        }
    }

    @Override
    public void trace(final Marker marker, final String msg, final Throwable t) {
        delegate().atTrace().addMarker(marker).setMessage(() -> indent(msg)).setCause(t).log();
    }

    @Override
    public boolean isDebugEnabled() {
        return delegate().isDebugEnabled();
    }

    @Override
    public void debug(final String msg) {
        // Debug, info, warn and error repeat the trace overloads one for one, changing only the
        // builder and the enabled check.
        delegate().atDebug().log(() -> indent(msg));
    }

    @Override
    public void debug(final String format, final Object arg) {
        delegate().atDebug().setMessage(() -> indent(format)).addArgument(arg).log();
    }

    @Override
    public void debug(final String format, final Object arg1, final Object arg2) {
        delegate().atDebug().setMessage(() -> indent(format)).addArgument(arg1).addArgument(arg2).log();
    }

    @Override
    public void debug(final String format, final Object... arguments) {
        // This guard keeps the eager indent call from running when debug is off.
        if (isDebugEnabled()) {
            delegate().debug(indent(format), arguments);
        }
    }

    @Override
    public void debug(final String msg, final Throwable t) {
        delegate().atDebug().setMessage(() -> indent(msg)).setCause(t).log();
    }

    @Override
    public boolean isDebugEnabled(final Marker marker) {
        return delegate().isDebugEnabled(marker);
    }

    @Override
    public void debug(final Marker marker, final String msg) {
        delegate().atDebug().addMarker(marker).log(() -> indent(msg));
    }

    @Override
    public void debug(final Marker marker, final String format, final Object arg) {
        delegate().atDebug().addMarker(marker).setMessage(() -> indent(format)).addArgument(arg).log();
    }

    @Override
    public void debug(final Marker marker, final String format, final Object arg1, final Object arg2) {
        delegate().atDebug().addMarker(marker).setMessage(() -> indent(format)).addArgument(arg1).addArgument(arg2).log();
    }

    @Override
    public void debug(final Marker marker, final String format, final Object... arguments) {
        if (isDebugEnabled(marker)) {
            // The marker-aware check runs before the prefix is built.
            delegate().debug(marker, indent(format), arguments);
        }
    }

    @Override
    public void debug(final Marker marker, final String msg, final Throwable t) {
        delegate().atDebug().addMarker(marker).setMessage(() -> indent(msg)).setCause(t).log();
    }

    @Override
    public boolean isInfoEnabled() {
        return delegate().isInfoEnabled();
    }

    @Override
    public void info(final String msg) {
        // The prefix is built lazily, as for trace.
        delegate().atInfo().log(() -> indent(msg));
    }

    @Override
    public void info(final String format, final Object arg) {
        delegate().atInfo().setMessage(() -> indent(format)).addArgument(arg).log();
    }

    @Override
    public void info(final String format, final Object arg1, final Object arg2) {
        delegate().atInfo().setMessage(() -> indent(format)).addArgument(arg1).addArgument(arg2).log();
    }

    @Override
    public void info(final String format, final Object... arguments) {
        // Same eager varargs path, guarded by the info check.
        if (isInfoEnabled()) {
            delegate().info(indent(format), arguments);
        }
    }

    @Override
    public void info(final String msg, final Throwable t) {
        delegate().atInfo().setMessage(() -> indent(msg)).setCause(t).log();
    }

    @Override
    public boolean isInfoEnabled(final Marker marker) {
        return delegate().isInfoEnabled(marker);
    }

    @Override
    public void info(final Marker marker, final String msg) {
        delegate().atInfo().addMarker(marker).log(() -> indent(msg));
    }

    @Override
    public void info(final Marker marker, final String format, final Object arg) {
        delegate().atInfo().addMarker(marker).setMessage(() -> indent(format)).addArgument(arg).log();
    }

    @Override
    public void info(final Marker marker, final String format, final Object arg1, final Object arg2) {
        delegate().atInfo().addMarker(marker).setMessage(() -> indent(format)).addArgument(arg1).addArgument(arg2).log();
    }

    @Override
    public void info(final Marker marker, final String format, final Object... arguments) {
        if (isInfoEnabled(marker)) {
            // Marker-aware guard before the eager prefix.
            delegate().info(marker, indent(format), arguments);
        }
    }

    @Override
    public void info(final Marker marker, final String msg, final Throwable t) {
        delegate().atInfo().addMarker(marker).setMessage(() -> indent(msg)).setCause(t).log();
    }

    @Override
    public boolean isWarnEnabled() {
        return delegate().isWarnEnabled();
    }

    @Override
    public void warn(final String msg) {
        delegate().atWarn().log(() -> indent(msg));
    }

    @Override
    public void warn(final String format, final Object arg) {
        delegate().atWarn().setMessage(() -> indent(format)).addArgument(arg).log();
    }

    /**
     * This overload is declared before the two-argument warn, but declaration order plays no part
     * in overload resolution.
     */
    @Override
    public void warn(final String format, final Object... arguments) {
        if (isWarnEnabled()) {
            delegate().warn(indent(format), arguments);
        }
    }

    @Override
    public void warn(final String format, final Object arg1, final Object arg2) {
        delegate().atWarn().setMessage(() -> indent(format)).addArgument(arg1).addArgument(arg2).log();
    }

    @Override
    public void warn(final String msg, final Throwable t) {
        // The throwable goes on as the cause, behind the indented message.
        delegate().atWarn().setMessage(() -> indent(msg)).setCause(t).log();
    }

    @Override
    public boolean isWarnEnabled(final Marker marker) {
        return delegate().isWarnEnabled(marker);
    }

    @Override
    public void warn(final Marker marker, final String msg) {
        delegate().atWarn().addMarker(marker).log(() -> indent(msg));
    }

    @Override
    public void warn(final Marker marker, final String format, final Object arg) {
        delegate().atWarn().addMarker(marker).setMessage(() -> indent(format)).addArgument(arg).log();
    }

    @Override
    public void warn(final Marker marker, final String format, final Object arg1, final Object arg2) {
        delegate().atWarn().addMarker(marker).setMessage(() -> indent(format)).addArgument(arg1).addArgument(arg2).log();
    }

    @Override
    public void warn(final Marker marker, final String format, final Object... arguments) {
        if (isWarnEnabled(marker)) {
            // Marker-aware guard, as in the other levels.
            delegate().warn(marker, indent(format), arguments);
        }
    }

    @Override
    public void warn(final Marker marker, final String msg, final Throwable t) {
        delegate().atWarn().addMarker(marker).setMessage(() -> indent(msg)).setCause(t).log();
    }

    @Override
    public boolean isErrorEnabled() {
        return delegate().isErrorEnabled();
    }

    @Override
    public void error(final String msg) {
        // The prefix is built lazily, as for trace.
        delegate().atError().log(() -> indent(msg));
    }

    @Override
    public void error(final String format, final Object arg) {
        delegate().atError().setMessage(() -> indent(format)).addArgument(arg).log();
    }

    @Override
    public void error(final String format, final Object arg1, final Object arg2) {
        delegate().atError().setMessage(() -> indent(format)).addArgument(arg1).addArgument(arg2).log();
    }

    @Override
    public void error(final String format, final Object... arguments) {
        if (isErrorEnabled()) {
            // Same guarded eager path for error.
            delegate().error(indent(format), arguments);
        }
    }

    @Override
    public void error(final String msg, final Throwable t) {
        delegate().atError().setMessage(() -> indent(msg)).setCause(t).log();
    }

    @Override
    public boolean isErrorEnabled(final Marker marker) {
        return delegate().isErrorEnabled(marker);
    }

    @Override
    public void error(final Marker marker, final String msg) {
        delegate().atError().addMarker(marker).log(() -> indent(msg));
    }

    @Override
    public void error(final Marker marker, final String format, final Object arg) {
        delegate().atError().addMarker(marker).setMessage(() -> indent(format)).addArgument(arg).log();
    }

    @Override
    public void error(final Marker marker, final String format, final Object arg1, final Object arg2) {
        delegate().atError().addMarker(marker).setMessage(() -> indent(format)).addArgument(arg1).addArgument(arg2).log();
    }

    @Override
    public void error(final Marker marker, final String format, final Object... arguments) {
        if (isErrorEnabled(marker)) {
            // Marker-aware guard before the eager prefix.
            delegate().error(marker, indent(format), arguments);
        }
    }

    @Override
    public void error(final Marker marker, final String msg, final Throwable t) {
        // Marker, lazy prefix and cause are combined in the same sequence as the other levels.
        delegate().atError().addMarker(marker).setMessage(() -> indent(msg)).setCause(t).log();
    }
}
