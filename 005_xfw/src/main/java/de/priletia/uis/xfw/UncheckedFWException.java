/*
 * Wraps a checked FWException in a RuntimeException so it can travel through code that cannot
 * declare it.
 */
package de.priletia.uis.xfw;

import de.priletia.uis.fw.FWException;

import java.util.Objects;

/**
 * <code>UncheckedFWException</code> ist eine nicht-prüfende Ausnahme, die eine {@link FWException} kapselt.
 * 
 * @see FWException
 */
public class UncheckedFWException
    extends RuntimeException
{
  private static final long serialVersionUID = -5486950326733092869L;

  public UncheckedFWException(FWException cause)
  {
    // Rejecting null guarantees a cause, which lets getCause safely narrow it to FWException.
    super(Objects.requireNonNull(cause));
  }

  public static UncheckedFWException of(String text)
  {
    return new UncheckedFWException(new FWException(text));
  }

  @Override
  public FWException getCause()
  {
    return (FWException) super.getCause();
  }
}
