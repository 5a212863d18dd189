/*
 * Fixed keylist of three agent types, plus a helper that maps a type constant to the current
 * agent's id.
 */
package xcnf.core.keylist;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XCNFProperties;

public final class AgentType extends BuildinKeylist<Integer, String> {

  public static final int BENUTZER = 1;

  public static final int DIENSTSTELLE = 2;

  @Deprecated(forRemoval = true)
  public static final int DIP = 3;

  private static final Object[][] DATA = { { 1, "Benutzer" }, { 2, "Dienststelle" },
      { 3, "DynamicInterpreter" } };

  AgentType(String name) {
    super(name, DATA.clone());
  }

  public static int getKey(ViewContext ctx, int type) {
    // BENUTZER yields the user id; DIENSTSTELLE parses the dstid property, which throws
    // NumberFormatException if it is missing or not numeric; any other type, DIP included, yields
    // -1.
    return switch (type) {
      case BENUTZER:
        yield ViewContexts.getUserIdFor(ctx);
      case DIENSTSTELLE:
        yield Integer.parseInt(ctx.getInstance(XCNFProperties.class).getProperty("dstid"));
      default:
        yield -1;
    };
  }
}
