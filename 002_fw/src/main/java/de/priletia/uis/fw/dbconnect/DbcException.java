/*
 * Checked counterpart of DbcError with the same Signal-based message and cause; the with variants
 * are fluent and return this.
 */
package de.priletia.uis.fw.dbconnect;

public class DbcException extends Exception {

  private static final long serialVersionUID = -8894661412046575187L;

  public Signal signal;

  public DbcException with(Signal s) {
    signal = s;
    return this;
  }

  public DbcException with(String s, Throwable t) {
    return with(new Signal().message(s).cause(t));
  }

  public DbcException with(String s) {
    return with(new Signal().message(s));
  }

  public DbcException with(Throwable t) {
    return with(new Signal().cause(t));
  }

  @Override
  public String getMessage() {
    return signal.toString();
  }

  /**
   * Falls back to the signal's cause only when no Throwable cause was set.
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
