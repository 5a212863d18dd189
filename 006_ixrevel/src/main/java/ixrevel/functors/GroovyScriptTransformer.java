/*
 * Compiles a Groovy expression once and evaluates it for each input, with the input bound as
 * variable x. The constructor builds a restricted compiler configuration (fixed imports, no
 * closures or method definitions, whitelists for tokens, constant types and receiver classes) and
 * one GroovyShell. reset parses an expression into the current script, and transform runs it with
 * a fresh binding. Until a reset succeeds, transform returns its input unchanged. One script
 * object is shared by all transform calls, each of which replaces its binding.
 */
package ixrevel.functors;

import com.google.common.primitives.ImmutableIntArray;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.FunctorException;
import org.apache.commons.collections4.Transformer;
import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.customizers.ImportCustomizer;
import org.codehaus.groovy.control.customizers.SecureASTCustomizer;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class GroovyScriptTransformer implements Transformer<Object, Object> {

    private static final String VARIABLE_X = "x";

    public GroovyScriptTransformer() {
        // Both loaders are captured first so the caller's context loader can be restored in the
        // finally block even if setup throws.
        ClassLoader designatedClassLoader = this.getClass().getClassLoader();
        ClassLoader recentTcclClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            config = new CompilerConfiguration();
            // Scripts may use Timestamp and Date unqualified, and RoundingMode constants such as
            // HALF_UP without a prefix.
            ImportCustomizer imports = new ImportCustomizer() // NOPMD
                    .addImports(Timestamp.class.getName(),
                            Date.class.getName())
                    .addStaticStars(RoundingMode.class.getName());
            SecureASTCustomizer secureASTCustomizer = new SecureASTCustomizer();
            secureASTCustomizer.setClosuresAllowed(false);
            secureASTCustomizer.setMethodDefinitionAllowed(false);
            // Static star imports are limited to Math and RoundingMode; explicit imports are
            // limited to the three classes below.
            secureASTCustomizer.setStaticStarImportsWhitelist(List.of(Math.class.getName(), RoundingMode.class.getName()));
            secureASTCustomizer.setImportsWhitelist(List.of(
                    BigDecimal.class.getName(),
                    Timestamp.class.getName(),
                    Date.class.getName()
            ));
            // The static whitelists are set up at class initialization, before any constructor
            // runs, so their place after the constructor does not matter; a script using any other
            // token fails to compile.
            secureASTCustomizer.setTokensWhitelist(TOKENS_WHITE_LIST);
            // Literal constants in a script must be of these types.
            secureASTCustomizer.setConstantTypesClassesWhiteList(CONSTANT_TYPES_WHITE_LIST);
            // Method calls and property access are allowed only on receivers of these classes.
            secureASTCustomizer.setReceiversClassesWhiteList(RECEIVERS_CLASSES_WHITE_LIST);
            config.addCompilationCustomizers(imports, secureASTCustomizer); // NOPMD
            // the shell is built with this class's loader as the context class loader
            Thread.currentThread().setContextClassLoader(designatedClassLoader);
            // This binding is only a placeholder; transform installs its own for each run.
            groovyShell = new GroovyShell(designatedClassLoader, new Binding(), config);
        } finally {
            // restore the caller's context class loader
            Thread.currentThread().setContextClassLoader(recentTcclClassLoader);
        }
    }

    // Groovy syntax token types permitted in scripts
    private static final List<Integer> TOKENS_WHITE_LIST = List.copyOf(ImmutableIntArray.of(
                    200, 201, 202, 203, 205, 206, 250, 260, 123, 120, 124, 125, 126, 127, 160, 162, 164, 280, 281,
                    282, 310, 330, 340, 341, 342, 400, 440, 450, 451)
            .asList());

    // Both wrapper and primitive forms of int, long, float and double are listed.
    private static final List<Class> CONSTANT_TYPES_WHITE_LIST = List.of(Object.class,
            Integer.class,
            Float.class,
            Long.class,
            Double.class,
            BigDecimal.class,
            Integer.TYPE,
            Long.TYPE,
            Float.TYPE,
            Double.TYPE,
            String.class,
            Date.class,
            Timestamp.class
    );

    private static final List<Class> RECEIVERS_CLASSES_WHITE_LIST = List.of(Number.class,
            Integer.class,
            Float.class,
            Long.class,
            Double.class,
            BigDecimal.class,
            RoundingMode.class,
            String.class,
            Date.class,
            Timestamp.class,
            Math.class
    );

    private final GroovyShell groovyShell;
    private final CompilerConfiguration config;
    // Null until reset parses successfully; transform uses it to decide between running and
    // passing input through.
    private Script script;

    /**
     * @param expression
     * @throws CompilationFailedException for compilation failure
     */
    public void reset(String expression) {
        String scriptText = expression;
        try {
            // Scripts that break the customizer rules are rejected here as
            // CompilationFailedException.
            script = groovyShell.parse(scriptText);
        } catch (CompilationFailedException compilationFailed) {
            // Clearing the script means a failed reset leaves transform passing input through
            // rather than running the previous expression.
            script = null;
            throw compilationFailed;
        }
    }

    @Override
    public Object transform(Object input) {
        if (script != null) {
            try {
                // A fresh binding per call keeps variables assigned by one run from leaking into
                // the next.
                Binding binding = new Binding();
                binding.setVariable(VARIABLE_X, input);
                script.setBinding(binding);
                // After reset("x * 2"), transform(21) returns 42.
                return script.run();
            } catch (RuntimeException runtimeException) {
                throw new FunctorException(runtimeException);
            }
        } else {
            // Input is returned unchanged when no expression has been parsed.
            return input;
        }
    }

}
