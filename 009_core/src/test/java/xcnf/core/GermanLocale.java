package xcnf.core;

import java.util.Locale;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Runs the tests of a class in the German locale, whose calendar, date and number formats the
 * columns, editors and renderers read and write; the locale of the machine is restored after.
 */
public final class GermanLocale implements BeforeAllCallback, AfterAllCallback {

    private static final ExtensionContext.Namespace NAMESPACE = ExtensionContext.Namespace.create(GermanLocale.class);

    @Override
    public void beforeAll(final ExtensionContext context) {
        // The previous default is kept in this extension's store, so afterAll restores exactly
        // that locale.
        context.getStore(NAMESPACE).put(Locale.class, Locale.getDefault());
        // setDefault(Locale) also sets the display and format categories, which the date and
        // number formats read.
        Locale.setDefault(Locale.GERMANY);
    }

    @Override
    public void afterAll(final ExtensionContext context) {
        Locale.setDefault(context.getStore(NAMESPACE).get(Locale.class, Locale.class));
    }
}
