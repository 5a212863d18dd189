/*
 * Renders an export cell by evaluating the Dip expression from the configuration string with the
 * cell value passed through setX. The expression is parsed once, with the first call's model, and
 * reused. Failures are logged and returned as text starting with "Exception: ".
 */
package xcnf.core.dip;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.util.Loggers;
import xcnf.core.view.export.renderer.PlainExportRenderer;
import xcnf.core.view.model.SequentialViewModel;

@Deprecated(forRemoval = false)
public final class DipExportRenderer extends PlainExportRenderer {
	private final transient Logger logger = LoggerFactory.getLogger(getClass());

	private String spec;
	private DipNode node;
	private ExpParams xp;

	@Override
	public void setConfigurationString(String spec) {
		this.spec = spec;
	}

	@Override
	public String renderString(SequentialViewModel model, Object val, int column) {
		try {
			if (node == null) {
				xp = new ExpParams();
				xp.setModel(model);
				node = DipParser.parseExpr(spec, xp);
			}
			xp.setX(val);
			DipValue res = node.evaluate(xp);
			return Objects.toString(res.getValue(), "");
		} catch (Exception exc) {
			Loggers.logIgnoredThrowable(logger, exc);
			return "Exception: " + exc.getMessage();
		}
	}
	
}
