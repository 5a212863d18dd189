/*
 * Unchecked error whose message and cause live in a Signal. The with variants set the signal and
 * return this, so callers can write throw new X().with(...). getMessage renders the signal.
 */
package de.priletia.uis.fw.dbconnect;

public class DbcError extends Error {

  private static final long serialVersionUID = 4138540623119787096L;

  public Signal signal;

  public DbcError with(Signal s) {
    signal = s;
    return this;
  }

  public DbcError with(String s, Throwable t) {
    return with(new Signal().message(s).cause(t));
  }

  public DbcError with(String s) {
    return with(new Signal().message(s));
  }

  public DbcError with(Throwable t) {
    return with(new Signal().cause(t));
  }

  @Override
  public String getMessage() {
    return signal.toString();
  }

  /**
   * A cause set through the Throwable constructor takes precedence over the signal's cause.
   */
  @Override
  public Throwable getCause() {
    Throwable cause = super.getCause();

    if (cause == null && signal != null) {
      cause = signal.cause;
    }

    return cause;
  }

}
