/*
 * Keylist renderer whose string tokens are parsed as Long keys; all rendering is inherited.
 */
package xcnf.core.view.column.renderer;

public final class KeylistLongRenderer extends KeylistRenderer<Long, String> {

  public KeylistLongRenderer() {}

  protected KeylistLongRenderer(KeylistLongRenderer original) {
    super(original);
  }

  @Override
  public KeylistLongRenderer makeClone() {
    return new KeylistLongRenderer(this);
  }

  @Override
  protected Long getKey(String TOKEN) {
    // A non-numeric token raises NumberFormatException to the caller.
    return Long.valueOf(TOKEN);
  }
}
