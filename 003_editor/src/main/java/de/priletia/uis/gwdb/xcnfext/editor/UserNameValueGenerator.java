/*
 * Supplies the name of the operating-system user running the JVM as a generated column value; one
 * stateless object serves as both factory and generator.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.value.generator.ValueGenerator;
import xcnf.core.view.column.value.generator.ValueGeneratorFactory;
import xcnf.core.view.model.ViewModel;

public final class UserNameValueGenerator implements ValueGeneratorFactory, ValueGenerator
{
	@Override
	public ValueGenerator newGenerator(ViewContext ctx, String params)
	{
		// No state is kept, so this same instance is returned for every context and parameter
		// string.
		return this;
	}
	
	@Override
	public Object makeValue(ViewModel model, int row, int column, Object value)
	{
		// Row, column and current value are ignored.
		return System.getProperty("user.name");
	}
}
